/*
 * Base Swing panel for views that list the plays of the current project, split into tabs by
 * building-block flag and category and narrowed by a case-insensitive global text filter plus
 * column filters that subclasses define. Check marks are stored in the current Project, not in the
 * view, so the check helpers all delegate to it. Selecting a play goes through setSelectedPlay,
 * which calls checkPlayInFilter and may ask to widen the filter before doSetSelectedPlay runs.
 * Bulk commands work out their target plays through getOperablePlayList or
 * getOperableFilterPlayList, which ask whether to use the checked plays. showPopup builds the
 * context menu that wires these lists into the play actions.
 */
package com.wellarel.fastdraw.playlibrary.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.ui.JScrollMenu;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.BulkEditFieldAction;
import com.wellarel.fastdraw.actions.ChangeCategoryAction;
import com.wellarel.fastdraw.actions.ChangePlayBuildingBlockAction;
import com.wellarel.fastdraw.actions.ChangeSeasonAction;
import com.wellarel.fastdraw.actions.ChangeSeriesAction;
import com.wellarel.fastdraw.actions.ChangeTeamAction;
import com.wellarel.fastdraw.actions.FastPrintAction;
import com.wellarel.fastdraw.actions.play.AddPlaysToChapterAction;
import com.wellarel.fastdraw.actions.play.ClearFootballPlaysAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAdvancedAction;
import com.wellarel.fastdraw.actions.play.DeletePlaysAction;
import com.wellarel.fastdraw.actions.play.FlipFootballPlaysAction;
import com.wellarel.fastdraw.actions.play.MirrorPlaysAction;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtEditorFactory;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtEditor;
import com.wellarel.fastdraw.trade.Message;
import com.wellarel.fastdraw.trade.SendTrade;
import com.wellarel.fastdraw.util.ValueAction;
import javax.annotation.Nullable;
import com.ibm.icu.text.MessageFormat;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Subclasses supply the listing, selection, column filtering, sorting and season, team and series
 * pickers; this class adds tab membership, the global filter, the dialogs that choose target plays
 * and the context menu.
 */
public abstract class PlayLibraryView extends JPanel {
	
	/**
	 * User-visible strings for dialogs, menu items and the fallback label come from this bundle,
	 * so each key used below must exist in it.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playlibrary.ui.Playlibrary");
	/**
	 * Category label of the tab this view shows; it only takes effect when the sport module
	 * reports that categories are used.
	 */
	protected LabelSet.Label category;
	/**
	 * True when this view shows the building-block tab rather than the plays tab; ignored unless
	 * the sport module uses building blocks.
	 */
	protected boolean buildingBlock;
	/**
	 * Raw global search text; kept in step with filterMatcher by setGlobalFilter, and null means
	 * no global filter.
	 */
	private String globalFilter = null;
	/**
	 * One matcher reused for every play test, so it must only be used from one thread at a time.
	 */
	private Matcher filterMatcher = null;
	/**
	 * Owner panel used to switch tabs when a play outside the current tab has to be shown; may be
	 * null, in which case no tab switching happens.
	 */
	private IPlayLibraryPanel parent;
	private boolean forcePlayInFilterSelection = false;
	/**
	 * When set, promptUserIfFilterResultIsEmpty may show a dialog; when clear, that method does
	 * nothing and returns false.
	 */
	private boolean promptUserIfFilterResultIsEmpty = false;

	protected PlayLibraryView(@Nullable IPlayLibraryPanel parent) {
		this.parent = parent;
	}

	public boolean isBuildingBlock() {
		return buildingBlock;
	}

	public void setBuildingBlock(boolean buildingBlock) {
		// The view is refreshed before the first visible play is picked, so the pick is made from
		// the new tab's contents.
		this.buildingBlock = buildingBlock;
		updateView();
		showFirstVisiblePlay();
	}

	public LabelSet.Label getCategory() {
		return category;
	}

	public void setCategory(LabelSet.Label category) {
		// Same order as setBuildingBlock: refresh the list for the new category, then reset the
		// editor to its first visible play.
		this.category = category;
		updateView();
		showFirstVisiblePlay();
	}

	/**
	 * Setting forcePlayInFilterSelection to true makes checkPlayInFilter adjust the filter to the given play without
	 * asking the user.
	 */
	public void setForcePlayInFilterSelection(boolean value) {
		forcePlayInFilterSelection = value;
	}
	
	public boolean getForcePlayInFilterSelection() {
		return forcePlayInFilterSelection;
	}

	private void showFirstVisiblePlay() {
		// The editor's play is cleared first, so if the tab has no visible plays the editor is
		// left empty instead of showing a play from the old tab.
		FastDrawController.currentPlayEditor().setCurrentPlay(null);
		selectFirstVisiblePlay();
		FastDrawController.currentPlayEditor().repaint();
	}

	public abstract Play getSelectedPlay();

	/**
	 * Set the selected play. If the given play is not in the current filter then prompt the user to change the filter.
	 * If the user doesn't want to change the filter then don't change the selected play.
	 */
	public final void setSelectedPlay(Play p) {
		// If the user declines to widen the filter, the current selection stays unchanged.
		if (checkPlayInFilter(p)) {
			doSetSelectedPlay(p);
		}
	}

