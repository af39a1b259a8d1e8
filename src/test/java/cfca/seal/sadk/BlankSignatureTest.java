/*
 * Tests sealing into blank signature fields. Each test makes blank fields with
 * createBlankSignature and points a DonePdfSeal at one with updateLocationInfoByBlankSignature,
 * either the first field or one chosen by name, with or without the exact flag. It then seals and
 * checks that the seal verifies, sits on the field's page and rectangle, and leaves the other
 * fields blank. The last test checks the two error messages for a PDF with no blank field and for
 * a name that matches none.
 */
package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.AcroFields;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.util.List;

import org.junit.jupiter.api.Test;

class BlankSignatureTest
{
    /**
     * Calls run in a fixed order: reader, then seal with the fixture RSA key and SHA256, then
     * extras. Each test picks a location only after this, just before createPdfSeal.
     */
    private static DonePdfSeal prepare(byte[] pdf, byte[] image, PrePdfSealExtra extra) throws Exception
    {
        DonePdfSeal done = new DonePdfSeal();
        done.initPdfReader(new PrePdfReader(Fixtures.reader(pdf)));
        done.initPdfSeal(new PrePdfSeal(Fixtures.rsa().key, Fixtures.rsa().chain, "RSA", "SHA256", image, 1F));
        done.initPdfSealExtra(extra);
        return done;
    }

    private static List<String> blankNames(byte[] pdf) throws Exception
    {
        // Lists only the unsigned signature fields, so a field drops out of this list once it has
        // been sealed.
        return Fixtures.reader(pdf).getAcroFields().getBlankSignatureNames();
    }

    @Test
    void sealFillsTheBlankFieldInItsRectangle() throws Exception
    {
        // The field is made on page 2 at 100,400 to 250,500. Its stored name is the given prefix,
        // a colon, and a 36-character suffix of lowercase hex digits and dashes.
        byte[] blank = DonePdfSeal.createBlankSignature(Fixtures.reader(Fixtures.pdf(2)), 2, new Rectangle(100, 400, 250, 500), "Blank");
        String name = blankNames(blank).get(0);
        assertTrue(name.matches("Blank:[0-9a-f-]{36}"), name);

        DonePdfSeal done = prepare(blank, Fixtures.png(300, 150), new PrePdfSealExtra());
        // The no-argument form picks a blank field by itself; here there is only one to pick.
        done.updateLocationInfoByBlankSignature();
        byte[] sealed = done.createPdfSeal(0);

        PdfSealVerifier verifier = new PdfSealVerifier(sealed);
        assertTrue(verifier.isPKCS7Valid());
        // The seal keeps the blank field's full name, suffix included.
        assertEquals(List.of(name), verifier.getSigNames());
        AcroFields.FieldPosition position = verifier.getSignaturePositionMap().get(name).get(0);
        assertEquals(2, position.page);
        Rectangle rect = position.position;
        // The box equals the field's rectangle even though the image is 300 x 150 pixels, so the
        // image size does not move or resize the field.
        assertEquals(List.of(100F, 400F, 250F, 500F), List.of(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop()));
        assertEquals(List.of(), blankNames(sealed));
    }

    @Test
    void blankFieldsAreChosenByName() throws Exception
    {
        byte[] blank = DonePdfSeal.createBlankSignature(Fixtures.reader(Fixtures.pdf(1)), 1, new Rectangle(100, 400, 250, 500), "Sign");
        // The second field is made with the flag set. The name returned at 402 shows that with
        // true the field is named exactly "Signer", with no suffix.
        blank = DonePdfSeal.createBlankSignature(Fixtures.reader(blank), 1, new Rectangle(300, 400, 450, 500), "Signer", true);
        assertEquals(1, new PdfReader(blank).getCatalog().getAsDict(PdfName.ACROFORM).getAsNumber(PdfName.SIGFLAGS).intValue());

        PrePdfSealExtra extra = new PrePdfSealExtra();
        extra.setLayer2Appearance(new PrePdfSealExtra.Layer2Appearance("Approved", null, new Rectangle(0, 0, 10, 10)));
        DonePdfSeal done = prepare(blank, null, extra);
        // With true the lookup needs an exact match. "Signer" is taken, and the "Sign:" field at
        // 403 stays blank.
        done.updateLocationInfoByBlankSignature("Signer", true);
        byte[] sealed = done.createPdfSeal(0);
        assertTrue(done.verifyPKCS7(sealed));
        assertEquals(List.of("Signer"), done.getSigNames());
        assertTrue(blankNames(sealed).get(0).startsWith("Sign:"));

        // With neither an image nor a text the default appearance is used.
        done = prepare(blank, null, new PrePdfSealExtra());
        // Without the flag, "Sign" finds a field even though no field is named exactly "Sign".
        done.updateLocationInfoByBlankSignature("Sign");
        assertTrue(done.verifyPKCS7(done.createPdfSeal(0)));
        assertEquals(2, done.getSigNames().size());
    }

    @Test
    void noBlankFieldOrNoneWithTheName() throws Exception
    {
        DonePdfSeal done = prepare(Fixtures.pdf(1), null, new PrePdfSealExtra());
        // A PDF with no blank signature field is refused before anything is sealed.
        assertEquals("No blank signature found in the pdf file data!",
                assertThrows(DocumentException.class, done::updateLocationInfoByBlankSignature).getMessage());

        byte[] blank = DonePdfSeal.createBlankSignature(Fixtures.reader(Fixtures.pdf(1)), 1, new Rectangle(100, 400, 250, 500), "Sign");
        DonePdfSeal other = prepare(blank, null, new PrePdfSealExtra());
        // The field here is stored as "Sign:" plus a suffix, so an exact lookup for "Sign" fails
        // with the second message.
        assertEquals("No specified blank signature found in the pdf file data!",
                assertThrows(DocumentException.class, () -> other.updateLocationInfoByBlankSignature("Sign", true)).getMessage());
    }
}
