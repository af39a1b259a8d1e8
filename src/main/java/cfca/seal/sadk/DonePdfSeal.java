package cfca.seal.sadk;

import cfca.com.itextpdf.text.BadElementException;
import cfca.com.itextpdf.text.BaseColor;
import cfca.com.itextpdf.text.Document;
import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Font;
import cfca.com.itextpdf.text.Image;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.io.StreamUtil;
import cfca.com.itextpdf.text.pdf.AcroFields;
import cfca.com.itextpdf.text.pdf.BaseFont;
import cfca.com.itextpdf.text.pdf.ByteBuffer;
import cfca.com.itextpdf.text.pdf.IntHashtable;
import cfca.com.itextpdf.text.pdf.PRStream;
import cfca.com.itextpdf.text.pdf.PRTokeniser;
import cfca.com.itextpdf.text.pdf.PdfArray;
import cfca.com.itextpdf.text.pdf.PdfContentByte;
import cfca.com.itextpdf.text.pdf.PdfContentParser;
import cfca.com.itextpdf.text.pdf.PdfCopy;
import cfca.com.itextpdf.text.pdf.PdfDate;
import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfGState;
import cfca.com.itextpdf.text.pdf.PdfImportedPage;
import cfca.com.itextpdf.text.pdf.PdfIndirectReference;
import cfca.com.itextpdf.text.pdf.PdfLiteral;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.PdfNumber;
import cfca.com.itextpdf.text.pdf.PdfObject;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.PdfSignature;
import cfca.com.itextpdf.text.pdf.PdfSignatureAppearance;
import cfca.com.itextpdf.text.pdf.PdfStamper;
import cfca.com.itextpdf.text.pdf.PdfWriter;
import cfca.com.itextpdf.text.pdf.RandomAccessFileOrArray;
import cfca.com.itextpdf.text.pdf.parser.PdfTextExtractor;
import cfca.com.itextpdf.text.pdf.security.BouncyCastleDigest;
import cfca.com.itextpdf.text.pdf.security.ExternalDigest;
import cfca.com.itextpdf.text.pdf.security.ExternalSignature;
import cfca.com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import cfca.com.itextpdf.text.pdf.security.MakeSignature;
import cfca.com.itextpdf.text.pdf.security.PdfPKCS7;
import cfca.com.itextpdf.text.pdf.security.PrivateKeySignature;
import cfca.com.itextpdf.text.pdf.security.TSAClient;
import cfca.com.itextpdf.text.pdf.security.TSAClientBouncyCastle;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.org.bouncycastle.tsp.TSPException;
import cfca.sadk.x509.certificate.X509Cert;
import cfca.seal.sadk.crosspage.CrossPageStrategy;
import cfca.seal.sadk.keyword.PdfKeywordLocationImpl;
import cfca.seal.sadk.security.deferred.ExternalReservedSignatureContainer;
import cfca.seal.sadk.security.deferred.ReservedPdfPKCS7;
import cfca.seal.sadk.security.external.DoneExternalSessionSignatureContainer;
import cfca.seal.sadk.security.external.ExternalBlankPrivateSignature;
import cfca.seal.sadk.security.external.PreExternalTSAClient;
import cfca.seal.sadk.watermark.PageRangeOption;
import cfca.seal.sadk.watermark.WaterMarkOption;

import static cfca.seal.sadk.keyword.OffsetKeywordStyle.ALIGNMENT_BOTTOM;
import static cfca.seal.sadk.keyword.OffsetKeywordStyle.ALIGNMENT_CENTER;
import static cfca.seal.sadk.keyword.OffsetKeywordStyle.ALIGNMENT_LEFT;
import static cfca.seal.sadk.keyword.OffsetKeywordStyle.ALIGNMENT_RIGHT;
import static cfca.seal.sadk.keyword.OffsetKeywordStyle.ALIGNMENT_TOP;
import static cfca.seal.sadk.keyword.OffsetKeywordStyle.HORIZONTAL;
import static cfca.seal.sadk.keyword.OffsetKeywordStyle.INSIDE;
import static cfca.seal.sadk.keyword.OffsetKeywordStyle.OUTSIDE;
import static cfca.seal.sadk.keyword.OffsetKeywordStyle.VERTICAL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fields carry state from one call to the next without synchronisation. The update methods leave
 * locationInfo and sealType for the create methods, and each seal rewrites fieldName, isVisible
 * and visibleRectangle, so an instance serves one signing sequence at a time.
 */
public class DonePdfSeal
{
    Logger logger = LoggerFactory.getLogger(DonePdfSeal.class);
    /**
     * Where seals go, as a list of signature landscapes. Each updateLocationInfo method replaces
     * it, the offset methods move its viewer rectangles in place, and each create method places
     * one seal per entry.
     */
    private LocationInfo locationInfo;
    private PrePdfSeal prePdfSeal;
    private PrePdfSealExtra prePdfSealExtra;
    private PrePdfReader prePdfReader;
    /**
     * Name used for new signature fields when the options give none. doBlankSignature overwrites
     * it with the blank field's own name and nothing restores the default, so later seals on this
     * instance keep the last name unless the options supply one.
     */
    private String fieldName = "DefaultFieldName";
    /**
     * Signature names in the order the form reports them, set only by verifyPKCS7; while it is
     * null, every getter below throws.
     */
    private ArrayList sigNames;
    /**
     * Signature name to the signer's X509Cert, filled in step with sigNames.
     */
    private HashMap sigNameCertMap;
    /**
     * Signature name to its verified PdfPKCS7, filled in step with sigNames.
     */
    private HashMap sigNamePKCS7Map;
    /**
     * One of the SealType codes, set by the updateLocationInfo methods and read when appearances
     * are built; a new instance starts at 0, which is COORDINATE.
     */
    private int sealType ;
    /**
     * No method assigns this field, so getSigNames(String) matches by substring in every case.
     */
    private boolean exactMatch=false;
    /**
     * Worked out again for each non-blank seal from the opacity options.
     */
    private boolean isVisible = true;
    /**
     * Field rectangle that the appearance helpers compute and setVisibleSignature receives. It is
     * reset to an empty rectangle before each non-blank seal, so no box from an earlier seal
     * carries over.
     */
    private Rectangle visibleRectangle;

    /**
     * Set by initPdfReader so that the next keyword call searches again even for the same keyword;
     * only the one-argument updateLocationInfoByKeyword clears it.
     */
    private boolean keywordisLocatedAgain;
    /**
     * Keyword of the last search, compared with the new one to decide whether a search is needed.
     */
    private String lastKeyword;
    public LocationInfo getLocationInfo()
    {
        return locationInfo;
    }



    public void setLocationInfo(LocationInfo locationInfo)
    {
        this.locationInfo = locationInfo;
    }



    /**
     * Returns the map field itself from the last verifyPKCS7 that found signatures, so changes
     * made by the caller show up in later getter results.
     */
    public Map getSigNameCertMap()
            throws DocumentException
    {
        if (sigNameCertMap == null)
            throw new DocumentException("this method must be called after verifyPKCS7(.)");
        return sigNameCertMap;
    }



    /**
     * Builds a sub-map for the names that getSigNames(field) selects. That call throws when
     * nothing matches, so a returned map always has at least one entry.
     */
    public Map getSigNameCertMap(String field)
            throws DocumentException
    {
        if (sigNameCertMap == null)
            throw new DocumentException("this method must be called after verifyPKCS7(.)");
        Map tmpSigNameCertMap = new HashMap() ;

        // Selection follows the substring rule of getSigNames(String).
        ArrayList tmpFields = getSigNames(field);

        int sizeOftmpFields = tmpFields.size();
        for (int i = 0; i < sizeOftmpFields; i++)
        {
            String aTmpfield = (String)tmpFields.get(i);
            X509Cert aCert=(X509Cert)sigNameCertMap.get(aTmpfield);
            tmpSigNameCertMap.put(aTmpfield, aCert);
        }

        return tmpSigNameCertMap;
    }



    /**
     * Returns the map field itself, as getSigNameCertMap() does, with PdfPKCS7 objects as values.
     */
    public Map getSigNamePKCS7Map()
            throws DocumentException
    {
        if (sigNamePKCS7Map == null)
            throw new DocumentException("this method must be called after verifyPKCS7(.)");
        return sigNamePKCS7Map;
    }

    /**
     * Same selection as getSigNameCertMap(String), with the verified PdfPKCS7 objects as values.
     */
    public Map getSigNamePKCS7Map(String field)
            throws DocumentException
    {
        if (sigNamePKCS7Map == null)
            throw new DocumentException("this method must be called after verifyPKCS7(.)");
        Map tmpSigNamePKCS7Map = new HashMap() ;
        ArrayList tmpFields = getSigNames(field);

        int sizeOftmpFields = tmpFields.size();
        for (int i = 0; i < sizeOftmpFields; i++)
        {
            String aTmpfield = (String)tmpFields.get(i);
            PdfPKCS7 pdfPKCS7=(PdfPKCS7)sigNamePKCS7Map.get(aTmpfield);
            tmpSigNamePKCS7Map.put(aTmpfield, pdfPKCS7);
        }

        return tmpSigNamePKCS7Map;
    }



    /**
     * The list from the last verifyPKCS7 that found signatures, in form order.
     */
    public ArrayList getSigNames()
            throws DocumentException
    {
        if (sigNames == null)
            throw new DocumentException("this method must be called after verifyPKCS7(.)");
        return sigNames;
    }



    /**
     * Keeps the names that contain field, because exactMatch stays false. With names Seal:1,
     * Seal:2 and Other, the field Seal gives the first two, and an empty field gives all three. A
     * null field makes String.contains throw NullPointerException.
     */
    public ArrayList getSigNames(String field)
            throws DocumentException
    {
        ArrayList sigNamesWithSpecField = new ArrayList();
        if (sigNames == null)
            throw new DocumentException("this method must be called after verifyPKCS7(.)");

        boolean match = false;
        int sizeOfSigNames = sigNames.size();
        for(int i=0 ; i<sizeOfSigNames ; i++){
            String tmpField = (String)sigNames.get(i);
            match = exactMatch ? tmpField.equals(field) : tmpField.contains(field);
            if(match)
                sigNamesWithSpecField.add(tmpField);
        }

        // An empty selection is reported as an error rather than returned as an empty list, and
        // the sub-map getters rely on that.
        if(sigNamesWithSpecField.isEmpty())
        {
            throw new DocumentException("No specific field Signature/Seal found!");
        }

        return sigNamesWithSpecField;
    }



    /**
     * Also marks any keyword location as stale, so the next updateLocationInfoByKeyword searches
     * the new document even when the keyword is unchanged.
     */
    public void initPdfReader(PrePdfReader prePdfReader)
    {
        keywordisLocatedAgain = true;
        this.prePdfReader = prePdfReader;
    }



    /**
     * These options are read by canMakeSignature and by every create and update method, so this
     * must be called before any of them.
     */
    public void initPdfSealExtra(PrePdfSealExtra prePdfSealExtra)
    {
        this.prePdfSealExtra = prePdfSealExtra;
    }



    /**
     * Supplies the key, certificate chain, images, scale and algorithms that the create methods
     * use.
     */
    public void initPdfSeal(PrePdfSeal prePdfSeal)
    {
        this.prePdfSeal = prePdfSeal;
    }



    /**
     * Signs every location in locationInfo without a timestamp. canMakeSignature runs first, so a
     * document whose catalog already holds permissions is refused before anything is written.
     */
    public byte[] createPdfSeal(int certificationLevel)
            throws DocumentException, IOException, GeneralSecurityException
    {
        if (!canMakeSignature(prePdfReader.getPdfReader()))
        {
            throw new GeneralSecurityException("Only approval signature allowed to make signature again!");
        }
        return createPdfSealByLocation(locationInfo, null, certificationLevel);
    }



    /**
     * A timestamp client is built only for a non-empty URL; with a null or empty URL the seals are
     * made without a timestamp.
     */
    public byte[] createPdfSeal(String tsaURL, String tsaUserName, String tsaPassword, int certificationLevel)
            throws DocumentException, IOException, GeneralSecurityException
    {
        if (!canMakeSignature(prePdfReader.getPdfReader()))
        {
            throw new GeneralSecurityException("Only approval signature allowed to make signature again!");
        }
        TSAClient tsaClient = null;
        if ((tsaURL != null) && (!tsaURL.equals("")))
        {
            // TSASettings, when present, supply the connect and read timeouts and the switchover
            // flag, which goes to the client as its last constructor argument.
            PrePdfSealExtra.TSASettings tsaSettings = prePdfSealExtra.getTSASettings();
            if (tsaSettings != null)
            {
                int connectTimeout = tsaSettings.getConnectTimeout();
                int readTimeout = tsaSettings.getReadTimeout();
                boolean catchException = tsaSettings.switchover;
                tsaClient = new TSAClientBouncyCastle(tsaURL, tsaUserName, tsaPassword, connectTimeout, readTimeout, catchException);
            }
            else
            {
                tsaClient = new TSAClientBouncyCastle(tsaURL, tsaUserName, tsaPassword);
            }
        }
        return createPdfSealByLocation(locationInfo, tsaClient, certificationLevel);
    }



    /**
     * The caller's prepared client is used as the timestamp client; null means no timestamp.
     */
    public byte[] createPdfSeal(PreExternalTSAClient preExternalTSAClient, int certificationLevel)
            throws DocumentException, IOException, GeneralSecurityException
    {
        if (!canMakeSignature(prePdfReader.getPdfReader()))
        {
            throw new GeneralSecurityException("Only approval signature allowed to make signature again!");
        }
        return createPdfSealByLocation(locationInfo, preExternalTSAClient, certificationLevel);
    }



    /**
     * Like the URL variant, but also passes the estimated token size and the digest algorithm for
     * the timestamp request to the client.
     */
    public byte[] createPdfSeal(String tsaURL, String tsaUserName, String tsaPassword, int tsaEstimatedTokenSize, String tsaDigestAlgorithm, int certificationLevel)
            throws DocumentException, IOException, GeneralSecurityException
    {
        if (!canMakeSignature(prePdfReader.getPdfReader()))
        {
            throw new GeneralSecurityException("Only approval signature allowed to make signature again!");
        }


        TSAClient tsaClient = null;
        if ((tsaURL != null) && (!tsaURL.equals("")))
        {
            PrePdfSealExtra.TSASettings tsaSettings = prePdfSealExtra.getTSASettings();
            if (tsaSettings != null)
            {
                int connectTimeout = tsaSettings.getConnectTimeout();
                int readTimeout = tsaSettings.getReadTimeout();
                boolean catchException = tsaSettings.switchover;
                tsaClient = new TSAClientBouncyCastle(tsaURL, tsaUserName, tsaPassword, tsaEstimatedTokenSize, tsaDigestAlgorithm, connectTimeout, readTimeout, catchException);
            }
            else
            {
                tsaClient = new TSAClientBouncyCastle(tsaURL, tsaUserName, tsaPassword, tsaEstimatedTokenSize, tsaDigestAlgorithm);
            }
        }


        return createPdfSealByLocation(locationInfo, tsaClient, certificationLevel);
    }

    /**
     * Signs each landscape of locationInfo in order. Each pass opens a signing stamper on the
     * current document, builds the appearance and signs. It then reopens the output with the owner
     * password, so the next seal becomes a further revision, and the bytes of the last pass are
     * returned. Output goes to memory buffers when no buffer strategy is set, or to the strategy's
     * temporary file. With zero landscapes the loop does not run and null is returned.
     */
    private byte[] createPdfSealByLocation(LocationInfo locationInfo, TSAClient tsaClient, int certificationLevel)
            throws DocumentException, IOException, GeneralSecurityException
    {
        byte[] sealedPdfBytes = null;
        logger.info("begin createPdfSealByLocation...");

        ByteBuffer outByteBuffer = null;
        FileOutputStream fos = null;
        ByteBuffer workByteBuffer = null;

        PrePdfSealExtra.TempFileBufferStrategy tempFileBufferStrategy = null;
        PrePdfSealExtra.BufferStrategy bufferStrategy = prePdfSealExtra.getBufferStrategy();
        PrePdfSealExtra.SignatureOpacity signatureOpacity = prePdfSealExtra.getSignatureOpacity();

        // Without a strategy, outByteBuffer receives the signed document and workByteBuffer serves
        // as the stamper's working buffer; both start at 4096 bytes.
        if(null == bufferStrategy)
        {
            outByteBuffer = new ByteBuffer(4096);
            workByteBuffer = new ByteBuffer(4096);
        }
        else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
        {
            // With a temporary-file strategy the signed output goes to tempFile and is read back
            // after each pass.
            tempFileBufferStrategy = (PrePdfSealExtra.TempFileBufferStrategy)bufferStrategy;
            fos = new FileOutputStream(tempFileBufferStrategy.tempFile);
        }


        // The first pass signs a new PdfReader built from the prepared one; later passes replace
        // workPdfReader with readers on each intermediate result.
        PdfReader workPdfReader = new PdfReader(prePdfReader.getPdfReader());
        // Kept so that each intermediate result of an encrypted document can be reopened with the
        // same password.
        byte[] password = workPdfReader.getOwnerPassword();
        int cntSeal = locationInfo.getCntSeal();
        for (int i = 0; i < cntSeal; i++)
        {
            PdfStamper stamper = null;
            PdfSignatureAppearance appearance = null;

            if(null == bufferStrategy)
            {
                // '\000' keeps the document's PDF version, and true makes each seal an appended
                // revision, so earlier signed bytes stay untouched; the file-based call below uses
                // the same two arguments.
                stamper = PdfStamper.createSignature(workPdfReader, outByteBuffer, '\000', workByteBuffer, true);
            }
            else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
            {
                File tempFile = tempFileBufferStrategy.tempFile;
                // The stamper's own scratch file takes tempFile's name plus a suffix, but since
                // only the name is reused it is resolved against the working directory, not
                // tempFile's folder.
                File stpTempFile = new File(tempFile.getName()+".stamper");
                stamper = PdfStamper.createSignature(workPdfReader, fos, '\000', stpTempFile, true);
            }

            appearance = stamper.getSignatureAppearance();

            // Landscape i supplies the page and rectangle for this seal; for cross-page seals it
            // is piece i.
            SignatureLandscape signatureLandscape = locationInfo.getLocSignatureLandscapeInfoList().get(i);

            // Blank-signature seals fill a field that already exists, so the field naming and
            // visibility steps below are skipped for them.
            if(sealType == SealType.BLANKSIGNATURE)
            {
                doBlankSignature(signatureOpacity, appearance, signatureLandscape);
            }
            else
            {
                // The reset leaves an invisible seal with an empty rectangle and keeps the
                // previous pass's box from carrying over.
                visibleRectangle = new Rectangle(0.0F,0.0F,0.0F,0.0F);

                // A non-empty field name from the options overrides fieldName for this and later
                // seals; doFieldName may still add a suffix.
                String userFieldName = prePdfSealExtra.getFieldName();
                if(null != userFieldName && !"".equals(userFieldName))
                    fieldName = userFieldName;

                // Without an opacity setting the seal is visible, whatever an earlier seal chose.
                isVisible = null == signatureOpacity || signatureOpacity.getVisible();

                if(isVisible)
                    doVisibleSignature(signatureOpacity, i, appearance, signatureLandscape);
                else
                    doInvisibleSignature(appearance, signatureLandscape);

            }


            // Reason, location and certification level are written into the signature dictionary
            // of every seal alike.
            String reason = prePdfSealExtra.getReason();
            String location = prePdfSealExtra.getLocation();
            appearance.setReason(reason);
            appearance.setLocation(location);
            appearance.setCertificationLevel(certificationLevel);

            // IfExternalContainer chooses between signing here with the private key and handing
            // the document digest to an external container.
            boolean ifExternalContainer = prePdfSeal.IfExternalContainer();
            PrivateKey privateKey = prePdfSeal.getPrivateKey();

            if(!ifExternalContainer)
            {
                doInternalContainer(tsaClient, appearance, privateKey);
            }
            else
            {
                doExternalContainer(tsaClient, appearance);
            }


            if(null == bufferStrategy)
            {
                // After signing, the finished revision is taken from the output buffer.
                byte[] tempSealedPdfBytes = outByteBuffer.toByteArray();

                // cntSeal - i == 1 marks the last landscape; with cntSeal 3, the result of pass i
                // = 2 is returned.
                if (cntSeal - i == 1)
                {
                    sealedPdfBytes = tempSealedPdfBytes;
                    break;
                }

                // Both buffers are emptied for reuse, and the next pass signs on top of the bytes
                // just produced.
                outByteBuffer.reset();
                workByteBuffer.reset();
                workPdfReader = new PdfReader(tempSealedPdfBytes, password);
            }
            else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
            {
                File tempFile = tempFileBufferStrategy.tempFile;
                FileInputStream fis = new FileInputStream(tempFile);
                // The whole temporary file is read back into memory before it is overwritten by
                // the next pass.
                byte[] tempSealedPdfBytes = StreamUtil.inputStreamToArray(fis);
                fis.close();

                if (cntSeal - i == 1)
                {
                    sealedPdfBytes = tempSealedPdfBytes;
                    boolean isTempFileTemporal = tempFileBufferStrategy.isTempFileTemporal;

                    // The file is deleted only when the strategy marks it temporary; otherwise the
                    // last result stays on disk as well.
                    if(isTempFileTemporal && tempFile != null)
                    {
                        tempFile.delete();
                    }

                    break;
                }


                // A new stream truncates tempFile for the next pass, whose input is the in-memory
                // copy just read.
                fos = new FileOutputStream(tempFile);
                workPdfReader = new PdfReader(tempSealedPdfBytes, password);
            }
        }

        logger.info("end createPdfSealByLocation...");
        return sealedPdfBytes;
    }

