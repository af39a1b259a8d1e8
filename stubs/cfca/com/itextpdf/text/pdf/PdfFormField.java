/*
 * Stand-in for PdfFormField of the PDF library (a private fork of iText 5 that can't be had): a form
 * field annotation, handed on to OpenPDF's PdfFormField.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfFormField extends PdfAnnotation
{
    PdfFormField(com.lowagie.text.pdf.PdfFormField field)
    {
        super(field);
    }
}
