/*
 * Verifies the digital signatures and seals in a PDF and records, for each signature field name,
 * the signing certificate, the PKCS#7 object, the field positions and the signed byte range. Each
 * verifyPKCS7 overload reads the fields through AcroFields, checks the signatures in document
 * order, fills the shared maps and sets isPKCS7Valid. The getters return nothing unless that flag
 * is true. The overload that takes a callback also reads the DocMDP certification level and
 * decides, per signature, whether it should still count as valid given what was added to the file
 * later. It then reports each verdict to a caller-supplied PreProceedingWithVerifyingPKCS7. Every
 * overload closes the PdfReader it uses, so a reader cannot be reused after verification.
 */
package cfca.seal.sadk;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.error_messages.MessageLocalization;
import cfca.com.itextpdf.text.pdf.AcroFields;
import cfca.com.itextpdf.text.pdf.PRAcroForm;
import cfca.com.itextpdf.text.pdf.PdfArray;
import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfIndirectReference;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.PdfNumber;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.security.PdfPKCS7;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.org.bouncycastle.jce.provider.BouncyCastleProvider;
import cfca.sadk.x509.certificate.X509Cert;
import cfca.seal.sadk.cert.PdfX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * PDF签章验签，用于校验PDF电子签名、电子印章的签章域是否被篡改。<br>
 */
public class PdfSealVerifier {
    /**
     * Signing certificate for each signature field name, rebuilt from the DER encoding of the
     * certificate that the PKCS#7 reports; it is filled alongside the other maps, so all of them
     * share the same keys.
     */
    private HashMap<String, X509Cert> sigNameCertMap;
    private HashMap<String, PdfPKCS7> sigNamePKCS7Map;
    /**
     * Page positions of each field's widgets as returned by getFieldPositions, keyed by field
     * name.
     */
    private HashMap<String, List<AcroFields.FieldPosition>> signaturePositionMap;
    /**
     * Field names in the order getSignatureNames returned them; the maps keep no order, so walk
     * this list when order matters.
     */
    private ArrayList<String> sigNames;
    /**
     * The /ByteRange array of each field, [start1, length1, start2, length2]; elements 2 and 3
     * describe the part after the signature contents, and every end-of-coverage check uses them.
     */
    private HashMap<String, PdfArray> coveredByteRangeMap;
    /**
     * Starts false, so every guarded getter throws until a verification has run and passed.
     */
    private boolean isPKCS7Valid = false;
    /**
     * Total file length from the latest verification; it is compared with the end of a covered
     * range to detect bytes appended after a signature.
     */
    private long fileLength;

    static {
        // Runs once when the class loads, before any constructor, so the provider is registered
        // with the JCA for the certificate and signature work done during verification.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 构造时即对签章PDF进行验签，验签结果可通过isPKCS7Valid()获取。
     *
     * @param sealedPdf 待验证的签章PDF。
     * @throws PKIException 证书解析出错时会抛出。
     * @throws IOException  PdfReader读取出错时会抛出。
     */
    public PdfSealVerifier(byte[] sealedPdf) throws PKIException, IOException, GeneralSecurityException {
        // The constructor stores the result itself, so the flag is false even when verifyPKCS7
        // returns early for a document without signature fields.
        isPKCS7Valid = verifyPKCS7(sealedPdf);
    }

    /**
     * Verifies at once; the given reader is closed when verification ends, whether it passes,
     * fails or throws.
     */
    public PdfSealVerifier(PdfReader pdfReader) throws PKIException, GeneralSecurityException {
        isPKCS7Valid = verifyPKCS7(pdfReader);
    }

    /**
     * Leaves everything unset; call one of the verifyPKCS7 overloads before any getter, or the
     * guarded getters throw.
     */
    public PdfSealVerifier() {
    }

    /**
     * Returns the internal map, which stays null until a verification has got past its
     * no-signature check.
     */
    public HashMap<String, PdfArray> getCoveredByteRangeMap() {
        return coveredByteRangeMap;
    }

    /**
     * Returns the tail of the file that no signature covers, as [offset, length], taken from the
     * signature whose second segment reaches farthest. Example: ranges [0,100,300,700] and
     * [0,1200,1400,600] with fileLength 2500 end at 1000 and 2000, so the result is [2000, 500]. A
     * length of 0 means the last signature covers the whole file. Needs coveredByteRangeMap filled
     * by an earlier verification.
     */
    public PdfArray getUncoveredByteRange() {
        long[] uncoveredByteRange = new long[2];
        long maxPos = 0;
        String sigName = null;
        Iterator<String> iter = coveredByteRangeMap.keySet().iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            PdfArray tmpByteArray = coveredByteRangeMap.get(name);
            long[] tmpLongArray = tmpByteArray.asLongArray();
            // Offset of the last covered byte, one less than the end; ties between signatures do
            // not change the result, since only this end is used afterwards.
            long coveredPos = tmpLongArray[2] + tmpLongArray[3] - 1;
            if (maxPos < coveredPos) {
                maxPos = coveredPos;
                sigName = name;
            }
        }

        PdfArray maxByteArray = coveredByteRangeMap.get(sigName);
        long[] maxLongArray = maxByteArray.asLongArray();

        uncoveredByteRange[0] = maxLongArray[2] + maxLongArray[3];
        // fileLength comes from the same verification that filled the map, so both values describe
        // the same file.
        uncoveredByteRange[1] = fileLength - uncoveredByteRange[0];

        PdfArray uncoveredRange = new PdfArray();
        PdfNumber pdfNumber0 = new PdfNumber(uncoveredByteRange[0]);
        PdfNumber pdfNumber1 = new PdfNumber(uncoveredByteRange[1]);
        uncoveredRange.add(pdfNumber0);
        uncoveredRange.add(pdfNumber1);

        return uncoveredRange;
    }

