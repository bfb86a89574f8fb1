/*
 * Compares the plays of the current project with those of another project and lets the user pick
 * which ones to copy across. The constructor pairs plays by UUID into Row objects, then drops rows
 * with nothing to import or with equal modification times. Newer or new imported plays are
 * preselected and shown green, older ones red, and the rows are laid out in a three-column grid.
 * The rows list is shared state: the constructor fills it once, and the Select All, Select None
 * and OK listeners read it. On a confirmed OK, doImport copies each checked play into the current
 * project and refreshes the editors.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * A dialog that allows to synchronize two files and import plays modified in
 * another file.
 * 
 */
public class ImportDialog extends JDialog {
	/**
	 * Declared before selectedWidth because static initializers run in textual order, and
	 * selectedWidth reads this bundle.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.fastdraw.FastDraw");

	/**
	 * Fills the grid cell on the side of a row that has no play, white and opaque like the play
	 * labels, so only the 1-pixel gaps of the black table show as grid lines.
	 */
	class JEmptyLabel extends JLabel {
		JEmptyLabel() {
			super("");
			setBackground(Color.white);
			setOpaque(true);
		}
	}

	/**
	 * Column header label whose preferred width copies the current width of a cell in the first
	 * table row, so each header lines up with its grid column.
	 */
	class JTitleBarLabel extends JLabel {
		Component example;

		JTitleBarLabel(final String s, final Component example) {
			super(s);
			this.example = example;
			setHorizontalTextPosition(CENTER);
			setHorizontalAlignment(CENTER);
			setBackground(Color.lightGray);
			setOpaque(true);
		}

		@Override
		public Dimension getPreferredSize() {
			final Dimension d = super.getPreferredSize();
			// The example cell reports width 0 until it has been laid out; the resize listener
			// revalidates the header so this is read again.
			d.width = example.getWidth();
			return d;
		}
	}

