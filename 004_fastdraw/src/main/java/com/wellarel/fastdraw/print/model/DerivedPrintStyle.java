/*
 * Represents a print style that stores only the settings that differ from a parent and gets
 * everything else through that parent. Reads look in the local tree first and fall back to
 * getEffectiveParentStyle. That method uses the explicit parent if one is set, otherwise the
 * nearest ancestor Stylable that has a style, otherwise the project's default style. A write that
 * equals the inherited value drops the local entry instead of storing it, and update prunes
 * entries that have come to match the parent, so the tree holds only real overrides. The parent's
 * id is kept under the "parentStyle" key so the loading constructor can reconnect it.
 */
package com.wellarel.fastdraw.print.model;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.print.template.Color;
import com.wellarel.commons.print.template.Font;
import com.wellarel.fastdraw.DataTreeNodes;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.print.ui.FDTemplateLibrary;
import com.ibm.icu.text.MessageFormat;

import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.UUID;

public class DerivedPrintStyle extends PrintStyle implements DataTreeNodes {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");
    /**
     * Explicit parent; when null, inheritance follows the stylable's parent chain instead.
     */
    private PrintStyle parentStyle;
    /**
     * The object this style is attached to; its parents are walked when no explicit parent is set.
     */
    private Stylable stylable;

    /**
     * Binds the new style to the project returned by Project.getCurrent().
     */
    public DerivedPrintStyle(PrintStyle parentStyle, Stylable stylable) {
        this(parentStyle, stylable, Project.getCurrent());
    }

    /**
     * Creates a new style with a random UUID and a tree from getStyleTree for that id, recording
     * the parent's id so the link survives a save and reload.
     */
    public DerivedPrintStyle(PrintStyle parentStyle, Stylable stylable, Project p) {
        guid = java.util.UUID.randomUUID().toString();
        data = getStyleTree(p, guid);
        project = p;
        this.stylable = stylable;
        this.parentStyle = parentStyle;
        if (parentStyle != null) {
            data.put("parentStyle", parentStyle.getId());
        }
    }

    /**
     * Rebuilds a style from a stored tree, turning the "parentStyle" id back into a style through
     * getStyle; without that key the parent stays null and inheritance comes from the stylable
     * chain.
     */
    DerivedPrintStyle(String guid, DataTree data, Stylable st, Project p) {
        this.guid = guid;
        this.data = data;
        stylable = st;
        project = p;
        String parentGUID = data.getString("parentStyle");
        if (parentGUID != null) {
            parentStyle = getStyle(parentGUID, st, project);
        }
    }

    @Override
    public DataTree getStyleData() {
        // Parent data is copied first so that local entries, copied second, overwrite it; the
        // result is a new tree in which local values take precedence.
        DataTree styleData = new DataTree();
        styleData.copyFrom(getEffectiveParentStyle().getStyleData());
        styleData.copyFrom(data);
        return styleData;
    }

    @Override
    protected Object getStyleValue(String key) {
        // Only Item entries count as local values; a missing key or a subtree falls through to the
        // parent, and so on up the chain.
        Object val = data.get(key);
        if ((val != null) && (val instanceof Item)) {
            return ((Item) val).getData();
        } else {
            return getEffectiveParentStyle().getStyleValue(key);
        }
    }

    @Override
    protected void setStyleValue(String key, Object value) {
        // Compares against the inherited value: if the parent has a setting at 10 and 10 is set
        // here, any local entry is removed so the style keeps following the parent, while setting
        // 12 stores an override.
        Object parentValue = getEffectiveParentStyle().getStyleValue(key);
        if ((parentValue != null) && parentValue.equals(value)) {
            if (data.get(key) != null) {
                data.remove(key);
            }
        } else {
            data.put(key, value);
        }
    }

