package com.wellarel.commons.ui;

import com.wellarel.commons.ui.layout.JInsetPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import com.wellarel.commons.ui.layout.JInsetPanel;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Modal dialog that steps through its pages with Back, Next and Cancel; the
 * Next button reads Done on a page that allows finishing. {@link #show()}
 * returns when the wizard is done or cancelled.
 */
public class Wizard {
	/**
	 * Holds the cancel, back, next and done labels.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");

	/**
	 * One step of the wizard.
	 */
	public static class Page extends JInsetPanel {
		private final String title;
		private Wizard wizard;

		public Page(LayoutManager layout, String title) {
			super(layout);
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Enables the buttons; with done set, the Next button finishes the
		 * wizard.
		 */
		protected void setButtonStates(boolean cancel, boolean back, boolean next, boolean done) {
			if (wizard != null)
				wizard.setButtonStates(cancel, back, next, done);
		}

		/**
		 * Asked when the wizard has stepped forward onto this page (after
		 * {@link #notifyPageShown}): whether it stays, or is skipped.
		 */
		protected boolean isIncluded() {
			return true;
		}

		/**
		 * Whether the wizard may leave this page forward (Next or Done).
		 */
		protected boolean confirmNext() {
			return true;
		}

		protected void notifyPageShown(Wizard wizard) {
		}

		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
		}
	}

	private final JDialog dialog;
	private final List<Page> pages = new ArrayList<Page>();
	/**
	 * The pages shown, in order, with the current page last and no page twice.
	 */
	private final List<Page> history = new ArrayList<Page>();
	private final CardLayout cards = new CardLayout();
	private final JPanel cardPanel = new JPanel(cards);
	private final JLabel titleLabel = new JLabel();
	private Page current;
	private boolean doneMode;

	private final JButton cancelButton = new JButton(new AbstractAction(resourceBundle.getString("cancel")) {
		public void actionPerformed(ActionEvent e) {
			close(true, false);
		}
	});
	private final JButton backButton = new JButton(new AbstractAction(resourceBundle.getString("back")) {
		public void actionPerformed(ActionEvent e) {
			// Back removes the current page and then the previous one, because showPage adds the
			// previous page back.
			if (history.size() > 1) {
				history.remove(history.size() - 1);
				Page previous = history.remove(history.size() - 1);
				showPage(previous);
			}
		}
	});
	private final JButton nextButton = new JButton(new AbstractAction(resourceBundle.getString("next")) {
		public void actionPerformed(ActionEvent e) {
			if (current == null || !current.confirmNext())
				return;
			if (doneMode) {
				close(false, true);
			} else {
				// each following page is shown, then skipped (told it is hidden) when it is not included
				Page from = current;
				// If from was removed from the pages, indexOf gives -1 and the search starts at
				// the first page.
				for (int i = pages.indexOf(from) + 1; i < pages.size(); i++) {
					showPage(pages.get(i));
					if (current.isIncluded())
						return;
					// This removes the skipped page itself from the history, which is where
					// showPage added it.
					history.remove(current); // Back does not stop on a skipped page
				}
				// From is still in the history, so showPage cuts the history back to it and adds
				// it again.
				if (current != from) // none included: back to where Next was pressed
					showPage(from);
			}
		}
	});

	public Wizard(Frame owner, String title) {
		dialog = new JDialog(owner, title, true);
		// The close box goes through windowClosing, so the dialog cannot be closed while Cancel is
		// disabled.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (cancelButton.isEnabled())
					close(true, false);
			}
		});
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 16f));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttons.add(cancelButton);
		buttons.add(backButton);
		buttons.add(nextButton);
		JPanel body = new JPanel(new BorderLayout(10, 10));
		body.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		body.add(titleLabel, BorderLayout.NORTH);
		body.add(cardPanel, BorderLayout.CENTER);
		body.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(body);
	}

	public JDialog getDialog() {
		return dialog;
	}

	public void add(Page page) {
		page.wizard = this;
		pages.add(page);
		// The card name must be built the same way in showPage.
		cardPanel.add(page, String.valueOf(System.identityHashCode(page)));
	}

	/**
	 * Removes the pages that follow the given one.
	 */
	public void removeAfter(Page page) {
		int index = pages.indexOf(page);
		// With a page not in the wizard, index is -1 and nothing is removed.
		while (index >= 0 && pages.size() > index + 1) {
			Page p = pages.remove(index + 1);
			cardPanel.remove(p);
			history.remove(p);
		}
		updateDefaultButtons();
	}

	/**
	 * Shows the first page and blocks until the wizard is closed.
	 */
	public void show() {
		if (pages.isEmpty())
			return;
		showPage(pages.get(0));
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		// The dialog is modal, so this returns only once close has hidden it.
		dialog.setVisible(true);
	}

	public void showPage(Page page) {
		// The page being left is told it is hidden, neither cancelled nor done.
		if (current != null)
			current.notifyPageHidden(this, false, false);
		current = page;
		int index = history.indexOf(page);
		// Showing a page already in the history drops it and everything after it, so the history
		// stays free of duplicates.
		if (index >= 0)
			history.subList(index, history.size()).clear();
		history.add(page);
		cards.show(cardPanel, String.valueOf(System.identityHashCode(page)));
		titleLabel.setText(page.getTitle());
		// Runs before notifyPageShown, so a page can override these defaults with setButtonStates.
		updateDefaultButtons();
		page.notifyPageShown(this);
		dialog.validate();
		dialog.repaint();
	}

	private void updateDefaultButtons() {
		// Next reads Done only on the last page.
		boolean last = pages.indexOf(current) == pages.size() - 1;
		setButtonStates(true, history.size() > 1, true, last);
	}

	private void setButtonStates(boolean cancel, boolean back, boolean next, boolean done) {
		doneMode = done;
		cancelButton.setEnabled(cancel);
		backButton.setEnabled(back);
		nextButton.setEnabled(next);
		nextButton.setText(resourceBundle.getString(done ? "done" : "next"));
		// Enter presses Next or Done.
		dialog.getRootPane().setDefaultButton(nextButton);
	}

	private void close(boolean cancelled, boolean done) {
		// The current page is told how the wizard ended before the dialog goes away.
		if (current != null)
			current.notifyPageHidden(this, cancelled, done);
		dialog.setVisible(false);
		dialog.dispose();
	}
}
