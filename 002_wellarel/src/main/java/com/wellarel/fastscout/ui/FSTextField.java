package com.wellarel.fastscout.ui;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Modified TextField which can fire a special event when its text is changed as a result of
 * user action as opposed to a programmatically changing the text.
 */
public class FSTextField extends JTextField {
	public FSTextField() {
		init();
	}
	public FSTextField(int columns) {
		super(columns);
		init();
	}
	public FSTextField(Document doc, String text, int columns) {
		super(doc, text, columns);
		init();
	}
	public FSTextField(String text) {
		super(text);
		init();
	}
	public FSTextField(String text, int columns) {
		super(text, columns);
		init();
	}

	/**
	 * Set only for the duration of setTextWithoutFiringEvent, so document events caused by that
	 * call are not reported as user edits.
	 */
	volatile boolean ignoreEvents = false;

	/**
	 * Adds a listener to the listener list.
	 * @param listener the listener to be added
	 */
	public void addTextChangedByUserListener(TextListener listener) {
		this.listenerList.add(TextListener.class, listener);
	}

	/**
	 * Removes a listener from the listener list.
	 * @param listener the listener to be removed
	 */
	public void removeTextChangedByUserListener(TextListener listener) {
		this.listenerList.remove(TextListener.class, listener);
	}

	/**
	 * Notifies listeners when the text is changed.
	 */
	private void fireTextChangedByUser() {
		Object[] listeners = this.listenerList.getListenerList();
		// Listener list holds class/listener pairs; walking backwards from the last pair notifies
		// the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TextListener.class) {
				((TextListener)listeners[i+1]).textValueChanged(new TextEvent(this, TextEvent.TEXT_FIRST));
			}
		}
	}

	/**
	 * Registers a document listener that reports text changes unless events are being ignored.
	 */
	private void init() {
		// Listens on the document present at construction; a document installed later with
		// setDocument gets no such listener.
		getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent evt) {
				if (ignoreEvents) return;

				fireTextChangedByUser();
			}
			public void removeUpdate(DocumentEvent evt) {
				if (ignoreEvents) return;

				fireTextChangedByUser();
			}
			public void insertUpdate(DocumentEvent evt) {
				if (ignoreEvents) return;

				fireTextChangedByUser();
			}
		});
	}

	/**
	 * Sets the text without firing the change-by-user event.
	 * @param text the new text
	 */
	public void setTextWithoutFiringEvent(String text) {
		// The finally block restores the flag even if setText throws, otherwise every later user
		// edit would be silently dropped.
		try {
			ignoreEvents = true;
			// setText on a non-empty field fires a remove then an insert, both suppressed here.
			super.setText(text);
		} finally {
			ignoreEvents = false;
		}
	}
}
