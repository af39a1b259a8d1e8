/*
 * Stand-in for PdfArray of the PDF library (a private fork of iText 5 that can't be had): hands on
 * to OpenPDF's PdfArray and wraps what it returns.
 */
package cfca.com.itextpdf.text.pdf;

public class PdfArray extends PdfObject
{
    public PdfArray()
    {
        this(new com.lowagie.text.pdf.PdfArray());
    }

    PdfArray(com.lowagie.text.pdf.PdfArray array)
    {
        super(array);
    }

    com.lowagie.text.pdf.PdfArray array()
    {
        return (com.lowagie.text.pdf.PdfArray) obj;
    }

    public boolean add(PdfObject object)
    {
        return array().add(unwrap(object));
    }

    public int size()
    {
        return array().size();
    }

    public long[] asLongArray()
    {
        long[] values = new long[size()];
        for (int i = 0; i < values.length; i++)
            values[i] = getAsNumber(i).longValue();
        return values;
    }

    public PdfDictionary getAsDict(int idx)
    {
        return (PdfDictionary) wrap(array().getAsDict(idx));
    }

    public PdfStream getAsStream(int idx)
    {
        return (PdfStream) wrap(array().getAsStream(idx));
    }

    public PdfNumber getAsNumber(int idx)
    {
        return (PdfNumber) wrap(array().getAsNumber(idx));
    }

    public PdfName getAsName(int idx)
    {
        return (PdfName) wrap(array().getAsName(idx));
    }

    public PdfIndirectReference getAsIndirectObject(int idx)
    {
        return (PdfIndirectReference) wrap(array().getAsIndirectObject(idx));
    }
}
