/*
 * Text field that tells separately registered TextListeners about edits to its document, and can
 * also have its text set without telling them. Every constructor calls init, which attaches a
 * document listener. That listener forwards insert, remove and attribute-change notifications to
 * the registered listeners unless ignoreEvents is raised. setTextWithoutFiringEvent raises the
 * flag only for the duration of its setText call.
 */
package com.wellarel.fastscout.ui;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FSTextField extends JTextField {

	public FSTextField() {
		super();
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

	public void addTextChangedByUserListener(TextListener l) {
		listenerList.add(TextListener.class, l);
	}

	public void removeTextChangedByUserListener(TextListener l) {
		listenerList.remove(TextListener.class, l);
	}

	private void fireTextChangedByUser() {
		Object[] listeners = listenerList.getListenerList();
		// The listener array holds pairs, with the type at an even index and the listener at the
		// next odd one; walking backwards notifies the most recently added listener first, and
		// each listener receives its own new event.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TextListener.class) {
				((TextListener) listeners[i + 1]).textValueChanged(new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED));
			}
		}
	}

	/**
	 * True only while setTextWithoutFiringEvent is running; each of the three document callbacks
	 * checks it before firing.
	 */
	volatile boolean ignoreEvents = false;

	private void init() {
		this.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent evt) {
				if (!ignoreEvents) {
					fireTextChangedByUser();
				}
			}

			@Override
			public void removeUpdate(DocumentEvent evt) {
				if (!ignoreEvents) {
					fireTextChangedByUser();
				}
			}

			@Override
			public void insertUpdate(DocumentEvent evt) {
				if (!ignoreEvents) {
					fireTextChangedByUser();
				}
			}

		});
	}

	public void setTextWithoutFiringEvent(String t) {
		// The finally block lowers the flag even if setText throws, so later user edits are still
		// reported; the remove and insert notifications that setText produces are both suppressed.
		try {
			ignoreEvents = true;
			super.setText(t);
		} finally {
			ignoreEvents = false;
		}
	}
}
