/*
 * Shows a modal, eight-step wizard that collects a title, grouping and sort choices, and the
 * teams, series, seasons, categories, play types and target folder for a new playbook, then builds
 * that playbook in the current project. The constructor lays the steps out as cards named "1" to
 * "8" in one CardLayout; showCard records the visible card in currentId and calls validateButtons,
 * which sets Next, Back and the Next label ("next" or "done") for that card. changeCard moves
 * between cards and skips cards 5 and 6 when the sport module does not use categories or building
 * blocks. When Next reads "done", createPlaybook builds the chapters, adds the playbook to the
 * project, refreshes the main library and hides the dialog.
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
import com.wellarel.fastdraw.playbook.ui.PlaybookLibrary;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.ScrollPaneConstants;

/**
 * Modal dialog; the constructor shows it, and the constructor returns only after cancel or
 * createPlaybook hides it.
 */
public class NewPlaybookWizard extends JDialog {
    
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

    /**
     * Switches between the eight step panels in mainPanel, with 10-pixel gaps; changeCard and
     * showCard both depend on the card names being the numbers 1 to 8 as strings.
     */
    CardLayout card = new CardLayout(10, 10);
    JPanel mainPanel = new JPanel(card);
    JTextField bookTitleField = new JTextField(25);
    JCheckBox chapterBySeason = new JCheckBox(resourceBundle.getString("new.chapter.for.each.season"), true);
    JCheckBox chapterByTeam = new JCheckBox(resourceBundle.getString("new.chapter.for.each.team"), true);
    /**
     * The label uses the sport module's own word for series.
     */
    JCheckBox chapterBySeries = new JCheckBox(MessageFormat.format(resourceBundle.getString("new.chapter.for.each.0"), SportModule.getCurrent().getSeriesText()), true);
    /**
     * Starts checked only when the sport uses categories, so a hidden, unused box stays unchecked
     * and adds nothing to static chapter names.
     */
    JCheckBox chapterByCategory = new JCheckBox(resourceBundle.getString("new.chapter.for.each.category"), SportModule.getCurrent().isCategoryUsed());
    /**
     * Starts checked only when the sport uses building blocks, by the same rule as the category
     * box.
     */
    JCheckBox chapterByType = new JCheckBox(resourceBundle.getString("new.chapter.for.each.type.play.or.building.block"), SportModule.getCurrent().isBuildingBlocksUsed());
    JCheckList<LabelSet.Label> teamList = new JCheckList<LabelSet.Label>(Project.getCurrent().getTeamSet().getLabels());
    JCheckList<LabelSet.Label> seriesList = new JCheckList<LabelSet.Label>(Project.getCurrent().getSeriesSet().getLabels());
    JCheckList<String> seasonList = new JCheckList<String>(SeasonComboBox.getSeasonsVector(false));
    JCheckList<LabelSet.Label> categoryList = new JCheckList<LabelSet.Label>(Project.getCurrent().getCategorySet().getLabels());
    /**
     * Index 0 is the plays label and index 1 the building-blocks label; createPlaybook compares
     * selected entries against these same localized strings.
     */
    JCheckList<String> buildingBlockList = new JCheckList<String>(new String [] {resourceBundle.getString("plays"), resourceBundle.getString("building.blocks")});
    PlaybookLibrary playbookLibrary = new PlaybookLibrary(false, true);
    JButton backButton = new JButton(resourceBundle.getString("back"));
    JButton nextButton = new JButton(resourceBundle.getString("next"));
    JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
    JComboBox sortChaptersComboBox = new JComboBox<PlayComparator.SortOption>(PlayComparator.getChapterSortOptions());
    JComboBox sortPlaysComboBox = new JComboBox<PlayComparator.SortOption>(PlayComparator.getSortOptions());
    /**
     * Has no text of its own; its explanation is a separate label beside it in autoUpdatePanel.
     */
    JCheckBox createFastChapters = new JCheckBox("");
    

