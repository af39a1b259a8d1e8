package cfca.seal.sadk;

import cfca.com.itextpdf.text.Rectangle;

/**
 * One seal's place: the page, the rectangle in page space (rectDocument) and as the viewer shows it
 * (rectViewer), the keyword's character widths, and for a blank field its name.
 */
public class SignatureLandscape
{
    public Integer page;
    public Rectangle rectDocument;
    public Rectangle rectViewer;
    public float charSpaceWidth;
    public float charTextWidth;
    public String fieldName;

    /** rect is taken as both rectDocument and rectViewer; page is null for blank fields. */
    public SignatureLandscape(Integer page, Rectangle rect, float charSpaceWidth, float charTextWidth, String fieldName)
    {
        this.page = page;
        this.rectDocument = rect;
        this.rectViewer = rect;
        this.charSpaceWidth = charSpaceWidth;
        this.charTextWidth = charTextWidth;
        this.fieldName = fieldName;
    }
}
