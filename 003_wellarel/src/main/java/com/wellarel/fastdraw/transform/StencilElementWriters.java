/*
 * Keeps a registry that maps each stencil class to the writer that turns it into XML through an
 * XMLSimpleStreamWriter and rebuilds it from parsed XmlPathData, XmlStampData or XmlShadingData.
 * The constructor first fills a class-to-writer map. It then derives a second map from path
 * pattern strings (route type, an optional hash count and a geometry pattern) to stencil classes,
 * which findStencilClass uses to choose a class for parsed path data. Path writers emit each
 * segment through the static line, quad and cubic helpers, and their createObject methods read
 * shapes by position and pick a concrete class from the route type. Stamp and shading writers pass
 * a stencil's color, head and points to shared base-class helpers.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.AngleCurveCutStencil;
import com.wellarel.fastdraw.stencil.AngleCurveDribbleStencil;
import com.wellarel.fastdraw.stencil.AngleCurvePassStencil;
import com.wellarel.fastdraw.stencil.AngleCurveScreenStencil;
import com.wellarel.fastdraw.stencil.AngleCurveStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveCutStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveDribbleStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurvePassStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveScreenStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveStencil;
import com.wellarel.fastdraw.stencil.AngleStencil;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledPassStencil;
import com.wellarel.fastdraw.stencil.AngledScreenStencil;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.CurveAngleCutStencil;
import com.wellarel.fastdraw.stencil.CurveAngleDribbleStencil;
import com.wellarel.fastdraw.stencil.CurveAnglePassStencil;
import com.wellarel.fastdraw.stencil.CurveAngleScreenStencil;
import com.wellarel.fastdraw.stencil.CurveAngleStencil;
import com.wellarel.fastdraw.stencil.CurvedCutStencil;
import com.wellarel.fastdraw.stencil.CurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.CurvedScreenStencil;
import com.wellarel.fastdraw.stencil.DoubleAngleCutStencil;
import com.wellarel.fastdraw.stencil.DoubleAngleDribbleStencil;
import com.wellarel.fastdraw.stencil.DoubleAnglePassStencil;
import com.wellarel.fastdraw.stencil.DoubleAngleScreenStencil;
import com.wellarel.fastdraw.stencil.DoubleAngleStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedCutStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedPassStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedScreenStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.stencil.GoalStencil;
import com.wellarel.fastdraw.stencil.HandoffStencil;
import com.wellarel.fastdraw.stencil.HashPass1CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass1Stencil;
import com.wellarel.fastdraw.stencil.HashPass2CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass2Stencil;
import com.wellarel.fastdraw.stencil.HashPass3CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass3Stencil;
import com.wellarel.fastdraw.stencil.HashPass4CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass4Stencil;
import com.wellarel.fastdraw.stencil.HashPass5CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass5Stencil;
import com.wellarel.fastdraw.stencil.HashPassCurveStencil;
import com.wellarel.fastdraw.stencil.HashPassStencil;
import com.wellarel.fastdraw.stencil.HoopStencil;
import com.wellarel.fastdraw.stencil.MultiSegmentStencil;
import com.wellarel.fastdraw.stencil.MultiSegmentStencil.Segment;
import com.wellarel.fastdraw.stencil.OvalShadingStencil;
import com.wellarel.fastdraw.stencil.PathCutStencil;
import com.wellarel.fastdraw.stencil.PathDribbleStencil;
import com.wellarel.fastdraw.stencil.PathPassStencil;
import com.wellarel.fastdraw.stencil.PathScreenStencil;
import com.wellarel.fastdraw.stencil.PathStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.RectangleShadingStencil;
import com.wellarel.fastdraw.stencil.RouteStencil.RouteType;
import com.wellarel.fastdraw.stencil.SVGStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.stencil.StraightDribbleStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.StraightScreenStencil;
import com.wellarel.fastdraw.stencil.TheGunStencil;
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;
import com.wellarel.fastdraw.stencil.YardLineStencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;
import com.wellarel.fastdraw.transform.XmlPathData.Cubic;
import com.wellarel.fastdraw.transform.XmlPathData.Line;
import com.wellarel.fastdraw.transform.XmlPathData.Quad;
import com.wellarel.fastdraw.transform.XmlPathData.Shape;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Both maps are filled only during construction: the class map by the constructor and the pattern
 * map by createPathPatternMapping, which only the constructor calls. After that, lookups only read
 * them.
 */
public class StencilElementWriters {

    /**
     * Keys are concrete classes and lookups use exact equality, so a subclass that is not listed
     * here gets a null writer rather than its parent's writer.
     */
    private Map<Class<? extends Stencil>, StencilWriter> mapStencil2ElementWriter;

    /**
     * Keys have the form produced by createPathPattern, for example "CUT-line,quad". The value is
     * the stencil class whose writer declares that geometry pattern.
     */
    private Map<String, Class<? extends Stencil>> mapPathPattern2Stencil;

