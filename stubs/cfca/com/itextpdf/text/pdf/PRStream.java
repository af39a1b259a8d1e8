/*
 * Stand-in for PRStream of the PDF library (a private fork of iText 5 that can't be had): a stream
 * read from a PDF file, handed on to OpenPDF's PRStream.
 */
package cfca.com.itextpdf.text.pdf;

public class PRStream extends PdfStream
{
    PRStream(com.lowagie.text.pdf.PRStream stream)
    {
        super(stream);
    }

    com.lowagie.text.pdf.PRStream stream()
    {
        return (com.lowagie.text.pdf.PRStream) obj;
    }

    public void setData(byte[] data)
    {
        stream().setData(data);
    }
}
