/*
 * Gives a stats viewer its fixed context: league, season, team, player, competition, title and
 * flags. It also inserts the chosen result into an HTML text editor. When built with an encoded
 * query name, it parses that name into a QueryRef, and the presence of that reference alone makes
 * the context count as editing. The sport is read from the application's team manager on each call
 * rather than stored.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.QueryManager;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class StandardStatsViewerContext
      implements IStatsViewerContext {

    private String league;
    private String season;
    private String team;
    private String player;
    private String competition;
    private String title;
    private QueryRef editingQueryRef;
    private QueryManager queryManager;
    private boolean defaults;
    private boolean isCompetition;
    private JTextComponent editor;

    public StandardStatsViewerContext(JTextComponent editor, final String title, String league, String season, String team, String player,
        String competition, String editingQname, boolean defaults, boolean isCompetition, QueryManager queryManager) {
        this.editor = editor;
        this.title = title;
        this.league = league;
        this.season = season;
        this.team = team;
        this.player = player;
        this.competition = competition;
        this.defaults = defaults;
        this.isCompetition = isCompetition;
        // A null name leaves editingQueryRef null, so isEditing reports false.
        if (editingQname != null) {
            this.editingQueryRef = new QueryRef(editingQname);
        }
        this.queryManager = queryManager;
    }

    @Override
    public String getLeague() {
        return league;
    }

    @Override
    public String getSeason() {
        return season;
    }

    @Override
    public String getTeam() {
        return team;
    }

    @Override
    public String getPlayer() {
        return player;
    }

    @Override
    public String getCompetition() {
        return competition;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isDefaults() {
        return defaults;
    }

    @Override
    public boolean isCompetitionView() {
        return isCompetition;
    }

    @Override
    public boolean isCriteriaOnly() {
        return false;
    }

    @Override
    public QueryRef getEditingQueryRef() {
        return editingQueryRef;
    }

    @Override
    public boolean isEditing() {
        return editingQueryRef != null;
    }

    @Override
    public Sport getSport() {
        return MainApp.getInstance().getMyTeamManager().getSport();
    }

    @Override
    public QueryManager getQueryManager() {
        return queryManager;
    }

    @Override
    public boolean apply(IStatsViewer viewer) {
        String insert = viewer.getSelectedResult();
        // A null or empty selection returns false and changes nothing.
        if (insert != null && !insert.equals("")) {
            // With no editor the selection is still reported as applied.
            if (editor != null) {
                try {
                    // Any selected text is removed first, so the insert takes its place.
                    editor.replaceSelection("");
                    // The Position sits one past the caret and moves as text is inserted before
                    // it. After the insert, its offset minus one lands just after the new HTML,
                    // which a plain int offset would not track.
                    Position pos = editor.getDocument().createPosition(
                        editor.getCaretPosition() + 1);
                    // Non-breaking spaces pad both sides of the stat only when the context is not
                    // editing.
                    String space = isEditing() ? "" : "&nbsp;";
                    insert = String.format("<span></span>%s%s%s", space, insert, space);
                    // The HTML goes in under a paragraph parent, adding a span tag.
                    new HTMLEditorKit.InsertHTMLTextAction(INSERT_STAT, insert, HTML.Tag.P, HTML.Tag.SPAN).actionPerformed(
                        new ActionEvent(editor, 0, INSERT_STAT));
                    editor.setCaretPosition(pos.getOffset() - 1);
                } catch (Exception ex) {
                    // Any failure goes to the unhandled exception handler and is reported as not
                    // applied.
                    new UnhandledExceptionHandler().uncaughtException(ex);
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Serves both as the action's name and as the event's command string.
     */
    final static String INSERT_STAT = "insert-stat";

}
