package com.wellarel.commons.ui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * An action that works on the component that has the focus.
 */
public abstract class AbstractActionExtended extends AbstractAction {
	public AbstractActionExtended(String name) {
		super(name);
	}

	/**
	 * Returns the component that holds the focus, or last held it.
	 */
	protected Component currentComponent() {
		// The permanent owner is kept through temporary focus changes, such as an open popup, so
		// the action still finds the component.
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
	}

	/**
	 * Returns the action the component or one of its ancestors has under the
	 * key, or null.
	 */
	protected Action getAction(Component c, String key) {
		for (; c != null; c = c.getParent()) {
			if (c instanceof JComponent) {
				Action a = ((JComponent) c).getActionMap().get(key);
				// Skips itself, so an action registered under the same key does not find itself.
				if (a != null && a != this)
					return a;
			}
		}
		return null;
	}
}
