package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.StatProcessor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * Dummy class for undefined topic types.
 *
 */
public class UnknownElement extends Element {
	/**
	 * The panel shows only the name passed to the constructor; the element has no configuration or
	 * print output.
	 */
	JInsetPanel editorPanel = new LeftSidePanel(new Object[] { 0, 0, false });

	/**
	 * Constructs the element using the specified topic, document, name.
	 *
	 * @param topic
	 *            the topic data used to create this element
	 * @param document
	 *            the document in which this element is contained
	 * @param name
	 *            the topic name
	 */
	public UnknownElement(DataTree topic, Document document, String name) {
		super(topic, document);

		// The name is shown as given, so a topic of unknown type still appears in the editor.
		editorPanel.add(name);
	}

	/**
	 * Returns a null panel.
	 *
	 * @return null
	 */
	@Override
	public JPanel getConfigurationPanel() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public JPanel getEditorPanel() {
		return editorPanel;
	}

	/**
	 * Call back to initialize configuration data from the specified topic data.
	 *
	 * @param config
	 *            contains the loaded configuration data
	 */
	@Override
	public void initConfiguration(DataTree config) {
	}

	/**
	 * Call back to store configuration data to the specified topic data.
	 *
	 * @param config
	 *            the DataTree used to store configuration data
	 */
	@Override
	public void storeConfiguration(DataTree config) {
	}

	/**
	 * Loads default data for the element.
	 *
	 */
	@Override
	protected void preprocessDefaults(StatProcessor processor, DataTree defaults) {
	}

	/**
	 * Empty method.
	 * 
	 * @param data
	 *            the data to be stored
	 */
	@Override
	public void storeEditor(DataTree data) {
	}

	/** {@inheritDoc} */
	@Override
	public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id) {
		// A null primitive set, class and print topic type are returned here; callers must handle
		// null for this element.
		return null;
	}

	/**
	 * Retrieves a template primitive class for this element.
	 * 
	 * @return null
	 */
	@Override
	public Class<? extends Primitive> getPrimitiveClass() {
		return null;
	}

	/**
	 * Gets the default print topic type for the element.
	 * 
	 * @return null
	 */
	@Override
	public String getPrintTopicType() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<JEditorPane> getEditorPanes() {
		return new ArrayList<JEditorPane>();
	}

}
