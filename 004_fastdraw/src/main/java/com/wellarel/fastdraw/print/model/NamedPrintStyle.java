/*
 * Represents a standalone named print style that holds every setting value itself rather than
 * inheriting. New styles are filled from each SettingInfo default, copies flatten another style's
 * effective values, and stored styles are loaded from an existing tree. A missing value is filled
 * from its default on first read and written into the tree, and the name is mirrored in the tree's
 * "name" entry.
 */
package com.wellarel.fastdraw.print.model;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.Project;

import java.util.UUID;

public class NamedPrintStyle extends PrintStyle {
    private String name;

    /**
     * Shared base for the other constructors; writes the name into the tree right away.
     */
    NamedPrintStyle(String name, String guid, Project project) {
        this.name = name;
        this.guid = guid;
        this.project = project;
        data = getStyleTree(project, guid);
        data.put("name", name);
    }

    public NamedPrintStyle(String name, Project project) {
        this(name, UUID.randomUUID().toString(), project);
        initDefaults();
    }

    NamedPrintStyle initDefaults() {
        for (SettingInfo info : styleSettings) {
            if (info.defaultValue != null) {
                if (info.defaultValue instanceof DataTree) {
                    // Subtree defaults start as copies of the default tree.
                    data.putDataTree(info.name).copyFrom((DataTree)info.defaultValue);
                } else {
                    setStyleValue(info.name, info.defaultValue);
                }
            }
        }

        return this;
    }

    public NamedPrintStyle(String name, PrintStyle copyFrom) {
        this(name, UUID.randomUUID().toString(), copyFrom.project);
        copyFrom(copyFrom);
    }

    /**
     * Reads the source through getStyleValue and getStyleData, so copying from a derived style
     * captures inherited values too: a source that overrides one setting still yields every
     * setting here. Subtrees missing from the source fall back to the default tree.
     */
    public void copyFrom(PrintStyle copyFrom) {
        for (SettingInfo info : styleSettings) {
            if (info.defaultValue != null) {
                if (info.defaultValue instanceof DataTree) {
                    DataTree source = copyFrom.getStyleData().getDataTree(info.name);
                    data.putDataTree(info.name).copyFrom(source == null ? (DataTree)info.defaultValue : source);
                } else {
                    setStyleValue(info.name, copyFrom.getStyleValue(info.name));
                }
            }
        }
    }

    NamedPrintStyle(String guid, DataTree data, Project project) {
        this.guid = guid;
        this.data = data;
        this.project = project;
        // A stored tree without a name gets DEFAULT_NAME, written back so the field and the tree
        // agree.
        name = data.getString("name", DEFAULT_NAME);
        data.put("name", name);
    }

    @Override
    public DataTree getStyleData() {
        return data;
    }

    @Override
    protected Object getStyleValue(String key) {
        // A missing key that has a default is stored on first read, so the tree fills in
        // gradually; a key without a default returns null and stores nothing.
        Item item = (Item)data.get(key);
        if (item == null) {
            SettingInfo defaults = styleMap.get(key);
            if ((defaults == null) || (defaults.defaultValue == null)) {
               return null;
            } else {
                data.put(key, defaults.defaultValue);
                return defaults.defaultValue;
            }
        } else {
            return item.getData();
        }
    }

    @Override
    protected void setStyleValue(String key, Object value) {
        data.put(key, value);
    }

    @Override
    public void update() { }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The field and the "name" entry in data both take the new value.
        this.name = name;
        data.put("name", name);
    }

    @Override
    public boolean isEmpty() {
        // Never treated as empty, unlike a derived style with no overrides.
        return false;
    }
}
