/*
 * Stand-in for PdfNumber of the PDF library (a private fork of iText 5 that can't be had): hands on
 * to OpenPDF's PdfNumber; longValue is the fork's addition.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfNumber extends PdfObject
{
    public PdfNumber(double value)
    {
        this(new com.lowagie.text.pdf.PdfNumber(value));
    }

    public PdfNumber(long value)
    {
        this(new com.lowagie.text.pdf.PdfNumber(value));
    }

    PdfNumber(com.lowagie.text.pdf.PdfNumber number)
    {
        super(number);
    }

    com.lowagie.text.pdf.PdfNumber number()
    {
        return (com.lowagie.text.pdf.PdfNumber) obj;
    }

    public int intValue()
    {
        return number().intValue();
    }

    public long longValue()
    {
        return (long) number().doubleValue();
    }

    public float floatValue()
    {
        return number().floatValue();
    }
}