	/**
	 * Short date and time format for the modification stamp shown in each play label.
	 */
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
			DateFormat.SHORT);

	// width of the "Import" checkbox column in the middle
	final static int selectedWidth = new JLabel(resourceBundle.getString("import"))
			.getPreferredSize().width;

	/**
	 * One line of the grid: a current play, its imported counterpart with the same UUID, and the
	 * checkbox doImport reads. Either play may be null.
	 */
	class Row {
		Play currentPlay, importedPlay;
		JLabel currentLabel, importedLabel;
		JCheckBox selected = new JCheckBox("", false);

		Row(final Play currentPlay, final Play importedPlay) {
			this.currentPlay = currentPlay;
			this.importedPlay = importedPlay;
			currentLabel = (createPlayLabel(currentPlay));
			importedLabel = (createPlayLabel(importedPlay));
			selected.setHorizontalTextPosition(SwingConstants.CENTER);
			selected.setHorizontalAlignment(SwingConstants.CENTER);
			selected.setBackground(Color.white);
			// The preferred width is set to the width of the "Import" header text, so the middle
			// column is as wide as its title.
			selected.setPreferredSize(new Dimension(selectedWidth, 1));
		}

		/**
		 * Called when an imported play matches a row that was created with only a current play; it
		 * rebuilds the right-hand label.
		 */
		void setImportedPlay(final Play importedPlay) {
			this.importedPlay = importedPlay;
			importedLabel = (createPlayLabel(importedPlay));
		}

		/**
		 * Returns null for a null play; the grid then puts a JEmptyLabel in that cell.
		 */
		JLabel createPlayLabel(final Play p) {
			if (p == null)
				return null;
			final JLabel label = new JLabel(MessageFormat.format(resourceBundle.getString("last.modified"), p.getName(),
							p.getTeam(),
							SportModule.getCurrent().getSeriesText(),
							p.getSeries(),
							df.format(p.getModified())),
					p.getThumbnailStrip(), SwingConstants.LEFT);
			label.setFont(label.getFont().deriveFont(Font.PLAIN));
			label.setBackground(Color.white);
			label.setOpaque(true);
			return label;
		}
	}

	ArrayList<Row> rows = new ArrayList<Row>();

	Project importProject;

	/**
	 * Constructor that matches the plays of both files, and shows the dialog
	 * listing those that can be imported.
	 */
	public ImportDialog(final Frame owner, final Project importProject) {
		// Modal, so the setVisible(true) at the end blocks until one of the buttons hides the
		// dialog.
		super(owner, resourceBundle.getString("import.synchronize.fastdraw.files"), true);
		setResizable(true);

		this.importProject = importProject;
		final Project current = Project.getCurrent();
		// On a sport mismatch the constructor returns before building any rows or components, and
		// the dialog is never shown.
		if (current.getSport() != importProject.getSport()) {
			JOptionPane
					.showMessageDialog(
							owner,
							resourceBundle.getString("the.file.you.are.trying.to.import.from.is.for.a.different.sport.plays.cannot.be.imported.from.this.file"),
							resourceBundle.getString("fastdraw.import"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Create all the rows
		for (final Play p : current.plays)
			rows.add(new Row(p, null));

		// Each imported play attaches to the first current row with the same UUID, or else gets a
		// row of its own. Example: current A, B and imported B', C give rows (A,-), (B,B'), (-,C).
		for (final Play p : importProject.plays) {
			boolean found = false;
			// try find matching play by UUID, and display to the right
			for (Row r : rows) {
				// The null check skips rows added for unmatched imported plays in earlier passes.
				if (r.currentPlay != null
						&& p.getUUID().equals(r.currentPlay.getUUID())) {
					r.setImportedPlay(p);
					found = true;
					break;
				}
			}

			if (!found)
				rows.add(new Row(null, p));
		}

		// Focus ONLY on those plays that are newly imported or more recent.
		Iterator<Row> iter = rows.iterator();
		// Continuing the example: (A,-) is removed, (-,C) is checked and green, and (B,B') is
		// checked and green, red and unchecked, or removed, depending on how B' compares to B by
		// modification time.
		while (iter.hasNext()) {
			final Row r = iter.next();
			if (r.importedPlay == null) {
				// only in the current file -- nothing to import
				iter.remove();
			} else if (r.currentPlay == null) {
				// a new one -- try selecting for import
				r.selected.setSelected(true);
				// importedLabel is non-null here because importedPlay was checked non-null above.
				r.importedLabel.setBackground(Color.green);
			} else if (r.importedPlay.getModified().after(
					r.currentPlay.getModified())) {
				// new -- try selecting for import
				r.selected.setSelected(true);
				r.importedLabel.setBackground(Color.green);
			} else if (r.importedPlay.getModified().before(
					r.currentPlay.getModified())) {
				// older -- flag as old
				r.selected.setSelected(false);
				r.importedLabel.setBackground(Color.red);
			} else {
				// same modification time -- no sense in keeping this one...
				iter.remove();
			}
		}

		// With no rows left, only a message is shown and the dialog is never made visible.
		if (rows.size() == 0) {
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
					resourceBundle.getString("nothing.to.import"),
					Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Create the panel of play labels
		final JPanel table = new JPanel(new MatrixLayout(rows.size(), 3, 1, 1));
		table.setBackground(Color.black);
		for (Row r : rows) {
			table.add(r.currentLabel == null ? new JEmptyLabel() : r.currentLabel);
			table.add(r.selected);
			table.add(r.importedLabel == null ? new JEmptyLabel() : r.importedLabel);
		}

		// add that panel to a scroll pane and add a static "current file" label
		// panel column header...
		final JScrollPane scroll = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// getComponent(0..2) are the three cells of the first grid row, which exists because the
		// rows list was checked non-empty above.
		final JPanel north = new FlowPanel(
				0,
				1,
				1,
				new Object[] {
						new JTitleBarLabel(resourceBundle.getString("current.file"), table
								.getComponent(0)),
						new JTitleBarLabel(resourceBundle.getString("import"), table
								.getComponent(1)),
						new JTitleBarLabel(resourceBundle.getString("imported.file"), table
								.getComponent(2)) });
		north.setBackground(Color.black);
		scroll.setColumnHeaderView(north);

		// Create the OK, Cancel, Select All, and Select None buttons:
		JButton ok = new JButton(resourceBundle.getString("import.or.synchronize.selected.plays"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Any answer other than YES_OPTION leaves the dialog open with
				// nothing imported.
				if (JOptionPane.YES_OPTION == JOptionPane
						.showConfirmDialog(
								FastDrawController.getUI().getFrame(),
								resourceBundle.getString("are.you.sure.you.want.to.import.the.selected.plays"),
								Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
					// Runs the import while the dialog is still shown, then hides it, which ends
					// the modal setVisible call.
					doImport();
					setVisible(false);
				}
			}
		});

		JButton cancel = new JButton(resourceBundle.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
			}
		});

		JButton selectAll = new JButton(resourceBundle.getString("select.all"));
		selectAll.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				for (Row r : rows)
					r.selected.setSelected(true);
			}
		});

		JButton selectNone = new JButton(resourceBundle.getString("select.none"));
		selectNone.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				for (Row r : rows)
					r.selected.setSelected(false);
			}
		});

		JInsetPanel south = new LeftSidePanel(0, 2, true,
				new Object[] {
						new FlowPanel(1, 5, 5, new Object[] { selectAll, selectNone }),
						new JLabel(
								resourceBundle.getString("instructions.u.please.select.the.checkboxes.for.the.plays.you.want.to.import")),
						new FlowPanel(1, 5, 5, new Object[] { ok, cancel }) });

		// Rearrange all of the stuff in the dialog
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Makes the header labels lay out again so their widths follow the first-row cells
				// after a resize.
				north.revalidate();
			}
		});

		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);

		setSize(700, 500);

		// Correct the location to be centered on the screen
		Rectangle screen = getGraphicsConfiguration().getBounds();
		// Centers the dialog on its screen. For example, a 1920x1080 screen at (0,0) and the
		// 700x500 size give location (610, 290).
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y
				+ (screen.height - getHeight()) / 2);

		// All set up -- show it...
		setVisible(true);

	}

	/**
	 * Unchecked rows are skipped. Each checked imported play becomes a new Play bound to the
	 * current project, with its team, series and category mapped into the current project's label
	 * sets.
	 */
	private void doImport() {
		Project current = Project.getCurrent();

		for (Row r : rows) {
			if (!r.selected.isSelected())
				continue;

			final Play copy = new Play(r.importedPlay, current);
			// LabelSet.add with a String returns the existing label with that text, or creates
			// one, so the new play refers to the current project's own team label.
			copy.setTeam(current.teamSet.add(r.importedPlay.getTeam()
					.getText()));
			copy.setSeries(current.seriesSet.add(r.importedPlay.getSeries()
					.getText()));
			// A category is only mapped when the imported play has one; add returns an existing
			// label with the same text if there is one.
			if (r.importedPlay.getCategory() != null)
				copy.setCategory(current.categorySet.add(r.importedPlay
						.getCategory()));

			// The matched current play is dropped from the play list, and each slot in every
			// playbook section that holds that exact object now holds the new play, so playbooks
			// keep its position.
			if (r.currentPlay != null) {
				// replace the other play first, by removing it from the play
				// collection and replacing it in all the playbook sections
				current.plays.remove(r.currentPlay);
				for (Playbook playbook : current.getPlaybooks())
					for (PlaybookChapter chapter : playbook)
						for (PlaybookSection section : chapter.getSections())
							for (int i = 0; i < section.size(); ++i)
								if (section.get(i) == r.currentPlay)
									section.set(i, copy);
			}
			current.addPlay(copy);
		}

		// Set even when no row was checked.
		current.setDirty(true);

		// Clears the playbook editor and points the play editor at the first play, or at none if
		// the project is empty, so neither keeps showing a play that was replaced.
		FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
		FastDrawController.getUI().showPlayEditor(false);
		if (Project.getCurrent().getPlayCount() > 0)
			FastDrawController.currentPlayEditor().setCurrentPlay(
					Project.getCurrent().getPlay(0));
		else
			FastDrawController.currentPlayEditor().setCurrentPlay(null);
		
		FastDrawController.currentPlayLibrary().updateStructure();
	}
}
