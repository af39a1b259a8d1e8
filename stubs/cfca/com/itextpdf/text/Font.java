/*
 * Stand-in for Font of the PDF library (a private fork of iText 5 that can't be had): OpenPDF's
 * Font, built from a stand-in BaseFont and a size.
 */
package cfca.com.itextpdf.text;

import cfca.com.itextpdf.text.pdf.BaseFont;

public class Font extends com.lowagie.text.Font
{
    public Font(BaseFont baseFont, float size)
    {
        super(baseFont.getOpenPdfFont(), size);
    }
}
