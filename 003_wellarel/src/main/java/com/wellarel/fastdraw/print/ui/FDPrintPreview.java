/*
 * Shows a paged print preview of the current playbook, with page stepping, zoom, chapter, section
 * and play combos, and a text search over plays. Setting a playbook, or any change in the print
 * options, calls rebuildPreview. It builds a new FastDrawPrinter, gives it to the preview
 * component and, when the playbook is unchanged, goes back to the location that was on screen
 * before. Navigation goes through setLocation, which shows the page and refills the three combos
 * from the location's ancestors; the settingPage flag keeps the combo listeners from reacting to
 * those changes. Search walks the printer's table of contents for matching plays, highlights their
 * boxes and lets the user step through them.
 */
package com.wellarel.fastdraw.print.ui;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.print.ui.PrintPreviewComponent;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.print.IFDPrintPreviewEditor;
import com.wellarel.fastdraw.print.IPrintStylePanel;
import com.wellarel.fastdraw.print.engine.ChapterLocation;
import com.wellarel.fastdraw.print.engine.ChapterTOCLocation;
import com.wellarel.fastdraw.print.engine.FastDrawPrinter;
import com.wellarel.fastdraw.print.engine.PlayBox;
import com.wellarel.fastdraw.print.engine.PlayLocation;
import com.wellarel.fastdraw.print.engine.SectionLocation;
import com.wellarel.fastdraw.print.engine.TOCLocation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
    This is the preview window, that shows a preview of the printed page.
*/

public class FDPrintPreview extends JTitledPanel  implements IFDPrintPreviewEditor {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print"); //$NON-NLS-1$

	private Playbook currentPlaybook;
    private IPrintStylePanel printOptions;
    /**
     * Stored under the PrintStyleComponent node rather than this class; holds the "preview.zoom"
     * entry and is handed out by getPreferencesNode.
     */
    Preferences prefs = ProgramSettings.getPreferences(PrintStyleComponent.class);
    /**
     * getZoom turns the selected entry into a number by replacing '%' with a space, so "125%"
     * becomes 125.0.
     */
    JComboBox zoomCombo = new JComboBox(new String[] { "25%", "50%", "65%", "75%", "85%", "90%", "95%", "100%", "125%", "150%", "200%", "300%", "400%", "500%" });
    /**
     * Holds only the number typed or shown; getPage reads it back and falls back to 1 when it
     * cannot be parsed.
     */
    JTextField page = new JTextField(new IntegerDocument(), "", 2);
    JButton previousPage = new JButton("<<"), nextPage = new JButton(">>");
    /**
     * The tooltip repeats the selected chapter's text; with no selection the toString call throws,
     * and the catch turns that into no tooltip.
     */
    JComboBox chapterCombo = new JComboBox() { public String getToolTipText(MouseEvent me) {try {return getSelectedItem().toString();} catch(Exception e) {return null;}}};
    JComboBox sectionCombo = new JComboBox();
    JComboBox playCombo = new JComboBox() { public String getToolTipText(MouseEvent me) {try {return getSelectedItem().toString();} catch(Exception e) {return null;}}};
    JTextField search = new JTextField(20);
    HoverButton doSearch = new HoverButton(resourceBundle.getString("search"), Resources.createImageIcon("images/search.png")); //$NON-NLS-1$ //$NON-NLS-2$
    HoverButton clearSearch = new HoverButton(resourceBundle.getString("clear.search") , Resources.createImageIcon("images/clear.png")); //$NON-NLS-1$ //$NON-NLS-2$
    HoverButton showNext = new HoverButton(resourceBundle.getString("go.to.next.match") , Resources.createScaledIcon("images/next.png", 18)); //$NON-NLS-1$ //$NON-NLS-2$
    HoverButton showPrev = new HoverButton(resourceBundle.getString("go.to.previous.match") , Resources.createScaledIcon("images/back.png", 18)); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The clear, next and previous buttons are hidden by the constructor and shown only after a
     * search finds at least one play.
     */
    JInsetPanel searchPane = new TopPanel(0, 5, true, new Object[] { search, doSearch, clearSearch, 10, showPrev, showNext} );
    PrintPreviewComponent previewComponent = new PrintPreviewComponent(this);
    JScrollPane scrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    JInsetPanel chapterToolbar;

