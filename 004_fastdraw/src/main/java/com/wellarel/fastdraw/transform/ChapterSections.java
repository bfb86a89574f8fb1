/*
 * Writes a chapter's sections as XML in the order given by the string array stored under the
 * sections key, each section subtree becoming a section element with its name as id and its
 * opened, title, styleId and plays items as children. Reading goes the other way through a reader
 * tree built once on first use: the outer reader matches sections, a section reader creates one
 * subtree per id, and one reader per child item stores that item in the subtree. Plays are read as
 * a list of value texts and stored as a string array item.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.SimpleXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.ItemElementWriters;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Converts the sections of one playbook chapter between its data tree and XML. The chapter must be
 * set through setChapter before either direction runs. On reading, the section trees are put under
 * a "sections" subtree of the chapter; PlaybookChapters moves them up afterwards.
 */
class ChapterSections extends TransformProjectBase {
  public static final String SECTIONS = "sections";
  public static final String SECTION  = "section";

  public static final String ID       = "id";
  public static final String OPENED   = "opened";
  public static final String TITLE    = "title";
  public static final String STYLE_ID = "styleId";
  public static final String PLAYS    = "plays";
  public static final String PLAYS_ARRAY_NAME = "value";

  /**
   * The chapter both directions work on; it is the only state that changes between uses, while the
   * built reader is kept.
   */
  private DataTree chapter;

  private XmlReader xmlReader;

  public void setChapter(DataTree chapter) {
    this.chapter = chapter;
  }

  @Override
  public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
    Item itemSections = chapter != null ? (Item) chapter.get(SECTIONS, true) : null;
    // The sections entry is cast to an Item holding a String[] of section names; any other kind of
    // entry fails with ClassCastException.
    String sections[] = itemSections != null ? (String[]) itemSections.getData() : null;

    // No chapter, no sections entry or an empty name array all yield a self-closed sections
    // element.
    if ((sections == null) || (sections.length == 0)) {
      writer.writeEmptyElement(SECTIONS);
      return;
    }

    writer.writeStartElement(SECTIONS);
    writer.incrementIndent();

    for (String name : sections) {
      DataTree section = chapter.getDataTree(name);
      // A name listed without a matching subtree is skipped, so the XML can hold fewer sections
      // than the array names.
      if (section == null)
        continue;

      writer.writeStartElementNoNewline(SECTION);
      // The id goes on the start tag before the newline, so it stays on the tag's line.
      writer.writeAttribute(ID, name);
      writer.writeNewline();
      writer.incrementIndent();

      Item itemOpened  = (Item) section.get(OPENED, true);
      Item itemTitle   = (Item) section.get(TITLE, true);
      Item itemStyleId = (Item) section.get(STYLE_ID, true);
      Item itemPlays   = (Item) section.get(PLAYS, true);

      // Each child item is written only when present; absent ones are left out rather than written
      // empty.
      if (itemOpened != null) {
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemOpened);
      }
      if (itemTitle != null) {
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemTitle);
      }
      if (itemStyleId != null) {
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemStyleId);
      }
      if (itemPlays != null) {
        // The plays array is written as value children, the form the plays reader below reads
        // back.
        ItemElementWriters.getInstance().writeSimpleArrayElements(writer, itemPlays, PLAYS_ARRAY_NAME);
      }

      writer.decrementIndent();
      writer.writeEndElement();
    }

    writer.decrementIndent();
    writer.writeEndElement();
  }

  @Override
  public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
    assert SECTIONS.compareTo(reader.getLocalName()) == 0;

    // Needs setChapter first, since chapter is dereferenced here without a check.
    getXmlReader().xml2fdb(project, reader, chapter.putDataTree(SECTIONS));
  }

  private XmlReader getXmlReader() {
    // Built once per instance and reused; it holds no chapter, so it stays valid across setChapter
    // calls.
    if (xmlReader == null) {
      xmlReader = createXmlReader();
    }
    return xmlReader;
  }

  private XmlReader createXmlReader() {
    Map<String, XmlReader<DataTree>> sectionMap = new HashMap<String, XmlReader<DataTree>>();

    sectionMap.put(OPENED, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree sectionDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeBooleanItem(reader, sectionDataTree, getAttributes(reader), OPENED);
      }
    });

    sectionMap.put(TITLE, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree sectionDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, sectionDataTree, getAttributes(reader), TITLE);
      }
    });

    sectionMap.put(STYLE_ID, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree sectionDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, sectionDataTree, getAttributes(reader), STYLE_ID);
      }
    });

    sectionMap.put(PLAYS, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree sectionDataTree) throws XMLStreamException {
        // Attributes are taken before the inner reader moves the stream past this start tag, after
        // which they can no longer be read.
        Map<String, String> attributes = getAttributes(reader);

        Map<String, XmlReader<List<String>>> valueMap = new HashMap<String, XmlReader<List<String>>>();
        valueMap.put(PLAYS_ARRAY_NAME, new AbstractXmlReader<List<String>>(false) {
          @Override
          public void xml2fdb(Project project, XMLStreamReader reader, List<String> list) throws XMLStreamException {
            // Only the first event after a value start tag is read; an empty value element adds
            // nothing and so leaves no entry in the array.
            if (reader.next() == XMLStreamReader.CHARACTERS) {
              list.add(reader.getText());
            }
          }
        });

        List<String> plays = new ArrayList<String>();
        // E.g. plays holding value elements p1 and p2 yields the list [p1, p2], stored below as a
        // two-element String[] item.
        new SimpleXmlReader<List<String>>(PLAYS, valueMap, true).xml2fdb(project, reader, plays);
        ItemElementWriters.getInstance().writeItem(sectionDataTree, attributes, PLAYS,
            new Item(plays.toArray(new String[plays.size()])));
      }
    });

    ComplexXmlReader<DataTree, DataTree> sectionReader = new ComplexXmlReader<DataTree, DataTree>(SECTION, sectionMap, false) {
      @Override
      protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree sectionsDataTree) throws XMLStreamException {
        assert SECTION.compareTo(reader.getLocalName()) == 0;

        String id = getAttributes(reader).get(ID);
        // Each section element gets the subtree named by its id attribute; the child readers then
        // fill that subtree.
        return sectionsDataTree.putDataTree(id);
      }
    };

    Map<String, XmlReader<DataTree>> sectionsMap = new HashMap<String, XmlReader<DataTree>>();
    sectionsMap.put(SECTION, sectionReader);

    return new SimpleXmlReader<DataTree>(SECTIONS, sectionsMap, true);
  }
}
