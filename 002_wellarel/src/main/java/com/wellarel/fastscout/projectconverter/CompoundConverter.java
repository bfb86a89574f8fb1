/*
 * Converts one large .fsb project into a compound project: an .fsp master file plus one season
 * file per season of documents. doCompoundConversion picks the source file, settles the master
 * file name (offering Replace or Rename if it exists) and deletes old season files. It then closes
 * the open project and runs convertToCompound inside a ProgressWindow task. convertToCompound
 * reads the file, groups documents by season, writes each season file while collecting a
 * SeasonFileInfo for it, and writes the master file last. On success the source is renamed with a
 * -converted suffix and the new master file is opened. The progress field is shared by all
 * progress helpers and may be null.
 */
package com.wellarel.fastscout.projectconverter;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.FullDocument;
import com.wellarel.fastscout.print.Report;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.simple.SimpleProject;
import com.wellarel.fastscout.projectconverter.compoundProject.CompoundProjectHelper;
import com.wellarel.fastscout.projectconverter.compoundProject.MasterFileProject;
import com.wellarel.fastscout.projectconverter.compoundProject.SeasonFileProject;

import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * The intention of this class is to convert a project (FSB) file to compound.
 */
public class CompoundConverter {
    /**
     * Appended to the whole .fsb path, so foo.fsb becomes foo.fsb-converted.
     */
    public static final String FSB_CONVERTED_FILE_EXTENSION = "-converted";
    /**
     * Set by the ProgressWindow task. When it is null, as when convertToCompound is called
     * directly, every progress helper does nothing.
     */
    private ProgressWindow.Status progress = null;

    /**
     * Do the conversion from the main application.
     */
    public void doCompoundConversion() {
        doCompoundConversion(null);
    }

