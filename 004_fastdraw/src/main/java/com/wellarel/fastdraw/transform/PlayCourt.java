/*
 * Converts a play's court settings between the court model and a court XML element, in both
 * directions. fdb2xml takes the court given by setCourt and writes a court element. For a
 * BasketballCourt it adds one BasketballCourt child: its attributes hold the version and league,
 * and its child elements hold the visible rectangle and each display flag. xml2fdb passes the
 * stream to a reader tree that createXmlReader builds once. In that tree a court reader holds a
 * BasketballCourt reader, which picks a court subclass from the league attribute, attaches it to
 * the frame given by setFrame, and keeps one handler per child element to fill it in. setCourt
 * must be called before writing and setFrame before reading.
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

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class PlayCourt extends TransformProjectBase {

    /**
     * Each constant is both a name that fdb2xml writes and a key the reader handlers are
     * registered under, so renaming one changes the file format and older files no longer match
     * that handler.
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
     * Written from the court's version and parsed back with Byte.parseByte, so only values that
     * fit a byte, -128 to 127, can be read back.
     */
    public static final String VERSION = "version";


    /**
     * Source for fdb2xml, set through setCourt; reading never uses it.
     */
    private Court court;

    /**
     * Target for xml2fdb: the BasketballCourt reader attaches the court it builds to this frame,
     * so setFrame must run before reading a file that holds a BasketballCourt element, or
     * frame.setCourt meets a null frame.
     */
    private Frame frame;

    /**
     * Reader tree built on first use and then reused; it stores no frame itself, because the frame
     * is passed in on every xml2fdb call.
     */
    private XmlReader xmlReader;

    public void setCourt(Court court) {
        this.court = court;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    /**
     * Always writes the court element, and pairs each incrementIndent with a decrementIndent
     * before its end tag, so elements written after it keep their indentation.
     */
    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement(COURT);
        writer.incrementIndent();

        // A null court, or any court that is not a BasketballCourt, skips this block and leaves
        // the court element with no children.
        if(court != null && court instanceof BasketballCourt) {
            BasketballCourt basketBallCourt = (BasketballCourt)court;

            BasketballCourt.League league = basketBallCourt.getLeague();
            Rectangle2D.Double rect = basketBallCourt.getVisibleRectangle();

            // The flags are written as child element text and parsed back with
            // Boolean.parseBoolean, so only the text true, in any letter case, restores true.
            Boolean showGoal = basketBallCourt.isShowGoal();
            Boolean showNoChargeArea = basketBallCourt.isShowNoChargeArea();
            Boolean showLanes = basketBallCourt.isShowLanes();
            Boolean showLaneMarkings = basketBallCourt.isShowLaneMarkings();

            Boolean show3PtLine = basketBallCourt.isShow3PtLine();
            Boolean showAdditionalLines = basketBallCourt.isShowAdditionalLines();
            Boolean showMidCourtCircle = basketBallCourt.isShowMidcourtCircle();

            Boolean foreCourt = basketBallCourt.isForeCourt();
            Boolean backCourt = basketBallCourt.isBackCourt();
            Boolean fullCourt = basketBallCourt.isFullCourt();

            Boolean zoomOnGoal = basketBallCourt.isZoomOnGoal();

            Boolean includeOOB = basketBallCourt.isIncludeOOB();
            Boolean excludeEndOOB = basketBallCourt.isExcludeEndOOB();
            Boolean excludeLeftOOB = basketBallCourt.isExcludeLeftOOB();
            Boolean excludeRightOOB = basketBallCourt.isExcludeRightOOB();

            // The start tag is written without a newline so the two attributes land on the same
            // tag; writeNewline then ends the line before the indented children.
            writer.writeStartElementNoNewline(BASKETBALL_COURT);

            writer.writeAttribute(VERSION, String.valueOf(basketBallCourt.getVersion()));
            // The enum constant name is written so that doPreProcess can map it back with
            // League.valueOf; renaming a constant makes older files throw IllegalArgumentException
            // on reading. The literal must stay equal to LEAGUE.
            writer.writeAttribute("league", league.name());
            writer.writeNewline();

            writer.incrementIndent();

            // The rectangle values are read back with Double.parseDouble, so their text must be a
            // number Java can parse, or reading throws NumberFormatException.
            writer.writeSimpleElement(VISIBLE_RECT_X, rect.x);
            writer.writeSimpleElement(VISIBLE_RECT_Y, rect.y);
            writer.writeSimpleElement(VISIBLE_RECT_WIDTH, rect.width);
            writer.writeSimpleElement(VISIBLE_RECT_HEIGHT, rect.height);

            writer.writeSimpleElement(SHOW_GOAL, showGoal);
            writer.writeSimpleElement(SHOW_NO_CHARGE_AREA, showNoChargeArea);
            writer.writeSimpleElement(SHOW_LANES, showLanes);
            writer.writeSimpleElement(SHOW_LANE_MARKINGS, showLaneMarkings);

            writer.writeSimpleElement(SHOW_3PT_LINE, show3PtLine);
            writer.writeSimpleElement(SHOW_ADDITIONAL_LINES, showAdditionalLines);
            writer.writeSimpleElement(SHOW_MID_COURT_CIRCLE, showMidCourtCircle);

            // Fore, back and full court are three independent flags; neither side here checks that
            // only one of them is true.
            writer.writeSimpleElement(FORE_COURT, foreCourt);
            writer.writeSimpleElement(BACK_COURT, backCourt);
            writer.writeSimpleElement(FULL_COURT, fullCourt);

            writer.writeSimpleElement(ZOOM_ON_GOAL, zoomOnGoal);

            writer.writeSimpleElement(INCLUDE_OOB, includeOOB);
            writer.writeSimpleElement(EXCLUDE_END_OOB, excludeEndOOB);
            writer.writeSimpleElement(EXCLUDE_LEFT_OOB, excludeLeftOOB);
            writer.writeSimpleElement(EXCLUDE_RIGHT_OOB, excludeRightOOB);

            // Closes BasketballCourt at the inner indent level, before the outer close below ends
            // court.
            writer.decrementIndent();
            writer.writeEndElement();

        }

        writer.decrementIndent();
        writer.writeEndElement();

    }

    /**
     * Expects the reader on the court start tag; the assert checks this only when assertions are
     * enabled. The frame field is read on each call, so the cached reader tree always targets the
     * frame set most recently.
     */
    @Override
    public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
        assert COURT.compareTo(reader.getLocalName()) == 0;

        XmlReader xmlReader = getXmlReader();
        xmlReader.xml2fdb(project, reader, frame);
    }

    /**
     * Builds the reader tree once per PlayCourt and returns the same instance on later calls.
     */
    private XmlReader getXmlReader() {
        if(xmlReader == null) {
            xmlReader = createXmlReader();
        }

        return xmlReader;
    }

    /**
     * Builds a two-level tree: a court reader whose only entry maps BasketballCourt to a reader
     * that creates the court and owns one handler per child element name.
     */
    private XmlReader createXmlReader() {

        // Keyed by child element name; each handler asserts that the reader is on the element
        // matching its key, then sets one court property.
        Map<String, XmlReader<BasketballCourt>> mapBasketballCourtReader = new HashMap<String, XmlReader<BasketballCourt>>();

        mapBasketballCourtReader.put(VISIBLE_RECT_X, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert VISIBLE_RECT_X.compareTo(reader.getLocalName()) == 0;

                // next() moves from the start tag to its content. An empty element such as
                // <visibleRectX/> gives END_ELEMENT, so the value is left as the court subclass
                // set it; text that is not a number throws NumberFormatException.
                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    // The value is stored into the rectangle that getVisibleRectangle returns, so
                    // it reaches the court only if that is the court's own rectangle rather than a
                    // copy.
                    Rectangle2D.Double rect = court.getVisibleRectangle();
                    rect.x = Double.parseDouble(reader.getText());
                }
            }
        });

        mapBasketballCourtReader.put(VISIBLE_RECT_Y, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert VISIBLE_RECT_Y.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    Rectangle2D.Double rect = court.getVisibleRectangle();
                    rect.y = Double.parseDouble(reader.getText());
                }
            }
        });

        mapBasketballCourtReader.put(VISIBLE_RECT_WIDTH, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert VISIBLE_RECT_WIDTH.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    Rectangle2D.Double rect = court.getVisibleRectangle();
                    rect.width = Double.parseDouble(reader.getText());
                }
            }
        });

        // The y, width and height handlers follow the same pattern; each sets one field of the
        // visible rectangle, so a file missing one of them keeps that field's starting value.
        mapBasketballCourtReader.put(VISIBLE_RECT_HEIGHT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert VISIBLE_RECT_HEIGHT.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    Rectangle2D.Double rect = court.getVisibleRectangle();
                    rect.height = Double.parseDouble(reader.getText());
                }
            }
        });

        // Every Boolean handler follows this pattern: parseBoolean gives true only for the text
        // true in any case, so yes or 1 sets the flag to false, while an empty element leaves it
        // unchanged.
        mapBasketballCourtReader.put(SHOW_GOAL, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert SHOW_GOAL.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setShowGoal(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(SHOW_NO_CHARGE_AREA, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert SHOW_NO_CHARGE_AREA.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setShowNoChargeArea(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(SHOW_LANES, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert SHOW_LANES.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setShowLanes(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(SHOW_LANE_MARKINGS, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert SHOW_LANE_MARKINGS.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setShowLaneMarkings(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(SHOW_3PT_LINE, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert SHOW_3PT_LINE.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setShow3PtLine(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(SHOW_ADDITIONAL_LINES, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert SHOW_ADDITIONAL_LINES.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setShowAdditionalLines(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(SHOW_MID_COURT_CIRCLE, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert SHOW_MID_COURT_CIRCLE.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setShowMidcourtCircle(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(FORE_COURT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert FORE_COURT.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setForeCourt(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(BACK_COURT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert BACK_COURT.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setBackCourt(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(FULL_COURT, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert FULL_COURT.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setFullCourt(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(ZOOM_ON_GOAL, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert ZOOM_ON_GOAL.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setZoomOnGoal(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        // The out-of-bounds flags are also set one by one; here includeOOB does not clear or
        // override the three exclude flags.
        mapBasketballCourtReader.put(INCLUDE_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert INCLUDE_OOB.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setIncludeOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(EXCLUDE_END_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert EXCLUDE_END_OOB.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setExcludeEndOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(EXCLUDE_LEFT_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert EXCLUDE_LEFT_OOB.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setExcludeLeftOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        mapBasketballCourtReader.put(EXCLUDE_RIGHT_OOB, new AbstractXmlReader<BasketballCourt>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, BasketballCourt court) throws XMLStreamException {
                assert EXCLUDE_RIGHT_OOB.compareTo(reader.getLocalName()) == 0;

                if(reader.next() == XMLStreamConstants.CHARACTERS) {
                    court.setExcludeRightOOB(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        // Reader for the BasketballCourt element. doPreProcess builds the court from the tag's
        // attributes and returns it as the BasketballCourt type that the child handlers in the map
        // receive.
        ComplexXmlReader<Frame, BasketballCourt> basketballCourtReader
                = new ComplexXmlReader<Frame, BasketballCourt>("BasketballCourt", mapBasketballCourtReader, true) {
            @Override
            protected BasketballCourt doPreProcess(Project project, XMLStreamReader reader, Frame frame) throws XMLStreamException {

                Map<String, String> attributes = getAttributes(reader);
                // A missing version attribute gives null, and Byte.parseByte(null) throws
                // NumberFormatException, as does any value outside -128 to 127.
                byte version = Byte.parseByte(attributes.get(VERSION));

                PropertyList<BasketballCourt.League> leagueList = BasketballCourt.LeagueList;
                // valueOf needs the exact constant name that fdb2xml wrote, for example NCAAMens;
                // a missing attribute throws NullPointerException and an unknown name throws
                // IllegalArgumentException.
                BasketballCourt.League league = BasketballCourt.League.valueOf(attributes.get("league"));

                BasketballCourt court = null;
                // Each case creates the court subclass for that league. Only the version is set
                // here; the saved flags and the rectangle come from the child handlers.
                switch (league) {
                    case NBA:
                        court = new NBACourt();
                        break;
                    case NBAAdjusted:
                        court = new NBAAdjustedCourt();
                        break;
                    case WNBA:
                        court = new WNBACourt();
                        break;
                    case FIBA:
                        court = new FIBACourt();
                        break;
                    case FIBAOld:
                        court = new FIBAOldCourt();
                        break;
                    case NCAAMens:
                        court = new NCAAMensCourt();
                        break;
                    case NCAAWomens:
                        court = new NCAAWomensCourt();
                        break;
                    case HighSchool:
                        court = new HighSchoolCourt();
                        break;
                }

                // The version comes from the attribute, not from the subclass, so a court read
                // from a file keeps the version it was saved with.
                court.setVersion(version);
                frame.setCourt(court);

                return court;
            }
        };

        // Top-level map: the court element's only handled child is BasketballCourt, and other
        // child names have no handler here.
        Map<String, XmlReader<Frame>> mapCourt = new HashMap<String, XmlReader<Frame>>();
        mapCourt.put(BASKETBALL_COURT, basketballCourtReader);

        // The literal court must stay equal to COURT, the name that fdb2xml writes and xml2fdb
        // asserts.
        SimpleXmlReader<Frame> courtReader = new SimpleXmlReader<Frame>("court", mapCourt, true);
        return courtReader;
    }
}