    public StencilElementWriters() {
        mapStencil2ElementWriter = new HashMap<Class<? extends Stencil>, StencilWriter>();
        mapPathPattern2Stencil = new HashMap<String, Class<? extends Stencil>>();

        // Each writer instance is shared by every route variant of one geometry (cut, dribble,
        // pass, screen). The writer's createObject picks the concrete class back from the route
        // type.
        LineStencilElementWriter lineWr = new LineStencilElementWriter();
        QuadStencilElementWriter quadWr = new QuadStencilElementWriter();
        CubicStencilElementWriter cubicWr = new CubicStencilElementWriter();
        AngleStencilElementWriter angleWr = new AngleStencilElementWriter();
        AngleCurveStencilElementWriter angleCurveWr = new AngleCurveStencilElementWriter();
        CurveAngleStencilElementWriter curveAngleWr = new CurveAngleStencilElementWriter();
        AngleCubicStencilElementWriter angleCubicWr = new AngleCubicStencilElementWriter();
        DoubleAngleStencilElementWriter doubleAngleWr = new DoubleAngleStencilElementWriter();
        PathStencilElementWriter pathWr = new PathStencilElementWriter();

        mapStencil2ElementWriter.put(StraightCutStencil.class, lineWr);
        mapStencil2ElementWriter.put(StraightDribbleStencil.class, lineWr);
        mapStencil2ElementWriter.put(StraightPassStencil.class, lineWr);
        mapStencil2ElementWriter.put(StraightScreenStencil.class, lineWr);
        // The hash-pass straight variants share the line writer with the plain straight routes. In
        // the pattern map only their hash count tells them apart, so each HashPassN must report a
        // distinct positive count to get its own key.
        mapStencil2ElementWriter.put(HashPass1Stencil.class, lineWr);
        mapStencil2ElementWriter.put(HashPass2Stencil.class, lineWr);
        mapStencil2ElementWriter.put(HashPass3Stencil.class, lineWr);
        mapStencil2ElementWriter.put(HashPass4Stencil.class, lineWr);
        mapStencil2ElementWriter.put(HashPass5Stencil.class, lineWr);

        mapStencil2ElementWriter.put(CurvedCutStencil.class, quadWr);
        mapStencil2ElementWriter.put(CurvedDribbleStencil.class, quadWr);
        mapStencil2ElementWriter.put(CurvedPassStencil.class, quadWr);
        mapStencil2ElementWriter.put(CurvedScreenStencil.class, quadWr);
        mapStencil2ElementWriter.put(HashPass1CurveStencil.class, quadWr);
        mapStencil2ElementWriter.put(HashPass2CurveStencil.class, quadWr);
        mapStencil2ElementWriter.put(HashPass3CurveStencil.class, quadWr);
        mapStencil2ElementWriter.put(HashPass4CurveStencil.class, quadWr);
        mapStencil2ElementWriter.put(HashPass5CurveStencil.class, quadWr);

        mapStencil2ElementWriter.put(DoubleCurvedCutStencil.class, cubicWr);
        mapStencil2ElementWriter.put(DoubleCurvedDribbleStencil.class, cubicWr);
        mapStencil2ElementWriter.put(DoubleCurvedPassStencil.class, cubicWr);
        mapStencil2ElementWriter.put(DoubleCurvedScreenStencil.class, cubicWr);

        mapStencil2ElementWriter.put(AngledCutStencil.class, angleWr);
        mapStencil2ElementWriter.put(AngledDribbleStencil.class, angleWr);
        mapStencil2ElementWriter.put(AngledPassStencil.class, angleWr);
        mapStencil2ElementWriter.put(AngledScreenStencil.class, angleWr);

        mapStencil2ElementWriter.put(AngleCurveCutStencil.class, angleCurveWr);
        mapStencil2ElementWriter.put(AngleCurveDribbleStencil.class, angleCurveWr);
        mapStencil2ElementWriter.put(AngleCurvePassStencil.class, angleCurveWr);
        mapStencil2ElementWriter.put(AngleCurveScreenStencil.class, angleCurveWr);

        mapStencil2ElementWriter.put(CurveAngleCutStencil.class, curveAngleWr);
        mapStencil2ElementWriter.put(CurveAngleDribbleStencil.class, curveAngleWr);
        mapStencil2ElementWriter.put(CurveAnglePassStencil.class, curveAngleWr);
        mapStencil2ElementWriter.put(CurveAngleScreenStencil.class, curveAngleWr);

        mapStencil2ElementWriter.put(AngleDoubleCurveCutStencil.class, angleCubicWr);
        mapStencil2ElementWriter.put(AngleDoubleCurveDribbleStencil.class, angleCubicWr);
        mapStencil2ElementWriter.put(AngleDoubleCurvePassStencil.class, angleCubicWr);
        mapStencil2ElementWriter.put(AngleDoubleCurveScreenStencil.class, angleCubicWr);

        mapStencil2ElementWriter.put(DoubleAngleCutStencil.class, doubleAngleWr);
        mapStencil2ElementWriter.put(DoubleAngleDribbleStencil.class, doubleAngleWr);
        mapStencil2ElementWriter.put(DoubleAnglePassStencil.class, doubleAngleWr);
        mapStencil2ElementWriter.put(DoubleAngleScreenStencil.class, doubleAngleWr);

        mapStencil2ElementWriter.put(PathCutStencil.class, pathWr);
        mapStencil2ElementWriter.put(PathDribbleStencil.class, pathWr);
        mapStencil2ElementWriter.put(PathPassStencil.class, pathWr);
        mapStencil2ElementWriter.put(PathScreenStencil.class, pathWr);

        // MultiSegmentStencil is registered for its class only. Its writer's geometry pattern is
        // the class simple name, not a list of segment kinds.
        mapStencil2ElementWriter.put(MultiSegmentStencil.class, new MultiSegmentStencilElementWriter());

        // Stamp writers, one instance per class. Each serializes position, heading and color
        // through writeStampElement.
        mapStencil2ElementWriter.put(BallStencil.class, new BallStencilElementWriter());
        mapStencil2ElementWriter.put(ConeStencil.class, new ConeStencilElementWriter());
        mapStencil2ElementWriter.put(FlagStencil.class, new FlagStencilElementWriter());
        mapStencil2ElementWriter.put(HoopStencil.class, new HoopStencilElementWriter());
        mapStencil2ElementWriter.put(HandoffStencil.class, new HandoffStencilElementWriter());
        mapStencil2ElementWriter.put(GoalStencil.class, new GoalStencilElementWriter());
        mapStencil2ElementWriter.put(TheGunStencil.class, new TheGunStencilElementWriter());
        mapStencil2ElementWriter.put(SVGStencil.class, new SVGStencilElementWriter());
        // Shading writers. The rectangle and oval writers rely on the inherited writeElement, and
        // the trapezoid writer overrides it to pass four corners.
        mapStencil2ElementWriter.put(RectangleShadingStencil.class, new RectangleShadingStencilElementWriter());
        mapStencil2ElementWriter.put(OvalShadingStencil.class, new OvalShadingStencilElementWriter());
        mapStencil2ElementWriter.put(TrapezoidShadingStencil.class, new TrapezoidShadingStencilElementWriter());
        mapStencil2ElementWriter.put(PositionStencil.class, new PositionStencilElementWriter());
        mapStencil2ElementWriter.put(YardLineStencil.class, new YardLineStencilElementWriter());
        mapStencil2ElementWriter.put(BasketballPlayerStencil.class, new BasketballStencilElementWriter());
        mapStencil2ElementWriter.put(FreeTextStencil.class, new FreeTextStencilElementWriter());

        // This must run after every put above, because it scans the finished class map to build
        // the pattern keys.
        createPathPatternMapping();
    }

