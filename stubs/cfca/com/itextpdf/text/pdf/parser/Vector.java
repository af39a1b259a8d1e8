/*
 * Stand-in for Vector of the PDF library (a private fork of iText 5 that can't be had).
 */
package cfca.com.itextpdf.text.pdf.parser;

public class Vector
{
    public static final int I1 = 0;
    public static final int I2 = 1;
    public static final int I3 = 2;

    public Vector(float x, float y, float z) { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public float get(int index) { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public Vector cross(Vector by) { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public float dot(Vector with) { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public float length() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public Vector normalize() { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
    public Vector subtract(Vector v) { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
}
