/*
 * Stand-in for RenderListener of the PDF library (a private fork of iText 5 that can't be had): the
 * callbacks PdfReaderContentParser makes while it walks a page's content.
 */
package cfca.com.itextpdf.text.pdf.parser;

public interface RenderListener
{
    void beginTextBlock();

    void renderText(TextRenderInfo renderInfo);

    void endTextBlock();

    void renderImage(ImageRenderInfo renderInfo);
}
