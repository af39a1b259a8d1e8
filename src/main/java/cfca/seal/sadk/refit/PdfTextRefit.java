/*
 * Finds a given text on PDF pages, paints rectangles over it, and can then write new text in the
 * same places, all through one PdfStamper that produces the edited PDF when close is called.
 * targetText runs LocationTextRefitStrategy over each searched page and merges the located
 * rectangles into a RefitLocationInfo. It also keeps one over- or under-content canvas per
 * matching page. placeText draws on those stored canvases, so it must follow targetText on the
 * same instance. eraseText re-parses and rewrites the content streams of the pages in a location
 * map, following Do operators into non-image XObjects.
 */
package cfca.seal.sadk.refit;

import cfca.com.itextpdf.text.BaseColor;
import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.pdf.BaseFont;
import cfca.com.itextpdf.text.pdf.ByteBuffer;
import cfca.com.itextpdf.text.pdf.IntHashtable;
import cfca.com.itextpdf.text.pdf.PRStream;
import cfca.com.itextpdf.text.pdf.PRTokeniser;
import cfca.com.itextpdf.text.pdf.PdfArray;
import cfca.com.itextpdf.text.pdf.PdfContentByte;
import cfca.com.itextpdf.text.pdf.PdfContentParser;
import cfca.com.itextpdf.text.pdf.PdfDictionary;
import cfca.com.itextpdf.text.pdf.PdfLiteral;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.PdfObject;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.PdfStamper;
import cfca.com.itextpdf.text.pdf.RandomAccessFileOrArray;
import cfca.com.itextpdf.text.pdf.parser.PdfReaderContentParser;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 编辑pdf 文本信息的类
 *
 */
public class PdfTextRefit {
    /**
     * 编辑pdf文件的stamper
     */
    private PdfStamper stamper;
    /**
     * Merged locations from the latest targetText call. A new object replaces it on every call,
     * and it is also the value that call returns.
     */
    private RefitLocationInfo refitLocationInfo;
    /**
     * Canvases of the latest targetText call, one per page of its location map, in that order;
     * each call starts from an empty list. Entry i is paired with the i-th key of the location
     * map, so placeText only works after targetText on this same instance.
     */
    private ArrayList<PdfContentByte> pdfContentByteList = new ArrayList<PdfContentByte>();

    /**
     * @param reader pdf阅读器,必须已指定密码，如果有证书则保证已选择证书
     * @param os     PDF文档输出流
     * @throws DocumentException 创建stamper失败时抛出
     * @throws IOException       读写pdf失败时抛出
     */
    public PdfTextRefit(PdfReader reader, OutputStream os) throws DocumentException, IOException {
        // The two-argument PdfStamper constructor rewrites the whole document rather than
        // appending an incremental update. Nothing reaches os until close.
        this.stamper = new PdfStamper(reader, os);
    }

