package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Text;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.ui.editor.FSRichTextEditor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Element class for text elements.
 *
 */
public class TextElement extends Element {
    FSRichTextEditor text = new FSRichTextEditor();
    JPanel editorPanel = new BorderPanel(10, 10, new Component[] { text });

    /**
     * Constructs a TextElement with the specified topic and document.
     *
     * @param topic the topic data used to create this element
     * @param document the document in which this element is contained
     */
    public TextElement(DataTree topic, Document document) {
        super(topic, document);

        // Any edit in the rich text editor marks the element dirty so storeEditor will save it.
        text.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                setDirty(true);
            }
        });
    }

    /**
     * Returns null.
     */
    @Override
    public JPanel getConfigurationPanel() {
        return null;
    }

    /**
     * Returns the editor panel.
     */
    @Override
    public JPanel getEditorPanel() {
        return editorPanel;
    }

    /**
     * Empty method.
     *
     * @param config the data to initialize the configuration
     */
    @Override
    public void initConfiguration(DataTree config) {
    }

    /**
     * Empty method.
     *
     * @param config the configuration object to store configuration data to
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
        // New elements start with empty text, which isEmpty treats as empty.
        if (defaults.isEmpty())
            defaults.put("text", "");
    }

    /**
     * Initializes the editor with data from the specified DataTree.
     *
     * @param data the DataTree to initialize the editor with
     */
    @Override
    public void initEditor(Document document, DataTree data) {
        super.initEditor(document, data);
        // Missing text loads as null; setText may mark the element dirty, so the flag is reset
        // after loading.
        text.setText(DataTree.getString(data, "text", null));
        setDirty(false);
    }

    /**
     * Stores the text in the text editor to the specified DataTree.
     *
     * @param data the DataTree to save the text to
     */
    @Override
    public void storeEditor(DataTree data) {
        if (isDirty() && data != null) {
            data.put("text", text.getText());
        }
    }

    /**
     * Determines whether the element contains anything that is not default data
     * injected from the associated topic.
     *
     * @param data     the data loaded for the element
     * @param defaults the default values to compare against the data loaded
     * @return true if data loaded for the element is empty, otherwise false
     */
    @Override
    public boolean isEmpty(DataTree data, DataTree defaults) {
        // Text holding only markup or whitespace counts as empty, because it is reduced to plain
        // text before the blank check.
        return super.isEmpty(data, defaults) || "".equals(HtmlEditor.makePlainText(data.getString("text", "")).trim());
    }

    /**
     * Retrieves a template primitive for this element.
     *
     * @param template the template
     * @return the template primitive
     */
    @Override
    public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id) {
        return template.getTextElementById(id);
    }

    /**
     * Retrieves a template primitive class for this element.
     *
     * @return the template primitive class
     */
    @Override
    public Class<? extends Primitive> getPrimitiveClass() {
        return Text.class;
    }

    /**
     * Gets the default print topic type for the element.
     *
     * @return the default print topic type for the element
     */
    @Override
    public String getPrintTopicType() {
        return "text";
    }

    /**
     * Determines whether the element has text.
     *
     * @return true if the element has text
     */
    @Override
    public boolean hasText() {
        return true;
    }

    /**
     * Notifies the element that the user has selected it for editing. For some
     * elements, the editor pane can be selected for input immediately. For other
     * elements, a subpane may need to be selected to assure that the first pane is
     * displayed.
     */
    @Override
    public void notifySelected() {
        text.requestFocusInWindow();
    }

    /**
     * Returns a non-null list of JEditorPanes used by the element.
     *
     * @return a non-null list of JEditorPanes used by the element
     */
    @Override
    public List<JEditorPane> getEditorPanes() {
        List<JEditorPane> panes = new ArrayList<JEditorPane>();
        text.listEditorPanes(panes);
        return panes;
    }
}
