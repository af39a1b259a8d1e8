/*
 * Builds the signature container for the last step of a reserved seal. sign encodes a PKCS#7 from
 * the chain, signed attributes, signature and TSA client held in reservedPdfPKCS7, naming the hash
 * and encryption algorithms that externalSignature reports. modifySigningDictionary writes the
 * stored filter pair into the signature dictionary.
 */
package cfca.seal.sadk.security.deferred;

import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.security.ExternalDigest;
import cfca.com.itextpdf.text.pdf.security.ExternalSignature;
import cfca.com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import cfca.com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Completes a reserved seal from what ReservedPdfPKCS7 kept, so the document and the /SubFilter
 * must be those of the reserving step; externalSignature only names the algorithms.
 */
public class ExternalReservedSignatureContainer implements ExternalSignatureContainer
{
    private final PdfName filter;
    private final PdfName subFilter;
    private final ExternalSignature externalSignature;
    private final ReservedPdfPKCS7 reservedPdfPKCS7;

    public ExternalReservedSignatureContainer(PdfName filter, PdfName subFilter, ExternalDigest externalDigest, ExternalSignature externalSignature, ReservedPdfPKCS7 reservedPdfPKCS7)
    {
        this.filter = filter;
        this.subFilter = subFilter;
        this.externalSignature = externalSignature;
        this.reservedPdfPKCS7 = reservedPdfPKCS7;
    }

    public byte[] sign(InputStream data) throws GeneralSecurityException
    {
        // The data stream is never read, so the encoded container depends only on the reserved
        // fields and the two algorithm names.
        return PdfPKCS7.encode(reservedPdfPKCS7.chain, externalSignature.getHashAlgorithm(), externalSignature.getEncryptionAlgorithm(),
                reservedPdfPKCS7.signedAttributes, reservedPdfPKCS7.signature, reservedPdfPKCS7.tsaClient);
    }

    public void modifySigningDictionary(PdfDictionary signDic)
    {
        // The given filter and subFilter are put into the dictionary unchanged, under the names
        // Filter and SubFilter.
        signDic.put(new PdfName("Filter"), filter);
        signDic.put(new PdfName("SubFilter"), subFilter);
    }
}
