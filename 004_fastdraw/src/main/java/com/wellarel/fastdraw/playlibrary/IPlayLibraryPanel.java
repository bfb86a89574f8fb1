/*
 * Declares what a play library panel offers to the rest of the program: mode and building-block or
 * category tabs, season, team and series selection, and the selected play. It also covers checked
 * plays and the plays that pass the current filter, including counts and descriptions. The
 * operable-list methods return the plays, team or series an action should apply to. Further
 * methods cover refreshing the view, checking and unchecking plays, creating a playbook from the
 * shown list, prompting when a filter matches nothing, and showing a popup.
 */
package com.wellarel.fastdraw.playlibrary;

import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;

import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;

/**
 * Defines the methods that a play library panel must implement.
 */
public interface IPlayLibraryPanel {
    public String getMode();
    public void setMode(String mode);
    public int getBuildingBlockTab();
    /**
     * The tab can be chosen by index or by name through the two overloads.
     */
    public void setBuildingBlockTab(int panel);
    public void setBuildingBlockTab(String panel);
    public int getCategoryTab();
    public void setCategoryTab(int index);
    public void setCategory(LabelSet.Label category);
    public LabelSet.Label getCategory();
    public void selectSeason(int season);
    public int getSelectedSeason();
    public int getSelectedOrCurrentSeason();
    public void selectTeam(LabelSet.Label team);
    public void selectSeries(LabelSet.Label series);
    public void setSelectedPlay(Play play);
    /**
     * This overload adds a flag for whether the list scrolls to bring the play into view.
     */
    public void setSelectedPlay(Play play, boolean scrollToVisible);
    public Play getSelectedPlay();
    public LabelSet.Label getSelectedSeries();
    public LabelSet.Label getSelectedTeam();
    public boolean isBuildingBlock();
    public List<Play> getPlaysInFilter();
    public int getPlaysInFilterCount();
    public String getFilterDescription();
    public boolean arePlaysChecked();
    public int getCheckedPlayCount();
    public List<Play> getCheckedPlays();
    public List<Play> getOperablePlayList(String title, JComponent parent);
    public List<Play> getOperableFilterPlayList(String verb);
    public List<Play> getOperablePlayList(String verb);
    public LabelSet.Label getOperableTeam();
    public LabelSet.Label getOperableSeries();
    public boolean isPlayInColumnFilter(Play play);
    public boolean isPlayInGlobalFilter(Play play);
    public boolean isPlayInTab(Play play);
    public void updateView();
    public void updateSeriesFilter();
    public void updateStructure();
    public void updateTeamFilter();
    public void checkAll();
    public void checkAllInFilter();
    public boolean checkPlayInFilter(Play play);
    public void uncheckAll();
    public void uncheckAllInFilter();
    public void selectFirstVisiblePlay();
    public Playbook createPlaybookFromPlayList(String name);
    public boolean promptUserIfFilterResultIsEmpty(boolean constraint);
    public void setPromptUserIfFilterResultIsEmpty(boolean prompt);
    public boolean getPromptUserIfFilterResultIsEmpty();
    /**
     * These last methods match signatures of java.awt.Component, so a Swing component implementing
     * this interface already provides them.
     */
    public void showPopup(Component invoker, int x, int y);
    public void repaint();
    public Font getFont();
    public void requestFocus();
}
