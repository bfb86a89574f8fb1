/*
 * Saves the stencils of one frame to XML and rebuilds them from XML. When writing, each stencil in
 * the frame is passed to the writer that StencilElementWriters returns for it, and a stencil with
 * no writer stops the whole save with an exception. When reading, a cached SimpleXmlReader for the
 * stencils element sends each child element to a reader chosen by its element name. The path,
 * stamp and shading readers first turn attributes into a data object, and the other readers hand
 * over the XML stream itself. createStencil then asks the writer for the target class to build the
 * stencil, and setStencilBasics applies color and arrowhead before the stencil is added to the
 * frame. The frame field is shared by both directions, so setFrame must be called before fdb2xml
 * or xml2fdb.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.stencil.MultiSegmentStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.YardLineStencil;
import com.wellarel.fastdraw.stencil.svg.SVG;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.SimpleXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Handles saving and loading of frame stencils using an XML stream.
 */
class PlayStencils extends TransformProjectBase {
    /**
     * Stencils element name.
     */
    public static final String STENCILS = "stencils";
    /**
     * The frame that is used to get stencils and store stencils during xml2*.
     */
    private Frame frame;
    /**
     * Stencil writers.
     */
    private StencilElementWriters elementWriters = new StencilElementWriters();
    /**
     * XmlReader object.
     */
    private XmlReader xmlReader;
    
    /**
     * Sets the frame that is used while writing and reading.
     * @param frame Current frame.
     */
    public void setFrame(Frame frame) {
        // This frame is both the source of stencils for fdb2xml and the target that xml2fdb adds
        // into. Callers such as PlayFrames reset it for every frame they handle.
        this.frame = frame;
    }
    
    /**
     * Get the XML String for a stencil.
     * @param stencil The stencil to get XML for.
     * @return The XML.
     */
    public String getXML(Stencil stencil) {
        String xml = null;
        // The writer is chosen by the stencil object itself. The result stays null if the stencil
        // type has no writer.
        StencilWriter stencilWriter = elementWriters.getWriter(stencil);
        if (stencilWriter != null) {
            try {
                XMLOutputFactory factory = XMLOutputFactory.newInstance();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                XMLSimpleStreamWriter writer = 
                    new XMLSimpleStreamWriter(factory.createXMLStreamWriter(outputStream, "UTF-8"));
                writer.writeStartDocument("UTF-8", "1.0");
                writer.writeNewline();
                
                // The stencil's element becomes the document root, with no stencils wrapper around
                // it.
                stencilWriter.writeElement(writer, stencil);
                writer.writeEndDocument();
                writer.flush();
                
                xml = new String(outputStream.toByteArray(), "UTF-8");
            } catch (Exception e) {
                // ignore - return null
            }
        }
        
        // Null means either that no writer exists for the stencil or that some exception was
        // thrown while writing, because the catch swallows every exception.
        return xml;
    }

    /**
     * Frame -> Xml. Write all stencils for a frame. Uses the stencil writers to turn each stencil
     * object into xml.
     * @param project Project used when writing. Can be null.
     * @param writer Output stream that is being used.
     * @throws XMLStreamException Exception thrown while using stream.
     */
    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
            throws XMLStreamException {
        
        // Frame can be assigned to ArrayList<Stencil>, so the frame is itself the stencil list. A
        // null frame and an empty one both produce an empty stencils element.
        ArrayList<Stencil> stencils = frame;
        if (stencils == null || stencils.isEmpty()) {
            writer.writeEmptyElement(STENCILS);
        } else {
            writer.writeStartElement(STENCILS);
            writer.incrementIndent();
            // Stencils are written in list order, and the reader adds them back with frame.add in
            // document order, so the order survives a round trip.
            for (Stencil stencil : stencils) {
                StencilWriter stencilWriter = elementWriters.getWriter(stencil);
                if (stencilWriter != null) {
                    stencilWriter.writeElement(writer, stencil);
                } else {
                    // When a stencil has no writer, the save is aborted, because skipping it would
                    // silently drop data. The stencils start element is already open when this is
                    // thrown, so the output is left incomplete.
                    throw new XMLStreamException(String.format("Could not find stencil writer. Stencil[%s]", 
                            stencil));
                }
            }
            writer.decrementIndent();
            writer.writeEndElement();
        }
    }