    @Override
    public void update() {
        // Removes, through the iterator, each local Item whose value equals what the parent now
        // supplies; subtrees such as fonts and colors are not checked.
        Iterator iter = data.iterator();
        while (iter.hasNext()) {
            Object i = iter.next();
            if (i instanceof Item) {
                Object parentValue = getEffectiveParentStyle().getStyleValue(((Item) i).getName());
                if ((parentValue != null) && ((Item) i).getData().equals(parentValue)) {
                    iter.remove();
                }
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // True only when no entries are stored at all; a recorded "parentStyle" id counts as an
        // entry.
        return data.size() == 0;
    }

    /**
     * Returns only the list of local overrides, without the parent prefix that toString adds.
     */
    public String getDerivedDescription() {
        return getDescription().toString();
    }

    /**
     * Builds "label: value" pairs separated by "; " for each local Item whose SettingInfo has a
     * friendly label, then lists fonts and colors from their subtrees; items without a label are
     * skipped.
     */
    private StringBuilder getDescription() {
        StringBuilder sb = new StringBuilder();
        for (Object val : data) {
            if (val instanceof Item) {
                Item item = (Item)val;
                SettingInfo info = styleMap.get(item.getName());
                if (info != null) {
                    if (info.friendly != null) {
                        if (sb.length() > 0) {
                            sb.append("; ");
                        }
                        sb.append(info.friendly).append(": ");
                        String value = item.getData().toString();
                        // When the setting has a print field, the stored value is a field id and
                        // is shown by the name of the matching definition.
                        if (info.printField != null) {
                            String str = info.printField.getItem(value).getName();
                            sb.append(str);
                        } else {
                            if (item.getData() instanceof Boolean) {
                                sb.append((Boolean)(item.getData()) ? resourceBundle.getString("yes") : resourceBundle.getString("no"));
                            } else if (info.name.equals("firstRowStyle")) {
                                // An empty string means no first-row style is chosen; otherwise
                                // the value is a style id, and the style it names is shown through
                                // its toString.
                                if (value.equals("")) {
                                    sb.append(resourceBundle.getString("none1"));
                                } else {
                                    sb.append(getStyle(value, stylable, project));
                                }
                            } else if (info.name.equals("template")) {
                                sb.append(FDTemplateLibrary.getDisplayName(value));
                            } else {
                                sb.append(value);
                            }
                        }
                    }
                }
            } else if (((DataTree)val).getName().equals("fonts")) {
                        DataTree fonts = (DataTree)val;
                        for (Object f : fonts) {
                            if (f instanceof DataTree) {
                                String id = ((DataTree)f).getName();
                                // Each child subtree is one font keyed by its name, loaded with
                                // the playbook template's font for that id passed in.
                                Font font = Font.load(id, fonts, getPlaybookTemplate().getFont(id, null));
                                if (font != null) {
                                    if (sb.length() > 0) {
                                        sb.append("; ");
                                    }
                                    sb.append(font.toString());
                                }
                            }
                        }
            } else if (((DataTree)val).getName().equals("colors")) {
                DataTree colors = (DataTree)val;
                for (Object c : colors) {
                    if (c instanceof Item) {
                        String id = ((Item)c).getName();
                        // Color entries are Items rather than subtrees; each is loaded with the
                        // template's color for the same id.
                        Color color = Color.load(id, colors, getPlaybookTemplate().getColor(id));
                        if (color != null) {
                            if (sb.length() > 0) {
                                sb.append("; ");
                            }
                            sb.append(color.toString());
                        }
                    }
                }
            }
        }
        return sb;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The prefix names the source of inherited values: the explicit parent's own text, or a
        // formatted label with the type of the stylable's parent; with neither, the result begins
        // with " + ". A parent shown as "Base" with one labelled override gives "Base + Label:
        // value".
        if (parentStyle != null) {
            sb.append(parentStyle.toString());
        } else {
            if (stylable.getParent() != null) {
                sb.append(MessageFormat.format(resourceBundle.getString("print.settings1"),
                        new Object[]{stylable.getParent().getType()}));
            }
        }
        sb.append(" + ").append(getDescription());
        return sb.toString();
    }

    /**
     * The order is explicit parent, then the first ancestor of the stylable that has a style, then
     * getDefaultStyle for the project. If the stylable's parent has no style but its grandparent
     * does, the grandparent's style is returned.
     */
    public PrintStyle getEffectiveParentStyle() {
        if (parentStyle != null) {
            return parentStyle;
        }
        Stylable parent = stylable == null ? null : stylable.getParent();
        while (parent != null) {
            if (parent.getStyle() != null) {
                return parent.getStyle();
            }
            parent = parent.getParent();
        }
        return getDefaultStyle(project);
    }

    public PrintStyle getParentStyle() {
        return parentStyle;
    }

    /**
     * Keeps the field and the stored "parentStyle" id in step, so a reload through the tree
     * constructor restores the same parent.
     */
    public void setParentStyle(PrintStyle parent) {
        parentStyle = parent;
        if (parent != null) {
            data.put("parentStyle", parentStyle.getId());
        } else {
            data.remove("parentStyle");
        }
    }

    public Stylable getStylable() {
        return stylable;
    }

    @Override
    public Font getFont(String fontid, boolean fullyResolved) {
        // The superclass lookup runs first; only a fully resolved request falls back to the
        // parent, so with fullyResolved false a null is returned as is.
        Font font = super.getFont(fontid, fullyResolved);
        if ((font == null) && fullyResolved) {
            font = getEffectiveParentStyle().getFont(fontid, fullyResolved);
        }

        return font;
    }

    /**
     * Gives the font this style would have without its own font entries: the playbook template's
     * font when this style sets a template, otherwise the parent's fully resolved font.
     */
    public Font getFontIgnoringCurrent(String fontid) {
        if (data.getString("template") != null) {
            return getPlaybookTemplate().getFont(fontid, null);
        }

        return getEffectiveParentStyle().getFont(fontid, true);
    }

    @Override
    public Color getColor(String colorid, boolean fullyResolved) {
        Color color = super.getColor(colorid, fullyResolved);
        if ((color == null) && fullyResolved) {
            color = getEffectiveParentStyle().getColor(colorid, fullyResolved);
        }
        return color;
    }

    /**
     * Color counterpart of getFontIgnoringCurrent, with the same template-first rule.
     */
    Color getColorIgnoringCurrent(String colorid) {
        if (data.getString("template") != null) {
            return getPlaybookTemplate().getColor(colorid);
        }
        return getEffectiveParentStyle().getColor(colorid, true);
    }
}
