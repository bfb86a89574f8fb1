/*
 * Converts a frame's court settings to and from an XML "court" element. fdb2xml writes that
 * element from the court given to setCourt; only a BasketballCourt gets content, as a nested
 * element carrying version and league attributes plus one child per visible-rectangle coordinate
 * and display flag. xml2fdb passes the stream to a reader tree that is built once: a
 * SimpleXmlReader for court dispatches to a ComplexXmlReader for BasketballCourt. That reader
 * creates the court from its attributes, attaches it to the frame and routes each child element by
 * name to a small reader that sets one property. setCourt must be called before writing, and
 * setFrame before reading.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.position.PropertyList;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtFactory;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.SimpleXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Holds three pieces of per-instance state: the court to write, the frame that receives a court
 * that is read, and the cached reader tree.
 */
class PlayCourt extends TransformProjectBase {

    /**
     * These names are used both by the writer and by the reader map keys, so changing one changes
     * the file format on both sides and breaks files already written.
     */
    public static final String COURT = "court";
    public static final String BASKETBALL_COURT = "BasketballCourt";
    public static final String LEAGUE = "league";
    public static final String VISIBLE_RECT_X = "visibleRectX";
    public static final String VISIBLE_RECT_Y = "visibleRectY";
    public static final String VISIBLE_RECT_WIDTH = "visibleRectWidth";
    public static final String VISIBLE_RECT_HEIGHT = "visibleRectHeight";
    public static final String SHOW_GOAL = "showGoal";
    public static final String SHOW_NO_CHARGE_AREA = "showNoChargeArea";
    public static final String SHOW_LANES = "showLanes";
    public static final String SHOW_LANE_MARKINGS = "showLaneMarkings";
    public static final String SHOW_3PT_LINE = "show3PtLine";
    public static final String SHOW_ADDITIONAL_LINES = "showAdditionalLines";
    public static final String SHOW_MID_COURT_CIRCLE = "showMidcourtCircle";
    public static final String FORE_COURT = "foreCourt";
    public static final String BACK_COURT = "backCourt";
    public static final String FULL_COURT = "fullCourt";
    public static final String ZOOM_ON_GOAL = "zoomOnGoal";
    public static final String INCLUDE_OOB = "includeOOB";
    public static final String EXCLUDE_END_OOB = "excludeEndOOB";
    public static final String EXCLUDE_LEFT_OOB = "excludeLeftOOB";
    public static final String EXCLUDE_RIGHT_OOB = "excludeRightOOB";
    /**
     * Written as an attribute of the BasketballCourt element and parsed back with Byte.parseByte,
     * so the value must fit in a byte, -128 to 127.
     */
    public static final String VERSION = "version";
    
    /**
     * A null court or any court that is not a BasketballCourt makes fdb2xml write an empty court
     * element.
     */
    private Court court;
    /**
     * Passed to the reader tree on each xml2fdb call; the BasketballCourt reader calls setCourt on
     * it with the newly built court.
     */
    private Frame frame;
    
    /**
     * Built on first use by createXmlReader and reused afterwards; the frame is not stored in the
     * tree but passed in on every call.
     */
    private XmlReader xmlReader;
    
