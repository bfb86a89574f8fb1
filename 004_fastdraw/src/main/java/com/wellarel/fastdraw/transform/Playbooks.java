/*
 * Converts the project's playbooks subtree between DataTree and XML. Writing emits an optional
 * defaultStyle element, then one playbook element per child subtree containing its simple items
 * followed by its chapters. Reading builds a reader tree once and fills the playbooks subtree from
 * the same elements. In both directions chapters go through one shared PlaybookChapters, which is
 * pointed at the current playbook before each use.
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

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class Playbooks extends TransformProjectBase {
  public static final String PLAYBOOKS = "playbooks";
  public static final String DEFAULT_STYLE = "defaultStyle";
  public static final String PLAYBOOK = "playbook";
  public static final String ID = "id";
  public static final String TITLE = "title";
  public static final String CREATED = "created";
  public static final String MODIFIED = "modified";
  public static final String SEASON = "season";
  public static final String SORT = "sort";
  public static final String PATH = "path";
  public static final String STYLE_ID = "styleId";

  /**
   * Shared by every playbook; setPlaybook is called on it before each write or read.
   */
  private PlaybookChapters chapters;

  private XmlReader xmlReader;

  Playbooks() {
    chapters = new PlaybookChapters();
  }

  @Override
  public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

    Collection<Object> nodes = project.getDataTreeNodes(PLAYBOOKS);

    // A null or empty node collection yields a single empty playbooks element.
    if ((nodes == null) || (nodes.isEmpty())) {
      writer.writeEmptyElement(PLAYBOOKS);
    } else {

      writer.writeStartElement(PLAYBOOKS);
      writer.incrementIndent();
      DataTree dataTree = project.getDatatree().getDataTree(PLAYBOOKS);
      // defaultStyle sits on the playbooks subtree itself, not on any playbook, and is written
      // only when present.
      Item itemDefaultStyle = (Item) dataTree.get(DEFAULT_STYLE, true);
      if (itemDefaultStyle != null) {
        System.out.println("DefaultStyle="+itemDefaultStyle.getData());
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemDefaultStyle);
      }

      for (Object node : nodes) {
        // Only DataTree children are playbooks; other nodes, such as Items, are skipped.
        if (!(node instanceof DataTree))
          continue;

        DataTree playbook = (DataTree) node;
        String id = playbook.getName();

        // All seven items are passed to writeSimpleElement without a check, in the order title,
        // created, modified, season, sort, path, styleId.
        Item itemTitle = (Item) playbook.get(TITLE, true);
        Item itemCreated = (Item) playbook.get(CREATED, true);
        Item itemModified = (Item) playbook.get(MODIFIED, true);
        Item itemSeason = (Item) playbook.get(SEASON, true);
        Item itemSort = (Item) playbook.get(SORT, true);
        Item itemPath = (Item) playbook.get(PATH, true);
        Item itemStyleId = (Item) playbook.get(STYLE_ID, true);

        writer.writeStartElementNoNewline(PLAYBOOK);
        writer.writeAttribute(ID, id);
        writer.writeNewline();
        writer.incrementIndent();

        ItemElementWriters.getInstance().writeSimpleElement(writer, itemTitle);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemCreated);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemModified);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemSeason);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemSort);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemPath);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemStyleId);

        // Chapters are written last inside the playbook element, after the shared PlaybookChapters
        // is pointed at this playbook.
        chapters.setPlaybook(playbook);
        chapters.fdb2xml(project, writer);

        writer.decrementIndent();
        writer.writeEndElement();
      }

      writer.decrementIndent();
      writer.writeEndElement();

    }
  }

  @Override
  public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
    assert PLAYBOOKS.compareTo(reader.getLocalName()) == 0;

    // The subtree returned by putDataTree on the project tree is the target the readers fill.
    getXmlReader().xml2fdb(project, reader, project.getDatatree().putDataTree(PLAYBOOKS));

  }

  private XmlReader getXmlReader() {
    if (xmlReader == null) {
      xmlReader = createXmlReader();
    }
    return xmlReader;
  }

  private XmlReader createXmlReader() {
    Map<String, XmlReader<DataTree>> playbooksMap = new HashMap<String, XmlReader<DataTree>>();

    playbooksMap.put(DEFAULT_STYLE, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        assert DEFAULT_STYLE.compareTo(reader.getLocalName()) == 0;
        Map<String, String> attributes = getAttributes(reader);
        // Steps past the start tag; a value is stored only when a text event follows directly, so
        // an empty defaultStyle element leaves the item unset.
        if (reader.next() == XMLStreamReader.CHARACTERS) {
          ItemElementWriters.getInstance().writeItem(dataTree, attributes, DEFAULT_STYLE, new Item(reader.getText()));
        }
      }
    });

    playbooksMap.put(PLAYBOOK, createPlaybookReader());

    SimpleXmlReader<DataTree> playbooksReader = new SimpleXmlReader<DataTree>(PLAYBOOKS, playbooksMap, true);

    return playbooksReader;
  }

  /**
   * Reader for one playbook element: created and modified are parsed as dates, season and sort as
   * integers, and title, path and styleId as strings.
   */
  private XmlReader<DataTree> createPlaybookReader() {
    Map<String, XmlReader<DataTree>> playbookMap = new HashMap<String, XmlReader<DataTree>>();

    playbookMap.put(TITLE, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, playbookDataTree, getAttributes(reader), TITLE);

      }
    });

    playbookMap.put(CREATED, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeDateItem(reader, playbookDataTree, getAttributes(reader), CREATED);

      }
    });

    playbookMap.put(MODIFIED, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeDateItem(reader, playbookDataTree, getAttributes(reader), MODIFIED);

      }
    });


    playbookMap.put(SEASON, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeIntegerItem(reader, playbookDataTree, getAttributes(reader), SEASON);

      }
    });

    playbookMap.put(SORT, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) throws XMLStreamException {

        ItemElementWriters.getInstance().writeIntegerItem(reader, playbookDataTree, getAttributes(reader), SORT);

      }
    });

    playbookMap.put(PATH, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, playbookDataTree, getAttributes(reader), PATH);

      }
    });

    playbookMap.put(STYLE_ID, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) throws XMLStreamException {
        ItemElementWriters.getInstance().writeStringItem(reader, playbookDataTree, getAttributes(reader), STYLE_ID);

      }
    });

    playbookMap.put(PlaybookChapters.CHAPTERS, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree playbookDataTree) throws XMLStreamException {

        // Points the shared chapters converter at this playbook so that its post-processing stores
        // the chapters here.
        chapters.setPlaybook(playbookDataTree);
        chapters.xml2fdb(project, reader);
      }
    });

    ComplexXmlReader<DataTree, DataTree> playbooksReader = new ComplexXmlReader<DataTree, DataTree>(PLAYBOOK, playbookMap,
        false) {

      @Override
      protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree playbooksDataTree)
          throws XMLStreamException {
        assert PLAYBOOK.compareTo(reader.getLocalName()) == 0;

        Map<String, String> attributes = getAttributes(reader);
        String id = attributes.get(ID);
        // Each playbook becomes a child subtree named by its id attribute; unlike a chapter, it
        // gets no type item.
        DataTree playbookDataTree = playbooksDataTree.putDataTree(id);

        return playbookDataTree;
      }
    };

    return playbooksReader;
  }

}
