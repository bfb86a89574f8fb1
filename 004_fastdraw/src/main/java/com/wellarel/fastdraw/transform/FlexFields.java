/*
 * Converts the project's flex field definitions between the data tree and XML. fdb2xml walks each
 * child tree under the flexfields node and writes it as a flexfield element: the tree name goes in
 * the id attribute, and the visible, order, width, label and slot items become child elements.
 * While it writes, it also records slot-to-id pairs in a map kept by this instance. xml2fdb goes
 * the other way through nested readers: the outer one handles the flexfields block, a middle one
 * creates a child tree for each flexfield, and inner ones turn each field's text into a typed
 * item. After the block is read, FlexField objects are built from the trees, added to the
 * project's list and sorted.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.transform.ElementReaders.AbstractXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.ComplexXmlReader;
import com.wellarel.fastdraw.transform.ElementReaders.XmlReader;
import com.wellarel.fastdraw.transform.ElementWriters.ItemElementWriters;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Single Responsibility:
 *
 * Responsible for persisting Fields definitions: flex fields and their content.
 */
class FlexFields extends TransformProjectBase {

	/**
	 * Element names used in the XML; the five field names are also the keys under which each flex
	 * field's items sit in its data tree.
	 */
	public static final String FLEXFIELDS = "flexfields";

	public static final String FLEXFIELD = "flexfield";

	/**
	 * Attribute on each flexfield element that carries the name of its data tree, so names written
	 * by fdb2xml come back as the same tree names.
	 */
	public static final String ID = "id";

	// flex field elements
	public static final String VISIBLE = "visible";

	public static final String ORDER = "order";

	public static final String WIDTH = "width";

	public static final String LABEL = "label";

	public static final String SLOT = "slot";

	// map [slot, id]
	private Map<Integer, String> mapFlexFieldSlot2ID = new HashMap<>();

	/**
	 * Returns the map filled by fdb2xml itself, not a copy; it stays empty until fdb2xml writes a
	 * flex field, and nothing here clears entries from earlier calls.
	 */
	public Map<Integer, String> getMapFlexFieldSlot2ID() {
		return this.mapFlexFieldSlot2ID;
	}

	/**
	 * Saves flex field
	 *
	 * structure: <flexfields>
	 * <flexfield id="0">
	 * <visible>true</visible>
	 * <order>0</order>
	 * <width>40</width>
	 * <label></label>
	 * <slot>1</slot>
	 * </flexfield>
	 * </flexfields>
	 *
	 * if there are no flexfields, <flexfields/>
	 */
	@Override
	public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

		// A missing or empty flexfields node gives a single <flexfields/> and adds nothing to the
		// slot map.
		Collection<Object> nodes = project.getDataTreeNodes(FLEXFIELDS);
		if (nodes == null || nodes.isEmpty()) {
			writer.writeEmptyElement(FLEXFIELDS);
			return;
		}

		writer.writeStartElement(FLEXFIELDS);
		writer.incrementIndent();

		// Each node is cast to DataTree, so a child of any other type throws ClassCastException.
		for (Object node : nodes) {
			DataTree flexField = (DataTree) node;

			String id = flexField.getName();
			Item itemVisible = (Item) flexField.get(VISIBLE, true);
			Item itemOrder = (Item) flexField.get(ORDER, true);
			Item itemWidth = (Item) flexField.get(WIDTH, true);
			Item itemLabel = (Item) flexField.get(LABEL, true);
			Item itemSlot = (Item) flexField.get(SLOT, true);

			// The id must go on the start tag before the newline, which is why the no-newline
			// start is used; the children are then indented one level deeper.
			writer.writeStartElementNoNewline(FLEXFIELD);
			writer.writeAttribute(ID, id);
			writer.writeNewline();
			writer.incrementIndent();

			ItemElementWriters.getInstance().writeSimpleElement(writer, itemVisible);
			ItemElementWriters.getInstance().writeSimpleElement(writer, itemOrder);
			ItemElementWriters.getInstance().writeSimpleElement(writer, itemWidth);
			// The label is written as CDATA so free text containing markup characters is kept as
			// text; the other four items are written as plain values.
			ItemElementWriters.getInstance().writeSimpleCDataElement(writer, itemLabel);
			// After the slot is written, its data is cast to Integer and used as the map key; two
			// flex fields with the same slot, e.g. 1, leave only the id written later.
			ItemElementWriters.getInstance().writeSimpleElement(writer, itemSlot);

			// map slot and id
			this.mapFlexFieldSlot2ID.put((Integer) itemSlot.getData(), id);

			writer.decrementIndent();
			writer.writeEndElement();
		}