    /**
     * 挨个遍历文档中的签章域，验证签章域的合法性。
     *
     * @param pdfReader 已经读入内存的签章PDF。
     * @return 验签结果: true-验签通过，false-验签不通过
     * @throws GeneralSecurityException 如果验证过程中出现异常。
     * @throws PKIException             证书解析出错时会抛出。
     */
    public boolean verifyPKCS7(final PdfReader pdfReader) throws GeneralSecurityException, PKIException {
        // 文档合法性，true合法。初始设为合法。
        boolean isAllPKCS7OK = true;
        boolean isAPKCS7OK = true;
        try {
            // Read before the early return, so fileLength is set even when no signature is found.
            this.fileLength = pdfReader.getFileLength();
            AcroFields af = pdfReader.getAcroFields();
            ArrayList<String> names = af.getSignatureNames();

            // With no signature field this returns false (the negation of the still-true flag)
            // before the maps are recreated, and it does not assign isPKCS7Valid; only the
            // constructors store that false result.
            if (null == names || names.isEmpty()) {
                return !isAllPKCS7OK;
            }

            // New maps on every run, so entries from an earlier document do not carry over.
            this.sigNameCertMap = new HashMap<String, X509Cert>();
            this.sigNamePKCS7Map = new HashMap<String, PdfPKCS7>();
            this.sigNames = new ArrayList<String>();
            this.coveredByteRangeMap = new HashMap<String, PdfArray>();
            this.signaturePositionMap = new HashMap<String, List<AcroFields.FieldPosition>>();

            // Records each field before checking its signature and stops at the first failure, so
            // after a failure the maps hold the names up to and including the failing field and
            // none after it.
            for (String name : names) {
                // 验证签名。
                PdfPKCS7 pkcs7 = af.verifySignature(name);

                // 获取签章坐标。
                List<AcroFields.FieldPosition> fieldPositionList = af.getFieldPositions(name);

                // 获取签章域覆盖字节数组。
                PdfArray coveredByteRange = af.getCoveredByteRange();

                // 获取证书。
                java.security.cert.X509Certificate x509Certificate = pkcs7.getSigningCertificate();
                // Re-parses the signing certificate from its DER bytes into the SADK certificate
                // type; a parse failure surfaces as PKIException and ends the whole verification,
                // with the reader still closed in finally.
                X509Cert x509Cert = new X509Cert(x509Certificate.getEncoded());

                // 保存签章域信息。
                sigNames.add(name);
                sigNameCertMap.put(name, x509Cert);
                sigNamePKCS7Map.put(name, pkcs7);
                // The range stored here comes from getCoveredByteRange, which takes no field name;
                // its link to name rests on being read right after verifySignature(name) in the
                // same pass, so keep that order.
                coveredByteRangeMap.put(name, coveredByteRange);
                signaturePositionMap.put(name, fieldPositionList);

                // verify() checks the signature against the signed bytes; the steps above only
                // gather data.
                isAPKCS7OK = pkcs7.verify();
                // Example: results true then false for two fields give false after the second, and
                // the loop breaks there.
                isAllPKCS7OK = isAllPKCS7OK && isAPKCS7OK;
                if (!isAllPKCS7OK) {
                    break;
                }
            }

        } finally {
            // The caller's reader is closed as well, even on an exception, so pass a fresh reader
            // for each call.
            if (null != pdfReader) {
                pdfReader.close();
            }
        }

        // Stored only on paths that reach the loop; the no-signature return above skips this.
        isPKCS7Valid = isAllPKCS7OK;

        return isAllPKCS7OK;
    }

