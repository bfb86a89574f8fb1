/*
 * A modal dialog that collects a name, season, team, series, optional category, optional play type
 * and sort order, and writes them into a FastChapter, creating one and adding it to the playbook
 * when none is passed in. The constructor builds the combo boxes, pre-selects them from an
 * existing chapter, lays them out, wires the buttons and finally shows itself; because the dialog
 * is modal, setVisible blocks the constructor until it is disposed. Pressing done validates the
 * input, copies every field into the chapter, marks the book modified and refreshes the library
 * and editor.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.PlayComparator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * FastChapter Add/Edit dialog. Used to create new FastChapters and to edit
 * them.
 *  
 */
public class FastChapterDialog extends JDialog {

	private static ResourceBundle resourceBundle = 
		ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");

	JTextField name = new JTextField(20);
	JComboBox teamCombo, seriesCombo, categoryCombo;
	JComboBox buildingBlockCombo = new JComboBox(new String[] { 
			resourceBundle.getString("all"), 
			resourceBundle.getString("plays"), 
			resourceBundle.getString("building.blocks")});
	/**
	 * Matches buildingBlockCombo entry by entry: index 0 ("all") maps to null, meaning no type
	 * filter, 1 to false (plays) and 2 to true (building blocks). The done handler reads this
	 * array by selected index, and the constructor maps back with 2 or 1.
	 */
	Boolean[] buildingBlockMap = new Boolean[] { null, false, true };
	JComboBox sortComboBox = new JComboBox(PlayComparator.getSortOptions());
	JComboBox seasonComboBox = new JComboBox(SeasonComboBox.getSeasonsVector(true));
	JButton done = new JButton(resourceBundle.getString("done"));
	JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
	Playbook book;
	FastChapter chapter;

