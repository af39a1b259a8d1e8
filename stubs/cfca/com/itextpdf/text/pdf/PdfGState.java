/*
 * Stand-in for PdfGState of the PDF library (a private fork of iText 5 that can't be had): an
 * ExtGState dictionary, handed on to OpenPDF's PdfGState.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfGState extends PdfDictionary
{
    public static final PdfName BM_MULTIPLY = new PdfName(com.lowagie.text.pdf.PdfGState.BM_MULTIPLY);

    public PdfGState()
    {
        super(new com.lowagie.text.pdf.PdfGState());
    }

    public void setFillOpacity(float opacity)
    {
        ((com.lowagie.text.pdf.PdfGState) obj).setFillOpacity(opacity);
    }
}