    /**
     * XML -> Fdb. Deserialize a stencils element.
     * @param project fdb project.
     * @param reader XML data.
     * @throws XMLStreamException Error reading the xml stream.
     */
    @Override
    public void xml2fdb(Project project, XMLStreamReader reader)
            throws XMLStreamException {
        assert STENCILS.compareTo(reader.getLocalName()) == 0;

        // The frame is the outer data for every child reader, and each child reader appends the
        // stencils it builds to this frame.
        getXmlReader().xml2fdb(project, reader, frame);
    }
    
    /**
     * Gets the xml reader. Creates if needed.
     * @return The reader.
     */
    private XmlReader getXmlReader() {
        // The reader tree is built only on first use and then reused for every later frame. Its
        // child readers receive the frame on each call and do not keep it.
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }
    
    /**
     * Create a stencils reader.
     * @return The reader.
     */
    private XmlReader createXmlReader() {
        // Paths, stamps and shadings have their own readers; the remaining
        // stencils are keyed by their class name.
        Map<String, XmlReader<Frame>> mapStencilsReader = new HashMap<String, XmlReader<Frame>>();
        // Element names are matched exactly. A child whose name is not among these keys has no
        // matching reader.
        mapStencilsReader.put("path", createPathReader());
        mapStencilsReader.put("stamp", createStampReader());
        mapStencilsReader.put("shading", createShadingReader());
        // Each of these keys is the class's simple name, so renaming one of these classes changes
        // the element name that is expected in saved XML.
        mapStencilsReader.put(PositionStencil.class.getSimpleName(), createMiscStencilReader(PositionStencil.class));
        mapStencilsReader.put(YardLineStencil.class.getSimpleName(), createMiscStencilReader(YardLineStencil.class));
        mapStencilsReader.put(BasketballPlayerStencil.class.getSimpleName(), 
                    createMiscStencilReader(BasketballPlayerStencil.class));
        mapStencilsReader.put(FreeTextStencil.class.getSimpleName(), 
                    createMiscStencilReader(FreeTextStencil.class));
        
        // The element name given here must match the STENCILS name that fdb2xml writes, or the
        // written XML cannot be read back.
        SimpleXmlReader<Frame> readerStencil = new SimpleXmlReader<Frame>(STENCILS, mapStencilsReader, true);

        return readerStencil;
    }

