package com.wellarel.commons.text;

/**
 * Helpers for the html of the rich text.
 */
public class HtmlUtils {

	/**
	 * Whether the html shows any text: something other than tags, the head, white space and
	 * non-breaking spaces.
	 */
	public static boolean hasContent(String html) {
		if (html == null)
			return false;
		HtmlLexer lexer = new HtmlLexer(html);
		boolean inHead = false;
		for (String tok; (tok = lexer.nextToken()) != null;) {
			// Only text tokens outside the head count, with non-breaking spaces taken as white
			// space before trimming, so "&nbsp;" alone is empty.
			if (tok.startsWith("<head"))
				inHead = true;
			else if (tok.startsWith("</head"))
				inHead = false;
			else if (!inHead && !tok.startsWith("<") && HtmlLexer.filterAmp(tok).replace('\u00a0', ' ').trim().length() > 0)
				return true;
		}
		return false;
	}
}
