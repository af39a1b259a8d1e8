/*
 * Tests DonePdfSeal.grayPdf by building a small PDF with OpenPDF, graying chosen pages under given
 * GrayStyle flags, and reading the result back with OpenPDF. The checks look at two things: the
 * operators in the page content, and the decoded bytes of every XObject, including XObjects nested
 * in forms. The first test grays page 2 with text and image flags, then uses the page list {-1}
 * with text only, which grays both pages. The second test seals and flattens a page so the seal's
 * /n2 layer lands in it, then checks that only the image under /n2 turns gray.
 */
package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.*;

import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.seal.sadk.DonePdfSeal.GrayStyle;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GrayTest
{
    /** Two pages, each with red fill, white fill, blue stroke, gray and CMYK scn, a form filling green and one red-and-blue RGB image. */
    private static byte[] colourful() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        // Width 2, height 1, 3 components of 8 bits: one red pixel (255,0,0) then one blue pixel
        // (0,0,255).
        Image image = Image.getInstance(2, 1, 3, 8, new byte[] { (byte) 255, 0, 0, 0, 0, (byte) 255 });
        // The same image object is placed on both pages at (300,300), stretched to 100 by 50
        // points.
        image.scaleAbsolute(100, 50);
        image.setAbsolutePosition(300, 300);
        for (int page = 1; page <= 2; page++)
        {
            // A new page is opened only before page 2, so the document has exactly two pages.
            if (page > 1)
                document.newPage();
            PdfContentByte cb = writer.getDirectContent();
            cb.setRGBColorFill(255, 0, 0);
            cb.rectangle(50, 700, 100, 50);
            cb.fill();
            cb.setRGBColorFill(255, 255, 255);
            cb.rectangle(50, 600, 100, 50);
            cb.fill();
            cb.setRGBColorStroke(0, 0, 255);
            cb.moveTo(50, 500);
            cb.lineTo(150, 500);
            cb.stroke();
            // Written raw rather than through the RGB setters, so page 2 also carries a
            // one-operand gray fill and a four-operand CMYK stroke.
            cb.setLiteral("/DeviceGray cs 0.5 scn /DeviceCMYK CS 0 1 1 0 SCN\n");
            // Each page gets its own 50-point form, so the grayed form on page 2 can be checked
            // apart from page 1's.
            PdfTemplate form = cb.createTemplate(50, 50);
            form.setRGBColorFill(0, 255, 0);
            form.rectangle(0, 0, 50, 50);
            form.fill();
            cb.addTemplate(form, 200, 200);
            cb.addImage(image);
        }
        document.close();
        return out.toByteArray();
    }

    private static String content(com.lowagie.text.pdf.PdfReader reader, int page) throws Exception
    {
        // ISO-8859-1 maps each byte to one char, so operators can be searched as text without
        // decoding errors.
        return new String(reader.getPageContent(page), "ISO-8859-1");
    }

    /** The decoded XObjects of a page's resources, forms entered, in order: image pixels or form content. */
    private static List<byte[]> xobjects(PdfDictionary resources, List<String> subtypes) throws Exception
    {
        List<byte[]> data = new ArrayList<byte[]>();
        // A missing /Resources or /XObject dictionary yields an empty list, which also ends the
        // recursion.
        PdfDictionary xobject = resources == null ? null : resources.getAsDict(PdfName.XOBJECT);
        for (PdfName name : xobject == null ? new ArrayList<PdfName>() : new ArrayList<PdfName>(xobject.getKeys()))
        {
            PRStream stream = (PRStream) xobject.getAsStream(name);
            // Each entry is the resource name followed by its subtype, so callers can match on the
            // name prefix (/n2) or the subtype suffix (/Form, /Image).
            subtypes.add(name + stream.getAsName(PdfName.SUBTYPE).toString());
            data.add(com.lowagie.text.pdf.PdfReader.getStreamBytes(stream));
            // Nested XObjects are appended right after their parent, so data and subtypes stay
            // index-aligned in depth-first order.
            data.addAll(xobjects(stream.getAsDict(PdfName.RESOURCES), subtypes));
        }
        return data;
    }

    @Test
    void graysColoursOfListedPagesAndImages() throws Exception
    {
        // Only page 2 is grayed; page 1 must come out unchanged.
        byte[] gray = DonePdfSeal.grayPdf(new PdfReader(colourful()), new int[] { 2 }, GrayStyle.GRAY_TEXT | GrayStyle.GRAY_IMAGE_XIF);
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(gray);

        // Page 1 still fills red with the writer's own operator.
        assertTrue(content(reader, 1).contains("1 0 0 rg"));
        String page2 = content(reader, 2);
        assertFalse(page2.contains("1 0 0 rg") || page2.contains("0 0 1 RG"), page2);
        // The red fill, the blue stroke and the form's green all come out as 0.45 gray, while
        // white stays 1 1 1.
        assertTrue(page2.contains("0.45 0.45 0.45 rg") && page2.contains("0.45 0.45 0.45 RG") && page2.contains("1 1 1 rg"), page2);
        // Only three-number colours are grayed; a gray or CMYK scn keeps its operands.
        assertTrue(page2.contains("/DeviceGray cs\r0.5 scn") && page2.contains("0 1 1 0 SCN"), page2);

        List<String> subtypes = new ArrayList<String>();
        List<byte[]> xobjects = xobjects(reader.getPageN(2).getAsDict(PdfName.RESOURCES), subtypes);
        // Forms are checked for the grayed fill operator, and images for their pixel bytes.
        for (int i = 0; i < subtypes.size(); i++)
        {
            if (subtypes.get(i).endsWith("/Form"))
                assertTrue(new String(xobjects.get(i), "ISO-8859-1").contains("0.45 0.45 0.45 rg"));
            else // red and blue by luma
                assertArrayEquals(new byte[] { 76, 76, 76, 29, 29, 29 }, xobjects.get(i));
        }
        // Page 2 holds exactly two XObjects: its form and the shared image.
        assertEquals(2, subtypes.size());

        // Text graying alone, applied to all pages through -1.
        byte[] textOnly = DonePdfSeal.grayPdf(new PdfReader(colourful()), new int[] { -1 }, GrayStyle.GRAY_TEXT);
        reader = new com.lowagie.text.pdf.PdfReader(textOnly);
        assertTrue(content(reader, 1).contains("0.45 0.45 0.45 rg") && content(reader, 2).contains("0.45 0.45 0.45 rg"));
        // Without an image flag, the image keeps its original red-then-blue bytes, 255 first and
        // 255 last.
        assertTrue(xobjects(reader.getPageN(1).getAsDict(PdfName.RESOURCES), new ArrayList<String>())
                .stream().anyMatch(b -> b.length == 6 && b[0] == (byte) 255 && b[5] == (byte) 255));
    }

    @Test
    void graysTheSealImageInsideN2Only() throws Exception
    {
        DonePdfSeal done = new DonePdfSeal();
        done.initPdfReader(new PrePdfReader(new PdfReader(colourful())));
        done.initPdfSeal(new PrePdfSeal(Fixtures.rsa().key, Fixtures.rsa().chain, "RSA", "SHA256", Fixtures.png(60, 30), 1F));
        done.initPdfSealExtra(new PrePdfSealExtra());
        // One seal with a 60 by 30 image is placed at (100,100) on page 1.
        done.updateLocationInfoByCoordinate(1, 100, 100);
        // Flattening draws the seal's appearance, with its /n2 layer, into the page.
        byte[] flat = DonePdfSeal.flattenFields(new PdfReader(done.createPdfSeal(0)), new String[0]);

        // Only GRAY_IMAGE_N2 is set, so the page's own RGB image must keep its colours.
        byte[] gray = DonePdfSeal.grayPdf(new PdfReader(flat), new int[] { 1 }, GrayStyle.GRAY_IMAGE_N2);
        List<String> subtypes = new ArrayList<String>();
        List<byte[]> xobjects = xobjects(new com.lowagie.text.pdf.PdfReader(gray).getPageN(1).getAsDict(PdfName.RESOURCES), subtypes);
        int sealImages = 0;
        for (int i = 0; i < subtypes.size(); i++)
        {
            if (!subtypes.get(i).endsWith("/Image"))
                continue;
            byte[] pixels = xobjects.get(i);
            // This relies on the depth-first order of xobjects: an image listed right after an /n2
            // entry is that layer's content.
            boolean inN2 = i > 0 && subtypes.get(i - 1).startsWith("/n2");
            boolean grayPixels = true;
            // Every RGB triple must have equal components for the image to count as gray.
            for (int k = 0; k + 2 < pixels.length; k += 3)
                grayPixels &= pixels[k] == pixels[k + 1] && pixels[k + 1] == pixels[k + 2];
            // Images inside /n2 must be gray, and all others must still be coloured.
            assertEquals(inN2, grayPixels, subtypes.toString());
            sealImages += inN2 ? 1 : 0;
        }
        assertEquals(1, sealImages, subtypes.toString());
    }
}
