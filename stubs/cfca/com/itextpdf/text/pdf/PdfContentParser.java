/*
 * Stand-in for PdfContentParser of the PDF library (a private fork of iText 5 that can't be had):
 * hands on to OpenPDF's PdfContentParser and wraps the objects it reads.
 */
package cfca.com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfContentParser
{
    private final com.lowagie.text.pdf.PdfContentParser parser;

    public PdfContentParser(PRTokeniser tokeniser)
    {
        parser = new com.lowagie.text.pdf.PdfContentParser(tokeniser.tokeniser);
    }

    /** The next object or operator of the content, or null at its end. */
    public PdfObject readPRObject() throws IOException
    {
        return PdfObject.wrap(parser.readPRObject());
    }
}
