package cfca.seal.sadk.annotationandattachment;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.PRStream;
import cfca.com.itextpdf.text.pdf.PdfAnnotation;
import cfca.com.itextpdf.text.pdf.PdfArray;
import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.PdfStamper;
import cfca.com.itextpdf.text.pdf.PdfString;
import cfca.com.itextpdf.text.pdf.TextField;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 印章注解实现
 *
 */

public class PdfSealAnnotation {

    /**
     * 创建隐藏文本域
     *
     * @param is 输入流
     * @param os 输出流
     * @param page 页码
     * @param fieldName 域名
     * @param fieldValue 域值
     * @throws DocumentException 文档异常
     * @throws IOException I/O异常
     */
    public void createHiddenTextField(InputStream is,
                                             OutputStream os,
                                             int page,
                                             String fieldName,
                                             String fieldValue)
            throws DocumentException, IOException {
        // Writes a text field with no area onto one page of a copy of the PDF. page is a 1-based
        // page number. The output is complete only after the stamper is closed, and the finally
        // block closes it whenever it was created.
        PdfReader pdfReader = null;
        PdfStamper pdfStamper = null;
        try {
            pdfReader = new PdfReader(is);
            pdfStamper = new PdfStamper(pdfReader, os);
            // Both corners sit at the origin, so the field has zero width and height and shows
            // nothing on the page. Its value is still stored in the field.
            Rectangle rectangle = new Rectangle(0F, 0F);
            // The field is built against the stamper's writer so that its objects are written into
            // the output stream.
            TextField field = new TextField(pdfStamper.getWriter(), rectangle, fieldName);
            field.setText(fieldValue);
            pdfStamper.addAnnotation(field.getTextField(), page);
        } finally {
            if (pdfStamper != null) {
                pdfStamper.close();
            }
        }
    }
    

    /**
     * 创建隐藏文本域
     *
     * @param srcFilePath 源文件路径
     * @param destFilePath 目标文件路径
     * @param page 页码
     * @param fieldName 域名
     * @param fieldValue 域值
     * @throws DocumentException 文档异常
     * @throws IOException I/O异常
     */
    public void createHiddenTextField(String srcFilePath,
                                      String destFilePath,
                                      int page,
                                      String fieldName,
                                      String fieldValue)
            throws DocumentException, IOException {
		// Opens both files and hands them to the stream version, which does the work. Both are
		// closed on every exit.
		try (InputStream is = new FileInputStream(srcFilePath); OutputStream os = new FileOutputStream(destFilePath)) {
			createHiddenTextField(is, os,page,fieldName,fieldValue);
		}

    }

    /**
     * 创建隐藏文本域
     *
     * @param pdfReader PDF读取对象
     * @param os 输出流
     * @param page 页码
     * @param fieldName 域名
     * @param fieldValue 域值
     * @throws DocumentException 文档异常
     * @throws IOException I/O异常
     */
    public void createHiddenTextField(PdfReader pdfReader,
                                      OutputStream os,
                                      int page,
                                      String fieldName,
                                      String fieldValue)
            throws DocumentException, IOException {
        // Same as the stream version, but it works on a reader the caller has already opened.
        PdfStamper pdfStamper = null;
        try {
            pdfStamper = new PdfStamper(pdfReader, os);
            Rectangle rectangle = new Rectangle(0F, 0F);
            TextField field = new TextField(pdfStamper.getWriter(), rectangle, fieldName);
            field.setText(fieldValue);
            pdfStamper.addAnnotation(field.getTextField(), page);
        } finally {
            if (pdfStamper != null) {
                pdfStamper.close();
            }
        }
    }

