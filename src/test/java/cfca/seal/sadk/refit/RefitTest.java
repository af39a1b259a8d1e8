package cfca.seal.sadk.refit;

import static org.junit.jupiter.api.Assertions.*;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.BaseFont;
import cfca.com.itextpdf.text.pdf.PdfAnnotation;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.seal.sadk.Fixtures;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RefitTest
{
    /** One A4 page holding "Form" and the text fields a and b. */
    private static byte[] form() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("Form"));
        for (String name : new String[] { "a", "b" })
        {
            // Field a spans y 600 to 620 and field b spans y 500 to 520, both at x 50 to 250, so
            // their widgets do not overlap.
            TextField field = new TextField(writer, new com.lowagie.text.Rectangle(50, name.equals("a") ? 600 : 500, 250, name.equals("a") ? 620 : 520), name);
            // Each widget becomes a page annotation, so page 1 already holds two annotations
            // before any refit runs.
            writer.addAnnotation(field.getTextField());
        }
        document.close();
        return out.toByteArray();
    }

    private static com.lowagie.text.pdf.PdfReader open(ByteArrayOutputStream out) throws Exception
    {
        return new com.lowagie.text.pdf.PdfReader(out.toByteArray());
    }

    /**
     * ISO-8859-1 maps every byte to exactly one char, so content-stream operators such as " re" or
     * "Tj" can be found with plain string searches.
     */
    private static String content(ByteArrayOutputStream out, int page) throws Exception
    {
        return new String(open(out).getPageContent(page), StandardCharsets.ISO_8859_1);
    }

    @Test
    void acrofieldsRefitFillsAndAnnotatesInAnAppendedRevision() throws Exception
    {
        byte[] src = form();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfAcrofieldsRefit refit = new PdfAcrofieldsRefit(new PdfReader(src), out);
        // Append mode is proved by the prefix check on the first src.length output bytes, and the
        // appearance flag by /NeedAppearances being true in the result's /AcroForm.
        refit.setAppendAndAppearance(true, true);
        // A CJK font is needed so that "中文" can be filled into field a; the test then finds
        // /STSong-Light in the raw output.
        refit.addSubstitutionFont(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false));
        refit.setFieldMap(Map.of("a", "中文"));
        // The int overload of setFieldProperty applies FF_READ_ONLY to field b; it must report
        // true, meaning the field was found.
        assertTrue(refit.setFieldProperty("b", "setfflags", PdfFormField.FF_READ_ONLY, null));
        PdfAnnotation note = PdfAnnotation.createFileAttachment(refit.getWriter(), new Rectangle(10, 10, 30, 30), "note", new byte[] { 1 }, null, "n.bin");
        refit.addAnnotation(note, 1);
        refit.close();

        assertArrayEquals(src, Arrays.copyOf(out.toByteArray(), src.length));
        com.lowagie.text.pdf.PdfReader result = open(out);
        assertEquals("中文", result.getAcroFields().getField("a"));
        assertTrue(new String(out.toByteArray(), StandardCharsets.ISO_8859_1).contains("/STSong-Light"));
        // Only the read-only bit of /Ff from b's first merged widget is compared, so other flags
        // set on the field do not matter.
        assertEquals(PdfFormField.FF_READ_ONLY, result.getAcroFields().getFieldItem("b").getMerged(0).getAsNumber(PdfName.FF).intValue() & PdfFormField.FF_READ_ONLY);
        assertEquals(com.lowagie.text.pdf.PdfBoolean.PDFTRUE, result.getCatalog().getAsDict(PdfName.ACROFORM).getAsBoolean(PdfName.NEEDAPPEARANCES));
        // The count is 3: the two widgets from form() plus the file-attachment note.
        assertEquals(3, result.getPageN(1).getAsArray(PdfName.ANNOTS).size());
    }

    @Test
    void acrofieldsRefitFlattensAllOrNamedFields() throws Exception
    {
        // An empty name list flattens every field, leaving none; naming only a flattens a and
        // leaves b as the only field.
        for (String[] named : new String[][] { {}, { "a" } })
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PdfAcrofieldsRefit refit = new PdfAcrofieldsRefit(new PdfReader(form()), out);
            refit.setAppend(false);
            refit.setPartialFlattening(named);
            refit.setFormFlattening(true);
            refit.close();
            assertEquals(named.length == 0 ? Set.of() : Set.of("b"), open(out).getAcroFields().getAllFields().keySet());
        }
    }

    @Test
    void acrofieldsRefitWithoutReaderWritesANewDocument() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a null reader there is no source document, and closing yields a new one-page PDF
        // that carries the note on page 1.
        PdfAcrofieldsRefit refit = new PdfAcrofieldsRefit(null, out);
        refit.setAppend(false);
        PdfAnnotation note = PdfAnnotation.createFileAttachment(refit.getWriter(), new Rectangle(10, 10, 30, 30), "note", new byte[] { 1 }, null, "n.bin");
        refit.addAnnotation(note, 1);
        refit.close();
        com.lowagie.text.pdf.PdfReader result = open(out);
        assertEquals(1, result.getNumberOfPages());
        assertEquals(PdfName.FILEATTACHMENT, result.getPageN(1).getAsArray(PdfName.ANNOTS).getAsDict(0).getAsName(PdfName.SUBTYPE));
    }

    @Test
    void attachmentsAndAttachmentAnnotationsAreAddedAndReadBack() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfAttachmentAndAnnotationRefit refit = new PdfAttachmentAndAnnotationRefit(new PdfReader(Fixtures.pdf(2)), out);
        refit.setAppend(true);
        // The null first argument is the description; a.txt is embedded at document level, while
        // b.txt is tied to an annotation on page 2.
        refit.addFileAttachment(null, "a.txt", "file".getBytes());
        refit.addFileAttachmentAnnotation(2, new Rectangle(50, 50, 70, 70), "note", "annot".getBytes(), null, "b.txt");
        refit.close();

        // A null output stream is enough here because this instance is only used to read.
        PdfAttachmentAndAnnotationRefit reading = new PdfAttachmentAndAnnotationRefit(new PdfReader(out.toByteArray()), null);
        assertArrayEquals("file".getBytes(), reading.getFileAttachment("a.txt"));
        assertNull(reading.getFileAttachment("other.txt"));
        // Page -1 searches every page, page 2 finds the annotation, page 1 gives null, and page 0
        // throws.
        assertArrayEquals("annot".getBytes(), reading.getFileAttachmentAnnotation("b.txt", -1));
        assertArrayEquals("annot".getBytes(), reading.getFileAttachmentAnnotation("b.txt", 2));
        assertNull(reading.getFileAttachmentAnnotation("b.txt", 1));
        // Without /UF the name and the file are taken from /F.
        PdfAttachmentAndAnnotationRefit plain = new PdfAttachmentAndAnnotationRefit(new PdfReader(Fixtures.withoutUF(out.toByteArray())), null);
        assertArrayEquals("file".getBytes(), plain.getFileAttachment("a.txt"));
        assertArrayEquals("annot".getBytes(), plain.getFileAttachmentAnnotation("b.txt", -1));
        assertThrows(DocumentException.class, () -> reading.getFileAttachmentAnnotation("b.txt", 0));
        assertThrows(DocumentException.class, () -> reading.getFileAttachment(""));
        // Appending requires a source document, so setAppend(true) without a reader throws.
        assertThrows(DocumentException.class, () -> new PdfAttachmentAndAnnotationRefit(null, out).setAppend(true));
    }

    @Test
    void textRefitCoversTheTextOnThePageThatHoldsItAndWritesThere() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfTextRefit refit = new PdfTextRefit(new PdfReader(Fixtures.pdf(3)), out);
        // Page -1 searches every page; the returned map is keyed by page number, and only page 3
        // holds "Page 3".
        RefitLocationInfo found = refit.targetText(-1, true, "Page 3", null, null);
        assertEquals(Set.of(3), found.getRefitLocationMap().keySet());
        RefitLocationInfo.RefitFloat hit = found.getRefitLocationMap().get(3).get(0);
        // Fixtures draws "Page n" in Helvetica 12 at (36, 788); its width there is 38.028.
        assertEquals(36, hit.x, 0.5);
        assertEquals(38.028, hit.width, 0.5);
        assertEquals(788, hit.baseline, 0.5);
        // The box reaches below the baseline and above 794 (788 + 6), so it encloses the glyphs
        // and not just the baseline.
        assertTrue(hit.y < 788 && hit.y + hit.height > 794);
        // No font, size or style is given, yet the output still names /STSong-Light, which is
        // checked further down.
        refit.placeText(found, "新", null, null, null, 0, 0);
        refit.eraseText(found, "Page 3");
        refit.close();

        // The cover rectangle (" re") is drawn only on page 3, where the text was found; page 1
        // stays free of rectangles.
        assertFalse(content(out, 1).contains(" re"));
        assertTrue(content(out, 3).contains(" re"));
        assertTrue(content(out, 3).contains("Tj\r"));
        assertTrue(new String(out.toByteArray(), StandardCharsets.ISO_8859_1).contains("/STSong-Light"));
        // Text that is absent throws, and so does asking for page 2 of a one-page file.
        assertThrows(DocumentException.class, () -> new PdfTextRefit(new PdfReader(Fixtures.pdf(1)), new ByteArrayOutputStream()).targetText(-1, true, "absent", null, null));
        assertThrows(DocumentException.class, () -> new PdfTextRefit(new PdfReader(Fixtures.pdf(1)), new ByteArrayOutputStream()).targetText(2, true, "Page", null, null));
    }

    @Test
    void aSecondTargetTextCoversItsOwnPage() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfTextRefit refit = new PdfTextRefit(new PdfReader(Fixtures.pdf(3)), out);
        // The result is discarded, yet page 1 still gets exactly one rectangle, so targetText
        // itself covers its hit on its own page.
        refit.targetText(1, true, "Page 1", null, null);
        refit.placeText(refit.targetText(3, true, "Page 3", null, null), "New", null, null, null, 0, 0);
        refit.close();
        // Splitting on " re" and subtracting one counts its occurrences, which must be exactly
        // one.
        assertEquals(1, content(out, 1).split(" re").length - 1);
        assertTrue(content(out, 3).contains(" re"));
    }

    @Test
    void placeTextStyles() throws Exception
    {
        // 0 plain, 1 fill and stroke, 2 slanted, 3 both; size 15 gives line width and slant 0.5.
        // The text sits on the found text's baseline.
        for (int style = 0; style <= 3; style++)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PdfTextRefit refit = new PdfTextRefit(new PdfReader(Fixtures.pdf(1)), out);
            RefitLocationInfo found = refit.targetText(1, true, "Page", null, null);
            refit.placeText(found, "New", null, null, BaseFont.createFont("Helvetica", "Cp1252", false), 15, style);
            refit.close();
            String page = content(out, 1);
            // The six captures are the Tm operands written just before the size-15 font and the
            // (New) show operator.
            Matcher tm = Pattern.compile("(\\S+) (\\S+) (\\S+) (\\S+) (\\S+) (\\S+) Tm\\s+/\\S+ 15 Tf\\s+\\(New\\)Tj").matcher(page);
            assertTrue(tm.find(), page);
            // The matrix is [1 0 c 1 x y] with x 36 and y 788, the hit's left edge and baseline;
            // for style 3 it reads 1 0 0.5 1 36 788.
            float[] expected = { 1, 0, style >= 2 ? 0.5f : 0, 1, 36, 788 };
            for (int i = 0; i < 6; i++)
                assertEquals(expected[i], Float.parseFloat(tm.group(i + 1)), 0.1, "style " + style);
            // Styles 1 and 3 must switch to render mode 2 (fill and stroke) with line width 0.5;
            // styles 0 and 2 must not.
            assertEquals(style == 1 || style == 3, page.contains("2 Tr") && page.contains("0.5 w"), "style " + style);
        }
    }
}
