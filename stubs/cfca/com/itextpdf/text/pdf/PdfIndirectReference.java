/*
 * Stand-in for PdfIndirectReference of the PDF library (a private fork of iText 5 that can't be
 * had): hands on to OpenPDF's PdfIndirectReference.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfIndirectReference extends PdfObject
{
    PdfIndirectReference(com.lowagie.text.pdf.PdfIndirectReference ref)
    {
        super(ref);
    }

    public int getNumber()
    {
        return ((com.lowagie.text.pdf.PdfIndirectReference) obj).getNumber();
    }
}
