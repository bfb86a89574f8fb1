/*
 * Builds the play editor's toolbar as a row of flat image buttons, each wrapping a ValueAction
 * whose label comes from the Drawing resource bundle. Every toolbar button's handler first returns
 * quietly when the license reports read-only or no project is open, then works on whatever
 * FrameEditor is current at that moment rather than one fixed at construction. Some buttons act
 * directly, while others open a popup menu under the button whose entries do the work. The
 * copy-play and fast-add menus capture the editor and frame when the menu opens. The singleFrame
 * flag leaves out the frame-sequencing, frame clipboard, image, copy-play and fast-add buttons,
 * and fast add also needs the application sport to be basketball.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.JScrollPopupMenu;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.actions.frame.ClearFrameAction;
import com.wellarel.fastdraw.actions.frame.DeleteFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertAfterFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertBeforeFrameAction;
import com.wellarel.fastdraw.actions.play.CopyFrameImageToClipboardAction;
import com.wellarel.fastdraw.actions.play.CopyPlayImageToClipboardAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.stencil.FastColorAction;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.basketball.BasketballFastAddSource;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.football.court.FootballField;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.util.Clipboard;
import com.wellarel.fastdraw.util.FlatImageButton;
import com.wellarel.fastdraw.util.ValueAction;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A JPanel whose behavior is set up entirely in the constructor; apart from the shared bundle it
 * keeps only the button references declared below.
 */
public class PlayEditorToolbar extends JPanel {
   /**
    * Shared by every toolbar instance. Keys are resolved at construction for button labels and
    * again inside handlers for menu and dialog texts, so a missing key throws
    * MissingResourceException at whichever of those moments it is first looked up.
    */
   private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");
   /**
    * Public handles on some of the buttons, taken from Container.add's return value.
    * fastBuildButton stays null when singleFrame is true, and fastAddButton stays null when
    * singleFrame is true or the sport is not basketball; mirrorButton, giveBallButton and
    * fastColorButton are set in every case.
    */
   public Component fastBuildButton;
   public Component fastAddButton;
   public Component giveBallButton;
   public Component fastColorButton;
   public Component mirrorButton;

