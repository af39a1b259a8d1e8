/*
 * Stand-in for PdfDate of the PDF library (a private fork of iText 5 that can't be had): a PDF date
 * string, handed on to OpenPDF's PdfDate.
 */
package cfca.com.itextpdf.text.pdf;

import java.util.Calendar;

public class PdfDate extends PdfString
{
    public PdfDate(Calendar date)
    {
        super(new com.lowagie.text.pdf.PdfDate(date));
    }
}
