/*
 * Writes a curve stencil with two control points as a single cubic XML element, and rebuilds the
 * matching stencil from parsed path data. writeStencilElements passes the stencil's control points
 * and end point to writeCubicElement. createObject reads the start point and the first cubic
 * segment from XmlPathData and picks the concrete stencil class by route type.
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

/**
 * Writes out cubics elements inside of a stencil/path
 */
class CubicStencilElementWriter extends StencilPathElementWriter<DoubleCurveStencil> {
  @Override
  public void writeStencilElements(XMLSimpleStreamWriter writer, DoubleCurveStencil userData)
      throws XMLStreamException {
    writeCubicElement(writer, userData.getCtrl1(), userData.getCtrl2(), userData.getEnd());
  }

  @Override
  protected String getGeometryPattern() {
    // The format call yields the plain string cubic, the same name that writeCubicElement gives
    // the element.
    return String.format("%s", "cubic");
  }

  /**
   * Coordinates are written with String.valueOf, so a control point at (12.5, 3.0) gives
   * ctrl1X="12.5" ctrl1Y="3.0". The start point is not written by this method.
   */
  public static void writeCubicElement(XMLSimpleStreamWriter writer, Point2D ctrl1, Point2D ctrl2, Point2D end)
      throws XMLStreamException {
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
    Point2D.Double start = pathData.getStart();
    // Only the first cubic segment is used; any further segments in pathData are ignored.
    XmlPathData.Cubic cubic = pathData.getCubic(0);

    switch (pathData.getRouteType()) {
      case CUT:
        return new DoubleCurvedCutStencil(start.getX(), start.getY(), cubic.getCtrlX1(), cubic.getCtrlY1(),
            cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(), cubic.getEndY());
      case PASS:
        return new DoubleCurvedPassStencil(start.getX(), start.getY(), cubic.getCtrlX1(), cubic.getCtrlY1(),
            cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(), cubic.getEndY());

      case SCREEN:
        return new DoubleCurvedScreenStencil(start.getX(), start.getY(), cubic.getCtrlX1(), cubic.getCtrlY1(),
            cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(), cubic.getEndY());
      case DRIBBLE:
        return new DoubleCurvedDribbleStencil(start.getX(), start.getY(), cubic.getCtrlX1(), cubic.getCtrlY1(),
            cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(), cubic.getEndY());
    }

    // Route types other than cut, pass, screen and dribble give null.
    return null;
  }
}
