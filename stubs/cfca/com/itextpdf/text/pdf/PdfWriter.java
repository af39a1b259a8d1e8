/*
 * Stand-in for PdfWriter of the PDF library (a private fork of iText 5 that can't be had): hands on
 * to OpenPDF's PdfWriter. addAnnotation(annotation, page), public in the fork, goes through the
 * stamper when the writer is a stamper's, and onto the current page of a new document otherwise;
 * a page outside the document is refused.
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.Document;
import cfca.com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter
{
    final com.lowagie.text.pdf.PdfWriter writer;
    private final PdfStamper stamper;

    PdfWriter(com.lowagie.text.pdf.PdfWriter writer, PdfStamper stamper)
    {
        this.writer = writer;
        this.stamper = stamper;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException
    {
        try
        {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os), null);
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    public PdfContentByte getDirectContent()
    {
        return new PdfContentByte(writer.getDirectContent());
    }

    public PdfImportedPage getImportedPage(PdfReader reader, int page)
    {
        return new PdfImportedPage(writer.getImportedPage(reader.reader, page));
    }

    public PdfAcroForm getAcroForm()
    {
        return new PdfAcroForm(writer.getAcroForm(), stamper);
    }

    /** Refuses a page the document does not have; a new document takes it on its current page only. */
    public void addAnnotation(PdfAnnotation annotation, int page) throws DocumentException
    {
        int last = stamper != null ? stamper.getReader().getNumberOfPages() : writer.getCurrentPageNumber();
        if (page < (stamper != null ? 1 : last) || page > last)
            throw new DocumentException("page " + page + " is not in the document");
        if (stamper != null)
            stamper.addAnnotation(annotation, page);
        else
            writer.addAnnotation(annotation.annotation());
    }
}
