/*
 * Converts a play's coaching-points table settings between the in-memory data tree and XML.
 * fdb2xml reads the "coachingpoints" tree from the play given to setPlay and writes one child
 * element per known key, or a single empty element when there is no play or no tree. xml2fdb
 * creates a "coachingpoints" tree under the project's data tree and passes the reader to a
 * dispatch reader that is built on first use and then reused. That reader maps each child element
 * name to a small reader that parses the text into a typed Item. The table and colWidths readers
 * collect their repeated "value" children into a list and store it as an array.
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

    // Element Names
    public static final String COACHING_POINTS = "coachingPoints";
    /**
     * These names are used both as element names when writing and as dispatch keys when reading,
     * so changing one changes both directions.
     */
    public static final String HIDDEN = "hidden";
    public static final String ROW_COUNT = "rowCount";
    public static final String COL_COUNT = "colCount";
    public static final String TABLE = "table";
    public static final String COL_WIDTHS = "colWidths";
    public static final String COL_HEADER = "includeColHeader";
    public static final String ROW_HEADER = "includeRowHeader";
    public static final String SORT_COLUMN = "sortColumn";
    public static final String SORT_DESCENDING = "sortDescending";

    // Array Names
    public static final String TABLE_ARRAY_NAME = "value";
    /**
     * Both arrays use the same child name; each nested reader is registered only under its own
     * parent (table or colWidths), so the two never share a map.
     */
    public static final String COL_WIDTHS_ARRAY_NAME = "value";

    /**
     * Source of the data for fdb2xml; if it is unset or null, fdb2xml writes only an empty
     * coachingPoints element.
     */
    private Play play;
    /**
     * Built on first use by getXmlReader and reused for every later xml2fdb call on this instance.
     */
    private XmlReader xmlReader;

    public void setPlay(Play play) {
        this.play = play;
    }

    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
            throws XMLStreamException {

        // The play-data key is all lower case, unlike the element name COACHING_POINTS, and it
        // matches the key xml2fdb passes to putDataTree.
        DataTree cpData = play != null ? play.getPlayData("coachingpoints") : null;

        // Empty element
        if (cpData == null) {
            writer.writeEmptyElement(COACHING_POINTS);
            return;
        }

        // Non-Empty elements
        writer.writeStartElement(COACHING_POINTS);
        writer.incrementIndent();

        // Each entry is cast to Item, so a stored value of any other type here fails with a
        // ClassCastException.
        Item itemHidden = (Item) cpData.get(HIDDEN, true);
        Item itemRowCount = (Item) cpData.get(ROW_COUNT, true);
        Item itemColCount = (Item) cpData.get(COL_COUNT, true);
        Item itemTable = (Item) cpData.get(TABLE, true);
        Item itemColWidths = (Item) cpData.get(COL_WIDTHS, true);
        Item itemColHeader = (Item) cpData.get(COL_HEADER, true);
        Item itemRowHeader = (Item) cpData.get(ROW_HEADER, true);
        Item itemSortColumn = (Item) cpData.get(SORT_COLUMN, true);
        Item itemSortDescending = (Item) cpData.get(SORT_DESCENDING, true);

        // The write order below sets the order of the child elements in the output.
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemHidden);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemRowCount);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemColCount);
        ItemElementWriters.getInstance()
                .writeSimpleArrayElements(writer, itemTable, TABLE_ARRAY_NAME);
        ItemElementWriters.getInstance()
                .writeSimpleArrayElements(writer, itemColWidths, COL_WIDTHS_ARRAY_NAME);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemColHeader);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemRowHeader);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemSortColumn);
        ItemElementWriters.getInstance().writeSimpleElement(writer, itemSortDescending);


        // Undoes the incrementIndent above, so the closing tag uses the same indent as the opening
        // tag.
        writer.decrementIndent();
        writer.writeEndElement();
    }

    @Override
    public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
        // Checked only when assertions are enabled; the caller must have the reader positioned on
        // the coachingPoints start element.
        assert COACHING_POINTS.compareTo(reader.getLocalName()) == 0;

        // The new tree is the target that every child reader in the dispatch map writes its Item
        // into.
        getXmlReader().xml2fdb(project, reader,
                               project.getDatatree().putDataTree("coachingpoints"));
    }

    private XmlReader getXmlReader() {
        if(xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }

    private XmlReader createXmlReader() {
        // Keys are child element names of coachingPoints; each value handles one child element and
        // stores the result in the shared DataTree.
        Map<String, XmlReader<DataTree>> coachingPointsMap = new HashMap<String, XmlReader<DataTree>>();

        coachingPointsMap.put(HIDDEN, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree dataTree)
                    throws XMLStreamException {
                assert HIDDEN.compareTo(reader.getLocalName()) == 0;
                // Attributes must be read here, because StAX allows attribute access only while
                // the reader is on the START_ELEMENT event, and next() below moves past it.
                Map<String, String> attributes = getAttributes(reader);

                // An empty element such as <hidden/> produces END_ELEMENT instead of CHARACTERS,
                // so nothing is stored for it.
                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    // parseBoolean returns true only for "true" in any letter case; every other
                    // text, such as "yes" or "1", gives false.
                    Boolean hidden = Boolean.parseBoolean(reader.getText());
                    ItemElementWriters.getInstance().writeItem(dataTree, attributes,
                                                               HIDDEN, new Item(hidden));

                }
            }
        });


        coachingPointsMap.put(ROW_COUNT, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree dataTree)
                    throws XMLStreamException {
                assert ROW_COUNT.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    // parseInt throws NumberFormatException on text that is not a plain integer,
                    // including text with surrounding whitespace such as " 3".
                    Integer row = Integer.parseInt(reader.getText());
                    ItemElementWriters.getInstance().writeItem(dataTree, attributes,
                                                               ROW_COUNT, new Item(row));
                }
            }
        });

        coachingPointsMap.put(COL_COUNT, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree dataTree)
                    throws XMLStreamException {
                assert COL_COUNT.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    Integer row = Integer.parseInt(reader.getText());
                    ItemElementWriters.getInstance().writeItem(dataTree, attributes,
                                                               COL_COUNT, new Item(row));
                }
            }
        });

        coachingPointsMap.put(COL_HEADER, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree dataTree)
                    throws XMLStreamException {
                assert COL_HEADER.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    Boolean col = Boolean.parseBoolean(reader.getText());
                    ItemElementWriters.getInstance().writeItem(dataTree, attributes,
                                                               COL_HEADER, new Item(col));
                }
            }
        });

        coachingPointsMap.put(ROW_HEADER, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree dataTree)
                    throws XMLStreamException {
                assert ROW_HEADER.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    Boolean row = Boolean.parseBoolean(reader.getText());
                    ItemElementWriters.getInstance().writeItem(dataTree, attributes,
                                                               ROW_HEADER, new Item(row));
                }
            }
        });

        coachingPointsMap.put(SORT_COLUMN, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree dataTree)
                    throws XMLStreamException {
                assert SORT_COLUMN.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    Integer row = Integer.parseInt(reader.getText());
                    ItemElementWriters.getInstance().writeItem(dataTree, attributes,
                                                               SORT_COLUMN, new Item(row));
                }
            }
        });

        coachingPointsMap.put(SORT_DESCENDING, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree dataTree)
                    throws XMLStreamException {
                assert SORT_DESCENDING.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                if(reader.next() == XMLStreamReader.CHARACTERS) {
                    Boolean descending = Boolean.parseBoolean(reader.getText());
                    ItemElementWriters.getInstance()
                            .writeItem(dataTree, attributes, SORT_DESCENDING,
                                       new Item(descending));
                }
            }
        });

        // colWidths is an array
        coachingPointsMap.put(COL_WIDTHS, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree dataTree)
                    throws XMLStreamException {
                assert COL_WIDTHS.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                // A separate dispatch map scoped to colWidths, holding one reader for its repeated
                // value children.
                Map<String, XmlReader<List<Integer>>> valueMap =
                        new HashMap<String, XmlReader<List<Integer>>>();

                valueMap.put(COL_WIDTHS_ARRAY_NAME, new AbstractXmlReader<List<Integer>>(false) {
                    public void xml2fdb(Project project, XMLStreamReader reader,
                                        List<Integer> list)
                            throws XMLStreamException {
                        if(reader.next() == XMLStreamReader.CHARACTERS) {
                            // A value element with no text adds nothing, so the widths list can
                            // end up shorter than the number of value elements.
                            list.add(Integer.valueOf(reader.getText()));
                        }
                    }
                });

                // Feeds each value child of colWidths to the reader above, appending each width to
                // the list in document order.
                SimpleXmlReader<List<Integer>> valueReader = new
                        SimpleXmlReader<List<Integer>>(COL_WIDTHS, valueMap, true);
                List<Integer> widths = new ArrayList<Integer>();
                valueReader.xml2fdb(project, reader, widths);

                // For example, <value>40</value><value>60</value> gives the list [40, 60], which
                // is stored as the Integer array {40, 60}.
                Integer[] integers = widths.toArray(new Integer[widths.size()]);
                ItemElementWriters.getInstance().writeItem(dataTree, attributes,
                                                           COL_WIDTHS, new Item(integers));
            }
        });

        // table is an array
        coachingPointsMap.put(TABLE, new AbstractXmlReader<DataTree>(true) {
            @Override
            public void xml2fdb(Project project, XMLStreamReader reader,
                                DataTree dataTree)
                    throws XMLStreamException {
                assert TABLE.compareTo(reader.getLocalName()) == 0;
                Map<String, String> attributes = getAttributes(reader);

                Map<String, XmlReader<List<String>>> valueMap =
                        new HashMap<String, XmlReader<List<String>>>();

                valueMap.put(TABLE_ARRAY_NAME, new AbstractXmlReader<List<String>>(false) {
                    public void xml2fdb(Project project, XMLStreamReader reader,
                                        List<String> list)
                            throws XMLStreamException {
                        // A cell with empty text produces no CHARACTERS event and is kept as an
                        // empty string, so every later cell keeps its slot in the table.
                        if(reader.next() == XMLStreamReader.CHARACTERS) {
                            list.add(reader.getText());
                        } else {
                            list.add("");
                        }
                    }
                });

                SimpleXmlReader<List<String>> valueReader = new
                        SimpleXmlReader<List<String>>(TABLE, valueMap, true);
                List<String> listStrings = new ArrayList<String>();
                valueReader.xml2fdb(project, reader, listStrings);

                // For example, three value elements holding "a", nothing and "c" give {"a", "",
                // "c"}, so the cells stay in their positions.
                String[] strings = listStrings.toArray(new String[listStrings.size()]);
                ItemElementWriters.getInstance().writeItem(dataTree, attributes,
                                                           TABLE, new Item(strings));
            }
        });


        // The top-level reader for coachingPoints; it sends each child element to the reader
        // registered under its name in coachingPointsMap.
        SimpleXmlReader<DataTree> coachingPointsReader = new
                SimpleXmlReader<DataTree>(COACHING_POINTS, coachingPointsMap, true);

        return coachingPointsReader;
    }

}
