/*
 * Converts drawing stencils to and from XML elements by pairing each concrete stencil class with a
 * writer object that both emits its geometry and rebuilds it from parsed data. The constructor
 * fills a class-to-writer map, then derives from it a reverse map keyed by a text pattern made of
 * route type, optional hash count and geometry pattern, so a reader can choose a stencil class
 * from XmlPathData alone. Path writers emit their segments through the static line, quad and cubic
 * element helpers, and they rebuild stencils by switching on the route type. Stamp and shading
 * writers hand their values to the write helpers of their base classes. Both maps are filled in
 * the constructor and only read by the other methods here.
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
import com.wellarel.fastdraw.stencil.DrDishStencil;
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
import com.wellarel.fastdraw.stencil.OvalShadingStencil;
import com.wellarel.fastdraw.stencil.PathCutStencil;
import com.wellarel.fastdraw.stencil.PathDribbleStencil;
import com.wellarel.fastdraw.stencil.PathPassStencil;
import com.wellarel.fastdraw.stencil.PathScreenStencil;
import com.wellarel.fastdraw.stencil.PathStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.RectangleShadingStencil;
import com.wellarel.fastdraw.stencil.RouteStencil;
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

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Registry of the writers that convert {@link com.wellarel.fastdraw.stencil.Stencil} objects to and from XML elements.
 * <p>
 * The writers are based on the javax.xml.stream API.
 * </p>
 */
public class StencilElementWriters
{
    /**
     * Exact-class lookup used by both getWriter overloads; one writer instance is shared by
     * several stencil classes, so any state a writer kept would be seen by every class mapped to
     * it.
     */
    private Map<Class<? extends Stencil>, StencilWriter> mapStencil2ElementWriter = new HashMap<>();
    /**
     * Reverse table filled only by createPathPatternMapping; keys come from createPathPattern,
     * e.g. a class whose temporary instance reports CUT and whose writer is
     * AngleStencilElementWriter is stored under "CUT-line,line".
     */
    private Map<String, Class<? extends Stencil>>        mapPathPattern2Stencil   = new HashMap<>();

