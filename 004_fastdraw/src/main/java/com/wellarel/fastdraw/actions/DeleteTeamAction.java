/*
 * Deletes a team label from the current project and first settles what happens to the plays still
 * assigned to it. deleteTeam counts those plays and deletes the team directly if there are none.
 * Otherwise a dialog offers three choices: delete the plays, move them to another team picked in a
 * combo box, or cancel. Each removing path ends in deleteTeamImpl, which schedules a prompt for a
 * new team when the set becomes empty.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.play.DeletePlaysAction;
import com.wellarel.fastdraw.drawing.Play;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Allows you to delete the current team, or another team.
 */
public class DeleteTeamAction extends Action
{
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");

    LabelSet.Label team;

    public DeleteTeamAction(LabelSet.Label team)
    {
        this.team = team;
    }

    protected void doAction()
    {
        deleteTeam(team);
    }

    /**
     * Uses the team the play library reports as operable. A null result only shows a fixed message
     * asking the user to select a team or play.
     */
    public static void deleteCurrentTeam()
    {
        LabelSet.Label team = FastDrawController.currentPlayLibrary().getOperableTeam();
        if (team == null)
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("you.must.select.a.team.or.play.before.deleting.a.team"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        else
            deleteTeam(team);
    }

    public static void deleteTeam(final LabelSet.Label team)
    {
        final String label = team.toString();

        int count = 0;
        // Matching is by reference (==), so only plays holding this same Label object count toward
        // the total.
        for (Play p : Project.getCurrent().getPlays())
        {
            if (p.getTeam() == team)
                count++;
        }
        if (count == 0)
        {
            deleteTeamImpl(team);
            return;
        }
        // The message gets the team name as argument 0 and the number of affected plays as
        // argument 1.
        JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("you.have.chosen.to.delete.the.team"), label, count),
                2,
                new AbstractAction[] {
                    new AbstractAction(resourceBundle.getString("delete.plays")) {
                        public void actionPerformed(ActionEvent actionEvent) {
                            // Walking from the last index downward keeps the unvisited lower
                            // indices valid if deleteSilently removes the play from this list.
                            for (int i = Project.getCurrent().getPlays().size() - 1; i >= 0; i--)
                            {
                                Play p = Project.getCurrent().getPlays().get(i);
                                if (p.getTeam() == team)
                                    DeletePlaysAction.deleteSilently(p);
                            }
                            deleteTeamImpl(team);
                        }
                    },
                    new AbstractAction(resourceBundle.getString("move.plays.to.a.different.team")) {
                        public void actionPerformed(ActionEvent actionEvent) {
                            // The choices are every team except the one being deleted;
                            // Vector.remove(Object) locates it with equals.
                            Vector teams = Project.getCurrent().getTeamSet().toVector();
                            teams.remove(team);
                            final JComboBox combo = new JComboBox(teams);
                            // With no other team there is nothing to move to; treated like a cancel.
                            if (teams.isEmpty())
                                throw new RuntimeException(); // Cancel
                            // Starts with the first remaining team selected, so OK always has a
                            // destination.
                            combo.setSelectedIndex(0);
                            JOptionLinkPane.showOptionDialog(
                                    Commons.getAppFrame(), null, Commons.getAppName(),
                                    null,
                                    new FlowPanel(
                                        1, 10, 0,
                                        resourceBundle.getString("change.team.to"), combo
                                    ),
                                    1,
                                    new AbstractAction[] {
                                        new AbstractAction(resourceBundle.getString("ok")){ public void actionPerformed(ActionEvent e) {
                                            // Only OK reaches this loop. It reassigns each play
                                            // still on the deleted team to the chosen team, then
                                            // deletes the team.
                                            for (Play p : Project.getCurrent().getPlays())
                                            {
                                                if (p.getTeam() == team)
                                                {
                                                    p.setTeam((LabelSet.Label)combo.getSelectedItem());
                                                    p.setModified();
                                                }
                                            }
                                            deleteTeamImpl(team);
                                        }},
                                        new AbstractAction(resourceBundle.getString("cancel")){ public void actionPerformed(ActionEvent e) { combo.setSelectedIndex(-1); }},
                                    });
                            // The inner Cancel sets the combo selection to -1, and this check
                            // reads it once the dialog returns.
                            if (combo.getSelectedIndex() == -1)
                                throw new RuntimeException(); // Cancel
                        }
                    },
                    new AbstractAction(resourceBundle.getString("cancel")) {
                        // Cancel leaves the team and its plays as they were.
                        public void actionPerformed(ActionEvent actionEvent) {
                        }
                    },
                });
    }

    /**
     * Removes the team from the set, adds its UUID to the project's deletions, permanently removes
     * its node under "teams", and marks the project dirty. It then updates the library's team
     * filter and clears the team selection.
     */
    private static void deleteTeamImpl(LabelSet.Label team)
    {
        Project.getCurrent().getTeamSet().remove(team);
        Project.getCurrent().getDeletions().add(team.getUUID());
        Project.getCurrent().getDatatree().putDataTree("teams").removePermanently(team.getUUID());
        Project.getCurrent().setDirty(true);
        FastDrawController.currentPlayLibrary().updateTeamFilter();
        FastDrawController.currentPlayLibrary().selectTeam(null);
        // Once the current event is done, ask for a new team if none are left
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            // The check happens on the later event, so the new-team prompt appears only if no team
            // exists at that point.
            if (Project.getCurrent().getTeamSet().size() < 1)
                new NewTeamAction(resourceBundle.getString("you.have.deleted.all.teams.please.create.a.new.team")).exec();
        }});
    }
}
