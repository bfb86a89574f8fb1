/*
 * Serializes a project's plays to a "plays" XML element and parses that element back into the
 * project's play list. Writing goes through fdb2xml, which emits each play's identifiers as
 * attributes and its scalar fields as child elements. It then passes the play to the shared flex
 * field, frame and coaching point helpers, in that order. Reading uses a reader tree built once
 * and cached: a plays reader supplies project.getPlays() as the target list, a play reader creates
 * and appends each Play, and a map of per-element readers fills in its fields. The helper objects
 * and the parsed modification date are instance state reused for every play in both directions.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** Converts between XML and FDB representations of Play objects */
class Plays extends TransformProjectBase {
    
    public static final String PLAYS = "plays";
    public static final String PLAY = "play";
    
    public static final String ID = "id";
    public static final String TEAM_ID = "teamId";
    public static final String SERIES_ID = "seriesId";
    
    public static final String ARCHIVE = "isArchive";
    public static final String VERSION = "version";
    public static final String BUILDING_BLOCK = "isBuildingBlock";
    public static final String SINGLE_COURT = "isSingleCourt";
    public static final String PLAY_NAME = "playName";
    public static final String PLAY_CREATION = "playCreation";
    public static final String PLAY_MODIFIED = "playModified";
    public static final String SEASON = "season";
    public static final String COLOR = "color";
    public static final String NOTES = "notes";
    public static final String DRMHASH = "dRMHash";
    public static final String AUTHOR_ID = "authorId";
    public static final String AUTHOR_NAME = "authorName";
    public static final String ORIGIN_ID = "originId";
    
    public static final String GENERATOR = "generator";
    public static final String GENERATOR_NAME = "name";
    public static final String GENERATOR_VERSION = "version";
        
    /**
     * Slot-to-ID map handed to the flex field helper for every play written; it stays null until
     * setFlexFieldSlot2IDMap is called, and only the writing path passes it on.
     */
    private Map<Integer,String> flexFieldSlot2IDMap;
    
    /**
     * One helper instance per sub-element, shared by all plays; because the instance is reused,
     * every use below first calls setPlay with the play currently being written or read.
     */
    private PlayFlexFields playFlexFields = new PlayFlexFields();
    private PlayFrames playFrames = new PlayFrames();
    private CoachingPoints coachingPoints = new CoachingPoints();
    /**
     * Most recent playModified value parsed by this instance; the play reader's post-processing
     * reapplies it once all of a play's child elements have been read.
     */
    private Date parsedLastModified = null;
    /**
     * Root of the reader tree, created on the first xml2fdb call through getXmlReader and reused
     * afterwards.
     */
    private XmlReader xmlReader;


