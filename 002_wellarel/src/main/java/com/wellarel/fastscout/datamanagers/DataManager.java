/*
 * Base for managers that each own one DataTree and treat its child DataTrees as records, turning
 * each one into a typed object through the subclass's wrapDataTree. Counting, iteration and list
 * building all walk the root tree's children and skip entries that are not DataTrees. All three
 * apply the same optional FilterBy test, so a change to that test must be made in all three
 * places. Record trees are created and removed by name under the root.
 */
package com.wellarel.fastscout.datamanagers;

import com.wellarel.commons.datatree.DataTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

public abstract class DataManager<T> implements IDataManager<T> {
    /**
     * Root tree of records; subclasses read and write it directly as well as through getRootTree.
     */
    protected DataTree data;

    protected DataManager(DataTree data) {
        assert data != null;
        this.data = data;
    }

    protected DataTree getRootTree() {
        return data;
    }

    @Override
    public Iterator<T> iterator() {
        return iterator(null);
    }

    public int size() {
        return size(null);
    }

    protected List<T> getList() {
        return getList(null);
    }

    /**
     * With HIDE, a tree whose "hide" flag is true is not counted. With VISIBLE, a tree whose
     * "visible" string is absent or "no" is not counted. With null, every child DataTree counts.
     */
    public int size(IDataManager.FilterBy filterBy) {
        int count = 0;
        for (Object o : getRootTree()) {
            DataTree d = o instanceof DataTree ? (DataTree) o : null;
            if (d != null
                    && (filterBy != FilterBy.HIDE || !d.getBoolean("hide", false))
                    && (filterBy != FilterBy.VISIBLE || !d.getString("visible", "no").equals("no"))) {
                count++;
            }
        }
        return count;
    }

    public Iterator<T> iterator(final IDataManager.FilterBy filterBy) {
        return new Iterator<T>() {
            Iterator<Object> dataIter = getRootTree().iterator();
            DataTree docData = null;

            // A matched tree is held until next() consumes it, so calling hasNext repeatedly does
            // not skip elements.
            public boolean hasNext() {
                if (docData != null)
                    return true;
                while (dataIter.hasNext()) {
                    Object d = dataIter.next();
                    if (d instanceof DataTree) {
                        docData = (DataTree) d;
                        if ((filterBy != FilterBy.HIDE || !docData.getBoolean("hide", false))
                                && (filterBy != FilterBy.VISIBLE || !docData.getString("visible", "no").equals("no"))) {
                            return true;
                        }
                        docData = null;
                    }
                }
                return false;
            }

            public T next() {
                // next() consumes the held tree, advancing through hasNext() when none is held.
                if (!hasNext())
                    throw new NoSuchElementException("No more documents");

                DataTree result = docData;
                docData = null;
                return wrapDataTree(result);
            }

            // Records can't be removed while iterating; removeDataTree deletes one by name
            // instead.
            public void remove() {
                throw new UnsupportedOperationException("Can't use iterator to delete documents");
            }

        };
    }

    /**
     * Builds the list eagerly, wrapping each matching child once and using the same filter test as
     * size.
     */
    protected List<T> getList(IDataManager.FilterBy filterBy) {
        List<T> list = new ArrayList<T>();
        for (Object subData : getRootTree()) {
            if (subData instanceof DataTree) {
                DataTree dataTree = (DataTree) subData;
                if ((filterBy != FilterBy.HIDE || !dataTree.getBoolean("hide", false))
                        && (filterBy != FilterBy.VISIBLE || !dataTree.getString("visible", "no").equals("no"))) {
                    list.add(wrapDataTree(dataTree));
                }
            }
        }
        return list;
    }

    /**
     * Names the new record with a random UUID by calling createDataTree(String), so a subclass
     * override of that method also applies to records created here.
     */
    protected DataTree createDataTree() {
        return createDataTree(UUID.randomUUID().toString());
    }

    protected DataTree createDataTree(String uuid) {
        return getRootTree().putDataTree(uuid);
    }

    protected boolean removeDataTree(String uuid) {
        return getRootTree().remove(uuid);
    }

    protected abstract T wrapDataTree(DataTree dataTree, String... args);
}