    /**
     * 挨个遍历文档中的签章域，验证签章域的合法性。
     *
     * @param sealedPdfData 待验证的签章PDF。
     * @return 验签结果: true-验签通过，false-验签不通过
     * @throws GeneralSecurityException 如果验证过程中出现异常。
     * @throws IOException              PdfReader读取出错时会抛出。
     * @throws PKIException             证书解析出错时会抛出。
     */
    public boolean verifyPKCS7(final byte[] sealedPdfData) throws PKIException, IOException, GeneralSecurityException {
        // 文档合法性，true合法。初始设为合法。
        boolean isAllPKCS7OK = true;
        boolean isAPKCS7OK = true;

        PdfReader pdfReader = null;
        try {
            // Same flow as the PdfReader overload, but this method builds and owns the reader from
            // the raw bytes; bytes that do not parse as a PDF throw IOException here.
            pdfReader = new PdfReader(sealedPdfData);
            this.fileLength = pdfReader.getFileLength();

            AcroFields af = pdfReader.getAcroFields();
            ArrayList<String> names = af.getSignatureNames();

            // Returns false without recreating the maps or assigning the flag, as in the other
            // overload.
            if (null == names || names.isEmpty()) {
                return !isAllPKCS7OK;
            }

            this.sigNameCertMap = new HashMap<String, X509Cert>();
            this.sigNamePKCS7Map = new HashMap<String, PdfPKCS7>();
            this.sigNames = new ArrayList<String>();
            this.coveredByteRangeMap = new HashMap<String, PdfArray>();
            this.signaturePositionMap = new HashMap<String, List<AcroFields.FieldPosition>>();

            for (String name : names) {
                // 验证签名。
                PdfPKCS7 pkcs7 = af.verifySignature(name);

                // 获取签章坐标。
                List<AcroFields.FieldPosition> fieldPositionList = af.getFieldPositions(name);

                // 获取签章域覆盖字节数组。
                PdfArray coveredByteRange = af.getCoveredByteRange();

                // 获取证书。
                java.security.cert.X509Certificate x509Certificate = pkcs7.getSigningCertificate();
                X509Cert x509Cert = new X509Cert(x509Certificate.getEncoded());

                // 保存签章域信息。
                sigNames.add(name);
                sigNameCertMap.put(name, x509Cert);
                sigNamePKCS7Map.put(name, pkcs7);
                // Same rule as above: the covered range is only paired with name because it is
                // read after verifySignature(name).
                coveredByteRangeMap.put(name, coveredByteRange);
                signaturePositionMap.put(name, fieldPositionList);

                isAPKCS7OK = pkcs7.verify();
                isAllPKCS7OK = isAllPKCS7OK && isAPKCS7OK;
                // Stops at the first failing field, so later fields are neither recorded nor
                // checked.
                if (!isAllPKCS7OK) {
                    break;
                }
            }

        } finally {
            if (null != pdfReader) {
                pdfReader.close();
            }
        }

        isPKCS7Valid = isAllPKCS7OK;

        return isAllPKCS7OK;
    }

    /**
     * 获取签章域及其对应的签发该签章域的证书。
     *
     * @return 签章域及其对应证书。
     * @throws DocumentException 如果验签不通过。
     */
    public HashMap<String, X509Cert> getSigNameCertMap() throws DocumentException {
        // 判断文档是否被篡改。
        if (!isPKCS7Valid) {
            // Also thrown when no verification has run, because the flag starts false.
            throw new DocumentException("the sealed pdf is tampered or has not been verified!");
        }
        // Returns the internal map, so changes a caller makes show up in later calls.
        return sigNameCertMap;
    }

    /**
     * PKCS7验证是否通过。
     *
     * @return true-验证通过，false-验证不通过。
     */
    public boolean isPKCS7Valid() {
        // Reflects the latest verification that assigned it; the no-signature return of the two
        // simple overloads leaves the previous value.
        return isPKCS7Valid;
    }