    public StencilElementWriters()
    {
        // The nine path writers are created once and shared by all stencil classes with the same
        // geometry; the four route variants of one geometry map to one writer, which tells them
        // apart at read time by switching on the route type.
        LineStencilElementWriter lineWriter = new LineStencilElementWriter();
        QuadStencilElementWriter quadWriter = new QuadStencilElementWriter();
        CubicStencilElementWriter cubicWriter = new CubicStencilElementWriter();
        AngleStencilElementWriter angleWriter = new AngleStencilElementWriter();
        AngleCurveStencilElementWriter angleCurveWriter = new AngleCurveStencilElementWriter();
        CurveAngleStencilElementWriter curveAngleWriter = new CurveAngleStencilElementWriter();
        AngleCubicStencilElementWriter angleCubicWriter = new AngleCubicStencilElementWriter();
        DoubleAngleStencilElementWriter doubleAngleWriter = new DoubleAngleStencilElementWriter();
        PathStencilElementWriter pathWriter = new PathStencilElementWriter();

        // Line element writer
        mapStencil2ElementWriter.put(StraightCutStencil.class, lineWriter);
        mapStencil2ElementWriter.put(StraightDribbleStencil.class, lineWriter);
        mapStencil2ElementWriter.put(StraightPassStencil.class, lineWriter);
        mapStencil2ElementWriter.put(StraightScreenStencil.class, lineWriter);
        // The hash-pass classes share the line writer with the straight routes; in the reverse map
        // they are kept apart only by the hash count that createPathPatternMapping reads from a
        // temporary instance of each class.
        mapStencil2ElementWriter.put(HashPass1Stencil.class, lineWriter);
        mapStencil2ElementWriter.put(HashPass2Stencil.class, lineWriter);
        mapStencil2ElementWriter.put(HashPass3Stencil.class, lineWriter);
        mapStencil2ElementWriter.put(HashPass4Stencil.class, lineWriter);
        mapStencil2ElementWriter.put(HashPass5Stencil.class, lineWriter);

        // Quadratic curve element writer
        mapStencil2ElementWriter.put(CurvedCutStencil.class, quadWriter);
        mapStencil2ElementWriter.put(CurvedDribbleStencil.class, quadWriter);
        mapStencil2ElementWriter.put(CurvedPassStencil.class, quadWriter);
        mapStencil2ElementWriter.put(CurvedScreenStencil.class, quadWriter);
        // As with the straight hash passes, the hash count in the pattern key is what separates
        // these curved hash passes from the curved routes that share quadWriter.
        mapStencil2ElementWriter.put(HashPass1CurveStencil.class, quadWriter);
        mapStencil2ElementWriter.put(HashPass2CurveStencil.class, quadWriter);
        mapStencil2ElementWriter.put(HashPass3CurveStencil.class, quadWriter);
        mapStencil2ElementWriter.put(HashPass4CurveStencil.class, quadWriter);
        mapStencil2ElementWriter.put(HashPass5CurveStencil.class, quadWriter);

        // Cubic curve element writer
        mapStencil2ElementWriter.put(DoubleCurvedCutStencil.class, cubicWriter);
        mapStencil2ElementWriter.put(DoubleCurvedDribbleStencil.class, cubicWriter);
        mapStencil2ElementWriter.put(DoubleCurvedPassStencil.class, cubicWriter);
        mapStencil2ElementWriter.put(DoubleCurvedScreenStencil.class, cubicWriter);

        // Single-angle route element writer
        mapStencil2ElementWriter.put(AngledCutStencil.class, angleWriter);
        mapStencil2ElementWriter.put(AngledDribbleStencil.class, angleWriter);
        mapStencil2ElementWriter.put(AngledPassStencil.class, angleWriter);
        mapStencil2ElementWriter.put(AngledScreenStencil.class, angleWriter);

        // Single-angle-curve route element writer
        mapStencil2ElementWriter.put(AngleCurveCutStencil.class, angleCurveWriter);
        mapStencil2ElementWriter.put(AngleCurveDribbleStencil.class, angleCurveWriter);
        mapStencil2ElementWriter.put(AngleCurvePassStencil.class, angleCurveWriter);
        mapStencil2ElementWriter.put(AngleCurveScreenStencil.class, angleCurveWriter);

        // Single-curve-angle route element writer
        mapStencil2ElementWriter.put(CurveAngleCutStencil.class, curveAngleWriter);
        mapStencil2ElementWriter.put(CurveAngleDribbleStencil.class, curveAngleWriter);
        mapStencil2ElementWriter.put(CurveAnglePassStencil.class, curveAngleWriter);
        mapStencil2ElementWriter.put(CurveAngleScreenStencil.class, curveAngleWriter);

        // Single-angle-cubic-curve route element writer
        mapStencil2ElementWriter.put(AngleDoubleCurveCutStencil.class, angleCubicWriter);
        mapStencil2ElementWriter.put(AngleDoubleCurveDribbleStencil.class, angleCubicWriter);
        mapStencil2ElementWriter.put(AngleDoubleCurvePassStencil.class, angleCubicWriter);
        mapStencil2ElementWriter.put(AngleDoubleCurveScreenStencil.class, angleCubicWriter);

        // Double-angle route element writer
        mapStencil2ElementWriter.put(DoubleAngleCutStencil.class, doubleAngleWriter);
        mapStencil2ElementWriter.put(DoubleAngleDribbleStencil.class, doubleAngleWriter);
        mapStencil2ElementWriter.put(DoubleAnglePassStencil.class, doubleAngleWriter);
        mapStencil2ElementWriter.put(DoubleAngleScreenStencil.class, doubleAngleWriter);

        // General path element writer
        mapStencil2ElementWriter.put(PathCutStencil.class, pathWriter);
        mapStencil2ElementWriter.put(PathDribbleStencil.class, pathWriter);
        mapStencil2ElementWriter.put(PathPassStencil.class, pathWriter);
        mapStencil2ElementWriter.put(PathScreenStencil.class, pathWriter);

        // Multi-segment element writer
        mapStencil2ElementWriter.put(MultiSegmentStencil.class, new MultiSegmentStencilElementWriter());

        // Stamp element writers.
        mapStencil2ElementWriter.put(BallStencil.class, new BallStencilElementWriter());
        // Each stamp class gets its own writer instance, and so does each shading class further
        // down.
        mapStencil2ElementWriter.put(ConeStencil.class, new ConeStencilElementWriter());
        mapStencil2ElementWriter.put(FlagStencil.class, new FlagStencilElementWriter());
        mapStencil2ElementWriter.put(HoopStencil.class, new HoopStencilElementWriter());
        mapStencil2ElementWriter.put(HandoffStencil.class, new HandoffStencilElementWriter());
        mapStencil2ElementWriter.put(GoalStencil.class, new GoalStencilElementWriter());
        mapStencil2ElementWriter.put(TheGunStencil.class, new TheGunStencilElementWriter());
        mapStencil2ElementWriter.put(SVGStencil.class, new SVGStencilElementWriter());
        mapStencil2ElementWriter.put(DrDishStencil.class, new DrDishStencilElementWriter());

        // Shading element writers.
        mapStencil2ElementWriter.put(RectangleShadingStencil.class, new RectangleShadingStencilElementWriter());
        mapStencil2ElementWriter.put(OvalShadingStencil.class, new OvalShadingStencilElementWriter());
        mapStencil2ElementWriter.put(TrapezoidShadingStencil.class, new TrapezoidShadingStencilElementWriter());

        // Other element writers.
        mapStencil2ElementWriter.put(PositionStencil.class, new PositionStencilElementWriter());
        // These writers are defined outside this class; whether they get a reverse-map entry
        // depends on whether they extend StencilPathElementWriter.
        mapStencil2ElementWriter.put(YardLineStencil.class, new YardLineStencilElementWriter());
        mapStencil2ElementWriter.put(BasketballPlayerStencil.class, new BasketballStencilElementWriter());
        mapStencil2ElementWriter.put(FreeTextStencil.class, new FreeTextStencilElementWriter());

        // Must stay last in the constructor: it iterates mapStencil2ElementWriter, so a class
        // registered after this call would have a writer but no entry for findStencilClass.
        createPathPatternMapping();
    }