	/**
	 * Override to set the selected play without checking the current filter.
	 */
	protected abstract void doSetSelectedPlay(Play p);

	public abstract void selectFirstVisiblePlay();

	public final List<Play> getCheckedPlays() {
		// The check state belongs to the project, so it ignores this view's tab and filters;
		// checked plays hidden by a filter are still returned.
		return Project.getCurrent().getCheckedPlays();
	}

	public final int getCheckedPlayCount() {
		return Project.getCurrent().getCheckedPlayCount();
	}

	public final boolean arePlaysChecked() {
		return Project.getCurrent().arePlaysChecked();
	}

	public abstract List<Play> getPlaysInFilter();

	public abstract int getPlaysInFilterCount();

	public abstract boolean hasPlays();

	public abstract void checkAllInFilter();

	public abstract void uncheckAllInFilter();

	public abstract void saveToFile();

	public boolean isPlayInTab(Play p) {
		// A play belongs to this tab only when its building-block flag matches the tab (when
		// building blocks are used) and its category is this same label object (when categories
		// are used); the category is compared by reference, not with equals.
		if (SportModule.getCurrent().isBuildingBlocksUsed() && p.isBuildingBlock() != buildingBlock) {
			return false;
		}
		if (SportModule.getCurrent().isCategoryUsed() && p.getCategory() != category) {
			return false;
		}
		return true;
	}

	public boolean isPlayInGlobalFilter(Play p) {
		// With no global filter every play passes; otherwise Play.matches is given the shared
		// matcher built in setGlobalFilter.
		if (filterMatcher != null) {
			return p.matches(filterMatcher);
		}
		return true;
	}

	public abstract boolean isPlayInColumnFilter(Play p);

	protected abstract void setFilterToPlay(Play p);

