/*
 * Reads an element's text content and stores it as a string in the data tree under the element's
 * local name.
 */
package com.wellarel.fastdraw.transform.ElementReaders;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.Project;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class StringDataTreeItemReader implements XmlReader<DataTree> {
	private boolean singleRead;
	
	public StringDataTreeItemReader(boolean singleRead) {
		this.singleRead = singleRead;
	}
	
	@Override
	public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
		String name = reader.getLocalName();

		// The name is captured before next() moves the cursor. If the next event is not text,
		// nothing is stored, so <text/> adds no entry.
		if (reader.next() == XMLStreamConstants.CHARACTERS) {
			dataTree.put(name, reader.getText());
		}
	}

	@Override
	public boolean isSingleRead() {
		return singleRead;
	}
}
