package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.AcroFields;
import cfca.com.itextpdf.text.pdf.PdfReader;

import java.util.List;

import org.junit.jupiter.api.Test;

class CrossPageTest
{
    /** A sealer over a pdf of the given pages, with a 100 x 100 pixel seal image in prePdfSeal or, if not, in extra. */
    private static DonePdfSeal sealer(int pages, boolean imageInSeal, PrePdfSealExtra extra) throws Exception
    {
        Fixtures.Signer signer = Fixtures.rsa();
        byte[] png = Fixtures.png(100, 100);
        DonePdfSeal done = new DonePdfSeal();
        done.initPdfReader(new PrePdfReader(new PdfReader(Fixtures.pdf(pages))));
        done.initPdfSeal(new PrePdfSeal(signer.key, signer.chain, "RSA", "SHA256", imageInSeal ? png : null, 1f));
        done.initPdfSealExtra(extra);
        return done;
    }

    /** Checks one verified seal per piece, in order, on the given pages, and returns their boxes. */
    private static Rectangle[] verifiedPieces(byte[] sealed, int... pages) throws Exception
    {
        PdfSealVerifier verifier = new PdfSealVerifier(sealed);
        assertTrue(verifier.isPKCS7Valid());
        List<String> names = verifier.getSigNames();
        assertEquals(pages.length, names.size());
        Rectangle[] boxes = new Rectangle[pages.length];
        for (int i = 0; i < pages.length; i++)
        {
            AcroFields.FieldPosition position = verifier.getSignaturePositionMap().get(names.get(i)).get(0);
            assertEquals(pages[i], position.page);
            boxes[i] = position.position;
        }
        return boxes;
    }

    @Test
    void halvesMeetAcrossEveryPageBoundary() throws Exception
    {
        DonePdfSeal done = sealer(3, true, new PrePdfSealExtra());
        done.updateLocationInfoByCrossPage(1, -1, -1, -1, -1);
        Rectangle[] boxes = verifiedPieces(done.createPdfSeal(0), 1, 2, 2, 3);
        // Upper half at the foot of the earlier page, lower half at the head of the next, both
        // centred: 50-point halves, cut one pixel larger and padded by 2.
        float pageWidth = 595, pageHeight = 842;
        for (int i = 0; i < 4; i++)
        {
            assertEquals(51 + 4, boxes[i].getHeight(), 0.01);
            assertEquals((pageWidth - 100) / 2 - 2, boxes[i].getLeft(), 0.01);
            assertEquals(i % 2 == 0 ? -2 : pageHeight - 50 - 2, boxes[i].getBottom(), 0.01);
        }
    }

    @Test
    void stripesFromTheImageAppearanceGoOnePerPage() throws Exception
    {
        PrePdfSealExtra extra = new PrePdfSealExtra();
        extra.setImageAppearance(new PrePdfSealExtra.ImageAppearance(Fixtures.png(90, 100), 1f));
        DonePdfSeal done = sealer(3, false, extra);
        done.updateLocationInfoByCrossPage(6, 1, 3, -1, 200);
        Rectangle[] boxes = verifiedPieces(done.createPdfSeal(0), 1, 2, 3);
        // Style 6: a 30-point stripe (cut one pixel wider) at the right edge of each page, at startY.
        for (Rectangle box : boxes)
        {
            assertEquals(595 - 30 - 2, box.getLeft(), 0.01);
            assertEquals(31 + 4, box.getWidth(), 0.01);
            assertEquals(198, box.getBottom(), 0.01);
        }
    }

    @Test
    void badSettingsAreRefused() throws Exception
    {
        PrePdfSealExtra extra = new PrePdfSealExtra();
        DonePdfSeal done = sealer(3, true, extra);
        assertThrows(DocumentException.class, () -> done.updateLocationInfoByCrossPage(3, 2, 2, -1, -1));
        assertThrows(DocumentException.class, () -> done.updateLocationInfoByCrossPage(1, 1, 2, 0, -1));
        assertThrows(DocumentException.class, () -> done.updateLocationInfoByCrossPage(2, 1, 2, -1, -5));
        assertThrows(DocumentException.class, () -> done.updateLocationInfoByCrossPage(7, 1, 2, -1, -1));
        assertThrows(DocumentException.class, () -> done.updateLocationInfoByCrossPage(1, 0, 2, -1, -1));
        DonePdfSeal noImage = sealer(3, false, extra);
        assertThrows(DocumentException.class, () -> noImage.updateLocationInfoByCrossPage(5, 1, 3, -1, -1));
    }
}