    public void doCompoundConversion(File file) {
        // A null argument opens the file chooser; a null result from it means the user cancelled
        // or the chosen file is missing or unreadable.
        final File fsbLargeFile = file == null ? getLargeFile()
                : file;
        File fspMasterFile = null;
        // Cleared so a status left from an earlier run is not used before the new task sets it.
        progress = null;
        if (fsbLargeFile == null) {
            // User cancelled
            return;
        }

        // The compound master file name is based on the filename of the large project (FSB).
        fspMasterFile = CompoundProjectHelper.createMasterProjectFile(fsbLargeFile);
        final File finalFspMasterFile;
        File saveAsDataFile = null;
        if (fspMasterFile.exists()) {
            JFrame jframe = ApplicationFrame.getInstance();
            String message = String.format(
                    "The FSP (%s) already exists.\n\nWould you like to Replace or Rename?",
                    fspMasterFile.getName()
            );
            String[] options = new String[]{"Replace", "Rename", "Cancel"};
            // Option indexes: 0 (Replace) keeps the proposed name and 1 (Rename) asks for a new
            // .fsp path; Cancel or closing the dialog (-1) returns.
            int selected = JOptionPane.showOptionDialog(jframe, message,
                    "Replace or Rename", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);

            if (selected == 0 || selected == 1) {
                if (selected == 1) {
                    FileDialog fd = new FileDialog(jframe, "Save As...", FileDialog.SAVE);
                    fd.setDirectory(fspMasterFile.getParentFile().getAbsolutePath());
                    fd.setFile("*.fsp");
                    fd.setFilenameFilter(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.toLowerCase().endsWith(".fsp");
                        }
                    });
                    fd.setVisible(true);
                    if (fd.getFile() != null) {
                        String saveAsFilename = fd.getFile();
                        // The typed name gets .fsp appended unless it already ends with it,
                        // ignoring case; for example Team becomes Team.fsp.
                        if (!saveAsFilename.toLowerCase().endsWith(".fsp")) {
                            saveAsFilename = saveAsFilename + ".fsp";
                        }
                        saveAsDataFile = new File(fd.getDirectory(), saveAsFilename);
                    }
                    fd.dispose();
                    // If the Save As dialog was cancelled this becomes null, and the check below
                    // stops the conversion.
                    fspMasterFile = saveAsDataFile;
                }
            } else {
                return;
            }

        }
        if (fspMasterFile == null) {
            return;
        }
        // Any existing master file is removed first. Season files left over for this master path
        // are deleted next, and if any one cannot be deleted the conversion stops before the open
        // project is closed.
        fspMasterFile.delete();
        final File[] fssFiles = CompoundProjectHelper.getSeasonDirectoryFiles(fspMasterFile);
        for (File fssFile : fssFiles) {
            if (!fssFile.delete()) {
                // Can not delete one or more files.
                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                        String.format("Could not delete \"%s\".\n\nPlease delete manually and retry operation.",
                                fssFile.getName()),
                        Commons.getAppName(), JOptionPane.WARNING_MESSAGE
                );
                return;
            }
        }

        // Switch to no-file
        if (saveAsDataFile != null) {
            finalFspMasterFile = saveAsDataFile;
        } else {
            finalFspMasterFile = fspMasterFile;
        }
        // Closes the currently open project before converting, so no file is open in the
        // application while the conversion runs.
        MainApp.getInstance().closeAction(ApplicationFrame.getInstance(), true);

        new ProgressWindow("Converting large file to compound project...",
                false, new ProgressWindow.Task() {
            @Override
            public void run(ProgressWindow.Status progress) throws Exception {
                // Stores the window's status in the shared field so convertToCompound and its
                // helpers report progress to this window.
                CompoundConverter.this.progress = progress;
                if (convertToCompound(fsbLargeFile, finalFspMasterFile)) {
                    // Rename the large file to a converted file name.
                    if (!renameFsbToConverted(fsbLargeFile)) {
                        // A failed rename only shows a warning; the new master file is still
                        // opened below.
                        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                                String.format("Could not rename \"%s\" to a converted file name.",
                                        fsbLargeFile.getName()),
                                Commons.getAppName(), JOptionPane.WARNING_MESSAGE
                        );
                    }
                    // The open is queued on the Swing event thread with invokeLater rather than
                    // run inside the task.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            MainApp.getInstance().openAction(ApplicationFrame.getInstance(), finalFspMasterFile);
                        }

                    });
                } else {
                    // Reached when convertToCompound returns false, that is, after an IOException
                    // while reading or writing.
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                            String.format("Could not convert \"%s\" to a compound project.",
                                    fsbLargeFile.getName()),
                            Commons.getAppName(), JOptionPane.ERROR_MESSAGE
                    );
                }

            }
        });
    }

    /**
     * Returns true only if every step finished. An IOException at any step is printed and gives
     * false, and files already written stay on disk. Four steps are counted here, and
     * createCompoundFiles adds more.
     */
    public boolean convertToCompound(File fsbFile, File fspMasterFile) {
        boolean converted = false;
        Project project;
        try {
            // Progress accounting: with n seasons the max becomes 4 plus the n*7+2 added by
            // createCompoundFiles, so 3 seasons give 27; the Completed step then sets current to
            // the max.
            setProgressMax(4);

            updateProgress("Reading file...", 0);
            DataTree root = DataTree.read(fsbFile);

            updateProgress("Creating project...");
            // This project is only read from during the conversion; it is never saved.
            project = new SimpleProject(root);

            updateProgress("Sorting documents by seasons...");
            // The TreeMap keys are season strings, so the later loops visit seasons in sorted key
            // order.
            TreeMap<String, List<Document>> sortedSeasonMap = CompoundProjectHelper.createSortedSeasonMap(project);

            updateProgress("Creating compound files...");
            createCompoundFiles(fspMasterFile, project, sortedSeasonMap);

            if (progress != null) {
                updateProgress("Completed.", progress.getMax());
            }
            converted = true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return converted;
    }

    private void setProgressMax(int max) {
        if (this.progress != null) {
            this.progress.setMax(max);
        }
    }

    private void increaseProgressMax(int add) {
        if (this.progress != null) {
            this.progress.increaseMax(add);
        }
    }

    private void updateProgress(String message, int current) {
        if (this.progress != null) {
            updateProgressMessage(message);
            this.progress.setCurrent(current);
        }
    }

    private void updateProgress(String message) {
        if (this.progress != null) {
            updateProgressMessage(message);
            this.progress.advance();
        }
    }

    private void updateProgressMessage(String message) {
        if (this.progress != null) {
            this.progress.setMessage(message);
        }
    }

    private File getLargeFile() {
        File fileToOpen = null;
        JFrame jframe = ApplicationFrame.getInstance();

        FileDialog fd = new FileDialog( //
                jframe, "Select File to Convert", FileDialog.LOAD
        );
        fd.setFile("*.fsb");
        fd.setDirectory(MainApp.getInstance().getDefaultDataFolder().getAbsolutePath());
        fd.setFilenameFilter(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".fsb");
            }
        });
        fd.setVisible(true);
        try {
            if (fd.getFile() != null) {
                fileToOpen = new File(fd.getDirectory(), fd.getFile());
            }
        } finally {
            fd.dispose();
        }
        if (fileToOpen != null) {
            if (!fileToOpen.exists()) {
                JOptionPane.showMessageDialog( //
                        jframe, //
                        fileToOpen.getAbsolutePath() + " does not exist.", //
                        MainApp.getInstance().getProductName(), //
                        JOptionPane.INFORMATION_MESSAGE //
                );
                return null;
            } else if (!fileToOpen.canRead()) {
                JOptionPane.showMessageDialog( //
                        jframe, //
                        fileToOpen.getAbsolutePath() + " cannot be read. (Check Permissions).", //
                        MainApp.getInstance().getProductName(), //
                        JOptionPane.INFORMATION_MESSAGE //
                );
                return null;
            }
        }
        return fileToOpen;
    }

    private void createCompoundFiles(File fspMasterFile, Project project, TreeMap<String, List<Document>> sortedSeasonMap) throws IOException {
        // Counts seven advances per season in saveSeasonFile, plus two here: the season-files
        // message and the master-file message.
        increaseProgressMax(sortedSeasonMap.size() * 7 + 2);

        boolean importStarterTopics = false;
        // A file with no documents still gets one season, the current one, with an empty list and
        // with starter topics imported into it.
        if (sortedSeasonMap.isEmpty()) {
            // Add default season.
            sortedSeasonMap.put(MasterFileProject.calcCurrentSeason(), Collections.<Document>emptyList());
            importStarterTopics = true;
        }

        // Save Season Files
        updateProgress(String.format("Saving %d season files...", sortedSeasonMap.size()));
        // Keyed by season so saveMasterFile can look up each season's UUIDs, versions and
        // timestamp while it walks sortedSeasonMap.
        Map<String, SeasonFileInfo> seasonsFileInfoList = new HashMap<String, SeasonFileInfo>();
        for (Map.Entry<String, List<Document>> entry : sortedSeasonMap.entrySet()) {

            String season = entry.getKey();
            List<Document> documents = entry.getValue();
            // The season file's path is derived from the master file and the season string.
            File seasonFile = CompoundProjectHelper.createSubProjectFile(fspMasterFile, season);
            SeasonFileInfo seasonFileInfo = saveSeasonFile(seasonFile, project, documents, season, importStarterTopics);
            seasonsFileInfoList.put(season, seasonFileInfo);
        }

        // Save Master File
        updateProgress("Saving master file...");
        saveMasterFile(fspMasterFile, project, sortedSeasonMap, seasonsFileInfoList);
    }

    private SeasonFileInfo saveSeasonFile(File seasonFile, Project largeProject, List<Document> documents, String season, boolean importStarterTopics) throws IOException {
        SeasonFileInfo seasonFileInfo = new SeasonFileInfo();
        // The new season project's file UUID and versions are captured before any data is added.
        SeasonFileProject seasonProject = new SeasonFileProject(season);
        seasonFileInfo.setSeason(season);
        seasonFileInfo.setFileUuid(seasonProject.getFileUUID());
        seasonFileInfo.setVersion(seasonProject.getVersion());
        seasonFileInfo.setDataVersion(seasonProject.getDataVersion());
        seasonFileInfo.setFlexFields(largeProject.getFlexFields());

        // Add MyTeam
        updateProgress(String.format("Season %s: Adding team...", season));
        if (importStarterTopics) {
            // Starter topics are imported before the large project's topics are copied in further
            // down.
            MainApp.getInstance().importStarterTopics(seasonProject);
        }
        seasonProject.getMyTeamManager().copyFrom(largeProject.getMyTeamManager());

        // Add flex data
        updateProgress(String.format("Season %s: Adding flex fields...", season));
        seasonProject.setFlexFields(largeProject.getFlexFields());

        // Add documents
        updateProgress(String.format("Season %s: Adding %d documents...", season, documents.size()));
        int docCount = 0;
        for (Document document : documents) {
            // Only the message changes for each document, not the step count; the counter is
            // pre-incremented, so the first document reads 1/n.
            updateProgressMessage(String.format("Season %s: Document(%d/%d): %s", season, ++docCount, documents.size(), document.getName()));
            // Creates the document in the season project with the source document's uid, then
            // copies the full content across.
            FullDocument newDoc = seasonProject.getDocumentsManager().newDocument(document.getUid()).getFullDocument();
            newDoc.copyFrom(document.getFullDocument());
        }

        updateProgress(String.format("Season %s: Adding Topics...", season));
        seasonProject.getTopicsManager().copyFrom(largeProject.getTopicsManager());

        updateProgress(String.format("Season %s: Adding queries...", season));
        seasonProject.getQueryManager().copyFrom(largeProject.getQueryManager());

        updateProgress(String.format("Season %s: Adding reports...", season));
        // Every season file receives all of the large project's reports; topics, queries, team and
        // flex fields are likewise copied whole, and only documents are split by season.
        for (Report report : largeProject.getReportManager().getReports()) {
            Report simpleReport = seasonProject.getReportManager().addCopyOfReport(report);
            updateProgressMessage(String.format("Season %s: Adding report: %s", season, simpleReport.getName()));
        }

        updateProgress(String.format("Writing to file: %s", seasonFile.getName()));
        // Any IOException while writing propagates to convertToCompound and ends the whole
        // conversion.
        seasonProject.save(seasonFile);

        // This is set after the file is saved
        seasonFileInfo.setTimestamp(seasonProject.getLastTimestamp());
        seasonFileInfo.setFileVersionUuid(seasonProject.getVersionUuid());

        return seasonFileInfo;
    }

    private void saveMasterFile(File masterFile, Project project, TreeMap<String, List<Document>> sortedSeasonMap, Map<String, SeasonFileInfo> seasonsFileInfoList) throws IOException {
        // The master file keeps the large file's UUID as its original UUID, along with its flex
        // fields and team.
        MasterFileProject masterFileProject = new MasterFileProject();
        masterFileProject.getMasterFile().setFlexFields(project.getFlexFields());
        masterFileProject.getMasterFile().setOriginalUuid(project.getFileUUID());
        masterFileProject.getMyTeam().copyFrom(project.getMyTeamManager());

        for (Map.Entry<String, List<Document>> entry : sortedSeasonMap.entrySet()) {
            String season = entry.getKey();
            List<Document> documents = entry.getValue();
            // Present for every season, because createCompoundFiles filled this map from the same
            // sortedSeasonMap.
            SeasonFileInfo seasonFileInfo = seasonsFileInfoList.get(season);
            MasterFileProject.SeasonFile seasonFile = masterFileProject.getSeasonFiles().createSeason(
                    season,
                    seasonFileInfo.getFileUuid()
            );
            seasonFile.setDataVersion(seasonFileInfo.getDataVersion());
            seasonFile.setVersion(seasonFileInfo.getVersion());
            seasonFile.setTimestamp(seasonFileInfo.getTimestamp());
            seasonFile.setFlexFields(seasonFileInfo.getFlexFields());
            seasonFile.setFileVersionUuid(seasonFileInfo.getFileVersionUuid());
            for (Document document : documents) {
                // Each document is listed in the master file under the season that holds it.
                seasonFile.addDocument(document);
            }
        }

        // Written last, after all season files, so every season entry refers to a file already on
        // disk.
        masterFileProject.write(masterFile);
    }

    /**
     * Renames the large file to a converted file name.
     *
     * @param fsbFile to rename.
     * @return true if renamed or false if the FSB file is missing or the rename failed.
     */
    public boolean renameFsbToConverted(File fsbFile) {
        File convertedFile = generateConvertedFileName(fsbFile);
        // Tries the plain suffix first, then _1, _2 and so on until a free name is found; if
        // foo.fsb-converted exists, foo.fsb-converted_1 is used.
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            if (!convertedFile.exists()) {
                break;
            }
            convertedFile = new File(fsbFile.getAbsolutePath() + FSB_CONVERTED_FILE_EXTENSION + "_" + i);
        }
        // renameTo reports failure by returning false rather than throwing.
        return fsbFile.renameTo(convertedFile);
    }

    @NotNull
    public File generateConvertedFileName(File fsbFile) {
        // Only appends the suffix; there is no existence check here.
        return new File(fsbFile.getAbsolutePath() + FSB_CONVERTED_FILE_EXTENSION);
    }

}
