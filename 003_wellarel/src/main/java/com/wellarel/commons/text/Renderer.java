/*
 * Lays out a small HTML-like markup (bold, italic, underline, font/span colours, paragraphs and
 * breaks) into rows of positioned word runs and spaces, wrapping only between words, then paints
 * them onto a Graphics2D. layout picks the style fonts and runs layoutInternal, which reads
 * HtmlLexer tokens, keeps a parent-linked TextAttributes stack for nested tags, places each word
 * and hands each full row to finishRow for alignment and underline segments.
 * applyUpdatedGlyphPositions then writes the final positions back into the glyph vectors that draw
 * paints. The rows, lines and font metrics are shared state, so set a regular font before layout
 * and call layout before draw. split, truncate and getRowAt work on rows that are already laid
 * out; split hands later rows to a copy whose layoutStart and offset let it resume.
 */
package com.wellarel.commons.text;

import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.lowagie.text.pdf.PdfGraphics2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Text renderer that does not break words
 */
public class Renderer {
	/**
	 * finishRow compares these case-insensitively, and an alignment that matches none of them
	 * leaves rows where layout put them, as left does.
	 */
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String CENTER = "center";
	public static final String FILL = "fill";

	/**
	 * Represents a glyph that fits within one line 
	 */
	protected static class GlyphX implements Chunk {
		/**
		 * One word token shaped as a single GlyphVector, holding its source range in the markup
		 * and the glyph positions, which layout shifts in place.
		 */
		public Font font;
		public String text;
		public int index;
		public int endIndex;
		public GlyphVector vector;
		public float[] positions;
		private TextAttributes attributes;
		private Shape outlines;

		public GlyphX(GlyphVector vector, Font font, String txt, int idx, int endIdx) {
			this.vector = vector;
			this.font = font;
			this.text = txt;
			this.index = idx;
			this.endIndex = endIdx;
			// Asks for one more position than there are glyphs, so the last x,y pair is the
			// advance after the final glyph (the run's width); adjustX, setY and the layout loops
			// stop before that pair so it always stays the width.
			this.positions = vector.getGlyphPositions(0, vector.getNumGlyphs() + 1, null);
		}

		public float getX() {
			// After layout this is the absolute x of the first glyph, because its relative
			// position starts at zero and the current x was added to it.
			return this.positions[0];
		}

		public float getY() {
			return this.positions[1];
		}

		public float getWidth() {
			// Reads the trailing advance pair, which placement never shifts, so it stays the run
			// width even after the run has moved.
			return this.positions[this.positions.length - 2];
		}

		public float getHeight() {
			return (float)vector.getLogicalBounds().getHeight();
		}

		public int getIndex() {
			return index;
		}

		public int getEndIndex() {
			return endIndex;
		}

		public TextAttributes getAttributes() {
			return attributes;
		}
		
		public Color getForeground() {
			return attributes.getForeground();
		}
		
		public Color getBackground() {
			return attributes.getBackground();
		}

		public void adjustX(float adj) {
			// Moves only the local array; the GlyphVector and its cached outline change only when
			// applyUpdatedGlyphPositions runs.
			for(int n = 0; n < positions.length - 2; n += 2){
				positions[n] += adj;
			}
		}

		public void setY(float y) {
			for(int n = 1; n < positions.length - 2; n += 2){
				positions[n] = y;
			}
		}

		public int nextIndex(int idx) {
			// Returns the source offset of the next glyph boundary. Before the run it returns the
			// run start; inside the run it finds the first glyph whose char index is past the
			// relative offset, or endIndex after the last glyph; from endIndex on it returns -1.
			// Example: "abc" at 10..13 with one glyph per char and idx 11 gives relative 1, and
			// glyph 2 (char 2) is the first past it, so the result is 12.
			if (idx < this.index) {
				return this.index;
			} else if (idx < this.endIndex) {
				int g = 0;
				idx = idx - this.index;
				while (g < vector.getNumGlyphs() && vector.getGlyphCharIndex(g) <= idx)
					g++;
				return g < vector.getNumGlyphs() ? vector.getGlyphCharIndex(g) + this.index : endIndex;
			}
			return -1;
		}

		public int prevIndex(int idx) {
			// Mirror of nextIndex that scans glyphs backwards for the last char index before the
			// relative offset. Example: "abc" at 10..13 and idx 12 gives relative 2, so glyph 1 is
			// found and the result is 11. Offsets at or before the run start give -1.
			if (idx > this.endIndex) {
				return this.endIndex;
			} else if (idx > this.index) {
				int g = vector.getNumGlyphs();
				idx = idx - this.index;
				while (--g >= 0 && vector.getGlyphCharIndex(g) >= idx)
					;
				return g >= 0 ? vector.getGlyphCharIndex(g) + this.index : this.index;
			}
			return -1;
		}

	}

	/**
	 * Represents a space chunk 
	 */
	protected static class Space implements Chunk {
		/**
		 * A word gap of fixed width wordSpacing. Its end index grows over consecutive space
		 * tokens, so one chunk covers a whole run of spaces.
		 */
		private float x;
		private float y;
		private float width;
		private float height;
		private int start;
		private int end;
		private TextAttributes attrs;

		public Space(float x, float y, float width, float height, int start, int end, TextAttributes attrs) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.start = start;
			this.end = end;
			this.attrs = attrs;
		}

		public void adjustX(float adj) {
			this.x += adj;
		}

		public float getX() {
			return this.x;
		}

		public float getY() {
			return this.y;
		}

		public float getWidth() {
			return this.width;
		}

		public float getHeight() {
			return height;
		}

		public int getIndex() {
			return this.start;
		}

