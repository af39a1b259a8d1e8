/*
 * Stand-in for ExternalSignatureContainer of the PDF library (a private fork of iText 5 that can't be
 * had): makes the whole signature (for instance a PKCS#7) from the signed bytes.
 */
package cfca.com.itextpdf.text.pdf.security;

import cfca.com.itextpdf.text.pdf.PdfDictionary;

import java.io.InputStream;
import java.security.GeneralSecurityException;

public interface ExternalSignatureContainer
{
    byte[] sign(InputStream data) throws GeneralSecurityException;

    void modifySigningDictionary(PdfDictionary signDic);
}
