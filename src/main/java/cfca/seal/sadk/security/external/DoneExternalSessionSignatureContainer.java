package cfca.seal.sadk.security.external;

import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.security.ExternalDigest;
import cfca.com.itextpdf.text.pdf.security.ExternalSignature;
import cfca.com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import cfca.com.itextpdf.text.pdf.security.MakeSignature;
import cfca.com.itextpdf.text.pdf.security.PdfPKCS7;
import cfca.com.itextpdf.text.pdf.security.TSAClient;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

/**
 * Builds a seal's PKCS#7 from a caller's external digest and signature: the signed bytes are
 * digested with externalDigest, externalSignature signs the signed attributes, and the chain set
 * here (or else the signature's own) goes into the PKCS#7, with a timestamp when a TSA client is
 * set. A null filter and subFilter are replaced by the pair for the signature's algorithm: the SM2
 * pair for SM2, for RSA the base64 pair at deferred type 1, else PPKLite with PKCS#7 or CAdES
 * detached.
 */
public class DoneExternalSessionSignatureContainer implements ExternalSignatureContainer
{
    private PdfName filter;
    private PdfName subFilter;
    private final ExternalDigest externalDigest;
    private final ExternalSignature externalSignature;
    private TSAClient tsaClient;
    private MakeSignature.CryptoStandard cryptoStandard;
    private int deferredType;
    private Certificate[] chain;

    public DoneExternalSessionSignatureContainer(PdfName filter, PdfName subFilter, ExternalDigest externalDigest, ExternalSignature externalSignature)
    {
        this.filter = filter;
        this.subFilter = subFilter;
        this.externalDigest = externalDigest;
        this.externalSignature = externalSignature;
    }

    public void setTSAClient(TSAClient tsaClient)
    {
        this.tsaClient = tsaClient;
    }

    public void setCryptoStandard(MakeSignature.CryptoStandard cryptoStandard)
    {
        this.cryptoStandard = cryptoStandard;
    }

    public void setDeferredType(int deferredType)
    {
        this.deferredType = deferredType;
    }

    public void setCertificateChain(Certificate[] chain)
    {
        this.chain = chain;
    }

    /** Bytes to reserve for the PKCS#7: 8192, and the TSA client's token estimate. */
    public int getExternalSignatureSize()
    {
        return 8192 + (tsaClient == null ? 0 : tsaClient.getTokenSizeEstimate());
    }

    public byte[] sign(InputStream data) throws GeneralSecurityException
    {
        choosePair();
        String hashAlgorithm = externalSignature.getHashAlgorithm();
        byte[] signedAttributes = PdfPKCS7.signedAttributes(PdfPKCS7.contentDigest(externalDigest, hashAlgorithm, subFilter, data), hashAlgorithm);
        return PdfPKCS7.encode(chain != null ? chain : externalSignature.getCertificateChain(), hashAlgorithm,
                externalSignature.getEncryptionAlgorithm(), signedAttributes, externalSignature.sign(signedAttributes), tsaClient);
    }

    public void modifySigningDictionary(PdfDictionary signDic)
    {
        choosePair();
        signDic.put(new PdfName("Filter"), filter);
        signDic.put(new PdfName("SubFilter"), subFilter);
    }

    private void choosePair()
    {
        if (filter != null || subFilter != null)
            return;
        if ("SM2".equals(externalSignature.getEncryptionAlgorithm()))
        {
            filter = PdfName.CFCA_TrustSignPDF;
            subFilter = PdfName.CFCA_SM2_PKCS7_DETACHED;
        }
        else if (deferredType == 1)
        {
            filter = PdfName.CFCA_TrustSignPDF;
            subFilter = PdfName.RSA_BASE64_SHA1;
        }
        else
        {
            filter = PdfName.ADOBE_PPKLITE;
            subFilter = cryptoStandard == MakeSignature.CryptoStandard.CADES ? PdfName.ETSI_CADES_DETACHED : PdfName.ADBE_PKCS7_DETACHED;
        }
    }
}
