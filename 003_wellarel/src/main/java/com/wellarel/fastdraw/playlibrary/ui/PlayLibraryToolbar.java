/*
 * Builds a strip of image buttons that act on plays in the current play library. A button's action
 * returns early when the license reports read-only or no project is current. Otherwise it asks the
 * library for its operable play list, passing a localized title, and hands that list to an action
 * object whose exec() does the work. Several buttons instead build a fresh popup menu on every
 * click, filled from the current project's team labels, series labels or open FastView dialogs,
 * and show it under the clicked button. The FastView button exists only if the license reached the
 * advanced product level when the toolbar was built.
 */
package com.wellarel.fastdraw.playlibrary.ui;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.JScrollPopupMenu;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.TopLayout;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.ChangeSeriesAction;
import com.wellarel.fastdraw.actions.ChangeTeamAction;
import com.wellarel.fastdraw.actions.play.ClearFootballPlaysAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAdvancedAction;
import com.wellarel.fastdraw.actions.play.DeletePlaysAction;
import com.wellarel.fastdraw.actions.play.FlipFootballPlaysAction;
import com.wellarel.fastdraw.actions.play.MirrorPlaysAction;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.fastview.FastViewDialog;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.FlatImageButton;
import com.wellarel.fastdraw.util.ValueAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 *
 * Toolbar buttons for the Play Library.
 *
 *
 */
public class PlayLibraryToolbar extends JPanel {

    /**
     * Loaded once, when the class initializes, and shared by every instance. All button labels,
     * menu labels and list titles come from it, so a missing key throws MissingResourceException,
     * either while the toolbar is being built or when a button is clicked.
     */
    private static ResourceBundle resourceBundle =  ResourceBundle.getBundle("com.wellarel.fastdraw.playlibrary.ui.Playlibrary");


    /**
     * Holds the component returned by add for the mirror/flip button. It is public, so code
     * outside this class can read it. It stays null until the constructor reaches that add call.
     */
    public Component mirrorButton;

