/*
 * Stand-in for PdfSignature of the PDF library (a private fork of iText 5 that can't be had): a
 * signature dictionary, handed on to OpenPDF's PdfSignature. setSignatureCreator is kept for its
 * callers, which hand it null (no creator is ever set), and does nothing.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfSignature extends PdfDictionary
{
    public PdfSignature(PdfName filter, PdfName subFilter)
    {
        super(new com.lowagie.text.pdf.PdfSignature(filter == null ? null : filter.name(), subFilter == null ? null : subFilter.name()));
    }

    public void setDate(PdfDate date)
    {
        ((com.lowagie.text.pdf.PdfSignature) obj).setDate((com.lowagie.text.pdf.PdfDate) date.obj);
    }

    public void setSignatureCreator(String creator)
    {
    }
}
