/*
 * Converts the stencils of one frame to XML and rebuilds them from XML. Writing looks up a
 * StencilWriter for each stencil through StencilElementWriters and fails when none exists. Reading
 * dispatches each child of the stencils element by name: to a reader for path, stamp or shading
 * elements, or to one of the four stencil classes whose simple class names serve as element names.
 * The path, stamp and shading readers first gather attributes and child elements into XmlPathData,
 * XmlStampData or XmlShadingData. createStencil then has the class's writer build the stencil,
 * which gets its color and head and is added to the frame. setFrame must come before fdb2xml or
 * xml2fdb.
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
import javax.xml.stream.XMLStreamWriter;

class PlayStencils extends TransformProjectBase {

	public static final String STENCILS = "stencils";
	
	/**
	 * The frame is both the source of stencils when writing and the list that read stencils are
	 * appended to.
	 */
	private Frame frame = null;
	/**
	 * Serves three lookups: a writer by stencil instance for output, a writer by class for
	 * building stencils on input, and findStencilClass for picking a class from path data.
	 */
	private StencilElementWriters elementWriters = new StencilElementWriters();
	private XmlReader xmlReader = null;
	
	public void setFrame(Frame frame) {
		this.frame = frame;
	}
	
	/**
	 * Returns a standalone UTF-8 document for one stencil, or null when no writer matches the
	 * stencil or any exception occurs.
	 */
	public String getXML(Stencil stencil) {
		String xml = null;
		StencilWriter stencilWriter = elementWriters.getWriter(stencil);
		if(stencilWriter != null) {
			try {
				XMLOutputFactory factory = XMLOutputFactory.newInstance();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				
				XMLStreamWriter streamWriter = factory.createXMLStreamWriter(outputStream, "UTF-8");
				XMLSimpleStreamWriter writer = new XMLSimpleStreamWriter(streamWriter);
				writer.writeStartDocument("UTF-8", "1.0");
				writer.writeNewline();
				
				stencilWriter.writeElement(writer, stencil);
				streamWriter.writeEndDocument();
				streamWriter.flush();
				streamWriter.close();
				
				xml = new String(outputStream.toByteArray(), "UTF-8");
			} catch(Exception e) {
				// TODO: log?
			}
		}
		return xml;
	}
	
	public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
		// the frame itself is the list of its stencils
		ArrayList<Stencil> stencils = frame;
		// A null or empty frame is written as an empty stencils element.
		if(stencils != null && !stencils.isEmpty()) {
			writer.writeStartElement(STENCILS);
			{
				writer.incrementIndent();
				for(Stencil stencil : stencils) {
					StencilWriter stencilWriter = elementWriters.getWriter(stencil);
					if(stencilWriter != null) {
						stencilWriter.writeElement(writer, stencil);
					} else {
						// An unknown stencil type aborts the whole write instead of being skipped.
						throw new XMLStreamException(String.format("Could not find stencil writer. Stencil[%s]", stencil));
					}
				}
				writer.decrementIndent();
			}
			writer.writeEndElement();
		} else {
			writer.writeEmptyElement(STENCILS);
		}
	}
	
	public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
		assert(STENCILS.compareTo(reader.getLocalName()) == 0);
		getXmlReader().xml2fdb(project, reader, frame);
	}
	
	private XmlReader getXmlReader() {
		if(xmlReader == null) {
			xmlReader = createXmlReader();
		}
		return xmlReader;
	}
	
	private XmlReader createXmlReader() {
		Map<String, XmlReader<Frame>> mapStencilsReader = new HashMap<String, XmlReader<Frame>>();
		mapStencilsReader.put("path", createPathReader());
		mapStencilsReader.put("stamp", createStampReader());
		mapStencilsReader.put("shading", createShadingReader());
		// These stencils are keyed by simple class name, so a PositionStencil is expected in an
		// element named PositionStencil, and renaming a class changes the element name it is read
		// from.
		mapStencilsReader.put(PositionStencil.class.getSimpleName(), createMiscStencilReader(PositionStencil.class));
		mapStencilsReader.put(YardLineStencil.class.getSimpleName(), createMiscStencilReader(YardLineStencil.class));
		mapStencilsReader.put(BasketballPlayerStencil.class.getSimpleName(), createMiscStencilReader(BasketballPlayerStencil.class));
		mapStencilsReader.put(FreeTextStencil.class.getSimpleName(), createMiscStencilReader(FreeTextStencil.class));
		SimpleXmlReader<Frame> stencilsReader = new SimpleXmlReader<Frame>(STENCILS, mapStencilsReader, true);
		return stencilsReader;
	}	
	
	private XmlReader<Frame> createMiscStencilReader(final Class<? extends Stencil> stencilClass) {
		return new AbstractXmlReader<Frame>(false) {
			public void xml2fdb(Project project, XMLStreamReader reader, Frame frame) throws XMLStreamException {
				// The reader itself is passed as the data, so the class's writer parses its own
				// element; a null result adds nothing to the frame.
				Stencil stencil = createStencil(stencilClass, reader);
				if(stencil != null) {
					frame.add(stencil);
				}
			}
		};
	}
	
	private XmlReader<Frame> createPathReader() {
		XmlReader<Frame> pathReader = new AbstractXmlReader<Frame>(false) {
			private SimpleXmlReader<XmlPathData> internalPathReader = null;
			// Built on first use and then kept for every later path element handled by this
			// reader.
			private SimpleXmlReader<XmlPathData> getInternalPathReader() {
				if(internalPathReader != null) {
					return internalPathReader;
				}
				
				Map<String, XmlReader<XmlPathData>> geometryMap = new HashMap<String, XmlReader<XmlPathData>>();
				geometryMap.put("start", new AbstractXmlReader<XmlPathData>(false) {
					public void xml2fdb(Project project, XMLStreamReader reader, XmlPathData pathData) throws XMLStreamException {
						Map<String, String> attributes = getAttributes(reader);
						// Coordinates are required: a missing attribute reaches Double.parseDouble
						// as null and throws.
						double x = Double.parseDouble(attributes.get("x"));
						double y = Double.parseDouble(attributes.get("y"));
						pathData.setStart(x, y);
					}
				});
				geometryMap.put("line", new AbstractXmlReader<XmlPathData>(false) {
					public void xml2fdb(Project project, XMLStreamReader reader, XmlPathData pathData) throws XMLStreamException {
						Map<String, String> attributes = getAttributes(reader);
						double x = Double.parseDouble(attributes.get("x"));
						double y = Double.parseDouble(attributes.get("y"));
						pathData.addLine(x, y);
					}
				});
				geometryMap.put("quad", new AbstractXmlReader<XmlPathData>(false) {
					public void xml2fdb(Project project, XMLStreamReader reader, XmlPathData pathData) throws XMLStreamException {
						Map<String, String> attributes = getAttributes(reader);
						double ctrlX = Double.parseDouble(attributes.get("ctrlX"));
						double ctrlY = Double.parseDouble(attributes.get("ctrlY"));
						double endX = Double.parseDouble(attributes.get("endX"));
						double endY = Double.parseDouble(attributes.get("endY"));
						pathData.addQuad(ctrlX, ctrlY, endX, endY);
					}
				});
				geometryMap.put("cubic", new AbstractXmlReader<XmlPathData>(false) {
					public void xml2fdb(Project project, XMLStreamReader reader, XmlPathData pathData) throws XMLStreamException {
						Map<String, String> attributes = getAttributes(reader);
						// The attributes are named ctrl1X, ctrl1Y, ctrl2X and ctrl2Y, with the
						// digit before the axis, unlike the variables.
						double ctrlX1 = Double.parseDouble(attributes.get("ctrl1X"));
						double ctrlY1 = Double.parseDouble(attributes.get("ctrl1Y"));
						double ctrlX2 = Double.parseDouble(attributes.get("ctrl2X"));
						double ctrlY2 = Double.parseDouble(attributes.get("ctrl2Y"));
						double endX = Double.parseDouble(attributes.get("endX"));
						double endY = Double.parseDouble(attributes.get("endY"));
						pathData.addCubic(ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX, endY);
					}
				});
				ComplexXmlReader<XmlPathData, XmlPathData> geometryReader = new ComplexXmlReader<XmlPathData, XmlPathData>("geometry", geometryMap, true) {
					@Override
					protected XmlPathData doPreProcess(Project project, XMLStreamReader reader,	XmlPathData pathData) throws XMLStreamException {
						Map<String, String> attributes = getAttributes(reader);
						pathData.setGeometryType(attributes.get("type"));
						return pathData;
					}
				};
				Map<String, XmlReader<XmlPathData>> pathMap = new HashMap<String, XmlReader<XmlPathData>>();
				pathMap.put("geometry", geometryReader);
				internalPathReader = new SimpleXmlReader<XmlPathData>("path", pathMap, true);
				return internalPathReader;
			}
			public void xml2fdb(Project project, XMLStreamReader reader, Frame frame) throws XMLStreamException {
				assert("path".compareTo(reader.getLocalName()) == 0);
				
				Map<String, String> attributes = getAttributes(reader);
				String strColor = attributes.get("color");
				String strHead = attributes.get("arrowhead");
				// The type attribute is upper-cased before matching a RouteType constant, so
				// lower-case values in the XML are accepted; an unknown value makes valueOf throw
				// IllegalArgumentException.
				RouteStencil.RouteType routeType = RouteStencil.RouteType.valueOf(attributes.get("type").toUpperCase());
				String strThickness = attributes.get("thickness");
				String strHashCount = attributes.get("hashCount");
				// -1 stands for an absent thickness or hash count.
				short thickness = -1;
				if(strThickness != null) {
					thickness = Short.parseShort(strThickness);
				}
				short hashCount = -1;
				if(strHashCount != null) {
					hashCount = Short.parseShort(strHashCount);
				}
				
				XmlPathData pathData = new XmlPathData();
				pathData.setRouteType(routeType);
				pathData.setThickness(thickness);
				pathData.setHashCount(hashCount);
				if(strColor != null) {
					// Color.decode reads decimal, 0x or # forms; for example #FF0000 gives red
					// 255, green 0, blue 0.
					pathData.setColor(Color.decode(strColor));
				}
				if(strHead != null) {
					pathData.setHead(Short.parseShort(strHead));
				}
				
				// Geometry is read before the class is chosen because the choice depends on the
				// geometry type collected here.
				getInternalPathReader().xml2fdb(project, reader, pathData);
				
				// try to create a more specific stencil
				Class<? extends Stencil> stencilClass;
				// Only finite geometry can map to a more specific stencil class via
				// findStencilClass; anything else, or no match, falls back to MultiSegmentStencil.
				if("finite".compareTo(pathData.getGeometryType()) == 0) {
					stencilClass = elementWriters.findStencilClass(pathData);
					if(stencilClass == null) {
						stencilClass = MultiSegmentStencil.class;
					}
				} else {
					stencilClass = MultiSegmentStencil.class;
				}
				
				Stencil stencil = createStencil(stencilClass, pathData);
				if(stencil != null) {
					// Color and head given in the XML are applied to the built stencil too, not
					// only to the path data.
					setStencilBasics(stencil, strColor, strHead);
					frame.add(stencil);
				}
			}
		};
		return pathReader;
	}
	
	private XmlReader<Frame> createShadingReader() {
		XmlReader<Frame> shadingReader = new AbstractXmlReader<Frame>(false) {
			private SimpleXmlReader<List<Point2D.Double>> pointReader = null; 
			// The points list belongs to this reader and is reused across shading elements, so it
			// is cleared before each read.
			List<Point2D.Double> points = new ArrayList<Point2D.Double>();
			private SimpleXmlReader<List<Point2D.Double>> getPointReader() {
				if(pointReader != null) {
					return pointReader;
				}
				
				Map<String, XmlReader<List<Point2D.Double>>> pointsMap = new HashMap<String, XmlReader<List<Point2D.Double>>>();
				pointsMap.put("point", new AbstractXmlReader<List<Point2D.Double>>(false) {
					@Override
					public void xml2fdb(Project project, XMLStreamReader reader, List<Point2D.Double> list) throws XMLStreamException {
						assert("point".compareTo(reader.getLocalName()) == 0);
						Map<String, String> attributes = getAttributes(reader);
						double x = Double.parseDouble(attributes.get("x"));
						double y = Double.parseDouble(attributes.get("y"));
						list.add(new Point2D.Double(x, y));
					}
				});
				pointReader = new SimpleXmlReader<List<Point2D.Double>>("shading", pointsMap, true);
				return pointReader;
			}
			
			public void xml2fdb(Project project, XMLStreamReader reader, Frame frame) throws XMLStreamException {
				assert("shading".compareTo(reader.getLocalName()) == 0);
				Map<String, String> attributes = getAttributes(reader);
				String type = attributes.get("type");
				// The mapped ShadingType decides which stencil class, and so which writer, builds
				// the shape.
				ShadingType shadingType = ShadingType.mapXmlName(type);
				String strColor = attributes.get("color");
				String strHead = attributes.get("head");
				
				points.clear();
				getPointReader().xml2fdb(project, reader, points);
				// missing points repeat the previous one
				Point2D.Double pt1 = points.size() > 0 ? points.get(0) : new Point2D.Double(0.0, 0.0);
				Point2D.Double pt2 = points.size() > 1 ? points.get(1) : pt1;
				Point2D.Double pt3 = points.size() > 2 ? points.get(2) : pt2;
				Point2D.Double pt4 = points.size() > 3 ? points.get(3) : pt3;
				// Four points are always passed: with points A and B read, the data gets A, B, B,
				// B; with none, all four are (0, 0).
				XmlShadingData shadingData = new XmlShadingData(pt1.x, pt1.y, pt2.x, pt2.y, pt3.x, pt3.y, pt4.x, pt4.y);
				Stencil stencil = createStencil(shadingType.getStencilClass(), shadingData);
				if(stencil != null) {
					setStencilBasics(stencil, strColor, strHead);
					frame.add(stencil);
				}
			}
		};
		return shadingReader;
	}
	
	private XmlReader createStampReader() {
		XmlReader<Frame> stampReader = new AbstractXmlReader<Frame>(false) {
			public void xml2fdb(Project project, XMLStreamReader reader, Frame frame) throws XMLStreamException {
				assert("stamp".compareTo(reader.getLocalName()) == 0);
				Map<String, String> attributes = getAttributes(reader);
				String type = attributes.get("type");
				StampType stampType = StampType.mapXmlName(type);
				
				String strColor = attributes.get("color");
				String strHead = attributes.get("head");
				// Position and angle attributes are required; a missing one makes
				// Double.parseDouble throw.
				double x = Double.parseDouble(attributes.get("x"));
				double y = Double.parseDouble(attributes.get("y"));
				double theta = Double.parseDouble(attributes.get("theta"));
				String strSvg = attributes.get("svg");
				// -1 marks a stamp without svg; otherwise the stored value is the SVG constant's
				// ordinal, so reordering the SVG enum changes what a stored number refers to.
				int svg = -1;
				if(strSvg != null) {
					svg = SVG.valueOf(strSvg).ordinal();
				}
				
				XmlStampData stampData = new XmlStampData(x, y, theta, svg);
				Stencil stencil = createStencil(stampType.getStencilClass(), stampData);
				if(stencil != null) {
					setStencilBasics(stencil, strColor, strHead);
					frame.add(stencil);
				}
			}
		};
		return stampReader;
	}
	
	/**
	 * Looks up the writer registered for the class and lets it build the stencil from the parsed
	 * data; a missing writer throws XMLStreamException naming the class, while a null from
	 * createObject is left for the caller to skip.
	 */
	private Stencil createStencil(Class<? extends Stencil> stencilClass, Object data) throws XMLStreamException {
		StencilWriter stencilWriter = elementWriters.getWriter(stencilClass);
		if(stencilWriter != null) {
			Stencil stencil = (Stencil)stencilWriter.createObject(data);
			return stencil;
		}  else {
			throw new XMLStreamException(String.format("Could not find stencil writer. Stencil[%s]", stencilClass));
		}
	}
	
	/**
	 * Each value is applied only when present; a malformed color or head string throws from
	 * Color.decode or Short.parseShort and propagates to the caller.
	 */
	private void setStencilBasics(Stencil stencil, String color, String head) {
		if(color != null) {
			stencil.setColor(Color.decode(color));
		}
		if(head != null) {
			stencil.setHead(Short.parseShort(head));
		}
	}
}
