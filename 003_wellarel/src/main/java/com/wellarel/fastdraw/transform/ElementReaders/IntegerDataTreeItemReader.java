/*
 * Reads an element whose text is a whole number and stores it in the data tree under the element's
 * local name.
 */
package com.wellarel.fastdraw.transform.ElementReaders;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.Project;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class IntegerDataTreeItemReader implements XmlReader<DataTree> {
	private boolean singleRead;
	
	public IntegerDataTreeItemReader(boolean singleRead) {
		this.singleRead = singleRead;
	}
	
	@Override
	public void xml2fdb(Project project, XMLStreamReader reader, DataTree userData) throws XMLStreamException {
		String name = reader.getLocalName();

		// The name is taken before next() moves the cursor. Only a text event straight after the
		// start tag is stored, so <order/> adds nothing, and non-numeric text makes parseInt throw
		// NumberFormatException.
		if (reader.next() == XMLStreamConstants.CHARACTERS) {
			userData.put(name, Integer.parseInt(reader.getText()));
		}
	}

	@Override
	public boolean isSingleRead() {
		return singleRead;
	}
}