    public void setCourt(Court court) {
        this.court = court;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }
    
    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
            throws XMLStreamException {
        writer.writeStartElement(COURT);
        // Paired with the decrementIndent before the final writeEndElement, so the court element
        // is closed and the indent restored even when nothing is written inside it.
        writer.incrementIndent();

        // Only basketball courts have a serialised form; for every other case the court element
        // stays empty.
        if (court != null && court instanceof BasketballCourt) {
            BasketballCourt basketball = (BasketballCourt) court;

            BasketballCourt.League league = basketball.getLeague();
            Rectangle2D.Double vis = basketball.getVisibleRectangle();
            // The getters return boxed Booleans and booleanValue is called on each below, so each
            // must be non-null when the court is written.
            Boolean showGoal = basketball.isShowGoal();
            Boolean showNoChargeArea = basketball.isShowNoChargeArea();
            Boolean showLanes = basketball.isShowLanes();
            Boolean showLaneMarkings = basketball.isShowLaneMarkings();
            Boolean show3PtLine = basketball.isShow3PtLine();
            Boolean showAdditionalLines = basketball.isShowAdditionalLines();
            Boolean showMidcourtCircle = basketball.isShowMidcourtCircle();

            Boolean foreCourt = basketball.isForeCourt();
            Boolean backCourt = basketball.isBackCourt();
            Boolean fullCourt = basketball.isFullCourt();
            Boolean zoomOnGoal = basketball.isZoomOnGoal();

            Boolean includeOOB = basketball.isIncludeOOB();
            Boolean excludeEndOOB = basketball.isExcludeEndOOB();
            Boolean excludeLeftOOB = basketball.isExcludeLeftOOB();
            Boolean excludeRightOOB = basketball.isExcludeRightOOB();

            // The attributes are written before writeNewline because they belong to the start tag
            // that is still open.
            writer.writeStartElementNoNewline(BASKETBALL_COURT);
            // Read back with Byte.parseByte; for example version 3 is written as "3" and restored
            // as byte 3.
            writer.writeAttribute(VERSION, String.valueOf(basketball.getVersion()));
            // Stored as the enum constant's name and restored with League.valueOf, so renaming a
            // League constant makes earlier files fail to load.
            writer.writeAttribute(LEAGUE, league.name());
            writer.writeNewline();
            writer.incrementIndent();

            // The rectangle is written as four separate doubles; each one is restored by its own
            // reader, which parses it with Double.parseDouble.
            writer.writeSimpleElement(VISIBLE_RECT_X, vis.x);
            writer.writeSimpleElement(VISIBLE_RECT_Y, vis.y);
            writer.writeSimpleElement(VISIBLE_RECT_WIDTH, vis.width);
            writer.writeSimpleElement(VISIBLE_RECT_HEIGHT, vis.height);
            // The order of these children does not matter when reading, because the reader looks
            // each one up by element name.
            writer.writeSimpleElement(SHOW_GOAL, showGoal.booleanValue());
            writer.writeSimpleElement(SHOW_NO_CHARGE_AREA, showNoChargeArea.booleanValue());
            writer.writeSimpleElement(SHOW_LANES, showLanes.booleanValue());
            writer.writeSimpleElement(SHOW_LANE_MARKINGS, showLaneMarkings.booleanValue());
            writer.writeSimpleElement(SHOW_3PT_LINE, show3PtLine.booleanValue());
            writer.writeSimpleElement(SHOW_ADDITIONAL_LINES, showAdditionalLines.booleanValue());
            writer.writeSimpleElement(SHOW_MID_COURT_CIRCLE, showMidcourtCircle.booleanValue());
            writer.writeSimpleElement(FORE_COURT, foreCourt.booleanValue());
            writer.writeSimpleElement(BACK_COURT, backCourt.booleanValue());
            writer.writeSimpleElement(FULL_COURT, fullCourt.booleanValue());
            writer.writeSimpleElement(ZOOM_ON_GOAL, zoomOnGoal.booleanValue());
            writer.writeSimpleElement(INCLUDE_OOB, includeOOB.booleanValue());
            writer.writeSimpleElement(EXCLUDE_END_OOB, excludeEndOOB.booleanValue());
            writer.writeSimpleElement(EXCLUDE_LEFT_OOB, excludeLeftOOB.booleanValue());
            writer.writeSimpleElement(EXCLUDE_RIGHT_OOB, excludeRightOOB.booleanValue());

            // Closes BasketballCourt and undoes its indent before the outer court element is
            // closed below.
            writer.decrementIndent();
            writer.writeEndElement();
        }

        writer.decrementIndent();
        writer.writeEndElement();
    }
    
    @Override
    public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
        // Precondition: the stream is on the court start element. The check runs only when
        // assertions are enabled.
        assert COURT.compareTo(reader.getLocalName()) == 0;
       
