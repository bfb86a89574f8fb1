/*
 * Builds a left-aligned strip of flat image buttons whose actions edit the frame in the current
 * frame editor. The sport module's sport and feature flags, and the singleFrame constructor flag,
 * decide which buttons are added. Each action returns at once when no project is current, then
 * reaches the frame through FrameEditor.getCurrent(). The mirror and fast-add buttons open a popup
 * menu under the pressed button; the others run one command directly. Most buttons are also kept
 * in public fields, and a field stays null when its button is not added.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.actions.stencil.FastColorAction;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.BasketballFastAddSource;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.football.court.FootballField;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.util.FlatImageButton;
import com.wellarel.fastdraw.util.ValueAction;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Toolbar panel with the play editing buttons.
 */

public class PlayEditorToolbar extends JPanel
{
	/**
	 * Shared by every toolbar instance. Keys are looked up when the toolbar is built and again
	 * each time a popup menu is opened.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");

	/**
	 * Fetched once per toolbar at construction; its sport and flags are read only in the
	 * constructor, so the set of buttons is fixed for this toolbar's lifetime.
	 */
	private final SportModule sportModule = Commons.getInstance(SportModule.class);

	/**
	 * Null when singleFrame is true or the sport module reports that fast build is not used.
	 */
	public Component fastBuildButton;
	/**
	 * Set only for basketball and only when singleFrame is false.
	 */
	public Component fastAddButton;
	/**
	 * Set only when the sport module uses ball possession.
	 */
	public Component giveBallButton;
	/**
	 * The ball-possession check guards only the give-ball statement, so this button and the spacer
	 * after it are added for every sport.
	 */
	public Component fastColorButton;
	/**
	 * Set only when the sport is football.
	 */
	public Component mirrorButton;

