/*
 * Stand-in for PRAcroForm of the PDF library (a private fork of iText 5 that can't be had): the
 * AcroForm dictionary of a document read from a file.
 */
package cfca.com.itextpdf.text.pdf;

public class PRAcroForm extends PdfDictionary
{
    PRAcroForm(com.lowagie.text.pdf.PdfDictionary acroForm)
    {
        super(acroForm);
    }
}
