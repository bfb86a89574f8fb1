/*
 * Supplies a stats viewer with the fixed settings of one view and, when apply is called, inserts
 * the viewer's selected result into an HTML text editor. The constructor stores the values as
 * given and parses the optional query name into a QueryRef. Editing mode simply means that this
 * reference exists. The sport is not stored but read from Data on each call.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.Data;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class StandardStatsViewerContext implements IStatsViewerContext {

    private String league;
    private String season;
    private String team;
    private String player;
    private String competition;
    private String title;
    private QueryRef editingQueryRef;
    private boolean defaults;
    private boolean isCompetition;
    private JTextComponent editor;

    public StandardStatsViewerContext(JTextComponent editor,
                                String title,
                                String league,
                                String season,
                                String team,
                                String player,
                                String competition,
                                String editingQname,
                                boolean defaults,
                                boolean isCompetition) {
        this.editor = editor;
        this.title = title;
        this.league = league;
        this.season = season;
        this.team = team;
        this.player = player;
        this.competition = competition;
        this.defaults = defaults;
        this.isCompetition = isCompetition;

        // A null name leaves the context in non-editing mode; a non-null name must be in the form
        // that QueryRef's string constructor parses.
        if (editingQname != null) {
            editingQueryRef = new QueryRef(editingQname);
        }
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
        return Data.getSport();
    }

    static final String INSERT_STAT = "insert-stat";

    /**
     * Returns false and leaves the editor untouched when nothing is selected. With no editor it
     * returns true without inserting anything.
     */
    public boolean apply(IStatsViewer viewer) {
        String insert = viewer.getSelectedResult();
        if (insert == null || insert.equals("")) {
            return false;
        }
        if (editor != null) {
            try {
                // Deletes any selected text first, then records a document Position just past the
                // caret. A Position moves as text is inserted before it, so its offset minus one
                // puts the caret after the new content.
                editor.replaceSelection("");
                Position pos = editor.getDocument().createPosition(editor.getCaretPosition()+1);
                // Outside editing mode the result is padded with a non-breaking space on each
                // side; in editing mode it is inserted bare. In both cases an empty span goes in
                // front.
                String space = isEditing() ? "" : "&nbsp;";
                insert = String.format("<span></span>%s%s%s", space, insert, space);
                new HTMLEditorKit.InsertHTMLTextAction(INSERT_STAT, insert, HTML.Tag.P, HTML.Tag.SPAN).actionPerformed(new ActionEvent(editor, 0, INSERT_STAT));
                editor.setCaretPosition(pos.getOffset()-1);

            } catch (Exception ex) {
                // Any failure, such as a bad offset when creating the Position, goes to the
                // unhandled exception handler and is reported as false.
                new UnhandledExceptionHandler().uncaughtException(ex);
                return false;
            }
        }
        return true;
    }
}