   /**
    * With singleFrame true the toolbar holds only mirror, clear frame, give ball, fast color and
    * the stencil delete, cut, copy and paste buttons; frame insertion and deletion, frame
    * clipboard, image copy, copy play, fast build and fast add are omitted.
    */
   public PlayEditorToolbar(boolean singleFrame) {
      // Left-aligned flow with a 2-pixel horizontal gap and no vertical gap, so buttons pack
      // tightly in declaration order and wrap to another row if the panel is narrower than the
      // buttons.
      super(new FlowLayout(FlowLayout.LEFT, 2, 0));
      setBackground(JTitledPanel.lighterBlue);
      setBorder(BorderFactory.createEtchedBorder());
      {
         if (!singleFrame) {
            // FastBuildAction gets the current editor's frame at click time; if no FrameEditor is
            // current, the click does nothing after passing the license and project checks.
            fastBuildButton = add(new FlatImageButton(new ValueAction(resourceBundle.getString("fastbuild"), Resources.createImageIcon("icons/fastbuild32.png")) {
               public void actionPerformed(ActionEvent actionEvent) {
                  // If read-only, then do nothing.
                  if (License.getInstance().isReadonly(true)) {
                     return;
                  }
                  // If there is not a current project,
                  // then do nothing.
                  if (Project.getCurrent() == null) {
                     return;
                  }
                  if (FrameEditor.getCurrent() != null) {
                     new FastBuildAction(FrameEditor.getCurrent().getFrame()).exec();
                  }
               }
            }, 2));
         }
         // The popup is rebuilt on every click and its entries are chosen from the current
         // project's sport at that moment, so opening a project of another sport changes the menu
         // without rebuilding the toolbar.
         mirrorButton = add(new FlatImageButton(new ValueAction(resourceBundle.getString("mirrors.flips"), Resources.createImageIcon("icons/mirrorframe32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
               // If read-only, then do nothing.
               if (License.getInstance().isReadonly(true)) {
                  return;
               }
               // If there is not a current project,
               // then do nothing.
               if (Project.getCurrent() == null) {
                  return;
               }
               JPopupMenu popup = new JPopupMenu();
               // Football gets unit-aware entries: flips of offense or defense only, a full-frame
               // flip, and clears of each unit.
               if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
                  popup.add(new ValueAction(resourceBundle.getString("flip.offense")) {
                     public void actionPerformed(ActionEvent e) {
                        FrameEditor frameEditor = FrameEditor.getCurrent();
                        Frame frame = frameEditor.getFrame();
                        // The selection is cleared before the frame is changed, so no stencil
                        // stays selected across a flip or a unit clear that may move or remove it.
                        frameEditor.setSelectedStencil(null);
                        FootballField.flipHorizontal(frame, Position.Unit.Offense);
                        frameEditor.repaint();
                     }
                  });
                  popup.add(new ValueAction(resourceBundle.getString("flip.defense")) {
                     public void actionPerformed(ActionEvent e) {
                        FrameEditor frameEditor = FrameEditor.getCurrent();
                        Frame frame = frameEditor.getFrame();
                        frameEditor.setSelectedStencil(null);
                        FootballField.flipHorizontal(frame, Position.Unit.Defense);
                        frameEditor.repaint();
                     }
                  });
                  popup.add(new ValueAction(resourceBundle.getString("flip.vertical")) {
                     public void actionPerformed(ActionEvent e) {
                        FrameEditor frameEditor = FrameEditor.getCurrent();
                        Frame frame = frameEditor.getFrame();
                        frameEditor.setSelectedStencil(null);
                        // Two transforms are applied in this order, a vertical flip and then a
                        // horizontal mirror of the whole frame; unlike the entries above, this one
                        // is not limited to one unit.
                        FootballField.flipVertical(frame);
                        FootballField.mirrorHorizontal(frame);
                        frameEditor.repaint();
                     }
                  });
                  // The separator divides the flip entries from the clear entries.
                  popup.addSeparator();
                  popup.add(new ValueAction(resourceBundle.getString("clear.offense")) {
                     public void actionPerformed(ActionEvent e) {
                        FrameEditor frameEditor = FrameEditor.getCurrent();
                        Frame frame = frameEditor.getFrame();
                        frameEditor.setSelectedStencil(null);
                        FootballField.clearUnit(frame, Position.Unit.Offense);
                        frameEditor.repaint();
                     }
                  });
                  popup.add(new ValueAction(resourceBundle.getString("clear.defense")) {
                     public void actionPerformed(ActionEvent e) {
                        FrameEditor frameEditor = FrameEditor.getCurrent();
                        Frame frame = frameEditor.getFrame();
                        frameEditor.setSelectedStencil(null);
                        FootballField.clearUnit(frame, Position.Unit.Defense);
                        frameEditor.repaint();
                     }
                  });
                  // Special teams has a clear entry but no matching flip entry.
                  popup.add(new ValueAction(resourceBundle.getString("clear.special.teams")) {
                     public void actionPerformed(ActionEvent e) {
                        FrameEditor frameEditor = FrameEditor.getCurrent();
                        Frame frame = frameEditor.getFrame();
                        frameEditor.setSelectedStencil(null);
                        FootballField.clearUnit(frame, Position.Unit.Special_Teams);
                        frameEditor.repaint();
                     }
                  });
               } else {
                  // For other sports the editor mirrors itself; if no FrameEditor is current, the
                  // NullPointerException is caught and choosing the entry does nothing.
                  popup.add(new ValueAction(resourceBundle.getString("mirror.frame.side.to.side")) {
                     public void actionPerformed(ActionEvent e) {
                        try {
                           FrameEditor frameEditor = FrameEditor.getCurrent();
                           frameEditor.mirrorHorizontal();
                        } catch (NullPointerException n) {
                        }
                     }
                  });
                  // Same pattern as side to side, using the editor's vertical mirror instead.
                  popup.add(new ValueAction(resourceBundle.getString("mirror.frame.end.to.end")) {
                     public void actionPerformed(ActionEvent e) {
                        try {
                           FrameEditor frameEditor = FrameEditor.getCurrent();
                           frameEditor.mirrorVertical();
                        } catch (NullPointerException n) {
                        }
                     }
                  });
               }
               // The event source is the pressed button; showing at (0, button height) puts the
               // menu's top-left corner at the button's bottom-left corner. The other popup
               // buttons below place their menus the same way.
               JComponent button = (JComponent) actionEvent.getSource();
               popup.show(button, 0, button.getHeight());
            }
         }, 2));
         // Clear frame is present in both single-frame and multi-frame mode; it acts only when a
         // FrameEditor is current.
         add(new FlatImageButton(new ValueAction(resourceBundle.getString("clear.frame"), Resources.createImageIcon("icons/clearframe32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
               // If read-only, then do nothing.
               if (License.getInstance().isReadonly(true)) {
                  return;
               }
               // If there is not a current project,
               // then do nothing.
               if (Project.getCurrent() == null) {
                  return;
               }
               if (FrameEditor.getCurrent() != null) {
                  new ClearFrameAction(FrameEditor.getCurrent().getFrame()).exec();
               }
            }
         }, 3));
         if (!singleFrame) {
            // From here until the end of this if block, the buttons work on the frame sequence of
            // a play, which is why single-frame mode skips them.
            add(new FlatImageButton(new ValueAction(resourceBundle.getString("delete.frame"), Resources.createImageIcon("icons/deleteframe32.png")) {
               public void actionPerformed(ActionEvent actionEvent) {
                  // If read-only, then do nothing.
                  if (License.getInstance().isReadonly(true)) {
                     return;
                  }
                  // If there is not a current project,
                  // then do nothing.
                  if (Project.getCurrent() == null) {
                     return;
                  }
                  if (FrameEditor.getCurrent() != null) {
                     // The frame handed to each frame action is read from the current editor at
                     // click time, so the same button acts on whichever frame the user last
                     // selected.
                     new DeleteFrameAction(FrameEditor.getCurrent().getFrame()).exec();
                  }
               }
            }, 2));
            add(new FlatImageButton(new ValueAction(resourceBundle.getString("insert.before.frame"), Resources.createImageIcon("icons/beforeframe32.png")) {
               public void actionPerformed(ActionEvent actionEvent) {
                  // If read-only, then do nothing.
                  if (License.getInstance().isReadonly(true)) {
                     return;
                  }
                  // If there is not a current project,
                  // then do nothing.
                  if (Project.getCurrent() == null) {
                     return;
                  }
                  if (FrameEditor.getCurrent() != null) {
                     new InsertBeforeFrameAction(FrameEditor.getCurrent().getFrame()).exec();
                  }
               }
            }, 2));
            add(new FlatImageButton(new ValueAction(resourceBundle.getString("insert.after.frame"), Resources.createImageIcon("icons/afterframe32.png")) {
               public void actionPerformed(ActionEvent actionEvent) {
                  // If read-only, then do nothing.
                  if (License.getInstance().isReadonly(true)) {
                     return;
                  }
                  // If there is not a current project,
                  // then do nothing.
                  if (Project.getCurrent() == null) {
                     return;
                  }
                  if (FrameEditor.getCurrent() != null) {
                     new InsertAfterFrameAction(FrameEditor.getCurrent().getFrame()).exec();
                  }
               }
            }, 2));
            // Copies the whole current frame to the application Clipboard; without a current
            // editor the NullPointerException from getFrame is caught and nothing is copied.
            add(new FlatImageButton(new ValueAction(resourceBundle.getString("copy.frame.to.clipboard"), Resources.createImageIcon("icons/copyframe32.png")) {
               public void actionPerformed(ActionEvent actionEvent) {
                  // If read-only, then do nothing.
                  if (License.getInstance().isReadonly(true)) {
                     return;
                  }
                  // If there is not a current project,
                  // then do nothing.
                  if (Project.getCurrent() == null) {
                     return;
                  }
                  try {
                     FrameEditor frameEditor = FrameEditor.getCurrent();
                     Frame frame = frameEditor.getFrame();
                     Clipboard.copy(frame);
                  } catch (NullPointerException e) {
                  }
               }
            }, 2));
            add(new FlatImageButton(new ValueAction(resourceBundle.getString("paste.frame.from.clipboard"), Resources.createImageIcon("icons/pasteframe32.png")) {
               public void actionPerformed(ActionEvent actionEvent) {
                  // If read-only, then do nothing.
                  if (License.getInstance().isReadonly(true)) {
                     return;
                  }
                  // If there is not a current project,
                  // then do nothing.
                  if (Project.getCurrent() == null) {
                     return;
                  }
                  try {
                     // Pasting needs a frame placed earlier by the copy-frame button; otherwise an
                     // information dialog explains this and nothing changes.
                     if (!Clipboard.hasFrame()) {
                        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("you.must.copy.a.frame"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                        return;
                     }
                     FrameEditor frameEditor = FrameEditor.getCurrent();
                     Frame frame = frameEditor.getFrame();
                     // The paste position passed is the current frame's index within its play, so
                     // the pasted frame is placed relative to the frame being edited.
                     Clipboard.pasteFrame(frame.getPlay(), frame.getPlay().indexOf(frame));
                     // After the paste the play is marked modified, the current play editor is
                     // refreshed, and the editor captured before the refresh is set as current
                     // again, so that later clicks still find it as the current editor.
                     frame.getPlay().setModified();
                     FastDrawController.currentPlayEditor().update();
                     FrameEditor.setCurrent(frameEditor);
                  } catch (NullPointerException e) {
                  }
               }
            }, 2));
            // The image button only opens a menu that offers either the whole play or just the
            // selected frame.
            add(new FlatImageButton(new ValueAction(resourceBundle.getString("copy.image.to.clipboard"), Resources.createImageIcon("icons/copyimage32.png")) {
               public void actionPerformed(ActionEvent actionEvent) {
                  // If read-only, then do nothing.
                  if (License.getInstance().isReadonly(true)) {
                     return;
                  }
                  // If there is not a current project,
                  // then do nothing.
                  if (Project.getCurrent() == null) {
                     return;
                  }
                  JPopupMenu popup = new JPopupMenu();
                  popup.add(new ValueAction(resourceBundle.getString("copy.image.of.play.to.clipboard")) {
                     public void actionPerformed(ActionEvent e) {
                        // The trial check is made when the menu entry is chosen, not when the
                        // toolbar is built, so the entry stays visible and shows a dialog instead.
                        if (License.getInstance().getProductLevel() == ProductLevel.TRIAL) {
                           JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                           return;
                        }
                        FrameEditor frameEditor = FrameEditor.getCurrent();
                        // A new RenderProperties built from the play editor's renderProps is
                        // handed to the action, rather than the editor's own object.
                        RenderProperties renderProperties = new RenderProperties(FastDrawController.currentPlayEditor().renderProps);
                        Frame frame = frameEditor.getFrame();
                        new CopyPlayImageToClipboardAction(frame.getPlay(), renderProperties).exec();
                     }
                  });
                  popup.add(new ValueAction(resourceBundle.getString("copy.image.of.selected.frame.to.clipboard")) {
                     public void actionPerformed(ActionEvent e) {
                        if (License.getInstance().getProductLevel() == ProductLevel.TRIAL) {
                           JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                           return;
                        }
                        // Same flow as the play image entry, but only the current frame is
                        // rendered.
                        FrameEditor frameEditor = FrameEditor.getCurrent();
                        Frame frame = frameEditor.getFrame();
                        RenderProperties renderProperties = new RenderProperties(FastDrawController.currentPlayEditor().renderProps);
                        new CopyFrameImageToClipboardAction(frame, renderProperties).exec();
                     }
                  });
                  JComponent button = (JComponent) actionEvent.getSource();
                  popup.show(button, 0, button.getHeight());
               }
            }, 1));
            // Spacers add a 4 by 4 gap between groups of related buttons.
            add(new JSpacer(4, 4));
            // Copy play offers the play's own team first, then each team in the project's team
            // set; choosing one hands the play and target team to CopyPlaysAction.copyPlay.
            add(new FlatImageButton(new ValueAction(resourceBundle.getString("copy.play.to"), Resources.createImageIcon("icons/copyplay32.png")) {
               public void actionPerformed(ActionEvent actionEvent) {
                  // If read-only, then do nothing.
                  if (License.getInstance().isReadonly(true)) {
                     return;
                  }
                  // If there is not a current project,
                  // then do nothing.
                  if (Project.getCurrent() == null) {
                     return;
                  }
                  try {
                     FrameEditor frameEditor = FrameEditor.getCurrent();
                     // The frame is captured when the menu opens, so the menu entries copy that
                     // frame's play even if another frame becomes current before one of them is
                     // chosen.
                     Frame frame = frameEditor.getFrame();
                     JScrollPopupMenu popup = new JScrollPopupMenu();
                     // The play's team is substituted into the "this.team" pattern with
                     // MessageFormat to label the first entry.
                     popup.add(new ValueAction(MessageFormat.format(resourceBundle.getString("this.team"), frame.getPlay().getTeam())) {
                        public void actionPerformed(ActionEvent e) {
                           CopyPlaysAction.copyPlay(frame.getPlay(), frame.getPlay().getTeam());
                        }
                     });
                     // Each label in the project's team set gets its own entry, including the
                     // play's own team if it is in the set, so that team may appear twice.
                     for (LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
                        popup.add(new ValueAction(team.toString()) {
                           public void actionPerformed(ActionEvent e) {
                              CopyPlaysAction.copyPlay(frame.getPlay(), team);
                           }
                        });
                        // The check runs after each team entry is added; with the "this team"
                        // entry first, the count first reaches two right after the first team
                        // label, and the separator goes there.
                        if (popup.getMenuComponentCount() == 2) {
                           popup.addSeparator();
                        }
                     }
                     JComponent button = (JComponent) actionEvent.getSource();
                     popup.show(button, 0, button.getHeight());
                  } catch (NullPointerException e) {
                  }
               }
            }, 3));
            add(new JSpacer(4, 4));
            // If basketball,
            if (Commons.getSport() == Sport.BASKETBALL) {
               fastAddButton = add(new FlatImageButton(new ValueAction(resourceBundle.getString("fast.add"), Resources.createImageIcon("icons/fastadd32.png")) {
                  public void actionPerformed(ActionEvent actionEvent) {
                     // If read-only, then do nothing.
                     if (License.getInstance().isReadonly(true)) {
                        return;
                     }
                     // If there is not a current project,
                     // then do nothing.
                     if (Project.getCurrent() == null) {
                        return;
                     }
                     try {
                        FrameEditor frameEditor = FrameEditor.getCurrent();
                        Frame frame = frameEditor.getFrame();
                        JPopupMenu popup = new JPopupMenu();
                        // Shortcut message format.
                        MessageFormat mf;
                        // One menu entry is built for each of the five players, labeled by the
                        // number the player stencil shows for that player.
                        int totalPlayers = 5;
                        // Iterate through all possible players with the ball.
                        for (int i = 1; i <= totalPlayers; i++) {
                           // A final copy of the loop counter is needed so each anonymous action
                           // captures its own player number; for example, the third entry always
                           // passes 3.
                           final int playerWithBall = i;
                           mf = new MessageFormat(resourceBundle.getString("player.0.ball"));
                           popup.add(new JMenuItem(new ValueAction(mf.format(new Object[]{BasketballFastAddSource.getPlayerStencilText(playerWithBall)})) {
                              public void actionPerformed(ActionEvent e) {
                                 // Get the right positions after the player with the ball.
                                 ArrayList<Stencil> players = FrameEditorPopupMenu.getFastAddPlayerPositions((BasketballCourt) frame.getCourt(), playerWithBall);
                                 // All new player stencils are added to the captured frame at
                                 // once, then the play is marked modified and the editor
                                 // repainted.
                                 frame.addAll(players);
                                 frame.getPlay().setModified();
                                 frameEditor.repaint();
                                 // Set the edit mode to match the fast motion state.
                                 if (License.getInstance().getProductLevel() == ProductLevel.ADVANCED) {
                                    if (frameEditor.getPlayComponent().getPlayEditor().getFastMotionPanel().getHandler().isFastMotionEnabled()) {
                                       frameEditor.getPlayComponent().setMode(PlayComponent.EditMode.FAST_MOTION);
                                    } else {
                                       frameEditor.getPlayComponent().setMode(PlayComponent.EditMode.GENERAL);
                                    }
                                 }
                              }
                           }));
                        }
                        // The last entry opens the fast-add customization dialog instead of adding
                        // players.
                        popup.add(new JMenuItem(new ValueAction(resourceBundle.getString("customize")) {
                           public void actionPerformed(ActionEvent e) {
                              frameEditor.getPlayComponent().getPlayEditor().getFastAddComponent().showCustomizeFastAddDialog();
                           }
                        }));
                        JComponent button = (JComponent) actionEvent.getSource();
                        popup.show(button, 0, button.getHeight());
                     } catch (NullPointerException e) {
                     }
                  }
               }, 3));
            }
         }
         // Give ball is present in both single-frame and multi-frame mode.
         giveBallButton = add(new FlatImageButton(new ValueAction(resourceBundle.getString("give.player.the.ball"), Resources.createImageIcon("icons/giveplayer32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
               // If read-only, then do nothing.
               if (License.getInstance().isReadonly(true)) {
                  return;
               }
               // If there is not a current project,
               // then do nothing.
               if (Project.getCurrent() == null) {
                  return;
               }
               try {
                  FrameEditor frameEditor = FrameEditor.getCurrent();
                  Frame frame = frameEditor.getFrame();
                  Stencil selection = frameEditor.getSelectedStencil();
                  // The selection must be a single stencil for which isPlayerWithoutBall is true;
                  // otherwise, including when nothing is selected, a dialog asks for such a player
                  // and nothing changes.
                  if ((selection == null) || (!selection.isPlayerWithoutBall())) {
                     JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.a.player.without.the.ball"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                     return;
                  }
                  // The cast to PlayerStencil follows the check above; after the ball is given the
                  // selection is cleared.
                  FastBuildAction.givePlayerTheBall((PlayerStencil) selection, frame);
                  frameEditor.setSelectedStencil(null);
               } catch (NullPointerException e) {
               }
            }
         }, 1));
         add(new JSpacer(4, 4));
         fastColorButton = add(new FlatImageButton(new ValueAction(resourceBundle.getString("fastcolors.for.selected.stencil"), Resources.createImageIcon("icons/chgstencil32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
               // If read-only, then do nothing.
               if (License.getInstance().isReadonly(true)) {
                  return;
               }
               // If there is not a current project,
               // then do nothing.
               if (Project.getCurrent() == null) {
                  return;
               }
               // FastColorAction is built without a frame or stencil argument and is run after the
               // same license and project checks.
               new FastColorAction().exec();
            }
         }, 3));
         add(new FlatImageButton(new ValueAction(resourceBundle.getString("delete.selected.stencil"), Resources.createImageIcon("icons/deletestencil32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
               // If read-only, then do nothing.
               if (License.getInstance().isReadonly(true)) {
                  return;
               }
               // If there is not a current project,
               // then do nothing.
               if (Project.getCurrent() == null) {
                  return;
               }
               // deleteSelectedStencils returns false when there was nothing to delete, which is
               // the only case that shows the dialog.
               if (!FrameEditor.getCurrent().deleteSelectedStencils()) {
                  JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("nothing.selected.to.delete"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
               }
            }
         }, 2));
         add(new FlatImageButton(new ValueAction(resourceBundle.getString("cut.selected.stencil"), Resources.createImageIcon("icons/cutstencil32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
               // If read-only, then do nothing.
               if (License.getInstance().isReadonly(true)) {
                  return;
               }
               // If there is not a current project,
               // then do nothing.
               if (Project.getCurrent() == null) {
                  return;
               }
               FrameEditor frameEditor = FrameEditor.getCurrent();
               // Cut needs at least one selected stencil; an empty array brings up a dialog and
               // leaves the frame unchanged.
               Stencil[] selection = frameEditor.getSelectedStencils();
               if (selection.length == 0) {
                  JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.a.stencil"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                  return;
               }
               // The stencils are copied to the Clipboard before they are deleted, so the
               // clipboard gets the selection while it is still in the frame.
               Clipboard.copy(selection);
               frameEditor.deleteSelectedStencils();
            }
         }, 2));
         add(new FlatImageButton(new ValueAction(resourceBundle.getString("copy.selected.stencil"), Resources.createImageIcon("icons/copystencil32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
               // If read-only, then do nothing.
               if (License.getInstance().isReadonly(true)) {
                  return;
               }
               // If there is not a current project,
               // then do nothing.
               if (Project.getCurrent() == null) {
                  return;
               }
               FrameEditor frameEditor = FrameEditor.getCurrent();
               // Copy uses the same empty-selection check as cut but leaves the frame unchanged.
               Stencil[] selection = frameEditor.getSelectedStencils();
               if (selection.length == 0) {
                  JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.a.stencil"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                  return;
               }
               Clipboard.copy(selection);
            }
         }, 2));
         add(new FlatImageButton(new ValueAction(resourceBundle.getString("paste.stencil"), Resources.createImageIcon("icons/pastestencil32.png")) {
            public void actionPerformed(ActionEvent actionEvent) {
               // If read-only, then do nothing.
               if (License.getInstance().isReadonly(true)) {
                  return;
               }
               // If there is not a current project,
               // then do nothing.
               if (Project.getCurrent() == null) {
                  return;
               }
               // Pasting needs stencils placed earlier by cut or copy; a frame copied with the
               // copy-frame button does not count.
               if (!Clipboard.hasStencils()) {
                  JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("you.must.copy.stencils.to.the.clipboard.before.pasting"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                  return;
               }
               FrameEditor frameEditor = FrameEditor.getCurrent();
               Frame frame = frameEditor.getFrame();
               // Stencils are pasted into the current frame, then the play is marked modified and
               // the editor repainted so they show at once.
               Clipboard.pasteStencils(frame);
               frame.getPlay().setModified();
               frameEditor.repaint();
            }
         }, 1));
      }
   }
}
