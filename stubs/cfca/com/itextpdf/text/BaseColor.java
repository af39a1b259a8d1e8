/*
 * Stand-in for BaseColor of the PDF library (a private fork of iText 5 that can't be had): OpenPDF
 * takes java.awt.Color wherever iText 5 takes BaseColor, so this is one.
 */
package cfca.com.itextpdf.text;

import java.awt.Color;

public class BaseColor extends Color
{
    public static final BaseColor BLACK = new BaseColor(0, 0, 0);
    public static final BaseColor WHITE = new BaseColor(255, 255, 255);

    public BaseColor(int red, int green, int blue)
    {
        super(red, green, blue);
    }
}