		public int getEndIndex() {
			return this.end;
		}

		public TextAttributes getAttributes() {
			return this.attrs;
		}

		public void setEndIndex(int end) {
			this.end = end;
		}

		public void setY(float y) {
			this.y = y;
		}

		public int nextIndex(int idx) {
			// From anywhere inside the gap, the next boundary is the gap's end, so the caret skips
			// all the merged spaces at once.
			if (idx < this.end) {
				return this.end;
			}
			return -1;
		}

		public int prevIndex(int pos) {
			if (pos > this.start) {
				return this.start;
			}
			return -1;
		}
	}

	/**
	 * Represents a row 
	 */
	protected static class GlyphRow extends ArrayList<Chunk> implements Chunk {
		/**
		 * One laid-out line: its chunks in order, a source range that stays at -1 until set, a
		 * point holding the left x and the baseline y, and the width and height set by finishRow.
		 */
		private int start = -1;
		private int end = -1;
		private Point2D point;
		private float width;
		private float height;

		public float getX() {
			return (float)point.getX();
		}

		public float getY() {
			return (float)point.getY();
		}

		public int getIndex() {
			return start;
		}

		public int getEndIndex() {
			return end;
		}

		public float getWidth() {
			return this.width;
		}

		public void setWidth(float width) {
			this.width = width;
		}

		public float getHeight() {
			return height;
		}

		public void setHeight(float height) {
			this.height = height;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setPoint(Point2D point) {
			this.point = point;
		}
		
		public Point2D getPoint() {
			return point;
		}

		public TextAttributes getAttributes() {
			// Uses the last chunk's attributes, or null for an empty row; truncate gives these to
			// its ellipsis.
			return size() > 0 ? get(size()-1).getAttributes() : null;
		}

		public void adjustX(float adj) {
			// Moves only the row origin; its chunks keep their own positions and must be moved
			// separately.
			this.point.setLocation(this.point.getX() + adj, this.point.getY());
		}

		public void setY(float y) {
			this.point.setLocation(this.point.getX(), y);
		}

		/**
		 * return the index of the next character or -1
		 */
		public int nextIndex(int idx) {
			// When idx sits exactly on a chunk's end, which is the next chunk's start, returning
			// that start would not advance. So the next chunk is asked for its first inner
			// boundary, and if that is already its end (a single glyph or a Space), the chunk
			// after it supplies its start. Inside a chunk, a result that reaches the chunk's end
			// is replaced by the next chunk's start. Returns -1 after the last chunk.
			if (idx < getIndex()) {
				return getIndex();
			}
			boolean nextChunk = false;
			boolean nextChunkPlus = false;
			for (Chunk ch : this) {
				if (nextChunk) {
					if (nextChunkPlus) {
						int next = ch.nextIndex(ch.getIndex());
						if (next == ch.getEndIndex()) {
							nextChunkPlus = false;
							continue;
						}
						return next;
					}
					return ch.getIndex();
				} else if (idx < ch.getEndIndex()) {
					int next = ch.nextIndex(idx);
					if (next < ch.getEndIndex()) {
						return next;
					}
					nextChunk = true;
				} else if (idx == ch.getEndIndex()) {
					nextChunk = nextChunkPlus = true;
				}
			}
			return -1;
		}

		public int prevIndex(int idx) {
			// Finds the first chunk whose end is at or past idx. At that chunk's start it asks the
			// previous chunk for its last inner boundary, or returns -1 at the row's first chunk.
			// Inside the chunk, a result at or before the chunk's start falls back to the previous
			// chunk's end, or to the row start. Offsets past every chunk but inside the row return
			// the last chunk's end.
			if (idx > getEndIndex()) {
				return getEndIndex();
			}
			Chunk prevChunk = null;
			for (Chunk ch : this) {
				if (idx <= ch.getEndIndex()) {
					if (idx == ch.getIndex()) {
						return prevChunk != null 
							? prevChunk.prevIndex(prevChunk.getEndIndex()) : -1;
					}
					int prev = ch.prevIndex(idx);
					return prev > ch.getIndex() ? prev : 
						prevChunk != null ? prevChunk.getEndIndex() : getIndex();
				}
				prevChunk = ch;
			}
			if (idx > getIndex()) {
				return prevChunk != null ? prevChunk.getEndIndex() : getIndex();
			}
			return -1;
		}
		
		public boolean equals(Object obj) {
			// ArrayList equality compares contents, so two rows with equal chunks, such as two
			// empty rows, would otherwise count as equal in collection lookups; identity keeps
			// each row distinct.
			return obj == this;
		}
	}

	/**
	 * An underline segment in layout coordinates with its own colour, which may be null;
	 * drawUnderlines then falls back to the renderer colour.
	 */
	protected static class LineX extends Line2D.Float {
		
		Color color;
		
		LineX(float X1, float Y1, float X2, float Y2, Color color) {
			
			super(X1, Y1, X2, Y2);
			this.color = color;
		}
	}
	

	/**
	 * The regular font is required by layout; any of the other three styles left null is derived
	 * from it there.
	 */
	Font regular;
	Font bold;
	Font italic;
	Font boldItalic;
	Color color;
	/**
	 * Multiplies every glyph x offset within a word, including the width entry; 1 means unchanged.
	 */
	float characterSpacing = 1.0f;
	boolean underline;
	protected CharSequence html;
	Insets margins = new Insets(0, 0, 0, 0);
	float width;
	float height;
	/**
	 * Vertical distance that a continuation renderer's coordinates are shifted. layoutInternal
	 * adds it when layoutStart is past 0, draw and getRowAt undo it, and split accumulates it.
	 */
	private float offset = 0;
	/**
	 * Set by updateMetrics from the regular font; lineSpacing is the baseline-to-baseline step,
	 * and setLineSpacing recomputes leading from it.
	 */
	protected float ascent;
	protected float descent;
	protected float leading;
	protected float lineSpacing;
	float wordSpacing;
	float underlineOffset;
	Stroke underlinestroke;
	
	String alignment = "left";
	
	/**
	 * Factor applied to font sizes in the setters and to template spacings; fontScale is the last
	 * factor passed to scaleFonts.
	 */
	double scale = 1;
	
	double fontScale = 1;
	
	boolean allCaps = false;
	

	/**
	 * layoutStart is the source offset before which words and breaks are skipped when resuming.
	 * layoutStopped is the offset where layout ran out of height, or -1 when all text fit.
	 */
	int layoutStart = 0;
	int layoutStopped = -1;
	/**
	 * rows hold the laid-out lines; lines hold the underline segments built by finishRow, in the
	 * same coordinates.
	 */
	protected ArrayList<GlyphRow> rows = new ArrayList<GlyphRow>();
	ArrayList<LineX> lines = new ArrayList<LineX>();
	
	private FontRenderContext frc;

	public Renderer() {
		this(true);
	}
	
	public Renderer(boolean fractional) {
		// Identity transform with antialiasing; fractional controls whether glyph advances keep
		// fractional widths.
		frc = new FontRenderContext(null, true, fractional);
	}
	
	public Renderer(double scale) {
		
		this.scale = scale;
		// The font setters enlarge sizes by scale, for example a 10pt font becomes 20pt at scale
		// 2, while this context measures through the inverse 1/scale transform.
		AffineTransform xform = new AffineTransform();
		xform.scale(1.0 / scale, 1.0 / scale);
		frc = new FontRenderContext(xform, true, true);
	}
	
	public Font getItalic() {
		return italic;
	}
	public void setItalic(Font italic) {
		// Each style setter multiplies the size by scale, so a font that is already scaled would
		// be scaled twice. Only setRegular updates the metrics.
		if(scale != 1) italic = italic.deriveFont((float)(italic.getSize2D() * scale));
		this.italic = italic;
	}
	public Font getBold() {
		return bold;
	}
	public void setBold(Font bold) {
		if(scale != 1) bold = bold.deriveFont((float)(bold.getSize2D() * scale));
		this.bold = bold;
	}
	public Font getBoldItalic() {
		return boldItalic;
	}
	public void setBoldItalic(Font boldItalic) {
		if(scale != 1) boldItalic = boldItalic.deriveFont((float)(boldItalic.getSize2D() * scale));
		this.boldItalic = boldItalic;
	}
	public Color getColor() {
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public float getCharacterSpacing() {
		return characterSpacing;
	}
	public void setCharacterSpacing(float characterSpacing) {
		this.characterSpacing = characterSpacing;
	}
	public CharSequence getHtml() {
		return html;
	}
	public void setHtml(CharSequence html) {
		this.html = html;
	}
	public Insets getMargins() {
		return margins;
	}
	public void setMargins(Insets margins) {
		this.margins = margins;
	}
	public Font getRegular() {
		return regular;
	}
	public void setRegular(Font regular) {
		// Recomputing metrics overwrites lineSpacing and wordSpacing, so custom spacings must be
		// set after this, as the template setFont does.
		if(scale != 1) regular = regular.deriveFont((float)(regular.getSize2D() * scale));
		this.regular = regular;
		updateMetrics(regular);
	}
	
	public void setFont(Font regular){
		setRegular(regular);
		// Clearing the other styles makes layout derive them again from the new regular font.
		bold = italic = boldItalic = null;
	}
	
	private void updateMetrics(Font regular) {
		// Metrics come from the string "X". Word spacing is the width of a comma, and the
		// underline offset and stroke are 10% and 6% of the integer point size; a 12pt font gives
		// 1.2 and 0.72.
		LineMetrics metrics = regular.getLineMetrics("X", frc);
		ascent = metrics.getAscent();
		descent = metrics.getDescent();
		leading = metrics.getLeading();
		lineSpacing = metrics.getHeight();
		wordSpacing = (float)regular.getStringBounds(",", frc).getWidth();
		underlineOffset = Math.abs(regular.getSize() * 0.1f);
		underlinestroke = new BasicStroke(regular.getSize() * 0.06f);
	}
	
	public void setFont(String fnt, LayoutTemplate template, Resolver res){
		// Looks the named font up in the template through the resolver, then applies all its style
		// fonts and spacings.
		com.wellarel.commons.print.template.Font font = template.getFont(fnt, res);
		setFont(font, template);
	}
	
	public void setFont(com.wellarel.commons.print.template.Font font, LayoutTemplate template){
		setRegular(font.getFont(template));
		setBold(font.getBoldFont(template));
		setItalic(font.getItalicFont(template));
		setBoldItalic(font.getBoldItalicFont(template));
		setUnderline(font.isUnderline());
		setColor(font.getFontColor());
		setCharacterSpacing(font.characterspacing);
		// Only positive template spacings replace the values that setRegular just derived; they
		// are multiplied by scale because they bypass the font setters.
		if(font.linespacing > 0){
			setLineSpacing((float)(font.linespacing * scale));
		}
		if(font.wordspacing > 0){
			setWordSpacing((float)(font.wordspacing * scale));
		}
	}
	
	public void scaleFonts(float fontScale) {
		// The ratio to the previous factor keeps repeated calls from compounding: going from 1 to
		// 0.8 multiplies by 0.8, then going to 0.5 multiplies by 0.625. Metrics are then
		// recomputed, which resets any custom line and word spacing.
		double adjust = fontScale / this.fontScale;
		regular = regular.deriveFont((float)(regular.getSize2D() * adjust));
		if(bold != null) {
			bold = bold.deriveFont((float)(bold.getSize2D() * adjust));
		}
		if(italic != null) {
			italic = italic.deriveFont((float)(italic.getSize2D() * adjust));
		}
		if(boldItalic != null) {
			boldItalic = boldItalic.deriveFont((float)(boldItalic.getSize2D() * adjust));
		}
		this.fontScale = fontScale;
		updateMetrics(regular);
	}

	public float getAscent() {
		return ascent;
	}
	public void setAscent(float ascent) {
		this.ascent = ascent;
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public float getLineSpacing() {
		return lineSpacing;
	}
	public void setLineSpacing(float lineSpacing) {
		// Keeps leading + ascent + descent equal to lineSpacing, which fixes where the first
		// baseline sits; lineSpacing 14 with ascent 9 and descent 3 gives leading 2.
		this.lineSpacing = lineSpacing;
		leading = lineSpacing - ascent - descent;
	}
	public float getWordSpacing() {
		return wordSpacing;
	}
	public void setWordSpacing(float wordSpacing) {
		this.wordSpacing = wordSpacing;
	}
	public String getAlignment() {
		return alignment;
	}
	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}
	public boolean isUnderline() {
		return underline;
	}
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	public float getUnderlineOffset() {
		return underlineOffset;
	}
	public void setUnderlineOffset(float underlineOffset) {
		this.underlineOffset = underlineOffset;
	}
	public Stroke getUnderlinestroke() {
		return underlinestroke;
	}
	public void setUnderlinestroke(Stroke underlinestroke) {
		this.underlinestroke = underlinestroke;
	}
	public boolean isAllCaps() {
		return allCaps;
	}
	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
	}
	/**
	 * Rightmost x reached by any placed word; clearLayout does not reset it.
	 */
	private float maxX = 0;
	public float getMaxX() {
		return maxX;
	}
	public boolean isIncomplete() {
		// True when the last layout stopped for lack of height, so split still returns a
		// continuation even if no rows moved.
		return layoutStopped != -1;
	}
	public boolean isEmptyRender(){
		return rows.size() == 0;
	}

	public void layout(int availHeight) {
		
		if (regular == null) {
			throw new IllegalStateException("you must set a regular font");
		}
		if (bold == null) {
			bold = regular.deriveFont(java.awt.Font.BOLD);
		}
		if (italic == null) {
			italic = regular.deriveFont(java.awt.Font.ITALIC);
		}
		if (boldItalic == null) {
			boldItalic = regular.deriveFont(java.awt.Font.BOLD | java.awt.Font.ITALIC);
		}

		try {
			layoutInternal(availHeight);
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
		}
	}
	
	public void clearLayout() {
		rows.clear();
		lines.clear();
	}
	
	/**
	 * Rebuilds rows and lines from the markup, stopping once a new row's baseline would pass
	 * availHeight.
	 */
	private void layoutInternal(int availHeight) {
		
		clearLayout();

		// Tokens are tags starting with "<", single spaces, and words.
		HtmlLexer lexer = new HtmlLexer(html);
		
		// Root attributes; opening tags push a child whose parent is the current one, and
		// handleEndTag pops back.
		TextAttributes props = new TextAttributes();
		props.setUnderline(underline);
		
		String tok;
		
		GlyphVector vector = null;
		
		// Starting as if after whitespace means leading spaces produce no Space chunk.
		boolean lastIsWhitespace = true;
		Space lastSpace = null;
		
		if(margins == null) margins = new Insets(0,0,0, 0);
		float x = margins.left;
		// First baseline sits below the top margin by leading plus ascent.
		float y = margins.top + leading + ascent;
		GlyphRow row = new GlyphRow();
		
		GlyphX gx = null;
		
		if(layoutStart > 0) {
			// When resuming after a split, both the baseline and the height limit move down by
			// offset, so rows keep the coordinates they would have had in the full layout.
			y += offset;
			availHeight += offset;
		}
		
		layoutStopped = -1;
		
		
			
		while ((tok = lexer.nextToken()) != null) {

			if (tok.startsWith("<")) {
				if (tok.equals("<b>")) {
					props = new TextAttributes(props, tok, lexer.currentPosition());
					props.setBold(true);
				} else if (tok.equals("</b>")) {
					props = handleEndTag(tok, props, lexer.lastTokenPosition());
				} else if (tok.equals("<i>")) {
					props = new TextAttributes(props, tok, lexer.currentPosition());
					props.setItalic(true);
				} else if (tok.equals("</i>") && !props.isRoot()) {
					props = handleEndTag(tok, props, lexer.lastTokenPosition());
				} else if (tok.equals("<u>")) {
					props = new TextAttributes(props, tok, lexer.currentPosition());
					props.setUnderline(true);
				} else if (tok.equals("</u>") && !props.isRoot()) {
					props = handleEndTag(tok, props, lexer.lastTokenPosition());
				} else if (tok.equals("</p>") || tok.matches("^<br[ />].*") 
						 || tok.matches("^<p[ />].*") && row.getPoint() != null) {
					
					// Breaks before the resume point are skipped. "</p>" and any "<br" always end
					// the row, but "<p" does so only once the row has a point, because && binds
					// tighter than ||, so an opening paragraph on an unstarted row adds no blank
					// line.
					if(lexer.lastTokenPosition() < layoutStart) continue;
					
					// Giving an empty row a point here makes finishRow keep it as a blank line
					// with lineSpacing height.
					if(row.getPoint() == null && (tok.equals("</p>") || tok.matches("^<br[ />].*"))) {
						row.setPoint(new Point2D.Float(x, y));
						row.setStart(lexer.lastTokenPosition());
					}

					// eol true stops fill alignment from stretching the last line of a paragraph.
					row = finishRow(row, alignment, true, x, lexer.lastTokenPosition());
					
					x = margins.left;
					y += lineSpacing;
					// The break's own offset becomes the resume point when the next baseline would
					// not fit.
					if(y > availHeight) {
						layoutStopped = lexer.lastTokenPosition();
						break;
					}

					// After "</p>" the row is left without a point, so the next word starts it;
					// breaks and opening paragraphs start it right after the tag.
					if (!tok.equals("</p>")) {
						row.setPoint(new Point2D.Float(x, y));
						row.setStart(lexer.currentPosition());
						if(tok.startsWith("<p")) {
							// a new paragraph starts from the root attributes
							for(; !props.isRoot();) {
								props = props.getParent();
							}
							// This child of root is what the closing "</p>" pops.
							props = new TextAttributes(props, tok, lexer.currentPosition());
						}
					} else {
						props = handleEndTag(tok, props, lexer.lastTokenPosition());
					}
					
					// Treating the new line as after whitespace drops its leading spaces.
					lastIsWhitespace = true;
					lastSpace = null;
				} else if(tok.startsWith("<font") || tok.startsWith("<span")) {
					// Colours come from the legacy color attribute or from style color and
					// background-color. A child is pushed even when no colour parses, so the
					// matching close tag has a level to pop.
					Color fg = null, bg = null;
					Map<String, String> attr = HtmlLexer.lexAttributes(tok);
					
					for(String name : attr.keySet()) {
						if(name.equals("color")) {
							// legacy color attribute
							String colorStr = attr.get(name);
							fg = parseColor(colorStr);
						} else if(name.equals("style")) {
							Map<String, String> styleAttr = HtmlLexer.lexCSSAttributes(attr.get(name));
							if(styleAttr.containsKey("color")) {
								String colorStr = styleAttr.get("color");
								fg = parseColor(colorStr);
							}
							if(styleAttr.containsKey("background-color")) {
								String colorStr = styleAttr.get("background-color");
								bg = parseColor(colorStr);
							}
						}
					}
					
					props = new TextAttributes(props, tok, lexer.currentPosition());	
					if(fg != null) props.setForeground(fg);
					if(bg != null) props.setBackground(bg);
					
				} else if((tok.equals("</font>") || tok.equals("</span>")) && !props.isRoot()) {
					props = handleEndTag(tok, props, lexer.lastTokenPosition());
				}
				
			} else if (tok.equals(" ")) {
				// Extra spaces only extend the previous Space's end index; the gap stays one
				// wordSpacing wide however many spaces there are.
				if (lastIsWhitespace) {
					if (lastSpace != null) {
						lastSpace.setEndIndex(lexer.currentPosition());
					}
					continue;
				}
				// The gap gets the current attributes so background fills and underlines continue
				// across it.
				lastSpace = new Space(x, y, wordSpacing, lineSpacing, lexer.lastTokenPosition(), lexer.currentPosition(), props);
				row.add(lastSpace);
				x += wordSpacing;
				lastIsWhitespace = true;
			
			} else {
				// Words before the resume point were drawn by an earlier renderer.
				if(lexer.lastTokenPosition() < layoutStart) continue;
				
				tok = HtmlLexer.filterAmp(tok);

				if(allCaps) {
					tok = tok.toUpperCase();
				}
				Font font;
				// Both flags select the bold-italic font; otherwise bold, italic or regular, in
				// that order.
				if (props.isItalic() && props.isBold()) {
					font = boldItalic;
				} else if (props.isBold()) {
					font = bold;
				} else if (props.isItalic()) {
					font = italic;
				} else {
					font = regular;
				}

				vector = font.createGlyphVector(frc, tok);
				gx = new GlyphX(vector, font, tok, lexer.lastTokenPosition(), lexer.currentPosition());
				gx.attributes = props;
				
				if(characterSpacing != 1.0f) {
					// Scales each offset from the word start, including the width entry; spacing
					// 1.1 turns a 50-wide word into 55.
					for(int n = 0; n < gx.positions.length; n += 2){
						gx.positions[n] *= characterSpacing;
					}
				}
				
				// Wraps only when the row already holds something past the left margin, so a word
				// wider than the line sits alone and overflows. Example: width 200, right margin
				// 10, x 150 and a word 60 wide gives 210 > 190, so it wraps.
				if (x > margins.left && (x + gx.positions[gx.positions.length - 2]) > (width - margins.right)) {
					
					GlyphRow old = row;

					float rowEnd = x;
					row = new GlyphRow();
					
					x = margins.left;
					y += lineSpacing;
					int endPos = lexer.lastTokenPosition();
					
					// Chunks after the most recent Space belong to the same word split by tags,
					// such as "foo<b>bar</b>", and move together to the new row, shifted so the
					// first starts at the left margin on the new baseline. If no Space is found or
					// the Space is the last chunk, nothing moves.
					int i = old.lastIndexOf(lastSpace);
					if (i > -1 && i < old.size() - 1) {
						i++;
						float adjX = old.get(i).getX() - margins.left;
						while (old.size() > i) {
							Chunk ch = old.remove(i);
							ch.adjustX(-adjX);
							ch.setY(y);
							row.add(ch);
							x += ch.getWidth();
						}
						// The old row then ends where the moved chunks begin.
						endPos = row.get(0).getIndex();
					}

					// eol false lets fill alignment stretch a row that was wrapped.
					finishRow(old, alignment, false, rowEnd, endPos);

				}
				if (row.getPoint() == null) {
					// The height check runs when a row gets its first word; on failure the resume
					// point is the first moved chunk, or this word.
					int rowStart = row.size() > 0 ? row.get(0).getIndex() : lexer.lastTokenPosition();
					if (y > availHeight) {
						layoutStopped = rowStart;
						break;
					}
					row.setPoint(new Point2D.Float(row.size() > 0 ? margins.left : x, y));
					row.setStart(rowStart);
				}
				
				// Places the glyphs at the current x and baseline, leaving the width pair
				// untouched.
				for(int n = 0; n < gx.positions.length - 2; n += 2) {
					gx.positions[n] += x;
					gx.positions[n+1] = y;
				}
				row.add(gx);
				
				x += gx.positions[gx.positions.length - 2];
				maxX = Math.max(maxX, x);
				
				lastIsWhitespace = false;
			}
		}
		// The final row ends at the lexer's position after the last token and counts as a
		// paragraph end for fill.
		finishRow(row, alignment, true, x, lexer.currentPosition());

		// Row baselines include offset when resuming, so height is in the same shifted
		// coordinates.
		height = margins.bottom + (rows.size() == 0 ? 0 : rows.get(rows.size() - 1).getY()) + descent;
		
		// Drops bottom rows until the height fits, subtracting one lineSpacing per row and setting
		// the resume point to each removed row's start.
		while (height > availHeight && rows.size() > 0) {
			GlyphRow removed = rows.remove(rows.size() - 1);
			height -= lineSpacing;
			layoutStopped = removed.getIndex();
		}

		// Runs last, so every alignment and wrap shift reaches the vectors.
		applyUpdatedGlyphPositions();
	}
	
	private TextAttributes handleEndTag(String tok, TextAttributes props, int pos) {
		
		if (!props.isRoot()) {
			props.setEnd(pos);
			props = props.getParent();
		}
		return props;
	}

	private GlyphRow finishRow(GlyphRow row, String alignment, boolean eol, float endX, int endPos) {
		
		if (row.getPoint() == null) {
			// empty row 
			return row;
		}

		GlyphX gx;		
		float r;
		
		int lastChunkIndex = row.size();
		// Alignment uses the last word run, skipping trailing spaces; a row of only spaces gets
		// lineSpacing height and no alignment.
		while (--lastChunkIndex > -1 && !(row.get(lastChunkIndex) instanceof GlyphX))
			;

		if (lastChunkIndex > -1) {
			gx = (GlyphX) row.get(lastChunkIndex);
			// Free space right of the last run. Width 200, right margin 10 and a last run at 150
			// that is 30 wide gives 10, so right alignment shifts every chunk 10 and center shifts
			// it 5.
			r = width - margins.right 
					- gx.positions[gx.positions.length - 2] - gx.positions[0];

			if (LEFT.equalsIgnoreCase(alignment)) {
				// no-op
			
			} else if (RIGHT.equalsIgnoreCase(alignment)) {
				for(Chunk ch : row) {
					ch.adjustX(r);
				}
			
			} else if (CENTER.equalsIgnoreCase(alignment)) {
				r /= 2.0f;
				for(Chunk ch : row) {
					ch.adjustX(r);;
				}
				
			} else if (FILL.equalsIgnoreCase(alignment)) {
				// Fill spreads the free space over size-1 gaps by shifting chunk i by i times the
				// share: 5 chunks and 8 free give 2 per gap, and the last chunk moves 8.
				if (!eol && row.size() > 1) {
					r /= (float) (row.size() - 1);
					for (int i = 0; i < row.size(); i++) {
						Chunk ch = row.get(i);
						ch.adjustX(i * r);;
					}
				}
			}

			LineX lastLine = null;
			float height = 0;

			// Adjacent underlined chunks whose foreground is the same Color object extend one
			// segment; a different object or a chunk without underline starts a new one. Row
			// height is the tallest chunk.
			for(Chunk ch : row) {
				if (ch.getAttributes().isUnderline()) {

					// combine adjacent underlines
					if (lastLine != null && lastLine.color == ch.getAttributes().getForeground()) {
						lastLine.x2 = ch.getX() + ch.getWidth();;
					} else {
						
						lastLine = new LineX(ch.getX(), ch.getY() + underlineOffset,
								ch.getX() + ch.getWidth(), ch.getY() + underlineOffset, ch.getAttributes().getForeground());
						lines.add(lastLine);
					}
				} else {
					lastLine = null;
				}
				height = Math.max(height, ch.getHeight());
			}
			row.setHeight(height);
		} else {
			row.setHeight(lineSpacing);
		}
		// The width runs from the row origin to the x the caller had reached, which can include
		// trailing spaces.
		row.setWidth(endX - row.getX());
		row.setEnd(endPos);
		rows.add(row);
		return new GlyphRow();
	}
	
	private void applyUpdatedGlyphPositions() {
		// Copies each glyph's final position into its vector and caches the outline that drawText
		// fills; shifts made after this call would not reach the drawing.
		for(GlyphRow row : rows) {
			for(Chunk ch : row) {
				if(ch instanceof GlyphX) {
					GlyphX gx = (GlyphX)ch;
					for(int n = 0; n < gx.positions.length - 2; n += 2){
						gx.vector.setGlyphPosition(n/2, new Point2D.Float(gx.positions[n], gx.positions[n+1]));
					}
					gx.outlines = gx.vector.getOutline(0, 0);
				}
			}
		}
	}
	
	private Color parseColor(String colorStr) {
		// "#rgb" doubles each digit, so "#f80" gives ff, 88, 00; any other "#" value is read as a
		// hex RGB integer, and values without "#" as a decimal integer. Unparseable numbers give
		// black.
		try {
			if(colorStr.charAt(0) == '#') {
				colorStr = colorStr.substring(1);
				if(colorStr.length() == 3) {
					return new Color(
							Integer.parseInt(colorStr.substring(0, 1) 
							+ colorStr.substring(0, 1), 16),
							Integer.parseInt(colorStr.substring(1, 2) 
							+ colorStr.substring(1, 2), 16),
							Integer.parseInt(colorStr.substring(2, 3) 
							+ colorStr.substring(2, 3), 16));
				} else { 
					return new Color(Integer.parseInt(colorStr, 16));
				}
			} else {
				return new Color(Integer.parseInt(colorStr, 10));
			}
		} catch (NumberFormatException e) {
			return Color.black;
		}
	}
	
	
	
	public void draw(Graphics2D g, float x, float y) {
		// Text mode applies only when the global flag is set and the target is a PDF graphics.
		// Backgrounds are painted first so text and underlines stay on top; the translation maps
		// layout coordinates, including offset, to x,y and is undone afterwards.
		boolean toPDF = pdfRenderedAsText && g instanceof PdfGraphics2D;
		
		Color saveColor = g.getColor();
		
		g.translate(x, y - offset);
		drawTextBackground(g);
		drawText(g, toPDF, saveColor);
		drawUnderlines(g, saveColor);
		g.translate(-x, -y + offset);
		if(saveColor != null) g.setColor(saveColor);
	}

	protected void drawUnderlines(Graphics2D g, Color defaultColor) {
		// Colour falls back from the segment's own colour, to the renderer colour, to the graphics
		// colour from before draw.
		g.setStroke(underlinestroke);
		for(LineX line : lines) {
			g.setColor(line.color != null ? line.color
					: color != null ? color : defaultColor);
			g.draw(line);
		}
	}
	
	protected void drawText(Graphics2D g, boolean asText, Color defaultColor) {
		// Glyph mode fills the cached outlines. Text mode draws strings so the PDF holds real
		// characters, and each chunk's failure is swallowed so later chunks still draw.
		for(GlyphRow row : rows) {
			for(Chunk ch : row) {
				try {
					if(ch instanceof GlyphX) {
						GlyphX gx = (GlyphX)ch;
						g.setColor(gx.getForeground() != null ? gx.getForeground() 
								: color != null ? color :  defaultColor);
						if(!asText) {
							// draw actual font glyphs
							g.fill(gx.outlines);
							
						} else {
							// draw characters for pdf
							int[] charmap = gx.vector.getGlyphCharIndices(
									0, gx.vector.getNumGlyphs(), new int[gx.vector.getNumGlyphs() + 1]);
							// The text length is appended after the glyph char indices, so glyph i
							// maps to the substring charmap[i]..charmap[i+1].
							charmap[gx.vector.getNumGlyphs()] = gx.text.length();
							g.setFont(gx.font);
							// drawString uses the font's natural advances, so with custom spacing
							// or fill each glyph's piece is drawn at its own stored position.
							if(characterSpacing == 1.0f && !alignment.equals(FILL)) {
								// draw text normally
								g.drawString(gx.text, gx.getX(), gx.getY());
							} else {
								// we are using character spacing or fill alignment
								for(int i = 0; i < gx.vector.getNumGlyphs(); i++) {
									String piece = gx.text.substring(charmap[i], charmap[i + 1]);
									g.drawString(piece, gx.positions[i * 2], gx.positions[(i * 2) + 1]);
								}
							}
						}
					}
				} catch(Exception e) { /* ignore */ }
			}
		}
	}

	protected void drawTextBackground(Graphics2D g) {
		// Each band is lineSpacing tall, its top lineSpacing above the baseline and lowered by
		// twice the underline offset; baseline 50, lineSpacing 14 and offset 1.2 give a top of
		// 38.4. A chunk with the same background as the previous one on the same baseline fills
		// from that chunk's right edge, which covers the gap between them.
		Chunk lastBgGlyph = null;
		for(GlyphRow row : rows) {
			for(Chunk gx : row) {
				try {
					if(gx.getAttributes().getBackground() != null) {
						g.setColor(gx.getAttributes().getBackground());
						if(lastBgGlyph != null && lastBgGlyph.getAttributes().getBackground().equals(gx.getAttributes().getBackground())
								&& lastBgGlyph.getY() == gx.getY()) {
							g.fill(new Rectangle2D.Float(lastBgGlyph.getX() + lastBgGlyph.getWidth(), gx.getY() - lineSpacing + underlineOffset * 2,
									(gx.getX() + gx.getWidth()) - (lastBgGlyph.getX() + lastBgGlyph.getWidth()), lineSpacing));
						} else {
							g.fill(new Rectangle2D.Float(gx.getX(), gx.getY() - lineSpacing + underlineOffset * 2,
										gx.getWidth(), lineSpacing));
						}
						lastBgGlyph = gx;
					} else {
						lastBgGlyph = null;
					}
				} catch(Exception ignore) {}
			}
		}
	}

	public Renderer copy() {
		// The new lists hold the same row and line objects, so shifting chunks through either
		// renderer affects both.
		Renderer copy = copyBase();
		copy.rows.addAll(rows);
		copy.lines.addAll(lines);
		return copy;
	}
	
	private Renderer copyBase(){
		// Copies settings and layout state but no rows; the margins Insets object is shared until
		// split replaces it.
		Renderer copy = new Renderer();
		copy.offset = offset;
		copy.html = html;
		copy.regular = regular;
		copy.bold = bold;
		copy.italic = italic;
		copy.boldItalic = boldItalic;
		copy.color = color;
		copy.underline = underline;
		copy.characterSpacing = characterSpacing;
		copy.allCaps = allCaps;
		copy.margins = margins;
		copy.width = width;
		copy.height = height;
		copy.ascent = ascent;
		copy.descent = descent;
		copy.leading = leading;
		copy.frc = frc;
		copy.lineSpacing = lineSpacing;
		copy.wordSpacing = wordSpacing;
		copy.underlineOffset = underlineOffset;
		copy.underlinestroke = underlinestroke;
		copy.alignment = alignment;
		copy.maxX = maxX;
		copy.layoutStart = layoutStart;
		copy.layoutStopped = layoutStopped;
		copy.scale = scale;
		copy.fontScale = fontScale;
		return copy;
	}
	
	/**
	 * Moves rows whose baseline is at or below y into a new renderer for the next area, and
	 * returns null when nothing remains to draw. The copy gets its own margins with a zero top,
	 * so this renderer's margins are left as they are.
	 */
	public Renderer split(float y) {
		// Rows store shifted coordinates, so the split line is shifted the same way.
		y += offset;
		Renderer copy = copyBase();
		copy.margins = new Insets(0, margins.left, margins.bottom, margins.right);
		Iterator<GlyphRow> iter = rows.iterator();
		while(iter.hasNext()){
			GlyphRow row = iter.next();
			// Rows whose baseline is at or below the split move to the copy, in order.
			if(row.getY() >= y){
				copy.rows.add(row);
				iter.remove();
			}
		}
		
		// create slight overlap between underlines and the split
		// so we don't double underlines.
		
		float ucut = y + 2 * underlineOffset; 
		Iterator<LineX> iter2 = lines.iterator();
		while(iter2.hasNext()){
			LineX line = iter2.next();
			if(line.getY1() >= ucut){
				copy.lines.add(line);
				iter2.remove();
			}
		}
		
		// layout was complete and nothing was moved past the split
		if(!isIncomplete() && copy.rows.size() == 0) {
			return null;
		}
		
		// The copy resumes where layout stopped, or else at its first moved row.
		copy.layoutStart = layoutStopped > -1 ? layoutStopped : copy.rows.get(0).getIndex();
		copy.layoutStopped = -1;
		
		// Accumulates the shift for the copy. Offset 0, y 100, top margin 5 and lineSpacing 14
		// (100 % 14 = 2) give 100 - 5 - 2 = 93.
		copy.offset += y - offset - margins.top - (y % lineSpacing);
		
		return copy;
	}
	
	public float getAdjustedHeight() {
		// Height in the coordinates that draw uses after subtracting offset.
		return height - offset;
	}
	
	public void truncate(int lines) {
		// Keeps the first `lines` rows, drops underline segments from the first removed baseline
		// down, and appends a bold-italic "..." after the last kept row. lines must be at least 1
		// and layout must have run, since the last row and the bold-italic font are needed.
		if(rows.size() > lines) {
			float yMax = rows.get(lines).getY();
			// remove extra drawing elements
			while(rows.size() > lines){
				rows.remove(rows.size()-1);
			}
			for(int i = this.lines.size() - 1; i >= 0 && this.lines.get(i).getY1() >= yMax; i--) {
				this.lines.remove(i);
			}
			
			GlyphRow last = rows.get(lines-1);
			
			// add ellipsis to incomplete text
			GlyphX gx = new GlyphX(
					boldItalic.createGlyphVector(frc, "..."), 
					boldItalic, "...", 
					last.getEndIndex(), last.getEndIndex() + 1);
			// The ellipsis takes the last chunk's attributes, so it keeps that chunk's colour and
			// underline.
			gx.attributes = last.getAttributes();
			
			float x = last.getX() + last.getWidth();
			float y = last.getY();
			for(int n = 0; n < gx.positions.length - 2; n += 2){
				gx.positions[n] += x;
				gx.positions[n + 1] += y;
			}
			last.add(gx);
			last.setWidth(gx.getWidth() + last.getWidth());
			// Height and width now describe the truncated text, and the positions are pushed into
			// the vectors again.
			height = last.getY() + descent;
			width = Math.max(width, last.getWidth());
			
			applyUpdatedGlyphPositions();
		}
	}

	public int getRowAt(float y) {
		// Converts y to layout coordinates and lifts it by descent, so a point in a row's
		// descender belongs to that row. With descent 3 and baselines 12 and 26, y 14 gives 11,
		// which is row 0; below the last row the result is -1.
		y += offset;
		y -= descent;
		for(int i = 0; i < rows.size(); i++){
			if(y <= rows.get(i).getY()){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Static, so one setting applies to every renderer; draw reads it on each call.
	 */
	private static boolean pdfRenderedAsText = false;

	/**
	 * true when PDF's are rendered with characters, false when rendered with glyphs.
	 * @return true when PDF's are rendered with characters, false when rendered with glyphs
	 */
	public static boolean isPdfRenderedAsText() {
		return pdfRenderedAsText;
	}

	/**
	 * Set whether PDF's are rendered with characters or glyphs.
	 * @param _pdfRenderedAsText true for text, false for glyphs
	 */
	public static void setPdfRenderedAsText(boolean _pdfRenderedAsText) {
		
		// Takes effect at the next draw; rows already laid out need no new layout.
		pdfRenderedAsText = _pdfRenderedAsText;
	}
	
}