    /**
     * According to the route type, pass number, typesetting mode, get the class of the specified  Stencil。
     */
    public Class<? extends Stencil> findStencilClass(XmlPathData pathData)
    {
        // Rebuilds, from data read out of the XML, the same key that createPathPattern produced
        // for each registered path stencil, so the three values here must match what the temporary
        // instances reported.
        RouteStencil.RouteType routeType = pathData.getRouteType();
        String geometryPattern = pathData.getGeometryPattern();
        int hashCount = pathData.getHashCount();
        String pathPattern = createPathPattern(routeType, hashCount, geometryPattern);
        // Returns null when nothing matches; when createPathPattern returns null the lookup also
        // gives null, because createPathPatternMapping never stores a null key.
        return mapPathPattern2Stencil.get(pathPattern);
    }

    /**
     * Based on the incoming  Stencil object to get the corresponding object writer class.
     */
    public StencilWriter getWriter(Stencil stencil)
    {
        // Looks up the runtime class, so an instance of an unregistered subclass of a registered
        // stencil gets null; a null stencil throws NullPointerException at getClass.
        return getWriter(stencil.getClass());
    }

    /**
     * Get the corresponding object writer class based on incoming  Stencil class information.
     */
    public StencilWriter getWriter(Class<? extends Stencil> stencilClass)
    {
        // Exact match only, with no walk up the superclass chain; returns null for any class not
        // registered in the constructor.
        return mapStencil2ElementWriter.get(stencilClass);
    }

    /**
     * Maps the route type, pass number and typesetting mode of each path stencil to its Stencil type.
     * <p>
     * Using the above three-tuple to select its corresponding  Stencil type is helpful when reading XML data.
     */
    private void createPathPatternMapping()
    {
        // Traverse every mapping in the Stencil and XML element conversion class.
        for (Map.Entry<Class<? extends Stencil>, StencilWriter> entry : mapStencil2ElementWriter.entrySet())
        {
            StencilWriter stencilWriter = entry.getValue();

            // Only deal with the path stencil.
            if (stencilWriter instanceof StencilPathElementWriter)
            {
                // Only entries whose writer extends StencilPathElementWriter reach here; stamp and
                // shading entries are skipped unless their base classes extend it.
                Class<? extends Stencil> clazz = entry.getKey();
                StencilPathElementWriter pathStencilWriter = (StencilPathElementWriter) stencilWriter;
                // Temporary Stencil Object
                Stencil stencil = createStencil(clazz);

                // Classes without a public (double, double) constructor, or whose constructor
                // throws, yield null from createStencil and get no reverse entry, so
                // findStencilClass can never return them.
                if (stencil != null)
                {
                    // The route type is read from the instance rather than the writer because one
                    // writer serves four route variants, while the geometry pattern is read from
                    // the writer because it is the same for all of them.
                    RouteStencil.RouteType routeType = stencil.getMotionType();
                    String geometryPattern = pathStencilWriter.getGeometryPattern();

                    // According to the Stencil type, obtain the corresponding pass number.
                    int hashCount = -1;
                    // hashCount stays -1 for stencils that are neither hash-pass type;
                    // createPathPattern leaves out the hash part for any count of zero or less, so
                    // those keys carry no hash segment.
                    if (stencil instanceof HashPassStencil)
                    {
                        hashCount = ((HashPassStencil) stencil).getHashCount();
                    }
                    else if (stencil instanceof HashPassCurveStencil)
                    {
                        hashCount = ((HashPassCurveStencil) stencil).getHashCount();
                    }

                    // A null pattern, from a missing route type or empty geometry pattern, is
                    // skipped; two classes giving the same key would replace each other in
                    // whatever order HashMap iterates, so keys need to be unique across registered
                    // path stencils.
                    String pathPattern = createPathPattern(routeType, hashCount, geometryPattern);
                    if (pathPattern != null)
                    {
                        mapPathPattern2Stencil.put(pathPattern, clazz);
                    }
                }
            }
        }
    }

    /**
     * Joins the route name, an optional hash count and the geometry pattern with hyphens: PASS, 3,
     * "quad,line" gives "PASS-HashCount:3-quad,line", and CUT, -1, "line,line" gives
     * "CUT-line,line". StringUtils.isEmpty treats both null and "" as empty, so either returns
     * null, as does a null route type.
     */
    private String createPathPattern(RouteStencil.RouteType routeType, int hashCount, String geometryPattern)
    {
        if (routeType != null && !StringUtils.isEmpty(geometryPattern))
        {
            String motion = routeType.name();
            if (hashCount > 0)
            {
                motion += "-HashCount:" + hashCount;
            }

            return motion + "-" + geometryPattern;
        }
        return null;
    }

    /**
     * Builds a throwaway instance at (0, 0) so createPathPatternMapping can ask it for its route
     * type and hash count. getConstructor finds public constructors only; the four caught
     * reflective exceptions are swallowed and null is returned, which the caller reads as no
     * pattern for this class.
     */
    private Stencil createStencil(Class<? extends Stencil> clazz)
    {
        Stencil stencil = null;
        try
        {
            stencil = clazz.getConstructor(double.class, double.class).newInstance(0, 0);
        }
        catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e)
        {
        }

