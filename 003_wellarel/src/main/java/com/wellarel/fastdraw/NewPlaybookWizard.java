/*
 * A modal wizard that gathers a playbook title, chapter grouping and sort choices, and filters for
 * team, series, season, category and diagram type across seven CardLayout cards, then builds a
 * Playbook from the current project's plays. The constructor builds every card, shows card "1" and
 * then calls setVisible(true), which blocks the caller until the dialog is hidden. Back, Next and
 * Cancel go through changeCard and showCard, which record currentId; validateButtons then enables
 * Next only when the visible card's input is valid. When Next reads "done" on card 7,
 * createPlaybook either builds FastChapters from every combination of the selections or groups the
 * matching plays into named chapters. It then registers the playbook with the project and the
 * library.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.JCheckList;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.PlayComparator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A wizard dialog that builds a new playbook from the plays of the current project.
 */
public class NewPlaybookWizard extends JDialog {
  /**
   * Loaded once when the class loads, so the field initializers and the static block below can
   * already read labels from it.
   */
  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

  /**
   * The card names "1" to "7" given to mainPanel are the ids that showCard passes to this layout
   * and that changeCard parses back into numbers.
   */
  CardLayout   card       = new CardLayout(10, 10);
  JPanel       mainPanel  = new JPanel(card);

  // widgets to store user choice
  JTextField   bookTitleField        = new JTextField(25);
  /**
   * The initial checked state of each grouping box is set here; the category and type boxes start
   * checked only when the sport module uses them.
   */
  JCheckBox    chapterBySeason       = new JCheckBox(resourceBundle.getString("new.chapter.for.each.season"), true);
  JCheckBox    chapterByTeam         = new JCheckBox(resourceBundle.getString("new.chapter.for.each.team"), true);
  JCheckBox    chapterBySeries       = new JCheckBox(MessageFormat.format(resourceBundle.getString("new.chapter.for.each.0"), SportModule.getCurrent().getSeriesText()), true);
  JCheckBox    chapterByCategory     = new JCheckBox(resourceBundle.getString("new.chapter.for.each.category"), SportModule.getCurrent().isCategoryUsed());
  JCheckBox    chapterByType         = new JCheckBox(resourceBundle.getString("new.chapter.for.each.type.play.or.building.block"), SportModule.getCurrent().isBuildingBlocksUsed());
  /**
   * These lists are filled from the current project's label sets once, when the wizard is created.
   */
  JCheckList<LabelSet.Label> teamList          = new JCheckList<>(Project.getCurrent().getTeamSet().getLabels());
  JCheckList<LabelSet.Label> seriesList        = new JCheckList<>(Project.getCurrent().getSeriesSet().getLabels());
  /**
   * The season list holds display labels, which createPlaybook turns back into years with
   * SeasonComboBox.getYear.
   */
  JCheckList<String>         seasonList        = new JCheckList<>(SeasonComboBox.getSeasonsVector(false));
  JCheckList<LabelSet.Label> categoryList      = new JCheckList<>(Project.getCurrent().getCategorySet().getLabels());
  /**
   * This list has exactly two entries, with plays at index 0; both branches of createPlaybook
   * compare selections against these same bundle strings.
   */
  JCheckList<String>         buildingBlockList = new JCheckList<>(new String[] { resourceBundle.getString("plays"), resourceBundle.getString("building.blocks") });
  JButton      backButton            = new JButton(resourceBundle.getString("back"));
  JButton      nextButton            = new JButton(resourceBundle.getString("next"));
  JButton      cancelButton          = new JButton(resourceBundle.getString("cancel"));
  /**
   * The items are cast to PlayComparator.SortOption in createPlaybook to get the numeric sort
   * code.
   */
  JComboBox    sortChaptersComboBox  = new JComboBox(PlayComparator.getChapterSortOptions());
  JComboBox    sortPlaysComboBox     = new JComboBox(PlayComparator.getSortOptions());
  /**
   * The box has no text of its own; its explanation is a separate formatted label next to it in
   * autoUpdatePanel.
   */
  JCheckBox    createFastChapters    = new JCheckBox("");

  /**
   * A single "all" label used in place of the category selection when the sport has no categories,
   * so the FastChapter category loop still runs exactly once.
   */
  private static final ArrayList<LabelSet.Label> defaultLabelSet = new ArrayList<LabelSet.Label>();

