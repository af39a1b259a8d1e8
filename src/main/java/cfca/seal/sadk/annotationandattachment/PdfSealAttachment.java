package cfca.seal.sadk.annotationandattachment;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.pdf.PRStream;
import cfca.com.itextpdf.text.pdf.PdfArray;
import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfFileSpecification;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.PdfStamper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 印章附件实现
 *
 */

public class PdfSealAttachment {

    /**
     * 读附件
     *
     * @param pdfReader PDF读取对象
     * @param attachFileDisplay 文件显示名
     * @return 附件内容 当附件不存在时，返回null
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public byte[] readAttachment(PdfReader pdfReader, String attachFileDisplay) throws IOException, DocumentException {
        // Reads an embedded file from the document-level EmbeddedFiles name tree, not from page
        // annotations. Once this check passes, the reader is closed on every exit.
        if (attachFileDisplay == null || attachFileDisplay.length() == 0) {
            throw new DocumentException("attachFIleCaption can not be null!!!");
        }
        try {
            // The lookup follows Catalog, then Names, then EmbeddedFiles, then Names. If any level
            // is missing there are no attachments, and null is returned.
            PdfDictionary pdfDictionary = pdfReader.getCatalog();
            PdfDictionary names = pdfDictionary.getAsDict(PdfName.NAMES);
            if (names == null) {
                return null;
            }
            PdfDictionary embeddedFiles = names.getAsDict(PdfName.EMBEDDEDFILES);
            if (embeddedFiles == null) {
                return null;
            }
            // In a name tree's Names array, keys and values alternate: [name1, spec1, name2,
            // spec2, ...].
            PdfArray filearray = embeddedFiles.getAsArray(PdfName.NAMES);
            if (filearray == null) {
                return null;
            }
            int size = filearray.size();
            PdfDictionary fileSpec;
            for (int i = 0; i < size; i++) {
                fileSpec = filearray.getAsDict(i);
                // The key strings are not dictionaries, so getAsDict returns null for them and
                // they are skipped. Only the file specifications are compared.
                if (fileSpec == null) {
                    continue;
                }
                // The match is made on the specification's UF entry, or its F entry where UF is
                // absent, not on the key string that precedes it.
                String key = fileSpec.getAsString(fileSpec.getAsString(PdfName.UF) != null ? PdfName.UF : PdfName.F).toUnicodeString();
                if (attachFileDisplay.equals(key)) {
                    // The first match decides the result. If that specification has no EF
                    // dictionary, null is returned.
                    PdfDictionary ef = fileSpec.getAsDict(PdfName.EF);
                    if (ef != null) {
                        // getStreamBytes applies the stream's filters, so the decoded file content
                        // is returned. The UF stream is read, or the F stream where UF is absent.
                        return PdfReader.getStreamBytes((PRStream) ef.getAsStream(ef.getAsStream(PdfName.UF) != null ? PdfName.UF : PdfName.F));
                    }
                    else {
                        return null;
                    }
                }
            }

            return null;
        } finally {
            if (pdfReader != null) {
                pdfReader.close();
            }
        }
    }

    /**
     * 读取附件
     *
     * @param inputStream 输入流
     * @param attachFileDisplay 文件显示名
     * @return 附件内容 当附件不存在时，返回null
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public byte[] readAttachment(InputStream inputStream, String attachFileDisplay)
            throws IOException, DocumentException {
        // The reader is closed by the reader overload.
        PdfReader pdfReader = new PdfReader(inputStream);
        return readAttachment(pdfReader, attachFileDisplay);
    }


    /**
     * 读附件
     *
     * @param filePath PDF文件路径
     * @param attachFileDisplay 文件显示名
     * @return 附件内容 当附件不存在时，返回null
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public byte[] readAttachment(String filePath, String attachFileDisplay) throws IOException, DocumentException {
        // Delegates through the stream version.
        return readAttachment(new FileInputStream(filePath), attachFileDisplay);
    }

    /**
     * 创建附件
     *
     * @param pdfReader PDF读取对象
     * @param os 输出流
     * @param attachContentBytes 文件附件内容
     * @param attachFilePath 附件路径
     * @param attachFileDisplay 附件显示名
     * @throws DocumentException 文档异常
     * @throws IOException I/O异常
     */
    public void createAttachment(PdfReader pdfReader,
                                 OutputStream os,
                                 byte[] attachContentBytes,
                                 String attachFilePath,
                                 String attachFileDisplay)
            throws DocumentException, IOException {

        PdfStamper pdfStamper = null;
        try {
            // The file specification must be built against this stamper's writer so that the
            // embedded bytes reach the output. The output is complete only after close.
            pdfStamper = new PdfStamper(pdfReader, os);

            PdfFileSpecification pdfFileSpecification = PdfFileSpecification.fileEmbedded(pdfStamper.getWriter(),
                    attachFilePath, attachFileDisplay, attachContentBytes);
            // attachFileDisplay is both the display name in the specification and the name under
            // which the file is listed in the document.
            pdfStamper.addFileAttachment(attachFileDisplay, pdfFileSpecification);
        } finally {
            if (pdfStamper != null) {
                pdfStamper.close();
            }
        }

    }

    /**
     * 创建附件
     *
     * @param srcFilePath 源文件路径
     * @param destFilePath 目标文件路径
     * @param attachContentBytes 附件内容
     * @param attachFilePath 附件路径
     * @param attachFileDisplay 附件显示名
     * @throws DocumentException 文档异常
     * @throws IOException I/O异常
     */
    public void createAttachment(String srcFilePath,
                                 String destFilePath,
                                 byte[] attachContentBytes,
                                 String attachFilePath,
                                 String attachFileDisplay)
            throws DocumentException, IOException {
		// Opens both files and delegates to the stream version; both are closed on every exit.
		try (InputStream is = new FileInputStream(srcFilePath); OutputStream os = new FileOutputStream(destFilePath)) {
			createAttachment(is, os,attachContentBytes,attachFilePath,attachFileDisplay);
		}
    }

    /**
     * 创建附件
     *
     * @param is 输入流
     * @param os 输出流
     * @param attachContentBytes 附件内容
     * @param attachFilePath 附件路径
     * @param attachFileDisplay 附件显示名
     * @throws DocumentException 文档异常
     * @throws IOException I/O异常
     */
    public void createAttachment(InputStream is,
                                 OutputStream os,
                                 byte[] attachContentBytes,
                                 String attachFilePath,
                                 String attachFileDisplay)
            throws DocumentException, IOException {

        // Same as the reader version, but it builds the reader from the input stream first.
        PdfReader pdfReader = null;
        PdfStamper pdfStamper = null;
        try {
            pdfReader = new PdfReader(is);
            pdfStamper = new PdfStamper(pdfReader, os);

            PdfFileSpecification pdfFileSpecification = PdfFileSpecification.fileEmbedded(pdfStamper.getWriter(),
                    attachFilePath, attachFileDisplay, attachContentBytes);
            pdfStamper.addFileAttachment(attachFileDisplay, pdfFileSpecification);
        } finally {
            if (pdfStamper != null) {
                pdfStamper.close();
            }
        }
    }
}
