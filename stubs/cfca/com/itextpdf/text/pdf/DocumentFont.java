/*
 * Stand-in for DocumentFont of the PDF library (a private fork of iText 5 that can't be had): a font
 * read from a PDF, held as OpenPDF's font for it.
 */
package cfca.com.itextpdf.text.pdf;

public class DocumentFont extends BaseFont
{
    public DocumentFont(com.lowagie.text.pdf.BaseFont font)
    {
        super(font);
    }
}
