/*
 * Base for writers that store a stamp stencil as a single "stamp" element whose attributes carry
 * the type, an optional color, head, position and theta. Two more attributes depend on the type:
 * phi for DR_DISH and an SVG name for SVG_TYPE.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.svg.SVG;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;

abstract class StampStencilElementWriter<T extends Stencil> implements StencilWriter<T, XmlStampData> {
    public static final String STAMP = "stamp";
    public static final String TYPE = "type";
    public static final String COLOR = "color";
    public static final String HEAD = "head";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String THETA = "theta";
    public static final String PHI = "phi";
    public static final String SVG = "svg";
    
    public void writeStampElement(XMLSimpleStreamWriter writer,
            StampType type, Color color, short head, Point2D point, double theta, Double phi, SVG svg)
            throws XMLStreamException {
        writer.writeStartElementNoNewline(STAMP);
        writer.writeAttribute(TYPE, type.getXmlName());
        // Color is omitted when null; otherwise it is written as the packed ARGB int from getRGB.
        if (color != null) {
            writer.writeAttribute(COLOR, String.valueOf(color.getRGB()));
        }
        writer.writeAttribute(HEAD, String.valueOf(head));
        writer.writeAttribute(X, String.valueOf(point.getX()));
        writer.writeAttribute(Y, String.valueOf(point.getY()));
        writer.writeAttribute(THETA, String.valueOf(theta));
        // The assertions, active only when enabled, require phi exactly for DR_DISH and svg
        // exactly for SVG_TYPE, so callers pass null for both with every other type.
        if (phi != null) {
            assert (type == StampType.DR_DISH);
            writer.writeAttribute(PHI, phi.toString());
        } else {
            assert (type != StampType.DR_DISH);
        }
        if (svg != null) {
            assert (type == StampType.SVG_TYPE);
            // The SVG is stored only by its name(), not its content.
            writer.writeAttribute(SVG, svg.name());
        } else {
            assert (type != StampType.SVG_TYPE);
        }
        writer.writeEndElementNoIndent();
    }
}
