/*
 * Stand-in for MakeSignature of the PDF library (a private fork of iText 5 that can't be had): signs
 * a PDF through OpenPDF's signature appearance, building the PKCS#7 with BouncyCastle.
 */
package cfca.com.itextpdf.text.pdf.security;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.PdfSignatureAppearance;
import cfca.seal.sadk.security.deferred.ReservedPdfPKCS7;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.Collection;

public class MakeSignature
{
    public enum CryptoStandard { CMS, CADES }

    /** The fork's signing options. */
    public static class Option
    {
        /** Sign the base64 text of the document's hash instead of the hash. */
        public boolean docHashBase64Encoding;
    }

    public static void signDetached(PdfSignatureAppearance sap, ExternalDigest externalDigest, ExternalSignature externalSignature, Certificate[] chain, Collection<CrlClient> crlList, OcspClient ocspClient, TSAClient tsaClient, int estimatedSize, CryptoStandard sigtype, Option option) throws IOException, DocumentException, GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public static void signExternalContainer(PdfSignatureAppearance sap, ExternalSignatureContainer externalSignatureContainer, int estimatedSize) throws GeneralSecurityException, IOException, DocumentException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public static void signReserved(PdfSignatureAppearance sap, ExternalDigest externalDigest, ExternalSignature externalSignature, Certificate[] chain, Collection<CrlClient> crlList, OcspClient ocspClient, TSAClient tsaClient, int estimatedSize, CryptoStandard sigtype, ReservedPdfPKCS7 reservedPdfPKCS7, Option option) throws IOException, DocumentException, GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public static void signDeferred(PdfReader reader, String fieldName, OutputStream outs, ExternalSignatureContainer externalSignatureContainer) throws DocumentException, IOException, GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public static void signDeferred(PdfReader reader, String fieldName, OutputStream outs, byte[] signedContent) throws DocumentException, IOException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
}
