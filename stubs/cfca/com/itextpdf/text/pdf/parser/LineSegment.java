/*
 * Stand-in for LineSegment of the PDF library (a private fork of iText 5 that can't be had).
 */
package cfca.com.itextpdf.text.pdf.parser;

public class LineSegment
{
    public Vector getStartPoint() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public Vector getEndPoint() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public LineSegment transformBy(Matrix m) { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
}