    /** Converts all Plays of the Project to XML
     * 
     * @param project
     * @param writer
     * @throws javax.xml.stream.XMLStreamException
     */
    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
        // Delegates to the list overload with every play the project holds.
        fdb2xml(project, writer, project.getPlays());
    }
    
    /** Converts the specified "single" Play to XML
     * 
     * @param project
     * @param writer
     * @param play
     * @throws javax.xml.stream.XMLStreamException
     */
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer, Play play) throws XMLStreamException {
        // Wraps the single play in a one-element list, so the output still has the plays wrapper
        // around it, just like a full export that holds one play.
        List<Play> plays = new ArrayList<Play>();
        plays.add(play);
        fdb2xml(project, writer, plays);
    }
    
    /** Converts the specified Plays to XML.
     *  The Project is passed on to the subordinate elements of each Play.
     *  A null or empty list is written as an empty plays element.
     * 
     * @param project
     * @param writer
     * @param plays
     * @throws javax.xml.stream.XMLStreamException
     */
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer, List<Play> plays) throws XMLStreamException {
        // Null and empty lists both produce a lone empty plays element, so a reader always finds
        // the wrapper.
        if (plays == null || plays.isEmpty()) {
            writer.writeEmptyElement(PLAYS);
            
        } else {
            writer.writeStartElement(PLAYS);
            // Children of plays are indented one level; the matching decrementIndent follows the
            // loop.
            writer.incrementIndent();
            
            // Counts only plays written without an exception; it drives the flush and progress
            // intervals below and labels error messages.
            int playCounter = 0;
            for (Play play : plays) {
                // Declared outside the try so the catch block can name the failing play; it is
                // still null if the failure came before getName ran.
                String playName = null;
                // Each play is isolated in its own try block: an exception is logged and the loop
                // moves on; elements already opened for that play are closed, so the output may
                // hold a partial play element but the next play does not nest inside it.
                int depth = writer.getDepth();
                // Depth and indent are recorded before any output for this play, so the catch
                // block can unwind to exactly this point.
                int indent = writer.getIndent();
                try {
                    String id = play.getUUID();
                    // A play with no team or series gets an empty id, which the reader resolves to
                    // no label, as an absent name or note is written as an empty element.
                    String teamId = play.getTeam() == null ? "" : play.getTeam().getUUID();
                    String seriesId = play.getSeries() == null ? "" : play.getSeries().getUUID();

                    Boolean archive = play.isArchive();
                    byte version = play.getVersion();
                    Boolean buildingBlock = play.isBuildingBlock();
                    Boolean singleCourt = play.isSingleCourt();
                    playName = play.getName();
                    Date created = play.getCreated();
                    Date modified = play.getModified();
                    int season = play.getSeason();
                    Color color = play.getColor();                
                    String notes = play.getNotes();
                    String dRMHash = play.getDRMHash();
                    String authorId = play.getAuthorId();
                    String authorName = play.getAuthorName();
                    String originId = play.getOriginId();

                    String generator = play.getGenerator();
                    String generatorVersion = play.getGeneratorVersion();

                    // open PLAY element
                    writer.writeStartElementNoNewline(PLAY);

                    // ID attributes
                    writer.writeAttribute(ID, id);
                    // Team and series are written as UUID attributes; on reading they are looked
                    // up again through the project's team and series sets.
                    writer.writeAttribute(TEAM_ID, teamId);
                    writer.writeAttribute(SERIES_ID, seriesId);
                    writer.writeNewline();
                    writer.incrementIndent();

                    // scalar element fields
                    writer.writeSimpleElement(ARCHIVE, archive);
                    // version is a byte, so the reader's Byte.parseByte receives a value in -128
                    // to 127.
                    writer.writeSimpleElement(VERSION, version);
                    writer.writeSimpleElement(BUILDING_BLOCK, buildingBlock);
                    writer.writeSimpleElement(SINGLE_COURT, singleCourt);
                    writer.writeSimpleElement(PLAY_NAME, playName);
                    // Dates are stored as milliseconds since the epoch and rebuilt by the reader
                    // with new Date(Long.parseLong(text)). created, modified and color must be
                    // non-null here, because getTime or getRGB on null throws and sends the play
                    // to the catch block.
                    writer.writeSimpleElement(PLAY_CREATION, created.getTime());
                    writer.writeSimpleElement(PLAY_MODIFIED, modified.getTime());
                    writer.writeSimpleElement(SEASON, season);
                    // getRGB packs alpha into the top byte, so an opaque red is written as -65536
                    // (0xFFFF0000); the reader's Color.decode turns that back into an opaque red.
                    writer.writeSimpleElement(COLOR, color.getRGB());
                    writer.writeSimpleCDataElement(NOTES, notes);
                    writer.writeSimpleElement(DRMHASH, dRMHash);
                    writer.writeSimpleElement(AUTHOR_ID, authorId);
                    writer.writeSimpleElement(AUTHOR_NAME, authorName);
                    writer.writeSimpleElement(ORIGIN_ID, originId);
                    
                    // simple composed elements
                    // Generator
                    writer.writeStartElementNoNewline(GENERATOR);
                    // The generator is a childless element carrying only name and version
                    // attributes; its reader matches those attribute names case-insensitively.
                    writer.writeAttribute(GENERATOR_NAME, generator);
                    writer.writeAttribute(GENERATOR_VERSION, generatorVersion);
                    writer.writeEndElement();
                    writer.writeNewline();

                    // Step through Plays elements
                    // Flex Fields
                    playFlexFields.setPlay(play);
                    // Both setters run before each play's flex fields are written, so the helper
                    // always uses the map this class currently holds.
                    playFlexFields.setFlexFieldSlot2IDMap(flexFieldSlot2IDMap);
                    playFlexFields.fdb2xml(project, writer);
                    
                    // Play Frames
                    playFrames.setPlay(play);
                    playFrames.fdb2xml(project, writer);

                    // Coaching Points
                    DataTree cpData = play.getPlayData("coachingpoints");
                    // The coaching points element is written only when the play carries a
                    // "coachingpoints" data tree; otherwise it is omitted, and on reading the
                    // coaching point helper is never invoked for that play.
                    if (cpData != null) {
                        coachingPoints.setPlay(play);
                        coachingPoints.fdb2xml(project, writer);
                    }

                    writer.decrementIndent();
                    writer.writeEndElement(); // closes Play Element

                    playCounter++;
                    // Flushes after every 5000th successfully written play, for example at 5000
                    // and 10000 when there are 12000, so buffered output is pushed out during long
                    // exports.
                    if ((playCounter % 5000) == 0) {
                        log(Level.FINE, "Intermediate Flushing writer");
                        writer.flush();
                    }
                    
                    // give a progress indication
                    if ((playCounter % 1000) == 0 || playCounter >= plays.size()) {
                        // Logs at every 1000th play and once more when the counter reaches the
                        // list size; with 2500 plays that is 1000, 2000 and 2500.
                        log(Level.INFO, String.format("Processed %s out of %s plays", playCounter, plays.size()));
                    }
                } catch (Exception e) {
                    // playCounter here is the number of plays written before this one failed.
                    log(Level.SEVERE, String.format("Error on Play %s (%s)", playCounter, playName));
                    // need to report this!
                    while (writer.getDepth() > depth)
                        writer.writeEndElement();
                    // Indent is tracked separately from element depth (the normal path calls
                    // decrementIndent itself before closing), so it is restored to the saved value
                    // as well.
                    writer.setIndent(indent);
                }
                
            } // plays
            
            // Undoes the incrementIndent made right after opening plays, before that element is
            // closed.
            writer.decrementIndent();
            writer.writeEndElement(); // plays
        }
    }

    /** Converts the given XML for Plays into a representation in the FDB
     * 
     * @param project
     * @param reader
     */
    @Override
    public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
        // Parsing starts from the cached root reader; the null user data is not used, because the
        // root's pre-processing supplies the project's play list itself.
        getXmlReader().xml2fdb(project, reader, null);
    }
    
    private XmlReader getXmlReader() {
        // Built on first use and then reused; the readers it holds refer to this instance's shared
        // helpers and to parsedLastModified.
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }
    
    /**
     * Builds a two-level reader tree: leaf readers keyed by child element name, a play reader that
     * dispatches to them, and a plays reader that maps the play element to the play reader. The
     * scalar keys are the same constants fdb2xml uses as element names, which keeps writing and
     * reading in step.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private XmlReader createXmlReader() {
        // define the rules for plays
        
        Map<String, XmlReader<Play>> playMap = new HashMap<String, XmlReader<Play>>();
        
        playMap.put(ARCHIVE, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert ARCHIVE.compareTo(reader.getLocalName()) == 0;
                // Each leaf reader advances one event and sets the field only if that event is
                // text; an empty element such as <isArchive/> yields END_ELEMENT instead and
                // leaves the value the new Play started with.
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    // Boolean.parseBoolean never throws: anything other than "true", ignoring
                    // case, becomes false; "yes", for example, gives false.
                    play.setArchive(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        playMap.put(VERSION, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert VERSION.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    // Byte.parseByte throws NumberFormatException for non-numeric text or values
                    // outside -128 to 127, and nothing in this reader catches it.
                    play.setVersion(Byte.parseByte(reader.getText()));
                }
            }
        });

        playMap.put(BUILDING_BLOCK, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert BUILDING_BLOCK.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    play.setBuildingBlock(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        playMap.put(SINGLE_COURT, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert SINGLE_COURT.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    play.setSingleCourt(Boolean.parseBoolean(reader.getText()));
                }
            }
        });

        playMap.put(PLAY_NAME, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert PLAY_NAME.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    play.setName(reader.getText());
                }
            }
        });

        playMap.put(PLAY_CREATION, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert PLAY_CREATION.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    // Text is milliseconds since the epoch, as fdb2xml writes it; "86400000", for
                    // example, gives a Date one day after the epoch.
                    play.setCreated(new Date(Long.parseLong(reader.getText())));
                }
            }
        });

        playMap.put(PLAY_MODIFIED, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert PLAY_MODIFIED.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    // The parsed date is also kept in parsedLastModified so doPostProcess can set
                    // it again after the remaining child elements have been read.
                    parsedLastModified = new Date(Long.parseLong(reader.getText()));
                    play.setModified(parsedLastModified);
                }
            }
        });

        playMap.put(SEASON, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert SEASON.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    play.setSeason(Integer.parseInt(reader.getText()));
                }
            }
        });

        playMap.put(COLOR, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert COLOR.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    // Color.decode accepts the signed decimal that getRGB produced as well as hex
                    // forms such as "#FF0000"; the resulting color is always opaque.
                    play.setColor(Color.decode(reader.getText()));
                }
            }
        });

        playMap.put(NOTES, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert NOTES.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    play.setNotes(reader.getText());
                }
            }
        });

        playMap.put(DRMHASH, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert DRMHASH.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    play.setDRMHash(reader.getText());
                }
            }
        });

        playMap.put(AUTHOR_ID, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert AUTHOR_ID.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    play.setAuthorId(reader.getText());
                }
            }
        });

        playMap.put(AUTHOR_NAME, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert AUTHOR_NAME.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    play.setAuthorName(reader.getText());
                }
            }
        });

        playMap.put(ORIGIN_ID, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert ORIGIN_ID.compareTo(reader.getLocalName()) == 0;
                if (reader.next() == XMLStreamReader.CHARACTERS) {
                    play.setOriginId(reader.getText());
                }
            }
        });

        playMap.put(GENERATOR, new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert GENERATOR.compareTo(reader.getLocalName()) == 0;
                // Loops over every attribute of the generator element; attributes other than name
                // and version are ignored, and a missing one leaves that generator field of the
                // play unchanged.
                for (int i = 0; i <= reader.getAttributeCount() - 1; ++i) {
                    // For attributes without a namespace, as fdb2xml writes them, the QName's
                    // toString is just the local name.
                    String name = reader.getAttributeName(i).toString();
                    if (name.equalsIgnoreCase(GENERATOR_NAME)) {
                        play.setGenerator(reader.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase(GENERATOR_VERSION)) {
                        play.setGeneratorVersion(reader.getAttributeValue(i));
                    }
                }
            }
        });

        playMap.put("flexFields", new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert "flexFields".compareTo(reader.getLocalName()) == 0;
                // The shared helper is pointed at the play now being parsed before it reads that
                // play's flex field sub-elements.
                playFlexFields.setPlay(play);
                playFlexFields.xml2fdb(project, reader);
            }
        });
        
        playMap.put("frames", new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert "frames".compareTo(reader.getLocalName()) == 0;
                playFrames.setPlay(play); // note that frames are expected in order
                playFrames.xml2fdb(project, reader);
            }
        });

        playMap.put("coachingPoints", new AbstractXmlReader<Play>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader, Play play) throws XMLStreamException {
                assert "coachingPoints".compareTo(reader.getLocalName()) == 0;
                coachingPoints.setPlay(play);
                coachingPoints.xml2fdb(project, reader);
            }
        });

        // create the element reader for Plays
        ComplexXmlReader<List<Play>, Play> playReader = new ComplexXmlReader<List<Play>, Play>(PLAY, playMap, false) {
            // Runs at each play start element, before its children: it builds the Play from the
            // id, teamId and seriesId attributes and appends it to the list at once, so the play
            // is already in the list while its children are read.
            @Override
            protected Play doPreProcess(Project project, XMLStreamReader reader, List<Play> plays) throws XMLStreamException {
                Play play = new Play(project, false);
                
                Map<String, String> attributes = getAttributes(reader);
                play.setUUID(attributes.get(ID));
                // Only teams and series already present in the project's sets can be found by
                // these lookups.
                play.setTeam(project.getTeamSet().getByUUID(attributes.get(TEAM_ID)));
                play.setSeries(project.getSeriesSet().getByUUID(attributes.get(SERIES_ID)));
                
                // add to master list
                plays.add(play);
                return play;
            }

            // Runs after all of a play's child elements, so the parsed modification time overrides
            // any change to the modified date made while later children were read; the null check
            // covers the case where no playModified has been parsed yet.
            @Override
            protected void doPostProcess(Project project, XMLStreamReader reader, Play play) {
                if (parsedLastModified != null) {
                    play.setModified(parsedLastModified);
                }
            }            

        };
        
        Map<String, XmlReader<List<Play>>> playsMap = new HashMap<String, XmlReader<List<Play>>>();
        // The plays reader handles only play children; its pre-processing returns the project's
        // own list, so parsed plays are appended to whatever the project already holds.
        playsMap.put(PLAY, playReader);

        // create the parent XML reader
        ComplexXmlReader<Object, List<Play>> playsReader = new ComplexXmlReader<Object, List<Play>>(PLAYS, playsMap, true) {
            @Override
            protected List<Play> doPreProcess(Project project, XMLStreamReader reader, Object userData) throws XMLStreamException {
                return project.getPlays();
            }
        };
        return playsReader;
    }

    /**
     * Sets the Flex Field slot-to-ID mapping that is passed on to the Flex
     * Fields of each play.
     * 
     * @param flexFieldSlot2IDMap the mapping for backwards compatibility
     */
    public void setFlexFieldSlot2IDMap(Map<Integer, String> flexFieldSlot2IDMap) {
        // Stored as given, not copied; since the map is read once per play in fdb2xml, it applies
        // from the next play written.
        this.flexFieldSlot2IDMap = flexFieldSlot2IDMap;
    }

    /**
     * Returns the Flex Field backwards compatibility map that was passed with
     * setFlexFieldSlot2IDMap
     * 
     * @return mapping for backwards compatibility
     */
    public Map<Integer, String> getFlexFieldSlot2IDMap() {
        return flexFieldSlot2IDMap;
    }

    /** Provides a representation of a Play in XML.
     * 
     * @param play
     * @return with the information from the play in XML, or null on error
     */
    public String getXml(Play play) {
        // Stays null unless every step, including the conversion back to a String, succeeds.
        String xml =  null;
        
        try {
            // Everything is written to an in-memory buffer as UTF-8; the same charset is named in
            // the XML declaration and used to decode the bytes back into a String.
            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            
            XMLSimpleStreamWriter writer = new XMLSimpleStreamWriter(factory.createXMLStreamWriter(outputStream, "UTF-8"));
            
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeNewline();
            
            // use the single instance of Plays as a helper method, without a project
            fdb2xml(null, writer, play);
            // Failures inside one play are logged and swallowed by fdb2xml, so they give a
            // document with an incomplete or missing play element rather than a null result; null
            // comes only from errors outside that loop, such as creating the writer or decoding
            // the bytes.
            writer.writeEndDocument();
            writer.flush();
            
            xml = new String(outputStream.toByteArray(), "UTF-8");
            
        } catch (Exception e) {
            // return null on error
        }
        return xml;
    }

}
