/*
 * Saves and loads the court shown in a frame as XML. fdb2xml wraps the court in a court element.
 * When the court is a BasketballCourt, it also writes a BasketballCourt element with version and
 * league attributes, then one child element per visible-rectangle value and display flag. xml2fdb
 * goes the other way through a reader tree that is built on first use. A court-level reader hands
 * the BasketballCourt element to a reader that creates the league's court and attaches it to the
 * frame, and one small reader per child element sets that child's value. setCourt must be called
 * before writing, and setFrame before reading.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.position.PropertyList;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.FIBACourt;
import com.wellarel.fastdraw.sport.basketball.court.FIBAOldCourt;
import com.wellarel.fastdraw.sport.basketball.court.HighSchoolCourt;
import com.wellarel.fastdraw.sport.basketball.court.NBAAdjustedCourt;
import com.wellarel.fastdraw.sport.basketball.court.NBACourt;
import com.wellarel.fastdraw.sport.basketball.court.NCAAMensCourt;
import com.wellarel.fastdraw.sport.basketball.court.NCAAWomensCourt;
import com.wellarel.fastdraw.sport.basketball.court.WNBACourt;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.SimpleXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Holds the court to write and the frame to read into; the element and attribute names below are
 * used by both the writer and the reader, so both sides of the format use the same names.
 */
