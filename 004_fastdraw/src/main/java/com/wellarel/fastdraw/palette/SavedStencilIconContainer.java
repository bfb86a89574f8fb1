/*
 * A palette group that holds a filter field followed by the icons of one saved-stencil group. Each
 * edit of the field sends its text back through ApplyFilter. ApplyFilter has SavedStencilManager
 * rebuild the icons, and Initialize clears them first while keeping the field.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.datatree.DataTree;

import java.awt.Component;
import java.awt.LayoutManager;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SavedStencilIconContainer extends StencilIconContainer {
    JTextField filterTextField;

    DataTree groupNode;

    public SavedStencilIconContainer(DataTree groupNode, String name, LayoutManager layout) {
        super(name, layout);
        this.filterTextField = new JTextField();
        this.groupNode = groupNode;
        // Added first, so it sits above the icons and survives Initialize, which keeps JTextField
        // children.
        add(this.filterTextField);
        this.filterTextField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
			public void changedUpdate(DocumentEvent e) {
                FilterContents();
            }

            @Override
			public void removeUpdate(DocumentEvent e) {
                FilterContents();
            }

            @Override
			public void insertUpdate(DocumentEvent e) {
                FilterContents();
            }

            // The field's parent is this container, so the filter is applied to it.
            public void FilterContents() {
                SavedStencilIconContainer sic = (SavedStencilIconContainer) SavedStencilIconContainer.this.filterTextField
                        .getParent();
                sic.ApplyFilter(SavedStencilIconContainer.this.filterTextField.getText());
            }
        });
    }

    /**
     * Removal runs in a second pass, after all the components to drop have been collected.
     */
    public void Initialize() {
        ArrayList<Component> components = new ArrayList<Component>();
        for (Component c : getComponents()) {
            if (!(c instanceof JTextField)) {
                components.add(c);
            }
        }
        for (Component c : components) {
            remove(c);
        }
    }

    public DataTree getGroupNode() {
        return this.groupNode;
    }

    public void setGroupNode(DataTree groupNode) {
        this.groupNode = groupNode;
        // Switching the group also clears any filter and rebuilds the icons unfiltered.
        ApplyFilter(null);
    }

    public void ApplyFilter(String text) {
        // An empty string becomes null, so clearing the field shows every visible stencil again.
        SavedStencilManager
                .popuplateStencils(this, this.groupNode, (text != null && text.length() <= 0) ? null : text);
    }

}
