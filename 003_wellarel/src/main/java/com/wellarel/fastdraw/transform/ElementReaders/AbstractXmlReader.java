/*
 * Base for XML element readers: it records whether a reader should run at most once per parent
 * element, and builds a name-to-value map of the current element's attributes.
 */
package com.wellarel.fastdraw.transform.ElementReaders;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public abstract class AbstractXmlReader<T> implements XmlReader<T> {
	private final boolean singleRead;
	
	public AbstractXmlReader(boolean singleRead) {
		this.singleRead = singleRead;
	}

	public boolean isSingleRead() {
		return singleRead;
	}

	protected Map<String, String> getAttributes(XMLStreamReader reader) {
		int count = reader.getAttributeCount();
		if (count == 0) {
			// An element with no attributes gets the shared empty map, which cannot be modified.
			return Collections.emptyMap();
		}
		Map<String, String> attributes = new HashMap<>();
		for (int i = 0; i < count; i++) {
			attributes.put(reader.getAttributeLocalName(i).toString(), reader.getAttributeValue(i));
		}
		return attributes;
	}
}
