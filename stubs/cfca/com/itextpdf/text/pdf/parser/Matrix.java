/*
 * Stand-in for Matrix of the PDF library (a private fork of iText 5 that can't be had).
 */
package cfca.com.itextpdf.text.pdf.parser;

public class Matrix
{
    public Matrix(float tx, float ty) { throw new UnsupportedOperationException("not written yet: issue 6 (keyword seal)"); }
}
