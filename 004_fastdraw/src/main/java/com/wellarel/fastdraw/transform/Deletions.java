/*
 * Writes the project's collection of deleted ids as XML and reads them back into that same
 * collection. fdb2xml writes each distinct id once as an id element. xml2fdb appends the text of
 * each id element to the collection returned by project.getDeletions(), through a reader built on
 * first use and then reused.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.SimpleXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Handles deletions
 */
class Deletions extends TransformProjectBase {
  public static final String DELETIONS = "deletions";
  public static final String ID = "id";

  private XmlReader xmlReader;

  @Override
  public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
    Collection<String> deletions = project.getDeletions();
    // A null collection and an empty one both give an empty deletions element.
    if (deletions == null || deletions.isEmpty()) {
      writer.writeEmptyElement(DELETIONS);
    } else {
      writer.writeStartElement(DELETIONS);
      writer.incrementIndent();

      // The map serves only as a seen-set, so for ids a, b, a the output holds a then b in
      // iteration order, and the printed message reads 2 unique, 3 total.
      HashMap<String, String> deletionsMap = new HashMap<String, String>();
      for (String id : deletions) {
        if (!deletionsMap.containsKey(id)) {
          writer.writeSimpleElement(ID, id);
          deletionsMap.put(id, id);
        }
      }

      String msg = String.format("%s unique, %s total", deletionsMap.size(), deletions.size());
      System.out.println(msg);

      writer.decrementIndent();
      writer.writeEndElement();
    }
  }

  @Override
  public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
    // Ids are added to the existing collection, which is not cleared first, so reading onto a
    // project that already holds deletions keeps the earlier entries.
    getXmlReader().xml2fdb(project, reader, project.getDeletions());
  }

  private XmlReader getXmlReader() {
    if (xmlReader == null) {
      xmlReader = createXmlReader();
    }
    return xmlReader;
  }

  private XmlReader createXmlReader() {
    Map<String, XmlReader<Collection<String>>> deletionsMap = new HashMap<String, XmlReader<Collection<String>>>();

    deletionsMap.put(ID, new AbstractXmlReader<Collection<String>>(false) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, Collection<String> list) throws XMLStreamException {
        assert ID.compareTo(reader.getLocalName()) == 0;
        // An empty id element gives no text event, so nothing is added for it.
        if (reader.next() == XMLStreamReader.CHARACTERS) {
          list.add(reader.getText());
        }
      }
    });

    SimpleXmlReader<Collection<String>> deletionsReader = new SimpleXmlReader<Collection<String>>(DELETIONS, deletionsMap, true);
    return deletionsReader;
  }
}