    /**
     * 读取隐藏文本域
     *
     * @param pdfReader PDF读取对象
     * @param fieldName 域名
     * @param page 页码
     * @return null 当fieldName的值不存在时
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public String readHiddenTextField(PdfReader pdfReader, String fieldName, int page)
            throws IOException, DocumentException {
        // An empty name is rejected here, even though readTextFields would accept one and return
        // every field.
        if (fieldName == null || fieldName.length() == 0) {
            throw new DocumentException("fieldName can not be null!!!");
        }
        // Page -1 scans every page. A page of 0, or any other negative page, throws inside
        // readTextFields.
        ArrayList<HashMap<String, String>> list = readTextFields(pdfReader, fieldName, page);
        if (list != null && list.size() > 0) {
            return list.get(0).get(fieldName);
        } else {
            return null;
        }
    }

    /**
     * 读取隐藏文本域
     *
     * @param inputStream 输入流
     * @param fieldName 域名
     * @param page 页码
     * @return null 当fieldName的值不存在时
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public String readHiddenTextField(InputStream inputStream, String fieldName, int page)
            throws IOException, DocumentException {
        // The reader built here is closed by readTextFields before this returns.
        PdfReader pdfReader = new PdfReader(inputStream);
		return readHiddenTextField(pdfReader,fieldName,page);
    }

    /**
     * 读取隐藏文本域
     * 
     * @param filePath
     *            PDF文件路径
     * @param fieldName 域名
     * @param page
     *            页码 -1表示读取filePath指定PDF文件的所有页
     * @return null 当fieldName的值不存在时
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public String readHiddenTextField(String filePath, String fieldName, int page)
            throws IOException, DocumentException {
        // Delegates through the stream version.
        return readHiddenTextField(new FileInputStream(filePath), fieldName, page);
    }

    /**
     * 读取文本域
     * 
     * @param pdfReader PdfReader对象
     * @param fieldName 域名 当为空时，读取page页的所有注解
     * @param page
     *            页码 -1表示读取PDF文件的所有页
     * @return 字段映射表 找到fieldName时只包含该域，否则包含读到的所有域；
     *         域没有值时，HashMap中该域名对应的值为null
     * 
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public ArrayList<HashMap<String, String>> readTextFields(PdfReader pdfReader, String fieldName, int page)
            throws IOException, DocumentException {
        // Collects name/value pairs from annotations that carry a T string. Each pair is its own
        // single-entry map. The reader is closed on every exit, so a reader passed in by the
        // caller cannot be used again afterwards.
        try {
            ArrayList<HashMap<String, String>> fields = new ArrayList<HashMap<String, String>>();

            // A positive page scans only that page, -1 scans every page, and anything else throws.
            // For example, page 3 gives start 3 and stop 3, while page -1 on a 5-page file gives 1
            // to 5.
            int pageNumStartPos = 1;
            int pageNumStopPos = pdfReader.getNumberOfPages();
            if (page > 0) {
                pageNumStartPos = page;
                pageNumStopPos = page;
            } else if (-1 == page) {
                pageNumStartPos = 1;
                pageNumStopPos = pdfReader.getNumberOfPages();
            } else {
                throw new DocumentException("page must be -1 or positive!");
            }
            for (int pageNum = pageNumStartPos; pageNum <= pageNumStopPos; pageNum++) {

                // Pages without an Annots array have nothing to read.
                PdfArray annots = pdfReader.getPageN(pageNum).getAsArray(PdfName.ANNOTS);
                if (annots == null) {
                    continue;
                }

                int size = annots.size();
                for (int index = 0; index < size; ++index) {

                    PdfDictionary annot = annots.getAsDict(index);
                    // getAsString yields null when the key is absent or is not a string. So
                    // annotations without a string T are skipped, and a V of another type is
                    // stored as a null value.
                    PdfString pdfFieldName = annot.getAsString(PdfName.T);
                    PdfString pdffieldValue = annot.getAsString(PdfName.V);
                    if (pdfFieldName == null) {
                        continue;
                    }
                    // toUnicodeString decodes the text string, whether it is in PDFDocEncoding or
                    // UTF-16.
                    String key = pdfFieldName.toUnicodeString();
                    // When no name is given, or this annotation has a different name, the pair is
                    // kept and the scan goes on.
                    if (fieldName == null || fieldName.length() <= 0 || !(fieldName.equals(key))) {
                        HashMap<String, String> field = new HashMap<String, String>();
                        if (pdffieldValue != null) {
                            field.put(key, pdffieldValue.toUnicodeString());
                        } else {
                            field.put(key, null);
                        }
                        fields.add(field);
                        continue;
                    }
                    // The first annotation whose name equals fieldName ends the scan, and the
                    // returned list holds only this entry.
                    HashMap<String, String> field = new HashMap<String, String>();
                    if (pdffieldValue != null) {
                        field.put(key, pdffieldValue.toUnicodeString());
                    } else {
                        field.put(key, null);
                    }
                    fields.clear();
                    fields.add(field);
                    return fields;
                }
            }
            return fields;
        } finally {
            if (pdfReader != null) {
                pdfReader.close();
            }
        }
    }

    /**
     * 获取文本域
     * 
     * @param is 输入流
     * @param fieldName 域名 当为空时，读取page页的所有注解
     * @param page
     *            页码 -1表示读取PDF文件的所有页
     * @return 字段映射表 找到fieldName时只包含该域，否则包含读到的所有域；
     *         域没有值时，HashMap中该域名对应的值为null
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public ArrayList<HashMap<String, String>> readTextFields(InputStream is, String fieldName, int page)
            throws IOException, DocumentException {
		// The reader is closed by the reader overload.
		PdfReader pdfReader = new PdfReader(is);
		return readTextFields(pdfReader,fieldName,page);
    }

    /**
     * 获取文本域
     * 
     * @param filePath
     *            PDF文件路径
     * @param fieldName 域名 当为空时，读取page页的所有注解
     * @param page
     *            页码 -1表示读取filePath指定PDF文件的所有页
     * @return 字段映射表 找到fieldName时只包含该域，否则包含读到的所有域；
     *         域没有值时，HashMap中该域名对应的值为null
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public ArrayList<HashMap<String, String>> readTextFields(String filePath, String fieldName, int page)
            throws IOException, DocumentException {
        // Delegates through the stream version.
        return readTextFields(new FileInputStream(filePath), fieldName, page);

    }

    /**
     * 读取文件附件注解的内容
     * 
     * @param pdfReader
     *            PdfReader对象
     * @param attachFileCaption 附件的名称 不能为null或者 ""
     * @param page
     *            页码 -1表示读取PDF文件的所有页
     * @return 如果存在附件，则返回附件的内容 否则返回null
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public byte[] readFileAttachmentAnnotation(PdfReader pdfReader, String attachFileCaption, int page)
            throws IOException, DocumentException {
        // A caption is required here, because only a single attachment is looked up.
        if (attachFileCaption == null || attachFileCaption.length() == 0) {
            throw new DocumentException("fieldName can not be null or empty string!");
        }
        try {
            // Uses the same page rule as readTextFields: a positive page, or -1 for all pages.
            int pageNumStartPos = 1;
            int pageNumStopPos = pdfReader.getNumberOfPages();
            if (page > 0) {
                pageNumStartPos = page;
                pageNumStopPos = page;
            } else if (-1 == page) {
                pageNumStartPos = 1;
                pageNumStopPos = pdfReader.getNumberOfPages();
            } else {
                throw new DocumentException("page must be -1 or positive!");
            }
            for (int pageNum = pageNumStartPos; pageNum <= pageNumStopPos; pageNum++) {

                PdfArray annots = pdfReader.getPageN(pageNum).getAsArray(PdfName.ANNOTS);
                if (annots == null) {
                    continue;
                }
                int size = annots.size();
                PdfDictionary fs = null;
                PdfDictionary annot = null;
                for (int index = 0; index < size; ++index) {
                    annot = annots.getAsDict(index);
                    // Only FileAttachment annotations are considered; every other annotation type
                    // is skipped.
                    if (!PdfName.FILEATTACHMENT.equals(annot.getAsName(PdfName.SUBTYPE))) {
                        continue;
                    }
                    // FS holds the file specification. Its UF entry is the Unicode file name that
                    // is compared with attachFileCaption; without UF, its F entry is compared.
                    fs = annot.getAsDict(PdfName.FS);
                    if (fs == null) {
                        continue;
                    }
                    String key = fs.getAsString(fs.getAsString(PdfName.UF) != null ? PdfName.UF : PdfName.F).toUnicodeString();
                    if (!attachFileCaption.equals(key)) {
                        continue;
                    }
                    // The first annotation whose name matches decides the result. If it has no EF
                    // dictionary, null is returned without looking at later annotations.
                    PdfDictionary ef = fs.getAsDict(PdfName.EF);
                    if (ef != null) {
                        // getStreamBytes applies the stream's filters, so the caller gets the
                        // decoded file content. Streams read from an existing document are
                        // PRStream instances, which is why the cast is needed. The UF stream is
                        // read, or the F stream where UF is absent.
                        return PdfReader.getStreamBytes((PRStream) ef.getAsStream(ef.getAsStream(PdfName.UF) != null ? PdfName.UF : PdfName.F));
                    }
                    else {
                        return null;
                    }

                }
            }
        } finally {
            if (pdfReader != null) {
                pdfReader.close();
            }
        }
        // Reached when no scanned page holds a matching attachment.
        return null;
    }

    /**
     * 读取文件附件注解的内容
     *
     * @param inputStream 输入流
     * @param attachFileCaption 附件的名称 不能为null或者 ""
     * @param page
     *            页码 -1表示读取PDF文件的所有页
     * @return 如果存在附件，则返回附件的内容 否则返回null
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public byte[] readFileAttachmentAnnotation(InputStream inputStream, String attachFileCaption, int page)
            throws IOException, DocumentException {
        // The reader is closed by the reader overload.
        PdfReader pdfReader = new PdfReader(inputStream);
        return readFileAttachmentAnnotation(pdfReader, attachFileCaption, page);
    }

    /**
     * 读取文件附件注解的内容
     *
     * @param filePath PDF文件路径
     * @param attachFileDisplay
     *            附件的名称 不能为null或者 ""
     * @param page
     *            页码 -1表示读取filePath指定PDF文件的所有页
     * @return 如果存在附件，则返回附件的内容 否则返回null
     * @throws IOException I/O异常
     * @throws DocumentException 文档异常
     */
    public byte[] readFileAttachmentAnnotation(String filePath, String attachFileDisplay, int page)
            throws IOException, DocumentException {
        // Delegates through the stream version.
        return readFileAttachmentAnnotation(new FileInputStream(filePath), attachFileDisplay, page);
    }

