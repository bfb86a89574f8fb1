/*
 * Deletes a series label from the current project and first settles what happens to the plays
 * still assigned to it. deleteSeries counts those plays and deletes the series at once if there
 * are none. Otherwise a dialog offers three choices: delete the plays, move them to another series
 * chosen in a combo box, or cancel. Every path that removes the series ends in deleteSeriesImpl,
 * which also asks for a new series after the current event if none remain.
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
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Allows you to delete the current series, or another series.
 */
public class DeleteSeriesAction extends Action
{
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");

    LabelSet.Label series;

    public DeleteSeriesAction(LabelSet.Label series)
    {
        this.series = series;
    }

    protected void doAction()
    {
        deleteSeries(series);
    }

    /**
     * Acts on the series the play library reports as operable. When that is null it only shows a
     * message, with the sport's series word filled into both placeholders.
     */
    public static void deleteCurrentSeries()
    {
        LabelSet.Label series = FastDrawController.currentPlayLibrary().getOperableSeries();
        if (series == null)
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("you.must.select.a.0.or.play.before.deleting.a.1"), SportModule.getCurrent().getSeriesText(), SportModule.getCurrent().getSeriesText()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        else
            deleteSeries(series);
    }

    public static void deleteSeries(final LabelSet.Label series)
    {
        final String label = series.toString();

        int count = 0;
        // Plays match by reference (==), so only plays holding this exact Label object are
        // counted.
        for (Play p : Project.getCurrent().getPlays())
        {
            if (p.getSeries() == series)
                count++;
        }
        if (count == 0)
        {
            deleteSeriesImpl(series);
            return;
        }
        // The message arguments are the series word, the series name, the series word again and
        // the count, so 4 matching plays pass 4 as the last argument.
        JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("you.have.chosen.to.delete.the"), SportModule.getCurrent().getSeriesText(), label, SportModule.getCurrent().getSeriesText(), count),
                2,
                new AbstractAction[] {
                    new AbstractAction(resourceBundle.getString("delete.plays")) {
                        public void actionPerformed(ActionEvent actionEvent) {
                            // Iterating from the last index down keeps the lower, not yet visited
                            // indices unchanged if deleteSilently removes the play from this list.
                            for (int i = Project.getCurrent().getPlays().size() - 1; i >= 0; i--)
                            {
                                Play p = Project.getCurrent().getPlays().get(i);
                                if (p.getSeries() == series)
                                    DeletePlaysAction.deleteSilently(p);
                            }
                            deleteSeriesImpl(series);
                        }
                    },
                    new AbstractAction(MessageFormat.format(resourceBundle.getString("move.plays.to.a.different"), SportModule.getCurrent().getSeriesText())) {
                        public void actionPerformed(ActionEvent actionEvent) {
                            // The candidates are all series except the one being deleted;
                            // Vector.remove(Object) finds that one with equals.
                            Vector seriess = Project.getCurrent().getSeriesSet().toVector();
                            seriess.remove(series);
                            final JComboBox combo = new JComboBox(seriess);
                            // With no other series there is nothing to move to; treated like a
                            // cancel.
                            if (seriess.isEmpty())
                                throw new RuntimeException(); // Cancel
                            // Preselects the first remaining series so that OK always has a
                            // target.
                            combo.setSelectedIndex(0);
                            JOptionLinkPane.showOptionDialog(
                                    Commons.getAppFrame(), null, Commons.getAppName(),
                                    null,
                                    new FlowPanel(
                                        1, 10, 0,
                                        MessageFormat.format(resourceBundle.getString("change.0.to"), SportModule.getCurrent().getSeriesText()), combo
                                    ),
                                    1,
                                    new AbstractAction[] {
                                        new AbstractAction(resourceBundle.getString("ok")){ public void actionPerformed(ActionEvent e) {
                                            // Runs only from OK. It moves each play still holding
                                            // the deleted series to the combo's choice, then
                                            // deletes the series.
                                            for (Play p : Project.getCurrent().getPlays())
                                            {
                                                if (p.getSeries() == series)
                                                {
                                                    p.setSeries((LabelSet.Label)combo.getSelectedItem());
                                                    p.setModified();
                                                }
                                            }
                                            deleteSeriesImpl(series);
                                        }},
                                        new AbstractAction(resourceBundle.getString("cancel")){ public void actionPerformed(ActionEvent e) { combo.setSelectedIndex(-1); }},
                                    });
                            // The inner Cancel signals itself by clearing the combo selection to
                            // -1, which is read here after that dialog returns.
                            if (combo.getSelectedIndex() == -1)
                                throw new RuntimeException(); // Cancel
                        }
                    },
                    new AbstractAction(resourceBundle.getString("cancel")) {
                        // This Cancel leaves the series and its plays untouched.
                        public void actionPerformed(ActionEvent actionEvent) {
                        }
                    },
                });
    }

    /**
     * Removes the series from the set, records its UUID in the project's deletions, removes its
     * node permanently from the "series" data tree, and marks the project dirty. It then refreshes
     * the library's series filter and clears the series selection.
     */
    private static void deleteSeriesImpl(LabelSet.Label series)
    {
        Project.getCurrent().getSeriesSet().remove(series);
        Project.getCurrent().getDeletions().add(series.getUUID());
        Project.getCurrent().getDatatree().putDataTree("series").removePermanently(series.getUUID());
        Project.getCurrent().setDirty(true);
        FastDrawController.currentPlayLibrary().updateSeriesFilter();
        FastDrawController.currentPlayLibrary().selectSeries(null);
        // Once the current event is done, ask for a new series if none are left
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            // The emptiness test runs on the later event, so the prompt appears only if the set is
            // still empty by then.
            if (Project.getCurrent().getSeriesSet().size() < 1)
                new NewSeriesAction(MessageFormat.format(resourceBundle.getString("you.have.deleted.all.0.please.create.a.new.1"), SportModule.getCurrent().getSeriesText(), SportModule.getCurrent().getSeriesText())).exec();
        }});
    }
}
