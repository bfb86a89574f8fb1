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

/**
 * this class is used to transform the team nodes of a
 * project to XML and back; each team is stored under
 * its unique ID key value.
 * @see TransformProject
 */
class Team extends TransformProjectBase {
	/** XML tag for output/input to identify tag for a list of teams. */
	public static final String TEAMS = "teams";
	/** XML tag for output/input to identify tag for a team node. */
	public static final String TEAM = "team";
	/** XML tag for output/input to identify tag for a team ID. */
    public static final String ID = "id";
	/** XML tag for output/input to identify tag for a team name. */
    public static final String TEXT = "text";
	/** XML tag for output/input to identify tag for a team order. */
    public static final String ORDER = "order";
    private XmlReader xmlReader;

    /** 
     * overrides an abstract method of the parent class that
     * converts a fdb into an XML element for writing
     * @param project a generic project with data tree
     * nodes representing team elements
     * @param writer an XML writer used to write out the content
     * of data tree nodes of type team
     * @throws XMLStreamException exception from XML stream writer
     * @see TransformProject#fdb2xml(com.wellarel.fastdraw.Project, com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter) 
     */
    @Override
    public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {
        // A null or empty team collection still writes an empty teams element, so the reader
        // always finds the tag.
        Collection<Object> nodes = project.getDataTreeNodes(TEAMS);
        if( nodes == null || nodes.isEmpty()) {
            writer.writeEmptyElement(TEAMS);
        } else {
            writer.writeStartElement(TEAMS);
            writer.incrementIndent();
            for (Object node : nodes) {
                // Each node is assumed to be a DataTree whose name is the team ID and which holds
                // both text and order items; a missing item fails at the writes below.
                DataTree team = (DataTree) node;
                String id = team.getName();
                Item itemText = (Item)team.get(TEXT, true);
                Item itemOrder = (Item)team.get(ORDER, true);
                writer.writeStartElementNoNewline(TEAM);
                writer.writeAttribute(ID, id);
                ItemElementWriters.getInstance().writeAttributes(writer, itemText);
                writer.writeNewline();

                writer.incrementIndent();
                writer.writeSimpleElement(itemText.getName(), (String) itemText.getData());
                // Order must hold an Integer; any other data type fails the cast.
                writer.writeSimpleElement(itemOrder.getName(), ((Integer)itemOrder.getData()).intValue());
                
                writer.decrementIndent();
                writer.writeEndElement();
            }
            writer.decrementIndent();
            writer.writeEndElement();
        }
    }
    /** 
     * overrides an abstract method of the parent class that
     * reads through the XML stream and extracts the team
     * tag and its content - the method also extracts the
     * timestamp value associated with each team
     * @param project a generic project with data tree
     * nodes representing team elements
     * @param reader an XML reader used to read tag-based, structured
     * content from the file
     * @throws XMLStreamException exception from XML stream reader
     * @see TransformProject#xml2fdb(com.wellarel.fastdraw.Project, javax.xml.stream.XMLStreamReader) 
     */
    
    @Override
    public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
        // A fresh teams subtree is requested from the project tree and filled by the cached
        // reader.
        getXmlReader().xml2fdb(project, reader, project.getDatatree().putDataTree(TEAMS));
    }

    /**
     * this method delegates to a private method to create
     * the xmlReader object that consists of an xml transform
     * object used to read the team XML file
     * @return an xmlReader object 
     */
    private XmlReader getXmlReader() {
        // The reader is built lazily once and reused for every later read on this instance.
        if (xmlReader == null) {
            xmlReader = createXmlReader();
        }
        return xmlReader;
    }
    
    /**
     * this method creates the xml reader object used to read
     * information and build dynamic objects to contain the input
     * @return an xml reader object
     */
    private XmlReader createXmlReader() {
        Map<String, XmlReader<DataTree>> teamMap = new HashMap<>();
        teamMap.put(TEXT, new StringDataTreeItemReader(true));
        teamMap.put(ORDER, new IntegerDataTreeItemReader(true));

        // Not single-read, so every team element in the list is handled, each into its own
        // subtree.
        ComplexXmlReader teamReader = new ComplexXmlReader<DataTree, DataTree>(TEAM, teamMap, false) {
            // These fields keep the last team's attributes between pre- and post-processing; they
            // are overwritten per team, so the reader is not meant for nested or concurrent reads.
            private String timestamp;
            private String archive;
            private String deleted;

            @Override
            protected DataTree doPreProcess(Project project, XMLStreamReader reader,
                                            DataTree teamsTree) throws XMLStreamException {
                Map<String, String> attributes = getAttributes(reader);
                this.timestamp = attributes.get("timestamp");
                this.archive = attributes.get("archive");
                this.deleted = attributes.get("deleted");

                // The subtree is keyed by the id attribute; a repeated id goes to the same
                // putDataTree key.
                DataTree teamTree = teamsTree.putDataTree(attributes.get(ID));
                return teamTree;
            }

            @Override
            protected void doPostProcess(Project project, XMLStreamReader reader, DataTree teamTree) {
                // Only a value Boolean.valueOf reads as true marks the subtree; "false" or any
                // other text leaves it as is.
                if (archive != null) {
                    boolean bArchive = Boolean.valueOf(archive);
                    if (bArchive) {
                        teamTree.markAllToArchive(Boolean.valueOf(archive));
                    }
                }
                if (timestamp != null) {
                    // A timestamp that is not a whole number throws NumberFormatException and
                    // stops the read.
                    teamTree.markAllToTimestamp(Long.parseLong(timestamp));
                }
                if (deleted != null) {
                    boolean bDeleted = Boolean.valueOf(deleted);
                    if (bDeleted) {
                        teamTree.markAllToDelete(Boolean.valueOf(bDeleted));
                    }
                }
            }

        };

        Map<String, XmlReader<DataTree>> teamsMap = new HashMap<>();
        teamsMap.put(TEAM, teamReader);

        // Single-read: the teams element is processed once per pass.
        ComplexXmlReader<DataTree, DataTree> seriesSetReader =
            new ComplexXmlReader<DataTree, DataTree>(TEAMS, teamsMap, true) {

                @Override
                protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree teamsTree) throws XMLStreamException {
                    return teamsTree;
                }

                @Override
                protected void doPostProcess(Project project, XMLStreamReader reader, DataTree teamsTree) {
                    LabelSet teamSet = project.getTeamSet();

                    // Runs after all teams are read; only DataTree children become labels, each
                    // with its ID and text and zero for the other two fields.
                    for (Object o : teamsTree) {
                        if (o instanceof DataTree) {
                            DataTree data = (DataTree) o;
                            teamSet.add(new LabelSet.Label(data.getName(), data.getString(TEXT), 0, 0L));
                        }
                    }

                    // Sorted after all labels are added so the set order does not depend on file
                    // order.
                    teamSet.sort();
                }
            };
        return seriesSetReader;
        
    }
}
