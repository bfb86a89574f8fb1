/*
 * Converts the project's "series" data-tree nodes to a seriesSet XML element and back. Writing
 * emits one series element per node, carrying an id, the text item's attributes, and text and
 * order child elements. Reading runs two levels of ComplexXmlReader. The series level creates a
 * child tree per id, fills in text and order through the item readers, and afterwards marks the
 * whole tree from the timestamp, archive and deleted attributes. The seriesSet level then adds a
 * label for each series to the project's series set and sorts it once.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.IntegerDataTreeItemReader;
import com.wellarel.fastdraw.transform.ElementReaders.StringDataTreeItemReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.ItemElementWriters;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class SeriesSet extends TransformProjectBase {
    public static final String SERIES_SET = "seriesSet";
    public static final String SERIES = "series";
    public static final String ID = "id";
    public static final String TEXT = "text";
    public static final String ORDER = "order";
    
    /**
     * Built on first use by getXmlReader and reused for every later read through this instance.
     */
    private XmlReader xmlReader;

    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
        throws XMLStreamException {
        final Collection<Object> nodes =
            project.getDataTreeNodes("series");
        if ((nodes != null) && !nodes.isEmpty()) {
            writer.writeStartElement(SERIES_SET);
            writer.incrementIndent();
            for (Object node : nodes) {
                // Each node must be a DataTree holding a String text item and an Integer order
                // item, as these casts and the unboxing below require.
                DataTree series = (DataTree)node;
                String id = series.getName();
                Item itemText =
                    (Item)series.get(TEXT, true);
                Item itemOrder =
                    (Item)series.get(ORDER, true);
                writer.writeStartElementNoNewline(SERIES);
                writer.writeAttribute(
                    ID, id);
                // The text item's attributes go on the series start tag, so they are written
                // before the newline and the child elements.
                ItemElementWriters.getInstance().writeAttributes(writer, itemText);
                writer.writeNewline();
                writer.incrementIndent();
                writer.writeSimpleElement(
                    itemText.getName(), (String) itemText.getData());
                writer.writeSimpleElement(
                    itemOrder.getName(), ((Integer) itemOrder.getData()).intValue());
                writer.decrementIndent();
                writer.writeEndElement();
            }
            writer.decrementIndent();
            writer.writeEndElement();
        } else {
            writer.writeEmptyElement(SERIES_SET);
        }
    }

    @Override
    public void xml2fdb(Project project, XMLStreamReader reader)
        throws XMLStreamException {
        getXmlReader().xml2fdb(project, reader,
            project.getDatatree().putDataTree(
                "series"));
    }

    private XmlReader getXmlReader() {
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }

    private XmlReader createXmlReader() {
        Map<String, XmlReader<DataTree>> seriesMap =
            new HashMap<String, XmlReader<DataTree>>();
        seriesMap.put(TEXT, new StringDataTreeItemReader(true));
        seriesMap.put(ORDER, new IntegerDataTreeItemReader(true));
        
        ComplexXmlReader seriesReader = new ComplexXmlReader<DataTree, DataTree>(
            SERIES, seriesMap, false) {            
            // Carry the current series' attributes from doPreProcess to doPostProcess; each series
            // overwrites them, so the pre and post steps for one series must run before the next
            // series starts.
            private String timestamp;
            private String archive;
            private String deleted;

            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader,
                    DataTree seriesSetTree) throws XMLStreamException {
                Map<String, String> attributes = getAttributes(reader);
                timestamp = attributes.get("timestamp");
                archive = attributes.get("archive");
                deleted = attributes.get("deleted");
                
                // One child tree per series, named by the element's id attribute.
                DataTree seriesTree = seriesSetTree.putDataTree(
                    attributes.get(ID));
                return seriesTree;
            }

            @Override
            protected void doPostProcess(Project project, XMLStreamReader reader,
                    DataTree seriesTree) {
                // Only "true" in any letter case marks the tree for archiving; "false" or other
                // text leaves the tree as it is rather than clearing a mark.
                if (archive != null) {
                    boolean bArchive = Boolean.valueOf(archive);
                    if (bArchive) {
                        seriesTree.markAllToArchive(Boolean.valueOf(archive));
                    }
                }
                if (timestamp != null) {
                    // The timestamp text must parse as a long; non-numeric text throws
                    // NumberFormatException.
                    seriesTree.markAllToTimestamp(Long.parseLong(timestamp));
                }
                if (deleted != null) {
                    // As with archive, only a value of "true" marks the tree; any other value
                    // leaves the tree unmarked.
                    boolean bDeleted = Boolean.valueOf(deleted);
                    if (bDeleted) {
                        seriesTree.markAllToDelete(Boolean.valueOf(bDeleted));
                    }
                }
            }
        };
        Map<String, XmlReader<DataTree>> seriesSetMap =
            new HashMap<String, XmlReader<DataTree>>();
        seriesSetMap.put(SERIES, seriesReader);
        
        ComplexXmlReader<DataTree, DataTree> seriesSetReader =
            new ComplexXmlReader<DataTree, DataTree>(
                SERIES_SET, seriesSetMap, true) {
            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader,
                    DataTree seriesSetTree) throws XMLStreamException {
                // The seriesSet level creates no tree of its own; series trees go directly into
                // the "series" tree supplied by xml2fdb.
                return seriesSetTree;
            }

            @Override
            protected void doPostProcess(Project project, XMLStreamReader reader,
                    DataTree seriesSetTree) {
                // Runs after all series are read: each DataTree child becomes a label from its
                // name and text item, with 0 and 0L as the remaining arguments; non-DataTree
                // entries are skipped.
                final LabelSet seriesSet =  project.getSeriesSet();
                for (Object o : seriesSetTree) {
                    if (o instanceof DataTree) {
                        DataTree data = (DataTree)o;
                        seriesSet.add(
                            new LabelSet.
                                Label(data.getName(), data.getString(TEXT), 0, 0L));
                    }
                }
                // Sorted once after all labels are added, not after each add.
                seriesSet.sort();
            }
        };
        return seriesSetReader;
    }
}
