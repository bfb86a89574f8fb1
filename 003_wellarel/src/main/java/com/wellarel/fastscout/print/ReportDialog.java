/*
 * Runs a modal Swing dialog for managing print reports: stored reports are listed on the left, and
 * the right side edits the selected report's template, style and topic layout. A toolbar creates,
 * copies, deletes and renames reports, inserts page breaks, removes topics and opens the topic
 * library. Selecting a list entry hands its Report to the ReportEditor, and the template and style
 * combos are then synced from it; changing either combo writes back to editor.report. New reports
 * are stored at once, but deletions wait in `deleted` and other edits are persisted only by
 * saveReports (Ok or Topic Library), which Cancel skips. The constructor builds the layout, loads
 * the reports, restores the last selection and shows the dialog, blocking until it closes.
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
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.topics.TopicLibraryDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.util.UUID;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

public class ReportDialog extends JDialog {
	
	/**
	 * Shows its own option-pane dialog asking for a name and, when any reports exist, a report to
	 * copy from; the copy-from combo's first entry is a blank placeholder string.
	 */
	HoverButton createReportButton = new HoverButton("New", Images.getImageIcon("cover_page_add_64.png"),
			new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			int size = reportsList.getModel().getSize();
			
			// populate copy-from list
			List<AnnotatedReport> reportList = new ArrayList<ReportDialog.AnnotatedReport>();
			for (int i = 0; i < size; i++) {
				reportList.add((AnnotatedReport) reportsList.getModel().getElementAt(i));
			}
			
			// The placeholder inserted at index 0 shifts every report down by one; with two
			// reports the combo holds three items, and index 2 is the second report.
			DefaultComboBoxModel model = new DefaultComboBoxModel(reportList.toArray());
			model.insertElementAt(" ", 0);
			JComboBox cbReports = new JComboBox(model);

			cbReports.setSelectedIndex(0);
			
			final JTextField tfName = new JTextField(20);
			// A focus request made before the field is displayable does nothing, so the request
			// waits for the field to be added to a shown hierarchy.
			tfName.addAncestorListener(new AncestorListener() {
				public void ancestorAdded(AncestorEvent event) {
					// focus the name field once it is shown
					JComponent component = event.getComponent();
					component.requestFocusInWindow();
				}
				public void ancestorRemoved(AncestorEvent event) {}
				public void ancestorMoved(AncestorEvent event) {}
			});
			
			List<Object> message = new ArrayList<Object>();
			message.add("Enter a name for the new report:");
			message.add(tfName);
			// With an empty report list, the pane shows only the name prompt and field, and
			// cbReports stays at its placeholder.
			if (reportList.size() > 0) {
				message.add("Copy report from: (optional)");
				message.add(cbReports);
			}
			
			// The pane is placed in a dialog built here, rather than shown with a static helper,
			// so that the listener below can keep the dialog open when the name is blank.
			final JOptionPane optionPane = new JOptionPane(message.toArray(),
					JOptionPane.PLAIN_MESSAGE,
					JOptionPane.OK_CANCEL_OPTION);
			
			final JDialog dlgNewReport = new JDialog(ReportDialog.this, "New Report", true);
			dlgNewReport.setContentPane(optionPane);

			dlgNewReport.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			optionPane.addPropertyChangeListener(
					new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent e) {
							String prop = e.getPropertyName();
							// Reacts only to value changes of this pane while its dialog is
							// showing; the reset to UNINITIALIZED_VALUE below fires this listener
							// again and is dropped by the next check.
							if (dlgNewReport.isVisible()
									&& (e.getSource() == optionPane)
									&& (JOptionPane.VALUE_PROPERTY.equals(prop) ||
											JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
								Object selectedValue = optionPane.getValue();

								if (selectedValue == JOptionPane.UNINITIALIZED_VALUE) {
									//ignore reset
									return;
								}

								// Reset the JOptionPane's value.
								// If you don't do this, then if the user
								// presses the same button next time, no
								// property change event will be fired.
								optionPane.setValue(
										JOptionPane.UNINITIALIZED_VALUE);

								// Button presses leave an Integer value; any other value maps to
								// -1 and falls through to simply hiding the dialog.
								int selected = (selectedValue instanceof Integer ? (Integer) selectedValue : -1);

								if (selected == JOptionPane.OK_OPTION) {
									String newReportName = tfName.getText().trim();
									// A blank or all-space name shows a warning and returns
									// without hiding, so the dialog stays open, and the value
									// reset above lets the next OK press fire again.
									if (StringUtils.isEmpty(newReportName)) {
										JOptionPane.showMessageDialog(
												dlgNewReport, "Please add a report name.",
												dlgNewReport.getTitle(),
												JOptionPane.WARNING_MESSAGE);
										tfName.requestFocus();
										return;
									}

									// Index 0 is the placeholder, so only indexes of 1 or more
									// name a real source report.
									AnnotatedReport copyFromReport = cbReports.getSelectedIndex()
											<= 0 ? null : (AnnotatedReport) cbReports.getSelectedItem();
											addNewReport(newReportName, copyFromReport);
								}

								dlgNewReport.setVisible(false);
							}
						}
					});

			dlgNewReport.pack();
			dlgNewReport.setResizable(false);
			dlgNewReport.setLocationRelativeTo(ReportDialog.this);
			// The dialog is modal, so this call blocks until the listener hides it.
			dlgNewReport.setVisible(true);
		}
	}, true);

	/**
	 * Adds a new report to the list.
	 * @param newReportName
	 * @param copyFromReport
	 */
	private void addNewReport(String newReportName,
			AnnotatedReport copyFromReport) {
			// Each new report gets a random UUID as its id, which is what the copy-from menu later
			// uses to tell reports apart.
			Report newReport = new Report(UUID.randomUUID().toString(), newReportName);
			if (copyFromReport == null) {
				newReport.setTemplateName("Seattle");
				newReport.setStyleName("Green");
			} else {
				// The source report is stored before it is copied, so its current in-memory edits
				// are persisted along with the new copy.
				copyFromReport.r.store();
				newReport.copyReport(copyFromReport.r);
			}
			
			// The new report is stored immediately rather than in saveReports, so it survives even
			// if the dialog is cancelled.
			newReport.store();
			
			AnnotatedReport newAnnotatedReport = new AnnotatedReport(newReport);
			reports.add(newAnnotatedReport);
			Collections.sort(reports);
			reportsList.setListData(reports);
			// Selecting the new entry fires the list selection listener, which loads the report
			// into the editor and syncs the combos.
			reportsList.setSelectedValue(newAnnotatedReport, true);
	}
	
	/**
	 * Deletion is only queued: the report leaves the list and goes into `deleted`, and is hidden
	 * in storage when saveReports runs.
	 */
	HoverButton deleteReportButton = new HoverButton("Delete", Images.getImageIcon("cover_page_close_64.png"),
			new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			AnnotatedReport r = (AnnotatedReport) reportsList.getSelectedValue();
			if (r == null) return;
			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
					ApplicationFrame.getInstance(), "Are you sure you want to delete report " + r.r.getName() + "?",
					Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
				deleted.add(r.r);
				reports.remove(r);
				reportsList.setListData(reports);
				// Selects the first remaining entry; any exception from this is ignored.
				try {
				reportsList.setSelectedIndex(0);
				} catch (Exception x) {}
			}
		}
	}, true);

	/**
	 * Renaming changes the Report in memory only, and the untrimmed input is kept as the name; it
	 * is persisted by saveReports.
	 */
	HoverButton renameReportButton = new HoverButton("Rename", Images.getImageIcon("cover_page_config_64.png"),
			new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			AnnotatedReport r = (AnnotatedReport) reportsList.getSelectedValue();
			if (r == null) return;
			String name = (String) JOptionPane.showInputDialog(ReportDialog.this, "Rename report:", Commons.getAppName(),
						JOptionPane.PLAIN_MESSAGE, null, null, r.r.getName());
			// A null result means the input dialog was cancelled; null and all-space names leave
			// the report unchanged.
			if (name == null || name.trim().length() == 0) return;
			r.r.setName(name);
			// The list is resorted after the rename and the renamed entry is reselected, so the
			// editor keeps showing it.
			Collections.sort(reports);
			reportsList.setListData(reports);
			reportsList.setSelectedValue(r, true);
		}
	}, true);
	/**
	 * Needs a topic selected in the editor, since the break goes after the selected cell.
	 */
	HoverButton pageBreakButton = new HoverButton("Page Break", Images.getImageIcon("page_break_64.png"),
			new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			if (editor.selectedCell == null) {
				JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Please select the topic to insert the page break after.",
						Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			} else {
				editor.insertPageBreak();
			}
		}
	}, true);
	HoverButton rmTopicButton = new HoverButton("Remove Topic", Images.getImageIcon("reject_document_64.png"), 
			new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			if (editor.selectedCell == null) {
				JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Please select the topic to remove.",
						Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			} else {
				editor.deleteSelectedCell();
			}
		} 
	}, true);
	/**
	 * Reports are saved first because the list is rebuilt from Report.getReports() afterwards,
	 * which replaces every current entry with a new one.
	 */
	HoverButton topicLibraryButton = new HoverButton("Topic Library", Images.getImageIcon("shapes_64.png"),
			new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			if (!ApplicationFrame.getInstance().canAccessTopicLibrary()) {
				return;
			}
			saveReports();
			int current = reportsList.getSelectedIndex();
			new TopicLibraryDialog(ApplicationFrame.getInstance(), false);
			rebuildReportsList();
			// Restores the previous index after the rebuild; any exception is ignored.
			try { reportsList.setSelectedIndex(current); } catch (Exception ex) {}
			topics.refreshTopics();
			editor.repaint();
		}
	}, true);

	JButton okButton = new JButton("Ok");
	JButton cancelButton = new JButton("Cancel");

	FlowPanel buttonBar = new FlowPanel(FlowLayout.CENTER, 10, 0, new Object[] {
			okButton, cancelButton
	});

	JTitledPanel west = new JTitledPanel("Reports", new BorderLayout());
	JTitledPanel center = new JTitledPanel("Report Editor", new BorderLayout(10, 10));


	JList reportsList = new JList();

	/**
	 * Templates are loaded once, and the template combo shows this same Vector, which the
	 * selection listener also searches by name.
	 */
	Vector<Template> templates = FSTemplateLibrary.templateManager.loadTemplates();
	JComboBox templateChoice = new JComboBox(templates);
	JComboBox styleChoice = new JComboBox();

	/**
	 * Assigned in the constructor; every listener checks it for null before use.
	 */
	JButton customize = null;

	JLabel preview = new JLabel();

	ReportEditor editor = new ReportEditor();
	ReportTopicTree topics = new ReportTopicTree(editor);
	/**
	 * The entries currently shown in the list; rebuildReportsList replaces the whole Vector, and
	 * add or rename resorts it.
	 */
	Vector<AnnotatedReport> reports;
	/**
	 * Reports removed from the list but not yet hidden in storage; saveReports hides them and
	 * empties this Vector.
	 */
	Vector<Report> deleted = new Vector<Report>();
	/**
	 * Document selected in the document library when the dialog opened, possibly null; it is the
	 * key for per-document customizations.
	 */
	private Document currentDoc;


	/**
	 * Wraps a Report for the list: the label is the report's text plus " +" when it has a global
	 * customization and " *" when it has one for currentDoc, so a report with both shows "<text> +
	 * *".
	 */
	private class AnnotatedReport implements Comparable<AnnotatedReport> {
		Report r;

		public AnnotatedReport(Report r) {
			this.r = r;
		}

		public String toString() {
			return String.format("%s%s%s", r.toString(), hasGlobalCustomization() ? " +" : "", hasDocCustomization() ? " *" : "");
		}

		/**
		 * True only when the report uses the custom style and has a customization for currentDoc;
		 * any exception counts as false.
		 */
		private boolean hasDocCustomization() {
			try {
				return TemplateCustomizationDialog.getCustomTemplateName().equals(r.getStyleName())
						&& r.hasDocCustomization(currentDoc);
			} catch (Exception ex) {
				return false;
			}
		}

		/**
		 * True only when the report uses the custom style and its customization stored under the
		 * null document key is non-empty; any exception counts as false.
		 */
		private boolean hasGlobalCustomization() {
			try {
				if (!TemplateCustomizationDialog.getCustomTemplateName().equals(r.getStyleName())) {
					return false;
				}
				String cust = r.getCustomization(r.getTemplateStyle(), null);
				return(cust != null && cust.length() > 0);
			} catch (Exception ex) {
				return false;
			}
		}

		/**
		 * Ordering is taken from Report, and Collections.sort in add and rename depends on it.
		 */
		@Override
		public int compareTo(AnnotatedReport o) {
			return r.compareTo(o.r);
		}
	}

	public ReportDialog(JFrame owner) throws HeadlessException {
		super(owner, "Reports", true);

		customize =	new JButton("Customize...");

		reportsList.setFixedCellWidth(150);
		reportsList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate adjusting events and empty selections, such as the cleared
				// selection left by setListData.
				if (e.getValueIsAdjusting() || reportsList.getSelectedValue() == null) {
					return;
				}
				editor.setReport(((AnnotatedReport) reportsList.getSelectedValue()).r);

				if (editor.getReport() == null) return;

				// The template is matched by its toString against the report's template name; if
				// none matches, the combo keeps its previous template.
				for (Template t : templates) {
					if (t.toString().equals(editor.report.getTemplateName())) {
						templateChoice.setSelectedItem(t);
						break;
					}
				}

				// A new style model is built from the selected template, and the selection is
				// cleared first so that an unknown style name leaves index -1 for the fallback
				// below.
				styleChoice.setModel(new DefaultComboBoxModel((Template) templateChoice.getSelectedItem()));
				styleChoice.setSelectedIndex(-1);
				styleChoice.setSelectedItem(
						((Template) templateChoice.getSelectedItem()).get(editor.report.getStyleName())
				);
				// When the report's style is absent from the template, the first style is chosen,
				// and the style listener then writes that style's name into the report.
				if (styleChoice.getSelectedIndex() == -1) {
					styleChoice.setSelectedIndex(0);
				}
				// The Customize button shows only when the selected template has a style under the
				// custom template name.
				if (customize != null) {
					customize.setVisible(
							((Template) templateChoice.getSelectedItem()
									).get(TemplateCustomizationDialog.getCustomTemplateName()) != null);
				}
				preview.setIcon(
						((Style) styleChoice.getSelectedItem()).getPreview());
			}
		});

		templateChoice.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// This also runs before any report is selected, so the report is null-checked.
					// The style lookup just below is null-checked as well and falls back to index 0.
					if (editor.report != null) {
						editor.report.setTemplateName(
								templateChoice.getSelectedItem().toString());
					}
					styleChoice.setModel(new DefaultComboBoxModel((Template) templateChoice.getSelectedItem()));
					styleChoice.setSelectedIndex(-1);
					styleChoice.setSelectedItem(editor.report == null ? null :
							((Template) templateChoice.getSelectedItem()).get(editor.report.getStyleName())
					);
					if (styleChoice.getSelectedIndex() == -1) {
						styleChoice.setSelectedIndex(0);
					}
					if (customize != null) {
						customize.setVisible(
								((Template) templateChoice.getSelectedItem()
										).get(TemplateCustomizationDialog.getCustomTemplateName()) != null);
					}
					preview.setIcon(
							((Style) styleChoice.getSelectedItem()).getPreview());
					// Repaints the list so that the " +" and " *" markers reflect the new
					// template.
					reportsList.repaint();
				}
			}
		});

		styleChoice.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Ignores the -1 clearing done before each style reselect, so only a real style
				// choice is written to the report.
				if (e.getStateChange() == ItemEvent.SELECTED && styleChoice.getSelectedIndex() != -1) {
					if (editor.report != null) {
						editor.report.setStyleName(
								styleChoice.getSelectedItem().toString());
					}
					if (customize != null) {
						customize.setVisible(
								((Template) templateChoice.getSelectedItem()
										).get(TemplateCustomizationDialog.getCustomTemplateName()) != null);
						// The button reads "Customize..." when the custom style is selected and
						// "Make Custom..." for any other style.
						customize.setText(
								styleChoice.getSelectedItem().toString().equals(
										TemplateCustomizationDialog.getCustomTemplateName())
										? "Customize..."
												: "Make Custom..."
						);
					}

					preview.setIcon(
							((Style) styleChoice.getSelectedItem()).getPreview());
					reportsList.repaint();
				}
			}
		});

		if (customize != null) {
			customize.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The popup opens only once a report is loaded into the editor.
					if (getReport() != null) {
						showCustomizePopup();
					}
				}
			});
		}

		// Saves, then hands the selected report to the print preview; any exception, including one
		// from an empty selection, is ignored, and the dialog is disposed in every case.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveReports();
				try {
					AnnotatedReport selectedReport = (AnnotatedReport) reportsList.getSelectedValue();
					ApplicationFrame.getPrintPreviewEditor().refreshCombos(selectedReport.r);
					ApplicationFrame.getPrintPreviewEditor().rebuildPreview();
				} catch (Exception ex) {
				} finally {
					dispose();
				}
			}
		});

		// Cancel never calls saveReports, so queued deletions are not hidden and edits are not
		// stored here; only the print preview is refreshed.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ApplicationFrame.getPrintPreviewEditor().refreshCombos();
					ApplicationFrame.getPrintPreviewEditor().rebuildPreview();
				} catch (Exception ex) {
				} finally {
					dispose();
				}
			}
		});

		JLabel helpLabel = new JLabel(PrintStrings.getString("report.editor.instructions"));
		helpLabel.setFont(ApplicationFrame.getInstance().getFont().deriveFont(Font.PLAIN));

		JInsetPanel top = new BorderPanel(5, 5, new Component[] {
				new LeftSidePanel(
						SwingConstants.LEFT, new Object[] {
								helpLabel,
								new BottomPanel(FlowLayout.LEFT, 10, new Object[] {
										new MatrixPanel(2, 2, 10, 2, new Object[] {
												"Template:", templateChoice,
												"Style:", styleChoice
										}
										), customize
								})
						}),
						null, null, null,
						preview
		});

		JInsetPanel toolbar = new BorderPanel(new Component[] {
				null,
				null,
				new BottomPanel(FlowLayout.LEFT, 25, new Object[] {
						createReportButton, deleteReportButton,
						renameReportButton, pageBreakButton, rmTopicButton
				}),
				null,
				new BottomPanel(FlowLayout.RIGHT, 25, new Object[] {
						topicLibraryButton
				})
		});
		toolbar.setBackground(JTitledPanel.lighterBlue);
		toolbar.setBorder(BorderFactory.createEtchedBorder());
		toolbar.setInsets(10, 10, 10, 10);

		JScrollPane listscroll = new JScrollPane(reportsList);
		west.add(listscroll, BorderLayout.CENTER);
		west.add(new JLabel(PrintStrings.getString("report.list.footnote")), BorderLayout.SOUTH);
		center.add(top, BorderLayout.NORTH);

		JScrollPane scrollPaneTopics = new JScrollPane(topics, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The topic tree's scroll pane takes its preferred size from the tree itself.
		scrollPaneTopics.setPreferredSize(topics.getPreferredContainerSize());

		BorderPanel editPanel = new BorderPanel(10, new Component[] {
				new JScrollPane(editor, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
				null,
				scrollPaneTopics
		});
		editPanel.setPreferredSize(new Dimension(600, 400));
		center.add(editPanel, BorderLayout.CENTER);
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		west.setInset(10);
		center.setInset(10);

		JInsetPanel main = new BorderPanel(10, 10, new Component[] {
				center, null, west, buttonBar
		});

		main.setInsets(10);
		main.setBackground(Color.white);
		main.add(center, BorderLayout.CENTER);
		main.add(west, BorderLayout.WEST);
		main.add(buttonBar, BorderLayout.SOUTH);

		getContentPane().setBackground(Color.white);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(toolbar, BorderLayout.NORTH);

		// The document is read before the list is built, because the list labels' markers depend
		// on currentDoc.
		currentDoc = ApplicationFrame.getDocumentLibrary().getSelectedDocument();
		rebuildReportsList();

		try {
			// Restores the index that saveReports last stored; any failure leaves the list without
			// a selection.
			int current = Preferences.getInt("preview.report", 0);
			reportsList.setSelectedIndex(current);
		} catch (Exception ex) {} // don't care

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		pack();

		// The usable screen area excludes the insets. For example, with a 1080-pixel screen and a
		// 40-pixel bottom inset, a 1200-pixel-tall dialog shrinks to 1040 and is placed at y equal
		// to the top inset.
		Dimension screen = owner.getToolkit().getScreenSize();
		Insets screenIn = owner.getToolkit().getScreenInsets(owner.getGraphicsConfiguration());
		screen.height -= screenIn.top + screenIn.bottom;
		screen.width -= screenIn.left + screenIn.right;
		if (getHeight() > screen.height) {
			setSize(getWidth(), screen.height);
		}

		setLocation(
				(screen.width - getWidth()) / 2 + screenIn.left,
				(screen.height - getHeight()) / 2 + screenIn.top
		);

		// The dialog is modal, so the constructor returns only after it closes.
		setVisible(true);
	}

	/**
	 * Entries keep the order returned by Report.getReports(), and setListData clears the current
	 * selection.
	 */
	private void rebuildReportsList() {
		Vector<Report> availableReports = Report.getReports();
		reports = new Vector<AnnotatedReport>(availableReports.size());
		for (Report r : availableReports) {
			reports.add(new AnnotatedReport(r));
		}
		reportsList.setListData(reports);
	}

	/**
	 * Builds the customization menu for the selected style: per-document and global editing,
	 * copying a document customization to global, clearing either level, and copying from another
	 * report.
	 */
	private void showCustomizePopup() {
		final JPopupMenu popup = new JPopupMenu();
		final Style style = (Style) styleChoice.getSelectedItem();
		boolean isCurrentlyCustom = style.getName().equals(TemplateCustomizationDialog.getCustomTemplateName());
		// isDocCustomized holds only when the selected style is the custom one and the report has
		// a customization for currentDoc.
		final boolean isDocCustomized = editor.report.hasDocCustomization(style, currentDoc) && isCurrentlyCustom;
		if (currentDoc != null) {
			popup.add(new JMenuItem(new AbstractAction(PrintStrings.getString("customize.for.current.scout")) {
				public void actionPerformed(ActionEvent e) {
					showTemplateCustomizationDialog(style, currentDoc);
				}
			}));
		}
		JMenuItem customizeGlobal = new JMenuItem(new AbstractAction(PrintStrings.getString("customize.for.all.scouts")) {
			public void actionPerformed(ActionEvent e) {
				showTemplateCustomizationDialog(style, null);
			}
		});
		// Editing the global customization is disabled while a document-specific customization
		// exists for the open document.
		customizeGlobal.setEnabled(currentDoc == null || (!isDocCustomized));
		popup.add(customizeGlobal);
		popup.addSeparator();
		JMenuItem item = new JMenuItem(new AbstractAction(PrintStrings.getString("apply.to.all.scouts")) {
			public void actionPerformed(ActionEvent e) {
				if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(
					ReportDialog.this,
					PrintStrings.getString("confirm.apply.to.all.scouts"),
					PrintStrings.getString("apply.customization.to.all.scouts"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE)) {
					// Copies this document's customization into the global slot (null document
					// key), leaving the document's own value in place.
					editor.report.putCustomization(style, null, editor.report.getCustomization(style, currentDoc));
					reportsList.repaint();
				}
			}
		});
		item.setEnabled(isDocCustomized);
		popup.add(item);
		popup.addSeparator();
		item = new JMenuItem(new AbstractAction(PrintStrings.getString("remove.scout.specific.customizations")) {
			public void actionPerformed(ActionEvent e) {
				if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(ReportDialog.this,
					PrintStrings.getString("confirm.use.global.customization"), PrintStrings.getString("remove.scout.specific.customizations"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
					// Clearing writes an empty string under currentDoc rather than removing the
					// entry; hasDocCustomization then decides what the list marker shows.
					editor.report.putCustomization(style, currentDoc, StringUtils.EMPTY);
					reportsList.repaint();
				}
			}
		});
		item.setEnabled(isDocCustomized);
		popup.add(item);
		item = new JMenuItem(new AbstractAction(PrintStrings.getString("remove.global.customizations")) {
			public void actionPerformed(ActionEvent e) {
				if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(ReportDialog.this,
					PrintStrings.getString("confirm.remove.global.customization"), PrintStrings.getString("remove.global.customizations"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
					editor.report.putCustomization(style, null, StringUtils.EMPTY);
					reportsList.repaint();
				}
			}
		});
		// Enabled only for the custom style when a global value exists; an empty string still
		// counts as present here.
		item.setEnabled(editor.report.getCustomization(style, null) != null && isCurrentlyCustom);
		popup.add(item);

		// offer to copy customizations from any other report
		if (isCurrentlyCustom) {
			JMenu copyFrom = new JMenu(PrintStrings.getString("copy.from.report"));
			for (final AnnotatedReport other : reports) {
				final String otherCust = other.r.getCustomization(style, currentDoc);
				final boolean otherIsDC = other.r.hasDocCustomization(style, currentDoc);
				// A source must hold a non-empty customization for this style and document and
				// have a different UUID, so the report being edited never lists itself.
				if (otherCust != null && otherCust.length() > 0 && !other.r.getUuid().equals(editor.report.getUuid())) {
					copyFrom.add(new JMenuItem(new AbstractAction(other.toString()) {
						public void actionPerformed(ActionEvent ae) {
							String confirmation = null;
							// A document-specific source value goes to this report's currentDoc
							// slot; otherwise it goes to the global slot, and the user may first
							// clear this report's document-specific value.
							if (otherIsDC) {
								editor.report.putCustomization(style, currentDoc, otherCust);
								confirmation = PrintStrings.getString("per.scout.customization.copied");
							} else { // if doc-specific customized values are filled, offer to clear them
										if (isDocCustomized
											&& JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ReportDialog.this,
													PrintStrings.getString("check.remove.customizations.on.copy"),
													PrintStrings.getString("copy.customizations"),
													JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
											editor.report.putCustomization(style, currentDoc, StringUtils.EMPTY);
										}
										editor.report.putCustomization(style, null, otherCust);
										confirmation = PrintStrings.getString("global.customization.copied");
							}
							reportsList.repaint();
							// {0} in the message receives the source report's name and {1} the
							// edited report's name.
							confirmation = MessageFormat.format(confirmation, other.r.getName(), editor.report.getName());
							JOptionPane.showMessageDialog(ReportDialog.this, confirmation,
									PrintStrings.getString("copy.customizations"),
									JOptionPane.INFORMATION_MESSAGE);
						}
					}));
				}
			}
			// The submenu and its separator are added only when at least one other report
			// qualifies.
			if (copyFrom.getMenuComponentCount() > 0) {
				popup.addSeparator();
				popup.add(copyFrom);
			}
		}
		popup.show(customize, 10, customize.getHeight());
	}

	/**
	 * Drops modality while TemplateCustomizationDialog is constructed and restores it in finally;
	 * the style combo is then resynced to editor.report's style name.
	 */
	private void showTemplateCustomizationDialog(final Style style, final Document doc) {
		setModal(false);
		try {
			new TemplateCustomizationDialog(ApplicationFrame.getInstance(), this, style, editor.report, doc);
			styleChoice.setSelectedItem(
					((Template) templateChoice.getSelectedItem()).get(editor.report.getStyleName())
			);
		} finally {
			setModal(true);
			// A modal setVisible(true) blocks, so the dialog is reshown later on the event thread
			// rather than inside this method.
			if (!isVisible()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setVisible(true);
					}
				});
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				reportsList.repaint();
			}
		});
	}

	/**
	 * Stores every listed report, hides the queued deletions and empties the queue, saves the
	 * selected index under "preview.report" for the next open, and rebuilds the application topic
	 * tree. The saved value is a list index, not a report id, so it may point to another report
	 * once the order changes.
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
	 * Returns null until a report has been selected into the editor.
	 */
	public Report getReport() {
		return editor.report;
	}
}
