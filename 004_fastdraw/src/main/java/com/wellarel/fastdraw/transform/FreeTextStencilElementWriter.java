/*
 * Turns a free text stencil into one XML element whose attributes hold its colour, arrow head,
 * rotation, start point, text, width, font size and alignment, and builds a stencil back from
 * those attributes. On reading, the text is parsed as HTML with jsoup. Span, div and p elements
 * with a style attribute then have bold, italic and underline declarations turned into b, i and u
 * tags before the text is set on the stencil.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * transform FreeTextStencil object to xml and vice versa
 */
class FreeTextStencilElementWriter implements StencilWriter<FreeTextStencil, XMLStreamReader> {

	/**
	 * Name of the element written, and the name createObject checks by assertion when reading.
	 */
	public static final String FREE_TEXT_STENCIL_TYPE = "FreeTextStencil";

	private static final String COLOR = "color";

	private static final String HEAD = "head"; // arrow head

	private static final String TEXT = "text";

	private static final String X = "x";

	private static final String Y = "y";

	private static final String THETA = "theta";

	private static final String WIDTH = "width";

	private static final String SIZE = "size";

	private static final String ALIGN = "align";

	@Override
	public void writeElement(XMLSimpleStreamWriter writer, FreeTextStencil userData) throws XMLStreamException {
		writer.writeStartElementNoNewline(FREE_TEXT_STENCIL_TYPE);

		if (userData.getColor() != null) {
			// getRGB packs alpha into the top byte, so opaque red is written as -65536; on
			// reading, Color.decode accepts this signed decimal and builds an opaque colour from
			// the low 24 bits.
			writer.writeAttribute(COLOR, String.valueOf(userData.getColor().getRGB()));
		}

		writer.writeAttribute(HEAD, String.valueOf(userData.getHead()));

		writer.writeAttribute(THETA, String.valueOf(userData.getTheta()));

		writer.writeAttribute(X, String.valueOf(userData.getStart().getX()));

		writer.writeAttribute(Y, String.valueOf(userData.getStart().getY()));

		writer.writeAttribute(TEXT, userData.getText());

		writer.writeAttribute(WIDTH, String.valueOf(userData.getWidth()));

		writer.writeAttribute(SIZE, String.valueOf(userData.getSize()));

		// Alignment is written with a capital first letter, e.g. "left" as "Left".
		writer.writeAttribute(ALIGN, getAlignEnumString(userData.getAlign()));

		writer.writeEndElementNoIndent();
	}

	/**
	 * Uppercases only the first character, so "center" becomes "Center"; an empty string is
	 * returned first because substring(0, 1) would throw on it.
	 */
	private String getAlignEnumString(String align) {
		if (align.length() == 0) {
			return align;
		}

		// capitalize first letter
		return align.substring(0, 1).toUpperCase() + align.substring(1);
	}

	/**
	 * Matches only the exact declarations with no space after the colon; for
	 * style="font-weight:bold;font-style:italic" around "Hi", the content becomes <i><b>Hi</b></i>
	 * and the style is left as ";".
	 */
	private void cleanHtml(Document doc, String elementType) {

		try {
			Elements elements = doc.body().select(String.format("%s[style]", elementType));

			for (Element e : elements) {

				if (e.hasAttr("style")) {

					String newHtml = e.html();
					String newAttr = e.attr("style");

					// replace inline style formatting with <b>, <i> and <u> tags
					if (e.attr("style").contains("font-weight:bold")) {
						newHtml = String.format("<b>%s</b>", newHtml);
						newAttr = newAttr.replace("font-weight:bold", "");
					}

					if (e.attr("style").contains("font-style:italic")) {
						newHtml = String.format("<i>%s</i>", newHtml);
						newAttr = newAttr.replace("font-style:italic", "");
					}

					if (e.attr("style").contains("text-decoration:underline")) {
						newHtml = String.format("<u>%s</u>", newHtml);
						newAttr = newAttr.replace("text-decoration:underline", "");
					}

					// Only the three declarations are removed; other declarations and their
					// separators stay in the style.
					e.attr("style", newAttr);

					e.html(newHtml);
				}

			}
		} catch (Exception e) {
			// Any exception is logged as SEVERE together with the whole document and then
			// swallowed, so changes already made to earlier elements stay.
			Logger logger = Logger.getLogger(StencilElementWriters.class.getName());
			logger.log(Level.SEVERE, String.format("cleanHtml: %s, %s", e.getMessage(), doc.outerHtml()));
		}

	}

	private String cleanHtml(String text) {

		// Jsoup.parse wraps even plain text such as "Hi" in html, head and body, so outerHtml
		// returns a whole document, not the bare fragment.
		Document doc = Jsoup.parse(text);

		// Each pass selects again on the document changed by the pass before it.
		cleanHtml(doc, "span");

		cleanHtml(doc, "div");

		cleanHtml(doc, "p");

		return doc.outerHtml();
	}

	/**
	 * <FreeTextStencil color="$int" head="0" width="2.0" x="21.0" y="67.0"
	 * text="$string" rotate>
	 *
	 * </FreeTextStencil>
	 */
	@Override
	public FreeTextStencil createObject(XMLStreamReader reader) {

		assert (FREE_TEXT_STENCIL_TYPE.compareTo(reader.getLocalName()) == 0);

		Map<String, String> attributes = new HashMap<String, String>();
		for (int i = 0; i < reader.getAttributeCount(); i++)
			attributes.put(reader.getAttributeLocalName(i).toString(), reader.getAttributeValue(i));

		// The theta, x, y, width and size attributes are required: a missing one makes its parse
		// or valueOf call throw, while text, color and head are optional.
		double theta = Double.parseDouble(attributes.get(THETA));
		double x = Double.parseDouble(attributes.get(X));
		double y = Double.parseDouble(attributes.get(Y));

		String text = attributes.get(TEXT);
		double width = Double.valueOf(attributes.get(WIDTH));
		float size = Float.valueOf(attributes.get(SIZE));
		// The alignment is set exactly as read, so a value written as "Left" stays "Left".
		String align = attributes.get(ALIGN);

		String strColor = attributes.get(COLOR);

		String strHead = attributes.get(HEAD);

		// A missing text attribute becomes an empty string, so cleanHtml always gets a string.
		if (text == null)
			text = "";

		FreeTextStencil stencil = new FreeTextStencil(x, y);
		stencil.setTheta(theta);
		stencil.setText(cleanHtml(text));
		stencil.setWidth(width);
		stencil.setSize(size);
		stencil.setAlign(align);

		if (strColor != null)
			stencil.setColor(Color.decode(strColor));

		if (strHead != null) {
			// Head is parsed as a short, the reverse of the String.valueOf(getHead()) used when
			// writing.
			stencil.setHead(Short.parseShort(strHead));
		}

		return stencil;

	}

}
