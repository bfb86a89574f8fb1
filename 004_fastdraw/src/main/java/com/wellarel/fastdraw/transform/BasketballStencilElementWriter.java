/*
 * Writes a basketball player stencil as a single XML element on one line whose attributes hold its
 * state, and rebuilds a stencil from such an element. createObject gathers every attribute into a
 * map by local name, builds the stencil from text, position, angle and the two flags, and then
 * applies colour and head only where they are present.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Element writer for BasketballPlayerStencil objects.
 */
class BasketballStencilElementWriter implements StencilWriter<BasketballPlayerStencil, XMLStreamReader> {

    /** Element name for BasketballPlayerStencil */
    public static final String BASKETBALL_PLAYER_STENCIL_TYPE = "BasketballPlayerStencil";

    // attributes
    private static final String COLOR = "color";
    private static final String HEAD = "head";
    private static final String X = "x";
    private static final String Y = "y";
    private static final String THETA = "theta";
    private static final String TEXT = "text";
    private static final String IN_CIRCLE = "inCircle";
    private static final String INVERTED = "inverted";

    @Override
    public void writeElement(XMLSimpleStreamWriter xssw, BasketballPlayerStencil bps) throws XMLStreamException {
        // Left open without a newline so the attributes below go on the start tag;
        // writeEndElementNoIndent then closes it on the same line.
        xssw.writeStartElementNoNewline(BASKETBALL_PLAYER_STENCIL_TYPE);

        if (bps.getColor() != null) {
            // Stored as the signed packed integer from getRGB, e.g. opaque red is -65536;
            // Color.decode on reading turns that back into an opaque colour, so any alpha is not
            // kept.
            xssw.writeAttribute(COLOR, String.valueOf(bps.getColor().getRGB()));
        }
        xssw.writeAttribute(HEAD, String.valueOf(bps.getHead()));
        xssw.writeAttribute(X, String.valueOf(bps.getPoint().getX()));
        xssw.writeAttribute(Y, String.valueOf(bps.getPoint().getY()));
        xssw.writeAttribute(THETA, String.valueOf(bps.getTheta()));
        xssw.writeAttribute(TEXT, bps.getText());
        xssw.writeAttribute(IN_CIRCLE, String.valueOf(bps.isInCircle()));
        xssw.writeAttribute(INVERTED, String.valueOf(bps.isInverted()));

        xssw.writeEndElementNoIndent();
    }

    @Override
    public BasketballPlayerStencil createObject(XMLStreamReader xmlStreamReader) {
        // The reader must be positioned on this element's start tag, since attributes can only be
        // read there.
        assert BASKETBALL_PLAYER_STENCIL_TYPE.compareTo(xmlStreamReader.getLocalName()) == 0;

        Map<String, String> attributes = new HashMap<String, String>();
        for (int a = 0; a < xmlStreamReader.getAttributeCount(); ++a) {
            attributes.put(xmlStreamReader.getAttributeLocalName(a), xmlStreamReader.getAttributeValue(a));
        }

        // required attributes
        double x = Double.parseDouble(attributes.get(X));
        double y = Double.parseDouble(attributes.get(Y));
        double theta = Double.parseDouble(attributes.get(THETA));
        boolean inCircle = Boolean.parseBoolean(attributes.get(IN_CIRCLE));
        boolean inverted = Boolean.parseBoolean(attributes.get(INVERTED));

        BasketballPlayerStencil stencil =
            new BasketballPlayerStencil(attributes.get(TEXT), x, y, theta, inCircle, inverted);

        // optional attributes
        String strColor = attributes.get(COLOR);
        String strHead = attributes.get(HEAD);
        if (strColor != null) {
            stencil.setColor(Color.decode(strColor));
        }
        if (strHead != null) {
            // Head is parsed as a short, so a value outside the short range throws
            // NumberFormatException.
            stencil.setHead(Short.parseShort(strHead));
        }
        return stencil;
    }
}