		// Undoes the outer indent so the closing tag lines up with the opening flexfields tag.
		writer.decrementIndent();
		writer.writeEndElement(); // flexfields
	}

	/**
	 * The parsed content goes into a tree put under the flexfields name in the project's data
	 * tree; the reader passed over it is built once and reused.
	 */
	@Override
	public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {
		XmlReader xmlReader = getXmlReader();
		xmlReader.xml2fdb(project, reader, project.getDatatree().putDataTree(FlexFields.FLEXFIELDS));
	}

	private XmlReader xmlReader;

	/**
	 * Only the first call builds the reader; later calls return the same instance.
	 */
	private XmlReader getXmlReader() {
		if (this.xmlReader == null) {
			this.xmlReader = createXmlReader();
		}

		return this.xmlReader;
	}

	/**
	 * Creates the complex xml reader for flexfield(s). It is built lazily on
	 * first use and then reused by this instance.
	 *
	 * @return flexfield reader
	 */
	private XmlReader createXmlReader() {

		// Maps each child element name of a flexfield to the reader that stores its value; each of
		// those readers reads attributes, moves one event, and stores an item only if that event
		// is character data.
		Map<String, XmlReader<DataTree>> flexFieldMap = new HashMap<String, XmlReader<DataTree>>();

		flexFieldMap.put(VISIBLE, new AbstractXmlReader<DataTree>(true) {

			@Override
			public void xml2fdb(Project project, XMLStreamReader reader, DataTree flexFieldTree)
					throws XMLStreamException {
				// <visible>true</visible>
				assert (VISIBLE.compareTo(reader.getLocalName()) == 0);

				// Attributes must be taken while the reader is still on the start tag, since
				// next() moves it onto the content.
				Map<String, String> attributes = getAttributes(reader);
				int event = reader.next();
				// Boolean.parseBoolean gives true only for "true" in any case; any other text,
				// e.g. "yes", is stored as false.
				if (event == XMLStreamConstants.CHARACTERS) {
					ItemElementWriters.getInstance().writeItem(flexFieldTree, attributes, VISIBLE,
							new Item(Boolean.parseBoolean(reader.getText())));
				}

			}

		});

		// order
		flexFieldMap.put(ORDER, new AbstractXmlReader<DataTree>(true) {

			@Override
			public void xml2fdb(Project project, XMLStreamReader reader, DataTree flexFieldTree)
					throws XMLStreamException {

				// <order>0</order>
				assert (ORDER.compareTo(reader.getLocalName()) == 0);

				Map<String, String> attributes = getAttributes(reader);
				int event = reader.next();
				if (event == XMLStreamConstants.CHARACTERS) {
					// Text such as "0" becomes Integer 0; non-integer text makes parseInt throw
					// NumberFormatException, and nothing here catches it.
					ItemElementWriters.getInstance().writeItem(flexFieldTree, attributes, ORDER,
							new Item(Integer.parseInt(reader.getText())));
				}
			}

		});

		// width
		flexFieldMap.put(WIDTH, new AbstractXmlReader<DataTree>(true) {

			@Override
			public void xml2fdb(Project project, XMLStreamReader reader, DataTree flexFieldTree)
					throws XMLStreamException {

				// <width>40</width>
				assert (WIDTH.compareTo(reader.getLocalName()) == 0);

				Map<String, String> attributes = getAttributes(reader);
				int event = reader.next();
				// Width is stored as an Integer, matching the getInteger(WIDTH) lookup used when
				// FlexField objects are built.
				if (event == XMLStreamConstants.CHARACTERS) {
					ItemElementWriters.getInstance().writeItem(flexFieldTree, attributes, WIDTH,
							new Item(Integer.parseInt(reader.getText())));
				}
			}

		});

		// label
		flexFieldMap.put(LABEL, new AbstractXmlReader<DataTree>(true) {

			@Override
			public void xml2fdb(Project project, XMLStreamReader reader, DataTree flexFieldTree)
					throws XMLStreamException {

				// <label></label>
				assert (LABEL.compareTo(reader.getLocalName()) == 0);

				Map<String, String> attributes = getAttributes(reader);
				// An element with no text, such as <label></label>, moves straight to END_ELEMENT,
				// so no label item is stored.
				int event = reader.next();
				if (event == XMLStreamConstants.CHARACTERS) {
					ItemElementWriters.getInstance().writeItem(flexFieldTree, attributes, LABEL,
							new Item(reader.getText()));
				}
			}

		});

		// slot
		flexFieldMap.put(SLOT, new AbstractXmlReader<DataTree>(true) {

			@Override
			public void xml2fdb(Project project, XMLStreamReader reader, DataTree flexFieldTree)
					throws XMLStreamException {

				// <slot>1</slot>
				assert (SLOT.compareTo(reader.getLocalName()) == 0);

				Map<String, String> attributes = getAttributes(reader);
				int event = reader.next();
				// Slot is stored as an Integer, which the (Integer) casts on getData in fdb2xml
				// and createMapFlexFieldSlot2ID depend on.
				if (event == XMLStreamConstants.CHARACTERS) {
					ItemElementWriters.getInstance().writeItem(flexFieldTree, attributes, SLOT,
							new Item(Integer.parseInt(reader.getText())));
				}
			}

		});

		// Reads one flexfield element: doPreProcess creates its tree, then its child elements are
		// dispatched through flexFieldMap into that tree.
		ComplexXmlReader flexFieldReader = new ComplexXmlReader<DataTree, DataTree>(FLEXFIELD, flexFieldMap, false) {

			@Override
			protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree flexFieldsTree)
					throws XMLStreamException {

				Map<String, String> attributes = getAttributes(reader);
				// The id attribute names the new child tree under flexfields, e.g. id="0" creates
				// a tree named "0".
				DataTree flexFieldTree = flexFieldsTree.putDataTree(attributes.get(ID));
				return flexFieldTree;
			}

		};

		// flexFieldsMap
		Map<String, XmlReader<DataTree>> flexFieldsMap = new HashMap<String, XmlReader<DataTree>>();
		// The outer reader's map holds a single entry, flexfield.
		flexFieldsMap.put(FLEXFIELD, flexFieldReader);

		ComplexXmlReader<DataTree, DataTree> flexFieldsReader = new ComplexXmlReader<DataTree, DataTree>(FLEXFIELDS,
				flexFieldsMap, true) {

			@Override
			protected DataTree doPreProcess(Project project, XMLStreamReader reader, DataTree flexFieldsTree)
					throws XMLStreamException {

				// The outer block creates no tree of its own; the flexfields tree handed over by
				// xml2fdb is used directly as the parent.
				return flexFieldsTree;
			}

			@Override
			protected void doPostProcess(Project project, XMLStreamReader reader, DataTree flexFieldsTree) {
				// construct FlexFields objects from flexFields tree
				ArrayList<FlexField> flexfields = project.getFlexfields();
				// Runs once the whole block has been read; only DataTree children become FlexField
				// objects, and other entries in the tree are skipped.
				for (Object i : flexFieldsTree) {
					if (i instanceof DataTree) {
						DataTree data = (DataTree) i;
						flexfields.add(new FlexField(data.getString(LABEL), data.getInteger(WIDTH), data.getInteger(SLOT),
								data.getInteger(ORDER), data.getBoolean(VISIBLE)));
					}
				}

				// New entries are sorted together with any already in the project's list, by
				// FlexField's own compareTo.
				Collections.sort(flexfields);
			}

		};

		return flexFieldsReader;

	}

	/**
	 * Builds a new slot-to-id map straight from the data tree and leaves the instance map
	 * untouched; e.g. a tree named "0" with slot 1 maps 1 to "0".
	 */
	public Map<Integer, String> createMapFlexFieldSlot2ID(Project project) {
		Map<Integer, String> map = new HashMap<>();
		Collection<Object> nodes = project.getDataTreeNodes(FLEXFIELDS);
		for (Object node : nodes) {
			DataTree flexField = (DataTree) node;
			String id = flexField.getName();
			Item itemSlot = (Item) flexField.get(SLOT, true);
			map.put((Integer) itemSlot.getData(), id);
		}
		return map;
	}

}
