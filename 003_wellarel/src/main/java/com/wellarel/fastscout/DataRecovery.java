/*
 * Runs a four-page Swing wizard that restores data from a backup file into the live data held in
 * Data.data. The pages run in order: pick a .bak file, pick a document from that backup, pick
 * topics (or a whole copy), then confirm. They pass state to each other only through the outer
 * fields, such as backupFile, backupData, document, currentVersion, undelete, topics, importAll
 * and importCopy, so each page relies on what earlier pages stored. The confirm page stores one of
 * three Runnables in action, and that Runnable runs only when the wizard ends with Done. Each
 * restore copies subtrees and also copies in any backup queries that the copied strings reference.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeVisitor;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.Wizard;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.documents.DocumentLibrary;
import com.wellarel.fastscout.documents.DocumentManager;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance serves a single wizard run, and its fields carry choices from page to page.
 */
public class DataRecovery
{
	private Wizard wizard;
	/**
	 * Set by the file list's selection listener; it is null while nothing is selected, and the
	 * file page's confirmNext blocks Next in that state.
	 */
	private File backupFile;
	/**
	 * Parsed from backupFile when the document page is shown, and parsed again only when a
	 * different file has been chosen.
	 */
	private DataTree backupData;
	/**
	 * The document subtree chosen in the backup; it becomes null when the library selection is
	 * cleared.
	 */
	private DataTree document;
	/**
	 * The document with the same name under "documents" in the live data, or null when the live
	 * data has none.
	 */
	private DataTree currentVersion;
	/**
	 * Set in the topics page's isIncluded when the live document exists but carries hide=true; it
	 * makes the confirm page choose undeleteAction.
	 */
	private boolean undelete;
	/**
	 * A null value means whole-document handling on the confirm page; otherwise it holds the
	 * Elements chosen on the topics page.
	 */
	private ArrayList<Element> topics;
	/**
	 * True when every list entry was selected; restoreDocumentAction then overwrites the existing
	 * document of that name instead of creating a new one.
	 */
	private boolean importAll;
	private boolean importCopy;

	/**
	 * Chosen by the confirm page each time it is shown, and run only if the wizard finishes with
	 * Done.
	 */
	private Runnable action;

	/**
	 * Title edited on the confirm page; if it trims to empty, the restored document keeps the
	 * backup's "scout" value.
	 */
	private JTextField documentName = new JTextField(20);

	private DateFormat lastModFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	/**
	 * A topic-list entry that pairs a backup node with its display label; the list sorts entries
	 * by label.
	 */
	private class Element implements Comparable<Element>
	{
		private DataTree node;
		private String name;

		Element(DataTree node, String name)
		{
			this.node = node;
			this.name = name;
		}

		public DataTree getNode()
		{
			return node;
		}

		public void setNode(DataTree node)
		{
			this.node = node;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public int compareTo(Element o)
		{
			// Plain String ordering, which is case-sensitive, so "Zone" sorts before "arm".
			return name.compareTo(o.name);
		}

		@Override
		public String toString()
		{
			// HTML label that shows the node's own timestamp, formatted in short date/time style,
			// after the name.
			return "<html>" + name + "  <span style='font-weight:normal'>(" + lastModFormat.format(new Date(node.getTimestamp())) + ")";
		}
	}

//	--------------------
//	start restore actions
//	--------------------

	private final Runnable undeleteAction = new Runnable()
	{
		public void run()
		{
			// Only clears the hidden flag on the live document; nothing is copied from the backup.
			currentVersion.put("hide", false);
		}
	};

	private final Runnable restoreDocumentAction = new Runnable()
	{
		public void run()
		{
			DataTree newDoc;
			// importAll means the user selected every topic, so the live document with this name
			// is overwritten; otherwise a fresh document receives the backup data.
			if (importAll)
			{
				newDoc = Commons.getInstance(DocumentManager.class).getDocument(document.getName()).getData();
			}
			else
			{
				newDoc = Commons.getInstance(DocumentManager.class).newDocument().getData();
			}
			newDoc.copyFrom(document);
			// Every copied node is marked for archiving and stamped with the current time, so the
			// restored data is treated as newly modified.
			newDoc.markAllToArchive(true);
			newDoc.markAllToTimestamp(System.currentTimeMillis());

			String newName = documentName.getText().trim();
			// A blank title such as "   " trims to "", so the name from the backup stays.
			if (newName.length() > 0) newDoc.put("scout", newName);

			restoreQueries(newDoc);
		}
	};

