/*
 * Stand-in for PdfStream of the PDF library (a private fork of iText 5 that can't be had): a
 * dictionary with data, handed on to OpenPDF's PdfStream.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfStream extends PdfDictionary
{
    PdfStream(com.lowagie.text.pdf.PdfStream stream)
    {
        super(stream);
    }
}