    /**
     * 定位目标文字并用矩形覆盖
     *
     * @param page           页号，从1开始，-1代表所有页
     * @param isOverContent  true 绘制在内容上层，false 绘制在内容下层
     * @param targetText     目标文字,不能为空
     * @param strokeColor    擦掉目标文字时的矩形边框颜色，null代表白色
     * @param fillColor      擦掉目标文字时的矩形填充颜色，null代表白色
     * @throws DocumentException 编辑文档出错或未找到目标文字时抛出
     * @throws IOException       输入out流错误时抛出
     * @return RefitLocationInfo
     */
    public RefitLocationInfo targetText(int page,
                                        boolean isOverContent,
                                        String targetText,
                                        BaseColor strokeColor,
                                        BaseColor fillColor) throws IOException, DocumentException {
        // The parser reads the stamper's own reader, so the located coordinates belong to the same
        // pages the canvases will draw on.
        PdfReader reader = stamper.getReader();
        PdfReaderContentParser pdfReaderContentParser = new PdfReaderContentParser(reader);
        // This check comes before the reset below, so an empty target leaves the previous call's
        // locations and canvases untouched.
        if (targetText == null || targetText.length() == 0) {
            throw new DocumentException("target text can not be null or empty!");
        }
        refitLocationInfo = new RefitLocationInfo();
        pdfContentByteList.clear();
        //获取目标文字位置信息
        int numberOfPages = reader.getNumberOfPages();
        // Accepted values are -1 or 1..numberOfPages. For a 4-page file, 0, -2 and 5 are all
        // rejected.
        if (page != -1 && (page <= 0 || page > numberOfPages)) {
            throw new DocumentException("page must be -1 or positive page within the document!");
        }
        PdfContentByte pdfContentByte ;
        if (-1 != page) {
            // The strategy gets the page's rotation, presumably so its rectangles come out in that
            // page's coordinate space. The per-page result is merged into refitLocationInfo keyed
            // by page.
            RefitLocationInfo tmpRefittingLocationInfo = pdfReaderContentParser.processContent(page,
                    new LocationTextRefitStrategy(targetText, page, reader.getPageRotation(page))).getResultantRefitWord();
            refitLocationInfo.addRefitLocationInfo(tmpRefittingLocationInfo);
            // Over-content paints above the existing page content, so the fill hides the text.
            // Under-content paints before it, so the page's own drawing lies on top.
            if (isOverContent) {
                pdfContentByte = stamper.getOverContent(page);
            } else {
                pdfContentByte = stamper.getUnderContent(page);
            }
            // In single-page mode the canvas is taken before knowing whether anything matched. A
            // miss is only caught by the size check below.
            pdfContentByteList.add(pdfContentByte);
        } else {
            // Only a page that holds the target text gets a canvas, so canvas i pairs with the
            // i-th page of the location map.
            for (int i = 1; i < numberOfPages + 1; i++) {
                page = i;
                RefitLocationInfo tmpRefittingLocationInfo = pdfReaderContentParser.processContent(page,
                        new LocationTextRefitStrategy(targetText, page, reader.getPageRotation(i))).getResultantRefitWord();
                refitLocationInfo.addRefitLocationInfo(tmpRefittingLocationInfo);
                if (tmpRefittingLocationInfo.getRefitLocationMap().isEmpty()) continue;
                if (isOverContent) {
                    pdfContentByte = stamper.getOverContent(page);
                } else {
                    pdfContentByte = stamper.getUnderContent(page);
                }
                pdfContentByteList.add(pdfContentByte);
            }
        }

        //用矩形覆盖原文字
        HashMap<Integer, ArrayList<RefitLocationInfo.RefitFloat>> tmpRefitLocMap = refitLocationInfo.getRefitLocationMap();
        int mapKeySize = tmpRefitLocMap.size();
        // When nothing is found on any searched page, the method throws here. The fresh, empty
        // refitLocationInfo and any collected canvases are kept.
        if (mapKeySize == 0) {
            throw new DocumentException("target text:" + targetText + " not found!");
        }
        // This key order is what pairs each page with pdfContentByteList.get(i). placeText relies
        // on the same ordering.
        Integer[] pages = tmpRefitLocMap.keySet().toArray(new Integer[0]);
        int len = pages.length;
        for (int i = 0; i < len; i++) {
            pdfContentByte = pdfContentByteList.get(i);
            // Saving here and restoring after fill keeps this call's colours out of any later
            // drawing on the same canvas.
            pdfContentByte.saveState();
            ArrayList<RefitLocationInfo.RefitFloat> tmpRectangles = tmpRefitLocMap.get(pages[i]);
            int size = tmpRectangles.size();
            for (int j = 0; j < size; j++) {
                RefitLocationInfo.RefitFloat tmpRefitFloat = tmpRectangles.get(j);
                float x = tmpRefitFloat.x;
                float y = tmpRefitFloat.y;
                float w = tmpRefitFloat.width;
                float h = tmpRefitFloat.height;
                float baseline = tmpRefitFloat.baseline;
                float descent = tmpRefitFloat.descent;
                // The height adds the baseline offset and subtracts the descent. For example,
                // h=10, baseline=2 and descent=-3 give a 15-unit tall box starting at y.
                pdfContentByte.rectangle(x, y, w, h + baseline - descent);
            }
            // The parameter itself is reassigned, so once defaulted to white it stays white for
            // every later page in this loop.
            if (strokeColor == null) {
                strokeColor = BaseColor.WHITE;
            }
            pdfContentByte.setColorStroke(strokeColor);
            if (fillColor == null) {
                fillColor = BaseColor.WHITE;
            }
            pdfContentByte.setColorFill(fillColor);
            // One fill paints every rectangle queued in this page's path, using the fill colour.
            pdfContentByte.fill();
            pdfContentByte.restoreState();
        }
        // Pass this object to placeText or eraseText. Its page keys line up with the canvases
        // stored by this call.
        return this.refitLocationInfo;
    }


