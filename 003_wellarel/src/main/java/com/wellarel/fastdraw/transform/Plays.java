/*
 * Converts plays between in-memory Play objects and a <plays> XML element, in both directions.
 * Writing walks each play, puts its identity in attributes and its scalar fields in child
 * elements, then hands the same play to the shared flex-field, frame and coaching-point
 * transformers for nested content. Reading first builds a reader tree and keeps it. An outer
 * reader for <plays> yields the project's play list, and an inner reader for each <play> creates
 * and appends a Play. Below that, one reader per child element either sets a single field or
 * delegates to the same shared transformers. Those helpers keep the current play as state, so
 * every use sets it first.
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

/**
 * Transformable interface for the {@link com.wellarel.fastdraw.drawing.Play} class {@link DataTree}s. This class is
 * responsible for transforming a Project or Play {@link DataTree} records to and from xml.
 * <p/>
 */
class Plays extends TransformProjectBase
{
    public static final String PLAYS           = "plays";
    public static final String PLAY            = "play";
    public static final String ID              = "id";
    public static final String TEAM_ID         = "teamId";
    public static final String SERIES_ID       = "seriesId";
    public static final String ARCHIVE         = "isArchive";
    public static final String VERSION         = "version";
    public static final String BUILDING_BLOCK  = "isBuildingBlock";
    public static final String SINGLE_COURT    = "isSingleCourt";
    public static final String PLAY_NAME       = "playName";
    public static final String PLAY_CREATION   = "playCreation";
    public static final String PLAY_MODIFIED   = "playModified";
    public static final String SEASON          = "season";
    public static final String COLOR           = "color";
    public static final String NOTES           = "notes";
    public static final String DRMHASH         = "dRMHash";
    public static final String AUTHOR_ID       = "authorId";
    public static final String AUTHOR_NAME     = "authorName";
    public static final String ORIGIN_ID       = "originId";
    /**
     * Slot-to-id map handed to the flex-field writer for each play. It stays null until
     * setFlexFieldSlot2IDMap is called, and the read path does not use it.
     */
    private Map<Integer, String> flexFieldSlot2IDMap;
    /**
     * Nested transformers shared by the write and read paths; each keeps the play set by its last
     * setPlay call, which is why every use sets the play first.
     */
    private PlayFlexFields       playFlexFields = new PlayFlexFields();
    private PlayFrames           playFrames = new PlayFrames();
    private CoachingPoints       coachingPoints = new CoachingPoints();

    // Reader
    private XmlReader xmlReader;

    /**
     * Writes every play of the project; an empty or null list ends up as a single empty <plays/>
     * element in the list overload.
     */
    public void fdb2xml(Project project, XMLSimpleStreamWriter xmlStreamWriter) throws XMLStreamException
    {
        fdb2xml(project, xmlStreamWriter, project.getPlays());
    }

   /**
    * Wraps one play in a one-element list, so it is written inside its own <plays> wrapper; getXml
    * relies on this form.
    */
   public void fdb2xml(Project project, XMLSimpleStreamWriter xmlStreamWriter, Play play) throws XMLStreamException
    {
        List<Play> plays = new ArrayList<Play>();
        plays.add(play);
        fdb2xml(project, xmlStreamWriter, plays);
    }

