/*
 * Tests the static document tools on DonePdfSeal: flattening form fields, filling a template,
 * taking out one page, joining PDFs, splitting a page range, and dumping page text and raw content
 * streams. Inputs go in through the cfca PdfReader. Results are checked with the com.lowagie
 * reader and its text extractor. A small form built in code gives two text fields and a blank
 * signature field, so the tests can see which fields survive each operation.
 */
package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.*;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.pdf.PdfReader;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DocumentToolsTest
{
    /** A 600 x 400 page with text fields a and b and a blank signature field "sig". */
    private static byte[] form() throws Exception
    {
        // The page is 600 x 400 points, unlike the A4 pages of Fixtures.pdf. The page-size checks
        // in the concatenate and split tests rely on that difference.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(new Rectangle(600, 400));
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("Form"));
        for (String name : new String[] { "a", "b" })
        {
            // Field a gets the rectangle 50,400 to 250,420 and field b gets 50,350 to 250,370.
            // Each starts out holding "old a" or "old b".
            TextField field = new TextField(writer, new Rectangle(50, name.equals("a") ? 400 : 350, 250, name.equals("a") ? 420 : 370), name);
            field.setText("old " + name);
            writer.addAnnotation(field.getTextField());
        }
        // A signature field with no value, which the readers report as a blank signature.
        PdfFormField sig = PdfFormField.createSignature(writer);
        sig.setFieldName("sig");
        sig.setWidget(new Rectangle(300, 300, 400, 350), null);
        sig.setFlags(PdfFormField.FLAGS_PRINT);
        writer.addAnnotation(sig);
        document.close();
        return out.toByteArray();
    }

    /**
     * Returns the names of all form fields, signature fields included, so "sig" counts here.
     */
    private static Set<String> fields(byte[] pdf) throws Exception
    {
        return new com.lowagie.text.pdf.PdfReader(pdf).getAcroFields().getAllFields().keySet();
    }

    private static String text(byte[] pdf, int page) throws Exception
    {
        // Pages are numbered from 1, as in the PDF readers.
        return new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf)).getTextFromPage(page);
    }

    @Test
    void flattenFieldsAllOrNamed() throws Exception
    {
        // An empty name array flattens every field. Naming "a" flattens only that field and leaves
        // b and the signature field in place.
        assertTrue(fields(DonePdfSeal.flattenFields(new PdfReader(form()), new String[0])).isEmpty());
        assertEquals(Set.of("b", "sig"), fields(DonePdfSeal.flattenFields(new PdfReader(form()), new String[] { "a" })));
    }

    @Test
    void createPdfByTemplateFillsAndFlattens() throws Exception
    {
        Map<String, String> values = new HashMap<String, String>();
        values.put("a", "Alpha");
        values.put("b", "Beta");

        // The two-argument form fills the fields and also flattens all of them. The filled value
        // stays visible as page text.
        byte[] always = DonePdfSeal.createPdfByTemplate(new PdfReader(form()), values);
        assertTrue(fields(always).isEmpty());
        assertTrue(text(always, 1).contains("Alpha"));

        // With false the fields remain and keep the filled values.
        byte[] kept = DonePdfSeal.createPdfByTemplate(new PdfReader(form()), values, false);
        assertEquals("Beta", new com.lowagie.text.pdf.PdfReader(kept).getAcroFields().getField("b"));

        // With a name list only "a" is flattened. Its filled value becomes page text, while b and
        // sig remain fields.
        byte[] partial = DonePdfSeal.createPdfByTemplate(new PdfReader(form()), values, new String[] { "a" }, true);
        assertEquals(Set.of("b", "sig"), fields(partial));
        assertTrue(text(partial, 1).contains("Alpha"));
    }

    @Test
    void getAPageAsBytesKeepsOnePage() throws Exception
    {
        byte[] page = DonePdfSeal.getAPageAsBytes(new PdfReader(Fixtures.pdf(3)), 2);
        assertEquals(1, new PdfReader(page).getNumberOfPages());
        assertTrue(text(page, 1).contains("Page 2"));
    }

    @Test
    void concatenateKeepsSizesAndBlankSignaturesOnRequest() throws Exception
    {
        // Each page keeps its own size: pages 1 and 2 are A4, and page 3 is 600 wide from the
        // form. By default the form's blank signature field is dropped.
        byte[] plain = DonePdfSeal.concatenatePdfs(new PdfReader[] { new PdfReader(Fixtures.pdf(2)), new PdfReader(form()) });
        PdfReader result = new PdfReader(plain);
        assertEquals(3, result.getNumberOfPages());
        assertEquals(PageSize.A4.getWidth(), result.getPageSize(1).getWidth());
        assertEquals(600F, result.getPageSize(3).getWidth());
        assertTrue(text(plain, 2).contains("Page 2"));
        assertTrue(result.getAcroFields().getBlankSignatureNames().isEmpty());

        // Passing true keeps the source's blank signature field "sig" in the joined PDF.
        byte[] withFields = DonePdfSeal.concatenatePdfs(new PdfReader[] { new PdfReader(Fixtures.pdf(2)), new PdfReader(form()) }, true);
        result = new PdfReader(withFields);
        assertEquals(3, result.getNumberOfPages());
        assertEquals(600F, result.getPageSize(3).getWidth());
        assertEquals(java.util.List.of("sig"), result.getAcroFields().getBlankSignatureNames());
    }

    @Test
    void splitPdfRangeRules() throws Exception
    {
        // A to-page of -1 means the last page, so pages 3 to 5 give three pages.
        byte[] tail = DonePdfSeal.splitPdf(new PdfReader(Fixtures.pdf(5)), 3, -1);
        assertEquals(3, new PdfReader(tail).getNumberOfPages());
        assertTrue(text(tail, 1).contains("Page 3"));

        // With true a from-page above the to-page is swapped to 2..4. Page 3 of the result is the
        // original page 4.
        byte[] swapped = DonePdfSeal.splitPdf(new PdfReader(Fixtures.pdf(5)), 4, 2, true);
        assertEquals(3, new PdfReader(swapped).getNumberOfPages());
        assertTrue(text(swapped, 3).contains("Page 4"));

        // A from-page of -1 means the first page, so -1..1 gives one page.
        byte[] head = DonePdfSeal.splitPdf(new PdfReader(Fixtures.pdf(5)), -1, 1);
        assertEquals(1, new PdfReader(head).getNumberOfPages());
        var formSize = new PdfReader(DonePdfSeal.splitPdf(new PdfReader(form()), 1, 1)).getPageSize(1);
        assertEquals(600F, formSize.getWidth());
        assertEquals(400F, formSize.getHeight());

        // Values below -1 are refused.
        assertThrows(DocumentException.class, () -> DonePdfSeal.splitPdf(new PdfReader(Fixtures.pdf(5)), -2, 3));
    }

    @Test
    void outputContentTextAndStream() throws Exception
    {
        // Both dumps end lines with the platform line separator. The text dump puts a separator
        // before each "sealsadk info: page: n" marker, while the stream dump starts with the
        // marker itself.
        String nl = System.lineSeparator();
        String text = new String(DonePdfSeal.outputContentText(new PdfReader(Fixtures.pdf(2))), StandardCharsets.UTF_8);
        assertTrue(text.startsWith(nl + "sealsadk info: page: 1" + nl + "Page 1"), text);
        assertTrue(text.contains(nl + "sealsadk info: page: 2" + nl + "Page 2"), text);

        // ISO-8859-1 maps each byte to one character, so the positions found by indexOf follow the
        // raw stream bytes. The text operand "(Page 1)" must fall between the two page markers.
        String stream = new String(DonePdfSeal.outputContentStream(new PdfReader(Fixtures.pdf(2))), StandardCharsets.ISO_8859_1);
        assertTrue(stream.startsWith("sealsadk info: page: 1" + nl), stream);
        assertTrue(0 < stream.indexOf("(Page 1)") && stream.indexOf("(Page 1)") < stream.indexOf("sealsadk info: page: 2" + nl), stream);
        assertTrue(stream.indexOf("sealsadk info: page: 2" + nl) < stream.indexOf("(Page 2)"), stream);
    }
}