	/**
	 * Walks every string value under topic and looks for query references written as sql="id"
	 * followed by a quote or a $. Each referenced id that exists in the backup's "query" tree is
	 * copied into the live "query" tree under the same id. Example: the value sql="a1b2-c3d4"
	 * yields qid "a1b2-c3d4", and sql="ff0$x" yields "ff0". Ids that are absent from the backup
	 * are skipped, and the visited strings are returned unchanged.
	 */
	private void restoreQueries(DataTree topic)
	{
		final Pattern queryIdPattern = Pattern.compile("sql=\"([0-9a-fA-F-]+)[\"\\$]");
		final DataTree backupQueries = backupData.getDataTree("query");
		final DataTree currentQueries = Data.data.getDataTree("query");
		new DataTreeVisitor()
		{
			@Override
			protected String visitString(String value, String name)
			{
				Matcher matcher = queryIdPattern.matcher(value);
				while (matcher.find())
				{
					String qid = matcher.group(1);
					if (qid != null)
					{
						if (backupQueries.getDataTree(qid) != null)
						{
							DataTree target = currentQueries.putDataTree(qid);
							target.copyFrom(backupQueries.getDataTree(qid));
							target.markAllToArchive(true);
							target.markAllToTimestamp(System.currentTimeMillis());
						}
					}
				}
				return value;
			}
		}
		.walk(topic);
	}

	private final Runnable restoreTopicsAction = new Runnable()
	{
		public void run()
		{
			// Each selected Element is either a topic node directly under the document or a child
			// node of such a topic.
			for (Element e : topics)
			{
				DataTree node = e.getNode();

				DataTree parent = null;
				DataTree dest = currentVersion;
				DataTree backupTopics = backupData.getDataTree("topics");
				DataTree currentTopics = Data.data.getDataTree("topics");
				// A top-level topic node has the same name as its definition in the backup's
				// "topics" tree; a child node has no definition of its own, so its parent's name
				// is used instead.
				DataTree backupTopic = backupTopics.getDataTree(node.getName());
				if (backupTopic == null)
				{
					parent = node.getParent();
					backupTopic = backupTopics.getDataTree(parent.getName());
				}
				assert backupTopic != null;

				DataTree currentTopic = currentTopics.getDataTree(backupTopic.getName());
				// The topic definition is copied into the live data only if it is missing there,
				// together with the queries its "defaults" reference; an existing definition is
				// left as is, apart from being made visible.
				if (currentTopic == null)
				{
					currentTopic = currentTopics.putDataTree(backupTopic.getName());
					currentTopic.copyFrom(backupTopic);
					currentTopic.markAllToArchive(true);
					currentTopic.markAllToTimestamp(System.currentTimeMillis());
					restoreQueries(currentTopic.getDataTree("defaults"));
				}
				else
				{
					// The default "yes" means a definition with no visible key is left untouched.
					if ("no".equals(currentTopic.getString("visible", "yes"))) currentTopic.put("visible", "yes");
				}

				// if we need to add this node to the parent
				if (parent != null)
				{
					//find the parent
					dest = currentVersion.getDataTree(parent.getName());
					assert dest != null: "Shouldn't offer option to copy child node if parent absent from destination";
				}

				DataTree copy = dest.putDataTree(node.getName());
				copy.copyFrom(node);
				copy.markAllToArchive(true);
				copy.markAllToTimestamp(System.currentTimeMillis());

				// Also brings in the backup queries that the copied node references.
				restoreQueries(copy);
			}
		}
	};

//	--------------------
//	end restore actions
//	--------------------

	private final Wizard.Page selectFileStep = new Wizard.Page(new LeftSideLayout(), "Select Backup to Import From")
	{
		// The files array and the list rows share indices, so refreshList sorts the array and
		// rebuilds the rows together.
		JList fileList = new JList();
		File[] files;

		// Floats, so that size divisions keep their fraction for the KB/MB labels.
		static final float KILOBYTE = 1024;
		static final float MEGABYTE = 1024 * 1024;

		private final Comparator<File> dateSort = new Comparator<File>()
		{
			public int compare(File o1, File o2)
			{
				// Negated so that the newest backup comes first.
				return -Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
			}
		};

		private final Comparator<File> sizeSort = new Comparator<File>()
		{
			public int compare(File o1, File o2)
			{
				// Negated so that the largest backup comes first.
				return -Long.valueOf(o1.length()).compareTo(o2.length());
			}
		};

		{
			// Runs once when the page is built, so the file set is fixed for the life of this
			// wizard.
			File backupDir = ApplicationFrame.getInstance().getBackupLocationFile();

			files = backupDir.listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					// Case-insensitive match: the name must end in .bak and start with the current
					// data file's name.
					return (name.toLowerCase().endsWith(".bak")) && (name.toLowerCase().startsWith(Data.getFileName().toLowerCase()));
				}
			});