    /**
     * A play whose writing throws is logged, and the elements it opened are closed, so the loop
     * goes on with the next play and the output stays well formed. Dates go out as epoch
     * milliseconds and colours as signed RGB ints, matching the parsers in createXmlReader.
     */
    public void fdb2xml(Project project, XMLSimpleStreamWriter xmlStreamWriter, List<Play> plays) throws XMLStreamException
    {
        if (plays != null && !plays.isEmpty())
        {
            xmlStreamWriter.writeStartElement(PLAYS);
            xmlStreamWriter.incrementIndent();

            // Counts only plays written without an exception; it drives the periodic flush, the
            // progress log and the position given in the error message.
            int i = 0;
            for (Play play : plays)
            {
                String name = null;
                // Depth and indent before the play, so the catch block can close what it opened,
                // including elements left open by a failing child writer.
                int depth = xmlStreamWriter.getDepth();
                int indent = xmlStreamWriter.getIndent();
                try
                {
                    String uuid = play.getUUID();
                    // A play with no team or series gets an empty id, which the reader resolves to
                    // no label, as an absent name or note is written as an empty element.
                    String teamId = play.getTeam() == null ? "" : play.getTeam().getUUID();
                    String seriesId = play.getSeries() == null ? "" : play.getSeries().getUUID();

                    // Values are gathered first; a null Boolean, date or colour then throws when
                    // unboxed or dereferenced below, and the catch block handles it.
                    Boolean archive = play.isArchive();
                    byte version = play.getVersion();
                    Boolean buildingBlock = play.isBuildingBlock();
                    Boolean singleCourt = play.isSingleCourt();
                    name = play.getName();
                    Date created = play.getCreated();
                    Date modified = play.getModified();
                    int season = play.getSeason();
                    Color color = play.getColor();
                    String notes = play.getNotes();
                    String dRMHash = play.getDRMHash();
                    String authorId = play.getAuthorId();
                    String authorName = play.getAuthorName();
                    String originId = play.getOriginId();

                    // Identity goes into attributes, so the reader can create the Play and resolve
                    // its team and series before any child element is parsed.
                    xmlStreamWriter.writeStartElementNoNewline(PLAY);
                    xmlStreamWriter.writeAttribute(ID, uuid);
                    xmlStreamWriter.writeAttribute(TEAM_ID, teamId);
                    xmlStreamWriter.writeAttribute(SERIES_ID, seriesId);
                    xmlStreamWriter.writeNewline();
                    xmlStreamWriter.incrementIndent();

                    // Each child element name must match a playMap key in createXmlReader, or the
                    // reader cannot route it back to the right setter.
                    xmlStreamWriter.writeSimpleElement(ARCHIVE, archive.booleanValue());
                    xmlStreamWriter.writeSimpleElement(VERSION, version);
                    xmlStreamWriter.writeSimpleElement(BUILDING_BLOCK, buildingBlock.booleanValue());
                    xmlStreamWriter.writeSimpleElement(SINGLE_COURT, singleCourt.booleanValue());
                    xmlStreamWriter.writeSimpleElement(PLAY_NAME, name);
                    // Epoch milliseconds, e.g. a Date holding 1000 ms is written as 1000 and
                    // restored by Long.parseLong on reading.
                    xmlStreamWriter.writeSimpleElement(PLAY_CREATION, created.getTime());
                    xmlStreamWriter.writeSimpleElement(PLAY_MODIFIED, modified.getTime());
                    xmlStreamWriter.writeSimpleElement(SEASON, season);
                    // getRGB packs alpha and RGB into a signed int, so opaque red is written as
                    // -65536.
                    xmlStreamWriter.writeSimpleElement(COLOR, color.getRGB());
                    // CDATA lets free-text notes hold markup characters without escaping.
                    xmlStreamWriter.writeSimpleCDataElement(NOTES, notes);
                    xmlStreamWriter.writeSimpleElement(DRMHASH, dRMHash);
                    xmlStreamWriter.writeSimpleElement(AUTHOR_ID, authorId);
                    xmlStreamWriter.writeSimpleElement(AUTHOR_NAME, authorName);
                    xmlStreamWriter.writeSimpleElement(ORIGIN_ID, originId);

                    // Nested content is written after the scalar fields, while <play> is still
                    // open, so it becomes children of this play.
                    playFlexFields.setPlay(play);
                    playFlexFields.setFlexFieldSlot2IDMap(flexFieldSlot2IDMap);
                    playFlexFields.fdb2xml(project, xmlStreamWriter);

                    playFrames.setPlay(play);
                    playFrames.fdb2xml(project, xmlStreamWriter);

                    // coaching points are only written when the play carries such data
                    DataTree cpData = play.getPlayData("coachingpoints");
                    if (cpData != null)
                    {
                        coachingPoints.setPlay(play);
                        coachingPoints.fdb2xml(project, xmlStreamWriter);
                    }

                    xmlStreamWriter.decrementIndent();
                    xmlStreamWriter.writeEndElement();

                    // With 2500 plays, progress is logged at 1000, 2000 and 2500, while a flush
                    // happens only once 5000 plays have been written.
                    i++;
                    if (i % 5000 == 0)
                    {
                        log(Level.FINE, "Intermediate Flushing writer");
                        xmlStreamWriter.flush();
                    }
                    if (i % 1000 == 0 || i >= plays.size())
                    {
                        log(Level.INFO, String.format("Processed %s out of %s plays", i, plays.size()));
                    }
                }
                catch (Exception e)
                {
                    // i is the number of plays written so far, not counting this one, so it equals
                    // the failing play's zero-based position only if no earlier play failed.
                    log(Level.SEVERE, String.format("Error on Play %s (%s)", i, name));
                    // Closes every element opened since this play began. If the frames writer
                    // fails inside a frame, for example, that frame's open elements and <play>
                    // itself are closed, back to the saved depth.
                    while (xmlStreamWriter.getDepth() > depth)
                    {
                        xmlStreamWriter.writeEndElement();
                    }
                    // Restoring the saved indent undoes the incrementIndent calls whose matching
                    // decrement the exception skipped.
                    xmlStreamWriter.setIndent(indent);
                }

            }
            // Closes the <plays> element opened at the top.
            xmlStreamWriter.decrementIndent();
            xmlStreamWriter.writeEndElement();
        }
        else
        {
            // An absent or empty list still yields a <plays/> element.
            xmlStreamWriter.writeEmptyElement(PLAYS);
        }
    }

