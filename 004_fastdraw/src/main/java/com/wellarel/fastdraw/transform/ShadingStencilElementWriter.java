/*
 * Base for writers that store a shading stencil as a "shading" element with a type, an optional
 * color, a head attribute and four point children. writeElement derives the two missing corners of
 * the box spanned by the stencil's start and end, then hands all four to writeShadingElement.
 * Subclasses can also call writeShadingElement directly with other points.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.ShadingStencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;

abstract class ShadingStencilElementWriter<T extends ShadingStencil>
        implements StencilWriter<T, XmlShadingData> {
    public static final String SHADING = "shading";
    public static final String TYPE = "type";
    public static final String COLOR = "color";
    public static final String HEAD = "head";
    public static final String POINT = "point";
    public static final String X = "x";
    public static final String Y = "y";
    
    @Override
    public void writeElement(XMLSimpleStreamWriter writer, T userData)
            throws XMLStreamException {
        // the other two corners of the box spanned by start and end
        Point2D startPt = userData.getStart();
        Point2D endPt = userData.getEnd();
        // Example: start (1,2) and end (5,6) give pt2 (5,2) and pt3 (1,6), so points are written
        // as start, then the corner sharing start's y, then the corner sharing start's x, then
        // end.
        Point2D pt2 = new Point2D.Double(endPt.getX(), startPt.getY());
        Point2D pt3 = new Point2D.Double(startPt.getX(), endPt.getY());

        // The stencil's exact class must be listed in ShadingType, because mapId matches by class
        // equality and a subclass finds no entry.
        writeShadingElement(writer, ShadingType.mapId(userData),
            userData.getColor(), userData.getHead(),
            startPt, pt2, pt3, endPt);
    }
    
    protected void writeShadingElement(XMLSimpleStreamWriter writer,
            ShadingType type, Color color, short head,
            Point2D point1, Point2D point2, Point2D point3, Point2D point4)
            throws XMLStreamException {
        writer.writeStartElementNoNewline(SHADING);
        writer.writeAttribute(TYPE, type.getXmlName());
        // Color is omitted when null; otherwise it is stored as the packed ARGB int from getRGB,
        // so opaque red is written as "-65536".
        if (color != null) {
            writer.writeAttribute(COLOR, String.valueOf(color.getRGB()));
        }
        writer.writeAttribute(HEAD, String.valueOf(head));

        writer.writeNewline();
        writer.incrementIndent();
        writePoint(writer, point1);
        writePoint(writer, point2);
        writePoint(writer, point3);
        writePoint(writer, point4);
        writer.decrementIndent();

        writer.writeEndElement();
    }

    /**
     * Each point is a single point element with x and y attributes, written with no newline inside
     * it.
     */
    private void writePoint(XMLSimpleStreamWriter writer, Point2D point) throws XMLStreamException {
        writer.writeStartElementNoNewline(POINT);
        writer.writeAttribute(X, String.valueOf(point.getX()));
        writer.writeAttribute(Y, String.valueOf(point.getY()));
        writer.writeEndElementNoIndent();
    }
}
