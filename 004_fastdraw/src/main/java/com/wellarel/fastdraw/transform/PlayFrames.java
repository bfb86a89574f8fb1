package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.SimpleXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Handles the saving and loading of FastDraw Play frames using XML streams.
 */
class PlayFrames extends TransformProjectBase {
    /**
     * Frames element name.
     */
    public static final String FRAMES = "frames";
    /**
     * Frame element name.
     */
    public static final String FRAME = "frame";
    /**
     * Description element name.
     */
    public static final String DESCRIPTION = "description";
    /**
     * Label element name.
     */
    public static final String LABEL = "label";
    /**
     * Element of the play being read or written.
     */
    private Play play;
    /**
     * Play court uses to write court info.
     */
    private PlayCourt playCourt = new PlayCourt();
    /**
     * Play stencils uses to write stencil info.
     */
    private PlayStencils playStencils = new PlayStencils();
    /**
     * XmlReader object.
     */
    private XmlReader xmlReader;
    
    /**
     * Sets the current play being written or read.
     * @param play The current play.
     */
    public void setPlay(Play play) {
        this.play = play;
    }
    
    /**
     * Gets the XML representation of a frame.
     * @param frame The frame.
     * @return The XML, or null if writing failed.
     */
    public String getXml(Frame frame) {
        String xml = null;
        try {
            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            XMLSimpleStreamWriter writer = new XMLSimpleStreamWriter(factory.createXMLStreamWriter(outputStream, "UTF-8"));
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeNewline();
            
            // Passing a null project writes a lone frame element with no frames wrapper, so the
            // result can be stored or copied as a single fragment.
            fdb2xml(null, frame, writer);
            writer.writeEndDocument();
            writer.flush();
            
            // The bytes are decoded as UTF-8 because the stream writer was created with that
            // encoding; any failure above leaves xml null, which is returned instead of an
            // exception.
            xml = new String(outputStream.toByteArray(), "UTF-8");
        } catch (Exception e) {
            // ignore - return null
        }
        return xml;
    }

    /**
     * Fdb -> Xml utility method. Get all play frames and stores them as the children of the
     * frames element.
     * @param project Project used when writing. Can be null.
     * @param writer XMLSimpleStreamWriter that is used to generate the XML doc. Element
     * writers should concatenate their individual pieces to this stream.
     * @throws XMLStreamException Exception raised by the XMLStreamWriter.
     */
    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
            throws XMLStreamException {
        
        // A missing play and a play with no used frames are treated alike: both produce one empty
        // frames element, so readers always find the tag.
        ArrayList<Frame> frames = play != null ? play.getUsedFrames() : null;
        if (frames == null || frames.isEmpty()) {
            writer.writeEmptyElement(FRAMES);
        } else {
            writer.writeStartElement(FRAMES);
            writer.incrementIndent();
            // Only used frames are written, in list order; reading adds frames back in document
            // order, so that order survives a round trip.
            for (Frame frame : frames) {
                fdb2xml(project, frame, writer);
            }
            writer.decrementIndent();
            writer.writeEndElement();
        }
    }

    /**
     * Xml -> Fdb utility method. The frames are parsed from the XML stream.
     * @param project Project used when reading. Can be null.
     * @param reader XMLStreamReader that is parsed.
     * @throws XMLStreamException Exception raised by the XMLStreamReader.
     */
    @Override
    public void xml2fdb(Project project, XMLStreamReader reader)
            throws XMLStreamException {
        // The reader must already be positioned on the frames start tag; this is only checked when
        // assertions are enabled.
        assert FRAMES.compareTo(reader.getLocalName()) == 0;

        // The reader is built once and reused, so every frame element found here is appended to
        // the play set last through setPlay.
        getXmlReader().xml2fdb(project, reader, play);
    }

