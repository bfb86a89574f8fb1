/*
 * A preview panel that lays out the current playbook through a FastDrawPrinter and shows one page
 * at a time in a scrollable PrintPreviewComponent. The user moves through it by page number, zoom,
 * chapter/section/play combos, double-click and text search. setLocation and updatePage keep the
 * page field, panel title, combos and style panel in step with a Location from the printer's
 * table-of-contents tree, while the settingPage flag stops combo listeners from reacting while the
 * combos are refilled. rebuildPreview replaces the printer whenever the playbook or print options
 * change, tries to return to the same location, and relays the printer's layout events to this
 * panel's subscribers.
 */
package com.wellarel.fastdraw.print.ui;

import com.wellarel.commons.event.IEventSocket;
import com.wellarel.commons.event.MultiEventService;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.print.engine.Printer;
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

public class FDPrintPreview extends JTitledPanel implements IFDPrintPreviewEditor
{
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");
	private Playbook currentPlaybook;
	private IPrintStylePanel printOptions;
	/**
	 * Preferences node of PrintStyleComponent rather than of this class, so the stored zoom sits
	 * with that class's settings; getPreferencesNode hands out this same node.
	 */
	Preferences prefs = ProgramSettings.getPreferences(PrintStyleComponent.class);
	/**
	 * Zoom choices are strings with a percent sign; getZoom strips it and parses the number.
	 */
	JComboBox zoomCombo = new JComboBox(new Object[] { "25%", "50%", "65%", "75%", "85%", "90%", "95%", "100%", "125%", "150%", "200%", "300%", "400%", "500%" });
	/**
	 * Holds the 1-based page number shown; getPage reads it back and falls back to 1 when it
	 * cannot be parsed.
	 */
	JTextField page = new JTextField(new IntegerDocument(),"",2);
	JButton previousPage = new JButton("<<");
	JButton nextPage = new JButton(">>");
	/**
	 * Tooltip shows the full text of the selected chapter; with nothing selected the
	 * NullPointerException is caught and null is returned, so Swing shows no tooltip.
	 */
	@SuppressWarnings("serial")
	JComboBox chapterCombo = new JComboBox()
	{
	    @Override
        public String getToolTipText(MouseEvent me)
	    {
	        try
	        {
	            return getSelectedItem().toString();
	        }
	        catch(Exception e)
	        {
	            return null;
	        }
	    }
	};
	JComboBox sectionCombo = new JComboBox();
	/**
	 * Same tooltip behaviour as the chapter combo, for the selected play.
	 */
	@SuppressWarnings("serial")
    JComboBox playCombo = new JComboBox() 
	{
        @Override
        public String getToolTipText(MouseEvent me)
        {
            try
            {
                return getSelectedItem().toString();
            }
            catch(Exception e)
            {
                return null;
            }
        }
	};
	JTextField search = new JTextField(20);
	HoverButton doSearch = new HoverButton(resourceBundle.getString("search"), Resources.createImageIcon("images/search.png"));
    HoverButton clearSearch = new HoverButton(resourceBundle.getString("clear.search"), Resources.createImageIcon("images/clear.png"));
    HoverButton showNext = new HoverButton(resourceBundle.getString("go.to.next.match"),Resources.createScaledIcon("images/next.png",18));
    HoverButton showPrev = new HoverButton(resourceBundle.getString("go.to.previous.match"),Resources.createScaledIcon("images/back.png",18));
	/**
	 * Search row: field, search and clear buttons, a gap, then previous/next buttons; clear,
	 * previous and next stay hidden until a search finds something.
	 */
	JInsetPanel searchPane = new TopPanel(0,5,true,search,doSearch,clearSearch,10,showPrev,showNext);
	PrintPreviewComponent previewComponent = new PrintPreviewComponent(this);
	JScrollPane scrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	JInsetPanel chapterToolbar;
	public FDPrintPreview(IPrintStylePanel printOptions)
	{
		super("", new BorderLayout(), false);
		this.printOptions = printOptions;
		setInset(5);
		setBackground(lighterBlue);
		
		scrollpane.setBorder(new LineBorder(Color.black));
		scrollpane.getViewport().setBackground(Color.gray);

		// The preview sits in a gray flow panel with 20-pixel insets so the page is drawn with a
		// gray margin around it.
		JInsetPanel insetPanel = new FlowPanel(previewComponent);
		insetPanel.setInsets(20);
		insetPanel.setBackground(Color.gray);
		scrollpane.getViewport().add(insetPanel);

		scrollpane.setWheelScrollingEnabled(true);
		scrollpane.getVerticalScrollBar().setUnitIncrement(15);
		scrollpane.getHorizontalScrollBar().setUnitIncrement(15);
		
		previewComponent.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount()==2)
				{
					// Maps the click back to unscaled page coordinates by dividing by the preview
					// scale, e.g. scale 2 turns (300,400) into (150,200); the page field is
					// 1-based, hence getPage()-1 for getLocation.
					Point p = e.getPoint();
					float scale = previewComponent.getScale();
					Point scaled = new Point((int)(p.getX()/scale),(int)(p.getY()/scale));
					Location clickLoc = ((FastDrawPrinter)previewComponent.getPrinter()).getLocation(getPage()-1, scaled);
					if(clickLoc!=null && clickLoc.getPrimitive() instanceof PlayBox)
					{
						PlayBox box = (PlayBox)clickLoc.getPrimitive();
						// The play editor opens only if the library actually took the new
						// selection, checked by reading it back.
						FastDrawController.currentPlayLibrary().setSelectedPlay(box.getPlay());
						if(FastDrawController.currentPlayLibrary().getSelectedPlay()==box.getPlay())
						{
							FastDrawController.getUI().showPlayEditor(true);
						}
					}
				}
			}
		});

		JPanel p1,p2,p3,p4,p5;
		chapterToolbar = new FlowPanel(
				0,15,5,
					p1 = new MatrixPanel(1,3,5,0,previousPage,page,nextPage),
					p2 = new MatrixPanel(1,2,5,0,resourceBundle.getString("zoom"),zoomCombo),
					p3 = new MatrixPanel(1,2,5,0,resourceBundle.getString("chapter"),chapterCombo),
					p4 = new MatrixPanel(1,2,5,0,resourceBundle.getString("section"),sectionCombo),
					p5 = new MatrixPanel(1,2,5,0,resourceBundle.getString("play"),playCombo)
					
				);
		chapterToolbar.setBackground(lighterBlue);
		p1.setBackground(lighterBlue);
		p2.setBackground(lighterBlue);
		p3.setBackground(lighterBlue);
		p4.setBackground(lighterBlue);
		p5.setBackground(lighterBlue);
		  
		searchPane.setInsets(5,0,0,0);
		searchPane.setOpaque(false);
		clearSearch.setVisible(false);
		showNext.setVisible(false);
		showPrev.setVisible(false);

		add(chapterToolbar,BorderLayout.NORTH);
		add(scrollpane,BorderLayout.CENTER);
		add(searchPane,BorderLayout.SOUTH);

		// The saved zoom is restored before the listener is attached, so restoring it neither
		// writes the preference back nor re-shows the page.
		zoomCombo.setSelectedItem(prefs.get("preview.zoom", "100%"));
		zoomCombo.addActionListener(zoomListener);
		zoomCombo.setMaximumRowCount(30);
		chapterCombo.setMaximumRowCount(30);
		playCombo.setMaximumRowCount(30);

		chapterCombo.addActionListener(chapterComboActionListener);
		sectionCombo.addActionListener(sectionComboActionListener);
		playCombo.addActionListener(playComboActionListener);
		previousPage.setToolTipText(resourceBundle.getString("previous.page"));
		nextPage.setToolTipText(resourceBundle.getString("next.page"));
		previousPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// No bounds check here; setPage resolves the number through the printer's table of
				// contents.
				setPage(getPage()-1);
			}
		});
		nextPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPage(getPage()+1);
			}
		});
		page.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enter in the page field re-applies the typed number; text that is not a number
				// ends up as page 1.
				setPage(getPage());
			}
		});
		
		search.addActionListener(searchListener);
		doSearch.addActionListener(searchListener);
		clearSearch.addActionListener(clearSearchListener);
		showNext.addActionListener(showNextListener);
		showPrev.addActionListener(showPrevListener);
		
		// Any change to the print options marks the playbook modified and lays the preview out
		// again.
		printOptions.addChangeListener(new ChangeListener() 
		{
			public void stateChanged(ChangeEvent e) {
				if(currentPlaybook!=null) currentPlaybook.setModified();
				rebuildPreview();
			}
		});
	}
	
	/**
	 * Relays layout events from whichever printer is current; rebuildPreview wires each new
	 * printer into this service, so subscribers here need not re-register when the printer is
	 * replaced.
	 */
	private MultiEventService<Printer.PrinterEvent> eventService = new MultiEventService<Printer.PrinterEvent>(Printer.PrinterEvent.class);
	public IEventSocket<Printer.LayoutStarted> onLayoutStarted() { return eventService.getSocket(Printer.LayoutStarted.class); }
	public IEventSocket<Printer.LayoutFinished> onLayoutFinished() { return eventService.getSocket(Printer.LayoutFinished.class); }

	public void setPlaybook(Playbook book)
	{
		this.currentPlaybook = book;
		rebuildPreview();
	}

	public int getPage()
	{
		try	{
			return Integer.parseInt(page.getText());
		} catch (Exception e) {
			return 1;
		}
	}
	/**
	 * True while setLocation refills the combos; the combo listeners and updatePage return early
	 * while it is set, because setModel/setSelectedItem fire their action events.
	 */
	boolean settingPage = false;
	/**
	 * Does nothing when there is no printer, which is the case for an empty or missing playbook.
	 */
	public void setPage(int pageNumber)
	{
		FastDrawPrinter prtr = ((FastDrawPrinter)previewComponent.getPrinter());
		if(prtr!=null)
		{
		    Location location = prtr.getTocLocation(pageNumber);
		    setLocation(location);
		}
	}
	
	/**
	 * Shows the location's page first, then fills the combos walking upward from the most specific
	 * location on that page. Each level fills the combo for its kind with its siblings, and the
	 * loop stops at the root, which has no parent. A call made while settingPage is already set
	 * does nothing at all.
	 */
	public void setLocation(Location location)
	{
		updatePage(location);

		if(!settingPage)
		{
			settingPage = true;
			if(location==null)
			{
				playCombo.setModel(new DefaultComboBoxModel());
				sectionCombo.setModel(new DefaultComboBoxModel());
				chapterCombo.setModel(new DefaultComboBoxModel());
			}
			else
			{
				// Starts from the deepest child on the page so the play combo is filled whenever a
				// play appears there.
				location = location.deepestChildOnPage();
				while(location!=null && location.getParent()!=null) 
				{
					if(location instanceof PlayLocation) 					{
						setComboLocation(playCombo,location);
					} else if (location instanceof SectionLocation 
							|| location instanceof ChapterTOCLocation) {
						setComboLocation(sectionCombo,location);
					} else if (location instanceof ChapterLocation
							|| location instanceof TOCLocation) {
						setComboLocation(chapterCombo,location);
					}
					location = location.getParent();
				}
			}
			settingPage = false;
		}
	}

	/**
	 * For a null location the NullPointerException is swallowed and the preview stays on its
	 * current page, but the page field, title and style panel are still refreshed, the latter with
	 * null.
	 */
	private void updatePage(Location location)
	{
		if(settingPage) return;
		try
		{
			int pageNumber = location.getPage().getPageNumber();
			previewComponent.showPage(pageNumber);
		}
		catch(NullPointerException e)
		{
		}
		page.setText(String.valueOf(previewComponent.getPageNumber()));
		// The title is formatted with the current page number and the total page count.
		setName(MessageFormat.format(resourceBundle.getString("print.preview.page"),previewComponent.getPageNumber(),previewComponent.getPageCount()));
		printOptions.setLocation(location);
	}
	
	/**
	 * The location must have a parent; the model holds all of the location's siblings and the
	 * location itself is selected.
	 */
	private void setComboLocation(JComboBox combo, Location location)
	{
		List<Location> peers = location.getParent().getChildren();
		combo.setModel(new DefaultComboBoxModel(peers.toArray()));
		combo.setSelectedItem(location);
	}

	/**
	 * "150%" becomes "150 ", which Float.parseFloat trims and reads as 150; values below 1 are
	 * raised to 1, and any failure yields 100.
	 */
	public float getZoom()
	{
		try	{
			String s = zoomCombo.getSelectedItem().toString().replace('%',' ');
			float i = Float.parseFloat(s);
			if(i<1f) i = 1f;
			return i;
		} catch (Exception e) {
			return 100f;
		}
	}

	/**
	 * An empty chapter clears the section combo and jumps straight to the chapter. Otherwise the
	 * section combo is filled with its first section selected; JComboBox.setSelectedItem fires the
	 * section listener, which in turn fills the play combo, and the play listener finally calls
	 * updatePage.
	 */
	private ActionListener chapterComboActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) 
		{
			if(settingPage) return;
			Location selected = (Location)chapterCombo.getSelectedItem();
			if(selected==null || selected.isEmpty()) {
				sectionCombo.setModel(new DefaultComboBoxModel());
				updatePage(selected);
				return;
			}
			else 
			{
				setComboLocation(sectionCombo, selected.getFirstChild());
			}
		}
	};

	/**
	 * Mirrors the chapter listener one level down: an empty section jumps to itself, otherwise the
	 * play combo is filled and its listener moves the page.
	 */
	private ActionListener sectionComboActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) 
		{
			if(settingPage) return;
			Location selected = (Location)sectionCombo.getSelectedItem();
			if(selected==null || selected.isEmpty()) {
				playCombo.setModel(new DefaultComboBoxModel());
				updatePage(selected);
				return;
			}
			else 
			{
				setComboLocation(playCombo, selected.getFirstChild());
			}
		}
	};

	/**
	 * The only place a non-empty selection reaches updatePage when the user picks from the combos.
	 */
	private ActionListener playComboActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) 
		{
			if(settingPage) return;
			Location play = (Location)playCombo.getSelectedItem();
			if(play!=null) updatePage(play);
		}
	};

	/**
	 * Stores the new zoom, ignores a failed flush, and re-shows the current page so it is redrawn
	 * at the new zoom.
	 */
	private ActionListener zoomListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			prefs.put("preview.zoom", zoomCombo.getSelectedItem().toString());
			try 
			{
				prefs.flush();
			}
			catch (Exception e1)
			{
			}
			previewComponent.showPage(previewComponent.getPageNumber());
		}
	};
	
	/**
	 * Play locations whose play contains the query, in table-of-contents order; currentResult is
	 * the one drawn in the stronger highlight.
	 */
	private ArrayList<Location> searchResults = new ArrayList<Location>();
	private Location currentResult = null;
	private ActionListener searchListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String str = search.getText().trim();
	
			// Clearing old results also empties the field when there were results, which is why
			// the trimmed query is written back afterwards; an empty query stops after the clear.
			clearSearchListener.actionPerformed(e);
			if(str.equals("")) return;
			search.setText(str);
	
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try
			{
				search(((FastDrawPrinter)previewComponent.getPrinter()).getToc(),str);
				if(searchResults.size()>0)
				{
					highlightSearchResults(Colors.searchFound);
					showSearchResult(searchResults.get(0));
					clearSearch.setVisible(true);
					showNext.setVisible(true);
					showPrev.setVisible(true);
					// With a single match there is nothing to cycle to, so previous and next stay
					// disabled.
					showNext.setEnabled(searchResults.size()>1);
					showPrev.setEnabled(searchResults.size()>1);
				}
			}
			catch(Exception ex)
			{
				new UnhandledExceptionHandler().uncaughtException(ex);
			}
			finally
			{
				setCursor(Cursor.getDefaultCursor());
			}
		}
		
		// Depth-first walk: play locations are leaves tested with containsText, and every other
		// location only recurses into its children.
		void search(Location loc, String str)
		{
			if(loc instanceof PlayLocation)
			{
				if(((PlayLocation)loc).getPlay().containsText(str))
				{
					searchResults.add(loc);
				}
			}
			else
			{
				for(Location child : loc.getChildren())
				{
					search(child, str);
				}
			}
		}
	};
	/**
	 * Resets the previous current result to the plain found colour before marking the new one. Its
	 * page-space bounds are scaled to component pixels before scrolling, e.g. x=100 at scale 1.5
	 * becomes 150.
	 */
	private void showSearchResult(Location result)
	{
		if(currentResult!=null) 
			highlightLocation(currentResult,Colors.searchFound);
		currentResult = result;
		highlightLocation(currentResult,Colors.searchHighlight);
		Page page = currentResult.getPage();
		setPage(page.getPageNumber());
		Rectangle foundRect = page.getBoundsOf(currentResult.getPrimitive());
		float scale = previewComponent.getScale();
		foundRect.x = (int)((float)foundRect.x * scale);
		foundRect.y = (int)((float)foundRect.y * scale);
		foundRect.width = (int)((float)foundRect.width * scale);
		foundRect.height = (int)((float)foundRect.height * scale);
		previewComponent.scrollRectToVisible(foundRect);
       previewComponent.repaint();
	}
	
	private void highlightSearchResults(Color highlight)
	{
		for(Location found : searchResults)
		{
			highlightLocation(found,highlight);
		}
	}

    /**
     * Only locations drawn as a PlayBox are coloured; child locations whose primitive is also a
     * PlayBox get the same colour. Clearing the search passes null here.
     */
    private void highlightLocation(Location found, Color highlight)
    {
        if(found.getPrimitive() instanceof PlayBox)
		{
		    ((PlayBox)found.getPrimitive()).setHighlightColor(highlight);
		    for(Location cont : found.getChildren())
		    {
		        if(cont.getPrimitive()!=null && cont.getPrimitive() instanceof PlayBox)
		        {
		            ((PlayBox)cont.getPrimitive()).setHighlightColor(highlight);
		        }
		    }
		}
    }
    
	/**
	 * Does nothing when there are no results, so a search that found nothing leaves its text in
	 * the field.
	 */
	private ActionListener clearSearchListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if(searchResults.size()==0) return;
			highlightSearchResults(null);
			searchResults.clear();
			currentResult = null;
			search.setText("");
			clearSearch.setVisible(false);
			showNext.setVisible(false);
			showPrev.setVisible(false);
			previewComponent.repaint();
		}
	};

	/**
	 * Wraps to the first match after the last, e.g. with 3 results index 2 moves to 3, which
	 * becomes 0.
	 */
	private ActionListener showNextListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int i = searchResults.indexOf(currentResult)+1;
			if(i==searchResults.size()) i = 0;
			showSearchResult(searchResults.get(i));
		}
	};

	/**
	 * Wraps to the last match before the first, e.g. with 3 results index 0 moves to -1, which
	 * becomes 2.
	 */
	private ActionListener showPrevListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int i = searchResults.indexOf(currentResult)-1;
			if(i<0) i = searchResults.size()-1;
			showSearchResult(searchResults.get(i));
		}
	};
	
	/**
	 * Supplies the application's main frame from the controller's UI.
	 */
	public Frame getAppFrame()
	{
		return FastDrawController.getUI().getFrame();
	}

	/**
	 * Skipped while the style panel disables the preview. Search is cleared first because its
	 * highlights live on the old printer's boxes. An empty or missing playbook empties the combos,
	 * writes page "0" and resets the title.
	 */
	public void rebuildPreview()
	{
		if(printOptions.getDisablePreview()) return;
		printOptions.resetApplyButton();
		clearSearchListener.actionPerformed(null);
		if(currentPlaybook==null || currentPlaybook.size()==0)
		{
			previewComponent.setPrinter(null);
			chapterCombo.setModel(new DefaultComboBoxModel());
			sectionCombo.setModel(new DefaultComboBoxModel());
			playCombo.setModel(new DefaultComboBoxModel());
			page.setText("0");
			printOptions.setLocation((Location)null);
			setName(resourceBundle.getString("print.preview"));
		}
		else
		{
			FastDrawPrinter oldPrinter = (FastDrawPrinter)previewComponent.getPrinter();
			Location bookmark = null;
			// A bookmark is taken only when the old printer laid out the same playbook, so a
			// different playbook starts from its top.
			if(oldPrinter!=null && oldPrinter.getPlaybook()==currentPlaybook)
			{
				bookmark = oldPrinter.getTocLocation(getPage());
			}
			FastDrawPrinter printer = new FastDrawPrinter(currentPlaybook,ProgramSettings.getPreferences(),true,false);
			printer.onLayoutStarted()
				.addListener(eventService::fire);
			printer.onLayoutFinished()
				.addListener(eventService::fire);
			previewComponent.setPrinter(printer);
			if(bookmark!=null)
				setLocation(printer.getLocation(bookmark));
			else 
				setLocation(printer.getPlaybookLocation());
		}
	}

    /**
     * Exposes the same preferences node that stores the preview zoom.
     */
    public Preferences getPreferencesNode()
    {
        return prefs;
    }
}
