/*
 * Stand-in for PdfLiteral of the PDF library (a private fork of iText 5 that can't be had): raw PDF
 * text such as a content-stream operator, handed on to OpenPDF's PdfLiteral.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfLiteral extends PdfObject
{
    PdfLiteral(com.lowagie.text.pdf.PdfLiteral literal)
    {
        super(literal);
    }
}
