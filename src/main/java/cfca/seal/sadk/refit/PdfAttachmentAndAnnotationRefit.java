package cfca.seal.sadk.refit;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.PRStream;
import cfca.com.itextpdf.text.pdf.PdfAnnotation;
import cfca.com.itextpdf.text.pdf.PdfArray;
import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfFileSpecification;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.PdfStamper;
import cfca.com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 编辑附件和注释
 *
 */
public class PdfAttachmentAndAnnotationRefit {
    /**
     * 编辑pdf文件
     */
    private PdfReader reader;
    /**
     * 编辑后pdf 流信息
     */
    private OutputStream os;
    /**
     * 编辑pdf的主方法
     */
    private PdfStamper pdfStamper;
    private PdfWriter pdfWriter;
    private boolean appearance = false;

    /**
     * reader alone is enough for the get methods; os is needed only to edit through setAppend.
     */
    public PdfAttachmentAndAnnotationRefit(PdfReader reader, OutputStream os) {
        this.reader = reader;
        this.os = os;
    }

    /**
     * 设置追加模式
     *
     * @param append boolean，true表示追加
     * @throws DocumentException 当pdfReader为空的时候会被抛出
     * @throws IOException       当pdfReader解析流失败的时候，此异常会被抛出
     */
    public void setAppend(boolean append) throws DocumentException, IOException {
        setAppendAndAppearance(append, this.appearance);
    }

    /**
     * 设置追加模式，pdfReader和os都不为空时才进行编辑；只读取内容时无需调用
     *
     * @param append       boolean,true表示追加
     * @param appearance   boolean,是否自动生成域外观
     * @throws DocumentException 当pdfReader为空的时候会被抛出
     * @throws IOException       当pdfReader解析流失败的时候，此异常会被抛出
     */
    public void setAppendAndAppearance(boolean append, boolean appearance) throws DocumentException, IOException {
        //修改模式
        if (null != reader && null != os) {
            // (char) 0 keeps the source PDF version, and append true adds the edits as an
            // incremental revision.
            pdfStamper = new PdfStamper(reader, os, (char) 0, append);
            pdfWriter = pdfStamper.getWriter();
            pdfWriter.getAcroForm().setNeedAppearances(appearance);
        } else if (null == reader || null == os) {
            throw new DocumentException("need pdf document and os if refit document. Otherwise," +
                    "do not need call this method if just get something from it!");
        }
    }

    /**
     * 向pdf文件添加附件
     *
     * @param attachFilePath    String，如果attachContentBytes为空，则为附件文件路径
     * @param attachFileDisplay String，附件显示名
     * @param attachContentBytes byte[]，附件内容,如果为空，则从attachFilePath读取
     * @throws IOException 如果附件路径下无法读取附件内容则抛出此异常
     */
    public void addFileAttachment(String attachFilePath, String attachFileDisplay, byte[] attachContentBytes)
            throws IOException {
        // Needs pdfWriter, so setAppend must run first. Non-null attachContentBytes take
        // precedence over the path, and the file is registered in the document's EmbeddedFiles
        // under attachFileDisplay.
        PdfFileSpecification pdfFileSpecification = PdfFileSpecification.fileEmbedded(this.pdfWriter, attachFilePath,
                attachFileDisplay, attachContentBytes);
        pdfStamper.addFileAttachment(attachFileDisplay, pdfFileSpecification);
    }