        // The local variable shadows the field; getXmlReader builds the tree on the first call
        // only.
        XmlReader xmlReader = getXmlReader();
        // Uses the current frame field, so setFrame must be called before each read; with a null
        // frame, doPreProcess would fail when it calls frame.setCourt.
        xmlReader.xml2fdb(project, reader, frame);
    }
    
    /**
     * Lazy accessor; the tree depends on no per-call state, so one instance serves every later
     * read.
     */
    private XmlReader getXmlReader() {
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }
        
        return xmlReader;
    }
    
    /**
     * Builds the tree bottom-up: the per-property readers, then the BasketballCourt reader that
     * owns them, then the court reader that owns that.
     */
    private XmlReader createXmlReader() {
        XmlReader xmlReader;

        ComplexXmlReader basketballCourtReader;
        SimpleXmlReader courtReader;

        // Maps each child element's local name to the reader that handles it; the key must match
        // what fdb2xml writes.
        Map<String, XmlReader<BasketballCourt>> mapBasketballCourtReader = new HashMap<>();

        // Advances one event past the start tag; if that event is text, it is parsed into x. An
        // empty element such as <visibleRectX/> yields END_ELEMENT and leaves x unchanged, and
        // non-numeric text makes Double.parseDouble throw NumberFormatException.
        mapBasketballCourtReader.put(VISIBLE_RECT_X, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert VISIBLE_RECT_X.compareTo(reader.getLocalName()) == 0;
                
                // Only this one CHARACTERS event is read with getText; text a parser delivers in
                // several events is not joined here.
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    // The value is set on the rectangle object that getVisibleRectangle returns.
                    Rectangle2D.Double rect = t.getVisibleRectangle();
                    rect.x = Double.parseDouble(reader.getText());
                }
            }
        });
        
        // Same pattern as visibleRectX, setting the rectangle's y.
        mapBasketballCourtReader.put(VISIBLE_RECT_Y, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert VISIBLE_RECT_Y.compareTo(reader.getLocalName()) == 0;
                
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    Rectangle2D.Double rect = t.getVisibleRectangle();
                    rect.y = Double.parseDouble(reader.getText());
                }
            }
        });
        
        // Same pattern, setting width; text such as "94.0" becomes 94.0.
        mapBasketballCourtReader.put(VISIBLE_RECT_WIDTH, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert VISIBLE_RECT_WIDTH.compareTo(reader.getLocalName()) == 0;
                
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    Rectangle2D.Double rect = t.getVisibleRectangle();
                    rect.width = Double.parseDouble(reader.getText());
                }
            }
        });
        
        // Same pattern, setting height.
        mapBasketballCourtReader.put(VISIBLE_RECT_HEIGHT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert VISIBLE_RECT_HEIGHT.compareTo(reader.getLocalName()) == 0;
                
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    Rectangle2D.Double rect = t.getVisibleRectangle();
                    rect.height = Double.parseDouble(reader.getText());
                }
            }
        });
        
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
        // such as "1" or "yes", gives false and throws nothing.
        mapBasketballCourtReader.put(SHOW_GOAL, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert SHOW_GOAL.compareTo(reader.getLocalName()) == 0;
                
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setShowGoal(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        
        // Same text-to-flag pattern as showGoal, applied to the no-charge-area flag.
        mapBasketballCourtReader.put(SHOW_NO_CHARGE_AREA, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert SHOW_NO_CHARGE_AREA.compareTo(reader.getLocalName()) == 0;
                
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setShowNoChargeArea(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        // Same pattern, for the lanes flag.
        mapBasketballCourtReader.put(SHOW_LANES, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert SHOW_LANES.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setShowLanes(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        // Same pattern, for the lane-markings flag.
        mapBasketballCourtReader.put(SHOW_LANE_MARKINGS, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert SHOW_LANE_MARKINGS.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setShowLaneMarkings(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        // Same pattern, for the three-point-line flag.
        mapBasketballCourtReader.put(SHOW_3PT_LINE, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert SHOW_3PT_LINE.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setShow3PtLine(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        // Same pattern, for the additional-lines flag.
        mapBasketballCourtReader.put(SHOW_ADDITIONAL_LINES, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert SHOW_ADDITIONAL_LINES.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setShowAdditionalLines(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        // Same pattern, for the midcourt-circle flag.
        mapBasketballCourtReader.put(SHOW_MID_COURT_CIRCLE, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert SHOW_MID_COURT_CIRCLE.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setShowMidcourtCircle(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        // Same pattern; foreCourt, backCourt, fullCourt and zoomOnGoal are each restored
        // independently, with no check between them here.
        mapBasketballCourtReader.put(FORE_COURT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert FORE_COURT.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setForeCourt(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        mapBasketballCourtReader.put(BACK_COURT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert BACK_COURT.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setBackCourt(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        // Same pattern, for fullCourt.
        mapBasketballCourtReader.put(FULL_COURT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert FULL_COURT.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setFullCourt(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        // Same pattern, for zoomOnGoal.
        mapBasketballCourtReader.put(ZOOM_ON_GOAL, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert ZOOM_ON_GOAL.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setZoomOnGoal(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        // Same pattern; the out-of-bounds include and exclude flags are also each set
        // independently.
        mapBasketballCourtReader.put(INCLUDE_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert INCLUDE_OOB.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setIncludeOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        mapBasketballCourtReader.put(EXCLUDE_END_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert EXCLUDE_END_OOB.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setExcludeEndOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        mapBasketballCourtReader.put(EXCLUDE_LEFT_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert EXCLUDE_LEFT_OOB.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setExcludeLeftOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
                
        // Last entry; each element name written by fdb2xml now has a reader in the map.
        mapBasketballCourtReader.put(EXCLUDE_RIGHT_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt t) throws XMLStreamException {
                assert EXCLUDE_RIGHT_OOB.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    t.setExcludeRightOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        // doPreProcess runs on the BasketballCourt start element. The court it returns is the
        // object the map's child readers receive as their third argument.
        basketballCourtReader = 
                new ComplexXmlReader<Frame, BasketballCourt>(BASKETBALL_COURT, mapBasketballCourtReader, true) {
            @Override
            protected BasketballCourt doPreProcess(Project project, XMLStreamReader reader, Frame frame)
                    throws XMLStreamException {
                BasketballCourt basketballCourt;
                
                // Attributes must be read now, while the stream is still on the start element.
                Map<String, String> attributes = getAttributes(reader);

                // A missing version attribute or an out-of-range value such as "200" makes
                // Byte.parseByte throw NumberFormatException.
                byte version = Byte.parseByte(attributes.get(VERSION));
                PropertyList<BasketballCourt.League> leagueList = BasketballCourt.LeagueList;
                // An unknown league name makes valueOf throw IllegalArgumentException, and a
                // missing attribute makes it throw NullPointerException.
                BasketballCourt.League league = BasketballCourt.League.valueOf(attributes.get(LEAGUE));
                
                // The factory supplies the league's defaults; the file's version then replaces the
                // court's version, and the child elements overwrite properties one by one.
                basketballCourt = new BasketballCourtFactory().create(league);
                basketballCourt.setVersion(version);
                // The court is attached to the frame before its children are read, so the frame
                // holds it while its properties are still being filled in.
                frame.setCourt(basketballCourt);
                
                return basketballCourt;
            }
        };

        // The court element has only one child type; the map is keyed by the same element name
        // that fdb2xml writes.
        Map<String, XmlReader<Frame>> mapCourt = new HashMap<>();
        mapCourt.put(BASKETBALL_COURT, basketballCourtReader);

        // The root of the tree; xml2fdb passes the stream to it while it is positioned on the
        // court element.
        courtReader = new SimpleXmlReader<Frame>(COURT, mapCourt, true);
        
        // Stores the tree in the field as well as returning it; getXmlReader then assigns the same
        // object again.
        xmlReader = courtReader;
        return xmlReader;
    }
}