    /***
     *  在目标文字位置写入文字。
     * @param refitLocationInfo RefitLocationInfo:定义pdf目标文字位置的类
     * @param placeText 要写入的文字
     * @param strokeColor 写入文字的描边颜色，null代表黑色
     * @param fillColor 写入文字的填充颜色，null代表黑色
     * @param baseFont   字体 ,为null代表中文字体
     * @param fontSize   写的文字大小,如果为0则取ascend与descent之差
     * @param fontStyle  写的文字样式。 -1 同0; 0 正常;
     *                   1 填充并描边;2 是斜体;3 填充描边并斜体
     * @return RefitLocationInfo 写文字所在位置的对象.
     * @throws DocumentException 编辑文档出错时抛出
     * @throws IOException       输入out流错误时抛出
     */
    public RefitLocationInfo placeText(RefitLocationInfo refitLocationInfo,
                                       String placeText,
                                       BaseColor strokeColor,
                                       BaseColor fillColor,
                                       BaseFont baseFont,
                                       float fontSize,
                                       int fontStyle) throws DocumentException, IOException {

        // Pages come from the argument, but canvases come from pdfContentByteList, filled by the
        // last targetText. Only that call's returned info keeps page i and canvas i matched.
        HashMap<Integer, ArrayList<RefitLocationInfo.RefitFloat>> tmpRefitLocMap = refitLocationInfo.getRefitLocationMap();
        Integer[] pages = tmpRefitLocMap.keySet().toArray(new Integer[0]);
        int len = pages.length;
        ArrayList<RefitLocationInfo.RefitFloat> tmpRectangles;
        PdfContentByte pdfContentByte;
        for (int i = 0; i < len; i++) {
            tmpRectangles = tmpRefitLocMap.get(pages[i]);
            int size = tmpRectangles.size();
            pdfContentByte = pdfContentByteList.get(i);
            for (int j = 0; j < size; j++) {
                // Each rectangle gets its own BT/ET block, so the matrix and rendering mode are
                // set again for every occurrence.
                pdfContentByte.beginText();

                RefitLocationInfo.RefitFloat tmpRefitFloat = tmpRectangles.get(j);
                float x = tmpRefitFloat.x;
                float y = tmpRefitFloat.y;
                float ascend = tmpRefitFloat.ascend;
                float baseline = tmpRefitFloat.baseline;
                float descent = tmpRefitFloat.descent;

                //修改字体颜色和大小
                if (fillColor == null) {
                    //文字颜色
                    fillColor = BaseColor.BLACK;
                }
                // Colours default to black the first time through. The defaulted value is then
                // reused for all remaining rectangles and pages.
                pdfContentByte.setColorFill(fillColor);
                if (strokeColor == null) {
                    strokeColor = BaseColor.BLACK;
                }
                pdfContentByte.setColorStroke(strokeColor);

                if (baseFont == null) {
                    // The fallback is the CJK font STSong-Light with UniGB-UCS2-H encoding, not
                    // embedded. It is created once per call, because the parameter is reassigned.
                    baseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
                }
                // Sizes within 0.01 of zero count as zero and are taken from the first rectangle's
                // ascend minus descent; for example, 8 - (-2) = 10. That size is then kept for
                // every later rectangle.
                if (Math.abs(fontSize) < 0.01) {
                    fontSize = ascend - descent;
                }
                // -1 is folded into style 0, the plain text matrix.
                if (fontStyle == -1) {
                    fontStyle = 0;
                }
                // 0 正常, 1 填充并描边, 2 斜体, 3 填充描边并斜体
                if (fontStyle == 0) {
                    //横坐标 竖坐标
                    pdfContentByte.setTextMatrix(x, y + baseline - descent);
                } else if (fontStyle == 1) {
                    //填充并描边，线宽随字号变化
                    pdfContentByte.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL_STROKE);
                    // Stroke width scales with the font size; for example, 12 gives 0.4.
                    pdfContentByte.setLineWidth(fontSize / 30);
                    pdfContentByte.setTextMatrix(x, y + baseline - descent);
                } else if (fontStyle == 2) {
                    //第三个参数控制倾斜程度
                    pdfContentByte.setTextMatrix(1, 0, fontSize / 30, 1, x, y + baseline - descent);
                } else if (fontStyle == 3) {
                    //填充描边并斜体
                    pdfContentByte.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL_STROKE);
                    pdfContentByte.setLineWidth(fontSize / 30);
                    // The matrix [1 0 c 1 x y] shears glyphs sideways by c = fontSize/30. For
                    // example, size 15 gives c = 0.5, leaning each glyph half a unit per unit of
                    // height.
                    pdfContentByte.setTextMatrix(1, 0, fontSize / 30, 1, x, y + baseline - descent);
                }
                // Font and size must be set inside the text block before showText, or the text
                // operator has no font to use.
                pdfContentByte.setFontAndSize(baseFont, fontSize);
                pdfContentByte.showText(placeText);
                pdfContentByte.endText();
            }
        }
        // This returns the same object that was passed in, unchanged.
        return refitLocationInfo;
    }

    /**
     * 对refitLocationInfo所含页面的内容流重新解析并写回，其中引用的非图片XObject同样处理
     *
     * @param refitLocationInfo 定位要处理的文字所处的pages
     * @param text              文字字符串，未使用
     * @return RefitLocationInfo : 传入的位置信息
     * @throws IOException          读写内容流失败时抛出
     * @throws InterruptedException 队列操作被中断时抛出
     */
    public RefitLocationInfo eraseText(RefitLocationInfo refitLocationInfo, String text) throws IOException, InterruptedException {
        PdfReader reader = this.stamper.getReader();
        HashMap<Integer, ArrayList<RefitLocationInfo.RefitFloat>> tmpRefitLocMap = refitLocationInfo.getRefitLocationMap();
        Integer[] pages = tmpRefitLocMap.keySet().toArray(new Integer[0]);
        IntHashtable tableUsedRef = new IntHashtable();
        PdfName prevName = null;
        PdfName prntName = null;
        PdfDictionary pageN;
        PdfDictionary resources;
        for (int i = 0; i < pages.length; i++) {
            // Resources are read from the page dictionary itself and handed down with its
            // contents.
            pageN = reader.getPageN(pages[i]);
            resources = pageN.getAsDict(PdfName.RESOURCES);
            // getDirectObject resolves an indirect reference. /Contents may then be a single
            // stream or an array of streams; both are handled below.
            eraseRefitText(pageN.getDirectObject(PdfName.CONTENTS), tableUsedRef, prevName, prntName, resources);
        }
        return refitLocationInfo;
    }

    private void eraseRefitText(PdfObject pdfObj, IntHashtable tableUsedRef,
                                PdfName prevName, PdfName prntName,
                                PdfDictionary resources) throws IOException, InterruptedException {

        // Each invocation queues only the XObject names used by Do in its own stream.
        LinkedBlockingQueue<String> lbq = new LinkedBlockingQueue<String>();

        if (pdfObj instanceof PRStream) {
            PRStream stream = (PRStream) pdfObj;
            // Parsing works on the decoded stream bytes.
            byte[] stmBytes = PdfReader.getStreamBytes(stream);

            RandomAccessFileOrArray rafa = new RandomAccessFileOrArray(stmBytes);
            PRTokeniser tokeniser = new PRTokeniser(rafa);
            PdfContentParser contentParser = new PdfContentParser(tokeniser);
            PdfObject obj = null;
            ArrayList<PdfObject> updatedObjs = new ArrayList<PdfObject>();
            // readPRObject yields operands and operators in stream order, with operators returned
            // as PdfLiteral objects.
            while ((obj = contentParser.readPRObject()) != null) {
                String objString = obj.toString();
                if ("Do".equals(objString)) {
                    //记录Do操作符引用的XObject名称
                    PdfName doName = (PdfName) updatedObjs.get(updatedObjs.size() - 1);
                    String doString = doName.toString();
                    lbq.put(doString);
                }
                updatedObjs.add(obj);
            }
            PdfObject[] arrObjs = updatedObjs.toArray(new PdfObject[0]);

            /* 重新写回内容流，操作符后换行，操作数后加空格
             */
            ByteBuffer baos = new ByteBuffer();
            // Operators are followed by a carriage return and operands by a space. For example, 1
            // 0 0 1 0 0 cm is written back as one line.
            for (int i = 0; i < arrObjs.length; i++) {
                PdfObject aObj = arrObjs[i];
                aObj.toPdf(null, baos);
                if (aObj instanceof PdfLiteral) {
                    baos.write('\r');
                } else {
                    baos.write(' ');
                }
            }
            // The rewritten bytes replace the stream's data in place, so the stamper writes the
            // new content on close.
            stream.setData(baos.toByteArray());


            /*
             * 如果文本在pdf XObj中，则单独修改他们的内容
             */
            String xfn = null;
            String tmpXfn = null;
            PRStream tmpStream;
            PdfDictionary xobj;
            PdfName subTypeName;
            while (!lbq.isEmpty()) {
                xfn = lbq.poll();
                // PdfName.toString keeps the leading slash; stripping it turns "/Fm0" into "Fm0"
                // for the lookup.
                tmpXfn = xfn.substring(1);
                // Without a resources dictionary, the queued names are drained without being
                // processed.
                if (null != resources) {
                    xobj = resources.getAsDict(PdfName.XOBJECT);
                    tmpStream = (PRStream) xobj.getAsStream(new PdfName(tmpXfn));
                    PdfDictionary tmpResources = tmpStream.getAsDict(PdfName.RESOURCES);
                    subTypeName = tmpStream.getAsName(PdfName.SUBTYPE);

                    //图片不含文字，跳过
                    if (PdfName.IMAGE.equals(subTypeName)) {
                        // Image XObjects hold no content stream to parse, so they are skipped.
                        continue;
                    }

                    // The recursion passes the XObject's own resources, so Do names inside a form
                    // resolve against its own /XObject dictionary.
                    eraseRefitText(tmpStream, tableUsedRef, prevName, prntName, tmpResources);

                }
            }
        } else if (pdfObj instanceof PdfArray) {
            PdfArray pdfArray = (PdfArray) pdfObj;
            int size = pdfArray.size();
            for (int i = 0; i < size; i++) {
                // Each part of a contents array is rewritten as its own stream, and all parts
                // share the page's resources.
                PRStream stream = (PRStream) pdfArray.getAsStream(i);
                eraseRefitText(stream, tableUsedRef, prevName, prntName, resources);
            }
        }

    }

    /**
     * 关闭此实例
     * @throws DocumentException 如果不能刷新文档
     * @throws IOException 如果输出流有问题
     */
    public void close() throws DocumentException, IOException {
        // Closing the stamper writes the edited document to the output stream given to the
        // constructor.
        this.stamper.close();
    }
}
