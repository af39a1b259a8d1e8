/*
 * Stand-in for PdfPKCS7 of the PDF library (a private fork of iText 5 that can't be had): a PKCS#7
 * signature read from a PDF, checked against the bytes it covers, with BouncyCastle.
 */
package cfca.com.itextpdf.text.pdf.security;

import cfca.com.itextpdf.text.pdf.PdfName;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

public class PdfPKCS7
{
    /** contents: the /Contents bytes; subFilter: the /SubFilter; covered: the bytes /ByteRange covers. */
    public PdfPKCS7(byte[] contents, PdfName subFilter, byte[] covered) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public X509Certificate getSigningCertificate() { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public boolean verify() throws GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
}
