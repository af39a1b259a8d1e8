/*
 * Stand-in for BaseFont of the PDF library (a private fork of iText 5 that can't be had): holds an
 * OpenPDF BaseFont.
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont
{
    private final com.lowagie.text.pdf.BaseFont font;

    protected BaseFont(com.lowagie.text.pdf.BaseFont font)
    {
        this.font = font;
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException
    {
        try
        {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    public com.lowagie.text.pdf.BaseFont getOpenPdfFont()
    {
        return font;
    }

    public float getWidthPoint(int charCode, float fontSize)
    {
        return font.getWidthPoint(charCode, fontSize);
    }
}
