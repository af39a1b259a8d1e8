package cfca.seal.sadk.keyword;

import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.seal.sadk.LocationInfo;

import java.io.IOException;

/**
 * Finds every occurrence of a keyword on every page, or on one page, with PdfKeywordExtractor.
 */
public class PdfKeywordLocationImpl {
	private final PdfReader reader;
	private final String keyword;
	private final int fromPage;
	private final int toPage;

	public PdfKeywordLocationImpl(PdfReader reader, String keyword) {
		this(reader, keyword, 1, reader.getNumberOfPages());
	}

	public PdfKeywordLocationImpl(PdfReader reader, String keyword, int page) {
		this(reader, keyword, page, page);
	}

	private PdfKeywordLocationImpl(PdfReader reader, String keyword, int fromPage, int toPage) {
		this.reader = reader;
		this.keyword = keyword;
		this.fromPage = fromPage;
		this.toPage = toPage;
	}

	/** The keyword's places in page order; none when it is not found. */
	public LocationInfo getKeywordLocation() throws IOException {
		LocationInfo locationInfo = new LocationInfo(keyword);
		for (int page = fromPage; page <= toPage; page++) {
			LocationInfo pageInfo = PdfKeywordExtractor.getKeywordFromPage(reader, page, keyword);
			locationInfo.getLocSignatureLandscapeInfoList().addAll(pageInfo.getLocSignatureLandscapeInfoList());
		}
		return locationInfo;
	}
}
