/*
 * Writes the quadratic segment of a curve stencil as a "quad" element with control and end
 * coordinates, and builds a concrete curve stencil back from parsed path data.
 * writeStencilElements passes the stencil's control and end points to the static writeQuadElement,
 * which needs only two points and so can be called on its own. createObject takes the start point
 * from the path data and the control and end points from its first quad. It picks the stencil
 * class by hash count (1 to 5) when that count is positive, and otherwise by route type.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.CurveStencil;
import com.wellarel.fastdraw.stencil.CurvedCutStencil;
import com.wellarel.fastdraw.stencil.CurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.CurvedScreenStencil;
import com.wellarel.fastdraw.stencil.HashPass1CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass2CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass3CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass4CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass5CurveStencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;

class QuadStencilElementWriter extends StencilPathElementWriter<CurveStencil> {

    @Override
    public void writeStencilElements(XMLSimpleStreamWriter writer, CurveStencil userData)
            throws XMLStreamException {
        // Only the control and end points are written here; the stencil's start point is not part
        // of this element.
        writeQuadElement(writer, userData.getCtrl(), userData.getEnd());
    }

    @Override
    protected String getGeometryPattern() {
        // The single "%s" format yields exactly "quad", the geometry element name this writer
        // handles.
        return String.format("%s", "quad");
    }

    public static void writeQuadElement(XMLSimpleStreamWriter writer, Point2D ctrl,
            Point2D end) throws XMLStreamException {
        // Each coordinate is an attribute formatted by String.valueOf(double), so a control x of 3
        // is written as "3.0".
        writer.writeStartElementNoNewline("quad");
        writer.writeAttribute("ctrlX", String.valueOf(ctrl.getX()));
        writer.writeAttribute("ctrlY", String.valueOf(ctrl.getY()));
        writer.writeAttribute("endX", String.valueOf(end.getX()));
        writer.writeAttribute("endY", String.valueOf(end.getY()));
        writer.writeEndElementNoIndent();
    }

    @Override
    public CurveStencil createObject(XmlPathData pathData) {
        Point2D.Double start = pathData.getStart();
        // Only the first quad, at index 0, is used; any further quads in the path data are
        // ignored.
        XmlPathData.Quad quad = pathData.getQuad(0);
        int hashCount = pathData.getHashCount();
        // Hash count takes precedence over route type: a count of 2 yields HashPass2CurveStencil
        // whatever the route type is.
        if (hashCount > 0) {
            // A count above 5 matches no case and falls out of the if to return null; the route
            // type is not consulted in that case.
            switch (hashCount) {
            case 1:
                return new HashPass1CurveStencil(
                    start.getX(), start.getY(),
                    quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());
            case 2:
                return new HashPass2CurveStencil(
                    start.getX(), start.getY(),
                    quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());
            case 3:
                return new HashPass3CurveStencil(
                    start.getX(), start.getY(),
                    quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());
            case 4:
                return new HashPass4CurveStencil(
                    start.getX(), start.getY(),
                    quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());
            case 5:
                return new HashPass5CurveStencil(
                    start.getX(), start.getY(),
                    quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());
            }
        } else {
            // Reached for a hash count of zero or less; only the CUT, PASS, SCREEN and DRIBBLE
            // route types produce a stencil.
            switch (pathData.getRouteType()) {
            case CUT:
                return new CurvedCutStencil(
                    start.getX(), start.getY(),
                    quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());
            case PASS:
                return new CurvedPassStencil(
                    start.getX(), start.getY(),
                    quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());
            case SCREEN:
                return new CurvedScreenStencil(
                    start.getX(), start.getY(),
                    quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());
            case DRIBBLE:
                return new CurvedDribbleStencil(
                    start.getX(), start.getY(),
                    quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());
            }
        }
        // Returned for hash counts above 5 or for route types outside the four handled cases.
        return null;
    }
}
