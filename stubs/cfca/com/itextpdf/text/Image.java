/*
 * Stand-in for Image of the PDF library (a private fork of iText 5 that can't be had): holds an
 * OpenPDF Image. As a Rectangle it spans the image's plain size (0, 0)-(width, height); position,
 * scale and rotation are handed on to the OpenPDF image.
 */
package cfca.com.itextpdf.text;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.NodeList;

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
            com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(imageBytes);
            // OpenPDF decodes a PNG without its resolution, so it is read from the PNG itself.
            if (image.getDpiX() == 0 && image.getOriginalType() == com.lowagie.text.Image.ORIGINAL_PNG)
            {
                int[] dpi = pngDpi(imageBytes);
                image.setDpi(dpi[0], dpi[1]);
            }
            return new Image(image);
        }
        catch (RuntimeException e)
        {
            throw new BadElementException(e);
        }
    }

    /** The dots per inch (x, y) of a PNG's pHYs chunk, read as pixel sizes in mm; 0 without one. */
    private static int[] pngDpi(byte[] imageBytes) throws IOException
    {
        ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(imageBytes)));
        IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
        String[] pixelSizes = { "HorizontalPixelSize", "VerticalPixelSize" };
        int[] dpi = new int[2];
        for (int i = 0; i < 2; i++)
        {
            NodeList size = root.getElementsByTagName(pixelSizes[i]);
            if (size.getLength() > 0)
                dpi[i] = Math.round(25.4F / Float.parseFloat(((IIOMetadataNode) size.item(0)).getAttribute("value")));
        }
        return dpi;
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
