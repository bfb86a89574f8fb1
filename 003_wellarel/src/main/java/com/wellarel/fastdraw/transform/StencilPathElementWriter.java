package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.HashPassCurveStencil;
import com.wellarel.fastdraw.stencil.HashPassStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;

/**
 * Parent class for the XML writers of path-based stencils.
 * It writes the path element with its attributes and the
 * geometry start point; subclasses write the remaining
 * geometry elements.
 *
 * @param <T> is a stencil type
 */
abstract class StencilPathElementWriter<T extends Stencil> implements StencilWriter<T, XmlPathData> {
    /** Constant for xmlReader, writer used by subclasses. */
    public static final String PATH = "path";
    /** Constant for xmlReader, writer used by subclasses. */
    public static final String TYPE = "type";
    /** Constant for xmlReader, writer used by subclasses. */
    public static final String THICKNESS = "thickness";
    /** Constant for xmlReader, writer used by subclasses. */
    public static final String COLOR = "color";
    /** Constant for xmlReader, writer used by subclasses. */
    public static final String ARROWHEAD = "arrowhead";
    /** Constant for xmlReader, writer used by subclasses. */
    public static final String HASH_COUNT = "hashCount";
    /**
     * Defaults to finite; subclasses that write general geometry must call setGeometryType before
     * writeElement runs.
     */
    private String geometryType = "finite";
    
    /**
     * sets the geometry type for the XML element to 
     * either finite or general
     * @param geometryType the new geometry type.  This
     * 		must be set to "finite" or "general".
     * @see Geometry#FINITE
     * @see Geometry#GENERAL
     */
    protected void setGeometryType(String geometryType) {
        // Only checked when assertions are enabled; without them any string is stored and written
        // out as the geometry type attribute.
        assert Geometry.FINITE.compareTo(geometryType) == 0 || Geometry.GENERAL.compareTo(geometryType) == 0;
        this.geometryType = geometryType;
    }

    /**
     * This class contains all the XML attribute tags used
     * by subclasses to write and read XML tags associated
     * with the XML geometry component of the XML stencil
     * element.
     * 
     */
    // This class is a constant container for subclasses - all names need to match
    @SuppressWarnings("hiding")
    public static class Geometry {
        public static final String GEOMETRY = "geometry";
        public static final String TYPE = "type";
        public static final String FINITE = "finite";
        public static final String GENERAL = "general";
        public static final String START = "start";
        public static final String LINE = "line";
        public static final String CUBIC = "cubic";
        public static final String QUAD = "quad";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String CTRL_X = "ctrlX";
        public static final String CTRL_Y = "ctrlY";
        public static final String CTRL_X1 = "ctrl1X";
        public static final String CTRL_Y1 = "ctrl1Y";
        public static final String CTRL_X2 = "ctrl2X";
        public static final String CTRL_Y2 = "ctrl2Y";
        public static final String END_X = "endX";
        public static final String END_Y = "endY";
    }

    /**
     * Method overrides of the StencilWriter method to
     * write XML code for the path used to connect points
     * in the XML stencil.
     * @param writer an XML simple line writer
     * @param userData is an data object used to construct
     * the stencil - this is used to create the XML code.
     * @throws XMLStreamException exception thrown by the
     * XML writer
     * @see StencilWriter#writeElement(com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter, com.wellarel.fastdraw.stencil.Stencil) 
     */
    @Override
    public void writeElement(XMLSimpleStreamWriter writer, T userData) throws XMLStreamException {
        // The enum constant name is lower-cased, so a motion type named FOO is written as
        // type="foo".
        String type = userData.getMotionType().name().toLowerCase();
        // Thickness is never assigned here, so the thickness attribute is never written by this
        // method.
        Integer thickness = null;
        Color color = userData.getColor();
        short arrowhead = userData.getHead();
        // Minus one marks "no hash count"; only stencils of the two hash-pass types can replace
        // it, and the attribute is written only for values above zero.
        int hashCount = -1;
        Point2D start = userData.getStart();

        if (userData instanceof HashPassStencil) {
            hashCount = ((HashPassStencil) userData).getHashCount();
        } else if (userData instanceof HashPassCurveStencil) {
            hashCount = ((HashPassCurveStencil) userData).getHashCount();
        }

        // Attributes must be written before the newline and before any child element, because the
        // stream writer only accepts attributes on the element still being opened.
        writer.writeStartElementNoNewline(PATH);
        writer.writeAttribute(TYPE, type);
        if (thickness != null) {
            writer.writeAttribute(THICKNESS, String.valueOf(thickness));
        }
        if (color != null) {
            // Color is stored as the signed packed ARGB integer, so opaque colors come out
            // negative, e.g. opaque red is -65536.
            writer.writeAttribute(COLOR, String.valueOf(color.getRGB()));
        }
        writer.writeAttribute(ARROWHEAD, String.valueOf(arrowhead));
        if (hashCount > 0) {
            writer.writeAttribute(HASH_COUNT, String.valueOf(hashCount));
        }
        // The path element stays open here; the geometry element and its start point are nested
        // inside it.
        writer.writeNewline();
        writer.incrementIndent();
        writer.writeStartElementNoNewline(Geometry.GEOMETRY);
        writer.writeAttribute(Geometry.TYPE, this.geometryType);
        writer.writeNewline();
        writer.incrementIndent();
        writer.writeStartElementNoNewline(Geometry.START);
        writer.writeAttribute(Geometry.X, String.valueOf(start.getX()));
        writer.writeAttribute(Geometry.Y, String.valueOf(start.getY()));
        // The start point is self-closed so subclasses can append their segment elements as
        // siblings inside the geometry element.
        writer.writeEndElementNoIndent();

        // Subclasses write at the geometry's inner indent; the two end elements below close
        // geometry, then path, so the indent changes must stay paired with the earlier increments.
        writeStencilElements(writer, userData);
        writer.decrementIndent();
        writer.writeEndElement();
        writer.decrementIndent();
        writer.writeEndElement(); // path

        // Flushes after every stencil, so each path is pushed to the output as soon as it is
        // complete.
        writer.flush();
    }

    /**
     * This is an abstract method which must be overridden
     * by subclasses to create the XML for the geometry stencil 
     * component.
     * @param writer an XML stream writer
     * @param userData a stencil containing geometric for which
     * the XML is to be written.
     * @throws XMLStreamException
     */
    public abstract void writeStencilElements(XMLSimpleStreamWriter writer, T userData)
            throws XMLStreamException;

    /**
     * This is an abstract method which must be overridden
     * by subclasses to construct a geometry element
     * of the curve path to to finite or general geometry.
     * @return a string representing a geometry pattern, either
     * Geometry.FINITE or Geometry.GENERAL
     * @see Geometry#FINITE
     * @see Geometry#GENERAL
     */
    @SuppressWarnings("JavadocReference")
    protected abstract String getGeometryPattern();

}
