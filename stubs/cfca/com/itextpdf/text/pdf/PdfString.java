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

    public PdfString(byte[] bytes)
    {
        super(new com.lowagie.text.pdf.PdfString(bytes));
    }

    public PdfString setHexWriting(boolean hexWriting)
    {
        ((com.lowagie.text.pdf.PdfString) obj).setHexWriting(hexWriting);
        return this;
    }

    public String toUnicodeString()
    {
        return ((com.lowagie.text.pdf.PdfString) obj).toUnicodeString();
    }
}