	public FastChapterDialog(Frame owner, Playbook _book, 
			FastChapter _chapter) {
		super(owner, resourceBundle.getString("fastchapter"), true);
		book = _book;
		chapter = _chapter;
		
		// Each label combo is a copy of the project's list with an "all" label inserted at index
		// 0, so index 0 always means no filter; the done handler's team-or-series check relies on
		// that index.
		Vector<LabelSet.Label> teams = new Vector<LabelSet.Label>(
				Project.getCurrent().getTeamSet().getList());
		teams.add(0, new LabelSet.Label(resourceBundle.getString("all")));
		teamCombo = new JComboBox(teams);
		Vector<LabelSet.Label> series = new Vector<LabelSet.Label>(
				Project.getCurrent().getSeriesSet().getList());
		series.add(0, new LabelSet.Label(resourceBundle.getString("all")));
		seriesCombo = new JComboBox(series);
		Vector<LabelSet.Label> category = new Vector<LabelSet.Label>(
				Project.getCurrent().getCategorySet().getList());
		category.add(0, new LabelSet.Label(resourceBundle.getString("all")));
		categoryCombo = new JComboBox(category);
		
		// Only when editing: a null team, series, category or type leaves the combo on its first
		// entry, which is "all" (or, for the type, index 0, mapped to null).
		if (chapter != null) {
			name.setText(chapter.getTitle());
			if (chapter.getTeam() != null) teamCombo.setSelectedItem(
					chapter.getTeam());
			if (chapter.getSeries() != null) seriesCombo.setSelectedItem(
					chapter.getSeries());
			if (chapter.getCategory() != null) categoryCombo.setSelectedItem(
					chapter.getCategory());
			if (chapter.isBuildingBlock() != null) buildingBlockCombo
					.setSelectedIndex(chapter.isBuildingBlock() ? 2 : 1);
			// The sort combo holds SortOption wrappers, so the chapter's sort is matched against
			// each option's getSort() with equals; a null sort or no match leaves the first option
			// selected.
			Object sort = chapter.getSort();
			for (int i = 0; i < sortComboBox.getItemCount(); i++) {
				Object option = ((PlayComparator.SortOption) sortComboBox.getItemAt(i)).getSort();
				if (sort != null && sort.equals(option)) sortComboBox.setSelectedIndex(i);
			}
			
			seasonComboBox.setSelectedItem(SeasonComboBox.getLabel(
					chapter.getSeason()));
		}
		teamCombo.setMaximumRowCount(30);
		seriesCombo.setMaximumRowCount(30);
		categoryCombo.setMaximumRowCount(30);
		sortComboBox.setMaximumRowCount(30);
		seasonComboBox.setMaximumRowCount(30);
		
		// Seven rows are reserved, but the category and type rows are added only when the sport
		// module uses them, so some rows may stay empty.
		JInsetPanel table = new JInsetPanel(new MatrixLayout(7, 2,
				20, 10));
		table.add(new JLabel(resourceBundle.getString("name")));
		table.add(name);
		table.add(new JLabel(resourceBundle.getString("season")));
		table.add(seasonComboBox);
		table.add(new JLabel(resourceBundle.getString("team")));
		table.add(teamCombo);
		table.add(new JLabel(SportModule.getCurrent().getSeriesText() + ":"));
		table.add(seriesCombo);
		if (SportModule.getCurrent().isCategoryUsed()) {
			table.add(new JLabel(resourceBundle.getString("category")));
			table.add(categoryCombo);
		}
		if (SportModule.getCurrent().isBuildingBlocksUsed()) {
			table.add(new JLabel(resourceBundle.getString("type")));
			table.add(buildingBlockCombo);
		}
		table.add(new JLabel(resourceBundle.getString("sort")));
		table.add(sortComboBox);
		
		// The explanatory message is formatted with the sport module's series wording.
		JInsetPanel main = new LeftSidePanel(new Object[] { 
				0,
				20,
				true,
				MessageFormat.format(
				resourceBundle.getString(
				"fastchapters.i.update.themselves.to.include"),
				SportModule.getCurrent().getSeriesText()),
				table });
		main.setInsets(40, 15, 15, 15);
		
		done.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent act) {
				// Checks run in order: a name that is empty after trimming, then team and series
				// both left on index 0 ("all"). Either failure shows an error, moves focus to the
				// field and keeps the dialog open.
				if (name.getText().trim().length() == 0) {
					JOptionPane.showMessageDialog(
							FastDrawController.getUI().getFrame(),
							resourceBundle.getString("a.name.is.required"),
							Commons.getAppName(),
							JOptionPane.ERROR_MESSAGE);
					name.requestFocus();
				} else if (teamCombo.getSelectedIndex() == 0 && seriesCombo.getSelectedIndex() == 0) {
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), 
							MessageFormat.format(resourceBundle.getString(
									"a.team.or.0.is.required"),
									SportModule.getCurrent().getSeriesText()), 
									Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
					teamCombo.requestFocus();
				}else  {

					// Create a new data object if necessary
					if (book != null) {
						// A new chapter starts with nulls and zeros, is added to the book, and is
						// then filled by the same setters used when editing, so both paths store
						// the same values.
						if (FastChapterDialog.this.chapter == null) {
							FastChapterDialog.this.chapter = new FastChapter(
									book, name.getText(), null,
									null, null, null, 0, 0);
							book.add(chapter);
						}
						FastChapterDialog.this.chapter.setTitle(name.getText());
						// Team, series and category are stored by looking up the selected item's
						// text in the project's label sets, not by storing the combo item itself.
						FastChapterDialog.this.chapter.setTeam(Project.getCurrent()
								.getTeamSet().getByText(
										teamCombo.getSelectedItem()
												.toString()));
						FastChapterDialog.this.chapter.setSeries(Project.getCurrent()
								.getSeriesSet().getByText(
										seriesCombo.getSelectedItem()
												.toString()));
						FastChapterDialog.this.chapter.setCategory(Project.getCurrent()
								.getCategorySet().getByText(
										categoryCombo.getSelectedItem()
												.toString()));
						// The type combo still feeds a value when its row is hidden: index 0 for a
						// new chapter, giving null, or the pre-selected index for an edited one.
						FastChapterDialog.this.chapter.setBuildingBlock(
								buildingBlockMap[buildingBlockCombo.getSelectedIndex()]);
						FastChapterDialog.this.chapter.setSort(
								((PlayComparator.SortOption)sortComboBox.getSelectedItem()).getSort());
						
						// The season label text is converted back to a year through
						// SeasonComboBox.
						FastChapterDialog.this.chapter.setSeason(
								SeasonComboBox.getYear(
									seasonComboBox.getSelectedItem().toString()));
							
						book.setModified();
											
					}
					// Both refreshes run even when book is null, and then the dialog closes.
					FastDrawController.currentPlaybookLibrary().rebuild();
					FastDrawController.currentPlaybookEditor().setCurrentPlaybook(
							FastChapterDialog.this.book);
					dispose();
				}
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		JPanel buttonPanel = new FlowPanel(
				new Object[] { 1, 10, 10, done, cancelButton });

		getContentPane().setLayout(new BorderLayout(20, 20));
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// chapter is still the constructor argument here, because done can only fire once
		// setVisible has shown the dialog.
		if (chapter == null) {
			main.setBorder(BorderFactory.createTitledBorder(
				resourceBundle.getString("create.new.fastchapter")));
		} else {
			main.setBorder(BorderFactory.createTitledBorder(
					resourceBundle.getString("edit.fastchapter")));
		}
		pack();
		// Adding screen.x and screen.y centres the dialog on its own screen, not on the first one.
		// Example: a 1920-wide screen at x=1920 and a 400-wide dialog give x = 1920 + (1920 - 400)
		// / 2 = 2680.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y
				+ (screen.height - getHeight()) / 2);

		setResizable(false);
		// Blocks until done or cancel disposes the dialog.
		setVisible(true);
	}

}
