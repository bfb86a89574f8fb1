/*
 * Walks the subtree of one start tag and hands each recognised child element to the reader mapped
 * to its local name, passing the same user object down unchanged. The stream must be positioned on
 * a start element. The walk ends at the first end tag whose name matches the start tag, or at the
 * end of the document.
 */
package com.wellarel.fastdraw.transform.ElementReaders;

import com.wellarel.fastdraw.Project;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * <p>Title: SimpleXmlReader</p>
 */
public class SimpleXmlReader<T> extends AbstractXmlReader<T> {
	private final String startTag;
	private final Map<String, XmlReader<T>> mapTag2Reader;
	
	
	public SimpleXmlReader(String startTag, Map<String, XmlReader<T>> mapTag2Reader, boolean singleRead) {
		super(singleRead);
		this.startTag = startTag;
		this.mapTag2Reader = mapTag2Reader;
	}
    
    @Override
    public void xml2fdb(Project project, XMLStreamReader reader, T userData) throws XMLStreamException {
		String startElement = reader.getLocalName();
		if (startTag.compareTo(startElement) != 0) {
			return;
		}
		
		int nStart = 0;
		// This is a working copy of the tag set, so dropping a single-read tag does not change the
		// caller's map. For example, if the reader for 'text' is single-read, a second text child
		// in the same subtree is skipped.
		Set<String> elements = new HashSet<>(mapTag2Reader.keySet());
		
		for (int event = reader.next(); event != XMLStreamConstants.END_DOCUMENT; event = reader.next()) {
			switch (event) {
				case XMLStreamConstants.START_ELEMENT:
					nStart++;
					startElement = reader.getLocalName();
					if (elements.contains(startElement)) {
						XmlReader xmlReader = mapTag2Reader.get(startElement);
						xmlReader.xml2fdb(project, reader, userData);
						if (xmlReader.isSingleRead()) {
							elements.remove(startElement);
						}
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					nStart--;
					if (startTag.compareTo(reader.getLocalName()) == 0) {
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
}
