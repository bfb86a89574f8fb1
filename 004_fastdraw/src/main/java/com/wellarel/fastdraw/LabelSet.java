/*
 * Keeps an ordered list of text labels, each with a UUID, a sort order and a last-modified time,
 * plus a map from UUID to label for direct lookup. The add and remove methods update the list and
 * the map together, while sorting reorders only the list. Labels are equal when their text is
 * equal, so add(Object), given text or a Label, reuses an existing entry with the same text
 * instead of adding a duplicate. lastAdded records the result of each add call.
 */
package com.wellarel.fastdraw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

public class LabelSet implements Iterable<LabelSet.Label> {
    /**
     * equals and hashCode use only the text, compared case-sensitively; the UUID, order and
     * timestamp take no part. Two labels with different UUIDs but the same text are therefore
     * equal.
     */
    public static class Label implements Comparable<Label> {
        private String uuid;
        private String text;
        private int order;
        private long lastModified;
        public Label() {
            this(UUID.randomUUID().toString(), "", 0, 0);
        }
        public Label(String text) {
            this(UUID.randomUUID().toString(), text, 0, 0);
        }
        public Label(String uuid, String text) {
            this(uuid, text, 0, 0);
        }
        public Label(String text, int order) {
            this(UUID.randomUUID().toString(), text, order, 0);
        }
        public Label(String uuid, String text, int order, long lastModified) {
            this.uuid = uuid;
            // Null text is stored as an empty string.
            this.text = text == null ? "" : text;
            this.order = order;
            this.lastModified = lastModified;
        }
        public void setText(String text) {
            // The timestamp moves only on a real change; setting the same text, or the same order
            // below, leaves lastModified as it was.
            if (!text.equals(this.text)) {
                this.text = text;
                lastModified = System.currentTimeMillis();
            }
        }
        public String getText() {
            return text;
        }
        public String getUUID() {
            return uuid;
        }
        public void setUUID(String uuid) {
            this.uuid = uuid;
        }
        public int getOrder() {
            return order;
        }
        public void setOrder(int order) {
            if (this.order != order) {
                this.order = order;
                lastModified = System.currentTimeMillis();
            }
        }
        public long getLastModified() {
            return lastModified;
        }
        public void setLastModified(long lastModified) {
            this.lastModified = lastModified;
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Label)) return false;
            Label label = (Label) o;
            if (!text.equals(label.text)) return false;
            return true;
        }
        @Override
        public int hashCode() {
            return text.hashCode();
        }
        @Override
        public String toString() {
            return text;
        }
        /**
         * Sorts by order first, then by text ignoring case. For example, orders 2 and 5 give -3,
         * so the label with order 2 comes first; equal orders fall back to the text.
         */
        public int compareTo(Label o) {
            try {
                int d = order - o.order;
                if (d != 0)
                    return d;
                return text.compareToIgnoreCase(o.text);
            } catch (Exception e) {
                return 0;
            }
        }
    }
    /**
     * Result of the most recent add call, including null when add was given null.
     */
    private Label lastAdded = null;
    private ArrayList<Label> list = new ArrayList<Label>();
    /**
     * UUID index kept in step with the list by the add and remove methods; getList exposes the
     * list alone.
     */
    private HashMap<String, Label> map = new HashMap<String, Label>();
    /**
     * Inserts at index i without the duplicate check that add(Object) performs.
     */
    public Label add(int i, Label label) {
        list.add(i, label);
        map.put(label.getUUID(), label);
        return lastAdded = label;
    }
    public Label add(Object text) {
        if (text == null)
            return lastAdded = null;
        // A Label argument is matched by text through indexOf. When an equal label already exists,
        // the existing label is kept and returned, and the argument's UUID is also mapped to it,
        // so getByUUID finds the same entry under either UUID.
        if (text instanceof LabelSet.Label) {
            Label lab = (Label) text;
            int i = list.indexOf(lab);
            if (i == -1) {
                list.add(lab);
                map.put(lab.getUUID(), lab);
                return lastAdded = lab;
            } else {
                lastAdded = list.get(i);
                map.put(lab.getUUID(), lastAdded);
                return lastAdded;
            }
        } else {
            // A string is matched exactly against the existing texts. A new label gets an order
            // equal to the current size, so the fourth label gets order 3.
            assert text instanceof String;
            for (Label lab : list)
                if (text.equals(lab.text))
                    return lastAdded = lab;
            Label lab = new Label((String) text, list.size());
            list.add(lab);
            map.put(lab.getUUID(), lab);
            return lastAdded = lab;
        }
    }
    /**
     * Uses Label.compareTo, by order and then text; the map is unaffected because it is keyed by
     * UUID.
     */
    public void sort() {
        Collections.sort(list);
    }
    /**
     * Ignores the order fields entirely and leaves them as they were.
     */
    public void sortAlpha() {
        Collections.sort(list, new Comparator<Label>() {
            public int compare(Label o1, Label o2) {
                return o1.text.compareToIgnoreCase(o2.text);
            }
        });
    }
    /**
     * Returns the first label with exactly this text, or null; getByText does the same search.
     */
    public Label getLabel(String text) {
        for (Label lab : list)
            if (text.equals(lab.text))
                return lab;
        return null;
    }
    public Label getByUUID(String uuid) {
        return map.get(uuid);
    }
    public Label getByText(String text) {
        for (Label lab : list)
            if (text.equals(lab.text))
                return lab;
        return null;
    }
    public Label get(int index) {
        return list.get(index);
    }
    public int size() {
        return list.size();
    }
    @Override
    public String toString() {
        return list.toString();
    }
    public Label[] getLabels() {
        Label[] array = new Label[list.size()];
        list.toArray(array);
        return array;
    }
    public Iterator<Label> iterator() {
        return list.iterator();
    }
    public Label remove(int i) {
        Label label = list.remove(i);
        map.remove(label.getUUID());
        return label;
    }
    /**
     * Removes by identity, scanning from the end. The label's UUID is dropped from the map even if
     * the label was not found in the list.
     */
    public Label remove(Label label) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == label) {
                list.remove(i);
                break;
            }
        }
        map.remove(label.getUUID());
        return label;
    }
    /**
     * Returns the backing list itself, not a copy, so changes made through it bypass the UUID map.
     */
    public ArrayList<Label> getList() {
        return list;
    }
    public Label getLastAdded() {
        return lastAdded;
    }
    public Vector<Label> toVector() {
        Vector<Label> vec = new Vector<Label>();
        vec.addAll(list);
        return vec;
    }
}
