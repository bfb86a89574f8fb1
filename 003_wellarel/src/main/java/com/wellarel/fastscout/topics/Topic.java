/*
 * Wraps one child DataTree under the "topics" tree of the application data; the uuid is that
 * tree's name. Category, element class and a yes/no visible flag are stored directly on the tree.
 * The display name is stored inside its "configuration" subtree. The static helpers walk every
 * DataTree child of the topics root and wrap each one, optionally skipping hidden ones.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.Data;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Topic {

    private String uuid;
    private DataTree data;
    
    public Topic(String uuid) {
        this.uuid = uuid;
        // When no topic exists under this uuid, a new tree named after the uuid is made; this
        // constructor does not put it under the topics root.
        data = getTopicsRoot().getDataTree(uuid);
        if (data == null) {
            data = new DataTree();
            data.setName(uuid);
        }
    }
    
    public Topic(String uuid, String elementClass) {
        this.uuid = uuid;
        // This constructor uses putDataTree on the root, unlike the lookup above, and then records
        // the element class.
        data = getTopicsRoot().putDataTree(uuid);
        setElementClass(elementClass);
    }
    
    /**
     * The uuid is taken from the tree's name; used by the iteration helpers for existing children.
     */
    Topic(DataTree data) {
        this.data = data;
        this.uuid = data.getName();
    }

    private static DataTree getTopicsRoot() {
        return Data.data.putDataTree("topics");
    }

    /**
     * Returns an empty string, not null, when no category is stored.
     */
    public String getCategory() {
        return data.getString("category", "");
    }

    public void setCategory(String category) {
        data.put("category", category);
    }
    
    public DataTree getConfiguration() {
        return data.putDataTree("configuration");
    }
    
    public DataTree getDefaults() {
        return data.putDataTree("defaults");
    }
    
    public String getElementClass() {
        return data.getString("class");
    }
    
    private void setElementClass(String elementClass) {
        data.put("class", elementClass);
    }
    
    public String getName() {
        // The name is read from the configuration subtree, not from the tree's own name (which is
        // the uuid); it is empty when unset.
        return getConfiguration().getString("name", "");
    }
    
    public void setName(String name) {
        getConfiguration().put("name", name);
    }
    
    public String getUuid() {
        return uuid;
    }
    
    /**
     * Changes only this field; the underlying tree keeps its old name.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
    public boolean isVisible() {
        // Only the exact string "yes" counts as visible; a missing flag defaults to "no", so the
        // topic is treated as hidden.
        return data.getString("visible", "no").equals("yes");
    }
    
    public void setVisible(boolean visible) {
        data.put("visible", visible ? "yes" : "no");
    }
    
    public DataTree getData() {
        return data;
    }

    /**
     * Children of the topics root that are not DataTrees are skipped; hidden topics are visited
     * only when includeHidden is true.
     */
    public static void visitTopics(Visitor visitor, boolean includeHidden) {
        for (Object o : getTopicsRoot()) {
            if (o instanceof DataTree) {
                Topic topic = new Topic((DataTree)o);
                if (includeHidden || topic.isVisible())
                    visitor.visit(topic);
            }
        }
    }
    
    public static Iterator<Topic> allTopicsIterator(final boolean includeHidden) {
        return new Iterator<Topic> () {

            Iterator<Object> iData = getTopicsRoot().iterator();
            Topic next = null;

            public boolean hasNext() {
                // Advances lazily, skipping non-tree and filtered-out entries, and buffers the
                // match in next, so repeated hasNext calls do not consume anything.
                while (next == null) {
                    if (!iData.hasNext())
                        return false;
                    Object o = iData.next();
                    if (o instanceof DataTree) {
                        next = new Topic((DataTree)o);
                        if (!includeHidden && !next.isVisible())
                            next = null;
                    }
                }
                return true;
            }

            // Clears the buffer so that the following hasNext call searches for the next match.
            public Topic next() {
                if (hasNext()) {
                    Topic last = next;
                    next = null;
                    return last;
                }
                throw new NoSuchElementException();
            }

            public void remove() {
                throw new UnsupportedOperationException("remove");
            }
            
        };
        
    }
    
    public static interface Visitor {
        public void visit(Topic topic);
    }
    
}