    /**
     * XmlPathData 映射到path分类的patternString
     */
    public Class<? extends Stencil> findStencilClass(XmlPathData pathData) {
        // The route type, geometry pattern and hash count read from the XML are combined the same
        // way the registration side combines them, so the keys match only if both sides format
        // alike.
        RouteType routeType = pathData.getRouteType();
        String geoPattern = pathData.getGeometryPattern();
        int hashCount = pathData.getHashCount();

        // A null route type or empty geometry pattern yields a null pattern. HashMap.get(null)
        // then returns null, so an unrecognized path gives null rather than an exception.
        String pathPattern = createPathPattern(routeType, hashCount, geoPattern);
        return mapPathPattern2Stencil.get(pathPattern);
    }

    public StencilWriter getWriter(Stencil stencil) {
        // Uses the runtime class, so a null stencil throws NullPointerException here.
        return getWriter(stencil.getClass());
    }

    public StencilWriter getWriter(Class<? extends Stencil> stencilClass) {
        // Returns null for any class that has no exact entry in the map.
        return mapStencil2ElementWriter.get(stencilClass);
    }

    /**
     * 创建logicalPath分类对应表
     */
    private void createPathPatternMapping() {
        // HashMap iteration order is unspecified. If two classes produce the same pattern key, the
        // one visited later overwrites the earlier, and which one that is cannot be predicted.
        for (Map.Entry<Class<? extends Stencil>, StencilWriter> entry : mapStencil2ElementWriter.entrySet()) {
            StencilWriter sw = entry.getValue();
            // Only entries whose writer is a StencilPathElementWriter take part. Stamp and shading
            // entries are passed over unless their writers extend that class.
            if (sw instanceof StencilPathElementWriter) {
                Class<? extends Stencil> clazz = entry.getKey();
                StencilPathElementWriter pathWriter = (StencilPathElementWriter) sw;
                // 获取stencil
                Stencil stencil = createStencil(clazz);
                // createStencil returns null when the class has no public (double, double)
                // constructor or construction fails. Such a class is silently left out of the
                // pattern map and can never be found by findStencilClass.
                if (stencil != null) {
                    RouteType routeType = stencil.getMotionType();
                    String geoPattern = pathWriter.getGeometryPattern();
                    // -1 marks "no hash count". createPathPattern adds the hash segment only for
                    // positive counts, so -1 and 0 give the same key.
                    int hashCount = -1;
                    if (stencil instanceof HashPassStencil)
                        hashCount = ((HashPassStencil) stencil).getHashCount();
                    else if (stencil instanceof HashPassCurveStencil)
                        hashCount = ((HashPassCurveStencil) stencil).getHashCount();
                    String pathPattern = createPathPattern(routeType, hashCount, geoPattern);
                    // A null pattern (no route type or no geometry pattern) is not stored, which
                    // keeps a null key out of the map.
                    if (pathPattern != null)
                        mapPathPattern2Stencil.put(pathPattern, clazz);
                }
            }
        }
    }