    /**
     * Creates a simple xml reader for stencils that the stencil writer reads directly.
     * @param stencilType Used to locate the correct stencil writer.
     * @return The reader.
     */
    private XmlReader<Frame> createMiscStencilReader(final Class<? extends Stencil> stencilType) {
        // The XML stream itself is passed as the data to createStencil, so the matching writer's
        // createObject parses the element on its own.
        return new AbstractXmlReader<Frame>(false) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Frame frame) throws XMLStreamException {
                // When createObject returns null, nothing is added and the element is quietly
                // dropped.
                Stencil stencil = createStencil(stencilType, reader);
                if (stencil != null) {
                    frame.add(stencil);
                }
            }};
    }

    /**
     * Creates the reader for paths.
     * Format:
     * Path->Geometry->[start]->[line]->[quad]->[cubic] all of the geometry subelements are optional.
     * @return XmlReader for path objects.
     */
    @SuppressWarnings("unchecked")
    private XmlReader<Frame> createPathReader() {
        // A path element holds one geometry child, and that child holds start, line, quad and
        // cubic segments. Segments are collected in an XmlPathData object, and the stencil class
        // is chosen after the geometry type is known.
        XmlReader<Frame> internalReader = new AbstractXmlReader<Frame>(false) {
            // This nested reader is built lazily and cached inside this anonymous reader, so it is
            // shared by every path that this instance reads.
            private SimpleXmlReader<XmlPathData> internalPathReader;
            
            /**
             * Gets the path reader, creating it on first use.
             * @return The path reader.
             */
            private SimpleXmlReader<XmlPathData> getInternalPathReader() {
                if (internalPathReader != null) {
                    return internalPathReader;
                }
                Map<String, XmlReader<XmlPathData>> mapGeometryReader = new HashMap<String, XmlReader<XmlPathData>>();
                mapGeometryReader.put("start", new AbstractXmlReader<XmlPathData>(false) {
                    @Override
                    public void xml2fdb(Project project,
                                        XMLStreamReader reader,
                                        XmlPathData outerData) throws XMLStreamException {
                        Map<String, String> attrMap = getAttributes(reader);
                        // A missing x or y attribute makes Double.parseDouble receive null, which
                        // throws NullPointerException.
                        double x = Double.parseDouble(attrMap.get("x"));
                        double y = Double.parseDouble(attrMap.get("y"));
                        outerData.setStart(x, y);
                    }});
                // Segments are appended to XmlPathData in document order, so each one continues
                // from the previous end point.
                mapGeometryReader.put("line", new AbstractXmlReader<XmlPathData>(false) {
                    @Override
                    public void xml2fdb(Project project,
                                        XMLStreamReader reader,
                                        XmlPathData outerData) throws XMLStreamException {
                        Map<String, String> attrMap = getAttributes(reader);
                        double x = Double.parseDouble(attrMap.get("x"));
                        double y = Double.parseDouble(attrMap.get("y"));
                        outerData.addLine(x, y);
                    }});
                // A quad segment takes one control point and an end point, and its attribute names
                // are case-sensitive.
                mapGeometryReader.put("quad", new AbstractXmlReader<XmlPathData>(false) {
                    @Override
                    public void xml2fdb(Project project,
                                        XMLStreamReader reader,
                                        XmlPathData outerData) throws XMLStreamException {
                        Map<String, String> attrMap = getAttributes(reader);
                        double ctrlX = Double.parseDouble(attrMap.get("ctrlX"));
                        double ctrlY = Double.parseDouble(attrMap.get("ctrlY"));
                        double endX = Double.parseDouble(attrMap.get("endX"));
                        double endY = Double.parseDouble(attrMap.get("endY"));
                        outerData.addQuad(ctrlX, ctrlY, endX, endY);
                    }});
                // A cubic segment takes two control points and an end point.
                mapGeometryReader.put("cubic", new AbstractXmlReader<XmlPathData>(false) {
                    @Override
                    public void xml2fdb(Project project,
                                        XMLStreamReader reader,
                                        XmlPathData outerData) throws XMLStreamException {
                        Map<String, String> attrMap = getAttributes(reader);
                        double ctrl1X = Double.parseDouble(attrMap.get("ctrl1X"));
                        double ctrl1Y = Double.parseDouble(attrMap.get("ctrl1Y"));
                        double ctrl2X = Double.parseDouble(attrMap.get("ctrl2X"));
                        double ctrl2Y = Double.parseDouble(attrMap.get("ctrl2Y"));
                        double endX = Double.parseDouble(attrMap.get("endX"));
                        double endY = Double.parseDouble(attrMap.get("endY"));
                        outerData.addCubic(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
                    }});
                // The geometry reader's doPreProcess returns the same XmlPathData it receives, so
                // the segment readers write into the object that already holds the path
                // attributes.
                ComplexXmlReader<XmlPathData, XmlPathData> readerGeometry = new ComplexXmlReader<XmlPathData, XmlPathData>(
                        "geometry", mapGeometryReader, true) {
                    @Override
                    protected XmlPathData doPreProcess(Project project,
                                                       XMLStreamReader reader,
                                                       XmlPathData outerData) throws XMLStreamException {
                        Map<String, String> attrMap = getAttributes(reader);
                        outerData.setGeometryType(attrMap.get("type"));
                        return outerData;
                    }
                };
                
                Map<String, XmlReader<XmlPathData>> simpleMap = new HashMap<String, XmlReader<XmlPathData>>();
                simpleMap.put("geometry", readerGeometry);
                // The outer reader is keyed on the "path" element and maps only the geometry
                // child.
                internalPathReader = new SimpleXmlReader<XmlPathData>("path", simpleMap, true);
                return internalPathReader;
            }

            @Override
            public void xml2fdb(Project project, 
                                XMLStreamReader reader,
                                Frame frame) throws XMLStreamException {
                assert "path".compareTo(reader.getLocalName()) == 0;

                // path
                Map<String, String> attrMap = getAttributes(reader);
                // Paths read their arrowhead from the "arrowhead" attribute, while stamps and
                // shadings read theirs from "head".
                String strColor = attrMap.get("color");
                String strHead = attrMap.get("arrowhead");
                // The type attribute is required. A missing type throws NullPointerException, and
                // a name that RouteType does not contain throws IllegalArgumentException. For
                // example, "curl" becomes RouteType.CURL only if that constant exists.
                RouteStencil.RouteType type = RouteStencil.RouteType.valueOf(attrMap.get("type").toUpperCase());
                String strThickness = attrMap.get("thickness");
                String strHashCount = attrMap.get("hashCount");
                // The value -1 is stored when the thickness or hashCount attribute is absent.
                short thickness = -1;
                if (strThickness != null) {
                    thickness = Short.parseShort(strThickness);
                }
                short hashCount = -1;
                if (strHashCount != null) {
                    hashCount = Short.parseShort(strHashCount);
                }
                
                // Route type, thickness, hash count, color and head are all gathered here before
                // the geometry is parsed into the same object.
                XmlPathData data = new XmlPathData();
                data.setRouteType(type);
                data.setThickness(thickness);
                data.setHashCount(hashCount);
                if (strColor != null) {
                    data.setColor(Color.decode(strColor));
                }
                if (strHead != null) {
                    data.setHead(Short.parseShort(strHead));
                }
                // This call reads the path's children into data and fills in the geometry type and
                // segments.
                getInternalPathReader().xml2fdb(project, reader, data);
                
                Class<? extends Stencil> stencilClass;
                // For "finite" geometry, elementWriters may pick a more specific stencil class
                // from the path data. Any other geometry type, or a finite path with no match,
                // becomes a MultiSegmentStencil.
                if ("finite".compareTo(data.getGeometryType()) == 0) {
                    stencilClass = elementWriters.findStencilClass(data);
                    if (stencilClass == null) {
                        stencilClass = MultiSegmentStencil.class;
                    }
                } else {
                    stencilClass = MultiSegmentStencil.class;
                }
                // create the stencil
                Stencil stencil = createStencil(stencilClass, data);
                
                if (stencil != null) {
                    // Color and head were already stored in data, and they are applied again here
                    // to the stencil that was built from it.
                    setStencilBasics(stencil, strColor, strHead);
                    frame.add(stencil);
                }
            }};
        return internalReader;
    }

    /**
     * Creates a xml reader to read shading stencils.
     * @return The reader.
     */
    @SuppressWarnings("unchecked")
    private XmlReader<Frame> createShadingReader() {
        // A shading is read as up to four corner points, which are collected in order into a list
        // and then copied into XmlShadingData.
        XmlReader<Frame> internalReader = new AbstractXmlReader<Frame>(false) {
            private SimpleXmlReader<List<Point2D.Double>> pointReader;
            List<Point2D.Double> listPoints = new ArrayList<Point2D.Double>();

            private SimpleXmlReader<List<Point2D.Double>> getPointReader() {
                if (pointReader != null) {
                    return pointReader;
                }
                
                Map<String, XmlReader<List<Point2D.Double>>> mapPointParser = 
                    new HashMap<String, XmlReader<List<Point2D.Double>>>();
                // Each point element adds one Point2D to the list, in document order.
                mapPointParser.put("point", new AbstractXmlReader<List<Point2D.Double>>(false) {
                    @Override
                    public void xml2fdb(Project project,
                                        XMLStreamReader reader,
                                        List<Point2D.Double> outerData) throws XMLStreamException {
                        assert "point".compareTo(reader.getLocalName()) == 0;
                        Map<String, String> attrMap = getAttributes(reader);
                        double x = Double.parseDouble(attrMap.get("x"));
                        double y = Double.parseDouble(attrMap.get("y"));
                        outerData.add(new Point2D.Double(x, y));
                    }});
                // The point reader is keyed on the "shading" element itself, so this call reads
                // the points that are direct children of the shading.
                pointReader = new SimpleXmlReader<List<Point2D.Double>>("shading", 
                                                                        mapPointParser, true);
                return pointReader;
            }

            @Override
            public void xml2fdb(Project project, 
                                XMLStreamReader reader,
                                Frame frame) throws XMLStreamException {
                assert "shading".compareTo(reader.getLocalName()) == 0;

                Map<String, String> attrMap = getAttributes(reader);
                String type = attrMap.get("type");
                ShadingType shadingType = ShadingType.mapXmlName(type);
                // other attributes
                String strColor = attrMap.get("color");
                String strHead = attrMap.get("head");
                // get the points
                listPoints.clear();
                getPointReader().xml2fdb(project, reader, listPoints);
                // Missing points are padded with the last point that was read, and (0,0) is used
                // when there are none. For example, reading only A and B gives pt1=A, pt2=B, pt3=B
                // and pt4=B. Points after the fourth are ignored.
                Point2D.Double pt1 = listPoints.size() > 0 ? listPoints.get(0) : new Point2D.Double(0, 0);
                Point2D.Double pt2 = listPoints.size() > 1 ? listPoints.get(1) : pt1;
                Point2D.Double pt3 = listPoints.size() > 2 ? listPoints.get(2) : pt2;
                Point2D.Double pt4 = listPoints.size() > 3 ? listPoints.get(3) : pt3;
                // copy the data
                XmlShadingData data = new XmlShadingData(pt1.x, pt1.y,
                                                         pt2.x, pt2.y,
                                                         pt3.x, pt3.y,
                                                         pt4.x, pt4.y);
                // create the stencil
                Stencil stencil = createStencil(shadingType.getStencilClass(), data);
                
                if (stencil != null) {
                    setStencilBasics(stencil, strColor, strHead);
                    frame.add(stencil);
                }
            }};
        return internalReader;
    }

    /**
     * Creates an XmlReader that reads stamp stencils.
     * @return The reader.
     */
    @SuppressWarnings("unchecked")
    private XmlReader createStampReader() {
        XmlReader internalReader = new AbstractXmlReader<Frame>(false) {

            @Override
            public void xml2fdb(Project project, 
                                XMLStreamReader reader,
                                Frame frame) throws XMLStreamException {
                assert "stamp".compareTo(reader.getLocalName()) == 0;

                Map<String, String> attrMap = getAttributes(reader);
                String type = attrMap.get("type");
                StampType st = StampType.mapXmlName(type);
                String strColor = attrMap.get("color");
                String strHead = attrMap.get("head");
                double x = Double.parseDouble(attrMap.get("x"));
                double y = Double.parseDouble(attrMap.get("y"));
                double theta = Double.parseDouble(attrMap.get("theta"));
                String strPhi = attrMap.get("phi");
                // phi is optional and defaults to 0, while x, y and theta are required and throw
                // NullPointerException when missing.
                double phi = strPhi == null ? 0 : Double.parseDouble(strPhi);
                String strSvg = attrMap.get("svg");
                // The value -1 is stored when the svg attribute is absent.
                int svg = -1;
                if (strSvg != null) {
                    // The SVG enum name is stored as its ordinal. For example, the third constant
                    // gives 2. Reordering the SVG constants therefore changes which value is
                    // stored, and an unknown name throws IllegalArgumentException.
                    svg = SVG.valueOf(strSvg).ordinal();
                }
                XmlStampData data = new XmlStampData(x, y, theta, phi, svg);
                Stencil stencil = createStencil(st.getStencilClass(), data);

                if (stencil != null) {
                    setStencilBasics(stencil, strColor, strHead);
                    frame.add(stencil);
                }
            }};
        return internalReader;
    }

    /**
     * Utility method to create a stencil. Uses the stencil writer's
     * createObject() method to create a stencil with data.
     * @param stencilClass Class of the stencil to create.
     * @param data Data to pass in the stencil creation.
     * @return The stencil.
     * @throws XMLStreamException Error linking to stencil writer.
     */
    @SuppressWarnings("unchecked")
    private Stencil createStencil(Class<? extends Stencil> stencilClass, Object data) throws XMLStreamException {
        Stencil s;
        // Here the writer is looked up by class rather than by instance, so a stencil can be built
        // before any object of that class exists.
        StencilWriter stencilWriter = elementWriters.getWriter(stencilClass);
        if (stencilWriter != null) {
            s = stencilWriter.createObject(data);
        } else {
            // Reading stops when a class has no writer, which has the same effect as the
            // missing-writer case in fdb2xml.
            throw new XMLStreamException(String.format("Could not find stencil writer. Stencil[%s]", 
                    stencilClass));
        }
        return s;
    }

    /**
     * Some stencils have common fields like color and arrowhead.
     * @param s Stencil to set the color and arrowhead on.
     * @param strColor Color as String.
     * @param strHead Arrowhead as String.
     */
    private void setStencilBasics(Stencil s, String strColor, String strHead) {
        // Color.decode accepts hex or decimal text. For example, "#FF0000" gives red, and text it
        // cannot parse throws NumberFormatException.
        if (strColor != null) {
            s.setColor(Color.decode(strColor));
        }
        // The head must be text that parses as a short. For example, "2" gives 2, and any other
        // text throws NumberFormatException. When the attribute is absent, the stencil keeps
        // whatever head it already had.
        if (strHead != null) {
            s.setHead(Short.parseShort(strHead));
        }
    }
}
