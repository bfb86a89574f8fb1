/*
 * Stores topics as child trees of the "topics" tree and keeps the chosen topics tree name as a
 * plain value under "tree". deleteDeletedCategory permanently removes topics that match its
 * category rules.
 */
package com.wellarel.fastscout.datamanagers;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.topics.Topic;

import java.util.ArrayList;

public class TopicsManager extends DataManager<Topic> {
	private static final String TOPICS_TREE = "tree";
	
	public TopicsManager(DataTree data) {
		super(data);
		assert(SubTreeType.TOPICS.toString().equals(data.getName()));
	}
	
	public Topic getTopic(String name) {
		DataTree dataTree = data.getDataTree(name);
		return dataTree != null ? wrapDataTree(dataTree) : null;
	}
	
	public Topic addTopic(String topicUuid) {
		return wrapDataTree(data.putDataTree(topicUuid));
	}

	public Topic addTopic(String topicUuid, String elementClass) {
		return wrapDataTree(data.putDataTree(topicUuid), elementClass);
	}

	public void deleteTopic(String name) {
		data.remove(name);
	}

	public void copyFrom(TopicsManager source) {
		this.data.copyFrom(source.getRootTree(), true);
	}
	
	public void removePermanently(String name) {
		data.removePermanently(name);
	}

	protected Topic wrapDataTree(DataTree dataTree, String... args) {
		// With an element class argument (from addTopic), the Topic is built with it; otherwise
		// the one-argument constructor is used.
		return args.length == 0 ? new Topic(dataTree) : new Topic(dataTree, args[0]);
	}

	public TopicsManager setTopicsTree(String name) {
		data.put(TOPICS_TREE, name);
		return this;
	}

	public String getTopicsTree() {
		return data.getString(TOPICS_TREE);
	}

	public Topic newTopic(String name) {
		return new Topic(name, this);
	}

	public void deleteDeletedCategory() {
		// Matches are collected first and removed after the loop, so the tree is not changed while
		// it is iterated. A topic is dropped when its category starts with "X) Delete", contains '
		// sql="', or is a hidden Personnel topic whose configuration is also Personnel.
		ArrayList<String> toDelete = new ArrayList<String>();
		for(Topic topic : this) {
			String cname = topic.getCategory();
			if (cname.startsWith("X) Delete"))
				toDelete.add(topic.getUuid());
			if (cname.contains(" sql=\""))
				toDelete.add(topic.getUuid());
			if ("Personnel".equals(cname) && !topic.isVisible() && "Personnel".equals(topic.getConfigurationName()))
				toDelete.add(topic.getUuid());
		}
		for(String s : toDelete)
			removePermanently(s);
	}

	public DataTree getData() {
		return data;
	}
}
