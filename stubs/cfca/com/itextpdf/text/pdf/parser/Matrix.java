/*
 * Stand-in for Matrix of the PDF library (a private fork of iText 5 that can't be had): a PDF
 * transformation matrix [a b c d e f].
 */
package cfca.com.itextpdf.text.pdf.parser;

public class Matrix
{
    final float a, b, c, d, e, f;

    /** A translation by (tx, ty). */
    public Matrix(float tx, float ty)
    {
        this(1, 0, 0, 1, tx, ty);
    }

    Matrix(float a, float b, float c, float d, float e, float f)
    {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    /** This matrix followed by by, as in PDF's "this x by". */
    Matrix multiply(Matrix by)
    {
        return new Matrix(a * by.a + b * by.c, a * by.b + b * by.d,
                c * by.a + d * by.c, c * by.b + d * by.d,
                e * by.a + f * by.c + by.e, e * by.b + f * by.d + by.f);
    }
}
