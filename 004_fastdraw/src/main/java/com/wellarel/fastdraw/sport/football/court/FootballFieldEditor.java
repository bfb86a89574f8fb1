/*
 * Shows a modal dialog that edits the details of a new or existing play together with the football
 * field it is drawn on, with a live preview of the result. Each control writes its state into the
 * field being edited, ff, through updatePreview. Dragging in the preview snaps the play's visible
 * area to yard lines and thirds of the width. Two linked combo-box models keep the top edge of the
 * play above its bottom edge. OK copies the values into the play, moves every stencil by the shift
 * of ball and line of scrimmage, and remembers the field for the next new play; cancel leaves
 * getPlay returning null.
 */
package com.wellarel.fastdraw.sport.football.court;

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
import com.wellarel.fastdraw.court.DistanceVector;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import javax.annotation.Nullable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * <p>
 * Title: FootballFieldEditor
 * </p>
 * <p>
 * Description: A dialog to edit a FootballField
 * </p>
 */
public class FootballFieldEditor extends JDialog implements CourtEditor {
	/**
	 * All visible strings come from this bundle, including the two entries of the type selector,
	 * so keys such as play1 and building.block must exist in it.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.football.Football");

	public JTextField name = new JTextField("", 25);
	/**
	 * Team, series and category lists are filled once from the current project's label sets when
	 * the dialog is built; the add buttons later swap in fresh models so new labels appear.
	 */
	public JComboBox team = new JComboBox(Project.getCurrent().getTeamSet().getLabels());
	public JComboBox series = new JComboBox(Project.getCurrent().getSeriesSet().getLabels());
	public SeasonComboBox season = new SeasonComboBox(false);
	public JComboBox category = new JComboBox(Project.getCurrent().getCategorySet().getLabels());
	/**
	 * Index 0 means a regular play and index 1 a building block; the constructor and the OK
	 * handler both depend on this order.
	 */
	public JComboBox type = new JComboBox(new String[] { resourceBundle.getString("play1"),
	        resourceBundle.getString("building.block") });
	public JButton addTeam = new JButton(resourceBundle.getString("add"));
	public JButton addSeries = new JButton(resourceBundle.getString("add"));
	/**
	 * These two combos get the bound models below, which store no selection of their own but read
	 * it from ff's sub-court rectangle.
	 */
	public JComboBox playTop = new JComboBox();
	public JComboBox playBottom = new JComboBox();
	TopBoundsModel topModel = new TopBoundsModel();
	BottomBoundsModel bottomModel = new BottomBoundsModel();
	/**
	 * Values are field distances used directly as the line of scrimmage; the range is narrowed
	 * again on every updatePreview.
	 */
	public JSlider lineOfScrimmage = new JSlider(JSlider.VERTICAL);
	public JCheckBox includeLeftSideline = new JCheckBox(resourceBundle.getString("include.left.sideline"));
	public JCheckBox includeRightSideline = new JCheckBox(resourceBundle.getString("include.right.sideline"));
	/**
	 * Values are tenths of the unit of getBallLocation, so the constructor multiplies by 10 and
	 * updatePreview divides by 10.0.
	 */
	public JSlider ballLocation = new JSlider(JSlider.HORIZONTAL);
	public JCheckBox showHashMarks = new JCheckBox(resourceBundle.getString("show.hash.marks"));
	public JCheckBox showYardLines = new JCheckBox(resourceBundle.getString("show.yard.lines"));
	public JCheckBox showNumbers = new JCheckBox(resourceBundle.getString("show.numbers"));
	public JCheckBox show5YardLines = new JCheckBox(resourceBundle.getString("show.5.yard.lines"));
	/**
	 * The index in this list is the field type: it is set from getFieldType and passed back to
	 * FootballFieldFactory.create in updateField.
	 */
	public JComboBox field = new JComboBox(FootballField.fieldNames);
	public JComboBox positionScale = new JComboBox(PositionStencil.SCALE.values());
	public CourtPreview preview = new CourtPreview();
	/**
	 * The field being edited; updateField may replace it with a new instance of another type, so
	 * the listeners and models read this field afresh each time rather than keeping a reference.
	 */
	FootballField ff;
	private static final Preferences prefs = ProgramSettings.getPreferences();
	/**
	 * Preferences key under which OK stores the serialized field, read back when a new play is
	 * started.
	 */
	public static final String LAST_FOOTBALLFIELD = "last.footballfield";

