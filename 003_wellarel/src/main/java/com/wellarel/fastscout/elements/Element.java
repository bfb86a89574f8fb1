package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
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
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.DocumentManager;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.stats.StatsClient;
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
* This is the top level class for structural content. Elements contain (possibly)
* user customizable content that can be subject to printing.
**/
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
	
	protected Element(DataTree topic){
		_topic = topic;
		// A null topic leaves the configuration and defaults trees null. Otherwise putDataTree
		// creates them when missing, so the getters never return null after construction.
		if (topic != null){
			// make sure the configuration and defaults trees exist
			_config = _topic.putDataTree("configuration");
			_defaults = _topic.putDataTree("defaults");
		}
	}
	
	public DataTree getConfiguration(){
		return _config;
	}
	
	public DataTree getDefaults(){
		return _defaults;
	}

	public DataTree getTopic(){
		return _topic;
	}
	
	public String getLabel(){
		return _config.getString("name", getClass().getSimpleName());
	}
	
	public boolean isDirty(){
		return dirty;
	}
	
	/**
	 * Only a change to dirty notifies listeners. Clearing the flag stays silent.
	 */
	public void setDirty(boolean dirty){
		this.dirty = dirty;
		if (dirty)
			fireChaneEvent();
	}
	
	public Document getDocument(){
		return document;
	}
	
	protected void setDocument(Document doc, DataTree data){
		this.document = doc;
		currentData = data;
	}
	
	public DataTree getCurrentData(){
		return currentData;
	}
	
	/**
	 * The topic's "class" value must name an Element subclass that has a public (DataTree)
	 * constructor. Otherwise reflection throws.
	 */
	public static Element newInstance(String topicUUID) throws Exception {
		DataTree topic = Data.data.getDataTree("topics").getDataTree(topicUUID);
		Element element = null;
		element = (Element) 
		  Class.forName(topic.getString("class")).getConstructor(DataTree.class).newInstance(topic);
		element.initConfiguration(element._config);
		return element;
	}
	
	/**
	* Places this Element's class into a new topic with the given name and category.
	**/
	public DataTree createNewTopic(String name, String category) {
		String topicUuid = UUID.randomUUID().toString();
		DataTree topic = Data.data.putDataTree("topics").putDataTree(topicUuid);
		topic.put("class", getClass().getName());
		topic.put(TOPIC_NAME, name);
		topic.put("category", category);
		topic.put("visible", "yes");
		return topic;
	}
	
	public static DataTree cloneTopic(DataTree baseTopic, String newName, boolean noDefaults) {
		String topicUuid = UUID.randomUUID().toString();
		DataTree topic = Data.data.putDataTree("topics").putDataTree(topicUuid);
		topic.copyFrom(baseTopic);
		topic.put(TOPIC_NAME, newName);
		// With noDefaults, the copied defaults subtree is replaced by an empty one named
		// "defaults".
		if (noDefaults) {
			DataTree defaults = new DataTree();
			defaults.setName("defaults");
			topic.putDataTree(defaults);
		}
		return topic;
	}
	
	public void initializeInstance(final DataTree data, final Document document, ProgressWindow.Status progress){
		// The instance starts as a copy of the defaults, then goes through preprocess, stats
		// update and postprocess on the UI thread.
		data.copyFrom(getDefaults());
		UIUtils.performUITask(new Runnable(){
			public void run(){
				try{
					preprocessDefaults(data);
					updateDataItems(data, document);
				} finally {
					postprocessDefaults(data);
				}
			}
		});
	}
	
	/** by default the same as initializeInstance */
	public void restoreDefaults(DataTree data, Document document, ProgressWindow.Status progress){
		initializeInstance(data, document, progress);
	}
	
	public void documentChanged(DataTree data, Document document, ProgressWindow.Status progress) {
		updateStats(data, document, progress);
	}
	
	public void updateStats(DataTree data, Document document, ProgressWindow.Status progress){
		updateDataItems(data, document);
	}
	
	protected abstract void preprocessDefaults(DataTree defaults);

	protected void postprocessDefaults(DataTree defaults){
		return;
	}
	
	protected static Action[] basicActions = {
		new AbstractAction("Update Stats") {
			public void actionPerformed(ActionEvent e) {
				new UpdateStatsAction().actionPerformed(e);
			}
		},
		new AbstractAction("Restore Defaults") {
			public void actionPerformed(ActionEvent e) {
				new RestoreDefaultsAction().actionPerformed(e);
			}
		},
	};
	
	public Action[] getActions(){
		return basicActions;
	}
	
	public Action getAction(int id){
		// The id indexes basicActions directly: 0 is Update Stats and 1 is Restore Defaults. Any
		// other id throws ArrayIndexOutOfBoundsException.
		return basicActions[id];
	}
	
	public abstract JPanel getConfigurationPanel();
	
	public JPanel getDefaultsPanel() {
		return getEditorPanel();
	}
	
	public abstract JPanel getEditorPanel();
	
	public RichTextTable getRichTextTable() {
		return null;
	}
	
	public RichTextList getRichTextList() {
		return null;
	}
	
	public RichTextEditor getRichTextEditor() {
		return null;
	}
	
	public abstract void initConfiguration(DataTree config);
	
	public void initConfigurationAsIs(DataTree config) {
		initConfiguration(config);
	}
	
	public void initAndStoreConfiguration(DataTree config){
		initConfiguration(config);
		storeConfiguration(config);
	}
	
	public void initAndStoreDefaults(DataTree defaults){
		initDefaults(defaults);
		storeDefaults(defaults);
	}
	
	public abstract void storeConfiguration(DataTree config);
	
	public void initDefaults(DataTree data) {
		initEditor(null, data);
	}
	
	public void storeDefaults(DataTree data) {
		storeEditor(data);
	}
	
	public void initEditor(Document document, DataTree data){
		setDocument(document, data);
	}
	
	public abstract void storeEditor(DataTree data);
	
	public boolean isEmpty(DataTree data, DataTree defaults){
		// Null data, empty data, or data equal to the defaults all count as empty.
		return data == null || data.isEmpty() || (defaults != null && data.equals(defaults));
	}
	
	/** called when this Element is selected */
	public void notifySelected() {
		// by default, this action is not used for anything
	}
	
	/**
	*  A hook that lets the Element present an updated data tree for printing.
	**/
	public DataTree preRenderData(DataTree data) {
		// By default, just return the document data as presented
		return data;
	}
	
	public abstract PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String localName);
	public abstract Class<? extends Primitive> getPrimitiveClass();
	public abstract String getPrintTopicType();

	public abstract List<JEditorPane> getEditorPanes();
	
	/** returns the number of topic tree children */
	public int getChildCount(){
		return 0;
	}
	
	/** returns the text of the nth child of this element */
	public String getChildLabel(int i){
		return null;
	}
	
	/** returns the editor panel for the nth child of this element */
	public JPanel getChildEditor(int i){
		return null;
	}
	
	/** returns the icon of the nth child of this element */
	public ImageIcon getChildIcon(int i, int size){
		return null;
	}
	
	/** returns whether the nth child of this element has empty content */
	public boolean isChildEmpty(int i){
		return false;
	}
	
	/** called after the elements topic tree children have been reordered in the topic tree */
	public void notifyChildrenReordered(TopicNode node){
	}

	/** called when a child topic is copied from another topic to this element's children */
	public void importChildNode(TopicChildLeaf node, TopicNode oldParent){
	}
	
	/** whether or not this element can create tables */
	public boolean hasTable(){
		return false;
	}
	
	/** whether or not this element can create lists */
	public boolean hasList(){
		return false;
	}
	
	/** whether or not this element can generate paragraph text */
	public boolean hasText(){
		return false;
	}
	
	protected void updateDataItems(DataTree data, Document doc){
		// Without a document there is no stats client, so the data is left unchanged.
		if (doc == null)
			return;
		StatsClient client = doc.getStatsClient();
		// Only items directly in this tree are refreshed; nested trees are not descended into.
		// Type 1 is an HTML string and type 13 is a string array whose cells are each refreshed.
		for(Object o: data){
			if (o instanceof Item){
				Item item = (Item) o;
				String newHtml;
				switch(item.getType()){
				case 1: // html item
					newHtml = Query.updateDataInHtml((String) item.getData(), "", client);
					data.put(item.getName(), newHtml);
					break;
				case 13: // string array item
					String[] old = (String[]) item.getData();
					String[] nu = new String[old.length];
					for(int i = 0; i < old.length; i++){
						nu[i] = Query.updateDataInHtml((String) old[i], "", client);
					}
					data.put(item.getName(), nu);
					break;
				}
			}
		}
	}
	
	private void cacheDataItemsWorker(DataTree data, Document document){
		StatsClient client = document.getStatsClient();
		for(Object o: data){
			if (o instanceof Item){
				Item item = (Item) o;
				switch(item.getType()){
				case 1: // html item
					Query.cacheDataForHTML((String) item.getData(), client);
					break;
				case 13: // string array item
					String[] old = (String[]) item.getData();
					for(String str: old)
						Query.cacheDataForHTML(str, client);
					break;
				}
			}
			// Unlike updateDataItems, this walk descends into nested trees so that their queries
			// are cached too.
			if (o instanceof DataTree)
				cacheDataItemsWorker((DataTree) o, document);
		}
	}
	
	/**
	* Common function to cache the stats data used by the html of an element
	**/
	protected void cacheDataItems(DataTree data, Document document){
		try {
			
			// The cache has to be initialised before queries are collected and loaded in one
			// batch. On any failure the error is reported and the cache is cleared, so no partial
			// cache remains.
			Query.initQueryCache(data);
			// recurse through any datatrees that are children of this tree
			cacheDataItemsWorker(data, document);
			Query.loadCachedData(document.getStatsClient());
			
		} catch (Exception e){
			(new UnhandledExceptionHandler()).uncaughtException(e);
			Query.clearQueryCache();
		}
		
	}
	
	public static Document getDocument(DataTree elementData){
		DataTree doc = elementData.getParent();
		// The walk climbs until it reaches the tree whose parent is named "documents". The data
		// must sit under that tree, or the walk would call getParent on null.
		while (doc != null && !doc.getParent().getName().equals(
			"documents"))
			doc = doc.getParent();
		return Commons.getInstance(DocumentManager.class).getDocument(doc);
	}
	
	/* Element provides Notification of change in data */
	
	private EventListenerList listeners = new EventListenerList();
	
	public void addChangeListener(ChangeListener l){
		listeners.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(ChangeListener l){
		listeners.remove(ChangeListener.class, l);
	}
	
	protected void fireChaneEvent(){
		Object[] list = listeners.getListenerList();
		// The listener list stores class/listener pairs, so it is read in steps of 2.
		for(int i = 0; i < list.length; i += 2)
			if (list[i].equals(ChangeListener.class))
				((ChangeListener) list[i + 1]).stateChanged(new ChangeEvent(this));
	}

}