    /**
     * Signs through an external container whose filter and sub-filter depend on the algorithm. RSA
     * with a plain document hash uses prePdfSeal's filter pair when either name is set, otherwise
     * the PPKLite filter with the detached PKCS#7 sub-filter. RSA with a base64 document hash, and
     * SM2, each use fixed constants. The container then receives the timestamp client, the
     * deferred type and the chain, and the space reserved in the document is the size it
     * estimates.
     */
    private void doExternalContainer(TSAClient tsaClient, PdfSignatureAppearance appearance) throws CertificateException, GeneralSecurityException, IOException, DocumentException
    {
        ExternalDigest externalDigest = prePdfSeal.getExternalDigest();
        ExternalSignature externalSignature = prePdfSeal.getExternalSignature();

        int deferredType = prePdfSeal.getDeferredType();
        Certificate[] chain = externalSignature.getCertificateChain();
        DoneExternalSessionSignatureContainer externalSessionSignatureContainer;

        String encryptionAlgorithm = prePdfSeal.getEncryptionAlgorithm();
        appearance.setSignatureAlgorithm(encryptionAlgorithm);

        externalSessionSignatureContainer = null;
        // csd is fixed to CMS here, so the condition below picks the detached PKCS#7 sub-filter,
        // not the CAdES one.
        MakeSignature.CryptoStandard csd = MakeSignature.CryptoStandard.CMS;
        boolean docBase64Encoding = prePdfSealExtra.getDocHashBase64Encoding();
        if("RSA".equals(encryptionAlgorithm))
        {
            if(!docBase64Encoding)
            {
                PdfName filter = prePdfSeal.getFilter();
                PdfName subFilter = prePdfSeal.getSubFilter();

                // Defaults apply only when both names are null; if just one is set, both are
                // passed on as they are, one of them null.
                if(filter==null && subFilter==null)
                {
                    externalSessionSignatureContainer = new DoneExternalSessionSignatureContainer(
                            PdfName.ADOBE_PPKLITE, csd == MakeSignature.CryptoStandard.CADES ?
                                    PdfName.ETSI_CADES_DETACHED : PdfName.ADBE_PKCS7_DETACHED,externalDigest, externalSignature);
                }
                else
                {
                    externalSessionSignatureContainer = new DoneExternalSessionSignatureContainer(
                            filter, subFilter,externalDigest, externalSignature);
                }
            }
            else
            {
                // A base64 document hash switches RSA to the base64 RSA filter pair, whatever
                // filter prePdfSeal holds.
                externalSessionSignatureContainer = new DoneExternalSessionSignatureContainer(
                        PdfName.CFCA_TrustSignPDF, PdfName.RSA_BASE64_SHA1,externalDigest, externalSignature);
            }

        }
        else if("SM2".equals(encryptionAlgorithm))
        {
            externalSessionSignatureContainer = new DoneExternalSessionSignatureContainer(
                    PdfName.CFCA_TrustSignPDF, PdfName.CFCA_SM2_PKCS7_DETACHED,externalDigest, externalSignature);

            // For SM2 the options' signature version is recorded on the appearance, and version 1
            // also attaches the options' JavaScript.
            int sigVer = prePdfSealExtra.getSignatureVersion();
            if(1 == sigVer)
                appearance.setJavaScript(prePdfSealExtra.getJavaScript());
            appearance.setSignatureVersion(sigVer);
        }


        // The container is configured completely before its size is estimated below.
        externalSessionSignatureContainer.setTSAClient(tsaClient);
        externalSessionSignatureContainer.setCryptoStandard(MakeSignature.CryptoStandard.CMS);
        externalSessionSignatureContainer.setDeferredType(deferredType);
        externalSessionSignatureContainer.setCertificateChain(chain);

        // The estimate comes from the configured container and is the number of bytes reserved in
        // the document for the signature contents.
        int estimatedSize = externalSessionSignatureContainer.getExternalSignatureSize();
        MakeSignature.signExternalContainer(appearance, externalSessionSignatureContainer, estimatedSize);
    }

    /**
     * Signs locally with the private key through the library's detached signing. For SM2,
     * PrivateKeySignature receives the certificate chain and the signature version is recorded,
     * with JavaScript for version 1; for RSA it receives no chain. No CRL or OCSP data is passed,
     * the estimated size 0 leaves sizing to the library, and option carries the base64
     * document-hash flag.
     */
    private void doInternalContainer(TSAClient tsaClient, PdfSignatureAppearance appearance, PrivateKey privateKey) throws IOException, DocumentException, GeneralSecurityException
    {
        boolean docBase64Encoding = prePdfSealExtra.getDocHashBase64Encoding();

        MakeSignature.Option option = new MakeSignature.Option();
        option.docHashBase64Encoding = docBase64Encoding;

        Certificate[] chain = prePdfSeal.getCertificateChain();

        String encryptionAlgorithm = prePdfSeal.getEncryptionAlgorithm();
        appearance.setSignatureAlgorithm(encryptionAlgorithm);

        PrivateKeySignature externalSignature = null;
        if("SM2".equals(encryptionAlgorithm))
        {
            externalSignature = new PrivateKeySignature(privateKey, chain, encryptionAlgorithm, prePdfSeal.getHashAlgorithm(),null);
            int sigVer = prePdfSealExtra.getSignatureVersion();
            if(1 == sigVer)
                appearance.setJavaScript(prePdfSealExtra.getJavaScript());
            appearance.setSignatureVersion(sigVer);
        }
        else if("RSA".equals(encryptionAlgorithm))
        {
            externalSignature = new PrivateKeySignature(privateKey, null, encryptionAlgorithm, prePdfSeal.getHashAlgorithm(),null);
        }

        // Document digests are computed with the Bouncy Castle digest classes.
        ExternalDigest externalDigest = new BouncyCastleDigest();

        // The chain given here is what gets embedded in the signature, for RSA as well as SM2.
        MakeSignature.signDetached(appearance, externalDigest, externalSignature, chain, null, null, tsaClient, 0, MakeSignature.CryptoStandard.CMS, option);
    }

    /**
     * The caller has just set visibleRectangle to the empty rectangle, so the field is registered
     * on the landscape's page with no visible box.
     */
    private void doInvisibleSignature(PdfSignatureAppearance appearance, SignatureLandscape signatureLandscape)
    {
        String tmpFieldName = doFieldName();
        appearance.setVisibleSignature(visibleRectangle, signatureLandscape.page.intValue(), tmpFieldName);
    }

    /**
     * Chooses the seal's look, sets its rectangle and registers the field. Cross-page seal i uses
     * image i + 1, so pieces are numbered from 1, while other seals use image 0. prePdfSeal is
     * asked first, and the options' ImageAppearance only when it has none. An image takes
     * precedence over layer-2 text, and text over the default box.
     */
    private void doVisibleSignature(PrePdfSealExtra.SignatureOpacity signatureOpacity, int i, PdfSignatureAppearance appearance, SignatureLandscape signatureLandscape) throws BadElementException, DocumentException
    {
        float llxAppearance;
        float llyAppearance;
        float urxAppearance;
        float uryAppearance;
        // Preset corners (100, 100)-(200, 200), handed to the helpers and kept only where a helper
        // assigns nothing else.
        llxAppearance = 100F;
        llyAppearance = 100F;
        urxAppearance = 200F;
        uryAppearance = 200F;

        Image image;
        if(sealType == SealType.CROSSPAGE)
        {
            image = prePdfSeal.getImage(i+1);

            if(image == null)
            {
                PrePdfSealExtra.ImageAppearance imageAppearance = prePdfSealExtra.getImageAppearance();
                if(imageAppearance != null)
                    image = imageAppearance.getImage(i+1);
            }
        }
        else
        {
            image = prePdfSeal.getImage(0);

            if(image == null)
            {
                PrePdfSealExtra.ImageAppearance imageAppearance = prePdfSealExtra.getImageAppearance();
                if(imageAppearance != null)
                    image = imageAppearance.getImage(0);
            }
        }
        PrePdfSealExtra.Layer2Appearance layer2Appearance = prePdfSealExtra.getLayer2Appearance();

        if(image != null)
        {
            doImageAppearance(appearance, signatureLandscape, image, llxAppearance, llyAppearance, urxAppearance, uryAppearance);
        }
        else if(layer2Appearance != null)
        {
            doLayer2TextAppearance(appearance, signatureLandscape, llxAppearance, llyAppearance, urxAppearance, uryAppearance);
        }
        else
        {
            doDefaultAppearance(signatureLandscape);
        }

        // The field name is settled only after the rectangle exists; with completeMatch off, each
        // seal gets a new unique name.
        String tmpFieldName = doFieldName();
        appearance.setVisibleSignature(visibleRectangle, signatureLandscape.page.intValue(), tmpFieldName);
        appearance.setAcro6Layers(false);
        // Opacity and blend mode are applied after the field is registered.
        doSignatureOpacity(signatureOpacity, appearance);
    }

    /**
     * Sizes the box when neither an image nor text is configured. Blank signatures keep the whole
     * landscape rectangle; other seals get 200 x 80 points from its lower-left corner. A 2-point
     * margin is then added on every side, so a corner at (50, 60) gives (48, 58)-(252, 142).
     */
    private void doDefaultAppearance(SignatureLandscape signatureLandscape)
    {
        float llxAppearance;
        float llyAppearance;
        float urxAppearance;
        float uryAppearance;
        llxAppearance = signatureLandscape.rectViewer.getLeft();
        llyAppearance = signatureLandscape.rectViewer.getBottom();
        if(sealType == SealType.BLANKSIGNATURE)
        {
            urxAppearance = signatureLandscape.rectViewer.getRight();
            uryAppearance = signatureLandscape.rectViewer.getTop();
        }
        else
        {
            urxAppearance = llxAppearance + 200F;
            uryAppearance = llyAppearance + 80F;
        }

        visibleRectangle = new Rectangle(llxAppearance - 2F, llyAppearance - 2F, urxAppearance + 2F, uryAppearance + 2F);
    }

    /**
     * Sizes the box from the image in points. Pixels are converted at the horizontal resolution
     * for both axes and then multiplied by the scale, so a 300 x 200 image at 150 dpi with scale
     * 0.5 gives 72 x 48 points. Keyword seals are placed around the keyword by adjustAlignment,
     * coordinate and cross-page seals grow from the landscape's lower-left corner, and any other
     * type keeps the preset corners.
     */
    private void doImageAppearance(PdfSignatureAppearance appearance, SignatureLandscape signatureLandscape, Image image, float llxAppearance, float llyAppearance, float urxAppearance, float uryAppearance) throws DocumentException
    {
        int dpiX;
        float imageHeight;
        float imageWidth;
        float pointImageHeight;
        float scaledImageHeight;
        float pointImageWidth;
        float scaledImageWidth;
        float imageScale = 0F;
        // The scale comes from prePdfSeal whenever it holds an image at index 0, otherwise from
        // ImageAppearance. Without either it stays 0, and the box shrinks to the 4-point square of
        // the margin.
        if(prePdfSeal.getImage(0) != null)
        {
            imageScale = prePdfSeal.getImageScale();
        }
        else
        {
            PrePdfSealExtra.ImageAppearance imageAppearance = prePdfSealExtra.getImageAppearance();
            if(imageAppearance != null)
                imageScale = imageAppearance.getImageScale();
        }
        dpiX = image.getDpiX();
        // A resolution of 0 is read as 72 dpi, so each pixel then counts as one point.
        dpiX = dpiX != 0 ? dpiX : 72;
        imageHeight = image.getHeight();
        pointImageHeight = (imageHeight / dpiX) * 72F;
        scaledImageHeight = pointImageHeight * imageScale;
        imageWidth = image.getWidth();
        pointImageWidth = (imageWidth / dpiX) * 72F;
        scaledImageWidth = pointImageWidth * imageScale;
        appearance.setSignatureGraphic(image);
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        // An image without a pixel size keeps the preset corners, which become (98, 98)-(202, 202)
        // after the margin.
        if(imageHeight > 0.0f && imageWidth > 0.0f)
        {
            if(SealType.KEYWORD == sealType)
            {
                int alignmentSettings = prePdfSealExtra.getAlignmentSettings();
                // alignmentSettings selects the side and centring relative to the keyword; the
                // result replaces all four corners.
                visibleRectangle = adjustAlignment(signatureLandscape.rectViewer, alignmentSettings, scaledImageWidth, scaledImageHeight);
                llxAppearance = visibleRectangle.getLeft();
                llyAppearance = visibleRectangle.getBottom();
                urxAppearance = visibleRectangle.getRight();
                uryAppearance = visibleRectangle.getTop();
            }
            else
            if (SealType.COORDINATE == sealType || SealType.CROSSPAGE == sealType)
            {
                // Only the lower-left corner of the landscape is used; the image size sets the
                // rest.
                llxAppearance = signatureLandscape.rectViewer.getLeft();
                llyAppearance = signatureLandscape.rectViewer.getBottom();
                urxAppearance = signatureLandscape.rectViewer.getLeft() + scaledImageWidth;
                uryAppearance = signatureLandscape.rectViewer.getBottom() + scaledImageHeight;
            }
        }
        // Every path ends by adding the 2-point margin around the computed box.
        visibleRectangle = new Rectangle(llxAppearance - 2F, llyAppearance - 2F, urxAppearance + 2F, uryAppearance + 2F);
    }

