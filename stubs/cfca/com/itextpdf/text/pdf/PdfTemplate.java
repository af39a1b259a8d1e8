/*
 * Stand-in for PdfTemplate of the PDF library (a private fork of iText 5 that can't be had): a form
 * XObject's content, handed on to OpenPDF's PdfTemplate.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfTemplate extends PdfContentByte
{
    PdfTemplate(com.lowagie.text.pdf.PdfTemplate template)
    {
        super(template);
    }
}