    public PlayLibraryToolbar() {
        // Buttons appear in the order they are added below. The number passed with each
        // FlatImageButton is kept exactly as written.
        super(new TopLayout(0, 2));
        this.setBackground(JTitledPanel.lighterBlue);

        // Delete Play
        this.add(new FlatImageButton(new ValueAction(resourceBundle.getString("delete.play.s"), Resources.createImageIcon("icons/deleteplay32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
                // Check license.
                if (License.getInstance().isReadonly(true)) {
                    return;
                }
                // The project is checked only after the license, so a read-only license stops the
                // click even when no project is open.
                if (Project.getCurrent() == null) { return; }
                // The prompt flag is true only when no play in the library is checked. Checking
                // plays with the Check button therefore changes how the delete is requested.
                boolean prompt = !FastDrawController.currentPlayLibrary().arePlaysChecked();
                // The localized title passed to getOperablePlayList is the only way this toolbar
                // tells the library which operation the list is for.
                new DeletePlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("delete.plays")), prompt).exec();
            }
        }, 3));

        // Mirror/Flip Play
        mirrorButton = this.add(new FlatImageButton(new ValueAction(resourceBundle.getString("mirror.flip.play.s"), Resources.createImageIcon("icons/mirrorplay32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
                // Check license.
                if (License.getInstance().isReadonly(true)) { return; }
                if (Project.getCurrent() == null) { return; }
                // The menu is rebuilt on each click, so its entries always follow the sport of the
                // project that is current at that moment.
                JPopupMenu popup = new JPopupMenu();
                // Football gets six entries: three flips, then a separator, then three clears.
                // Every other sport gets only the two mirror entries.
                if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
                    // Flip offense.
                    popup.add(new ValueAction(resourceBundle.getString("Flip_Offense")) {
                        public void actionPerformed(ActionEvent e) {
                            new FlipFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("flip.offense")), Position.Unit.Offense).exec();
                        }
                    });
                    // Flip defense.
                    popup.add(new ValueAction(resourceBundle.getString("Flip_Defense")) {
                        public void actionPerformed(ActionEvent e) {
                            new FlipFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("flip.defense")), Position.Unit.Defense).exec();
                        }
                    });
                    // Flip vertical.
                    popup.add(new ValueAction(resourceBundle.getString("Flip_Vertical")) {
                        public void actionPerformed(ActionEvent e) {
                            // No Position.Unit is passed here, unlike the offense and defense
                            // flips, so a different FlipFootballPlaysAction constructor is used.
                            new FlipFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("flip.vertical"))).exec();
                        }
                    });
                    popup.addSeparator();
                    // Clear offense.
                    popup.add(new ValueAction(resourceBundle.getString("Clear_Offense")) {
                        public void actionPerformed(ActionEvent e) {
                            new ClearFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("clear.offense")), Position.Unit.Offense).exec();
                        }
                    });
                    // Clear defense.
                    popup.add(new ValueAction(resourceBundle.getString("Clear_Defense")) {
                        public void actionPerformed(ActionEvent e) {
                            new ClearFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("clear.defense")), Position.Unit.Defense).exec();
                        }
                    });
                    // Clear special teams.
                    popup.add(new ValueAction(resourceBundle.getString("Clear_Special_Teams")) {
                        public void actionPerformed(ActionEvent e) {
                            new ClearFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("clear.special.teams")), Position.Unit.Special_Teams).exec();
                        }
                    });
                } else {
                    // Mirror side-to-side.
                    popup.add(new ValueAction(resourceBundle.getString("mirror.play.s.side.to.side")) {
                        public void actionPerformed(ActionEvent e) {
                            // The boolean chooses the direction: true for side-to-side, false for
                            // end-to-end in the next entry, matching the two labels.
                            new MirrorPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("mirror.plays.side.to.side")), true).exec();
                        }
                    });
                    // Mirror end-to-end.
                    popup.add(new ValueAction(resourceBundle.getString("mirror.play.s.end.to.end")) {
                        public void actionPerformed(ActionEvent e) {
                            new MirrorPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("mirror.plays.end.to.end")), false).exec();
                        }
                    });
                }
                // Show mirror/flip popup menu.
                JComponent button = (JComponent)actionEvent.getSource();
                // Showing the menu at x 0 and y equal to the button height places its top-left
                // corner at the button's bottom-left edge. The cast assumes the event source is a
                // JComponent.
                popup.show(button, 0, button.getHeight());
            }
        }, 2));

        // Copy Play To
        this.add(new FlatImageButton(new ValueAction(resourceBundle.getString("copy.play.s.to"), Resources.createImageIcon("icons/copyplay32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
                // Check license.
                if (License.getInstance().isReadonly(true)) { return; }
                if (Project.getCurrent() == null) { return; }
                // Any NullPointerException raised while the menu is built or shown is caught and
                // ignored, so the click then ends with no menu and no message.
                try {
                    JScrollPopupMenu popup = new JScrollPopupMenu();
                    // One entry is added per team label, in the order the team set returns them.
                    // The loop variable is final, so each inner action keeps its own team.
                    for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
                        popup.add(new ValueAction(team.toString()) {
                            public void actionPerformed(ActionEvent e) {
                                JCheckBox mirror = new JCheckBox(resourceBundle.getString("mirror.plays.side.to.side1"), false);
                                mirror.setVisible(true);
                                // Copy plays to the team represented by this label.
                                new CopyPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("copy.plays1")), team, mirror.isSelected()).exec();
                            }
                        });
                    }
                    popup.addSeparator();
                    // Unlike the per-team entries, advanced copy runs only when the operable list
                    // is non-empty; an empty list makes the click do nothing.
                    popup.add(new ValueAction(resourceBundle.getString("advanced.copy")) {
                        public void actionPerformed(ActionEvent e) {
                            // It uses the same title key as the per-team copies, so the library
                            // sees both copy paths under one title.
                            List<Play> plays = FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("copy.plays1"));
                            if (!plays.isEmpty()) {
                                new CopyPlaysAdvancedAction(plays, false).exec();
                            }
                        }
                    });
                    JComponent button = (JComponent)actionEvent.getSource();
                    popup.show(button, 0, button.getHeight());
                } catch (NullPointerException e) { }
            }
        }, 2));

        // Check Plays
        this.add(new FlatImageButton(new ValueAction(resourceBundle.getString("check.all.plays"), Resources.createImageIcon("icons/checkplay32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
                if (License.getInstance().isReadonly(true))  {
                    return;
                }
                if (Project.getCurrent() == null) {
                    return;
                }
                // Checked plays are the ones that make the delete button skip its prompt, as
                // computed above.
                FastDrawController.currentPlayLibrary().checkAllInFilter();
            }
        }, 2));

        // Uncheck Plays
        this.add(new FlatImageButton(new ValueAction(resourceBundle.getString("uncheck.all.plays"), Resources.createImageIcon("icons/uncheckplay32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
                if (License.getInstance().isReadonly(true)) { return; }
                if (Project.getCurrent() == null) { return; }
                // Takes the same license and project guards as the Check button.
                FastDrawController.currentPlayLibrary().uncheckAll();
            }
        }, 1));

        // Change Team To
        this.add(new FlatImageButton(new ValueAction(resourceBundle.getString("change.team.to"), Resources.createImageIcon("icons/chgteam32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
                if (License.getInstance().isReadonly(true)) { return; }
                if (Project.getCurrent() == null) { return; }
                try {
                    JPopupMenu popup = new JPopupMenu();
                    // Team entries are listed as in the copy menu, but without the advanced entry
                    // at the end.
                    for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
                        popup.add(new ValueAction(team.toString()) {
                            public void actionPerformed(ActionEvent e) {
                                new ChangeTeamAction(FastDrawController.currentPlayLibrary().getOperablePlayList(
                                        MessageFormat.format( resourceBundle.getString("change.team.to.0"), team)), team).exec();
                            }
                        });

                        //place separator after the first label
                        if(popup.getComponentCount() == 1) {
                            // The count is 1 only after the first team's entry has been added.
                            // With teams A, B, C the menu reads A, separator, B, C. With a single
                            // team the menu ends with a separator.
                            popup.addSeparator();
                        }
                    }
                    JComponent button = (JComponent)actionEvent.getSource();
                    popup.show(button, 0, button.getHeight());
                } catch (NullPointerException e) { }
            }
        }, 2));

        // Change Series To
        this.add(new FlatImageButton(new ValueAction( null, Resources.createImageIcon("icons/chgseries32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
                if (License.getInstance().isReadonly(true)) { return; }
                if (Project.getCurrent() == null) { return; }
                try {
                    JPopupMenu popup = new JPopupMenu();
                    for (final LabelSet.Label series : Project.getCurrent().getSeriesSet().getLabels()) {
                        popup.add(new ValueAction(series.toString()) {
                            public void actionPerformed(ActionEvent e) {
                                new ChangeSeriesAction(FastDrawController.currentPlayLibrary().getOperablePlayList(
                                        MessageFormat.format( resourceBundle.getString("change.0.to.1"), SportModule.getCurrent().getSeriesText(), series)), series).exec();
                            }
                        });
                    }
                    JComponent button = (JComponent)actionEvent.getSource();
                    popup.show(button, 0, button.getHeight());
                } catch (NullPointerException e) { }
            }
            @Override
            public String getName() {
                // Because the label is built on each call from SportModule.getCurrent(), it
                // follows whichever sport module is current.
                return MessageFormat.format(resourceBundle.getString("change.0.to"), SportModule.getCurrent().getSeriesText());
            }
        }, 2));


        // FastView (Advanced+ only)
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
                this.add(new FlatImageButton(new ValueAction( null, Resources.createImageIcon("icons/FastView_32.png")) {
                    public void actionPerformed(ActionEvent actionEvent) {
                        // Unlike the other buttons, the project is checked before the license
                        // here, and isReadonly is called with no argument.
                        if (Project.getCurrent() == null) return;
                        if (License.getInstance().isReadonly()) return;
                        JPopupMenu popup = new JPopupMenu();
                        popup.add(new AbstractAction(resourceBundle.getString("open.new.fastview")) {
                            public void actionPerformed(ActionEvent e) {
                                // invokeLater defers building the dialog until the current event,
                                // the menu selection, has been handled.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        new FastViewDialog(FastDrawController.getUI().getFrame());
                                    }
                                });
                            }
                        });
                        popup.add(new AbstractAction(resourceBundle.getString("close.all.fastviews")) {
                            public void actionPerformed(ActionEvent e) {
                                FastViewDialog.closeAll();
                            }
                        });
                        // One close entry is added per open dialog that has a current play; a
                        // dialog with no play gets no entry of its own.
                        for (FastViewDialog dialog : FastViewDialog.getOpenDialogs()) {
                            // A final copy is needed so the anonymous action below can capture the
                            // dialog from this iteration.
                            final FastViewDialog d = dialog;
                            if (dialog.getCurrentPlay() == null)
                                continue;

                            // The play's name fills {0}, so two dialogs showing plays with the
                            // same name produce entries with the same label.
                            popup.add(new AbstractAction(MessageFormat.format(resourceBundle.getString("close.0"),dialog.getCurrentPlay().getName())) {
                                public void actionPerformed(ActionEvent e) {
                                    d.close();
                                }
                            });
                        }
                        JComponent button = (JComponent)actionEvent.getSource();
                        popup.show(button, 0, button.getHeight());
                    }

                    @Override
                    public String getName() {
                        // Overridden so that the null name given to the constructor is replaced by
                        // this localized label.
                        return resourceBundle.getString("fastview");
                    }
                }, 2));
        }
    }

}
