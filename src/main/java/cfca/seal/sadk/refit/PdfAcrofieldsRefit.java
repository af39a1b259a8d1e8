package cfca.seal.sadk.refit;

import cfca.com.itextpdf.text.Document;
import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.pdf.AcroFields;
import cfca.com.itextpdf.text.pdf.BaseFont;
import cfca.com.itextpdf.text.pdf.PdfAnnotation;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.PdfStamper;
import cfca.com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * 编辑pdf表单的类
 *
 */
public class PdfAcrofieldsRefit {
    /**
     * 编辑pdf文件的pdfReader
     */
    private PdfReader reader;
    /**
     * 经过编辑处理后pdf文件的流
     */
    private OutputStream os;
    /**
     * 编辑pdf 文件的主要类
     */
    private PdfStamper pdfStamper;
    /**
     * 编辑pdf Acrofields 的主要类
     */
    private AcroFields acrofields;
    /**
     * Set in both modes: from the stamper when a reader exists, otherwise from
     * PdfWriter.getInstance. It is null until setAppend or setAppendAndAppearance runs.
     */
    private PdfWriter pdfWriter;
    /**
     * Only setAppend reads this, and nothing in this class assigns it, so setAppend always passes
     * false.
     */
    private boolean appearance = false;
    /**
     * Only used in new-document mode, when reader is null.
     */
    private Document document;

    /**
     * @param reader pdf阅读器，必须已指定密码，如果有证书则保证已选择证书；为null时新建文档
     * @param os     经处理后pdf输出流
     */
    public PdfAcrofieldsRefit(PdfReader reader, OutputStream os) {
        this.reader = reader;
        this.os = os;
    }

    /**
     * 设置追加模式
     *
     * @param append       是否追加
     * @throws DocumentException 当创建文档失败时抛出
     * @throws IOException       当pdfReader解析流失败的时候，此异常会被抛出
     */
    public void setAppend(boolean append) throws DocumentException, IOException {
        // Uses the stored appearance flag, which stays false, so appearances are not regenerated
        // by the viewer.
        setAppendAndAppearance(append, this.appearance);
    }

    /**
     * 设置追加模式
     *
     * @param append       boolean，是否追加
     * @param appearance   boolean，是否自动生成域外观
     * @throws DocumentException 当创建文档失败时抛出
     * @throws IOException       当pdfReader解析流失败的时候，此异常会被抛出
     */
    public void setAppendAndAppearance(boolean append, boolean appearance) throws DocumentException, IOException {
        //修改模式
        if (null != reader) {
            // The (char) 0 version keeps the source PDF version. With append true, changes are
            // written as an incremental revision after the original bytes instead of rewriting the
            // file.
            pdfStamper = new PdfStamper(reader, os, (char) 0, append);
            pdfWriter = pdfStamper.getWriter();
            // Asks the viewer to regenerate field appearances itself.
            pdfWriter.getAcroForm().setNeedAppearances(appearance);
            // Only modify mode sets pdfStamper and acrofields. With a null reader, the flattening,
            // field and font methods below fail with NullPointerException.
            acrofields = pdfStamper.getAcroFields();
        } else {//新建模式
            document = new Document();
            // The writer must be attached before document.open(), because opening the document is
            // what starts the file on its writers.
            pdfWriter = PdfWriter.getInstance(document, os);
            document.open();
            pdfWriter.getAcroForm().setNeedAppearances(appearance);
        }
    }

    /**
     * 设置文档的所有表单域平铺
     *
     * @param flattening boolean ,是否全平铺
     */
    public void setFormFlattening(boolean flattening) {
        // Flattening is applied when close() writes the stamper.
        this.pdfStamper.setFormFlattening(flattening);
    }

    /**
     * 设定部分表单域平铺
     *
     * @param partialFlattening 欲平铺的表单域名
     */
    public void setPartialFlattening(String[] partialFlattening) {
        // Each name is queued on the stamper, and in iText these only take effect together with
        // setFormFlattening(true). A null array throws.
        int len = partialFlattening.length;
        for (int i = 0; i < len; i++) {
            this.pdfStamper.partialFormFlattening(partialFlattening[i]);
        }
    }

    /**
     * 由提供的map填充表单项内容信息
     *
     * @param fieldMap 欲修改的表单域名称及值
     * @throws IOException           会被抛出，当写pdf流失败
     * @throws DocumentException 当流无法访问
     */
    public void setFieldMap(Map<String, String> fieldMap) throws IOException, DocumentException {
        String name = null;
        String value = null;
        // Fields are set in the map's iteration order, and an empty map changes nothing. The
        // boolean from setField is not checked, so a name with no matching field is passed over
        // without error.
        Iterator<String> iter = fieldMap.keySet().iterator();
        while (iter.hasNext()) {
            name = iter.next();
            value = fieldMap.get(name);
            this.acrofields.setField(name, value);
        }
    }

