/*
 * Keeps a rich-text list editor for one topic and moves its items, item levels, bullet or number
 * style and number format between the editor and a DataTree. Any change event from the list marks
 * the element dirty. initEditor loads the list and then clears the dirty flag. storeEditor writes
 * back only while the element is dirty. An emptiness check and print hooks tie the element to the
 * print template's list primitives.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.List;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.ui.editor.FSRichTextList;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ListElement extends Element
{
    /**
     * The single editor this element owns; the editor panel, the focus request and the pane
     * listing all go through it.
     */
    FSRichTextList list = new FSRichTextList();
    JPanel editorPanel;

    public ListElement(DataTree topic)
    {
        super(topic);
        editorPanel = new BorderPanel(10, 10, new Component[] { list });
        editorPanel.setOpaque(false);
        // Every edit reported by the list sets the dirty flag, which storeEditor needs before it
        // writes anything.
        list.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                setDirty(true);
            }
        });
    }
    
    @Override
    public FSRichTextList getRichTextList()
    {
        return list;
    }

    @Override
    public JPanel getConfigurationPanel()
    {
        return null;
    }

    @Override
    public JPanel getEditorPanel()
    {
        return editorPanel;
    }

    @Override
    public void initConfiguration(DataTree config)
    {
    }

    @Override
    public void storeConfiguration(DataTree config)
    {
    }

    @Override
    public void initEditor(Document document, DataTree data)
    {
        super.initEditor(document, data);
        list.setList(data.getStringArray("list", new String[0]));
        list.setItemLevels(data.getIntegerArray("itemLevels"));
        list.setBulleted(data.getBoolean("bulleted", true));
        list.setNumberFormat(data.getString("numberFormat"));
        // Cleared after the setters so that change events fired while loading do not count as user
        // edits.
        setDirty(false);
    }

    @Override
    public void storeEditor(DataTree data)
    {
        if (isDirty())
        {
            data.put("list", list.getList());
            data.put("itemLevels", list.getItemLevels());
            data.put("bulleted", list.isBulleted());
            // "numbered" is always written as the opposite of "bulleted", so the stored data never
            // has both set or both clear.
            data.put("numbered", !list.isBulleted());
            data.put("numberFormat", list.getNumberFormat());
        }
    }

    @Override
    protected void preprocessDefaults(DataTree defaults)
    {
        // Only an empty defaults tree gets an empty "list"; defaults that already hold anything
        // are left as they are.
        if (defaults.isEmpty())
            defaults.put("list", new String[0]);
    }
    
    @Override
    public boolean isEmpty(DataTree data, DataTree defaults)
    {
        if (super.isEmpty(data, defaults)) return true;
        // A bullet style that differs from the defaults counts as content, even when every item is
        // blank.
        if (!data.getBoolean("bulleted", true).equals(defaults.getBoolean("bulleted", true))) return false;
        // Items are reduced to plain text and trimmed, so an item holding only markup or
        // whitespace does not make the topic non-empty.
        for (String s : data.getStringArray("list", new String[0]))
            if (!"".equals(HtmlEditor.makePlainText(s).trim())) return false;
        return true;
    }
    
    @Override
    public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id)
    {
        return template.getListElementById(id);
    }

    @Override
    public Class<? extends Primitive> getPrimitiveClass()
    {
        return List.class;
    }

    @Override
    public String getPrintTopicType()
    {
        return "list";
    }

    @Override
    public boolean hasList()
    {
        return true;
    }

    @Override
    public void notifySelected()
    {
        list.requestFocusInWindow();
    }

    @Override
    public java.util.List<JEditorPane> getEditorPanes()
    {
        java.util.List<JEditorPane> panes = new ArrayList<JEditorPane>();
        // The list adds its own panes to the new collection, so each call returns a fresh list.
        list.listEditorPanes(panes);
        return panes;
    }
}
