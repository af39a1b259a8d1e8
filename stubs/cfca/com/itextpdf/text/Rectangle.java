/*
 * Stand-in for Rectangle of the PDF library (a private fork of iText 5 that can't be had): OpenPDF's
 * Rectangle, which has the same members.
 */
package cfca.com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle
{
    public Rectangle(float urx, float ury)
    {
        super(urx, ury);
    }

    public Rectangle(float llx, float lly, float urx, float ury)
    {
        super(llx, lly, urx, ury);
    }

    public Rectangle(com.lowagie.text.Rectangle rect)
    {
        super(rect);
    }
}
