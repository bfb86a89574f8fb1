/*
 * Abstract Swing panel that holds the logic shared by every play library view: which plays belong
 * to the current tab, the global text filter, selection that can reset filters, collecting the
 * plays an operation should act on, and the right-click menu of bulk actions. Subclasses supply
 * the list display, the column filters and selection. Checked state is read from and written to
 * the current Project, so all views share one set of checked plays. Most menu actions gather their
 * target plays through getOperablePlayList, which picks between the checked plays and the
 * highlighted play and may uncheck everything. Changing the tab flag or category refreshes the
 * view and then reselects its first visible play.
 */
package com.wellarel.fastdraw.playlibrary.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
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
import com.wellarel.fastdraw.trade.SendTradeToFastPlan;
import com.wellarel.fastdraw.util.ValueAction;
import com.google.inject.internal.Nullable;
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

/** base class for playlibrary views */
public abstract class PlayLibraryView extends JPanel {
  /**
   * All user-visible strings are looked up by key here; ResourceBundle.getString throws
   * MissingResourceException at the call site if a key is absent, so each new menu entry needs a
   * matching key.
   */
  private static ResourceBundle resourceBundle =
      ResourceBundle.getBundle("com.wellarel.fastdraw.playlibrary.ui.Playlibrary");

  /* should be passed in from caller;
   * if it is null, tab display and selection contract
   * not supported */
  private IPlayLibraryPanel parent;

  /**
   * Category label shown by this view when the sport module uses categories; isPlayInTab compares
   * it to a play's category by reference, while checkPlayInFilter uses equals.
   */
  protected LabelSet.Label category;
  /**
   * True when this view is the Building Blocks tab, false for the Plays tab; only consulted when
   * the sport module uses building blocks.
   */
  protected boolean buildingBlock;

  /**
   * When true, checkPlayInFilter answers its own question with YES and never shows the confirm
   * dialog.
   */
  private boolean forcePlayInFilterSelection = false;

  /**
   * A null parent is allowed; checkPlayInFilter then still resets the column filters for a hidden
   * play but cannot switch the building-block tab or the category.
   */
  protected PlayLibraryView(@Nullable IPlayLibraryPanel parent) {
    this.parent = parent;
  }

  /**
   * @return true if this is considered the Building Blocks library
   */
  public boolean isBuildingBlock() {
    return buildingBlock;
  }

  /**
   * updateView runs before showFirstVisiblePlay so the list already reflects the new tab when the
   * first visible play is picked.
   */
  public void setBuildingBlock(boolean isBuildingBlock) {
    this.buildingBlock = isBuildingBlock;
    updateView();
    showFirstVisiblePlay();
  }

  public LabelSet.Label getCategory() {
    return this.category;
  }

  /**
   * Same refresh order as setBuildingBlock. When categories are used, checkPlayInFilter later
   * calls equals on this value, so a category should be set before plays are selected.
   */
  public void setCategory(LabelSet.Label category) {
    this.category = category;

    updateView();
    showFirstVisiblePlay();
  }

  /**
   * When set true, any new play that does not appear in the filter result will be added to the
   * filter result. When false, will ask the user if they would like to alter the filter result in
   * order to show the new play.
   *
   * @param on When true, add any new play to the filter result, without asking.
   */
  public void setForcePlayInFilterSelection(boolean on) {
    this.forcePlayInFilterSelection = on;
  }

  public boolean getForcePlayInFilterSelection() {
    return this.forcePlayInFilterSelection;
  }

  /**
   * Show the first visible play in the list on the play library.
   *
   * <p>This method assumes that the right book is already displayed and this method will select the
   * first play.
   */
  private void showFirstVisiblePlay() {
    // Clearing the editor first keeps a play from the previous tab or category from staying on
    // screen; the repaint then draws whatever selectFirstVisiblePlay chose.
    FastDrawController.currentPlayEditor().setCurrentPlay(null);
    selectFirstVisiblePlay();
    FastDrawController.currentPlayEditor().repaint();
  }

  public abstract Play getSelectedPlay();

  /**
   * Selection is gated by checkPlayInFilter, which may prompt and change filters; if the user
   * declines, nothing is selected. A null play passes the check and reaches doSetSelectedPlay as
   * null.
   */
  public final void setSelectedPlay(Play play) {
    if (checkPlayInFilter(play)) {
      doSetSelectedPlay(play);
    }
  }

  protected abstract void doSetSelectedPlay(Play play);

  public abstract void selectFirstVisiblePlay();