	JButton ok = new JButton(resourceBundle.getString("ok"));
	JButton cancel = new JButton(resourceBundle.getString("cancel"));
	/**
	 * The play the dialog fills in; cancel sets it to null, so a null from getPlay means the user
	 * backed out.
	 */
	Play play;

	/**
	 * Default constructor
	 * 
	 * @param frame
	 *            JFrame
	 */
	public FootballFieldEditor(JFrame frame) {
		// Opens the dialog for a new play with all play fields shown.
		this(frame, null, null, true);
	}

	/**
	 * Create the FootballFieldEditor Dialog
	 * 
	 * @param frame
	 *            JFrame
	 * @param p
	 *            Play
	 */
	@Inject
	public FootballFieldEditor(@Assisted Frame frame, @Nullable @Assisted Play p,
	        @Nullable @Assisted com.wellarel.fastdraw.drawing.Frame f, @Assisted boolean showPlayFields) {
		// The dialog is modal, so the setVisible(true) at the end of this constructor blocks until
		// OK or cancel hides it.
		super(frame, Commons.getAppName(), true);
		String title = (p == null ? resourceBundle.getString("new.play") : resourceBundle.getString("edit.play"));

		team.setMaximumRowCount(30);
		team.setPreferredSize(new Dimension(75, team.getHeight()));
		series.setMaximumRowCount(30);
		series.setPreferredSize(new Dimension(75, series.getHeight()));
		category.setMaximumRowCount(30);
		type.setMaximumRowCount(30);
		name.setFont(name.getFont().deriveFont(Font.BOLD));
		preview.getRenderProperties().highlightVisibleRectangle = true;
		preview.getRenderProperties().fillColorBackground = true;
		preview.getRenderProperties().drawLineOfScrimmage = true;
		preview.getRenderProperties().drawBallLocation = true;

		// The editor works on the value returned by copy(); the play only receives the edited
		// field at OK, through setCourt.
		if (p != null)
			ff = (FootballField)p.getCourt().copy();
		// Falls back first to the field saved by the last OK, then to an NFL field, whenever the
		// earlier source yields null.
		if (ff == null)
			ff = new FootballFieldFactory().read(prefs.getByteArray(LAST_FOOTBALLFIELD, null));
		if (ff == null)
			ff = new NFLFootballField();
		{
			// previewMouseAdapter and the update listeners are instance field initializers, so
			// Java has already set them before this constructor body runs, even though they are
			// declared further down.
			preview.setCourt(ff);
			preview.addMouseListener(previewMouseAdapter);
			preview.addMouseMotionListener(previewMouseAdapter);
		}

		// A new play takes its team, series, season, category and type from the current play
		// library, and its author and generator from the licence and build.
		if (p == null) {
			p = new Play(Project.getCurrent());
			p.setTeam(FastDrawController.currentPlayLibrary().getOperableTeam());
			p.setSeries(FastDrawController.currentPlayLibrary().getOperableSeries());
			p.setSeason(FastDrawController.currentPlayLibrary().getSelectedOrCurrentSeason());
			p.setCategory(FastDrawController.currentPlayLibrary().getCategory());
			p.setBuildingBlock(FastDrawController.currentPlayLibrary().isBuildingBlock());
			p.setCourt(ff);
			p.setGenerator(Product.FASTDRAW.getName());
			p.setGeneratorVersion(FastDrawBuildVersion.getVersion());
			p.setAuthorId(License.getInstance().getUser().getUserId());
			p.setAuthorName(License.getInstance().getUser().getDisplayName());
		}
		play = p;
		name.setText(play.getName());
		team.setSelectedItem(play.getTeam());
		series.setSelectedItem(play.getSeries());
		season.selectYear(play.getSeason());
		category.setSelectedItem(play.getCategory());
		type.setSelectedIndex(play.isBuildingBlock() ? 1 : 0);
		// Both models need a vector before they are installed, since the combo boxes query getSize
		// and getSelectedItem straight away.
		topModel.resetVector();
		bottomModel.resetVector();
		playTop.setModel(topModel);
		playBottom.setModel(bottomModel);

		// Initial values are set before any listener is attached further down, so none of these
		// setters runs updatePreview or updateField on a half-built dialog.
		field.setSelectedIndex(ff.getFieldType());
		positionScale.setSelectedIndex(PositionStencil.SCALE.get(ff.getPositionScale()).ordinal());
		// Line of scrimmage slider, labelled with the yard lines of the distance vector
		{
			Hashtable<Integer, java.awt.Component> los_labels = new Hashtable<Integer, java.awt.Component>();
			// Only distances whose text does not end in "5" get a label, which keeps the vertical
			// slider readable.
			for (DistanceVector.Distance d : ff.getDistanceVector())
				if (!d.text.endsWith("5"))
					los_labels.put(new Integer((int)d.distance), new JLabel(d.text));
			for (java.awt.Component c : los_labels.values())
				c.setForeground(FootballField.WHITE);
			// The slider may only reach yards that are both inside the visible sub-court and
			// inside the field of play; e.g. end zone 30, field of play 300 and sub-court 20 to
			// 200 give a range of 30 to 200.
			lineOfScrimmage.setMinimum((int)Math.max(ff.getSubCourtRectangle().getMinY(), ff
			        .getEndZoneLength()));
			lineOfScrimmage.setMaximum((int)Math.min(ff.getSubCourtRectangle().getMaxY(), ff
			        .getEndZoneLength()
			        + ff.getFieldOfPlayLength()));
			lineOfScrimmage.setValue((int)ff.getLineOfScrimmage());
			lineOfScrimmage.setOpaque(true);
			lineOfScrimmage.setBackground(FootballField.GREEN);
			lineOfScrimmage.setForeground(FootballField.WHITE);
			lineOfScrimmage.setLabelTable(los_labels);
			// Inverted so that smaller distances sit at the top of the vertical slider.
			lineOfScrimmage.setInverted(true);
			lineOfScrimmage.setMajorTickSpacing(30);
			lineOfScrimmage.setMinorTickSpacing(15);
			lineOfScrimmage.setPaintLabels(true);
			lineOfScrimmage.setPaintTicks(true);
			lineOfScrimmage.setPaintTrack(true);
			lineOfScrimmage.setPreferredSize(new Dimension(85, 150));
		}
		// A sideline counts as included when the sub-court comes within one unit of that edge of
		// the field.
		includeLeftSideline.setSelected(ff.getSubCourtRectangle().getMinX() < 1);
		includeRightSideline.setSelected(ff.getSubCourtRectangle().getMaxX() > ff.getFieldWidth() - 1);
		// Ball location handling
		{
			// The ball may sit anywhere between the hash marks: e.g. width 160,
			// hashOutsideDistance 20 and hashLength 2 give ball_min 10*(160-20+2)/2 = 710 and
			// ball_max 10*(160+20-2)/2 = 890 in slider units.
			double ball_min = 10.0 * (ff.getFieldWidth() - ff.getHashOutsideDistance() + ff
			        .getHashLength())
			        / 2;
			double ball_max = 10.0 * (ff.getFieldWidth() + ff.getHashOutsideDistance() - ff
			        .getHashLength())
			        / 2;
			// A stored ball location outside the hash range is pinned to the nearer end before it
			// becomes the slider value.
			double ball_loc = Math.max(ball_min, Math.min(ball_max, 10.0 * ff.getBallLocation()));
			ballLocation.getModel().setRangeProperties((int)ball_loc, 0, (int)ball_min,
			        (int)ball_max, false);
			Hashtable<Integer, java.awt.Component> ball_labels = new Hashtable<Integer, java.awt.Component>();
			ball_labels.put(new Integer((int)ball_min), new JLabel("L"));
			ball_labels.put(new Integer((int)ball_max), new JLabel("R"));
			// With the numbers above, the centre label lands at 10*160/2 = 800, midway between L
			// and R.
			ball_labels.put(new Integer((int)(10.0 * ff.getFieldWidth() / 2)), new JLabel("C"));
			for (java.awt.Component c : ball_labels.values())
				c.setForeground(FootballField.WHITE);
			ballLocation.setLabelTable(ball_labels);
			// One major tick per half of the hash range; with the numbers above that is
			// 10*(20-2)/2 = 90, giving ticks at the ends and the centre.
			ballLocation.setMajorTickSpacing((int)(10.0 * (ff.getHashOutsideDistance() - ff
			        .getHashLength()) / 2));
			ballLocation.setOpaque(true);
			ballLocation.setBackground(FootballField.GREEN);
			ballLocation.setForeground(FootballField.WHITE);
			ballLocation.setPaintLabels(true);
			ballLocation.setPaintTicks(true);
			ballLocation.setPaintTrack(true);
		}
		showHashMarks.setSelected(ff.isShowHashMarks());
		showYardLines.setSelected(ff.isShowYardLines());
		showNumbers.setSelected(ff.isShowNumbers());
		show5YardLines.setSelected(ff.isShow5YardLines());
		// Numbers and 5-yard lines only make sense on top of yard lines, so they are enabled only
		// while yard lines are shown.
		showNumbers.setEnabled(showYardLines.isSelected());
		show5YardLines.setEnabled(showYardLines.isSelected());

		// Writes the initial control values into ff and draws the first preview before any
		// listener exists.
		updatePreview();

		playTop.addItemListener(updateItemListener);
		playBottom.addItemListener(updateItemListener);
		lineOfScrimmage.addChangeListener(updateChangeListener);
		includeLeftSideline.addItemListener(updateItemListener);
		includeRightSideline.addItemListener(updateItemListener);
		ballLocation.addChangeListener(updateChangeListener);
		showHashMarks.addItemListener(updateItemListener);
		showYardLines.addItemListener(updateItemListener);
		showNumbers.addItemListener(updateItemListener);
		show5YardLines.addItemListener(updateItemListener);
		positionScale.addItemListener(updateItemListener);
		// A field-type change needs updateField rather than updatePreview, because ff must be
		// replaced and the sliders rebuilt.
		field.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateField();
			}
		});

		JPanel p1 = new JInsetPanel(new MatrixLayout(3, 4, 10, 0));
		p1.add(new JLabel(resourceBundle.getString("play.name")));
		p1.add(name);
		p1.add(new JLabel(resourceBundle.getString("category")));
		p1.add(category);
		p1.add(new JLabel(resourceBundle.getString("team")));
		p1.add(new BorderPanel(10, new java.awt.Component[] { team, null, null, null, addTeam }));
		p1.add(new JLabel(resourceBundle.getString("season")));
		p1.add(season);
		p1.add(new JLabel(resourceBundle.getString("type")));
		p1.add(type);
		p1.add(new JLabel(SportModule.getCurrent().getSeriesText() + ":"));
		p1.add(new BorderPanel(10, new java.awt.Component[] { series, null, null, null, addSeries }));
		// When play fields are not wanted, the name, team, series, season, category and type row
		// is hidden while its widgets still hold the play's values.
		p1.setVisible(showPlayFields);

		JPanel p2i = new JInsetPanel(new MatrixLayout(3, 2, 20, 0));
		p2i.add(new JLabel(resourceBundle.getString("top.of.play")));
		p2i.add(playTop);
		p2i.add(new JLabel(resourceBundle.getString("line.of.scrimmage")));
		p2i.add(new FlowPanel(new Object[] { lineOfScrimmage }));
		p2i.add(new JLabel(resourceBundle.getString("bottom.of.play")));
		p2i.add(playBottom);
		JPanel p2 = new LeftSidePanel(new Object[] { p2i });
		p2.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("play.height")));
		JPanel p3 = new LeftSidePanel(new Object[] { true, new FlowPanel(new Object[] { includeLeftSideline, 20, includeRightSideline }),
		        new FlowPanel(new Object[] { 1, 0, 0, ballLocation }) });
		p3.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("play.width")));
		JPanel p4a = new LeftSidePanel(new Object[] { showHashMarks, showYardLines,
		        new FlowPanel(new Object[] { new JSpacer(20, 20), showNumbers }),
		        new FlowPanel(new Object[] { new JSpacer(20, 20), show5YardLines }) });
		JPanel p4b = new LeftSidePanel(new Object[] { resourceBundle.getString("field"), field, resourceBundle.getString("position.size"),
		        positionScale });
		JPanel p4 = new TopPanel(new Object[] { p4a, 20, p4b });
		p4.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("playing.field")));

		// Checks name, team, series and season in that order, stopping at the first missing one
		// with a message and focus on that control.
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (name.getText().trim().length() == 0) {
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.enter.a.play.name"),
					        Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					Focus.request(name);
					return;
				}
				if (team.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.a.team"),
					        Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					Focus.request(team);
					return;
				}
				if (series.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle
					        .getString("please.select.a.0"), SportModule.getCurrent().getSeriesText()), Commons.getAppName(),
					        JOptionPane.INFORMATION_MESSAGE);
					Focus.request(series);
					return;
				}
				if (season.getSelectedYear() <= 0) {
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.a.season"),
					        Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					Focus.request(season);
					return;
				}
				// Save undo state before the play is modified
				FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager()
				        .modifyingPlay(play);

				play.setName(name.getText());
				play.setTeam((LabelSet.Label)team.getSelectedItem());
				play.setSeries((LabelSet.Label)series.getSelectedItem());
				play.setSeason(season.getSelectedYear());
				play.setCategory((LabelSet.Label)category.getSelectedItem());
				play.setBuildingBlock(type.getSelectedIndex() == 1);
				// The shift is the change in ball location along x and line of scrimmage along y
				// between the edited field and the play's current court, so drawn players keep
				// their place relative to the ball.
				AffineTransform t = new AffineTransform();
				t.setToIdentity();
				t.translate(ff.getBallLocation() - ((FootballField)play.getCourt()).getBallLocation(), ff
				        .getLineOfScrimmage()
				        - ((FootballField)play.getCourt()).getLineOfScrimmage());
				// Every stencil in every frame of the play is moved, not only those in the
				// previewed first frame.
				for (com.wellarel.fastdraw.drawing.Frame f : play)
					for (Stencil s : f)
						s.applyTransform(t);
				// The court is replaced only after the shift is computed, because the shift is
				// measured against the play's old court.
				play.setCourt(ff);
				play.setModified();
				// Storing the field lets the next new play start from it; any failure here is
				// ignored so that OK still closes the dialog.
				try {
					prefs.putByteArray(LAST_FOOTBALLFIELD, ff.getBytes());
					prefs.flush();
				} catch (Exception ex) {
				}
				// Hiding the modal dialog lets the constructor return, after which callers read
				// getPlay and getCourt.
				setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing play is how callers learn the dialog was cancelled.
				play = null;
				setVisible(false);
			}
		});
		addTeam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new NewTeamAction(FootballFieldEditor.this).exec();
				// The combo was built from a snapshot of the labels, so a new model is needed for
				// the added team to appear; the last added label then becomes the selection.
				team.setModel(new DefaultComboBoxModel(Project.getCurrent().getTeamSet().getLabels()));
				team.setSelectedItem(Project.getCurrent().getTeamSet().getLastAdded());
			}
		});
		addSeries.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new NewSeriesAction(FootballFieldEditor.this).exec();
				series.setModel(new DefaultComboBoxModel(Project.getCurrent()
				        .getSeriesSet().getLabels()));
				series.setSelectedItem(Project.getCurrent().getSeriesSet().getLastAdded());
			}
		});

		JPanel buttonPanel = new FlowPanel(new Object[] { FlowLayout.CENTER, 10, 10, ok, cancel });
		JPanel previewPanel = new BorderPanel(new java.awt.Component[] { preview });
		previewPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("preview")));
		JInsetPanel main = new BorderPanel(10, 10, new java.awt.Component[] {
		        previewPanel,
		        p1,
		        null,
		        null,
		        new LeftSidePanel(new Object[] { 0, 10, true, p2, p3, p4, buttonPanel }) });
		main.setInsets(8);
		JTitledPanel t1 = new JTitledPanel(title, main);
		JPanel t2 = new BorderPanel(new java.awt.Component[] { t1 });
		t2.setBackground(Color.white);
		getContentPane().add(t2);
		// Closing the window goes through the cancel button, so it has the same effect as pressing
		// cancel.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel.doClick();
			}
		});
		// Centres the packed dialog on the screen of its own graphics configuration.
		pack();
		java.awt.Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y
		        + (screen.height - getHeight()) / 2);
		setVisible(true);
	}

	/**
	 * Lets the user drag a rectangle over the preview to choose which yard lines and which thirds
	 * of the width the play covers.
	 */
	MouseMultiAdapter previewMouseAdapter = new MouseMultiAdapter() {
		Point p1, p2;
		Rectangle2D.Double drag_rect = new Rectangle2D.Double();

		public void mousePressed(MouseEvent e) {
			// Pressing also runs the drag logic, so a simple click already snaps the sub-court
			// around that point.
			p1 = p2 = e.getPoint();
			mouseDragged(e);
		}

		public void mouseReleased(MouseEvent e) {
			// Once the drag ends, the checkboxes and bound combos are brought in line with the
			// rectangle chosen while dragging.
			p1 = p2 = null;
			Rectangle2D.Double bounds = ff.getSubCourtRectangle();
			double los = ff.getLineOfScrimmage();
			includeLeftSideline.setSelected(bounds.getMinX() < 1);
			includeRightSideline.setSelected(bounds.getMaxX() > ff.getFieldWidth() - 1);
			// Re-applies the rectangle captured at the start, since the checkbox changes above can
			// run updatePreview, which rebuilds the sub-court from the controls.
			ff.setSubCourtRectangle(bounds);
			topModel.resetVector();
			// Applied again for the same reason: resetting the top model can trigger updates that
			// rewrite the sub-court before the bottom model is reset.
			ff.setSubCourtRectangle(bounds);
			bottomModel.resetVector();
			// A line of scrimmage outside the new bounds is moved to their middle; e.g. bounds 30
			// to 150 put it at 90.
			if (los < bounds.getMinY() || los > bounds.getMaxY())
				lineOfScrimmage.setValue((int)(bounds.getMinY() + bounds.getMaxY()) / 2);
		}

		public void mouseDragged(MouseEvent e) {
			p2 = e.getPoint();
			// Screen points are turned into field units, and the rectangle is rebuilt from the
			// diagonal so that dragging in any direction works.
			drag_rect.setFrameFromDiagonal(preview.toFeet(p1), preview.toFeet(p2));
			DistanceVector dvec = ff.getDistanceVector();
			DistanceVector.Distance top;
			// The top snaps to the entry before the one found for the rectangle's top edge, giving
			// one step of margin; if either lookup throws, the first entry is used instead.
			try {
				top = dvec.getDistance(drag_rect.getMinY());
				top = dvec.get(dvec.indexOf(top) - 1);
			} catch (Exception ex) {
				top = dvec.firstElement();
			}
			// The bottom snaps to the entry found for the bottom edge, or to the last entry when
			// none is found.
			DistanceVector.Distance bottom = dvec.getDistance(drag_rect.getMaxY());
			if (bottom == null)
				bottom = dvec.lastElement();
			Rectangle2D.Double bounds = new Rectangle2D.Double();
			// Horizontally the area is either the full width or its middle third on each side;
			// e.g. width 150 and a drag from x 40 to 90 give a left bound of 0 (40 < 50) and a
			// right bound of 100 (90 is not above 100).
			bounds.setFrameFromDiagonal(drag_rect.getMinX() < ff.getFieldWidth() / 3 ? -0.0
			        : ff.getFieldWidth() / 3, top.distance,
			        drag_rect.getMaxX() > 2 * ff.getFieldWidth() / 3 ? ff
			                .getFieldWidth() + 0.0 : 2 * ff.getFieldWidth() / 3, bottom.distance);

			ff.setSubCourtRectangle(bounds);
			preview.repaint();
		}
	};

	private ItemListener updateItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			updatePreview();
		}
	};

	private ChangeListener updateChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			updatePreview();
		}
	};

	/**
	 * Swaps in a new field of the selected type but keeps the current sub-court, then rebuilds the
	 * bound models and both sliders' labels and ranges for the new field's measures.
	 */
	private void updateField() {
		Rectangle2D.Double bounds = ff.getSubCourtRectangle();
		// The new field starts from factory defaults, so show options and scale come back from the
		// controls when updatePreview runs at the end.
		ff = FootballFieldFactory.create(field.getSelectedIndex());
		ff.setSubCourtRectangle(bounds);
		topModel.resetVector();
		bottomModel.resetVector();
		{
			Hashtable<Integer, java.awt.Component> los_labels = new Hashtable<Integer, java.awt.Component>();
			for (DistanceVector.Distance d : ff.getDistanceVector())
				if (!d.text.endsWith("5"))
					los_labels.put(new Integer((int)d.distance), new JLabel(d.text));
			for (java.awt.Component c : los_labels.values())
				c.setForeground(FootballField.WHITE);
			lineOfScrimmage.setLabelTable(los_labels);
		}
		{
			double ball_min = 10.0 * (ff.getFieldWidth() - ff.getHashOutsideDistance() + ff
			        .getHashLength())
			        / 2;
			double ball_max = 10.0 * (ff.getFieldWidth() + ff.getHashOutsideDistance() - ff
			        .getHashLength())
			        / 2;
			// the slider value is already in tenths of a foot
			double ball_loc = Math.max(ball_min, Math.min(ball_max, ballLocation.getValue()));
			// The current ball position is kept if it still fits between the new hash-based
			// limits; otherwise it is pinned to the nearer limit.
			ballLocation.getModel().setRangeProperties((int)ball_loc, 0, (int)ball_min,
			        (int)ball_max, false);
			Hashtable<Integer, java.awt.Component> ball_labels = new Hashtable<Integer, java.awt.Component>();
			ball_labels.put(new Integer((int)ball_min), new JLabel("L"));
			ball_labels.put(new Integer((int)ball_max), new JLabel("R"));
			ball_labels.put(new Integer((int)(10.0 * ff.getFieldWidth() / 2)), new JLabel("C"));
			for (java.awt.Component c : ball_labels.values())
				c.setForeground(FootballField.WHITE);
			ballLocation.setLabelTable(ball_labels);
			ballLocation.setMajorTickSpacing((int)(10.0 * (ff.getHashOutsideDistance() - ff
			        .getHashLength()) / 2));
		}
		updatePreview();
	}

	/**
	 * Copies every control into ff, narrows the line-of-scrimmage slider to the new bounds and
	 * redraws the preview.
	 */
	private void updatePreview() {
		Rectangle2D.Double bounds = new Rectangle2D.Double();
		// The sub-court is built from the sideline checkboxes (full width or the middle third) and
		// the distances selected in the top and bottom combos.
		bounds.setFrameFromDiagonal(
		        includeLeftSideline.isSelected() ? -0.0 : ff.getFieldWidth() / 3,
		        ((DistanceVector.Distance)playTop.getSelectedItem()).distance,
		        includeRightSideline.isSelected() ? ff.getFieldWidth() + 0.0 : 2 * ff
		                .getFieldWidth() / 3,
		        ((DistanceVector.Distance)playBottom.getSelectedItem()).distance);
		ff.setSubCourtRectangle(bounds);
		ff.setLineOfScrimmage(lineOfScrimmage.getValue());
		ff.setBallLocation(ballLocation.getValue() / 10.0);
		ff.setShowHashMarks(showHashMarks.isSelected());
		ff.setShowYardLines(showYardLines.isSelected());
		ff.setShowNumbers(showNumbers.isSelected());
		ff.setShow5YardLines(show5YardLines.isSelected());
		showNumbers.setEnabled(showYardLines.isSelected());
		show5YardLines.setEnabled(showYardLines.isSelected());

		// Same range rule as in the constructor, recomputed because the sub-court may have
		// changed; the current value is pinned into the new range.
		int lineOfScrimmageMin = (int)Math
		        .max(ff.getSubCourtRectangle().getMinY(), ff.getEndZoneLength());
		int lineOfScrimmageMax = (int)Math.min(ff.getSubCourtRectangle().getMaxY(), ff
		        .getEndZoneLength()
		        + ff.getFieldOfPlayLength());
		int lineOfScrimmageValue = Math.max(lineOfScrimmageMin, Math.min(lineOfScrimmageMax,
		        lineOfScrimmage.getValue()));
		// Setting the range can fire the slider's change listener and re-enter this method; the
		// second pass then computes the same values.
		lineOfScrimmage.getModel().setRangeProperties(lineOfScrimmageValue, 0, lineOfScrimmageMin,
		        lineOfScrimmageMax, false);
		ff.setPositionScale(((PositionStencil.SCALE)positionScale.getSelectedItem()).getScale());

		preview.setCourt(ff);
		// The first frame is previewed with the same shift that OK will apply to the stencils, so
		// the preview shows the result before it is committed.
		preview.setFrame(play.get(0), ff.getBallLocation()
		        - ((FootballField)play.getCourt()).getBallLocation(), ff.getLineOfScrimmage()
		        - ((FootballField)play.getCourt()).getLineOfScrimmage());
	}

	/**
	 * Combo-box model for the top of the play; it lists the entries of ff's distance vector,
	 * capped below the bottom edge, and derives its selection from ff.
	 */
	class TopBoundsModel implements ComboBoxModel {
		EventListenerList listenerList = new EventListenerList();
		DistanceVector vector;

		/**
		 * Limits the top choices to distances at least one unit above the sub-court's bottom, then
		 * tells the combo box its contents changed.
		 */
		public void resetVector() {
			vector = ff.getDistanceVector();
			vector.setMaximumValue(ff.getSubCourtRectangle().getMaxY() - 1);
			fireContentsChanged();
		}
		public void addListDataListener(ListDataListener l) {
			listenerList.add(ListDataListener.class, l);
		}

		public void removeListDataListener(ListDataListener l) {
			listenerList.remove(ListDataListener.class, l);
		}

		public Object getElementAt(int index) {
			return vector.get(index);
		}

		/**
		 * The selection is whatever entry matches the sub-court's top edge; when none matches, the
		 * first entry is shown.
		 */
		public Object getSelectedItem() {
			DistanceVector.Distance d = vector.getDistance(ff.getSubCourtRectangle().getMinY());
			if (d == null)
				return vector.get(0);
			else
				return d;
		}

		public int getSize() {
			return vector.size();
		}

		/**
		 * Changes only the top edge of the sub-court rectangle, keeping its x extent and bottom,
		 * then resets the bottom model so its lower limit follows the new top.
		 */
		public void setSelectedItem(Object top) {
			Rectangle2D.Double b = ff.getSubCourtRectangle();
			b.setFrameFromDiagonal(b.getMinX(), ((DistanceVector.Distance)top).distance, b.getMaxX(), b
			        .getMaxY());
			bottomModel.resetVector();
		}

		public void fireContentsChanged() {
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ListDataListener.class) {
					((ListDataListener)listeners[i + 1]).contentsChanged(new ListDataEvent(this,
					        ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
				}
			}
		}
	}

	/**
	 * Mirror of TopBoundsModel for the bottom of the play, with the vector limited from below
	 * instead of from above.
	 */
	class BottomBoundsModel implements ComboBoxModel {
		EventListenerList listenerList = new EventListenerList();
		DistanceVector vector;

		/**
		 * Limits the bottom choices to distances at least one unit below the sub-court's top
		 * before announcing the change.
		 */
		public void resetVector() {
			vector = ff.getDistanceVector();
			vector.setMinimumValue(ff.getSubCourtRectangle().getMinY() + 1);
			fireContentsChanged();
		}
		public void addListDataListener(ListDataListener l) {
			listenerList.add(ListDataListener.class, l);
		}

		public void removeListDataListener(ListDataListener l) {
			listenerList.remove(ListDataListener.class, l);
		}

		public Object getElementAt(int index) {
			return vector.get(index);
		}

		/**
		 * When no entry matches the sub-court's bottom edge, the last entry is shown.
		 */
		public Object getSelectedItem() {
			DistanceVector.Distance d = vector.getDistance(ff.getSubCourtRectangle().getMaxY());
			if (d == null)
				return vector.get(vector.size() - 1);
			else
				return d;
		}

		public int getSize() {
			return vector.size();
		}

		/**
		 * Changes only the bottom edge of the sub-court rectangle, then resets the top model so
		 * its upper limit follows.
		 */
		public void setSelectedItem(Object top) {
			Rectangle2D.Double b = ff.getSubCourtRectangle();
			b.setFrameFromDiagonal(b.getMinX(), b.getMinY(), b.getMaxX(), ((DistanceVector.Distance)top).distance);
			topModel.resetVector();
		}

		public void fireContentsChanged() {
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ListDataListener.class) {
					((ListDataListener)listeners[i + 1]).contentsChanged(new ListDataEvent(this,
					        ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
				}
			}
		}
	}

	/**
	 * Returns the edited play after OK, or null after cancel or window close.
	 */
	public Play getPlay() {
		return play;
	}

	/**
	 * Returns ff as it now stands, which after a field-type change is a different object from the
	 * one the dialog started with.
	 */
	public Court getCourt() {
		return ff;
	}
}
