package com.wellarel.commons.ui;

import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * Radio button that carries a string value, also readable through its
 * model (as a ButtonGroup hands out the selected model).
 */
public class ValueRadioButton extends JRadioButton {
	/**
	 * Button model holding the button's value and title.
	 */
	public static class Model extends JToggleButton.ToggleButtonModel {
		private String value;
		private String title;

		public String getValue() {
			return value;
		}

		public String getTitle() {
			return title;
		}
	}

	public ValueRadioButton(String title, String value, boolean selected) {
		// The model this sets up is replaced below, so the selection is set again on the new one.
		super(title, selected);
		Model model = new Model();
		model.value = value;
		model.title = title;
		model.setSelected(selected);
		setModel(model);
	}

	public String getValue() {
		// Assumes the model is still a Model; another model type gives a ClassCastException.
		return ((Model) getModel()).value;
	}

	public void setValue(String value) {
		((Model) getModel()).value = value;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		// The superclass constructor calls setText before the Model is installed, so the title is
		// only copied once it is.
		if (getModel() instanceof Model)
			((Model) getModel()).title = text;
	}
}
