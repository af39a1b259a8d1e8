/*
 * Stand-in for PdfCopy of the PDF library (a private fork of iText 5 that can't be had): hands on to
 * OpenPDF's PdfCopy.
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.Document;
import cfca.com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfCopy extends PdfWriter
{
    public PdfCopy(Document document, OutputStream os) throws DocumentException
    {
        super(newCopy(document, os), null);
    }

    private static com.lowagie.text.pdf.PdfCopy newCopy(Document document, OutputStream os) throws DocumentException
    {
        try
        {
            return new com.lowagie.text.pdf.PdfCopy(document, os);
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    public void addPage(PdfImportedPage page) throws IOException, DocumentException
    {
        try
        {
            ((com.lowagie.text.pdf.PdfCopy) writer).addPage((com.lowagie.text.pdf.PdfImportedPage) page.cb);
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    public void freeReader(PdfReader reader) throws IOException
    {
        writer.freeReader(reader.reader);
    }
}
