package com.wellarel.commons.ui.editor;

import com.wellarel.commons.text.HtmlLexer;
import com.wellarel.commons.text.TextAttributes;

import java.awt.Color;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents attributes and features of a <tt>TextAttributes</tt> class. To
 * create a description of a class of attributes you must implement this
 * interface. To create a description of a <i>specific</i> attribute use its
 * description class.
 * 
 * <p>
 * A description class for the attributes must return its own valid HTML tag and
 * start tag for any special attribute it contains.
 * <p>
 * If a description class has a negation version (such as <tt>Bold(false)</tt>)
 * its <code>isNegation()</code> method must explicitly return <tt>true</tt>.
 * <p>
 * A description class must know how to check for similar tags in existing text
 * before starting to label the latter with tags; see
 * <code>checkSimilarTag()</code> in <tt>AttributeInfo</tt> for a detailed
 * description of the possible results of the check. If such a similar tag is
 * found in the existing text, the description class must provide a method to
 * merge the new tag attribute to that of the existing tag attribute of the
 * previously existing tag.
 * 
 * <p>
 * Finally, a description class must know how to mutate its respective
 * attributes container class such to incorporate the new attribute.
 */
public interface AttributeInfo {
	/**
	 * Returns a description class' HTML tag.
	 * 
	 * @return String, a valid HTML tag that represents the attributes of the
	 *         class.
	 */
	public String tag();

	/**
	 * Returns a description class' start tag.
	 * 
	 * @return An HTML start tag
	 */
	public String startTag();

	/**
	 * Returns <tt>true</tt> if the attributes represented by this class are
	 * negation attributes, such as <tt>Bold(false)</tt>
	 */
	public boolean isNegation();

	/**
	 * An enumerated type whose values describe the action that a text
	 * attributes class should take when it encounters a "similar tag", that is,
	 * an HTML tag in the existing text that has the same tag but a different
	 * attributes signature.
	 */
	public enum SimilarTagAction {
		/**
		 * Default action: Keep the tag unchanged.
		 */
		KEEP, /**
		 * Elide the tag entirely.
		 */
		ELIDE, /**
		 * If an unclosed tag, move the position of the tag.
		 */
		MOVE_IF_UNCLOSED, /**
		 * Merge the attribute specifiers of the new tag with the old tag.
		 */
		MERGE
	}

	/**
	 * Checks a tag already in the text that is similar to this one (same tag,
	 * possibly different attributes) and decides what action must be taken
	 * on it.
	 * 
	 * @param s
	 *            The existing HTML tag to check
	 * @return <tt>AttributeInfo.SimilarTagAction</tt> value
	 * @see AttributeInfo.SimilarTagAction
	 */
	public SimilarTagAction checkSimilarTag(String s);

	/**
	 * Merges an existing similar tag with new tag attributes. The method will
	 * only be called when an instance of AttributeInfo has found a similar tag
	 * and chose to merge it with the new tag.
	 * 
	 * @param s
	 *            A similar tag that the new tag attributes must merge with.
	 * @return The merged tag.
	 * @see AttributeInfo.SimilarTagAction
	 */
	public String mergeSimilarTag(String s);

	/**
	 * Produces a new PendingAttributes object depending on the attributes
	 * contained by the AttributeInfo, and whether the attributes are or not
	 * negation ones. The mutation that the new PendingAttributes performs on
	 * its parent depends on the caret position, passed as an argument.
	 * 
	 * @param parent
	 *            The container object.
	 * @param pos
	 *            The caret position.
	 * @return A <tt>PendingAttributes</tt> object.
	 */
	public PendingAttributes createPending(TextAttributes parent, int pos);

	/**
	 * A class that describes and produces demand-mutating attributes of type
	 * "Bold".
	 */
	static public class Bold implements AttributeInfo {
		private boolean negation;

		/**
		 * A default constructor.
		 */
		public Bold() {
			negation = false;
		}

