/*
 * Writes a yard-line stencil as one self-closing XML element holding its colour, head and vertical
 * position, and rebuilds the stencil from that element's attributes.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.YardLineStencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class YardLineStencilElementWriter implements StencilWriter<YardLineStencil, XMLStreamReader> {
	private static final String COLOR = "color";
	private static final String HEAD = "head";
	private static final String Y = "y";
	
	public static final String YARD_LINE_STENCIL_TYPE = "YardLineStencil";

	@Override
	public void writeElement(XMLSimpleStreamWriter writer, YardLineStencil userData) throws XMLStreamException {
		writer.writeStartElementNoNewline(YARD_LINE_STENCIL_TYPE);
		if (userData.getColor() != null) {
			// The colour is written as the signed integer from getRGB, alpha byte included, and is
			// left out when it is null.
			writer.writeAttribute(COLOR, String.valueOf(userData.getColor().getRGB()));
		}
		writer.writeAttribute(HEAD, String.valueOf(userData.getHead()));
		// Only the start point's y is stored, because createObject builds the stencil from y
		// alone.
		writer.writeAttribute(Y, String.valueOf(userData.getStart().getY()));
		writer.writeEndElementNoIndent();
	}

	@Override
	public YardLineStencil createObject(XMLStreamReader reader) {
		assert YARD_LINE_STENCIL_TYPE.compareTo(reader.getLocalName()) == 0;

		// assume the 'reader' is positioned on the stencil start element
		Map<String, String> attributes = new HashMap<>();
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			attributes.put(reader.getAttributeLocalName(i).toString(), reader.getAttributeValue(i));
		}
		// The y attribute is required: when it is missing, parseDouble receives null and throws
		// NullPointerException.
		double y = Double.parseDouble(attributes.get(Y));
		String strColor = attributes.get(COLOR);
		String strHead = attributes.get(HEAD);

		YardLineStencil stencil = new YardLineStencil(y);
		if (strColor != null) {
			// Color.decode parses the decimal string. For example, opaque red is written as -65536
			// and decodes back to the same RGB value with full alpha.
			stencil.setColor(Color.decode(strColor));
		}
		if (strHead != null) {
			stencil.setHead(Short.parseShort(strHead));
		}
		return stencil;
	}

}
