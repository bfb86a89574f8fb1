/*
 * Modal Swing dialog that edits a basketball play's details (name, team, series, season, play or
 * building block) and its court, with a live preview. The main constructor builds the controls and
 * seeds them from the given frame's or play's court, else from the court last saved in
 * preferences, else from a default NBACourt. It then shows itself modally, so the constructor does
 * not return until the dialog closes. The region, option, league and contents controls all call
 * updatePreview, which rebuilds the court field from the controls. OK writes that court into the
 * frame or the whole play and saves its bytes; Cancel sets play to null, and the static edit
 * method reads that field after the constructor returns.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtPreview;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameUIRenderer;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.internal.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog for creating or editing a basketball play and its court.
 *
 */
public class BasketballCourtEditor extends JDialog implements CourtEditor {
	/**
	 * Supplies every label and message in the dialog, and also the "fiba" prefix that
	 * enableCheckboxes compares league names against.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");  //$NON-NLS-1$
    
	/**
	 * These play-detail controls are hidden, and skipped by OK's checks, when the dialog is opened
	 * with showPlayFields false.
	 */
	public JTextField name;
    public JComboBox team;
	public JComboBox series;
	public SeasonComboBox season;
	public JComboBox type;
	public JButton addTeam;
	public JButton addSeries;

	/**
	 * Lists the leagues from BasketballCourt.LeagueList; its selection decides which court type
	 * the factory builds in updatePreview.
	 */
	public JComboBox courtType;
	/**
	 * Makes the region radio buttons exclusive; leaveAsIsCourt joins the group only in court-only
	 * mode.
	 */
	ButtonGroup cGroup;
	public JRadioButton foreCourt, backCourt, fullCourt, leaveAsIsCourt;
	public JCheckBox zoomOnGoal;
	public JCheckBox includeOOB;
	/**
	 * The end, left and right boxes show the inverse of the court's exclude flags: checked means
	 * that side's out-of-bounds area is drawn.
	 */
	public JCheckBox endOOB;
	public JCheckBox leftOOB;
	public JCheckBox rightOOB;
	/**
	 * When unchecked in play-field mode with a frame given, OK puts the court on that one frame
	 * instead of on the play.
	 */
	public JCheckBox applyToAllFrames;
	public JCheckBox showGoal;
	public JCheckBox showNoChargeArea;
	public JCheckBox showLanes;
	public JCheckBox showLaneMarkings;
	public JCheckBox show3PtLine;
	public JCheckBox showAdditionalLines;
	public JCheckBox showMidcourtCircle;

	public CourtPreview preview = new CourtPreview();

	/**
	 * Replaced by a new instance on every updatePreview call, so after construction it always
	 * mirrors the controls; OK stores exactly this object.
	 */
	public BasketballCourt court;
	/**
	 * Holds the bytes of the last court accepted with OK, under LAST_BASKETBALLCOURT, to seed new
	 * plays.
	 */
	private static final Preferences prefs = ProgramSettings.getPreferences();

	public static final String LAST_BASKETBALLCOURT = "last.basketballCourt";   //$NON-NLS-1$

	JButton ok = new JButton(resourceBundle.getString("ok")), cancel = new JButton(resourceBundle.getString("cancel")); //$NON-NLS-1$ $NON-NLS-2$
	/**
	 * Set to null by Cancel; edit returns this value, so null tells the caller the dialog was
	 * dismissed.
	 */
	Play play;
	/**
	 * The frame whose court may be changed alone and which the preview draws; it may be null when
	 * a play was given without a frame.
	 */
	Frame frame;

