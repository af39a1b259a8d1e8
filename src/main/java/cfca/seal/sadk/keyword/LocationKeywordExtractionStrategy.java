/*
 * Finds a keyword's positions on one PDF page and turns each into a rectangle. As the content
 * parser walks the page, renderText records each text piece as a TextChunk in a shared list, along
 * with its baseline, ascent and descent, read from the axis that the page rotation selects.
 * getResultantKeyword must run after parsing. It sorts the chunks into line order and joins
 * same-line neighbours into a forward string. Once the keyword appears, it prepends chunks from
 * the newest back to find the shortest run holding it. prepareKeywordPositions measures that run,
 * and prepareKeywordLocInfo turns the offsets into SignatureLandscape entries of the returned
 * LocationInfo.
 */
package cfca.seal.sadk.keyword;

import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.DocumentFont;
import cfca.com.itextpdf.text.pdf.parser.ImageRenderInfo;
import cfca.com.itextpdf.text.pdf.parser.LineSegment;
import cfca.com.itextpdf.text.pdf.parser.Matrix;
import cfca.com.itextpdf.text.pdf.parser.TextRenderInfo;
import cfca.com.itextpdf.text.pdf.parser.Vector;
import cfca.seal.sadk.LocationInfo;
import cfca.seal.sadk.SignatureLandscape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class LocationKeywordExtractionStrategy implements KeywordExtractionStrategy {

	/**
	 * When true, getResultantKeyword first prints every collected chunk's diagnostics to standard
	 * output; being static, the switch is shared by all instances.
	 */
	static boolean DUMP_STATE = false;

	/**
	 * Filled by renderText in parsing order and cleared nowhere in this class, so a second page
	 * parsed with the same instance adds to the first page's chunks.
	 */
	private final List<TextChunk> locationalResult = new ArrayList<TextChunk>();

	private int page;
	private String keyword;

	/**
	 * Page rotation in degrees; only 0, 90, 180 and 270 match a branch, and any other value leaves
	 * the metrics at 0 and the landscape handed to addSignature null.
	 */
	private int rotation;

	/**
	 * Leaves keyword null and page and rotation at 0.
	 */
	public LocationKeywordExtractionStrategy() {

	}

	/**
	 * The page number is only copied into each SignatureLandscape; rotation picks the axis used
	 * for every measurement.
	 */
	public LocationKeywordExtractionStrategy(final String keyword, final int page, final int rotation) {
		this.keyword = keyword;
		this.page = page;
		this.rotation = rotation;
	}

	public void beginTextBlock() {

	}

	public void endTextBlock() {

	}

	/**
	 * Empty text counts as not starting with a space, which avoids charAt on an empty string.
	 */
	private boolean startsWithSpace(final String str) {
		if (str.length() == 0)
			return false;
		return str.charAt(0) == ' ';
	}

	/**
	 * Empty text counts as not ending with a space.
	 */
	private boolean endsWithSpace(final String str) {
		if (str.length() == 0)
			return false;
		return str.charAt(str.length() - 1) == ' ';
	}

	/**
	 * A null filter returns the same list rather than a copy, so the sort in getResultantKeyword
	 * then reorders locationalResult itself.
	 */
	private List<TextChunk> filterTextChunks(final List<TextChunk> textChunks, final TextChunkFilter filter) {
		if (filter == null) {
			return textChunks;
		}

		final List<TextChunk> filtered = new ArrayList<TextChunk>();
		for (final TextChunk textChunk : textChunks) {
			if (filter.accept(textChunk)) {
				filtered.add(textChunk);
			}
		}
		return filtered;
	}

	/**
	 * Uses the gap along the line from the previous chunk's end to this one's start, with a
	 * negative gap meaning overlap. Example: with a space width of 4, a gap of 3 exceeds 2 and
	 * counts as a word break, a gap of -1 does not, and -5 (overlap beyond one space) does.
	 */
	protected boolean isChunkAtWordBoundary(final TextChunk chunk, final TextChunk previousChunk) {
		final float dist = chunk.distanceFromEndOf(previousChunk);

		if (dist < -chunk.getCharSpaceWidth() || dist > chunk.getCharSpaceWidth() / 2.0f)
			return true;

		return false;
	}

	/**
	 * A keyword that spans a line change is only found when a single chunk after the change holds
	 * all of it. Occurrences found are added to one LocationInfo in the order the sorted chunks
	 * reveal them.
	 */
	public LocationInfo getResultantKeyword(final TextChunkFilter chunkFilter) {
		if (DUMP_STATE)
			dumpState();

		final LocationInfo locInfo = new LocationInfo(this.keyword);

		final List<TextChunk> textChunksFiltered = filterTextChunks(locationalResult, chunkFilter);
		// Sorting by orientation, then perpendicular distance, then start position along the line
		// makes chunks of one line adjacent and ordered along the writing direction.
		Collections.sort(textChunksFiltered);

		final StringBuilder forwardStringBuilder = new StringBuilder();
		String forwardString = null;

		final StringBuilder backwardStringBuilder = new StringBuilder();
		String backwardString = null;

		final ArrayList<TextChunk> forwardTextChunkList = new ArrayList<TextChunk>();
		final ArrayList<TextChunk> backwardTextChunkList = new ArrayList<TextChunk>();

		TextChunk forwardTextChunk = null;
		TextChunk lastForwardTextChunk = null;
		TextChunk backwardTextChunk = null;
		TextChunk lastBackwardTextChunk = null;

		final int sizeOfTextChunksFiltered = textChunksFiltered.size();
		for (int i = 0; i < sizeOfTextChunksFiltered; i++) {
			forwardTextChunk = textChunksFiltered.get(i);
			// Taken for the first chunk and again after a match, because setting forwardTextChunk
			// to null makes lastForwardTextChunk null at the end of the iteration.
			if (lastForwardTextChunk == null) {
				// 对正向字符串进行初始化赋值
				forwardStringBuilder.append(forwardTextChunk.text);
				forwardTextChunkList.add(forwardTextChunk);

				forwardString = forwardStringBuilder.toString();

				// 判断在对正向字符串进行初始化赋值后，是否已出现完整关键字
				if (forwardString.contains(this.keyword)) {

					prepareKeywordLocInfo(locInfo, forwardTextChunkList, prepareKeywordIndices(forwardString, keyword));

					clearStringBuilderAndTextChunkList(forwardStringBuilder, forwardTextChunkList);

					// Clearing the current chunk makes the next chunk start a new forward string,
					// so text already matched is not reported again.
					forwardTextChunk = null;
				}

			} else {
				// 判定是否与上一个TextChunk同一行。 如果同一行，则进行此正向字符串与反向字符串的拼接和关键字位置信息的获取。否则只进行正向字符串的拼接及判断
				if (forwardTextChunk.sameLine(lastForwardTextChunk)) {
					// A space is added only at a word gap that neither chunk already borders with
					// a space, so a keyword containing a space matches only where such a gap
					// exists.
					if (isChunkAtWordBoundary(forwardTextChunk, lastForwardTextChunk)
							&& !startsWithSpace(forwardTextChunk.text) && !endsWithSpace(lastForwardTextChunk.text)) {
						forwardStringBuilder.append(' ');
					}
					appendStringBuilderAndTextChunkList(forwardStringBuilder, forwardTextChunk.text,
							forwardTextChunkList, forwardTextChunk);

					forwardString = forwardStringBuilder.toString();

					// 判断在对正向字符串进行拼接后，在此行是否已出现完整关键字
					if (forwardString.contains(this.keyword)) {

						// Walks the forward chunks from newest to oldest, prepending each, so the
						// run reported is the shortest one ending at the newest chunk.
						final int sizeOfTextChunksForward = forwardTextChunkList.size();
						for (int j = sizeOfTextChunksForward - 1; j >= 0; j--) {
							backwardTextChunk = forwardTextChunkList.get(j);

							if (lastBackwardTextChunk == null) {
								// 对反向字符串进行初始化赋值
								appendStringBuilderAndTextChunkList(backwardStringBuilder, backwardTextChunk.text,
										backwardTextChunkList, backwardTextChunk);

								backwardString = backwardStringBuilder.toString();

								// 判断在对反向字符串进行初始化赋值后，是否已出现完整关键字

								if (backwardString.contains(this.keyword)) {

									prepareKeywordLocInfo(locInfo, backwardTextChunkList,
											prepareKeywordIndices(backwardString, keyword));

									clearStringBuilderAndTextChunkList(forwardStringBuilder, forwardTextChunkList);
									clearStringBuilderAndTextChunkList(backwardStringBuilder, backwardTextChunkList);

									lastBackwardTextChunk = null;
									forwardTextChunk = null;

									break;
								}
							} else {

								// Mirrors the forward spacing rule with the arguments swapped,
								// since lastBackwardTextChunk lies after backwardTextChunk on the
								// line.
								if (lastBackwardTextChunk.sameLine(backwardTextChunk)) {
									if (isChunkAtWordBoundary(lastBackwardTextChunk, backwardTextChunk)
											&& !startsWithSpace(lastBackwardTextChunk.text)
											&& !endsWithSpace(backwardTextChunk.text)) {
										backwardStringBuilder.insert(0, ' ');
									}

									backwardStringBuilder.insert(0, backwardTextChunk.text);
									backwardTextChunkList.add(0, backwardTextChunk);

									backwardString = backwardStringBuilder.toString();
									if (backwardString.contains(this.keyword)) {

										prepareKeywordLocInfo(locInfo, backwardTextChunkList,
												prepareKeywordIndices(backwardString, keyword));
										clearStringBuilderAndTextChunkList(forwardStringBuilder, forwardTextChunkList);
										clearStringBuilderAndTextChunkList(backwardStringBuilder,
												backwardTextChunkList);

										lastBackwardTextChunk = null;
										forwardTextChunk = null;

										break;
									}
								} else {
									// If the backward walk crosses a line change, both buffers
									// restart from the current chunks.
									clearStringBuilderAndTextChunkList(forwardStringBuilder, forwardTextChunkList);
									clearStringBuilderAndTextChunkList(backwardStringBuilder, backwardTextChunkList);

									appendStringBuilderAndTextChunkList(forwardStringBuilder, forwardTextChunk.text,
											forwardTextChunkList, forwardTextChunk);
									appendStringBuilderAndTextChunkList(backwardStringBuilder, backwardTextChunk.text,
											backwardTextChunkList, backwardTextChunk);

								}
							}
							// Remembered across iterations of the backward walk; it is reset to
							// null only after a match.
							lastBackwardTextChunk = backwardTextChunk;
						}
					}
				} else {
					// 判定跨行情况下，是否有完整关键字单独存在一个text语段中
					forwardString = forwardTextChunk.text;
					if (forwardString.contains(this.keyword)) {

						final ArrayList<TextChunk> textChunkList = new ArrayList<TextChunk>();
						textChunkList.add(forwardTextChunk);

						prepareKeywordLocInfo(locInfo, textChunkList, prepareKeywordIndices(forwardString, keyword));

						// forwardTextChunk is not cleared here, so the next chunk on this line is
						// appended to an empty buffer rather than starting fresh.
						clearStringBuilderAndTextChunkList(forwardStringBuilder, forwardTextChunkList);

					} else {
						clearStringBuilderAndTextChunkList(forwardStringBuilder, forwardTextChunkList);

						appendStringBuilderAndTextChunkList(forwardStringBuilder, forwardTextChunk.text,
								forwardTextChunkList, forwardTextChunk);

					}
				}
			}
			lastForwardTextChunk = forwardTextChunk;

		}
		return locInfo;
	}

	private void clearStringBuilderAndTextChunkList(final StringBuilder stringBuilder,
			final ArrayList<TextChunk> textChunkList) {
		stringBuilder.setLength(0);
		textChunkList.clear();
	}

	private void appendStringBuilderAndTextChunkList(final StringBuilder stringBuilder, final String appendedString,
			final ArrayList<TextChunk> textChunkList, final TextChunk appendedTextChunk) {
		stringBuilder.append(appendedString);
		textChunkList.add(appendedTextChunk);
	}

	/**
	 * positions holds a start/end pair for each keyword index followed by five metrics, so n =
	 * (len - 5) / 2; two indices give len 9 and n 2. Each pair becomes one rectangle whose
	 * thickness is ascent minus descent. Example at rotation 0: start 100, end 130, descent 698,
	 * ascent 710 give Rectangle(100, 698, 130, 710).
	 */
	private void prepareKeywordLocInfo(final LocationInfo locInfo, final ArrayList<TextChunk> textChunkList,
			final int[] keywordIndices) {
		SignatureLandscape signatureLandscape = null;

		final float[] positions = prepareKeywordPositions(textChunkList, keywordIndices);
		final int len = positions.length;
		final int n = (len - 5) / 2;

		final float baseline = positions[len - 5];
		final float ascend = positions[len - 4];
		final float descent = positions[len - 3];
		final float charSpaceWidth = positions[len - 2];
		final float charTextWidth = positions[len - 1];

		for (int i = 0; i < n; i++) {
			if (0 == rotation) {

				final float height = ascend - descent;

				final float startPos = positions[i * 2];
				final float endPos = positions[i * 2 + 1];

				final float x = startPos;
				final float y = descent;
				final float width = endPos - startPos;

				signatureLandscape = new SignatureLandscape(this.page,
						new Rectangle(x, y, x + width, y + height), charSpaceWidth, charTextWidth, null);

			} else if (90 == rotation) {
				final float startPos = positions[i * 2];
				final float endPos = positions[i * 2 + 1];

				final float x = baseline;
				final float y = startPos;
				final float height = endPos - startPos;
				final float width = ascend - descent;

				signatureLandscape = new SignatureLandscape(this.page,
						new Rectangle(x, y, x + width, y + height), charSpaceWidth, charTextWidth, null);

			} else if (180 == rotation) {

				final float startPos = positions[i * 2];
				final float endPos = positions[i * 2 + 1];

				final float x = startPos;
				final float y = descent;
				final float width = endPos - startPos;
				final float height = ascend - descent;

				signatureLandscape = new SignatureLandscape(this.page, new Rectangle(x, y, x + width, y + height),
						charSpaceWidth, charTextWidth, null);

			} else if (270 == rotation) {
				final float startPos = positions[i * 2];
				final float endPos = positions[i * 2 + 1];

				// At 270 the span runs down along y, and the box width is ascent minus descent
				// starting at the baseline.
				final float x = baseline;
				final float y = startPos;
				final float height = endPos - startPos;
				final float width = ascend - descent;

				signatureLandscape = new SignatureLandscape(this.page,
						new Rectangle(x, y, x + width, y + height), charSpaceWidth, charTextWidth, null);

			}
			locInfo.addSignature(signatureLandscape);
		}
	}

	/**
	 * Each search restarts one past the previous hit, so overlapping occurrences are all listed:
	 * "aaa" with keyword "aa" yields [0, 1]. No hit yields an empty array, which makes
	 * prepareKeywordLocInfo add nothing.
	 */
	private int[] prepareKeywordIndices(final String containingKeywordsString, final String keyword) {
		final Queue<Integer> queue = new LinkedBlockingQueue<Integer>();
		int tmpIndex = 0;
		do {
			tmpIndex = containingKeywordsString.indexOf(keyword, tmpIndex);
			if (tmpIndex > -1) {
				queue.add(tmpIndex++);
			}
		} while (tmpIndex > -1);

		final int indexSize = queue.size();
		final int[] keywordIndices = new int[indexSize];

		Integer tmpKeywordIndex = null;
		for (int i = 0; (tmpKeywordIndex = queue.poll()) != null;) {
			keywordIndices[i++] = tmpKeywordIndex.intValue();
		}

		return keywordIndices;
	}

	/**
	 * Offsets are found by adding glyph widths from a chunk's start point along the rotation's
	 * axis, forward at 0 and 90 and backward at 180 and 270. charTextWidth ends up as the widest
	 * glyph measured, and charSpaceWidth comes from the first chunk. For a run of several chunks,
	 * only the first start/end pair is filled in.
	 */
	private float[] prepareKeywordPositions(final ArrayList<TextChunk> chunkList, final int[] indices) {
		final int indiceslen = indices.length;
		final int positionslen = indiceslen * 2 + 5; // reserve 5 slots at the end
													// for storing the baseline and the
													// ascend, descent, charSpaceWidth,
													// charTextWidth of TextChunk
		final float[] positions = new float[positionslen];

		float charSpaceWidth = 0;
		float charTextWidth = 0;

		final int size = chunkList.size();
		// Stays NaN when the rotation matches none of the four branches.
		float startXY = Float.NaN;
		final int keywordLen = keyword.length();

		// Several chunks: the start is measured inside the first chunk up to indices[0], so that
		// index must not exceed the first chunk's text length.
		if (size != 1) {
			// 对算上第一个text、中间的text片段、算上最后一个text进行位置信息预备
			// 对第一个text段进行位置开始索引的预备
			TextChunk firstChunk = chunkList.get(0);
			charSpaceWidth = firstChunk.getCharSpaceWidth();
			Vector startLocation = firstChunk.getStartLocation();
			String firstText = firstChunk.text;
			DocumentFont documentFont = firstChunk.getDocumentFont();
			float fontSize = firstChunk.getFontSize();

			if (0 == rotation) {
				startXY = startLocation.get(0);
			} else if (90 == rotation) {
				startXY = startLocation.get(1);
			} else if (180 == rotation) {
				startXY = startLocation.get(0);
			} else if (270 == rotation) {
				startXY = startLocation.get(1);
			}

			int index = indices[0];
			float startPosition = startXY;
			float endPosition = 0;
			for (int i = 0; i < index; i++) {

				final float tmpCharTextWidth = documentFont.getWidthPoint(firstText.charAt(i), fontSize);
				// widest character so far
				charTextWidth = tmpCharTextWidth > charTextWidth ? tmpCharTextWidth : charTextWidth;

				if (0 == rotation || 90 == rotation)
					startPosition += tmpCharTextWidth;
				else if (180 == rotation || 270 == rotation)
					startPosition -= tmpCharTextWidth;

			}

			positions[0] = startPosition;

			// 对最后一个text段进行位置结束索引的预备
			final TextChunk lastChunk = chunkList.get(size - 1);

			final String lastText = lastChunk.text;
			startLocation = lastChunk.getStartLocation();
			documentFont = lastChunk.getDocumentFont();
			fontSize = lastChunk.getFontSize();

			if (0 == rotation) {
				startXY = startLocation.get(0);
			} else if (90 == rotation) {
				startXY = startLocation.get(1);
			} else if (180 == rotation) {
				startXY = startLocation.get(0);
			} else if (270 == rotation) {
				startXY = startLocation.get(1);
			}

			int step = 0;
			// Looks for the shortest keyword suffix that the last chunk begins with, then measures
			// that many characters. Example: keyword "ABCD" and last chunk "CDxy": "D" differs
			// from "C", "CD" matches, so two widths are added. The loop relies on such a suffix
			// existing.
			while (true) {
				final String tmpKeyword = this.keyword.substring(keywordLen - step - 1);
				final String tmpLastText = lastText.substring(0, step + 1);
				if (tmpKeyword.equals(tmpLastText)) {
					int i = 0;
					step++;
					final int tmpIndex = step;
					endPosition = startXY;
					while (i < tmpIndex) {

						final float tmpCharTextWidth = documentFont.getWidthPoint(lastText.charAt(i), fontSize);
						// widest character so far
						charTextWidth = tmpCharTextWidth > charTextWidth ? tmpCharTextWidth : charTextWidth;

						if (0 == rotation || 90 == rotation)
							endPosition += tmpCharTextWidth;
						else if (180 == rotation || 270 == rotation)
							endPosition -= tmpCharTextWidth;

						i++;
					}

					positions[1] = endPosition;
					break;
				} else {
					step++;
				}
			}
		} else {
			// Single chunk: every index is an offset into this chunk's text, so each occurrence
			// gets its own start/end pair.
			final TextChunk textChunk = chunkList.get(0);

			charSpaceWidth = textChunk.charSpaceWidth;
			final DocumentFont documentFont = textChunk.getDocumentFont();
			final float fontSize = textChunk.getFontSize();
			final String text = textChunk.text;

			final Vector startLocation = textChunk.getStartLocation();
			if (0 == rotation) {
				startXY = startLocation.get(0);
			} else if (90 == rotation) {
				startXY = startLocation.get(1);
			} else if (180 == rotation) {
				startXY = startLocation.get(0);
			} else if (270 == rotation) {
				startXY = startLocation.get(1);
			}

			float startPosition = startXY;
			float endPosition = 0;
			int lastIndex = 0;
			for (int i = 0; i < indiceslen; i++) {
				final int curIndex = indices[i];
				for (int j = lastIndex; j < curIndex; j++) {
					final char tmpChar = text.charAt(j);
					final float tmpCharTextWidth = documentFont.getWidthPoint(tmpChar, fontSize);
					// widest character so far
					charTextWidth = tmpCharTextWidth > charTextWidth ? tmpCharTextWidth : charTextWidth;

					if (0 == rotation || 90 == rotation)
						startPosition += tmpCharTextWidth;
					else if (180 == rotation || 270 == rotation)
						startPosition -= tmpCharTextWidth;
				}
				positions[i * 2] = startPosition;

				endPosition = startPosition;

				final int endIndex = keywordLen + curIndex;
				for (int j = curIndex; j < endIndex; j++) {
					final char tmpChar = text.charAt(j);
					final float tmpCharTextWidth = documentFont.getWidthPoint(tmpChar, fontSize);
					// widest character so far
					charTextWidth = tmpCharTextWidth > charTextWidth ? tmpCharTextWidth : charTextWidth;

					if (0 == rotation || 90 == rotation)
						endPosition += tmpCharTextWidth;
					else if (180 == rotation || 270 == rotation)
						endPosition -= tmpCharTextWidth;
				}
				positions[i * 2 + 1] = endPosition;
				// Measuring resumes at the previous occurrence's start, so an overlapping one is
				// placed right too. Example: with text "xKyK" and keyword "K", the second start is
				// the first start plus the widths of "Ky".
				if (indiceslen > 1) {
					lastIndex = curIndex;
				}
			}

		}
		// Vertical metrics are taken from the first chunk only, even when the run spans chunks.
		final float ascend = chunkList.get(0).ascend;
		final float descent = chunkList.get(0).descent;
		positions[positionslen - 5] = chunkList.get(0).baseline;
		positions[positionslen - 4] = ascend;
		positions[positionslen - 3] = descent;
		positions[positionslen - 2] = charSpaceWidth;
		positions[positionslen - 1] = charTextWidth;

		return positions;
	}

	/**
	 * Uses every collected chunk.
	 */
	public LocationInfo getResultantKeyword() {
		return getResultantKeyword(null);
	}

	private void dumpState() {
		final Iterator<TextChunk> iterator = locationalResult.iterator();
		while (iterator.hasNext()) {
			final TextChunk location = iterator.next();

			location.printDiagnostics();

			System.out.println();
		}

	}

	/**
	 * Called by the parser once per text piece in the order it draws them; the chunk stores where
	 * the piece starts and ends and which font it uses.
	 */
	public void renderText(final TextRenderInfo renderInfo) {

		LineSegment segment = renderInfo.getBaseline();

		// Shifting the baseline by minus the rise keeps raised or lowered text at the same start
		// and end points that sameLine and the sort compare.
		if (renderInfo.getRise() != 0) { // remove the rise from the baseline
			final Matrix riseOffsetTransform = new Matrix(0, -renderInfo.getRise());
			segment = segment.transformBy(riseOffsetTransform);
		}

		float baselineValue = 0;
		float ascendValue = 0;
		float descentValue = 0;
		// At 0 and 180 the vertical metrics are y values. At 90 and 270 they are x values.
		if (0 == rotation) {
			baselineValue = segment.getStartPoint().get(Vector.I2);

			LineSegment ascendLine = renderInfo.getAscentLine();
			ascendValue = ascendLine.getStartPoint().get(Vector.I2);

			LineSegment descentLine = renderInfo.getDescentLine();
			descentValue = descentLine.getStartPoint().get(Vector.I2);
		} else if (90 == rotation) {
			baselineValue = segment.getStartPoint().get(Vector.I1);

			LineSegment ascendLine = renderInfo.getAscentLine();
			ascendValue = ascendLine.getStartPoint().get(Vector.I1);

			LineSegment descentLine = renderInfo.getDescentLine();
			descentValue = descentLine.getStartPoint().get(Vector.I1);
		} else if (180 == rotation) {
			baselineValue = segment.getStartPoint().get(Vector.I2);

			LineSegment ascendLine = renderInfo.getAscentLine();
			ascendValue = ascendLine.getStartPoint().get(Vector.I2);

			LineSegment descentLine = renderInfo.getDescentLine();
			descentValue = descentLine.getStartPoint().get(Vector.I2);
		} else if (270 == rotation) {
			baselineValue = segment.getStartPoint().get(Vector.I1);

			LineSegment ascendLine = renderInfo.getAscentLine();
			ascendValue = ascendLine.getStartPoint().get(Vector.I1);

			LineSegment descentLine = renderInfo.getDescentLine();
			descentValue = descentLine.getStartPoint().get(Vector.I1);
		}

		// The font size argument is ascent minus descent rather than a size from the render info;
		// TextChunk keeps its absolute value, so the sign at any rotation does not matter.
		final TextChunk location = new TextChunk(renderInfo.getText(), segment.getStartPoint(), segment.getEndPoint(),
				renderInfo.getSingleSpaceWidth(), baselineValue, ascendValue, descentValue, renderInfo.getFont(),
				ascendValue - descentValue);
		locationalResult.add(location);
	}

	/**
	 * Lets getResultantKeyword consider only some chunks; a chunk is kept when accept returns
	 * true.
	 */
	public interface TextChunkFilter {

		public boolean accept(TextChunk chunk);

	}

	/**
	 * Holds one text piece with the geometry used to sort chunks and group them into lines.
	 */
	public static class TextChunk implements Comparable<TextChunk> {

		private final String text;

		private final Vector startLocation;
		private final Vector endLocation;
		private final Vector orientationVector;
		/**
		 * Writing direction as atan2 in milliradians truncated to int: rightward text gives 0 and
		 * upward text gives 1570.
		 */
		private final int orientationMagnitude;
		/**
		 * Signed distance of the line from the origin, truncated to int. For rightward text it is
		 * minus the baseline y, so baselines at y 700.4 and 700.9 both give -700 and count as one
		 * line.
		 */
		private final int distPerpendicular;
		private final float distParallelStart;
		private final float distParallelEnd;
		private final float charSpaceWidth;

		private float ascend;
		private float descent;
		private float baseline;

		private DocumentFont documentFont;

		private float fontSize;

		public TextChunk(final String string, final Vector startLocation, final Vector endLocation,
				final float charSpaceWidth) {
			this.text = string;
			this.startLocation = startLocation;
			this.endLocation = endLocation;
			this.charSpaceWidth = charSpaceWidth;

			// A zero-length piece gets direction (1, 0, 0), so normalize never works on a zero
			// vector.
			Vector oVector = endLocation.subtract(startLocation);
			if (oVector.length() == 0) {
				oVector = new Vector(1, 0, 0);
			}
			orientationVector = oVector.normalize();
			orientationMagnitude = (int) (Math
					.atan2(orientationVector.get(Vector.I2), orientationVector.get(Vector.I1)) * 1000);

			// perpendicular distance of the start point from the line through the origin along the orientation
			final Vector origin = new Vector(0, 0, 1);
			distPerpendicular = (int) (startLocation.subtract(origin)).cross(orientationVector).get(Vector.I3);

			// Positions of the two ends measured along the writing direction; these order chunks
			// on a line and measure gaps between them.
			distParallelStart = orientationVector.dot(startLocation);
			distParallelEnd = orientationVector.dot(endLocation);
		}

		public TextChunk(final String string, final Vector startLocation, final Vector endLocation,
				final float charSpaceWidth, final float baseline, final float ascend, final float descent,
				final DocumentFont documentFont, final float fontSize) {
			this(string, startLocation, endLocation, charSpaceWidth);
			this.baseline = baseline;
			this.ascend = ascend;
			this.descent = descent;
			this.documentFont = documentFont;
			this.fontSize = Math.abs(fontSize);
		}

		public Vector getStartLocation() {
			return startLocation;
		}

		public DocumentFont getDocumentFont() {
			return documentFont;
		}

		public float getFontSize() {
			return fontSize;
		}

		public Vector getEndLocation() {
			return endLocation;
		}

		public String getText() {
			return text;
		}

		public String toString() {
			return "Text (@" + startLocation + " -> " + endLocation + "): " + text;
		}

		public float getCharSpaceWidth() {
			return charSpaceWidth;
		}

		private void printDiagnostics() {
			System.out.println("Text (@" + startLocation + " -> " + endLocation + "): " + text);
			System.out.println("orientationMagnitude: " + orientationMagnitude);
			System.out.println("distPerpendicular: " + distPerpendicular);
			System.out.println("distParallel: " + distParallelStart);

		}

		/**
		 * Requires exact equality of both truncated integers, so the truncation sets how far apart
		 * two baselines can be and still share a line.
		 */
		public boolean sameLine(final TextChunk textChunk) {
			if (orientationMagnitude != textChunk.orientationMagnitude)
				return false;
			if (distPerpendicular != textChunk.distPerpendicular) {

				return false;
			}
			return true;
		}

		/**
		 * Positive means a gap between other's end and this start, negative an overlap.
		 */
		public float distanceFromEndOf(final TextChunk other) {
			return distParallelStart - other.distParallelEnd;
		}

		/**
		 * Orders by direction, then line distance, then start along the line; identical references
		 * compare equal straight away.
		 */
		public int compareTo(final TextChunk rhs) {
			if (this == rhs)
				return 0;

			int rslt = compareInts(orientationMagnitude, rhs.orientationMagnitude);
			if (rslt != 0)
				return rslt;

			rslt = compareInts(distPerpendicular, rhs.distPerpendicular);
			if (rslt != 0)
				return rslt;

			return Float.compare(distParallelStart, rhs.distParallelStart);
		}

		private static int compareInts(final int int1, final int int2) {
			return int1 == int2 ? 0 : int1 < int2 ? -1 : 1;
		}

	}

	/**
	 * Images do not affect keyword location.
	 */
	public void renderImage(final ImageRenderInfo renderInfo) {

	}

}
