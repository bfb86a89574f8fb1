/*
 * A modal Swing dialog for creating or editing a soccer play: its details (name, team, series,
 * season, category, type) and the pitch drawn under it. The constructor picks a pitch, fills every
 * control from it and from the play, adds listeners, lays out the panels, and shows the dialog,
 * blocking until it is hidden. Almost every control change goes to updatePreview, which writes all
 * control states into the shared pitch field and redraws the preview. A pitch-size change swaps in
 * a new pitch through updateField, and dragging on the preview sets a custom drawing area that
 * validateSubCourt clamps. OK copies the fields into play and stores the pitch in preferences;
 * Cancel sets play to null.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.FastDrawBuildVersion;
import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.MouseMultiAdapter;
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
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import javax.annotation.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements CourtEditor; callers read getPlay and getCourt once the modal constructor has
 * returned.
 */
public class SoccerFieldEditor extends JDialog implements CourtEditor
{
	/**
	 * Loaded once for the class; every label, button text and message in the dialog comes from
	 * this bundle.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");
	
	/**
	 * Smallest width and height, in the same units preview.toFeet returns, that validateSubCourt
	 * lets a drawing area have.
	 */
	public static final int MIN_FIELD_SIZE = 30;
	
	public JTextField	name				= new JTextField("", 25);
	/**
	 * Options come from the current project's team labels at construction time; addTeam rebuilds
	 * this model after a team is added.
	 */
	public JComboBox	team				= new JComboBox(Project.getCurrent().getTeamSet().getLabels());
	public JComboBox	series				= new JComboBox(Project.getCurrent().getSeriesSet().getLabels());
	public SeasonComboBox		season			= new SeasonComboBox(false);
	public JComboBox	category			= new JComboBox(Project.getCurrent().getCategorySet().getLabels());
	/**
	 * Index 0 means a normal play and index 1 a building block; the constructor and the OK handler
	 * map isBuildingBlock to and from this index.
	 */
	public JComboBox	type				= new JComboBox(new String[]{resourceBundle.getString("play1"),resourceBundle.getString("building.block")});
	public JButton		addTeam				= new JButton(resourceBundle.getString("add"));
	public JButton		addSeries			= new JButton(resourceBundle.getString("add"));
	
	public JComboBox 		orientation 		= new JComboBox();
	public JComboBox 		pitchSize 			= new JComboBox();
	/**
	 * Holds every SCALE constant in declaration order, so the constructor can select an entry by
	 * the constant's ordinal.
	 */
	public JComboBox 		positionScale 			= new JComboBox(PositionStencil.SCALE.values());
	
	public JRadioButton		half 				= new JRadioButton(resourceBundle.getString("half"));
	public JRadioButton		full 				= new JRadioButton(resourceBundle.getString("full"));
	public JRadioButton		custom 				= new JRadioButton(resourceBundle.getString("custom"));
	/**
	 * Makes half, full and custom mutually exclusive. Only full and half stand for fixed
	 * rectangles; custom keeps whatever rectangle was last dragged or kept.
	 */
	ButtonGroup				sizeGroup 			= new ButtonGroup();
	
	/**
	 * Its text is set only by fillSizeLabel, from the pitch's sub-court rectangle.
	 */
	public JLabel			sizeLabel			= new JLabel("");
	
	public JComboBox		goals				= new JComboBox(); 
	public JCheckBox		showGoalArea	    = new JCheckBox(resourceBundle.getString("show.goal.area"));
	public JCheckBox		showPenaltyArea	    = new JCheckBox(resourceBundle.getString("show.penalty.area"));
	public JCheckBox		showPenaltySpot     = new JCheckBox(resourceBundle.getString("include.penalty.spot"));
	public JCheckBox		showGoalAreaBoundary= new JCheckBox(resourceBundle.getString("goal.area.boundary"));
	public JCheckBox		showCornerArcs	    = new JCheckBox(resourceBundle.getString("show.corner.arcs"));
	public JCheckBox		showMidfieldCircle	= new JCheckBox(resourceBundle.getString("show.midfield.circle"));
	public JCheckBox		showMidfieldSpot	= new JCheckBox(resourceBundle.getString("include.midfield.spot"));
	
