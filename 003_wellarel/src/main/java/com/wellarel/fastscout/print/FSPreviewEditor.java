/*
 * Provides the print preview panel: a toolbar for page, zoom, report and topic, plus a scrolling
 * PrintPreviewComponent. Choosing a report stores its index in Preferences and rebuilds the
 * preview with a new FastScoutPrinter for the current document and report. The topic combo is then
 * refilled from that printer's topic locations. Page changes all go through setPage, which lets
 * the preview component pick the page and then copies its number back into the text field and the
 * panel name. The updatingCombos flag keeps refreshCombos from triggering those listeners while
 * models are replaced.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.PrintPreviewEditor;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.print.ui.PrintPreviewComponent;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastdraw.util.FlatImageButton;
import com.wellarel.fastdraw.util.SteppedComboBox;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;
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
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class FSPreviewEditor extends JTitledPanel implements PrintPreviewEditor {

    /**
     * Preference keys: the zoom is stored as the combo text such as "100%", and the report as its
     * combo index.
     */
    public static final String PREVIEW_ZOOM = "preview.zoom";
    public static final String PREVIEW_REPORT = "preview.report";

    /**
     * Each entry is turned into a number by getZoom.
     */
    JComboBox zoomCombo = new JComboBox(new Object[] { "25%", "50%", "65%", "75%", "85%", "90%", "95%", "100%", "125%",
            "150%", "200%", "300%", "400%", "500%" });

    /**
     * IntegerDocument is given as the field's document model; getPage parses the text and falls
     * back to 1.
     */
    JTextField page = new JTextField(new IntegerDocument(), "", 2);

    FlatImageButton back = new FlatImageButton(Images.getImageIcon("left_arrow.png"));

    FlatImageButton next = new FlatImageButton(Images.getImageIcon("right_arrow.png"));

    JButton previousPage = new JButton("<<");

    JButton nextPage = new JButton(">>");

    /**
     * True only inside refreshCombos; the combo listeners return at once while it is set, so
     * replacing models does not store preferences or rebuild the preview.
     */
    boolean updatingCombos = false;

    /**
     * The prototype value fixes the closed width no matter how long the report names are, while
     * the popup is 300 wide and shows up to 30 rows.
     */
    SteppedComboBox reportCombo = new SteppedComboBox() {
        {
            setPopupWidth(300);
            setMaximumRowCount(30);
            setPrototypeDisplayValue("XXXXXXXXXXX");
        }

        // With nothing selected getSelectedItem is null, the call throws, and null is returned, so
        // no tooltip is shown.
        public String getToolTipText(MouseEvent me) {
            try {
                return getSelectedItem().toString();
            } catch (Exception e) {
                return null;
            }
        }
    };

    SteppedComboBox topicCombo = new SteppedComboBox() {
        {
            setPopupWidth(300);
            setMaximumRowCount(30);
            setPrototypeDisplayValue("XXXXXXXXXXX");
        }

        public String getToolTipText(MouseEvent me) {
            try {
                return getSelectedItem().toString();
            } catch (Exception e) {
                return null;
            }
        }
    };

    /**
     * The component receives this editor as its PrintPreviewEditor.
     */
    PrintPreviewComponent previewComponent = new PrintPreviewComponent(this);

    JScrollPane scrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    JInsetPanel chapterToolbar;

    public Document currentDocument;

    public Report currentReport;

    public FSPreviewEditor() {
        super("", new BorderLayout(4, 4));

        setInset(10);

        // Prepare the preview scroll area
        scrollpane.setBorder(new LineBorder(Color.black));
        scrollpane.getViewport().setBackground(java.awt.Color.lightGray);
        JInsetPanel insetPanel = new FlowPanel(previewComponent);
        insetPanel.setInsets(20);
        insetPanel.setBackground(java.awt.Color.lightGray);
        scrollpane.getViewport().add(insetPanel);
        scrollpane.setWheelScrollingEnabled(true);
        scrollpane.getVerticalScrollBar().setUnitIncrement(15);
        scrollpane.getHorizontalScrollBar().setUnitIncrement(15);

        // Create the tool bar above the preview panel
        chapterToolbar = new TopPanel(0, 1, true, previousPage, page, nextPage, 10, "Zoom: ", zoomCombo, 10, "Report: ",
                reportCombo, 10, "Topic: ", topicCombo);
        chapterToolbar.setOpaque(false);
        // The width of 9999 lets the layout stretch the toolbar across the panel; its height
        // matches the page field.
        chapterToolbar.setPreferredSize(new Dimension(9999, page.getPreferredSize().height));

        // Layout this panel
        add(chapterToolbar);
        add(scrollpane);

        // Set the zoom combo box.
        zoomCombo.setSelectedItem(Preferences.get(PREVIEW_ZOOM, "100%"));
        zoomCombo.addActionListener(zoomListener);
        zoomCombo.setMaximumRowCount(30);

        // Add listeners to the buttons on the tool bar
        previousPage.setToolTipText("Previous Page");
        nextPage.setToolTipText("Next Page");
        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPage(getPage() - 1);
            }
        });
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPage(getPage() + 1);
            }
        });
        previousPage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPage(getPage() - 1);
            }
        });
        nextPage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPage(getPage() + 1);
            }
        });
        // Pressing Enter in the page field redisplays the typed page number through setPage.
        page.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPage(getPage());
            }
        });
        reportCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (updatingCombos)
                    return;
                Preferences.putInt(PREVIEW_REPORT, reportCombo.getSelectedIndex());
                setReport((Report) reportCombo.getSelectedItem());
                rebuildPreview();
            }
        });
        topicCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (updatingCombos)
                    return;
                // A topic without its own page uses the next sibling that has one, or else the
                // last page. Example: with siblings [A, B, C] where only C has page 5, choosing A
                // scans B, then C, and shows page 5.
                Location location = (Location) topicCombo.getSelectedItem();
                Page page = location.getPage();
                if (page == null) {
                    // Use the page of the next sibling that has one, or else the last page
                    List<Location> peers = location.getParent().getChildren();
                    int scan = peers.indexOf(location) + 1;
                    while (scan < peers.size() && peers.get(scan).getPage() == null)
                        scan++;
                    if (scan < peers.size()) {
                        page = peers.get(scan).getPage();
                    } else {
                        // The index is the page count minus one, which is the last entry of the
                        // printer's page list.
                        page = (Page) previewComponent.getPrinter().getPages().get(previewComponent.getPageCount() - 1);
                    }
                }
                setPage(page.getPageNumber());
            }
        });

        // Add the components to the panel
        add(scrollpane, BorderLayout.CENTER);
        add(chapterToolbar, BorderLayout.NORTH);

    } // constructor

    @Override
    public Insets getInsets() {
        // Reduce the top inset by 4 pixels
        Insets insets = super.getInsets();
        // Shrinks the top inset returned by the superclass by 4 pixels.
        insets.top -= 4;
        return insets;
    }

    public void refreshCombos() {
        refreshCombos(null);
    }

    /**
     * The saved report index is reapplied; an out-of-range index after the report list shrank
     * throws, and that exception is ignored. keepReport, when given, wins over the restored
     * selection. The preview itself is not rebuilt here.
     */
    public void refreshCombos(Report keepReport) {
        try {
            updatingCombos = true;
            if (!Data.isFileOpen()) {
                reportCombo.setModel(new DefaultComboBoxModel(new String[] {}));
                topicCombo.setModel(new DefaultComboBoxModel(new String[] {}));
            }
            reportCombo.setModel(new DefaultComboBoxModel(Report.getReports()));
            try {
                reportCombo.setSelectedIndex(Preferences.getInt(PREVIEW_REPORT, 0));
            } catch (Exception e) {
            }

            // The current document follows the library's selected document.
            setDocument(ApplicationFrame.getDocumentLibrary().getSelectedDocument());
            if (keepReport != null) {
                setReport(keepReport);
            } else {
                setReport((Report) reportCombo.getSelectedItem());
            }
        } finally {
            updatingCombos = false;
        }
    } // refreshCombos

    public void setDocument(Document document) {
        this.currentDocument = document;
    }

    /**
     * A null report is ignored and the previous report kept. Outside refreshCombos, selecting a
     * different item fires the report listener, which saves the index and rebuilds the preview.
     */
    public void setReport(Report report) {
        if (report != null) {
            this.currentReport = report;
            if (!report.equals(reportCombo.getSelectedItem())) {
                reportCombo.setSelectedItem(report);
            }
        }
    }

    public Report getReport() {
        return currentReport;
    }

    /**
     * Fill in the fastscout portion of this preview panel. This builds the print engine output.
     */
    public void rebuildPreview() {
        // Without both a document and a report the preview is emptied instead.
        if (currentDocument == null || currentReport == null) {
            clearPreview();
            return;
        }
        FastScoutPrinter printer = new FastScoutPrinter(currentDocument, currentReport);
        previewComponent.setPrinter(printer);
        // A new printer replaces the old one on every rebuild; the topic list is then replaced
        // with its topic locations.
        setPage(0);
        topicCombo.setModel(new DefaultComboBoxModel(printer.getTopicLocations().toArray()));
    } // rebuildPreview

    /**
     * Clear the preview when there is no document or report to show.
     */
    public void clearPreview() {
        // Page text "0" and the plain title mark that nothing is shown.
        previewComponent.setPrinter(null);
        topicCombo.setModel(new DefaultComboBoxModel());
        page.setText("0");
        setName("Print Preview");
    }

    // **********************************************************************
    // PrintPreviewComponent Interface

    public int getPage() {
        // Non-numeric or empty text yields page 1.
        try {
            return Integer.parseInt(page.getText());
        } catch (Exception e) {
            return 1;
        }
    } // getPage

    /**
     * The field and title show the number the preview component reports after showPage, not
     * necessarily the requested one.
     */
    public void setPage(int page) {
        previewComponent.showPage(page);
        this.page.setText(String.valueOf(previewComponent.getPageNumber()));
        setName("Print Preview  -  Page " + previewComponent.getPageNumber() + " of " + previewComponent.getPageCount());
    } // setPage

    public float getZoom() {
        try {
            // "150%" becomes "150 ", which Float.parseFloat accepts as 150. Values below 1 are
            // raised to 1, and any parse failure gives 100.
            String s = zoomCombo.getSelectedItem().toString().replace('%', ' ');
            float i = Float.parseFloat(s);
            if (i < 1)
                i = 1;
            return i;
        } catch (Exception e) {
            return 100;
        }
    } // getZoom

    // **********************************************************************
    // Event Handler

    private ActionListener zoomListener = new ActionListener() {
        // Stores the new zoom and redisplays the current page.
        public void actionPerformed(ActionEvent e) {
            Preferences.put(PREVIEW_ZOOM, zoomCombo.getSelectedItem().toString());
            previewComponent.showPage(previewComponent.getPageNumber());
        }
    }; // zoomListener

    // **********************************************************************
    // PrintPreviewEditor Interface

    public Frame getAppFrame() {
        return ApplicationFrame.getInstance();
    } // getAppFrame

    /**
     * Preferences come from the user node for ApplicationFrame's package.
     */
    public java.util.prefs.Preferences getPreferencesNode() {
        return java.util.prefs.Preferences.userNodeForPackage(ApplicationFrame.class);
    } // getPreferencesNode

}