    private String createPathPattern(RouteType routeType, int hashCount, String geoPattern) {
        // Returns null instead of throwing, and both callers treat null as "no match".
        if (routeType == null || StringUtils.isEmpty(geoPattern))
            return null;
        String pathPattern = routeType.name();
        // Example: a route type named PASS with hash count 3 gives "PASS-HashCount:3" before the
        // geometry part is added.
        if (hashCount > 0)
            pathPattern += "-HashCount:" + hashCount;
        // Example: route CUT, hash count -1 and geometry "line,line" give "CUT-line,line". Route
        // PASS, count 3 and geometry "line,quad" give "PASS-HashCount:3-line,quad".
        return pathPattern + "-" + geoPattern;
    }

    /**
     * 根据传入的stencil信息创建stencil
     */
    private Stencil createStencil(Class<? extends Stencil> clazz) {
        Stencil stencil = null;
        try {
            // Looks up a public constructor taking two doubles. The instance only exists to read
            // its motion type and hash count.
            Constructor<? extends Stencil> ctor = clazz.getConstructor(double.class, double.class);
            // The int arguments 0 are boxed to Integer, and reflection unwraps them and widens
            // them to double for the (double, double) parameters.
            stencil = ctor.newInstance(0, 0);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        }
        // Stays null when any of the four caught reflection exceptions is thrown, because each
        // catch block leaves it unassigned.
        return stencil;
    }

    /**
     * Writes and rebuilds two-segment paths made of two straight lines joined at a corner.
     */
    class AngleStencilElementWriter extends StencilPathElementWriter<AngleStencil> {

        @Override
        public void writeStencilElements(XMLSimpleStreamWriter sw, AngleStencil userData) throws XMLStreamException {
            LineStencilElementWriter.writeLineElement(sw, userData.getLine1().getP2());
            LineStencilElementWriter.writeLineElement(sw, userData.getLine2().getP2());
        }

        @Override
        protected String getGeometryPattern() {
            // Gives "line,line". This must match the geometry pattern that XmlPathData reports for
            // two line shapes, or findStencilClass will not find these classes.
            return String.format("%s,%s", "line", "line");
        }

        /**
         * Shapes are read by position: index 0 must be a Line and index 1 must be a Line, in the
         * same order as the geometry pattern.
         */
        public AngleStencil createObject(XmlPathData pathData) {
            Point2D.Double start = pathData.getStart();
            Line line1 = pathData.getLine(0);
            Line line2 = pathData.getLine(1);

            RouteType routeType = pathData.getRouteType();
            // Switching on a null route type throws NullPointerException. A route type not listed
            // here falls through to return null.
            switch (routeType) {
                case CUT:
                    return new AngledCutStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(),
                            line2.getY());

                case PASS:
                    return new AngledPassStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(),
                            line2.getY());

                case SCREEN:
                    return new AngledScreenStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(),
                            line2.getY());

