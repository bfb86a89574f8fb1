package com.wellarel.fastdraw.transform.ElementReaders;

import com.wellarel.fastdraw.Project;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * <p>Title: ComplexXmlReader</p>
 * @param <T1>  user object type for the reader walking through
 * the XML file containing complex, deep XML structures
 * @param <T2> user object type that is used to process
 * 
 */
public abstract class ComplexXmlReader<T1, T2> extends AbstractXmlReader<T1> {
	private final String startTag;
	private final Map<String, XmlReader<T2>> mapTag2Reader;
	

	public ComplexXmlReader(String startTag, Map<String, XmlReader<T2>> mapTag2Reader, boolean singleRead) {
		super(singleRead);
		this.startTag = startTag;
		this.mapTag2Reader = mapTag2Reader;
	}
	
	@Override
	public void xml2fdb(Project project, XMLStreamReader reader, T1 userData) throws XMLStreamException {
		// Does nothing unless the reader sits on this reader's own start tag.
		String startElement = reader.getLocalName();
		if (startTag.compareTo(startElement) != 0) {
			return;
		}
		
		// Pre-processing runs once before any child is read and supplies the object every child
		// reader fills.
		T2 preProcessorObject	= doPreProcess(project, reader, userData);

		int nStart = 0;
		// Copied so single-read children can be removed for this pass without touching the shared
		// map.
		Set<String> elements = new HashSet<>(mapTag2Reader.keySet());
		for (int event = reader.next(); event != XMLStreamConstants.END_DOCUMENT; event = reader.next()) {
			switch (event) {
				case XMLStreamConstants.START_ELEMENT:
					nStart++;
					startElement = reader.getLocalName();
					if (elements.contains(startElement) ) {
						XmlReader xmlReader = mapTag2Reader.get(startElement);
						// The child reader advances the shared stream; on return the loop
						// continues from wherever it stopped.
						xmlReader.xml2fdb(project, reader, preProcessorObject);
						if (xmlReader.isSingleRead()) {
							elements.remove(startElement);
						}
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					nStart--;
					// The first end tag with this reader's name ends the pass, so a nested element
					// of the same name would end it early.
					if (startTag.compareTo(reader.getLocalName()) == 0) {
						// Post-processing only runs on a matching end tag; reaching end of
						// document skips it.
						doPostProcess(project, reader, preProcessorObject);
						return;
					}
					break;
				case XMLStreamConstants.CHARACTERS:
					String text = reader.getText();
					break;
				case XMLStreamConstants.DTD:
					text = reader.getText();
					break;
			}
		}
	}
	
	protected abstract T2 doPreProcess(Project project, XMLStreamReader reader, T1 userData) throws XMLStreamException;
	
	/**
	 * this method is used to run the post process task after 
	 * the recursive reading of the XML file has completed a sub-pass
	 * associated with the current reader
	 * <p>
	 * This method is not abstract because there are instances of 
	 * the ComplexXmlReader subclass that require no post-processing</p>
	 * @param project a generic project object containing shared objects
	 * @param reader an XML stream reader - if necessary, the caller can
	 * examine the XML subtree completely or the reader position can used
	 * to verify the current position in the XML document
	 * @param userData a user object created at a higher level of the 
	 * recursive reader - it may contain temporary information used to 
	 * construct a dynamic object
	 */
	@SuppressWarnings("unused")
    protected void doPostProcess(Project project, XMLStreamReader reader, T2 userData) {
    }
}
