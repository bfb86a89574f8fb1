/*
 * Runs a four-page Swing wizard that restores data from a backup project file into the open
 * working project. The file page lists backup files and sets backupFile. The document page loads
 * that file into backupData and picks a document from it. The topics page compares that document
 * with the working copy of the same uid and records what to import. The confirm page picks one of
 * three Runnables (undelete, whole-document restore, or per-topic restore), which runs after the
 * working file is saved when Done is pressed. Every restore path also copies the backup queries
 * that the copied data refers to.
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
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.DocumentLibrary;
import com.wellarel.fastscout.documents.FullDocument;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.compound.CompoundProjectManager;
import com.wellarel.fastscout.project.compound.CompoundProjectRecoveryManager;
import com.wellarel.fastscout.project.compound.MasterProject;
import com.wellarel.fastscout.projectconverter.CompoundConverter;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.topics.Topic;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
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
 -      PROJECT:	FastScout
 - DESCRIPTION:	Restore data from backups
 */
public class DataRecovery {
    /**
     * Holds the four pages in fixed order. It is built once per DataRecovery, and restoreAction
     * makes a new DataRecovery each time it runs.
     */
    private Wizard wizard;

    /**
     * Backup file picked on the first page. It is null while nothing is selected, and the document
     * page compares it with its cached file to decide whether to reload.
     */
    private File backupFile;
    /**
     * Project loaded from backupFile. restoreQueries and restoreTopicsAction read its query and
     * topic managers as the source of copies.
     */
    private Project backupData;
    /**
     * Document chosen from the backup library. Its uid links it to currentVersion.
     */
    private Document document;
    /**
     * Document in the working project with the same uid as document, or null when the working
     * project has no such document.
     */
    private Document currentVersion;
    /**
     * Set only by the topics page's isIncluded, when currentVersion exists but is hidden. The
     * confirm page then chooses undeleteAction.
     */
    private boolean undelete;
    /**
     * Topic entries chosen on the topics page. It is null for whole-document, copy and undelete
     * paths, and the confirm page uses null to choose between restoring the document and restoring
     * topics.
     */
    private ArrayList<Element> topics;
    /**
     * True when every list entry was selected. The existing document is then overwritten in place
     * instead of a new one being created.
     */
    private boolean importAll;
    /**
     * Mirrors the copy radio button on the topics page. It is reset to false when the document is
     * missing from the working file, so the confirm text says "restored" and not "copy".
     */
    private boolean importCopy;
    /**
     * Runnable chosen by the confirm page and run when the wizard finishes.
     */
    private Runnable action;

    /**
     * Title for a restored or copied document. restoreDocumentAction renames only when the trimmed
     * text is non-empty, so the importAll branch blanks it to keep the backup name.
     */
    private JTextField documentName = new JTextField(20); // for title editing

    /**
     * Short date-time format used to show each topic node's timestamp in Element.toString.
     */
    private DateFormat lastModFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    /**
     * Accepts backup files of one project, ignoring case. With base "Proj", both "proj_1.BAK" and
     * "Proj.bak" pass, while "other.bak" and "proj_1.bak.tmp" fail.
     */
    private static class BackupFilter implements FilenameFilter {
        private final String baseFile;

        public BackupFilter(String baseFile) {
            this.baseFile = baseFile.toLowerCase();
        }