		/**
		 * An initializer that sets the negation flag.
		 * 
		 * @param b
		 *            <tt>true</tt> to apply the attribute; <tt>false</tt>
		 *            if it is a negation.
		 */
		public Bold(boolean b) {
			// The flag stores the inverse of the argument: Bold(true) applies bold, Bold(false) is
			// a negation.
			negation = !b;
		}

		public String tag() {
			return "b";
		}

		public String startTag() {
			return "<b>";
		}

		public boolean isNegation() {
			return negation;
		}

		/**
		 * (Trivial) method that always elides the similar tag.
		 */
		public SimilarTagAction checkSimilarTag(String t) {
			// Any other bold tag met in the text is dropped, so a run never carries duplicate
			// tags.
			return SimilarTagAction.ELIDE;
		}

		/**
		 * (Trivial) method that does not merge anything.
		 */
		public String mergeSimilarTag(String t) {
			// Returns the tag unchanged; with ELIDE above this is not expected to be reached.
			return t;
		}

		/**
		 * Produces a new PendingAttributes depending on whether
		 * <tt>negation</tt> is <tt>true</tt> or <tt>false</tt>.
		 */
		public PendingAttributes createPending(TextAttributes parent,
				int caretPos) {
			PendingAttributes p = new PendingAttributes(parent, this, caretPos);
			// A negation turns bold off; otherwise it turns bold on.
			p.setBold(!isNegation());
			return p;
		}
	}

	/**
	 * A class that describes and produces demand-mutating attributes of type
	 * "Italic".
	 */
	static public class Italic implements AttributeInfo {
		private boolean negation;

		/**
		 * A default constructor.
		 */
		public Italic() {
			negation = false;
		}

		/**
		 * An initializer that sets the negation flag.
		 * 
		 * @param b
		 *            <tt>true</tt> to apply the attribute; <tt>false</tt>
		 *            if it is a negation.
		 */
		public Italic(boolean b) {
			// Stores the inverse of the argument, so Italic(false) is a negation.
			negation = !b;
		}

		public String tag() {
			return "i";
		}

		public String startTag() {
			return "<i>";
		}

		public boolean isNegation() {
			return negation;
		}

		/**
		 * (Trivial) method that always elides the similar tag.
		 */
		public SimilarTagAction checkSimilarTag(String t) {
			return SimilarTagAction.ELIDE;
		}

		/**
		 * (Trivial) method that does not merge anything.
		 */
		public String mergeSimilarTag(String t) {
			return t;
		}

		/**
		 * Produces a new PendingAttributes depending on whether
		 * <tt>negation</tt> is <tt>true</tt> or <tt>false</tt>.
		 */
		public PendingAttributes createPending(TextAttributes parent,
				int caretPos) {
			PendingAttributes p = new PendingAttributes(parent, this, caretPos);
			// True sets italic, false clears it, following the negation flag.
			p.setItalic(!isNegation());
			return p;
		}
	}

	/**
	 * A class that describes and produces demand-mutating attributes of type
	 * "Underline".
	 */
	static public class Underline implements AttributeInfo {

		private boolean negation;

		/**
		 * A default constructor.
		 */
		public Underline() {
			negation = false;
		}

		/**
		 * An initializer that sets the negation flag.
		 * 
		 * @param b
		 *            <tt>true</tt> to apply the attribute; <tt>false</tt>
		 *            if it is a negation.
		 */
		public Underline(boolean b) {
			// Stores the inverse of the argument, so Underline(false) is a negation.
			negation = !b;
		}

		public String tag() {
			return "u";
		}

		public String startTag() {
			return "<u>";
		}

		public boolean isNegation() {
			return negation;
		}

		/**
		 * (Trivial) method that always elides the similar tag.
		 */
		public SimilarTagAction checkSimilarTag(String t) {
			return SimilarTagAction.ELIDE;
		}

		/**
		 * (Trivial) method that does not merge anything.
		 */
		public String mergeSimilarTag(String t) {
			return t;
		}

