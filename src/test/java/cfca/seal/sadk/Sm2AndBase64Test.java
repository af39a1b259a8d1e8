/*
 * Seals one-page fixture PDFs in two modes, checks the signature dictionary each mode writes, then
 * flips one byte and expects verification to fail. The SM2 test passes a signature version and a
 * document-level JavaScript through PrePdfSealExtra and reads them back from /Prop_Build and from
 * the catalog's /Names tree. The Base64 test first seals with default extras to fix the Adobe
 * filter baseline. It then turns on document-hash Base64 encoding and expects a different filter
 * and subfilter.
 */
package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Sm2AndBase64Test
{
    @Test
    void sm2SealVerifiesAndCarriesVersionAndJavaScript() throws Exception
    {
        DonePdfSeal done = new DonePdfSeal();
        done.initPdfReader(new PrePdfReader(Fixtures.reader(Fixtures.pdf(1))));
        done.initPdfSeal(new PrePdfSeal(Fixtures.sm2().key, Fixtures.sm2().chain, "SM2", "SM3", Fixtures.png(300, 150), 0.5F));
        PrePdfSealExtra extra = new PrePdfSealExtra();
        extra.setSignatureVersion(1);
        extra.setJavaScript("app.alert('sealed');");
        done.initPdfSealExtra(extra);
        done.updateLocationInfoByCoordinate(1, 100, 100);
        byte[] sealed = done.createPdfSeal(0);

        assertTrue(done.verifyPKCS7(sealed));
        assertTrue(new PdfSealVerifier(sealed).isPKCS7Valid());
        PdfDictionary signature = SealAndVerifyTest.signature(sealed);
        assertEquals(new PdfName("TrustSignPDF"), signature.getAsName(PdfName.FILTER));
        assertEquals(new PdfName("SM2.PKCS7.detached"), signature.getAsName(PdfName.SUBFILTER));
        // The /V number inside /Prop_Build's /Filter dictionary must be the value given to
        // setSignatureVersion.
        assertEquals(1, signature.getAsDict(PdfName.PROP_BUILD).getAsDict(PdfName.FILTER).getAsNumber(PdfName.V).intValue());
        // The raw bytes are searched because parentheses inside a PDF literal string are
        // backslash-escaped, and the Java literal doubles each of those backslashes.
        assertTrue(new String(sealed, StandardCharsets.ISO_8859_1).contains("/JS(app.alert\\('sealed'\\);)"));
        assertTrue(new PdfReader(sealed).getCatalog().getAsDict(PdfName.NAMES).contains(PdfName.JAVASCRIPT));

        // Byte 10 lies near the file start, inside the first signed byte range, so flipping its
        // low bit must break the digest check.
        sealed[10] ^= 1;
        assertFalse(done.verifyPKCS7(sealed));
    }

    @Test
    void rsaOverBase64DocumentHashVerifies() throws Exception
    {
        // Default extras give the standard Adobe filter and detached PKCS#7 subfilter, which is
        // the baseline the Base64 option must change.
        PdfDictionary plain = SealAndVerifyTest.signature(SealAndVerifyTest.seal(Fixtures.pdf(1), new PrePdfSealExtra(), 0));
        assertEquals(PdfName.ADOBE_PPKLITE, plain.getAsName(PdfName.FILTER));
        assertEquals(PdfName.ADBE_PKCS7_DETACHED, plain.getAsName(PdfName.SUBFILTER));

        PrePdfSealExtra extra = new PrePdfSealExtra();
        extra.setDocHashBase64Encoding(true);
        byte[] sealed = SealAndVerifyTest.seal(Fixtures.pdf(1), extra, 0);

        assertTrue(new PdfSealVerifier(sealed).isPKCS7Valid());
        PdfDictionary signature = SealAndVerifyTest.signature(sealed);
        assertEquals(new PdfName("TrustSignPDF"), signature.getAsName(PdfName.FILTER));
        assertEquals(new PdfName("RSA.Base64.SHA1"), signature.getAsName(PdfName.SUBFILTER));
        sealed[10] ^= 1;
        assertFalse(new PdfSealVerifier(sealed).isPKCS7Valid());
    }
}
