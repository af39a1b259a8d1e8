package cfca.seal.sadk.keyword;

import cfca.com.itextpdf.text.pdf.parser.RenderListener;
import cfca.seal.sadk.LocationInfo;

/**
 * A RenderListener that collects a page's text and gives where a keyword stands on it.
 */
public interface KeywordExtractionStrategy extends RenderListener {
	LocationInfo getResultantKeyword();
}
