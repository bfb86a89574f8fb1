/*
 * Converts a play's coaching-points settings between a DataTree and XML, in both directions.
 * fdb2xml reads the coachingpoints subtree from the play given through setPlay and writes one
 * child element per stored item in a fixed order. The table and the column widths are written as
 * repeated value elements. xml2fdb goes the other way: it builds a reader tree on first use, keyed
 * by child element name, and fills a coachingpoints subtree put into the project's DataTree. Each
 * leaf reader parses its element's text into a Boolean, Integer, Integer array or String array and
 * stores it together with the element's attributes.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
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

class CoachingPoints extends TransformProjectBase {
  public static final String COACHING_POINTS = "coachingPoints";
  public static final String HIDDEN = "hidden";
  public static final String ROW_COUNT = "rowCount";
  public static final String COL_COUNT = "colCount";
  public static final String TABLE = "table";
  public static final String COL_WIDTHS = "colWidths";
  public static final String COL_HEADER = "includeColHeader";
  public static final String ROW_HEADER = "includeRowHeader";
  public static final String SORT_COLUMN = "sortColumn";
  public static final String SORT_DESCENDING = "sortDescending";

  /**
   * Both arrays use the same child name, value; each is written and read inside its own enclosing
   * element (table or colWidths), so the shared name does not clash.
   */
  public static final String TABLE_ARRAY_NAME = "value";
  public static final String COL_WIDTHS_ARRAY_NAME = "value";
  /**
   * Key of the subtree in both the play data and the project DataTree; it differs from the XML
   * element name COACHING_POINTS only in letter case.
   */
  private static final String FDB_COACHING_POINTS = "coachingpoints";

  /**
   * Source of the data for fdb2xml and must be set before writing; when it is null the output is
   * an empty coachingPoints element.
   */
  private Play play;
  /**
   * Built by getXmlReader on the first xml2fdb call and reused by every later call on this
   * instance.
   */
  private XmlReader xmlReader;

  public void setPlay(Play play) {
    this.play = play;
  }

  @Override
  public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
    // A missing play and a play without coaching-points data are handled alike, so fdb2xml writes
    // the coachingPoints element in every case, empty or not.
    DataTree cpData = play != null ? play.getPlayData(FDB_COACHING_POINTS) : null;
    if (cpData == null) {
      writer.writeEmptyElement(COACHING_POINTS);
      return;
    }

    writer.writeStartElement(COACHING_POINTS);
    writer.incrementIndent();

    // Each item is looked up under the same key that becomes its XML element name, so the reader
    // map below can store it back under that name.
    Item itemHidden = (Item) cpData.get(HIDDEN, true);
    Item itemRowCount = (Item) cpData.get(ROW_COUNT, true);
    Item itemColCount = (Item) cpData.get(COL_COUNT, true);
    Item itemTable = (Item) cpData.get(TABLE, true);
    Item itemColWidths = (Item) cpData.get(COL_WIDTHS, true);
    Item itemColHeader = (Item) cpData.get(COL_HEADER, true);
    Item itemRowHeader = (Item) cpData.get(ROW_HEADER, true);
    Item itemSortColumn = (Item) cpData.get(SORT_COLUMN, true);
    Item itemSortDescending = (Item) cpData.get(SORT_DESCENDING, true);

    ItemElementWriters.getInstance().writeSimpleElement(writer, itemHidden);
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemRowCount);
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemColCount);

    // The table and column widths are written as value elements inside their own element instead
    // of as a single text element.
    ItemElementWriters.getInstance().writeSimpleArrayElements(writer, itemTable, TABLE_ARRAY_NAME);
    ItemElementWriters.getInstance().writeSimpleArrayElements(writer, itemColWidths, COL_WIDTHS_ARRAY_NAME);

    ItemElementWriters.getInstance().writeSimpleElement(writer, itemColHeader);
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemRowHeader);
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemSortColumn);
    ItemElementWriters.getInstance().writeSimpleElement(writer, itemSortDescending);

    // decrementIndent pairs with the incrementIndent above; the two calls must stay balanced
    // around the children.
    writer.decrementIndent();
    writer.writeEndElement();
  }


  @Override
  public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
    // The reader must sit on the coachingPoints start element; this check runs only when
    // assertions are enabled.
    assert COACHING_POINTS.compareTo(reader.getLocalName()) == 0;
    // Data read from XML goes into a coachingpoints subtree put into the project's DataTree, not
    // into the play that fdb2xml reads from.
    getXmlReader().xml2fdb(project, reader, project.getDatatree().putDataTree(FDB_COACHING_POINTS));
  }

  private XmlReader getXmlReader() {
    if (xmlReader == null) {
      xmlReader = createXmlReader();
    }
    return xmlReader;
  }

  /**
   * Each map entry handles one child of coachingPoints; its key is the element name, and each
   * reader also asserts that name against the current local name.
   */
  private XmlReader createXmlReader() {
    Map<String, XmlReader<DataTree>> coachingPointsMap = new HashMap<String, XmlReader<DataTree>>();

    coachingPointsMap.put(HIDDEN, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        assert HIDDEN.compareTo(reader.getLocalName()) == 0;
        Map<String, String> attributes = getAttributes(reader);
        // After the attributes are read, next() moves to the element content, and only a text
        // event is parsed, so an empty hidden element stores nothing. Boolean.parseBoolean is true
        // only for "true" in any case: "TRUE" gives true, "yes" gives false.
        if (reader.next() == XMLStreamReader.CHARACTERS) {
          Boolean hidden = Boolean.parseBoolean(reader.getText());
          ItemElementWriters.getInstance().writeItem(dataTree, attributes, HIDDEN, new Item(hidden));
        }
      }
    });

    coachingPointsMap.put(ROW_COUNT, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        assert ROW_COUNT.compareTo(reader.getLocalName()) == 0;
        Map<String, String> attributes = getAttributes(reader);
        if (reader.next() == XMLStreamReader.CHARACTERS) {
          // Integer.parseInt throws NumberFormatException on text such as "3.0" or " 3", and it is
          // not caught in this method.
          Integer row = Integer.parseInt(reader.getText());
          ItemElementWriters.getInstance().writeItem(dataTree, attributes, ROW_COUNT, new Item(row));
        }
      }
    });

    coachingPointsMap.put(COL_COUNT, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        assert COL_COUNT.compareTo(reader.getLocalName()) == 0;
        Map<String, String> attributes = getAttributes(reader);
        if (reader.next() == XMLStreamReader.CHARACTERS) {
          // Parsed the same way as rowCount; an empty element leaves colCount unset.
          Integer row = Integer.parseInt(reader.getText());
          ItemElementWriters.getInstance().writeItem(dataTree, attributes, COL_COUNT, new Item(row));
        }
      }
    });

    coachingPointsMap.put(COL_HEADER, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        assert COL_HEADER.compareTo(reader.getLocalName()) == 0;
        Map<String, String> attributes = getAttributes(reader);
        if (reader.next() == XMLStreamReader.CHARACTERS) {
          // The header flags use the same Boolean parsing as hidden, so any text other than "true"
          // stores false.
          Boolean col = Boolean.parseBoolean(reader.getText());
          ItemElementWriters.getInstance().writeItem(dataTree, attributes, COL_HEADER, new Item(col));
        }
      }
    });

    coachingPointsMap.put(ROW_HEADER, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        assert ROW_HEADER.compareTo(reader.getLocalName()) == 0;
        Map<String, String> attributes = getAttributes(reader);
        if (reader.next() == XMLStreamReader.CHARACTERS) {
          Boolean row = Boolean.parseBoolean(reader.getText());
          ItemElementWriters.getInstance().writeItem(dataTree, attributes, ROW_HEADER, new Item(row));
        }
      }
    });

    coachingPointsMap.put(SORT_COLUMN, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        assert SORT_COLUMN.compareTo(reader.getLocalName()) == 0;
        Map<String, String> attributes = getAttributes(reader);
        if (reader.next() == XMLStreamReader.CHARACTERS) {
          // sortColumn is stored as an Integer; non-numeric text throws here, as it does for
          // rowCount.
          Integer row = Integer.parseInt(reader.getText());
          ItemElementWriters.getInstance().writeItem(dataTree, attributes, SORT_COLUMN, new Item(row));
        }
      }
    });

    coachingPointsMap.put(SORT_DESCENDING, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        assert SORT_DESCENDING.compareTo(reader.getLocalName()) == 0;
        Map<String, String> attributes = getAttributes(reader);
        if (reader.next() == XMLStreamReader.CHARACTERS) {
          Boolean descending = Boolean.parseBoolean(reader.getText());
          ItemElementWriters.getInstance().writeItem(dataTree, attributes, SORT_DESCENDING, new Item(descending));
        }
      }
    });

    coachingPointsMap.put(COL_WIDTHS, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        assert COL_WIDTHS.compareTo(reader.getLocalName()) == 0;
        Map<String, String> attributes = getAttributes(reader);

        // A nested reader collects each value child into a list, and the list becomes an Integer
        // array once the whole colWidths element has been consumed.
        Map<String, XmlReader<List<Integer>>> valueMap = new HashMap<String, XmlReader<List<Integer>>>();
        valueMap.put(COL_WIDTHS_ARRAY_NAME, new AbstractXmlReader<List<Integer>>(false) {
          @Override
          public void xml2fdb(Project project, XMLStreamReader reader, List<Integer> list) throws XMLStreamException {
            // An empty value element is skipped here, unlike a table cell, so widths 40, empty, 60
            // become the two-element array [40, 60].
            if (reader.next() == XMLStreamReader.CHARACTERS) {
              list.add(Integer.valueOf(reader.getText()));
            }
          }
        });

        // The nested reader is built for the colWidths element name and feeds its value children
        // into widths.
        SimpleXmlReader<List<Integer>> valueReader = new SimpleXmlReader<List<Integer>>(COL_WIDTHS, valueMap, true);
        List<Integer> widths = new ArrayList<Integer>();
        valueReader.xml2fdb(project, reader, widths);
        Integer[] integers = widths.toArray(new Integer[widths.size()]);
        ItemElementWriters.getInstance().writeItem(dataTree, attributes, COL_WIDTHS, new Item(integers));
      }

    });

    // The table is stored as one flat String array in document order.
    coachingPointsMap.put(TABLE, new AbstractXmlReader<DataTree>(true) {
      @Override
      public void xml2fdb(Project project, XMLStreamReader reader, DataTree dataTree) throws XMLStreamException {
        assert TABLE.compareTo(reader.getLocalName()) == 0;
        Map<String, String> attributes = getAttributes(reader);

        Map<String, XmlReader<List<String>>> valueMap = new HashMap<String, XmlReader<List<String>>>();
        valueMap.put(TABLE_ARRAY_NAME, new AbstractXmlReader<List<String>>(false) {
          @Override
          public void xml2fdb(Project project, XMLStreamReader reader, List<String> list) throws XMLStreamException {
            // Cells are kept as raw strings in document order. An empty cell element gives no
            // CHARACTERS event and is kept as an empty string, so every later cell keeps its slot.
            if (reader.next() == XMLStreamReader.CHARACTERS) {
              list.add(reader.getText());
            } else {
              list.add("");
            }
          }
        });

        SimpleXmlReader<List<String>> valueReader = new SimpleXmlReader<List<String>>(TABLE, valueMap, true);
        List<String> listStrings = new ArrayList<String>();
        valueReader.xml2fdb(project, reader, listStrings);
        // Example: value elements "a", empty and "c" give the array ["a", "", "c"], whose length
        // matches the number of value elements.
        String[] strings = listStrings.toArray(new String[listStrings.size()]);
        ItemElementWriters.getInstance().writeItem(dataTree, attributes, TABLE, new Item(strings));
      }
    });

    // The top-level reader is built for the coachingPoints element and hands each child to the
    // matching entry of coachingPointsMap.
    SimpleXmlReader<DataTree> coachingPointsReader =
        new SimpleXmlReader<DataTree>(COACHING_POINTS, coachingPointsMap, true);

    return coachingPointsReader;
  }
}