    /**
     * Fdb -> XML. Play frame saving.
     * @param project Project used when writing. Can be null.
     * @param frame Frame being saved.
     * @param writer Output stream the frame element is written to.
     * @throws XMLStreamException Error writing the xml stream.
     */
    private void fdb2xml(Project project, 
                         Frame frame, 
                         XMLSimpleStreamWriter writer) throws XMLStreamException {
        // Court, description and label are read up front so the child elements below come out in a
        // fixed order: court, description, label, stencils.
        Court court = frame.getCourt();
        String description = frame.getDescription();
        String label = frame.getLabel();
        
        writer.writeStartElement(FRAME);
        writer.incrementIndent();

        // The shared court and stencil helpers are pointed at this frame before each write; they
        // keep that reference until the next call.
        playCourt.setCourt(court);
        playCourt.fdb2xml(project, writer);
        writer.writeSimpleCDataElement(DESCRIPTION, description);
        writer.writeSimpleElement(LABEL, label);
        
        playStencils.setFrame(frame);
        playStencils.fdb2xml(project, writer);

        writer.decrementIndent();
        writer.writeEndElement();
    }

    /**
     * Creates the reader if needed and returns it.
     * @return The reader used to parse frame, frames elements.
     */
    private XmlReader getXmlReader() {
        // Creation is deferred until the first read, and the same reader tree is then shared by
        // every later read on this object.
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }

    /**
     * Creates the reader for whole frames.
     * @return XmlReader using the readers needed to read frames elements.
     * Frames -> Frame subelements.
     * Frame -> description, label, court and stencils subelements.
     */
    @SuppressWarnings("unchecked")
    private XmlReader createXmlReader() {
        Map<String, XmlReader<Frame>> mapFrameReader = new HashMap<String, XmlReader<Frame>>();
        mapFrameReader.put(DESCRIPTION, new AbstractXmlReader<Frame>(true) {
            @Override
            public void xml2fdb(final Project project,
                                final XMLStreamReader reader,
                                final Frame frame) throws XMLStreamException {
                assert DESCRIPTION.compareTo(reader.getLocalName()) == 0;
                frame.setDescription(reader.getElementText());
            }});
        mapFrameReader.put(LABEL, new AbstractXmlReader<Frame>(true) {
            @Override
            public void xml2fdb(final Project project,
                                final XMLStreamReader reader,
                                final Frame frame) throws XMLStreamException {
                assert LABEL.compareTo(reader.getLocalName()) == 0;
                // An empty label element has no character event, so the custom label is left
                // unchanged instead of being set to an empty string.
                if (reader.next() == XMLStreamConstants.CHARACTERS) {
                    frame.setCustomLabel(reader.getText());
                }
            }});
        mapFrameReader.put("court", new AbstractXmlReader<Frame>(true) {
            @Override
            public void xml2fdb(final Project project,
                                final XMLStreamReader reader,
                                final Frame frame) throws XMLStreamException {
                assert "court".compareTo(reader.getLocalName()) == 0;
                // The court helper is rebound to the frame being built, because one helper
                // instance serves every frame in the document.
                playCourt.setFrame(frame);
                playCourt.xml2fdb(project, reader);
            }});
        mapFrameReader.put(PlayStencils.STENCILS, new AbstractXmlReader<Frame>(true) {
            @Override
            public void xml2fdb(final Project project,
                                final XMLStreamReader reader,
                                final Frame frame) throws XMLStreamException {
                assert PlayStencils.STENCILS.compareTo(reader.getLocalName()) == 0;
                playStencils.setFrame(frame);
                playStencils.xml2fdb(project, reader);
            }});
        
        ComplexXmlReader<Play, Frame> readerFrame = new ComplexXmlReader<Play, Frame>(FRAME, mapFrameReader, false) {
            @Override
            protected Frame doPreProcess(Project project,
                                         XMLStreamReader reader,
                                         Play outerData) throws XMLStreamException {
                // Each frame is attached to the play as soon as its start tag is seen, before its
                // children are read, so a child reader failing part way leaves a partly filled
                // frame in the play.
                Frame frame = new Frame(outerData);
                outerData.add(frame);
                return frame;
            }
        };
        Map<String, XmlReader<Play>> mapFramesReader = new HashMap<String, XmlReader<Play>>();
        mapFramesReader.put(FRAME, readerFrame);
        SimpleXmlReader<Play> readerFrames = new SimpleXmlReader<Play>(FRAMES, mapFramesReader, true);
        return readerFrames;
    }

}
