/*
 * Stand-in for MakeSignature of the PDF library (a private fork of iText 5 that can't be had): signs
 * a PDF through OpenPDF's signature appearance, building the PKCS#7 with BouncyCastle.
 */
package cfca.com.itextpdf.text.pdf.security;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.pdf.PdfDate;
import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.PdfSignature;
import cfca.com.itextpdf.text.pdf.PdfSignatureAppearance;
import cfca.com.itextpdf.text.pdf.PdfString;
import cfca.seal.sadk.security.deferred.ReservedPdfPKCS7;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class MakeSignature
{
    public enum CryptoStandard { CMS, CADES }

    /** The fork's signing options. */
    public static class Option
    {
        /** Sign the base64 text of the document's hash instead of the hash. */
        public boolean docHashBase64Encoding;
    }

    /**
     * Signs with a detached CMS SignedData (see PdfPKCS7.encode). /Filter and /SubFilter follow the
     * appearance's signature algorithm: SM2 gets TrustSignPDF with the SM2 PKCS#7 name; RSA gets
     * TrustSignPDF with RSA_BASE64_SHA1 when option asks for the document hash in base64, and
     * PPKLite with PKCS#7 detached otherwise. An estimatedSize of 0 reserves 8192 bytes and the
     * timestamp token's estimate. crlList, ocspClient and sigtype are not used.
     */
    public static void signDetached(PdfSignatureAppearance sap, ExternalDigest externalDigest, ExternalSignature externalSignature, Certificate[] chain, Collection<CrlClient> crlList, OcspClient ocspClient, TSAClient tsaClient, int estimatedSize, CryptoStandard sigtype, Option option) throws IOException, DocumentException, GeneralSecurityException
    {
        PdfName filter = PdfName.ADOBE_PPKLITE;
        PdfName subFilter = PdfName.ADBE_PKCS7_DETACHED;
        if ("SM2".equals(sap.getSignatureAlgorithm()))
        {
            filter = PdfName.CFCA_TrustSignPDF;
            subFilter = PdfName.CFCA_SM2_PKCS7_DETACHED;
        }
        else if (option != null && option.docHashBase64Encoding)
        {
            filter = PdfName.CFCA_TrustSignPDF;
            subFilter = PdfName.RSA_BASE64_SHA1;
        }
        if (estimatedSize == 0)
            estimatedSize = 8192 + (tsaClient == null ? 0 : tsaClient.getTokenSizeEstimate());
        signExternalContainer(sap, new DetachedContainer(filter, subFilter, externalDigest, externalSignature, chain, tsaClient), estimatedSize);
    }

    /**
     * Reserves estimatedSize bytes for the signature in /Contents, lets the container fill in the
     * signature dictionary and sign the covered bytes, and writes its signature into the gap.
     */
    public static void signExternalContainer(PdfSignatureAppearance sap, ExternalSignatureContainer externalSignatureContainer, int estimatedSize) throws GeneralSecurityException, IOException, DocumentException
    {
        PdfSignature dic = new PdfSignature(null, null);
        dic.setDate(new PdfDate(sap.getSignDate()));
        externalSignatureContainer.modifySigningDictionary(dic);
        sap.setCryptoDictionary(dic);
        HashMap<PdfName, Integer> exclusionSizes = new HashMap<PdfName, Integer>();
        exclusionSizes.put(PdfName.CONTENTS, estimatedSize * 2 + 2);
        sap.preClose(exclusionSizes);
        byte[] encoded = externalSignatureContainer.sign(sap.getRangeStream());
        if (encoded.length > estimatedSize)
            throw new IOException("Not enough space for the signature: " + encoded.length + " bytes, " + estimatedSize + " reserved");
        PdfDictionary update = new PdfDictionary();
        update.put(PdfName.CONTENTS, new PdfString(Arrays.copyOf(encoded, estimatedSize)).setHexWriting(true));
        sap.close(update);
    }

    /** The container signDetached signs through. */
    private static class DetachedContainer implements ExternalSignatureContainer
    {
        private final PdfName filter;
        private final PdfName subFilter;
        private final ExternalDigest externalDigest;
        private final ExternalSignature externalSignature;
        private final Certificate[] chain;
        private final TSAClient tsaClient;

        DetachedContainer(PdfName filter, PdfName subFilter, ExternalDigest externalDigest, ExternalSignature externalSignature, Certificate[] chain, TSAClient tsaClient)
        {
            this.filter = filter;
            this.subFilter = subFilter;
            this.externalDigest = externalDigest;
            this.externalSignature = externalSignature;
            this.chain = chain;
            this.tsaClient = tsaClient;
        }

        public byte[] sign(InputStream data) throws GeneralSecurityException
        {
            String hashAlgorithm = externalSignature.getHashAlgorithm();
            byte[] attributes = PdfPKCS7.signedAttributes(PdfPKCS7.contentDigest(externalDigest, hashAlgorithm, subFilter, data), hashAlgorithm);
            byte[] signature = externalSignature.sign(attributes);
            return PdfPKCS7.encode(chain, hashAlgorithm, externalSignature.getEncryptionAlgorithm(), attributes, signature, tsaClient);
        }

        public void modifySigningDictionary(PdfDictionary signDic)
        {
            signDic.put(new PdfName("Filter"), filter);
            signDic.put(new PdfName("SubFilter"), subFilter);
        }
    }

    /**
     * Leaves the /Contents gap empty and keeps in reservedPdfPKCS7 what signDeferred needs to fill
     * it later: the field, the algorithms, the digest of the signed content, the signed attributes,
     * their signature, the chain and the TSA client. The /Filter and /SubFilter follow the type
     * already set on reservedPdfPKCS7 (1: the RSA base64 pair), as the merging step chooses them.
     * An estimatedSize of 0 reserves as signDetached does. crlList, ocspClient and option are not
     * used.
     */
    public static void signReserved(PdfSignatureAppearance sap, ExternalDigest externalDigest, ExternalSignature externalSignature, Certificate[] chain, Collection<CrlClient> crlList, OcspClient ocspClient, TSAClient tsaClient, int estimatedSize, CryptoStandard sigtype, ReservedPdfPKCS7 reservedPdfPKCS7, Option option) throws IOException, DocumentException, GeneralSecurityException
    {
        String hashAlgorithm = externalSignature.getHashAlgorithm();
        boolean sm2 = "SM2".equals(externalSignature.getEncryptionAlgorithm());
        boolean base64 = reservedPdfPKCS7.type == 1;
        PdfName filter = sm2 || base64 ? PdfName.CFCA_TrustSignPDF : PdfName.ADOBE_PPKLITE;
        PdfName subFilter = sm2 ? PdfName.CFCA_SM2_PKCS7_DETACHED
                : base64 ? PdfName.RSA_BASE64_SHA1
                : sigtype == CryptoStandard.CADES ? PdfName.ETSI_CADES_DETACHED : PdfName.ADBE_PKCS7_DETACHED;
        reservedPdfPKCS7.fieldName = sap.getFieldName();
        reservedPdfPKCS7.encryptionAlgorithm = externalSignature.getEncryptionAlgorithm();
        reservedPdfPKCS7.hashAlgorithm = hashAlgorithm;
        reservedPdfPKCS7.cryptostandard = sigtype == CryptoStandard.CADES ? 1 : 0;
        reservedPdfPKCS7.chain = chain;
        reservedPdfPKCS7.tsaClient = tsaClient;
        signExternalContainer(sap, new ExternalSignatureContainer()
        {
            public byte[] sign(InputStream data) throws GeneralSecurityException
            {
                reservedPdfPKCS7.signedAttributes = PdfPKCS7.signedAttributes(PdfPKCS7.contentDigest(externalDigest, hashAlgorithm, subFilter, data), hashAlgorithm);
                reservedPdfPKCS7.signature = externalSignature.sign(reservedPdfPKCS7.signedAttributes);
                return new byte[0];
            }

            public void modifySigningDictionary(PdfDictionary signDic)
            {
                signDic.put(new PdfName("Filter"), filter);
                signDic.put(new PdfName("SubFilter"), subFilter);
            }
        }, estimatedSize != 0 ? estimatedSize : 8192 + (tsaClient == null ? 0 : tsaClient.getTokenSizeEstimate()));
    }

    /**
     * Fills the /Contents gap of the field fieldName with what externalSignatureContainer makes of
     * the bytes its /ByteRange covers, and writes the file to outs; no other byte changes.
     */
    public static void signDeferred(PdfReader reader, String fieldName, OutputStream outs, ExternalSignatureContainer externalSignatureContainer) throws DocumentException, IOException, GeneralSecurityException
    {
        com.lowagie.text.pdf.PdfReader openPdfReader = reader.getOpenPdfReader();
        com.lowagie.text.pdf.PdfDictionary v = openPdfReader.getAcroFields().getSignatureDictionary(fieldName);
        if (v == null)
            throw new DocumentException("No signature field " + fieldName);
        com.lowagie.text.pdf.PdfArray range = v.getAsArray(com.lowagie.text.pdf.PdfName.BYTERANGE);
        int[] r = new int[4];
        for (int i = 0; i < 4; i++)
            r[i] = range.getAsNumber(i).intValue();
        com.lowagie.text.pdf.RandomAccessFileOrArray file = openPdfReader.getSafeFile();
        file.reOpen();
        byte[] pdf = new byte[file.length()];
        file.readFully(pdf);
        file.close();
        java.io.ByteArrayOutputStream covered = new java.io.ByteArrayOutputStream();
        covered.write(pdf, r[0], r[1]);
        covered.write(pdf, r[2], r[3]);
        byte[] signature = externalSignatureContainer.sign(new java.io.ByteArrayInputStream(covered.toByteArray()));
        // The gap is <...> between the two ranges; the hex digits go inside, padded with zeros.
        int start = r[0] + r[1] + 1, end = r[2] - 1;
        if (signature.length * 2 > end - start)
            throw new DocumentException("Not enough space");
        Arrays.fill(pdf, start, end, (byte) '0');
        byte[] hex = java.util.HexFormat.of().formatHex(signature).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(hex, 0, pdf, start, hex.length);
        outs.write(pdf);
    }

    /** Writes signedContent, a finished signature, into the /Contents gap of the field fieldName. */
    public static void signDeferred(PdfReader reader, String fieldName, OutputStream outs, byte[] signedContent) throws DocumentException, IOException
    {
        try
        {
            signDeferred(reader, fieldName, outs, new ExternalSignatureContainer()
            {
                public byte[] sign(InputStream data)
                {
                    return signedContent;
                }

                public void modifySigningDictionary(PdfDictionary signDic)
                {
                }
            });
        }
        catch (GeneralSecurityException e)
        {
            // not thrown: this container only hands back signedContent
            throw new DocumentException(e);
        }
    }
}
