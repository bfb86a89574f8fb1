/*
 * Writes a PositionStencil as a single attribute-only XML element and rebuilds a stencil from such
 * an element. Colors are stored as signed getRGB integers and read back with Color.decode, enums
 * as their string form read back with valueOf, and numbers as decimal text. createObject only
 * inspects the attributes at the reader's current start element and never advances the reader.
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

/**
 * Element writer for PositionStencil Objects
 */
class PositionStencilElementWriter implements StencilWriter<PositionStencil, XMLStreamReader> {

    /** Element name for PositionStencil */
    public static final String POSITION_STENCIL_TYPE = "PositionStencil";

    // attributes
    private static final String COLOR = "color";
    private static final String HEAD = "head";
    private static final String VERSION = "version";
    private static final String X = "x";
    private static final String Y = "y";
    private static final String POSITION = "position";
    private static final String SHAPE = "shape";
    private static final String SHADING = "shading";
    private static final String TEXT = "text";
    private static final String FGCOLOR = "fgColor";
    private static final String BGCOLOR = "bgColor";
    private static final String SHCOLOR = "shColor";
    private static final String THETA = "theta";

    /**
     * The color attribute is written only when a color is set; the three other colors, the start
     * point and all remaining values are written unconditionally, so getStart, getFgColor,
     * getBgColor and getShColor must not return null.
     */
    @Override
    public void writeElement(XMLSimpleStreamWriter xssw, PositionStencil ps)
            throws XMLStreamException {
        xssw.writeStartElementNoNewline(POSITION_STENCIL_TYPE);

        // attributes
        if (ps.getColor() != null) {
            xssw.writeAttribute(COLOR, String.valueOf(ps.getColor().getRGB()));
        }
        
        xssw.writeAttribute(HEAD, String.valueOf(ps.getHead()));
        xssw.writeAttribute(VERSION, String.valueOf(ps.getVersion()));
        xssw.writeAttribute(X, String.valueOf(ps.getStart().getX()));
        xssw.writeAttribute(Y, String.valueOf(ps.getStart().getY()));
        xssw.writeAttribute(POSITION, String.valueOf(ps.getName()));
        xssw.writeAttribute(SHAPE, String.valueOf(ps.getShape()));
        xssw.writeAttribute(SHADING, String.valueOf(ps.getShading()));
        xssw.writeAttribute(TEXT, ps.getText());
        xssw.writeAttribute(FGCOLOR, String.valueOf(ps.getFgColor().getRGB()));
        xssw.writeAttribute(BGCOLOR, String.valueOf(ps.getBgColor().getRGB()));
        xssw.writeAttribute(SHCOLOR, String.valueOf(ps.getShColor().getRGB()));
        xssw.writeAttribute(THETA, String.valueOf(ps.getTheta()));

        // Closed right after its attributes, so the element never has children.
        xssw.writeEndElementNoIndent();
    }

    /**
     * Attributes are first gathered into a map by local name, so their order in the element does
     * not matter and a repeated local name keeps the last value.
     */
    @Override
    public PositionStencil createObject(XMLStreamReader xmlStreamReader) {
        assert POSITION_STENCIL_TYPE.compareTo(xmlStreamReader.getLocalName()) == 0;
        
        Map<String,String> attributes = new HashMap<String,String>();
        for (int a = 0; a < xmlStreamReader.getAttributeCount(); ++a) {
            attributes.put(xmlStreamReader.getAttributeLocalName(a).toString(),
                           xmlStreamReader.getAttributeValue(a));
        }
        
        // required attributes
        byte version = Byte.parseByte(attributes.get(VERSION));
        // Enum valueOf matches the constant name exactly, so position, shape and shading
        // round-trip only while each enum's string form equals that name; a missing attribute
        // passes null and throws, as missing version, x, y or theta do in their parse calls.
        Position.Name position = Position.Name.valueOf(attributes.get(POSITION));
        double x = Double.parseDouble(attributes.get(X));
        double y = Double.parseDouble(attributes.get(Y));
        Position.Shape shape = Position.Shape.valueOf(attributes.get(SHAPE));
        double theta = Double.parseDouble(attributes.get(THETA));
        Position.Shading shading = Position.Shading.valueOf(attributes.get(SHADING));
        
        // optional attributes
        String strColor = attributes.get(COLOR);
        // Optional attributes that are absent leave whatever the constructor set on the stencil.
        String strHead = attributes.get(HEAD);
        String strText = attributes.get(TEXT);
        String strFgColor = attributes.get(FGCOLOR);
        String strBgColor = attributes.get(BGCOLOR);
        String strShColor = attributes.get(SHCOLOR);

        // create object
        PositionStencil stencil = new PositionStencil(x, y, position);
        
        // set values that were found
        stencil.setVersion(version);
        stencil.setShape(shape);
        stencil.setTheta(theta);
        stencil.setShading(shading);
        
        if (strColor != null) {
            // Decoding "-16776961" (the getRGB of opaque blue, 0xFF0000FF), for example, yields
            // opaque blue; any alpha in the original color is not restored.
            stencil.setColor(Color.decode(strColor));
        }
        if (strHead != null) {
            // The head value is parsed as a short, so its text must fit in -32768 to 32767.
            stencil.setHead(Short.parseShort(strHead));
        }
        if (strText != null) {
            stencil.setText(strText);
        }
        if (strFgColor != null) {
            stencil.setFgColor(Color.decode(strFgColor));
        }
        if (strBgColor != null) {
            stencil.setBgColor(Color.decode(strBgColor));
        }
        if (strShColor != null) {
            stencil.setShColor(Color.decode(strShColor));
        }
        return stencil;
    }
}