    /**
     * Builds the toolbar, the scrolling preview and the search bar, then wires every listener; the
     * print options' change listener is registered last, so option changes rebuild the preview.
     */
    public FDPrintPreview(IPrintStylePanel printOptions) {
        super("", new BorderLayout(), false); //$NON-NLS-1$
        this.printOptions = printOptions;
        setInset(5);
        setBackground(lighterBlue);
        scrollpane.setBorder(new LineBorder(Color.black));
        scrollpane.getViewport().setBackground(Color.gray);
        JInsetPanel insetPanel = new FlowPanel(new Object[] { previewComponent} );
        insetPanel.setInsets(20);
        insetPanel.setBackground(Color.gray);
        scrollpane.getViewport().add(insetPanel);
        scrollpane.setWheelScrollingEnabled(true);
        scrollpane.getVerticalScrollBar().setUnitIncrement(15);
        scrollpane.getHorizontalScrollBar().setUnitIncrement(15);
        previewComponent.addMouseListener(new MouseAdapter(){
        	public void mouseClicked(MouseEvent e){
        		// A double click maps the mouse point back to unscaled page coordinates by
        		// dividing by the current scale: at scale 2.0 a click at (300,120) becomes
        		// (150,60). The printer is then asked for the location on page index getPage() -
        		// 1.
        		if (e.getClickCount() == 2){
	        		Point p = e.getPoint();
	        		float scale = previewComponent.getScale();
	        		Point scaled = new Point((int)(p.getX() / scale), (int)(p.getY() / scale));
	        		Location clickLoc = ((FastDrawPrinter)previewComponent.getPrinter()).getLocation(getPage() - 1, scaled);
	        		if (clickLoc != null && clickLoc.getPrimitive() instanceof PlayBox){
	        			PlayBox box = (PlayBox)clickLoc.getPrimitive();
	        			FastDrawController.currentPlayLibrary().setSelectedPlay(box.getPlay());
	        			// The play editor opens only if the library really took the clicked play
	        			// as its selection.
	        			if (FastDrawController.currentPlayLibrary().getSelectedPlay() == box.getPlay()){
	        				FastDrawController.getUI().showPlayEditor(true);
	        			}
	        		}
        		}
        	}
        });
        JPanel buttonsPanel, zoomPanel, chapterPanel, sectionPanel, playPanel;
        chapterToolbar = new FlowPanel(0, 15, 5, new Object[] { 
                buttonsPanel = new MatrixPanel(1, 3, 5, 0, new Object[] { previousPage, page, nextPage, }),
                zoomPanel = new MatrixPanel(1, 2, 5, 0, new Object[] { resourceBundle.getString("zoom"), zoomCombo }), 
                chapterPanel = new MatrixPanel(1, 2, 5, 0, new Object[] { resourceBundle.getString("chapter"), chapterCombo }),
                sectionPanel = new MatrixPanel(1, 2, 5, 0, new Object[] { resourceBundle.getString("section"), sectionCombo }),
                playPanel = new MatrixPanel(1, 2, 5, 0, new Object[] { resourceBundle.getString("play"), playCombo })});
        chapterToolbar.setBackground(lighterBlue);
        buttonsPanel.setBackground(lighterBlue);
        zoomPanel.setBackground(lighterBlue);
        chapterPanel.setBackground(lighterBlue);
        sectionPanel.setBackground(lighterBlue);
        playPanel.setBackground(lighterBlue);
        searchPane.setInsets(5,0,0,0);
        searchPane.setOpaque(false);
        // The search controls stay hidden until searchListener finds matches and
        // clearSearchListener hides them again.
        clearSearch.setVisible(false);
        showNext.setVisible(false);
        showPrev.setVisible(false);
        add(chapterToolbar, "North"); //$NON-NLS-1$
        add(scrollpane, "Center"); //$NON-NLS-1$
        add(searchPane, "South"); //$NON-NLS-1$
        // The saved zoom is restored before zoomListener is attached, so restoring it neither
        // writes the preference back nor re-shows the page.
        zoomCombo.setSelectedItem(prefs.get("preview.zoom", "100%")); //$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addActionListener(zoomListener);
        zoomCombo.setMaximumRowCount(30);
        chapterCombo.setMaximumRowCount(30);
        playCombo.setMaximumRowCount(30);
        chapterCombo.addActionListener(chapterComboActionListener);
        sectionCombo.addActionListener(sectionComboActionListener);
        playCombo.addActionListener(playComboActionListener);
        previousPage.setToolTipText(resourceBundle.getString("previous.page")); //$NON-NLS-1$
        nextPage.setToolTipText(resourceBundle.getString("next.page")); //$NON-NLS-1$
        previousPage.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setPage(getPage() - 1);
            }
        });
        nextPage.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setPage(getPage() + 1);
            }
        });
        // Pressing Enter in the page field jumps to the typed page; unparsable text goes to page
        // 1.
        page.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setPage(getPage());
            }
        });
        search.addActionListener(searchListener);
        doSearch.addActionListener(searchListener);
        clearSearch.addActionListener(clearSearchListener);
        showNext.addActionListener(showNextListener);
        showPrev.addActionListener(showPrevListener);
        // Any change in the print options marks the playbook, if one is set, modified and
        // rebuilds the whole preview.
        printOptions.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                if (currentPlaybook != null) currentPlaybook.setModified();
                rebuildPreview();
            }
        });
    }

    /**
     * Any playbook, including null or an empty one, is handled by rebuildPreview.
     */
    public void setPlaybook(Playbook book) {
        currentPlaybook = book;
        rebuildPreview();
    }

    /**
     * Empty or non-numeric text in the page field yields 1 rather than an error.
     */
    public int getPage() {
        try {
            return Integer.parseInt(page.getText());
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Set while setLocation refills the combos; the combo listeners and updatePage return at once
     * while it is true, so programmatic selections do not start further navigation.
     */
    boolean settingPage = false;   
    
    /**
     * Does nothing when the preview has no printer, for example after an empty playbook. A null
     * location from getTocLocation reaches setLocation, which then empties all three combos.
     */
    public void setPage(int pageNumber) {
        FastDrawPrinter prtr = (FastDrawPrinter)previewComponent.getPrinter();
        if (prtr != null){
        	Location location = prtr.getTocLocation(pageNumber); // can return null
        	setLocation(location);
        }
    }
    
    /**
     * updatePage runs before the flag is set, so the page really changes on this outer call. Any
     * re-entrant call made during the combo refill only updates the page field and skips the
     * combos.
     */
    public void setLocation(Location location){
        updatePage(location);
        if (!settingPage) {
            settingPage = true;
            if (location == null){
                playCombo.setModel(new DefaultComboBoxModel());
                sectionCombo.setModel(new DefaultComboBoxModel());
                chapterCombo.setModel(new DefaultComboBoxModel());
            } else {
                // The walk starts at the deepest location on the page and climbs toward the root.
                // It stops before the node without a parent, so the root never lands in a combo.
                // Each level fills the combo matching its type with that level's siblings.
                location = location.deepestChildOnPage();
                while(location != null && location.getParent() != null) {
                    if (location instanceof PlayLocation){
                        setComboLocation(playCombo, location);
                    } else if (location instanceof SectionLocation || location instanceof ChapterTOCLocation){
                        setComboLocation(sectionCombo, location);
                    } else if (location instanceof ChapterLocation || location instanceof TOCLocation){
                        setComboLocation(chapterCombo, location);
                    }
                    location = location.getParent();
                }
            }
            settingPage = false;
        }
    }

    /**
     * A null location throws inside the try and is swallowed, so the component keeps its page; the
     * field, the title and the print options are still updated from it.
     */
    private void updatePage(Location location) {
        if (settingPage) return;
        try {
            int pageNumber = location.getPage().getPageNumber();
            previewComponent.showPage(pageNumber);
        } catch (NullPointerException e){}
        page.setText(String.valueOf(previewComponent.getPageNumber()));
        // The title pattern gets the current page number and the page count of the preview
        // component.
        setName(MessageFormat.format(resourceBundle.getString("print.preview.page"), previewComponent.getPageNumber(), previewComponent.getPageCount())); //$NON-NLS-1$
        printOptions.setLocation(location);
    }

    /**
     * The combo is filled with the location and its siblings, and the location is selected;
     * selecting it fires the combo's action listener unless settingPage is set.
     */
    private void setComboLocation(JComboBox combo, Location location) {
        List<Location> peers = location.getParent().getChildren();
        combo.setModel(new DefaultComboBoxModel(peers.toArray()));
        combo.setSelectedItem(location);
    }

    /**
     * Zoom is returned as a percentage: values below 1 are raised to 1, and a missing or
     * unparsable selection gives 100.
     */
    public float getZoom() {
        try {
            String s = zoomCombo.getSelectedItem().toString().replace('%', ' ');
            float i = Float.parseFloat(s);
            if (i < 1) i = 1;
            return i;
        } catch (Exception e) {
            return 100;
        }
    }

    private ActionListener chapterComboActionListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
            if (settingPage) return;
            Location selected = (Location)chapterCombo.getSelectedItem();
            // A chapter with children cascades downward. Selecting its first child in the section
            // combo fires the section listener, which selects the first play, whose listener then
            // shows that page. An empty chapter clears the sections and shows the chapter's own
            // page.
            if (selected != null && !selected.isEmpty()) {
                setComboLocation(sectionCombo, selected.getFirstChild());
            } else {
                sectionCombo.setModel(new DefaultComboBoxModel());
                updatePage(selected);
            }
        }
    };
    
    private ActionListener sectionComboActionListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
            if (settingPage) return;
            Location selected = (Location)sectionCombo.getSelectedItem();
            // The same cascade one level down: a section with children fills the play combo, while
            // an empty or missing section clears it and shows the section's page.
            if (selected != null && !selected.isEmpty()) {
                setComboLocation(playCombo, selected.getFirstChild());
            } else {
                playCombo.setModel(new DefaultComboBoxModel());
                updatePage(selected);
            }
        }
    };
    
    private ActionListener playComboActionListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
            if (settingPage) return;
            Location play = (Location)playCombo.getSelectedItem();
            // The play combo is the bottom of the cascade and only moves the page; it refills no
            // other combo.
            if (play != null) updatePage(play);
        }
    };

    private ActionListener zoomListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
            // The zoom choice is saved at once; a failing flush is ignored, since the choice is
            // still applied this session. The current page is shown again so the component is
            // redrawn at the new zoom.
            prefs.put("preview.zoom", zoomCombo.getSelectedItem().toString()); //$NON-NLS-1$
            try { prefs.flush(); } catch (Exception x) {}
            previewComponent.showPage(previewComponent.getPageNumber());
        }
    };

    /**
     * Matches are kept in depth-first table-of-contents order, which is the order next and
     * previous step through; currentResult is the one highlighted as current.
     */
    private ArrayList<Location> searchResults = new ArrayList<Location>();
    private Location currentResult = null;
    
    private ActionListener searchListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
            String str = search.getText().trim();
            // Earlier results are cleared first. Because clearing also empties the field when
            // there were results, the trimmed text is written back below.
            clearSearchListener.actionPerformed(e);
            if (str.equals("")) return; //$NON-NLS-1$
            search.setText(str);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // The search starts at the printer's table of contents; any exception here goes to
                // the UnhandledExceptionHandler, and the finally block always restores the cursor.
                search(((FastDrawPrinter)previewComponent.getPrinter()).getToc(), str);
                if (searchResults.size() > 0){
                    highlightSearchResults(Colors.searchFound);
                    showSearchResult(searchResults.get(0));
                    clearSearch.setVisible(true);
                	showNext.setVisible(true);
                	showPrev.setVisible(true);
                	// Stepping is only enabled when there is more than one match, since with one
                	// match both buttons would land on the same play.
                	showNext.setEnabled(searchResults.size() > 1);
                	showPrev.setEnabled(searchResults.size() > 1);
                }
            } catch(Exception ex) {
                new UnhandledExceptionHandler().uncaughtException(ex);
            } finally { setCursor(Cursor.getDefaultCursor()); }
        }
        // Recurses depth-first through the children of non-play locations; a PlayLocation is
        // tested with containsText and its own children are not searched.
        void search(Location loc, String str){
            if (loc instanceof PlayLocation){
                if (((PlayLocation)loc).getPlay().containsText(str)){
                    searchResults.add(loc);
                }
            } else {
                for (Location child : loc.getChildren()) search(child, str);
            }
        }
    };
    
    /**
     * The previous current match goes back to the plain found color before the new one gets the
     * highlight color. The page is then shown, and the play's bounds are scaled to screen
     * coordinates: at scale 1.5 the rectangle (100,200,40,20) becomes (150,300,60,30), with each
     * compound assignment cutting the fraction.
     */
    private void showSearchResult(Location result){
        if (currentResult != null) highlightLocation(currentResult, Colors.searchFound);
        currentResult = result;
        highlightLocation(currentResult, Colors.searchHighlight);
        Page page = result.getPage();
        setPage(page.getPageNumber());
        Rectangle foundRect = page.getBoundsOf(result.getPrimitive());
        float scale = previewComponent.getScale();
        foundRect.x *= scale;
        foundRect.y *= scale;
        foundRect.width *= scale;
        foundRect.height *= scale;
        previewComponent.scrollRectToVisible(foundRect);
        previewComponent.repaint();
    }

    /**
     * Passing null removes the highlight, as clearSearchListener does.
     */
    private void highlightSearchResults(Color highlight){
        for (Location found : searchResults) highlightLocation(found, highlight);
    }

    /**
     * Only locations whose primitive is a PlayBox are colored, together with any direct children
     * that also hold a PlayBox; other locations are left alone.
     */
    private void highlightLocation(Location found, Color highlight){
        if (found.getPrimitive() instanceof PlayBox){
            ((PlayBox)found.getPrimitive()).setHighlightColor(highlight);
            for (Location cont : found.getChildren()){
                if (cont.getPrimitive() != null && cont.getPrimitive() instanceof PlayBox){
                    ((PlayBox)cont.getPrimitive()).setHighlightColor(highlight);
                }
            }
        }
    }

    private ActionListener clearSearchListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) { 
            // With no results this returns early, so the search field keeps its text and the
            // buttons keep their state.
            if (searchResults.size() == 0) return;
            highlightSearchResults(null);
            searchResults.clear();
            currentResult = null;
            search.setText(""); //$NON-NLS-1$
            clearSearch.setVisible(false);
        	showNext.setVisible(false);
        	showPrev.setVisible(false);
            previewComponent.repaint();
        }
    };

    private ActionListener showNextListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
            // Wraps forward: with three results and the current one at index 2, i becomes 3, which
            // equals the size, so it goes back to 0.
            int i = searchResults.indexOf(currentResult) + 1;
            if (i == searchResults.size()) i = 0;
            showSearchResult(searchResults.get(i));
        }
    };
    
    private ActionListener showPrevListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
            // Wraps backward: from index 0, i becomes -1 and is set to the last index.
            int i = searchResults.indexOf(currentResult) - 1;
            if (i < 0) i = searchResults.size() - 1;
            showSearchResult(searchResults.get(i));
        }
    };

	public Frame getAppFrame() { return FastDrawController.getUI().getFrame(); }
	
	/**
	 * Returns at once while the options disable the preview. Otherwise it resets the apply button
	 * and clears any search, since the old highlights belong to the printer about to be replaced.
	 */
	public void rebuildPreview() {
        if (printOptions.getDisablePreview()) return;
        printOptions.resetApplyButton();
	    clearSearchListener.actionPerformed(null);
	    // A missing or empty playbook clears the printer, the combos and the page field and sets
	    // the plain title, so setPage does nothing until a playbook with content arrives.
	    if (currentPlaybook == null || currentPlaybook.size() == 0){
	        previewComponent.setPrinter(null);
	        chapterCombo.setModel(new DefaultComboBoxModel());
	        sectionCombo.setModel(new DefaultComboBoxModel());
	        playCombo.setModel(new DefaultComboBoxModel());
	        page.setText("0"); //$NON-NLS-1$
	        printOptions.setLocation((Location)null);
	        setName(resourceBundle.getString("print.preview")); //$NON-NLS-1$
	        return;
	    }
	    FastDrawPrinter oldPrinter = (FastDrawPrinter)previewComponent.getPrinter();
	    Location bookmark = null;
	    // A bookmark is kept only when the old printer showed this same playbook. The new
	    // printer's getLocation turns it into its own location, so the view stays on the same
	    // table-of-contents entry after options change.
	    if (oldPrinter != null && oldPrinter.getPlaybook() == currentPlaybook){
		    bookmark = oldPrinter.getTocLocation(getPage());
	    }
	    FastDrawPrinter printer = new FastDrawPrinter(currentPlaybook, ProgramSettings.getPreferences(), true, false);
	    previewComponent.setPrinter(printer);
        if (bookmark != null){
        	setLocation(printer.getLocation(bookmark));
        } else {
            // Without a bookmark, the preview starts at the playbook's top location.
            setLocation(printer.getPlaybookLocation());
        }
	}
    
    /**
     * Gives out the same preferences node that holds the saved preview zoom.
     */
    public Preferences getPreferencesNode(){ return prefs; }
	
    
}
