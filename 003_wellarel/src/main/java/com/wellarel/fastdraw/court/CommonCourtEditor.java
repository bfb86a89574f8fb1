/*
 * Modal editor base for a play's details and its court: name, team, series, category and play
 * type, plus pitch size, orientation, position scale and the drawn area of the court. A subclass
 * constructor calls setupDialog, which must run setupPitch first so a court exists before the
 * panels read it, then showDialog. Most control changes end in updatePreview, which pushes the
 * chosen settings into the working court and redraws the preview; a pitch-size change instead
 * builds a new court through updateCourt. Dragging on the preview selects a custom area. OK
 * validates and writes everything into the play, while Cancel clears the play so getPlay returns
 * null.
 */
package com.wellarel.fastdraw.court;

import com.wellarel.commons.Commons;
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
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.PositionStencil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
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
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the base class for all Court Editors. It provides the Editor-background, the Preview
 * Panel, the Court Options Panel and some parts as The Drawing Area Panel and Button Panel.
 * 
 */
public abstract class CommonCourtEditor extends JDialog implements CourtEditor {
    /**
     * Loaded once per class and used for all labels, titles and messages of the dialog.
     */
    private static ResourceBundle resourceBundle = ResourceBundle
        .getBundle("com.wellarel.fastdraw.court.Court");

    /**
     * Smallest allowed sub-court width and height, in the same units as the court rectangles;
     * validateSubCourt grows smaller areas to this size.
     */
    public static final int MIN_FIELD_SIZE = 10;

    private JTextField name = new JTextField("", 25);

    /**
     * These combo boxes are filled from the current project when the dialog is constructed, so a
     * current project must exist before any editor is built.
     */
    private JComboBox team =
        new JComboBox(Project.getCurrent().getTeamSet().getLabels());

    private JComboBox series =
        new JComboBox(Project.getCurrent().getSeriesSet().getLabels());

    private JComboBox category =
        new JComboBox(Project.getCurrent().getCategorySet().getLabels());

    /**
     * Index 0 is an ordinary play and index 1 a building block; createPlayInfoPanel and updatePlay
     * both rely on this order.
     */
    private JComboBox type = new JComboBox(new String[] {
        resourceBundle.getString("play1"),
        resourceBundle.getString("building.block") });

    private JButton addTeam = new JButton(resourceBundle.getString("add"));

    private JButton addSeries = new JButton(resourceBundle.getString("add"));

    protected JComboBox orientation = new JComboBox();

    protected JComboBox pitchSize = new JComboBox();

    /**
     * Items are the SCALE enum values in declaration order, so createCourtInfoPanel can select a
     * scale by its ordinal.
     */
    protected JComboBox positionScale = new JComboBox(PositionStencil.SCALE.values());

    protected JRadioButton half = new JRadioButton(resourceBundle.getString("half"));

    protected JRadioButton full = new JRadioButton(resourceBundle.getString("full"));

    /**
     * Selected when the user drags on the preview or when the court's sub-court matches neither
     * the full nor the half field.
     */
    private JRadioButton custom = new JRadioButton(resourceBundle.getString("custom"));

    private ButtonGroup sizeGroup = new ButtonGroup();

    /**
     * Holds the x, y, width and height of the current sub-court as text, set by fillSizeLabel.
     */
    private JLabel sizeLabel = new JLabel("");

    protected CourtPreview preview = new CourtPreview();

    /**
     * Working court that all controls edit; updateCourt replaces it whenever the pitch size
     * changes.
     */
    private CommonCourt court;

    private JButton ok = new JButton(resourceBundle.getString("ok"));

    private JButton cancel = new JButton(resourceBundle.getString("cancel"));

    /**
     * The edited play, or a new default play; Cancel sets it to null.
     */
    private Play play;

