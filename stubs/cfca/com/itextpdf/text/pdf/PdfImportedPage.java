/*
 * Stand-in for PdfImportedPage of the PDF library (a private fork of iText 5 that can't be had): a
 * page of another document, handed on to OpenPDF's PdfImportedPage.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfImportedPage extends PdfTemplate
{
    PdfImportedPage(com.lowagie.text.pdf.PdfImportedPage page)
    {
        super(page);
    }
}