	public CourtPreview	preview	= new CourtPreview();

    /**
     * updateField replaces this object with a new one when the pitch size changes, so a reference
     * to it can go stale; getCourt returns the current one.
     */
    SoccerField pitch; // The soccer pitch model object being edited
    private static final Preferences prefs = ProgramSettings.getPreferences();
    /**
     * Preference key for the serialized pitch. The constructor reads it as a fallback pitch, and
     * OK writes the accepted pitch to it.
     */
    public static final String LAST_SOCCERFIELD = "last.soccerfield";
	JButton				ok					= new JButton(resourceBundle.getString("ok"));
	JButton				cancel				= new JButton(resourceBundle.getString("cancel"));
	
	/**
	 * The play being edited or newly built. Cancel sets it to null, which is how getPlay tells the
	 * caller the dialog was cancelled.
	 */
	Play play;
	
	/**
	 * Opens the dialog for a new play, with no existing play or frame, and with the play detail
	 * fields shown.
	 */
	public SoccerFieldEditor(JFrame parentFrame)
	{
		this(parentFrame, null, null, true);
	}
	/**
	 * Assisted-injection constructor. With existingPlay null a new play is built; showPlayFields
	 * hides or shows the name, team and season fields.
	 */
	@Inject
	public SoccerFieldEditor(@Assisted Frame			parentFrame, 
						   @Nullable @Assisted Play		existingPlay, 
						   @Nullable @Assisted com.wellarel.fastdraw.drawing.Frame	frame,
                           @Assisted boolean showPlayFields
	)
	{
	    // Modal, so the setVisible(true) call at the end blocks here until OK or Cancel hides the
	    // dialog.
	    super(parentFrame, Commons.getAppName(), true);
		String title = existingPlay==null?resourceBundle.getString("new.play"):resourceBundle.getString("edit.play");
		
		team.setMaximumRowCount(30);
		team.setPreferredSize(new Dimension(75, team.getHeight()));
		series.setMaximumRowCount(30);
		series.setPreferredSize(new Dimension(75, series.getHeight()));
		category.setMaximumRowCount(30);
		type.setMaximumRowCount(30);
		name.setFont(name.getFont().deriveFont(Font.BOLD));
		preview.getRenderProperties().highlightVisibleRectangle=true;
		preview.getRenderProperties().fillColorBackground=true;
		
		sizeGroup.add(half);
		sizeGroup.add(full);
		sizeGroup.add(custom);
		
		// The pitch is chosen in order: the existing play's court via copy(), then the last pitch
		// saved in preferences, then a U6YouthField. Until OK calls setCourt, edits go only to the
		// pitch field.
		if (existingPlay!=null) {
		    pitch = (SoccerField)existingPlay.getCourt().copy();
		}
		if (pitch==null) {
		    // getByteArray returns the null default when nothing has been saved under the key; if
		    // no pitch comes back, the next step falls back.
		    pitch = new SoccerFieldFactory().read(prefs.getByteArray(LAST_SOCCERFIELD,null));
		}
		if (pitch==null) {
		    pitch = new U6YouthField();
		}
		
		preview.setCourt(pitch);
        preview.addMouseListener            (previewMouseAdapter);
        preview.addMouseMotionListener      (previewMouseAdapter);

		// A new play takes its team, series, season, category and type from the current play
		// library, and its author from the licensed user.
		if (existingPlay==null) {
			existingPlay = new Play(Project.getCurrent());
			existingPlay.setTeam         (FastDrawController.currentPlayLibrary().getOperableTeam());
			existingPlay.setSeries       (FastDrawController.currentPlayLibrary().getOperableSeries());
			existingPlay.setSeason   (FastDrawController.currentPlayLibrary().getSelectedOrCurrentSeason());
			existingPlay.setCategory (FastDrawController.currentPlayLibrary().getCategory());
			existingPlay.setBuildingBlock(FastDrawController.currentPlayLibrary().isBuildingBlock());
			existingPlay.setCourt(pitch);
			existingPlay.setGenerator(Product.FASTDRAW.getName());
			existingPlay.setGeneratorVersion(FastDrawBuildVersion.getVersion());
			existingPlay.setAuthorId(License.getInstance().getUser().getUserId());
			existingPlay.setAuthorName(License.getInstance().getUser().getDisplayName());
		}
		// Must be set before updatePreview runs below, since updatePreview reads play.get(0) for
		// the preview frame.
		play = existingPlay;

		name.setText(play.getName());

		team.setSelectedItem(play.getTeam());
		series.setSelectedItem(play.getSeries());
		season.selectYear(play.getSeason());
		category.setSelectedItem(play.getCategory());
		// Building blocks select index 1 and plays index 0.
		type.setSelectedIndex(play.isBuildingBlock()?1:0);

		orientation.setModel(new DefaultComboBoxModel(SoccerField.OrientationList.toVector()));
		pitchSize.setModel(new DefaultComboBoxModel(SoccerField.PitchList.toVector()));
		        
		// The models must be set first, so these selections match items in the lists.
		orientation.setSelectedItem(pitch.getOrientation());
		pitchSize.setSelectedItem(pitch.getPitch());
		// Maps the pitch's numeric scale to its SCALE constant. Selecting by ordinal works because
		// the combo was filled from values() in the same order.
		positionScale.setSelectedIndex(PositionStencil.SCALE.get(pitch.getPositionScale()).ordinal());
		
		// A static setting on Goals, so it applies to every Goals item. It is set from the
		// orientation before the goals list is filled.
		SoccerField.Goals.setVertical(pitch.getOrientation()==Court.Orientation.Vertical);
        // The radio choice comes from the current sub-court: equal to the field rectangle means
        // full, equal to the half-field rectangle means half, anything else means custom.
        if      (pitch.getSubCourtRectangle().equals(pitch.getFieldRectangle()))    {full.setSelected(true);}
        else if (pitch.getSubCourtRectangle().equals(pitch.getHalfFieldRectangle())){half.setSelected(true);}
        else														    			{custom.setSelected(true);}
        fillSizeLabel();
		
		goals               .setModel(new DefaultComboBoxModel(SoccerField.GoalsList.toVector()));
		goals 			    .setSelectedItem(pitch.getGoals());
        showGoalArea	    .setSelected(pitch.isShowGoalArea());
        showPenaltyArea	    .setSelected(pitch.isShowPenaltyArea());
        showPenaltySpot     .setSelected(pitch.isShowPenaltySpot());
        showGoalAreaBoundary.setSelected(pitch.isShowGoalAreaBoundary());
        showCornerArcs	    .setSelected(pitch.isShowCornerArcs());
        showMidfieldCircle	.setSelected(pitch.isShowMidfieldCircle());
        showMidfieldSpot	.setSelected(pitch.isShowMidfieldSpot());
		// Disables the options the chosen pitch does not have before the first preview is drawn.
		enableCheckboxes();

		// Runs once before the listeners are added, so none of the setSelected calls above caused
		// a redraw.
		updatePreview();

        // Listeners
        orientation			.addItemListener(updateItemListener);
        positionScale       .addItemListener(updateItemListener);
        goals     		    .addItemListener(updateItemListener);
        showGoalArea    	.addItemListener(updateItemListener);
        showPenaltyArea  	.addItemListener(updateItemListener);
        showPenaltySpot 	.addItemListener(updateItemListener);
        showGoalAreaBoundary.addItemListener(updateItemListener);
        showCornerArcs 		.addItemListener(updateItemListener);
        showMidfieldCircle	.addItemListener(updateItemListener);
        showMidfieldSpot 	.addItemListener(updateItemListener);
        half 				.addItemListener(updateItemListener);
        full 				.addItemListener(updateItemListener);
        custom 				.addItemListener(updateItemListener);
        
        // A pitch-size change replaces the whole pitch model, so it goes to updateField instead.
        // JComboBox fires both a deselect and a select event, so this runs twice per change, each
        // time building a pitch from the selected item.
        pitchSize			.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
			    updateField();
			}
        	
        });
		
		// Play details form. When showPlayFields is false it is hidden, but OK still reads and
		// checks these controls.
		JPanel fieldsPanel = new JInsetPanel(new MatrixLayout(3,4,10,0));
		fieldsPanel.add(new JLabel(resourceBundle.getString("play.name")));               fieldsPanel.add(name);
		fieldsPanel.add(new JLabel(resourceBundle.getString("type")));                    fieldsPanel.add(type);
        fieldsPanel.add(new JLabel(resourceBundle.getString("team")));                    fieldsPanel.add(new BorderPanel(10, new Component[]{team, null, null, null, addTeam}));
        fieldsPanel.add(new JLabel(resourceBundle.getString("season")));             fieldsPanel.add(season);
        fieldsPanel.add(new JLabel(SportModule.getCurrent().getSeriesText()+":"));fieldsPanel.add(new BorderPanel(10, new Component[]{series, null, null, null, addSeries}));
        fieldsPanel.add(new JSpacer(0,0));
        fieldsPanel.add(new JSpacer(0,0));
        // With the fields hidden, the team, series and season checks on OK still apply to the
        // values the constructor selected.
        fieldsPanel.setVisible(showPlayFields);
		
        JInsetPanel pitchPanel = new MatrixPanel(new Object[]{3, 2, 20, 0, resourceBundle.getString("pitch.size"),pitchSize,
		                                                                   resourceBundle.getString("orientation"),orientation,
                                                                           resourceBundle.getString("position.size"), positionScale
		});
		pitchPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("soccer.field")));

		JInsetPanel drawingAreaPanel = new LeftSidePanel(new Object[]{
		                                                 0,0,true,
		                                                 full, half, custom
		});
		drawingAreaPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("drawing.area")));

		JPanel contentsPanel = new LeftSidePanel(new Object[]{
		                                new FlowPanel(new Object[]{resourceBundle.getString("show.goals"),goals}),
                                        showGoalArea,
                                        new FlowPanel(new Object[]{new JSpacer(20,1), showPenaltyArea}),
                                        new FlowPanel(new Object[]{new JSpacer(40,1), showPenaltySpot}),
                                        showGoalAreaBoundary,
                                        showCornerArcs,
                                        showMidfieldCircle,
                                        new FlowPanel(new Object[]{new JSpacer(20,1), showMidfieldSpot}),
        });
        contentsPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("field.contents")));

		// The checks run in order and stop at the first failure: they show a message, focus the
		// control, and leave the dialog open.
		ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                if (name.getText().trim().length()==0)  {
                	JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.enter.a.play.name"),Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                	Focus.request(name); 
                	return;
                }
                
                if (team.getSelectedItem() == null)  {
                	JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),resourceBundle.getString("please.select.a.team"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                	Focus.request(team); 
                	return;
                }
                
                if (series.getSelectedItem() == null)  {
                	JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),MessageFormat.format(resourceBundle.getString("please.select.a.0"),SportModule.getCurrent().getSeriesText()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                	Focus.request(series); 
                	return;
                }
                
                // A year of zero or less counts as no season chosen.
                if (season.getSelectedYear() <=0)  {
                	JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),resourceBundle.getString("please.select.a.season"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                	Focus.request(season); 
                	return;
                }
                
                // Clamps the drawing area to the minimum size and to the field before it is
                // committed with the pitch.
                pitch.setSubCourtRectangle(validateSubCourt(pitch.getSubCourtRectangle()));                               

				// Called before any setter below changes the play, so the restore manager is told
				// while the play still holds its previous values.
				FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
                play.setName(name.getText());
                play.setTeam((LabelSet.Label)team.getSelectedItem());
                play.setSeries((LabelSet.Label)series.getSelectedItem());
                play.setSeason(season.getSelectedYear());
                play.setCategory((LabelSet.Label)category.getSelectedItem());
                play.setBuildingBlock(type.getSelectedIndex()==1);
                // Only at this point does the play get the edited pitch.
                play.setCourt(pitch);
                play.setModified();
                
                // A failed save to preferences is ignored, so OK still closes the dialog and keeps
                // the play changes.
                try{
                    prefs.putByteArray(LAST_SOCCERFIELD,pitch.getBytes());
                    prefs.flush();
                }catch(Exception x){}
                
                setVisible(false);
            }
        });

		cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            	// getPlay then returns null, which marks the dialog as cancelled.
            	play = null;
                setVisible(false);
            }
        });
		
		// After the new team action runs, the model is rebuilt from the project and the team added
		// last is selected.
		addTeam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                (new NewTeamAction(SoccerFieldEditor.this)).exec();
                team.setModel(new DefaultComboBoxModel(Project.getCurrent().getTeamSet().getLabels()));
                team.setSelectedItem(Project.getCurrent().getTeamSet().getLastAdded());
			}
		});

		// Same as addTeam, using the project's series set.
		addSeries.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                (new NewSeriesAction(SoccerFieldEditor.this)).exec();
                series.setModel(new DefaultComboBoxModel(Project.getCurrent().getSeriesSet().getLabels()));
                series.setSelectedItem(Project.getCurrent().getSeriesSet().getLastAdded());
			}
		});

		JPanel buttonPanel = new FlowPanel(new Object[]{1, 10, 10, ok, cancel});
		
		JPanel previewPanel = new BorderPanel(preview);
		previewPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("preview")));

		// Play details sit on top; below them, pitch settings and preview form the left column,
		// and drawing area, contents and buttons the right.
		JInsetPanel main = new com.wellarel.commons.ui.layout.BorderPanel(10,10,
				new Component[]{ null,
					fieldsPanel,
				    new TopPanel(new Object[]{
						new LeftSidePanel(new Object[]{0, 10, true,
						        	pitchPanel,
									previewPanel,
						}),
						new LeftSidePanel(new Object[]{0, 10, true, 
						                     drawingAreaPanel,
						                     contentsPanel,
										     buttonPanel
						})
				    })
				}
		);
		main.setInsets(8);

		JTitledPanel titledPanel = new JTitledPanel(title, main);

		JPanel contentPanel = new BorderPanel(titledPanel);
		contentPanel.setBackground(Color.white);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		getContentPane().add(contentPanel);
		
		// With the default close disabled, the title-bar close goes through cancel.doClick, so
		// closing the window behaves exactly like Cancel and sets play to null.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{public void windowClosing(WindowEvent e)
			{cancel.doClick();}
		});
		
		// pack sets the size before centering on the screen that holds the dialog. For a screen at
		// x 0 and 1920 wide with an 800-wide dialog, the left edge is (1920-800)/2 = 560.
		pack();
		Rectangle s = getGraphicsConfiguration().getBounds();
		setLocation(s.x + (s.width - getWidth()) / 2, s.y + (s.height - getHeight()) / 2);
		setVisible(true);
	}
	
	/**
	 * Formats the sub-court's x, y, width and height into the bundle's x.y.width.height pattern.
	 */
	private void fillSizeLabel() {
        Rectangle2D.Double rect = pitch.getSubCourtRectangle();
        sizeLabel.setText(MessageFormat.format(resourceBundle.getString("x.y.width.height"),rect.x,rect.y,rect.width,rect.height));
	}
	
	//---------------------------
    // Preview Mouse Support
    //---------------------------
    MouseMultiAdapter previewMouseAdapter = new MouseMultiAdapter() {
        // Press sets the anchor, drag stretches the rectangle from the anchor to the pointer, and
        // release clamps it; both points are null when no drag is in progress.
        Point				startPoint;
        Point				currentPoint;
        // One rectangle is reused and changed in place on every drag event.
        Rectangle2D.Double	dragRect		= new Rectangle2D.Double();
        
        // Calling mouseDragged gives an empty rectangle at the press point. Selecting custom fires
        // updatePreview, which leaves the sub-court alone because neither full nor half is
        // selected.
        public void mousePressed(MouseEvent e) {
            startPoint = currentPoint = e.getPoint();
            mouseDragged(e);
            custom.setSelected(true);
        }
        public void mouseReleased(MouseEvent e) {
        	// The drag is only clamped on release, so during a drag the preview can show an area
        	// smaller than the minimum or outside the field.
        	dragRect = validateSubCourt(dragRect); 
            pitch.setSubCourtRectangle(dragRect);
            preview.repaint();
            currentPoint = startPoint = null;
        }
        public void mouseDragged(MouseEvent e) {
        	currentPoint = e.getPoint();
            // Converts both pixel points to field units; setFrameFromDiagonal orders the corners,
            // so dragging up or left gives a positive width and height too.
            dragRect.setFrameFromDiagonal(preview.toFeet(startPoint), preview.toFeet(currentPoint));
            pitch.setSubCourtRectangle(dragRect);
            preview.repaint();
        }
    };
    
    

    /**
     * Constrain the sub-court rectangle to a minimum of MIN_FIELD_SIZE feet
     * and inside the overall court rectangle
     */
    private Rectangle2D.Double validateSubCourt(Rectangle2D.Double dragRect) {
    	// Make sure width and height are at least MIN_FIELD_SIZE
    	if (dragRect.getWidth() < MIN_FIELD_SIZE) dragRect.setRect(dragRect.getX(), dragRect.getY(), MIN_FIELD_SIZE, dragRect.getHeight());
    	// Size is fixed before position. Once width is at most the field width, moving the
    	// rectangle left by its overflow cannot make x negative, and the same holds for height and
    	// y.
    	if (dragRect.getHeight() < MIN_FIELD_SIZE) dragRect.setRect(dragRect.getX(), dragRect.getY(), dragRect.getWidth(), MIN_FIELD_SIZE);

    	// If extending outside of the pitch, position it inside the edges
    	if (dragRect.getWidth() > pitch.getFullCourtRectangle().getWidth()) dragRect.setRect(dragRect.getX(), dragRect.getY(), pitch.getFullCourtRectangle().getWidth(), dragRect.getHeight());
    	if (dragRect.getHeight() > pitch.getFullCourtRectangle().getHeight()) dragRect.setRect(dragRect.getX(), dragRect.getY(), dragRect.getWidth(), pitch.getFullCourtRectangle().getHeight());
    	// Edges are measured from 0 up to the full court's width and height. Example with a 120 by
    	// 80 court and a rectangle at x 100, y -5, size 10 by 20: size becomes 30 by 30; its right
    	// edge at 130 moves x to 90; y is raised to 0, giving 90, 0, 30, 30.
    	if (dragRect.getMaxX() > pitch.getFullCourtRectangle().getWidth()) dragRect.setRect(pitch.getFullCourtRectangle().getWidth()-dragRect.getWidth(), dragRect.getY(), dragRect.getWidth(), dragRect.getHeight());
    	if (dragRect.getMaxY() > pitch.getFullCourtRectangle().getHeight()) dragRect.setRect(dragRect.getX(), pitch.getFullCourtRectangle().getHeight()-dragRect.getHeight(), dragRect.getWidth(), dragRect.getHeight());
    	if (dragRect.getX() < 0) dragRect.setRect(0, dragRect.getY(), dragRect.getWidth(), dragRect.getHeight());
    	if (dragRect.getY() < 0) dragRect.setRect(dragRect.getX(), 0, dragRect.getWidth(), dragRect.getHeight());
    	
    	// Returns the same object it was given, now changed in place.
    	return dragRect;
	}
	
	/**
	 * Shared by all settings controls; any selection change rewrites the whole pitch from the
	 * controls.
	 */
	private ItemListener updateItemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent ie) {
            updatePreview();
        }
    };
    
    private ChangeListener updateChangeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent ie) {
            updatePreview();
        }
    };

    /**
     * Enables each option only when the current pitch has that feature: a non-null area, or a
     * positive distance or radius. updatePreview then narrows three of them further by their
     * parent options.
     */
    private void enableCheckboxes() {
        showGoalArea	    .setEnabled(pitch.getGoalArea()!=null);
        showPenaltyArea	    .setEnabled(pitch.getPenaltyArea()!=null);
        showPenaltySpot     .setEnabled(pitch.getPenaltySpotDistance()>0 && pitch.getPenaltySpotRadius()>0);
        showGoalAreaBoundary.setEnabled(pitch.getGoalAreaBoundaryDistance()>0);
        showCornerArcs      .setEnabled(pitch.getCornerArc()>0);
        showMidfieldCircle	.setEnabled(pitch.getMidfieldCircleRadius() > 0);
        showMidfieldSpot	.setEnabled(pitch.getMidfieldSpotRadius() > 0);
    }

    /**
     * Replace the field object and related dialog objects for the new field selection
     */
    private void updateField() {
        // The old drawing area is kept before the pitch is replaced, then clamped to the new
        // pitch, so a custom area survives a size change where it fits.
        Rectangle2D.Double bounds = pitch.getSubCourtRectangle();
        pitch = new SoccerFieldFactory().create((SoccerField.Pitch)pitchSize.getSelectedItem());
		
        bounds = validateSubCourt(bounds);
        pitch.setSubCourtRectangle(bounds);
		
		// The new pitch comes from the factory. Re-enabling the options and calling updatePreview
		// puts the dialog's current choices onto it.
		enableCheckboxes();
        updatePreview();
    }
    
    /**
     * Apply the dialog's current settings to the pitch and refresh the preview.
     */
    private void updatePreview() {
        // Full and half are recomputed from the current pitch every time, so they follow a size
        // change; a custom area is left as it was.
        if      (full.isSelected()) {pitch.setSubCourtRectangle(pitch.getFieldRectangle());}
        else if (half.isSelected()) {pitch.setSubCourtRectangle(pitch.getHalfFieldRectangle());}
        
        pitch.setOrientation ((Court.Orientation)orientation.getSelectedItem());
        pitch.setPositionScale(((PositionStencil.SCALE)positionScale.getSelectedItem()).getScale());
        
		// Goals orientation is set before the goals list repaints, so its items match the newly
		// chosen orientation.
		SoccerField.Goals.setVertical(pitch.getOrientation()==Court.Orientation.Vertical);
		goals.repaint();

		pitch.setGoals               ((SoccerField.Goals)goals.getSelectedItem());
		pitch.setShowGoalArea        (showGoalArea.isSelected());
		pitch.setShowPenaltyArea     (showPenaltyArea.isSelected());
		pitch.setShowPenaltySpot     (showPenaltySpot.isSelected());
		pitch.setShowGoalAreaBoundary(showGoalAreaBoundary.isSelected());
		pitch.setShowCornerArcs      (showCornerArcs.isSelected());
		pitch.setShowMidfieldCircle  (showMidfieldCircle.isSelected());
		pitch.setShowMidfieldSpot    (showMidfieldSpot.isSelected());
		
		// Dependent options: penalty area needs goal area selected, penalty spot needs penalty
		// area enabled and selected, and midfield spot needs midfield circle selected.
		showPenaltyArea.setEnabled(pitch.getPenaltyArea()!=null && showGoalArea.isSelected());
		showPenaltySpot.setEnabled(pitch.getPenaltySpotDistance()>0 && pitch.getPenaltySpotRadius()>0 && showPenaltyArea.isEnabled() && showPenaltyArea.isSelected());
		showMidfieldSpot.setEnabled(pitch.getMidfieldSpotRadius()>0 && showMidfieldCircle.isSelected());

		preview.setCourt(pitch);
		// Redraws with the play's first frame over the updated pitch.
		preview.setFrame(play.get(0),0,0);
    }

    /**
     * Null after Cancel or a window close; otherwise the play with the values applied on OK.
     */
    @Override
    public Play getPlay() {
        return play;
    }
	/**
	 * Returns the pitch as it stands in the dialog, including edits made before a cancel.
	 */
	@Override
	public Court getCourt() {
		return pitch;
	}
}