    /** Mouse listener and adapter to interpret drags on the court */
    MouseMultiAdapter previewMouseAdapter = new MouseMultiAdapter() {
        // p1 is the corner where the drag began and p2 the current pointer position, both in
        // preview pixels.
        Point p1, p2;

        // Reused for every drag; validateSubCourt changes and returns the same object, so the
        // assignment on release keeps this instance.
        Rectangle2D.Double dragRect = new Rectangle2D.Double();

        public void mousePressed(MouseEvent e) {
            // Both corners start at the press point, so a plain click gives a zero-size area that
            // the release then grows to MIN_FIELD_SIZE by MIN_FIELD_SIZE.
            p1 = p2 = e.getPoint();
            mouseDragged(e);
            // Selecting custom fires updatePreview, which leaves the sub-court alone because
            // neither full nor half is selected.
            custom.setSelected(true);
        }

        public void mouseReleased(MouseEvent e) {
            // The drag is clamped only on release; while dragging, the court merely clips the raw
            // rectangle to the field.
            dragRect = validateSubCourt(dragRect);
            getCourt().setSubCourtRectangle(dragRect);
            preview.repaint();

            p2 = p1 = null;
        }

        public void mouseDragged(MouseEvent e) {
            p2 = e.getPoint();

            // Pixels are converted to court units; setFrameFromDiagonal orders the corners itself,
            // so a drag in any direction gives a positive width and height.
            dragRect.setFrameFromDiagonal(preview.toFeet(p1), preview.toFeet(p2));
            getCourt().setSubCourtRectangle(dragRect);
            preview.repaint();
        }
    };

    /** Use to notify this dialog that the preview should be updated */
    protected ItemListener updateItemListener = new ItemListener() {
        // Shared by the radio buttons, orientation and position scale, so each change in them
        // triggers a full preview refresh.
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
     * Creates a new Court editor
     */
    public CommonCourtEditor(Frame owner, String title, boolean modal)
            throws HeadlessException {
        // Only builds the empty dialog; nothing is usable until the subclass calls setupDialog.
        super(owner, title, modal);
    }

    protected void setupDialog(Play p) {
        // Must come first: createPlay, createContents and every panel builder read getCourt, which
        // this call sets up.
        setupPitch(p);

        play = p;
        if (p == null) {
            play = createPlay();
        }

        // The original argument, not the field, is passed so the title can tell a new play from an
        // edited one.
        JPanel t2 = createContents(p);

        getContentPane().add(t2);
        // The initial sync runs only after all panels exist, because updatePreview uses the
        // preview and the selected combo items.
        enableCheckboxes();
        updatePreview();
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Closing from the window frame is routed through Cancel, so the play is cleared just as
        // it is by the button.
        addWindowListener(new WindowAdapter() {
            /** If the editor is closed by the window menu, select Cancel */
            public void windowClosing(WindowEvent e) {
                cancel.doClick();
            }
        });
    }

    /**
     * Utility method to set the size of the window and center it on screen
     */
    protected void showDialog() {
        // pack must run first because the centering below uses the packed size, e.g. a 1920x1080
        // screen at (0,0) and an 800x600 dialog give (560,240).
        pack();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y
                + (screen.height - getHeight()) / 2);
        setVisible(true);
    }

    /**
     * Creates the main panel of the court editor. Initializes and collects corresponding panels.
     * @param p The edited play, or null for a new play
     * 
     * @return The initialized main panel
     */
    private JPanel createContents(Play p) {
        // Documentation info
        JPanel p1 = createPlayInfoPanel();

        // Court settings
        JInsetPanel p2 = createCourtInfoPanel();

        // Drawing area
        JInsetPanel p3 = createDrawingAreaPanel();

        // Court options
        JPanel p4 = createCourtOptionsPanel();

        // Button panel
        JPanel buttonPanel = createButtonPanel();

        // Preview panel
        JPanel previewPanel = createPreviewPanel();

        // Chosen from the argument p, which stays null for a new play even though the play field
        // has already been filled by then.
        String title =
            p == null ? resourceBundle.getString("new.play") : resourceBundle
                .getString("edit.play");

        // put all sub-containers together
        JInsetPanel main =
            new BorderPanel(10, 10, new Component[] {
                null,
                p1,
                new TopPanel(new Object[] {
                    new LeftSidePanel(0, 10, true, new Object[] { p2, previewPanel }),
                    new LeftSidePanel(0, 10, true, new Object[] { p3, p4, buttonPanel }) }) });
        main.setInsets(8);
        JTitledPanel t1 = new JTitledPanel(title, main);

        JPanel t2 = new BorderPanel(new Component[] { t1 });
        t2.setBackground(Color.white);
        t2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return t2;
    }

