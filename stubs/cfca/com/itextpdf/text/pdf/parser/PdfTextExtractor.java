/*
 * Stand-in for PdfTextExtractor of the PDF library (a private fork of iText 5 that can't be had):
 * a page's text, by OpenPDF's PdfTextExtractor.
 */
package cfca.com.itextpdf.text.pdf.parser;

import cfca.com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;

public final class PdfTextExtractor
{
    private PdfTextExtractor()
    {
    }

    public static String getTextFromPage(PdfReader reader, int pageNumber) throws IOException
    {
        return new com.lowagie.text.pdf.parser.PdfTextExtractor(reader.getOpenPdfReader()).getTextFromPage(pageNumber);
    }
}