        public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(".bak") && name.toLowerCase().startsWith(baseFile);
        }
    }

    /**
     * Pairs a backup DataTree node with its display label. Sorting uses the label only, and the
     * topics page matches earlier selections by node identity.
     */
    private class Element implements Comparable<Element> {
        private DataTree node;
        private String name;

        Element(DataTree node, String name) {
            this.node = node;
            this.name = name;
        }

        public DataTree getNode() {
            return node;
        }

        public void setNode(DataTree node) {
            this.node = node;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Orders by plain String.compareTo, so the order is case-sensitive and uppercase labels
         * sort before lowercase ones.
         */
        public int compareTo(Element o) {
            return this.name.compareTo(o.name);
        }

        public String toString() {
            // Renders as HTML, with the label in the list's default font and the node's timestamp
            // in normal weight after it.
            return "<html>" + name + "  <span style='font-weight:normal'>(" + lastModFormat.format(new Date(node.getTimestamp())) + ")";
        }
    }

    /**
     * Unhides the working copy and pushes it back through the documents manager. No backup data is
     * copied on this path.
     */
    private final Runnable undeleteAction = new Runnable() {
        public void run() {
            currentVersion.getFullDocument().setHide(false);
            MainApp.getInstance().getDocumentsManager().updateDocument(currentVersion);
        }
    };

    private final Runnable restoreDocumentAction = new Runnable() {
        public void run() {
            // copy document
            FullDocument newDoc;
            // With importAll, the existing working document of the same uid is overwritten.
            // Otherwise a new document is created in the backup document's season, so the original
            // stays untouched.
            if (importAll) {
                newDoc = MainApp.getInstance().getDocumentsManager().getDocument(document.getUid()).getFullDocument();
            } else {
                newDoc = MainApp.getInstance().getDocumentsManager().newDocument(null, document.getSeason()).getFullDocument();
            }
            // After copying, every entry is marked for archiving and stamped with the restore
            // time, so the restored data counts as freshly changed and not as old backup data.
            newDoc.copyFrom(document.getFullDocument());
            newDoc.markAllToArchive(true);
            newDoc.markAllToTimestamp(System.currentTimeMillis());
            String newName = documentName.getText().trim();
            if (newName.length() > 0) {
                newDoc.setName(newName);
            }
            MainApp.getInstance().getDocumentsManager().updateDocument(newDoc);

            // Queries referenced anywhere in the restored data are brought back as well, so the
            // restored document's sql references resolve.
            restoreQueries(newDoc.getData());
        }
    };

    private final Runnable restoreTopicsAction = new Runnable() {
        public void run() {
            TopicsManager backupTopics = backupData.getTopicsManager();
            TopicsManager currentTopics = MainApp.getInstance().getTopicsManager();
            // Each selected entry is either a whole topic node, whose name is a topic key, or a
            // subtopic child, whose parent's name is the key.
            for (Element e : topics) {
                DataTree node = e.getNode();
                DataTree parent = null;

                DataTree dest = currentVersion.getFullDocument().getData();
                Topic backupTopic = backupTopics.getTopic(node.getName());
                // A null lookup by the node's own name marks a subtopic, and parent is then set.
                // Destination selection further down relies on parent staying null for whole
                // topics.
                if (backupTopic == null) {
                    parent = node.getParent();
                    backupTopic = backupTopics.getTopic(parent.getName());
                }
                assert (backupTopic != null);
                Topic currentTopic = currentTopics.getTopic(backupTopic.getUuid());
                // A topic missing from the working project is recreated under the same uuid from
                // the backup definition, together with the queries its defaults reference. An
                // existing one is only made visible again.
                if (currentTopic == null) {
                    currentTopic = currentTopics.addTopic(backupTopic.getUuid());
                    currentTopic.copyFrom(backupTopic);
                    currentTopic.markAllToArchive(true);
                    currentTopic.markAllToTimestamp(System.currentTimeMillis());
                    restoreQueries(currentTopic.getDefaults());
                } else {
                    // careful: topic might be hidden
                    if (false == currentTopic.isVisible(true))
                        currentTopic.setVisible(true);
                }
                // Subtopics go under the matching parent tree in the working document. The topics
                // page offers subtopics only when that parent exists there.
                if (parent != null) {
                    dest = currentVersion.getData().getDataTree(parent.getName());
                    assert (dest != null) : "Shouldn't offer option to copy child node if parent absent from destination";
                }
                // putDataTree gives the destination node for this name, and copyFrom then loads
                // the backup content into it before it is stamped as changed.
                DataTree copy = dest.putDataTree(node.getName());

                copy.copyFrom(node);
                copy.markAllToArchive(true);
                copy.markAllToTimestamp(System.currentTimeMillis());
                restoreQueries(copy);
            }
            // A single update after all entries are copied commits the whole topic restore to the
            // working document.
            MainApp.getInstance().getDocumentsManager().updateDocument(currentVersion);
        }
    };

    /**
     * Finds and restores all referenced queries
     */
    private void restoreQueries(DataTree topic) {
        final Pattern stat = Pattern.compile("sql=\"([0-9a-fA-F-]+)[\"\\$]");
        final QueryManager backupQueries = backupData.getQueryManager();
        final QueryManager currentQueries = MainApp.getInstance().getQueryManager();
        new DataTreeVisitor() {
            protected String visitString(String value, String name) {
                Matcher check = stat.matcher(value);
                // A single string may hold several references, so find() loops until no match is
                // left.
                while (check.find()) {
                    String qid = check.group(1);
                    if (qid != null && backupQueries.getQuery(qid) != null) {
                        Query target = currentQueries.addQuery(qid);
                        target.copyFrom(backupQueries.getQuery(qid));
                        target.markAllToArchive(true);
                        target.markAllToTimestamp(System.currentTimeMillis());
                    }
                }
                // The value is returned unchanged, so the walk only reads the tree and never
                // rewrites it.
                return value;
            }
        }.walk(topic);
    }

    /**
     * First page. It lists backup files from the backup location whose names start with the
     * project file name, sorted by date or size, and sets backupFile from the selection.
     */
    private final Wizard.Page selectFileStep = new Wizard.Page(new LeftSideLayout(), "Select Backup to Import From")
    {
        JList fileList = new JList();
        List<File> files;
        // Turned on only when older backups from before a compound upgrade are merged into the
        // list. Entries are then prefixed with ".fsp" or ".fsb" so the two kinds can be told
        // apart.
        boolean showType = false;

        {
            File backupDir = ApplicationFrame.getInstance().getBackupLocationFile();
            files = Arrays.asList(backupDir.listFiles(new BackupFilter(MainApp.getInstance().getProjectFileName())));
            // With a compound project and fewer than 20 backups, the second recent-file entry is
            // checked. If its original path is gone but its converted name exists, and the
            // converted project's file uuid equals the master project's original uuid, backups
            // named after that older file are added too.
            if (MainApp.getInstance().getProjectManager().isCompoundProject() && files.size() < 20) {
                // user has upgraded recently; see if there is a chance there are backups in the old location
                String[] recentFiles = RecentFiles.getRecentFiles(Preferences.getNode());
                if (recentFiles.length > 1) {
                    File preUpgradeFile = new File(recentFiles[1]);
                    File preUpgradeRenamed = new CompoundConverter().generateConvertedFileName(preUpgradeFile);
                    if (!preUpgradeFile.exists() && preUpgradeRenamed.exists()) {
                        try {
                            Project candidate = loadBackupProject(preUpgradeRenamed);
                            if (candidate.getFileUUID().equals(((MasterProject) MainApp.getProject()).getOriginalUuid())) {
                                // this looks legit; they are probably looking for it
                                showType = true;
                                // Arrays.asList is fixed-size, so the list is copied into an
                                // ArrayList before addAll. Otherwise addAll would throw
                                // UnsupportedOperationException.
                                files = new ArrayList<File>(files);
                                files.addAll(Arrays.asList(backupDir.listFiles(new BackupFilter(preUpgradeFile.getName()))));
                            }
                        } catch (IOException e) {
                            // A failed load only drops the older backups from the list. The page
                            // still shows the current project's backups.
                            ErrorCollectionUtil.captureErrorLocalMin(e);
                        }
                    }
                }
            }

            // Keeps backupFile in step with the list selection. The third button flag follows
            // whether a file is selected.
            fileList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    int index = fileList.getSelectedIndex();
                    if (index != -1) {
                        backupFile = getFile(index);
                        setButtonStates(true, false, true, false);
                    } else {
                        backupFile = null;
                        setButtonStates(true, false, false, false);
                    }
                }
            });
            fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            JRadioButton byDate = new JRadioButton(new AbstractAction("backup Date") {
                public void actionPerformed(ActionEvent e) {
                    refreshList(dateSort);
                }
            });
            JRadioButton bySize = new JRadioButton(new AbstractAction("backup Size") {
                public void actionPerformed(ActionEvent e) {
                    refreshList(sizeSort);
                }
            });
            ButtonGroup group = new ButtonGroup();
            group.add(byDate);
            group.add(bySize);
            // Date order is the initial choice, which matches the dateSort that notifyPageShown
            // applies.
            group.setSelected(byDate.getModel(), true);
            add("Select file to restore:");
            JPanel listArea = new JPanel(new MatrixLayout(1, 2, 20, 0));
            listArea.setBackground(Colors.light);
            JScrollPane scrollPane = new JScrollPane(fileList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            scrollPane.setPreferredSize(new Dimension(300, 400));
            listArea.add(scrollPane);
            JPanel sortPanel = new LeftSidePanel(new Object[]{"Sort by:", byDate, bySize});
            sortPanel.setPreferredSize(new Dimension(175, 400));
            listArea.add(sortPanel);
            add(listArea);
        }

        protected void notifyPageShown(Wizard wizard) {
            // Sorts and formats the whole list each time the page is shown, with a wait cursor on
            // the frame meanwhile. The previous selection is kept, so returning to this page keeps
            // backupFile.
            ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            refreshList(dateSort);
            setButtonStates(true, false, backupFile != null, false);
            ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        // Sorts files in place and rebuilds the display strings. The selected File object is found
        // again by identity after sorting, so the same file stays selected under the new order,
        // and -1 clears the selection when nothing was selected.
        void refreshList(Comparator<File> sort) {
            DateFormat format = DateFormat.getDateTimeInstance();
            Vector<String> fileInfos = new Vector<String>(files.size());
            int selectedIndex = -1;
            File selected = null;
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (fileList.getSelectedIndex() != -1)
                selected = getFile(fileList.getSelectedIndex());
            Collections.sort(files, sort);
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                StringBuilder sb = new StringBuilder();
                if (showType) {
                    if (f.getName().contains(".fsp"))
                        sb.append(".fsp");
                    else
                        sb.append(".fsb");
                    sb.append(": ");
                }
                // Each entry shows the file's modification time and its size.
                sb.append(format.format(new Date(f.lastModified())));
                sb.append(" (");
                long size = f.length();
                // Sizes of at least 1 MiB show in MB, smaller ones in KB, to three significant
                // figures. For example, 2,621,440 bytes gives "2.50MB" and 512,000 bytes gives
                // "500KB". The division is done in float because the constants are float.
                if (size / MEGABYTE >= 1.0f) {
                    sb.append(String.format("%.3gMB", size / MEGABYTE));
                } else {
                    sb.append(String.format("%.3gKB", size / KILOBYTE));
                }
                sb.append(")");

                fileInfos.add(sb.toString());

                if (f == selected)
                    selectedIndex = i;
            }
            fileList.setListData(fileInfos);
            fileList.setSelectedIndex(selectedIndex);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        // Float so that size / KILOBYTE and size / MEGABYTE divide as floats and keep fractions.
        private final static float KILOBYTE = 1024.0f;
        private final static float MEGABYTE = KILOBYTE * KILOBYTE;

        // Indexes into files, which refreshList keeps in the same order as the displayed list.
        private File getFile(int i) {
            return files.get(i);
        }

        protected boolean confirmNext() {
            return fileList.getSelectedIndex() != -1;
        }

        private final Comparator<File> dateSort = new Comparator<File>() {
            public int compare(File o1, File o2) {
                // Negating the comparison sorts newest first. Long.compareTo returns only -1, 0 or
                // 1, so negating it cannot overflow.
                return -Long.valueOf(o1.lastModified()).compareTo(o2.lastModified()); // newest-first
            }
        };

        private final Comparator<File> sizeSort = new Comparator<File>() {
            public int compare(File o1, File o2) {
                // Negated in the same way, so the largest file comes first.
                return -Long.valueOf(o1.length()).compareTo(o2.length()); // biggest first
            }
        };
    };


    /**
     * Second page. It loads the chosen backup file into a document library and records the picked
     * backup document in document.
     */
    private final Wizard.Page selectDocumentStep = new Wizard.Page(new LeftSideLayout(), "Select " + Commons.getConfigValue("Document") + " to Import From")
    {
        // Library component from the application's injector. It shows backupData's documents once
        // setData is called.
        DocumentLibrary library = ApplicationFrame.getInjector().getInstance(DocumentLibrary.class);

        {
            library.setPreferredSize(new Dimension(500, 400));
            library.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            add(library);
            library.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Every item change replaces document, and the third button flag follows
                    // whether a document is picked.
                    document = library.getSelectedDocument();
                    setButtonStates(true, true, document != null, false);
                }
            });
        }

        protected boolean confirmNext() {
            return document != null;
        }

        // Backup file currently loaded into the library. It avoids reloading and re-upgrading the
        // project when the user moves back and forth without changing the file.
        File curFile = null;

        protected void notifyPageShown(Wizard wizard) {
            // Reloads only when a different file was chosen. backupFile is non-null here because
            // the first page's confirmNext requires a selection.
            if (!backupFile.equals(curFile)) {
                try {
                    backupData = loadBackupProject(backupFile);
                } catch (Exception e) {
                    // exception - file must be invalid
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "<html>" + e.getClass().getName() + "<br>" + e.getMessage(), MainApp.getInstance().getProductName(), JOptionPane.ERROR_MESSAGE);
                    UnhandledExceptionHandler handler = new UnhandledExceptionHandler();
                    handler.uncaughtException(e);
                    wizard.showPage(selectFileStep);
                    return;
                }
                // Brings the backup's data up to the current data version before the library shows
                // it. curFile is set only after this succeeds.
                MainApp.getInstance().upgradeDataVersion(backupData, false, false);
                library.setData(backupData, true);
                curFile = backupFile;
            }

            setButtonStates(true, true, document != null, false);
        }
    };

    private JButton selectAll;
    private JButton selectNone;


    /**
     * Third page. It offers either a copy of the whole backup document or a chosen set of its
     * topics and subtopics. It is skipped when the working copy is hidden or missing.
     */
    private final Wizard.Page selectTopicsStep = new Wizard.Page(new LeftSideLayout(0, 10, true), "Select Topics to Import")
    {
        JList list = new JList();
        JRadioButton importAsCopy = new JRadioButton("Import Copy of entire " + Commons.getConfigValue("Document"));
        JRadioButton importSelectedTopics = new JRadioButton("Import the following Topics:");

        {
            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    setButtonStates(true, true, confirmNext(), false);
                }
            });
            list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            ButtonGroup group = new ButtonGroup();
            group.add(importAsCopy);
            group.add(importSelectedTopics);

            // The radio buttons switch copy mode, which disables the topic list and its buttons,
            // and then recheck whether Next is allowed.
            importAsCopy.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setImportAsCopy(true);
                    setButtonStates(true, true, confirmNext(), false);
                }
            });
            importSelectedTopics.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setImportAsCopy(false);
                    setButtonStates(true, true, confirmNext(), false);
                }
            });

            add(new TopPanel(new Object[]{0, 10, importAsCopy, importSelectedTopics}));
            JScrollPane scrollPane = new JScrollPane(list);
            scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            JPanel listPanel = new JPanel(new MatrixLayout(1, 2, 10, 0));

            selectAll = new JButton(new AbstractAction("Select All") {
                public void actionPerformed(ActionEvent e) {
                    // Selects from index 0 to size-1. With an empty model this becomes (0, -1),
                    // which JList treats as an empty interval.
                    list.addSelectionInterval(0, list.getModel().getSize() - 1);
                }
            });
            selectNone = new JButton(new AbstractAction("Select None") {
                public void actionPerformed(ActionEvent e) {
                    list.clearSelection();
                }
            });
            JPanel buttonPanel = new LeftSidePanel(new Object[]{0, 10, selectAll, selectNone});

            listPanel.setBackground(Colors.light);
            listPanel.setPreferredSize(new Dimension(500, 400));
            listPanel.add(scrollPane);
            listPanel.add(buttonPanel);

            add(listPanel);
            // Starts in copy mode, both on screen and in importCopy.
            importAsCopy.setSelected(true);
            setImportAsCopy(true);
        }

        // Stores the mode in the shared importCopy field as well, because the confirm page reads
        // importCopy and not the radio button.
        private void setImportAsCopy(boolean b) {
            importCopy = b;
            list.setEnabled(!b);
            selectAll.setEnabled(!b);
            selectNone.setEnabled(!b);
        }

        protected boolean confirmNext() {
            // Placeholder String entries never count as a selection. Undelete, a missing working
            // copy or copy mode allow Next without any selection.
            return (list.getSelectedIndex() != -1 && !(list.getSelectedValue() instanceof String)) || undelete || currentVersion == null || importCopy;
        }

        protected void notifyPageShown(Wizard wizard) {
            list.removeAll();
            // Looks up the working copy by the backup document's uid. A null result means the
            // document no longer exists in the working project.
            currentVersion = MainApp.getInstance().getDocumentsManager().getDocument(document.getUid());
            if (currentVersion == null) // missing entirely from current version
            {
                // A missing document can only be restored whole, so the list shows just an "(all)"
                // placeholder.
                list.setListData(new String[]{"(all)"});
                return;
            }

            Vector<Element> elements = new Vector<Element>();
            TopicsManager documentTopicManager = document.getFullDocument().getTopicsManager();
            TopicsManager currentTopicManager = currentVersion.getFullDocument().getTopicsManager();
            // Offers each visible backup topic that has data in the backup document.
            for (Topic topic : documentTopicManager) {
                if (topic.isVisible(true)) {
                    DataTree node = document.getFullDocument().getTopic(topic);
                    if (node != null) {
                        String name = topic.getCategory() + " - " + topic.getConfigurationName();
                        // add individual subtopics
                        Topic currentTopic = currentTopicManager.getTopic(topic.getUuid());
                        DataTree curNode = (currentTopic != null) ? currentVersion.getFullDocument().getTopic(currentTopic) : null;
                        // When the same topic also has data in the working document, each child
                        // DataTree becomes its own entry, for example "Cat - Cfg - child", and the
                        // whole-topic entry gets the " (complete)" suffix.
                        if (curNode != null) {
                            boolean hasChildren = false;
                            for (Object c : node) {
                                if (c instanceof DataTree) {
                                    DataTree child = (DataTree) c;
                                    elements.add(new Element(child, name + " - " + child.getName()));
                                    hasChildren = true;
                                }
                            }
                            if (hasChildren)
                                name = name + " (complete)";
                        }
                        elements.add(new Element(node, name));
                    }
                }
            }
            // An empty result shows a String placeholder, which confirmNext and notifyPageHidden
            // treat as no selection.
            if (elements.size() == 0) {
                list.setListData(new String[]{"(this document is empty)"});
            } else {
                Collections.sort(elements);
                list.setListData(elements);
            }
            // Selections from an earlier visit are restored by matching DataTree node identity
            // against the newly built entries.
            if (topics != null) {
                for (Element old : topics) {
                    for (int i = 0; i < elements.size(); i++) {
                        Element cur = elements.get(i);
                        if (old.getNode() == cur.getNode()) {
                            list.addSelectionInterval(i, i);
                            break;
                        }
                    }
                }
            }
            setButtonStates(true, true, confirmNext(), false);
        }

        // Sets the shared undelete flag and returns false when the working copy is hidden, so this
        // page is left out. A missing working copy also skips the page after clearing topics and
        // importCopy, so the confirm page takes the missing-document branch.
        protected boolean isIncluded() {
            undelete = false;
            if (currentVersion != null) {
                Boolean hidden = currentVersion.isHidden();
                if (hidden != null && hidden) {
                    undelete = true;
                    return false;
                }
                return true;
            } else {
                topics = null;
                importCopy = false;
                return false;
            }
        }

        protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
            // On cancel, the recorded choices are left as they were.
            if (wizardCancelled)
                return;

            importAll = false;
            // record selected values
            if (list.getSelectedIndex() == -1) {
                topics = null;
                return;
            }
            // The first selected value shows whether the list holds real entries or a placeholder
            // String.
            Object[] selection = list.getSelectedValues();
            if (selection[0] instanceof String) {
                topics = null;
                return;
            }

            // Copy mode ignores any list selection, so topics stays null and the confirm page
            // restores the document.
            if (importAsCopy.isSelected()) {
                topics = null;
                return;
            }
            // Selecting every entry, including both the "(complete)" entries and their children,
            // counts as a full overwrite and sets importAll.
            if (selection.length == list.getModel().getSize())
                importAll = true;
            topics = new ArrayList<Element>(selection.length);
            for (int i = 0; i < selection.length; i++)
                topics.add((Element) selection[i]);
        }
    };


    /**
     * Last page. It summarises the restore, chooses the Runnable that will run, and runs it on
     * Done.
     */
    private final Wizard.Page confirmRestoreStep = new Wizard.Page(new LeftSideLayout(0, 10), "Confirm")
    {
        protected void notifyPageShown(Wizard wizard) {
            // The page is rebuilt from scratch each time it is shown, so returning to it does not
            // stack duplicate labels.
            removeAll();
            StringBuilder msg = new StringBuilder();
            String documentType = Commons.getConfigValue("Document");
            msg.append("<html>You have selected ").append(documentType).append(" <b>");
            msg.append(document.getName()).append(" - ").append(document.getTeam()).append("</b>");
            msg.append(" from the backup dated ");
            msg.append(DateFormat.getDateTimeInstance().format(new Date(backupFile.lastModified()))).append(".</html>\n");
            JLabel lbl = new JLabel(msg.toString());
            lbl.setFont(lbl.getFont().deriveFont(Font.PLAIN));
            add(lbl);

            // The builder is emptied so it can be reused for the topic list below.
            msg.setLength(0);

            // Branch order matters. Undelete comes first, then null topics (copy or missing
            // document), then importAll, and otherwise a per-topic restore.
            if (undelete) {
                lbl = new JLabel("<html>This " + documentType + " was deleted, but is still present in the current working file. The deleted version will now be restored. You may then re-run <b>Import from Backup</b> to import specific topics from your backup if it is still necessary.</html>");
                lbl.setFont(lbl.getFont().deriveFont(Font.PLAIN));
                add(lbl);
                action = undeleteAction;
            } else if (topics == null) {
                String importMsg;
                if (importCopy) {
                    importMsg = "<html>A <b>new copy</b> of the selected " + documentType + " will be imported.  Please review the " + documentType + " title before continuing.";
                    // The suggested title is editable in the documentName field. It becomes the
                    // new document's name unless it is cleared to blank.
                    documentName.setText(document.getName() + " (Copy)");
                } else {
                    importMsg = "<html>This " + documentType + " is missing from the current working file. It will now be imported.";
                    documentName.setText(document.getName() + " (Restored)");
                }
                lbl = new JLabel(importMsg);
                lbl.setFont(lbl.getFont().deriveFont(Font.PLAIN));
                add(lbl);
                add(new FlowPanel(new Object[]{0, 10, 0, documentType + " Title:", documentName}));
                action = restoreDocumentAction;
            } else {
                if (importAll) {
                    add(new JLabel("The entire " + documentType + " will be imported from the backup, replacing the current version."));
                    // A blank title makes restoreDocumentAction keep the name copied from the
                    // backup when it overwrites the existing document.
                    documentName.setText("");
                    action = restoreDocumentAction;
                } else {
                    lbl = new JLabel("You selected the following topics to be imported from the backup:");
                    lbl.setFont(lbl.getFont().deriveFont(Font.PLAIN));
                    add(lbl);
                    for (Element e : topics)
                        msg.append(e.getName()).append("\n");
                    JTextArea topicList = new JTextArea(msg.toString());
                    topicList.setBackground(Colors.light);
                    topicList.setEditable(false);
                    JComponent topicPanel = new JScrollPane(topicList);
                    topicPanel.setPreferredSize(new Dimension(450, 300));
                    topicPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                    topicPanel = new FlowPanel(new Object[]{0, 10, 0, 20, topicPanel});
                    add(topicPanel);
                    action = restoreTopicsAction;
                }
            }
            lbl = new JLabel("<html>Click <b>Done</b> to proceed.</html>");
            lbl.setFont(lbl.getFont().deriveFont(Font.PLAIN));
            add(lbl);


            // All four button flags are true only on this page, which is the step where the fourth
            // flag, unlike on the earlier pages, is set.
            setButtonStates(true, true, true, true);
        }

        protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
            // The working file is saved before the chosen action changes it. Nothing is applied if
            // the wizard is cancelled or closed another way.
            if (wizardDone) {
                assert (action != null);
                MainApp.getInstance().saveAction(ApplicationFrame.getInstance());
                action.run();
            }
        }
    };

    /**
     * Opens a backup file through a recovery project manager instead of the application's own
     * manager. The returned Project is then bound to that file through setProject.
     */
    private Project loadBackupProject(File backupFile) throws IOException {
        CompoundProjectManager compoundProjectManager = new CompoundProjectRecoveryManager(MainApp.getInstance().getProductName());
        Project project = compoundProjectManager.createProject(backupFile);
        compoundProjectManager.setProject(project, backupFile);
        return project;
    }

    /**
     * Page order here sets the wizard's step order.
     */
    private DataRecovery(JFrame parent) {
        wizard = new Wizard(parent, "Import from Backup");
        wizard.add(selectFileStep);
        wizard.add(selectDocumentStep);
        wizard.add(selectTopicsStep);
        wizard.add(confirmRestoreStep);
    }

    private void doWizard() {
        wizard.show();
    }

    /**
     * Entry point. It runs the wizard, then refreshes the main UI and points the topic tree at the
     * current document, so any restored data becomes visible.
     */
    public static void restoreAction(JFrame parent) {
        DataRecovery recover = new DataRecovery(parent);
        recover.doWizard();
        ApplicationFrame.updateUI(ApplicationFrame.getToolbar().getMode(), "Refreshing Display...");
        ApplicationFrame.getTopicTree().setDocument(MainApp.getCurrentDocument());
    }
}
