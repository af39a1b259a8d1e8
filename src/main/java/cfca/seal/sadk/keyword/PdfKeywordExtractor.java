/*
 * Runs the PDF content parser over one page and returns the keyword positions the strategy
 * collected. The string overload builds a LocationKeywordExtractionStrategy from the page's own
 * rotation so boxes use the matching axis. processContent hands back the same strategy, which is
 * queried only after parsing ends.
 */
package cfca.seal.sadk.keyword;

import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import cfca.seal.sadk.LocationInfo;

import java.io.IOException;

public final class PdfKeywordExtractor {

    /**
     * PdfKeywordExtractor is a utility class so it should be not instantiated.
     */
    private PdfKeywordExtractor() {

    }

    public static LocationInfo getKeywordFromPage(final PdfReader reader, final int pageNumber,
	    final KeywordExtractionStrategy strategy) throws IOException {
	final PdfReaderContentParser parser = new PdfReaderContentParser(reader);

	return parser.processContent(pageNumber, strategy).getResultantKeyword();
    }

    public static LocationInfo getKeywordFromPage(final PdfReader reader, final int pageNumber, final String keyword)
	    throws IOException {
	return getKeywordFromPage(reader, pageNumber,
		new LocationKeywordExtractionStrategy(keyword, pageNumber, reader.getPageRotation(pageNumber)));
    }

}
