/*
 * Collects one path element while XML is read. The setters store the attributes, setStart records
 * the first point, and each call to addLine, addQuad or addCubic appends one segment in read
 * order. A segment keeps only its own control and end points, so a caller tracing the path passes
 * each segment the end of the one before, beginning with the start point. getGeometryPattern joins
 * the segment names into one comma-separated string, and getLine, getQuad and getCubic fetch a
 * segment by list index, cast to the expected kind.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.RouteStencil;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one path element as read from XML: its attributes, the geometry start point and the
 * geometry segments in document order.
 */
public class XmlPathData {
    private RouteStencil.RouteType routeType;
    /**
     * Stays -1 until setThickness is called; hashCount below works the same way.
     */
    private short thickness = -1;
    private short hashCount = -1;
    private Color color;
    /**
     * head is 0, and color and geometryType are null, until their setters are called.
     */
    private short head;
    private String geometryType;
    /**
     * Defaults to the origin, so a path whose start is never set begins at (0, 0).
     */
    private Point2D.Double start = new Point2D.Double(0, 0);
    /**
     * Holds the segments in the order they were added; getShapes returns this same list, so a
     * caller that changes it also changes the pattern and the index lookups.
     */
    private List<Shape> shapes = new ArrayList<Shape>();

    /**
     * One geometry segment; it starts where the previous one ended.
     */
    public abstract static class Shape {
        /**
         * Package-private, so only classes in this package supply it; getGeometryPattern calls it
         * for each segment.
         */
        abstract String getName();

        /**
         * @param start the point the segment starts at
         * @return the start point followed by the segment's own points
         */
        public abstract Point2D[] getPoints(Point2D start);
    }

    public static class Line extends Shape {
        private double x;
        private double y;

        public Line(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        String getName() {
            return StencilPathElementWriter.Geometry.LINE;
        }

        /**
         * Gives two points, e.g. start (0,0) and a line to (10,5) give [(0,0), (10,5)].
         */
        public Point2D[] getPoints(Point2D start) {
            return new Point2D[] { start, new Point2D.Double(x, y) };
        }
    }

    public static class Quad extends Shape {
        private double ctrlX;
        private double ctrlY;
        private double endX;
        private double endY;

        public Quad(double ctrlX, double ctrlY, double endX, double endY) {
            this.ctrlX = ctrlX;
            this.ctrlY = ctrlY;
            this.endX = endX;
            this.endY = endY;
        }

        public double getCtrlX() {
            return ctrlX;
        }

        public double getCtrlY() {
            return ctrlY;
        }

        public double getEndX() {
            return endX;
        }

        public double getEndY() {
            return endY;
        }

        String getName() {
            return StencilPathElementWriter.Geometry.QUAD;
        }

        /**
         * Gives three points: start, control, end.
         */
        public Point2D[] getPoints(Point2D start) {
            return new Point2D[] { start, new Point2D.Double(ctrlX, ctrlY), new Point2D.Double(endX, endY) };
        }
    }

    public static class Cubic extends Shape {
        private double ctrlX1;
        private double ctrlY1;
        private double ctrlX2;
        private double ctrlY2;
        private double endX;
        private double endY;

        public Cubic(double ctrlX1, double ctrlY1, double ctrlX2, double ctrlY2, double endX, double endY) {
            this.ctrlX1 = ctrlX1;
            this.ctrlY1 = ctrlY1;
            this.ctrlX2 = ctrlX2;
            this.ctrlY2 = ctrlY2;
            this.endX = endX;
            this.endY = endY;
        }

        public double getCtrlX1() {
            return ctrlX1;
        }

        public double getCtrlY1() {
            return ctrlY1;
        }

        public double getCtrlX2() {
            return ctrlX2;
        }

        public double getCtrlY2() {
            return ctrlY2;
        }

        public double getEndX() {
            return endX;
        }

        public double getEndY() {
            return endY;
        }

        String getName() {
            return StencilPathElementWriter.Geometry.CUBIC;
        }

        /**
         * Gives four points in Bezier order: start, first control, second control, end.
         */
        public Point2D[] getPoints(Point2D start) {
            return new Point2D[] { start, new Point2D.Double(ctrlX1, ctrlY1), new Point2D.Double(ctrlX2, ctrlY2),
                    new Point2D.Double(endX, endY) };
        }
    }

    public RouteStencil.RouteType getRouteType() {
        return routeType;
    }

    public void setRouteType(RouteStencil.RouteType routeType) {
        this.routeType = routeType;
    }

    public short getThickness() {
        return thickness;
    }

    public void setThickness(short thickness) {
        this.thickness = thickness;
    }

    /**
     * Widens the stored short to int; the result is -1 if setHashCount was never called.
     */
    public int getHashCount() {
        return hashCount;
    }

    public void setHashCount(short hashCount) {
        this.hashCount = hashCount;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public short getHead() {
        return head;
    }

    public void setHead(short head) {
        this.head = head;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    /**
     * @return the segment names in order, e.g. "line,quad", as the path writers' getGeometryPattern
     */
    public String getGeometryPattern() {
        StringBuilder pattern = new StringBuilder();
        for (Shape shape : shapes) {
            // A comma goes in only once something has been written, so a Line then a Quad give the
            // two names with one comma between them; with no segments the result is empty.
            if (pattern.length() > 0) {
                pattern.append(',');
            }
            pattern.append(shape.getName());
        }
        return pattern.toString();
    }

    /**
     * Returns the stored point object itself, so changing it changes this holder; setStart swaps
     * in a new object instead of changing the old one.
     */
    public Point2D.Double getStart() {
        return start;
    }

    public void setStart(double x, double y) {
        start = new Point2D.Double(x, y);
    }

    public void addLine(double x, double y) {
        shapes.add(new Line(x, y));
    }

    public void addQuad(double ctrlX, double ctrlY, double endX, double endY) {
        shapes.add(new Quad(ctrlX, ctrlY, endX, endY));
    }

    public void addCubic(double ctrlX1, double ctrlY1, double ctrlX2, double ctrlY2, double endX, double endY) {
        shapes.add(new Cubic(ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX, endY));
    }

    /** @param index the index in the shape list */
    public Line getLine(int index) {
        // Throws ClassCastException if the segment at index is not a Line, and
        // IndexOutOfBoundsException if index is outside the list; getQuad and getCubic behave
        // alike for their kinds.
        return (Line) shapes.get(index);
    }

    public Quad getQuad(int index) {
        return (Quad) shapes.get(index);
    }

    public Cubic getCubic(int index) {
        return (Cubic) shapes.get(index);
    }

    public List<Shape> getShapes() {
        return shapes;
    }
}