    /**
     * 根据域名改变域中某些属性
     * <p/>
     * 目前提供的名称有:
     * - "textfont" (BaseFont); fields with the original font substitutions.<p>
     * - "textcolor" (java.awt.Color); normal text color; renaming "textcolorsubstitution"
     * - "textsize" (java.lang.Float); text size; renaming "textsizesubstitution"<p>
     * 用于TextField和ComboBox:
     * - "bgcolor" (java.awt.Color); background color<p>
     * 用于TextField和ComboBox:
     * - "bordercolor" (java.awt.Color); border color<p>
     * 用于pushbuttons:
     * - "bgcolor" (java.awt.Color); background color
     * - "bordercolor" (java.awt.Color); border color
     * - "textcolor" (java.awt.Color); normal text color<p>
     * 用于pushbuttons:
     * - "normalicon" (java.lang.Image); use this icon instead<p>
     * 列表字段:
     * - "topfirst" (java.lang.String); element that will be displayed as the first fully visible element in the list.
     *
     * @param field 表单域名称
     * @param name  域属性名称
     * @param value 域属性值，具体参考上面的noted
     * @param inst  域名的位置，如果为null代表所有业务
     * @return boolean
     */
    public boolean setFieldProperty(String field, String name, Object value, int[] inst) {
        // false means the field or property name was not found. A null inst applies the change to
        // every widget of the field.
        return this.acrofields.setFieldProperty(field, name, value, inst);
    }

    /**
     * 根据域名改变域中整型属性
     * <p/>
     * 目前提供的名称有:
     * - "flags" (java.lang.Integer)<p>
     * 表单域通用标志:
     * - PdfFormField.FF_READ_ONLY
     * - PdfFormField.FF_REQUIRED
     * - PdfFormField.FF_NO_EXPORT<p>
     * 文本域的其他标志:
     * - PdfFormField.FF_MULTILINE
     * - PdfFormField.FF_PASSWORD
     * - PdfFormField.FF_FILESELECT
     * - PdfFormField.FF_COMB<p>
     * 列表框标志:
     * - PdfFormField.FF_MULTISELECT<p>
     * 选择域标志:
     * - PdfFormField.FF_NOTOGGLETOOFF
     * - PdfFormField.FF_RADIO
     * - PdfFormField.FF_PUSHBUTTON
     * - PdfFormField.FF_RADIOSINUNISON<p>
     * 作为pdf extra的标志:
     * - "setfflags" ; 设置表单域标志位, e.g. Integer 3 sets bits PdfFormField.FF_READ_ONLY and PdfFormField.FF_REQUIRED
     * - "clrfflags" ; 不设置表单域标志位, pdf=pdf&~value<p>
     * - "setflags" ; 设置文本域标志位, e.g. Integer 3 sets bits PdfFormField.FF_READ_ONLY and PdfFormField.FF_REQUIRED
     * - "clrflags" ; 不设置文本域标志位, pdf=pdf&~value
     * - "fflags" ; direct setting of the field flags (attention!)
     * - "flags" ; direct setting (attention!)
     * - "setandfflags" ; pdf=(pdf&value1)
     * - "clrandfflags" ; pdf=(pdf&~value2)<p>
     * - "setorfflags" ; pdf=(pdf|value1)
     * - "clrorfflags" ; pdf=(pdf&~value2)
     *
     * @param field 领域名称
     * @param name  属性名称
     * @param value 属性值，具体值参考上面的noted
     * @param inst  域名的位置，如果为null代表所有业务
     * @return 如果为真，则该属性存在(and it was processed)
     */
    public boolean setFieldProperty(String field, String name, int value, int[] inst) {
        return this.acrofields.setFieldProperty(field, name, value, inst);
    }

    /**
     * 添加可用于所有自定义字体的字体。默认情况下，它是可用于系统字体和当前的字段集中的字体。
     *
     * @param font BaseFont
     */
    public void addSubstitutionFont(BaseFont font) {
        this.acrofields.addSubstitutionFont(font);
    }

    /**
     * 添加评论行的工具
     *
     * @param annot PdfAnnotation annot
     * @param page  int 第几页，从１开始
     * @throws DocumentException 如果page<1或page>reader.getNumberOfPages()
     */
    public void addAnnotation(PdfAnnotation annot, int page) throws DocumentException {
        // Works in both modes, but only after setAppend or setAppendAndAppearance has created
        // pdfWriter.
        this.pdfWriter.addAnnotation(annot, page);
    }

    /**
     * 获取pdfWriter
     *
     * @return 获取PdfWriter
     */
    public PdfWriter getWriter() {
        return this.pdfWriter;
    }

    /**
     * 关闭此实例
     * @throws DocumentException 如果不能刷新文档
     * @throws IOException 如果输出流有问题
     */
    public void close() throws DocumentException, IOException {
        // A stamper takes precedence over a document. With neither, as before setAppend, close
        // does nothing. The reader is not closed here.
        if (null != this.pdfStamper) {
            this.pdfStamper.close();
        } else if (null != this.document) {
            this.document.close();
        }
    }
}
