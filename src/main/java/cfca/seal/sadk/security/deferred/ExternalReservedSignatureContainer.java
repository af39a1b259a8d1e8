package cfca.seal.sadk.security.deferred;

import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.security.ExternalDigest;
import cfca.com.itextpdf.text.pdf.security.ExternalSignature;
import cfca.com.itextpdf.text.pdf.security.ExternalSignatureContainer;

import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Completes a reserved seal from what ReservedPdfPKCS7 kept.
 */
public class ExternalReservedSignatureContainer implements ExternalSignatureContainer
{
    public ExternalReservedSignatureContainer(PdfName filter, PdfName subFilter, ExternalDigest externalDigest, ExternalSignature externalSignature, ReservedPdfPKCS7 reservedPdfPKCS7) { throw new UnsupportedOperationException("not written yet: issue 10 (reserved seal)"); }
    public byte[] sign(InputStream data) throws GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 10 (reserved seal)"); }
    public void modifySigningDictionary(PdfDictionary signDic) { throw new UnsupportedOperationException("not written yet: issue 10 (reserved seal)"); }
}
