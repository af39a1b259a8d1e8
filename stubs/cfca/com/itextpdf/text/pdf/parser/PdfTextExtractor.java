/*
 * Stand-in for PdfTextExtractor of the PDF library (a private fork of iText 5 that can't be had):
 * a page's text, as PdfReaderContentParser reports its strings, joined into lines.
 */
package cfca.com.itextpdf.text.pdf.parser;

import cfca.com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PdfTextExtractor
{
    private PdfTextExtractor()
    {
    }

    /**
     * Strings on one line (along the direction they are written) come in order along it, with a
     * space where the gap between two is wider than half a space and none is there; lines are
     * set apart by line separators.
     */
    public static String getTextFromPage(PdfReader reader, int pageNumber) throws IOException
    {
        List<Chunk> chunks = new PdfReaderContentParser(reader).processContent(pageNumber, new Chunks()).list;
        chunks.sort(Comparator.comparingInt((Chunk c) -> c.orientation).thenComparingInt(c -> c.line)
                .thenComparingDouble(c -> c.start));
        StringBuilder text = new StringBuilder();
        Chunk last = null;
        for (Chunk c : chunks)
        {
            if (last != null && (c.orientation != last.orientation || c.line != last.line))
                text.append(System.lineSeparator());
            else if (last != null && c.start - last.end > c.spaceWidth / 2 && !c.text.startsWith(" ") && !last.text.endsWith(" "))
                text.append(' ');
            text.append(c.text);
            last = c;
        }
        return text.toString();
    }

    /** A string shown on the page: its direction, its line across that, and where it starts and ends along it. */
    private static final class Chunk
    {
        final String text;
        final int orientation, line;
        final float start, end, spaceWidth;

        Chunk(TextRenderInfo info)
        {
            text = info.getText();
            Vector from = info.getBaseline().getStartPoint(), to = info.getBaseline().getEndPoint();
            Vector along = to.subtract(from);
            Vector direction = along.length() == 0 ? new Vector(1, 0, 0) : along.normalize();
            orientation = (int) Math.round(Math.atan2(direction.get(Vector.I2), direction.get(Vector.I1)) * 1000);
            line = Math.round(from.subtract(new Vector(0, 0, 1)).cross(direction).get(Vector.I3));
            start = direction.dot(from);
            end = direction.dot(to);
            spaceWidth = info.getSingleSpaceWidth();
        }
    }

    private static final class Chunks implements RenderListener
    {
        final List<Chunk> list = new ArrayList<>();

        public void beginTextBlock()
        {
        }

        public void renderText(TextRenderInfo renderInfo)
        {
            if (!renderInfo.getText().isEmpty())
                list.add(new Chunk(renderInfo));
        }

        public void endTextBlock()
        {
        }

        public void renderImage(ImageRenderInfo renderInfo)
        {
        }
    }
}
