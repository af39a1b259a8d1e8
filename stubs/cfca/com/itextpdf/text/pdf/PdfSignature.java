/*
 * Stand-in for PdfSignature of the PDF library (a private fork of iText 5 that can't be had): a
 * signature dictionary, handed on to OpenPDF's PdfSignature. setSignatureCreator writes the
 * creator's name under /Prop_Build /App /Name, which OpenPDF does not offer.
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
        if (creator == null)
            return;
        com.lowagie.text.pdf.PdfDictionary app = new com.lowagie.text.pdf.PdfDictionary();
        app.put(com.lowagie.text.pdf.PdfName.NAME, new com.lowagie.text.pdf.PdfName(creator));
        com.lowagie.text.pdf.PdfDictionary build = new com.lowagie.text.pdf.PdfDictionary();
        build.put(new com.lowagie.text.pdf.PdfName("App"), app);
        dict().put(new com.lowagie.text.pdf.PdfName("Prop_Build"), build);
    }
}