  /**
   * Checked plays come from the project rather than this view, so they are not limited to the
   * current filter or tab.
   */
  public final List<Play> getCheckedPlays() {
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

  public abstract void checkAllInFilter();

  public abstract void uncheckAllInFilter();

  public abstract void saveToFile();

  /**
   * @param play the play to check.
   * @return true if the play is shown by the current library tab.
   */
  public boolean isPlayInTab(Play play) {
    // Each test applies only when the sport module enables that feature. Example: with building
    // blocks used, a play flagged as a building block is rejected by the Plays view (buildingBlock
    // false) and accepted by the Building Blocks view; a sport without categories ignores category
    // entirely.
    if (SportModule.getCurrent().isBuildingBlocksUsed()
        && play.isBuildingBlock() != this.buildingBlock) {
      return false;
    }
    // Reference comparison: a play is in the tab only if it holds the very same label object as
    // this view.
    if (SportModule.getCurrent().isCategoryUsed() && play.getCategory() != this.category) {
      return false;
    }
    return true;
  }

  /**
   * Uses the matcher built by setGlobalFilter; a null matcher means no text filter, so every play
   * passes.
   */
  public boolean isPlayInGlobalFilter(Play play) {
    if (filterMatcher != null) {
      return play.matches(filterMatcher);
    } else {
      return true;
    }
  }

  public abstract boolean isPlayInColumnFilter(Play play);

  protected abstract void setFilterToPlay(Play play);

  /**
   * Check if the play is currently shown by the library. Prompt the user to optionally alter
   * current filters so that it is shown if it is not. The filter selections are changed if the play
   * is highlighted.
   *
   * @return True if the play is shown (or would be shown), false if the user refused to change a
   *     filter.
   */
  public boolean checkPlayInFilter(final Play play) {
    // Returns true with no prompt when there is no project, when play is null, or when the
    // filtered list already contains the play.
    if (Project.getCurrent() != null && play != null && !getPlaysInFilter().contains(play)) {
      // Starts as NO so that only an explicit YES, either forced or chosen, leads to filter
      // changes.
      int ans = JOptionPane.NO_OPTION;
      if (this.forcePlayInFilterSelection) {
        ans = JOptionPane.YES_OPTION;
      } else {
        ans =
            JOptionPane.showConfirmDialog(
                FastDrawController.getUI().getFrame(),
                resourceBundle.getString("the.new.play.is.not.in.the.current.filter.would.you"),
                resourceBundle.getString("select.play"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
      }
      // Any answer other than YES, including closing the dialog, leaves filters untouched and
      // tells setSelectedPlay not to select.
      if (ans != JOptionPane.YES_OPTION) {
        return false;
      } else {
        // Tab index 1 is the Building Blocks tab and 0 the Plays tab; the switch is skipped
        // without a parent, in which case the play may stay outside this view's tab.
        if (SportModule.getCurrent().isBuildingBlocksUsed()
            && this.isBuildingBlock() != play.isBuildingBlock()
            && parent != null) {
          parent.setBuildingBlockTab(play.isBuildingBlock() ? 1 : 0);
        }
        // Relies on this view's category being non-null whenever the sport uses categories.
        if (SportModule.getCurrent().isCategoryUsed()
            && !this.getCategory().equals(play.getCategory())
            && parent != null) {
          parent.setCategory(play.getCategory());
        }
        // Filters are widened to admit the play before updateView, so the refreshed list includes
        // it and the subsequent selection can find it.
        setFilterToPlay(play);
        updateView();
      }
    }
    // True here also covers the case where filters were just changed so the play will now be
    // shown.
    return true;
  }

  public abstract String getFilterDescription();

  /**
   * @return The master play list from the active project. Note: This returns the actual list used
   *     in the project. Changing the list will change the list in the live project. Do not do this.
   */
  public final List<Play> getAllPlays() {
    // The live project list; the checkAll and uncheckAll methods below also act on every project
    // play rather than only the filtered ones.
    return Project.getCurrent().getPlays();
  }

  public final int getAllPlaysCount() {
    return Project.getCurrent().getPlays().size();
  }

  /** Check all plays in the master play list. */
  public final void checkAll() {
    // Only checkbox state changes, so a repaint is enough and the filter is not re-run.
    Project.getCurrent().setAllPlaysChecked(true);
    repaint();
  }

  public final void uncheckAll() {
    Project.getCurrent().setAllPlaysChecked(false);
    repaint();
  }

  /**
   * Get the list of plays that should be operated on. If no play is highlighted, returns an empty
   * list; if any plays are checked, returns all checked plays (emptied if the user cancels);
   * otherwise returns the highlighted play.
   *
   * @param actionTitle The current dialog title
   * @return A list of plays that should be operated on.
   */
  public final List<Play> getOperablePlayList(String actionTitle) {
    return getOperablePlayList(actionTitle, null);
  }

  public final List<Play> getOperablePlayList(
      String actionTitle, JComponent mirrorSideOptionComponent) {
    // A highlighted play is required even when plays are checked; with none highlighted the caller
    // always gets an empty list and no dialog appears.
    Play selectedPlay = this.getSelectedPlay();
    if (selectedPlay == null) {
      return new ArrayList<Play>();
    }

    // The dialog's actions run before this method returns: choosing all checked plays unchecks
    // every play in the project, and cancel clears this list object so the caller receives an
    // empty list.
    List<Play> list = this.getCheckedPlays();
    if (list.size() > 0) {
      // The optional component is handed to the dialog; callers such as the team copy action read
      // its state after this call returns.
      JOptionLinkPane.showOptionDialog(
          FastDrawController.getUI().getFrame(),
          MessageFormat.format(
              resourceBundle.getString("do.this.operation.for.0.checked.plays"), list.size()),
          actionTitle,
          null,
          mirrorSideOptionComponent,
          new AbstractAction(resourceBundle.getString("all.checked.plays")) {
            public void actionPerformed(ActionEvent e) {
              uncheckAll();
            }
          },
          new AbstractAction(resourceBundle.getString("cancel")) {
            public void actionPerformed(ActionEvent e) {
              list.clear();
            }
          });
      return list;
    } else {
      // Arrays.asList gives a fixed-size list, so callers must not add or remove plays from the
      // single-play result.
      return Arrays.asList(selectedPlay);
    }
  }

  /**
   * Three cases. If the checked plays are exactly the filtered plays (equal count and all
   * contained, e.g. 10 shown and those same 10 checked), they are returned and unchecked without
   * asking. If some but not all are checked, the user chooses. With none checked, all filtered
   * plays are returned.
   */
  public final List<Play> getOperableFilterPlayList(String actionTitle) {
    int checkedCount = getCheckedPlayCount();
    if (checkedCount == getPlaysInFilterCount() && getPlaysInFilter().containsAll(getCheckedPlays())) {
      // The checked list is taken before uncheckAll clears the project's check marks.
      List<Play> p = getCheckedPlays();
      uncheckAll();
      return p;
    } else if (checkedCount > 0) {
      String[] choices = {
        resourceBundle.getString("all.shown.plays"),
        resourceBundle.getString("only.checked.plays"),
        resourceBundle.getString("cancel")
      };
      // The format receives the shown count and the checked count, e.g. 10 and 3; the preselected
      // button is the only-checked choice.
      int ret =
          JOptionPane.showOptionDialog(
              FastDrawController.getUI().getFrame(),
              MessageFormat.format(
                  resourceBundle.getString("do.this.for.all.0.plays.shown"),
                  getPlaysInFilterCount(),
                  checkedCount),
              actionTitle,
              JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE,
              null,
              choices,
              choices[1]);

      // Index 0 is all shown plays and 1 only checked plays; cancel and closing the dialog
      // (CLOSED_OPTION, -1) fall to the default and yield an empty list.
      switch (ret) {
        case 0:
          return getPlaysInFilter();
        case 1:
          List<Play> p = getCheckedPlays();
          uncheckAll();
          return p;
        default:
          return new ArrayList<Play>();
      }
    } else {
      return getPlaysInFilter();
    }
  }

  /**
   * Each play library (TP, BB, work in progress), defaults to operating on checked, if there are
   * checked plays, otherwise falls back to all plays in the current tab, which is the filtered set
   * of plays. the print dialog allows overriding the desired set of plays, including highlighted.
   *
   * @param title of dialog.
   * @return a new playbook object, or null if the dialog was cancelled or no plays were selected.
   */
  public Playbook createPlaybookFromPlayList(String title) {
    // The dialog gets the checked and filtered counts plus the highlighted play to offer its
    // choices; its chosen type is read right after the constructor returns.
    FastPrintDialog dlg =
        new FastPrintDialog(
            FastDrawController.getUI().getFrame(),
            title,
            getCheckedPlayCount(),
            getPlaysInFilterCount(),
            getSelectedPlay());
    // SELECT_NONE means the dialog was cancelled, so no playbook is built.
    if (dlg.getSelectedPlayType() == FastPrintDialog.SelectPlayType.SELECT_NONE) {
      return null;
    }

    List<Play> playList = null;
    if (dlg.getSelectedPlayType() == FastPrintDialog.SelectPlayType.SELECT_CHECKED_PLAYS) {
      playList = getCheckedPlays();
    } else if (dlg.getSelectedPlayType()
        == FastPrintDialog.SelectPlayType.SELECT_HIGHLIGHTED_PLAY_ONLY) {
      playList = new ArrayList<Play>();
      playList.add(getSelectedPlay());
    } else {
      playList = getPlaysInFilter();
    }

    // An empty choice, such as checked plays requested with none checked, also yields null rather
    // than an empty playbook.
    if (playList.size() == 0) {
      return null;
    }

    // The playbook has one chapter titled after the team selected in the current play library
    // (empty text when none) and one section holding the plays in list order.
    Playbook playbook = new Playbook(Project.getCurrent());
    playbook.setTitle(dlg.getPlaybookName());
    playbook.setSeason(SeasonComboBox.getCurrentSeason());

    PlaybookChapter playbookChapter =
        new PlaybookChapter(
            (FastDrawController.currentPlayLibrary().getSelectedTeam() == null)
                ? ""
                : FastDrawController.currentPlayLibrary().getSelectedTeam().getText(),
            playbook);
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

  public abstract boolean isSortDeterminedByProject();

  public abstract void updateSeriesFilter();

  public abstract void updateTeamFilter();

  public abstract void selectSeason(int i);

  public abstract void selectTeam(LabelSet.Label label);

  public abstract void selectSeries(LabelSet.Label label);

  /** @return 0 if no season selected. */
  public abstract int getSelectedSeason();

  public abstract LabelSet.Label getSelectedTeam();

  public abstract LabelSet.Label getSelectedSeries();

  /*
   * returns the playlibrary selected team if there is one
   * otherwise it will return the team of the current play
   * if there isn't one, it will return the first team
   */
  public final LabelSet.Label getOperableTeam() {
    // Fallback chain: the library's selected team, then the editor's current play team, then the
    // project's first team; a NullPointerException (no editor play) moves to the next step.
    LabelSet.Label a = getSelectedTeam();
    if (a != null) {
      return a;
    }

    // try another way
    try {
      return FastDrawController.currentPlayEditor().getCurrentPlay().getTeam();
    } catch (NullPointerException e) {

      try {
        // Any exception while reading the first team leads to adding a new team labelled with the
        // localized unknown text, so this getter can change the project's team set.
        return Project.getCurrent().getTeamSet().get(0);
      } catch (Exception e1) {
        return Project.getCurrent().getTeamSet().add(resourceBundle.getString("unknown1"));
      }
    }
  }

  /**
   * Same fallback chain as getOperableTeam, applied to series; its last step can likewise add a
   * new series label to the project.
   */
  public final LabelSet.Label getOperableSeries() {
    LabelSet.Label a = getSelectedSeries();
    if (a != null) {
      return a;
    }

    // try another way
    try {
      return FastDrawController.currentPlayEditor().getCurrentPlay().getSeries();
    } catch (NullPointerException e) {

      try {
        return Project.getCurrent().getSeriesSet().get(0);
      } catch (Exception e1) {
        return Project.getCurrent().getSeriesSet().add(resourceBundle.getString("unknown1"));
      }
    }
  }

  public abstract void setGlobalSearchString(String s);

  public final void showPopup(final Component panel, int x, int y) {
    // Read-only licenses get no context menu at all, so none of the editing actions below are
    // reachable.
    if (License.getInstance().isReadonly()) {
      return;
    }

    // The menu needs a highlighted play, matching getOperablePlayList, which returns nothing
    // without one.
    final Play selectedPlay = getSelectedPlay();
    if (selectedPlay == null) {
      // no popup when no plays
      return;
    }

    JPopupMenu popup = new JPopupMenu();
    // Captured once when the menu is built; it decides the copy menu layout and whether bulk edit
    // appears, and is passed negated to the delete action, even if checks change before an item is
    // clicked.
    final boolean playsChecked = arePlaysChecked();

    // The label shows the checked count at build time, e.g. 3; the plays actually deleted are
    // chosen when the item is clicked.
    popup.add(
        new AbstractAction(
            MessageFormat.format(
                resourceBundle.getString("delete.plays.0"), getCheckedPlayCount())) {
          public void actionPerformed(ActionEvent e) {
            // getOperablePlayList never returns null
            new DeletePlaysAction(
                    PlayLibraryView.this.getOperablePlayList(
                        resourceBundle.getString("delete.plays")),
                    !playsChecked)
                .exec();
          }
        });

    // Football gets flip and clear entries per unit; every other sport gets left-right and
    // top-bottom mirroring.
    JMenu mirrorPlays =
        new JMenu(
            MessageFormat.format(
                resourceBundle.getString("mirror.flip.play"), getCheckedPlayCount()));
    if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
      mirrorPlays.add(
          new AbstractAction(resourceBundle.getString("Flip_Offense")) {
            public void actionPerformed(ActionEvent e) {
              new FlipFootballPlaysAction(
                      PlayLibraryView.this.getOperablePlayList(
                          resourceBundle.getString("flip.offense")),
                      Position.Unit.Offense)
                  .exec();
            }
          });
      mirrorPlays.add(
          new AbstractAction(resourceBundle.getString("Flip_Defense")) {
            public void actionPerformed(ActionEvent e) {
              new FlipFootballPlaysAction(
                      PlayLibraryView.this.getOperablePlayList(
                          resourceBundle.getString("flip.defense")),
                      Position.Unit.Defense)
                  .exec();
            }
          });
      mirrorPlays.add(
          new AbstractAction(resourceBundle.getString("Flip_Vertical")) {
            public void actionPerformed(ActionEvent e) {
              // This flip passes no unit, unlike the offense and defense entries above.
              new FlipFootballPlaysAction(
                      PlayLibraryView.this.getOperablePlayList(
                          resourceBundle.getString("flip.vertical")))
                  .exec();
            }
          });
      // Separates the flip entries from the clear entries.
      mirrorPlays.addSeparator();
      mirrorPlays.add(
          new AbstractAction(resourceBundle.getString("Clear_Offense")) {
            public void actionPerformed(ActionEvent e) {
              new ClearFootballPlaysAction(
                      PlayLibraryView.this.getOperablePlayList(
                          resourceBundle.getString("clear.offense")),
                      Position.Unit.Offense)
                  .exec();
            }
          });
      mirrorPlays.add(
          new AbstractAction(resourceBundle.getString("Clear_Defense")) {
            public void actionPerformed(ActionEvent e) {
              new ClearFootballPlaysAction(
                      PlayLibraryView.this.getOperablePlayList(
                          resourceBundle.getString("clear.defense")),
                      Position.Unit.Defense)
                  .exec();
            }
          });
      mirrorPlays.add(
          new AbstractAction(resourceBundle.getString("Clear_Special_Teams")) {
            public void actionPerformed(ActionEvent e) {
              new ClearFootballPlaysAction(
                      PlayLibraryView.this.getOperablePlayList(
                          resourceBundle.getString("clear.special.teams")),
                      Position.Unit.Special_Teams)
                  .exec();
            }
          });
    } else {
      mirrorPlays.add(
          new AbstractAction(resourceBundle.getString("left.right")) {
            public void actionPerformed(ActionEvent e) {
              // The boolean selects the axis: true for left-right, false for top-bottom in the
              // next entry.
              new MirrorPlaysAction(
                      PlayLibraryView.this.getOperablePlayList(
                          resourceBundle.getString("mirror.plays.left.right")),
                      true)
                  .exec();
            }
          });
      mirrorPlays.add(
          new AbstractAction(resourceBundle.getString("top.bottom")) {
            public void actionPerformed(ActionEvent e) {
              new MirrorPlaysAction(
                      PlayLibraryView.this.getOperablePlayList(
                          resourceBundle.getString("mirror.plays.top.bottom")),
                      false)
                  .exec();
            }
          });
    }

    popup.add(mirrorPlays);

    // With checked plays, copying targets several plays and asks through getOperablePlayList;
    // without, the else branch copies the highlighted play directly with no dialog.
    if (playsChecked) {

      JMenu copyMenu = new JScrollMenu(resourceBundle.getString("copy.plays.to"));
      copyMenu.add(
          new ValueAction(resourceBundle.getString("advanced.copy")) {
            public void actionPerformed(ActionEvent e) {
              // Goes through the current play library rather than this view, and does nothing when
              // the list comes back empty (no highlight or cancelled).
              List<Play> plays =
                  FastDrawController.currentPlayLibrary()
                      .getOperablePlayList(resourceBundle.getString("copy.plays1"));

              if (!plays.isEmpty()) new CopyPlaysAdvancedAction(plays, false).exec();
            }
          });

      copyMenu.addSeparator();

      for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
        copyMenu.add(
            new AbstractAction(team.toString()) {
              public void actionPerformed(ActionEvent e) {
                // Java evaluates arguments left to right, so the checkbox shown in the dialog is
                // read by isSelected only after getOperablePlayList has returned.
                JCheckBox mirror =
                    new JCheckBox(resourceBundle.getString("mirror.plays.side.to.side1"), false);
                mirror.setVisible(true);
                new CopyPlaysAction(
                        PlayLibraryView.this.getOperablePlayList(
                            resourceBundle.getString("copy.plays1"), mirror),
                        team,
                        mirror.isSelected())
                    .exec();
              }
            });
      }
      popup.add(copyMenu);
    } else {

      JMenu copyMenu = new JScrollMenu(resourceBundle.getString("copy.play.to"));

      // The separator is added after the first team entry only. With teams A, B and C the menu
      // reads: this team, A, separator, B, C.
      boolean once = true;
      copyMenu.add(
          new AbstractAction(
              MessageFormat.format(resourceBundle.getString("this.team"), selectedPlay.getTeam())) {
            public void actionPerformed(ActionEvent e) {
              CopyPlaysAction.copyPlay(selectedPlay, selectedPlay.getTeam());
            }
          });

      for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
        copyMenu.add(
            new AbstractAction(team.toString()) {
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

    /*** Edit court settings ***/
    if (Project.getCurrent().getSport() == Sport.BASKETBALL) {
      popup.add(
          new AbstractAction(resourceBundle.getString("edit.court.settings")) {
            public void actionPerformed(ActionEvent e) {
              List<Play> plays =
                  PlayLibraryView.this.getOperablePlayList(
                      resourceBundle.getString("edit.court.settings1"));

              if (plays.size() == 1)
                BasketballCourtEditor.edit(plays.get(0), plays.get(0).get(0), true);

              if (plays.size() > 1) {
                BasketballCourtEditor bce =
                    new BasketballCourtEditor(
                        FastDrawController.getUI().getFrame(),
                        plays.get(0),
                        plays.get(0).get(0),
                        false);

                Play play = bce.getPlay();
                // A null play from the editor marks a cancelled edit, so no play is changed.
                if (play == null) return; // canceled exit
                BasketballCourt court = bce.court;
                // Leave-as-is keeps each frame's own view settings: every frame gets a copy of the
                // chosen court, reconfigured with its previous fore, back, full, zoom and
                // out-of-bounds flags and the remaining three flags false.
                if (bce.leaveAsIsCourt.isSelected()) {
                  for (Play p : plays) {
                    for (Frame f : p) {
                      BasketballCourt old = (BasketballCourt) f.getCourt();
                      f.setCourt(court.copy());
                      ((BasketballCourt) f.getCourt())
                          .configure(
                              old.isForeCourt(),
                              old.isBackCourt(),
                              old.isFullCourt(),
                              old.isZoomOnGoal(),
                              old.isIncludeOOB(),
                              false,
                              false,
                              false);
                    }
                  }
                } else {
                  // Otherwise the same chosen court object is passed to every play and each play
                  // is marked modified.
                  for (Play p : plays) {
                    p.setCourt(court);
                    p.setModified();
                  }
                }
                // Reselects the edited play through setSelectedPlay, so the filter check and its
                // possible prompt apply.
                FastDrawController.currentPlayLibrary().setSelectedPlay(play);
              }
            }
          });
    }

    popup.addSeparator();

    popup.add(
        new AbstractAction(resourceBundle.getString("fastprint1")) {
          public void actionPerformed(ActionEvent e) {
            new FastPrintAction().exec();
          }
        });

    popup.add(
        new AbstractAction(resourceBundle.getString("fasttrade1")) {
          public void actionPerformed(ActionEvent e) {
            // Sending works only from checked plays, not the highlighted play, and does not go
            // through getOperablePlayList, so checks stay set afterwards.
            List<Play> plays = FastDrawController.currentPlayLibrary().getCheckedPlays();
            if (plays.isEmpty()) {
              JOptionPane.showMessageDialog(
                  FastDrawController.getUI().getFrame(),
                  resourceBundle.getString("please.check.the.plays.in.the.library.you.want.to.send"),
                  resourceBundle.getString("send.plays"),
                  JOptionPane.ERROR_MESSAGE);
              return;
            }

            new SendTrade(FastDrawController.getUI().getFrame(), new Message(plays));
          }
        });

    // The FastPlan entry appears only when the sport module supports it; it shares the
    // checked-plays rule of the entry above.
    if (SportModule.getCurrent().isSupportsFastPlan()) {
      popup.add(
          new AbstractAction(resourceBundle.getString("fasttrade.to.fastplan")) {
            public void actionPerformed(ActionEvent e) {
              List<Play> plays = FastDrawController.currentPlayLibrary().getCheckedPlays();
              if (plays.isEmpty()) {
                JOptionPane.showMessageDialog(
                    FastDrawController.getUI().getFrame(),
                    resourceBundle.getString(
                        "please.check.the.plays.in.the.library.you.want.to.fasttrade.to.fastplan"),
                    resourceBundle.getString("fasttrade.to.fastplan"),
                    JOptionPane.ERROR_MESSAGE);
                return;
              }

              new SendTradeToFastPlan(FastDrawController.getUI().getFrame(), new Message(plays));
            }
          });
    }

    popup.addSeparator();

    // One entry per project team; the dialog title is formatted with the target team, e.g. for a
    // team called Varsity.
    JMenu changeTeamMenu = new JScrollMenu(resourceBundle.getString("change.team.to1"));
    for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
      changeTeamMenu.add(
          new AbstractAction(team.toString()) {
            public void actionPerformed(ActionEvent e) {
              new ChangeTeamAction(
                      PlayLibraryView.this.getOperablePlayList(
                          MessageFormat.format(
                              resourceBundle.getString("change.team.to.0"), team)),
                      team)
                  .exec();
            }
          });
    }
    popup.add(changeTeamMenu);

    // The series wording comes from the sport module, used both in the submenu title and in each
    // dialog title.
    JMenu changeSeriesMenu =
        new JScrollMenu(
            MessageFormat.format(
                resourceBundle.getString("change.0.to1"), SportModule.getCurrent().getSeriesText()));
    for (final LabelSet.Label series : Project.getCurrent().getSeriesSet().getLabels()) {
      changeSeriesMenu.add(
          new AbstractAction(series.toString()) {
            public void actionPerformed(ActionEvent e) {
              new ChangeSeriesAction(
                      PlayLibraryView.this.getOperablePlayList(
                          MessageFormat.format(
                              resourceBundle.getString("change.0.to.1"),
                              SportModule.getCurrent().getSeriesText(),
                              series)),
                      series)
                  .exec();
            }
          });
    }
    popup.add(changeSeriesMenu);

    JMenu changeSeasonMenu =
        new JScrollMenu(resourceBundle.getString("change.season.to"));
    // Seasons are listed as strings and each is turned back into a year with
    // SeasonComboBox.getYear when clicked.
    for (final String label : SeasonComboBox.getSeasonsVector(false)) {
      changeSeasonMenu.add(
          new AbstractAction(label) {
            public void actionPerformed(ActionEvent e) {
              new ChangeSeasonAction(
                      PlayLibraryView.this.getOperablePlayList(
                          MessageFormat.format(
                              resourceBundle.getString("change.season.to.0"), label)),
                      SeasonComboBox.getYear(label))
                  .exec();
            }
          });
    }
    popup.add(changeSeasonMenu);

    // Category changes are offered only for sports that use categories, matching the category test
    // in isPlayInTab.
    if (SportModule.getCurrent().isCategoryUsed()) {
      JMenu changeCategoryMenu = new JScrollMenu(resourceBundle.getString("change.category.to"));
      for (final LabelSet.Label category : Project.getCurrent().getCategorySet().getLabels()) {
        changeCategoryMenu.add(
            new AbstractAction(category.toString()) {
              public void actionPerformed(ActionEvent e) {
                new ChangeCategoryAction(
                        PlayLibraryView.this.getOperablePlayList(
                            MessageFormat.format(
                                resourceBundle.getString("change.category.to.0"), category)),
                        category)
                    .exec();
              }
            });
      }
      popup.add(changeCategoryMenu);
    }

    // Built once with the project's building-block flag as the format argument; the same text
    // serves as the menu label, the error title and the dialog title.
    final String convertBuildingBlockPlaysActionTitle = MessageFormat.format(
        resourceBundle.getString("convert.to.plays.building.blocks"),
        Project.getCurrent().isBuildingBlock());
    popup.add(
        new AbstractAction(convertBuildingBlockPlaysActionTitle) {
          public void actionPerformed(ActionEvent e) {
            List<Play> plays = Project.getCurrent().getCheckedPlays();
            // The target flag is the inverse of the project's flag, not of each play's own flag.
            boolean isBuildingBlock = !Project.getCurrent().isBuildingBlock();
            // Requires checked plays; they then pass through getOperablePlayList, which still
            // needs a highlighted play and asks about the checked count.
            if (plays.isEmpty()) {
              JOptionPane.showMessageDialog(
                  FastDrawController.getUI().getFrame(),
                  resourceBundle.getString("please.check.the.items.in.the.library.you.want.to.convert"),
                  convertBuildingBlockPlaysActionTitle,
                  JOptionPane.ERROR_MESSAGE);
              return;
            }

            new ChangePlayBuildingBlockAction(
                    PlayLibraryView.this.getOperablePlayList(convertBuildingBlockPlaysActionTitle),
                    isBuildingBlock)
                .exec();
          }
        });

    popup.addSeparator();

    // Bulk edit appears only when plays were checked at build time; clicking takes the checked
    // plays and unchecks them before the edit runs, without any dialog.
    if (playsChecked) {
      JMenu bulkEditMenu =
          new JMenu(resourceBundle.getString("bulk.edit.field"));

      ArrayList<FlexField> flexfields = Project.getCurrent().flexfields;

      for (final FlexField f : flexfields) {
        bulkEditMenu.add(
            new AbstractAction(f.getLabel()) {
              public void actionPerformed(ActionEvent e) {
                List<Play> p = PlayLibraryView.this.getCheckedPlays();
                PlayLibraryView.this.uncheckAll();
                new BulkEditFieldAction(p, f).exec();
              }
            });
      }
      popup.add(bulkEditMenu);
    }

    // Adding to a chapter needs a loaded playbook with its editor visible; FastChapter entries are
    // left out of the list.
    final Playbook playbook = FastDrawController.currentPlaybookEditor().getCurrentPlaybook();
    if (playbook != null && FastDrawController.getUI().isPlaybookEditorShowing()) {
      JMenu addTochapterMenu = new JMenu(resourceBundle.getString("add.plays.to.chapter"));
      for (final PlaybookChapter ch : playbook) {
        if (ch instanceof FastChapter) {
          continue;
        }; // skip work in progress
        addTochapterMenu.add(
            new AbstractAction(ch.getTitle()) {
              public void actionPerformed(ActionEvent e) {
                new AddPlaysToChapterAction(
                        PlayLibraryView.this.getOperablePlayList(
                            MessageFormat.format(
                                resourceBundle.getString("add.plays.to.chapter.0"),
                                ch.getTitle())),
                        ch)
                    .exec();
              }
            });
      }
      popup.add(addTochapterMenu);
    }

    // Check all acts on the current filter via the subclass, while uncheck all below clears every
    // play in the project.
    popup.add(
        new AbstractAction(resourceBundle.getString("check.all.plays")) {
          public void actionPerformed(ActionEvent e) {
            checkAllInFilter();
          }
        });

    popup.add(
        new AbstractAction(resourceBundle.getString("uncheck.all.plays")) {
          public void actionPerformed(ActionEvent e) {
            uncheckAll();
          }
        });

    popup.addSeparator();

    popup.add(
        new AbstractAction(resourceBundle.getString("save.to.file")) {
          public void actionPerformed(ActionEvent e) {
            saveToFile();
          }
        });

    // Add sort submenu
    if (isSortDeterminedByProject()) {
      JMenu sortMenu = new JMenu(resourceBundle.getString("sort.by"));
      sortMenu.add(
          new AbstractAction(
              MessageFormat.format(resourceBundle.getString("team.0.name.a.z"), SportModule.getCurrent().getSeriesText())) {
            public void actionPerformed(ActionEvent e) {
              Project.getCurrent().sortPlays(4, true);
              PlayLibraryView.this.updateView();
            }
          });

      sortMenu.add(
          new AbstractAction(resourceBundle.getString("name.a.z")) {
            public void actionPerformed(ActionEvent e) {
              Project.getCurrent().sortPlays(1, true);
              PlayLibraryView.this.updateView();
            }
          });

      sortMenu.add(
          new AbstractAction(resourceBundle.getString("created.date.first.on.top")) {
            public void actionPerformed(ActionEvent e) {
              Project.getCurrent().sortPlays(2, true);
              PlayLibraryView.this.updateView();
            }
          });

      sortMenu.add(
          new AbstractAction(resourceBundle.getString("modified.date.first.on.top")) {
            public void actionPerformed(ActionEvent e) {
              Project.getCurrent().sortPlays(3, true);
              PlayLibraryView.this.updateView();
            }
          });

      sortMenu.addSeparator();

      sortMenu.add(
          new AbstractAction(
              MessageFormat.format(resourceBundle.getString("team.0.name.z.a"), SportModule.getCurrent().getSeriesText())) {
            public void actionPerformed(ActionEvent e) {
              Project.getCurrent().sortPlays(4, false);
              PlayLibraryView.this.updateView();
            }
          });

      sortMenu.add(
          new AbstractAction(resourceBundle.getString("name.z.a")) {
            public void actionPerformed(ActionEvent e) {
              Project.getCurrent().sortPlays(1, false);
              PlayLibraryView.this.updateView();
            }
          });

      sortMenu.add(
          new AbstractAction(resourceBundle.getString("created.date.last.on.top")) {
            public void actionPerformed(ActionEvent e) {
              Project.getCurrent().sortPlays(2, false);
              PlayLibraryView.this.updateView();
            }
          });

      sortMenu.add(
          new AbstractAction(resourceBundle.getString("modified.date.last.on.top")) {
            public void actionPerformed(ActionEvent e) {
              Project.getCurrent().sortPlays(3, false);
              PlayLibraryView.this.updateView();
            }
          });

      popup.add(sortMenu);
    }

    // x and y are in the coordinate space of the panel passed in.
    popup.show(panel, x, y);
  }

  /**
   * Raw filter text and its compiled matcher are kept in step only by setGlobalFilter; a null
   * matcher means no text filtering.
   */
  private String globalFilter = null;
  private Matcher filterMatcher = null;

  protected String getGlobalFilter() {
    return globalFilter;
  }

  protected void setGlobalFilter(String globalFilter) {
    this.globalFilter = globalFilter;
    // The filter text is spliced into the regex unescaped, so regex metacharacters typed by the
    // user act as pattern syntax, and text that is not a valid pattern is matched literally;
    // the "(?i).*...*" wrapper makes it a case-insensitive substring
    // match, e.g. "press" matches "Full Court Press". A null filter clears the matcher so every
    // play passes the global filter.
    Matcher m = null;
    if (globalFilter != null) {
      try {
        m = Pattern.compile("(?i).*" + getGlobalFilter() + ".*").matcher("");
      } catch (PatternSyntaxException e) {
        // Example: "(draw" cannot compile, so it is quoted and matches plays whose text contains
        // "(draw" in any case.
        m = Pattern.compile("(?i).*" + Pattern.quote(getGlobalFilter()) + ".*").matcher("");
      }
    }
    // The matcher is built once on an empty input and stored for isPlayInGlobalFilter to use for
    // every play.
    this.filterMatcher = m;
  }

  /**
   * Check if the current filter includes no plays, and prompt to change tab on empty building
   * blocks. If building blocks tab is empty this will offer to move the view back to the Plays tab.
   * If that is chosen, then the filters are recursively checked again, but passing in false this
   * time so that the user isn't asked twice.
   *
   * <p>The prompts can be suppressed via promptUserIfFilterResultIsEmpty. If set false, then no
   * prompt is made and the tab is not changed.
   *
   * @return true if user was prompted with a dialog, false if not.
   */
  public boolean promptUserIfFilterResultIsEmpty(boolean askToMoveOutOfBuildingBlockTab) {
    // Prompts only when all hold: prompting is enabled, the filter shows no plays, the main frame
    // is visible, and the project holds at least one play, so an empty project never triggers a
    // prompt.
    boolean userHasBeenPrompted = false;

    if (getPromptUserIfFilterResultIsEmpty()
        && getPlaysInFilterCount() == 0
        && FastDrawController.getUI().getFrame().isVisible()
        && (Project.getCurrent() != null && Project.getCurrent().getPlays().size() != 0)) {
      if (isBuildingBlock() && askToMoveOutOfBuildingBlockTab) {
        // After the switch the check runs again with false, so an empty plays tab
        // gives one message instead of a second question.
        if (JOptionPane.YES_OPTION
            == JOptionPane.showConfirmDialog(
                Commons.getAppFrame(),
                resourceBundle.getString(
                    "building.blocks.empty.switch.to.plays"),
                Commons.getAppName(),
                JOptionPane.YES_NO_OPTION)) {
          // The tab switch goes through the controller's play library rather than the parent
          // field, so it works even when this view was built without a parent.
          FastDrawController.getUI().getPlayLibrary().setBuildingBlockTab(Project.PLAYS);
          promptUserIfFilterResultIsEmpty(false);
        }
      } else {
        JOptionPane.showMessageDialog(
            Commons.getAppFrame(),
            resourceBundle.getString("filter.returned.empty.result"),
            Commons.getAppName(),
            JOptionPane.INFORMATION_MESSAGE);
      }
      // Set whenever a dialog was shown, whichever answer the user gave.
      userHasBeenPrompted = true;
    }

    return userHasBeenPrompted;
  }

  // Do not prompt user about filter when it is empty and different tab of
  // library is clicked.
  private boolean promptUserIfFilterResultIsEmpty = false;

  /**
   * Defaults to false, so the empty-filter prompt stays off until a caller turns it on.
   */
  public void setPromptUserIfFilterResultIsEmpty(boolean promptUser) {
    this.promptUserIfFilterResultIsEmpty = promptUser;
  }

  public boolean getPromptUserIfFilterResultIsEmpty() {
    return this.promptUserIfFilterResultIsEmpty;
  }

  /**
   * Draw gray background text "Building Blocks" or "Plays" depending on which tab of the library
   * the current panel corresponds to.
   *
   * @param g Graphics object for the component to be watermarked.
   */
  protected void drawWatermark(Graphics g) {
    // The text is the project's tab constant for this view, building blocks or plays; the cast
    // assumes a Graphics2D context.
    drawWatermark((Graphics2D) g, (this.isBuildingBlock()) ? Project.BUILDINGBLOCKS : Project.PLAYS);
  }

  /**
   * Faded text watermark such as to indicate whether the "Play" file or the "Building Blocks" is
   * being drawn depending on which tab of the library the current panel corresponds to.
   *
   * @param g2d the graphics context to draw on
   * @param text the text to drop as the watermark.
   */
  private void drawWatermark(Graphics2D g2d, String text) {
    // Rendering settings are pushed here and popped at the end, and composite, color and font are
    // saved, because g2d is shared with the rest of the component's painting.
    Rendering.push(g2d, Rendering.fractionalRenderingHints);
    // SRC_OVER at 0.4 alpha draws the light gray text at 40 percent opacity, leaving the content
    // behind it visible.
    AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);

    Composite localComposite = g2d.getComposite();
    Color localColor = g2d.getColor();
    Font localFont = g2d.getFont();

    g2d.setComposite(alpha);
    g2d.setColor(Color.LIGHT_GRAY);
    g2d.setFont(new Font("Arial", Font.BOLD, 30));

    FontMetrics fontMetrics = g2d.getFontMetrics();
    Rectangle2D rect = fontMetrics.getStringBounds(text, g2d);

    Rectangle paneBounds = getVisibleRect();
    // Centered in the visible size: with a 400 by 300 view and text 200 by 36, x is 100 and y is
    // 132. drawString treats y as the baseline, so the glyphs sit above that point.
    g2d.drawString(
        text,
        (paneBounds.width - (int) rect.getWidth()) / 2,
        (paneBounds.height - (int) rect.getHeight()) / 2);

    // Restores the saved state before popping the rendering hints, so later painting is not faded,
    // gray or in the watermark font.
    g2d.setComposite(localComposite);
    g2d.setColor(localColor);
    g2d.setFont(localFont);
    Rendering.pop(g2d);
  }
}
