package cfca.seal.sadk.security.external;

import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.security.ExternalDigest;
import cfca.com.itextpdf.text.pdf.security.ExternalSignature;
import cfca.com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import cfca.com.itextpdf.text.pdf.security.MakeSignature;
import cfca.com.itextpdf.text.pdf.security.TSAClient;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

/**
 * Builds a seal's PKCS#7 from a caller's external digest and signature.
 */
public class DoneExternalSessionSignatureContainer implements ExternalSignatureContainer
{
    public DoneExternalSessionSignatureContainer(PdfName filter, PdfName subFilter, ExternalDigest externalDigest, ExternalSignature externalSignature) { throw new UnsupportedOperationException("not written yet: issue 9 (external signature container)"); }
    public void setTSAClient(TSAClient tsaClient) { throw new UnsupportedOperationException("not written yet: issue 9 (external signature container)"); }
    public void setCryptoStandard(MakeSignature.CryptoStandard cryptoStandard) { throw new UnsupportedOperationException("not written yet: issue 9 (external signature container)"); }
    public void setDeferredType(int deferredType) { throw new UnsupportedOperationException("not written yet: issue 9 (external signature container)"); }
    public void setCertificateChain(Certificate[] chain) { throw new UnsupportedOperationException("not written yet: issue 9 (external signature container)"); }
    public int getExternalSignatureSize() { throw new UnsupportedOperationException("not written yet: issue 9 (external signature container)"); }
    public byte[] sign(InputStream data) throws GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 9 (external signature container)"); }
    public void modifySigningDictionary(PdfDictionary signDic) { throw new UnsupportedOperationException("not written yet: issue 9 (external signature container)"); }
}
