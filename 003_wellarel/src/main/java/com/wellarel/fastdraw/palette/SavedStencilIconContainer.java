/*
 * Palette section for one saved-stencil group that keeps a filter text field at its head and
 * repopulates its icons whenever that field's text changes. Each edit calls ApplyFilter, which
 * asks SavedStencilManager.popuplateStencils to clear the icons through Initialize and add back
 * the visible stencils whose names match.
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
	JTextField 	filterTextField=new JTextField();
	DataTree groupNode;

	public SavedStencilIconContainer(DataTree groupNode, String name, LayoutManager layout) {
		super(name,layout);
		this.groupNode=groupNode;
		add(filterTextField);
		filterTextField.getDocument().addDocumentListener(new DocumentListener()
	    {
		      public void changedUpdate(DocumentEvent e) {
		        FilterContents();
		      }

		      public void removeUpdate(DocumentEvent e) {
		        FilterContents();
		      }

		      public void insertUpdate(DocumentEvent e) {
		        FilterContents();
		      }

		      public void FilterContents()
		      {
		    	  // The field's parent is this container, since the constructor added the field to
		    	  // it.
		    	  final SavedStencilIconContainer sic=(SavedStencilIconContainer)filterTextField.getParent();
		    	  sic.ApplyFilter(filterTextField.getText());
		      }
	    });
	}

	public void Initialize(){
		ArrayList<Component> components=new ArrayList<Component>();
		for (Component c : this.getComponents()){
			// Text fields are kept so the filter survives every repopulation.
			if (!(c instanceof JTextField)){
				components.add(c);
			}
		}
		for (Component c : components) {
			this.remove(c);
		}
	}

	public DataTree getGroupNode() {
		return groupNode;
	}

	public void setGroupNode(DataTree groupNode) {
		this.groupNode = groupNode;
		ApplyFilter(null);
	}

	public void ApplyFilter(String text) {
		// An empty string becomes null so the manager lists every visible stencil.
		SavedStencilManager.popuplateStencils(this,groupNode,text!=null && text.length()<=0 ? null : text);
	}

}
