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
        throw new UnsupportedOperationException("not written yet: issue 13 (document tools)");
    }
}
