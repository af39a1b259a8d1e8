/*
 * Stand-in for Image of the PDF library (a private fork of iText 5 that can't be had): holds an
 * OpenPDF Image. As a Rectangle it spans the image's plain size (0, 0)-(width, height); position,
 * scale and rotation are handed on to the OpenPDF image.
 */
package cfca.com.itextpdf.text;

import java.io.IOException;

public class Image extends Rectangle
{
    private final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image)
    {
        super(image);
        this.image = image;
    }

    /** Reads a PNG, JPEG, GIF, BMP or TIFF image from its bytes. */
    public static Image getInstance(byte[] imageBytes) throws BadElementException, IOException
    {
        try
        {
            return new Image(com.lowagie.text.Image.getInstance(imageBytes));
        }
        catch (RuntimeException e)
        {
            throw new BadElementException(e);
        }
    }

    public com.lowagie.text.Image getOpenPdfImage()
    {
        return image;
    }

    public int getDpiX()
    {
        return image.getDpiX();
    }

    public void scaleToFit(float fitWidth, float fitHeight)
    {
        image.scaleToFit(fitWidth, fitHeight);
    }

    public void setRotationDegrees(float degrees)
    {
        image.setRotationDegrees(degrees);
    }

    public void setAbsolutePosition(float absoluteX, float absoluteY)
    {
        image.setAbsolutePosition(absoluteX, absoluteY);
    }
}
