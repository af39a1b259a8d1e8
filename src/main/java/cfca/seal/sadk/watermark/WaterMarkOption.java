package cfca.seal.sadk.watermark;

import cfca.com.itextpdf.text.BaseColor;
import cfca.com.itextpdf.text.pdf.BaseFont;

/**
 * How a watermark looks: anchor, rotation, opacity, spacing of the repeated copies (-1: none in
 * that direction), under or over the content; for text the font, size, colour and alignment; for an
 * image the box it is scaled to fit.
 */
public class WaterMarkOption
{
    private float absoluteX;
    private float absoluteY;
    private float rotationDegree;
    private float alpha = 1F;
    private float apartX = -1F;
    private float apartY = -1F;
    private boolean underContent;
    private BaseFont baseFont;
    private float fontSize;
    private BaseColor baseColor;
    private int alignment;
    private float fitWidth;
    private float fitHeight;

    public void setPosition(float absoluteX, float absoluteY, float rotationDegree)
    {
        this.absoluteX = absoluteX;
        this.absoluteY = absoluteY;
        this.rotationDegree = rotationDegree;
    }

    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
    }

    public void setApart(float apartX, float apartY)
    {
        this.apartX = apartX;
        this.apartY = apartY;
    }

    /** true puts the watermark under the page content, false over it. */
    public void setUnderContent(boolean underContent)
    {
        this.underContent = underContent;
    }

    public void setText(BaseFont baseFont, float fontSize, BaseColor baseColor, int alignment)
    {
        this.baseFont = baseFont;
        this.fontSize = fontSize;
        this.baseColor = baseColor;
        this.alignment = alignment;
    }

    public void setFit(float fitWidth, float fitHeight)
    {
        this.fitWidth = fitWidth;
        this.fitHeight = fitHeight;
    }

    public float getAbsoluteX()
    {
        return absoluteX;
    }

    public float getAbsoluteY()
    {
        return absoluteY;
    }

    public float getRotationDegree()
    {
        return rotationDegree;
    }

    public float getAlpha()
    {
        return alpha;
    }

    public float getApartX()
    {
        return apartX;
    }

    public float getApartY()
    {
        return apartY;
    }

    public boolean ifUnderContent()
    {
        return underContent;
    }

    public BaseFont getBaseFont()
    {
        return baseFont;
    }

    public float getFontSize()
    {
        return fontSize;
    }

    public BaseColor getBaseColor()
    {
        return baseColor;
    }

    public int getAlignment()
    {
        return alignment;
    }

    public float getFitWidth()
    {
        return fitWidth;
    }

    public float getFitHeight()
    {
        return fitHeight;
    }
}