    /**
     * 获取固定某一个附件的内容，若有多个同名附件，返回第一个
     *
     * @param attachFileDisplay String，为空抛出异常
     * @return byte[]，若无附件，则返回null
     * @throws DocumentException 当attachFileDisplay为null或为empty的时候会被抛出此异常
     * @throws IOException       当读取附件流失败的时候会被抛出
     */
    public byte[] getFileAttachment(String attachFileDisplay) throws DocumentException, IOException {
        if (attachFileDisplay == null || attachFileDisplay.length() == 0) {
            throw new DocumentException("attachFIleCaption can not be null!!!");
        }
        // Reads the source catalog through reader, so this works without setAppend. It only sees
        // attachments already in the input, not ones added on this instance.
        PdfDictionary rootDictionary = reader.getCatalog();
        PdfDictionary namesDictionary = rootDictionary.getAsDict(PdfName.NAMES);
        if (namesDictionary == null) {
            return null;
        }
        PdfDictionary embeddedDictionary = namesDictionary.getAsDict(PdfName.EMBEDDEDFILES);
        if (embeddedDictionary == null) {
            return null;
        }
        // Only the root node's Names array is searched. A name tree split into Kids is not
        // followed and also yields null.
        PdfArray pdfArray = embeddedDictionary.getAsArray(PdfName.NAMES);

        if (pdfArray == null) {
            return null;
        }
        // The Names array alternates key strings and file specification dictionaries. getAsDict
        // returns null for the strings, so only the dictionaries are checked.
        int size = pdfArray.size();
        for (int i = 0; i < size; i++) {
            PdfDictionary nameDictionary = pdfArray.getAsDict(i);
            if (nameDictionary != null) {
                // Matching uses the spec's /UF name, or its /F name where /UF is absent, not the
                // name-tree key.
                String key = nameDictionary.getAsString(nameDictionary.getAsString(PdfName.UF) != null ? PdfName.UF : PdfName.F).toUnicodeString();
                if (attachFileDisplay.equals(key)) {
                    PdfDictionary valueDictionary = nameDictionary.getAsDict(PdfName.EF);
                    if (valueDictionary != null) {
                        // getStreamBytes returns the decoded content of the /UF stream under /EF, or
                        // of the /F stream where /UF is absent.
                        return PdfReader.getStreamBytes((PRStream) valueDictionary.getAsStream(valueDictionary.getAsStream(PdfName.UF) != null ? PdfName.UF : PdfName.F));
                    }
                    // The first name match ends the search even without /EF, so a later duplicate
                    // is never tried.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 向pdf文件指定位置添加附件注释
     *
     * @param page              int，注释所在页码
     * @param rect              Rectangle，注释在pdf中指定页所占范围
     * @param annotCommentString String，注释内容
     * @param attachContentBytes byte[] ,附件内容，如果为空，则从attachFilePath读取
     * @param attachFilePath    String，附件路径
     * @param attachFileDisplay String，附件显示名
     * @throws IOException       当附件读取失败的时候，此异常会被抛出
     * @throws DocumentException 当添加注释失败的时候，此异常会被抛出
     */
    public void addFileAttachmentAnnotation(int page, Rectangle rect, String annotCommentString,
                                            byte[] attachContentBytes, String attachFilePath, String attachFileDisplay)
            throws IOException, DocumentException {

        // Uses pdfWriter, so setAppend must have run. The bytes win over attachFilePath when both
        // are given.
        PdfAnnotation pdfAnnotation = PdfAnnotation.createFileAttachment(pdfWriter, rect, annotCommentString,
                attachContentBytes, attachFilePath, attachFileDisplay);
        pdfStamper.addAnnotation(pdfAnnotation, page);
    }


    /**
     * 获取附件注释中显示名为attachFileDisplay的附件内容，若有多个同名附件，返回第一个
     *
     * @param attachFileDisplay String，附件显示名
     * @param page              int,-1代表全部检索，否则只检索某页
     * @return byte[] 内容,若无内容，则返回null
     * @throws IOException       当读取附件流失败的时候，抛出此异常
     * @throws DocumentException 当attachFileDisplay为null或empty，或page既不是-1也不是正数的时候会被抛出
     */
    public byte[] getFileAttachmentAnnotation(String attachFileDisplay, int page)
            throws IOException, DocumentException {
        if (attachFileDisplay == null || attachFileDisplay.length() == 0) {
            throw new DocumentException("fieldName can not be null or empty string!");
        }
        // page -1 scans from page 1 to the last page. A positive page narrows both bounds: page 3
        // gives i = 3 and numOfPages = 3, so one page is read. A positive page must not exceed the
        // page count.
        int i = 1;
        int numOfPages = reader.getNumberOfPages();
        if (page > 0) {
            i = page;
            numOfPages = page;
        } else {
            if (-1 != page) {
                throw new DocumentException("page must be -1 or positive!");
            }
        }
        for (; i <= numOfPages; i++) {
            PdfDictionary pdfDict = reader.getPageN(i);
            PdfArray array = pdfDict.getAsArray(PdfName.ANNOTS);
            if (array == null)
                continue;

            int sizeOfAnnots = array.size();
            for (int j = 0; j < sizeOfAnnots; j++) {
                PdfDictionary objDict = array.getAsDict(j);
                // Only /FileAttachment annotations count. A match then needs an /FS dictionary,
                // named and read by /UF or else /F, as in getFileAttachment.
                if (PdfName.FILEATTACHMENT.equals(objDict.getAsName(PdfName.SUBTYPE))) {
                    PdfDictionary nameDictionary = objDict.getAsDict(PdfName.FS);
                    if (nameDictionary != null) {
                        String key = nameDictionary.getAsString(nameDictionary.getAsString(PdfName.UF) != null ? PdfName.UF : PdfName.F).toUnicodeString();
                        if (attachFileDisplay.equals(key)) {
                            PdfDictionary valueDictionary = nameDictionary.getAsDict(PdfName.EF);
                            if (valueDictionary != null) {
                                return PdfReader.getStreamBytes((PRStream) valueDictionary
                                        .getAsStream(valueDictionary.getAsStream(PdfName.UF) != null ? PdfName.UF : PdfName.F));
                            }
                            // As in getFileAttachment, the first name match ends the search.
                            return null;
                        }
                    }
                }

            }
        }
        return null;
    }

    /**
     * 关闭此实例，同时关闭reader
     * @throws DocumentException 如果不能刷新文档
     * @throws IOException 如果输出流有问题
     */
    public void close() throws DocumentException, IOException {
        // The stamper closes first because writing it may still read from reader. This method also
        // closes the reader, so the instance must not be reused afterwards.
        if (pdfStamper != null) {
            pdfStamper.close();
        }
        if (reader != null) {
            reader.close();
        }
    }
}
