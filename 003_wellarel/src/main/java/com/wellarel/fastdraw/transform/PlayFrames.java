/*
 * Writes the frames of a Play to XML and reads them back into a Play. On output, fdb2xml(project,
 * writer) wraps every frame from play.getUsedFrames() in a frames element. The private overload
 * then writes each frame's court, description, label and stencils, handing the court and stencil
 * parts to one shared PlayCourt and one shared PlayStencils. On input, xml2fdb runs a reader tree
 * built on first use: frames, then frame, whose children are routed by element name to the
 * description, label, court and stencils handlers. setPlay has to be called before either
 * direction, since both use the play field.
 */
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
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

class PlayFrames extends TransformProjectBase {
	
	/**
	 * These names serve both the writer and the keys of the reader maps, so changing one changes
	 * what is written and also what is recognised on input.
	 */
	public static final String FRAMES = "frames";
	public static final String FRAME = "frame";
	public static final String DESCRIPTION = "description";
	public static final String LABEL = "label";
	
	private Play play = null;
	/**
	 * One PlayCourt and one PlayStencils serve every frame; each is pointed at the current court
	 * or frame right before it is used, so the order of setting and then calling matters.
	 */
	private PlayCourt playCourt = new PlayCourt();
	private PlayStencils playStencils = new PlayStencils();
	private XmlReader xmlReader = null;
	
	
	public void setPlay(Play play) {
		this.play = play;
	}
	
	/**
	 * Produces a standalone UTF-8 document holding a single frame, with no project passed down;
	 * any exception leaves the result null.
	 */
	public String getXml(Frame frame) {
		String xml = null;
		try {
			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			XMLStreamWriter streamWriter = factory.createXMLStreamWriter(outputStream, "UTF-8");
			XMLSimpleStreamWriter writer = new XMLSimpleStreamWriter(streamWriter);
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeNewline();
			
			this.fdb2xml(null, frame, writer);
			streamWriter.writeEndDocument();
			streamWriter.flush();
			
			xml = new String(outputStream.toByteArray(), "UTF-8");
		} catch(Exception e) {
			// TODO: log?
		}
		
		return xml;
	}
	
	public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
		// A missing play and a play with no used frames both produce an empty frames element.
		ArrayList<Frame> frames = play != null ? play.getUsedFrames() : null;
		if(frames != null && !frames.isEmpty()) {
			writer.writeStartElement(FRAMES);
			{
				writer.incrementIndent();
				for(Frame frame : frames) {
					this.fdb2xml(project, frame, writer);
				}
				writer.decrementIndent();
			}
			writer.writeEndElement();
		} else {
			writer.writeEmptyElement(FRAMES);
		}
	}
	
	public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
		assert(FRAMES.compareTo(reader.getLocalName()) == 0);
		getXmlReader().xml2fdb(project, reader, play);
	}
	
	private void fdb2xml(Project project, Frame frame, XMLSimpleStreamWriter writer) throws XMLStreamException {
		Court court = frame.getCourt();
		String description = frame.getDescription();
		String label = frame.getLabel();
		
		writer.writeStartElement(FRAME);
		{
			writer.incrementIndent();
			// The court is set first because PlayCourt writes whatever court it currently holds.
			playCourt.setCourt(court);
			playCourt.fdb2xml(project, writer);
			writer.writeSimpleCDataElement(DESCRIPTION, description);
			writer.writeSimpleElement(LABEL, label);
			
			playStencils.setFrame(frame);
			playStencils.fdb2xml(project, writer);
			writer.decrementIndent();
		}
		writer.writeEndElement();
	}
	
	private XmlReader getXmlReader() {
		if(xmlReader == null) {
			xmlReader = createXmlReader();
		}
		return xmlReader;
	}
	
	private XmlReader createXmlReader() {
		Map<String, XmlReader<Frame>> frameMap = new HashMap<String, XmlReader<Frame>>();
		frameMap.put(DESCRIPTION, new AbstractXmlReader<Frame>(true) {
			@Override
			public void xml2fdb(Project project, XMLStreamReader reader, Frame frame) throws XMLStreamException {
				assert(DESCRIPTION.compareTo(reader.getLocalName()) == 0);
				frame.setDescription(reader.getElementText());
			} 
		});
		frameMap.put(LABEL, new AbstractXmlReader<Frame>(true) {
			@Override
			public void xml2fdb(Project project, XMLStreamReader reader, Frame frame) throws XMLStreamException {
				assert(LABEL.compareTo(reader.getLocalName()) == 0);
				// The label text is taken only when the very next event is character data, so an
				// empty label element leaves the custom label unset.
				if(reader.next() == XMLStreamReader.CHARACTERS) {
					frame.setCustomLabel(reader.getText());
				}
			}
		});
		frameMap.put("court", new AbstractXmlReader<Frame>(true) {
			@Override
			public void xml2fdb(Project project, XMLStreamReader reader, Frame frame)
					throws XMLStreamException {
				assert("court".compareTo(reader.getLocalName()) == 0);
				// PlayCourt reads into the frame it last received, so it is set here for each
				// court element.
				playCourt.setFrame(frame);
				playCourt.xml2fdb(project, reader);
			}
		});
		frameMap.put(PlayStencils.STENCILS, new AbstractXmlReader<Frame>(true) {
			@Override
			public void xml2fdb(Project project, XMLStreamReader reader, Frame frame) throws XMLStreamException {
				assert(PlayStencils.STENCILS.compareTo(reader.getLocalName()) == 0);
				playStencils.setFrame(frame);
				playStencils.xml2fdb(project, reader);
			}
		});
		
		// For every frame element a new Frame is created, added to the play, and returned as the
		// target of the Frame readers in frameMap.
		ComplexXmlReader<Play, Frame> frameReader = new ComplexXmlReader<Play, Frame>(FRAME, frameMap, false) {
			@Override
			protected Frame doPreProcess(Project project, XMLStreamReader reader,	Play play) throws XMLStreamException {
				Frame frame = new Frame(play);
				play.add(frame);
				return frame;
			}
		};
		
		Map<String, XmlReader<Play>> framesMap = new HashMap<String, XmlReader<Play>>();
		framesMap.put(FRAME, frameReader);
		SimpleXmlReader<Play> framesReader = new SimpleXmlReader<Play>(FRAMES, framesMap, true);
		return framesReader;
	}
}
