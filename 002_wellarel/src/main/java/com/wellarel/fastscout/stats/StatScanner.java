/*
 * Rewrites an HTML string span by span: each <span> carrying a sql or extern attribute is passed
 * to a StatVisitor, and any content it returns replaces the span's inner text, with the opening
 * tag possibly swapped for one the visitor supplies. A single non-breaking space beside a replaced
 * span is removed with it unless a letter or digit lies beyond it. Scanning ends when the visitor
 * reports done or no span remains.
 */
package com.wellarel.fastscout.stats;

public class StatScanner {
	
	private StatVisitor visitor;

	/**
	 * Callbacks return replacement inner content, or null to leave the span as it is;
	 * getProcessedTag is read only after processStat, and a non-null value replaces the opening
	 * tag.
	 */
	public interface StatVisitor {
		String processStat(String qname, String tag, String oldData);
		String processExtern(String qname, String tag);

		boolean isDone();

		String getProcessedTag();
	}

	public StatScanner(StatVisitor visitor) {
		this.visitor = visitor;
	}
	
	public String process(String html) {
		String newData;
		
		int start = -1;
		// Each search starts one past the last span start, and the string is rebuilt after a
		// replacement, so spans inside returned content are visited too.
		while (!visitor.isDone() && (start = html.indexOf("<span ", start+1)) != -1) {
			newData = null;

			// Get tag
			int tagEnd = html.indexOf(">", start)+1;
			int dataEnd = html.indexOf("</span>", tagEnd);
			String tag = html.substring(start, tagEnd);
			
			String oldData = html.substring(tagEnd, dataEnd);

			int attrStart;
			int attrEnd;
			if ((attrStart = tag.indexOf(" sql=\"")) > 0 && 
					(attrEnd = tag.indexOf("\"", attrStart + 8)) > 0 &&
					attrStart != attrEnd) {
				// For <span sql="pts">, attrStart is 5 and the name is the text from index 11 up
				// to the next quote, "pts".
				String qname = tag.substring(attrStart + 6, attrEnd);
				newData = visitor.processStat(qname, tag, oldData);
				if (visitor.getProcessedTag() != null)
					tag = visitor.getProcessedTag();
			}
			else if ((attrStart = tag.indexOf(" extern=\"")) > 0 &&
					(attrEnd = tag.indexOf("\"", attrStart + 10)) > 0 &&
					attrStart != attrEnd) {
				String qname = tag.substring(attrStart + 9, attrEnd);
				newData = visitor.processExtern(qname, tag);
			}

			if (newData != null) {				
				start = trimNbspBack(html, start);
				// Seven is the length of "</span>", so end starts just after the closing tag.
				int end = trimNbspForward(html, dataEnd + 7);
				html = html.substring(0, start) + tag + newData + "</span>" + html.substring(end);
			}
		}
		return html;
	}

	// Trim nbsp after the tag if there are no boundary issues
	private int trimNbspForward(String html, int end) {
		if (end >= html.length()-1)
			return end;
		
		// Look for a format separator
		int nbspEnd = -1;
		char peekNext = html.charAt(end);
		if (peekNext == '\u00A0') {
			nbspEnd = end+1;
		}
		else if (peekNext == '&') {
			int entEnd = html.indexOf(';', end);
			// Only a six-character entity ending in ';' is considered.
			if (entEnd == -1 || entEnd != end+5)
				return end;
			
			String entity = html.substring(end, entEnd+1);
			if (entity.equals("&nbsp;") || entity.equals("&#160;"))
				nbspEnd = entEnd+1;
		}
		
		if (nbspEnd > 0 && nbspEnd < html.length()) {
			// Skip over following tags
			int scan = nbspEnd;
			char c;
			for (c = html.charAt(scan); c=='<'; c = (scan > 0 && scan < html.length()) ? html.charAt(scan): ' ') {
				scan = html.indexOf('>', scan)+1;
			}
			if (!Character.isLetterOrDigit(c))
				return nbspEnd;
		}
		return end;
	}
	
	// Trim nbsp in front of tag if there are no boundary issues
	private int trimNbspBack(String html, int start) {
		if (start <= 0)
			return start;
		
		// Look for a format separator
		int nbspStart = -1;
		char peekBack = html.charAt(start-1);
		if (peekBack == '\u00A0') {
			nbspStart = start-1;
		}
		else if (peekBack == ';') {	// Handle nbsp written as an entity
			int entStart = html.lastIndexOf('&', start);
			if (entStart == -1 || entStart != start-6)
				return start;
			
			String entity = html.substring(entStart, start);
			if (entity.equals("&nbsp;") || entity.equals("&#160;"))
				nbspStart = entStart;
		}
		
		if (nbspStart > 0) {
			// Skip over preceding tags
			int scan = nbspStart-1;
			char c;
			for (c = html.charAt(scan); c=='>'; c = scan > -1 ? html.charAt(scan) : ' ') {
				scan = html.lastIndexOf('<', scan)-1;
			}
			if (!Character.isLetterOrDigit(c))
				return nbspStart;
		}
		
		return start;
	}

}
