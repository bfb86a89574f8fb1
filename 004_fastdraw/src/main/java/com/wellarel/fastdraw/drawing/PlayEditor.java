/*
 * Swing panel for editing one play. A PlayComponent sits inside a scroll pane, with zoom and grid
 * controls, play name, notes and per-project flex fields above it. In the multi-frame layout a
 * coaching points editor sits below it in a collapsible split pane. Text edits are written back to
 * the current Play when a field loses focus or when flush() runs. setCurrentPlay flushes the
 * previous play, loads the new one into every field and restores the split pane's state from the
 * project data tree, and flush saves that state back. The edit-mode toggle buttons and
 * PlayComponent's "EditMode" property are kept in step through editModeButtonListener. A second
 * constructor builds a compact variant with just the zoom combo, an optional extra component and
 * the scroll pane, positioned by doLayout.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.JSlidePane;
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
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtEditorFactory;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.WrapLayout;
import com.ibm.icu.text.MessageFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.ButtonGroup;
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
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class PlayEditor extends JTitledPanel implements DataTreeNodes {
	/**
	 * Loaded once for the class. ZOOM_TO_FIT is the localized label itself, and code compares the
	 * combo's selected item to it with equals, so that text also serves as the key for fit mode.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");
	public static final String ZOOM_TO_FIT = resourceBundle.getString("zoom.to.fit");
	PlayComponent playComponent;
	public RenderProperties renderProps = new RenderProperties();
	CoachingPointsEditor coachingPoints;
	JTextField playnameField = new JTextField(35);
	private JTextField notesField = new JTextField(35);
	/**
	 * Every entry except the fit label ends in '%'. The combo is made editable, so users may type
	 * any text, and setZoom(String) parses it.
	 */
	private JComboBox zoomCombo = new JComboBox(new Object[] { ZOOM_TO_FIT, "25%", "50%", "65%", "75%", "85%", "90%", "95%", "100%", "125%", "150%", "200%", "300%", "400%", "500%" });
	private JCheckBox gridCheckbox = new JCheckBox("", false);
	JLabel viewgridLabel = new JLabel(resourceBundle.getString("view.grid"));
	JScrollPane scrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	JSmartSplitPane splitpane;

	JInsetPanel flexPanel = new JInsetPanel(new WrapLayout(0, 0, 2));
	private List<FlexFieldInstance> currentFields = new ArrayList<FlexFieldInstance>();
	PlayEditorToolbar toolbar;
	ButtonGroup editModeButtonGroup = new ButtonGroup();
	private JToggleButton toggleFastAddMode = new JToggleButton(Resources.createImageIcon("icons/fastaddmode.png"));
	private JToggleButton toggleFastMotionMode = new JToggleButton(Resources.createImageIcon("icons/FastMotion32.png"));
	private JToggleButton toggleGeneralMode = new JToggleButton(Resources.createImageIcon("icons/Pointer32.png"));
	/**
	 * The "EditMode" property listener looks these buttons up by EditMode ordinal, so the slot
	 * order must follow the enum's declaration order. Slots stay null unless the basketball branch
	 * of the constructor fills them.
	 */
	JToggleButton[] editModeButtons = new JToggleButton[3];
	private FastAddComponent fastAdd;
	private FastMotionPanel fastMotion;

	/**
	 * Node "plays"/<play UUID> in the current project's data tree, holding "cpeCollapsed" and
	 * "cpeSize". It is null when there is no play or no project, and flush then saves nothing.
	 */
	private DataTree playData = null;

	/**
	 * Set only by the boolean constructor; when true, the play name, notes, flex fields and
	 * coaching points editor are not built.
	 */
	private boolean singleFrame;
	private boolean advancedEditModes;

	/**
	 * Builds the full editor. singleFrame selects the "frame.editor" or "play.editor" title and
	 * moves the zoom and grid controls from the top row into the toolbar row.
	 */
	public PlayEditor(boolean singleFrame) {
		super(MessageFormat.format(resourceBundle.getString(singleFrame ? "frame.editor" : "play.editor"), new Object[] { Commons.getAppName() }), new BorderLayout(0, 0), false);
		this.singleFrame = singleFrame;
		playComponent = new PlayComponent(this, true, singleFrame);
		if (!singleFrame) {
			coachingPoints = new CoachingPointsEditor();
		}

		JLabel zoomLabel = new JLabel(resourceBundle.getString("zoom"));
		this.zoomCombo.setEditable(true);
		this.zoomCombo.setPrototypeDisplayValue("888%");
		Dimension zd = this.zoomCombo.getPreferredSize();
		// Matches the combo's height to whatever sits beside it: the zoom label in the toolbar
		// row, or the play name field in the top row.
		zd.height = (singleFrame ? zoomLabel.getPreferredSize().height : this.playnameField.getPreferredSize().height);
		this.zoomCombo.setPreferredSize(zd);
		this.zoomCombo.addItemListener(zoomListener);

		// Clicking the checkbox updates the render properties, mirrors the state in the menu bar's
		// grid item when a menu bar exists, and repaints.
		this.gridCheckbox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				PlayEditor.this.setDrawGrid(PlayEditor.this.gridCheckbox.isSelected());
				if (FastDrawController.currentMenubar() != null) {
					FastDrawController.currentMenubar().getShowGridCheckBoxMenuItem().setSelected(PlayEditor.this.gridCheckbox.isSelected());
				}

				PlayEditor.this.playComponent.repaint();
			}
		});
		this.viewgridLabel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				PlayEditor.this.gridCheckbox.setSelected(!PlayEditor.this.gridCheckbox.isSelected());
			}
		});
		JInsetPanel top = new LeftSidePanel(new Object[] { Integer.valueOf(0), Integer.valueOf(0), Boolean.valueOf(true) });
		if (!singleFrame) {
			JPanel playnamePanel = new JPanel(new BorderLayout(6, 0));
			playnamePanel.setBackground(JTitledPanel.lighterBlue);
			playnamePanel.add(new JLabel(resourceBundle.getString("play.name")), "West");
			playnamePanel.add(this.playnameField, "Center");

			final JInsetPanel viewPanel = new FlowPanel(new Object[] { Integer.valueOf(2), zoomLabel, Integer.valueOf(6), this.zoomCombo, Integer.valueOf(12), this.gridCheckbox, this.viewgridLabel });
			viewPanel.setBackground(JTitledPanel.lighterBlue);
			this.gridCheckbox.setBackground(JTitledPanel.lighterBlue);

			Dimension viewPanelSize = viewPanel.getPreferredSize();

			// Moves the view controls above the play name when the panel gets narrow
			JPanel topUpper = new JPanel(new BorderLayout(12, 2)) {
				boolean isNarrow = false;

				public void doLayout() {
					// Re-parents only when the narrow state flips. For example, shrinking from 600
					// to 480 pixels moves viewPanel to "North" once, and later layouts at 470
					// leave it alone.
					if (getWidth() < 500 != this.isNarrow) {
						this.isNarrow = (!this.isNarrow);
						String placement = this.isNarrow ? "North" : "East";
						remove(viewPanel);
						add(viewPanel, placement);
						// Restores the size captured before the first layout, so the panel has a
						// usable size right after being re-added.
						viewPanel.setSize(viewPanelSize);
					}

					super.doLayout();
				}
			};
			topUpper.setBackground(JTitledPanel.lighterBlue);
			topUpper.add(playnamePanel, "Center");
			topUpper.add(viewPanel, "East");

			top.add(topUpper);

			top.add(Integer.valueOf(2));

			JPanel topLower = new JPanel(new BorderLayout(6, 6));
			topLower.setBackground(JTitledPanel.lighterBlue);
			topLower.add(new JLabel(resourceBundle.getString("play.notes")), "West");
			topLower.add(this.notesField, "Center");
			top.add(topLower);

			fillFlexPanel();
			this.flexPanel.setBackground(JTitledPanel.lighterBlue);
			this.flexPanel.setInsets(0);
			top.add(this.flexPanel);
			top.add(Integer.valueOf(6));
		}
		// The fast add and fast motion mode buttons exist only at the ADVANCED product level and
		// only for basketball; otherwise fastAdd stays null. The FastMotion panel, which the edit
		// modes of every sport ask at the ADVANCED level, exists for every sport.
		this.advancedEditModes = License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED);
		if (this.advancedEditModes) {
			this.fastMotion = Commons.getInstance(FastMotionPanel.class);
			this.fastMotion.setVisible(false);
		}
		this.toolbar = new PlayEditorToolbar(singleFrame);
		new JSlidePane(this.toolbar, true);
		JInsetPanel toolbarRow = new BorderPanel(new Component[] { this.toolbar });
		if (this.advancedEditModes) {
			switch (Commons.getSport()) {
			case BASKETBALL:
				this.fastAdd = new FastAddComponent(this.playComponent);
				this.fastAdd.setVisible(true);

				FlowPanel panelModeButtons = new FlowPanel(new Object[] { Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0), this.toggleFastAddMode, this.toggleFastMotionMode, this.toggleGeneralMode, Integer.valueOf(10), this.fastAdd, this.fastMotion });
				panelModeButtons.setBackground(JTitledPanel.lighterBlue);
				toolbarRow.add(panelModeButtons, "West");

				this.toggleFastAddMode.setToolTipText(resourceBundle.getString("fastadd"));
				this.toggleFastAddMode.addActionListener(this.editModeButtonListener);
				this.toggleFastAddMode.setActionCommand(PlayComponent.EditMode.FAST_ADD.toString());

				this.toggleFastMotionMode.setToolTipText(resourceBundle.getString("fastmotion1"));
				this.toggleFastMotionMode.addActionListener(this.editModeButtonListener);
				this.toggleFastMotionMode.setActionCommand(PlayComponent.EditMode.FAST_MOTION.toString());

				this.toggleGeneralMode.setToolTipText(resourceBundle.getString("edit"));
				this.toggleGeneralMode.addActionListener(this.editModeButtonListener);
				this.toggleGeneralMode.setActionCommand(PlayComponent.EditMode.GENERAL.toString());

				this.editModeButtonGroup.add(this.toggleFastAddMode);
				this.editModeButtonGroup.add(this.toggleFastMotionMode);
				this.editModeButtonGroup.add(this.toggleGeneralMode);

				this.editModeButtons[0] = this.toggleFastAddMode;
				this.editModeButtons[1] = this.toggleFastMotionMode;
				this.editModeButtons[2] = this.toggleGeneralMode;

				// Starts in GENERAL mode with its button pressed, so the button group and the
				// component agree from the first paint.
				this.playComponent.setMode(PlayComponent.EditMode.GENERAL);
				this.editModeButtonGroup.setSelected(this.toggleGeneralMode.getModel(), true);
			}
		}

		if (singleFrame) {
			JInsetPanel viewPanel = new LeftSidePanel(new Object[] { Integer.valueOf(0), Integer.valueOf(1), Boolean.valueOf(false), new FlowPanel(new Object[] { Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(0), this.zoomCombo }), new FlowPanel(new Object[] { this.gridCheckbox, this.viewgridLabel }) });

			toolbarRow.add(viewPanel, "East");
		}
		toolbarRow.setBackground(JTitledPanel.lighterBlue);
		top.add(toolbarRow);
		top.add(Integer.valueOf(2));
		top.setInsets(0);
		top.setBackground(JTitledPanel.lighterBlue);

		this.scrollpane.getViewport().setBackground(Color.white);
		this.scrollpane.getViewport().add(this.playComponent);
		this.scrollpane.setBorder(new LineBorder(Color.black));
		this.scrollpane.setWheelScrollingEnabled(true);
		// Each scroll step moves 15 pixels in either direction.
		this.scrollpane.getVerticalScrollBar().setUnitIncrement(15);
		this.scrollpane.getHorizontalScrollBar().setUnitIncrement(15);
		// Clicking a scrollbar pulls focus into the editor, so a name, notes or flex field that
		// had focus gets focusLost and commits its text.
		this.scrollpane.getHorizontalScrollBar().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				PlayEditor.this.requestFocus();
			}
		});
		this.scrollpane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				PlayEditor.this.requestFocus();
			}
		});

		this.scrollpane.setMinimumSize(new Dimension(100, 100));

		// The listener watches the scroll pane, so resizing the viewport refits the play when the
		// combo shows the fit label.
		this.scrollpane.addComponentListener(this.playComponentListener);

		if (singleFrame) {
			add(this.scrollpane, "Center");
		} else {
			this.splitpane = new JSmartSplitPane(JSplitPane.VERTICAL_SPLIT, JSmartSplitPane.COLLAPSE_BOTTOM, this.scrollpane, this.coachingPoints);
			// A weight of 1.0 gives all extra height to the scroll pane, while the coaching points
			// area keeps its size.
			this.splitpane.setResizeWeight(1.0D);

			add(this.splitpane, "Center");
		}
		setInset(6);
		add(top, "North");

		this.playnameField.setFont(this.playnameField.getFont().deriveFont(Font.BOLD));
		this.notesField.setFont(this.notesField.getFont().deriveFont(Font.BOLD));
		UndoRedoManager.register(this.playnameField);
		UndoRedoManager.register(this.notesField);
		// Enter moves focus to the play library; the field's focusLost then commits the name.
		this.playnameField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FastDrawController.currentPlayLibrary().requestFocus();
			}
		});
		this.playnameField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Returns when no play is loaded or the text is unchanged, so no modification is
				// recorded for a focus change alone.
				if ((PlayEditor.this.getCurrentPlay() == null) || (PlayEditor.this.getCurrentPlay().getName().equals(PlayEditor.this.playnameField.getText()))) {
					return;
				}
				// Registers the play with the restore manager before setName changes it.
				PlayEditor.this.getPlayComponent().getRestoreManager().modifyingPlay(PlayEditor.this.getCurrentPlay());
				PlayEditor.this.getCurrentPlay().setName(PlayEditor.this.playnameField.getText());

				FastDrawController.currentPlayLibrary().updateView();
			}
		});
		this.notesField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FastDrawController.currentPlayLibrary().requestFocus();
			}
		});
		this.notesField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if ((PlayEditor.this.getCurrentPlay() == null) || (PlayEditor.this.getCurrentPlay().getNotes().equals(PlayEditor.this.notesField.getText()))) {
					return;
				}
				// Same order as for the name: register the play first, then change the notes.
				PlayEditor.this.getPlayComponent().getRestoreManager().modifyingPlay(PlayEditor.this.getCurrentPlay());
				PlayEditor.this.getCurrentPlay().setNotes(PlayEditor.this.notesField.getText());

				FastDrawController.currentPlayLibrary().updateView();
			}
		});
		if (this.advancedEditModes) {
			this.playComponent.addPropertyChangeListener("EditMode", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// Buttons exist only in the basketball branch; in other sports the array slot
					// is null and the mode change is ignored here.
					if (PlayEditor.this.editModeButtons[((PlayComponent.EditMode) evt.getNewValue()).ordinal()] == null) {
						return;
					}
					PlayEditor.this.editModeButtonGroup.setSelected(PlayEditor.this.editModeButtons[((PlayComponent.EditMode) evt.getNewValue()).ordinal()].getModel(), true);
					// Calls the button listener as if the button were clicked, so FAST_ADD setup
					// runs even when code changed the mode. When the change came from that
					// listener's own setMode call, its ignore flag makes this call return at once.
					PlayEditor.this.editModeButtonListener.actionPerformed(new ActionEvent(PlayEditor.this.editModeButtons[((PlayComponent.EditMode) evt.getNewValue()).ordinal()], ActionEvent.ACTION_PERFORMED, PlayEditor.this.editModeButtons[((PlayComponent.EditMode) evt.getNewValue()).ordinal()].getActionCommand()));
				}
			});
		}
		JPopupMenu baseMenu = new JPopupMenu();
		// Context menu entry that rebuilds the frame components of the play component.
		baseMenu.add(new AbstractAction(PlayEditor.resourceBundle.getString("rebuild.editor")) {
			public void actionPerformed(ActionEvent e) {
				PlayEditor.this.playComponent.rebuildFrameComponents();
			}
		});
		setComponentPopupMenu(baseMenu);

	}

	/**
	 * Used only by the compact constructor. A non-null title is what tells doLayout and
	 * setCurrentPlay that this is the compact variant.
	 */
	private String title;
	private JComponent extra;
	private int extraWidth;

	public PlayEditor(String title) {
		this(title, null, 0);
	}

	/**
	 * Compact editor without toolbar, name, notes or coaching points. The zoom combo and extra are
	 * added without a constraint, which BorderLayout treats as CENTER, and the scroll pane then
	 * takes CENTER. They remain children without a layout slot, and doLayout places them by hand.
	 */
	public PlayEditor(String title, JComponent extra, int extraWidth) {
		super(title, new BorderLayout(5, 5), false);
		this.title = title;
		this.extra = extra;
		this.extraWidth = extraWidth;
		this.zoomCombo.setEditable(true);
		this.zoomCombo.addItemListener(this.zoomListener);
		this.zoomCombo.setToolTipText(resourceBundle.getString("zoom1"));
		this.scrollpane.getViewport().setBackground(Color.white);
		this.scrollpane.getViewport().add(this.playComponent = new PlayComponent(this, false, false));
		this.scrollpane.setBorder(new LineBorder(Color.black));
		this.scrollpane.setWheelScrollingEnabled(true);
		this.scrollpane.getVerticalScrollBar().setUnitIncrement(15);
		this.scrollpane.getHorizontalScrollBar().setUnitIncrement(15);
		this.scrollpane.getHorizontalScrollBar().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				PlayEditor.this.requestFocus();
			}
		});
		this.scrollpane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				PlayEditor.this.requestFocus();
			}
		});

		this.scrollpane.addComponentListener(this.playComponentListener);

		setInset(6);
		add(this.zoomCombo);
		if (extra != null) {
			add(extra);
		}
		add(this.scrollpane, "Center");
	}

	/**
	 * After the normal layout, pins the combo and extra at the top right. With width 400 and
	 * extraWidth 100, extra starts at x=292 and the 60x18 combo at x=232; with extraWidth 0 the
	 * combo sits at x=332.
	 */
	public void doLayout() {
		super.doLayout();
		if (this.title == null) {
			return;
		}
		if (this.extra != null) {
			Dimension d = this.extra.getPreferredSize();
			this.extra.setBounds(getWidth() - 8 - this.extraWidth, 1, d.width, d.height);
		}

		this.zoomCombo.setBounds(getWidth() - 68 - this.extraWidth, 1, 60, 18);
	}

	private final ItemListener zoomListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// The deselect event fired for the previous
			// item is ignored.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				String pct = (String) PlayEditor.this.zoomCombo.getSelectedItem();
				PlayEditor.this.setZoom(pct);
			}
		}
	};
	/**
	 * Refits only in fit mode; a fixed percentage keeps its scale when the viewport changes size.
	 */
	private final ComponentListener playComponentListener = new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {
			if (PlayEditor.this.zoomCombo.getSelectedItem().equals(PlayEditor.ZOOM_TO_FIT)) {
				PlayEditor.this.setZoom(PlayEditor.ZOOM_TO_FIT);
			}
		}
	};
	/**
	 * Turns a button's action command into an EditMode and applies it to the play component.
	 */
	private final ActionListener editModeButtonListener = new ActionListener() {
		// setMode fires the "EditMode" property change, whose listener calls back into this
		// method. The flag stops that nested call from running the mode setup a second time.
		boolean ignoreEditModeChangeNotification = false;

		public void actionPerformed(ActionEvent evt) {
			if (this.ignoreEditModeChangeNotification) {
				return;
			}
			PlayComponent.EditMode mode = PlayComponent.EditMode.valueOf(evt.getActionCommand());

			// Modes need a current FrameEditor. When there is none, the first frame of the play
			// becomes current; with no play at all, the mode falls back to GENERAL.
			if (FrameEditor.getCurrent() == null) {
				if (PlayEditor.this.playComponent.getCurrentPlay() != null) {
					FrameEditor.setCurrent(PlayEditor.this.playComponent.getCurrentPlay().get(0));
				} else {
					mode = PlayComponent.EditMode.GENERAL;
				}
			}

			if (PlayEditor.this.playComponent.getMode() != mode) {
				this.ignoreEditModeChangeNotification = true;
				PlayEditor.this.playComponent.setMode(mode);
				this.ignoreEditModeChangeNotification = false;
			}
			// Only FAST_ADD needs extra setup. The other modes are complete once setMode has run.
			switch (mode) {
			case FAST_ADD:
				// If fast add cannot start on this frame, the editor switches back to GENERAL
				// through the button group and this same listener, moves focus to that button,
				// then shows the warning.
				if (!PlayEditor.this.fastAdd.beginFastAddForFrame(FrameEditor.getCurrent().getFrame())) {
					PlayEditor.this.editModeButtonGroup.setSelected(PlayEditor.this.toggleGeneralMode.getModel(), true);

					PlayEditor.this.editModeButtonListener.actionPerformed(new ActionEvent(PlayEditor.this.toggleGeneralMode, ActionEvent.ACTION_PERFORMED, PlayEditor.this.toggleGeneralMode.getActionCommand()));

					PlayEditor.this.toggleGeneralMode.requestFocusInWindow();

					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), PlayEditor.resourceBundle.getString("can.t.fastadd.to.a.frame.that.already.has.players"), Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
				}

				break;
			}
		}
	};

	public PlayEditorToolbar getToolbar() {
		return this.toolbar;
	}

	/**
	 * Rebuilds the flex field row: one FlexFieldInstance for each visible flex field of the
	 * current project, loaded from the current play. Single-frame editors have no flex row, so
	 * they return at once. Ends with update() so the frame components and split pane are re-laid
	 * out for the new header height.
	 */
	public void fillFlexPanel() {
		if (this.singleFrame) {
			return;
		}
		this.flexPanel.removeAll();
		this.currentFields.clear();
		if (Project.getCurrent() != null) {
			ArrayList<FlexField> flexfields = Project.getCurrent().flexfields;
			for (final FlexField f : flexfields) {
				if (f.isVisible()) {
					final FlexFieldInstance inst = new FlexFieldInstance(f);
					this.currentFields.add(inst);
					inst.load(getCurrentPlay());
					FlowPanel p = new FlowPanel(new Object[] { Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), f.getLabel() + ":", Integer.valueOf(6), inst, Integer.valueOf(12) });
					p.setBackground(JTitledPanel.lighterBlue);
					this.flexPanel.add(p);

					// Same commit pattern as the name field: Enter moves focus to the library, and
					// focusLost stores the text.
					inst.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							FastDrawController.currentPlayLibrary().requestFocus();
						}
					});
					inst.addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
							// Compares the play's value in the field's slot with the typed text,
							// so an unchanged value records no modification.
							if ((PlayEditor.this.getCurrentPlay() == null) || (PlayEditor.this.getCurrentPlay().getField(f.getSlot()).equals(inst.getText()))) {
								return;
							}
							PlayEditor.this.playComponent.getRestoreManager().modifyingPlay(PlayEditor.this.getCurrentPlay());
							inst.store(PlayEditor.this.getCurrentPlay());

							FastDrawController.currentPlayLibrary().updateView();
						}
					});
				}
			}
		}
		this.flexPanel.validate();
		this.flexPanel.repaint();
		update();
	}

	/**
	 * Reloads values into the instances created by the last fillFlexPanel, without rebuilding.
	 * Fields added to the project since then appear only after fillFlexPanel runs again.
	 */
	public void updateFlexFields() {
		if (Project.getCurrent() != null) {
			Play play = getCurrentPlay();
			for (FlexFieldInstance f : this.currentFields) {
				f.load(play);
			}
		}
	}

	/**
	 * For example, setZoom(150) selects "150%", which fires the zoom listener and calls
	 * setZoom("150%") and then setZoom(150) again. The equals check stops there, because "150%" is
	 * already selected.
	 */
	public void setZoom(int zoom) {
		this.playComponent.setZoom(zoom);
		if (!this.zoomCombo.getSelectedItem().equals(zoom + "%")) {
			this.zoomCombo.setSelectedItem(zoom + "%");
		}
	}

	/**
	 * "125%" becomes "125 " and then "125" before parsing. Text that cannot be parsed is ignored,
	 * and the combo is then reset to the reported zoom. Input such as "80" is rewritten as "80%"
	 * the same way.
	 */
	public void setZoom(String pct) {
		if (pct.equals(ZOOM_TO_FIT)) {
			this.playComponent.zoomToFit(this.scrollpane.getSize());
		} else {
			try {
				setZoom(Integer.parseInt(pct.replace('%', ' ').trim()));
			} catch (NumberFormatException e) {
			}
			if (!pct.equals(getZoom())) {
				this.zoomCombo.setSelectedItem(getZoom());
			}
		}
	}

	/**
	 * Returns the fit label while fit mode is selected, otherwise the component's zoom with a '%'
	 * appended.
	 */
	public String getZoom() {
		if (this.zoomCombo.getSelectedItem().equals(ZOOM_TO_FIT)) {
			return ZOOM_TO_FIT;
		}
		return this.playComponent.getZoom() + "%";
	}

	/**
	 * Changes the checkbox only when it differs, because setSelected fires the checkbox listener,
	 * which calls back here. The guard ends that loop after one round.
	 */
	public void setDrawGrid(boolean drawGrid) {
		this.renderProps.drawGrid = drawGrid;
		if (this.gridCheckbox.isSelected() != drawGrid) {
			this.gridCheckbox.setSelected(drawGrid);
		}
	}

	public boolean isDrawGrid() {
		return this.renderProps.drawGrid;
	}

	public double getScale() {
		return this.playComponent.getScale();
	}

	public void setCurrentPlay(Play play) {
		setCurrentPlay(play, false);
	}

	public void setCurrentPlay(Play play, boolean grabFocus) {
		setCurrentPlay(play, grabFocus, false);
	}

	/**
	 * With force, the same-play check and the flush of the outgoing play are skipped, so the same
	 * play can be reloaded without first writing the fields back into it.
	 */
	public void setCurrentPlay(Play play, boolean grabFocus, boolean force) {
		if (!force) {
			if (play == this.playComponent.getCurrentPlay()) {
				return;
			}
			flush();
		}
		if (play != null) {
			for (int i = 0; i < play.size(); i++) {
				// Gives each frame a default label from its 1-based position, so frame i=0 is
				// formatted with 1.
				play.get(i).setDefaultLabel(MessageFormat.format(resourceBundle.getString("frame.0"), new Object[] { Integer.valueOf(i + 1) }));
			}
		}

		this.playComponent.setCurrentPlay(play);
		this.playComponent.revalidate();

		// The refit is deferred until after revalidate has laid the component out. A width of 0
		// means the editor has never been laid out, so there is nothing to fit yet.
		if ((play != null) && (getWidth() != 0) && (this.zoomCombo.getSelectedItem().equals(ZOOM_TO_FIT))) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					PlayEditor.this.playComponent.zoomToFit(PlayEditor.this.scrollpane.getSize());
				}
			});
		}

		updateFields();

		this.playData = ((play == null) || (Project.getCurrent() == null) ? null : Project.getCurrent().getDatatree().putDataTree("plays").putDataTree(play.getUUID()));

		if (this.coachingPoints != null) {
			this.coachingPoints.setPlay(play, force);

			if ((this.playData != null) && (!this.coachingPoints.isEmpty())) {
				// Defaults are collapsed=true and a relative size of 0.75. Both are read now but
				// applied later on the event thread, after the split pane has a size.
				final Boolean collapsed = this.playData.getBoolean("cpeCollapsed", Boolean.valueOf(true));
				final Double cpeSize = this.playData.getDouble("cpeSize", 0.75D);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							PlayEditor.this.splitpane.setDividerLocationRel(cpeSize.doubleValue());
						} catch (IllegalArgumentException e) {
							PlayEditor.this.splitpane.setDividerLocationRel(0.75D);
						}
						// Collapses when the stored state says collapsed. It expands only when the
						// stored state says open and the pane is currently collapsed; an open pane
						// with an open state is left alone.
						if ((collapsed.booleanValue()) || (PlayEditor.this.splitpane.isCollapsed())) {
							PlayEditor.this.splitpane.setCollapsed(collapsed.booleanValue());
						}
					}
				});
			} else {
				// With no stored data or no coaching points, the coaching area is always
				// collapsed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						PlayEditor.this.splitpane.setCollapsed(true);
					}
				});
			}
		}

		this.playnameField.setEnabled(play != null);
		this.notesField.setEnabled(play != null);
		// Puts the caret at the end of the name after focus arrives; moveCaretPosition to the same
		// spot leaves no selection.
		if (grabFocus) {
			this.playnameField.requestFocus();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					int end = PlayEditor.this.playnameField.getText().length();
					PlayEditor.this.playnameField.setCaretPosition(end);
					PlayEditor.this.playnameField.moveCaretPosition(end);
				}
			});
		}
		// Compact variant only: the title is formatted from the base title, the play name and the
		// number of used frames. Any exception from finding or retitling an enclosing JDialog is
		// ignored, so outside a dialog only the component name changes.
		if (this.title != null) {
			String s = this.title;

			if ((this.title != null) && (play != null)) {
				int count = play.getUsedFrameCount();
				s = MessageFormat.format(resourceBundle.getString("playeditor.title"), new Object[] { this.title, play.getName(), Integer.valueOf(count) });
			}

			setName(s);

			try {
				GraphicsUtil.getComponentAncestor(JDialog.class, this).setTitle(s);
			} catch (Exception e1) {
			}
		}
	}

	public Play getCurrentPlay() {
		return this.playComponent.getCurrentPlay();
	}

	/**
	 * Refreshes the frame components, then revalidates the outermost container of the play view:
	 * the split pane when there is one, otherwise the scroll pane.
	 */
	public void update() {
		this.playComponent.updateFrameComponents();
		if (this.splitpane != null) {
			this.splitpane.revalidate();
		} else {
			this.scrollpane.revalidate();
		}
	}

	/**
	 * Copies the text fields and flex fields into the current play and saves the coaching points.
	 * This runs in setCurrentPlay before switching, so typed text is kept even if focus never left
	 * the field.
	 */
	public void flush() {
		Play play = this.playComponent.getCurrentPlay();
		if (play != null) {
			if (!play.getName().equals(this.playnameField.getText())) {
				play.setName(this.playnameField.getText());
			}
			if (!play.getNotes().equals(this.notesField.getText())) {
				play.setNotes(this.notesField.getText());
			}

			for (FlexFieldInstance f : this.currentFields) {
				f.flush(play);
			}
		}
		if (this.coachingPoints != null) {
			this.coachingPoints.savePlay();
			// Saves the split state only when the divider has a positive location and either the
			// pane is open or the stored state says open. A pane that is collapsed and already
			// stored as collapsed keeps the size saved when it was last open.
			if ((this.playData != null) && (this.splitpane.getDividerLocation() > 0) && ((!this.splitpane.isCollapsed()) || (!this.playData.getBoolean("cpeCollapsed", Boolean.valueOf(true))))) {
				this.playData.put("cpeCollapsed", Boolean.valueOf(this.splitpane.isCollapsed()));
				this.playData.put("cpeSize", Double.valueOf(this.splitpane.getDividerLocationRel()));
			}
		}
	}

	public void updateFields() {
		Play play = getCurrentPlay();
		this.playnameField.setText(play == null ? "" : play.getName());
		this.notesField.setText(play == null ? "" : play.getNotes());
		updateFlexFields();
	}

	/**
	 * Linear scan over the play component's direct children, matched by identity. Returns null
	 * when no renderer shows this frame.
	 */
	public FrameUIRenderer getFrameRenderer(Frame frame) {
		for (Component c : this.playComponent.getComponents()) {
			if ((c instanceof FrameUIRenderer)) {
				if (((FrameUIRenderer) c).getFrame() == frame) {
					return (FrameUIRenderer) c;
				}
			}
		}
		return null;
	}

	/**
	 * Same identity scan as getFrameRenderer, for FrameEditor children.
	 */
	public FrameEditor getFrameEditor(Frame frame) {
		for (Component c : this.playComponent.getComponents()) {
			if ((c instanceof FrameEditor)) {
				if (((FrameEditor) c).getFrame() == frame) {
					return (FrameEditor) c;
				}
			}
		}
		return null;
	}

	public void requestFocus(int i) {
		getComponent(i).requestFocus();
		this.playComponent.scrollRectToVisible(getComponent(i).getBounds());
	}

	/**
	 * Does nothing when the frame has no renderer. Otherwise it focuses the renderer and scrolls
	 * it into view.
	 */
	public void requestFocus(Frame frame) {
		FrameUIRenderer frameRenderer = getFrameRenderer(frame);
		if (frameRenderer == null) {
			return;
		}
		frameRenderer.requestFocus();
		this.playComponent.scrollRectToVisible(frameRenderer.getBounds());
	}

	public PlayComponent getPlayComponent() {
		return this.playComponent;
	}

	public JComboBox getZoomCombo() {
		return this.zoomCombo;
	}

	public JCheckBox getGridCheckbox() {
		return this.gridCheckbox;
	}

	public FastAddComponent getFastAddComponent() {
		return this.fastAdd;
	}

	public FastMotionPanel getFastMotionPanel() {
		return this.fastMotion;
	}

	public boolean isAdvancedEditModes() {
		return this.advancedEditModes;
	}

	public boolean isSingleFrame() {
		return this.singleFrame;
	}

	/**
	 * Registers the play with the restore manager, then opens the court editor. A null play from
	 * the editor returns null without refreshing anything.
	 */
	public Play editCourt(Play play, Frame frame) {
		this.playComponent.getRestoreManager().modifyingPlay(play);

		CourtEditor editor = Commons.getInstance(CourtEditorFactory.class).create(FastDrawController.getUI().getFrame(), play, frame, !isSingleFrame());

		play = editor.getPlay();
		if (play == null) {
			return null;
		}

		updateFields();
		update();

		IPlayLibraryPanel playLibrary = FastDrawController.currentPlayLibrary();
		// Each library filter follows the edited play only if that filter is already active (a
		// non-null team or series, or a season above 0), so an unfiltered library stays
		// unfiltered.
		if (playLibrary.getSelectedTeam() != null) {
			playLibrary.selectTeam(play.getTeam());
		}
		if (playLibrary.getSelectedSeries() != null) {
			playLibrary.selectSeries(play.getSeries());
		}
		if (playLibrary.getSelectedSeason() > 0) {
			playLibrary.selectSeason(play.getSeason());
		}
		if (SportModule.getCurrent().isCategoryUsed()) {
			playLibrary.setCategory(play.getCategory());
		}
		// Tab 1 holds building blocks and tab 0 holds regular plays; selecting the matching tab
		// lets setSelectedPlay find the play.
		playLibrary.setBuildingBlockTab(play.isBuildingBlock() ? 1 : 0);
		playLibrary.setSelectedPlay(play);
		// Scrolls the edited frame's renderer into view within its parent and gives it focus.
		if (frame != null) {
			FrameUIRenderer fr = getFrameRenderer(frame);

			((JComponent) fr.getParent()).scrollRectToVisible(fr.getBounds());

			fr.requestFocus();
		}

		return play;
	}
}
