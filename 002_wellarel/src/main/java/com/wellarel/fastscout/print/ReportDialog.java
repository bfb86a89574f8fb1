/*
 * Modal dialog for managing print reports: the user can create, copy, delete and rename reports,
 * choose a template and style for each, edit its topic layout, and manage style customizations for
 * the current document or for all documents. The reports list drives the dialog. Selecting an
 * entry hands its Report to the editor and syncs the template and style combo boxes and the
 * preview. The combo listeners in turn write the chosen names back onto the editor's report. Most
 * edits stay in memory in the reports and deleted vectors until saveReports stores each listed
 * report, hides the deleted ones and remembers the selected index; OK and Topic Library call it,
 * Cancel does not. The constructor builds, lays out and shows the dialog itself, so with modality
 * it returns only once the dialog is closed.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.TemplateManager.Style;
import com.wellarel.commons.print.engine.TemplateManager.Template;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.datamanagers.ReportsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.topics.TopicLibraryDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

/**
 * Field initialisers, including the toolbar buttons below, run before the constructor body. Their
 * actions can use reportsList, editor and reports only because they fire later, on user clicks.
 */
public class ReportDialog extends JDialog {
    HoverButton createReportButton = new HoverButton(
            "New",
            Images.getImageIcon("new_report_56@2x.png"),
            new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Copies the wrappers currently shown in the list into a plain list, which
                    // then seeds the copy-from combo box. The model holds AnnotatedReport objects
                    // because the list is only ever filled through setListData with the reports
                    // vector.
                    int size = reportsList.getModel().getSize();
                    List<AnnotatedReport> reportList = new ArrayList<>();
                    for (int i=0;i< size;i++) {
                        reportList.add((AnnotatedReport) reportsList.getModel()
                                                                    .getElementAt(i));
                    }
                    DefaultComboBoxModel model = new DefaultComboBoxModel(
                            reportList.toArray());
                    // The blank entry at index 0 stands for "no source report". The OK handler
                    // treats index 0 or below as a request to create a fresh report instead of a
                    // copy.
                    model.insertElementAt(" ", 0);

                    //Choices
                    JComboBox cbReports = new JComboBox(model);
                    cbReports.setSelectedIndex(0);

                    JTextField tfName = new JTextField(20);
                    // Requests focus for the name field only once it has been added to the
                    // displayed dialog. A component can take focus only after it belongs to a
                    // showing window, so asking earlier would not put the caret there.
                    tfName.addAncestorListener(new AncestorListener() {
                        @Override
                        public void ancestorAdded(AncestorEvent event) {
                            JComponent component = event.getComponent();
                            component.requestFocusInWindow();
                        }

                        @Override
                        public void ancestorRemoved(
                                AncestorEvent event) {
                        }

                        @Override
                        public void ancestorMoved(AncestorEvent event) {
                        }
                    });

                    //Create an array of the text and components to be displayed.
                    List<Object> message = new ArrayList<>();
                    message.add("Enter a name for the new report:");
                    message.add(tfName);
                    // The copy-from prompt is added only when at least one report exists. With an
                    // empty list the combo would hold nothing but the blank entry.
                    if (reportList.size() > 0) {
                        message.add("Copy report from: (optional)");
                        message.add(cbReports);
                    }

                    //Create the JOptionPane.
                    final JOptionPane optionPane = new JOptionPane(
                            message.toArray(),
                            JOptionPane.PLAIN_MESSAGE,
                            JOptionPane.OK_CANCEL_OPTION);

                    //Create the JDialog
                    final JDialog dlgNewReport = new JDialog(
                            ReportDialog.this,
                            "New Report",
                            true);
                    dlgNewReport.setContentPane(optionPane);
                    dlgNewReport.setDefaultCloseOperation(
                            JDialog.DISPOSE_ON_CLOSE );
                    optionPane.addPropertyChangeListener(
                            new PropertyChangeListener() {
                                @Override
                                public void propertyChange(PropertyChangeEvent e) {
                                    String prop = e.getPropertyName();
                                    // Reacts only to value changes coming from this pane while the
                                    // dialog is showing, so events fired after it is hidden do
                                    // nothing.
                                    if (dlgNewReport.isVisible()
                                            && (e.getSource() == optionPane)
                                            && (JOptionPane.VALUE_PROPERTY.equals(prop)
                                            || JOptionPane.INPUT_VALUE_PROPERTY.equals(
                                            prop))) {

                                        Object selectedValue = optionPane.getValue();
                                        // The reset on the next step fires a second property
                                        // change carrying UNINITIALIZED_VALUE, and that event
                                        // returns here. The reset itself lets the same OK button
                                        // fire again after a blank name is rejected.
                                        if(selectedValue == JOptionPane.UNINITIALIZED_VALUE) {
                                            //ignore reset
                                            return;
                                        }

                                        // Reset the JOptionPane's value.
                                        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                                        // Any non-Integer value maps to -1, so only an explicit OK
                                        // press creates a report. Cancel falls through to hiding
                                        // the dialog.
                                        int selected = selectedValue instanceof Integer ? (Integer) selectedValue : -1;

                                        if (selected == JOptionPane.OK_OPTION)
                                        {
                                            // The name is trimmed before use. A blank name shows a
                                            // warning and returns before the hide at the end,
                                            // which keeps the prompt open with focus back in the
                                            // field.
                                            String newReportName = tfName.getText().trim();
                                            if (StringUtils.isEmpty(newReportName))
                                            {
                                                JOptionPane.showMessageDialog(
                                                        dlgNewReport,
                                                        "Please add a report name.",
                                                        dlgNewReport.getTitle(),
                                                        JOptionPane.WARNING_MESSAGE);
                                                tfName.requestFocus();
                                                return;
                                            }
                                            // Index 0 (the blank entry) and -1 both mean no
                                            // source; any other index copies that report.
                                            AnnotatedReport copyFromReport = (cbReports.getSelectedIndex() <= 0)
                                                    ? null
                                                    : (AnnotatedReport) cbReports.getSelectedItem();

                                            addNewReport(newReportName,
                                                    copyFromReport);
                                        }

                                        //we're done; dismiss the dialog
                                        dlgNewReport.setVisible(false);
                                    }
                                }
                            });
                    // Because dlgNewReport is modal, setVisible blocks until the property listener
                    // hides it, either after creating the report or on cancel.
                    dlgNewReport.pack();
                    dlgNewReport.setResizable(false);
                    dlgNewReport.setLocationRelativeTo(
                            ReportDialog.this);
                    dlgNewReport.setVisible(true);
                }
            },
            true
    );

    /**
     * Creates a report and makes it the selection. Without a source, the report manager makes a
     * new one, which is given the template "Seattle" and style "Green". With a source, the source
     * is stored first so its in-memory edits are persisted before copyReport, which receives only
     * its uuid, makes the copy. Unlike other edits, the new report is stored at once. It is
     * inserted into the sorted vector and selected, and the selection listener then loads it into
     * the editor.
     */
    private void addNewReport(String newReportName,
                              AnnotatedReport copyFromReport) {
        Report newReport = null;
        if (copyFromReport == null) {
            newReport = reportsManager.newReport(newReportName);
            newReport.setTemplateName("Seattle");
            newReport.setStyleName("Green");
        }
        else {
            // Stores the source before copying, because copyReport is handed only its uuid and not
            // the in-memory object.
            copyFromReport.r.store();
            newReport = reportsManager.copyReport(copyFromReport.r.getUuid(),
                    newReportName);
        }
        newReport.store();
        AnnotatedReport newAnnotatedReport = new AnnotatedReport(newReport);
        reports.add(newAnnotatedReport);
        // Re-sorting uses AnnotatedReport.compareTo, which delegates to Report's own ordering.
        Collections.sort(reports);
        reportsList.setListData(reports);
        // Selecting the new wrapper fires the list selection listener, which loads the report into
        // the editor and syncs the combo boxes.
        reportsList.setSelectedValue(newAnnotatedReport, true);
    }

    /**
     * Deletion is deferred. The report moves from reports to deleted and is hidden only when
     * saveReports runs, so it is never hidden if the dialog is closed without a save.
     */
    HoverButton deleteReportButton = new HoverButton(
            "Delete",
            Images.getImageIcon("delete_report_56@2x.png"),
            new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    AnnotatedReport r = (AnnotatedReport) reportsList.getSelectedValue();
                    if (r == null) {
                        return;
                    }
                    // The confirmation dialog is parented to the application frame and shows the
                    // report's name.
                    if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
                            ApplicationFrame.getInstance(),
                            "Are you sure you want to delete report " + r.r.getName() + "?",
                            Commons.getAppName(),
                            JOptionPane.YES_NO_OPTION))
                    {
                        deleted.add(r.r);
                        reports.remove(r);
                        reportsList.setListData(reports);
                        // Attempts to select the first remaining report, even when none is left;
                        // any exception from that attempt is ignored.
                        try {
                            reportsList.setSelectedIndex(0);
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }
            }, true);

    /**
     * Renames the selected report in memory. A cancelled prompt returns null and a blank entry is
     * rejected; both leave the name unchanged. A non-blank name is stored untrimmed.
     */
    HoverButton renameReportButton = new HoverButton(
            "Rename",
            Images.getImageIcon("rename_report_56@2x.png"),
            new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    AnnotatedReport r = (AnnotatedReport) reportsList.getSelectedValue();
                    if (r == null) {
                        return;
                    }
                    String name = (String) JOptionPane.showInputDialog(ReportDialog.this, "Rename report:",
                            Commons.getAppName(), JOptionPane.PLAIN_MESSAGE, null, null,
                            r.r.getName());
                    if (name == null || name.trim().length() == 0) {
                        return;
                    }
                    r.r.setName(name);
                    // After the rename the list is re-sorted and the same wrapper reselected, so
                    // it stays highlighted wherever it lands.
                    Collections.sort(reports);
                    reportsList.setListData(reports);
                    reportsList.setSelectedValue(r, true);
                }
            }, true);

    /**
     * Inserting a page break needs a topic selected in the editor; per the prompt, the break goes
     * after that topic.
     */
    HoverButton pageBreakButton = new HoverButton(
            "Page Break",
            Images.getImageIcon("page_break_56@2x.png"),
            new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // With no selected cell the user only gets a message and the editor is left
                    // untouched.
                    if (editor.selectedCell == null) {
                        JOptionPane.showMessageDialog(
                                ApplicationFrame.getInstance(),
                                "Please select the topic to insert the page break after.",
                                Commons.getAppName(),
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                    else {
                        editor.insertPageBreak();
                    }
                }
            }, true);

    /**
     * Removing a topic likewise requires a selected cell in the editor and otherwise only shows a
     * message.
     */
    HoverButton rmTopicButton = new HoverButton(
            "Remove Topic",
            Images.getImageIcon("delete_topic_56@2x.png"),
            new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (editor.selectedCell == null) {
                        JOptionPane.showMessageDialog(
                                ApplicationFrame.getInstance(),
                                "Please select the topic to remove.",
                                Commons.getAppName(),
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                    else {
                        editor.deleteSelectedCell();
                    }
                }
            }, true);

    /**
     * Opens the topic library only when the application frame allows it. Pending edits and
     * deletions are saved first, which also empties the deleted vector, so Cancel afterwards
     * cannot undo them.
     */
    HoverButton topicLibraryButton = new HoverButton(
            "Topic Library",
            Images.getImageIcon("topic_library_56@2x.png"),
            new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if(ApplicationFrame.getInstance().canAccessTopicLibrary()){
                        saveReports();
                        // Remembers the selected position by index, not by object, because
                        // rebuildReportsList creates new wrapper objects; an index that no longer
                        // fits is ignored.
                        int current=reportsList.getSelectedIndex();
                        new TopicLibraryDialog(ApplicationFrame.getInstance(), false);
                        rebuildReportsList();
                        try {
                            reportsList.setSelectedIndex(current);
                        } catch (Exception ex) {
                            // ignore
                        }
                        // Refreshes the topic tree and repaints the editor after the library
                        // dialog, so they show the current topics.
                        topics.refreshTopics();
                        editor.repaint();
                    }
                }
            }, true);
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    FlowPanel buttonBar = new FlowPanel(1, 10, 0, okButton, cancelButton);

    JTitledPanel west = new JTitledPanel("Reports", new BorderLayout());
    JTitledPanel center = new JTitledPanel("Report Editor", new BorderLayout(10, 10));

    JList reportsList = new JList();

    /**
     * Templates are loaded once per dialog. Each Template is itself handed to a
     * DefaultComboBoxModel as the list of its Styles, and get(name) looks up one Style by name.
     */
    Vector<Template> templates = FSTemplateLibrary.templateManager.loadTemplates();
    JComboBox templateChoice = new JComboBox(templates);
    JComboBox styleChoice = new JComboBox();

    /**
     * Assigned in the constructor before any listener is attached. The listeners still check it
     * for null before touching it.
     */
    JButton customize = null;

    JLabel preview = new JLabel();

    /**
     * Holds the report being edited; its report field is read and written directly by the combo
     * listeners and the customize popup.
     */
    ReportEditor editor;
    ReportTopicTree topics;
    /**
     * Wrappers shown in the list, in list order. rebuildReportsList replaces the vector, and
     * addNewReport and rename re-sort it.
     */
    Vector<AnnotatedReport> reports;
    /**
     * Reports removed from the list but not yet hidden; saveReports hides and clears them.
     */
    Vector<Report> deleted = new Vector<>();

    /**
     * The full form of the document passed in, or null. When it is null, the per-document
     * customization entries are left out of the popup.
     */
    private Document currentDoc;

    private ReportsManager reportsManager;

    /**
     * List entry for one report. toString appends " +" when the report uses the custom style and
     * has a non-empty global customization, and " *" when it has one for currentDoc. For example,
     * a report showing as "Summary" with both becomes "Summary + *". Ordering delegates to
     * Report.compareTo.
     */
    private class AnnotatedReport implements Comparable<AnnotatedReport> {
        Report r;

        public AnnotatedReport(Report r) {
            this.r = r;
        }

        @Override
        public String toString() {
            return String.format("%s%s%s",
                    r.toString(),
                    hasGlobalCustomization() ? " +" : "",
                    hasDocCustomization() ? " *" : "");
        }

        /**
         * Any exception, for example from a null style name, counts as "not customized", so
         * building the list label does not throw.
         */
        private boolean hasDocCustomization() {
            try {
                return TemplateCustomizationDialog.getCustomTemplateName().equals(r.getStyleName()) &&
                        r.hasDocCustomization(currentDoc);
            }
            catch (Exception ex) {
                return false;
            }
        }

        private boolean hasGlobalCustomization() {
            try {
                if (!TemplateCustomizationDialog.getCustomTemplateName().equals(r.getStyleName()))
                    return false;
                // A null document asks for the global customization, the same convention
                // showCustomizePopup uses when writing it.
                String cust = r.getCustomization(r.getTemplateStyle(), null);
                return (cust != null && cust.length() > 0);
            }
            catch (Exception ex) {
                return false;
            }
        }

        @Override
        public int compareTo(AnnotatedReport o) {
            return r.compareTo(o.r);
        }
    }

    /**
     * Builds the editor and the topic tree, wires the list, the combos and the buttons, and lays
     * out the panels. It then fills the list, restores the last selected index, fits the dialog to
     * the screen and shows it. The dialog is modal, so the constructor returns only after it
     * closes.
     */
    public ReportDialog(JFrame owner, Document currentDoc, ReportsManager reportsManager) throws HeadlessException {
        super(owner, "Reports", true);
        this.reportsManager = reportsManager;
        MainApp mainApp = MainApp.getInstance();
        mainApp.recordEvent("Reports");

        editor = new ReportEditor(mainApp.getTopicsManager());

        // The topic tree is built around the same editor instance that shows the selected report.
        topics = new ReportTopicTree(editor);
        customize = new JButton("Customize...");

        reportsList.setFixedCellWidth(150);
        reportsList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Ignores intermediate events while the selection is still adjusting, and ignores
                // events with no selection, such as those fired when setListData clears it.
                if (e.getValueIsAdjusting())
                    return;
                if (reportsList.getSelectedValue() == null)
                    return;
                editor.setReport(((AnnotatedReport) reportsList.getSelectedValue()).r);
                if (editor.getReport() == null)
                    return;
                // Finds the template whose toString equals the report's template name. If none
                // matches, templateChoice keeps its previous selection.
                for (Template t : templates) {
                    if (t.toString().equals(editor.report.getTemplateName())) {
                        templateChoice.setSelectedItem(t);
                        break;
                    }
                }
                // The style model is rebuilt from the selected template. Clearing the selection to
                // -1 first makes the next setSelectedItem fire SELECTED even if the same style was
                // chosen before.
                styleChoice.setModel(new DefaultComboBoxModel((Template) templateChoice.getSelectedItem()));
                styleChoice.setSelectedIndex(-1);
                // If the template has no style with the report's style name, get returns something
                // not in the list and the index stays -1. The fallback then picks the first style,
                // and the style listener writes that name onto the report. Example: a report with
                // style "Green" under a template lacking "Green" ends up with that template's
                // first style.
                styleChoice.setSelectedItem(((Template) templateChoice.getSelectedItem()).get(editor.report.getStyleName()));
                if (styleChoice.getSelectedIndex() == -1) {
                    styleChoice.setSelectedIndex(0);
                }
                // The Customize button appears only when the template defines a style named by
                // getCustomTemplateName.
                if (customize != null) {
                    customize.setVisible(((Template) templateChoice.getSelectedItem()).get(
                            TemplateCustomizationDialog.getCustomTemplateName()) != null);
                }
                preview.setIcon(((Style) styleChoice.getSelectedItem()).getPreview());
            }
        });

        // Reacts only to SELECTED events, since each change also fires a DESELECTED event for the
        // old item. The new template name is written onto the report in memory at once.
        templateChoice.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (editor.report != null) {
                        editor.report.setTemplateName(templateChoice.getSelectedItem().toString());
                    }
                    styleChoice.setModel(new DefaultComboBoxModel((Template) templateChoice.getSelectedItem()));
                    styleChoice.setSelectedIndex(-1);
                    // Tries to keep the report's current style name under the new template, and
                    // otherwise falls back to the first style.
                    styleChoice.setSelectedItem(editor.report == null ? null : ((Template) templateChoice.getSelectedItem()).get(editor.report.getStyleName()));
                    if (styleChoice.getSelectedIndex() == -1) {
                        styleChoice.setSelectedIndex(0);
                    }
                    if (customize != null) {
                        customize.setVisible(((Template) templateChoice.getSelectedItem())
                                .get(TemplateCustomizationDialog.getCustomTemplateName())
                                != null);
                    }
                    preview.setIcon(((Style) styleChoice.getSelectedItem()).getPreview());
                    // Repaints the list because the " +" and " *" markers depend on the report's
                    // style name.
                    reportsList.repaint();
                }
            }
        });
        styleChoice.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Only a real style choice (index not -1) is written to the report and drives
                    // the button and preview.
                    if (styleChoice.getSelectedIndex() != -1) {
                        if (editor.report != null) {
                            editor.report.setStyleName(styleChoice.getSelectedItem().toString());
                        }
                        if (customize != null) {
                            customize.setVisible(((Template) templateChoice.getSelectedItem()).get(
                                    TemplateCustomizationDialog.getCustomTemplateName()) != null);
                            // The button reads "Customize..." when the chosen style is the custom
                            // one, and "Make Custom..." otherwise.
                            customize.setText(styleChoice.getSelectedItem().toString().equals(
                                    TemplateCustomizationDialog.getCustomTemplateName()
                            ) ? "Customize..." : "Make Custom...");
                        }
                        preview.setIcon(((Style) styleChoice.getSelectedItem()).getPreview());
                        reportsList.repaint();
                    }
                }
            }
        });
        if (customize != null) {
            customize.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The popup needs a report loaded in the editor, because every menu action
                    // reads or writes editor.report.
                    if (getReport() != null) {
                        showCustomizePopup();
                    }
                }
            });
        }
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Saves before touching the preview. Then the selected report is passed to the
                // print preview editor and the preview is rebuilt. If nothing is selected or the
                // preview editor fails, the exception is ignored. The finally block still disposes
                // the dialog, even after the return in the catch.
                saveReports();
                try {
                    AnnotatedReport selectedReport = (AnnotatedReport) reportsList.getSelectedValue();
                    ApplicationFrame.getPrintPreviewEditor().refreshCombos(
                            selectedReport.r);

                    ApplicationFrame.getPrintPreviewEditor().rebuildPreview();
                } catch (Exception ex) {
                    // ignore
                    return;
                } finally {
                    dispose();
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Cancel never calls saveReports, so pending deletions and in-memory template,
                    // style and name edits are not stored. Reports made with New were already
                    // stored in addNewReport, and edits saved by Topic Library stay saved.
                    // Exceptions are ignored and the dialog is disposed either way.
                    ApplicationFrame.getPrintPreviewEditor().refreshCombos();
                    ApplicationFrame.getPrintPreviewEditor().rebuildPreview();
                } catch (Exception ex) {
                    // ignore
                    return;
                } finally {
                    dispose();
                }
            }
        });

        JLabel helpLabel = new JLabel(PrintStrings.getString("report.editor.instructions"));
        helpLabel.setFont(ApplicationFrame.getInstance().getFont().deriveFont(Font.PLAIN));
        JInsetPanel top = new BorderPanel(5, 5, new LeftSidePanel(2,
                helpLabel,
                new BottomPanel(0, 10,
                new MatrixPanel(2, 2, 10, 2,
                "Template:", templateChoice,
                "Style:", styleChoice),
                customize)),
                null,
                null, null,
                preview);

        // The toolbar holds the report and topic buttons on one side and the topic library button
        // on the other.
        JInsetPanel toolbar = new BorderPanel(null,
                null,
                new BottomPanel(0, 25, createReportButton, deleteReportButton, renameReportButton, pageBreakButton, rmTopicButton),
                null,
                new BottomPanel(2, 25, topicLibraryButton));
        toolbar.setBackground(JTitledPanel.lighterBlue);
        toolbar.setBorder(BorderFactory.createEtchedBorder());
        toolbar.setInsets(10, 10, 10, 10);

        JScrollPane listscroll = new JScrollPane(reportsList);
        west.add(listscroll, BorderLayout.CENTER);
        west.add(new JLabel(PrintStrings.getString("report.list.footnote")), BorderLayout.SOUTH);
        center.add(top, BorderLayout.NORTH);

        JScrollPane scrollPaneTopics =  new JScrollPane(topics, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPaneTopics.setPreferredSize(topics.getPreferredContainerSize());
        // The editor scrolls only vertically. The topic tree's scroll pane takes the tree's
        // preferred container size.
        BorderPanel editPanel = new BorderPanel(10, new JScrollPane(editor, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), null, scrollPaneTopics);
        editPanel.setPreferredSize(new Dimension(600, 400));
        center.add(editPanel, BorderLayout.CENTER);
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        west.setInset(10);
        center.setInset(10);
        JInsetPanel main = new BorderPanel(10, 10, center, null, west, buttonBar);
        main.setInsets(10);
        main.setBackground(Color.white);
        main.add(center, BorderLayout.CENTER);
        main.add(west, BorderLayout.WEST);
        main.add(buttonBar, BorderLayout.SOUTH);
        getContentPane().setBackground(Color.white);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(toolbar, BorderLayout.NORTH);
        // Set before the list is filled, because the wrappers' labels read currentDoc whenever the
        // list paints.
        this.currentDoc = (currentDoc != null ? currentDoc.getFullDocument() : null);
        rebuildReportsList();
        try {
            // Restores the index written by saveReports, defaulting to 0; an index that no longer
            // fits is ignored.
            int current = Preferences.getInt("preview.report", 0);
            reportsList.setSelectedIndex(current);
        } catch (Exception ex) {
            // ignore
        }
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        // Shrinks the dialog's height to the usable screen area, excluding screen insets, and
        // centres it there; the width is not clamped. Example: a 1080-pixel screen with a 40-pixel
        // bottom inset leaves 1040. A 1200-pixel dialog is cut to 1040 and placed at y = (1040 −
        // 1040) / 2 + 0 = 0.
        Dimension screen = owner.getToolkit().getScreenSize();
        Insets screenIn = owner.getToolkit().getScreenInsets(owner.getGraphicsConfiguration());
        screen.height -= screenIn.top + screenIn.bottom;
        screen.width -= screenIn.left + screenIn.right;
        if (getHeight() > screen.height) {
            setSize(getWidth(), screen.height);
        }
        setLocation(((screen.width - getWidth()) / 2) + screenIn.left,
                ((screen.height - getHeight()) / 2) + screenIn.top);
        // Blocks here until the modal dialog is closed.
        setVisible(true);
    }

    /**
     * Replaces the reports vector with fresh wrappers around Report.getReports(), in the order
     * returned. setListData clears the list selection, so callers reselect by index afterwards.
     */
    private void rebuildReportsList() {
        Vector<Report> availableReports = Report.getReports();
        reports = new Vector<>(availableReports.size());
        for (Report r : availableReports) {
            reports.add(new AnnotatedReport(r));
        }
        reportsList.setListData(reports);
    }

    /**
     * Builds the customize menu each time it is opened, from the current style, report and
     * document. isDocCustomized holds only when the chosen style is the custom one and the report
     * has a customization for currentDoc. The menu entries are enabled or disabled from these two
     * flags.
     */
    private void showCustomizePopup() {
        JPopupMenu popup = new JPopupMenu();
        final Style style = (Style) styleChoice.getSelectedItem();
        boolean isCurrentlyCustom = style.getName().equals(
                TemplateCustomizationDialog.getCustomTemplateName());
        boolean isDocCustomized = editor.report.hasDocCustomization(style, currentDoc) && isCurrentlyCustom;

        // The per-document entry is offered only when a document is open.
        if (currentDoc != null) {
            popup.add(new JMenuItem(new AbstractAction(
                    PrintStrings.getString("customize.for.current.scout")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showTemplateCustomizationDialog(style, currentDoc);
                }
            }));
        }
        JMenuItem customizeGlobal = new JMenuItem(new AbstractAction(
                PrintStrings.getString("customize.for.all.scouts")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                showTemplateCustomizationDialog(style, null);
            }
        });
        // The global entry is disabled while the current document has its own customization; it
        // stays enabled when no document is open.
        customizeGlobal.setEnabled(currentDoc == null || !isDocCustomized);
        popup.add(customizeGlobal);

        JMenuItem item = null;
        popup.addSeparator();
        item = new JMenuItem(new AbstractAction(
                PrintStrings.getString("apply.to.all.scouts"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(ReportDialog.this,
                        PrintStrings.getString("confirm.apply.to.all.scouts"),
                        PrintStrings.getString("apply.customization.to.all.scouts"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.INFORMATION_MESSAGE))
                {
                    // Copies the current document's customization into the global slot (null
                    // document). The document-specific one is left in place.
                    editor.report.putCustomization(style,
                            null,
                            editor.report.getCustomization(style, currentDoc));
                    reportsList.repaint();
                }
            }});
        item.setEnabled(isDocCustomized);
        popup.add(item);

        popup.addSeparator();
        item = new JMenuItem(new AbstractAction(
                PrintStrings.getString("remove.scout.specific.customizations"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(ReportDialog.this,
                        PrintStrings.getString("confirm.use.global.customization"),
                        PrintStrings.getString("remove.scout.specific.customizations"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE))
                {
                    // Writing an empty string into the current document's slot clears its specific
                    // customization.
                    editor.report.putCustomization(style,
                            currentDoc,
                            "");
                    reportsList.repaint();
                }
            }});
        item.setEnabled(isDocCustomized);
        popup.add(item);
        item = new JMenuItem(new AbstractAction(
                PrintStrings.getString("remove.global.customizations"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(ReportDialog.this,
                        PrintStrings.getString("confirm.remove.global.customization"),
                        PrintStrings.getString("remove.global.customizations"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE))
                {
                    // An empty string likewise clears the global customization.
                    editor.report.putCustomization(style,
                            null,
                            "");
                    reportsList.repaint();
                }
            }});
        // Enabled when any global customization value exists (even an empty one) and the custom
        // style is chosen.
        item.setEnabled(editor.report.getCustomization(style, null) != null && isCurrentlyCustom);
        popup.add(item);

        if (isCurrentlyCustom)
        {
            JMenu copyFrom = new JMenu(PrintStrings.getString("copy.from.report"));
            // The copy-from submenu lists other reports that have a non-empty customization for
            // this style and document. The edited report is skipped by comparing uuids.
            for (final AnnotatedReport other : reports)
            {
                final String otherCust = other.r.getCustomization(style, currentDoc);
                final boolean otherIsDC = other.r.hasDocCustomization(style, currentDoc);
                if (otherCust == null || otherCust.length() == 0 ||
                        other.r.getUuid().equals(editor.report.getUuid()))
                {
                    continue;
                }
                copyFrom.add(new JMenuItem(new AbstractAction(
                        other.toString())
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        String confirmation = null;
                        // A document-specific source is copied into the edited report's slot for
                        // the current document.
                        if (otherIsDC)
                        {
                            editor.report.putCustomization(style,
                                    currentDoc,
                                    otherCust);
                            confirmation = PrintStrings.getString("per.scout.customization.copied");
                        }
                        else
                        {
                            // A global source is copied into the global slot. If the edited report
                            // has its own customization for this document, the user may first
                            // clear it; answering No keeps it.
                            if (isDocCustomized && JOptionPane.YES_OPTION ==
                                    JOptionPane.showConfirmDialog(ReportDialog.this,
                                            PrintStrings.getString("check.remove.customizations.on.copy"),
                                            PrintStrings.getString("copy.customizations"),
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE))
                            {
                                editor.report.putCustomization(style,
                                        currentDoc,
                                        "");
                            }
                            editor.report.putCustomization(style,
                                    null,
                                    otherCust);
                            confirmation = PrintStrings.getString("global.customization.copied");
                        }
                        reportsList.repaint();
                        // The confirmation text is filled with the source report's name as
                        // argument 0 and the edited report's name as argument 1.
                        confirmation = MessageFormat.format(confirmation,
                                other.r.getName(),
                                editor.report.getName());
                        JOptionPane.showMessageDialog(ReportDialog.this,
                                confirmation,
                                PrintStrings.getString("copy.customizations"),
                                JOptionPane.INFORMATION_MESSAGE);
                    }}));
            }
            // The submenu is added only when at least one report qualified.
            if (copyFrom.getMenuComponentCount() > 0)
            {
                popup.addSeparator();
                popup.add(copyFrom);
            }
        }
        // The popup opens just below the customize button, 10 pixels in from its left edge.
        popup.show(customize, 10, customize.getHeight());
    }

    /**
     * Opens the customization dialog with this dialog made non-modal for its duration. Afterwards
     * it reselects the style matching the report's style name, so the combo follows whatever name
     * the report now holds. The finally block restores modality and, if this dialog is no longer
     * visible, shows it again on a later event-queue pass.
     */
    private void showTemplateCustomizationDialog(final Style style, Document doc) {
        setModal(false);
        try {
            new TemplateCustomizationDialog(ApplicationFrame.getInstance(), this, style, editor.report, doc);
            styleChoice.setSelectedItem(((Template)templateChoice.getSelectedItem()).get(editor.report.getStyleName()));
        } finally {
            setModal(true);
            // Make sure the report dialog is shown again if it is no longer visible.
            if (!ReportDialog.this.isVisible()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ReportDialog.this.setVisible(true);
                    }
                });
            }
        }
        // The repaint is deferred to the event queue so the list markers are redrawn after the
        // dialog changes settle.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                reportsList.repaint();
            }
        });
    }

    /**
     * Stores every listed report, then hides each deleted one. Clearing deleted afterwards means a
     * second call does not hide them again. The selected index is recorded only when something is
     * selected, and the application's topic tree is rebuilt last.
     */
    public void saveReports() {
        for (AnnotatedReport r : reports) {
            r.r.store();
        }
        for (Report r : deleted) {
            r.hide();
        }
        deleted.clear();
        if (reportsList.getSelectedIndex() > -1) {
            Preferences.putInt("preview.report", reportsList.getSelectedIndex());
        }
        ApplicationFrame.getTopicTree().rebuild();
    }

    /**
     * Returns the report the editor currently holds. The customize button uses it to decide
     * whether to open the popup.
     */
    public Report getReport() {
        return editor.report;
    }
}
