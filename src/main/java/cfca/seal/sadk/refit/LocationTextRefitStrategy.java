package cfca.seal.sadk.refit;

import cfca.com.itextpdf.text.pdf.parser.ImageRenderInfo;
import cfca.com.itextpdf.text.pdf.parser.RenderListener;
import cfca.com.itextpdf.text.pdf.parser.TextRenderInfo;

/**
 * Collects a page's text and records the box and font metrics of every occurrence of a target
 * text, like keyword.LocationKeywordExtractionStrategy does for keywords.
 */
public class LocationTextRefitStrategy implements RenderListener
{
    private final String targetText;
    private final int page;
    private final int rotation;

    public LocationTextRefitStrategy(String targetText, int page, int rotation)
    {
        this.targetText = targetText;
        this.page = page;
        this.rotation = rotation;
    }

    public void beginTextBlock()
    {
    }

    public void renderText(TextRenderInfo renderInfo)
    {
        throw new UnsupportedOperationException("not written yet: issue 17 (refit editors)");
    }

    public void endTextBlock()
    {
    }

    public void renderImage(ImageRenderInfo renderInfo)
    {
    }

    public RefitLocationInfo getResultantRefitWord()
    {
        throw new UnsupportedOperationException("not written yet: issue 17 (refit editors)");
    }
}
