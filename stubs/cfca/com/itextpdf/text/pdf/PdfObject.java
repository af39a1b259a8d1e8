/*
 * Stand-in for PdfObject of the PDF library (a private fork of iText 5 that can't be had). It holds
 * the OpenPDF object it stands for; wrap() gives each OpenPDF kind its stand-in kind, so that
 * instanceof and casts in the callers see PdfArray, PdfName, PRStream and the others.
 */
package cfca.com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.OutputStream;

public class PdfObject
{
    final com.lowagie.text.pdf.PdfObject obj;

    PdfObject(com.lowagie.text.pdf.PdfObject obj)
    {
        this.obj = obj;
    }

    public void toPdf(PdfWriter writer, OutputStream os) throws IOException
    {
        obj.toPdf(writer == null ? null : writer.writer, os);
    }

    static PdfObject wrap(com.lowagie.text.pdf.PdfObject o)
    {
        if (o == null)
            return null;
        if (o instanceof com.lowagie.text.pdf.PRStream)
            return new PRStream((com.lowagie.text.pdf.PRStream) o);
        if (o instanceof com.lowagie.text.pdf.PdfStream)
            return new PdfStream((com.lowagie.text.pdf.PdfStream) o);
        if (o instanceof com.lowagie.text.pdf.PdfDictionary)
            return new PdfDictionary((com.lowagie.text.pdf.PdfDictionary) o);
        if (o instanceof com.lowagie.text.pdf.PdfArray)
            return new PdfArray((com.lowagie.text.pdf.PdfArray) o);
        if (o instanceof com.lowagie.text.pdf.PdfName)
            return new PdfName((com.lowagie.text.pdf.PdfName) o);
        if (o instanceof com.lowagie.text.pdf.PdfNumber)
            return new PdfNumber((com.lowagie.text.pdf.PdfNumber) o);
        if (o instanceof com.lowagie.text.pdf.PdfString)
            return new PdfString((com.lowagie.text.pdf.PdfString) o);
        if (o instanceof com.lowagie.text.pdf.PdfIndirectReference)
            return new PdfIndirectReference((com.lowagie.text.pdf.PdfIndirectReference) o);
        if (o instanceof com.lowagie.text.pdf.PdfLiteral)
            return new PdfLiteral((com.lowagie.text.pdf.PdfLiteral) o);
        return new PdfObject(o);
    }

    static com.lowagie.text.pdf.PdfObject unwrap(PdfObject o)
    {
        return o == null ? null : o.obj;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof PdfObject && obj.equals(((PdfObject) other).obj);
    }

    @Override
    public int hashCode()
    {
        return obj.hashCode();
    }

    @Override
    public String toString()
    {
        return obj.toString();
    }
}