class PlayCourt
extends TransformProjectBase
{
    /**
     * Name of the outer element, which fdb2xml writes even when there is no basketball court to
     * put inside it.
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
     * Attribute carrying the court's version; it is read back with Byte.parseByte, so the written
     * value must lie in -128..127.
     */
    public static final String VERSION = "version";

    /**
     * Court written by fdb2xml; a null or non-basketball Court gives a court element with no
     * content.
     */
    private Court court;
    /**
     * Frame that receives the newly read court; it must be set before xml2fdb, since doPreProcess
     * calls setCourt on it.
     */
    private Frame frame;

    /**
     * Reader tree built by getXmlReader on first use and reused for every later xml2fdb call; it
     * stores no frame, as the frame is passed in on each call.
     */
    private XmlReader xmlReader;

    public void setCourt(Court court) {
        this.court = court;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    /**
     * Raises the indentation for the court element's content and lowers it again before the
     * closing tag, so nested output lines up.
     */
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
        throws XMLStreamException
    {
        writer.writeStartElement(COURT);
        writer.incrementIndent();
        // The instanceof test is already false for null; only a basketball court produces content,
        // and any other court leaves the court element empty.
        if (court != null && court instanceof BasketballCourt) {
            BasketballCourt basketballCourt = (BasketballCourt) court;
            BasketballCourt.League league = basketballCourt.getLeague();
            Rectangle2D.Double visibleRect = basketballCourt.getVisibleRectangle();
            Boolean showGoal = basketballCourt.isShowGoal();
            Boolean showNoChargeArea = basketballCourt.isShowNoChargeArea();
            Boolean showLanes = basketballCourt.isShowLanes();
            Boolean showLaneMarkings = basketballCourt.isShowLaneMarkings();
            Boolean show3PtLine = basketballCourt.isShow3PtLine();
            Boolean showAdditionalLines = basketballCourt.isShowAdditionalLines();
            Boolean showMidcourtCircle = basketballCourt.isShowMidcourtCircle();
            Boolean foreCourt = basketballCourt.isForeCourt();
            Boolean backCourt = basketballCourt.isBackCourt();
            Boolean fullCourt = basketballCourt.isFullCourt();
            Boolean zoomOnGoal = basketballCourt.isZoomOnGoal();
            Boolean includeOOB = basketballCourt.isIncludeOOB();
            Boolean excludeEndOOB = basketballCourt.isExcludeEndOOB();
            Boolean excludeLeftOOB = basketballCourt.isExcludeLeftOOB();
            Boolean excludeRightOOB = basketballCourt.isExcludeRightOOB();

            // The start tag is written without a newline so that version and league can still
            // follow as attributes; StAX accepts attributes only before any content of the
            // element.
            writer.writeStartElementNoNewline(BASKETBALL_COURT);
            // Example: version 3 is written as "3", and the league as its enum constant name, such
            // as NBA, which League.valueOf maps back on reading.
            writer.writeAttribute(VERSION, String.valueOf(basketballCourt.getVersion()));
            writer.writeAttribute(LEAGUE, league.name());
            writer.writeNewline();
            writer.incrementIndent();
                // Each value becomes one child element whose name is the key of its reader in
                // createXmlReader; coordinates are written as doubles and flags as booleans.
                writer.writeSimpleElement(VISIBLE_RECT_X, visibleRect.x);
                writer.writeSimpleElement(VISIBLE_RECT_Y, visibleRect.y);
                writer.writeSimpleElement(VISIBLE_RECT_WIDTH, visibleRect.width);
                writer.writeSimpleElement(VISIBLE_RECT_HEIGHT, visibleRect.height);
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
            // Indentation is lowered before each end tag so the closing tag lines up with its
            // opening tag.
            writer.decrementIndent();
            writer.writeEndElement();
        }
        writer.decrementIndent();
        writer.writeEndElement();
    }

    /**
     * Reads a court element; the stream reader must be positioned on its start tag, which the
     * assertion checks when assertions are enabled.
     */
    public void xml2fdb(Project project, XMLStreamReader reader)
        throws XMLStreamException
    {
        assert COURT.compareTo(reader.getLocalName()) == 0 ;

        XmlReader xmlReader = getXmlReader();
        // The frame set by setFrame is handed down the reader tree, and it is the frame on which
        // the new court is set.
        xmlReader.xml2fdb(project, reader, frame);
    }

    private XmlReader getXmlReader() {
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }

        return xmlReader;
    }

    /**
     * Builds a three-level reader tree: the court reader maps BasketballCourt to a complex reader,
     * which maps each child element name to a reader that updates one value of the court created
     * in doPreProcess.
     */
    private XmlReader createXmlReader() {

        // Keys are the same names fdb2xml writes, and each reader asserts that it was given its
        // own element.
        Map<String, XmlReader<BasketballCourt>> mapBasketballCourtReader = new HashMap<>();
        mapBasketballCourtReader.put(VISIBLE_RECT_X, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert VISIBLE_RECT_X.compareTo(reader.getLocalName()) == 0;

                // next() moves from the start tag to its content; an empty element gives no
                // CHARACTERS event, so the value keeps the new court's default. Double.parseDouble
                // throws NumberFormatException on text that is not a number.
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    Rectangle2D.Double rect = basketballCourt.getVisibleRectangle();
                    // Only x is replaced; y, width and height are taken from the current
                    // rectangle. Example: rect (0, 0, 50, 94) and text 25 give (25, 0, 50, 94).
                    rect.setRect(Double.parseDouble(reader.getText()), rect.getY(), rect.getWidth(), rect.getHeight());
                }
            }
        });
        mapBasketballCourtReader.put(VISIBLE_RECT_Y, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert VISIBLE_RECT_Y.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    Rectangle2D.Double rect = basketballCourt.getVisibleRectangle();
                    // Replaces only y, keeping x, width and height.
                    rect.setRect(rect.getX(), Double.parseDouble(reader.getText()), rect.getWidth(), rect.getHeight());
                }
            }
        });
        mapBasketballCourtReader.put(VISIBLE_RECT_WIDTH, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert VISIBLE_RECT_WIDTH.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    Rectangle2D.Double rect = basketballCourt.getVisibleRectangle();
                    // Replaces only width. Example: rect (0, 0, 50, 94) and text 47 give (0, 0,
                    // 47, 94).
                    rect.setRect(rect.getX(), rect.getY(), Double.parseDouble(reader.getText()), rect.getHeight());
                }
            }
        });
        mapBasketballCourtReader.put(VISIBLE_RECT_HEIGHT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert VISIBLE_RECT_HEIGHT.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    Rectangle2D.Double rect = basketballCourt.getVisibleRectangle();
                    // Replaces only height, keeping x, y and width.
                    rect.setRect(rect.getX(), rect.getY(), rect.getWidth(), Double.parseDouble(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(SHOW_GOAL, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert SHOW_GOAL.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    // Boolean.parseBoolean gives true only for the text true in any letter case;
                    // any other text, including a misspelling, reads as false.
                    basketballCourt.setShowGoal(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(SHOW_NO_CHARGE_AREA, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert SHOW_NO_CHARGE_AREA.compareTo(reader.getLocalName()) == 0;

                // Same pattern as showGoal: an empty element keeps the default, and any text other
                // than true sets false.
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setShowNoChargeArea(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(SHOW_LANES, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert SHOW_LANES.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setShowLanes(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(SHOW_LANE_MARKINGS, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert SHOW_LANE_MARKINGS.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setShowLaneMarkings(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(SHOW_3PT_LINE, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert SHOW_3PT_LINE.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setShow3PtLine(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(SHOW_ADDITIONAL_LINES, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert SHOW_ADDITIONAL_LINES.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setShowAdditionalLines(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(SHOW_MID_COURT_CIRCLE, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert SHOW_MID_COURT_CIRCLE.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setShowMidcourtCircle(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(FORE_COURT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert FORE_COURT.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    // The fore-, back- and full-court flags are each read on their own, with the
                    // same parse rules as the other flags.
                    basketballCourt.setForeCourt(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(BACK_COURT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert BACK_COURT.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setBackCourt(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(FULL_COURT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert FULL_COURT.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setFullCourt(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(ZOOM_ON_GOAL, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert ZOOM_ON_GOAL.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setZoomOnGoal(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        // The out-of-bounds flags below follow the same pattern: one setter call per element, and
        // nothing changes when the element has no text.
        mapBasketballCourtReader.put(INCLUDE_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert INCLUDE_OOB.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setIncludeOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(EXCLUDE_END_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert EXCLUDE_END_OOB.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setExcludeEndOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(EXCLUDE_LEFT_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert EXCLUDE_LEFT_OOB.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setExcludeLeftOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });
        mapBasketballCourtReader.put(EXCLUDE_RIGHT_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt basketballCourt) throws XMLStreamException {
                assert EXCLUDE_RIGHT_OOB.compareTo(reader.getLocalName()) == 0;

                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    basketballCourt.setExcludeRightOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        // Reader for the BasketballCourt element; its doPreProcess returns the BasketballCourt
        // that the child readers, typed on BasketballCourt, fill in.
        ComplexXmlReader<Frame, BasketballCourt> basketballCourtReader
        = new ComplexXmlReader<Frame, BasketballCourt>(BASKETBALL_COURT, mapBasketballCourtReader, true) {
            @Override
            protected BasketballCourt doPreProcess(Project project, XMLStreamReader reader, Frame frame) throws XMLStreamException {
                // Attributes are read while the stream reader is still on the BasketballCourt
                // start tag.
                Map<String, String> attributes = getAttributes(reader);

                // A missing version attribute passes null to parseByte, which throws
                // NumberFormatException; so does a value outside -128..127.
                byte version = Byte.parseByte(attributes.get(VERSION));

                PropertyList<BasketballCourt.League> leagueList = BasketballCourt.LeagueList;
                // valueOf needs the exact constant name written by fdb2xml; an unknown name throws
                // IllegalArgumentException, and a missing attribute throws NullPointerException.
                BasketballCourt.League league = BasketballCourt.League.valueOf(attributes.get(LEAGUE));

                BasketballCourt basketballCourt = null;

                // Picks the court class for the league; a league constant with no case here leaves
                // basketballCourt null, and setVersion then throws NullPointerException.
                switch (league) {
                case NBA:
                    basketballCourt = new NBACourt();
                    break;
                case NBAAdjusted:
                    basketballCourt = new NBAAdjustedCourt();
                    break;
                case WNBA:
                    basketballCourt = new WNBACourt();
                    break;
                case FIBA:
                    basketballCourt = new FIBACourt();
                    break;
                case FIBAOld:
                    basketballCourt = new FIBAOldCourt();
                    break;
                case NCAAMens:
                    basketballCourt = new NCAAMensCourt();
                    break;
                case NCAAWomens:
                    basketballCourt = new NCAAWomensCourt();
                    break;
                case HighSchool:
                    basketballCourt = new HighSchoolCourt();
                    break;
                }
                basketballCourt.setVersion(version);

                // Attaches the new court to the frame passed to xml2fdb; the reader tree hands the
                // court to the frame only here.
                frame.setCourt(basketballCourt);

                return  basketballCourt;
            }
        };

        // Top level: the court element maps only BasketballCourt to a reader, and no other court
        // kind has a reader here.
        Map<String, XmlReader<Frame>> mapCourt = new HashMap<>();
        mapCourt.put(BASKETBALL_COURT, basketballCourtReader);
        SimpleXmlReader<Frame> courtReader = new SimpleXmlReader<Frame>(COURT, mapCourt, true);
        return courtReader;
    }
}