			fileList.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					int index = fileList.getSelectedIndex();
					if (index != -1)
					{
						backupFile = files[index];
						// The third flag tracks whether Next is allowed, matching confirmNext.
						setButtonStates(true, false, true, false);
					}
					else
					{
						backupFile = null;
						setButtonStates(true, false, false, false);
					}
				}
			});
			fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			JRadioButton dateButton = new JRadioButton(new AbstractAction("backup Date")
			{
				public void actionPerformed(ActionEvent e)
				{
					refreshList(dateSort);
				}
			});
			JRadioButton sizeButton = new JRadioButton(new AbstractAction("backup Size")
			{
				public void actionPerformed(ActionEvent e)
				{
					refreshList(sizeSort);
				}
			});

			ButtonGroup group = new ButtonGroup();
			group.add(dateButton);
			group.add(sizeButton);
			// Date is preselected to match the date sort that notifyPageShown applies.
			group.setSelected(dateButton.getModel(), true);

			add("Select file to restore:");
			JPanel contentPanel = new JPanel(new MatrixLayout(1, 2, 20, 0));
			contentPanel.setBackground(Colors.light);
			JScrollPane listScroll = new JScrollPane(fileList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			listScroll.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			listScroll.setPreferredSize(new Dimension(300, 400));
			contentPanel.add(listScroll);

			JPanel sortPanel = new LeftSidePanel(new Object[]{"Sort by:", dateButton, sizeButton});
			sortPanel.setPreferredSize(new Dimension(175, 400));
			contentPanel.add(sortPanel);
			add(contentPanel);
		}

		@Override
		protected void notifyPageShown(Wizard wizard)
		{
			ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			refreshList(dateSort);
			setButtonStates(true, false, backupFile != null, false);
			ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		// Remembers the selected File, sorts files in place, rebuilds every label, and then
		// selects that same File at its new index. Sizes of 1 MB or more are shown in MB, smaller
		// ones in KB, to three significant digits: 1572864 bytes gives 1.5 MB, shown as "1.50MB",
		// and 512000 bytes gives 500 KB, shown as "500KB".
		void refreshList(Comparator<File> sort)
		{
			DateFormat df = DateFormat.getDateTimeInstance();
			Vector<String> fileInfos = new Vector<String>(files.length);
			int selectedIndex = -1;
			File selected = null;
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (fileList.getSelectedIndex() != -1) selected = files[fileList.getSelectedIndex()];
			Arrays.sort(files, sort);
			for (int i = 0; i < files.length; i++)
			{
				File f = files[i];
				StringBuilder sb = new StringBuilder();
				sb.append(df.format(new Date(f.lastModified())));
				sb.append(" (");
				long size = f.length();
				if ((size / MEGABYTE) >= 1f)
				{
					sb.append(String.format("%.3gMB", size / MEGABYTE));
				}
				else
				{
					sb.append(String.format("%.3gKB", size / KILOBYTE));
				}
				sb.append(")");

				fileInfos.add(sb.toString());

				// An identity check works here because sorting only reorders the same File
				// objects.
				if (f == selected) selectedIndex = i;
			}
			fileList.setListData(fileInfos);
			// If nothing was selected before, selectedIndex stays -1 and the list shows no
			// selection.
			fileList.setSelectedIndex(selectedIndex);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		@Override
		protected boolean confirmNext()
		{
			return fileList.getSelectedIndex() != -1;
		}
	};

	/**
	 * Shows the documents in the chosen backup through the injected DocumentLibrary and stores the
	 * user's pick in document.
	 */
	private final Wizard.Page selectDocumentStep =
			new Wizard.Page(new LeftSideLayout(), "Select " + Commons.getConfigValue("Document") + " to Import From")
			{
				DocumentLibrary library = (DocumentLibrary) ApplicationFrame.getInjector().getInstance(DocumentLibrary.class);

				// The file whose data the library currently shows, so returning to this page with
				// the same file skips parsing it again.
				File curFile = null;

				{
					library.setPreferredSize(new Dimension(500, 400));
					library.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
					add(library);
					library.addItemListener(new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{
							document = library.getSelectedDocumentData();
							setButtonStates(true, true, document != null, false);
						}
					});
				}

				@Override
				protected boolean confirmNext()
				{
					return document != null;
				}

				@Override
				protected void notifyPageShown(Wizard wizard)
				{
					// backupFile is non-null here because the file page's confirmNext requires a
					// selection.
					if (!backupFile.equals(curFile))
					{
						try
						{
							backupData = DataTree.read(backupFile);
						}
						catch (Exception e)
						{
							JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "<html>" + e.getClass().getName() + "<br>" + e.getMessage(), Data.product.getName(),
									JOptionPane.ERROR_MESSAGE);
							UnhandledExceptionHandler handler =
									new UnhandledExceptionHandler();
							handler.uncaughtException(e);
							// After a read failure the wizard returns to file selection, and the
							// upgrade and setData below are skipped.
							wizard.showPage(selectFileStep);
							return;
						}
						// The backup is passed through Data.upgradeDataVersion before the library
						// displays it.
						Data.upgradeDataVersion(backupData, false, false);

						library.setData(backupData, true);
						// Set only after a successful read, so a file that failed to read is read
						// again on the next visit.
						curFile = backupFile;

					}

					setButtonStates(true, true, document != null, false);
				}
			};

	/**
	 * Outer fields created in the topics page's initializer; setImportAsCopy uses them, so they
	 * must exist before that initializer calls it.
	 */
	private JButton selectAll;
	private JButton selectNone;

	/**
	 * Lets the user import a whole copy or chosen topics. isIncluded leaves this page out when the
	 * live document is missing or hidden, and those cases go straight to the confirm page.
	 */
	private final Wizard.Page selectTopicsStep = new Wizard.Page(new LeftSideLayout(0, 10, true), "Select Topics to Import")
	{
		JList list = new JList();
		JRadioButton importAsCopy = new JRadioButton("Import Copy of entire " + Commons.getConfigValue("Document"));
		JRadioButton importSelectedTopics = new JRadioButton("Import the following Topics:");

		{
			list.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					setButtonStates(true, true, confirmNext(), false);
				}
			});
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			ButtonGroup group = new ButtonGroup();
			group.add(importAsCopy);
			group.add(importSelectedTopics);
			importAsCopy.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setImportAsCopy(true);
					setButtonStates(true, true, confirmNext(), false);
				}
			});
			importSelectedTopics.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setImportAsCopy(false);
					setButtonStates(true, true, confirmNext(), false);
				}
			});
			add(new TopPanel(0, 10, new Object[]{importAsCopy, importSelectedTopics}));
			JScrollPane listScroll = new JScrollPane(list);
			listScroll.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

			JPanel listPanel = new JPanel(new MatrixLayout(1, 2, 10, 0));
			selectAll = new JButton(new AbstractAction("Select All")
			{
				public void actionPerformed(ActionEvent e)
				{
					list.addSelectionInterval(0, list.getModel().getSize() - 1);
				}
			});
			selectNone = new JButton(new AbstractAction("Select None")
			{
				public void actionPerformed(ActionEvent e)
				{
					list.clearSelection();
				}
			});


			JPanel buttonPanel = new LeftSidePanel(0, 10, new Object[]{selectAll, selectNone});
			listPanel.setBackground(Colors.light);
			listPanel.setPreferredSize(new Dimension(500, 400));
			listPanel.add(listScroll);
			listPanel.add(buttonPanel);
			add(listPanel);
			importAsCopy.setSelected(true);
			setImportAsCopy(true);
		}

		private void setImportAsCopy(boolean b)
		{
			// Copy mode disables the topic list and its selection buttons; the earlier list
			// selection is kept, not cleared.
			importCopy = b;
			list.setEnabled(!b);
			selectAll.setEnabled(!b);
			selectNone.setEnabled(!b);
		}

		@Override
		protected boolean confirmNext()
		{
			// Because && binds tighter than ||, Next is allowed for a selected real Element (not a
			// placeholder String), for undelete, for a missing live document, or in copy mode.
			return (list.getSelectedIndex() != -1) && !(list.getSelectedValue() instanceof String) ||
					undelete ||
					currentVersion == null ||
					importCopy;
		}

		@Override
		protected void notifyPageShown(Wizard wizard)
		{
			list.removeAll();
			DataTree documents = Data.data.getDataTree("documents");
			// Recomputed each time the page is shown, because a different document may have been
			// chosen since the last visit.
			currentVersion = documents.getDataTree(document.getName());
			if (currentVersion == null)
			{
				list.setListData(new String[]{"(all)"});
				return;
			}
			else
			{
				// put all topics into the list
				Vector<Element> elements = new Vector<Element>();

				for (Object t : backupData.getDataTree("topics"))
				{
					if (t instanceof DataTree)
					{
						DataTree topic = (DataTree) t;
						// Only visible topic definitions that also have a node in the chosen
						// backup document are listed.
						if ("yes".equals(topic.getString("visible", "yes")))
						{
							DataTree node = document.getDataTree(topic.getName());
							if (node != null)
							{
								// The label is category, then configuration name, for example
								// "Hitting - Power".
								String name = topic.getString("category") + " - " + topic.getDataTree("configuration").getString("name");
								DataTree curNode = currentVersion.getDataTree(topic.getName());
								// For a topic already present in the live document, each child
								// node is listed on its own line, for example "Hitting - Power -
								// a". The whole topic is then labelled "Hitting - Power
								// (complete)" if it has children.
								if (curNode != null)
								{
									// topic already exists in the current working document

									boolean hasChildren = false;
									for (Object c : node)
									{
										if (c instanceof DataTree)
										{
											DataTree child = (DataTree) c;
											elements.add(new Element(child, name + " - " + child.getName()));
											hasChildren = true;
										}
									}
									if (hasChildren)
									{
										// add item to indicate hierarchy can be imported (but only if there's children)
										name += " (complete)";
									}
								}
								elements.add(new Element(node, name));
							}
						}
					}
				}

				if (elements.size() == 0)
				{
					list.setListData(new String[]{"(this document is empty)"});
				}
				else
				{
					Collections.sort(elements);
					list.setListData(elements);
				}

				// select any topics indicated by the previous selection
				if (topics != null)
				{
					for (Element old : topics)
					{
						for (int i = 0; i < elements.size(); i++)
						{
							Element cur = elements.get(i);
							if (old.getNode() == cur.getNode())
							{
								list.addSelectionInterval(i, i);
								break;
							}
						}
					}
				}
			}
			setButtonStates(true, true, confirmNext(), false);
		}

		@Override
		protected boolean isIncluded()
		{
			// The flags are reset on each evaluation so that a choice from an earlier pass does
			// not carry over.
			undelete = false;
			importAll = false;
			currentVersion = Data.data.getDataTree("documents").getDataTree(document.getName());

			if (currentVersion != null)
			{
				// getBoolean returns a Boolean that may be null, hence the null check before
				// unboxing.
				Boolean hidden = currentVersion.getBoolean("hide", false);
				if ((hidden != null) && hidden)
				{
					undelete = true;
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				// A missing live document means a whole-document restore, so any earlier topic
				// choice and copy mode are dropped.
				topics = null;
				importCopy = false;
				return false;
			}
		}

		@Override
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
		{
			// On cancel, topics keeps whatever it held before.
			if (wizardCancelled) return;

			// With nothing selected, as can happen in copy mode, topics is null and the confirm
			// page relies on importCopy.
			if (list.getSelectedIndex() == -1)
			{
				topics = null;
				return;
			}

			Object[] selection = list.getSelectedValues();
			if (selection[0] instanceof String)
			{
				// selected option to import entire doc
				topics = null;
			}
			else
			{
				if (importAsCopy.isSelected())
				{
					// selected option to import entire doc
					topics = null;
				}
				else
				{
					// selected specific topics to be imported
					importAll = selection.length == list.getModel().getSize();

					topics = new ArrayList<Element>(selection.length);
					for (int i = 0; i < selection.length; i++)
					{
						topics.add((Element) selection[i]);
					}
				}
			}
		}
	};

	/**
	 * Rebuilds its content on each visit and picks the action in priority order: undelete, then
	 * whole document (copy or missing), then full replacement, then the chosen topics.
	 */
	private final Wizard.Page confirmRestoreStep = new Wizard.Page(new LeftSideLayout(0, 10), "Confirm")
	{
		@Override
		protected void notifyPageShown(Wizard wizard)
		{
			removeAll();
			JLabel lbl;

			StringBuilder msg = new StringBuilder();

			String documentType = Commons.getConfigValue("Document");

			msg.append("<html>You have selected ").append(documentType).append(" <b>");
			// The team is optional and shown as empty when absent; scout has no default.
			msg.append(document.getString("scout")).append(" - ").append(document.getString("team", "")).append("</b>");
			msg.append(" from the backup dated ");
			msg.append(DateFormat.getDateTimeInstance().format(new Date(backupFile.lastModified()))).append(".</html>\n");

			lbl = new JLabel(msg.toString());
			lbl.setFont(lbl.getFont().deriveFont(Font.PLAIN));
			add(lbl);

			msg.setLength(0);

			if (undelete)
			{
				lbl = new JLabel("<html>This " + documentType + " was deleted, but is still present in the current working file. " +
						"The deleted version will now be restored. " +
						"You may then re-run <b>Import from Backup</b> to import specific topics from your backup if it is still necessary.</html>");
				lbl.setFont(lbl.getFont().deriveFont(Font.PLAIN));
				add(lbl);
				action = undeleteAction;
			}
			else if (topics == null)
			{
				String importMsg;
				// The proposed title gets a " (Copy)" or " (Restored)" suffix, and the user can
				// edit it before Done.
				if (importCopy)
				{
					importMsg = "<html>A <b>new copy</b> of the selected " + documentType + " will be imported.  Please review the " + documentType + " title before continuing.";
					documentName.setText(document.getString("scout") + " (Copy)");
				}
				else
				{
					importMsg = "<html>This " + documentType + " is missing from the current working file. It will now be imported.";
					documentName.setText(document.getString("scout") + " (Restored)");
				}
				lbl = new JLabel(importMsg);
				lbl.setFont(lbl.getFont().deriveFont(Font.PLAIN));
				add(lbl);
				add(new FlowPanel(0, 10, 0, new Object[]{documentType + " Title:", documentName}));

				action = restoreDocumentAction;
			}
			else if (importAll)
			{
				add(new JLabel("The entire " + documentType + " will be imported from the backup, replacing the current version."));
				// An empty title makes restoreDocumentAction keep the backup's name when it
				// replaces the current version.
				documentName.setText("");
				action = restoreDocumentAction;
			}
			else
			{
				lbl = new JLabel("You selected the following topics to be imported from the backup:");
				lbl.setFont(lbl.getFont().deriveFont(Font.PLAIN));
				add(lbl);
				for (Element e : topics)
				{
					// One topic label per line, shown in a read-only text area.
					msg.append(e.getName()).append("\n");
				}
				JTextArea topicList = new JTextArea(msg.toString());
				topicList.setBackground(Colors.light);
				topicList.setEditable(false);
				JComponent topicPanel = new JScrollPane(topicList);
				topicPanel.setPreferredSize(new Dimension(450, 300));
				topicPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				topicPanel = new FlowPanel(0, 10, 0, new Object[]{20, topicPanel});
				add(topicPanel);
				action = restoreTopicsAction;
			}

			lbl = new JLabel("<html>Click <b>Done</b> to proceed.</html>");
			lbl.setFont(lbl.getFont().deriveFont(Font.PLAIN));
			add(lbl);
			setButtonStates(true, true, true, true);
		}

		@Override
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
		{
			// Nothing is applied unless the wizard ends with Done; Data.saveAction runs first,
			// then the chosen action.
			if (wizardDone)
			{
				assert action != null;
				Data.saveAction(ApplicationFrame.getInstance());
				action.run();
			}
		}
	};

	private DataRecovery(JFrame parent)
	{
		// Pages are added in this order because each one reads fields set by the pages before it.
		wizard = new Wizard(parent, "Import from Backup");
		wizard.add(selectFileStep);
		wizard.add(selectDocumentStep);
		wizard.add(selectTopicsStep);
		wizard.add(confirmRestoreStep);
	}

	private void doWizard()
	{
		wizard.show();
	}

//	--------------------------
//	static execution methods
//	--------------------------

	public static void restoreAction(JFrame parent)
	{
		// A new instance is created on each call, so no choices carry over from an earlier run.
		DataRecovery recover = new DataRecovery(parent);
		recover.doWizard();
		// Refreshes the application UI after wizard.show() returns, so that restored data appears.
		ApplicationFrame.updateUI();
	}
}
