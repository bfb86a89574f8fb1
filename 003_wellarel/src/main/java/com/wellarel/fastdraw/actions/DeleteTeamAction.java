/*
 * Deletes a team label from the current project, following the same flow as series deletion.
 * deleteTeam counts the plays on the team. With none it removes the team directly; otherwise it
 * offers to delete those plays, reassign them to another team, or cancel. deleteTeamImpl removes
 * the team from the team set, the project's deletions and the "teams" data tree, marks the project
 * dirty and refreshes the team filter. It then defers a prompt for a new team when none are left.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.play.DeletePlaysAction;
import com.wellarel.fastdraw.drawing.Play;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DeleteTeamAction extends Action {
  private static ResourceBundle resourceBundle =
    ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
  LabelSet.Label team;

  public DeleteTeamAction(LabelSet.Label team) {
    this.team = team;
  }

  protected void doAction() {
    deleteTeam(team);
  }

  /**
   * Falls back to an information message when the play library has no operable team.
   */
  public static void deleteCurrentTeam() {
    LabelSet.Label team = FastDrawController.currentPlayLibrary().getOperableTeam();
    if(team == null) {
      JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
          resourceBundle.getString("you.must.select.a.team.or.play.before.deleting.a.team"),
          Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
    } else {
      deleteTeam(team);
    }
  }

  public static void deleteTeam(final LabelSet.Label team) {
    String teamStr = team.toString();
    // Check for plays in team
    int count = 0;
    // Compares by identity, so only plays holding this exact Label instance count.
    for(Play p : Project.getCurrent().getPlays()) {
      if(p.getTeam() == team)
        count++;
    }
    if(count == 0) {
      deleteTeamImpl(team);
      return;
    }
    JOptionLinkPane.showOptionDialog(
        Commons.getAppFrame(),
        MessageFormat.format(resourceBundle.getString("you.have.chosen.to.delete.the.team"),
            teamStr, count),
        Commons.getAppName(),
        null,
        new JSpacer(1, 1),
        new AbstractAction(resourceBundle.getString("delete.plays")) {
          public void actionPerformed(ActionEvent actionEvent) {
            // Delete those plays
            for(int i = Project.getCurrent().getPlays().size()-1;i>=0;--i) {
              Play p = (Play)Project.getCurrent().getPlays().get(i);
              if(p.getTeam() == team) {
                DeletePlaysAction.deleteSilently(p);
              }
            }
            deleteTeamImpl(team);
          }
        },
        new AbstractAction(resourceBundle.getString("move.plays.to.a.different.team")) {
          public void actionPerformed(ActionEvent actionEvent) {
            // The other teams, with the one being deleted removed, are the reassignment targets.
            Vector teams = Project.getCurrent().getTeamSet().toVector();
            teams.remove(team);
            // The combo is built before the empty check; with no other team the RuntimeException
            // is thrown and the combo is never shown.
            final JComboBox combo = new JComboBox(teams);
            // With no other team there is nothing to move to; treated like a cancel.
            if(teams.isEmpty())
              throw new RuntimeException();
            combo.setSelectedIndex(0);
            JOptionLinkPane.showOptionDialog(Commons.getAppFrame(),
                null, Commons.getAppName(), null,
                new FlowPanel(1, 10, 0, new Object[]{
                    resourceBundle.getString("change.team.to"),
                    combo}),
                new AbstractAction(resourceBundle.getString("ok")) {
                  public void actionPerformed(ActionEvent actionEvent) {
                    for(Iterator i = Project.getCurrent().getPlays().iterator(); i.hasNext(); ) {
                      Play p = (Play)i.next();
                      if(p.getTeam() == team) {
                        // Every play on the deleted team is reassigned to the chosen team before
                        // the team itself is removed.
                        p.setTeam((LabelSet.Label)combo.getSelectedItem());
                      }
                    }
                    deleteTeamImpl(team);
                  }
                },
                new AbstractAction(resourceBundle.getString("cancel")) {
                  public void actionPerformed(ActionEvent actionEvent) {
                    // Index -1 marks a cancel for the check made after the dialog returns.
                    combo.setSelectedIndex(-1);
                  }
                }
            );
            // A cancelled reassignment becomes a RuntimeException, the same as having no other
            // team to move to.
            if(combo.getSelectedIndex() == -1) // Cancelled
              throw new RuntimeException();
          }
        },
        new AbstractAction(resourceBundle.getString("cancel")) {
          public void actionPerformed(ActionEvent actionEvent) {
          }
        }
    );
  }

  private static void deleteTeamImpl(final LabelSet.Label team) {
    Project.getCurrent().getTeamSet().remove(team);

    // The team's UUID is added to the project's deletions and removed from the "teams" data tree.
    Project.getCurrent().deletions.add(team.getUUID());
    Project.getCurrent().getDatatree().putDataTree("teams").removePermanently(team.getUUID());
    Project.getCurrent().setDirty(true);

    FastDrawController.currentPlayLibrary().updateTeamFilter();
    FastDrawController.currentPlayLibrary().selectTeam(null);

    // Runs after the current event, so the emptiness check sees the set after the removal; with no
    // team left, NewTeamAction prompts for a new one.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if(Project.getCurrent().getTeamSet().size() < 1) {
          // No more teams; create a new one
          new NewTeamAction(
              resourceBundle.getString("you.have.deleted.all.teams.please.create.a.new.team")).exec();
        }
      }
    });
  }
}