  static {
    defaultLabelSet.add(new LabelSet.Label(resourceBundle.getString("all")));
  }

  /**
   * Create the wizard.
   */
  public NewPlaybookWizard(Frame owner) {
    // The true flag makes the dialog modal, so setVisible(true) at the end of this constructor
    // blocks until cancel or createPlaybook hides it.
    super(owner, resourceBundle.getString("new.playbook.wizard1"), true);

    sortChaptersComboBox.setMaximumRowCount(30);
    sortPlaysComboBox.setMaximumRowCount(30);

    // Both sorts default to the first option in their lists.
    sortChaptersComboBox.setSelectedIndex(0);
    sortPlaysComboBox.setSelectedIndex(0);

    // initialize with something selected
    teamList.clearSelection();
    // Series and categories start fully selected, while teams (cleared above) and seasons start
    // empty, so cards 2 and 4 keep Next disabled until the user picks something. Only the plays
    // entry of the type list is selected.
    seriesList.selectAll();
    categoryList.selectAll();
    seasonList.clearSelection();
    buildingBlockList.clearSelection();
    buildingBlockList.select(0);

    // wire up buttons
    backButton.addActionListener(new ActionListener() {
      // The three button listeners only delegate, so the navigation logic stays in back, next and
      // cancel.
      public void actionPerformed(ActionEvent e) {
        back();
      }
    });

    nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        next();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    });

    // buttons
    JPanel buttonPanel = new FlowPanel(FlowLayout.RIGHT, 10, 10, new Object[] { backButton, nextButton, new JSpacer(10, 10), cancelButton });

    // chapter organization options
    JPanel chapterPanel = new LeftSidePanel(new Object[] { 
        chapterBySeason, 
        chapterByTeam, 
        chapterBySeries, 
        chapterByCategory,
        chapterByType
    });
    
    // A box hidden here was also created unchecked, because its initial state uses the same flag,
    // so it never adds a part to chapter names.
    chapterByCategory.setVisible(SportModule.getCurrent().isCategoryUsed());
    chapterByType.setVisible(SportModule.getCurrent().isBuildingBlocksUsed());
    chapterPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("how.should.the.playbook.be.organized"))); //$NON-NLS-1$
    
    JInsetPanel sortPanel = new MatrixPanel(2, 2, 0, 0, new Object[] {
        resourceBundle.getString("sort.chapters.by"), sortChaptersComboBox, resourceBundle.getString("sort.plays.by"), sortPlaysComboBox
    });
    sortPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(resourceBundle.getString("how.should.the.plays.and.chapters.be.sorted")), BorderFactory.createEmptyBorder(1, 10, 1, 10))); //$NON-NLS-1$
    
    JPanel autoUpdatePanel = new TopPanel(0, 10, new Object[] { 
        createFastChapters,
        MessageFormat.format(resourceBundle.getString("check.this.box.to.create.i.fastchapters.i.for.this.playbook"), SportModule.getCurrent().getSeriesText())
    });    
    autoUpdatePanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("fastchapters")));
    
    JPanel panel1 = new LeftSidePanel(true, new Object[] { 
        resourceBundle.getString("enter.playbook.title"), 
        bookTitleField, 
        new Integer(25), 
        chapterPanel,
        new Integer(25), 
        sortPanel,
        new Integer(25),
        autoUpdatePanel
    });

    // add the team list and its select all and select none buttons
    JScrollPane  teamListScroll = new JScrollPane(teamList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    teamListScroll.setPreferredSize(new Dimension(200, 300));
    teamListScroll.getViewport().add(teamList);
    
    // Each of the four scrollable lists gets its own pair of select-all and select-none buttons
    // wired straight to that list.
    JButton selectAllA = new JButton(resourceBundle.getString("select.all")); selectAllA.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) { teamList.selectAll(); } });
    JButton selectNoneA = new JButton(resourceBundle.getString("select.none")); selectNoneA.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) { teamList.clearSelection(); } });
    
    // add the series list and its select all and select none buttons
    JScrollPane  seriesListScroll = new JScrollPane(seriesList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    seriesListScroll.setPreferredSize(new Dimension(200, 300));
    seriesListScroll.getViewport().add(seriesList);
    
    JButton selectAllB = new JButton(resourceBundle.getString("select.all")); selectAllB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) { seriesList.selectAll(); } });
    JButton selectNoneB = new JButton(resourceBundle.getString("select.none")); selectNoneB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) { seriesList.clearSelection(); } });
    
    // add the season list and its select all and select none buttons
    JScrollPane  seasonListScroll = new JScrollPane(seasonList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    seasonListScroll.setPreferredSize(new Dimension(200, 300));
    seasonListScroll.getViewport().add(seasonList);
    
    JButton selectAllC = new JButton(resourceBundle.getString("select.all")); selectAllC.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) { seasonList.selectAll(); } });
    JButton selectNoneC = new JButton(resourceBundle.getString("select.none")); selectNoneC.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) { seasonList.clearSelection(); } });
    
    // add the category list and its select all and select none buttons
    JScrollPane  categoryListScroll = new JScrollPane(categoryList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    categoryListScroll.setPreferredSize(new Dimension(200, 300));
    categoryListScroll.getViewport().add(categoryList);
    
    JButton selectAllD = new JButton(resourceBundle.getString("select.all")); selectAllD.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) { categoryList.selectAll(); } });
    JButton selectNoneD = new JButton(resourceBundle.getString("select.none")); selectNoneD.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) { categoryList.clearSelection(); } });
        
    // create the panels for each wizard card
    JPanel panel2 = new BorderPanel(new Component[] { 
        teamListScroll, 
        new JLabel(resourceBundle.getString("please.select.the.teams.you.want.to.add.to.this.playbook.br.br.teams")), 
        null, 
        new TopPanel(new Object[] { selectAllA, selectNoneA })
    });
    
    JPanel panel3 = new BorderPanel(new Component[] { 
        seriesListScroll, 
        new JLabel(MessageFormat.format(resourceBundle.getString("please.select.the.0.you.want.to.add.to.this.playbook.br.br.1"), SportModule.getCurrent().getSeriesText(), SportModule.getCurrent().getSeriesText())),
        null, 
        new TopPanel(new Object[] { selectAllB, selectNoneB })
    });
    
    JPanel panel4 = new BorderPanel(new Component[] { 
        seasonListScroll, 
        new JLabel(resourceBundle.getString("please.select.the.seasons.you.want.to.add.to.this.playbook.br.br.seasons")),
        null, 
        new TopPanel(new Object[] { selectAllC, selectNoneC })
    });
    
    JPanel panel5 = new BorderPanel(new Component[] { 
        categoryListScroll, 
        new JLabel(resourceBundle.getString("please.select.the.categories.you.want.to.add.to.this.playbook.br.br.categories")), 
        null, 
        new TopPanel(new Object[] { selectAllD, selectNoneD })
    });
    
    // The type card has just two fixed entries, so it has no scroll pane and no select buttons.
    JPanel panel6 = new BorderPanel(new Component[] { 
        buildingBlockList, 
        new JLabel(resourceBundle.getString("please.select.the.type.of.diagrams.you.want.to.add.to.this.playbook.br.br.types")),
    });
    
    // The last card only shows the closing message; validateButtons relabels Next to done when it
    // is shown.
    JPanel panel7 = new BorderPanel(new Component[] { 
        null, 
        new JLabel(resourceBundle.getString("thank.you.that.is.all.the.information.required.br.br.click.u.done.u.to.create.your.playbook"))
    });

    // link up listeners
    bookTitleField.addKeyListener(new KeyAdapter() {
      // Revalidating on each key release lets Next on card 1 enable as soon as the title has a
      // non-blank character.
      public void keyReleased(java.awt.event.KeyEvent e) {
        validateButtons();
      }
    });
    
    // Toggling FastChapters enables or disables the chapter grouping boxes on card 1.
    createFastChapters.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        validateButtons();
      }
    });
    
    
    // Only the title field, the FastChapters box and the team, series and season lists are wired
    // to revalidate while a card is shown.
    teamList.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        validateButtons();
      }
    });
        
    seriesList.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        validateButtons();
      }
    });
    
    
    seasonList.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        validateButtons();
      }
    });

    // add the cards
    mainPanel.add(panel1, "1");
    // The names must be the numbers 1 to 7, because changeCard uses Integer.parseInt on currentId.
    mainPanel.add(panel2, "2");
    mainPanel.add(panel3, "3");
    mainPanel.add(panel4, "4");
    mainPanel.add(panel5, "5");
    mainPanel.add(panel6, "6");
    mainPanel.add(panel7, "7");

    mainPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("create.new.playbook"))); //$NON-NLS-1$

    // show the first card
    getContentPane().setLayout(new BorderLayout(10, 10));
    // The dialog is packed before the first card is shown and centred, so getWidth and getHeight
    // below hold the packed size.
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    pack();
    // This also sets currentId; until then it is null and validateButtons would match no card.
    showCard("1"); //$NON-NLS-1$
    Rectangle screen = getGraphicsConfiguration().getBounds();
    // Centres the dialog on its screen; for a screen at x 0 that is 1920 wide and a dialog 600
    // wide, x = 0 + (1920 - 600) / 2 = 660.
    setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
    setResizable(false);
    // Must come last, because for a modal dialog this call does not return until the dialog is
    // hidden.
    setVisible(true);
  }

  /**
   * Enable/disable buttons where needed based upon the input in each card.
   */
  private void validateButtons() {
    // zero-length book title is invalid
    if ("1".equals(currentId)) {
      // FastChapters take the place of the fixed chapter grouping, so the grouping boxes are
      // disabled while it is checked; category and type also need the sport module flag.
      chapterBySeason.setEnabled(!createFastChapters.isSelected());
      chapterByTeam.setEnabled(!createFastChapters.isSelected());
      chapterBySeries.setEnabled(!createFastChapters.isSelected());
      chapterByCategory.setEnabled(!createFastChapters.isSelected() && SportModule.getCurrent().isCategoryUsed());
      chapterByType.setEnabled(!createFastChapters.isSelected() && SportModule.getCurrent().isBuildingBlocksUsed());
      // A title that is empty after trimming keeps Next disabled. Back is off because card 1 is
      // the first card.
      nextButton.setEnabled(bookTitleField.getText().trim().length() > 0);
      backButton.setEnabled(false);
    } 
    
    // card 2 requires a selection
    else if ("2".equals(currentId)) {
      // Cards 2 to 6 need at least one checked item. Resetting the text undoes the done label set
      // on card 7 when the user goes back from there.
      nextButton.setEnabled(teamList.hasSelection()); 
      nextButton.setText(resourceBundle.getString("next"));
      backButton.setEnabled(true);
    } 
    
    // card 3 requires a selection
    else if ("3".equals(currentId)) {
      nextButton.setEnabled(seriesList.hasSelection()); 
      nextButton.setText(resourceBundle.getString("next"));
      backButton.setEnabled(true);
    }  
    
    // card 4 requires a selection
    else if ("4".equals(currentId)) {
      nextButton.setEnabled(seasonList.hasSelection()); 
      nextButton.setText(resourceBundle.getString("next"));
      backButton.setEnabled(true);
    }   
    
    // card 5 requires a selection
    else if ("5".equals(currentId)) {
      nextButton.setEnabled(categoryList.hasSelection()); 
      nextButton.setText(resourceBundle.getString("next"));
      backButton.setEnabled(true);
    }  
    
    // card 6 requires a selection
    else if ("6".equals(currentId)) {
      nextButton.setEnabled(buildingBlockList.hasSelection()); 
      nextButton.setText(resourceBundle.getString("next"));
      backButton.setEnabled(true);
    } 
    
    // card 7 requires nothing at all
    else if ("7".equals(currentId)) {
      // Card 7 is the only place Next becomes done, and next() detects that state by comparing the
      // button text.
      nextButton.setEnabled(true);
      nextButton.setText(resourceBundle.getString("done"));
      backButton.setEnabled(true);
    } 
    
  }

  /**
   * Back button press.
   */
  private void back() {
    // Moves one usable card backward; on card 1 the result clamps back to 1.
    changeCard(-1);
  }

  /**
   * Next button press.
   */
  private void next() {
    // The button label serves as the state flag: only card 7 sets the done text, so only there
    // does Next build the playbook.
    if (nextButton.getText().equals(resourceBundle.getString("done"))) 
      createPlaybook();
    else
      changeCard(1);
  }

  /**
   * Go to the next or previous card
   */
  private void changeCard(int direction) {
    
    // Steps one card at a time in the given direction and keeps stepping past 5 or 6 when the
    // sport does not use categories or building blocks. Example: going forward from 4 with
    // categories unused but building blocks used, 5 is skipped and 6 is shown. Going back from 7
    // with both unused, 6 and 5 are skipped and 4 is shown.
    int card = Integer.parseInt(currentId);
    
    boolean validCard = false;
        
    do {
      
      card += direction;
      
      switch (card) {
      
        case 5: validCard = SportModule.getCurrent().isCategoryUsed(); break;
        case 6: validCard = SportModule.getCurrent().isBuildingBlocksUsed(); break;
        default: validCard = true; break;
      
      }
     
    } while (validCard == false);
    
    // Every number except 5 and 6 counts as valid, so the loop always stops; these clamps then
    // keep the result in the range 1 to 7.
    if (card > 7)
      card = 7;
    
    if (card < 1)
      card = 1;
    
    showCard(Integer.toString(card));
    
  }

  /**
   * Cancel button press.
   */
  private void cancel() {
    // No playbook is created; hiding the modal dialog returns control to whoever constructed it.
    setVisible(false);
  }

  /**
   * The name of the visible card, read by validateButtons and changeCard.
   */
  private String currentId = null;

  /**
   * Display the named card.
   */
  private void showCard(String id) {
    // The assignment inside the call records the new card before validateButtons reads currentId.
    card.show(mainPanel, currentId = id);
    validateButtons();
  }

  /**
   * Create the playbook
   */
  private void createPlaybook() {

    // Called only from next() on card 7; it builds the whole playbook, hands it to the project and
    // library, and then closes the dialog.
    Playbook playbook = new Playbook(Project.getCurrent());
    playbook.setTitle(bookTitleField.getText().trim());

    // These fallback codes stay in place if a combo box item cannot be cast or getSort throws,
    // since those exceptions are swallowed below.
    int playSort = -1;
    int chapterSort = -4;
    
    try { playSort = ((PlayComparator.SortOption)sortPlaysComboBox.getSelectedItem()).getSort(); } catch (Exception e1) { }
    try { chapterSort = ((PlayComparator.SortOption)sortChaptersComboBox.getSelectedItem()).getSort(); } catch (Exception e) { }
    
    // create FastChapters...
    
    if (createFastChapters.isSelected()) {
    
      // One FastChapter is made for each team, series, category, season and type combination.
      // Example: 2 teams, 1 series, categories unused (the single "all" label), 3 seasons and 1
      // type give 2 x 1 x 1 x 3 x 1 = 6 chapters.
      for (LabelSet.Label team : teamList.getSelection()) 
        for (LabelSet.Label series : seriesList.getSelection())
          for (LabelSet.Label labelCategory : SportModule.getCurrent().isCategoryUsed() ? categoryList.getSelection() : defaultLabelSet) 
            for (String seasonLabel : seasonList.getSelection()) {
            
              // The season label is turned into a year once per season, not once per chapter.
              int season = SeasonComboBox.getYear(seasonLabel);
              
              for (String buildingBlock : buildingBlockList.getSelection()) {
                
                boolean isBuildingBlock = buildingBlock.equals(resourceBundle.getString("building.blocks"));
                
                // The name order is season, team, optional category, series and optional type,
                // which differs from the loop order; the category and type parts appear only when
                // the sport uses them.
                FastChapter fastChapter = new FastChapter(playbook, seasonLabel + " - " + team + (SportModule.getCurrent().isCategoryUsed() ? " - " + labelCategory : "") + " - " + series + (SportModule.getCurrent().isBuildingBlocksUsed() ? " - " + buildingBlock : ""), team, series, labelCategory, Boolean.valueOf(isBuildingBlock), playSort, season);
                
                playbook.add(fastChapter);                
                
              }

            }
          
      // The chapters are sorted only after all of them have been added, using the chapter sort
      // code.
      playbook.sort(PlayComparator.getFastChapterComparator(chapterSort, true));                
      
    } 
    
    // create hard coded chapters...
    
    else {  
    
      // The current selections are read once here and then checked against each play below.
      ArrayList<LabelSet.Label> teams = teamList.getSelection();
      ArrayList<LabelSet.Label> series = seriesList.getSelection();
      ArrayList<LabelSet.Label> categories = categoryList.getSelection();
      ArrayList<String> seasons = seasonList.getSelection();
      ArrayList<String> types = buildingBlockList.getSelection();
          
      // Keyed by chapter name, so all matching plays that produce the same name end up in one
      // chapter.
      HashMap<String, PlaybookChapter> chapters = new HashMap<String, PlaybookChapter>();
      
      // sort all the plays right here based on sort options
      Collections.sort(Project.getCurrent().plays, PlayComparator.getComparator(chapterSort, true));
      
      // collect the plays into chapters
      for (Play play : Project.getCurrent().plays) {
        
        // A play passes if its team, series and season label are selected, and its category too
        // when categories are used. When building blocks are used, a building-block play needs the
        // building blocks type selected; any other play, and every play when building blocks are
        // unused, needs the plays type.
        if (teams.contains(play.getTeam()) && series.contains(play.getSeries()) && seasons.contains(SeasonComboBox.getLabel(play.getSeason())) && (!SportModule.getCurrent().isCategoryUsed() || categories.contains(play.getCategory())) && (SportModule.getCurrent().isBuildingBlocksUsed() && play.isBuildingBlock() ? types.contains(resourceBundle.getString("building.blocks")) : types.contains(resourceBundle.getString("plays")))) {
          
          // The chapter name joins the checked grouping parts with " - ", for example season and
          // team give "<season> - <team>". If no grouping box is checked, every matching play gets
          // the same name and lands in one chapter.
          StringBuffer sb = new StringBuffer();
          
          if (chapterBySeason.isSelected())
            sb.append(SeasonComboBox.getLabel(play.getSeason()));
          
          if (chapterByTeam.isSelected())
            sb.append(sb.length() > 0 ? " - " : "").append(play.getTeam());
          
          if (chapterBySeries.isSelected())
            sb.append(sb.length() > 0 ? " - " : "").append(play.getSeries());
          
          if (chapterByCategory.isSelected())
            sb.append(sb.length() > 0 ? " - " : "").append(play.getCategory());
         
          if (chapterByType.isSelected())
            sb.append(sb.length() > 0 ? " - " : "").append(play.isBuildingBlock() ? resourceBundle.getString("building.blocks") : resourceBundle.getString("plays"));
            
          String chapterName = sb.toString();
                    
          PlaybookChapter chapter = chapters.get(chapterName);
          
          // Create a chapter if we have to 
          if (chapter == null) {
            chapter = new PlaybookChapter(chapterName, playbook);
            // Only the first chapter added to the playbook starts opened.
            chapter.setOpened(playbook.size() == 0);
            playbook.add(chapter);
            chapters.put(chapterName, chapter);
          }
          
          // Create a section if we have to
          if (chapter.size() == 0)
            chapter.add(new PlaybookSection(chapter));
          
          chapter.get(0).add(play);
          
        }
           
      } 
      
      // sort all the plays in all the chapters based on play sort options
      for (PlaybookChapter c : playbook) 
        for (PlaybookSection s : c.getSections())
          Collections.sort(s.getPlays(), PlayComparator.getComparator(playSort));
      
    }
    
    // Uses the year of the first selected season. The list is never empty here, because Next on
    // card 4 stays disabled until a season is checked.
    playbook.setSeason(SeasonComboBox.getYear((String)seasonList.getSelection().get(0)));
    
    // Marks the new playbook as modified.
    playbook.setModified();
    
    // The path comes from the selected playbook, or failing that from the selected folder; if both
    // throw, no path is set.
    try { playbook.setPath(FastDrawController.currentPlaybookLibrary().getSelectedPlaybook().getPath()); } catch (Exception e) { try { playbook.setPath(FastDrawController.currentPlaybookLibrary().getSelectedFolder().getPath()); } catch (Exception f) { } }
    
    // Add the playbook to the project
    Project.getCurrent().addPlaybook(playbook);

    // refresh the library and select the new playbook
    FastDrawController.currentPlaybookLibrary().rebuild();  
    // The library is rebuilt first so that it already contains the new playbook when it is
    // selected.
    FastDrawController.currentPlaybookLibrary().select(playbook);
    
    // Hiding the dialog ends the modal wait in the constructor's caller.
    setVisible(false);

  }

}
