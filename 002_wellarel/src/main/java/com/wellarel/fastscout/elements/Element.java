package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.editor.RichTextEditor;
import com.wellarel.commons.ui.editor.RichTextList;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.FullDocument;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.stats.StatProcessorFactory;
import com.wellarel.fastscout.topics.Topic;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;
import com.wellarel.fastscout.ui.editor.UpdateStatsAction;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Base class for a topic's editor; it holds the topic's configuration and defaults trees and the
 * data and document currently being edited.
 */
public abstract class Element {
    private DataTree _topic;
    private DataTree _config;
    private DataTree _defaults;
    private Document document;
    private DataTree currentData;
    private boolean dirty;
    
    public static final String TOPIC_NAME = "configuration.name";

    public static final int UPDATE_STATS_ACTION_ID = 0;
    public static final int DEFAULTS_ACTION_ID = 1;

    protected Element(DataTree topic, Document document) {
        _topic = topic;
        this.document = document;
        if (topic != null) {
            // putDataTree is used so both subtrees exist for every topic that is not null.
            _config = _topic.putDataTree("configuration");
            _defaults = _topic.putDataTree("defaults");
        }
    }

    public DataTree getConfiguration() {
        return _config;
    }
    public DataTree getDefaults() {
        return _defaults;
    }
    public DataTree getTopic() {
        return _topic;
    }
    
    public String getLabel() {
        // Falls back to the class name when the configuration has no name.
        return _config.getString("name", getClass().getSimpleName());
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        // The event is recorded only on a clean-to-dirty change, not for every edit.
        if (dirty && !this.dirty) {
            //first time this element is marked as dirty - record the edit event
            MainApp.getInstance().recordEvent("TopicEdit",
                    String.format("{\"topicType\":\"%s\"}", getClass().getSimpleName()));
        }
        this.dirty = dirty;
        // Listeners are notified only when an element becomes dirty, never when it is cleaned.
        if (dirty) {
            fireChangeEvent();
        }
    }
    
    /**
     * Returns the current document in context.  The returned Document may (or may not)
     * be the root of the document.  A full document can
     * be obtained from the returned Document by calling {@link Document#getFullDocument()}.
     */
    protected Document getDocument() {
        return document;
    }
    
    /**
     * The preferred way to get the Document object to work with.
     * @param elementData - the data that would be passed to calls like updateStats
     */
    protected FullDocument getFullDocument(DataTree elementData) {
        // Checked only when assertions are on: the data must be the tree given to setDocument and
        // must belong to the same full document.
        assert(elementData == currentData);
        assert(getDocumentsDataTree(elementData) == document.getFullDocument().getData());
        return document.getFullDocument();
    }
    private DataTree getDocumentsDataTree(DataTree dataTree) {
        DataTree docs = dataTree;
        // Walks up until the parent is the "documents" node, leaving the document's own root tree,
        // or the top of the tree if there is no such node.
        while (docs != null && docs.getParent() != null && !docs.getParent().getName().equals("documents")) {
            docs = docs.getParent();
        }
        return docs;
    }
    
    public void setDocument(Document doc, DataTree data) {
        document = doc;
        currentData = data;
    }
    
    public DataTree getCurrentData() {
        return currentData;
    }
    
    public static Element newInstance(String topicUUID) throws Exception {
        Topic topic = MainApp.getInstance().getTopicsManager().getTopic(topicUUID);
        
        Element element = null;
        //Now convert that class name into an Element instance
        element = (Element)Class.forName(topic.getElementClass()).getConstructor(new Class[] { DataTree.class, Document.class }).newInstance(new Object [] {topic.getData(), MainApp.getCurrentDocument()});
        element.initConfiguration(element._config);
        return element;
    }
    
    /**
     * Creates a new visible topic of this element's type.
     * 
     * @return the new topic
     */
    public Topic createNewTopic(String name, String category) {
        String topicUuid = UUID.randomUUID().toString();
        Topic topic = MainApp.getInstance().getTopicsManager().addTopic(topicUuid, getClass().getName());
        topic.setConfigurationName(name);
        topic.setCategory(category);
        topic.setVisible(true);
        return topic;
    }

    public static Topic cloneTopic(Topic baseTopic, String newName, boolean noDefaults) {
        String topicUuid = UUID.randomUUID().toString();
        Topic topic = MainApp.getInstance().getTopicsManager().addTopic(topicUuid);
        topic.copyFrom(baseTopic);
        topic.setConfigurationName(newName);
        if (noDefaults) {
            topic.clearDefaults();
        }
        return topic;
    }

