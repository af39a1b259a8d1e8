/*
 * Stand-in for LineSegment of the PDF library (a private fork of iText 5 that can't be had): a line
 * between two points in user space.
 */
package cfca.com.itextpdf.text.pdf.parser;

public class LineSegment
{
    private final Vector startPoint;
    private final Vector endPoint;

    LineSegment(Vector startPoint, Vector endPoint)
    {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public Vector getStartPoint()
    {
        return startPoint;
    }

    public Vector getEndPoint()
    {
        return endPoint;
    }

    public LineSegment transformBy(Matrix m)
    {
        return new LineSegment(startPoint.transformBy(m), endPoint.transformBy(m));
    }
}
