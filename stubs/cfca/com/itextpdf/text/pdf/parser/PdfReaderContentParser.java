/*
 * Stand-in for PdfReaderContentParser of the PDF library (a private fork of iText 5 that can't be
 * had): walks a page's content stream and reports text to a RenderListener.
 */
package cfca.com.itextpdf.text.pdf.parser;

import cfca.com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;

public class PdfReaderContentParser
{
    private final PdfReader reader;

    public PdfReaderContentParser(PdfReader reader)
    {
        this.reader = reader;
    }

    public <E extends RenderListener> E processContent(int pageNumber, E listener) throws IOException
    {
        throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)");
    }
}