    /**
     * 获取域名包含field的签章域及其对应证书。
     *
     * @param field 域名中包含的字符串。
     * @return 域名包含field的签章域及其对应证书。
     * @throws DocumentException 如果验签不通过或未找到对应签章域。
     */
    public HashMap<String, X509Cert> getSigNameCertMap(final String field) throws DocumentException {
        // 判断复合签章是否被篡改。
        if (!isPKCS7Valid) {
            throw new DocumentException("the sealed pdf is tampered or has not been verified!");
        }
        HashMap<String, X509Cert> tmpSigNameCertMap = new HashMap<String, X509Cert>();
        // getSigNames(field) repeats the validity check and throws when no name contains field, so
        // this method never returns an empty map.
        ArrayList<String> tmpFields = getSigNames(field);
        int sizeOftmpFields = tmpFields.size();
        for (int i = 0; i < sizeOftmpFields; i++) {
            String aTmpfield = tmpFields.get(i);
            X509Cert aCert = sigNameCertMap.get(aTmpfield);
            // Example: fields seal1, seal2 and sign1 with field "seal" give a map with seal1 and
            // seal2.
            tmpSigNameCertMap.put(aTmpfield, aCert);
        }
        return tmpSigNameCertMap;
    }

    /**
     * 获取签章域及其对应的PKCS7。
     *
     * @return 签章域及其对应PKCS7。
     * @throws DocumentException 如果验签不通过。
     */
    public HashMap<String, PdfPKCS7> getSigNamePKCS7Map() throws DocumentException {
        // 判断文档是否被篡改。
        if (!isPKCS7Valid) {
            throw new DocumentException("the sealed pdf is tampered or has not been verified!");
        }
        return sigNamePKCS7Map;
    }

    /**
     * 获取域名包含field的签章域及其对应PKCS7。
     *
     * @param field 域名中包含的字符串。
     * @return 签章域及其对应PKCS7。
     * @throws DocumentException 如果验签不通过或未找到对应签章域。
     */
    public HashMap<String, PdfPKCS7> getSigNamePKCS7Map(final String field) throws DocumentException {
        // 判断复合签章是否被篡改。
        if (!isPKCS7Valid) {
            throw new DocumentException("the sealed pdf is tampered or has not been verified!");
        }
        HashMap<String, PdfPKCS7> tmpSigNamePKCS7Map = new HashMap<String, PdfPKCS7>();
        // Relies on getSigNames(field) for the validity check and for the exception when nothing
        // matches.
        ArrayList<String> tmpFields = getSigNames(field);
        int sizeOftmpFields = tmpFields.size();
        for (int i = 0; i < sizeOftmpFields; i++) {
            String aTmpfield = tmpFields.get(i);
            PdfPKCS7 pdfPKCS7 = sigNamePKCS7Map.get(aTmpfield);
            tmpSigNamePKCS7Map.put(aTmpfield, pdfPKCS7);
        }
        return tmpSigNamePKCS7Map;
    }

    /**
     * 获取所有签名、盖章坐标。
     *
     * @return 所有签名、盖章坐标。
     * @throws DocumentException 如果验签不通过。
     */
    public HashMap<String, List<AcroFields.FieldPosition>> getSignaturePositionMap() throws DocumentException {
        // 判断文档是否被篡改。
        if (!isPKCS7Valid) {
            throw new DocumentException("the sealed pdf is tampered or has not been verified!");
        }
        // Returns the internal map, not a copy.
        return signaturePositionMap;
    }

    /**
     * 获取文档中含有的签章域的域名。
     *
     * @return 签章域的域名。
     * @throws DocumentException 如果验签不通过。
     */
    public ArrayList<String> getSigNames() throws DocumentException {
        // 判断文档是否被篡改。
        if (!isPKCS7Valid) {
            throw new DocumentException("the sealed pdf is tampered or has not been verified!");
        }
        // Returns the internal list, so a caller who changes it changes what the filtering getters
        // search.
        return sigNames;
    }

    /**
     * 获取包含field的签章域域名。
     *
     * @param field 域名中包含的字符串。
     * @return 包含field的签章域域名。
     * @throws DocumentException 如果验签不通过或未找到对应签章域。
     */
    public ArrayList<String> getSigNames(final String field) throws DocumentException {
        ArrayList<String> sigNamesWithSpecField = new ArrayList<String>();
        // 判断复合签章是否被篡改。
        if (!isPKCS7Valid) {
            throw new DocumentException("the sealed pdf is tampered or has not been verified!");
        }

        int sizeOfSigNames = sigNames.size();
        for (int i = 0; i < sizeOfSigNames; i++) {
            String tmpField = sigNames.get(i);
            // Case-sensitive substring match, so "seal" also matches "myseal_2" but not "Seal1".
            if (tmpField.contains(field)) {
                sigNamesWithSpecField.add(tmpField);
            }
        }

        // An empty match is an error rather than an empty list, so callers need not check for
        // emptiness.
        if (sigNamesWithSpecField.isEmpty()) {
            throw new DocumentException("No specific field Signature/Seal found!");
        }

        return sigNamesWithSpecField;
    }

