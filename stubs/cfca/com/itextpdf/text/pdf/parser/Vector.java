/*
 * Stand-in for Vector of the PDF library (a private fork of iText 5 that can't be had): a point or
 * direction of three floats; points on a page are (x, y, 1).
 */
package cfca.com.itextpdf.text.pdf.parser;

public class Vector
{
    public static final int I1 = 0;
    public static final int I2 = 1;
    public static final int I3 = 2;

    private final float[] vals;

    public Vector(float x, float y, float z)
    {
        vals = new float[] {x, y, z};
    }

    public float get(int index)
    {
        return vals[index];
    }

    /** The cross product of this vector and by. */
    public Vector cross(Vector by)
    {
        return new Vector(vals[1] * by.vals[2] - vals[2] * by.vals[1],
                vals[2] * by.vals[0] - vals[0] * by.vals[2],
                vals[0] * by.vals[1] - vals[1] * by.vals[0]);
    }

    public float dot(Vector with)
    {
        return vals[0] * with.vals[0] + vals[1] * with.vals[1] + vals[2] * with.vals[2];
    }

    public float length()
    {
        return (float) Math.sqrt(dot(this));
    }

    public Vector normalize()
    {
        float l = length();
        return new Vector(vals[0] / l, vals[1] / l, vals[2] / l);
    }

    public Vector subtract(Vector v)
    {
        return new Vector(vals[0] - v.vals[0], vals[1] - v.vals[1], vals[2] - v.vals[2]);
    }

    /** This point (x, y, 1) moved by the matrix: x' = a x + c y + e, y' = b x + d y + f. */
    Vector transformBy(Matrix m)
    {
        return new Vector(m.a * vals[0] + m.c * vals[1] + m.e, m.b * vals[0] + m.d * vals[1] + m.f, 1);
    }
}
