/*
 * Stand-in for PdfContentByte of the PDF library (a private fork of iText 5 that can't be had):
 * hands on to OpenPDF's PdfContentByte.
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.BaseColor;
import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Image;

/**
 * Passes each call to the wrapped OpenPDF content byte cb and rethrows OpenPDF's DocumentException
 * from addImage as this package's; unlike iText 5, whose PdfContentByte has a public constructor
 * taking a PdfWriter, this one is built only inside the package around an existing OpenPDF object.
 */
public class PdfContentByte
{
    public static final int TEXT_RENDER_MODE_FILL_STROKE = com.lowagie.text.pdf.PdfContentByte.TEXT_RENDER_MODE_FILL_STROKE;

    final com.lowagie.text.pdf.PdfContentByte cb;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte cb)
    {
        this.cb = cb;
    }

    public void addImage(Image image) throws DocumentException
    {
        try
        {
            cb.addImage(image.getOpenPdfImage());
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    public void addTemplate(PdfTemplate template, float x, float y)
    {
        cb.addTemplate((com.lowagie.text.pdf.PdfTemplate) template.cb, x, y);
    }

    public void setGState(PdfGState gState)
    {
        cb.setGState((com.lowagie.text.pdf.PdfGState) gState.obj);
    }

    public void saveState()
    {
        cb.saveState();
    }

    public void restoreState()
    {
        cb.restoreState();
    }

    public void rectangle(float x, float y, float w, float h)
    {
        cb.rectangle(x, y, w, h);
    }

    public void fill()
    {
        cb.fill();
    }

    public void setColorFill(BaseColor color)
    {
        cb.setColorFill(color);
    }

    public void setColorStroke(BaseColor color)
    {
        cb.setColorStroke(color);
    }

    public void setLineWidth(float width)
    {
        cb.setLineWidth(width);
    }

    public void beginText()
    {
        cb.beginText();
    }

    public void endText()
    {
        cb.endText();
    }

    public void setFontAndSize(BaseFont font, float size)
    {
        cb.setFontAndSize(font.getOpenPdfFont(), size);
    }

    public void setTextMatrix(float x, float y)
    {
        cb.setTextMatrix(x, y);
    }

    public void setTextMatrix(float a, float b, float c, float d, float x, float y)
    {
        cb.setTextMatrix(a, b, c, d, x, y);
    }

    public void setTextRenderingMode(int mode)
    {
        cb.setTextRenderingMode(mode);
    }

    public void showText(String text)
    {
        cb.showText(text);
    }

    public void showTextAligned(int alignment, String text, float x, float y, float rotation)
    {
        cb.showTextAligned(alignment, text, x, y, rotation);
    }
}