	/**
	 * Creates the toolbar and its buttons.
	 */
	public PlayEditorToolbar(boolean singleFrame)
	{
		// Left-aligned flow with a 2-pixel horizontal gap and no vertical gap between buttons.
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setBackground(JTitledPanel.lighterBlue);

		//  Add Mirrors.
		if (sportModule.getSport() == Sport.FOOTBALL)
			mirrorButton = add(new FlatImageButton( new ValueAction(resourceBundle.getString("mirrors.flips"), Resources.createImageIcon("icons/mirrorframe32.png") )
			{
				// The popup and its items are created fresh on each click, so labels are read from
				// the bundle at click time.
				@Override
				public void actionPerformed(ActionEvent actionEvent)
				{
					if (Project.getCurrent() == null)
						return;

					JPopupMenu popup = new JPopupMenu();

					// Each flip or clear item first clears the selection, then changes the frame,
					// then repaints, so that no stencil stays selected while it is moved or
					// removed.
					popup.add(new ValueAction(resourceBundle.getString("flip.offense"))
					{
						public void actionPerformed(ActionEvent e)
						{
							FrameEditor frameEditor = FrameEditor.getCurrent();
							Frame frame = frameEditor.getFrame();
							frameEditor.setSelectedStencil(null);
							FootballField.flipHorizontal(frame, Position.Unit.Offense);
							frameEditor.repaint();
						}
					});
					popup.add(new ValueAction(resourceBundle.getString("flip.defense"))
					{
						public void actionPerformed(ActionEvent e)
						{
							FrameEditor frameEditor = FrameEditor.getCurrent();
							Frame frame = frameEditor.getFrame();
							frameEditor.setSelectedStencil(null);
							FootballField.flipHorizontal(frame, Position.Unit.Defense);
							frameEditor.repaint();
						}
					});
					// This item runs two field operations in order on the same frame:
					// flipVertical, then mirrorHorizontal.
					popup.add(new ValueAction(resourceBundle.getString("flip.vertical"))
					{
						public void actionPerformed(ActionEvent e)
						{
							FrameEditor frameEditor = FrameEditor.getCurrent();
							Frame frame = frameEditor.getFrame();
							frameEditor.setSelectedStencil(null);
							FootballField.flipVertical(frame);
							FootballField.mirrorHorizontal(frame);
							frameEditor.repaint();
						}
					});
					// Separates the three flip items from the three clear items.
					popup.addSeparator();
					popup.add(new ValueAction(resourceBundle.getString("clear.offense"))
					{
						public void actionPerformed(ActionEvent e)
						{
							FrameEditor frameEditor = FrameEditor.getCurrent();
							Frame frame = frameEditor.getFrame();
							frameEditor.setSelectedStencil(null);
							FootballField.clearUnit(frame, Position.Unit.Offense);
							frameEditor.repaint();
						}
					});
					popup.add(new ValueAction(resourceBundle.getString("clear.defense"))
					{
						public void actionPerformed(ActionEvent e)
						{
							FrameEditor frameEditor = FrameEditor.getCurrent();
							Frame frame = frameEditor.getFrame();
							frameEditor.setSelectedStencil(null);
							FootballField.clearUnit(frame, Position.Unit.Defense);
							frameEditor.repaint();
						}
					});
					popup.add(new ValueAction(resourceBundle.getString("clear.special.teams"))
					{
						public void actionPerformed(ActionEvent e)
						{
							FrameEditor frameEditor = FrameEditor.getCurrent();
							Frame frame = frameEditor.getFrame();
							frameEditor.setSelectedStencil(null);
							FootballField.clearUnit(frame, Position.Unit.Special_Teams);
							frameEditor.repaint();
						}
					});

					// The event source is the pressed toolbar button. The menu is shown at x 0 and
					// y equal to the button height, which places its top-left corner at the
					// button's lower-left corner.
					JComponent button = (JComponent)actionEvent.getSource();
					popup.show(button, 0, button.getHeight());

				}
			}, 2 ));

		// Fast-add and fast-build are offered only when singleFrame is false; the give-ball,
		// fast-color and undo buttons are added in either case.
		if (!singleFrame)
		{
			// Create the basketball fast-add button, which pops up a menu of player choices for the possession of the ball.
			if (sportModule.getSport() == Sport.BASKETBALL)
				fastAddButton = add(new FlatImageButton( new ValueAction(resourceBundle.getString("fast.add"), Resources.createImageIcon("icons/fastadd32.png") )
				{
					@Override
					public void actionPerformed(ActionEvent actionEvent)
					{
						if (Project.getCurrent() == null)
							return;

						// A NullPointerException raised while building the menu ends the click
						// with no menu shown. For example, this happens when there is no current
						// frame editor.
						try
						{
							// Editor and frame are captured when the menu opens, so a later choice
							// acts on this frame even if another frame becomes current first.
							final FrameEditor frameEditor = FrameEditor.getCurrent();
							final Frame frame = frameEditor.getFrame();

							JPopupMenu popup = new JPopupMenu();
							// Five entries are created, numbered 1 to 5. Each entry gives the ball
							// to that player number.
							int totalPlayers = 5;
							for ( int i = 1; i <= totalPlayers; i++ )
							{
								// A fresh final copy of the loop counter is taken for each
								// iteration, so entry 3 keeps the value 3 rather than the loop's
								// final value.
								final int playerWithBall = i;
								popup.add(new JMenuItem(new ValueAction(MessageFormat.format(resourceBundle.getString("player.0.ball"), BasketballFastAddSource.getPlayerStencilText(playerWithBall)))
								{
									public void actionPerformed(ActionEvent e)
									{
										// Positions for the chosen ball holder come from the
										// frame's court, cast to BasketballCourt. All returned
										// stencils are added at once, and the play is marked
										// modified.
										ArrayList<Stencil> players = FrameEditorPopupMenu.getFastAddPlayerPositions((BasketballCourt)frame.getCourt(), playerWithBall);
										frame.addAll(players);
										frame.getPlay().setModified();
										frameEditor.repaint();
										// The edit mode is switched only at the ADVANCED product
										// level. It becomes FAST_MOTION when the fast-motion
										// handler is enabled, and GENERAL otherwise.
										if (License.getInstance().getProductLevel() == ProductLevel.ADVANCED)
										{
											if (frameEditor.getPlayComponent().getPlayEditor().getFastMotionPanel().getHandler().isFastMotionEnabled())
												frameEditor.getPlayComponent().setMode(PlayComponent.EditMode.FAST_MOTION);
											else
												frameEditor.getPlayComponent().setMode(PlayComponent.EditMode.GENERAL);
										}
									}
								}));
							}
							// Last entry. It opens the play editor's fast-add customize dialog
							// when that component exists, and otherwise the dialog of the
							// FastAddSource registered in Commons.
							popup.add(new JMenuItem(new ValueAction(resourceBundle.getString("customize"))
							{
								public void actionPerformed(ActionEvent e)
								{
									if (frameEditor.getPlayComponent().getPlayEditor().getFastAddComponent() != null)
										frameEditor.getPlayComponent().getPlayEditor().getFastAddComponent().showCustomizeFastAddDialog();
									else
									{
										FastAddSource source =  Commons.getInstance(FastAddSource.class);
										source.showCustomizeDialog();
									}
								}
							}));
							JComponent button = (JComponent)actionEvent.getSource();
							popup.show(button, 0, button.getHeight());
						}
						catch (NullPointerException e) { }
					}
				}, 3 ));

			// Added only when the sport module reports fast build as used.
			if (sportModule.isFastBuildUsed())
			{
				//  Add the fast-build button.
				fastBuildButton = add(new FlatImageButton( new ValueAction(resourceBundle.getString("fastbuild"), Resources.createImageIcon("icons/fastbuild32.png") )
				{
					@Override
					public void actionPerformed(ActionEvent actionEvent)
					{
						if (Project.getCurrent() == null)
							return;

						// When there is no current frame editor, the click does nothing.
						if (FrameEditor.getCurrent() != null)
							new FastBuildAction(FrameEditor.getCurrent().getFrame()).exec();
					}
				}, 2 ));
			}
		}

		// Give a player the ball.
		if (sportModule.isBallPossessionUsed())
			giveBallButton = add(new FlatImageButton(new ValueAction(resourceBundle.getString("give.player.the.ball"), Resources.createImageIcon("icons/giveplayer32.png")) {
					public void actionPerformed(ActionEvent actionEvent) {
						if (Project.getCurrent() == null)
							return;

						try
						{
							// As in fast-add, a NullPointerException in this block ends the click
							// silently.
							FrameEditor frameEditor = FrameEditor.getCurrent();
							Frame frame = frameEditor.getFrame();

							Stencil selection = frameEditor.getSelectedStencil();
							// Proceeds only when the selection is a player who does not hold the
							// ball. No selection, a non-player, or a player who already has the
							// ball all show the information message instead.
							if (selection == null || !selection.isPlayerWithoutBall())
							{
								JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.a.player.without.the.ball"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
								return;
							}

							FastBuildAction.givePlayerTheBall(( PlayerStencil ) selection, frame);
							// Selection is cleared after the ball is handed over.
							frameEditor.setSelectedStencil(null);
						}
						catch (NullPointerException e) { }
					}
				}, 1));


			// Assign fast-colors to selected stencil(s) on the frame.
			fastColorButton =  add(new FlatImageButton( new ValueAction(resourceBundle.getString("fastcolors.for.selected.stencil"), Resources.createImageIcon("icons/change_color.png") )
			{
				@Override
				public void actionPerformed(ActionEvent actionEvent)
				{
					if (Project.getCurrent() == null)
						return;

					// A new FastColorAction runs on each click; it takes no frame or selection
					// argument here.
					new FastColorAction().exec();
				}
			}, 3 ));

			// A 4 by 4 spacer sets the undo button apart from the editing buttons.
			add(new JSpacer(4, 4));


		//  Add the undo button.
		add(new FlatImageButton( new ValueAction(resourceBundle.getString("undo"), Resources.createImageIcon("icons/clearframe32.png") )
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				if (Project.getCurrent() == null)
					return;

				// The presence check is on FrameEditor.getCurrent(), while the undo itself goes
				// through the controller's current play editor. RestoreManager.doUndo does nothing
				// when the undo stack is empty or its top point belongs to another play.
				if (FrameEditor.getCurrent() != null)
					FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().doUndo(FastDrawController.currentPlayEditor().getCurrentPlay());
			}
		}, 3 ));

	}

}
