/*
 * Builds a horizontal strip of image buttons that run bulk operations on the plays of the current
 * play library: delete, mirror or flip, clear, copy to a team, check and uncheck, change team,
 * change series, and, at a high enough license level, FastView windows. Most buttons return early
 * when no project is open. They then ask FastDrawController.currentPlayLibrary() for the plays to
 * act on, passing a localized operation label, and hand that list to an action object whose exec()
 * does the work. Popup menus are rebuilt on every click from the current project, so they reflect
 * its sport, teams and series at click time. All captions come from one shared resource bundle.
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
 * The whole toolbar is assembled in the constructor, which adds the buttons in the order they
 * appear on screen.
 */
public class PlayLibraryToolbar extends JPanel {
    /**
     * Loaded once when the class is initialized and shared by every toolbar instance; if the
     * bundle cannot be found, ResourceBundle.getBundle throws MissingResourceException and the
     * class fails to initialize.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playlibrary.ui.Playlibrary");

    /**
     * Holds the mirror button itself, because JPanel.add returns the component it was given; it is
     * public so code outside the panel can reach that one button.
     */
    public Component mirrorButton;

    public PlayLibraryToolbar() {
        super(new TopLayout(0, 2));
        this.setBackground(JTitledPanel.lighterBlue);
        add(new FlatImageButton(new ValueAction(resourceBundle.getString("delete.play.s"),
                Resources.createImageIcon("icons/deleteplay32.png")) {

            public void actionPerformed(ActionEvent actionEvent) {
                // Without an open project there is no library to act on, and returning here keeps
                // the later calls from running against a null project.
                if (Project.getCurrent() == null) {
                    return;
                }
                // prompt is true exactly when no play is checked in the library, and it is passed
                // to DeletePlaysAction together with the operable list.
                boolean prompt = !FastDrawController.currentPlayLibrary().arePlaysChecked();
                new DeletePlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("delete.plays")),
                        prompt).exec();
            }
        }, 3));

        mirrorButton = add(new FlatImageButton(new ValueAction(resourceBundle.getString("mirror.flip.play.s"),
                Resources.createImageIcon("icons/mirrorplay32.png")) {

            public void actionPerformed(ActionEvent actionEvent) {
                if (Project.getCurrent() == null) {
                    return;
                }
                // The menu is built per click so its entries follow the sport of the project open
                // at that moment: football gets flip and clear items per unit, and every other
                // sport gets the two mirror directions.
                JPopupMenu popup = new JPopupMenu();
                if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
                    popup.add(new ValueAction(resourceBundle.getString("Flip_Offense")) {
                        public void actionPerformed(ActionEvent e) {
                            new FlipFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(
                                    resourceBundle.getString("flip.offense")), Position.Unit.Offense).exec();
                        }
                    });
                    popup.add(new ValueAction(resourceBundle.getString("Flip_Defense")) {
                        public void actionPerformed(ActionEvent e) {
                            new FlipFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(
                                    resourceBundle.getString("flip.defense")), Position.Unit.Defense).exec();
                        }
                    });
                    // This item uses the FlipFootballPlaysAction constructor without a
                    // Position.Unit argument, unlike the offense and defense items above.
                    popup.add(new ValueAction(resourceBundle.getString("Flip_Vertical")) {
                        public void actionPerformed(ActionEvent e) {
                            new FlipFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(
                                    resourceBundle.getString("flip.vertical"))).exec();
                        }
                    });
                    popup.addSeparator();
                    // The clear items follow the same pattern as the flips but add a third unit,
                    // Position.Unit.Special_Teams.
                    popup.add(new ValueAction(resourceBundle.getString("Clear_Offense")) {
                        public void actionPerformed(ActionEvent e) {
                            new ClearFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(
                                    resourceBundle.getString("clear.offense")), Position.Unit.Offense).exec();
                        }
                    });
                    popup.add(new ValueAction(resourceBundle.getString("Clear_Defense")) {
                        public void actionPerformed(ActionEvent e) {
                            new ClearFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(
                                    resourceBundle.getString("clear.defense")), Position.Unit.Defense).exec();
                        }
                    });
                    popup.add(new ValueAction(resourceBundle.getString("Clear_Special_Teams")) {
                        public void actionPerformed(ActionEvent e) {
                            new ClearFootballPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(
                                    resourceBundle.getString("clear.special.teams")), Position.Unit.Special_Teams).exec();
                        }
                    });
                } else {
                    // The boolean given to MirrorPlaysAction selects the direction: true for side
                    // to side here, false for end to end below.
                    popup.add(new ValueAction(resourceBundle.getString("mirror.play.s.side.to.side")) {
                        public void actionPerformed(ActionEvent e) {
                            new MirrorPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("mirror.plays.side.to.side")),
                                    true).exec();
                        }
                    });
                    popup.add(new ValueAction(resourceBundle.getString("mirror.play.s.end.to.end")) {
                        public void actionPerformed(ActionEvent e) {
                            new MirrorPlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("mirror.plays.end.to.end")),
                                    false).exec();
                        }
                    });
                }
                // The event source is the clicked button, and showing the popup at x 0 and y equal
                // to the button's height places it directly under the button.
                JComponent button = (JComponent) actionEvent.getSource();
                popup.show(button, 0, button.getHeight());
            }
        }, 2));
        add(new FlatImageButton(new ValueAction(resourceBundle.getString("copy.play.s.to"),
                Resources.createImageIcon("icons/copyplay32.png")) {

            public void actionPerformed(ActionEvent actionEvent) {
                if (Project.getCurrent() == null) {
                    return;
                }
                // A NullPointerException thrown while building or showing the menu is caught and
                // ignored, so the click then ends without showing a popup.
                try {
                    JScrollPopupMenu popup = new JScrollPopupMenu();
                    // One menu entry per team label of the current project, in the order getLabels
                    // returns them; choosing an entry copies the operable plays to that team.
                    for (LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
                        popup.add(new ValueAction(team.toString()) {
                            public void actionPerformed(ActionEvent e) {
                                JCheckBox mirror =
                                        new JCheckBox(resourceBundle.getString("mirror.plays.side.to.side1"), false);
                                mirror.setVisible(true);
                                new CopyPlaysAction(FastDrawController.currentPlayLibrary()
                                        .getOperablePlayList(resourceBundle.getString("copy.plays1")),
                                        team, mirror.isSelected()).exec();
                            }
                        });
                    }
                    popup.addSeparator();
                    popup.add(new ValueAction(resourceBundle.getString("advanced.copy")) {
                        public void actionPerformed(ActionEvent e) {
                            List<Play> plays = FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("copy.plays1"));
                            // The advanced copy runs only when the operable list holds at least
                            // one play; with an empty list the click does nothing.
                            if (!plays.isEmpty()) {
                                new CopyPlaysAdvancedAction(plays, false).exec();
                            }
                        }
                    });
                    JComponent button = (JComponent) actionEvent.getSource();
                    popup.show(button, 0, button.getHeight());
                } catch (NullPointerException e) {
                }
            }
        }, 2));
        // Checking and unchecking act directly on the library, with no operable play list and no
        // action object.
        add(new FlatImageButton(new ValueAction(resourceBundle.getString("check.all.plays"),
                Resources.createImageIcon("icons/checkplay32.png")) {

            public void actionPerformed(ActionEvent actionEvent) {
                if (Project.getCurrent() == null) {
                    return;
                }
                // Checking goes through checkAllInFilter, while the uncheck button below calls
                // uncheckAll.
                FastDrawController.currentPlayLibrary().checkAllInFilter();
            }
        }, 2));
        add(new FlatImageButton(new ValueAction(resourceBundle.getString("uncheck.all.plays"),
                Resources.createImageIcon("icons/uncheckplay32.png")) {

            public void actionPerformed(ActionEvent actionEvent) {
                if (Project.getCurrent() == null) {
                    return;
                }
                FastDrawController.currentPlayLibrary().uncheckAll();
            }
        }, 1));
        add(new FlatImageButton(new ValueAction(resourceBundle.getString("change.team.to"),
                Resources.createImageIcon("icons/chgteam32.png")) {

            public void actionPerformed(ActionEvent actionEvent) {
                if (Project.getCurrent() == null) {
                    return;
                }
                try {
                    JPopupMenu popup = new JPopupMenu();
                    // The team is captured by the item's action, which uses it both as the
                    // argument of the change.team.to.0 label and as the target team of
                    // ChangeTeamAction.
                    for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
                        popup.add(new ValueAction(team.toString()) {
                            public void actionPerformed(ActionEvent e) {
                                new ChangeTeamAction(FastDrawController.currentPlayLibrary().getOperablePlayList(
                                        MessageFormat.format(resourceBundle.getString("change.team.to.0"), team)),
                                        team).exec();
                            }
                        });
                        // separate the first team from the rest
                        if (popup.getComponentCount() == 1) {
                            // After the first item is added the count is 1, so the separator goes
                            // in; it raises the count to 2 and each later item raises it further.
                            // With teams A, B and C the menu reads A, separator, B, C.
                            popup.addSeparator();
                        }
                    }
                    JComponent button = (JComponent) actionEvent.getSource();
                    popup.show(button, 0, button.getHeight());
                } catch (NullPointerException e) {
                }
            }
        }, 2));
        // The name passed here is null and getName supplies it instead, so the caption is
        // recomputed from the current sport module's series wording each time it is asked for.
        add(new FlatImageButton(new ValueAction(null, Resources.createImageIcon("icons/chgseries32.png")) {
            public String getName() {
                // For example, if getSeriesText() returns "Series", that text fills argument 0 of
                // the change.0.to pattern.
                return MessageFormat.format(resourceBundle.getString("change.0.to"), SportModule.getCurrent().getSeriesText());
            }

            public void actionPerformed(ActionEvent actionEvent) {
                if (Project.getCurrent() == null) {
                    return;
                }
                try {
                    JPopupMenu popup = new JPopupMenu();
                    for (final LabelSet.Label series : Project.getCurrent().getSeriesSet().getLabels()) {
                        popup.add(new ValueAction(series.toString()) {
                            public void actionPerformed(ActionEvent e) {
                                new ChangeSeriesAction(FastDrawController.currentPlayLibrary().getOperablePlayList(
                                        MessageFormat.format(resourceBundle.getString("change.0.to.1"), SportModule.getCurrent().getSeriesText(), series)),
                                        series).exec();
                            }
                        });
                    }
                    JComponent button = (JComponent) actionEvent.getSource();
                    popup.show(button, 0, button.getHeight());
                } catch (NullPointerException e) {
                }
            }
        }, 2));

        // The license is checked once, when the toolbar is built; this code does not add or remove
        // the button if the product level changes later.
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
            add(new FlatImageButton(new ValueAction(null, Resources.createImageIcon("icons/FastView_32.png")) {
                @Override
                public String getName() {
                    return resourceBundle.getString("fastview");
                }

                public void actionPerformed(ActionEvent actionEvent) {
                    if (Project.getCurrent() == null) {
                        return;
                    }
                    // The menu always starts with an open item and a close-all item, followed by
                    // one close item per open dialog that shows a play.
                    JPopupMenu popup = new JPopupMenu();
                    popup.add(new AbstractAction(resourceBundle.getString("open.new.fastview")) {
                        public void actionPerformed(ActionEvent e) {
                            // Constructing the dialog is queued to run after the current menu
                            // event has finished on the event dispatch thread.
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
                    // Dialogs whose getCurrentPlay() is null get no entry. Each other dialog's
                    // entry is captioned with its play's name through the close.0 pattern.
                    for (FastViewDialog dialog : FastViewDialog.getOpenDialogs()) {
                        // The loop variable is copied into a final local so that the anonymous
                        // action closes this particular dialog.
                        final FastViewDialog d = dialog;
                        if (dialog.getCurrentPlay() == null) continue;
                        popup.add(new AbstractAction(MessageFormat.format(resourceBundle.getString("close.0"), dialog.getCurrentPlay().getName())) {
                            public void actionPerformed(ActionEvent e) {
                                d.close();
                            }
                        });
                    }
                    // As with the other menus, the popup is shown directly below the clicked
                    // button.
                    JComponent button = (JComponent) actionEvent.getSource();
                    popup.show(button, 0, button.getHeight());
                }
            }, 2));
        }
    }

}
