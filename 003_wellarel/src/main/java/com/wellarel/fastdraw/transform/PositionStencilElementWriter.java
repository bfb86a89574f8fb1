/*
 * Writes a position stencil as a single XML element that keeps all its data in attributes, and
 * builds a PositionStencil back from such an element. Colours are written as signed RGB ints and
 * read with Color.decode; enums are written with String.valueOf and read with valueOf, so their
 * text must match a constant name. When reading, version, position, coordinates, shape, theta and
 * shading are required. Colour, head, text and the fg, bg and sh colours are applied only when
 * present.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class PositionStencilElementWriter implements StencilWriter<PositionStencil, XMLStreamReader>
{
    /**
     * Element name used by the writer and checked by the assert in createObject.
     */
    public static final String POSITION_STENCIL_TYPE = "PositionStencil";

    private static final String COLOR      = "color";
    private static final String HEAD       = "head";
    private static final String VERSION    = "version";
    private static final String X          = "x";
    private static final String Y          = "y";
    private static final String POSITION   = "position";
    private static final String SHAPE      = "shape";
    private static final String SHADING    = "shading";
    private static final String TEXT       = "text";
    private static final String FGCOLOR    = "fgColor";
    private static final String BGCOLOR    = "bgColor";
    private static final String SHCOLOR    = "shColor";
    private static final String THETA      = "theta";

    @Override
    public void writeElement(XMLSimpleStreamWriter xml, PositionStencil userData) throws XMLStreamException
    {
        // PositionStencil element
        xml.writeStartElementNoNewline(POSITION_STENCIL_TYPE);
        // Colour is the only attribute skipped when null; the rest are always written, and the fg,
        // bg and sh colours are dereferenced without a check.
        if (userData.getColor() != null)
        {
            xml.writeAttribute(COLOR, String.valueOf(userData.getColor().getRGB()));
        }
        xml.writeAttribute(HEAD, String.valueOf(userData.getHead()));
        xml.writeAttribute(VERSION, String.valueOf(userData.getVersion()));
        xml.writeAttribute(X, String.valueOf(userData.getStart().getX()));
        xml.writeAttribute(Y, String.valueOf(userData.getStart().getY()));
        xml.writeAttribute(POSITION, String.valueOf(userData.getName()));
        xml.writeAttribute(SHAPE, String.valueOf(userData.getShape()));
        xml.writeAttribute(SHADING, String.valueOf(userData.getShading()));
        xml.writeAttribute(TEXT, userData.getText());
        xml.writeAttribute(FGCOLOR, String.valueOf(userData.getFgColor().getRGB()));
        xml.writeAttribute(BGCOLOR, String.valueOf(userData.getBgColor().getRGB()));
        xml.writeAttribute(SHCOLOR, String.valueOf(userData.getShColor().getRGB()));
        xml.writeAttribute(THETA, String.valueOf(userData.getTheta()));

        // No child elements follow, so the element is closed right after its attributes.
        xml.writeEndElementNoIndent();
    }

    @Override
    public PositionStencil createObject(XMLStreamReader xml)
    {
        // Type expected
        assert POSITION_STENCIL_TYPE.compareTo(xml.getLocalName()) == 0;
        // Attributes are collected by local name, so the lookups below do not depend on their
        // order.
        Map<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < xml.getAttributeCount(); i++)
        {
            String name = xml.getAttributeLocalName(i);
            attributes.put(name.toString(), xml.getAttributeValue(i));
        }

        // A missing required attribute makes these calls throw, e.g. Double.parseDouble(null)
        // throws NullPointerException, and createObject does not catch it.
        byte version = Byte.parseByte(attributes.get(VERSION));

        Position.Name position = Position.Name.valueOf(attributes.get(POSITION));

        double x = Double.parseDouble(attributes.get(X));

        double y = Double.parseDouble(attributes.get(Y));

        Position.Shape shape = Position.Shape.valueOf(attributes.get(SHAPE));

        double theta = Double.parseDouble(attributes.get(THETA));
        Position.Shading shading = Position.Shading.valueOf(attributes.get(SHADING));

        // optional color
        String strColor = attributes.get(COLOR);

        String strHead = attributes.get(HEAD);
        String strText = attributes.get(TEXT);
        String strFgColor = attributes.get(FGCOLOR);
        String strBgColor = attributes.get(BGCOLOR);
        String strShColor = attributes.get(SHCOLOR);

        // The optional values below are applied only when present, so the stencil otherwise keeps
        // what the constructor set.
        PositionStencil stencil = new PositionStencil(x, y, position);
        stencil.setVersion(version);
        stencil.setShape(shape);
        stencil.setTheta(theta);
        stencil.setShading(shading);

        if (strColor != null)
        {
            stencil.setColor(Color.decode(strColor));
        }
        if (strHead != null)
        {
            // head is parsed as a short, so text outside -32768..32767 throws
            // NumberFormatException.
            stencil.setHead(Short.parseShort(strHead));
        }
        if (strText != null)
        {
            stencil.setText(strText);
        }
        if (strFgColor != null)
        {
            stencil.setFgColor(Color.decode(strFgColor));
        }
        if (strBgColor != null)
        {
            stencil.setBgColor(Color.decode(strBgColor));
        }
        if (strShColor != null)
        {
            stencil.setShColor(Color.decode(strShColor));
        }

        return stencil;
    }
}
