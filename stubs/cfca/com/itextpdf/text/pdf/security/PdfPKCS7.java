/*
 * Stand-in for PdfPKCS7 of the PDF library (a private fork of iText 5 that can't be had): a PKCS#7
 * signature read from a PDF, checked against the bytes it covers, with BouncyCastle.
 */
package cfca.com.itextpdf.text.pdf.security;

import cfca.com.itextpdf.text.pdf.PdfName;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class PdfPKCS7
{
    /** contents: the /Contents bytes; subFilter: the /SubFilter; covered: the bytes /ByteRange covers. */
    public PdfPKCS7(byte[] contents, PdfName subFilter, byte[] covered) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public X509Certificate getSigningCertificate() { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public boolean verify() throws GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }

    /**
     * The content a signature of the given /SubFilter signs for these covered bytes: the bytes
     * themselves, or for RSA_BASE64_SHA1 the ASCII base64 text of their SHA-1 digest.
     */
    public static byte[] signedContent(PdfName subFilter, byte[] covered) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }

    /** DER of the signed attributes (content type, signing time, message digest) over contentDigest. */
    public static byte[] signedAttributes(byte[] contentDigest, String hashAlgorithm) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }

    /**
     * A detached CMS SignedData: signature is encryptionAlgorithm's ("RSA" or "SM2") signature of
     * signedAttributes with hashAlgorithm; with a tsaClient the signer gets a timestamp token over
     * the signature as unsigned attribute.
     */
    public static byte[] encode(Certificate[] chain, String hashAlgorithm, String encryptionAlgorithm, byte[] signedAttributes, byte[] signature, TSAClient tsaClient) throws GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
}
