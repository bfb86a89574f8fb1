/*
 * Writes and reads the path geometry of double-curve stencils as a single "cubic" element.
 * writeStencilElements writes the stencil's two control points and its end point. createObject
 * rebuilds a stencil from parsed path data, taking the start point and the first cubic segment and
 * choosing the stencil class from the route type. The cubic element holds six coordinate
 * attributes and no child content.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.DoubleCurveStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedCutStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedPassStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedScreenStencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;

class CubicStencilElementWriter extends StencilPathElementWriter<DoubleCurveStencil> {

    @Override
    public void writeStencilElements(XMLSimpleStreamWriter writer,
                                     DoubleCurveStencil userData) throws XMLStreamException {
        writeCubicElement(writer, userData.getCtrl1(), userData.getCtrl2(), userData.getEnd());
    }

    @Override
    protected String getGeometryPattern() {
        // Formatting with "%s" gives plain "cubic", the same name that writeCubicElement uses for
        // the element.
        return String.format("%s", "cubic");
    }

    /**
     * Static, so it needs no writer instance; each coordinate is written with String.valueOf, so
     * 12.5 becomes "12.5" and 3.0 becomes "3.0".
     */
    public static void writeCubicElement(final XMLSimpleStreamWriter writer,
                                         final Point2D ctrl1,
                                         final Point2D ctrl2, final Point2D end)
            throws XMLStreamException {

        // The attributes below must be written after this start call and before the matching end
        // call, because they belong to the start tag.
        writer.writeStartElementNoNewline("cubic");
        writer.writeAttribute("ctrl1X", String.valueOf(ctrl1.getX()));
        writer.writeAttribute("ctrl1Y", String.valueOf(ctrl1.getY()));
        writer.writeAttribute("ctrl2X", String.valueOf(ctrl2.getX()));
        writer.writeAttribute("ctrl2Y", String.valueOf(ctrl2.getY()));
        writer.writeAttribute("endX", String.valueOf(end.getX()));
        writer.writeAttribute("endY", String.valueOf(end.getY()));
        writer.writeEndElementNoIndent();
    }

    @Override
    public DoubleCurveStencil createObject(XmlPathData pathData) {

        final Point2D.Double start = pathData.getStart();
        // Only the first cubic segment is read; any later segments in the path data are ignored.
        final XmlPathData.Cubic cubic = pathData.getCubic(0);

        // Map to the correct object
        switch(pathData.getRouteType()) {
            case CUT:
                return new DoubleCurvedCutStencil(start.getX(), start.getY(), cubic.getCtrlX1(),
                                                  cubic.getCtrlY1(), cubic.getCtrlX2(), cubic.getCtrlY2(),
                                                  cubic.getEndX(), cubic.getEndY());

            case PASS:
                return new DoubleCurvedPassStencil(start.getX(), start.getY(),
                                                   cubic.getCtrlX1(), cubic.getCtrlY1(),
                                                   cubic.getCtrlX2(), cubic.getCtrlY2(),
                                                   cubic.getEndX(), cubic.getEndY());
            case SCREEN:
                return new DoubleCurvedScreenStencil(start.getX(), start.getY(),
                                                     cubic.getCtrlX1(), cubic.getCtrlY1(),
                                                     cubic.getCtrlX2(), cubic.getCtrlY2(),
                                                     cubic.getEndX(), cubic.getEndY());
            case DRIBBLE:
                return new DoubleCurvedDribbleStencil(start.getX(), start.getY(),
                                                      cubic.getCtrlX1(), cubic.getCtrlY1(),
                                                      cubic.getCtrlX2(), cubic.getCtrlY2(),
                                                      cubic.getEndX(), cubic.getEndY());
        }

        // Reached for any route type other than CUT, PASS, SCREEN or DRIBBLE, so callers get null
        // and must handle it.
        return null;
    }

}
