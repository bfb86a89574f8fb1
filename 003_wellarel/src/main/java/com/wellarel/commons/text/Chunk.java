package com.wellarel.commons.text;

/**
 * A piece of laid-out text (a glyph run, a space or a row): its place and size, the range of the
 * html it stands for, the caret steps inside it and its text attributes.
 */
public interface Chunk {
	float getX();

	float getY();

	float getWidth();

	float getHeight();

	void adjustX(float adj);

	void setY(float y);

	/**
	 * The start and end of the html range that this chunk stands for.
	 */
	int getIndex();

	int getEndIndex();

	/** the index of the next caret position after idx, or -1 */
	int nextIndex(int idx);

	/** the index of the previous caret position before idx, or -1 */
	int prevIndex(int idx);

	TextAttributes getAttributes();
}