		/**
		 * Produces a <tt>PendingAttributes</tt> depending on whether
		 * <tt>negation</tt> is <tt>true</tt> or <tt>false</tt>.
		 */
		public PendingAttributes createPending(TextAttributes parent,
				int caretPos) {
			PendingAttributes p = new PendingAttributes(parent, this, caretPos);
			// True sets underline, false clears it, following the negation flag.
			p.setUnderline(!isNegation());
			return p;
		}
	}

	/**
	 * A class that describes and produces demand-mutating attributes of type
	 * "Foreground Color".
	 */
	static public class ForegroundColor implements AttributeInfo {
		private boolean negation;
		private Color color;
		public static final String STYLE = "style";
		public static final String FOREGROUND_COLOR = "color";

		/**
		 * A default constructor.
		 * 
		 * @param c
		 *            The color of the text this object mutates.
		 */
		public ForegroundColor(Color c) {
			color = c;
			negation = false;
		}

		/**
		 * A negation-setting constructor. The <tt>ForegroundColor</tt> object
		 * produced by this constructor will have a <tt>color</tt> of
		 * <tt>null</tt>.
		 * 
		 * @param b
		 *            Ignored; the object is always a negation attribute.
		 */
		public ForegroundColor(boolean b) {
			// color stays null here, so startTag and a non-negated formatColor call must not be
			// used on this instance.
			negation = true;
		}

		public String tag() {
			return "span";
		}

		public String startTag() {
			// Example: Color(255, 0, 16) gives <span style='color:#ff0010;'>.
			return "<span style='color:" + formatColor(color) + ";'>";

		}

		public boolean isNegation() {
			return negation;
		}

		/**
		 * Checks an existing similar tag carrying a color style attribute.
		 */
		public SimilarTagAction checkSimilarTag(String t) {

			// lex the tag attributes
			Map<String, String> tagAttributes = HtmlLexer.lexAttributes(t);
			// A span without a style attribute cannot carry a color, so it is left alone.
			if (!tagAttributes.containsKey(STYLE))
				return SimilarTagAction.KEEP;
			// lex the style attributes

			Map<String, String> styleAttributes = HtmlLexer
					.lexCSSAttributes(tagAttributes.get(STYLE));
			// if there's no color attribute move on
			if (!styleAttributes.containsKey(FOREGROUND_COLOR))
				return SimilarTagAction.KEEP;

			// is this a repeat tag? if it's not a negation and contains the
			// same color, filter out the current one
			if (!isNegation()
					&& styleAttributes.get(FOREGROUND_COLOR).equals(
							formatColor(color)))
				return SimilarTagAction.ELIDE;

			// if the old tag's style holds nothing but the color, it can be
			// moved to our current position
			if (tagAttributes.size() == 2 && styleAttributes.size() == 1) {
				// The size test treats the tag as holding only the style attribute, plus one more
				// map entry assumed to be the tag name; the style holds only the color. Such a
				// span can move rather than be rewritten.
				return SimilarTagAction.MOVE_IF_UNCLOSED;
			}

			// otherwise we need to add the color update to that tag
			return SimilarTagAction.MERGE;

		}

		public String mergeSimilarTag(String s) {
			// Group 1 is style=' plus any declarations ending in ';' before the color, group 2 is
			// the color declaration with its ';', group 3 is an optional space after it, and group
			// 4 is the remaining declarations.
			Matcher match = Pattern.compile(
					"(style=['\"](?:[^'\"]*; *)?)(color:[^ ;'\"]+;( ?))([^'\"]*)")
					.matcher(s);
			// the tag carries no color in its style
			if (!match.find())
				return null;
			// build our new tag with the color attribute updated
			StringBuffer sb = new StringBuffer();
			// A negation removes the color declaration and its trailing space, so other style
			// entries stay as they are.
			if (isNegation())
				match.appendReplacement(sb, "$1$4");
			else
				match.appendReplacement(sb, "$1color:"
						+ formatColor(color) + ";$3$4");
			match.appendTail(sb);
			return sb.toString();

		}

