/*
 * Provides the Swing panel for editing one play: a PlayComponent inside a scroll pane, a zoom
 * combo and grid checkbox, and in the multi-frame form the play name, notes, project flex fields,
 * a toolbar and a coaching points editor in a collapsible split below the drawing. The boolean
 * constructor builds the full editor, and the title constructor builds a compact viewer with the
 * zoom combo drawn in the title row. setCurrentPlay first calls flush to copy pending field text
 * and splitter state into the outgoing play. It then loads the new play, reloads the fields and
 * restores that play's splitter from the project data tree. Text edits are also committed when a
 * field loses focus, after the restore manager is told the play is changing.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.JSlidePane;
import com.wellarel.commons.ui.JTabStrip;
import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSmartSplitPane;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.CoachingPointsEditor;
import com.wellarel.fastdraw.DataTreeNodes;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.FlexFieldInstance;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.util.WrapLayout;
import com.ibm.icu.text.MessageFormat;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class PlayEditor extends JTitledPanel implements DataTreeNodes {
	/**
	 * Shared by every instance; ZOOM_TO_FIT is localized text from this bundle, so the zoom logic
	 * compares combo selections against this exact string.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");
	public static final String ZOOM_TO_FIT = resourceBundle.getString("zoom.to.fit");

	PlayComponent playComponent;
	public RenderProperties renderProps = new RenderProperties();

	CoachingPointsEditor coachingPoints;
	JTextField playnameField = new JTextField(35);
	private JTextField notesField = new JTextField(35);
	/**
	 * Every entry except the fit label has the form "N%", which setZoom(String) parses; the combo
	 * is made editable, so typed values go through the same path.
	 */
	private JComboBox zoomCombo = new JComboBox(new Object[] { ZOOM_TO_FIT, "25%", "50%", "65%", "75%", "85%", "90%", "95%", "100%", "125%", "150%", "200%", "300%", "400%", "500%" });
	private JCheckBox gridCheckbox = new JCheckBox("", false);
	JLabel viewgridLabel = new JLabel(resourceBundle.getString("view.grid"));
	JScrollPane scrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	JSmartSplitPane splitpane;
	JInsetPanel flexPanel = new JInsetPanel(new WrapLayout(FlowLayout.LEFT, 0, 2));
	/**
	 * Holds the instances that fillFlexPanel created for the visible flex fields; updateFlexFields
	 * and flush iterate it, so it must be rebuilt whenever flexPanel is.
	 */
	private List<FlexFieldInstance> currentFields = new ArrayList<FlexFieldInstance>();
	PlayEditorToolbar toolbar;
	/**
	 * Tab indexes are converted to and from PlayComponent.EditMode by ordinal, so the labels must
	 * be added in the same order as the enum constants.
	 */
	private JTabStrip editModeSelector = new JTabStrip(2);
	private JLabel fastAddMode;
	private JLabel fastMotionMode;
	private JLabel generalMode;
	private CardLayout modeControlCards = new CardLayout();
	private JInsetPanel modeControls; // fastadd, fastmotion
	private FastAddComponent fastAdd;
	private FastMotionPanel fastMotion;
	/**
	 * Per-play subtree of the current project's data tree, where the coaching points splitter
	 * state is kept; null when no play or no project is loaded.
	 */
	private DataTree playData = null;
	private boolean singleFrame;
	private boolean advancedEditModes;
	/**
	 * Only the title constructor sets this; doLayout and setCurrentPlay treat null as the full
	 * editor.
	 */
	private String title;
	private JComponent extra;
	private int extraWidth;

	/**
	 * With singleFrame true this builds a frame editor whose zoom and grid controls sit in the
	 * toolbar row; with false it adds name, notes, flex fields and coaching points above and below
	 * the drawing.
	 */
	public PlayEditor(boolean singleFrame) {
		super(MessageFormat.format(resourceBundle.getString(singleFrame ? "frame.editor" : "play.editor"), new Object[] { Commons.getAppName() }), new BorderLayout(0, 0), false);
		this.singleFrame = singleFrame;
		playComponent = new PlayComponent(this, true, singleFrame);
		if (!singleFrame) {
			coachingPoints = new CoachingPointsEditor();
		}
		JLabel zoomLabel = new JLabel(resourceBundle.getString("zoom"));
		zoomCombo.setEditable(true);
		zoomCombo.setPrototypeDisplayValue("888%");
		Dimension zd = zoomCombo.getPreferredSize();
		// Height is matched to the zoom label in the single-frame toolbar row, and otherwise to
		// the name field, so the combo lines up with the row it sits in.
		zd.height = singleFrame ? zoomLabel.getPreferredSize().height : playnameField.getPreferredSize().height;
		zoomCombo.setPreferredSize(zd);
		zoomCombo.addItemListener(zoomListener);
		// Keeps renderProps and the menu bar item in step with the checkbox; setDrawGrid only
		// changes the checkbox when it differs, so this listener does not loop.
		gridCheckbox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setDrawGrid(gridCheckbox.isSelected());
				if (FastDrawController.currentMenubar() != null)
					FastDrawController.currentMenubar().getShowGridCheckBoxMenuItem().setSelected(gridCheckbox.isSelected());
				playComponent.repaint();
			}
		});
		// Clicking the label toggles the checkbox, which fires the listener above.
		viewgridLabel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				gridCheckbox.setSelected(!gridCheckbox.isSelected());
			}
		});

		JInsetPanel top = new LeftSidePanel(0, 0, true);
		if (!singleFrame) {
			// Play name and Notes fields
			JPanel playnamePanel = new JPanel(new BorderLayout(6, 0));
			playnamePanel.setBackground(lighterBlue);
			playnamePanel.add(new JLabel(resourceBundle.getString("play.name")), BorderLayout.WEST);
			playnamePanel.add(playnameField, BorderLayout.CENTER);

			JInsetPanel viewPanel = new FlowPanel(2, zoomLabel, 6, zoomCombo, 12, gridCheckbox, viewgridLabel);
			viewPanel.setBackground(lighterBlue);
			gridCheckbox.setBackground(lighterBlue);
			// Measured once before any layout runs, and reapplied each time the panel is moved
			// between the NORTH and EAST positions.
			final Dimension viewPanelSize = viewPanel.getPreferredSize();
			JPanel topUpper = new JPanel(new BorderLayout(12, 2)) {
				boolean isNarrow = false;

				@Override
				public void doLayout() {
					// Reacts only when the width crosses 500 px. For example, width 480 with
					// isNarrow false moves the view controls to NORTH; a later layout at 490
					// changes nothing.
					if (getWidth() < 500 != isNarrow) {
						isNarrow = !isNarrow;
						String placement = isNarrow ? BorderLayout.NORTH : BorderLayout.EAST;
						remove(viewPanel);
						add(viewPanel, placement);
						viewPanel.setSize(viewPanelSize);
					}
					super.doLayout();
				}
			};
			topUpper.setBackground(lighterBlue);
			topUpper.add(playnamePanel, BorderLayout.CENTER);
			topUpper.add(viewPanel, BorderLayout.EAST);
			top.add(topUpper);
			top.add(2);
			JPanel topLower = new JPanel(new BorderLayout(6, 6));
			topLower.setBackground(lighterBlue);
			topLower.add(new JLabel(resourceBundle.getString("play.notes")), BorderLayout.WEST);
			topLower.add(notesField, BorderLayout.CENTER);
			top.add(topLower);
			fillFlexPanel();
			flexPanel.setBackground(lighterBlue);
			flexPanel.setInsets(0);
			top.add(flexPanel);
			top.add(6);
		}

		// When the license is below ADVANCED, fastMotion, modeControls and the mode labels stay
		// null, and each later use of them is guarded by this flag.
		advancedEditModes = License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED);
		fastAdd = new FastAddComponent(playComponent);
		if (advancedEditModes) {
			fastMotion = Commons.getInstance(FastMotionPanel.class);
			// Returns one reused Dimension. The height never drops below the previous value while
			// the parent width stays the same, and restarts from the current preferred height when
			// the width changes. getParent() must be non-null when this is asked.
			modeControls = new JInsetPanel(modeControlCards) {
				private Dimension size = new Dimension();
				private int parentWidth = 0;

				@Override
				public Dimension getPreferredSize() {
					Dimension preferredSize = super.getPreferredSize();

					int height = size.height;
					if (parentWidth != getParent().getWidth()) {
						height = 0;
						parentWidth = getParent().getWidth();
					}
					height = Math.max(preferredSize.height, height);
					size.setSize(preferredSize.width, height);
					return size;
				}
			};

			fastAddMode = new JLabel(Resources.createImageIcon("icons/fastadd32.png"));
			fastAddMode.setToolTipText(resourceBundle.getString("fastadd"));
			fastMotionMode = new JLabel(Resources.createImageIcon("icons/FastMotion32.png"));
			fastMotionMode.setToolTipText(resourceBundle.getString("fastmotion1"));
			generalMode = new JLabel(Resources.createImageIcon("icons/Pointer32.png"));
			generalMode.setToolTipText(resourceBundle.getString("edit"));
			editModeSelector.add((Object) fastAddMode);
			editModeSelector.add((Object) fastMotionMode);
			editModeSelector.add((Object) generalMode);
			editModeSelector.setButtonsVisible(false);
			editModeSelector.setPreferredSize(new Dimension(145, 40));
			// The mode selector is shown only for basketball, but it is still created and wired
			// for other sports.
			switch (Commons.getSport()) {
			case BASKETBALL:
				editModeSelector.setVisible(true);
				break;
			default:
				editModeSelector.setVisible(false);
				break;
			}

			// These card names must match the names used in the modeControlCards.show calls in the
			// selector listener.
			modeControls.add(fastAdd, "FastAdd");
			modeControls.add(fastMotion, "FastMotion");
			modeControls.setVisible(false);
		}

		toolbar = new PlayEditorToolbar(singleFrame);
		JSlidePane toolbarPane = new JSlidePane(toolbar, true);
		JInsetPanel toolbarRow = new BorderPanel(toolbarPane);
		if (advancedEditModes) {
			toolbarRow.add(editModeSelector, BorderLayout.WEST);
			toolbarRow.add(modeControls, BorderLayout.SOUTH);
		}
		if (singleFrame) {
			// In the single-frame form the zoom combo and grid controls go on the east side of the
			// toolbar row, because the upper name/view rows are not built.
			JInsetPanel viewPanel = new LeftSidePanel(0, 1, false, new FlowPanel(FlowLayout.LEFT, 4, 0, zoomCombo), new FlowPanel(gridCheckbox, viewgridLabel));
			toolbarRow.add(viewPanel, BorderLayout.EAST);
		}
		toolbarRow.setBackground(lighterBlue);
		top.add(toolbarRow);
		top.add(2);
		top.setInsets(0);
		top.setBackground(lighterBlue);

		// PlayComponent
		scrollpane.getViewport().setBackground(Color.white);
		scrollpane.getViewport().add(playComponent);
		scrollpane.setBorder(new LineBorder(Color.black));
		scrollpane.setWheelScrollingEnabled(true);
		scrollpane.getVerticalScrollBar().setUnitIncrement(15);
		scrollpane.getHorizontalScrollBar().setUnitIncrement(15);
		// Pressing either scroll bar moves focus back to the editor.
		scrollpane.getHorizontalScrollBar().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				PlayEditor.this.requestFocus();
			}
		});
		scrollpane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				PlayEditor.this.requestFocus();
			}
		});
		scrollpane.setMinimumSize(new Dimension(100, 100));
		// Lets the editor refit the drawing whenever the visible area changes size.
		scrollpane.addComponentListener(playComponentListener);

		// Assemble
		if (singleFrame) {
			add(scrollpane, BorderLayout.CENTER);
		} else {
			// Coaching points sit below the drawing and can be collapsed; a resize weight of 1.0
			// gives all extra height to the drawing.
			splitpane = new JSmartSplitPane(JSplitPane.VERTICAL_SPLIT, JSmartSplitPane.COLLAPSE_BOTTOM, scrollpane, coachingPoints);
			splitpane.setResizeWeight(1.0);
			add(splitpane, BorderLayout.CENTER);
		}
		setInset(6);
		add(top, BorderLayout.NORTH);

		// Listeners
		playnameField.setFont(playnameField.getFont().deriveFont(Font.BOLD));
		notesField.setFont(notesField.getFont().deriveFont(Font.BOLD));
		// With a read-only license the fields cannot be edited and no commit listeners are
		// attached, so flush finds the loaded text unchanged.
		if (License.getInstance().isReadonly()) {
			playnameField.setEditable(false);
			notesField.setEditable(false);
		} else {
			UndoRedoManager.register(playnameField);
			UndoRedoManager.register(notesField);
			// Enter moves focus to the play library, which triggers the focusLost handler below
			// and so commits the text.
			playnameField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					FastDrawController.currentPlayLibrary().requestFocus();
				}
			});
			playnameField.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					if (getCurrentPlay() == null)
						return;
					// Commits only real changes. The restore manager is notified before setName so
					// the saved state holds the old name, and the library view is refreshed so it
					// shows the new one.
					if (!getCurrentPlay().getName().equals(playnameField.getText())) {
						getPlayComponent().getRestoreManager().modifyingPlay(getCurrentPlay());
						getCurrentPlay().setName(playnameField.getText());
						FastDrawController.currentPlayLibrary().updateView();
					}
				}
			});
			notesField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					FastDrawController.currentPlayLibrary().requestFocus();
				}
			});
			notesField.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					if (getCurrentPlay() == null)
						return;
					if (!getCurrentPlay().getNotes().equals(notesField.getText())) {
						getPlayComponent().getRestoreManager().modifyingPlay(getCurrentPlay());
						getCurrentPlay().setNotes(notesField.getText());
						FastDrawController.currentPlayLibrary().updateView();
					}
				}
			});
			if (advancedEditModes) {
				// Keeps the selector and the component's EditMode in step in both directions,
				// mapping through the enum ordinal.
				playComponent.addPropertyChangeListener("EditMode", new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						editModeSelector.setSelectedIndex(((PlayComponent.EditMode) evt.getNewValue()).ordinal());
					}
				});
				editModeSelector.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						PlayComponent.EditMode mode = PlayComponent.EditMode.values()[editModeSelector.getSelectedIndex()];

						// Fast modes need a current frame editor: the first frame of the play is
						// chosen, or the mode falls back to GENERAL when no play is loaded.
						if (FrameEditor.getCurrent() == null) {
							if (playComponent.getCurrentPlay() != null)
								FrameEditor.setCurrent(playComponent.getCurrentPlay().get(0));
							else
								mode = PlayComponent.EditMode.GENERAL;
						}

						playComponent.setMode(mode);
						switch (mode) {
						case FAST_ADD:
							modeControls.setVisible(true);
							modeControlCards.show(modeControls, "FastAdd");
							// When fast add refuses the frame, the selector is reset to GENERAL,
							// which re-runs this listener and hides the mode controls, and then
							// the warning is shown.
							if (!fastAdd.beginFastAddForFrame(FrameEditor.getCurrent().getFrame())) {
								editModeSelector.setSelectedIndex(PlayComponent.EditMode.GENERAL.ordinal());
								JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("can.t.fastadd.to.a.frame.that.already.has.players"), Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
							}
							break;
						case FAST_MOTION:
							modeControlCards.show(modeControls, "FastMotion");
							modeControls.setVisible(true);
							break;
						default:
							modeControls.setVisible(false);
							break;
						}
					}
				});
			}
		}

		// Context menu on the editor background that rebuilds the per-frame components.
		JPopupMenu baseMenu = new JPopupMenu();
		baseMenu.add(new AbstractAction(resourceBundle.getString("rebuild.editor")) {
			public void actionPerformed(ActionEvent e) {
				playComponent.rebuildFrameComponents();
			}
		});
		setComponentPopupMenu(baseMenu);
	}

	/**
	 * Compact viewer form: no toolbar, name or notes fields, flex fields, coaching points or fast
	 * modes are built, so their fields stay null.
	 */
	public PlayEditor(String title) {
		this(title, null, 0);
	}

	public PlayEditor(String title, JComponent extra, int extraWidth) {
		super(title, new BorderLayout(5, 5), false);
		this.title = title;
		this.extra = extra;
		this.extraWidth = extraWidth;
		zoomCombo.setEditable(true);
		zoomCombo.addItemListener(zoomListener);
		zoomCombo.setToolTipText(resourceBundle.getString("zoom1"));

		scrollpane.getViewport().setBackground(Color.white);
		scrollpane.getViewport().add(playComponent = new PlayComponent(this, false, false));
		scrollpane.setBorder(new LineBorder(Color.black));
		scrollpane.setWheelScrollingEnabled(true);
		scrollpane.getVerticalScrollBar().setUnitIncrement(15);
		scrollpane.getHorizontalScrollBar().setUnitIncrement(15);
		scrollpane.getHorizontalScrollBar().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				PlayEditor.this.requestFocus();
			}
		});
		scrollpane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				PlayEditor.this.requestFocus();
			}
		});
		scrollpane.addComponentListener(playComponentListener);

		setInset(6);
		// doLayout places the zoom combo and the extra component in the title row by setting their
		// bounds directly after the normal layout.
		add(zoomCombo);
		if (extra != null)
			add(extra);
		add(scrollpane, BorderLayout.CENTER);
	}

	// Places the zoom combo and the extra component in the title row when a title is set
	public void doLayout() {
		super.doLayout();
		if (title == null)
			return;
		if (extra != null) {
			Dimension d = extra.getPreferredSize();
			// Right-aligned in the title row. For example, width 400 and extraWidth 100 put extra
			// at x=292 and the 60 px combo at x=232.
			extra.setBounds(getWidth() - 8 - extraWidth, 1, d.width, d.height);
		}
		zoomCombo.setBounds(getWidth() - 68 - extraWidth, 1, 60, 18);
	}

	//
	// Listeners
	//

	private final ItemListener zoomListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// Only SELECTED is handled, which skips the DESELECTED event that comes before each
			// change.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				String pct = (String) zoomCombo.getSelectedItem();
				setZoom(pct);
			}
		}
	};

	private final ComponentListener playComponentListener = new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {
			// The drawing is refitted only while the combo shows the fit choice; a fixed
			// percentage is left as it is.
			if (zoomCombo.getSelectedItem().equals(ZOOM_TO_FIT))
				setZoom(ZOOM_TO_FIT);
		}
	};

	//
	// Public API
	//

	public PlayEditorToolbar getToolbar() {
		return toolbar;
	}

	/**
	 * Rebuilds one labelled input for each visible project flex field and loads it from the
	 * current play; then calls update so the editor relays out. Returns at once in the
	 * single-frame form, which never adds flexPanel.
	 */
	public void fillFlexPanel() {
		if (singleFrame)
			return;
		flexPanel.removeAll();
		currentFields.clear();
		if (Project.getCurrent() != null) {
			ArrayList<FlexField> flexfields = Project.getCurrent().flexfields;
			for (final FlexField f : flexfields) {
				if (f.isVisible()) {
					final FlexFieldInstance inst = new FlexFieldInstance(f);
					currentFields.add(inst);
					inst.load(getCurrentPlay());
					FlowPanel p = new FlowPanel(FlowLayout.LEFT, 0, 0, f.getLabel() + ":", 6, inst, 12);
					p.setBackground(lighterBlue);

					flexPanel.add(p);
					if (License.getInstance().isReadonly()) {
						inst.setEditable(false);
					} else {
						inst.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								FastDrawController.currentPlayLibrary().requestFocus();
							}
						});
						inst.addFocusListener(new FocusAdapter() {
							public void focusLost(FocusEvent e) {
								if (getCurrentPlay() == null)
									return;
								// Stores the field only when its text differs from the play's slot
								// value, notifying the restore manager first.
								if (!getCurrentPlay().getField(f.getSlot()).equals(inst.getText())) {
									playComponent.getRestoreManager().modifyingPlay(getCurrentPlay());
									inst.store(getCurrentPlay());
									FastDrawController.currentPlayLibrary().updateView();
								}
							}
						});
					}
				}
			}
		}
		flexPanel.validate();
		flexPanel.repaint();
		update();
	}

	public void updateFlexFields() {
		if (Project.getCurrent() != null) {
			Play play = getCurrentPlay();
			for (FlexFieldInstance f : currentFields) {
				f.load(play);
			}
		}
	}

	/**
	 * Setting the combo item fires zoomListener, which calls setZoom(String) and then this method
	 * again; the equality check ends that loop after one round.
	 */
	public void setZoom(int zoom) {
		playComponent.setZoom(zoom);
		if (!zoomCombo.getSelectedItem().equals(zoom + "%"))
			zoomCombo.setSelectedItem(zoom + "%");
	}

	/**
	 * "150%" becomes "150 " and then 150 after trim. Input that does not parse, such as "abc",
	 * leaves the zoom unchanged and the combo is reset to getZoom(), for example "100%".
	 */
	public void setZoom(String pct) {
		if (pct.equals(ZOOM_TO_FIT)) {
			playComponent.zoomToFit(scrollpane.getSize());
		} else {
			try {
				setZoom(Integer.parseInt(pct.replace('%', ' ').trim()));
			} catch (NumberFormatException x) {
			}
			if (!pct.equals(getZoom()))
				zoomCombo.setSelectedItem(getZoom());
		}
	}

	/**
	 * Reports the fit label while fit is selected, and otherwise the component's actual zoom as
	 * "N%".
	 */
	public String getZoom() {
		if (zoomCombo.getSelectedItem().equals(ZOOM_TO_FIT))
			return ZOOM_TO_FIT;
		return playComponent.getZoom() + "%";
	}

	/**
	 * Changing the checkbox fires its listener, which calls back here; the inequality check stops
	 * it from setting the checkbox twice.
	 */
	public void setDrawGrid(boolean drawGrid) {
		renderProps.drawGrid = drawGrid;
		if (gridCheckbox.isSelected() != drawGrid) {
			gridCheckbox.setSelected(drawGrid);
		}
	}

	public boolean isDrawGrid() {
		return renderProps.drawGrid;
	}

	public double getScale() {
		return playComponent.getScale();
	}

	public void setCurrentPlay(Play play) {
		setCurrentPlay(play, false);
	}

	public void setCurrentPlay(Play play, boolean grabFocus) {
		setCurrentPlay(play, grabFocus, false);
	}

	/**
	 * force skips both the same-play check and flush, so the given play is reloaded without first
	 * writing the fields back. Each frame gets a 1-based default label, so the third frame is
	 * formatted with 3.
	 */
	public void setCurrentPlay(Play play, boolean grabFocus, boolean force) {
		if (!force) {
			if (play == playComponent.getCurrentPlay())
				return;
			flush();
		}
		if (play != null) {
			for (int i = 0; i < play.size(); i++) {
				play.get(i).setDefaultLabel(MessageFormat.format(resourceBundle.getString("frame.0"), new Object[] { i + 1 }));
			}
		}
		playComponent.setCurrentPlay(play);
		playComponent.revalidate();
		// The fit is deferred so it runs after the revalidation above; it is skipped while the
		// editor has zero width, meaning it has not yet been laid out.
		if (play != null && getWidth() != 0 && zoomCombo.getSelectedItem().equals(ZOOM_TO_FIT)) { // zoom to fit is skipped while the component width is zero
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					playComponent.zoomToFit(scrollpane.getSize());
				}
			});
		}
		updateFields();

		// The path is plays/<play UUID> in the current project's data tree, and the subtree is
		// created if absent.
		playData = (play == null || Project.getCurrent() == null) ? null : Project.getCurrent().getDatatree().putDataTree("plays").putDataTree(play.getUUID());
		if (coachingPoints != null) {
			coachingPoints.setPlay(play, force);
			// Restore splitter
			if (playData != null && !coachingPoints.isEmpty()) {
				final Boolean collapsed = playData.getBoolean("cpeCollapsed", true);
				final Double cpeSize = playData.getDouble("cpeSize", 0.75);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							splitpane.setDividerLocationRel(cpeSize);
						} catch (IllegalArgumentException e) {
							splitpane.setDividerLocationRel(0.75);
						}
						if (collapsed || splitpane.isCollapsed()) {
							splitpane.setCollapsed(collapsed);
						}
					}
				});
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						splitpane.setCollapsed(true);
					}
				});
			}
		}
		playnameField.setEnabled(play != null);
		notesField.setEnabled(play != null);
		// The caret move is deferred so it runs after focus moves; placing both ends at the text
		// length leaves the caret at the end with nothing selected.
		if (grabFocus) {
			playnameField.requestFocus();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					int end = playnameField.getText().length();
					playnameField.setCaretPosition(end);
					playnameField.moveCaretPosition(end);
				}
			});
		}
		// In the title form, the play name and used-frame count are added to the component name
		// and to the enclosing dialog's title; any exception from that lookup is ignored.
		if (title != null) {
			String s = title;
			if (title != null && play != null) {
				int count = play.getUsedFrameCount();
				s = MessageFormat.format(resourceBundle.getString("playeditor.title"), new Object[] { title, play.getName(), count });
			}
			setName(s);

			// If this is embedded in a dialog, set its title
			try {
				GraphicsUtil.getComponentAncestor(JDialog.class, this).setTitle(s);
			} catch (Exception e) {
			}
		}
	}

	public Play getCurrentPlay() {
		return playComponent.getCurrentPlay();
	}

	/** Updates the frame components and revalidates the editor after the play's frames change. */
	public void update() {
		playComponent.updateFrameComponents();
		if (splitpane != null)
			splitpane.revalidate();
		else
			scrollpane.revalidate();
	}

	/**
	 * Copies text that was not yet committed into the play, without notifying the restore manager.
	 * The splitter state is written only when the divider is placed and the pane is expanded now
	 * or was stored as expanded, so a pane that always stays collapsed writes nothing.
	 */
	public void flush() {
		Play play = playComponent.getCurrentPlay();
		if (play != null) {
			if (!play.getName().equals(playnameField.getText())) {
				play.setName(playnameField.getText());
			}
			if (!play.getNotes().equals(notesField.getText())) {
				play.setNotes(notesField.getText());
			}
			for (FlexFieldInstance f : currentFields) {
				f.flush(play);
			}
		}
		if (coachingPoints != null) {
			coachingPoints.savePlay();
			if (playData != null && splitpane.getDividerLocation() > 0) {
				if (!splitpane.isCollapsed() || !playData.getBoolean("cpeCollapsed", true)) {
					playData.put("cpeCollapsed", splitpane.isCollapsed());
					playData.put("cpeSize", splitpane.getDividerLocationRel());
				}
			}
		}
	}

	/** Reloads the name, notes and flex fields from the current play. */
	public void updateFields() {
		Play play = getCurrentPlay();
		playnameField.setText(play == null ? "" : play.getName());
		notesField.setText(play == null ? "" : play.getNotes());
		updateFlexFields();
	}

	/**
	 * Linear scan of the play component's children, matching the frame by identity; null when none
	 * matches.
	 */
	public FrameUIRenderer getFrameRenderer(Frame frame) {
		for (Component c : playComponent.getComponents()) {
			if (c instanceof FrameUIRenderer && ((FrameUIRenderer) c).getFrame() == frame) {
				return ((FrameUIRenderer) c);
			}
		}
		return null;
	}

	public FrameEditor getFrameEditor(Frame frame) {
		for (Component c : playComponent.getComponents()) {
			if (c instanceof FrameEditor && ((FrameEditor) c).getFrame() == frame) {
				return ((FrameEditor) c);
			}
		}
		return null;
	}

	/** Set focus to the editor, scrolling if necessary. */
	public void requestFocus(int i) {
		getComponent(i).requestFocus();
		playComponent.scrollRectToVisible(getComponent(i).getBounds());
	}

	/** Set focus to the frame, scrolling if necessary. */
	public void requestFocus(Frame frame) {
		// Does nothing when the frame has no renderer in the current play.
		FrameUIRenderer frameRenderer = getFrameRenderer(frame);
		if (frameRenderer == null)
			return;
		frameRenderer.requestFocus();
		playComponent.scrollRectToVisible(frameRenderer.getBounds());
	}

	public PlayComponent getPlayComponent() {
		return playComponent;
	}

	public JComboBox getZoomCombo() {
		return zoomCombo;
	}

	public JCheckBox getGridCheckbox() {
		return gridCheckbox;
	}

	public FastAddComponent getFastAddComponent() {
		return fastAdd;
	}

	public FastMotionPanel getFastMotionPanel() {
		return fastMotion;
	}

	public boolean isAdvancedEditModes() {
		return advancedEditModes;
	}

	public boolean isSingleFrame() {
		return singleFrame;
	}

}