    /**
     * 创建文件附件
     * 
     * @param is 输入流
     * @param os 输出流
     * @param rect 坐标对象
     * @param page 页码
     * @param annotCommentString
     *            添加文件附件的时候注解的备注信息（注：和附件名字无关）
     * @param attachContentBytes 文件附件的内容
     * @param attachFilePath 文件附件的路径
     * @param attachFileDisplay 文件附件的显示名
     * @throws DocumentException 文档异常
     * @throws IOException I/O异常
     */
    public void createFileAttachmentAnnotation(InputStream is,
                                               OutputStream os,
                                               Rectangle rect,
                                               int page,
                                               String annotCommentString,
                                               byte[] attachContentBytes,
                                               String attachFilePath,
                                               String attachFileDisplay)
            throws DocumentException, IOException {

        PdfReader pdfReader = null;
        PdfStamper pdfStamper = null;
        try {
            pdfReader = new PdfReader(is);
            pdfStamper = new PdfStamper(pdfReader, os);
            		// Embeds attachContentBytes in an annotation placed inside rect.
            		// annotCommentString is the annotation's note, and attachFileDisplay is the
            		// file name shown for the attachment.
            		PdfAnnotation annotation = PdfAnnotation.createFileAttachment(pdfStamper.getWriter(),
											rect, annotCommentString, attachContentBytes,
											attachFilePath, attachFileDisplay);
			// page is 1-based, and the annotation is added only to that page.
			pdfStamper.addAnnotation(annotation, page);
        } finally {
            if (pdfStamper != null) {
                pdfStamper.close();
            }
        }
    }

