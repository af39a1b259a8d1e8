/*
 * Stand-in for ImageRenderInfo of the PDF library (a private fork of iText 5 that can't be had): an
 * image drawn on a page, as reported to a RenderListener.
 */
package cfca.com.itextpdf.text.pdf.parser;

public class ImageRenderInfo
{
}
