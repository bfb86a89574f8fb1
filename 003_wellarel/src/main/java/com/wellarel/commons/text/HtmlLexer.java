package com.wellarel.commons.text;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits the html of the rich text into tokens: a tag ("<b>", "<font color=red>", with its name in
 * lower case), a single space for each white-space character, or a word (a run of other text,
 * entities still encoded; see filterAmp).
 */
public class HtmlLexer {
	/**
	 * Groups 2, 3 and 4 hold a double-quoted, single-quoted or bare value; at most one of them
	 * matches.
	 */
	private static final Pattern ATTRIBUTE = Pattern
			.compile("([\\w-]+)\\s*(?:=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?");
	private static final Pattern CSS = Pattern.compile("([\\w-]+)\\s*:\\s*([^;]*)");

	private final CharSequence html;
	private int position, lastPosition;

	public HtmlLexer(CharSequence html) {
		this.html = html;
	}

	/**
	 * @return the next token, or null at the end
	 */
	public String nextToken() {
		lastPosition = position;
		int length = html.length();
		if (position >= length)
			return null;
		char c = html.charAt(position);
		if (c == '<') {
			int end = position;
			// A '<' with no '>' runs to the end of the text and becomes one tag token.
			while (end < length && html.charAt(end) != '>')
				end++;
			position = Math.min(end + 1, length);
			String tag = html.subSequence(lastPosition, position).toString();
			// Only the tag name is lower-cased and attributes keep their case: "<FONT Color=Red>"
			// gives "<font Color=Red>".
			Matcher name = Pattern.compile("^</?[\\w]+").matcher(tag);
			return name.find() ? name.group().toLowerCase() + tag.substring(name.end()) : tag;
		}
		if (Character.isWhitespace(c)) {
			position++;
			// Each white-space character is its own " " token, so "a  b" gives "a", " ", " ", "b".
			return " ";
		}
		// A word ends at '<' or white space; a '>' outside a tag stays part of the word.
		while (position < length && html.charAt(position) != '<' && !Character.isWhitespace(html.charAt(position)))
			position++;
		return html.subSequence(lastPosition, position).toString();
	}

	/** the position after the last token */
	public int currentPosition() {
		return position;
	}

	/** the position where the last token starts */
	public int lastTokenPosition() {
		return lastPosition;
	}

	/**
	 * The attributes of a tag, by lower-case name; an attribute without a value maps to "".
	 */
	public static Map<String, String> lexAttributes(String tag) {
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		// Strips the tag name and the closing ">" or "/>", leaving only the attribute text.
		String inner = tag.replaceFirst("^<\\s*/?\\s*[\\w]*", "").replaceFirst("/?>$", "");
		Matcher m = ATTRIBUTE.matcher(inner);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			attributes.put(m.group(1).toLowerCase(), value == null ? "" : value);
		}
		return attributes;
	}

	/**
	 * The properties of a CSS style attribute ("color: red; font-weight: bold"), by lower-case
	 * name.
	 */
	public static Map<String, String> lexCSSAttributes(String style) {
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		Matcher m = CSS.matcher(style);
		while (m.find())
			attributes.put(m.group(1).toLowerCase(), m.group(2).trim());
		return attributes;
	}

	/**
	 * Decodes the character entities of text: &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;
	 * &amp;nbsp; and numeric ones.
	 */
	public static String filterAmp(String text) {
		// Text with no '&' is returned unchanged.
		if (text.indexOf('&') < 0)
			return text;
		// Unknown named entities and entities without ';' are left as written.
		Matcher m = Pattern.compile("&(#x?[0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			// A decimal form with hex letters, such as "&#1a;", is left as written.
			if (e.startsWith("#x") || e.startsWith("#X"))
				r = String.valueOf((char) Integer.parseInt(e.substring(2), 16));
			else if (e.startsWith("#"))
				r = e.matches("#[0-9]+") ? String.valueOf((char) Integer.parseInt(e.substring(1))) : m.group();
			else
				r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\""
						: e.equals("apos") ? "'" : "\u00a0";
			// quoteReplacement stops a decoded "$" or "\" (from "&#36;" or "&#92;") from being
			// read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
