package cfca.seal.sadk.security.deferred;

import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.security.ExternalDigest;
import cfca.com.itextpdf.text.pdf.security.ExternalSignature;
import cfca.com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import cfca.com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * Completes a reserved seal from what ReservedPdfPKCS7 kept. The signed bytes must give the digest
 * the seal was reserved with, so the document and the /SubFilter must be those of the reserving
 * step; externalSignature only names the algorithms.
 */
public class ExternalReservedSignatureContainer implements ExternalSignatureContainer
{
    private final PdfName filter;
    private final PdfName subFilter;
    private final ExternalDigest externalDigest;
    private final ExternalSignature externalSignature;
    private final ReservedPdfPKCS7 reservedPdfPKCS7;

    public ExternalReservedSignatureContainer(PdfName filter, PdfName subFilter, ExternalDigest externalDigest, ExternalSignature externalSignature, ReservedPdfPKCS7 reservedPdfPKCS7)
    {
        this.filter = filter;
        this.subFilter = subFilter;
        this.externalDigest = externalDigest;
        this.externalSignature = externalSignature;
        this.reservedPdfPKCS7 = reservedPdfPKCS7;
    }

    public byte[] sign(InputStream data) throws GeneralSecurityException
    {
        String hashAlgorithm = externalSignature.getHashAlgorithm();
        byte[] digest = PdfPKCS7.contentDigest(externalDigest, hashAlgorithm, subFilter, data);
        if (!Arrays.equals(digest, reservedPdfPKCS7.contentDigest))
            throw new GeneralSecurityException("the document is not the one the seal was reserved for");
        return PdfPKCS7.encode(reservedPdfPKCS7.chain, hashAlgorithm, externalSignature.getEncryptionAlgorithm(),
                reservedPdfPKCS7.signedAttributes, reservedPdfPKCS7.signature, reservedPdfPKCS7.tsaClient);
    }

    public void modifySigningDictionary(PdfDictionary signDic)
    {
        signDic.put(new PdfName("Filter"), filter);
        signDic.put(new PdfName("SubFilter"), subFilter);
    }
}