	/**
	 * Edits a play and returns the modified play, or null if the dialog was cancelled
	 */
	public static Play edit(Play play, Frame frame, boolean showPlayFields) {
        // The constructor shows the modal dialog and blocks, so when it returns the user has
        // already pressed OK or Cancel.
        BasketballCourtEditor bce = new BasketballCourtEditor(
            FastDrawController.getUI().getFrame(), play, frame, showPlayFields);
		play = bce.play;
		if(play == null)
			return null;
		
		// update UI to reflect changes
		FastDrawController.currentPlayEditor().updateFields();
		FastDrawController.currentPlayEditor().update();
		// The library is moved to the play's team, series or season only if it already had a
		// selection of that kind; season counts as selected only when above 0.
		if(FastDrawController.currentPlayLibrary().getSelectedTeam() != null)
			FastDrawController.currentPlayLibrary().selectTeam(play.getTeam());
		if(FastDrawController.currentPlayLibrary().getSelectedSeries() != null)
			FastDrawController.currentPlayLibrary().selectSeries(play.getSeries());
		if(FastDrawController.currentPlayLibrary().getSelectedSeason() > 0)
			FastDrawController.currentPlayLibrary().selectSeason(play.getSeason());
		// Tab 1 holds building blocks and tab 0 plays, matching the type combo's indexes.
		FastDrawController.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock() ? 1 : 0);
		FastDrawController.currentPlayLibrary().setSelectedPlay(play);
		// Scrolls the edited frame's renderer into view inside its parent and gives it focus.
		if(frame != null) {
			FrameUIRenderer fr = FastDrawController.currentPlayEditor().getFrameRenderer(frame);
			((JComponent)fr.getParent()).scrollRectToVisible(fr.getBounds());
			fr.requestFocus();
		}
		return play;
	}

	public BasketballCourtEditor(java.awt.Frame owner) {
		// A null play means a new play is created; the other values come from the library and from
		// the saved or default court.
		this(owner, null, null, true);
	}

	public BasketballCourtEditor(java.awt.Frame owner, boolean showPlayFields) {
		this(owner, null, null, showPlayFields);
	}

	/**
	 * Guice assisted-inject entry point; for an existing play it edits the court of the play's
	 * first frame, play.get(0).
	 */
	@Inject
	public BasketballCourtEditor(@Assisted java.awt.Frame owner, @Assisted @Nullable Play play) {
		this(owner, play, play == null ? null : play.get(0), true);
	}

	public BasketballCourtEditor(java.awt.Frame parent, Play initialPlay, Frame initialFrame, boolean showPlayFields) {
		super(parent, Commons.getAppName(), true);
		// The title reads new or edit depending on whether a play was passed, but court-only mode
		// overrides both.
		String title = initialPlay == null ? resourceBundle.getString("new.play") : resourceBundle.getString("edit.play"); //$NON-NLS-1$ $NON-NLS-2$
		if(!showPlayFields)
			title = resourceBundle.getString("edit.court"); //$NON-NLS-1$
		
		name 					= new JTextField("", 25);  //$NON-NLS-1$
		team 					= new JComboBox(Project.getCurrent().getTeamSet().getLabels());
		team.setMaximumRowCount(30);
        team.setPreferredSize(new Dimension(75, team.getHeight()));
		series 					= new JComboBox(Project.getCurrent().getSeriesSet().getLabels());
		series.setMaximumRowCount(30);
		series.setPreferredSize(new Dimension(75, series.getHeight()));
		season 					= new SeasonComboBox( false );
		type 					= new JComboBox(new String[] { resourceBundle.getString("play1"), resourceBundle.getString("building.block") }); //$NON-NLS-1$ $NON-NLS-2$
		type.setMaximumRowCount(30);
		addTeam 				= new JButton(resourceBundle.getString("add")); //$NON-NLS-1$
		addSeries 				= new JButton(resourceBundle.getString("add")); //$NON-NLS-1$

		courtType 				= new JComboBox();
		cGroup 					= new ButtonGroup();
		foreCourt 				= new JRadioButton(resourceBundle.getString("forecourt")); //$NON-NLS-1$
		backCourt 				= new JRadioButton(resourceBundle.getString("backcourt")); //$NON-NLS-1$
		fullCourt 				= new JRadioButton(resourceBundle.getString("full.court")); //$NON-NLS-1$
		leaveAsIsCourt 			= new JRadioButton(resourceBundle.getString("leave.as.is")); //$NON-NLS-1$
		zoomOnGoal 				= new JCheckBox(resourceBundle.getString("zoom.on.goal")); //$NON-NLS-1$
		includeOOB 				= new JCheckBox(resourceBundle.getString("include.out.of.bounds")); //$NON-NLS-1$
		endOOB 					= new JCheckBox(resourceBundle.getString("end")); //$NON-NLS-1$
		leftOOB 				= new JCheckBox(resourceBundle.getString("left")); //$NON-NLS-1$
		rightOOB 				= new JCheckBox(resourceBundle.getString("right")); //$NON-NLS-1$
		applyToAllFrames 		= new JCheckBox(resourceBundle.getString("apply.changes.to.all.frames.in.play"), false); //$NON-NLS-1$
		showGoal 				= new JCheckBox(resourceBundle.getString("show.goal")); //$NON-NLS-1$
		showNoChargeArea		= new JCheckBox(resourceBundle.getString("show.no.charge.area")); //$NON-NLS-1$
		showLanes				= new JCheckBox(resourceBundle.getString("show.lanes")); //$NON-NLS-1$
		showLaneMarkings		= new JCheckBox(resourceBundle.getString("show.lane.markings")); //$NON-NLS-1$
		show3PtLine				= new JCheckBox(resourceBundle.getString("show.3.point.line")); //$NON-NLS-1$
		showAdditionalLines		= new JCheckBox(resourceBundle.getString("show.additional.court.lines")); //$NON-NLS-1$
		showMidcourtCircle		= new JCheckBox(resourceBundle.getString("show.midcourt.circle")); //$NON-NLS-1$

		name.setFont(name.getFont().deriveFont(Font.BOLD));
		preview.getRenderProperties().highlightVisibleRectangle = true;
		// The preview copies the background fill setting from the current play editor when one
		// exists, else fills by default.
		preview.getRenderProperties().fillColorBackground = FastDrawController.currentPlayEditor() != null ? FastDrawController.currentPlayEditor().renderProps.fillColorBackground : true;

		cGroup.add(foreCourt);
		cGroup.add(backCourt);
		cGroup.add(fullCourt);
		// Leave as is is only offered when editing the court alone; while it is selected the
		// out-of-bounds boxes are disabled.
		if(!showPlayFields) {
			cGroup.add(leaveAsIsCourt);
			leaveAsIsCourt.addItemListener(new java.awt.event.ItemListener() {
				@Override
                public void itemStateChanged(java.awt.event.ItemEvent e) {
					includeOOB.setEnabled(!leaveAsIsCourt.isSelected());
					endOOB.setEnabled(!leaveAsIsCourt.isSelected() && includeOOB.isSelected());
					leftOOB.setEnabled(!leaveAsIsCourt.isSelected() && includeOOB.isSelected());
					rightOOB.setEnabled(!leaveAsIsCourt.isSelected() && includeOOB.isSelected());
				}
			});
		}

		// The starting court comes from copy() of the frame's court when a frame was given,
		// otherwise of the play's court.
		if(initialPlay != null) {
			if(initialFrame == null)
				court = (BasketballCourt)initialPlay.getCourt().copy();
			else
				court = (BasketballCourt)initialFrame.getCourt().copy();
		}
		// Fallback when no play was given: rebuild the last saved court from preferences, passing
		// null bytes if none were stored.
		if(court == null) {
			court = new BasketballCourtFactory().read( prefs.getByteArray(LAST_BASKETBALLCOURT, null) );
		}
		// Last resort is an NBACourt configured with only its first flag set, the same position
		// foreCourt takes in updatePreview.
		if(court == null)
			court = new NBACourt().configure(true, false, false, false, false, false, false, false);

		// A new play takes the library's operable team and series, selected season and
		// building-block state, and its first frame becomes the edited frame.
		if(initialPlay == null) {
			initialPlay = new Play(Project.getCurrent());
			initialPlay.setTeam(FastDrawController.currentPlayLibrary().getOperableTeam());
			initialPlay.setSeries(FastDrawController.currentPlayLibrary().getOperableSeries());
			initialPlay.setSeason(FastDrawController.currentPlayLibrary().getSelectedSeason());
			initialPlay.setBuildingBlock(FastDrawController.currentPlayLibrary().isBuildingBlock());
			initialPlay.setCourt(court);
			initialFrame = initialPlay.get(0);
		}
		this.play = initialPlay;
		this.frame = initialFrame;

		name.setText(play.getName());
		team.setSelectedItem(play.getTeam());
		series.setSelectedItem(play.getSeries());
		season.selectYear(play.getSeason());
		type.setSelectedIndex(play.isBuildingBlock() ? 1 : 0);

		// A fresh model is built from the league list and the court's league selected in it.
		courtType.setModel(new DefaultComboBoxModel(BasketballCourt.LeagueList.toVector()));
		courtType.setSelectedItem(court.getLeague());

		foreCourt.setSelected(court.isForeCourt());
		backCourt.setSelected(court.isBackCourt());
		fullCourt.setSelected(court.isFullCourt());
		zoomOnGoal.setSelected(false);

		includeOOB.setSelected(court.isIncludeOOB());
		endOOB.setSelected(!court.isExcludeEndOOB());
		leftOOB.setSelected(!court.isExcludeLeftOOB());
		rightOOB.setSelected(!court.isExcludeRightOOB());

		showGoal.setSelected(court.isShowGoal());
		showNoChargeArea.setSelected(court.isShowNoChargeArea());
		showLanes.setSelected(court.isShowLanes());
		showLaneMarkings.setSelected(court.isShowLaneMarkings());
		show3PtLine.setSelected(court.isShow3PtLine());
		showAdditionalLines.setSelected(court.isShowAdditionalLines());
		showMidcourtCircle.setSelected(court.isShowMidcourtCircle());

		// Pre-checked only when every used frame shares an equal court, so a uniform play stays
		// uniform by default.
		applyToAllFrames.setSelected(isPlayAllOneCourt(initialPlay));

		// Runs once before any listener is attached, so the setSelected calls above trigger
		// nothing; from here on court is rebuilt from the controls.
		updatePreview();

		showGoal.addItemListener(updateItemListener);
		showNoChargeArea.addItemListener(updateItemListener);
		showLanes.addItemListener(updateItemListener);
		showLaneMarkings.addItemListener(updateItemListener);
		show3PtLine.addItemListener(updateItemListener);
		showAdditionalLines.addItemListener(updateItemListener);
		showMidcourtCircle.addItemListener(updateItemListener);

		foreCourt.addItemListener(updateItemListener);
		backCourt.addItemListener(updateItemListener);
		fullCourt.addItemListener(updateItemListener);
		zoomOnGoal.addItemListener(updateItemListener);

		// The out-of-bounds boxes use their own listener, which keeps "included with no sides"
		// from ever holding.
		includeOOB.addItemListener(updateOutOfBounds);
		endOOB.addItemListener(updateOutOfBounds);
		leftOOB.addItemListener(updateOutOfBounds);
		rightOOB.addItemListener(updateOutOfBounds);
		courtType.addItemListener(updateItemListener);

		// A 3 by 4 grid filled in label and control pairs: name and type, team and season, series,
		// then two spacers filling the last two of its 12 cells.
		JPanel inputPanel = new JInsetPanel(new MatrixLayout(3,4,10,0));
		inputPanel.add(new JLabel(resourceBundle.getString("play.name"))); //$NON-NLS-1$
		inputPanel.add(name);
		inputPanel.add(new JLabel(resourceBundle.getString("type"))); //$NON-NLS-1$
		inputPanel.add(type);
		inputPanel.add(new JLabel(resourceBundle.getString("team"))); //$NON-NLS-1$
		inputPanel.add(new BorderPanel(10, new Component[]{team,null,null,null,addTeam}));
		inputPanel.add(new JLabel(resourceBundle.getString("season"))); //$NON-NLS-1$
		inputPanel.add(season);

		// The series label text comes from the current sport module, not from the resource bundle.
		inputPanel.add(new JLabel(SportModule.getCurrent().getSeriesText() + ":"));                                                                   //$NON-NLS-1$
		inputPanel.add(new BorderPanel(10, new Component[]{series,null,null,null,addSeries}));
		inputPanel.add(new JSpacer(0, 0));
		inputPanel.add(new JSpacer(0, 0));

		JInsetPanel courtPanel = new MatrixPanel(1,2,20,0, new Object[] {
				resourceBundle.getString("court.type"), courtType //$NON-NLS-1$
				});
		courtPanel.setInsets(25, 10, 10, 10);
		courtPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("court"))); //$NON-NLS-1$
		// Two-column grid of label and control; empty strings and spacers keep the later radio
		// buttons and the side boxes in the right-hand column.
		JInsetPanel drawingPanel = new MatrixPanel(0,2,20,0, new Object[] {
				resourceBundle.getString("region"), foreCourt, "",   //$NON-NLS-1$ $NON-NLS-2$
				backCourt, "",   //$NON-NLS-1$
				fullCourt, new JSpacer(0,0),
				showPlayFields ? new JSpacer(0, 0) : leaveAsIsCourt,
				resourceBundle.getString("options"), includeOOB,  //$NON-NLS-1$
				new JSpacer(0,0), new FlowPanel(0,10,0, new Object[] { new JSpacer(0,0),endOOB,leftOOB,rightOOB })
				});
		drawingPanel.setInsets(25, 10, 10, 10);
		drawingPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("drawing.area"))); //$NON-NLS-1$
		// Lane markings are indented under show lanes, since they can only be enabled while lanes
		// are shown.
		JInsetPanel contentsPanel = new LeftSidePanel(new Object[]{
			showGoal, showNoChargeArea, showLanes, new FlowPanel(new Object[]{new JSpacer(40,1),showLaneMarkings}),
			show3PtLine, showAdditionalLines, showMidcourtCircle
		});
		contentsPanel.setInsets(25,10,10,10);
		contentsPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("court.contents"))); //$NON-NLS-1$

		ok.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				// Validation applies only in play-field mode; each failure shows a message,
				// focuses the field and returns with the dialog still open.
				if(showPlayFields && name.getText().trim().length() == 0) {
					JOptionPane.showMessageDialog(
						FastDrawController.getUI().getFrame(), 
                        resourceBundle.getString("please.enter.a.play.name"), //$NON-NLS-1$
						Commons.getAppName(), 
						JOptionPane.INFORMATION_MESSAGE);
					Focus.request(name);
					return;
				}
				if(showPlayFields && team.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(
						FastDrawController.getUI().getFrame(), 
                        resourceBundle.getString("please.select.a.team"), //$NON-NLS-1$
						Commons.getAppName(), 
						JOptionPane.INFORMATION_MESSAGE);
					Focus.request(team);
					return;
				}
				if(showPlayFields && series.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(
						FastDrawController.getUI().getFrame(), 
						MessageFormat.format(resourceBundle.getString("please.select.a.0"), SportModule.getCurrent().getSeriesText()),   //$NON-NLS-1$
						Commons.getAppName(), 
						JOptionPane.INFORMATION_MESSAGE);
					Focus.request(series);
					return;
				}
				// A season year of 0 or less means no season has been chosen.
				if(showPlayFields && season.getSelectedYear() <= 0) {
					JOptionPane.showMessageDialog(
						FastDrawController.getUI().getFrame(), 
                        resourceBundle.getString("please.select.a.season"), //$NON-NLS-1$
						Commons.getAppName(), 
						JOptionPane.INFORMATION_MESSAGE);
					Focus.request(season);
					return;
				}
				// Single-frame update only when all three hold; applying to all frames, court-only
				// mode or a missing frame all set the court on the play. The restore manager is
				// told before the change is made.
				if(!applyToAllFrames.isSelected() && showPlayFields && frame != null) {
					if(FastDrawController.currentPlayEditor() != null)
						FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
					frame.setCourt(court);
				} else {
					if(FastDrawController.currentPlayEditor() != null)
						FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
					play.setCourt(court);
				}
				// Play details are written only in play-field mode; index 1 of the type combo
				// marks a building block.
				if(showPlayFields) {
					play.setName(name.getText());
					play.setTeam((LabelSet.Label)team.getSelectedItem());
					play.setSeries((LabelSet.Label)series.getSelectedItem());
					play.setSeason(season.getSelectedYear());
					play.setBuildingBlock(type.getSelectedIndex() == 1);
				}
				play.setModified();
				// The court is saved for the next new play; any exception from getBytes or flush
				// is swallowed and the dialog still closes.
				try {
					prefs.putByteArray(LAST_BASKETBALLCOURT, court.getBytes());
					prefs.flush();
				} catch(Exception x) {
				}
				dispose();
			}
		});

		cancel.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				play = null;
				dispose();
			}
		});
        // After the new-team action runs, the combo gets a model rebuilt from the team set and
        // selects the team added last; add series works the same way.
        addTeam.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				new NewTeamAction(BasketballCourtEditor.this).exec();
				team.setModel(new DefaultComboBoxModel(Project.getCurrent().getTeamSet().getLabels()));
				team.setSelectedItem(Project.getCurrent().getTeamSet().getLastAdded());
			}
		});
        addSeries.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				new NewSeriesAction(BasketballCourtEditor.this).exec();
				series.setModel(new DefaultComboBoxModel(Project.getCurrent().getSeriesSet().getLabels()));
				series.setSelectedItem(Project.getCurrent().getSeriesSet().getLastAdded());
			}
		});

		JPanel buttonPanel = new FlowPanel(1,10,10, new Object[] {ok, cancel});
		JPanel previewPanel = new BorderPanel(new Component[] {preview });
		previewPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("preview"))); //$NON-NLS-1$
		JInsetPanel main = new BorderPanel(10,10,
											new Component[] { null, inputPanel,
																new TopPanel(new Object[] {
																new LeftSidePanel(0,10,true, new Object[] {
																courtPanel,
																previewPanel,
																}),
																new LeftSidePanel(0,10,true, new Object[] {
																drawingPanel,
																contentsPanel,
																applyToAllFrames,
																buttonPanel
																})
																}),
																});
		main.setInsets(8);
		JTitledPanel titledPanel = new JTitledPanel(title, main);
		JPanel outerPanel = new BorderPanel(new Component[] { titledPanel });
		outerPanel.setBackground(Color.white);
		outerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(outerPanel);
		// The close box is routed through Cancel, so closing the window also leaves play null.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel.doClick();
			}
		});

		// Court-only mode hides the play details and the apply-to-all box; with showPlayFields
		// false, OK sets the court on the play.
		if(!showPlayFields) {
			inputPanel.setVisible(false);
			applyToAllFrames.setVisible(false);
		}

		// Centres on the dialog's own screen: a 1920 wide screen at x 0 and an 800 wide dialog
		// give x = 560.
		pack();
        // center dialog based on screen bounds
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(screen.x + (screen.width - getWidth())/2, screen.y + (screen.height - getHeight())/2);
		// The library's empty-filter prompt is switched off while the modal dialog is open and
		// restored once setVisible returns.
		boolean bSavedPrompt = FastDrawController.currentPlayLibrary().getPromptUserIfFilterResultIsEmpty();
		FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(false);
		
		setVisible(true);
		
		FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(bSavedPrompt);
	}

	/**
	 * Returns true for a null play or one with no used frames; otherwise compares each frame's
	 * court with the first one using equals.
	 */
	private boolean isPlayAllOneCourt(Play p) {
		if(p == null)
			return true;
		Court c = null;
		for(Frame f : p.getUsedFrames()) {
			if(c == null)
				c = f.getCourt();
			else if(!c.equals(f.getCourt()))
				return false;
		}
		return true;
	}

	private ItemListener updateItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			updatePreview();
		}
	};

	/**
	 * Keeps out-of-bounds from being included with no side checked. If include was just checked
	 * with all sides off, all three sides are checked; if a side was cleared, include is cleared
	 * instead. With include on and only end checked, unchecking end turns include off. The nested
	 * setSelected calls fire this listener again, and each pass rebuilds the preview.
	 */
	private ItemListener updateOutOfBounds = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			if(includeOOB.isSelected() && !endOOB.isSelected() && !leftOOB.isSelected() && !rightOOB.isSelected()) {
				if(e.getItemSelectable() == includeOOB) {
					endOOB.setSelected(true);
					leftOOB.setSelected(true);
					rightOOB.setSelected(true);
				} else
					includeOOB.setSelected(false);
			}
			updatePreview();
		}
	};

	private void enableCheckboxes() {
		// The no-charge area is enabled only for five court classes; the test uses the court just
		// built in updatePreview.
		showNoChargeArea	.setEnabled(court instanceof NBACourt || court instanceof NBAAdjustedCourt || court instanceof FIBACourt || court instanceof NCAAMensCourt || court instanceof NCAAWomensCourt);
		showLaneMarkings	.setEnabled(showLanes.isSelected());
		// Unchecks lane markings when lanes are hidden, before updatePreview copies that box into
		// the court.
		if(!showLanes.isSelected())
			showLaneMarkings.setSelected(false);
		zoomOnGoal			.setEnabled(!fullCourt.isSelected());
		// Extra lines are disabled for any league whose name starts with the localized "fiba"
		// text.
		showAdditionalLines	.setEnabled(!court.getLeague().toString().startsWith(resourceBundle.getString("fiba"))); //$NON-NLS-1$
		// The side boxes need include to be both enabled and checked, so leave as is disables them
		// as well.
		endOOB				.setEnabled(includeOOB.isEnabled() && includeOOB.isSelected());
		leftOOB				.setEnabled(includeOOB.isEnabled() && includeOOB.isSelected());
		rightOOB			.setEnabled(includeOOB.isEnabled() && includeOOB.isSelected());
	}

	private void updatePreview() {
		// Builds a new court of the selected league rather than changing the old one; configure
		// receives the region buttons, a fixed false, include, and the inverted side boxes as
		// exclude flags.
		court = new BasketballCourtFactory().create((BasketballCourt.League)courtType.getSelectedItem());
		court.configure(foreCourt.isSelected(), backCourt.isSelected(), fullCourt.isSelected(), false, includeOOB.isSelected(), !endOOB.isSelected(), !leftOOB.isSelected(), !rightOOB.isSelected());
		// Must run after configure and before the setters, because it reads the new court and may
		// uncheck lane markings.
		enableCheckboxes();
		court.setShowGoal(showGoal.isSelected());
		court.setShowNoChargeArea(showNoChargeArea.isSelected());
		court.setShowLanes(showLanes.isSelected());
		court.setShowLaneMarkings(showLaneMarkings.isSelected());
		court.setShow3PtLine(show3PtLine.isSelected());
		court.setShowAdditionalLines(showAdditionalLines.isSelected());
		court.setShowMidcourtCircle(showMidcourtCircle.isSelected());
		preview.setCourt(court);
		// The frame's content is drawn over the new court at offset 0, 0.
		preview.setFrame(frame, 0, 0);
	}

	/**
	 * Returns null once the dialog was cancelled or closed.
	 */
	public Play getPlay() {
		return play;
	}
}