    /**
     * Initializes an element and its data part by copying the defaults from the 
     * topic data into data and performing any necessary updates, such as 
     * updating stats and db references.
     * 
     * @param processor the processor to use for updating stat data in the defaults
     * @param data the data part of the new Document being created
     * @param document the Document being created
     * @param progress a Status object for stats processing communication
     */
    public void initializeInstance(final StatProcessor processor,
            final DataTree data, final Document document,
            ProgressWindow.Status progress) {
        // Defaults are copied first so preprocessing works on a copy and the topic's defaults stay
        // unchanged.
        data.copyFrom(getDefaults());
        // Runs as a UI task because preprocessing may touch Swing editors.
        UIUtils.performUITask(new Runnable() {
            public void run() {
                try {
                    setDocument(document, data);
                    Element.this.preprocessDefaults(processor, data);
                    updateDataItems(processor, data, document);
                }
                catch (Exception ex) {
                    new UnhandledExceptionHandler().uncaughtException(ex);
                }
                finally {
                    // Post-processing runs even after a failure so caches are released.
                    Element.this.postprocessDefaults(data, processor);
                }
            }
        });
    }
    
    /**
     * Re-copies data from the defaults to the element data tree and updates it with new stat values.  
     * 
     * @param processor the processor to use for updating stat data in the defaults
     * @param data the data part of the new Document being created
     * @param document the Document being created
     * @param progress a Status object for stats processing communication
     */
    public void restoreDefaults(final StatProcessor processor,
            final DataTree data, final Document document,
            ProgressWindow.Status progress) {
        
        initializeInstance(processor, data, document, progress);
    }
    
    /**
     * Updates stats, results, etc in the given data tree.
     * @param data the data part of the new Document being created
     * @param document the Document being created
     * @param progress a Status object for stats processing communication
     * @param promptUser if true, prompt for whether to run the update stats action.
     */
    public void updateStats(DataTree data, Document document, ProgressWindow.Status progress,
            boolean promptUser, StatProcessor processor) {
        
        updateDataItems(processor, data, document);
    }
    
    protected abstract void preprocessDefaults(StatProcessor processor, DataTree defaults);
    protected void postprocessDefaults(DataTree defaults, StatProcessor processor) {}
    
    protected static Action[] basicActions = new Action[] {
        new AbstractAction("Update Stats") {
            public void actionPerformed(ActionEvent e) {
                  (new UpdateStatsAction()).actionPerformed(e);
            }
        }, 
        new AbstractAction("Restore Defaults") {
            public void actionPerformed(ActionEvent e) {
                (new RestoreDefaultsAction()).actionPerformed(e);
            }
        }};

    public Action[] getActions() {
        return basicActions;
    }

    public Action getAction(int id) {
        // id must be 0 or 1, otherwise an ArrayIndexOutOfBoundsException is thrown.
        return basicActions[id];
    }

    /**
     * Generate and return a panel which contains all the GUI value
     * editors required for the element.
     */
    public abstract JPanel getConfigurationPanel();
    /**
     * Get the JPanel which contains the editors for the defaults for this Topic.
     */
    public JPanel getDefaultsPanel() {
        return getEditorPanel();
    }
    
    /**
     * Get the JPanel which contains the editors for editing user data for this Topic
     */
    public abstract JPanel getEditorPanel();

    /**
     * Returns the RichTextTable if this editor represents a table, otherwise returns null.
     */
    public RichTextTable getRichTextTable() {
        return null;
    }
    
    /**
     * Returns the RichTextList if this editor represents a list, otherwise returns null.
     */
    public RichTextList getRichTextList() {
        return null;
    }

    /**
     * Returns the RichTextEditor if this editor represents rich text, otherwise returns null.
     */
    public RichTextEditor getRichTextEditor() {
        return null;
    }

    /**
     * Initialize the config DataTree to default values
     */
    public abstract void initConfiguration(DataTree config);
    /**
     * Initialize the config DataTree to whatever has been set up as-is
     */
    public void initConfigurationAsIs(DataTree config) {
        initConfiguration(config);
    }
    /**
     * Initialize the config DataTree and store it.
     */
    public void initAndStoreConfiguration(DataTree config) {
        initConfiguration(config);
        storeConfiguration(config);
    }
    
    public void initAndStoreDefaults(DataTree defaults) {
        // A processor made with a null document.
        initDefaults(defaults, StatProcessorFactory.createStatProcessor(null));
        storeDefaults(defaults);
    }
    
    /**
     * Copy from the editor components to the configuration data structure.
     */
    public abstract void storeConfiguration(DataTree config);
    
    /**
     * Copy from the config structure to the defaults editor components.
     * 
     * Updates stats if necessary.
     */
    public void initDefaults(DataTree data, StatProcessor processor) {
        initEditor(null, data);
    }
    /**
     * Copy from the defaults editor components to the defaults data structure.
     */
    public void storeDefaults(DataTree data) {
        storeEditor(data);
    }
    
    public void initEditor(Document document, DataTree data) {
        setDocument(document, data);
    }
    
