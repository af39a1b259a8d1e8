/*
 * Stand-in for PdfFileSpecification of the PDF library (a private fork of iText 5 that can't be
 * had): hands on to OpenPDF's PdfFileSpecification.
 */
package cfca.com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfFileSpecification extends PdfDictionary
{
    private PdfFileSpecification(com.lowagie.text.pdf.PdfFileSpecification fileSpecification)
    {
        super(fileSpecification);
    }

    public static PdfFileSpecification fileEmbedded(PdfWriter writer, String filePath, String fileDisplay, byte[] fileStore) throws IOException
    {
        return new PdfFileSpecification(com.lowagie.text.pdf.PdfFileSpecification.fileEmbedded(writer.writer, filePath, fileDisplay, fileStore));
    }
}
