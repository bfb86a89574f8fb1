package com.wellarel.fastscout.topics;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.TopicsManager;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A "topic" is an Element bound to its data manager.
 * Its name is by definition the same as the data manager key.
 * its class info is stored with the name 'class'.
 */
public class Topic
{
	private String uuid;
	private DataTree data;
	private TopicsManager topicsManager;

	/**
	 * Constructor for a Topic that reflects a particular
	 * data manager key in the given data manager.
	 * 
	 * @param uuid
	 * @param topicsManager
	 */
	public Topic(String uuid, TopicsManager topicsManager)
	{
		this.uuid = uuid;
		this.topicsManager = topicsManager;
		// Shares the manager's existing DataTree for this uuid, so changes through this Topic
		// change the stored topic; with no entry a new tree named by uuid is used.
		Topic topic = topicsManager.getTopic(uuid);
		data = topic != null ? topic.data : null;
		if (data == null)
		{
			data = new DataTree();
			data.setName(uuid);
		}
	}

	/**
	 * Constructor and update for a Topic that reflects a particular
	 * data manager key in the given data manager.
	 * If the data items are already present, it updates them.
	 * If the data items are not present, it creates them.
	 * 
	 * @param uuid
	 * @param elementClass
	 * @param topicsManager
	 */
	public Topic(String uuid, String elementClass, TopicsManager topicsManager)
	{
		this.uuid = uuid;
		this.topicsManager = topicsManager;
		// addTopic may return an existing or a new topic; if it returns null, data stays null and
		// setElementClass throws a NullPointerException.
		Topic topic = topicsManager.addTopic(uuid);
		data = topic != null ? topic.data : null;
		setElementClass(elementClass);
	}

	/**
	 * Constructor for a Topic from a DataTree and an element class name.
	 * The class name is stored in the DataTree.
	 * 
	 * @param data
	 * @param elementClass
	 */
	public Topic(DataTree data, String elementClass)
	{
		this(data);
		setElementClass(elementClass);
	}

	/**
	 * Constructor for a Topic from a DataTree including the data, category, and class.
	 * @param data
	 */
	public Topic(DataTree data)
	{
		this.data = data;
		// The uuid is taken from the tree's name, which matches the other constructors that name
		// the tree after the uuid.
		this.uuid = data.getName();
	}

	public String getCategory()
	{
		return data.getString("category", "");
	}

	public void setCategory(String category)
	{
		data.put("category", category);
	}

	public DataTree getConfiguration()
	{
		// Uses putDataTree rather than getDataTree, so reading the configuration may also create
		// it.
		return data.putDataTree("configuration");
	}

	public DataTree getDefaults()
	{
		return data.putDataTree("defaults");
	}

	public void clearDefaults()
	{
		DataTree defaults = new DataTree();
		defaults.setName("defaults");
		// Puts a new empty subtree named defaults; after this, hasDefaults returns false.
		data.putDataTree(defaults);
	}

	public String getElementClass()
	{
		return data.getString("class");
	}

	public String getElementClass(String def)
	{
		return data.getString("class", def);
	}

	private void setElementClass(String elementClass)
	{
		data.put("class", elementClass);
	}

	public String getConfigurationName()
	{
		return getConfiguration().getString("name", "");
	}

	public String getConfigurationName(String def)
	{
		return getConfiguration().getString("name", def);
	}

	public void setConfigurationName(String name)
	{
		getConfiguration().put("name", name);
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		// Changes only the field; the DataTree name, and so any Topic later built from this tree,
		// keeps the old uuid.
		this.uuid = uuid;
	}

	public boolean isVisible(boolean def)
	{
		// Stored as the strings "yes"/"no"; any other stored value reads as false whatever the
		// default.
		return data.getString("visible", def ? "yes" : "no").equals("yes");
	}

	public boolean isVisible()
	{
		return data.getString("visible", "no").equals("yes");
	}

	public void setVisible(boolean visible)
	{
		data.put("visible", visible ? "yes" : "no");
	}

	public String getConfigurationDescription()
	{
		return getConfiguration().getString("description");
	}

	public void setConfigurationDescription(String description)
	{
		getConfiguration().put("description", description);
	}
	
	public void setChecked(boolean checked)
	{
		data.put("checked", checked ? "yes" : "no");
	}

	public boolean isChecked()
	{
		return data.getString("checked", "no").equals("yes");
	}

	public boolean isChecked(boolean def)
	{
		return data.getString("checked", def ? "yes" : "no").equals("yes");
	}

	public boolean hasHide()
	{
		// True when a hide value is stored at all, whatever that value is.
		return data.getBoolean("hide") != null;
	}

	public void setHide(boolean hide)
	{
		data.put("hide", hide);
	}

	public boolean isHidden()
	{
		return data.getBoolean("hide", false);
	}

	public boolean isHidden(boolean def)
	{
		return data.getBoolean("hide", def);
	}

	public void copyFrom(Topic source)
	{
		data.copyFrom(source.data);
	}

	public void markAllToArchive(boolean archive)
	{
		data.markAllToArchive(archive);
	}

	public void markAllToTimestamp(long milliSeconds)
	{
		data.markAllToTimestamp(milliSeconds);
	}

	public DataTree getData()
	{
		return data;
	}

	public boolean hasDefaults()
	{
		DataTree defaults = data.getDataTree("defaults");
		return (defaults != null && !defaults.isEmpty());
	}

	public static void visitTopics(Visitor visitor, boolean includeHidden)
	{
		for (Topic topic : MainApp.getInstance().getTopicsManager())
		{
			if (!includeHidden && !topic.isVisible())
			{
				continue;
			}
			visitor.visit(topic);
		}
	}

	public static Iterator<Topic> allTopicsIterator(boolean includeHidden)
	{
		return new Iterator<Topic>()
				{
					Iterator<Topic> iData = MainApp.getInstance().getTopicsManager().iterator();
					Topic next = null;
					@Override
					public boolean hasNext()
					{
						// Looks ahead past hidden topics and caches the first visible one, so
						// repeated hasNext calls do not skip elements.
						while (next == null)
						{
							if (!iData.hasNext())
							{
								return false;
							}
							next = iData.next();
							if (!includeHidden && !next.isVisible())
							{
								next = null;
							}
						}
						return true;
					}

					@Override
					public Topic next()
					{
						if (hasNext())
						{
							Topic last = next;
							// Clears the cache so the next hasNext moves on instead of returning
							// the same topic again.
							next = null;
							return last;
						}
						throw new NoSuchElementException();
					}

					@Override
					public void remove()
					{
						throw new UnsupportedOperationException("remove");
					}
				};
	}

	public static interface Visitor
	{
		public void visit(Topic topic);
	}
}