	public boolean checkPlayInFilter(Play p) {
		// Returns true without asking when there is no project, when the play is null, or when the
		// play is already among the filtered plays; only a play outside the filter leads to a
		// prompt.
		if (Project.getCurrent() != null && p != null && !getPlaysInFilter().contains(p)) {
			int ans = JOptionPane.NO_OPTION;
			// A forced selection skips the dialog and behaves as if the user had answered yes.
			if (forcePlayInFilterSelection) {
				ans = JOptionPane.YES_OPTION;
			} else {
				ans = JOptionPane.showConfirmDialog(
						FastDrawController.getUI().getFrame(),
						resourceBundle.getString("the.new.play.is.not.in.the.current.filter.would.you"),
						resourceBundle.getString("select.play"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
			}
			// Any answer other than yes, including closing the dialog, leaves tabs and filters
			// untouched and returns false, which makes setSelectedPlay skip the selection.
			if (ans != JOptionPane.YES_OPTION) {
				return false;
			} else {
				// Open the required tab
				if (SportModule.getCurrent().isBuildingBlocksUsed() && isBuildingBlock() != p.isBuildingBlock()) {
					if (parent != null) {
						// Index 1 selects the building-block tab and 0 the plays tab, matching the
						// play's own flag.
						parent.setBuildingBlockTab(p.isBuildingBlock() ? 1 : 0);	
					}
				}
				// Uses equals here, while isPlayInTab compares categories by reference.
				if (SportModule.getCurrent().isCategoryUsed() && !getCategory().equals(p.getCategory())) {
					if (parent != null) {
						parent.setCategory(p.getCategory());
					}
				}

				// Adjust the filter to include the play
				setFilterToPlay(p);
				// The tab is switched first, then the filter is widened to the play, and the view
				// is refreshed so the play appears before the caller selects it.
				updateView();
			}
		}
		return true;
	}

	public abstract String getFilterDescription();

	public final List<Play> getAllPlays() {
		return Project.getCurrent().getPlays();
	}

	public final int getAllPlaysCount() {
		return Project.getCurrent().getPlays().size();
	}

	/**
	 * Check all the plays in the library ignoring any filter that is in place.
	 */
	public final void checkAll() {
		// Sets the check state of every play in the project, including those hidden by the current
		// tab or filter.
		Project.getCurrent().setAllPlaysChecked(true);
		repaint();
	}

	/**
	 * Uncheck all the plays in the library ignoring any filter that is in place.
	 */
	public final void uncheckAll() {
		Project.getCurrent().setAllPlaysChecked(false);
		repaint();
	}

	/**
	 * Gets a list of the plays that should be operated on after warning user they have checked plays. If there are no
	 * checked plays then return the single highlighted play.
	 * 
	 * @return list of plays
	 */
	public final List<Play> getOperablePlayList(String title) {
		// Shows no extra component in the confirmation dialog.
		return getOperablePlayList(title, null);
	}

	/**
	 * otherComponent is shown inside the confirmation dialog, which lets callers add options such
	 * as a checkbox and read them after this method returns.
	 */
	public final List<Play> getOperablePlayList(String title, final JComponent otherComponent) {

		final Play selectedPlay = getSelectedPlay();
		// With nothing highlighted the result is empty, even when plays are checked.
		if (selectedPlay == null) {
			return new ArrayList<Play>();
		}

		final List<Play> list = getCheckedPlays();
		// Checked plays take priority over the highlighted play, but the user must confirm; the
		// dialog text is built from the count, so 3 checked plays give the count 3 in the message.
		if (list.size() > 0) {

			JOptionLinkPane.showOptionDialog(
					FastDrawController.getUI().getFrame(),
					MessageFormat.format(
							resourceBundle.getString("do.this.operation.for.0.checked.plays"), new Object[] { Integer
									.valueOf(list.size()) }), title, null, otherComponent,
					JOptionPane.INFORMATION_MESSAGE,
					new AbstractAction[] {
							new AbstractAction(resourceBundle.getString("all.checked.plays")) {

								// Choosing the checked plays unchecks everything at once, so the
								// check marks do not carry over to the next command.
								@Override
								public void actionPerformed(ActionEvent e) {
									// Uncheck the checked plays, since the action will be done
									uncheckAll();
								}

							}, new AbstractAction(resourceBundle.getString("cancel")) {

								// Cancel empties the same list object that is returned, so the
								// caller receives an empty list and does nothing.
								@Override
								public void actionPerformed(ActionEvent e) {
									// Clear out the play list so nothing is operated on
									list.clear();
								}

							} });

		} else {
			// No checked plays: the command applies only to the highlighted play, and no dialog is
			// shown.
			return Arrays.asList(new Play[] { selectedPlay });
		}

		// Return the play list
		return list;
	}

	/**
	 * Unlike getOperablePlayList, the default target here is every play the filters show, not just
	 * the highlighted one.
	 */
	public final List<Play> getOperableFilterPlayList(String title) {
		int checkedCount = getCheckedPlayCount();

		// When the checked plays are exactly the shown plays, asking would make no difference: for
		// example 12 shown and the same 12 checked returns those 12 and clears the checks without
		// a dialog. With nothing checked and nothing shown this branch is also taken and returns
		// the empty checked list.
		if (checkedCount == getPlaysInFilterCount() && getPlaysInFilter().containsAll(getCheckedPlays())) {
			// It doesnt matter, they are operating on all of them, de-select
			// checks
			List<Play> p = getCheckedPlays();
			uncheckAll();
			return p;
		}

		if (checkedCount > 0) {

			String[] choices = new String[] { resourceBundle.getString("all.shown.plays"),
					resourceBundle.getString("only.checked.plays"), resourceBundle.getString("cancel") };
			// Example: 12 shown and 3 checked; the dialog text gets 12 and 3, and the "only
			// checked plays" choice is the default.
			int ret = JOptionPane.showOptionDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(
					resourceBundle.getString("do.this.for.all.0.plays.shown"), new Object[] {
							getPlaysInFilterCount(), checkedCount }), title,
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[1]);
			// Yes means all shown plays, No means only the checked plays (which are then
			// unchecked), and cancel or closing the dialog gives an empty list.
			switch (ret) {
			case JOptionPane.YES_OPTION:
				return getPlaysInFilter();
			case JOptionPane.NO_OPTION: {

				List<Play> p = getCheckedPlays();
				uncheckAll();
				return p;

			}
			default:
				return new ArrayList<Play>();
			}
		} else {
			// No checked plays, return play displayed
			return getPlaysInFilter();
		}

	}

	/**
	 * Asks the user which plays to use and builds a playbook with one chapter holding them. Returns null if the user
	 * cancels or there are no plays.
	 */
	public Playbook createPlaybookFromPlayList(String title) {

		// The dialog gets the checked count, the filtered count and the highlighted play, so it
		// can offer each choice; the user's choice and playbook name are read from it after it
		// closes.
		FastPrintDialog dlg = new FastPrintDialog(FastDrawController.getUI().getFrame(), title,
				getCheckedPlayCount(), getPlaysInFilterCount(), getSelectedPlay());

		// If user clicks cancel then do nothing
		if (dlg.getSelectedPlayType() == FastPrintDialog.SelectPlayType.SELECT_NONE) {
			return null;
		}

		final List<Play> playList;
		// A choice other than none, checked or highlighted-only falls through to every play in the
		// current filter.
		if (dlg.getSelectedPlayType() == FastPrintDialog.SelectPlayType.SELECT_CHECKED_PLAYS) {
			playList = getCheckedPlays();
		} else {
			if (dlg.getSelectedPlayType() == FastPrintDialog.SelectPlayType.SELECT_HIGHLIGHTED_PLAY_ONLY) {
				playList = new ArrayList<Play>();
				// The highlighted play may be null here when nothing is selected; the list then
				// holds one null entry and the empty-list check below does not catch it.
				playList.add(getSelectedPlay());
			} else {
				playList = getPlaysInFilter();
			}
		}

		// An empty source list, such as "checked plays" with none checked, yields null rather than
		// an empty playbook.
		if (playList.size() == 0) {
			return null;
		}

		Playbook playbook = new Playbook(Project.getCurrent());
		playbook.setTitle(dlg.getPlaybookName());
		playbook.setSeason(SeasonComboBox.getCurrentSeason());
		// The single chapter is titled with the team selected in the controller's current play
		// library, or an empty title when no team is selected; all plays go into one section in
		// list order.
		PlaybookChapter playbookChapter = new PlaybookChapter(
				(FastDrawController.currentPlayLibrary().getSelectedTeam() == null ? ""
						: FastDrawController.currentPlayLibrary().getSelectedTeam().getText()), playbook);
		PlaybookSection playbookSection = new PlaybookSection(playbookChapter);
		playbookChapter.add(playbookSection);
		for (Play p : playList) {
			playbookSection.add(p);
		}
		playbook.add(playbookChapter);

		return playbook;
	}

	public abstract void updateStructure();

	public abstract void updateView();

	/**
	 * @return true if the plays in this view should be sorted by the sort order in the project properties.
	 */
	public abstract boolean isSortDeterminedByProject();

	public abstract void updateSeriesFilter();

	public abstract void updateTeamFilter();

	public abstract void selectSeason(int season);

	public abstract void selectTeam(LabelSet.Label team);

	public abstract void selectSeries(LabelSet.Label series);

	public abstract int getSelectedSeason();

	public abstract LabelSet.Label getSelectedTeam();

	public abstract LabelSet.Label getSelectedSeries();

	/**
	 * Picks a team in this order: the one selected in this view, then the team of the play open in
	 * the editor, then the first team in the project, and finally a new team label added to the
	 * project.
	 */
	public final LabelSet.Label getOperableTeam() {
		LabelSet.Label selectedTeam = getSelectedTeam();
		if (selectedTeam != null) {
			return selectedTeam;
		}

		try {
			// When the editor has no current play, the resulting NullPointerException moves on to
			// the next fallback.
			return FastDrawController.currentPlayEditor().getCurrentPlay().getTeam();
		} catch (NullPointerException e) {
			try {
				return Project.getCurrent().getTeamSet().get(0);
			} catch (Exception e2) {
				// Reached when the team set has no first entry; the new label is added to the
				// project, so later calls find it through get(0).
				return Project.getCurrent().getTeamSet().add(resourceBundle.getString("unknown1"));
			}
		}
	}

	/**
	 * Same order of fallbacks as getOperableTeam, applied to series labels.
	 */
	public final LabelSet.Label getOperableSeries() {

		LabelSet.Label selectedSeries = getSelectedSeries();
		if (selectedSeries != null) {
			return selectedSeries;
		}

		try {
			return FastDrawController.currentPlayEditor().getCurrentPlay().getSeries();
		} catch (NullPointerException e) {
			try {
				return Project.getCurrent().getSeriesSet().get(0);
			} catch (Exception e2) {
				return Project.getCurrent().getSeriesSet().add(resourceBundle.getString("unknown1"));
			}
		}
	}

	public abstract void setGlobalSearchString(String string);

	/**
	 * Builds a new menu on every call; with no highlighted play no menu is shown at all.
	 */
	public final void showPopup(Component c, int x, int y) {

		final Play selectedPlay = getSelectedPlay();
		if (selectedPlay == null) {
			return;
		}

		JPopupMenu popup = new JPopupMenu();
		// The checked state is read once when the menu is built and decides which submenus appear;
		// each action still finds its target plays again when clicked.
		final boolean playsChecked = arePlaysChecked();

		// Delete plays
		popup.add(new AbstractAction(MessageFormat.format(
				resourceBundle.getString("delete.plays.0"), new Object[] { getCheckedPlayCount() })) {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The play list is resolved only when the item is clicked, so the
						// confirmation dialog appears then and not when the menu opens.
						new DeletePlaysAction(getOperablePlayList(resourceBundle.getString("delete.plays")),
								!playsChecked).exec();
					}
				});

		JMenu mirrorPlays = new JMenu(MessageFormat.format(
				resourceBundle.getString("mirror.flip.play"), new Object[] { getCheckedPlayCount() }));
		{
			// Football gets flip and clear commands for each unit; every other sport gets the two
			// mirror directions instead.
			if (Project.getCurrent().getSport() == Sport.FOOTBALL) {

				mirrorPlays.add(new AbstractAction(resourceBundle.getString("Flip_Offense")) {
					@Override
					public void actionPerformed(ActionEvent e) {
						new FlipFootballPlaysAction(getOperablePlayList(resourceBundle
								.getString("flip.offense")), Position.Unit.Offense).exec();
					}

				});

				mirrorPlays.add(new AbstractAction(resourceBundle.getString("Flip_Defense")) {
					@Override
					public void actionPerformed(ActionEvent e) {
						new FlipFootballPlaysAction(getOperablePlayList(resourceBundle
								.getString("flip.defense")), Position.Unit.Defense).exec();
					}

				});
				mirrorPlays.add(new AbstractAction(resourceBundle.getString("Flip_Vertical")) {
					@Override
					public void actionPerformed(ActionEvent e) {

						// This flip passes no unit, unlike the offense and defense flips above.
						new FlipFootballPlaysAction(getOperablePlayList(resourceBundle
								.getString("flip.vertical"))).exec();
					}

				});

				mirrorPlays.addSeparator();
				mirrorPlays.add(new AbstractAction(resourceBundle.getString("Clear_Offense")) {
					@Override
					public void actionPerformed(ActionEvent e) {

						new ClearFootballPlaysAction(getOperablePlayList(resourceBundle
								.getString("clear.offense")), Position.Unit.Offense).exec();
					}

				});
				mirrorPlays.add(new AbstractAction(resourceBundle.getString("Clear_Defense")) {
					@Override
					public void actionPerformed(ActionEvent e) {
						new ClearFootballPlaysAction(getOperablePlayList(resourceBundle
								.getString("clear.defense")), Position.Unit.Defense).exec();
					}

				});
				mirrorPlays.add(new AbstractAction(resourceBundle.getString("Clear_Special_Teams")) {
					@Override
					public void actionPerformed(ActionEvent e) {
						new ClearFootballPlaysAction(getOperablePlayList(resourceBundle
								.getString("clear.special.teams")), Position.Unit.Special_Teams).exec();
					}

				});
			} else {

				mirrorPlays.add(new AbstractAction(resourceBundle.getString("left.right")) {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The boolean picks the axis: true for left–right, false for top–bottom.
						new MirrorPlaysAction(getOperablePlayList(resourceBundle
								.getString("mirror.plays.left.right")), true).exec();
					}

				});
				mirrorPlays.add(new AbstractAction(resourceBundle.getString("top.bottom")) {

					@Override
					public void actionPerformed(ActionEvent e) {
						new MirrorPlaysAction(getOperablePlayList(resourceBundle
								.getString("mirror.plays.top.bottom")), false).exec();
					}

				});
			}

		}
		popup.add(mirrorPlays);