    protected abstract JPanel createCourtOptionsPanel();

    /**
     * Creates the drawing area panel of the court editor.
     * 
     * @return The initialized drawing area panel
     */
    private JInsetPanel createDrawingAreaPanel() {
        sizeGroup.add(half);
        sizeGroup.add(full);
        sizeGroup.add(custom);
        // The radio choice comes from comparing rectangle coordinates; any area not equal to the
        // field or the half field counts as custom.
        if (getCourt().getSubCourtRectangle().equals(getCourt().getFieldRectangle())) {
            full.setSelected(true);
        } else if (getCourt().getSubCourtRectangle().equals(getCourt().getHalfFieldRectangle())) {
            half.setSelected(true);
        } else {
            custom.setSelected(true);
        }
        fillSizeLabel();

        // Listeners are added after the initial selection, so that selection does not call
        // updatePreview while the preview panel is still unbuilt.
        half.addItemListener(updateItemListener);
        full.addItemListener(updateItemListener);
        custom.addItemListener(updateItemListener);

        JInsetPanel p3 =
            new LeftSidePanel(0, 0, true, new Object[] { full, half, custom });
        p3.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("drawing.area")));
        return p3;
    }

    /**
     * Creates the court info panel of the court editor.
     * 
     * @return The initialized court info panel
     */
    private JInsetPanel createCourtInfoPanel() {
        // The models must be in place before the current orientation and pitch can be selected in
        // them.
        orientation.setModel(getOrientationModel());
        pitchSize.setModel(getPitchModel());

        orientation.setSelectedItem(getCourt().getOrientation());
        updatePitchChoice();
        // The court stores the scale divided by the editor's factor, so it is multiplied back
        // before lookup; updatePreview divides again, e.g. court scale 0.5 with factor 2 looks up
        // SCALE 1.0.
        positionScale.setSelectedIndex(PositionStencil.SCALE.get(
            getCourt().getPositionScale() * getPositionScaleFactor()).ordinal());

        // As with the radio buttons, listeners come after the initial selection to avoid an early
        // refresh.
        orientation.addItemListener(updateItemListener);
        positionScale.addItemListener(updateItemListener);

        // Pitch size goes through a new court object
        pitchSize.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateCourt();
            }
        });

        JInsetPanel p2 =
            new MatrixPanel(3, 2, 20, 0, new Object[] { resourceBundle.getString("size"),
                    pitchSize, resourceBundle.getString("orientation"), orientation,
                    resourceBundle.getString("position.size"), positionScale });
        p2.setBorder(BorderFactory.createTitledBorder(getCourtName()));
        return p2;
    }

    protected abstract String getCourtName();

    protected abstract void updatePitchChoice();

    /**
     * Creates a field preview panel.
     * 
     * @return The initialized preview panel
     */
    private JPanel createPreviewPanel() {
        // Setup preview
        preview.getRenderProperties().highlightVisibleRectangle = true;
        preview.getRenderProperties().fillColorBackground = true;
        preview.setCourt(getCourt());
        // One adapter handles both press/release and motion events, sharing its drag state.
        preview.addMouseListener(previewMouseAdapter);
        preview.addMouseMotionListener(previewMouseAdapter);

        JPanel previewPanel = new BorderPanel(new Component[] { preview });
        previewPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle
            .getString("preview")));
        return previewPanel;
    }

    /**
     * Creates the button panel of the court editor.
     * 
     * @return The initialized button panel
     */
    private JPanel createButtonPanel() {
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // validatePlayInfo returns true when it has already shown a problem, which keeps
                // the dialog open.
                if (validatePlayInfo()) {
                    return;
                }
                // The area is clamped again here, since the dragged or chosen area may still break
                // the size limits.
                getCourt().setSubCourtRectangle(
                    validateSubCourt(getCourt().getSubCourtRectangle()));
                updatePlay();

                // A failure to store editor settings is ignored and does not stop the play from
                // being saved.
                try {
                    saveSettings();
                } catch (Exception x) {
                }

                // Hiding the dialog ends its modal wait, after which the caller reads the result
                // through getPlay.
                setVisible(false);
            }
        });

        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null play tells the caller that the edit was cancelled.
                play = null;
                setVisible(false);
            }
        });

        JPanel buttonPanel = new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[] { ok, cancel });
        return buttonPanel;
    }

    /**
     * Saves editor specific settings to preferences.
     * @throws BackingStoreException If the preferences cannot be stored
     */
    protected abstract void saveSettings() throws BackingStoreException;

    /**
     * Updates the new Play.
     */
    private void updatePlay() {
        // The restore manager is told about the play before any setter below changes it.
        FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager()
            .modifyingPlay(play);
        play.setName(name.getText());
        play.setTeam((LabelSet.Label) team.getSelectedItem());
        play.setSeries((LabelSet.Label) series.getSelectedItem());
        play.setCategory((LabelSet.Label) category.getSelectedItem());
        // Relies on the type combo order: index 1 marks a building block.
        play.setBuildingBlock(type.getSelectedIndex() == 1);
        play.setCourt(getCourt());
        play.setModified();
    }

    /**
     * Checks name, then team, then series; the first failure shows a message, moves focus to that
     * field and returns true. A name of only spaces counts as empty.
     */
    private boolean validatePlayInfo() {
        if (name.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                resourceBundle.getString("please.enter.a.play.name"), Commons.getAppName(),
                JOptionPane.INFORMATION_MESSAGE);
            Focus.request(name);
            return true;
        }

        if (team.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                resourceBundle.getString("please.select.a.team"), Commons.getAppName(),
                JOptionPane.INFORMATION_MESSAGE);
            Focus.request(team);
            return true;
        }

        if (series.getSelectedItem() == null) {
            // The series label comes from the current sport module, so the message names the
            // series the way that sport does.
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat
                .format(resourceBundle.getString("please.select.a.0"), SportModule.getCurrent()
                    .getSeriesText()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            Focus.request(series);
            return true;
        }
        return false;
    }

    /**
     * Creates the play info panel of the court editor.
     * 
     * @return The initialized play info panel
     */
    private JPanel createPlayInfoPanel() {
        team.setMaximumRowCount(30);
        team.setPreferredSize(new Dimension(75, team.getHeight()));
        series.setMaximumRowCount(30);
        series.setPreferredSize(new Dimension(75, series.getHeight()));
        category.setMaximumRowCount(30);
        type.setMaximumRowCount(30);

        name.setFont(name.getFont().deriveFont(Font.BOLD));
        // The play is never null here, because setupDialog sets or creates it before any panel is
        // built.
        name.setText(play.getName());
        team.setSelectedItem(play.getTeam());
        series.setSelectedItem(play.getSeries());
        category.setSelectedItem(play.getCategory());
        type.setSelectedIndex(play.isBuildingBlock() ? 1 : 0);

        addTeam.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adding a team changes the project's label set but not this combo's own model, so
                // the model is rebuilt and the newest label selected.
                new NewTeamAction(CommonCourtEditor.this).exec();

                // We need to update the lists manually
                team.setModel(new DefaultComboBoxModel(Project.getCurrent().getTeamSet()
                    .getLabels()));
                team.setSelectedItem(Project.getCurrent().getTeamSet().getLastAdded());
            }
        });

        addSeries.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new NewSeriesAction(CommonCourtEditor.this).exec();

                // We need to update the lists manually
                series.setModel(new DefaultComboBoxModel(Project.getCurrent().getSeriesSet()
                    .getLabels()));
                series.setSelectedItem(Project.getCurrent().getSeriesSet().getLastAdded());
            }
        });

        // Twelve components are added as label and field pairs; the spacers fill the two cells per
        // team and series row that the type pair uses in the first row.
        JPanel p1 = new JInsetPanel(new MatrixLayout(3, 4, 10, 0));
        p1.add(new JLabel(resourceBundle.getString("play.name")));
        p1.add(name);
        p1.add(new JLabel(resourceBundle.getString("type")));
        p1.add(type);
        p1.add(new JLabel(resourceBundle.getString("team")));
        p1.add(new BorderPanel(10, new Component[] { team, null, null, null, addTeam }));
        p1.add(new JSpacer(0, 0));
        p1.add(new JSpacer(0, 0));
        p1.add(new JLabel(SportModule.getCurrent().getSeriesText() + ":"));
        p1.add(new BorderPanel(10, new Component[] { series, null, null, null, addSeries }));
        p1.add(new JSpacer(0, 0));
        p1.add(new JSpacer(0, 0));
        return p1;
    }

    protected abstract int getPositionScaleFactor();

    /**
     * Returns the choices in the combobox for pitch sizes.
     * 
     * @return The pitch model for the pitch size combobox
     */
    protected abstract DefaultComboBoxModel getPitchModel();

    /**
     * Returns the choices in the combobox for orientation.
     * 
     * @return The orientation model for the orientation combobox
     */
    private DefaultComboBoxModel getOrientationModel() {
        return new DefaultComboBoxModel(Court.OrientationList.toVector());
    }

    /**
     * Creates a play with default settings.
     * 
     * @return The created play
     */
    private Play createPlay() {
        // Defaults come from the current play library and season, and the play gets the working
        // court, which setupPitch must have created.
        Play p = new Play(Project.getCurrent());
        p.setTeam(FastDrawController.currentPlayLibrary().getOperableTeam());
        p.setSeries(FastDrawController.currentPlayLibrary().getOperableSeries());
        p.setSeason(SeasonComboBox.getCurrentSeason());
        p.setCategory(FastDrawController.currentPlayLibrary().getCategory());
        p.setBuildingBlock(FastDrawController.currentPlayLibrary().isBuildingBlock());
        p.setCourt(getCourt());

        return p;
    }

    protected abstract void setupPitch(Play p);

    /**
     * Updates the size label text. It should be called when the user makes a change to the drawing
     * area.
     */
    private void fillSizeLabel() {
        // Reflects the sub-court at the moment of the call; it has to be called again after any
        // change to the area.
        Rectangle2D.Double r = getCourt().getSubCourtRectangle();
        sizeLabel.setText(MessageFormat.format(
            resourceBundle.getString("x.0.y.1.width.2.height.3"), new Object[] {
                Double.valueOf(r.x), Double.valueOf(r.y), Double.valueOf(r.width),
                Double.valueOf(r.height) }));
    }

    /**
     * Validates a given sub-court rectangle (dragRect).
     * 
     * @return A valid sub-court rectangle.
     */
    private Rectangle2D.Double validateSubCourt(Rectangle2D.Double dragRect) {
        // Forces the area to at least MIN_FIELD_SIZE and at most the full court in each direction,
        // then moves it inside the court, changing and returning the same object. For a full court
        // of (0,0,100,50), (-5,45,3,20) becomes width 10, then y 30 because 45+20 exceeds 50, then
        // x 0, giving (0,30,10,20).
        if (dragRect.getWidth() < CommonCourtEditor.MIN_FIELD_SIZE) {
            dragRect.setRect(dragRect.getX(), dragRect.getY(),
                (double) CommonCourtEditor.MIN_FIELD_SIZE, dragRect.getHeight());
        }

        if (dragRect.getHeight() < CommonCourtEditor.MIN_FIELD_SIZE) {
            dragRect.setRect(dragRect.getX(), dragRect.getY(), dragRect.getWidth(),
                (double) CommonCourtEditor.MIN_FIELD_SIZE);
        }

        if (dragRect.getWidth() > getCourt().getFullCourtRectangle().getWidth()) {
            dragRect.setRect(dragRect.getX(), dragRect.getY(), getCourt()
                .getFullCourtRectangle().getWidth(), dragRect.getHeight());
        }

        if (dragRect.getHeight() > getCourt().getFullCourtRectangle().getHeight()) {
            dragRect.setRect(dragRect.getX(), dragRect.getY(), dragRect.getWidth(),
                getCourt().getFullCourtRectangle().getHeight());
        }

        // The check compares against the full court's width, not its maxX, so it assumes the field
        // starts at 0. The far edges are corrected first, then a negative x or y is moved to 0.
        if (dragRect.getMaxX() > getCourt().getFullCourtRectangle().getWidth()) {
            dragRect.setRect(getCourt().getFullCourtRectangle().getWidth()
                    - dragRect.getWidth(), dragRect.getY(), dragRect.getWidth(), dragRect
                .getHeight());
        }

        if (dragRect.getMaxY() > getCourt().getFullCourtRectangle().getHeight()) {
            dragRect.setRect(dragRect.getX(), getCourt().getFullCourtRectangle().getHeight()
                    - dragRect.getHeight(), dragRect.getWidth(), dragRect.getHeight());
        }

        if (dragRect.getX() < 0) {
            dragRect.setRect(0, dragRect.getY(), dragRect.getWidth(), dragRect.getHeight());
        }

        if (dragRect.getY() < 0) {
            dragRect.setRect(dragRect.getX(), 0, dragRect.getWidth(), dragRect.getHeight());
        }
        return dragRect;
    }

    private void updateCourt() {
        // The old court's area is taken before the swap so it can carry over to the new pitch,
        // clamped to the new court's size.
        Rectangle2D.Double bounds = getCourt().getSubCourtRectangle();
        setCourt(createSelectedCourt());
        bounds = validateSubCourt(bounds);
        getCourt().setSubCourtRectangle(bounds);
        // The new court may allow different options, so the checkboxes are refreshed before the
        // preview.
        enableCheckboxes();
        updatePreview();
    }

    protected abstract void enableCheckboxes();

    protected abstract CommonCourt createSelectedCourt();

    /**
     * Utility method to update the preview image when settings change. It updates the corresponding
     * court information, orientation and position scale. It updates the court options and the
     * preview image.
     */
    protected void updatePreview() {
        // Full and half replace the area with the court's own rectangles; a custom area is kept as
        // it is.
        if (full.isSelected()) {
            getCourt().setSubCourtRectangle(getCourt().getFieldRectangle());
        } else if (half.isSelected()) {
            getCourt().setSubCourtRectangle(getCourt().getHalfFieldRectangle());
        }
        getCourt().setOrientation((Court.Orientation) orientation.getSelectedItem());
        // The inverse of the lookup in createCourtInfoPanel: the SCALE value divided by the
        // editor's factor.
        getCourt().setPositionScale(
            ((PositionStencil.SCALE) positionScale.getSelectedItem()).getScale()
                / getPositionScaleFactor());

        // Options are applied before the checkboxes are refreshed and the preview redraws.
        applyCourtOptions();
        enableCheckboxes();

        preview.setCourt(getCourt());
        // The preview shows the play's frame at index 0.
        preview.setFrame(getPlay().get(0), 0, 0);
    }

    /**
     * Returns a play with current settings
     */
    public Play getPlay() {
        // Returns null after Cancel, otherwise the play that OK filled in or the play still being
        // edited.
        return play;
    }

    protected CommonCourt getCourt() {
        return court;
    }

    /**
     * Only changes the reference; the caller must update the preview, as updateCourt does.
     */
    protected void setCourt(CommonCourt court) {
        this.court = court;
    }

    /**
     * Utility method to apply court options to a court before painting it.
     */
    protected abstract void applyCourtOptions();

}
