/*
 * Stand-in for TextRenderInfo of the PDF library (a private fork of iText 5 that can't be had): a
 * piece of text drawn on a page, with its position and font metrics. Lines are measured in text
 * space (the font size and horizontal scaling already applied) and turned into user space by the
 * text matrix times the current transformation matrix.
 */
package cfca.com.itextpdf.text.pdf.parser;

import cfca.com.itextpdf.text.pdf.DocumentFont;

public class TextRenderInfo
{
    private final String text;
    private final DocumentFont font;
    private final Matrix textToUser;
    private final float rise;
    private final float width;
    private final float spaceWidth;
    private final float ascent;
    private final float descent;

    TextRenderInfo(String text, DocumentFont font, Matrix textToUser, float rise, float width, float spaceWidth,
            float ascent, float descent)
    {
        this.text = text;
        this.font = font;
        this.textToUser = textToUser;
        this.rise = rise;
        this.width = width;
        this.spaceWidth = spaceWidth;
        this.ascent = ascent;
        this.descent = descent;
    }

    public String getText()
    {
        return text;
    }

    /** From the start to the end of the text, raised by the text rise. */
    public LineSegment getBaseline()
    {
        return lineAt(rise);
    }

    public LineSegment getAscentLine()
    {
        return lineAt(rise + ascent);
    }

    public LineSegment getDescentLine()
    {
        return lineAt(rise + descent);
    }

    public float getRise()
    {
        return rise;
    }

    /** The width of a space in user space. */
    public float getSingleSpaceWidth()
    {
        return new Vector(spaceWidth, 0, 1).transformBy(textToUser)
                .subtract(new Vector(0, 0, 1).transformBy(textToUser)).length();
    }

    public DocumentFont getFont()
    {
        return font;
    }

    private LineSegment lineAt(float y)
    {
        return new LineSegment(new Vector(0, y, 1), new Vector(width, y, 1)).transformBy(textToUser);
    }
}
