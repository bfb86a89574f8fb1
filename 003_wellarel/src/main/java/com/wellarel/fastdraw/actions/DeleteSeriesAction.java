/*
 * Deletes a series label from the current project. deleteSeries first counts the plays that use
 * the label; if there are none it removes the label at once. Otherwise it asks the user to delete
 * those plays, move them to another series chosen in a second dialog, or cancel. deleteSeriesImpl
 * removes the label from the series set, records its UUID in the project's deletions, and drops it
 * from the "series" data tree. It then marks the project dirty, refreshes the play library's
 * series filter, and later prompts for a new series if none remain.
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
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DeleteSeriesAction extends Action {
  private static ResourceBundle resourceBundle =
    ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
  LabelSet.Label series;

  public DeleteSeriesAction(LabelSet.Label series) {
    this.series = series;
  }

  protected void doAction() {
    deleteSeries(series);
  }

  /**
   * Uses the series the play library treats as operable; with none it only shows an information
   * message, naming the sport's series word twice.
   */
  public static void deleteCurrentSeries() {
    LabelSet.Label theSeries = FastDrawController.currentPlayLibrary().getOperableSeries();
    if(theSeries == null) {
      JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
          MessageFormat.format(resourceBundle.getString("you.must.select.a.0.or.play.before.deleting.a.1"),
              SportModule.getCurrent().getSeriesText(), SportModule.getCurrent().getSeriesText()),
          Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
    } else {
      deleteSeries(theSeries);
    }
  }

  public static void deleteSeries(final LabelSet.Label series) {
    String seriesStr = series.toString();
    // Check for plays in series
    int count = 0;
    // Matches by identity (==), so only plays holding this same Label instance are counted.
    for(Play p : Project.getCurrent().getPlays()) {
      if(p.getSeries() == series)
        count++;
    }
    if(count == 0) {
      deleteSeriesImpl(series);
      return;
    }
    JOptionLinkPane.showOptionDialog(
        Commons.getAppFrame(),
        MessageFormat.format(resourceBundle.getString("you.have.chosen.to.delete.the"),
            SportModule.getCurrent().getSeriesText(), seriesStr, SportModule.getCurrent().getSeriesText(),
            count),
        Commons.getAppName(),
        null,
        new JSpacer(1, 1),
        new AbstractAction(resourceBundle.getString("delete.plays")) {
          public void actionPerformed(ActionEvent actionEvent) {
            // Delete those plays
            for(int i = Project.getCurrent().getPlays().size()-1;i>=0;--i) {
              Play p = (Play)Project.getCurrent().getPlays().get(i);
              if(p.getSeries() == series) {
                DeletePlaysAction.deleteSilently(p);
              }
            }
            deleteSeriesImpl(series);
          }
        },
        new AbstractAction(MessageFormat.format(
            resourceBundle.getString("move.plays.to.a.different"),SportModule.getCurrent().getSeriesText())) {
          public void actionPerformed(ActionEvent actionEvent) {
            // The move targets are every series in the project except the one being deleted.
            Vector seriess = Project.getCurrent().getSeriesSet().toVector();
            seriess.remove(series);
            // With no other series there is nothing to move to; treated like a cancel.
            if(seriess.isEmpty())
              throw new RuntimeException();
            final JComboBox combo = new JComboBox(seriess);
            // The first remaining series is preselected, so pressing OK without a choice moves the
            // plays there.
            combo.setSelectedIndex(0);
            JOptionLinkPane.showOptionDialog(Commons.getAppFrame(),
                null, Commons.getAppName(), null,
                new FlowPanel(1, 10, 0, new Object[]{
                    MessageFormat.format(resourceBundle.getString("change.0.to"),SportModule.getCurrent().getSeriesText()),
                    combo}),
                new AbstractAction(resourceBundle.getString("ok")) {
                  public void actionPerformed(ActionEvent actionEvent) {
                    for(Iterator i = Project.getCurrent().getPlays().iterator(); i.hasNext(); ) {
                      Play p = (Play)i.next();
                      if(p.getSeries() == series) {
                        // Each matching play is moved to the chosen series and marked modified
                        // before the old series is removed.
                        p.setSeries((LabelSet.Label)combo.getSelectedItem());
                        p.setModified();
                      }
                    }
                    deleteSeriesImpl(series);
                  }
                },
                new AbstractAction(resourceBundle.getString("cancel")) {
                  public void actionPerformed(ActionEvent actionEvent) {
                    // Setting the index to -1 is how the check after the dialog tells Cancel apart
                    // from OK.
                    combo.setSelectedIndex(-1);
                  }
                }
            );
            // Runs after the inner dialog returns; a cancel is turned into a RuntimeException, the
            // same as when no other series exists.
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

  private static void deleteSeriesImpl(final LabelSet.Label series) {
    Project.getCurrent().getSeriesSet().remove(series);

    // Besides removing the label from the set, its UUID goes into the project's deletions and out
    // of the "series" data tree.
    Project.getCurrent().deletions.add(series.getUUID());
    Project.getCurrent().getDatatree().putDataTree("series").removePermanently(series.getUUID());
    Project.getCurrent().setDirty(true);

    FastDrawController.currentPlayLibrary().updateSeriesFilter();
    // Clears the library's series selection so it no longer points at the removed label.
    FastDrawController.currentPlayLibrary().selectSeries(null);

    // Deferred so the empty check runs after the current dialog and event finish; with no series
    // left, NewSeriesAction asks the user to create one.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if(Project.getCurrent().getSeriesSet().size() < 1) {
          // No more series; create a new one
          new NewSeriesAction(
              MessageFormat.format(resourceBundle.getString("you.have.deleted.all.0.please.create.a.new.1"),
                  SportModule.getCurrent().getSeriesText(), SportModule.getCurrent().getSeriesText())).exec();
        }
      }
    });
  }
}