        return stencil;
    }

    /**
     * Writer for a start followed by two straight legs, shared by the four Angled route classes.
     */
    class AngleStencilElementWriter extends StencilPathElementWriter<AngleStencil>
    {
        @Override
        public void writeStencilElements(XMLSimpleStreamWriter writer, AngleStencil userData) throws XMLStreamException
        {
            // Only the end point of each leg is written; the second leg starts where the first
            // ends, so these two points plus the start point describe the whole route.
            LineStencilElementWriter.writeLineElement(writer, userData.getLine1().getP2());
            LineStencilElementWriter.writeLineElement(writer, userData.getLine2().getP2());
        }

        @Override
        protected String getGeometryPattern()
        {
            // The pattern lists shape kinds in the order writeStencilElements emits them and is
            // part of the reverse-map key, so changing it changes which XML data resolves to these
            // classes.
            return String.format("%s,%s", "line", "line");
        }

        @Override
        public AngleStencil createObject(XmlPathData pathData)
        {
            Point2D.Double start = pathData.getStart();
            // Shapes are read by position: index 0 and index 1 must both be lines, matching the
            // "line,line" pattern that selected this writer.
            XmlPathData.Line line1 = pathData.getLine(0);
            XmlPathData.Line line2 = pathData.getLine(1);
            // Only CUT, PASS, SCREEN and DRIBBLE build a stencil; any other route type gives null.
            switch (pathData.getRouteType())
            {
                case CUT:
                    return new AngledCutStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(), line2.getY());
                case PASS:
                    return new AngledPassStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(), line2.getY());
                case SCREEN:
                    return new AngledScreenStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(), line2.getY());
                case DRIBBLE:
                    return new AngledDribbleStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(), line2.getY());
                default:
                    return null;
            }
        }
    }

    /**
     * Writer for a straight leg followed by a quadratic curve, shared by the four AngleCurve route
     * classes.
     */
    class AngleCurveStencilElementWriter extends StencilPathElementWriter<AngleCurveStencil>
    {
        @Override
        public void writeStencilElements(XMLSimpleStreamWriter writer, AngleCurveStencil userData) throws XMLStreamException
        {
            // The line's end is also the curve's start, so after it only the quad's control point
            // and end point are written.
            LineStencilElementWriter.writeLineElement(writer, userData.getLine().getP2());
            QuadStencilElementWriter.writeQuadElement(writer, userData.getCtrl(), userData.getEnd());
        }

        @Override
        protected String getGeometryPattern()
        {
            return String.format("%s,%s", "line", "quad");
        }

        @Override
        public AngleCurveStencil createObject(XmlPathData pathData)
        {
            Point2D.Double start = pathData.getStart();
            XmlPathData.Line line = pathData.getLine(0);
            // The curve is the second shape, index 1, following the line at index 0, as in the
            // "line,quad" pattern.
            XmlPathData.Quad quad = pathData.getQuad(1);

            switch (pathData.getRouteType())
            {
                case CUT:
                    return new AngleCurveCutStencil(start.getX(), start.getY(), line.getX(), line.getY(), quad.getCtrlX(), quad.getCtrlY(),
                            quad.getEndX(), quad.getEndY());
                case PASS:
                    return new AngleCurvePassStencil(start.getX(), start.getY(), line.getX(), line.getY(), quad.getCtrlX(), quad.getCtrlY(),
                            quad.getEndX(), quad.getEndY());
                case SCREEN:
                    return new AngleCurveScreenStencil(start.getX(), start.getY(), line.getX(), line.getY(), quad.getCtrlX(), quad.getCtrlY(),
                            quad.getEndX(), quad.getEndY());
                case DRIBBLE:
                    return new AngleCurveDribbleStencil(start.getX(), start.getY(), line.getX(), line.getY(), quad.getCtrlX(), quad.getCtrlY(),
                            quad.getEndX(), quad.getEndY());
                default:
                    return null;
            }
        }
    }

    /**
     * Writer for a quadratic curve followed by a straight leg, the reverse order of
     * AngleCurveStencilElementWriter.
     */
    class CurveAngleStencilElementWriter extends StencilPathElementWriter<CurveAngleStencil>
    {
        @Override
        public void writeStencilElements(XMLSimpleStreamWriter writer, CurveAngleStencil userData) throws XMLStreamException
        {
            // The curve's end is taken from the line's first point, so the shared corner is
            // written once as the quad end and the line adds only its second point.
            QuadStencilElementWriter.writeQuadElement(writer, userData.getCtrl(), userData.getLine().getP1());
            LineStencilElementWriter.writeLineElement(writer, userData.getLine().getP2());
        }

        @Override
        protected String getGeometryPattern()
        {
            return String.format("%s,%s", "quad", "line");
        }

        @Override
        public CurveAngleStencil createObject(XmlPathData pathData)
        {
            Point2D.Double start = pathData.getStart();
            XmlPathData.Quad quad = pathData.getQuad(0);
            // The quad is index 0 and the line index 1; the quad end passed to the constructor is
            // also where the line starts.
            XmlPathData.Line line = pathData.getLine(1);

            switch (pathData.getRouteType())
            {
                case CUT:
                    return new CurveAngleCutStencil(start.getX(), start.getY(), quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY(),
                            line.getX(), line.getY());
                case PASS:
                    return new CurveAnglePassStencil(start.getX(), start.getY(), quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY(),
                            line.getX(), line.getY());
                case SCREEN:
                    return new CurveAngleScreenStencil(start.getX(), start.getY(), quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY(),
                            line.getX(), line.getY());
                case DRIBBLE:
                    return new CurveAngleDribbleStencil(start.getX(), start.getY(), quad.getCtrlX(), quad.getCtrlY(), quad.getEndX(), quad.getEndY(),
                            line.getX(), line.getY());
                default:
                    return null;
            }
        }
    }

    /**
     * Writer for a straight leg followed by a cubic curve, shared by the four AngleDoubleCurve
     * route classes.
     */
    class AngleCubicStencilElementWriter extends StencilPathElementWriter<AngleDoubleCurveStencil>
    {
        @Override
        public void writeStencilElements(XMLSimpleStreamWriter writer, AngleDoubleCurveStencil userData) throws XMLStreamException
        {
            LineStencilElementWriter.writeLineElement(writer, userData.getLine().getP2());
            // After the line's end, the cubic writes two control points and its end, in the order
            // the ten-argument constructors below take them back.
            CubicStencilElementWriter.writeCubicElement(writer, userData.getCtrl1(), userData.getCtrl2(), userData.getEnd());
        }

        @Override
        protected String getGeometryPattern()
        {
            return String.format("%s,%s", "line", "cubic");
        }

        @Override
        public AngleDoubleCurveStencil createObject(XmlPathData pathData)
        {
            Point2D.Double start = pathData.getStart();
            XmlPathData.Line line = pathData.getLine(0);
            // The cubic is index 1, after the line at index 0, matching the "line,cubic" pattern.
            XmlPathData.Cubic cubic = pathData.getCubic(1);
            switch (pathData.getRouteType())
            {
                case CUT:
                    return new AngleDoubleCurveCutStencil(start.getX(), start.getY(), line.getX(), line.getY(), cubic.getCtrlX1(), cubic.getCtrlY1(),
                            cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(), cubic.getEndY());
                case PASS:
                    return new AngleDoubleCurvePassStencil(start.getX(), start.getY(), line.getX(), line.getY(), cubic.getCtrlX1(), cubic.getCtrlY1(),
                            cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(), cubic.getEndY());
                case SCREEN:
                    return new AngleDoubleCurveScreenStencil(start.getX(), start.getY(), line.getX(), line.getY(), cubic.getCtrlX1(), cubic.getCtrlY1(),
                            cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(), cubic.getEndY());
                case DRIBBLE:
                    return new AngleDoubleCurveDribbleStencil(start.getX(), start.getY(), line.getX(), line.getY(), cubic.getCtrlX1(), cubic.getCtrlY1(),
                            cubic.getCtrlX2(), cubic.getCtrlY2(), cubic.getEndX(), cubic.getEndY());
                default:
                    return null;
            }
        }
    }

    /**
     * Writer for three straight legs chained end to start, shared by the four DoubleAngle route
     * classes.
     */
    class DoubleAngleStencilElementWriter extends StencilPathElementWriter<DoubleAngleStencil>
    {
        @Override
        public void writeStencilElements(XMLSimpleStreamWriter writer, DoubleAngleStencil userData) throws XMLStreamException
        {
            LineStencilElementWriter.writeLineElement(writer, userData.getLine1().getP2());
            LineStencilElementWriter.writeLineElement(writer, userData.getLine2().getP2());
            LineStencilElementWriter.writeLineElement(writer, userData.getLine3().getP2());
        }

        @Override
        protected String getGeometryPattern()
        {
            // Three comma-separated items, one per leg, so the key for this writer differs from
            // the two-leg angle writer's "line,line".
            return String.format("%s,%s,%s", "line", "line", "line");
        }

        @Override
        public DoubleAngleStencil createObject(XmlPathData pathData)
        {
            Point2D.Double start = pathData.getStart();
            XmlPathData.Line line1 = pathData.getLine(0);
            XmlPathData.Line line2 = pathData.getLine(1);
            // Legs are read at indices 0, 1 and 2 in the order writeStencilElements wrote them.
            XmlPathData.Line line3 = pathData.getLine(2);

            switch (pathData.getRouteType())
            {
                case CUT:
                    return new DoubleAngleCutStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(), line2.getY(), line3.getX(),
                            line3.getY());
                case PASS:
                    return new DoubleAnglePassStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(), line2.getY(), line3.getX(),
                            line3.getY());
                case SCREEN:
                    return new DoubleAngleScreenStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(), line2.getY(), line3.getX(),
                            line3.getY());
                case DRIBBLE:
                    return new DoubleAngleDribbleStencil(start.getX(), start.getY(), line1.getX(), line1.getY(), line2.getX(), line2.getY(), line3.getX(),
                            line3.getY());
                default:
                    return null;
            }
        }
    }

    /**
     * Writer for arbitrary paths made of any number of line, quad and cubic segments.
     */
    class PathStencilElementWriter extends StencilPathElementWriter<PathStencil>
    {
        PathStencilElementWriter()
        {
            // Sets geometry type "general" in the base class; none of the fixed-shape writers
            // above call setGeometryType.
            setGeometryType("general");
        }

        @Override
        public void writeStencilElements(XMLSimpleStreamWriter writer, PathStencil userData) throws XMLStreamException
        {
            GeneralPath paths = userData.getPath();
            // Walks the GeneralPath with no transform; the six-value buffer holds the largest
            // segment, a cubic's two control points and end.
            PathIterator pathIterator = paths.getPathIterator(null);
            double[] coordinates = new double[6];
            // These three points are reused for every segment, so each write helper has to use the
            // values before the next segment overwrites them.
            Point2D ctrl = new Point2D.Double(0, 0);
            Point2D ctrl2 = new Point2D.Double(0, 0);
            Point2D end = new Point2D.Double(0, 0);

            while (!pathIterator.isDone())
            {
                // SEG_MOVETO and SEG_CLOSE fall to the default branch and emit nothing, so the
                // path's start point is not written by this method.
                int type = pathIterator.currentSegment(coordinates);
                switch (type)
                {
                    case PathIterator.SEG_LINETO: // One point
                        end.setLocation(coordinates[0], coordinates[1]);
                        LineStencilElementWriter.writeLineElement(writer, end);
                        break;
                    case PathIterator.SEG_QUADTO: // Two points
                        ctrl.setLocation(coordinates[0], coordinates[1]);
                        end.setLocation(coordinates[2], coordinates[3]);
                        QuadStencilElementWriter.writeQuadElement(writer, ctrl, end);
                        break;
                    case PathIterator.SEG_CUBICTO: // Three points
                        ctrl.setLocation(coordinates[0], coordinates[1]);
                        ctrl2.setLocation(coordinates[2], coordinates[3]);
                        end.setLocation(coordinates[4], coordinates[5]);
                        CubicStencilElementWriter.writeCubicElement(writer, ctrl, ctrl2, end);
                        break;
                    default:
                        break;
                }

                pathIterator.next();
            }
        }

        @Override
        protected String getGeometryPattern()
        {
            // The pattern is the simple class name "PathStencil", so the key does not depend on
            // the number or kinds of segments; a CUT path gives "CUT-PathStencil".
            return String.format("%s", PathStencil.class.getSimpleName());
        }

        @Override
        public PathStencil createObject(XmlPathData pathData)
        {
            // Rebuilds the flat point array and segment-code array that the PathStencil
            // constructors take; the start point goes first.
            List<Point2D.Float> pointsList = new ArrayList<>();
            List<Integer> segmentsList = new ArrayList<>();

            Point2D start = pathData.getStart();
            pointsList.add(new Point2D.Float((float) start.getX(), (float) start.getY()));

            for (XmlPathData.Shape shape : pathData.getShapes())
            {
                // Each shape is given the path's first start point, not the previous shape's end,
                // and its point at index 0 is not copied; later points are narrowed from double to
                // float.
                Point2D[] points = shape.getPoints(start);

                for (int i = 1; i < points.length; i++)
                {
                    Point2D pt = points[i];
                    float x = (float) pt.getX();
                    float y = (float) pt.getY();
                    pointsList.add(new Point2D.Float(x, y));
                }

                // Codes per shape kind: a line adds {0}, a quad {0, 2}, a cubic {0, 2, 2}. For a
                // start, a line and then a quad, segments becomes {0, 0, 2}. A shape of any other
                // kind adds points but no codes.
                if (shape instanceof XmlPathData.Line)
                {
                    segmentsList.add(0);
                }
                else if (shape instanceof XmlPathData.Quad)
                {
                    segmentsList.add(0);
                    segmentsList.add(2);
                }
                else if (shape instanceof XmlPathData.Cubic)
                {
                    segmentsList.add(0);
                    segmentsList.add(2);
                    segmentsList.add(2);
                }
            }

            Point2D.Float[] points = pointsList.toArray(new Point2D.Float[pointsList.size()]);
            // toPrimitive unboxes the Integer array; the list only ever receives non-null values.
            int[] segments = ArrayUtils.toPrimitive(segmentsList.toArray(new Integer[segmentsList.size()]));

            // The route type picks the concrete path class; any value outside the four handled
            // ones gives null.
            switch (pathData.getRouteType())
            {
                case CUT:
                    return new PathCutStencil(points, segments);
                case PASS:
                    return new PathPassStencil(points, segments);
                case SCREEN:
                    return new PathScreenStencil(points, segments);
                case DRIBBLE:
                    return new PathDribbleStencil(points, segments);
                default:
                    return null;
            }
        }
    }

    /**
     * Writer for MultiSegmentStencil, which keeps its segments as typed objects rather than a
     * GeneralPath.
     */
    class MultiSegmentStencilElementWriter extends StencilPathElementWriter<MultiSegmentStencil>
    {
        MultiSegmentStencilElementWriter()
        {
            // Same "general" geometry type as PathStencilElementWriter; the two are kept apart in
            // the reverse map by their different patterns.
            setGeometryType("general");
        }

        @Override
        public void writeStencilElements(XMLSimpleStreamWriter writer, MultiSegmentStencil userData) throws XMLStreamException
        {
            // Segments are written in index order. For curves, getRealPoints index 0 is skipped
            // and indices 1 to 2 (quad) or 1 to 3 (cubic) are written, which needs arrays of at
            // least three and four points. Unknown segment types write nothing.
            int count = userData.getSegmentCount();
            for (int i = 0; i < count; i++)
            {
                MultiSegmentStencil.Segment segment = userData.getSegment(i);
                switch (segment.getType())
                {
                    case LINE:
                        LineStencilElementWriter.writeLineElement(writer, segment.getEnd());
                        break;
                    case QUAD_CURVE:
                        Point2D[] points = segment.getRealPoints();
                        QuadStencilElementWriter.writeQuadElement(writer, points[1], points[2]);
                        break;
                    case CUBIC_CURVE:
                        // The points variable declared in the QUAD_CURVE case is in scope for the
                        // whole switch, so this case assigns it without a new declaration.
                        points = segment.getRealPoints();
                        CubicStencilElementWriter.writeCubicElement(writer, points[1], points[2], points[3]);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        protected String getGeometryPattern()
        {
            // Pattern is the simple name "MultiSegmentStencil"; a PASS route gives the key
            // "PASS-MultiSegmentStencil".
            return String.format("%s", MultiSegmentStencil.class.getSimpleName());
        }

        @Override
        public MultiSegmentStencil createObject(XmlPathData pathData)
        {
            // The route type goes straight into the constructor; unlike the other path writers
            // there is no switch and no null return for an unexpected route type.
            MultiSegmentStencil stencil = new MultiSegmentStencil(pathData.getRouteType());

            Point2D start = pathData.getStart();
            stencil.setStart(start);
            // start moves to each new segment's end, so shapes chain end to start: with start (0,
            // 0) and a line to (10, 0), a following quad gets (10, 0) as the start passed to
            // getPoints. Shapes of other kinds are skipped.
            for (XmlPathData.Shape shape : pathData.getShapes())
            {
                if (shape instanceof XmlPathData.Line)
                {
                    MultiSegmentStencil.Segment seg = stencil.appendSegment(MultiSegmentStencil.SegmentType.LINE);
                    seg.setRealPoints(shape.getPoints(start));
                    start = seg.getEnd();
                }
                else if (shape instanceof XmlPathData.Quad)
                {
                    MultiSegmentStencil.Segment seg = stencil.appendSegment(MultiSegmentStencil.SegmentType.QUAD_CURVE);
                    seg.setRealPoints(shape.getPoints(start));
                    start = seg.getEnd();
                }
                else if (shape instanceof XmlPathData.Cubic)
                {
                    MultiSegmentStencil.Segment seg = stencil.appendSegment(MultiSegmentStencil.SegmentType.CUBIC_CURVE);
                    seg.setRealPoints(shape.getPoints(start));
                    start = seg.getEnd();
                }
            }

            return stencil;
        }
    }

    /**
     * Stamp writers pass the id from StampType.mapId, color, head, start and theta; the two
     * trailing arguments are null here and are used only by the DrDish and SVG writers.
     * createObject restores x, y and theta from XmlStampData.
     */
    class BallStencilElementWriter extends StampStencilElementWriter<BallStencil>
    {
        @Override
        public void writeElement(XMLSimpleStreamWriter writer, BallStencil userData) throws XMLStreamException
        {
            writeStampElement(writer, StampType.mapId(userData), userData.getColor(), userData.getHead(), userData.getStart(), userData.getTheta(),
                    null, null);
        }

        @Override
        public BallStencil createObject(XmlStampData data)
        {
            return new BallStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    class ConeStencilElementWriter extends StampStencilElementWriter<ConeStencil>
    {
        @Override
        public void writeElement(XMLSimpleStreamWriter writer, ConeStencil userData) throws XMLStreamException
        {
            writeStampElement(writer, StampType.mapId(userData), userData.getColor(), userData.getHead(), userData.getStart(), userData.getTheta(),
                    null, null);
        }

        @Override
        public ConeStencil createObject(XmlStampData data)
        {
            return new ConeStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    class FlagStencilElementWriter extends StampStencilElementWriter<FlagStencil>
    {
        @Override
        public void writeElement(XMLSimpleStreamWriter writer, FlagStencil userData) throws XMLStreamException
        {
            writeStampElement(writer, StampType.mapId(userData), userData.getColor(), userData.getHead(), userData.getStart(), userData.getTheta(),
                    null, null);
        }

        @Override
        public FlagStencil createObject(XmlStampData data)
        {
            return new FlagStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    class HoopStencilElementWriter extends StampStencilElementWriter<HoopStencil>
    {
        @Override
        public void writeElement(XMLSimpleStreamWriter writer, HoopStencil userData) throws XMLStreamException
        {
            writeStampElement(writer, StampType.mapId(userData), userData.getColor(), userData.getHead(), userData.getStart(), userData.getTheta(),
                    null, null);
        }

        @Override
        public HoopStencil createObject(XmlStampData data)
        {
            return new HoopStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    class HandoffStencilElementWriter extends StampStencilElementWriter<HandoffStencil>
    {
        @Override
        public void writeElement(XMLSimpleStreamWriter writer, HandoffStencil userData) throws XMLStreamException
        {
            writeStampElement(writer, StampType.mapId(userData), userData.getColor(), userData.getHead(), userData.getStart(), userData.getTheta(),
                    null, null);
        }

        @Override
        public HandoffStencil createObject(XmlStampData data)
        {
            return new HandoffStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    class GoalStencilElementWriter extends StampStencilElementWriter<GoalStencil>
    {
        @Override
        public void writeElement(XMLSimpleStreamWriter writer, GoalStencil userData) throws XMLStreamException
        {
            writeStampElement(writer, StampType.mapId(userData), userData.getColor(), userData.getHead(), userData.getStart(), userData.getTheta(),
                    null, null);
        }

        @Override
        public GoalStencil createObject(XmlStampData data)
        {
            return new GoalStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    class TheGunStencilElementWriter extends StampStencilElementWriter<TheGunStencil>
    {
        @Override
        public void writeElement(XMLSimpleStreamWriter writer, TheGunStencil userData) throws XMLStreamException
        {
            writeStampElement(writer, StampType.mapId(userData), userData.getColor(), userData.getHead(), userData.getStart(), userData.getTheta(),
                    null, null);
        }

        @Override
        public TheGunStencil createObject(XmlStampData data)
        {
            return new TheGunStencil(data.getX(), data.getY(), data.getTheta());
        }
    }

    class DrDishStencilElementWriter extends StampStencilElementWriter<DrDishStencil>
    {
        @Override
        public void writeElement(XMLSimpleStreamWriter writer, DrDishStencil userData) throws XMLStreamException
        {
            // DrDish fills the first optional argument with phi and reads it back through
            // data.getPhi().
            writeStampElement(writer, StampType.mapId(userData), userData.getColor(), userData.getHead(), userData.getStart(), userData.getTheta(),
                    userData.getPhi(), null);
        }

        @Override
        public DrDishStencil createObject(XmlStampData data)
        {
            return new DrDishStencil(data.getX(), data.getY(), data.getTheta(), data.getPhi());
        }
    }

    class SVGStencilElementWriter extends StampStencilElementWriter<SVGStencil>
    {
        @Override
        public void writeElement(XMLSimpleStreamWriter writer, SVGStencil userData) throws XMLStreamException
        {
            // SVG fills the second optional argument with the svg text; its constructor takes x,
            // y, svg, then theta, a different order from the write call.
            writeStampElement(writer, StampType.mapId(userData), userData.getColor(), userData.getHead(), userData.getStart(), userData.getTheta(),
                    null, userData.getSvg());
        }

        @Override
        public SVGStencil createObject(XmlStampData data)
        {
            return new SVGStencil(data.getX(), data.getY(), data.getSvg(), data.getTheta());
        }
    }

    /**
     * Rectangle and oval writers override only createObject, so writing comes from
     * ShadingStencilElementWriter; reading uses the first corner plus width and height.
     */
    class RectangleShadingStencilElementWriter extends ShadingStencilElementWriter<RectangleShadingStencil>
    {
        @Override
        public RectangleShadingStencil createObject(XmlShadingData data)
        {
            return new RectangleShadingStencil(data.getX1(), data.getY1(), data.getWidth(), data.getHeight());
        }
    }

    class OvalShadingStencilElementWriter extends ShadingStencilElementWriter<OvalShadingStencil>
    {
        @Override
        public OvalShadingStencil createObject(XmlShadingData data)
        {
            return new OvalShadingStencil(data.getX1(), data.getY1(), data.getWidth(), data.getHeight());
        }
    }

    /**
     * Trapezoid overrides writeElement to pass four corner points instead of a box; getPoints must
     * return at least four entries or points[3] throws ArrayIndexOutOfBoundsException.
     */
    class TrapezoidShadingStencilElementWriter extends ShadingStencilElementWriter<TrapezoidShadingStencil>
    {
        @Override
        public void writeElement(XMLSimpleStreamWriter writer, TrapezoidShadingStencil userData) throws XMLStreamException
        {
            Point2D.Double[] points = userData.getPoints();

            writeShadingElement(writer, ShadingType.mapId(userData), userData.getColor(), userData.getHead(), points[0], points[1], points[2],
                    points[3]);
        }

        @Override
        public TrapezoidShadingStencil createObject(XmlShadingData data)
        {
            // The four coordinate pairs numbered 1 to 4 here are read in the same sequence that
            // writeElement passes points[0] to points[3].
            return new TrapezoidShadingStencil(data.getX1(), data.getY1(), data.getX2(), data.getY2(), data.getX3(), data.getY3(), data.getX4(),
                    data.getY4());
        }
    }
}
