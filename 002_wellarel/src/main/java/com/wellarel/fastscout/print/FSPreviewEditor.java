/*
 * Shows a print preview of the current document as laid out by a chosen report, with a toolbar for
 * paging, zoom, report, topic, template and style. Choosing a report, template or style stores the
 * choice on the report and calls rebuildPreview, which validates the report, builds a new
 * FastScoutPrinter, installs it in the preview component and refills the topic list from that
 * printer. Paging goes through setPage, which lets the preview component pick the page and then
 * copies its number back into the page field and panel name. refreshCombos raises updatingCombos
 * so the report and topic listeners ignore the selection events caused by its model swaps. The
 * zoom text and the report index are kept in Preferences.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.PrintPreviewEditor;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.print.engine.TemplateManager.Template;
import com.wellarel.commons.print.ui.PrintPreviewComponent;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastdraw.util.FlatImageButton;
import com.wellarel.fastdraw.util.SteppedComboBox;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.images.Images;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class FSPreviewEditor extends JTitledPanel implements PrintPreviewEditor {

	public static final String PREVIEW_ZOOM = "preview.zoom";
	public static final String PREVIEW_REPORT = "preview.report";

	/**
	 * Zoom choices are percent strings; getZoom turns the selected one into a number.
	 */
	JComboBox     zoomCombo = new JComboBox(new Object[] { "25%", "50%", "65%", "75%", "85%", "90%", "95%", "100%", "125%", "150%", "200%", "300%", "400%", "500%" });

	/**
	 * Page number entry; getPage reads it and falls back to 1 when the text is not a number.
	 */
	JTextField    page = new JTextField(new IntegerDocument(), "", 2);

	FlatImageButton back = new FlatImageButton(Images.getImageIcon("left_arrow.png"));
	FlatImageButton next = new FlatImageButton(Images.getImageIcon("right_arrow.png"));
	JButton         previousPage = new JButton("<<");
	JButton         nextPage = new JButton(">>");

	/**
	 * True only while refreshCombos runs; the report and topic listeners return early while it is
	 * set, so programmatic model changes neither save a report index nor jump to a page.
	 */
	boolean updatingCombos = false;
	
	private JButton reports = new JButton("Customize..."); 
	
	/**
	 * The box is sized to an eleven-character prototype, while the tooltip shows the full selected
	 * entry; with nothing selected the exception is swallowed and no tooltip appears.
	 */
	SteppedComboBox reportCombo = new SteppedComboBox()
	{ { 
		setPopupWidth(300); setMaximumRowCount(30); setPrototypeDisplayValue("XXXXXXXXXXX");} 
		public String getToolTipText(MouseEvent me) 
		{
			try { return getSelectedItem().toString(); }
			catch(Exception e) { return null; }
		}
	};
	
	SteppedComboBox topicCombo = new SteppedComboBox()
	{ { 
		setPopupWidth(300); setMaximumRowCount(30); setPrototypeDisplayValue("XXXXXXXXXXX");} 
		public String getToolTipText(MouseEvent me) 
		{
			try { return getSelectedItem().toString(); }
			catch(Exception e) { return null; }
		}
	};
	

	/**
	 * Loaded once when the editor is built; setReport matches report template names against these
	 * by toString.
	 */
	private java.util.Vector<Template> templates = FSTemplateLibrary.templateManager.loadTemplates();
	private JComboBox comboTemplates = new JComboBox(templates) {{ setMaximumRowCount(30); setPrototypeDisplayValue("XXXXXXXXXXX"); }};
	private JComboBox comboStyles = new JComboBox() {{ setMaximumRowCount(30); setPrototypeDisplayValue("XXXXXXXXXXX"); }};
	
	PrintPreviewComponent previewComponent = new PrintPreviewComponent(this);
	JScrollPane   scrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	JInsetPanel   chapterToolbar;

	public Document currentDocument;
	public Report currentReport;

	public FSPreviewEditor()
	{
		super("", new BorderLayout(4, 4));
		setInset(10);

		scrollpane.setBorder(new LineBorder(Color.black));
		scrollpane.getViewport().setBackground(Color.lightGray);
		JInsetPanel insetPanel = new FlowPanel(previewComponent);
		insetPanel.setInsets(20);
		insetPanel.setBackground(Color.lightGray);
		scrollpane.getViewport().add(insetPanel);
		scrollpane.setWheelScrollingEnabled(true);
		scrollpane.getVerticalScrollBar().setUnitIncrement(15);
		scrollpane.getHorizontalScrollBar().setUnitIncrement(15);

		chapterToolbar = new TopPanel(
			0, 1, true, 
			previousPage, 
			page, 
			nextPage, 
			10, 
			"Zoom: ", 
			zoomCombo, 
			10, 
			"Report: ", 
			reportCombo,
			10, 
			"Topic: ", 
			topicCombo,
			10,
			"Template:",
			comboTemplates, 
			10, 
			"Style:", 
			comboStyles, 
			10, 
			reports
			);

		chapterToolbar.setOpaque(false);
		chapterToolbar.setPreferredSize(new Dimension(9999, page.getPreferredSize().height));
		add(chapterToolbar);
		add(scrollpane);

		// configure controls
		zoomCombo.setSelectedItem(Preferences.get(PREVIEW_ZOOM, "100%"));
		zoomCombo.addActionListener(zoomListener);
		zoomCombo.setMaximumRowCount(30);
		
		previousPage.setToolTipText("Previous Page");
		nextPage.setToolTipText("Next Page");
		back.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setPage(getPage() - 1);
				}
			});
		next.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setPage(getPage() + 1);
				}
			});
		previousPage.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setPage(getPage() - 1);
				}
			});
		nextPage.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setPage(getPage() + 1);
				}
			});
		// Enter in the page field shows the typed page; setPage then rewrites the field with the
		// page the component actually shows.
		page.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setPage(getPage());
				}
			});
		reportCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (updatingCombos) return;
					// Stores the position in the list, not the report, so refreshCombos restores
					// the report by index.
					Preferences.putInt(PREVIEW_REPORT, reportCombo.getSelectedIndex());
					setReport((Report) reportCombo.getSelectedItem());
					rebuildPreview();
				}
			});
		topicCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (updatingCombos) return;
					Location location = (Location) topicCombo.getSelectedItem();
					Page page = location.getPage();
					if (page == null)
					{
						// no page of its own: use the next sibling with a page, or the last page
						java.util.List<Location> peers = location.getParent().getChildren();
						// Example: peers [A on page 3, B none, C none, D on page 5] with B chosen;
						// the scan starts at C, skips it and stops at D, giving page 5; if no
						// later sibling has a page, the printer's last page is used.
						int scan = peers.indexOf(location) + 1;
						while (scan < peers.size() && peers.get(scan).getPage() == null) ++scan;
						if (scan < peers.size()) page = peers.get(scan).getPage();
						else page = previewComponent.getPrinter().getPages().get(previewComponent.getPageCount() - 1);
					}
					setPage(page.getPageNumber());
				}
			});
		add(scrollpane, BorderLayout.CENTER);
		add(chapterToolbar, BorderLayout.NORTH);

		// Fires when a template becomes selected, including when setReport selects one for a new
		// report; the name is saved on the report and the style list is rebuilt for the new
		// template before the preview is rebuilt.
		comboTemplates.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// watch for selection state change
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						if (currentReport != null)
						{
							currentReport.setTemplateName(comboTemplates.getSelectedItem().toString());
							currentReport.store();							
						}
						resetComboStyles();
						rebuildPreview();
					}
				}
			});
		comboStyles.addItemListener(new ItemListener()
			{
				// Index -1 is skipped because resetComboStyles clears the selection before
				// choosing a style; without a current report the style is neither saved nor
				// previewed here.
				public void itemStateChanged(ItemEvent e)
				{
					// watch for selection state change
					if (e.getStateChange() == ItemEvent.SELECTED && comboStyles.getSelectedIndex() != -1)
					{
						if (currentReport != null)
						{
							currentReport.setStyleName(comboStyles.getSelectedItem().toString());
							currentReport.store();
							rebuildPreview();
						}
					}
				}
			});
		reports.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ApplicationFrame.getToolbar().showReports();
			}
		});
	}


	public Insets getInsets()
	{
		Insets insets = super.getInsets();
		// Takes 4 pixels off the top inset computed by the titled panel.
		insets.top -= 4;
		return insets;
	}

	public void refreshCombos()
	{
		refreshCombos(null);
	}
	
	/**
	 * Reloads the report list, restores the saved report index (a bad index is ignored and the
	 * model's default stays), takes the current document from MainApp, then selects selectReport
	 * if given, else whatever the combo now shows. The finally clears updatingCombos even when a
	 * step throws.
	 */
	public void refreshCombos(Report selectReport)
	{
		try
		{
			updatingCombos = true;
	
			if (!MainApp.getInstance().isProjectOpen())
			{
				reportCombo.setModel(new DefaultComboBoxModel(new String[] { }));
				topicCombo.setModel(new DefaultComboBoxModel(new String[] { }));
			}
			reportCombo.setModel(new DefaultComboBoxModel(Report.getReports()));
			try { reportCombo.setSelectedIndex(Preferences.getInt(PREVIEW_REPORT, 0)); } catch (Exception e) { }
	
			setDocument(MainApp.getCurrentDocument());
			if (selectReport != null) setReport(selectReport);
			else setReport((Report) reportCombo.getSelectedItem());
		}
		finally
		{
			updatingCombos = false;
		}
	}

	public void setDocument(Document document)
	{
		// Keeps the full document rather than the one passed in; null clears it, which makes
		// rebuildPreview clear the preview.
		currentDocument = document != null ? document.getFullDocument() : null;
	}

	public void setReport(Report report)
	{
		currentReport = report;
		// The combo is only updated when the report differs from its selection or is null, so a
		// call from the report combo's own listener does not reselect the same item.
		if (report == null || !report.equals(reportCombo.getSelectedItem())) reportCombo.setSelectedItem(report);

		// populate related components based on report
		if (currentReport != null)
		{
			// Picks the template whose toString equals the report's template name; if none
			// matches, the template combo keeps its current selection, and the styles are rebuilt
			// either way.
			for (Template t : templates)
				if (t.toString().equals(currentReport.getTemplateName()))
				{
					comboTemplates.setSelectedItem(t);
					break;
				}
			resetComboStyles();
		}
	}
	/**
	 * Fills the style list from the selected template, then selects the report's style; clearing
	 * to -1 first means that when the report's style is not found nothing is selected, so the
	 * first style is taken instead.
	 */
	private void resetComboStyles()
	{
		comboStyles.setModel(new DefaultComboBoxModel((Template) comboTemplates.getSelectedItem()));
		comboStyles.setSelectedIndex(-1);
		if (currentReport != null)
			comboStyles.setSelectedItem(((Template) comboTemplates.getSelectedItem()).get(currentReport.getStyleName()));
		if (comboStyles.getSelectedIndex() == -1) comboStyles.setSelectedIndex(0);
	}
	

	public Report getReport()
	{
		return currentReport;
	}


	/**
	 * Clears the preview when the document or report is missing; an invalid report gets a warning
	 * listing each validation error on its own line and an empty preview. Otherwise a fresh
	 * printer is built on each call and page 0 is requested, leaving the component to settle on
	 * the page it shows.
	 */
	public void rebuildPreview()
	{
		if (currentDocument == null || currentReport == null)
		{
			// clear the preview
			clearPreview();
		}
		else
		{
			if (!currentReport.validate())
			{
				JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "The %s Report is not laid out correctly:\n\n%s".formatted(currentReport.getName(),
					currentReport.getValidationErrors().stream().collect(Collectors.joining("\n"))),
					"Can't Preview", JOptionPane.WARNING_MESSAGE);

				clearPreview();
				return;
			}

			FastScoutPrinter printer = new FastScoutPrinter(currentDocument, currentReport);
			previewComponent.setPrinter(printer);
			setPage(0);
			// getTopicLocations reads the location tree that the printer's getContents sets up, so
			// the topic list is filled only after the printer is installed and a page has been
			// shown.
			topicCombo.setModel(new DefaultComboBoxModel(printer.getTopicLocations().toArray()));
		}
	}

	/**
	 * Resets to an empty state: no printer, no topics, page field "0" and a title without page
	 * numbers.
	 */
	public void clearPreview()
	{
		previewComponent.setPrinter(null);
		topicCombo.setModel(new DefaultComboBoxModel());
		page.setText("0");
		setName("Print Preview");
	}

	public int getPage()
	{
		try
		{
			return Integer.parseInt(page.getText());
		}
		catch(Exception e)
		{
			return 1;
		}
	}

	/**
	 * Both the field and the title "Print Preview  -  Page n of m" take the page number from the
	 * component after showPage, so they reflect the page shown rather than the one requested.
	 */
	public void setPage(int pageNumber)
	{
		previewComponent.showPage(pageNumber);
		page.setText(String.valueOf(previewComponent.getPageNumber()));
		setName("Print Preview  -  Page " + previewComponent.getPageNumber() + " of " + previewComponent.getPageCount());
	}

	/**
	 * Example: "150%" becomes "150 ", which parses to 150; results under 1 are raised to 1, and a
	 * missing selection or unparsable text gives 100.
	 */
	public float getZoom()
	{
		try
		{
			String s = zoomCombo.getSelectedItem().toString().replace('%', ' ');
			float i = Float.parseFloat(s);
			if (i < 1) i = 1;
			return i;
		}
		catch(Exception e)
		{
			return 100;
		}
	}

	/**
	 * Saves the chosen zoom text and shows the current page again so the view is redone after the
	 * zoom changes.
	 */
	private ActionListener zoomListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			Preferences.put(FSPreviewEditor.PREVIEW_ZOOM, zoomCombo.getSelectedItem().toString());
			previewComponent.showPage(previewComponent.getPageNumber());
		}
	};

	public Frame getAppFrame()
	{
		return ApplicationFrame.getInstance();
	}

	public java.util.prefs.Preferences getPreferencesNode()
	{
		// Uses the user preference node for ApplicationFrame's package.
		return java.util.prefs.Preferences.userNodeForPackage(ApplicationFrame.class);
	}
}