    public NewPlaybookWizard(Frame owner) {
        super(owner, resourceBundle.getString("new.playbook.wizard1"), true);

        playbookLibrary = new PlaybookLibrary(false, true);
        playbookLibrary.setNotifyPlaybookEditor(false); // but don't try to open selected PBs in the PB Editor
        playbookLibrary.setNotifyPrintPreviewEditor(false); // and don't try to preview the PB in the Print Preview Editor
        playbookLibrary.rebuild();               // select same PB/folder that's selected in the original library
        // Opens the wizard's library on the folder selected in the main library, or failing that
        // on the selected playbook, or else on the root.
        if (FastDrawController.currentPlaybookLibrary().getSelectedFolder() != null) 
            playbookLibrary.select(FastDrawController.currentPlaybookLibrary().getSelectedFolder().getPath());
        else if (FastDrawController.currentPlaybookLibrary().getSelectedPlaybook() != null)
            playbookLibrary.select(FastDrawController.currentPlaybookLibrary().getSelectedPlaybook().getPath());
        else
            playbookLibrary.selectRoot();

        sortChaptersComboBox.setMaximumRowCount(30);
        sortPlaysComboBox.setMaximumRowCount(30);

        sortChaptersComboBox.setSelectedIndex(0);       // use Default sort order
        sortPlaysComboBox.setSelectedIndex(0);

        // Teams and seasons start empty, so the user must pick some before Next is enabled on
        // cards 2 and 4. Series and categories start fully selected, and only the plays type is
        // selected.
        teamList.clearSelection();
        seriesList.selectAll();
        categoryList.selectAll();
        seasonList.clearSelection();
        buildingBlockList.clearSelection();
        buildingBlockList.select(0);

        backButton.addActionListener(new ActionListener() {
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

        JPanel buttonPanel = new FlowPanel(new Object[] {FlowLayout.RIGHT, 10, 10, 
            backButton, nextButton, new JSpacer(10, 10), cancelButton});
            
        JPanel chapterPanel = new LeftSidePanel(new Object[] {
            chapterBySeason, 
            chapterByTeam,
            chapterBySeries,
            chapterByCategory,
            chapterByType});
            
        // Hides the category and type options when the sport does not use them, matching the cards
        // that changeCard skips.
        chapterByCategory.setVisible(SportModule.getCurrent().isCategoryUsed());
        chapterByType.setVisible(SportModule.getCurrent().isBuildingBlocksUsed());

        chapterPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("how.should.the.playbook.be.organized")));

        JInsetPanel sortPanel = new MatrixPanel(new Object[] {
            2, 2, 0, 0,
            resourceBundle.getString("sort.chapters.by"), sortChaptersComboBox,
            resourceBundle.getString("sort.plays.by"), sortPlaysComboBox
            });
        sortPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(resourceBundle.getString("how.should.the.plays.and.chapters.be.sorted")),
            BorderFactory.createEmptyBorder(1, 10, 1, 10)));

        JPanel autoUpdatePanel = new TopPanel(new Object[] {
                0, 10, createFastChapters, MessageFormat.format(resourceBundle.getString("check.this.box.to.create.i.fastchapters.i.for.this.playbook"), SportModule.getCurrent().getSeriesText())}
        );
        autoUpdatePanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("fastchapters")));

        // Card 1 holds the title, grouping, sort and FastChapter choices.
        JPanel panel1 = new LeftSidePanel(new Object[] {
            true, 
            resourceBundle.getString("enter.playbook.title"), 
            bookTitleField, 
            25,
            chapterPanel,
            25,
            sortPanel,
            25,
            autoUpdatePanel
        });

        JScrollPane teamListScroll = new JScrollPane(teamList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        teamListScroll.setPreferredSize(new Dimension(200, 300));
        teamListScroll.getViewport().add(teamList);
        JButton selectAllA = new JButton(resourceBundle.getString("select.all"));
        selectAllA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                teamList.selectAll();
            }
        });
        JButton selectNoneA = new JButton(resourceBundle.getString("select.none"));
        selectNoneA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                teamList.clearSelection();
            }
        });

        JScrollPane seriesListScroll = new JScrollPane(seriesList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        seriesListScroll.setPreferredSize(new Dimension(200, 300));
        seriesListScroll.getViewport().add(seriesList);
        JButton selectAllB = new JButton(resourceBundle.getString("select.all"));
        selectAllB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                seriesList.selectAll();
            }
        });
        JButton selectNoneB = new JButton(resourceBundle.getString("select.none"));
        selectNoneB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                seriesList.clearSelection();
            }
        });

        JScrollPane seasonListScroll = new JScrollPane(seasonList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        seasonListScroll.setPreferredSize(new Dimension(200, 300));
        seasonListScroll.getViewport().add(seasonList);
        JButton selectAllC = new JButton(resourceBundle.getString("select.all"));
        selectAllC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                seasonList.selectAll();
            }
        });
        JButton selectNoneC = new JButton(resourceBundle.getString("select.none"));
        selectNoneC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                seasonList.clearSelection();
            }
        });

        JScrollPane categoryListScroll = new JScrollPane(categoryList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        categoryListScroll.setPreferredSize(new Dimension(200, 300));
        categoryListScroll.getViewport().add(categoryList);
        JButton selectAllD = new JButton(resourceBundle.getString("select.all"));
        selectAllD.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                categoryList.selectAll();
            }
        });
        JButton selectNoneD = new JButton(resourceBundle.getString("select.none"));
        selectNoneD.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                categoryList.clearSelection();
            }
        });

        // Cards 2 to 5 each pair a scrolled check list with Select All and Select None buttons
        // that act on that list only.
        JPanel panel2 = new BorderPanel(new Component [] {
                teamListScroll,
                new JLabel(resourceBundle.getString("please.select.the.teams.you.want.to.add.to.this.playbook.br.br.teams")),
                null,
                new TopPanel(new Object [] {selectAllA, selectNoneA})
            });
            
            
        JPanel panel3 = new BorderPanel(new Component [] {
                seriesListScroll,
                new JLabel(MessageFormat.format(resourceBundle.getString("please.select.the.0.you.want.to.add.to.this.playbook.br.br.1"), SportModule.getCurrent().getSeriesText(), SportModule.getCurrent().getSeriesText())),
                null,
                new TopPanel(new Object [] {selectAllB, selectNoneB})
            });
        
        JPanel panel4 = new BorderPanel(new Component [] {
                seasonListScroll,
                new JLabel(resourceBundle.getString("please.select.the.seasons.you.want.to.add.to.this.playbook.br.br.seasons")),
                null,
                new TopPanel(new Object [] {selectAllC, selectNoneC})
            });
        JPanel panel5 = new BorderPanel(new Component [] {
                categoryListScroll,
                new JLabel(resourceBundle.getString("please.select.the.categories.you.want.to.add.to.this.playbook.br.br.categories")),
                null,
                new TopPanel(new Object [] {selectAllD, selectNoneD})
            });

        // Card 6 picks plays, building blocks or both.
        JPanel panel6 = new BorderPanel(new Component [] {
                buildingBlockList,
                new JLabel(resourceBundle.getString("please.select.the.type.of.diagrams.you.want.to.add.to.this.playbook.br.br.types")),
            });
            
        // Card 7 holds the wizard's own library tree; a folder must be selected there before Next
        // is enabled.
        JPanel panel7 = new BorderPanel(new Component [] {
                playbookLibrary,
                new JLabel(resourceBundle.getString("please.select.folder"))
            });
            
        // Card 8 only confirms; on this card validateButtons relabels Next as done.
        JPanel panel8 = new BorderPanel(new Component [] {
                null,
                new JLabel(resourceBundle.getString("thank.you.that.is.all.the.information.required.br.br.click.u.done.u.to.create.your.playbook"))
            });

        // Checks again on each key release, so Next turns on as soon as the title has a non-blank
        // character.
        bookTitleField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                validateButtons();
            }
        });

        // Toggling FastChapters enables or disables the grouping checkboxes on card 1.
        createFastChapters.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                validateButtons();
            }
        });

        // Team, series and season changes re-evaluate Next at once for cards 2 to 4.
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

        // A folder chosen in the library, which is the tree in its scroll pane, re-validates card 7.
        ((JScrollPane) playbookLibrary.getComponent(0)).getViewport().getView().addMouseListener(new MouseAdapter() {
            // Runs on press, so the folder check reads the tree selection as it stands at that
            // moment.
            public void mousePressed(MouseEvent e) {
                validateButtons();
            }
        });


        // Card order matters, because changeCard steps through the names numerically.
        mainPanel.add(panel1, "1");
        mainPanel.add(panel2, "2");
        mainPanel.add(panel3, "3");
        mainPanel.add(panel4, "4");
        mainPanel.add(panel5, "5");
        mainPanel.add(panel6, "6");
        mainPanel.add(panel7, "7");
        mainPanel.add(panel8, "8");

        mainPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("create.new.playbook")));

        getContentPane().setLayout(new BorderLayout(10, 10));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // showCard must run before the dialog is shown so that currentId is set and Next starts
        // disabled while the title is empty.
        pack();
        showCard("1");
        
	    // Centres the dialog on its own screen; for a screen 1920 wide at x 0 and a dialog 600
	    // wide, x is (1920 - 600) / 2 = 660.
	    Rectangle screen = getGraphicsConfiguration().getBounds();
	    setLocation(screen.x + (screen.width  - getWidth())/2,
	                screen.y + (screen.height - getHeight())/2);
        
        setResizable(false);

        // Because the dialog is modal, this call blocks until the dialog is hidden.
        setVisible(true);
    }


    /**
     * Sets the button state for the card named by currentId; before the first showCard, currentId
     * is null and no branch runs.
     */
    private void validateButtons() {
        // On card 1, selecting FastChapters disables every grouping checkbox. Category and type
        // stay disabled whenever the sport does not use them. Back is off because no card comes
        // before this one.
        if ("1".equals(currentId)) {
            chapterBySeason.setEnabled(!createFastChapters.isSelected());
            chapterByTeam.setEnabled(!createFastChapters.isSelected());
            chapterBySeries.setEnabled(!createFastChapters.isSelected());
            chapterByCategory.setEnabled(!createFastChapters.isSelected() && SportModule.getCurrent().isCategoryUsed());
            chapterByType.setEnabled(!createFastChapters.isSelected() && SportModule.getCurrent().isBuildingBlocksUsed());
            nextButton.setEnabled(bookTitleField.getText().trim().length() > 0);
            backButton.setEnabled(false);
        } else if ("2".equals(currentId)) {
            // On cards 2 to 6, Next requires at least one checked entry in that card's list.
            nextButton.setEnabled(teamList.hasSelection());
            nextButton.setText(resourceBundle.getString("next"));
            backButton.setEnabled(true);
        } else if ("3".equals(currentId)) {
            nextButton.setEnabled(seriesList.hasSelection());
            nextButton.setText(resourceBundle.getString("next"));
            backButton.setEnabled(true);
        } else if ("4".equals(currentId)) {
            nextButton.setEnabled(seasonList.hasSelection());
            nextButton.setText(resourceBundle.getString("next"));
            backButton.setEnabled(true);
        } else if ("5".equals(currentId)) {
            nextButton.setEnabled(categoryList.hasSelection());
            nextButton.setText(resourceBundle.getString("next"));
            backButton.setEnabled(true);
        } else if ("6".equals(currentId)) {
            nextButton.setEnabled(buildingBlockList.hasSelection());
            nextButton.setText(resourceBundle.getString("next"));
            backButton.setEnabled(true);
        } else if ("7".equals(currentId)) {
            // Next on card 7 needs a folder, not a playbook, selected in the wizard's library.
            nextButton.setEnabled(playbookLibrary.getSelectedFolder() != null);
            nextButton.setText(resourceBundle.getString("next"));
            backButton.setEnabled(true);
        } else if ("8".equals(currentId)) {
            // On the last card, next() sees the done label and builds the playbook instead of
            // moving on.
            nextButton.setEnabled(true);
            nextButton.setText(resourceBundle.getString("done"));
            backButton.setEnabled(true);
        }
        
    }

    private void back() {
        changeCard(-1);
    }

    /**
     * Tells finishing from advancing by the button label, which validateButtons sets to done only
     * on card 8.
     */
    private void next() {
        if (nextButton.getText().equals(resourceBundle.getString("done"))) {
            createPlaybook();
        } else {
            changeCard(1);
        }
    }

    /**
     * Steps one card at a time in the given direction until it reaches a card the sport uses. For
     * example, going forward from card 4 with neither categories nor building blocks in use tries
     * 5 and 6, rejects both, and stops at 7. Any card outside 5 and 6 counts as valid, so the loop
     * always ends. The result is then clamped to the range 1 to 8.
     */
    private void changeCard(int direction) {
        // currentId has been set by showCard before any button can call this.
        int card = Integer.parseInt(currentId);
        boolean validCard = false;
        do {
            card = card + direction;
            switch (card) {
                case 5:
                    validCard = SportModule.getCurrent().isCategoryUsed();
                    break;
                case 6:
                    validCard = SportModule.getCurrent().isBuildingBlocksUsed();
                    break;
                default:
                    validCard = true;

            }
        } while (!validCard);
        if (card > 8) card = 8;
        if (card < 1) card = 1;
        showCard(Integer.toString(card));
    }

    /**
     * Only hides the dialog; nothing is created, and the blocked constructor call then returns.
     */
    private void cancel() {
        setVisible(false);
    }

    /**
     * Single "all" label that stands in for the category selection when the sport has no
     * categories, so the FastChapter loop still runs once for that level.
     */
    private static final ArrayList<LabelSet.Label> defaultLabelSet = new ArrayList<LabelSet.Label>();
        static {
            defaultLabelSet.add(new LabelSet.Label(resourceBundle.getString("all")));
        }
    private String currentId = null;
    /**
     * Every card change goes through here, so currentId and the button states never disagree.
     */
    private void showCard(String id) {
        card.show(mainPanel, currentId = id);
        validateButtons();
    }

    /**
     * Builds either rule-based FastChapters or fixed chapters filled with matching plays. It then
     * sets the season, folder path and modified flag, registers the playbook with the project, and
     * selects it in the main library.
     */
    private void createPlaybook() {
        Playbook playbook = new Playbook(Project.getCurrent());
        playbook.setTitle(bookTitleField.getText().trim());
        // These defaults are kept when the selected item is not a SortOption or reading its sort
        // value throws.
        int playSort = -1;
        int chapterSort = -4;
        try {
            playSort = ((PlayComparator.SortOption)sortPlaysComboBox.getSelectedItem()).getSort();
        } catch (Exception e) {}
        try {
            chapterSort = ((PlayComparator.SortOption)sortChaptersComboBox.getSelectedItem()).getSort();
        } catch (Exception e) {}
        // FastChapter mode makes one chapter for every combination of the selected values. For
        // example, 2 teams, 1 series, 1 category, 3 seasons and 1 type give 2 × 1 × 1 × 3 × 1 = 6
        // chapters.
        if (createFastChapters.isSelected()) {
            for (LabelSet.Label team : teamList.getSelection()) {
                for (LabelSet.Label series : seriesList.getSelection()) {
                    for (LabelSet.Label category : SportModule.getCurrent().isCategoryUsed() ? categoryList.getSelection() : defaultLabelSet) {
                        for (String seasonLabel : seasonList.getSelection()) {
                            int season = SeasonComboBox.getYear(seasonLabel);
                            for (String buildingBlock : buildingBlockList.getSelection()) {
                                // The type is recognised by matching the localized building-blocks
                                // label.
                                boolean isBuildingBlock = buildingBlock.equals(resourceBundle.getString("building.blocks"));
                                // Names read season - team - [category] - series - [type]; the
                                // bracketed parts appear only when the sport uses them, and each
                                // chapter carries the play sort.
                                FastChapter fastChapter = new FastChapter(playbook, seasonLabel + " - " + team + (SportModule.getCurrent().isCategoryUsed() ? " - " + category : "") + " - " + series + (SportModule.getCurrent().isBuildingBlocksUsed() ? " - " + buildingBlock : ""), team, series, category, isBuildingBlock, playSort, season);
                                playbook.add(fastChapter);
                            }
                        }
                    }
                }
            }
            // Orders the generated chapters by the chosen chapter sort.
            playbook.sort(PlayComparator.getFastChapterComparator(chapterSort, true));
        } else {
            ArrayList<LabelSet.Label>teams = teamList.getSelection();
            ArrayList<LabelSet.Label>series = seriesList.getSelection();
            ArrayList<LabelSet.Label>categories = categoryList.getSelection();
            ArrayList<String> seasons = seasonList.getSelection();
            ArrayList<String> types = buildingBlockList.getSelection();
            HashMap<String, PlaybookChapter> chapters = new HashMap<String, PlaybookChapter>();
            // Sorts the project's own play list in place by the chapter sort, so chapters are
            // created, and therefore ordered, in the sequence in which their first matching play
            // appears.
            Collections.sort(Project.getCurrent().plays, PlayComparator.getComparator(chapterSort, true));
            for (Play play : Project.getCurrent().plays) {
                // A play is included only when its team, series and season label are all selected.
                // Its category must also be selected, unless the sport has no categories. A
                // building block needs the building-blocks type selected when the sport uses
                // building blocks; every other play needs the plays type.
                if (teams.contains(play.getTeam()) && series.contains(play.getSeries()) && seasons.contains(SeasonComboBox.getLabel(play.getSeason()))
                        && (!SportModule.getCurrent().isCategoryUsed() || categories.contains(play.getCategory())) 
                        && (SportModule.getCurrent().isBuildingBlocksUsed() && play.isBuildingBlock() ? 
                                types.contains(resourceBundle.getString("building.blocks")) : types.contains(resourceBundle.getString("plays")) )) {
                    // The chapter name joins the values of the checked grouping options with " -
                    // ". If none are checked, the name is empty and every matching play lands in
                    // one chapter.
                    StringBuffer sb = new StringBuffer();
                    if (chapterBySeason.isSelected()) {
                        sb.append(SeasonComboBox.getLabel(play.getSeason()));
                    }
                    if (chapterByTeam.isSelected()) {
                        sb.append(sb.length() > 0 ? " - " : "").append(play.getTeam());
                    }
                    if (chapterBySeries.isSelected()) {
                        sb.append(sb.length() > 0 ? " - " : "").append(play.getSeries());
                    }
                    if (chapterByCategory.isSelected()) {
                        sb.append(sb.length() > 0 ? " - " : "").append(play.getCategory());
                    }
                    if (chapterByType.isSelected()) {
                        sb.append(sb.length() > 0 ? " - " : "").append(play.isBuildingBlock() ? resourceBundle.getString("building.blocks") : resourceBundle.getString("plays"));
                    }
                    String chapterName = sb.toString();
                    // Plays with the same name share a chapter through this map.
                    PlaybookChapter chapter = chapters.get(chapterName);
                    if (chapter == null) {
                        chapter = new PlaybookChapter(chapterName, playbook);
                        // Only the first chapter created starts opened.
                        chapter.setOpened(playbook.size() == 0);    // only open first chapter by default
                        playbook.add(chapter);
                        chapters.put(chapterName, chapter);
                    }
                    // Each new chapter gets a single section on its first play, and all of its
                    // plays go into section 0.
                    if (chapter.size() == 0) {
                        chapter.add(new PlaybookSection(chapter));
                    }
                    chapter.get(0).add(play);
                }
            }
            // After filling, each section's plays are reordered by the play sort, independent of
            // the chapter ordering.
            for (PlaybookChapter c : playbook) {
                for (PlaybookSection s : c.getSections()) {
                    Collections.sort(s.getPlays(), PlayComparator.getComparator(playSort));
                }
            }
        }
        // Takes the playbook season from the first selected season; the Next check on card 4
        // ensures at least one is selected.
        playbook.setSeason(SeasonComboBox.getYear(seasonList.getSelection().get(0)));
        playbook.setModified();
        // Uses the wizard's selected folder. If that lookup throws, for instance on a null folder,
        // the main library's selected folder is used instead; if both fail, no path is set.
        try {
            PlaybookLibrary.FolderNode folderNode = playbookLibrary.getSelectedFolder();
            playbook.setPath(folderNode.getPath());
        } catch (Exception e) {
            try {
                playbook.setPath(FastDrawController.currentPlaybookLibrary().getSelectedFolder().getPath());
            } catch (Exception e2) {
            }
        }
        // Registers the new playbook, rebuilds the main library so it appears there, selects it,
        // and closes the wizard.
        Project.getCurrent().addPlaybook(playbook, false);
        FastDrawController.currentPlaybookLibrary().rebuild();
        FastDrawController.currentPlaybookLibrary().select(playbook, true);
        setVisible(false);
    }
    
}
