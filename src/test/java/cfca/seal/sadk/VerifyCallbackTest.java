/*
 * Drives PdfSealVerifier's per-signature callback and checks what it reports as seals are stacked
 * and documents are changed. seal signs a given PDF once at a given certification level, so nested
 * calls build multi-seal files. Recorder checks each call's certificate, page and byte-range
 * arguments and logs one compact string per call, which the tests compare using the three prompt
 * messages. Calls arrive in signing order, and the callback's return value decides whether the
 * walk goes on.
 */
package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.com.itextpdf.text.pdf.AcroFields;
import cfca.com.itextpdf.text.pdf.PdfArray;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.security.PdfPKCS7;
import cfca.seal.sadk.cert.PdfX509Certificate;

import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.TextField;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class VerifyCallbackTest
{
    /**
     * These strings must match the verifier's prompt texts exactly, because the recorded calls
     * embed them verbatim.
     */
    static final String UNCHANGED = "The document has not been changed since this signature was applied, and the signature is valid.";
    static final String ACCEPTED = "The document has been changed since this signature was applied, but the change is one the signature allows.";
    static final String DAMAGED = "The document has been changed or damaged since this signature was applied.";

    static byte[] seal(byte[] pdf, int certificationLevel) throws Exception
    {
        Fixtures.Signer signer = Fixtures.rsa();
        DonePdfSeal done = new DonePdfSeal();
        done.initPdfReader(new PrePdfReader(new PdfReader(pdf)));
        done.initPdfSeal(new PrePdfSeal(signer.key, signer.chain, "RSA", "SHA256", Fixtures.png(60, 60), 1f));
        done.initPdfSealExtra(new PrePdfSealExtra());
        done.updateLocationInfoByCoordinate(1, 100, 100);
        // Level 0 is an ordinary seal; the tests show that a later seal breaks a level 1
        // certification but is allowed under level 2.
        return done.createPdfSeal(certificationLevel);
    }

    /** Records each call as "order level message coveredValid shouldValid"; stops after stopAfter calls. */
    static class Recorder extends PdfSealVerifier.PreProceedingWithVerifyingPKCS7
    {
        final List<String> calls = new ArrayList<String>();
        final List<String> names = new ArrayList<String>();
        int stopAfter = Integer.MAX_VALUE;

        @Override
        public boolean proceedingWithVerifyingPKCS7(int certificationLevel, String signatureName, PdfX509Certificate pdfX509Certificate,
                PdfPKCS7 pdfPKCS7, List<AcroFields.FieldPosition> fieldPositionList, PdfArray coveredByteRangePdfArray,
                String promptMessage, int signatureOrder, boolean coveredValid, boolean shouldValid)
        {
            // The certificate wrapper and the PKCS#7 must name the same signing certificate, every
            // seal here sits on page 1, and a byte range holds four numbers: two offset and length
            // pairs.
            assertEquals(pdfPKCS7.getSigningCertificate(), pdfX509Certificate.getX509Cert().getX509Certificate());
            assertEquals(1, fieldPositionList.get(0).page);
            assertEquals(4, coveredByteRangePdfArray.size());
            names.add(signatureName);
            calls.add(signatureOrder + " " + certificationLevel + " " + promptMessage + " " + coveredValid + " " + shouldValid);
            // Returns false once the number of calls reaches stopAfter; with the default MAX_VALUE
            // it never stops the walk.
            return calls.size() < stopAfter;
        }
    }

    static boolean verify(byte[] pdf, Recorder recorder) throws Exception
    {
        return new PdfSealVerifier().verifyPKCS7(new PdfReader(pdf), recorder);
    }

    @Test
    void callbackSeesEachSealInOrder() throws Exception
    {
        byte[] once = seal(Fixtures.pdf(1), 0);
        byte[] twice = seal(once, 0);
        Recorder recorder = new Recorder();
        PdfSealVerifier verifier = new PdfSealVerifier();
        assertTrue(verifier.verifyPKCS7(new PdfReader(twice), recorder));
        // The first seal is ACCEPTED because the second was appended after it, the last is
        // UNCHANGED, and the overall result is true.
        assertEquals(List.of("1 0 " + ACCEPTED + " true true", "2 0 " + UNCHANGED + " true true"), recorder.calls);
        assertEquals(new PdfReader(once).getAcroFields().getSignatureNames().get(0), recorder.names.get(0));
        assertEquals(recorder.names, verifier.getSigNames(""));
        // The uncovered range starts at the file's length, so the last seal's ranges reach the end
        // of the file.
        assertEquals(twice.length, verifier.getUncoveredByteRange().getAsNumber(0).longValue());
    }

    @Test
    void formFieldAddedAfterASealInvalidatesIt() throws Exception
    {
        byte[] sealed = seal(Fixtures.pdf(1), 0);
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(sealed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Append mode keeps the sealed bytes as they are and adds the text field as an incremental
        // update after the seal.
        PdfStamper stamper = new PdfStamper(reader, out, '\0', true);
        stamper.addAnnotation(new TextField(stamper.getWriter(), new com.lowagie.text.Rectangle(300, 700, 400, 720), "note").getTextField(), 1);
        stamper.close();
        Recorder recorder = new Recorder();
        assertFalse(verify(out.toByteArray(), recorder));
        // coveredValid stays true because the signed bytes are intact, but shouldValid is false
        // because a new form field is not an allowed change, so the overall result is false.
        assertEquals(List.of("1 0 " + DAMAGED + " true false"), recorder.calls);
    }

    @Test
    void certifiedNoChangesMakesEarlierSealsInvalid() throws Exception
    {
        byte[] sealed = seal(seal(Fixtures.pdf(1), 1), 0);
        Recorder recorder = new Recorder();
        assertFalse(verify(sealed, recorder));
        // Both calls report level 1, the first seal's certification, and the certified seal is
        // DAMAGED because a second seal was added after it.
        assertEquals(List.of("1 1 " + DAMAGED + " true false", "2 1 " + UNCHANGED + " true true"), recorder.calls);
    }

    @Test
    void certifiedFormFillingAllowsLaterSeals() throws Exception
    {
        Recorder recorder = new Recorder();
        assertTrue(verify(seal(seal(Fixtures.pdf(1), 2), 0), recorder));
        assertEquals(List.of("1 2 " + ACCEPTED + " true true", "2 2 " + UNCHANGED + " true true"), recorder.calls);
    }

    @Test
    void falseStopsTheWalkAndNoSealThrows() throws Exception
    {
        Recorder recorder = new Recorder();
        recorder.stopAfter = 1;
        // Stopping after the first call still returns true, so ending the walk early is not a
        // failure.
        assertTrue(verify(seal(seal(Fixtures.pdf(1), 0), 0), recorder));
        assertEquals(1, recorder.calls.size());
        PdfSealVerifier verifier = new PdfSealVerifier();
        // A PDF without any seal throws and leaves this verifier's isPKCS7Valid false.
        assertThrows(GeneralSecurityException.class, () -> verifier.verifyPKCS7(new PdfReader(Fixtures.pdf(1)), new Recorder()));
        assertFalse(verifier.isPKCS7Valid());
    }
}