		public PendingAttributes createPending(TextAttributes parent,
				int caretPos) {
			PendingAttributes p = new PendingAttributes(parent, this, caretPos);
			if (isNegation())
				p.setForeground(null);
			else
				p.setForeground(color);
			return p;
		}

		public static String formatColor(Color color) {
			// Formats each channel as two lowercase hex digits and ignores alpha. For example,
			// Color(18, 52, 86) gives #123456.
			return String.format("#%02x%02x%02x", color.getRed(), color
					.getGreen(), color.getBlue());
		}
	}

	/**
	 * A class that describes and produces demand-mutating attributes of type
	 * "Background Color".
	 */
	static public class BackgroundColor implements AttributeInfo {
		private boolean negation;
		private Color color;
		public static final String STYLE = "style";
		public static final String BACKGROUND_COLOR = "background-color";

		/**
		 * A default constructor.
		 * 
		 * @param c
		 *            The color of the text this object mutates.
		 */
		public BackgroundColor(Color c) {
			color = c;
			negation = false;
		}

		/**
		 * A negation-setting constructor. The <tt>BackgroundColor</tt> object
		 * produced by this constructor will have a <tt>color</tt> of
		 * <tt>null</tt>.
		 * 
		 * @param b
		 *            Ignored; the object is always a negation attribute.
		 */
		public BackgroundColor(boolean b) {
			// color stays null here, so startTag must not be used on a negation instance.
			negation = true;
		}

		public String tag() {
			return "span";
		}

		public String startTag() {
			return "<span style='background-color:"
					+ ForegroundColor.formatColor(color) + ";'>";

		}

		public boolean isNegation() {
			return negation;
		}

		/**
		 * Checks an existing similar tag carrying a background color style
		 * attribute.
		 */
		public SimilarTagAction checkSimilarTag(String t) {

			// lex the tag attributes
			Map<String, String> tagAttributes = HtmlLexer.lexAttributes(t);
			if (!tagAttributes.containsKey(STYLE))
				return SimilarTagAction.KEEP;
			// lex the style attributes

			Map<String, String> styleAttributes = HtmlLexer
					.lexCSSAttributes(tagAttributes.get(STYLE));
			// if there's no color attribute move on
			if (!styleAttributes.containsKey(BACKGROUND_COLOR))
				return SimilarTagAction.KEEP;

			// is this a repeat tag? if it's not a negation and contains the
			// same color, filter out the current one
			if (!isNegation()
					&& styleAttributes.get(BACKGROUND_COLOR).equals(
							ForegroundColor.formatColor(color)))
				return SimilarTagAction.ELIDE;

			// if the old tag's style holds nothing but the background color,
			// it can be moved to our current position
			if (tagAttributes.size() == 2 && styleAttributes.size() == 1) {
				// Same rule as ForegroundColor: the tag holds only a style, and the style holds
				// only background-color.
				return SimilarTagAction.MOVE_IF_UNCLOSED;
			}

			// otherwise we need to add the color update to that tag
			return SimilarTagAction.MERGE;

		}

		public String mergeSimilarTag(String s) {
			// Unlike ForegroundColor, the trailing ';' is not part of group 2. Removing the color
			// therefore leaves the ';' behind in group 3.
			Matcher match = Pattern.compile(
					"(style=['\\\"][^'\\\"]*)(background-color:[^ ;'\\\"]+)([^'\\\"]*)")
					.matcher(s);
			// the tag carries no background color in its style
			if (!match.find())
				return null;
			// build our new tag with the color attribute updated
			StringBuffer sb = new StringBuffer();
			if (isNegation())
				match.appendReplacement(sb, "$1$3");
			else
				match.appendReplacement(sb, "$1background-color:"
						+ ForegroundColor.formatColor(color) + "$3");
			match.appendTail(sb);
			return sb.toString();

		}

		public PendingAttributes createPending(TextAttributes parent,
				int caretPos) {
			PendingAttributes p = new PendingAttributes(parent, this, caretPos);
			if (isNegation())
				p.setBackground(null);
			else
				p.setBackground(color);
			return p;
		}
	}
}