    /**
     * Copy from the editor components to the data structure.
     */
    public abstract void storeEditor(DataTree data);
    
    /**
     * Determines whether the given data represents have any user content in it 
     * - i.e. if it's just all the default stuff, then this returns true.
     */
    public boolean isEmpty(DataTree data, DataTree defaults) {
        // Data counts as empty when it is missing, has no entries, or is unchanged from the
        // defaults.
        return data == null || data.isEmpty() 
            || (defaults != null && data.equals(defaults));
    }
    
    /**
     * This is now called when an element is (initially) selected in the tree.  It should make sure any
     * lazy loaded widget values are correctly set so that subsequent effects of changing it will
     * show up correctly.
     */
    public void notifySelected() {}
    
    /**
     * Performs expensive but not automatic or questionable modifications to the 
     * data before it's rendered to a printable version.  
     */
    public DataTree preRenderData(DataTree data) {
        return data;
    }
    
    public abstract PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String name);
    
    public abstract Class<? extends Primitive> getPrimitiveClass(); 
    
    public abstract String getPrintTopicType();

    /**
     * Get the RichTextPanes from this panel.
     * @return the editor panes
     */
    public abstract List<JEditorPane> getEditorPanes();
    
    /**
     * the number of child panels (subefforts) in this panel
     */
    public int getChildCount() {
        return 0;
    }
    /**
     * The name of the child panel 
     * @param i
     */
    public String getChildLabel(int i) {
        return null;
    }
    public JPanel getChildEditor(int i) {
        return null;
    }
    /**
     * The Image Icon of the child panel 
     * @param i
     */
    public ImageIcon getChildIcon(int i, int size) {
        return null;
    }
    /**
     * Is the child panel empty?
     * @param i
     */
    public boolean isChildEmpty(int i) {
        return false;
    }
    public void notifyChildrenReordered(TopicNode node) {}
    
    /**
     * @param node - node being imported
     * @param oldParent - oldParent
     */
    public void importChildNode(TopicChildLeaf node, TopicNode oldParent) {}
    
    public boolean hasTable() {
        return false;
    }
    public boolean hasList() {
        return false;
    }
    public boolean hasText() {
        return false;
    }
    
    protected void updateDataItems(StatProcessor processor, DataTree data, Document doc) {
        // Without a document there are no stats to resolve, so the data is left as it is.
        if (doc == null) {
            return;
        }
        // Only top-level items are updated here; nested trees are not visited, unlike in
        // cacheDataItemsWorker.
        for (Object o: data) {
            if (o instanceof Item) {
                Item item = (Item)o;
                switch (item.getType()) {
                    // The numbers are DataTree item type codes: 1 is a string and 13 is a string
                    // array.
                    case 1: // string
                        String newHtml = processor.updateDataInHtml((String)item.getData(), "");
                        // Putting a new value under an existing name while iterating relies on
                        // DataTree allowing that during iteration.
                        data.put(item.getName(), newHtml);
                        break;
                    case 13: // string array
                        //need to walk through the list and update all the string refs
                        String[] old = (String[])item.getData();
                        String[] nu = new String[old.length];
                        for (int i = 0; i < old.length; ++i) {
                            nu[i] = processor.updateDataInHtml(old[i], "");
                        }
                        data.put(item.getName(), nu);
                        break;
                }
            }
        }
    }
    
    private void cacheDataItemsWorker(StatProcessor processor, DataTree data, Document document) {
        for (Object o: data) {
            if (o instanceof Item) {
                Item item = (Item) o;
                switch (item.getType()) {
                    case 1: // string
                        processor.cacheDataForHTML((String) item.getData());
                        break;
                    case 13: // string array
                        // need to walk through the list and cache all the string
                        // refs
                        String[] old = (String[]) item.getData();
                        for (String str : old) {
                            processor.cacheDataForHTML(str);
                        }
                        break;
                }
            }
            else if (o instanceof DataTree) {
                cacheDataItemsWorker(processor, (DataTree)o, document);
            }
        }
    }

    /**
     * pre-Cache all database queries
     */
    protected void cacheDataItems(StatProcessor processor, DataTree data, Document document) {
        try {
            // The cache is set up, filled with every query found in all nested strings, and then
            // loaded in one go, in that order.
            processor.initQueryCache(data);
            cacheDataItemsWorker(processor, data, document);
            processor.loadCachedData();
        }
        catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
        }
    }

    private EventListenerList listeners = new EventListenerList();

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }
    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }
    protected void fireChangeEvent() {
        Object[] list = listeners.getListenerList();
        // The listener list holds class and listener in pairs, so it is stepped by two.
        for (int i = 0; i < list.length; i+=2) {
            if (list[i].equals(ChangeListener.class)) {
                ((ChangeListener)list[i + 1]).stateChanged(new ChangeEvent(this));
            }
        }
    }
}
