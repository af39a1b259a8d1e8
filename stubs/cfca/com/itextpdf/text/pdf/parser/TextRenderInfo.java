/*
 * Stand-in for TextRenderInfo of the PDF library (a private fork of iText 5 that can't be had): a
 * piece of text drawn on a page, with its position and font metrics.
 */
package cfca.com.itextpdf.text.pdf.parser;

import cfca.com.itextpdf.text.pdf.DocumentFont;

public class TextRenderInfo
{
    public String getText() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public LineSegment getBaseline() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public LineSegment getAscentLine() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public LineSegment getDescentLine() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public float getRise() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public float getSingleSpaceWidth() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public DocumentFont getFont() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
}