    /**
     * Parses a <plays> element into the project. The outer reader ignores its user data, hence
     * null, and appends each play to project.getPlays().
     */
    public void xml2fdb(Project project, XMLStreamReader xmlStreamReader) throws XMLStreamException
    {
        // create reader if not done yet
        getXmlReader().xml2fdb(project, xmlStreamReader, null);
    }

    /**
     * Later calls reuse the same tree, and with it the same shared helper objects.
     */
    private XmlReader getXmlReader()
    {
        if (xmlReader == null)
        {
            // create reader
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }

    /**
     * Builds the tree from the bottom up: field readers keyed by element name, then a play reader
     * that dispatches to them, then a plays reader that dispatches to the play reader. The key
     * under which a reader is stored is the element name it handles.
     */
    private XmlReader createXmlReader()
    {
        //Simple value tokens
        Map<String, XmlReader<Play>> playMap = new HashMap<String, XmlReader<Play>>();
        // Each simple entry reads one scalar element into the Play handed in as userData.
        playMap.put(ARCHIVE, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert ARCHIVE.compareTo(xml.getLocalName()) == 0;
                // Every simple reader advances once. Text present gives CHARACTERS and is parsed,
                // while an empty element such as <isArchive/> yields END_ELEMENT and leaves the
                // field as it was.
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    // parseBoolean gives true only for the text true, ignoring case; anything else
                    // becomes false.
                    boolean archive = Boolean.parseBoolean(xml.getText());
                    userData.setArchive(archive);
                }
            }
        });
        playMap.put(VERSION, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert VERSION.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    // Byte.parseByte throws NumberFormatException for text outside -128..127, and
                    // the exception propagates out of xml2fdb.
                    byte version = Byte.parseByte(xml.getText());
                    userData.setVersion(version);
                }
            }
        });
        playMap.put(BUILDING_BLOCK, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData) throws XMLStreamException
            {
                assert BUILDING_BLOCK.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    boolean buildingBlock = Boolean.parseBoolean(xml.getText());
                    userData.setBuildingBlock(buildingBlock);
                }
            }
        });
        playMap.put(SINGLE_COURT, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData) throws XMLStreamException
            {
                assert SINGLE_COURT.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    boolean singleCourt = Boolean.parseBoolean(xml.getText());
                    userData.setSingleCourt(singleCourt);
                }
            }
        });
        playMap.put(PLAY_NAME, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert PLAY_NAME.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    String name = xml.getText();
                    userData.setName(name);
                }
            }
        });
        playMap.put(PLAY_CREATION, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert PLAY_CREATION.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    // The text is epoch milliseconds, as written by fdb2xml.
                    Date created = new Date(Long.parseLong(xml.getText()));
                    userData.setCreated(created);
                }
            }
        });
        playMap.put(PLAY_MODIFIED, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert PLAY_MODIFIED.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    Date modified = new Date(Long.parseLong(xml.getText()));
                    userData.setModified(modified);
                }
            }
        });
        playMap.put(SEASON, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert SEASON.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    // Integer.parseInt throws NumberFormatException on non-numeric text, which
                    // propagates to the caller.
                    int season = Integer.parseInt(xml.getText());
                    userData.setSeason(season);
                }
            }
        });
        playMap.put(COLOR, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert COLOR.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    // Color.decode accepts the signed decimal written by getRGB: -16776961 gives
                    // red 0, green 0, blue 255.
                    Color color = Color.decode(xml.getText());
                    userData.setColor(color);
                }
            }
        });
        playMap.put(NOTES, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert NOTES.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    String notes = xml.getText();
                    userData.setNotes(notes);
                }
            }
        });
        playMap.put(DRMHASH, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert DRMHASH.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    String dRMHash = xml.getText();
                    userData.setDRMHash(dRMHash);
                }
            }
        });
        playMap.put(AUTHOR_ID, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert AUTHOR_ID.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    String authorId = xml.getText();
                    userData.setAuthorId(authorId);
                }
            }
        });
        playMap.put(AUTHOR_NAME, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert AUTHOR_NAME.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    String authorName = xml.getText();
                    userData.setAuthorName(authorName);
                }
            }
        });
        playMap.put(ORIGIN_ID, new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert ORIGIN_ID.compareTo(xml.getLocalName()) == 0;
                if (xml.next() == XMLStreamReader.CHARACTERS)
                {
                    String originId = xml.getText();
                    userData.setOriginId(originId);
                }
            }
        });
        //Complex tokens
        playMap.put("flexFields", new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert "flexFields".compareTo(xml.getLocalName()) == 0;
                // Complex readers take the Play being built from the play reader and set it on the
                // shared helper before delegating, so the helper attaches its content to that
                // play.
                playFlexFields.setPlay(userData);
                playFlexFields.xml2fdb(project, xml);
            }
        });
        playMap.put("frames", new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert "frames".compareTo(xml.getLocalName()) == 0;
                playFrames.setPlay(userData);
                playFrames.xml2fdb(project, xml);
            }
        });

        // Plays without a coachingPoints element never invoke this reader, so their coaching-point
        // data stays as Play creates it.
        playMap.put("coachingPoints", new AbstractXmlReader<Play>(true)
        {
            @Override
            public void xml2fdb(Project project, XMLStreamReader xml, Play userData)
                    throws XMLStreamException
            {
                assert "coachingPoints".compareTo(xml.getLocalName()) == 0;
                coachingPoints.setPlay(userData);
                coachingPoints.xml2fdb(project, xml);
            }
        });

        //play record
        ComplexXmlReader<List<Play>, Play> playReader = new ComplexXmlReader<List<Play>, Play>(PLAY, playMap, false)
        {

            @Override
            protected Play doPreProcess(Project project, XMLStreamReader xml, List<Play> container) throws XMLStreamException
            {
                // Runs at the start of each <play>. The new Play is built from the attributes,
                // linked to its team and series by UUID lookup and appended to the container
                // before its children are read, so the field readers fill an object already in the
                // list.
                Play play = new Play(project, false);
                Map<String, String> attributes = getAttributes(xml);
                play.setUUID(attributes.get(ID));
                play.setTeam(project.getTeamSet().getByUUID(attributes.get(TEAM_ID)));
                play.setSeries(project.getSeriesSet().getByUUID(attributes.get(SERIES_ID)));
                container.add(play);
                return play;
            }
        };
        // plays
        Map subTokens = new HashMap<String, XmlReader<List<Play>>>();
        subTokens.put(PLAY, playReader);
        // Its result, the project's own play list, is the container each play record is appended
        // to, so parsed plays land directly in the project.
        ComplexXmlReader<Object, List<Play>> playsReader = new ComplexXmlReader<Object, List<Play>>(PLAYS, subTokens, true)
        {
            @Override
            protected List<Play> doPreProcess(Project project, XMLStreamReader xml, Object userData)
                    throws XMLStreamException
            {
                // get list of plays
                return project.getPlays();
            }
        };
        return playsReader;
    }

    /**
     * fdb2xml passes this map to the flex-field writer for every play, so set it before writing.
     */
    public void setFlexFieldSlot2IDMap(Map<Integer, String> flexFieldSlot2IDMap)
    {
        this.flexFieldSlot2IDMap = flexFieldSlot2IDMap;
    }

    public Map<Integer, String> getFlexFieldSlot2IDMap()
    {
        return flexFieldSlot2IDMap;
    }


    /**
     * Serialises one play as a standalone UTF-8 XML document wrapped in <plays>. The project
     * passed down is null, and any exception leaves the result null.
     */
    public String getXml(Play play)
    {
        String xml = null;
        try
        {
            // Bytes are collected in memory and decoded as UTF-8, the encoding declared both to
            // the writer and in the document header.
            XMLOutputFactory fac = XMLOutputFactory.newInstance();
            ByteArrayOutputStream wo = new ByteArrayOutputStream();
            XMLSimpleStreamWriter writer = new XMLSimpleStreamWriter(fac.createXMLStreamWriter(wo, "UTF-8"));

            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeNewline();

            fdb2xml(null, writer, play);
            writer.flush();
            xml = new String(wo.toByteArray(), "UTF-8");
        }
        catch (Exception e)
        {
        }
        return xml;
    }
}