    /**
     * 创建文件附件
     *
     * @param srcFilePath 源文件路径
     * @param destFilePath 目标文件路径
     * @param rect 坐标对象
     * @param page 页码
     * @param annotCommentString
     *            添加文件附件的时候注解的备注信息（注：和附件名字无关）
     * @param attachContentBytes 文件附件的内容
     * @param attachFilePath 文件附件的路径
     * @param attachFileDisplay 文件附件的显示名
     * @throws FileNotFoundException 文件未找到异常
     * @throws DocumentException 文档异常
     * @throws IOException I/O异常
     */
    public void createFileAttachmentAnnotation(String srcFilePath,
                                               String destFilePath,
                                               Rectangle rect,
                                               int page,
                                               String annotCommentString,
                                               byte[] attachContentBytes,
                                               String attachFilePath,
                                               String attachFileDisplay)
            throws FileNotFoundException, DocumentException, IOException {
    	// Opens both files and delegates to the stream version; both are closed on every exit.
    	try (InputStream is = new FileInputStream(srcFilePath); OutputStream os = new FileOutputStream(destFilePath)) {
    		createFileAttachmentAnnotation(is, os,rect,page,annotCommentString,
				attachContentBytes,attachFilePath,attachFileDisplay);
    	}

    }

    /**
     * 创建文件附件
     *
     * @param pdfReader pdf文档
     * @param os 输出流
     * @param rect 坐标对象
     * @param page 页码
     * @param annotCommentString
     *            添加文件附件的时候注解的备注信息（注：和附件名字无关）
     * @param attachContentBytes 文件附件的内容
     * @param attachFilePath 文件附件的路径
     * @param attachFileDisplay 文件附件的显示名
     * @throws DocumentException 文档异常
     * @throws IOException I/O异常
     */
    public void createFileAttachmentAnnotation(PdfReader pdfReader,
                                               OutputStream os,
                                               Rectangle rect,
                                               int page,
                                               String annotCommentString,
                                               byte[] attachContentBytes,
                                               String attachFilePath,
                                               String attachFileDisplay)
            throws DocumentException, IOException {

        PdfStamper pdfStamper = null;
        try {
            // Same as the stream version, but it works on a reader the caller has already opened.
            pdfStamper = new PdfStamper(pdfReader, os);
		    PdfAnnotation annotation = PdfAnnotation.createFileAttachment(pdfStamper.getWriter(),
					rect, annotCommentString, attachContentBytes,
					attachFilePath, attachFileDisplay);
			pdfStamper.addAnnotation(annotation, page);
        } finally {

            if (pdfStamper != null) {
                pdfStamper.close();
            }
        }
    }

}
