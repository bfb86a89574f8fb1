package com.wellarel.commons.ui;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WizardTest {
	private final List<String> log = new ArrayList<String>();
	private boolean ready;

	private class LoggedPage extends Wizard.Page {
		private final boolean included;

		LoggedPage(String title, boolean included) {
			super(new BorderLayout(), title);
			this.included = included;
		}

		@Override
		protected boolean isIncluded() {
			return included;
		}

		@Override
		protected boolean confirmNext() {
			return ready;
		}

		@Override
		protected void notifyPageShown(Wizard wizard) {
			log.add("shown " + getTitle());
		}

		@Override
		protected void notifyPageHidden(Wizard wizard, boolean cancelled, boolean done) {
			log.add("hidden " + getTitle() + (done ? " done" : ""));
		}
	}

	@Test
	public void stepsOverExcludedPageAndFinishes() throws Exception {
		final Wizard wizard = new Wizard(null, "Setup");
		wizard.add(new LoggedPage("one", true));
		wizard.add(new LoggedPage("two", false));
		wizard.add(new LoggedPage("three", true));
		Thread shower = new Thread() {
			public void run() {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							wizard.show();
						}
					});
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			}
		};
		shower.start();
		while (!wizard.getDialog().isShowing())
			Thread.sleep(20);
		click(wizard, "Next >"); // not confirmed: stays on page one
		ready = true;
		click(wizard, "Next >");
		click(wizard, "< Back"); // back to one, past the skipped two
		click(wizard, "Next >");
		click(wizard, "Done");
		shower.join(5000);
		assertEquals("[shown one, hidden one, shown two, hidden two, shown three, hidden three, shown one, hidden one, shown two, hidden two, shown three, hidden three done]", log.toString());
		assertEquals(false, wizard.getDialog().isShowing());
	}

	private void click(final Wizard wizard, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(wizard.getDialog(), text).doClick();
			}
		});
	}

	private static AbstractButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = find((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
