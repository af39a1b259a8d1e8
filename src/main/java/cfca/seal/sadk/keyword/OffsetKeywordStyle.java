/*
 * Bit flags for direction, alignment, and whether placement lies inside or outside a keyword's
 * area; each is a distinct power of two, so flags combine with bitwise OR.
 */
package cfca.seal.sadk.keyword;

public interface OffsetKeywordStyle {
	public static final int HORIZONTAL = 0x1;

	public static final int VERTICAL = 0x2;

	public static final int ALIGNMENT_TOP = 0x4;

	public static final int ALIGNMENT_BOTTOM = 0x8;

	public static final int ALIGNMENT_LEFT = 0x10;

	public static final int ALIGNMENT_RIGHT = 0x20;

	public static final int ALIGNMENT_CENTER = 0x40;

	// inside keyword location
	public static final int INSIDE = 0x80;

	// outside keyword location
	public static final int OUTSIDE = 0x100;

}
