/*
 * Stand-in for PdfAnnotation of the PDF library (a private fork of iText 5 that can't be had):
 * hands on to OpenPDF's PdfAnnotation.
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.Rectangle;

import java.io.IOException;

public class PdfAnnotation extends PdfDictionary
{
    PdfAnnotation(com.lowagie.text.pdf.PdfAnnotation annotation)
    {
        super(annotation);
    }

    com.lowagie.text.pdf.PdfAnnotation annotation()
    {
        return (com.lowagie.text.pdf.PdfAnnotation) obj;
    }

    public static PdfAnnotation createFileAttachment(PdfWriter writer, Rectangle rect, String contents, byte[] fileStore, String file, String fileDisplay) throws IOException
    {
        return new PdfAnnotation(com.lowagie.text.pdf.PdfAnnotation.createFileAttachment(writer.writer, rect, contents, fileStore, file, fileDisplay));
    }
}