		// Copy Plays to
		if (playsChecked) {
			// With plays checked, the submenu offers the advanced copy plus one entry per team;
			// both ask through getOperablePlayList whether to copy all checked plays.
			JMenu copyMenu = new JScrollMenu(resourceBundle.getString("copy.plays.to"));
			copyMenu.add(new ValueAction(resourceBundle.getString("advanced.copy")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Goes through the controller's current play library rather than this view,
					// and skips the action when the list comes back empty, for example after
					// cancel.
					List<Play> plays = FastDrawController
							.currentPlayLibrary()
							.getOperablePlayList(resourceBundle.getString("copy.plays1"));
					if (!plays.isEmpty()) {
						new CopyPlaysAdvancedAction(plays, false).exec();
					}
				}

			});
			copyMenu.addSeparator();

			for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
				copyMenu.add(new AbstractAction(team.toString()) {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The checkbox is placed inside the confirmation dialog; its state is read
						// after getOperablePlayList returns, so it stays false when no dialog was
						// shown because nothing was checked.
						JCheckBox mirror = new JCheckBox(resourceBundle.getString("mirror.plays.side.to.side1"), false);
						mirror.setVisible(true);
						new CopyPlaysAction(getOperablePlayList(resourceBundle.getString("copy.plays1"), mirror),
								team, mirror.isSelected()).exec();
					}
				});
			}
			popup.add(copyMenu);

		} else {
			JMenu copyMenu = new JScrollMenu(resourceBundle.getString("copy.play.to"));

			// Copies only the highlighted play, with no dialog; once makes sure a separator is
			// added after the first team entry only.
			boolean once = true;
			copyMenu.add(new AbstractAction(MessageFormat.format(resourceBundle.getString("this.team"),
					new Object[] { selectedPlay.getTeam() })) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Copies the play into its own team.
					CopyPlaysAction.copyPlay(selectedPlay, selectedPlay.getTeam());
				}
			});

			for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
				copyMenu.add(new AbstractAction(team.toString()) {
					@Override
					public void actionPerformed(ActionEvent e) {
						CopyPlaysAction.copyPlay(selectedPlay, team);
					}
				});
				if (once) {
					copyMenu.addSeparator();
				}
				once = false;
			}
			popup.add(copyMenu);
		}

		// edit court settings
		popup.add(new AbstractAction(resourceBundle.getString("edit.court.settings")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// One play opens the normal court editing on its first frame; several plays use a
				// court editor dialog started from the first play's first frame, whose result is
				// then applied to all of them.
				List<Play> plays = getOperablePlayList(resourceBundle.getString("edit.court.settings1"));

				if (plays.size() == 1) {
					FastDrawController.currentPlayEditor().editCourt(plays.get(0), plays.get(0).get(0));
				} else if (plays.size() > 1) {
					CourtEditor courtEditor = Commons.getInstance(CourtEditorFactory.class)
							.create(FastDrawController.getUI().getFrame(), plays.get(0), plays.get(0).get(0), false);
					Play play = courtEditor.getPlay();
					// A null play from the editor ends the action without changing any play.
					if (play == null) {
						return;
					}
					Court court = courtEditor.getCourt();
					// For basketball with "leave as is" selected, each frame gets its own copy of
					// the new court, then reconfigured with that frame's old fore, back, full,
					// zoom and out-of-bounds settings, so only the other court properties change.
					if (Project.getCurrent().getSport() == Sport.BASKETBALL
							&& ((BasketballCourtEditor) courtEditor).leaveAsIsCourt.isSelected()) {
						for (Play p : plays) {
							for (Frame f : p) {
								BasketballCourt old = ((BasketballCourt) f.getCourt());
								// The old court is read before setCourt replaces it, because its
								// settings are needed for configure below.
								f.setCourt(court.copy());
								((BasketballCourt) f.getCourt()).configure(old.isForeCourt(), old.isBackCourt(),
										old.isFullCourt(), old.isZoomOnGoal(), old.isIncludeOOB(), false, false, false);
							}
						}
					} else {
						for (Play p : plays) {
							// Otherwise every play gets the same court object and is marked
							// modified.
							p.setCourt(court);
							p.setModified();
						}
					}

					// Selecting the edited play goes through the filter check and may ask to widen
					// the filter.
					FastDrawController.currentPlayLibrary().setSelectedPlay(play);
				}

			}

		});

		// Print popup
		popup.addSeparator();
		popup.add(new AbstractAction(resourceBundle.getString("fastprint1")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				new FastPrintAction().exec();
			}

		});

		// Trade popup
		popup.add(new AbstractAction(resourceBundle.getString("fasttrade1")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Sending only uses checked plays; the highlighted play alone is never sent, and
				// an error dialog is shown when nothing is checked.
				List<Play> plays = FastDrawController.currentPlayLibrary().getCheckedPlays();
				if (plays.isEmpty()) {
					JOptionPane
							.showMessageDialog(
									FastDrawController.getUI().getFrame(),
									resourceBundle
											.getString("please.check.the.plays.in.the.library.you.want.to.send"),
									resourceBundle.getString("send.plays"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				new SendTrade(FastDrawController.getUI().getFrame(), new Message(plays));
			}

		});

		// Change popup
		popup.addSeparator();
		{

			// team
			JMenu changeTeamMenu = new JScrollMenu(resourceBundle.getString("change.team.to1"));
			// One entry for each team in the project; the chosen team is both written into the
			// dialog title and passed to the action.
			for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
				changeTeamMenu.add(new AbstractAction(team.toString()) {
					@Override
					public void actionPerformed(ActionEvent e) {
						new ChangeTeamAction(getOperablePlayList(MessageFormat.format(
								resourceBundle.getString("change.team.to.0"), new Object[] { team })), team).exec();
					}
				});
			}
			popup.add(changeTeamMenu);

			// Series
			JMenu changeSeriesMenu = new JScrollMenu(MessageFormat.format(
					resourceBundle.getString("change.0.to1"), new Object[] { SportModule.getCurrent()
							.getSeriesText() }));
			// Menu text uses the sport module's own word for series.
			for (final LabelSet.Label series : Project.getCurrent().getSeriesSet().getLabels()) {
				changeSeriesMenu.add(new AbstractAction(series.toString()) {
					@Override
					public void actionPerformed(ActionEvent e) {
						new ChangeSeriesAction(getOperablePlayList(MessageFormat.format(
								resourceBundle.getString("change.0.to.1"), new Object[] {
										SportModule.getCurrent().getSeriesText(), series })), series)
								.exec();
					}
				});
			}
			popup.add(changeSeriesMenu);

			// Season
			JMenu changeSeasonMenu = new JScrollMenu(resourceBundle.getString("change.season.to"));
			// Each season label is turned back into a year with SeasonComboBox.getYear when
			// clicked.
			for (final String label : SeasonComboBox.getSeasonsVector(false)) {
				changeSeasonMenu.add(new AbstractAction(label) {
					@Override
					public void actionPerformed(ActionEvent e) {
						new ChangeSeasonAction(getOperablePlayList(MessageFormat.format(
								resourceBundle.getString("change.season.to.0"), new Object[] { label })),
								SeasonComboBox.getYear(label)).exec();
					}
				});
			}
			popup.add(changeSeasonMenu);

			// category
			if (SportModule.getCurrent().isCategoryUsed()) {
				JMenu changeCategoryMenu = new JScrollMenu(resourceBundle.getString("change.category.to"));
				for (final LabelSet.Label category : Project.getCurrent().getCategorySet().getLabels()) {
					changeCategoryMenu.add(new AbstractAction(category.toString()) {
						@Override
						public void actionPerformed(ActionEvent e) {
							new ChangeCategoryAction(getOperablePlayList(MessageFormat.format(
									resourceBundle.getString("change.category.to.0"),
									new Object[] { category })), category).exec();
						}
					});
				}
				popup.add(changeCategoryMenu);
			}

            // convert to/from building block
            final String convertBuildingBlockPlaysActionTitle = MessageFormat.format(
                    resourceBundle.getString("convert.to.plays.building.blocks"), Project.getCurrent()
                            .isBuildingBlock());
            popup.add(new AbstractAction(convertBuildingBlockPlaysActionTitle) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Requires checked plays; the target flag is the opposite of the project's
                    // current building-block flag, and the plays actually converted still come
                    // from getOperablePlayList, which asks for confirmation.
                    List<Play> plays = Project.getCurrent().getCheckedPlays();
                    boolean isBuildingBlock = !Project.getCurrent().isBuildingBlock();
                    if (plays.isEmpty()) {
                        JOptionPane
                                .showMessageDialog(
                                        FastDrawController.getUI().getFrame(),
                                        resourceBundle
                                                .getString("please.check.the.items.in.the.library.you.want.to.convert"),
                                        convertBuildingBlockPlaysActionTitle, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    new ChangePlayBuildingBlockAction(getOperablePlayList(convertBuildingBlockPlaysActionTitle),
                            isBuildingBlock).exec();
                }
            });

		}

		popup.addSeparator();

		// Advanced Bulk Editor
		if (playsChecked) {
			JMenu bulkEditMenu = new JMenu(resourceBundle.getString("bulk.edit.field"));
			ArrayList<FlexField> flexfields = Project.getCurrent().flexfields;
			for (final FlexField f : flexfields) {
				bulkEditMenu.add(new AbstractAction(f.getLabel()) {
					@Override
					public void actionPerformed(ActionEvent e) {
						List<Play> p = getCheckedPlays();
						uncheckAll();
						new BulkEditFieldAction(p, f).exec();
					}
				});
			}
			popup.add(bulkEditMenu);
		}

		Playbook playbook = FastDrawController.currentPlaybookEditor().getCurrentPlaybook();
		// Only offered while the playbook editor is visible and has a playbook; FastChapter
		// chapters are skipped and never become targets.
		if (playbook != null && FastDrawController.getUI().isPlaybookEditorShowing()) {
			JMenu addTochapterMenu = new JMenu(resourceBundle.getString("add.plays.to.chapter"));

			for (final PlaybookChapter ch : playbook) {
				if (ch instanceof FastChapter) {
					continue;
				}
				addTochapterMenu.add(new AbstractAction(ch.getTitle()) {
					@Override
					public void actionPerformed(ActionEvent e) {
						new AddPlaysToChapterAction(getOperablePlayList(MessageFormat.format(
								resourceBundle.getString("add.plays.to.chapter.0"), new Object[] { ch.getTitle() })),
								ch).exec();
					}
				});
			}
			popup.add(addTochapterMenu);
		}

		// Play check tools
		popup.add(new AbstractAction(resourceBundle.getString("check.all.plays")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Checks only the plays passing the current filters, while the uncheck item clears
				// the whole library.
				checkAllInFilter();
			}
		});
		popup.add(new AbstractAction(resourceBundle.getString("uncheck.all.plays")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				uncheckAll();
			}
		});

		popup.addSeparator();

		// Save
		popup.add(new AbstractAction(resourceBundle.getString("save.to.file")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveToFile();
			}
		});

		// Sort menu
		if (isSortDeterminedByProject()) {
			JMenu sortMenu = new JMenu(resourceBundle.getString("sort.by"));
			{

				sortMenu.add(new AbstractAction(MessageFormat.format(
						resourceBundle.getString("team.0.name.a.z"), new Object[] { SportModule.getCurrent()
								.getSeriesText() })) {
					public void actionPerformed(ActionEvent e) {
						// Each sort key is paired with its menu label; true goes with the A–Z and
						// first-on-top items and false with their reverses.
						Project.getCurrent().sortPlays(4, true);
						updateView();
					}
				});
				sortMenu.add(new AbstractAction(resourceBundle.getString("name.a.z")) {
					public void actionPerformed(ActionEvent e) {
						Project.getCurrent().sortPlays(1, true);
						updateView();
					}
				});
				sortMenu.add(new AbstractAction(resourceBundle.getString("created.date.first.on.top")) {
					public void actionPerformed(ActionEvent e) {
						Project.getCurrent().sortPlays(2, true);
						updateView();
					}
				});
				sortMenu.add(new AbstractAction(resourceBundle.getString("modified.date.first.on.top")) {
					public void actionPerformed(ActionEvent e) {
						Project.getCurrent().sortPlays(3, true);
						updateView();
					}
				});
				sortMenu.addSeparator();
				sortMenu.add(new AbstractAction(MessageFormat.format(
						resourceBundle.getString("team.0.name.z.a"), new Object[] { SportModule.getCurrent()
								.getSeriesText() })) {
					public void actionPerformed(ActionEvent e) {
						Project.getCurrent().sortPlays(4, false);
						updateView();
					}
				});
				sortMenu.add(new AbstractAction(resourceBundle.getString("name.z.a")) {
					public void actionPerformed(ActionEvent e) {
						Project.getCurrent().sortPlays(1, false);
						updateView();
					}
				});
				sortMenu.add(new AbstractAction(resourceBundle.getString("created.date.last.on.top")) {
					public void actionPerformed(ActionEvent e) {
						Project.getCurrent().sortPlays(2, false);
						updateView();
					}
				});
				sortMenu.add(new AbstractAction(resourceBundle.getString("modified.date.last.on.top")) {
					public void actionPerformed(ActionEvent e) {
						Project.getCurrent().sortPlays(3, false);
						updateView();
					}
				});
			}
			popup.add(sortMenu);
		}

		popup.show(c, x, y);
	}

	protected String getGlobalFilter() {
		return globalFilter;
	}

	protected void setGlobalFilter(String globalFilter) {
		this.globalFilter = globalFilter;
		// The search text is inserted into the pattern unescaped, so regex metacharacters typed by
		// the user take effect; text that is not a valid pattern is matched literally. The "(?i)"
		// flag makes it case-insensitive, and ".*" on both sides makes it a substring match. The
		// matcher starts on an empty string and is reset against each play by Play.matches. A null
		// filter clears the matcher, so every play passes the global filter.
		this.filterMatcher = (globalFilter == null ? null : filterPattern(getGlobalFilter()).matcher(""));
	}

	/**
	 * Example: "run" compiles to "(?i).*run.*" and matches "Fast Run Left"; "[x" fails to compile,
	 * so it is quoted and matches only the literal text "[x".
	 */
	static Pattern filterPattern(String filter) {
		try {
			return Pattern.compile("(?i).*" + filter + ".*");
		} catch (PatternSyntaxException e) {
			return Pattern.compile("(?i).*" + Pattern.quote(filter) + ".*");
		}
	}

	/**
	 * 
	 * @param askToMoveOutOfBuildingBlockTab
	 *            set this to false to skip offering to switch out of the empty building block tab
	 * @return true if the filter result is empty while the project has plays
	 */
	public boolean promptUserIfFilterResultIsEmpty(boolean askToMoveOutOfBuildingBlockTab) {
		// Returns true whenever the conditions hold, whatever the user answers; only the
		// building-block question actually shows a dialog.
		boolean userHasBeenPrompted = false;
		if (getPromptUserIfFilterResultIsEmpty() && getPlaysInFilterCount() == 0
				&& FastDrawController.getUI().getFrame().isVisible() && Project.getCurrent() != null
				&& Project.getCurrent().getPlays().size() != 0) {
			// Offer to switch out of the empty building block tab
			if (isBuildingBlock()
					&& askToMoveOutOfBuildingBlockTab
					&& JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
							resourceBundle.getString("building.blocks.empty.switch.to.plays"), Commons.getAppName(),
							JOptionPane.YES_NO_OPTION)) {

				// After switching to the plays tab the check runs again with the offer turned off,
				// so the question cannot repeat; the result of that second call is ignored.
				FastDrawController.getUI().getPlayLibrary().setBuildingBlockTab(Project.PLAYS);
				// Prompt again
				promptUserIfFilterResultIsEmpty(false);
			}
			userHasBeenPrompted = true;
		}
		return userHasBeenPrompted;
	}

	public void setPromptUserIfFilterResultIsEmpty(boolean promptUser) {
		this.promptUserIfFilterResultIsEmpty = promptUser;
	}

	public boolean getPromptUserIfFilterResultIsEmpty() {
		return promptUserIfFilterResultIsEmpty;
	}

	protected void drawWatermark(Graphics g) {
		// The tab name is shown as a faint watermark behind the list.
		drawWatermark((Graphics2D) g, isBuildingBlock() ? Project.BUILDINGBLOCKS : Project.PLAYS);
	}

	private void drawWatermark(Graphics2D g2d, String watermark) {
		Rendering.push(g2d, Rendering.fractionalRenderingHints);
		// Drawing at 40% opacity keeps the watermark behind the list content.
		AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
		String m = watermark;
		int fontSize = 30;
		// With plays in the project but none passing the filters, the text becomes a "no match"
		// message in a smaller font: a watermark shorter than 10 characters gives size 22,
		// otherwise 17.
		if (getPlaysInFilterCount() <= 0 && hasPlays()) {
			fontSize = watermark.length() < 10 ? 22 : 17;
			m = String.format("No %s match your current filter.", watermark);
		}
		// Composite, color and font are saved so they can be restored after drawing and later
		// painting on the same Graphics is not affected.
		Composite savedComposite = g2d.getComposite();
		Color savedColor = g2d.getColor();
		Font savedFont = g2d.getFont();
		g2d.setComposite(alpha);
		g2d.setColor(Color.LIGHT_GRAY);
		g2d.setFont(new Font("Arial", Font.BOLD, fontSize));
		FontMetrics fontMetrics = g2d.getFontMetrics();
		Rectangle2D rect = fontMetrics.getStringBounds(m, g2d);
		// Example: visible area 400×300 and text bounds 120×20 put the text at x 140 and baseline
		// y 140; since y is the baseline, the glyphs sit just above the vertical centre.
		Rectangle visibleRect = getVisibleRect();
		// Center the text (rounding to nearest integer, error 0.5 pt OK).
		g2d.drawString(m, (visibleRect.width - (int) rect.getWidth()) / 2,
				(visibleRect.height - (int) rect.getHeight()) / 2);
		// Reset stuff.
		g2d.setComposite(savedComposite);
		g2d.setColor(savedColor);
		g2d.setFont(savedFont);
		// Pops the rendering hints pushed at the start of the method; the push and pop must stay
		// paired.
		Rendering.pop(g2d);
	}
	
}
