/*
 * Adds text and image watermarks to multi-page fixtures through the static
 * DonePdfSeal.addWaterMark overloads and checks which pages received them. textPages lists the
 * pages whose extracted text contains DRAFT, and imageCounts counts image paint operators per
 * page. PageRangeOption takes a start page, an end page and a subset selector. These tests show -1
 * standing for the document's first or last page, reversed bounds accepted, 1 keeping odd pages
 * and 2 even ones, and 0 or other negative bounds rejected.
 */
package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.*;

import cfca.com.itextpdf.text.BaseColor;
import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Image;
import cfca.com.itextpdf.text.pdf.BaseFont;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.seal.sadk.watermark.PageRangeOption;
import cfca.seal.sadk.watermark.WaterMarkOption;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WaterMarkTest
{
    private static WaterMarkOption textOption() throws Exception
    {
        WaterMarkOption option = new WaterMarkOption();
        option.setPosition(300, 400, 0);
        option.setAlpha(0.5F);
        option.setText(BaseFont.createFont("Helvetica", "Cp1252", false), 30, new BaseColor(200, 0, 0), Element.ALIGN_CENTER);
        return option;
    }

    /** The pages whose text holds DRAFT. */
    private static List<Integer> textPages(byte[] pdf) throws Exception
    {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf);
        List<Integer> pages = new ArrayList<Integer>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            if (new PdfTextExtractor(reader).getTextFromPage(i).contains("DRAFT"))
                pages.add(i);
        return pages;
    }

    /** For each page, how often its content paints an image (0 where it has none). */
    private static List<Integer> imageCounts(byte[] pdf) throws Exception
    {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf);
        List<Integer> counts = new ArrayList<Integer>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
        {
            PdfDictionary xobjects = reader.getPageN(i).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            String content = new String(reader.getPageContent(i), "ISO-8859-1");
            // Splitting on " Do" gives one more piece than there are occurrences, hence the minus
            // one; a page without XObject resources counts 0 whatever its content says.
            counts.add(xobjects == null ? 0 : content.split(" Do").length - 1);
        }
        return counts;
    }

    @Test
    void textWatermarkOnChosenPagesOnly() throws Exception
    {
        // Range (3, 2) on four pages marks pages 2 and 3, so reversed bounds are accepted.
        byte[] marked = DonePdfSeal.addWaterMark(new PdfReader(Fixtures.pdf(4)), "DRAFT", new PageRangeOption(3, 2, 0), textOption());
        assertEquals(List.of(2, 3), textPages(marked));

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        WaterMarkOption under = textOption();
        under.setUnderContent(true);
        // Start -1 resolves to the first page, and text placed under the page content is still
        // found by extraction.
        DonePdfSeal.addWaterMark(new PdfReader(Fixtures.pdf(4)), os, "DRAFT", new PageRangeOption(-1, 1, 0), under);
        assertEquals(List.of(1), textPages(os.toByteArray()));
    }

    @Test
    void imageWatermarkOnChosenPagesWithRepetition() throws Exception
    {
        WaterMarkOption option = new WaterMarkOption();
        option.setPosition(100, 400, 30);
        option.setAlpha(0.3F);
        option.setFit(100, 100);
        // A4 is 595 wide: copies at x = -100, 100 (the anchor), 300 and 500; none repeated vertically.
        option.setApart(200, -1);

        byte[] marked = DonePdfSeal.addWaterMark(new PdfReader(Fixtures.pdf(3)), Image.getInstance(Fixtures.png(40, 40)), new PageRangeOption(2, -1, 0), option);
        // End -1 resolves to the last page, so pages 2 and 3 each get the four horizontal copies
        // and page 1 gets none.
        assertEquals(List.of(0, 4, 4), imageCounts(marked));

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Gaps of -1 in both directions turn repetition off, leaving a single image on the chosen
        // page.
        option.setApart(-1, -1);
        DonePdfSeal.addWaterMark(new PdfReader(Fixtures.pdf(3)), os, Image.getInstance(Fixtures.png(40, 40)), new PageRangeOption(1, 1, 0), option);
        assertEquals(List.of(1, 0, 0), imageCounts(os.toByteArray()));
    }

    @Test
    void oddAndEvenSubRanges() throws Exception
    {
        // Selector 1 keeps the odd pages of 2..5, giving 3 and 5; selector 2 with both bounds -1
        // keeps the even pages of the whole document.
        assertEquals(List.of(3, 5), textPages(DonePdfSeal.addWaterMark(new PdfReader(Fixtures.pdf(6)), "DRAFT", new PageRangeOption(2, 5, 1), textOption())));
        assertEquals(List.of(2, 4, 6), textPages(DonePdfSeal.addWaterMark(new PdfReader(Fixtures.pdf(6)), "DRAFT", new PageRangeOption(-1, -1, 2), textOption())));
    }

    @Test
    void zeroOrNegativePageRefused() throws Exception
    {
        // Page 0 as a start, or -2 as an end, is refused with DocumentException for both the text
        // and the image overloads.
        assertThrows(DocumentException.class, () -> DonePdfSeal.addWaterMark(new PdfReader(Fixtures.pdf(2)), "DRAFT", new PageRangeOption(0, 2, 0), textOption()));
        assertThrows(DocumentException.class, () -> DonePdfSeal.addWaterMark(new PdfReader(Fixtures.pdf(2)), new ByteArrayOutputStream(),
                Image.getInstance(Fixtures.png(10, 10)), new PageRangeOption(1, -2, 0), new WaterMarkOption()));
    }
}
