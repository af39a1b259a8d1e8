/*
 * Stand-in for PdfAcroForm of the PDF library (a private fork of iText 5 that can't be had): hands
 * on to OpenPDF's PdfAcroForm for a new document. For a stamper's writer it is the /AcroForm of the
 * document being changed, which OpenPDF's stamper writes instead of its writer's own form.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfAcroForm
{
    private final com.lowagie.text.pdf.PdfAcroForm acroForm;
    private final PdfStamper stamper;

    PdfAcroForm(com.lowagie.text.pdf.PdfAcroForm acroForm, PdfStamper stamper)
    {
        this.acroForm = acroForm;
        this.stamper = stamper;
    }

    /** A document without an /AcroForm has no fields whose appearances could be asked for. */
    public void setNeedAppearances(boolean value)
    {
        if (stamper == null)
        {
            acroForm.setNeedAppearances(value);
            return;
        }
        com.lowagie.text.pdf.PdfReader reader = stamper.getReader().reader;
        com.lowagie.text.pdf.PdfDictionary form = reader.getCatalog().getAsDict(com.lowagie.text.pdf.PdfName.ACROFORM);
        if (form == null)
            return;
        form.put(com.lowagie.text.pdf.PdfName.NEEDAPPEARANCES, new com.lowagie.text.pdf.PdfBoolean(value));
        // Written again in an appended revision: the form, or the catalog when the form is in it.
        stamper.stamper.markUsed(reader.getCatalog().get(com.lowagie.text.pdf.PdfName.ACROFORM));
        stamper.stamper.markUsed(reader.getTrailer().get(com.lowagie.text.pdf.PdfName.ROOT));
    }
}
