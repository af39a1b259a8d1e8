package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.AcroFields;
import cfca.com.itextpdf.text.pdf.PdfArray;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.seal.sadk.keyword.LocationKeywordExtractionStrategy;
import cfca.seal.sadk.keyword.OffsetKeywordStyle;
import cfca.seal.sadk.keyword.PdfKeywordExtractor;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTextArray;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class KeywordSealTest
{
    private static final float SIZE = 12;
    private static final BaseFont HELVETICA = helvetica();
    private static final float ASCENT = HELVETICA.getFontDescriptor(BaseFont.ASCENT, SIZE);
    private static final float DESCENT = HELVETICA.getFontDescriptor(BaseFont.DESCENT, SIZE);
    private static final float NAME = HELVETICA.getWidthPoint("Name: ", SIZE);
    // The keyword box is as high as the font's ascent to descent, and its glyph widths are
    // measured at that height taken as the font size (for Helvetica 12: 11.1).
    private static final float BOX_HEIGHT = ASCENT - DESCENT;
    private static final float BOX_WIDTH = HELVETICA.getWidthPoint("Signer", BOX_HEIGHT);
    private static final float MID_X = 100 + NAME + BOX_WIDTH / 2;

    private static final int CENTRED = OffsetKeywordStyle.INSIDE | OffsetKeywordStyle.ALIGNMENT_CENTER
            | OffsetKeywordStyle.HORIZONTAL | OffsetKeywordStyle.VERTICAL;

    private static BaseFont helvetica()
    {
        try
        {
            return BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An A4 page shown turned by rotation. OpenPDF's writer draws a turned page in the coordinates
     * a viewer shows, so the text reads upright there.
     */
    private static byte[] pdf(int rotation, Consumer<PdfContentByte> drawing) throws Exception
    {
        com.lowagie.text.Rectangle size = PageSize.A4;
        for (int r = 0; r < rotation; r += 90)
            size = size.rotate();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(size);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        cb.beginText();
        cb.setFontAndSize(HELVETICA, SIZE);
        drawing.accept(cb);
        cb.endText();
        document.close();
        return out.toByteArray();
    }

    /** "Name: " then "Signer" as its own piece, with the baseline at (100, y) in viewer space. */
    private static Consumer<PdfContentByte> nameLine(float... ys)
    {
        return cb -> {
            for (float y : ys)
            {
                cb.setTextMatrix(100, y);
                cb.showText("Name: ");
                cb.showText("Signer");
            }
        };
    }

    private static DonePdfSeal sealer(byte[] pdf, int alignment) throws Exception
    {
        Fixtures.Signer signer = Fixtures.rsa();
        DonePdfSeal done = new DonePdfSeal();
        done.initPdfReader(new PrePdfReader(new PdfReader(pdf)));
        done.initPdfSeal(new PrePdfSeal(signer.key, signer.chain, "RSA", "SHA256", Fixtures.png(40, 40), 1f));
        PrePdfSealExtra extra = new PrePdfSealExtra();
        extra.setAlignmentSettings(alignment);
        done.initPdfSealExtra(extra);
        return done;
    }

    /** The /Rect of each verified seal's widget, in page space, in order. */
    private static List<float[]> sealRects(byte[] sealed) throws Exception
    {
        PdfSealVerifier verifier = new PdfSealVerifier(sealed);
        assertTrue(verifier.isPKCS7Valid());
        AcroFields fields = new PdfReader(sealed).getAcroFields();
        List<float[]> rects = new ArrayList<>();
        for (String name : verifier.getSigNames())
        {
            PdfArray rect = fields.getFieldItem(name).getMerged(0).getAsArray(PdfName.RECT);
            float[] r = new float[4];
            for (int i = 0; i < 4; i++)
                r[i] = rect.getAsNumber(i).floatValue();
            rects.add(r);
        }
        return rects;
    }

    /** The rect is the 40-point seal image plus 2 points of margin, centred on (x, y). */
    private static void assertCentre(float x, float y, float[] rect)
    {
        assertEquals(x, (rect[0] + rect[2]) / 2, 0.01);
        assertEquals(y, (rect[1] + rect[3]) / 2, 0.01);
        assertEquals(44, Math.abs(rect[2] - rect[0]), 0.01);
        assertEquals(44, Math.abs(rect[3] - rect[1]), 0.01);
    }

    @Test
    void sealsCentredOnEveryOccurrenceOfTheKeyword() throws Exception
    {
        DonePdfSeal done = sealer(pdf(0, nameLine(500, 300)), CENTRED);
        done.updateLocationInfoByKeyword("Signer");
        List<float[]> rects = sealRects(done.createPdfSeal(0));
        assertEquals(2, rects.size());
        assertCentre(MID_X, 500 + (ASCENT + DESCENT) / 2, rects.get(0));
        assertCentre(MID_X, 300 + (ASCENT + DESCENT) / 2, rects.get(1));
    }

    @Test
    void onTurnedPagesTheSealStillCoversTheWord() throws Exception
    {
        float width = PageSize.A4.getWidth(), height = PageSize.A4.getHeight();
        // Viewer (x, y) is page (width - y, x) at 90 degrees and (width - x, height - y) at 180.
        DonePdfSeal turned90 = sealer(pdf(90, nameLine(500)), CENTRED);
        turned90.updateLocationInfoByKeyword("Signer");
        // At 90 degrees the box runs up from the baseline, so it sits a descent higher than the word.
        assertCentre(width - (500 + BOX_HEIGHT / 2), MID_X, sealRects(turned90.createPdfSeal(0)).get(0));

        // Above the word and flush with its left end, as the viewer shows it.
        DonePdfSeal turned180 = sealer(pdf(180, nameLine(500)), OffsetKeywordStyle.OUTSIDE | OffsetKeywordStyle.ALIGNMENT_TOP);
        turned180.updateLocationInfoByKeyword("Signer", 1);
        assertCentre(width - (100 + NAME + 20), height - (500 + ASCENT + 20), sealRects(turned180.createPdfSeal(0)).get(0));
    }

    @Test
    void onAPageTurned270TheSealCoversTheWord() throws Exception
    {
        float height = PageSize.A4.getHeight();
        // Viewer (x, y) is page (y, height - x) at 270 degrees.
        DonePdfSeal turned270 = sealer(pdf(270, nameLine(500)), CENTRED);
        turned270.updateLocationInfoByKeyword("Signer");
        // As at 90 degrees, the box runs up from the baseline.
        assertCentre(500 + BOX_HEIGHT / 2, height - MID_X, sealRects(turned270.createPdfSeal(0)).get(0));
    }

    @Test
    void keywordSplitOverPiecesAndArrayElementsIsFound() throws Exception
    {
        // TJ with a small kern inside the word: [(Sig) -100 (ner)] shifts "ner" 1.2 points right.
        byte[] pdf = pdf(0, cb -> {
            cb.setTextMatrix(100, 500);
            cb.showText("Name: ");
            PdfTextArray pieces = new PdfTextArray("Sig");
            pieces.add(-100);
            pieces.add("ner");
            cb.showText(pieces);
        });
        PdfReader reader = new PdfReader(pdf);
        LocationInfo byKeyword = PdfKeywordExtractor.getKeywordFromPage(reader, 1, "Signer");
        LocationInfo byStrategy = PdfKeywordExtractor.getKeywordFromPage(reader, 1,
                new LocationKeywordExtractionStrategy("Signer", 1, 0));
        assertEquals(1, byKeyword.getCntSeal());
        Rectangle box = byKeyword.getLocSignatureLandscapeInfoList().get(0).rectDocument;
        Rectangle same = byStrategy.getLocSignatureLandscapeInfoList().get(0).rectDocument;
        assertEquals(100 + NAME, box.getLeft(), 0.01);
        assertEquals(500 + DESCENT, box.getBottom(), 0.01);
        assertEquals(500 + ASCENT, box.getTop(), 0.01);
        // The end is the start of "ner" plus its widths, measured as for one piece.
        float nerStart = 100 + NAME + HELVETICA.getWidthPoint("Sig", SIZE) + 1.2f;
        assertEquals(nerStart + HELVETICA.getWidthPoint("ner", BOX_HEIGHT), box.getRight(), 0.01);
        assertEquals(box.getRight(), same.getRight(), 0.001);
        assertEquals(0, PdfKeywordExtractor.getKeywordFromPage(reader, 1, "Signer here").getCntSeal());
    }

    private static Rectangle viewerBox(DonePdfSeal done)
    {
        return done.getLocationInfo().getLocSignatureLandscapeInfoList().get(0).rectViewer;
    }

    private static float[] corners(Rectangle r)
    {
        return new float[] { r.getLeft(), r.getBottom(), r.getRight(), r.getTop() };
    }

    @Test
    void offsetsAndAlignmentPlaceBoxesAgainstTheKeyword() throws Exception
    {
        DonePdfSeal done = sealer(pdf(0, nameLine(500)), CENTRED);
        done.updateLocationInfoByKeyword("Signer");
        Rectangle found = viewerBox(done);
        float[] f = corners(found);
        done.offsetCoordLocationInfo(10, -20);
        assertArrayEquals(new float[] { f[0] + 10, f[1] - 20, f[2] + 10, f[3] - 20 }, corners(viewerBox(done)), 0.001f);
        // The same keyword again keeps the moved box; a 40-point box then goes 5 points right of it.
        done.updateLocationInfoByKeyword("Signer");
        done.offsetCoordAlignedLocationInfo(5, OffsetKeywordStyle.ALIGNMENT_RIGHT);
        assertArrayEquals(new float[] { f[2] + 15, f[1] - 20, f[2] + 55, f[1] + 20 }, corners(viewerBox(done)), 0.001f);
        // Left of that box, shifted 5 points right, with its bottom on the box's bottom.
        done.offsetCoordAlignedLocationInfo(5, OffsetKeywordStyle.ALIGNMENT_LEFT);
        assertArrayEquals(new float[] { f[2] - 20, f[1] - 20, f[2] + 20, f[1] + 20 }, corners(viewerBox(done)), 0.001f);

        int above = OffsetKeywordStyle.OUTSIDE | OffsetKeywordStyle.ALIGNMENT_TOP;
        Rectangle into = new Rectangle(0, 0);
        DonePdfSeal.adjustAlignment(found, into, above, 40, 30);
        assertArrayEquals(new float[] { f[0], f[3], f[0] + 40, f[3] + 30 }, corners(into), 0.001f);
        assertArrayEquals(corners(into), corners(DonePdfSeal.adjustAlignment(found, above, 40, 30)));
    }

    @Test
    void refusals() throws Exception
    {
        DonePdfSeal done = sealer(pdf(0, nameLine(500)), 0);
        DocumentException e = assertThrows(DocumentException.class, () -> done.updateLocationInfoByKeyword("absent"));
        assertEquals("keyword: absent  not found!", e.getMessage());
        done.updateLocationInfoByKeyword("Signer");
        // Alignment 0 is left at its default: no placement rule matches.
        assertEquals("Unsupported alignment!", assertThrows(DocumentException.class, () -> done.createPdfSeal(0)).getMessage());

        done.updateLocationInfoByCoordinate(1, 100, 100);
        assertThrows(DocumentException.class, () -> done.offsetCharLocationInfo(1, OffsetKeywordStyle.HORIZONTAL));
        assertThrows(DocumentException.class, () -> done.offsetCoordLocationInfo(OffsetKeywordStyle.ALIGNMENT_TOP));
        // The same keyword after a coordinate location is searched again.
        done.updateLocationInfoByKeyword("Signer");
        assertEquals("Signer", done.getLocationInfo().getKeyword());

        PdfReader reader = new PdfReader(pdf(0, nameLine(500)));
        DonePdfSeal blank = sealer(DonePdfSeal.createBlankSignature(reader, 1, new Rectangle(300, 300, 400, 350), "sig"), CENTRED);
        blank.updateLocationInfoByBlankSignature();
        assertThrows(DocumentException.class, () -> blank.offsetCoordLocationInfo(1, 1));
    }

    @Test
    void chineseInANonEmbeddedCjkFontIsFound() throws Exception
    {
        BaseFont song = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
        byte[] pdf = pdf(0, cb -> {
            cb.setFontAndSize(song, 14);
            cb.setTextMatrix(100, 500);
            cb.showText("甲方（盖章）：北京某某科技有限公司 签章处");
            cb.setFontAndSize(HELVETICA, 14);
            cb.setTextMatrix(100, 480);
            cb.showText("Signed by the seller: SELLER");
        });
        LocationInfo found = PdfKeywordExtractor.getKeywordFromPage(new PdfReader(pdf), 1, "签章处");
        assertEquals(1, found.getCntSeal());
        Rectangle box = found.getLocSignatureLandscapeInfoList().get(0).rectDocument;
        // pdftotext -bbox puts the word at x 340.9 to 382.9 on the baseline y 500.
        assertEquals(340.9, box.getLeft(), 0.5);
        assertTrue(box.getRight() > 380 && box.getBottom() < 500 && box.getTop() > 505);
        String text = new String(DonePdfSeal.outputContentText(new PdfReader(pdf)), StandardCharsets.UTF_8);
        assertTrue(text.contains("签章处" + System.lineSeparator() + "Signed by the seller: SELLER"), text);
    }
}