                case DRIBBLE:
                    return new AngledDribbleStencil(start.getX(), start.getY(), line1.getX(), line1.getY(),
                            line2.getX(), line2.getY());
            }

            // Reached for any route type other than the four listed, so callers must handle a null
            // stencil.
            return null;
        }
    }

    /**
     * Writes and rebuilds a straight line followed by a quadratic curve that starts at the line's
     * end.
     */
    class AngleCurveStencilElementWriter extends StencilPathElementWriter<AngleCurveStencil> {

        @Override
        public void writeStencilElements(XMLSimpleStreamWriter sw, AngleCurveStencil userData)
                throws XMLStreamException {
            // The line's end point is also the quad's implicit start, so the quad is written with
            // only its control and end points.
            LineStencilElementWriter.writeLineElement(sw, userData.getLine().getP2());
            QuadStencilElementWriter.writeQuadElement(sw, userData.getCtrl(), userData.getEnd());
        }

        @Override
        protected String getGeometryPattern() {
            return String.format("%s,%s", "line", "quad");
        }

        /**
         * Index 0 is the line and index 1 the quad. The constructor receives start, corner,
         * control and end in that order, eight coordinates in all.
         */
        public AngleCurveStencil createObject(XmlPathData pathData) {
            Point2D.Double start = pathData.getStart();
            Line line = pathData.getLine(0);
            Quad quad = pathData.getQuad(1);

            RouteType routeType = pathData.getRouteType();
            switch (routeType) {
                case CUT:
                    return new AngleCurveCutStencil(start.getX(), start.getY(), line.getX(), line.getY(),
                            quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());

                case PASS:
                    return new AngleCurvePassStencil(start.getX(), start.getY(), line.getX(), line.getY(),
                            quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());

                case SCREEN:
                    return new AngleCurveScreenStencil(start.getX(), start.getY(), line.getX(), line.getY(),
                            quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());

                case DRIBBLE:
                    return new AngleCurveDribbleStencil(start.getX(), start.getY(), line.getX(), line.getY(),
                            quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY());
            }

            return null;
        }
    }

    /**
     * Writes and rebuilds a quadratic curve followed by a straight line.
     */
    class CurveAngleStencilElementWriter extends StencilPathElementWriter<CurveAngleStencil> {

        @Override
        public void writeStencilElements(XMLSimpleStreamWriter sw, CurveAngleStencil userData)
                throws XMLStreamException {
            // The quad ends at the line's start point (P1), which is the corner joining the two
            // segments. The line element then carries only its end (P2).
            QuadStencilElementWriter.writeQuadElement(sw, userData.getCtrl(), userData.getLine().getP1());
            LineStencilElementWriter.writeLineElement(sw, userData.getLine().getP2());
        }

        @Override
        protected String getGeometryPattern() {
            return String.format("%s,%s", "quad", "line");
        }

        /**
         * Index 0 is a Quad and index 1 a Line. The quad's end coordinates are passed as the
         * corner, and the line's coordinates as the final end.
         */
        public CurveAngleStencil createObject(XmlPathData pathData) {
            Point2D.Double start = pathData.getStart();
            Quad quad = pathData.getQuad(0);
            Line line = pathData.getLine(1);

            RouteType routeType = pathData.getRouteType();
            switch (routeType) {
                case CUT:
                    return new CurveAngleCutStencil(start.getX(), start.getY(), quad.getCtrlX(), quad.getCtrlY(),
                            quad.getEndX(), quad.getEndY(), line.getX(), line.getY());

                case PASS:
                    return new CurveAnglePassStencil(start.getX(), start.getY(), quad.getCtrlX(), quad.getCtrlY(),
                            quad.getEndX(), quad.getEndY(), line.getX(), line.getY());

                case SCREEN:
                    return new CurveAngleScreenStencil(start.getX(), start.getY(), quad.getCtrlX(), quad.getCtrlY(),
                            quad.getEndX(), quad.getEndY(), line.getX(), line.getY());

                case DRIBBLE:
                    return new CurveAngleDribbleStencil(start.getX(), start.getY(), quad.getCtrlX(), quad.getCtrlY(),
                            quad.getEndX(), quad.getEndY(), line.getX(), line.getY());
            }

            return null;
        }
    }

    /**
     * Writes and rebuilds a straight line followed by a cubic curve.
     */
    class AngleCubicStencilElementWriter extends StencilPathElementWriter<AngleDoubleCurveStencil> {

        @Override
        public void writeStencilElements(XMLSimpleStreamWriter sw, AngleDoubleCurveStencil userData)
                throws XMLStreamException {
            LineStencilElementWriter.writeLineElement(sw, userData.getLine().getP2());
            // The cubic starts where the line ends, so it is written with its two control points
            // and end only.
            CubicStencilElementWriter.writeCubicElement(sw, userData.getCtrl1(), userData.getCtrl2(), userData.getEnd());
        }

        @Override
        protected String getGeometryPattern() {
            return String.format("%s,%s", "line", "cubic");
        }

        /**
         * Index 0 is a Line and index 1 a Cubic. Ten coordinates are passed: start, corner, two
         * controls and end.
         */
        public AngleDoubleCurveStencil createObject(XmlPathData pathData) {
            Point2D.Double start = pathData.getStart();
            Line line = pathData.getLine(0);
            Cubic cubic = pathData.getCubic(1);

            RouteType routeType = pathData.getRouteType();
            switch (routeType) {
                case CUT:
                    return new AngleDoubleCurveCutStencil(start.getX(), start.getY(), line.getX(), line.getY(),
                            cubic.getCtrlX1(), cubic.getCtrlY1(), cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(),
                            cubic.getEndY());

                case PASS:
                    return new AngleDoubleCurvePassStencil(start.getX(), start.getY(), line.getX(), line.getY(),
                            cubic.getCtrlX1(), cubic.getCtrlY1(), cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(),
                            cubic.getEndY());

                case SCREEN:
                    return new AngleDoubleCurveScreenStencil(start.getX(), start.getY(), line.getX(), line.getY(),
                            cubic.getCtrlX1(), cubic.getCtrlY1(), cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(),
                            cubic.getEndY());

                case DRIBBLE:
                    return new AngleDoubleCurveDribbleStencil(start.getX(), start.getY(), line.getX(), line.getY(),
                            cubic.getCtrlX1(), cubic.getCtrlY1(), cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(),
                            cubic.getEndY());
            }

            return null;
        }
    }

    /**
     * Writes and rebuilds three straight segments, giving two corners.
     */
    class DoubleAngleStencilElementWriter extends StencilPathElementWriter<DoubleAngleStencil> {

        @Override
        public void writeStencilElements(XMLSimpleStreamWriter sw, DoubleAngleStencil userData)
                throws XMLStreamException {
            LineStencilElementWriter.writeLineElement(sw, userData.getLine1().getP2());
            LineStencilElementWriter.writeLineElement(sw, userData.getLine2().getP2());
            // Each segment's start is the previous segment's end, so writing P2 of all three is
            // enough to rebuild the polyline from the path start.
            LineStencilElementWriter.writeLineElement(sw, userData.getLine3().getP2());
        }

        @Override
        protected String getGeometryPattern() {
            // Gives "line,line,line", so only parsed data with exactly three line shapes maps to
            // these classes.
            return String.format("%s,%s,%s", "line", "line", "line");
        }

        public DoubleAngleStencil createObject(XmlPathData pathData) {
            Point2D.Double start = pathData.getStart();
            Line line1 = pathData.getLine(0);
            Line line2 = pathData.getLine(1);
            Line line3 = pathData.getLine(2);

            RouteType routeType = pathData.getRouteType();
            switch (routeType) {
                case CUT:
                    return new DoubleAngleCutStencil(start.getX(), start.getY(), line1.getX(), line1.getY(),
                            line2.getX(), line2.getY(), line3.getX(), line3.getY());

                case PASS:
                    return new DoubleAnglePassStencil(start.getX(), start.getY(), line1.getX(), line1.getY(),
                            line2.getX(), line2.getY(), line3.getX(), line3.getY());

                case SCREEN:
                    return new DoubleAngleScreenStencil(start.getX(), start.getY(), line1.getX(), line1.getY(),
                            line2.getX(), line2.getY(), line3.getX(), line3.getY());
                case DRIBBLE:
                    return new DoubleAngleDribbleStencil(start.getX(), start.getY(), line1.getX(), line1.getY(),
                            line2.getX(), line2.getY(), line3.getX(), line3.getY());
            }

            return null;
        }
    }

    /**
     * @ClassName: PathStencilElementWriter
     * @Description: 写泛路径
     */
    class PathStencilElementWriter extends StencilPathElementWriter<PathStencil> {

        /**
         * Marks this writer's geometry type as "general". What the base class does with that value
         * is decided there.
         */
        PathStencilElementWriter() {
            setGeometryType("general");
        }

        @Override
        public void writeStencilElements(XMLSimpleStreamWriter sw, PathStencil userData) throws XMLStreamException {
            // 获取路径
            GeneralPath paths = userData.getPath();
            // 非仿射变换后
            PathIterator pathIterator = paths.getPathIterator(null);
            // Six slots are enough for the largest segment, a cubic's two control points plus its
            // end point.
            double[] coordinates = new double[6];
            // These point objects are reused for every segment and overwritten on each pass, so
            // the write helpers receive the same instances each time.
            Point2D ctrl = new Point2D.Double(0.0, 0.0);
            Point2D ctrl2 = new Point2D.Double(0.0, 0.0);
            Point2D end = new Point2D.Double(0.0, 0.0);
            // SEG_MOVETO and SEG_CLOSE fall through the switch without writing anything. Only the
            // initial start, handled elsewhere, and the drawing segments end up in the output.
            while (!pathIterator.isDone()) {
                int type = pathIterator.currentSegment(coordinates);
                switch (type) {
                    case PathIterator.SEG_LINETO:
                        end.setLocation(coordinates[0], coordinates[1]);
                        LineStencilElementWriter.writeLineElement(sw, end);
                        break;
                    case PathIterator.SEG_QUADTO:
                        ctrl.setLocation(coordinates[0], coordinates[1]);
                        end.setLocation(coordinates[2], coordinates[3]);
                        QuadStencilElementWriter.writeQuadElement(sw, ctrl, end);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        ctrl.setLocation(coordinates[0], coordinates[1]);
                        ctrl2.setLocation(coordinates[2], coordinates[3]);
                        end.setLocation(coordinates[4], coordinates[5]);
                        CubicStencilElementWriter.writeCubicElement(sw, ctrl, ctrl2, end);
                        break;
                }
                // Advancing after the switch ensures every segment is visited exactly once,
                // including the ignored ones.
                pathIterator.next();
            }
        }

        @Override
        protected String getGeometryPattern() {
            // Gives the class simple name "PathStencil", so keys look like "CUT-PathStencil". This
            // pattern is independent of how many or which kinds of segments the path has.
            return String.format("%s", PathStencil.class.getSimpleName());
        }

        public PathStencil createObject(XmlPathData pathData) {
            // Builds the flat point array and per-point segment codes that the PathStencil
            // constructors take.
            List<Point2D.Float> pointsList = new ArrayList<Point2D.Float>();
            List<Integer> segmentsList = new ArrayList<Integer>();

            Point2D start = pathData.getStart();
            // The start is stored once at position 0. It gets no segment code of its own, so the
            // codes list is one shorter than the points list when every shape contributes matching
            // counts.
            pointsList.add(new Point2D.Float((float) start.getX(), (float) start.getY()));
            for (Shape shape : pathData.getShapes()) {
                // Every shape receives the path's original start, not the previous shape's end.
                // Index 0 of the returned array is skipped below.
                Point2D[] points = shape.getPoints(start);
                for (int i = 1; i < points.length; ++i) {
                    Point2D pt = points[i];
                    float x = (float) pt.getX(), y = (float) pt.getY();
                    pointsList.add(new Point2D.Float(x, y));
                }
                // One code is added per point the shape contributes: a line adds 0, a quad adds 0
                // then 2, a cubic adds 0, 2, 2. Example: a line then a quad gives codes [0, 0, 2].
                if (shape instanceof Line) {
                    segmentsList.add(0);
                } else if (shape instanceof Quad) {
                    segmentsList.add(0);
                    segmentsList.add(2);
                } else if (shape instanceof Cubic) {
                    segmentsList.add(0);
                    segmentsList.add(2);
                    segmentsList.add(2);
                }
            }

            // A shape of any other type still adds points in the loop above but adds no codes,
            // which would leave points and codes out of step.
            Point2D.Float[] points = pointsList.toArray(new Point2D.Float[pointsList.size()]);
            // ArrayUtils.toPrimitive turns the Integer array into int[]. No null elements are ever
            // added, so it does not throw here.
            int[] segments = ArrayUtils.toPrimitive(segmentsList.toArray(new Integer[segmentsList.size()]));

            RouteType routeType = pathData.getRouteType();
            // Same route dispatch as the fixed-geometry writers. A null route type throws, and an
            // unlisted one returns null.
            switch (routeType) {
                case CUT:
                    return new PathCutStencil(points, segments);

                case PASS:
                    return new PathPassStencil(points, segments);

                case SCREEN:
                    return new PathScreenStencil(points, segments);

                case DRIBBLE:
                    return new PathDribbleStencil(points, segments);
            }

            return null;
        }
    }

    /**
     * Writes and rebuilds a MultiSegmentStencil, whose segments each know their own type and
     * points.
     */
    class MultiSegmentStencilElementWriter extends StencilPathElementWriter<MultiSegmentStencil> {

        /**
         * Uses the same "general" geometry type as the free-form path writer.
         */
        MultiSegmentStencilElementWriter() {
            setGeometryType("general");
        }

        @Override
        public void writeStencilElements(XMLSimpleStreamWriter sw, MultiSegmentStencil userData)
                throws XMLStreamException {
            // Segments are written in index order, each starting where the previous one ended.
            // Like the other writers, the start point is not emitted here.
            int count = userData.getSegmentCount();
            for (int i = 0; i < count; ++i) {
                Segment segment = userData.getSegment(i);

                switch (segment.getType()) {
                    case LINE:
                        LineStencilElementWriter.writeLineElement(sw, segment.getEnd());
                        break;

                    case QUAD_CURVE: {
                        // getRealPoints includes the segment's start at index 0, so a quad uses
                        // indices 1 (control) and 2 (end).
                        Point2D[] points = segment.getRealPoints();
                        QuadStencilElementWriter.writeQuadElement(sw, points[1], points[2]);
                        break;
                    }

                    case CUBIC_CURVE: {
                        Point2D[] points = segment.getRealPoints();
                        // For a cubic, indices 1 and 2 are the controls and 3 the end, so the
                        // array must hold at least four points.
                        CubicStencilElementWriter.writeCubicElement(sw, points[1], points[2], points[3]);
                        break;
                    }
                }
            }
        }

        @Override
        protected String getGeometryPattern() {
            return String.format("%s", MultiSegmentStencil.class.getSimpleName());
        }

        public MultiSegmentStencil createObject(XmlPathData pathData) {
            // The route type is stored on the stencil rather than choosing a subclass, so this
            // method never returns null, even for a null route type.
            MultiSegmentStencil stencil = new MultiSegmentStencil(pathData.getRouteType());

            Point2D start = pathData.getStart();
            // Each shape's points are computed from a running start. The start is set to the path
            // start, then advanced to each appended segment's end.
            stencil.setStart(start);
            for (Shape shape : pathData.getShapes()) {
                if (shape instanceof Line) {
                    Segment seg = stencil.appendSegment(MultiSegmentStencil.SegmentType.LINE);
                    seg.setRealPoints(shape.getPoints(start));
                    // Advancing the start chains the segments together. A shape that is not a
                    // Line, Quad or Cubic is skipped and leaves the start unchanged.
                    start = seg.getEnd();
                } else if (shape instanceof Quad) {
                    Segment seg = stencil.appendSegment(MultiSegmentStencil.SegmentType.QUAD_CURVE);
                    seg.setRealPoints(shape.getPoints(start));
                    start = seg.getEnd();
                } else if (shape instanceof Cubic) {
                    Segment seg = stencil.appendSegment(MultiSegmentStencil.SegmentType.CUBIC_CURVE);
                    seg.setRealPoints(shape.getPoints(start));
                    start = seg.getEnd();
                }
            }
            // Returns the stencil with one segment per recognized shape, which may be none for an
            // empty shape list.
            return stencil;
        }
    }

    /**
     * Stamp writer for the ball. The stamp id comes from StampType.mapId, and it has no SVG
     * payload.
     */
    class BallStencilElementWriter extends StampStencilElementWriter<BallStencil> {
        public void writeElement(XMLSimpleStreamWriter sw, BallStencil ball) throws XMLStreamException {
            // The final argument is the SVG content. It is null for every stamp here except
            // SVGStencil.
            writeStampElement(sw, StampType.mapId(ball), ball.getColor(), ball.getHead(), ball.getStart(),
                    ball.getTheta(), null);
        }

        /**
         * Rebuilds from position and rotation only. Color and head are not passed to the
         * constructor.
         */
        public BallStencil createObject(XmlStampData data) {
            return new BallStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    /**
     * Writes and rebuilds a cone stamp the same way as the ball: id, color, head, start and theta,
     * with no SVG.
     */
    class ConeStencilElementWriter extends StampStencilElementWriter<ConeStencil> {
        public void writeElement(XMLSimpleStreamWriter sw, ConeStencil cone) throws XMLStreamException {
            writeStampElement(sw, StampType.mapId(cone), cone.getColor(), cone.getHead(), cone.getStart(),
                    cone.getTheta(), null);
        }

        public ConeStencil createObject(XmlStampData data) {
            return new ConeStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    /**
     * Flag stamp, written and rebuilt the same way as the other plain stamps.
     */
    class FlagStencilElementWriter extends StampStencilElementWriter<FlagStencil> {
        public void writeElement(XMLSimpleStreamWriter sw, FlagStencil userData) throws XMLStreamException {
            writeStampElement(sw, StampType.mapId(userData), userData.getColor(), userData.getHead(),
                    userData.getStart(), userData.getTheta(), null);
        }

        public FlagStencil createObject(XmlStampData data) {
            return new FlagStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    /**
     * Hoop stamp, with the same id, color, head, start and theta fields and no SVG.
     */
    class HoopStencilElementWriter extends StampStencilElementWriter<HoopStencil> {
        public void writeElement(XMLSimpleStreamWriter sw, HoopStencil userData) throws XMLStreamException {
            writeStampElement(sw, StampType.mapId(userData), userData.getColor(), userData.getHead(),
                    userData.getStart(), userData.getTheta(), null);
        }

        public HoopStencil createObject(XmlStampData data) {
            return new HoopStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    /**
     * Handoff stamp. Position and theta are the only values used when rebuilding it.
     */
    class HandoffStencilElementWriter extends StampStencilElementWriter<HandoffStencil> {
        public void writeElement(XMLSimpleStreamWriter sw, HandoffStencil userData) throws XMLStreamException {
            writeStampElement(sw, StampType.mapId(userData), userData.getColor(), userData.getHead(),
                    userData.getStart(), userData.getTheta(), null);
        }

        public HandoffStencil createObject(XmlStampData data) {
            return new HandoffStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    /**
     * Goal stamp, handled like the other plain stamps.
     */
    class GoalStencilElementWriter extends StampStencilElementWriter<GoalStencil> {
        public void writeElement(XMLSimpleStreamWriter sw, GoalStencil userData) throws XMLStreamException {
            writeStampElement(sw, StampType.mapId(userData), userData.getColor(), userData.getHead(),
                    userData.getStart(), userData.getTheta(), null);
        }

        public GoalStencil createObject(XmlStampData data) {
            return new GoalStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    /**
     * Stamp writer for TheGunStencil, handled like the other plain stamps.
     */
    class TheGunStencilElementWriter extends StampStencilElementWriter<TheGunStencil> {
        public void writeElement(XMLSimpleStreamWriter sw, TheGunStencil userData) throws XMLStreamException {
            writeStampElement(sw, StampType.mapId(userData), userData.getColor(), userData.getHead(),
                    userData.getStart(), userData.getTheta(), null);
        }

        public TheGunStencil createObject(XmlStampData data) {
            return new TheGunStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    /**
     * The only stamp that carries SVG content, passed as the last argument of writeStampElement.
     */
    class SVGStencilElementWriter extends StampStencilElementWriter<SVGStencil> {
        public void writeElement(XMLSimpleStreamWriter sw, SVGStencil userData) throws XMLStreamException {
            writeStampElement(sw, StampType.mapId(userData), userData.getColor(), userData.getHead(),
                    userData.getStart(), userData.getTheta(), userData.getSvg());
        }

        public SVGStencil createObject(XmlStampData data) {
            // The constructor takes the SVG content before theta, unlike the (x, y, theta) order
            // of the other stamps.
            return new SVGStencil(data.getX(), data.getY(), data.getSvg(), data.getTheta());
        }
    }

    /**
     * Writing is inherited from ShadingStencilElementWriter. Rebuilding uses the first corner plus
     * width and height.
     */
    class RectangleShadingStencilElementWriter extends ShadingStencilElementWriter<RectangleShadingStencil> {
        public RectangleShadingStencil createObject(XmlShadingData data) {
            return new RectangleShadingStencil(data.getX1(), data.getY1(), data.getWidth(), data.getHeight());
        }
    }

    /**
     * Same constructor shape as the rectangle: first corner, width and height.
     */
    class OvalShadingStencilElementWriter extends ShadingStencilElementWriter<OvalShadingStencil> {
        public OvalShadingStencil createObject(XmlShadingData data) {
            return new OvalShadingStencil(data.getX1(), data.getY1(), data.getWidth(), data.getHeight());
        }
    }

    /**
     * Needs four explicit corners instead of a corner plus size, so it overrides writeElement.
     */
    class TrapezoidShadingStencilElementWriter extends ShadingStencilElementWriter<TrapezoidShadingStencil> {
        @Override
        public void writeElement(XMLSimpleStreamWriter sw, TrapezoidShadingStencil userData)
                throws XMLStreamException {
            // getPoints must return at least four points, or the indexed reads below throw
            // ArrayIndexOutOfBoundsException.
            Point2D.Double[] points = userData.getPoints();
            writeShadingElement(sw, ShadingType.mapId(userData), userData.getColor(), userData.getHead(), points[0],
                    points[1], points[2], points[3]);
        }

        public TrapezoidShadingStencil createObject(XmlShadingData data) {
            // Rebuilds from four corner pairs in the order X1/Y1 through X4/Y4, the same order in
            // which writeElement passes points 0 to 3.
            return new TrapezoidShadingStencil(data.getX1(), data.getY1(), data.getX2(), data.getY2(), data.getX3(),
                    data.getY3(), data.getX4(), data.getY4());
        }
    }
}