    /**
     * Draws the options' layer-2 text in their font. The box size comes from the options'
     * visible-signature rectangle and is placed by the same rules as in doImageAppearance:
     * adjustAlignment for keywords, the lower-left corner for coordinate and cross-page seals, and
     * the preset corners otherwise. The 2-point margin is added at the end.
     */
    private void doLayer2TextAppearance(PdfSignatureAppearance appearance, SignatureLandscape signatureLandscape, float llxAppearance, float llyAppearance, float urxAppearance, float uryAppearance) throws DocumentException
    {
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);
        float width = 0F;
        float height = 0F;
        PrePdfSealExtra.Layer2Appearance layer2Appearance = prePdfSealExtra.getLayer2Appearance();
        String layer2Text = layer2Appearance.getLayer2Text();
        Font layer2Font = layer2Appearance.getLayer2Font();
        appearance.setLayer2Font(layer2Font);
        appearance.setLayer2Text(layer2Text);
        Rectangle visibleSignature = layer2Appearance.getVisibleSignature();
        width = visibleSignature.getWidth();
        height = visibleSignature.getHeight();
        if(SealType.KEYWORD == sealType)
        {
            int alignmentSettings = prePdfSealExtra.getAlignmentSettings();
            visibleRectangle = adjustAlignment(signatureLandscape.rectViewer, alignmentSettings, width, height);
            llxAppearance = visibleRectangle.getLeft();
            llyAppearance = visibleRectangle.getBottom();
            urxAppearance = visibleRectangle.getRight();
            uryAppearance = visibleRectangle.getTop();
        }
        else
        if (SealType.COORDINATE == sealType || SealType.CROSSPAGE == sealType)
        {
            llxAppearance = signatureLandscape.rectViewer.getLeft();
            llyAppearance = signatureLandscape.rectViewer.getBottom();
            urxAppearance = llxAppearance + width;
            uryAppearance = llyAppearance + height;
        }
        visibleRectangle = new Rectangle(llxAppearance - 2F, llyAppearance - 2F, urxAppearance + 2F, uryAppearance + 2F);
    }

    /**
     * With completeMatch the name is used as it is. Otherwise a colon and a random UUID are
     * appended, so Seal becomes Seal:<uuid> and every seal creates a field of its own.
     */
    private String doFieldName()
    {
        String tmpFieldName;
        boolean completeMatch = prePdfSealExtra.getCompleteMatch();
        if(completeMatch)
            tmpFieldName = fieldName;
        else
            tmpFieldName = fieldName + ":" + UUID.randomUUID().toString();
        return tmpFieldName;
    }

    /**
     * With opacity options, the fill opacity is applied, plus the multiply blend mode only when
     * GSBlendMode is 1. Without them, the blend mode is multiply and no fill opacity is set. The
     * extended-graphics-state type entry is written whenever the blend mode is.
     */
    private void doSignatureOpacity(PrePdfSealExtra.SignatureOpacity signatureOpacity, PdfSignatureAppearance appearance)
    {
        if(null != signatureOpacity)
        {
            float fillOpacity = signatureOpacity.getFillOpacity();
            int gsBlendMode = signatureOpacity.getGSBlendMode();

            PdfGState gState = new PdfGState();
            gState.setFillOpacity(fillOpacity);

            if (1 == gsBlendMode)
            {
                gState.put(PdfName.BM, PdfGState.BM_MULTIPLY);
                gState.put(PdfName.TYPE, PdfName.EXTGSTATE);
            }

            appearance.setGState(gState);
        }
        else
        {
            PdfGState gState = new PdfGState();
            gState.put(PdfName.BM, PdfGState.BM_MULTIPLY);
            gState.put(PdfName.TYPE, PdfName.EXTGSTATE);

            appearance.setGState(gState);
        }
    }

    /**
     * Fills an existing blank field named by the landscape. An image, from prePdfSeal first and
     * ImageAppearance second, is drawn as a graphic; otherwise layer-2 text is used, otherwise
     * doDefaultAppearance runs. setVisibleSignature with only a name reuses the field's own
     * rectangle and page, which is why blank landscapes may carry a null page.
     */
    private void doBlankSignature(PrePdfSealExtra.SignatureOpacity signatureOpacity, PdfSignatureAppearance appearance, SignatureLandscape signatureLandscape) throws BadElementException
    {
        // The blank field's name replaces fieldName and stays there after this seal.
        fieldName = signatureLandscape.fieldName;

        Image image = prePdfSeal.getImage(0);

        if(image == null)
        {
            PrePdfSealExtra.ImageAppearance imageAppearance = prePdfSealExtra.getImageAppearance();
            if(imageAppearance != null)
            {
                image = imageAppearance.getImage(0);
            }
        }

        PrePdfSealExtra.Layer2Appearance layer2Appearance = prePdfSealExtra.getLayer2Appearance();

        if(image != null)
        {
            // The image fills the field's rectangle; no scale or alignment is applied on this
            // path.
            appearance.setSignatureGraphic(image);
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        }
        else if(layer2Appearance != null)
        {
            doLayer2TextAppearance(appearance);
        }
        else
        {
            doDefaultAppearance(signatureLandscape);
        }

        appearance.setAcro6Layers(false);
        doSignatureOpacity(signatureOpacity, appearance);

        appearance.setVisibleSignature(fieldName);
    }

    /**
     * Text variant for blank fields: no size or placement is computed, because the existing
     * field's rectangle is used.
     */
    private void doLayer2TextAppearance(PdfSignatureAppearance appearance)
    {
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);
        PrePdfSealExtra.Layer2Appearance layer2Appearance = prePdfSealExtra.getLayer2Appearance();
        String layer2Text = layer2Appearance.getLayer2Text();
        Font layer2Font = layer2Appearance.getLayer2Font();
        appearance.setLayer2Font(layer2Font);
        appearance.setLayer2Text(layer2Text);
    }

    /**
     * Places an appearance of the given size relative to a keyword rectangle, chosen by bit flags
     * in alignmentSettings (keyword.OffsetKeywordStyle). With OUTSIDE the appearance sits outside
     * the keyword box: ALIGNMENT_LEFT puts it to the left, ALIGNMENT_RIGHT to the right,
     * ALIGNMENT_TOP above and ALIGNMENT_BOTTOM below. With INSIDE it sits over the box:
     * ALIGNMENT_LEFT aligns the left edges, ALIGNMENT_RIGHT the right edges and ALIGNMENT_TOP the
     * top edges. ALIGNMENT_BOTTOM together with ALIGNMENT_CENTER aligns the left and bottom edges,
     * ALIGNMENT_BOTTOM alone centres it horizontally on the bottom edge, and
     * VERTICAL|HORIZONTAL|ALIGNMENT_CENTER centres it on both axes. In the other cases
     * ALIGNMENT_CENTER centres the appearance on the second axis. The branches are tried in order
     * and the first match wins. That makes OUTSIDE outrank INSIDE, and each ALIGNMENT_CENTER
     * variant must stay ahead of its plain form. Any other combination throws
     * "Unsupported alignment!".
     */
    public static Rectangle adjustAlignment(Rectangle rectViewerBefore, int alignmentSettings, float appearanceWidth, float appearanceHeight) throws DocumentException
    {
        float llxKeyword = rectViewerBefore.getLeft();
        float llyKeyword = rectViewerBefore.getBottom();
        float urxKeyword = rectViewerBefore.getRight();
        float uryKeyword = rectViewerBefore.getTop();
        // The preset corners are replaced in every branch that does not throw.
        float llxAppearance = 100F;
        float llyAppearance = 100F;
        float urxAppearance = 200F;
        float uryAppearance = 200F;
        // Example for OUTSIDE|ALIGNMENT_LEFT|ALIGNMENT_CENTER: a keyword at (100, 500)-(160, 512)
        // and an 80 x 40 appearance give (20, 486)-(100, 526).
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_LEFT == (alignmentSettings & ALIGNMENT_LEFT) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            llxAppearance = llxKeyword - appearanceWidth;
            urxAppearance = llxKeyword;
            llyAppearance = llyKeyword - (appearanceHeight - (uryKeyword - llyKeyword)) / 2.0F;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_LEFT == (alignmentSettings & ALIGNMENT_LEFT))
        {
            // With the keyword (100, 500)-(160, 512) and an 80 x 40 appearance, this gives (20,
            // 500)-(100, 540), bottom edges aligned.
            llxAppearance = llxKeyword - appearanceWidth;
            urxAppearance = llxKeyword;
            llyAppearance = llyKeyword;
            uryAppearance = llyKeyword + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_RIGHT == (alignmentSettings & ALIGNMENT_RIGHT) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            // Same keyword and size: (160, 486)-(240, 526), since the 28 points of extra height
            // are split 14 below and 14 above.
            llxAppearance = urxKeyword;
            urxAppearance = urxKeyword + appearanceWidth;
            llyAppearance = llyKeyword - (appearanceHeight - (uryKeyword - llyKeyword)) / 2.0F;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_RIGHT == (alignmentSettings & ALIGNMENT_RIGHT))
        {
            // Same keyword and size: (160, 500)-(240, 540).
            llxAppearance = urxKeyword;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = llyKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_TOP == (alignmentSettings & ALIGNMENT_TOP) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            // Same keyword and size: (90, 512)-(170, 552). The centring term also works when the
            // appearance is narrower: a 40-wide box gets llx = 100 - (40 - 60) / 2 = 110.
            llxAppearance = llxKeyword - (appearanceWidth - (urxKeyword - llxKeyword)) / 2.0F;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = uryKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_TOP == (alignmentSettings & ALIGNMENT_TOP))
        {
            // Same keyword and size: (100, 512)-(180, 552).
            llxAppearance = llxKeyword;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = uryKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_BOTTOM == (alignmentSettings & ALIGNMENT_BOTTOM) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            // Same keyword and size: (90, 460)-(170, 500).
            llxAppearance = llxKeyword - (appearanceWidth - (urxKeyword - llxKeyword)) / 2.0F;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = llyKeyword - appearanceHeight;
            uryAppearance = llyKeyword;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_BOTTOM == (alignmentSettings & ALIGNMENT_BOTTOM))
        {
            // Same keyword and size: (100, 460)-(180, 500).
            llxAppearance = llxKeyword;
            urxAppearance = llxKeyword + appearanceWidth;
            llyAppearance = llyKeyword - appearanceHeight;
            uryAppearance = llyKeyword;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && VERTICAL == (alignmentSettings & VERTICAL) && HORIZONTAL == (alignmentSettings & HORIZONTAL) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            // Same keyword and size: (90, 486)-(170, 526), centred on both axes.
            llxAppearance = llxKeyword - (appearanceWidth - (urxKeyword - llxKeyword)) / 2.0F;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = llyKeyword - (appearanceHeight - (uryKeyword - llyKeyword)) / 2.0F;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_LEFT == (alignmentSettings & ALIGNMENT_LEFT) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            // Same keyword and size: (100, 486)-(180, 526).
            llxAppearance = llxKeyword;
            urxAppearance = llxKeyword + appearanceWidth;
            llyAppearance = llyKeyword - (appearanceHeight - (uryKeyword - llyKeyword)) / 2.0F;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_LEFT == (alignmentSettings & ALIGNMENT_LEFT))
        {
            // Same keyword and size: (100, 500)-(180, 540).
            llxAppearance = llxKeyword;
            llyAppearance = llyKeyword;
            urxAppearance = llxKeyword + appearanceWidth;
            uryAppearance = llyKeyword + appearanceHeight;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_RIGHT == (alignmentSettings & ALIGNMENT_RIGHT) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            // Same keyword and size: (80, 486)-(160, 526).
            llxAppearance = urxKeyword - appearanceWidth;
            urxAppearance = urxKeyword;
            llyAppearance = llyKeyword - (appearanceHeight - (uryKeyword - llyKeyword)) / 2.0F;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_RIGHT == (alignmentSettings & ALIGNMENT_RIGHT))
        {
            // Same keyword and size: (80, 500)-(160, 540).
            llxAppearance = urxKeyword - appearanceWidth;
            urxAppearance = urxKeyword;
            llyAppearance = llyKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_TOP == (alignmentSettings & ALIGNMENT_TOP) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            // Same keyword and size: (90, 472)-(170, 512), hanging down from the keyword's top.
            llxAppearance = llxKeyword - (appearanceWidth - (urxKeyword - llxKeyword)) / 2.0F;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = uryKeyword - appearanceHeight;
            uryAppearance = uryKeyword;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_TOP == (alignmentSettings & ALIGNMENT_TOP))
        {
            // Same keyword and size: (100, 472)-(180, 512).
            llxAppearance = llxKeyword;
            urxAppearance = llxKeyword + appearanceWidth;
            llyAppearance = uryKeyword - appearanceHeight;
            uryAppearance = uryKeyword;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_BOTTOM == (alignmentSettings & ALIGNMENT_BOTTOM) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            // Same keyword and size: (100, 500)-(180, 540).
            llxAppearance = llxKeyword;
            urxAppearance = llxKeyword + appearanceWidth;
            llyAppearance = llyKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        {
            // Only INSIDE combinations that did not match above reach this point, and of those
            // only the ones carrying ALIGNMENT_BOTTOM are accepted.
            if(INSIDE != (alignmentSettings & INSIDE) || ALIGNMENT_BOTTOM != (alignmentSettings & ALIGNMENT_BOTTOM))
                throw new DocumentException("Unsupported alignment!");

            // Same keyword and size: (90, 500)-(170, 540).
            llxAppearance = llxKeyword - (appearanceWidth - (urxKeyword - llxKeyword)) / 2.0F;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = llyKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }

        return new Rectangle(llxAppearance, llyAppearance, urxAppearance, uryAppearance);
    }


    /**
     * Maps a rectangle found in unrotated page space into viewer space for the page's rotation.
     * Rotation 0 returns the same object. Otherwise each corner goes through transformCoord on its
     * own, using the unrotated page size: on a page 595 wide turned by 90, (100, 500)-(160, 512)
     * yields the corners (500, 495) and (512, 435).
     */
    private Rectangle transformRectangle(PdfReader reader, int page, Rectangle rectDocument)
    {
        int rotationAngle = reader.getPageRotation(page);

        if(0 == rotationAngle)
            return rectDocument;

        // getPageSize gives the unrotated page box, which is the space transformCoord works from.
        Rectangle pageSize = reader.getPageSize(page);
        float width = pageSize.getWidth();
        float height = pageSize.getHeight();

        float llx = rectDocument.getLeft();
        float lly = rectDocument.getBottom();
        float urx = rectDocument.getRight();
        float ury = rectDocument.getTop();

        float llxy[] = transformCoord(width, height, new float[]{llx, lly}, rotationAngle);
        llx = llxy[0];
        lly = llxy[1];

        float urxy[] = transformCoord(width, height, new float[]{urx, ury}, rotationAngle);
        urx = urxy[0];
        ury = urxy[1];

        return new Rectangle(llx,lly,urx,ury);
    }

    /**
     * Maps a point from unrotated page space into the space of a page shown rotated by
     * rotationAngle. For 90 the point is first shifted left by the page width and then turned by
     * 90 degrees, which gives (x, y) -> (y, width - x); on a page 595 wide, (100, 200) becomes
     * (200, 495). For 180 the point is turned about the origin and then moved back by the page
     * size, which gives (width - x, height - y); on a 595 x 842 page, (100, 200) becomes (495,
     * 642). For 270 the point is first shifted down by the page height and then turned by 270
     * degrees, which gives (x, y) -> (height - y, x); on a page 842 high, (100, 200) becomes (642,
     * 100).
     */
    private float[] transformCoord(float width, float height, float xy0[], int rotationAngle)
    {
        // Float sine and cosine of these angles are not exact zeros and ones, so results can
        // differ from the whole-number mapping by tiny fractions.
        double rotationRadian = Math.toRadians(rotationAngle);

        // only rotations of 90, 180 and 270 degrees are transformed, others yield (0, 0)
        float[]  xy = new float[2];

        if(90 == rotationAngle)
        {
            // For 90 degrees the shift is by the page width along x and none along y.
            float h = width;
            float k = 0.0f;
            float x0 = xy0[0] - h;
            float y0 = xy0[1] - k;

            float xcos = x0*(float)Math.cos(rotationRadian);
            float ysin = y0*(float)Math.sin(rotationRadian);
            xy[0] = xcos+ysin;

            float ycos = y0*(float)Math.cos(rotationRadian);
            float xsin = (float)(x0*Math.sin(rotationRadian));
            xy[1] = ycos-xsin;
        }
        else if(180 == rotationAngle)
        {
            // rotate around the origin
            float xcos = (xy0[0]*(float)Math.cos(rotationRadian));
            // At 180 degrees the turn alone sends (100, 200) to (-100, -200).
            float ysin = (xy0[1]*(float)Math.sin(rotationRadian));
            xy[0] = xcos+ysin;

            float ycos = (xy0[1] * (float)Math.cos(rotationRadian));
            float xsin = (xy0[0]*(float)Math.sin(rotationRadian));
            xy[1] = ycos-xsin;

            // now put it back
            float h = -width;
            // Subtracting -width and then -height adds the page size back, so (-100, -200) on a
            // 595 x 842 page becomes (495, 642).
            float k = 0.0f;
            xy[0] -= h;
            xy[1] -= k;

            h = 0.0f;
            k = -height;
            xy[0] -= h;
            xy[1] -= k;
        }
        else if(270 == rotationAngle)
        {
            // For 270 degrees the shift is by the page height along y and none along x.
            float h = 0.0f;
            float k = height;
            float x0 = xy0[0] - h;
            float y0 = xy0[1] - k;

            float xcos = x0*(float)Math.cos(rotationRadian);
            float ysin = y0*(float)Math.sin(rotationRadian);
            xy[0] = xcos+ysin;

            float ycos = y0*(float)Math.cos(rotationRadian);
            float xsin = (float)(x0*Math.sin(rotationRadian));
            xy[1] = ycos-xsin;
        }

        // Any angle other than 90, 180 or 270 returns the untouched array, (0, 0).
        return xy;
    }

    /**
     * First step of two-step signing, with a timestamp URL. The document is prepared for a single
     * seal and reservedPdfPKCS7 goes along into signing, so that mergeReservedPdfSeal can finish
     * it later. The timestamp client is built as in createPdfSeal.
     */
    public byte[] createReservedPdfSeal(String tsaURL, String tsaUserName, String tsaPassword, int certificationLevel, ReservedPdfPKCS7 reservedPdfPKCS7)
            throws DocumentException, IOException, GeneralSecurityException
    {
        logger.info("begin createReservedPdfSeal...");
        if (!canMakeSignature(prePdfReader.getPdfReader()))
        {
            logger.error("a signature has been existed on the pdf, do not allowed to make another signature!");
            throw new GeneralSecurityException("Only approval signature allowed to make signature again!");
        }
        TSAClient tsaClient = null;
        if ((tsaURL != null) && (!tsaURL.equals("")))
        {
            PrePdfSealExtra.TSASettings tsaSettings = prePdfSealExtra.getTSASettings();
            if (tsaSettings != null)
            {
                int connectTimeout = tsaSettings.getConnectTimeout();
                int readTimeout = tsaSettings.getReadTimeout();
                boolean catchException = tsaSettings.switchover;
                tsaClient = new TSAClientBouncyCastle(tsaURL, tsaUserName, tsaPassword, connectTimeout, readTimeout, catchException);
            }
            else
            {
                tsaClient = new TSAClientBouncyCastle(tsaURL, tsaUserName, tsaPassword);
            }
        }
        logger.info("end createReservedPdfSeal...");
        return createReservedPdfSealByLocation(locationInfo, tsaClient, certificationLevel, reservedPdfPKCS7);
    }

    /**
     * Same as the previous overload, but also passes the estimated token size and the digest
     * algorithm for the timestamp request.
     */
    public byte[] createReservedPdfSeal(String tsaURL, String tsaUserName, String tsaPassword, int tsaEstimatedTokenSize, String tsaDigestAlgorithm, int certificationLevel, ReservedPdfPKCS7 reservedPdfPKCS7)
            throws DocumentException, IOException, GeneralSecurityException
    {
        logger.info("begin createReservedPdfSeal...");
        if (!canMakeSignature(prePdfReader.getPdfReader()))
        {
            logger.error("a signature has been existed on the pdf, do not allowed to make another signature!");
            throw new GeneralSecurityException("Only approval signature allowed to make signature again!");
        }
        TSAClient tsaClient = null;
        if ((tsaURL != null) && (!tsaURL.equals("")))
        {
            PrePdfSealExtra.TSASettings tsaSettings = prePdfSealExtra.getTSASettings();
            if (tsaSettings != null)
            {
                int connectTimeout = tsaSettings.getConnectTimeout();
                int readTimeout = tsaSettings.getReadTimeout();
                boolean catchException = tsaSettings.switchover;
                tsaClient = new TSAClientBouncyCastle(tsaURL, tsaUserName, tsaPassword, tsaEstimatedTokenSize, tsaDigestAlgorithm, connectTimeout, readTimeout, catchException);
            }
            else
            {
                tsaClient = new TSAClientBouncyCastle(tsaURL, tsaUserName, tsaPassword, tsaEstimatedTokenSize, tsaDigestAlgorithm);
            }
        }
        logger.info("end createReservedPdfSeal...");
        return createReservedPdfSealByLocation(locationInfo, tsaClient, certificationLevel, reservedPdfPKCS7);
    }

    /**
     * Reserved signing without a timestamp client.
     */
    public byte[] createReservedPdfSeal(int certificationLevel, ReservedPdfPKCS7 reservedPdfPKCS7)
            throws DocumentException, IOException, GeneralSecurityException
    {
        if (!canMakeSignature(prePdfReader.getPdfReader()))
        {
            throw new GeneralSecurityException("Only approval signature allowed to make signature again!");
        }
        return createReservedPdfSealByLocation(locationInfo, null, certificationLevel, reservedPdfPKCS7);
    }

    /**
     * Reserved counterpart of createPdfSealByLocation, with the same buffering, appearance and
     * revision handling. More than one landscape is refused before any stamper is opened, and
     * signing goes through the reserved helpers. With zero landscapes null is returned.
     */
    private byte[] createReservedPdfSealByLocation(LocationInfo locationInfo, TSAClient tsaClient, int certificationLevel, ReservedPdfPKCS7 reservedPdfPKCS7)
            throws DocumentException, IOException, GeneralSecurityException
    {
        logger.info("begin createReservedPdfSealByLocation...");
        byte[] sealedPdfBytes = null;

        ByteBuffer outByteBuffer = null;
        FileOutputStream fos = null;
        ByteBuffer workByteBuffer = null;

        PrePdfSealExtra.TempFileBufferStrategy tempFileBufferStrategy = null;
        PrePdfSealExtra.BufferStrategy bufferStrategy = prePdfSealExtra.getBufferStrategy();
        PrePdfSealExtra.SignatureOpacity signatureOpacity = prePdfSealExtra.getSignatureOpacity();

        if(null == bufferStrategy)
        {
            outByteBuffer = new ByteBuffer(4096);
            workByteBuffer = new ByteBuffer(4096);
        }
        else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
        {
            tempFileBufferStrategy = (PrePdfSealExtra.TempFileBufferStrategy)bufferStrategy;
            fos = new FileOutputStream(tempFileBufferStrategy.tempFile);
        }


        PdfReader workPdfReader = new PdfReader(prePdfReader.getPdfReader());
        byte[] password = workPdfReader.getOwnerPassword();
        int cntSeal = locationInfo.getCntSeal();

        // reservedPdfPKCS7 holds a single field name and type, so only one seal can be reserved
        // per call.
        if(cntSeal > 1)
            throw new GeneralSecurityException("number of seal must be 1");

        for (int i = 0; i < cntSeal; i++)
        {
            PdfStamper stamper = null;
            PdfSignatureAppearance appearance = null;

            // Stamper creation matches createPdfSealByLocation: an appended revision in memory, or
            // in the temporary file with a scratch file in the working directory.
            if(null == bufferStrategy)
            {
                stamper = PdfStamper.createSignature(workPdfReader, outByteBuffer, '\000', workByteBuffer, true);
            }
            else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
            {
                File tempFile = tempFileBufferStrategy.tempFile;
                File stpTempFile = new File(tempFile.getName()+".stamper");
                stamper = PdfStamper.createSignature(workPdfReader, fos, '\000', stpTempFile, true);
            }

            appearance = stamper.getSignatureAppearance();

            SignatureLandscape signatureLandscape = locationInfo.getLocSignatureLandscapeInfoList().get(i);

            // Blank fields are filled by name here too; every other type goes through field naming
            // and visibility first.
            if(sealType == SealType.BLANKSIGNATURE)
            {
                doBlankSignature(signatureOpacity, appearance, signatureLandscape);
            }
            else
            {
                visibleRectangle = new Rectangle(0.0F,0.0F,0.0F,0.0F);

                String userFieldName = prePdfSealExtra.getFieldName();
                if(null != userFieldName && !"".equals(userFieldName))
                    fieldName = userFieldName;

                isVisible = null == signatureOpacity || signatureOpacity.getVisible();

                if(isVisible)
                    doVisibleSignature(signatureOpacity, i, appearance, signatureLandscape);
                else
                    doInvisibleSignature(appearance, signatureLandscape);
            }

            String reason = prePdfSealExtra.getReason();
            String location = prePdfSealExtra.getLocation();
            appearance.setReason(reason);
            appearance.setLocation(location);
            appearance.setCertificationLevel(certificationLevel);

            boolean ifExternalContainer = prePdfSeal.IfExternalContainer();
            PrivateKey privateKey = prePdfSeal.getPrivateKey();
            // The chain and deferred type are passed on only to the internal reserved path.
            Certificate chain[] = prePdfSeal.getCertificateChain();
            int deferredType = prePdfSeal.getDeferredType();

            if(!ifExternalContainer)
            {
                doInternalContainerReserved(tsaClient, reservedPdfPKCS7, appearance, privateKey, chain, deferredType);
            }
            else
            {
                doExternalContainerReserved(tsaClient, appearance);
            }


            // Output handling matches the unreserved loop; the limit above makes the first pass
            // also the last.
            if(null == bufferStrategy)
            {
                byte[] tempSealedPdfBytes = outByteBuffer.toByteArray();

                if (cntSeal - i == 1)
                {
                    sealedPdfBytes = tempSealedPdfBytes;
                    break;
                }

                outByteBuffer.reset();
                workByteBuffer.reset();
                workPdfReader = new PdfReader(tempSealedPdfBytes, password);
            }
            else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
            {
                // The temporary file is read back and, if it is marked temporary, deleted once the
                // result is in memory.
                File tempFile = tempFileBufferStrategy.tempFile;
                FileInputStream fis = new FileInputStream(tempFile);
                byte[] tempSealedPdfBytes = StreamUtil.inputStreamToArray(fis);
                fis.close();

                if (cntSeal - i == 1)
                {
                    sealedPdfBytes = tempSealedPdfBytes;
                    boolean isTempFileTemporal = tempFileBufferStrategy.isTempFileTemporal;

                    if(isTempFileTemporal && tempFile != null)
                    {
                        tempFile.delete();
                    }

                    break;
                }

                fos = new FileOutputStream(tempFile);
                workPdfReader = new PdfReader(tempSealedPdfBytes, password);
            }
        }

        logger.info("end createReservedPdfSealByLocation...");
        return sealedPdfBytes;
    }

    /**
     * Second step: rebuilds a signature container from what reservedPdfPKCS7 saved and lets the
     * library embed the signature into the field it names. The signer object carries only the
     * saved algorithms, no key or chain. For RSA, type 1 selects the base64 RSA filter pair; any
     * other type selects the PPKLite filter, with the CAdES sub-filter when cryptostandard is 1
     * and the detached PKCS#7 one otherwise. SM2 uses its own filter pair.
     */
    public byte[] mergeReservedPdfSeal(PdfReader reader, ReservedPdfPKCS7 reservedPdfPKCS7) throws DocumentException, IOException, GeneralSecurityException
    {
        logger.info("begin mergeReservedPdfSeal...");
        ByteBuffer byteBuffer = new ByteBuffer(4096);
        ExternalSignature externalSignature = new ExternalBlankPrivateSignature(null, null, reservedPdfPKCS7.encryptionAlgorithm, reservedPdfPKCS7.hashAlgorithm,null);
        ExternalDigest externalDigest = new BouncyCastleDigest();

        // type is the deferred type that doInternalContainerReserved stored during the first step.
        int type = reservedPdfPKCS7.type;
        String encryptionAlgorithm = externalSignature.getEncryptionAlgorithm();
        ExternalSignatureContainer externalSignatureContainer = null;
        if("RSA".equals(encryptionAlgorithm))
        {
            if(type != 1)
            {
                externalSignatureContainer = new ExternalReservedSignatureContainer(PdfName.ADOBE_PPKLITE, reservedPdfPKCS7.cryptostandard == 1 ?
                        PdfName.ETSI_CADES_DETACHED : PdfName.ADBE_PKCS7_DETACHED,externalDigest, externalSignature,reservedPdfPKCS7);
            }
            else
            {
                externalSignatureContainer = new ExternalReservedSignatureContainer(PdfName.CFCA_TrustSignPDF, PdfName.RSA_BASE64_SHA1, externalDigest, externalSignature, reservedPdfPKCS7);
            }
        }
        else if("SM2".equals(encryptionAlgorithm))
        {
            externalSignatureContainer = new ExternalReservedSignatureContainer(PdfName.CFCA_TrustSignPDF, PdfName.CFCA_SM2_PKCS7_DETACHED, externalDigest, externalSignature, reservedPdfPKCS7);
        }

        // The completed document is collected in memory and returned as a byte array.
        MakeSignature.signDeferred(reader, reservedPdfPKCS7.fieldName, byteBuffer, externalSignatureContainer);
        byte[] resultBytes = byteBuffer.toByteArray();
        byteBuffer.close();
        logger.info("end mergeReservedPdfSeal...");
        return resultBytes;
    }

    /**
     * Embeds finished signature bytes, signedContent, into fieldName, with no container logic of
     * its own.
     */
    public byte[] mergeReservedPdfSeal(PdfReader reader, String fieldName, byte[] signedContent) throws DocumentException, IOException
    {
        logger.info("begin mergeReservedPdfSeal...");
        ByteBuffer byteBuffer = new ByteBuffer();
        MakeSignature.signDeferred(reader, fieldName, byteBuffer, signedContent);
        byte[] resultBytes = byteBuffer.toByteArray();
        byteBuffer.close();
        logger.info("end mergeReservedPdfSeal...");
        return resultBytes;
    }

    /**
     * Replaces any earlier location with one landscape and switches to coordinate sealing. The
     * appearance helpers read only the landscape's lower-left corner; the box size comes from the
     * image, the text settings or the 200 x 80 default, not from urx and ury.
     */
    public void updateLocationInfoByCoordinate(int page, int llx, int lly, int urx, int ury)
    {
        sealType = SealType.COORDINATE;
        SignatureLandscape landscape = new SignatureLandscape(page, new Rectangle(llx, lly, urx, ury), 0.0F, 0.0F, null);
        locationInfo = new LocationInfo();
        locationInfo.addSignature(landscape);
    }

    /**
     * Gives only the lower-left corner, which is all the placement code reads for coordinate
     * seals.
     */
    public void updateLocationInfoByCoordinate(int page, int llx, int lly)
    {
        logger.info("begin updateLocationInfoByCoordinate...");
        sealType = SealType.COORDINATE;
        SignatureLandscape landscape = new SignatureLandscape(page, new Rectangle(llx, lly, 0.0F, 0.0F), 0.0F, 0.0F, null);
        locationInfo = new LocationInfo();
        locationInfo.addSignature(landscape);
        logger.info("end updateLocationInfoByCoordinate...");
    }

    /**
     * Switches to cross-page sealing. CrossPageStrategy.prepareImages builds the landscapes from
     * the style, the page range and the start point, using the options' ImageAppearance when it is
     * set and prePdfSeal otherwise. doVisibleSignature later draws image i + 1 for landscape i.
     */
    public void updateLocationInfoByCrossPage(int crossPageStyle, int fromPage, int toPage, float startX, float startY)
            throws DocumentException, IOException
    {
        logger.info("begin updateLocationInfoByCrossPage...");
        sealType = SealType.CROSSPAGE;
        CrossPageStrategy crossPageStrategy = new CrossPageStrategy();
        PrePdfSealExtra.ImageAppearance imageAppearance = prePdfSealExtra.getImageAppearance();
        if(imageAppearance != null)
        {
            locationInfo = crossPageStrategy.prepareImages(prePdfSealExtra, prePdfReader, crossPageStyle, fromPage, toPage, startX, startY);
        }
        else
        {
            locationInfo = crossPageStrategy.prepareImages(prePdfSeal, prePdfReader, crossPageStyle, fromPage, toPage, startX, startY);
        }
        logger.info("end updateLocationInfoByCrossPage...");
    }

    /**
     * Switches to blank-signature sealing, with one landscape for each empty signature field, in
     * the order the form lists them.
     */
    public void updateLocationInfoByBlankSignature() throws DocumentException
    {
        logger.info("begin updateLocationInfoByBlankSignature...");
        sealType = SealType.BLANKSIGNATURE;
        AcroFields fields = prePdfReader.getPdfReader().getAcroFields();
        ArrayList<String> signatureNames = fields.getBlankSignatureNames();
        // A document without empty signature fields is an error, not an empty location.
        if(signatureNames.size() == 0)
        {
            DocumentException e = new DocumentException("No blank signature found in the pdf file data!");
            logger.error(e.getLocalizedMessage());
            throw e;
        }

        locationInfo = new LocationInfo();
        for(String sigName : signatureNames)
        {
            AcroFields.Item item = fields.getFieldItem(sigName);
            // Only the first widget of a field is read. Its /Rect gives the rectangle, and the
            // page stays null because doBlankSignature never uses it.
            PdfDictionary merged = item.getMerged(0);
            PdfArray array = merged.getAsArray(PdfName.RECT);
            Rectangle rectDocument = new Rectangle(array.getAsNumber(0).floatValue(), array.getAsNumber(1).floatValue(),
                    array.getAsNumber(2).floatValue(), array.getAsNumber(3).floatValue());
            SignatureLandscape signatureLandscape = new SignatureLandscape(null, rectDocument, 0.0F, 0.0F, sigName);
            locationInfo.addSignature(signatureLandscape);
        }
        logger.info("end updateLocationInfoByBlankSignature...");
    }

    /**
     * Selects fields by substring.
     */
    public void updateLocationInfoByBlankSignature(String userFieldName) throws DocumentException
    {
        updateLocationInfoByBlankSignature(userFieldName, false);
    }

    /**
     * Keeps the blank fields whose name equals userFieldName when completeMatch is on, or contains
     * it otherwise; "" therefore selects every field. The page is left null.
     */
    public void updateLocationInfoByBlankSignature(String userFieldName, boolean completeMatch) throws DocumentException
    {
        // Same collection as the no-argument form, restricted to names that match.
        logger.info("begin updateLocationInfoByBlankSignature...");
        sealType = SealType.BLANKSIGNATURE;
        AcroFields fields = prePdfReader.getPdfReader().getAcroFields();
        ArrayList<String> signatureNames = fields.getBlankSignatureNames();
        if(signatureNames.size() == 0)
        {
            DocumentException e = new DocumentException("No blank signature found in the pdf file data!");
            logger.error(e.getMessage());
            throw e;
        }

        locationInfo = new LocationInfo();
        boolean match = false;
        for(String sigName : signatureNames)
        {
            // With fields Sign1, Sign2 and Other and the name Sign, two landscapes are made
            // without completeMatch and none with it.
            match = completeMatch ? sigName.equals(userFieldName) : sigName.contains(userFieldName);
            if(match)
            {
                // The field's /Rect, as updateLocationInfoByBlankSignature() records it.
                PdfArray array = fields.getFieldItem(sigName).getMerged(0).getAsArray(PdfName.RECT);
                Rectangle rectDocument = new Rectangle(array.getAsNumber(0).floatValue(), array.getAsNumber(1).floatValue(),
                        array.getAsNumber(2).floatValue(), array.getAsNumber(3).floatValue());
                SignatureLandscape signatureLandscape = new SignatureLandscape(null, rectDocument, 0.0F, 0.0F, sigName);
                locationInfo.addSignature(signatureLandscape);
            }
        }

        // Blank fields exist but none matched; this is reported apart from the case of having no
        // blank fields at all.
        if(locationInfo.getCntSeal() == 0)
            throw new DocumentException("No specified blank signature found in the pdf file data!");

        logger.info("end updateLocationInfoByBlankSignature...");
    }

    /**
     * Finds every occurrence of keyword and converts each rectangle to viewer coordinates
     * according to the page rotation. The search is skipped when the keyword equals the last one
     * and neither a new reader nor another location has been set since. In that case offsets
     * applied to the previous result are kept. A null keyword keeps the previous result in the same way. Throws when the keyword
     * is not found.
     */
    public void updateLocationInfoByKeyword(String keyword) throws DocumentException, IOException
    {
        // The search below runs through PdfKeywordLocationImpl on the prepared reader.
        logger.info("begin updateLocationInfoByKeyword...");
        // A location set since by another method has replaced the keyword's, so the keyword is
        // searched again.
        if(SealType.KEYWORD != sealType)
            lastKeyword = null;
        sealType = SealType.KEYWORD;
        if(keywordisLocatedAgain || (null != keyword && !keyword.equals(lastKeyword)))
        {
            lastKeyword = keyword;
            // The resulting location holds one landscape per match, each with its page and
            // document-space rectangle.
            PdfKeywordLocationImpl keywordLocationImpl = new PdfKeywordLocationImpl(prePdfReader.getPdfReader(), keyword);
            locationInfo = keywordLocationImpl.getKeywordLocation();
            // A keyword that is not found is an error rather than an empty location, so the create
            // methods never see zero keyword landscapes from here.
            if(locationInfo.getCntSeal() == 0)
                throw new DocumentException("keyword: " + locationInfo.getKeyword() + "  not found!");

            int cnt = locationInfo.getCntSeal();
            PdfReader reader = prePdfReader.getPdfReader();
            for(int i = 0; i < cnt; i++)
            {
                SignatureLandscape signatureLandscape = locationInfo.getLocSignatureLandscapeInfoList().get(i);
                Rectangle rectDocument = signatureLandscape.rectDocument;
                int page = signatureLandscape.page;
                // rectViewer is what placement and the offset methods read, so it is set for every
                // match before any offset can apply.
                Rectangle rectViewer = transformRectangle(reader, page, rectDocument);
                signatureLandscape.rectViewer = rectViewer;
            }
            // Cleared only once the search and the conversion have both succeeded.
            keywordisLocatedAgain = false;
        }
        logger.info("end updateLocationInfoByKeyword...");
    }

    /**
     * Page-limited search with the same skip rule, except that keywordisLocatedAgain is never
     * cleared here. After initPdfReader, then, every call searches again and drops earlier
     * offsets. Whether a search runs does not depend on pageNo.
     */
    public void updateLocationInfoByKeyword(String keyword, int pageNo) throws DocumentException, IOException
    {
        logger.info("begin updateLocationInfoByKeyword...");
        // A location set since by another method has replaced the keyword's, so the keyword is
        // searched again.
        if(SealType.KEYWORD != sealType)
            lastKeyword = null;
        sealType = SealType.KEYWORD;
        if(keywordisLocatedAgain || (null != keyword && !keyword.equals(lastKeyword)))
        {
            lastKeyword = keyword;
            // pageNo is handed to the locator, which limits the search to that page.
            PdfKeywordLocationImpl keywordLocationImpl = new PdfKeywordLocationImpl(prePdfReader.getPdfReader(), keyword, pageNo);
            locationInfo = keywordLocationImpl.getKeywordLocation();
            if(locationInfo.getCntSeal() == 0)
                throw new DocumentException("keyword: " + locationInfo.getKeyword() + "  not found!");

            int cnt = locationInfo.getCntSeal();
            PdfReader reader = prePdfReader.getPdfReader();
            for(int i = 0; i < cnt; i++)
            {
                SignatureLandscape signatureLandscape = locationInfo.getLocSignatureLandscapeInfoList().get(i);
                Rectangle rectDocument = signatureLandscape.rectDocument;
                int page = signatureLandscape.page;
                Rectangle rectViewer = transformRectangle(reader, page, rectDocument);
                signatureLandscape.rectViewer = rectViewer;
            }
        }
        logger.info("end updateLocationInfoByKeyword...");
    }

    /**
     * Moves every landscape's viewer rectangle by the same amounts, in place: (100, 500)-(160,
     * 512) moved by (10, -20) becomes (110, 480)-(170, 492). Calls add up, and for keyword seals
     * they last until a new search replaces the landscapes. Blank fields are refused, because
     * their rectangle comes from the field itself.
     */
    public void offsetCoordLocationInfo(float offsetX, float offsetY) throws DocumentException
    {
        if(sealType == SealType.BLANKSIGNATURE)
        {
            logger.error("Offset operation not allowed on blank signature!");
            throw new DocumentException("Offset operation not allowed on blank signature!");
        }

        ArrayList<SignatureLandscape> landscapeList = locationInfo.getLocSignatureLandscapeInfoList();
        int size = landscapeList.size();
        for(int i = 0; i < size; i++)
        {
            SignatureLandscape landscape = landscapeList.get(i);
            float llx = landscape.rectViewer.getLeft();
            float lly = landscape.rectViewer.getBottom();
            float urx = landscape.rectViewer.getRight();
            float ury = landscape.rectViewer.getTop();
            llx += offsetX;
            lly += offsetY;
            urx += offsetX;
            ury += offsetY;
            landscape.rectViewer = new Rectangle(llx, lly, urx, ury);
        }
    }

    /**
     * Moves each keyword location by whole characters, using charTextWidth x offsetChar; for
     * example 12 x 3 = 36 points. HORIZONTAL moves right and VERTICAL moves up, and negative counts
     * move the other way. The vertical move also uses the character width.
     */
    public void offsetCharLocationInfo(int offsetChar, int offsetKeywordStyle) throws DocumentException
    {
        // Character offsets need the character width recorded for each keyword match, which only
        // keyword landscapes carry.
        if(SealType.KEYWORD != sealType)
        {
            logger.error("Only support seal type KEYWORD location!");
            throw new DocumentException("Only support seal type KEYWORD location!");
        }

        ArrayList<SignatureLandscape> landscapeList = locationInfo.getLocSignatureLandscapeInfoList();
        int size = landscapeList.size();
        for(int j = 0; j < size; j++)
        {
            SignatureLandscape landscape = landscapeList.get(j);
            // charTextWidth belongs to each landscape, so matches set in different fonts can move
            // by different distances.
            float charTextWidth = landscape.charTextWidth;
            float llx = landscape.rectViewer.getLeft();
            float lly = landscape.rectViewer.getBottom();
            float urx = landscape.rectViewer.getRight();
            float ury = landscape.rectViewer.getTop();
            float offsetCharLocation = charTextWidth * offsetChar;

            // offsetKeywordStyle is compared for equality, so a combination with any other bit is
            // refused. The check fails on the first landscape, before anything has been moved.
            if(HORIZONTAL == offsetKeywordStyle)
            {
                llx += offsetCharLocation;
                urx += offsetCharLocation;
                landscape.rectViewer = new Rectangle(llx, lly, urx, ury);
            }
            else
            {
                if(VERTICAL != offsetKeywordStyle)
                    throw new DocumentException("Only support horizontal or vertical!");

                lly += offsetCharLocation;
                ury += offsetCharLocation;
                landscape.rectViewer = new Rectangle(llx, lly, urx, ury);
            }
        }
    }

    /**
     * Replaces each keyword location with a box the size of the seal, placed beside the keyword.
     * ALIGNMENT_TOP puts it above, ALIGNMENT_BOTTOM below, ALIGNMENT_LEFT to the left and
     * ALIGNMENT_RIGHT to the right, and the first set bit wins. offset then moves the box along y
     * for top and bottom, and along x for left and right. For example, a keyword at (100,
     * 500)-(160, 512), a seal of 80 x 40, ALIGNMENT_TOP and offset 5 give (100, 517)-(180, 557).
     * HORIZONTAL and VERTICAL belong to offsetCharLocationInfo and are refused. A
     * style with none of these bits yields (0, 0)-(0, 0).
     */
    public void offsetCoordAlignedLocationInfo(float offset, int offsetKeywordStyle) throws DocumentException
    {
        // Aligned placement needs keyword rectangles to align against.
        if(SealType.KEYWORD != sealType)
            throw new DocumentException("Only support seal type KEYWORD location!");

        // Equality test only: a combination of HORIZONTAL with an alignment bit gets past it.
        if(HORIZONTAL == offsetKeywordStyle || VERTICAL == offsetKeywordStyle)
            throw new DocumentException("Not allowed to horizontal and vertical offset!");

        ArrayList<SignatureLandscape> landscapeList = null;
        // The seal size comes from prePdfSeal's image alone, computed as in doImageAppearance;
        // ImageAppearance images are not consulted. Without that image, the options' layer-2
        // visible-signature size is used.
        Image image = prePdfSeal.getImage(0);
        float signatureRectWidth;
        float signatureRectHeight;
        if(null != image)
        {
            // As in doImageAppearance, 0 dpi is read as 72, so 200 pixels at scale 1 stay 200
            // points.
            int dpiX = image.getDpiX();
            dpiX = dpiX == 0 ? 72 : dpiX;
            float imageScale = prePdfSeal.getImageScale();
            float imageHeight = image.getHeight();
            float pointImageHeight = imageHeight / dpiX * 72.0F;
            float imageWidth = image.getWidth();
            float pointImageWidth = imageWidth / dpiX * 72.0F;
            float scaledImageHeight = imageScale * pointImageHeight;
            float scaledImageWidth = imageScale * pointImageWidth;
            signatureRectWidth = scaledImageWidth;
            signatureRectHeight = scaledImageHeight;
        }
        else
        {
            Rectangle visibleRectangle = prePdfSealExtra.getLayer2Appearance().getVisibleSignature();
            signatureRectWidth = visibleRectangle.getWidth();
            signatureRectHeight = visibleRectangle.getHeight();
        }

        landscapeList = locationInfo.getLocSignatureLandscapeInfoList();
        int size = landscapeList.size();
        for(int j = 0; j < size; j++)
        {
            float viewerllx = 0.0F;
            float viewerlly = 0.0F;
            float viewerurx = 0.0F;
            float viewerury = 0.0F;
            SignatureLandscape landscape = landscapeList.get(j);
            float llx = landscape.rectViewer.getLeft();
            float lly = landscape.rectViewer.getBottom();
            float urx = landscape.rectViewer.getRight();
            float ury = landscape.rectViewer.getTop();

            // Each branch first builds the box flush against the keyword's side, then applies
            // offset along the axis that leaves the keyword.
            if((ALIGNMENT_TOP & offsetKeywordStyle) == ALIGNMENT_TOP)
            {
                viewerllx = llx;
                viewerlly = ury;
                viewerurx = llx + signatureRectWidth;
                viewerury = ury + signatureRectHeight;
                viewerlly += offset;
                viewerury += offset;
            }
            else if((ALIGNMENT_BOTTOM & offsetKeywordStyle) == ALIGNMENT_BOTTOM)
            {
                viewerllx = llx;
                viewerlly = lly - signatureRectHeight;
                viewerurx = llx + signatureRectWidth;
                viewerury = lly;
                viewerlly += offset;
                viewerury += offset;
            }
            else if((ALIGNMENT_LEFT & offsetKeywordStyle) == ALIGNMENT_LEFT)
            {
                viewerllx = llx - signatureRectWidth;
                viewerlly = lly;
                viewerurx = llx;
                viewerury = lly + signatureRectHeight;
                viewerllx += offset;
                viewerurx += offset;
            }
            else if((ALIGNMENT_RIGHT & offsetKeywordStyle) == ALIGNMENT_RIGHT)
            {
                viewerllx = urx;
                viewerlly = lly;
                viewerurx = urx + signatureRectWidth;
                viewerury = lly + signatureRectHeight;
                viewerllx += offset;
                viewerurx += offset;
            }

            // The landscape now holds the seal box instead of the keyword, so later offsets start
            // from the box.
            landscape.rectViewer = new Rectangle(viewerllx, viewerlly, viewerurx, viewerury);
        }
    }

    /**
     * Aligned placement with no offset.
     */
    public void offsetCoordLocationInfo(int offsetKeywordStyle) throws DocumentException
    {
        offsetCoordAlignedLocationInfo(0.0F, offsetKeywordStyle);
    }

    /**
     * Verifies each signature of sealedPdfData in form order and rebuilds the name, certificate
     * and PKCS#7 tables. It returns true only when all of them pass. At the first failure it stops
     * and returns false, and the tables then hold the entries up to and including the failing one.
     * With no signatures it returns false and leaves the tables from any earlier call in place.
     */
    public boolean verifyPKCS7(byte[] sealedPdfData) throws PKIException, IOException, GeneralSecurityException
    {
        boolean isAllPKCS7OK = true;
        boolean isAPKCS7OK = true;
        PdfReader pdfReader = null;
        try
        {
            pdfReader = new PdfReader(sealedPdfData);
            AcroFields af = pdfReader.getAcroFields();
            ArrayList<String> names = af.getSignatureNames();
            // New tables are made only when there is something to record, so the getters keep
            // throwing until a document with signatures has been checked.
            if(names != null && !names.isEmpty())
            {
                sigNameCertMap = new HashMap();
                sigNamePKCS7Map = new HashMap();
                sigNames = new ArrayList();

                // stops at the first signature that fails verification
                for(String name : names)
                {
                    PdfPKCS7 pkcs7 = af.verifySignature(name);
                    X509Certificate x509Certificate = pkcs7.getSigningCertificate();
                    // The signer certificate is re-encoded into the X509Cert type used by the
                    // certificate map.
                    X509Cert x509Cert = new X509Cert(x509Certificate.getEncoded());
                    sigNames.add(name);
                    sigNameCertMap.put(name, x509Cert);
                    sigNamePKCS7Map.put(name, pkcs7);
                    // pkcs7.verify checks the signed digest and signature value of this signature.
                    isAPKCS7OK = pkcs7.verify();
                    isAllPKCS7OK = isAllPKCS7OK && isAPKCS7OK;
                    if(!isAllPKCS7OK)
                        break;
                }
                return isAllPKCS7OK;
            }
            return !isAllPKCS7OK;
        }
        finally
        {
            // The reader is closed on every path, including exceptions raised during verification.
            if(null != pdfReader)
                pdfReader.close();
        }
    }

    /**
     * Same placement rules as the adjustAlignment that returns a Rectangle, but the result is
     * written into rectViewerAfter. All four keyword edges are read before any is written, so both
     * arguments may be the same object.
     */
    public static void adjustAlignment(Rectangle rectViewerBefore, Rectangle rectViewerAfter, int alignmentSettings, float appearanceWidth, float appearanceHeight) throws DocumentException
    {
        float llxKeyword = rectViewerBefore.getLeft();
        float llyKeyword = rectViewerBefore.getBottom();
        float urxKeyword = rectViewerBefore.getRight();
        float uryKeyword = rectViewerBefore.getTop();
        float llxAppearance = 100F;
        float llyAppearance = 100F;
        float urxAppearance = 200F;
        float uryAppearance = 200F;
        // Branch order matches the returning form, so each ALIGNMENT_CENTER variant is still tried
        // before its plain form.
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_LEFT == (alignmentSettings & ALIGNMENT_LEFT) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            llxAppearance = llxKeyword - appearanceWidth;
            urxAppearance = llxKeyword;
            llyAppearance = llyKeyword - (appearanceHeight - (uryKeyword - llyKeyword)) / 2.0F;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_LEFT == (alignmentSettings & ALIGNMENT_LEFT))
        {
            llxAppearance = llxKeyword - appearanceWidth;
            urxAppearance = llxKeyword;
            llyAppearance = llyKeyword;
            uryAppearance = llyKeyword + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_RIGHT == (alignmentSettings & ALIGNMENT_RIGHT) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            llxAppearance = urxKeyword;
            urxAppearance = urxKeyword + appearanceWidth;
            llyAppearance = llyKeyword - (appearanceHeight - (uryKeyword - llyKeyword)) / 2.0F;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_RIGHT == (alignmentSettings & ALIGNMENT_RIGHT))
        {
            llxAppearance = urxKeyword;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = llyKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_TOP == (alignmentSettings & ALIGNMENT_TOP) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            llxAppearance = llxKeyword - (appearanceWidth - (urxKeyword - llxKeyword)) / 2.0F;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = uryKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_TOP == (alignmentSettings & ALIGNMENT_TOP))
        {
            llxAppearance = llxKeyword;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = uryKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_BOTTOM == (alignmentSettings & ALIGNMENT_BOTTOM) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            llxAppearance = llxKeyword - (appearanceWidth - (urxKeyword - llxKeyword)) / 2.0F;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = llyKeyword - appearanceHeight;
            uryAppearance = llyKeyword;
        }
        else
        if(OUTSIDE == (alignmentSettings & OUTSIDE) && ALIGNMENT_BOTTOM == (alignmentSettings & ALIGNMENT_BOTTOM))
        {
            llxAppearance = llxKeyword;
            urxAppearance = llxKeyword + appearanceWidth;
            llyAppearance = llyKeyword - appearanceHeight;
            uryAppearance = llyKeyword;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && VERTICAL == (alignmentSettings & VERTICAL) && HORIZONTAL == (alignmentSettings & HORIZONTAL) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            llxAppearance = llxKeyword - (appearanceWidth - (urxKeyword - llxKeyword)) / 2.0F;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = llyKeyword - (appearanceHeight - (uryKeyword - llyKeyword)) / 2.0F;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_LEFT == (alignmentSettings & ALIGNMENT_LEFT) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            llxAppearance = llxKeyword;
            urxAppearance = llxKeyword + appearanceWidth;
            llyAppearance = llyKeyword - (appearanceHeight - (uryKeyword - llyKeyword)) / 2.0F;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_LEFT == (alignmentSettings & ALIGNMENT_LEFT))
        {
            llxAppearance = llxKeyword;
            llyAppearance = llyKeyword;
            urxAppearance = llxKeyword + appearanceWidth;
            uryAppearance = llyKeyword + appearanceHeight;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_RIGHT == (alignmentSettings & ALIGNMENT_RIGHT) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            llxAppearance = urxKeyword - appearanceWidth;
            urxAppearance = urxKeyword;
            llyAppearance = llyKeyword - (appearanceHeight - (uryKeyword - llyKeyword)) / 2.0F;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_RIGHT == (alignmentSettings & ALIGNMENT_RIGHT))
        {
            llxAppearance = urxKeyword - appearanceWidth;
            urxAppearance = urxKeyword;
            llyAppearance = llyKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_TOP == (alignmentSettings & ALIGNMENT_TOP) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            llxAppearance = llxKeyword - (appearanceWidth - (urxKeyword - llxKeyword)) / 2.0F;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = uryKeyword - appearanceHeight;
            uryAppearance = uryKeyword;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_TOP == (alignmentSettings & ALIGNMENT_TOP))
        {
            llxAppearance = llxKeyword;
            urxAppearance = llxKeyword + appearanceWidth;
            llyAppearance = uryKeyword - appearanceHeight;
            uryAppearance = uryKeyword;
        }
        else
        if(INSIDE == (alignmentSettings & INSIDE) && ALIGNMENT_BOTTOM == (alignmentSettings & ALIGNMENT_BOTTOM) && ALIGNMENT_CENTER == (alignmentSettings & ALIGNMENT_CENTER))
        {
            llxAppearance = llxKeyword;
            urxAppearance = llxKeyword + appearanceWidth;
            llyAppearance = llyKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }
        else
        {
            // As in the returning form, only INSIDE with ALIGNMENT_BOTTOM gets past this check.
            if(INSIDE != (alignmentSettings & INSIDE) || ALIGNMENT_BOTTOM != (alignmentSettings & ALIGNMENT_BOTTOM))
                throw new DocumentException("Unsupported alignment!");

            llxAppearance = llxKeyword - (appearanceWidth - (urxKeyword - llxKeyword)) / 2.0F;
            urxAppearance = llxAppearance + appearanceWidth;
            llyAppearance = llyKeyword;
            uryAppearance = llyAppearance + appearanceHeight;
        }

        // With the keyword (100, 500)-(160, 512), an 80 x 40 size and OUTSIDE|ALIGNMENT_LEFT, the
        // target becomes (20, 500)-(100, 540).
        rectViewerAfter.setLeft(llxAppearance);
        rectViewerAfter.setBottom(llyAppearance);
        rectViewerAfter.setRight(urxAppearance);
        rectViewerAfter.setTop(uryAppearance);
    }

    public static boolean removeLastPdfSeal(InputStream is, OutputStream os) throws DocumentException, IOException
    {
        // Both streams are required. PdfSealRevoker does the work, and its result is returned
        // unchanged.
        if(is == null)
            throw new IOException("Parameter is must not null!");

        if(os == null)
            throw new IOException("Parameter os must not null!");

        PdfReader reader = new PdfReader(is);
        PdfSealRevoker revoker = new PdfSealRevoker(reader, os);
        return revoker.revoke();
    }

    /**
     * validate TSA client and get token of tsa server
     */
    public static boolean verifyTSAClient(TSAClient tsaClient)
    {
        // false for a null client or for any exception during the round trip; the token itself is
        // thrown away.
        boolean verify = true;
        if(tsaClient == null)
        {
            verify = false;
        }
        else
        {
            // The request carries the digest of a fixed probe string, made with the client's own
            // digest algorithm.
            try
            {
                byte[] tsImprint = tsaClient.getMessageDigest().digest("tsaprobe".getBytes());
                tsaClient.getTimeStampToken(tsImprint);
            }
            catch(Exception e)
            {
                verify = false;
            }
        }


        return verify;
    }


    /**
     *
     * TSA测试，获得TSA时间戳的Token
     * @param  tsaClient
     * @return byte[]
     *
     */
    public static byte[] testTSA(TSAClient tsaClient) throws IOException, TSPException, GeneralSecurityException
    {
        // Unlike verifyTSAClient, failures reach the caller; a null client yields null instead of
        // a token.
        if(tsaClient == null)
        {
            return null;
        }

        // Same probe digest as verifyTSAClient, but here the token bytes are returned.
        byte[] tsImprint = tsaClient.getMessageDigest().digest("tsaprobe".getBytes());
        return tsaClient.getTimeStampToken(tsImprint);
    }

    public static byte[] flattenFields(PdfReader reader, String[] partialFlattening) throws DocumentException, IOException
    {
        // Output is collected in memory and read only after close has written the finished
        // document.
        ByteBuffer byteBuffer = new ByteBuffer();
        PdfStamper pdfStamper = new PdfStamper(reader, byteBuffer);

        try{
            // With flattening switched on, the names passed to partialFormFlattening restrict it
            // to those fields; an empty array flattens every field.
            pdfStamper.setFormFlattening(true);

            for(int i=0;i<partialFlattening.length;i++)
            {
                pdfStamper.partialFormFlattening(partialFlattening[i]);
            }
        }finally{
            pdfStamper.close();
        }

        return byteBuffer.toByteArray();
    }


    /**
     * 灰度转换辅助方法
     */
    private static void updateColorCmds(ArrayList<PdfObject> updatedObjs)
    {
        // The operator token is not yet in the list, so its operands are the last entries.
        PdfObject lastObjs = updatedObjs.get(updatedObjs.size()-1);
        // If the last object is not a number, such as a pattern name before scn, the command is
        // left untouched, and so is an scn colour of other than three numbers (gray or CMYK).
        int size = updatedObjs.size();
        if(!(lastObjs instanceof PdfNumber) || size < 3 || !(updatedObjs.get(size-2) instanceof PdfNumber)
                || !(updatedObjs.get(size-3) instanceof PdfNumber) || (size > 3 && updatedObjs.get(size-4) instanceof PdfNumber))
            return;

        // 颜色值都是rgb 0~1
        PdfNumber bNumber = (PdfNumber)updatedObjs.remove(updatedObjs.size()-1);
        // Operands are popped in reverse, blue first, then green and red.
        PdfNumber gNumber = (PdfNumber)updatedObjs.remove(updatedObjs.size()-1);
        PdfNumber rNumber = (PdfNumber)updatedObjs.remove(updatedObjs.size()-1);

        // Components are compared after truncation to int, so 0.99 counts as 0. White, 1 1 1, is
        // put back unchanged; any other colour, such as 1 0 0 rg, becomes 0.45 0.45 0.45 rg.
        if(rNumber.intValue()==1 && gNumber.intValue()==1 && bNumber.intValue()==1)
        {
            updatedObjs.add(rNumber);
            updatedObjs.add(gNumber);
            updatedObjs.add(bNumber);
        }
        else
        {
            updatedObjs.add(new PdfNumber(0.45));
            updatedObjs.add(new PdfNumber(0.45));
            updatedObjs.add(new PdfNumber(0.45));
        }
    }

    /**
     * 灰度转置灰度图章
     *
     */
    private static void grayPageContents(PdfObject pdfObj, int grayStyle,
                                         IntHashtable tableUsedRef,
                                         PdfName prevName,
                                         PdfName prntName,
                                         PdfDictionary resources) throws IOException, InterruptedException
    {
        // Names drawn with Do are queued and handled after this stream has been rewritten, so the
        // recursion into forms never interleaves with this stream's tokens.
        LinkedBlockingQueue<String> lbq = new LinkedBlockingQueue<String>();

        if(pdfObj instanceof PRStream)
        {
            PRStream stream = (PRStream)pdfObj;
            // The stream's bytes are tokenised into operands and operators by the content parser.
            byte[] stmBytes = PdfReader.getStreamBytes(stream);
            RandomAccessFileOrArray rafa = new RandomAccessFileOrArray(stmBytes);
            PRTokeniser tokeniser = new PRTokeniser(rafa);

            PdfContentParser contentParser = new PdfContentParser(tokeniser);
            PdfObject obj = null;
            ArrayList<PdfObject> updatedObjs = new ArrayList<PdfObject>();
            // Fill and stroke colour operators, both for RGB and for colour spaces set with scn
            // and SCN.
            List<String> colorCmds = Arrays.asList(new String[]{"rg","RG","scn","SCN"});

            while ((obj = contentParser.readPRObject()) != null)
            {
                String objString = obj.toString();

                // updateColorCmds runs before the operator is appended, so it sees the operator's
                // operands at the end of the list.
                if(colorCmds.contains(objString))
                    updateColorCmds(updatedObjs);

                if("Do".equals(objString))   // 000 Do  区别图片标识
                {
                    // The operand just before Do is the XObject's name.
                    PdfName doName = (PdfName) updatedObjs.get(updatedObjs.size() - 1);

                    String doString = doName.toString();
                    lbq.put(doString);
                }

                // Each token is kept, possibly with rewritten operands before it, so the rebuilt
                // stream has the same operator sequence.
                updatedObjs.add(obj);
            }

            PdfObject[] arrObjs = updatedObjs.toArray(new PdfObject[]{});
            ByteBuffer baos = new ByteBuffer();

            // Objects are written back with a space after operands and a carriage return after
            // each operator token, which keeps the rebuilt stream parseable.
            for(int i=0;i<arrObjs.length;i++)
            {
                PdfObject aObj = arrObjs[i];
                aObj.toPdf(null, baos);
                if(aObj instanceof PdfLiteral)
                    baos.write('\r');
                else
                    baos.write(' ');
            }

            // setData replaces the stream content in the reader's object, which the stamper writes
            // out later.
            stream.setData(baos.toByteArray());
            while(!lbq.isEmpty())
            {
                String xfn = lbq.poll();
                // The name's text starts with a slash, so /Fm1 becomes Fm1 for the dictionary
                // lookup.
                String tmpXfn = xfn.substring(1);
                if(null != resources)
                {
                    PdfDictionary xobj = resources.getAsDict(PdfName.XOBJECT);
                    PRStream tmpStream = (PRStream) xobj.getAsStream(new PdfName(tmpXfn));
                    PdfDictionary tmpResources = tmpStream.getAsDict(PdfName.RESOURCES);
                    PdfName subTypeName = tmpStream.getAsName(PdfName.SUBTYPE);
                    // Image XObjects hold no drawing operators, so only forms are rewritten, each
                    // with its own resources.
                    if (PdfName.IMAGE.equals(subTypeName))
                        continue;

                    grayPageContents(tmpStream, grayStyle, tableUsedRef, prevName, prntName, tmpResources);
                }
            }
        }
        else if(pdfObj instanceof PdfArray)
        {
            // Contents stored as an array are processed stream by stream, all with the page's
            // resources.
            PdfArray pdfArray = (PdfArray)pdfObj;
            int size = pdfArray.size();
            for (int i = 0; i < size; i++)
            {
                PRStream stream = (PRStream)pdfArray.getAsStream(i);
                grayPageContents(stream, grayStyle, tableUsedRef, prevName, prntName, resources);
            }
        }
    }

    /**
     * Guards the row copies that follow. Rows must be non-empty, and height x rowLength must fit
     * inside data so every System.arraycopy stays in bounds. height x (rowLength + rowPrefix) must
     * also fit in an int so the output array can be allocated, which also keeps the int cast
     * exact. For 100 rows of 300 bytes the data needs 30000 bytes, and with a one-byte prefix the
     * output takes 30100.
     */
    private static int checkedRowLength(byte[] data, int height, long rowLength, int rowPrefix) throws IOException
    {
        if(height <= 0 || rowLength <= 0 || (long)height * rowLength > data.length
                || (long)height * (rowLength + rowPrefix) > Integer.MAX_VALUE)
            throw new IOException("Image dimensions do not match the image data.");
        return (int)rowLength;
    }

    /**
     * 灰度转换图章Resouces
     */
    private static void grayPageResources(PdfDictionary resources, int grayStyle, IntHashtable tableUsedRef, PdfName prevName, PdfName prntName) throws IOException
    {
        if(null != resources)
        {
            // Walks the XObjects of one resources dictionary, converts colour images to gray in
            // place and recurses into form XObjects with their own resources. prevName and
            // prntName are this call's copies: assignments reach later keys and nested calls but
            // never the caller.
            PdfDictionary xobject = resources.getAsDict(PdfName.XOBJECT);
            if(null != xobject)
            {
                Set<PdfName> xkey = xobject.getKeys(); // 获取Resouces字典中键名的集合
                PdfName[] currNames = xkey.toArray(new PdfName[]{}); // 用xobject 对象中所有Keys生成一个数组

                for(int i=0;i<currNames.length;i++) // 循环所有的keys
                {
                    PdfName currName = currNames[i];
                    PdfIndirectReference currIRef = xobject.getAsIndirectObject(currName); // 获取间接引用
                    // The object number keys tableUsedRef, which grayPdf shares across all pages
                    // and every level of recursion, so an image used many times is converted once.
                    int usedNum = currIRef.getNumber(); // 获取索引

                    if(!tableUsedRef.containsKey(usedNum)) // 索引 是否已经存在
                    {
                        tableUsedRef.put(usedNum, 0); // 存入索引表
                        PRStream stream = (PRStream)PdfReader.getPdfObjectRelease(currIRef);
                        PdfName subtype = stream.getAsName(PdfName.SUBTYPE);
                        // Images are converted by the mode flags; forms are descended into; any
                        // other subtype is only marked as visited.
                        if(subtype.equals(PdfName.IMAGE))
                        {
                            // N2 mode converts an image only when the form enclosing it was found
                            // under the key N2.
                            if((grayStyle & GrayStyle.GRAY_IMAGE_N2) == GrayStyle.GRAY_IMAGE_N2 && PdfName.N2.equals(prntName))
                            {
                                PdfName csName = stream.getAsName(PdfName.COLORSPACE);
                                // Images already in DeviceGray are left as they are.
                                if(!PdfName.DEVICEGRAY.equals(csName))
                                {
                                    byte[] stmBytes = PdfReader.getStreamBytes(stream);
                                    int width = stream.getAsNumber(PdfName.WIDTH).intValue();
                                    int height = stream.getAsNumber(PdfName.HEIGHT).intValue();

                                    PdfDictionary dpParam = stream.getAsDict(PdfName.DECODEPARMS);
                                    int colors = 1;
                                    int columns = 1;
                                    int bpc = 1;
                                    int rowLength = 1;

                                    // With DecodeParms, row size follows Colors, Columns and
                                    // BitsPerComponent, and each output row gets a leading zero
                                    // byte: 3 colours x 100 columns x 8 bits give 300-byte rows,
                                    // written out as 301 bytes.
                                    if(dpParam != null)
                                    {
                                        colors = dpParam.getAsNumber(PdfName.COLORS).intValue();
                                        columns = dpParam.getAsNumber(PdfName.COLUMNS).intValue();
                                        bpc = dpParam.getAsNumber(PdfName.BITSPERCOMPONENT).intValue();
                                        rowLength = checkedRowLength(stmBytes, height, (long)colors * columns * bpc / 8, 1);

                                        byte[] grayBytes = new byte[height * (1 + rowLength)];

                                        byte[] rowBytes = new byte[1 + rowLength];

                                        for(int j = 0; j < height; j++)
                                        {
                                            // leading predictor byte of the row
                                            rowBytes[0] = 0;
                                            byte[] tmpBytes = new byte[rowLength];
                                            System.arraycopy(stmBytes, j * rowLength, tmpBytes, 0, rowLength); // 一行行拷贝

                                            // Each group of three bytes is read as one red, green
                                            // and blue sample; one or two bytes left over at the
                                            // end of a row are copied unchanged.
                                            for(int k = 0; k + 2 < rowLength; k += 3)
                                            {
                                                int r = tmpBytes[k] & 0xFF;
                                                int g = tmpBytes[k + 1] & 0xFF;
                                                int b = tmpBytes[k + 2] & 0xFF;
                                                // Rounded luma with weights 0.299, 0.587 and 0.114.
                                                // Pure red 255, 0, 0 gives 76, which is written into
                                                // all three bytes, so the data keeps three
                                                // components per pixel.
                                                byte luma = (byte)((r * 299 + g * 587 + b * 114 + 500) / 1000);
                                                tmpBytes[k + 2] = luma;
                                                tmpBytes[k + 1] = luma;
                                                tmpBytes[k] = luma;
                                            }

                                            System.arraycopy(tmpBytes, 0, rowBytes, 1, rowLength);
                                            System.arraycopy(rowBytes, 0, grayBytes, j * (1 + rowLength), 1 + rowLength);
                                        }

                                        // The rebuilt rows replace the image data in the reader's
                                        // object.
                                        stream.setData(grayBytes);
                                    }
                                    else
                                    {
                                        // Without DecodeParms, the component count comes from the
                                        // colour space. DeviceRGB by name, CalRGB as an array, or
                                        // ICCBased with DeviceRGB as its alternate count as 3;
                                        // anything else counts as 1. Rows are then width x colours
                                        // x bits / 8 bytes.
                                        bpc = stream.getAsNumber(PdfName.BITSPERCOMPONENT).intValue();
                                        // 添加两种颜色空间判断
                                        PdfName csName0 = stream.getAsName(PdfName.COLORSPACE);
                                        if(null == csName0)
                                        {
                                            PdfArray csArr = stream.getAsArray(PdfName.COLORSPACE);
                                            csName0 = csArr.getAsName(0);
                                            if (PdfName.CALRGB.equals(csName0)) {
                                                colors = 3;
                                            }
                                            else if(PdfName.ICCBASED.equals(csName0))
                                            {
                                                PdfIndirectReference tIRef = csArr.getAsIndirectObject(1);
                                                PRStream tStm = (PRStream)PdfReader.getPdfObjectRelease(tIRef);
                                                PdfName altName = tStm.getAsName(PdfName.ALTERNATE);

                                                if(PdfName.DEVICERGB.equals(altName))
                                                {
                                                    colors = 3;
                                                }
                                            }
                                        }
                                        else if(PdfName.DEVICERGB.equals(csName0))
                                        {
                                            colors = 3;
                                        }

                                        // A 100-pixel DeviceRGB row at 8 bits is 300 bytes; the
                                        // integer division drops a partial byte.
                                        rowLength = checkedRowLength(stmBytes, height, (long)colors * width * bpc / 8, 0);

                                        byte[] grayBytes = new byte[height * rowLength];
                                        byte[] rowBytes = new byte[rowLength];

                                        for(int j = 0; j < height; j++)
                                        {
                                            byte[] tmpBytes = new byte[rowLength];
                                            System.arraycopy(stmBytes, j * rowLength, tmpBytes, 0, rowLength);

                                            for(int k = 0; k + 2 < rowLength; k += 3)
                                            {
                                                int r = tmpBytes[k] & 0xFF;
                                                int g = tmpBytes[k + 1] & 0xFF;
                                                int b = tmpBytes[k + 2] & 0xFF;
                                                byte luma = (byte)((r * 299 + g * 587 + b * 114 + 500) / 1000);
                                                tmpBytes[k + 2] = luma;
                                                tmpBytes[k + 1] = luma;
                                                tmpBytes[k] = luma;
                                            }

                                            System.arraycopy(tmpBytes, 0, rowBytes, 0, rowLength);
                                            System.arraycopy(rowBytes, 0, grayBytes, j * rowLength, rowLength);
                                        }

                                        stream.setData(grayBytes);
                                    }
                                }
                                // prevName marks the last key handled, and the XIF test reads it.
                                prevName = currName;
                            }
                            else if((grayStyle & GrayStyle.GRAY_IMAGE_XIF) == GrayStyle.GRAY_IMAGE_XIF && !PdfName.N2.equals(prevName))
                            {
                                // XIF mode converts images whose previous key was not N2, using
                                // the same row conversion with a simpler colour-space test.
                                PdfName csName = stream.getAsName(PdfName.COLORSPACE);
                                if(!PdfName.DEVICEGRAY.equals(csName))
                                {
                                    byte[] stmBytes = PdfReader.getStreamBytes(stream);
                                    int width = stream.getAsNumber(PdfName.WIDTH).intValue();
                                    int height = stream.getAsNumber(PdfName.HEIGHT).intValue();
                                    PdfDictionary dpParam = stream.getAsDict(PdfName.DECODEPARMS);
                                    int colors = 1;
                                    int columns = 1;
                                    int bpc = 1;
                                    int rowLength = 1;

                                    if(dpParam != null)
                                    {
                                        colors = dpParam.getAsNumber(PdfName.COLORS).intValue();
                                        columns = dpParam.getAsNumber(PdfName.COLUMNS).intValue();
                                        bpc = dpParam.getAsNumber(PdfName.BITSPERCOMPONENT).intValue();
                                        // Same row layout as in the N2 branch, with the leading
                                        // zero byte per row.
                                        rowLength = checkedRowLength(stmBytes, height, (long)colors * columns * bpc / 8, 1);

                                        byte[] grayBytes = new byte[height * (1 + rowLength)];

                                        byte[] rowBytes = new byte[1 + rowLength];

                                        for(int j = 0; j < height; j++)
                                        {
                                            // leading predictor byte of the row
                                            rowBytes[0] = 0;
                                            byte[] tmpBytes = new byte[rowLength];
                                            System.arraycopy(stmBytes, j * rowLength, tmpBytes, 0, rowLength);

                                            // The same three-byte luma replacement as in the N2
                                            // branch.
                                            for(int k = 0; k + 2 < rowLength; k += 3)
                                            {
                                                int r = tmpBytes[k] & 0xFF;
                                                int g = tmpBytes[k + 1] & 0xFF;
                                                int b = tmpBytes[k + 2] & 0xFF;
                                                byte luma = (byte)((r * 299 + g * 587 + b * 114 + 500) / 1000);
                                                tmpBytes[k + 2] = luma;
                                                tmpBytes[k + 1] = luma;
                                                tmpBytes[k] = luma;
                                            }

                                            System.arraycopy(tmpBytes, 0, rowBytes, 1, rowLength);
                                            System.arraycopy(rowBytes, 0, grayBytes, j * (1 + rowLength), 1 + rowLength);
                                        }

                                        stream.setData(grayBytes);
                                    }
                                    else // color type
                                    {
                                        // This branch reads only the colour-space name, or the
                                        // first array entry; an ICCBased image stays at one
                                        // component.
                                        bpc = stream.getAsNumber(PdfName.BITSPERCOMPONENT).intValue();
                                        // ColorSpace is a name, such as DeviceRGB, or an array;
                                        // DeviceRGB and CalRGB count as three components.
                                        PdfName csName0 = csName != null ? csName : stream.getAsArray(PdfName.COLORSPACE).getAsName(0);

                                        if (PdfName.CALRGB.equals(csName0) || PdfName.DEVICERGB.equals(csName0))
                                        {
                                            colors = 3;
                                        }

                                        // Same bounds check as in the N2 branch; the rows carry no
                                        // prefix byte.
                                        rowLength = checkedRowLength(stmBytes, height, (long)colors * width * bpc / 8, 0);

                                        byte[] grayBytes = new byte[height * rowLength];
                                        byte[] rowBytes = new byte[rowLength];

                                        for(int j = 0; j < height; j++)
                                        {
                                            byte[] tmpBytes = new byte[rowLength];
                                            System.arraycopy(stmBytes, j * rowLength, tmpBytes, 0, rowLength);

                                            for(int k = 0; k + 2 < rowLength; k += 3)
                                            {
                                                int r = tmpBytes[k] & 0xFF;
                                                int g = tmpBytes[k + 1] & 0xFF;
                                                int b = tmpBytes[k + 2] & 0xFF;
                                                byte luma = (byte)((r * 299 + g * 587 + b * 114 + 500) / 1000);
                                                tmpBytes[k + 2] = luma;
                                                tmpBytes[k + 1] = luma;
                                                tmpBytes[k] = luma;
                                            }

                                            System.arraycopy(tmpBytes, 0, rowBytes, 0, rowLength);
                                            System.arraycopy(rowBytes, 0, grayBytes, j * rowLength, rowLength);
                                        }

                                        stream.setData(grayBytes);
                                    }
                                }
                                // Marks this image's key as the previous one for the keys that
                                // follow.
                                prevName = currName;
                            }
                        }
                        else if(subtype.equals(PdfName.FORM))
                        {
                            // A form sets both names to its own key before its resources are
                            // walked, so images inside it see that key as their parent.
                            prevName = currName;
                            prntName = currName;
                            PdfDictionary resources0 = stream.getAsDict(PdfName.RESOURCES);

                            grayPageResources(resources0, grayStyle, tableUsedRef, prevName, prntName);
                        }
                    }
                }
            }
        }
    }

    /**
     * PDF图章灰度转换
     * @param reader 源PDF文档对象
     * @param pages 页码数组，pages[0]为-1时处理全部页
     * @param grayStyle  GrayStyle.GRAY_TEXT | GrayStyle.GRAY_IMAGE_XIF | GrayStyle.GRAY_IMAGE_N2  e.g.
     */
    public static byte[] grayPdf(PdfReader reader, int pages[], int grayStyle) throws IOException, DocumentException, InterruptedException
    {
        // Changes are made to the reader's objects and written out when the stamper closes; the
        // bytes are taken after that.
        ByteBuffer byteBuffer = new ByteBuffer();
        PdfStamper pdfStamper = new PdfStamper(reader, byteBuffer);

        IntHashtable tableUsedRef = new IntHashtable(); // 生成用来保证 图片资源仅处理一次
        PdfName prevName = null;
        PdfName prntName = null;

        // Image pass first. It runs when either image flag is set, over the listed pages or, when
        // pages[0] is -1, over every page; pages must hold at least one entry.
        if((grayStyle & GrayStyle.GRAY_IMAGE_XIF) == GrayStyle.GRAY_IMAGE_XIF || (grayStyle & GrayStyle.GRAY_IMAGE_N2) == GrayStyle.GRAY_IMAGE_N2)
        {
            if(pages[0] != -1)
            {
                int len = pages.length;
                for(int i=0;i<len;i++)
                {
                    // Page numbers are 1-based, as getPageN expects.
                    PdfDictionary pageN = reader.getPageN(pages[i]);
                    grayPageResources(pageN.getAsDict(PdfName.RESOURCES), grayStyle, tableUsedRef, prevName, prntName);
                }
            }

            if(pages[0] == -1)
            {
                int numberOfPages = reader.getNumberOfPages();
                for(int i=1;i<=numberOfPages;i++)
                {
                    PdfDictionary pageN = reader.getPageN(i);
                    grayPageResources(pageN.getAsDict(PdfName.RESOURCES), grayStyle, tableUsedRef, prevName, prntName);
                }
            }
        }

        // Text pass: rewrites colour operators in each page's content streams and in the forms
        // those streams draw.
        if((grayStyle & GrayStyle.GRAY_TEXT) == GrayStyle.GRAY_TEXT)
        {
            if(pages[0] != -1)
            {
                int len = pages.length;
                for(int i=0;i<len;i++)
                {
                    PdfDictionary pageN = reader.getPageN(pages[i]);
                    PdfDictionary resources = pageN.getAsDict(PdfName.RESOURCES);
                    // getDirectObject resolves /Contents to either a stream or an array of
                    // streams.
                    grayPageContents(pageN.getDirectObject(PdfName.CONTENTS), grayStyle, tableUsedRef, prevName, prntName, resources);
                }
            }

            if(pages[0] == -1)
            {
                int numberOfPages = reader.getNumberOfPages();
                for(int i=1;i<=numberOfPages;i++)
                {
                    PdfDictionary pageN = reader.getPageN(i);
                    PdfDictionary resources = pageN.getAsDict(PdfName.RESOURCES);
                    grayPageContents(pageN.getDirectObject(PdfName.CONTENTS), grayStyle, tableUsedRef, prevName, prntName, resources);
                }
            }
        }

        pdfStamper.close();
        return byteBuffer.toByteArray();
    }


    /**
     * Adds an empty signature field, with no signature value, that blank-signature sealing can
     * fill later. The field is drawn in description mode at rectangle on page and named fieldName
     * plus a colon and a random UUID, so each call makes a new field.
     */
    public static byte[] createBlankSignature(PdfReader reader,int page, Rectangle rectangle,String fieldName) throws DocumentException, IOException
    {
        ByteBuffer baos = new ByteBuffer();
        // The caller's reader is wrapped, and the stamper appends an incremental update without a
        // scratch file.
        PdfReader workPdfReader = new PdfReader(reader);
        PdfStamper stamper = PdfStamper.createSignature(workPdfReader, baos, '\000',(File) null, true);
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);

        String tmpFieldName = fieldName + ":" + UUID.randomUUID().toString();

        appearance.setVisibleSignature(rectangle, page, tmpFieldName);
        // Certification level 0 leaves the document uncertified.
        appearance.setCertificationLevel(0);

        MakeSignature.CryptoStandard sigtype = MakeSignature.CryptoStandard.CMS;
        // sigtype is fixed to CMS, so the PPKLite filter with the detached PKCS#7 sub-filter is
        // written.
        PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE,
                sigtype == MakeSignature.CryptoStandard.CADES ? PdfName.ETSI_CADES_DETACHED : PdfName.ADBE_PKCS7_DETACHED);

        dic.setSignatureCreator(appearance.getSignatureCreator());
        dic.setDate(new PdfDate(appearance.getSignDate()));
        appearance.setCryptoDictionary(dic);

        HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();

        // The size map given to preClose is empty and close receives an empty update dictionary,
        // so no signature value is written into the field.
        appearance.preClose(exc);
        appearance.close(new PdfDictionary());

        return baos.toByteArray();
    }


    /**
     * As the four-argument form, except that completeMatch can keep fieldName unchanged. The field
     * also gets an empty graphics state and SigFlags 1, the flag marking the document as
     * containing signatures.
     */
    public static byte[] createBlankSignature(PdfReader reader,int page, Rectangle rectangle,String fieldName , boolean completeMatch) throws DocumentException, IOException
    {
        ByteBuffer baos = new ByteBuffer();
        PdfReader workPdfReader = new PdfReader(reader);
        PdfStamper stamper = PdfStamper.createSignature(workPdfReader, baos, '\000',(File) null, true);
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);

        String tmpFieldName;
        if(completeMatch)
            tmpFieldName = fieldName;
        else
            tmpFieldName = fieldName + ":" + UUID.randomUUID().toString();

        appearance.setVisibleSignature(rectangle, page, tmpFieldName);
        appearance.setCertificationLevel(0);

        MakeSignature.CryptoStandard sigtype = MakeSignature.CryptoStandard.CMS;
        PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE,
                sigtype == MakeSignature.CryptoStandard.CADES ? PdfName.ETSI_CADES_DETACHED : PdfName.ADBE_PKCS7_DETACHED);

        dic.setSignatureCreator(appearance.getSignatureCreator());
        dic.setDate(new PdfDate(appearance.getSignDate()));
        appearance.setCryptoDictionary(dic);

        HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();

        PdfGState gState = new PdfGState();
        appearance.setGState(gState);
        appearance.setSigFlags(1);

        appearance.preClose(exc);
        appearance.close(new PdfDictionary());

        return baos.toByteArray();
    }


    /**
     * 添加文本水印，可设定PDF文档中的某页或全部页，
     * 水印层可位于原文档内容的下方或上方。
     *
     * @param  pdfReader 源PDF文档对象
     * @param  text 添加的文本水印内容
     * @param  pageRangeOption 添加水印的页码范围
     * @param  waterMarkOption 水印位置、旋转角度、透明度、间距、字体及颜色等设定
     *
     * @return byte[]  添加水印后文档对象的二进制串
     *
     */
    public static byte[] addWaterMark(PdfReader pdfReader,
                                      String text,
                                      PageRangeOption pageRangeOption,
                                      WaterMarkOption waterMarkOption)
            throws DocumentException, IOException
    {
        // specify output  put it in memory
        ByteBuffer byteBuffer = new ByteBuffer();
        // Stamps text on a range of pages, once at (absoluteX, absoluteY) and, when spacing
        // allows, repeated across the page. The range and the odd or even selection are settled
        // first; then each page gets its copies on the under or over content.
        PdfStamper stamper = new PdfStamper(pdfReader, byteBuffer);
        int step = 1;
        int fromPage = pageRangeOption.getFromPage();

        int toPage = pageRangeOption.getToPage();

        // Page numbers must be positive, or -1 for the first and last page respectively; 0 is
        // refused.
        if (fromPage<=0 && -1!=fromPage)
            throw new DocumentException("fromPage must be positive or -1!");

        if (toPage<=0 && -1!=toPage)
            throw new DocumentException("toPage must be positive or -1!");

        int numberOfPages = pdfReader.getNumberOfPages();

        if(-1 == fromPage)
            fromPage = 1;

        if(-1 == toPage)
            toPage = numberOfPages;

        // A reversed range is swapped, so 7 to 2 becomes 2 to 7.
        if(fromPage >toPage)
        {
            int temp = fromPage;
            fromPage = toPage;
            toPage = temp;
        }

        // Sub-range 1 keeps odd pages and 2 keeps even pages, by starting on the right parity and
        // stepping by 2. Pages 2 to 7 give 3, 5 and 7 for odd, and 2, 4 and 6 for even; any other
        // value keeps every page.
        if(0 != pageRangeOption.getSubPageRangeOption())   //is sub page range
        {
            if(1 == pageRangeOption.getSubPageRangeOption())
            {
                if(fromPage%2==0)
                {
                    fromPage+=1;
                }

                step = 2 ;
            }
            else if(2 == pageRangeOption.getSubPageRangeOption())
            {
                if(fromPage%2==1)
                {
                    fromPage+=1;
                }

                step = 2;
            }
        }

        boolean ifUnderContent = waterMarkOption.ifUnderContent(); // ture:水印层在内容层下方   false水印层在内容层上方
        float absoluteX = waterMarkOption.getAbsoluteX();   // the text position is set by absolute coordinates.
        float absoluteY = waterMarkOption.getAbsoluteY();
        float rotationDegree = waterMarkOption.getRotationDegree();
        float alpha = waterMarkOption.getAlpha();
        float apartX = waterMarkOption.getApartX();
        float apartY = waterMarkOption.getApartY();

        // The first page of the range sets the size that bounds the tiling on every page of it.
        float pageWidth = pdfReader.getPageSize(fromPage).getWidth();
        float pageHeight = pdfReader.getPageSize(fromPage).getHeight();

        boolean ifTilingX = false;
        boolean ifTilingY = false;

        BaseColor baseColor = waterMarkOption.getBaseColor();
        BaseFont baseFont = waterMarkOption.getBaseFont();
        float fontSize =waterMarkOption.getFontSize();
        int alignment = waterMarkOption.getAlignment();

        PdfContentByte pdfContentByte = null;
        // The opacity state is applied once per page and covers every copy drawn there.
        PdfGState gs = new PdfGState();  // the alpha
        gs.setFillOpacity(alpha);

        // a spacing of -1 disables repetition in that direction
        if(Math.abs(1+apartX) > 0.0001)
            ifTilingX = true;

        if(Math.abs(1+apartY) > 0.0001)
            ifTilingY = true;

        int textLen = text.length();
        // Rough extent of the text run: font size x characters, split by the angle. 20 points, 10
        // characters and 45 degrees give about 141 points each way. The bounds are widened by it,
        // so copies that start off the page but reach into it are still drawn.
        float stretchingX = (float) (fontSize*textLen*Math.cos(rotationDegree*Math.PI/180));
        float stretchingY = (float) (fontSize*textLen*Math.sin(rotationDegree*Math.PI/180));

        for(int i = fromPage; i <= toPage; i=i+step)
        {
            if(ifUnderContent)
                pdfContentByte = stamper.getUnderContent(i);
            else
                pdfContentByte = stamper.getOverContent(i);

            pdfContentByte.setGState(gs);

            // Copies step away from the anchor by apartX until they pass the widened bounds. With
            // absoluteX 100, apartX 200, page width 595 and an extent of 141, the row holds x =
            // -100, 300, 500 and 700, and the anchor at 100 is drawn last.
            if(ifTilingX)  // arrange horizontally
            {
                float leftwardX = absoluteX;
                while((leftwardX -= apartX) >= -stretchingX)
                {
                    pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, leftwardX, absoluteY, rotationDegree);
                }

                float rightwardX = absoluteX;
                while((rightwardX += apartX) < pageWidth+stretchingX)
                {
                    pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, rightwardX, absoluteY, rotationDegree);
                }
            }

            // Vertical copies step by apartY from absoluteY in the same way, bounded by the page
            // height widened by the vertical extent.
            if(ifTilingY)  // arrange vertically
            {
                float downwardY = absoluteY;
                while((downwardY -= apartY) > -stretchingY)
                {
                    pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, absoluteX, downwardY, rotationDegree);
                }

                float upwardY = absoluteY;
                while((upwardY += apartY) < pageHeight+stretchingY)
                {
                    pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, absoluteX, upwardY, rotationDegree);
                }
            }

            // The row and column passes cover the anchor's own row and column. This pass fills the
            // remaining grid cells, so, together with the final anchor copy, no position is drawn
            // twice.
            if(ifTilingX && ifTilingY)
            {
                float downwardY = absoluteY;
                while((downwardY -= apartY) >=-stretchingY)
                {
                    float leftwardX = absoluteX;
                    while((leftwardX -= apartX) >= -stretchingX)
                    {
                        pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, leftwardX, downwardY, rotationDegree);
                    }

                    float rightwardX = absoluteX;
                    while((rightwardX += apartX) < pageWidth+stretchingX)
                    {
                        pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, rightwardX, downwardY, rotationDegree);
                    }
                }

                float upwardY = absoluteY;
                while((upwardY += apartY) < pageHeight+stretchingY)
                {
                    float leftwardX = absoluteX;
                    while((leftwardX -= apartX) >= -stretchingX)
                    {
                        pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, leftwardX, upwardY, rotationDegree);
                    }

                    float rightwardX = absoluteX;
                    while((rightwardX += apartX) < pageWidth+stretchingX)
                    {
                        pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, rightwardX, upwardY, rotationDegree);
                    }
                }
            }

            // the absolute water mark would finally be added
            pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, absoluteX, absoluteY, rotationDegree);
        }

        // Closing the stamper writes the document into the buffer that is returned.
        stamper.close();
        return byteBuffer.toByteArray();
    }

    private static PdfContentByte addTextToPdfContentByte(PdfContentByte pdfContentByte, String text, int alignment, BaseColor baseColor, BaseFont baseFont, float fontSize, float absoluteX, float absoluteY, float rotationDegree)
    {
        // Each copy gets its own text block with colour, font and position set inside it, so no
        // copy depends on state left by an earlier one; the same content object is returned for
        // chaining.
        pdfContentByte.beginText();
        pdfContentByte.setColorFill(baseColor); //设置文本颜色
        pdfContentByte.setFontAndSize(baseFont, fontSize); //设置字体和字号
        pdfContentByte.setTextMatrix(absoluteX, absoluteY); //设置绘制文本的参考点
        pdfContentByte.showTextAligned(alignment, text, absoluteX, absoluteY, rotationDegree);

        pdfContentByte.endText();
        return pdfContentByte;
    }

    /**
     * 添加图片水印，可设定PDF文档中的某页或全部页，
     * 水印图片按fitWidth,fitHeight缩放，水印层可位于原文档内容的下方或上方。
     *
     * @param  pdfReader 源PDF文档对象
     * @param  image 水印图片
     * @param  pageRangeOption 添加水印的页码范围
     * @param  waterMarkOption 水印位置、大小、旋转角度、透明度及间距等设定
     *
     * @return byte[]  添加水印后文档对象的二进制串
     *
     */
    public static byte[] addWaterMark(PdfReader pdfReader , Image image , PageRangeOption pageRangeOption ,WaterMarkOption waterMarkOption)
            throws DocumentException, IOException
    {
        // Image counterpart of the text watermark, with the same page-range handling; tiling is
        // bounded by the page and by fitWidth and fitHeight instead of a text extent.
        ByteBuffer byteBuffer = new ByteBuffer();
        PdfStamper stamper = new PdfStamper(pdfReader, byteBuffer);

        int step = 1;
        int fromPage = pageRangeOption.getFromPage();

        int toPage = pageRangeOption.getToPage();

        // Same checks as the text watermark: positive numbers or -1 only.
        if (fromPage<=0 && -1!=fromPage)
            throw new DocumentException("fromPage must be positive or -1!");

        if (toPage<=0 && -1!=toPage)
            throw new DocumentException("toPage must be positive or -1!");

        int numberOfPages = pdfReader.getNumberOfPages();

        if(-1 == fromPage)
            fromPage = 1;

        if(-1 == toPage)
            toPage = numberOfPages;

        // Reversed bounds are swapped before the odd or even selection is applied.
        if(fromPage >toPage)
        {
            int temp = fromPage;
            fromPage = toPage;
            toPage = temp;
        }

        // Odd or even selection as in the text watermark: start on the right parity and step by 2.
        if(0 != pageRangeOption.getSubPageRangeOption())   //is sub page range
        {
            if(1 == pageRangeOption.getSubPageRangeOption())
            {
                if(fromPage%2==0)
                {
                    fromPage+=1;
                }
                step = 2;
            }
            else if(2 == pageRangeOption.getSubPageRangeOption())
            {
                if(fromPage%2==1)
                {
                    fromPage+=1;
                }
                step = 2;
            }
        }

        boolean ifUnderContent = waterMarkOption.ifUnderContent(); // ture:水印层在内容层下方   false水印层在内容层上方
        float absoluteX = waterMarkOption.getAbsoluteX();   // the image position is set by absolute coordinates.
        float absoluteY = waterMarkOption.getAbsoluteY();
        float fitWidth = waterMarkOption.getFitWidth();
        float fitHeight = waterMarkOption.getFitHeight();
        float rotationDegree = waterMarkOption.getRotationDegree();
        float alpha = waterMarkOption.getAlpha();
        float apartX = waterMarkOption.getApartX();
        float apartY = waterMarkOption.getApartY();
        // The tiling bounds come from the first page in the range.
        float pageWidth = pdfReader.getPageSize(fromPage).getWidth();
        float pageHeight = pdfReader.getPageSize(fromPage).getHeight();

        boolean ifTilingX = false;
        boolean ifTilingY = false;

        // Scaling and rotation are set on the caller's Image object, which keeps them, along with
        // the last absolute position, after the call.
        image.scaleToFit(fitWidth, fitHeight);
        image.setRotationDegrees(rotationDegree);

        PdfContentByte pdfContentByte = null;
        PdfGState gs = new PdfGState();  // the alpha
        gs.setFillOpacity(alpha);
        // Unlike the text watermark, the image also uses the multiply blend mode alongside the
        // opacity.
        gs.put(PdfName.BM, PdfGState.BM_MULTIPLY);
        gs.put(PdfName.TYPE, PdfName.EXTGSTATE);

        // a spacing of -1 disables repetition in that direction
        if(Math.abs(1+apartX) > 0.0001)
            ifTilingX = true;

        if(Math.abs(1+apartY) > 0.0001)
            ifTilingY = true;

        // step is 1 for every page, or 2 after the odd or even selection.
        for(int i = fromPage; i <= toPage; i+=step)
        {
            if(ifUnderContent)
                pdfContentByte = stamper.getUnderContent(i);
            else
                pdfContentByte = stamper.getOverContent(i);

            pdfContentByte.setGState(gs);  //the alpha

            if(ifTilingX)  // arrange horizontally
            {
                float leftwardX = absoluteX;
                // Leftward copies go on while their left edge lies no further than fitWidth off
                // the page.
                while((leftwardX -= apartX) >= -fitWidth)
                {
                    image.setAbsolutePosition(leftwardX, absoluteY);
                    pdfContentByte.addImage(image);
                }

                float rightwardX = absoluteX;
                // Rightward copies stop once their left edge reaches the page width.
                while((rightwardX += apartX) < pageWidth)
                {
                    image.setAbsolutePosition(rightwardX, absoluteY);
                    pdfContentByte.addImage(image);
                }
            }

            if(ifTilingY)  // arrange vertically
            {
                float downwardY = absoluteY;
                // Downward copies go on while their bottom edge lies no further than fitHeight
                // below the page.
                while((downwardY -= apartY) >= -fitHeight)
                {
                    image.setAbsolutePosition(absoluteX, downwardY);
                    pdfContentByte.addImage(image);
                }

                float upwardY = absoluteY;
                while((upwardY += apartY) < pageHeight)
                {
                    image.setAbsolutePosition(absoluteX, upwardY);
                    pdfContentByte.addImage(image);
                }
            }

            // Fills the off-axis grid cells, as in the text watermark.
            if(ifTilingX && ifTilingY)
            {
                float downwardY = absoluteY;
                while((downwardY -= apartY) >= -fitHeight)
                {
                    float leftwardX = absoluteX;
                    while((leftwardX -= apartX) >= -fitWidth)
                    {
                        image.setAbsolutePosition(leftwardX, downwardY);
                        pdfContentByte.addImage(image);
                    }

                    float rightwardX = absoluteX;
                    while((rightwardX += apartX) < pageWidth)
                    {
                        image.setAbsolutePosition(rightwardX, downwardY);
                        pdfContentByte.addImage(image);
                    }
                }

                float upwardY = absoluteY;
                while((upwardY += apartY) < pageHeight)
                {
                    float leftwardX = absoluteX;
                    while((leftwardX -= apartX) >= -fitWidth)
                    {
                        image.setAbsolutePosition(leftwardX, upwardY);
                        pdfContentByte.addImage(image);
                    }

                    float rightwardX = absoluteX;
                    while((rightwardX += apartX) < pageWidth)
                    {
                        image.setAbsolutePosition(rightwardX, upwardY);
                        pdfContentByte.addImage(image);
                    }
                }
            }

            // The anchor copy is added last, over any tiled copies at nearby positions.
            image.setAbsolutePosition(absoluteX, absoluteY); // the absolute water mark would finally be added
            pdfContentByte.addImage(image);
        }

        // The finished document is written into the buffer on close and returned.
        stamper.close();
        return byteBuffer.toByteArray();
    }


    /**
     * 获得PDF文档中的某页PDF文档，返回值以byte[]形式存放
     * @param  pdfReader PDF文档对象PdfReader
     * @param  pageNumber 需要获得页码
     *
     * @return byte[] 新的PDF文档对象
     *
     */
    public static byte[] getAPageAsBytes(PdfReader pdfReader , int pageNumber)
            throws DocumentException, IOException
    {
        // The caller's reader itself is narrowed; after this call it exposes only the selected
        // page.
        pdfReader.selectPages(String.valueOf(pageNumber)); // keep only the requested page
        ByteBuffer baos = new ByteBuffer();
        PdfStamper pdfStamper = new PdfStamper(pdfReader, baos);

        // The single-page document is complete once the stamper has closed.
        pdfStamper.close();
        return baos.toByteArray();
    }


    /**
     * 多个PDF文档的合并处理,暂时不包含书签
     * @param  PdfReader[] 源PDF文档对象数组
     *
     * @return byte[] 新的PDF文档对象
     *
     */
    public static byte[] concatenatePdfs(PdfReader[] pdfReaders) throws DocumentException, IOException
    {
        // Defaults to drawing pages as templates, which leaves fields and annotations behind.
        return concatenatePdfs(pdfReaders, false);
    }


    /**
     * 多个PDF文档的合并处理,暂时不包含书签
     * @param  PdfReader[] 源PDF文档对象数组
     * @param  boolean isBlankSignatureIncluded 是否合并盲签
     *
     * @return byte[] 新的PDF文档对象
     *
     */
    public static byte[] concatenatePdfs(PdfReader[] pdfReaders, boolean isBlankSignatureIncluded) throws DocumentException, IOException
    {
        byte[] retBytes = null;
        ByteBuffer baos = new ByteBuffer();
        Document document = new Document();

        // Copy mode imports whole pages, keeping form fields such as blank signatures, and frees
        // and closes each source reader.
        if(isBlankSignatureIncluded) //保留数字签名（仅仅包含盲签）暂时不包含书签
        {
            PdfCopy pdfCopy = new PdfCopy(document, baos);
            document.open();

            int numberOfPages = 0;
            int page;
            for(int i = 0; i < pdfReaders.length; i++)
            {
                numberOfPages = pdfReaders[i].getNumberOfPages();
                page = 0;

                while (page < numberOfPages)
                {
                    // Pages are numbered from 1: ++page runs from 1 to numberOfPages.
                    pdfCopy.addPage(pdfCopy.getImportedPage(pdfReaders[i], ++page));
                }

                pdfCopy.freeReader(pdfReaders[i]); // 释放并关闭源文档
                pdfReaders[i].close();
            }
        }
        else //default
        {
            // Template mode draws each source page at the origin of a new page of the same size;
            // only page content is carried, and the source readers stay open.
            PdfWriter pdfWriter = PdfWriter.getInstance(document, baos);
            document.open();

            PdfContentByte cb = pdfWriter.getDirectContent();
            PdfImportedPage importedPage = null;
            int numberOfPages = 0;

            for (int i = 0; i < pdfReaders.length; i++)
            {
                numberOfPages = pdfReaders[i].getNumberOfPages();

                for (int j = 0; j < numberOfPages; j++)
                {
                    Rectangle pageSize = pdfReaders[i].getPageSize(j + 1);
                    // The size must be set before newPage, which applies it to the page it opens.
                    document.setPageSize(pageSize);
                    document.newPage();
                    importedPage = pdfWriter.getImportedPage(pdfReaders[i], j + 1);
                    cb.addTemplate(importedPage, 0F, 0F);
                }
            }
        }

        // toByteArray follows document.close, which writes the rest of the document.
        baos.flush();
        document.close();
        retBytes = baos.toByteArray();
        baos.close();
        return retBytes;
    }


    /**
     * 根据PDF文档进行拆分（连续的多页切割）
     * @param  PdfReader 源PDF文档对象
     * @param  int fromPage  拆分起始页 -1 from the start
     * @param  int toPage  拆分起止页 -1 to the end
     *
     * @return byte[] 新的PDF文档对象
     *
     */
    public static byte[] splitPdf(PdfReader pdfReader, int fromPage, int toPage) throws DocumentException, IOException
    {
        // Delegates in template mode.
        return splitPdf(pdfReader, fromPage, toPage, false);
    }


    /**
     * 根据PDF文档进行拆分（连续的多页切割）
     * @param  PdfReader 源PDF文档对象
     * @param  int fromPage  拆分起始页 -1 from the start
     * @param  int toPage  拆分起止页 -1 to the end
     * @param  boolean isBlankSignatureIncluded 是否合并盲签
     * @return byte[] 新的PDF文档对象
     *
     */
    public static byte[] splitPdf(PdfReader pdfReader, int fromPage, int toPage, boolean isBlankSignatureIncluded) throws DocumentException, IOException
    {
        byte[] retBytes = null;
        int numberOfPages = pdfReader.getNumberOfPages();

        // Only negative values other than -1 are refused; -1 means the first or the last page.
        if((fromPage<0 && fromPage!=-1) || (toPage<0 && toPage!=-1))
            throw new DocumentException("Parameter fromPage or toPage must be positive or -1!");

        if(-1 == fromPage)
            fromPage = 1;

        if(-1 == toPage)
            toPage = numberOfPages;

        // Reversed bounds are swapped: (5, 2) gives pages 2 to 5, and (-1, 3) gives pages 1 to 3.
        if(fromPage > toPage)
        {
            int tmp = toPage;
            toPage = fromPage;
            fromPage = tmp;
        }

        ByteBuffer baos = new ByteBuffer();
        Document document = new Document();

        // Copy mode keeps fields such as blank signatures and closes the source reader when done.
        if(isBlankSignatureIncluded) //保留数字签名（仅仅包含盲签）暂时不包含书签
        {
            PdfCopy pdfCopy = new PdfCopy(document, baos);
            document.open();

            for (int i = fromPage; i <= toPage; i++)
            {
                pdfCopy.addPage(pdfCopy.getImportedPage(pdfReader, i));
            }

            pdfCopy.freeReader(pdfReader); // 释放并关闭源文档
            pdfReader.close();
            baos.flush();
            document.close();
            retBytes = baos.toByteArray();
            baos.close();
            return retBytes;
        }

        // Template mode draws each page onto a new page of the same size and leaves the source
        // reader open.
        PdfWriter pdfWriter = PdfWriter.getInstance(document, baos);
        document.open();

        PdfContentByte cb = pdfWriter.getDirectContent();
        PdfImportedPage importedPage = null;
        for (int i = fromPage; i <= toPage; i++)
        {
            // As in concatenatePdfs, the size is set before newPage opens the page it applies to.
            document.setPageSize(pdfReader.getPageSize(i));
            document.newPage();
            importedPage = pdfWriter.getImportedPage(pdfReader, i);
            cb.addTemplate(importedPage, 0F, 0F);
        }

        baos.flush();
        document.close();
        retBytes = baos.toByteArray();
        baos.close();
        return retBytes;
    }

    /**
     * 输出PDF文字内容
     * @param  PdfReader pdfReader 源PDF文档对象 reader
     * @return byte[] PDF文档中的文字内容 array
     *
     */
    public static byte[] outputContentText(PdfReader pdfReader) throws IOException
    {
        // Each page's extracted text follows a marker line with the page number, using the
        // platform line separator, and the whole text is encoded as UTF-8.
        int numOfPages = pdfReader.getNumberOfPages();
        StringBuffer strBuf = new StringBuffer();
        String tmpStr = null;

        for(int i=1; i<=numOfPages; i++)
        {
            tmpStr = PdfTextExtractor.getTextFromPage(pdfReader,i);
            strBuf.append(System.getProperty("line.separator") + "sealsadk info: page: " + i + System.getProperty("line.separator"));
            strBuf.append(tmpStr);
        }

        return strBuf.toString().getBytes("UTF-8");
    }


    /**
     * 输出PDF图形内容
     * @param  PdfReader pdfReader 源PDF文档对象 reader
     * @return byte[] PDF文档中的图形内容 array
     *
     */
    public static byte[] outputContentStream(PdfReader pdfReader) throws IOException
    {
        // For each page, writes a marker line in the platform default charset and then the page's
        // content bytes, with no separator after them.
        int numOfPages = pdfReader.getNumberOfPages();
        ByteBuffer byteBuffer = new ByteBuffer();
        byte[] pageContentBytes = null;

        for(int i=1; i<=numOfPages; i++)
        {
            byteBuffer.write(("sealsadk info: page: " + i + System.getProperty("line.separator")).getBytes());
            pageContentBytes = pdfReader.getPageContent(i);
            byteBuffer.write(pageContentBytes);
        }

        return byteBuffer.toByteArray();
    }


    /**
     * 通过模版文档生成PDF
     * @param  PdfReader  模版文档
     * @param  Map  源数据
     * @return byte[] PDF文档对象
     *
     */
    public static byte[] createPdfByTemplate(PdfReader templatePdfReader,Map<?,?> fieldMap) throws DocumentException, IOException
    {
        // Fills each named field with its value and always flattens the form. Keys and values must
        // be Strings, and setField's result is not checked. The stamper is closed whether or not
        // filling succeeds, and the bytes are read after close.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PdfStamper pdfStamper = new PdfStamper(templatePdfReader, bos);

        try{
            AcroFields acrofields = pdfStamper.getAcroFields();
            Iterator<?> iter = fieldMap.keySet().iterator();
            while(iter.hasNext()) {
                String name = (String)iter.next();
                String value = (String)fieldMap.get(name);
                acrofields.setField(name,value);
            }

            pdfStamper.setFormFlattening(true);
        }finally{
            pdfStamper.close();
        }
        return bos.toByteArray();
    }


    /**
     * 通过模版文档生成PDF
     * @param  PdfReader  模版文档
     * @param  Map  源数据
     * @param  boolean isFlattening  是否为不可更改
     * @return byte[] PDF文档对象
     *
     */
    public static byte[] createPdfByTemplate(PdfReader templatePdfReader,Map<?,?> fieldMap,boolean isFlattening) throws DocumentException, IOException
    {
        // Same, with flattening as the caller asks.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PdfStamper pdfStamper = new PdfStamper(templatePdfReader, bos);

        try{
            AcroFields acrofields = pdfStamper.getAcroFields();
            Iterator<?> iter = fieldMap.keySet().iterator();
            while(iter.hasNext()) {
                String name = (String)iter.next();
                String value = (String)fieldMap.get(name);
                acrofields.setField(name,value);
            }

            pdfStamper.setFormFlattening(isFlattening);
        }finally{
            pdfStamper.close();
        }
        return bos.toByteArray();
    }


    /**
     * 通过模版文档生成PDF
     * @param  PdfReader  模版文档
     * @param  Map  源数据
     * @param  String[]  不能更改的表单域
     * @param  boolean isFlattening  是否为不可更改
     * @return byte[] PDF文档对象
     *
     */
    public static byte[] createPdfByTemplate(PdfReader templatePdfReader, Map<?,?> fieldMap, String[] partialFlattening, boolean isFlattening) throws DocumentException, IOException
    {
        // Same, and each name in partialFlattening is also passed to partialFormFlattening after
        // the flattening flag is set.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PdfStamper pdfStamper = new PdfStamper(templatePdfReader, bos);

        try{
            AcroFields acrofields = pdfStamper.getAcroFields();
            Iterator<?> iter = fieldMap.keySet().iterator();

            while(iter.hasNext()) {
                String name = (String)iter.next();
                String value = (String)fieldMap.get(name);
                acrofields.setField(name,value);
            }

            pdfStamper.setFormFlattening(isFlattening);

            for(int i=0;i<partialFlattening.length;i++)
            {
                pdfStamper.partialFormFlattening(partialFlattening[i]);
            }

        }finally{
            pdfStamper.close();
        }

        return bos.toByteArray();
    }


    /**
     * Bit flags for grayPdf, combined with |: GRAY_TEXT rewrites colour operators, and the two
     * image flags choose which images are converted.
     */
    public interface GrayStyle
    {
        public static final int GRAY_TEXT = 1;
        public static final int GRAY_IMAGE_XIF = 2;
        public static final int GRAY_IMAGE_N2 = 4;
    }


    /**
     * Codes stored in sealType; the update methods set them and the appearance code branches on
     * them.
     */
    interface SealType
    {
        public static final int COORDINATE = 0;
        public static final int BLANKSIGNATURE = 1;
        public static final int KEYWORD = 2;
        public static final int CROSSPAGE = 3;
    }


    //是否可以盖章或再次盖章的条件判断
    private boolean canMakeSignature(PdfReader pdfReader)
    {
        // 一个pdf可以打多次章，但同一个PDF仅能以ADOBE制定的方式和标准的APPROVAL方式打章
        if(!prePdfSealExtra.getAdbeSignatureConvention())
            return true;

        // ADOBE APPROVAL规定
        PdfDictionary catalogDict = pdfReader.getCatalog();
        // A catalog /Perms entry, which records certification or usage-rights permissions, makes
        // any further seal refused.
        PdfDictionary permsDict = catalogDict.getAsDict(PdfName.PERMS);

        if(permsDict!=null)
            return false;

        return true;
    }



    /**
     * Stream variant of the byte-returning createPdfSealByLocation, with the same passes, but the
     * last result is written to os, which is then closed. With zero landscapes nothing is written
     * and os stays open.
     */
    private void createPdfSealByLocation(OutputStream os, LocationInfo locationInfo, TSAClient tsaClient, int certificationLevel)
            throws DocumentException, IOException, GeneralSecurityException
    {
        ByteBuffer outByteBuffer = null;
        FileOutputStream fos = null;
        ByteBuffer workByteBuffer = null;

        PrePdfSealExtra.TempFileBufferStrategy tempFileBufferStrategy = null;
        PrePdfSealExtra.BufferStrategy bufferStrategy = prePdfSealExtra.getBufferStrategy();
        PrePdfSealExtra.SignatureOpacity signatureOpacity = prePdfSealExtra.getSignatureOpacity();

        // Buffer choice matches the byte-returning form: memory buffers without a strategy, the
        // temporary file with one.
        if(null == bufferStrategy)
        {
            outByteBuffer = new ByteBuffer(4096);
            workByteBuffer = new ByteBuffer(4096);
        }
        else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
        {
            tempFileBufferStrategy = (PrePdfSealExtra.TempFileBufferStrategy)bufferStrategy;
            fos = new FileOutputStream(tempFileBufferStrategy.tempFile);
        }


        // The first pass signs a new reader on the prepared document; later passes sign the
        // intermediate results.
        PdfReader workPdfReader = new PdfReader(prePdfReader.getPdfReader());
        byte[] password = workPdfReader.getOwnerPassword();
        int cntSeal = locationInfo.getCntSeal();
        for (int i = 0; i < cntSeal; i++)
        {
            PdfStamper stamper = null;
            PdfSignatureAppearance appearance = null;



            // Each pass appends a revision, as in the byte-returning form.
            if(null == bufferStrategy)
            {
                stamper = PdfStamper.createSignature(workPdfReader, outByteBuffer, '\000', workByteBuffer, true);
            }
            else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
            {
                File tempFile = tempFileBufferStrategy.tempFile;
                File stpTempFile = new File(tempFile.getName()+".stamper");
                stamper = PdfStamper.createSignature(workPdfReader, fos, '\000', stpTempFile, true);
            }

            appearance = stamper.getSignatureAppearance();

            SignatureLandscape signatureLandscape = locationInfo.getLocSignatureLandscapeInfoList().get(i);

            // Blank fields are filled by name; every other type goes through naming and visibility
            // first.
            if(sealType == SealType.BLANKSIGNATURE)
            {
                doBlankSignature(signatureOpacity, appearance, signatureLandscape);
            }
            else
            {

                visibleRectangle = new Rectangle(0.0F,0.0F,0.0F,0.0F);

                String userFieldName = prePdfSealExtra.getFieldName();
                if(null != userFieldName && !"".equals(userFieldName))
                    fieldName = userFieldName;

                // The seal is visible unless opacity options turn it off.
                isVisible = null == signatureOpacity || signatureOpacity.getVisible();

                if(isVisible)
                    doVisibleSignature(signatureOpacity, i, appearance, signatureLandscape);
                else
                    doInvisibleSignature(appearance, signatureLandscape);

            }

            String reason = prePdfSealExtra.getReason();
            String location = prePdfSealExtra.getLocation();
            appearance.setReason(reason);
            appearance.setLocation(location);
            appearance.setCertificationLevel(certificationLevel);

            // Chooses between local signing with the private key and an external container.
            boolean ifExternalContainer = prePdfSeal.IfExternalContainer();
            PrivateKey privateKey = prePdfSeal.getPrivateKey();

            if(!ifExternalContainer)
            {
                doInternalContainer(tsaClient, appearance, privateKey);
            }
            else
            {
                doExternalContainer(tsaClient, appearance);
            }


            if(null == bufferStrategy)
            {
                byte[] tempSealedPdfBytes = outByteBuffer.toByteArray();

                // Only the last pass writes to os; earlier results are reopened as input for the
                // next seal.
                if (cntSeal - i == 1)
                {
                    // os is closed here, so the caller cannot append to it afterwards.
                    os.write(tempSealedPdfBytes);
                    os.close();
                    return ;
                }

                outByteBuffer.reset();
                workByteBuffer.reset();
                workPdfReader = new PdfReader(tempSealedPdfBytes, password);
            }
            else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
            {
                File tempFile = tempFileBufferStrategy.tempFile;
                FileInputStream fis = new FileInputStream(tempFile);
                byte[] tempSealedPdfBytes = StreamUtil.inputStreamToArray(fis);
                fis.close();
                // The temporary file is read back, written to os and deleted if the strategy marks
                // it temporary.
                if (cntSeal - i == 1)
                {
                    os.write(tempSealedPdfBytes);
                    os.close();

                    boolean isTempFileTemporal = tempFileBufferStrategy.isTempFileTemporal;
                    if(isTempFileTemporal && tempFile != null)
                    {
                        tempFile.delete();
                    }

                    return ;
                }

                // The temporary file is truncated and reused for the next pass.
                fos = new FileOutputStream(tempFile);
                workPdfReader = new PdfReader(tempSealedPdfBytes, password);
            }
        }
    }


    /**
     * Stream form of createPdfSeal with a prepared timestamp client.
     */
    public void createPdfSeal(OutputStream os, PreExternalTSAClient preExternalTSAClient, int certificationLevel)
            throws DocumentException, IOException, GeneralSecurityException
    {
        if (!canMakeSignature(prePdfReader.getPdfReader()))
        {
            throw new GeneralSecurityException("Only approval signature allowed to make signature again!");
        }

        createPdfSealByLocation(os, locationInfo, preExternalTSAClient, certificationLevel);
    }



    /*
     * 此出不提供多个采用CMSDEFERRED方式签名的可能性
     */
    public void createReservedPdfSeal(OutputStream os, int certificationLevel, ReservedPdfPKCS7 reservedPdfPKCS7)
            throws DocumentException, IOException, GeneralSecurityException
    {
        // The same permission check as the byte-returning reserved form.
        if (!canMakeSignature(prePdfReader.getPdfReader()))
        {
            throw new GeneralSecurityException("Only approval signature allowed to make signature again!");
        }

        //tsclient 必须传入空值
        createReservedPdfSealByLocation(os, locationInfo, null, certificationLevel, reservedPdfPKCS7);
    }

    /*
     * 此地方设置TSA信息无意义，因为参数tsaClient为空，tsaClient为空不再添加TimestampToken
     */
    private void createReservedPdfSealByLocation(OutputStream os, LocationInfo locationInfo,
                                                 TSAClient tsaClient, int certificationLevel,
                                                 ReservedPdfPKCS7 reservedPdfPKCS7)
            throws DocumentException, IOException, GeneralSecurityException
    {
        // Stream form of the reserved loop: limited to one seal, with the result written to os,
        // which is then closed.
        ByteBuffer outByteBuffer = null;
        FileOutputStream fos = null;
        ByteBuffer workByteBuffer = null;

        PrePdfSealExtra.TempFileBufferStrategy tempFileBufferStrategy = null;
        PrePdfSealExtra.BufferStrategy bufferStrategy = prePdfSealExtra.getBufferStrategy();
        PrePdfSealExtra.SignatureOpacity signatureOpacity = prePdfSealExtra.getSignatureOpacity();

        if(null == bufferStrategy)
        {
            outByteBuffer = new ByteBuffer(4096);
            workByteBuffer = new ByteBuffer(4096);
        }
        else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
        {
            tempFileBufferStrategy = (PrePdfSealExtra.TempFileBufferStrategy)bufferStrategy;
            fos = new FileOutputStream(tempFileBufferStrategy.tempFile);
        }


        // The prepared document is wrapped in a new reader for the single reserved pass.
        PdfReader workPdfReader = new PdfReader(prePdfReader.getPdfReader());
        byte[] password = workPdfReader.getOwnerPassword();
        int cntSeal = locationInfo.getCntSeal();

        // Reserved signing keeps data for one field only, so more landscapes are refused before
        // signing begins.
        if(cntSeal > 1)
            throw new GeneralSecurityException("number of seal must be 1");


        for (int i = 0; i < cntSeal; i++)
        {
            PdfStamper stamper = null;
            PdfSignatureAppearance appearance = null;

            // The stamper appends a revision in memory or in the temporary file, as in the other
            // loops.
            if(null == bufferStrategy)
            {
                stamper = PdfStamper.createSignature(workPdfReader, outByteBuffer, '\000', workByteBuffer, true);
            }
            else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
            {
                File tempFile = tempFileBufferStrategy.tempFile;
                File stpTempFile = new File(tempFile.getName()+".stamper");
                stamper = PdfStamper.createSignature(workPdfReader, fos, '\000', stpTempFile, true);
            }

            appearance = stamper.getSignatureAppearance();


            SignatureLandscape signatureLandscape = locationInfo.getLocSignatureLandscapeInfoList().get(i);

            // Blank fields are filled by name; every other type is named and sized here.
            if(sealType == SealType.BLANKSIGNATURE)
            {
                doBlankSignature(signatureOpacity, appearance, signatureLandscape);
            }
            else
            {
                visibleRectangle = new Rectangle(0.0F,0.0F,0.0F,0.0F);

                String userFieldName = prePdfSealExtra.getFieldName();
                if(null != userFieldName && !"".equals(userFieldName))
                    fieldName = userFieldName;

                isVisible = null == signatureOpacity || signatureOpacity.getVisible();

                if(isVisible)
                    doVisibleSignature(signatureOpacity, i, appearance, signatureLandscape);
                else
                    doInvisibleSignature(appearance, signatureLandscape);
            }

            String reason = prePdfSealExtra.getReason();
            String location = prePdfSealExtra.getLocation();
            appearance.setReason(reason);
            appearance.setLocation(location);
            appearance.setCertificationLevel(certificationLevel);

            // The chain and deferred type are passed on only to the internal reserved path.
            boolean ifExternalContainer = prePdfSeal.IfExternalContainer();
            PrivateKey privateKey = prePdfSeal.getPrivateKey();
            Certificate chain[] = prePdfSeal.getCertificateChain();
            int deferredType = prePdfSeal.getDeferredType();

            if(!ifExternalContainer)
            {
                doInternalContainerReserved(tsaClient, reservedPdfPKCS7, appearance, privateKey, chain, deferredType);
            }
            else
            {
                doExternalContainerReserved(tsaClient, appearance);
            }


            if(null == bufferStrategy)
            {
                byte[] tempSealedPdfBytes = outByteBuffer.toByteArray();

                // The single pass is also the last, so its result goes straight to os.
                if (cntSeal - i == 1)
                {
                    os.write(tempSealedPdfBytes);
                    os.close();
                    return ;
                }

                outByteBuffer.reset();
                workByteBuffer.reset();
                workPdfReader = new PdfReader(tempSealedPdfBytes, password);
            }
            else if(bufferStrategy instanceof PrePdfSealExtra.TempFileBufferStrategy)
            {
                // The temporary file is read back, written to os and deleted if the strategy marks
                // it temporary.
                File tempFile = tempFileBufferStrategy.tempFile;
                FileInputStream fis = new FileInputStream(tempFile);
                byte[] tempSealedPdfBytes = StreamUtil.inputStreamToArray(fis);
                fis.close();
                if (cntSeal - i == 1)
                {
                    os.write(tempSealedPdfBytes);
                    os.close();

                    boolean isTempFileTemporal = tempFileBufferStrategy.isTempFileTemporal;
                    if(isTempFileTemporal && tempFile != null)
                    {
                        tempFile.delete();
                    }

                    return ;
                }

                fos = new FileOutputStream(tempFile);
                workPdfReader = new PdfReader(tempSealedPdfBytes, password);
            }
        }
    }



    /**
     * Prepares the reserved signature with the local key. The deferred type is stored in
     * reservedPdfPKCS7 for mergeReservedPdfSeal, and the signature version is recorded for both
     * SM2 and RSA. The options' JavaScript is added for SM2 at version 1 or RSA at version 2. The
     * signer gets the key but no chain; the chain goes to signReserved, with no CRL or OCSP data
     * and estimated size 0.
     */
    private void  doInternalContainerReserved(TSAClient tsaClient, ReservedPdfPKCS7 reservedPdfPKCS7,  PdfSignatureAppearance appearance, PrivateKey privateKey, Certificate chain[], int deferredType) throws IOException, DocumentException, GeneralSecurityException
    {
        ExternalDigest externalDigest = new BouncyCastleDigest();
        ExternalBlankPrivateSignature externalSignature = new ExternalBlankPrivateSignature(privateKey, null, prePdfSeal.getEncryptionAlgorithm(), prePdfSeal.getHashAlgorithm(),null);
        boolean docBase64Encoding = prePdfSealExtra.getDocHashBase64Encoding();

        // mergeReservedPdfSeal reads this type later to choose its filter pair.
        reservedPdfPKCS7.type = deferredType;  // 保存签名类型

        MakeSignature.Option option = new MakeSignature.Option();
        option.docHashBase64Encoding = docBase64Encoding;

        String encryptionAlgorithm = externalSignature.getEncryptionAlgorithm();

        if("SM2".equals(encryptionAlgorithm))
        {
            int sigVer = prePdfSealExtra.getSignatureVersion();
            if(1 == sigVer)
                appearance.setJavaScript(prePdfSealExtra.getJavaScript());
            appearance.setSignatureVersion(sigVer);
        }
        else if("RSA".equals(encryptionAlgorithm))
        {
            int sigVer = prePdfSealExtra.getSignatureVersion();
            if(2 == sigVer)
                appearance.setJavaScript(prePdfSealExtra.getJavaScript());
            appearance.setSignatureVersion(sigVer);
        }

        // reservedPdfPKCS7 goes to the library here; the caller keeps it for the merge step.
        MakeSignature.signReserved(appearance, externalDigest, externalSignature, chain, null, null, tsaClient, 0, MakeSignature.CryptoStandard.CMS, reservedPdfPKCS7, option);
    }


    /**
     * External path of reserved signing. The filter and sub-filter come only from prePdfSeal and
     * are both null when neither is set; unlike doExternalContainer, the container gets no
     * deferred type or certificate chain.
     */
    private void doExternalContainerReserved(TSAClient tsaClient, PdfSignatureAppearance appearance) throws GeneralSecurityException, IOException, DocumentException
    {
        ExternalDigest externalDigest = prePdfSeal.getExternalDigest();
        ExternalSignature externalSignature = prePdfSeal.getExternalSignature();

        PdfName filter = prePdfSeal.getFilter();
        PdfName subFilter = prePdfSeal.getSubFilter();

        DoneExternalSessionSignatureContainer externalSessionSignatureContainer;
        if(filter==null && subFilter==null)
        {
            externalSessionSignatureContainer = new DoneExternalSessionSignatureContainer(null, null, externalDigest, externalSignature);
        }
        else
        {
            externalSessionSignatureContainer = new DoneExternalSessionSignatureContainer(filter, subFilter,externalDigest, externalSignature);
        }

        externalSessionSignatureContainer.setTSAClient(tsaClient);
        externalSessionSignatureContainer.setCryptoStandard(MakeSignature.CryptoStandard.CMS);

        // The estimate from the configured container sets the space reserved for the signature
        // contents.
        int estimatedSize = externalSessionSignatureContainer.getExternalSignatureSize();
        MakeSignature.signExternalContainer(appearance, externalSessionSignatureContainer, estimatedSize);
    }


    /*
     * 用预留签名数据将签名合并到pdf中
     */
    public void  mergeReservedPdfSeal(PdfReader reader, OutputStream os, ReservedPdfPKCS7 reservedPdfPKCS7) throws DocumentException, IOException, GeneralSecurityException
    {
        // Same container choice as the byte-returning mergeReservedPdfSeal; the signed document is
        // written to os.
        ExternalSignature externalSignature = new ExternalBlankPrivateSignature(null, null, reservedPdfPKCS7.encryptionAlgorithm, reservedPdfPKCS7.hashAlgorithm,null);
        ExternalDigest externalDigest = new BouncyCastleDigest();

        int type = reservedPdfPKCS7.type;
        String encryptionAlgorithm = externalSignature.getEncryptionAlgorithm();
        ExternalSignatureContainer externalSignatureContainer = null;
        if("RSA".equals(encryptionAlgorithm))   //根据encryptionAlgorithm为签名算法赋值
        {
            if(type != 1)
            {
                externalSignatureContainer = new ExternalReservedSignatureContainer(PdfName.ADOBE_PPKLITE, reservedPdfPKCS7.cryptostandard == 1 ?
                        PdfName.ETSI_CADES_DETACHED : PdfName.ADBE_PKCS7_DETACHED,externalDigest, externalSignature,reservedPdfPKCS7);
            }
            else
            {
                externalSignatureContainer = new ExternalReservedSignatureContainer(PdfName.CFCA_TrustSignPDF, PdfName.RSA_BASE64_SHA1, externalDigest, externalSignature, reservedPdfPKCS7);
            }
        }
        else if("SM2".equals(encryptionAlgorithm))
        {
            externalSignatureContainer = new ExternalReservedSignatureContainer(PdfName.CFCA_TrustSignPDF, PdfName.CFCA_SM2_PKCS7_DETACHED, externalDigest, externalSignature, reservedPdfPKCS7);
        }

        // The field to complete is the one saved in reservedPdfPKCS7 during the first step.
        MakeSignature.signDeferred(reader, reservedPdfPKCS7.fieldName, os, externalSignatureContainer);
    }

    public void  mergeReservedPdfSeal(PdfReader reader, OutputStream os, String fieldName, byte[] signedContent) throws DocumentException, IOException
    {
        // Streams the embedding of ready signature bytes into fieldName.
        MakeSignature.signDeferred(reader, fieldName, os, signedContent);
    }

    public static void addWaterMark(PdfReader pdfReader , OutputStream os , Image image , PageRangeOption pageRangeOption ,WaterMarkOption waterMarkOption)
            throws DocumentException, IOException
    {
        // Stream form of the image watermark, with the same range, tiling and changes to the
        // caller's Image; closing the stamper finishes the output written to os.
        PdfStamper stamper = new PdfStamper(pdfReader, os);
        int step = 1;
        int fromPage = pageRangeOption.getFromPage();

        int toPage = pageRangeOption.getToPage();

        // Positive page numbers or -1 only, as in the other watermark methods.
        if (fromPage<=0 && -1!=fromPage)
            throw new DocumentException("fromPage must be positive or -1!");

        if (toPage<=0 && -1!=toPage)
            throw new DocumentException("toPage must be positive or -1!");

        int numberOfPages = pdfReader.getNumberOfPages();

        if(-1 == fromPage)
            fromPage = 1;

        if(-1 == toPage)
            toPage = numberOfPages;

        if(fromPage >toPage)
        {
            int temp = fromPage;
            fromPage = toPage;
            toPage = temp;
        }

        // Odd or even selection: start on the right parity and step by 2.
        if(0 != pageRangeOption.getSubPageRangeOption())   //is sub page range
        {
            if(1 == pageRangeOption.getSubPageRangeOption())
            {
                if(fromPage%2==0)
                {
                    fromPage+=1;
                }
                step = 2;
            }
            else if(2 == pageRangeOption.getSubPageRangeOption())
            {
                if(fromPage%2==1)
                {
                    fromPage+=1;
                }
                step = 2;
            }
        }

        boolean ifUnderContent = waterMarkOption.ifUnderContent(); // ture:水印层在内容层下方   false水印层在内容层上方
        float absoluteX = waterMarkOption.getAbsoluteX();   // the image position is set by absolute coordinates.
        float absoluteY = waterMarkOption.getAbsoluteY();
        float fitWidth = waterMarkOption.getFitWidth();
        float fitHeight = waterMarkOption.getFitHeight();
        float rotationDegree = waterMarkOption.getRotationDegree();
        float alpha = waterMarkOption.getAlpha();
        float apartX = waterMarkOption.getApartX();
        float apartY = waterMarkOption.getApartY();
        // The first page of the range sets the tiling bounds for all pages.
        float pageWidth = pdfReader.getPageSize(fromPage).getWidth();
        float pageHeight = pdfReader.getPageSize(fromPage).getHeight();

        boolean ifTilingX = false;
        boolean ifTilingY = false;

        // The caller's Image keeps this scaling and rotation after the call.
        image.scaleToFit(fitWidth, fitHeight);
        image.setRotationDegrees(rotationDegree);

        PdfContentByte pdfContentByte = null;
        PdfGState gs = new PdfGState();  // the alpha
        gs.setFillOpacity(alpha);
        // Multiply blend mode together with the opacity, as in the byte-returning image watermark.
        gs.put(PdfName.BM, PdfGState.BM_MULTIPLY);
        gs.put(PdfName.TYPE, PdfName.EXTGSTATE);

        // a spacing of -1 disables repetition in that direction
        if(Math.abs(1+apartX) > 0.0001)
            ifTilingX = true;

        if(Math.abs(1+apartY) > 0.0001)
            ifTilingY = true;

        for(int i = fromPage; i <= toPage; i+=step)
        {
            if(ifUnderContent)
                pdfContentByte = stamper.getUnderContent(i);
            else
                pdfContentByte = stamper.getOverContent(i);

            pdfContentByte.setGState(gs);  //the alpha

            // Horizontal copies at absoluteY, bounded by fitWidth on the left and by the page
            // width on the right.
            if(ifTilingX)  // arrange horizontally
            {
                float leftwardX = absoluteX;
                while((leftwardX -= apartX) >= -fitWidth)
                {
                    image.setAbsolutePosition(leftwardX, absoluteY);
                    pdfContentByte.addImage(image);
                }

                float rightwardX = absoluteX;
                while((rightwardX += apartX) < pageWidth)
                {
                    image.setAbsolutePosition(rightwardX, absoluteY);
                    pdfContentByte.addImage(image);
                }
            }

            if(ifTilingY)  // arrange vertically
            {
                float downwardY = absoluteY;
                while((downwardY -= apartY) >= -fitHeight)
                {
                    image.setAbsolutePosition(absoluteX, downwardY);
                    pdfContentByte.addImage(image);
                }

                float upwardY = absoluteY;
                while((upwardY += apartY) < pageHeight)
                {
                    image.setAbsolutePosition(absoluteX, upwardY);
                    pdfContentByte.addImage(image);
                }
            }

            // Off-axis grid cells, so no position is drawn twice.
            if(ifTilingX && ifTilingY)
            {
                float downwardY = absoluteY;
                while((downwardY -= apartY) >= -fitHeight)
                {
                    float leftwardX = absoluteX;
                    while((leftwardX -= apartX) >= -fitWidth)
                    {
                        image.setAbsolutePosition(leftwardX, downwardY);
                        pdfContentByte.addImage(image);
                    }

                    float rightwardX = absoluteX;
                    while((rightwardX += apartX) < pageWidth)
                    {
                        image.setAbsolutePosition(rightwardX, downwardY);
                        pdfContentByte.addImage(image);
                    }
                }

                float upwardY = absoluteY;
                while((upwardY += apartY) < pageHeight)
                {
                    float leftwardX = absoluteX;
                    while((leftwardX -= apartX) >= -fitWidth)
                    {
                        image.setAbsolutePosition(leftwardX, upwardY);
                        pdfContentByte.addImage(image);
                    }

                    float rightwardX = absoluteX;
                    while((rightwardX += apartX) < pageWidth)
                    {
                        image.setAbsolutePosition(rightwardX, upwardY);
                        pdfContentByte.addImage(image);
                    }
                }
            }

            // The anchor copy is added last on each page.
            image.setAbsolutePosition(absoluteX, absoluteY); // the absolute water mark would finally be added
            pdfContentByte.addImage(image);
        }

        // Closing the stamper completes the document written to os.
        stamper.close();
    }

    public static void addWaterMark(PdfReader pdfReader,
                                    OutputStream os,
                                    String text,
                                    PageRangeOption pageRangeOption,
                                    WaterMarkOption waterMarkOption)
            throws DocumentException, IOException
    {
        // Stream form of the text watermark, with the same range and tiling rules; closing the
        // stamper completes the output written to os.
        PdfStamper stamper = new PdfStamper(pdfReader, os);

        int step = 1;
        int fromPage = pageRangeOption.getFromPage();

        int toPage = pageRangeOption.getToPage();

        // Positive page numbers or -1 only.
        if (fromPage<=0 && -1!=fromPage)
            throw new DocumentException("fromPage must be positive or -1!");

        if (toPage<=0 && -1!=toPage)
            throw new DocumentException("toPage must be positive or -1!");

        int numberOfPages = pdfReader.getNumberOfPages();

        if(-1 == fromPage)
            fromPage = 1;

        if(-1 == toPage)
            toPage = numberOfPages;

        if(fromPage >toPage)
        {
            int temp = fromPage;
            fromPage = toPage;
            toPage = temp;
        }

        // Odd or even selection: start on the right parity and step by 2.
        if(0 != pageRangeOption.getSubPageRangeOption())   //is sub page range
        {
            if(1 == pageRangeOption.getSubPageRangeOption())
            {
                if(fromPage%2==0)
                {
                    fromPage+=1;
                }
                step = 2 ;
            }
            else if(2 == pageRangeOption.getSubPageRangeOption())
            {
                if(fromPage%2==1)
                {
                    fromPage+=1;
                }
                step = 2;
            }
        }

        boolean ifUnderContent = waterMarkOption.ifUnderContent(); // ture:水印层在内容层下方   false水印层在内容层上方
        float absoluteX = waterMarkOption.getAbsoluteX();   // the text position is set by absolute coordinates.
        float absoluteY = waterMarkOption.getAbsoluteY();
        float rotationDegree = waterMarkOption.getRotationDegree();
        float alpha = waterMarkOption.getAlpha();
        float apartX = waterMarkOption.getApartX();
        float apartY = waterMarkOption.getApartY();
        // The first page of the range sets the tiling bounds for all pages.
        float pageWidth = pdfReader.getPageSize(fromPage).getWidth();
        float pageHeight = pdfReader.getPageSize(fromPage).getHeight();

        boolean ifTilingX = false;
        boolean ifTilingY = false;

        BaseColor baseColor = waterMarkOption.getBaseColor();
        BaseFont baseFont = waterMarkOption.getBaseFont();
        float fontSize =waterMarkOption.getFontSize();
        int alignment = waterMarkOption.getAlignment();

        PdfContentByte pdfContentByte = null;
        PdfGState gs = new PdfGState();  // the alpha
        gs.setFillOpacity(alpha);

        // a spacing of -1 disables repetition in that direction
        if(Math.abs(1+apartX) > 0.0001)
            ifTilingX = true;

        if(Math.abs(1+apartY) > 0.0001)
            ifTilingY = true;

        int textLen = text.length();
        // The text's rough extent widens the bounds, as in the byte-returning text watermark.
        float stretchingX = (float) (fontSize*textLen*Math.cos(rotationDegree*Math.PI/180));
        float stretchingY = (float) (fontSize*textLen*Math.sin(rotationDegree*Math.PI/180));

        for(int i = fromPage; i <= toPage; i=i+step)
        {
            if(ifUnderContent)
                pdfContentByte = stamper.getUnderContent(i);
            else
                pdfContentByte = stamper.getOverContent(i);

            pdfContentByte.setGState(gs);

            // Horizontal copies at absoluteY, stepping by apartX until they pass the widened
            // bounds.
            if(ifTilingX)  // arrange horizontally
            {
                float leftwardX = absoluteX;
                while((leftwardX -= apartX) >= -stretchingX)
                {
                    pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, leftwardX, absoluteY, rotationDegree);
                }

                float rightwardX = absoluteX;
                while((rightwardX += apartX) < pageWidth+stretchingX)
                {
                    pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, rightwardX, absoluteY, rotationDegree);
                }
            }

            // Vertical copies at absoluteX, stepping by apartY.
            if(ifTilingY)  // arrange vertically
            {
                float downwardY = absoluteY;
                while((downwardY -= apartY) > -stretchingY)
                {
                    pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, absoluteX, downwardY, rotationDegree);
                }

                float upwardY = absoluteY;
                while((upwardY += apartY) < pageHeight+stretchingY)
                {
                    pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, absoluteX, upwardY, rotationDegree);
                }
            }

            // Off-axis grid cells, so together with the anchor no position is drawn twice.
            if(ifTilingX && ifTilingY)
            {
                float downwardY = absoluteY;
                while((downwardY -= apartY) >=-stretchingY)
                {
                    float leftwardX = absoluteX;
                    while((leftwardX -= apartX) >= -stretchingX)
                    {
                        pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, leftwardX, downwardY, rotationDegree);
                    }

                    float rightwardX = absoluteX;
                    while((rightwardX += apartX) < pageWidth+stretchingX)
                    {
                        pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, rightwardX, downwardY, rotationDegree);
                    }
                }

                float upwardY = absoluteY;
                while((upwardY += apartY) < pageHeight+stretchingY)
                {
                    float leftwardX = absoluteX;
                    while((leftwardX -= apartX) >= -stretchingX)
                    {
                        pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, leftwardX, upwardY, rotationDegree);
                    }

                    float rightwardX = absoluteX;
                    while((rightwardX += apartX) < pageWidth+stretchingX)
                    {
                        pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, rightwardX, upwardY, rotationDegree);
                    }
                }
            }

            // the absolute water mark would finally be added
            pdfContentByte = addTextToPdfContentByte(pdfContentByte, text, alignment, baseColor, baseFont, fontSize, absoluteX, absoluteY, rotationDegree);
        }

        // Closing the stamper completes the document written to os.
        stamper.close();
    }
}
