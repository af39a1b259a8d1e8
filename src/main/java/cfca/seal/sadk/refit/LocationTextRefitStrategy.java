package cfca.seal.sadk.refit;

import cfca.com.itextpdf.text.pdf.DocumentFont;
import cfca.com.itextpdf.text.pdf.parser.ImageRenderInfo;
import cfca.com.itextpdf.text.pdf.parser.LineSegment;
import cfca.com.itextpdf.text.pdf.parser.RenderListener;
import cfca.com.itextpdf.text.pdf.parser.TextRenderInfo;
import cfca.com.itextpdf.text.pdf.parser.Vector;
import cfca.seal.sadk.keyword.LocationKeywordExtractionStrategy.TextChunk;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects a page's text and records the box and font metrics of every occurrence of a target
 * text, like keyword.LocationKeywordExtractionStrategy does for keywords. The chunks are joined
 * line by line in reading order; a hit's ends are placed inside their chunks by glyph widths.
 */
public class LocationTextRefitStrategy implements RenderListener {
    private final String targetText;
    private final int page;
    private final ArrayList<Piece> pieces = new ArrayList<Piece>();

    /** One text render call: its chunk for ordering, its three lines and its font. */
    private static class Piece implements Comparable<Piece> {
        TextChunk chunk;
        LineSegment baseline;
        LineSegment ascent;
        LineSegment descent;
        DocumentFont font;

        public int compareTo(Piece other) {
            return chunk.compareTo(other.chunk);
        }

        /** Share of the text's width lying before character k; by count when widths are unknown. */
        float share(int k) {
            String text = chunk.getText();
            float before = 0;
            float all = 0;
            for (int i = 0; i < text.length(); i++) {
                float w = font == null ? 0 : font.getWidthPoint(text.charAt(i), 1);
                all += w;
                if (i < k)
                    before += w;
            }
            if (all > 0)
                return before / all;
            return text.length() == 0 ? 0 : (float) k / text.length();
        }
    }

    /**
     * The page rotation is not needed: the metrics are measured across each text's own direction,
     * which gives the y values for text written along x.
     */
    public LocationTextRefitStrategy(String targetText, int page, int rotation) {
        this.targetText = targetText;
        this.page = page;
    }

    public void beginTextBlock() {
    }

    public void renderText(TextRenderInfo renderInfo) {
        Piece piece = new Piece();
        piece.baseline = renderInfo.getBaseline();
        piece.ascent = renderInfo.getAscentLine();
        piece.descent = renderInfo.getDescentLine();
        piece.font = renderInfo.getFont();
        piece.chunk = new TextChunk(renderInfo.getText(), piece.baseline.getStartPoint(), piece.baseline.getEndPoint(),
                renderInfo.getSingleSpaceWidth());
        pieces.add(piece);
    }

    public void endTextBlock() {
    }

    public void renderImage(ImageRenderInfo renderInfo) {
    }

    /**
     * Each character of a line keeps its piece and where it starts and ends in that piece's text.
     * A space put in at a word break starts and ends at the end of the piece before it.
     */
    public RefitLocationInfo getResultantRefitWord() {
        ArrayList<RefitLocationInfo.RefitFloat> hits = new ArrayList<RefitLocationInfo.RefitFloat>();
        Collections.sort(pieces);
        StringBuilder line = new StringBuilder();
        ArrayList<Piece> owners = new ArrayList<Piece>();
        ArrayList<int[]> spans = new ArrayList<int[]>();
        Piece last = null;
        for (Piece piece : pieces) {
            String text = piece.chunk.getText();
            if (last != null && !piece.chunk.sameLine(last.chunk)) {
                findHits(line.toString(), owners, spans, hits);
                line.setLength(0);
                owners.clear();
                spans.clear();
            } else if (last != null) {
                // A word break as in the keyword strategy: a gap over half a space, or an overlap
                // over a whole one, unless a space is already there.
                float gap = piece.chunk.distanceFromEndOf(last.chunk);
                float space = piece.chunk.getCharSpaceWidth();
                if ((gap < -space || gap > space / 2) && !text.startsWith(" ") && !last.chunk.getText().endsWith(" ")) {
                    int end = last.chunk.getText().length();
                    line.append(' ');
                    owners.add(last);
                    spans.add(new int[] { end, end });
                }
            }
            for (int i = 0; i < text.length(); i++) {
                line.append(text.charAt(i));
                owners.add(piece);
                spans.add(new int[] { i, i + 1 });
            }
            last = piece;
        }
        findHits(line.toString(), owners, spans, hits);
        RefitLocationInfo info = new RefitLocationInfo();
        info.addRefitFloats(page, hits);
        return info;
    }

    /**
     * Records every occurrence of the target, not overlapping, as the box around the ascent,
     * base and descent lines at its two ends, with the metrics of its first character.
     */
    private void findHits(String line, ArrayList<Piece> owners, ArrayList<int[]> spans,
            ArrayList<RefitLocationInfo.RefitFloat> hits) {
        for (int i = line.indexOf(targetText); i > -1; i = line.indexOf(targetText, i + targetText.length())) {
            Piece first = owners.get(i);
            Piece end = owners.get(i + targetText.length() - 1);
            float from = first.share(spans.get(i)[0]);
            float to = end.share(spans.get(i + targetText.length() - 1)[1]);
            Vector[] points = { at(first.baseline, from), at(first.ascent, from), at(first.descent, from),
                    at(end.baseline, to), at(end.ascent, to), at(end.descent, to) };
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (Vector p : points) {
                minX = Math.min(minX, p.get(Vector.I1));
                minY = Math.min(minY, p.get(Vector.I2));
                maxX = Math.max(maxX, p.get(Vector.I1));
                maxY = Math.max(maxY, p.get(Vector.I2));
            }
            // Across the writing direction: the distance along its left-hand normal.
            Vector direction = first.baseline.getEndPoint().subtract(first.baseline.getStartPoint());
            float length = direction.length();
            float dx = length == 0 ? 1 : direction.get(Vector.I1) / length;
            float dy = length == 0 ? 0 : direction.get(Vector.I2) / length;
            RefitLocationInfo.RefitFloat hit = new RefitLocationInfo.RefitFloat();
            hit.x = minX;
            hit.y = minY;
            hit.width = maxX - minX;
            hit.height = maxY - minY;
            hit.baseline = points[0].get(Vector.I2) * dx - points[0].get(Vector.I1) * dy;
            hit.ascend = points[1].get(Vector.I2) * dx - points[1].get(Vector.I1) * dy;
            hit.descent = points[2].get(Vector.I2) * dx - points[2].get(Vector.I1) * dy;
            hits.add(hit);
        }
    }

    /** The point a share of the way along a segment. */
    private static Vector at(LineSegment segment, float share) {
        Vector start = segment.getStartPoint();
        Vector end = segment.getEndPoint();
        return new Vector(start.get(Vector.I1) + (end.get(Vector.I1) - start.get(Vector.I1)) * share,
                start.get(Vector.I2) + (end.get(Vector.I2) - start.get(Vector.I2)) * share, 1);
    }
}
