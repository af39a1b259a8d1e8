/*
 * Stand-in for PdfString of the PDF library (a private fork of iText 5 that can't be had): hands on
 * to OpenPDF's PdfString.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfString extends PdfObject
{
    PdfString(com.lowagie.text.pdf.PdfString string)
    {
        super(string);
    }

    public String toUnicodeString()
    {
        return ((com.lowagie.text.pdf.PdfString) obj).toUnicodeString();
    }
}
