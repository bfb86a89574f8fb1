/*
 * Writes the body of a straight stencil as a single line element holding its end point, and builds
 * a straight stencil back from parsed path data. The concrete class is chosen first by the hash
 * count and, when there are no hash marks, by the route type. The start point comes from the path
 * data and the end point from its first line.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.HashPass1Stencil;
import com.wellarel.fastdraw.stencil.HashPass2Stencil;
import com.wellarel.fastdraw.stencil.HashPass3Stencil;
import com.wellarel.fastdraw.stencil.HashPass4Stencil;
import com.wellarel.fastdraw.stencil.HashPass5Stencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.stencil.StraightDribbleStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.StraightScreenStencil;
import com.wellarel.fastdraw.stencil.StraightStencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;

class LineStencilElementWriter extends StencilPathElementWriter<StraightStencil> {

	@Override
	public void writeStencilElements(XMLSimpleStreamWriter writer, StraightStencil userData) throws XMLStreamException {

		// stencil body should look like this: <line x="21" y="78"/>
		writeLineElement(writer, userData.getEnd());

	}

	@Override
	protected String getGeometryPattern() {
		// Evaluates to the plain string "line", the same element name that writeLineElement
		// writes.
		return String.format("%s", "line");
	}

	/**
	 * Writes <line x=".." y=".."/> for the given point; the values go through String.valueOf on
	 * doubles, so 21 is written as "21.0".
	 */
	public static void writeLineElement(XMLSimpleStreamWriter writer, Point2D end) throws XMLStreamException {
		writer.writeStartElementNoNewline("line");

		writer.writeAttribute("x", String.valueOf(end.getX()));

		writer.writeAttribute("y", String.valueOf(end.getY()));

		writer.writeEndElementNoIndent();

	}

	@Override
	public StraightStencil createObject(XmlPathData pathData) {

		Point2D.Double start = pathData.getStart();
		// Only the first line of the path is used, as the end point.
		XmlPathData.Line line = pathData.getLine(0);

		int hashCount = pathData.getHashCount();

		// The hash count wins over the route type: counts 1 to 5 pick HashPass1Stencil to
		// HashPass5Stencil, e.g. 3 gives HashPass3Stencil whatever the route; counts above 5
		// return null, and zero or negative counts fall through to the route type.
		if (hashCount > 0) {

			switch (hashCount) {

			case 1:
				return new HashPass1Stencil(start.getX(), start.getY(), line.getX(), line.getY());
			case 2:
				return new HashPass2Stencil(start.getX(), start.getY(), line.getX(), line.getY());
			case 3:
				return new HashPass3Stencil(start.getX(), start.getY(), line.getX(), line.getY());
			case 4:
				return new HashPass4Stencil(start.getX(), start.getY(), line.getX(), line.getY());
			case 5:
				return new HashPass5Stencil(start.getX(), start.getY(), line.getX(), line.getY());
			default:
				return null;

			}
		}

		// not hashmarked

		switch (pathData.getRouteType()) {

		// With no hash marks, the route type picks the cut, pass, screen or dribble stencil; any
		// other route type returns null.
		case CUT:
			return new StraightCutStencil(start.getX(), start.getY(), line.getX(), line.getY());
		case PASS:
			return new StraightPassStencil(start.getX(), start.getY(), line.getX(), line.getY());
		case SCREEN:
			return new StraightScreenStencil(start.getX(), start.getY(), line.getX(), line.getY());
		case DRIBBLE:
			return new StraightDribbleStencil(start.getX(), start.getY(), line.getX(), line.getY());
		default:
			return null;

		}

	}

}
