/*
 * Stand-in for PdfAcroForm of the PDF library (a private fork of iText 5 that can't be had): hands
 * on to OpenPDF's PdfAcroForm.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfAcroForm
{
    private final com.lowagie.text.pdf.PdfAcroForm acroForm;

    PdfAcroForm(com.lowagie.text.pdf.PdfAcroForm acroForm)
    {
        this.acroForm = acroForm;
    }

    public void setNeedAppearances(boolean value)
    {
        acroForm.setNeedAppearances(value);
    }
}
