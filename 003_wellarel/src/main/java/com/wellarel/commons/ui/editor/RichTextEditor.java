/*
 * Wraps a single HtmlEditor in a scroll pane and lets the panel stand in for it. Focus given to
 * the panel moves to the editor, the editor's focus and change events are fired again from the
 * panel, and text, limit and select-all calls are passed straight through. Subclasses can supply a
 * different editor by overriding getEditor.
 */
package com.wellarel.commons.ui.editor;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.html.HTMLDocument;

/**
 * 
 * The rich text editor panel.
 * Contains an HtmlEditor contained in a JScrollPane, and forwards
 * its focus and change events.
 *
 */
public class RichTextEditor extends JPanel {
	
    /**
     * Editor variant that never reports an item selection and returns context 1, the value that
     * TransferHelper treats as the context where lists and tables are never flagged.
     */
    protected class PlainHtmlEditor extends HtmlEditor{
		public PlainHtmlEditor() {
			super();
		}
		public PlainHtmlEditor(HTMLDocument doc) {
			super(doc);
		}
		public PlainHtmlEditor(RichTextEditor owner, HTMLDocument doc) {
			super(doc);
		}
		@Override
		public boolean isSelected() {
			return false;
		}
		public void clearItemSelection() {			
		}
		public int getEditorContext() {
			return 1; //plain
		}
	}
	
    protected HtmlEditor getEditor() {
		return new PlainHtmlEditor();
	}

	/**
	 * getEditor runs from a field initializer, before any subclass constructor body or subclass
	 * field initializer, so an override must not depend on subclass fields.
	 */
	public HtmlEditor textPane = getEditor();
	
	public JScrollPane scroll = new JScrollPane(textPane); 
	
	public RichTextEditor() {
		super(new java.awt.BorderLayout());
		add(scroll,BorderLayout.CENTER);		
		// Hands focus straight to the text pane whenever the panel itself receives it.
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				textPane.requestFocusInWindow();
			}
		});
		textPane.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				forwardFocusEvent(e);
			}
			public void focusLost(FocusEvent e) {
				forwardFocusEvent(e);
			}
		});
		textPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				forwardChaneEvent(e);
			}
		});
	}
	/**
	 * An event whose opposite component is this panel comes from the hop set up above and is not
	 * fired again, so that hop does not look like the panel gaining or losing focus.
	 */
	private void forwardFocusEvent(FocusEvent e) {
		if (e.getOppositeComponent() != this)
		processFocusEvent(e);
	}
	
	public String getText() {
		return textPane.getText();
	}
	
	public void setText(String t) {		
		textPane.setText(t);
	}
	
	/**
	 * Adds this editor's one pane to the caller's list.
	 */
	public void listEditorPanes(List<JEditorPane> panes) {
		panes.add(textPane);
	}
	
	/**
	 * Selects all text in the text pane.
	 */
	public void selectAll() {
		textPane.selectAll();
	}
	
	public int getLimit() {
		return textPane.getLimit();
	}
	
	public void setLimit(int limit) {
		textPane.setLimit(limit);
	}
	
	private EventListenerList listeners = new EventListenerList();
	
	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}
	
	/**
	 * EventListenerList keeps (class, listener) pairs in one flat array, hence the step of two;
	 * listeners run in the order they were added and receive the text pane's own event, so its
	 * source is the pane, not this panel.
	 */
	protected void forwardChaneEvent(ChangeEvent e) {
		Object[] list = listeners.getListenerList();
		for (int i=0; i<list.length; i += 2)
			if (list[i].equals(ChangeListener.class))
				((ChangeListener)list[i+1]).stateChanged(e);
	}
}