    /**
     * 挨个遍历文档中的签章域，验证签章域的合法性。
     *
     * @param pdfReader 已经读入内存的签章PDF。
     * @param preVP     用户实现的回调，每个签章域验签后都会调用其proceedingWithVerifyingPKCS7方法，
     *                  返回false时停止验证后续签章域。回调参数如下：
     *                  certificationLevel：认证等级
     *                  0：不是认证域
     *                  1：不能改变文档
     *                  2：允许填写表单
     *                  3：允许填写表单和标注
     *                  signatureName:签章域名字符串。
     *                  pdfX509Certificate:签章域对应的证书。
     *                  pkcs7:签章域对应的PKCS7。
     *                  fieldPositionList:签章域对应坐标。
     *                  coveredByteRangePdfArray:签章域的覆盖范围。
     *                  promptMessage:签章域验签结果的提示信息。
     *                  signatureOrder:当前签章域的序号。
     *                  coveredValid:当前签章域覆盖部分的PKCS7验签结果。
     *                  shouldValid:当前签章域是否应该有效。
     * @return true-文档验证通过，false-验证失败。
     * @throws GeneralSecurityException 如果验证过程中出现异常、文档中没有签章域或认证等级不支持。
     * @throws PKIException             证书解析出错时会抛出。
     */
    public boolean verifyPKCS7(PdfReader pdfReader,
                               PreProceedingWithVerifyingPKCS7 preVP) throws PKIException, GeneralSecurityException {
        // 文档合法性，true合法。初始设为合法。
        isPKCS7Valid = true;
        // The flag was set true just above and each field's verdict is ANDed into it; if anything
        // throws, the catch below resets it to false.
        try {
            AcroFields af = pdfReader.getAcroFields();
            ArrayList<String> names = af.getSignatureNames();
            int signatureOrder = 0;  // 当前签章域的序号。

            int size = names.size();
            // Unlike the other overloads, a document without signatures is an error here; the
            // exception passes through the catch below, which sets the flag to false.
            if (0 == size) {
                throw new GeneralSecurityException("no signature found in pdf!");
            }

            // Stays 0 when the catalog has no /Perms entry, meaning there is no certification
            // signature; otherwise the DocMDP /P value replaces it.
            int certificationLevel = 0;

            this.fileLength = pdfReader.getFileLength();
            this.sigNameCertMap = new HashMap<String, X509Cert>();
            this.sigNamePKCS7Map = new HashMap<String, PdfPKCS7>();
            this.sigNames = new ArrayList<String>();
            this.coveredByteRangeMap = new HashMap<String, PdfArray>();
            this.signaturePositionMap = new HashMap<String, List<AcroFields.FieldPosition>>();

            // 获取文档认证级别。
            PdfDictionary catalogDict = pdfReader.getCatalog();
            // Follows /Perms, then /DocMDP, /Reference[0], /TransformParams and /P; each step
            // expects its entry, and a missing one ends in an exception that the catch turns into
            // a failed verification.
            PdfDictionary permsDict = catalogDict.getAsDict(PdfName.PERMS);

            if (null != permsDict) {
                PdfIndirectReference docMDPRef = permsDict.getAsIndirectObject(PdfName.DOCMDP);
                PdfDictionary docMDPDict = (PdfDictionary) PdfReader.getPdfObjectRelease(docMDPRef);
                PdfArray referenceArray = docMDPDict.getAsArray(PdfName.REFERENCE);
                PdfDictionary referenceDict = referenceArray.getAsDict(0);
                PdfDictionary transformparamsDict = referenceDict.getAsDict(PdfName.TRANSFORMPARAMS);
                PdfNumber pNumber = transformparamsDict.getAsNumber(PdfName.P);
                certificationLevel = pNumber.intValue();
                // 1：不允许修改文档；2：允许填写表单；3：允许填写表单和标注。
            }

            // 非签章表单域在文件中的偏移量
            long[] nonSigAnnotOffsetArray = null;
            // 签章域在文件中的偏移量
            long[] sigAnnotOffsetArray = null;
            // Offsets are only gathered at level 0, and only case 0 reads nonSigAnnotOffsetArray,
            // which stays null at other levels; keep the two in step.
            if (0 == certificationLevel) {
                long[] replicaXref = pdfReader.getReplicaXref();
                PRAcroForm acroForm = pdfReader.getAcroForm();
                PdfArray acroFormArray = (PdfArray) PdfReader.getPdfObjectRelease(acroForm.get(PdfName.FIELDS));
                // Both arrays are sized to the full field count and filled from the front; unused
                // slots stay 0, which never exceeds a covered end, so they cannot fail the range
                // check in case 0.
                int acroFormSize = acroFormArray.size();

                nonSigAnnotOffsetArray = new long[acroFormSize];
                sigAnnotOffsetArray = new long[acroFormSize];
                int nonSigIdx = 0;
                int sigIdx = 0;

                for (int i = 0; i < acroFormSize; i++) {
                    PdfIndirectReference acroRef = acroFormArray.getAsIndirectObject(i);
                    PdfDictionary annot = (PdfDictionary) PdfReader.getPdfObjectRelease(acroRef);
                    PdfName type = annot.getAsName(PdfName.TYPE);
                    PdfName subType = annot.getAsName(PdfName.SUBTYPE);
                    PdfName fieldType = annot.getAsName(PdfName.FT);

                    // Text, button and choice fields count as fillable fields only when their own
                    // dictionary is also a widget annotation; a field dictionary without its own
                    // /Type /Annot and /Subtype /Widget falls into neither branch and is not
                    // checked.
                    if (PdfName.ANNOT.equals(type)
                            && PdfName.WIDGET.equals(subType)
                            && (PdfName.TX.equals(fieldType)
                            || PdfName.BTN.equals(fieldType)
                            || PdfName.CH.equals(fieldType)
                    )
                    ) {
                        // 非签章表单域
                        int number = acroRef.getNumber();
                        // Reads element number * 2 of the replica cross-reference as the object's
                        // file offset; for example, object 12 reads element 24.
                        int index = number * 2;
                        long offset = replicaXref[index];
                        nonSigAnnotOffsetArray[nonSigIdx++] = offset;
                    } else if (PdfName.ANNOT.equals(type)
                            && PdfName.WIDGET.equals(subType)
                            && PdfName.SIG.equals(fieldType)
                    ) {
                        // 签章域
                        int number = acroRef.getNumber();
                        int index = number * 2;
                        long offset = replicaXref[index];
                        sigAnnotOffsetArray[sigIdx++] = offset;
                    }
                }
            }

            // Decides whether the single-signature branches apply at levels 1 to 3.
            boolean isOnlyOneSignature = (1 == size);

            // 有几个签章域循环几次。
            for (String name : names) {
                // Counts from 1, so size > signatureOrder means the current field is not the last;
                // with 3 fields, orders 1 and 2 take the not-last branches.
                signatureOrder += 1;
                // 验证签名。
                PdfPKCS7 pkcs7 = af.verifySignature(name);
                // 获取印章域坐标。
                List<AcroFields.FieldPosition> fieldPositionList = af.getFieldPositions(name);
                // 获取被签名文档数据范围。
                PdfArray coveredByteRange = af.getCoveredByteRange();
                // 获取证书。
                java.security.cert.X509Certificate x509Certificate = pkcs7.getSigningCertificate();
                X509Cert x509Cert = new X509Cert(x509Certificate.getEncoded());
                sigNames.add(name);
                sigNameCertMap.put(name, x509Cert);
                sigNamePKCS7Map.put(name, pkcs7);
                coveredByteRangeMap.put(name, coveredByteRange);
                signaturePositionMap.put(name, fieldPositionList);

                // PKCS7简易验签结果
                boolean coveredValid = pkcs7.verify();
                //验签结果提示信息。
                String promptMessage = "";
                //封装X509Certificate。
                PdfX509Certificate pdfX509Certificate = new PdfX509Certificate(x509Cert);
                //当前签名域是否应该有效。
                boolean shouldValid = coveredValid;
                //是否继续验签后面的签章域。
                boolean proceedingWithVerifyingPKCS7;

                // coveredValid is the raw PKCS#7 result; shouldValid starts equal to it, and the
                // level rules below can only lower it to false, never raise it.
                switch (certificationLevel) {
                    case 0:
                        if (shouldValid)   // 检查非签章表单域是否都在覆盖范围内。
                        {
                            long start = coveredByteRange.getAsNumber(2).longValue();
                            long length = coveredByteRange.getAsNumber(3).longValue();
                            // coveredEnd is one past the last signed byte; for example, range
                            // [0,1000,3000,6000] ends at 9000.
                            long coveredEnd = start + length;
                            int lengthOfArray = nonSigAnnotOffsetArray.length;
                            boolean isAcroFieldOutOfRange = false;

                            for (int i = 0; i < lengthOfArray; i++) {
                                // Strict <, so a field starting exactly at coveredEnd still counts
                                // as covered. Example: with coveredEnd 9000, a field object at
                                // offset 9400 was written after this signature and makes it
                                // invalid.
                                if (coveredEnd < nonSigAnnotOffsetArray[i]) {
                                    isAcroFieldOutOfRange = true;
                                    break;
                                }
                            }

                            //有非签章表单域位于覆盖范围之外。
                            if (isAcroFieldOutOfRange) {
                                shouldValid = false;
                            }
                        }

                        // 取多个签名域的验签结果合集。
                        this.isPKCS7Valid = this.isPKCS7Valid && shouldValid;

                        // A failing field lowers the overall flag, but the loop still calls back
                        // and goes on to later fields unless the callback stops it.
                        if (shouldValid) {
                            long start = coveredByteRange.getAsNumber(2).longValue();
                            long length = coveredByteRange.getAsNumber(3).longValue();
                            long coveredEnd = start + length;
                            // Bytes after coveredEnd are later additions; at level 0 they only
                            // change the message, because the form-field check above has already
                            // judged them.
                            if (this.fileLength > coveredEnd) { // 覆盖范围之后有追加内容。
                                promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.since.the.current.document.is.verified.valid.but.that.change.is.accepted.by.verifier");
                            } else {  // 覆盖整个文档。
                                promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.not.been.changed.since.the.current.document.is.verified.valid");
                            }
                        } else { // 签章域验证不通过。
                            promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.or.damaged.since.the.current.certificate.is.applied");
                        }
                        // 回调用户实现的接口。
                        proceedingWithVerifyingPKCS7 = preVP.proceedingWithVerifyingPKCS7(
                                certificationLevel,
                                name,
                                pdfX509Certificate,
                                pkcs7,
                                fieldPositionList,
                                coveredByteRange,
                                promptMessage,
                                signatureOrder,
                                coveredValid,
                                shouldValid
                        );
                        // Returning false from the callback stops at once and returns the verdict
                        // of the fields seen so far; fields not yet visited do not count.
                        if (!proceedingWithVerifyingPKCS7) {
                            return isPKCS7Valid;
                        }
                        break;
                    case 1:
                        // Level 1 allows no change after certification: the single or last
                        // signature must reach the end of the file. For example, fileLength 10000
                        // with a range ending at 9500 makes shouldValid false.
                        if (isOnlyOneSignature)   // 只有一个印章域
                        {
                            long start = coveredByteRange.getAsNumber(2).longValue();
                            long length = coveredByteRange.getAsNumber(3).longValue();

                            if (this.fileLength > start + length) {
                                shouldValid = false;
                            }
                            if (shouldValid) {
                                promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.not.been.changed.since.the.current.document.is.verified.valid");
                            } else {
                                promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.or.damaged.since.the.current.certificate.is.applied");
                            }
                        } else if (size > signatureOrder)   // 多个印章域，且不是最后一个。
                        {
                            // Any earlier field is invalid because something came after it, so a
                            // level-1 document with several signatures always ends with the flag
                            // false.
                            shouldValid = false;
                            promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.or.damaged.since.the.current.certificate.is.applied");
                        } else        // 最后一个印章域
                        {
                            long start = coveredByteRange.getAsNumber(2).longValue();
                            long length = coveredByteRange.getAsNumber(3).longValue();

                            if (this.fileLength > start + length) {
                                shouldValid = false;
                            }
                            if (shouldValid) {
                                promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.not.been.changed.since.the.current.document.is.verified.valid");
                            } else {
                                promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.or.damaged.since.the.current.certificate.is.applied");
                            }
                        }

                        // Folded in before the callback, so the callback and an early return both
                        // see the verdict including this field.
                        this.isPKCS7Valid = this.isPKCS7Valid && shouldValid;

                        proceedingWithVerifyingPKCS7 = preVP.proceedingWithVerifyingPKCS7(
                                certificationLevel,
                                name,
                                pdfX509Certificate,
                                pkcs7,
                                fieldPositionList,
                                coveredByteRange,
                                promptMessage,
                                signatureOrder,
                                coveredValid,
                                shouldValid
                        );
                        if (!proceedingWithVerifyingPKCS7) {
                            return isPKCS7Valid;
                        }
                        break;
                    case 2:
                    case 3:
                        // Levels 2 and 3 allow later changes, so shouldValid stays equal to
                        // coveredValid; only the message depends on whether bytes follow the
                        // covered range.
                        if (isOnlyOneSignature) { // 只有一个签名域。
                            long start = coveredByteRange.getAsNumber(2).longValue();
                            long length = coveredByteRange.getAsNumber(3).longValue();

                            if (this.fileLength > start + length) { // 文档发生变化，继续判断签名域是否完整。
                                if (shouldValid) { // 文档变化，签名域完整。
                                    promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.since.the.current.document.is.verified.valid.but.that.change.is.accepted.by.verifier");
                                } else { // 文档变化，签名域不完整。
                                    promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.or.damaged.since.the.current.certificate.is.applied");
                                }
                            } else { // 文档无变化，继续判断签名域是否完整。
                                if (shouldValid) { // 文档无变化，签名域完整。
                                    promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.not.been.changed.since.the.current.document.is.verified.valid");
                                } else { // 文档无变化，签名域不完整。
                                    promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.or.damaged.since.the.current.certificate.is.applied");
                                }
                            }
                        } else if (size > signatureOrder)   // 多个签名域，且不是最后一个。
                        {
                            // The later signatures are changes these levels allow.
                            promptMessage = MessageLocalization.getComposedMessage(shouldValid ? "Pdf.Document.has.been.changed.since.the.current.document.is.verified.valid.but.that.change.is.accepted.by.verifier" : "Pdf.Document.has.been.changed.or.damaged.since.the.current.certificate.is.applied");
                        } else {   // 最后一个签名域
                            // Same test as the single-signature branch: the last field's range is
                            // compared with the file length.
                            long start = coveredByteRange.getAsNumber(2).longValue();
                            long length = coveredByteRange.getAsNumber(3).longValue();

                            if (this.fileLength > start + length) { // 文档发生变化，继续判断签名域是否完整。
                                if (shouldValid) { // 文档发生变化，签名域完整。
                                    promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.since.the.current.document.is.verified.valid.but.that.change.is.accepted.by.verifier");
                                } else { // 文档发生变化，签名域不完整。
                                    promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.or.damaged.since.the.current.certificate.is.applied");
                                }
                            } else { // 文档无变化，继续判断签名域是否完整。
                                if (shouldValid) { // 文档无变化，签名域完整。
                                    promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.not.been.changed.since.the.current.document.is.verified.valid");
                                } else { // 文档无变化，签名域不完整。
                                    promptMessage = MessageLocalization.getComposedMessage("Pdf.Document.has.been.changed.or.damaged.since.the.current.certificate.is.applied");
                                }
                            }
                        }

                        // At these levels only a failed PKCS#7 check can lower the overall flag.
                        this.isPKCS7Valid = this.isPKCS7Valid && shouldValid;

                        proceedingWithVerifyingPKCS7 = preVP.proceedingWithVerifyingPKCS7(
                                certificationLevel,
                                name,
                                pdfX509Certificate,
                                pkcs7,
                                fieldPositionList,
                                coveredByteRange,
                                promptMessage,
                                signatureOrder,
                                coveredValid,
                                shouldValid
                        );
                        if (!proceedingWithVerifyingPKCS7) {
                            return isPKCS7Valid;
                        }
                        break;
                    default:
                        // Any other /P value, such as 4, is rejected; the catch below sets the
                        // flag to false before rethrowing.
                        throw new GeneralSecurityException("Not support certification level: " + certificationLevel);
                }
            }

        } catch (Exception e) {
            // A verification that did not finish leaves the document not valid.
            isPKCS7Valid = false;
            // Rethrowing the caught Exception fits the narrow throws clause because Java's precise
            // rethrow lets only PKIException, GeneralSecurityException and unchecked exceptions
            // through from this try.
            throw e;
        } finally {
            if (null != pdfReader) {
                // Closes the caller's reader on every path, including early returns from the
                // callback.
                pdfReader.close();
            }
        }

        // Reached only after every field was visited; true only if each field's shouldValid was
        // true.
        return isPKCS7Valid;
    }

    /**
     * Called once per signature field, in document order, by the callback overload of verifyPKCS7
     * after that field's verdict is settled and folded into the overall flag; the return value
     * decides whether the next field is checked.
     */
    public static abstract class PreProceedingWithVerifyingPKCS7 {

        /**
         * promptMessage comes from MessageLocalization keys; coveredValid is the raw PKCS#7
         * result, while shouldValid also applies the certification-level and form-field rules.
         */
        public abstract boolean proceedingWithVerifyingPKCS7(
                int certificationLevel, // 认证级别	0：非认证	1：不允许修改文档	2：允许填写表单	3：允许填写表单和标注
                String signatureName, // 签名域名称
                PdfX509Certificate pdfX509Certificate, // 数字证书
                PdfPKCS7 pdfPKCS7, // 签名域的PKCS7
                List<AcroFields.FieldPosition> fieldPositionList, // 签名域在文档中的坐标信息
                PdfArray coveredByteRangePdfArray,// 签名覆盖的字节范围
                String promptMessage, // 提示信息
                int signatureOrder,// 签名域在文档中的顺序位置
                boolean coveredValid,// 覆盖部分的PKCS7验签是否有效
                boolean shouldValid// 签名域是否应有效
        );

    }
}
