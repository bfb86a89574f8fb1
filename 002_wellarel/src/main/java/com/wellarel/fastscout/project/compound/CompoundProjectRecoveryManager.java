/*
 * Checks and repairs the season files that belong to a compound master project, and opens season
 * sub projects from backups. setProject only records a backup project and its data file, and
 * openSubProject then uses them to choose a matching season backup. doMasterFileIntegrityCheck
 * first applies forced rebuilds. It then compares the master's seasons, and their recorded
 * timestamps, with the season files on disk, and keeps showing a RecoveryDialog until each listed
 * problem is either resolved by a user action or no longer holds. Afterwards it rebuilds seasons
 * whose timestamps still disagree and gives the project default flex fields when it has none.
 */
package com.wellarel.fastscout.project.compound;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.fastshare.FastShareDialog;
import com.wellarel.fastscout.fastshare.SubProjectRecoveryProcessor;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.projectconverter.compoundProject.CompoundProjectHelper;
import com.wellarel.fastscout.projectconverter.compoundProject.MasterFileProject;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CompoundProjectRecoveryManager extends CompoundProjectManager
{
    /**
     * Set together by setProject; openSubProject asserts that both are present, so setProject must
     * be called before it.
     */
    private Project backupProject;
    private File backupDataFile;

    public CompoundProjectRecoveryManager(String productName)
    {
        super(productName);
    }
    
    /**
     * Only records the project and data file for later sub project opening; nothing is loaded here
     * and no superclass method is called.
     */
    @Override
    public void setProject(Project project, File projectDataFile)
    {
        backupProject = project;
        backupDataFile = projectDataFile;
    }
    
    @Override
    public SubProject openSubProject(String season)
    {
        assert isCompoundProject(backupProject);
        assert backupDataFile != null;
        
        // The master file name is derived from the backup data file's name and placed in that
        // backup's directory, and the season file name built from it is the key used to look up
        // that season's backups.
        String masterFilename = getFileNameFromBackupFile(backupDataFile);
        File masterFile = new File(backupDataFile.getParent(), masterFilename);
        File seasonFile = CompoundProjectHelper.createSubProjectFile(masterFile, season);
        
        List<File> backupList = retrieveBackupFiles(seasonFile.getName());
        long masterFileLastModified = backupDataFile.lastModified();
        File backupSeasonFile = null;
        // Takes the first backup in list order whose last-modified time is not later than the
        // master backup's; e.g. with the master at 1000 and backups at 1200, 900, 800 in that
        // order, the 900 one is chosen. If none qualifies, null is passed on to createSubProject.
        for(File backupFile : backupList)
        {
            long seasonLastModified = backupFile.lastModified();
            if(seasonLastModified <= masterFileLastModified)
            {
                backupSeasonFile = backupFile;
                break;
            }
        }
        
        MasterProject masterProject = (MasterProject)backupProject;
        ProjectWrapper projectWrapper = masterProject.getProjectWrapper(season);
        return createSubProject(season, backupSeasonFile, projectWrapper, null);
    }
    
    /**
     * Returns true when any problem row was found before the dialog, even if every row was later
     * resolved, so the caller can tell that the project may have changed.
     */
    public boolean doMasterFileIntegrityCheck(File masterFile, MasterProject masterProject)
    {
        // first do all the season rebuilds that need to be forced
        doForcedSeasonRebuilds(masterFile, masterProject);

        // seasons of the project and season files found on disk
        List<String> seasons = masterProject.getSeasons();
        // Copied into an ArrayList because the list from Arrays.asList is fixed size, and matched
        // files are removed from it below.
        List<File> foundSeasonFiles = new ArrayList(Arrays.asList(CompoundProjectHelper.getSeasonDirectoryFiles(masterFile)));
        List<RecoveryDialog.RecoveryRow> recoveryRows = new ArrayList<RecoveryDialog.RecoveryRow>();
        for(String season : seasons)
        {
            File seasonFile = CompoundProjectHelper.createSubProjectFile(masterFile, season);
            // The match uses File.equals on the path, so the built season file must have the same
            // path form as the directory listing for a file to count as found.
            if(foundSeasonFiles.indexOf(seasonFile) == -1)
                recoveryRows.add(new RecoveryDialog.RecoveryRow(season, RecoveryDialog.Status.MISSING, RecoveryDialog.RecoveryAction.BACKUP_RESTORE, seasonFile));
            else
            {
                // Removing matched files leaves only files that no season claims, and these become
                // FOUND_UNKNOWN rows.
                foundSeasonFiles.remove(seasonFile);
                
                // A season whose file time equals the master's recorded time produces no row.
                int timestampCompare = compareTimestamps(seasonFile, masterProject, season);
                if(timestampCompare < 0)
                    recoveryRows.add(new RecoveryDialog.RecoveryRow(season, RecoveryDialog.Status.OLDER, RecoveryDialog.RecoveryAction.BACKUP_RESTORE, seasonFile));
                else if(timestampCompare > 0)
                    recoveryRows.add(new RecoveryDialog.RecoveryRow(season, RecoveryDialog.Status.NEWER, RecoveryDialog.RecoveryAction.BACKUP_RESTORE, seasonFile));
            }
        }
        
        for(File unknownSeasonFile : foundSeasonFiles)
        {
            String season = CompoundProjectHelper.getSeasonFromName(unknownSeasonFile.getName());
            recoveryRows.add(new RecoveryDialog.RecoveryRow(season,
                                                            RecoveryDialog.Status.FOUND_UNKNOWN,
                                                            RecoveryDialog.RecoveryAction.PROJECT_ADD,
                                                            unknownSeasonFile));
        }
        
        // Captured before the loop because resolved rows are removed from the list as they are
        // handled.
        boolean projectModified = recoveryRows.size() > 0;
        // Each pass shows the remaining rows, runs the action chosen for each row, drops the
        // resolved ones and shows the dialog again with what is left; the loop ends only when the
        // list comes back empty or every row in it is resolved.
        while(recoveryRows.size() > 0)
        {
            RecoveryDialog recoveryDialog = new RecoveryDialog(Commons.getAppFrame(), masterFile, recoveryRows);
            recoveryRows = recoveryDialog.doDialog();

            Iterator<RecoveryDialog.RecoveryRow> it = recoveryRows.iterator();
            while(it.hasNext())
            {
                RecoveryDialog.RecoveryRow recoveryRow = it.next();
                String season = recoveryRow.getSeason();
                RecoveryDialog.Status status = recoveryRow.getStatus();
                RecoveryDialog.RecoveryAction recoveryAction = recoveryRow.getRecoveryAction();
                File seasonFile = recoveryRow.getSeasonFile();
                
                System.out.println(String.format("%s, %s, %s, %s", season, status, recoveryAction, seasonFile.getName()));
                
                boolean recovered = false;
                switch(recoveryAction)
                {
                    case BACKUP_RESTORE:
                        recovered = displayBackupDialog(seasonFile, season);
                        break;
                        
                    // Counts as resolved unless the FastShare dialog was cancelled.
                    case FASTSHARE_RESTORE:
                        FastShareDialog fastShareDialog = new FastShareDialog(Commons.getAppFrame(),
                                                                              new SubProjectRecoveryProcessor(masterProject.getProjectWrapper(season), masterFile),
                                                                              true);
                        recovered = !fastShareDialog.isCancelled();
                        break;
                        
                    case PROJECT_DELETE:
                        masterProject.deleteSeason(season);
                        recovered = true;
                        break;
                        
                    case PROJECT_ADD:
                        recovered = (masterProject.addSeason(seasonFile) != null);
                        break;
                        
                    // Removes the season from the project and its file from disk; the row counts
                    // as resolved only if the file deletion succeeds.
                    case SYSTEM_DELETE:
                        masterProject.deleteSeason(season);
                        recovered = seasonFile.delete();
                        break;
                        
                    // Marked resolved without any work here; the timestamp mismatch is dealt with
                    // by resynchronizeSubprojects after the loop.
                    case SYNCHRONIZE:
                        recovered = true;
                        break;
                }
                
                // When the action did not succeed, the row is still dropped if its original
                // problem no longer holds: a missing file now exists, the timestamps now match, or
                // an unknown file is gone.
                if(!recovered)
                {
                    switch(status)
                    {
                        case MISSING:
                            recovered = seasonFile.exists();
                            break;

                        case OLDER:
                        case NEWER:
                            recovered = (compareTimestamps(seasonFile, masterProject, season) == 0);
                            break;

                        case FOUND_UNKNOWN:
                            recovered = !seasonFile.exists();
                            break;
                    }
                }
                
                if(recovered)
                    it.remove();
            }
        }
        
        // Runs only after every row is resolved, so seasons still out of step, such as SYNCHRONIZE
        // rows, are rebuilt here.
        resynchronizeSubprojects(masterFile, masterProject);
        
        ArrayList<FlexField> flexfields = masterProject.getFlexFields();
        // Both a null and an empty list get the application's initial flex field list.
        if((flexfields == null) || (flexfields.isEmpty()))
            masterProject.setFlexFields(MainApp.getInstance().createInitialFlexFieldList());

        return projectModified;
    }
    
    /**
     * Rebuilds each season listed for a forced rebuild with a null version argument, then clears
     * the list so the next check does not rebuild them again; a null list does nothing.
     */
    private void doForcedSeasonRebuilds(File masterFile, MasterProject masterProject)
    {
        String[] rebuildSeasonsArray = masterProject.getRebuildSeasons();
        if(rebuildSeasonsArray != null)
        {
            for(String season : rebuildSeasonsArray)
                {
                File seasonFile = CompoundProjectHelper.createSubProjectFile(masterFile, season);
                masterProject.rebuild(season, seasonFile, null);
            }
            
            masterProject.setRebuildSeasons(null);
        }
    }
    
    /**
     * Returns Date.compareTo of the file's last-modified time against the master's recorded
     * timestamp for the season, where negative means the file is older. E.g. a file at 5000 ms
     * against a master record at 6000 ms gives a negative result and an OLDER row. A missing file
     * reports time 0 from lastModified, so it compares as older.
     */
    private int compareTimestamps(File seasonFile, MasterProject masterProject, String season)
    {
        Date seasonTimestamp = new Date(seasonFile.lastModified());
        ProjectWrapper masterSeasonProject = masterProject.getProjectWrapper(season);
        Date masterTimestamp = masterSeasonProject.getTimestamp();

        return seasonTimestamp.compareTo(masterTimestamp);
    }
    
    /**
     * Rebuilds every season whose file time differs from the master's record, passing the
     * wrapper's version uuid, and prints the outcome. A project with no seasons gets the current
     * season added and the starter topics imported.
     */
    private void resynchronizeSubprojects(File masterFile, MasterProject masterProject)
    {
        List<String> seasons = masterProject.getSeasons();
        for(String season : seasons)
        {
            File seasonFile = CompoundProjectHelper.createSubProjectFile(masterFile, season);
            int compareTimestamp = compareTimestamps(seasonFile, masterProject, season);
            if(compareTimestamp != 0)
            {
                System.out.println("Master-SubProject Timestamps Failed: " + season);
                boolean rebuilt = masterProject.rebuild(season, seasonFile, masterProject.getProjectWrapper(season).getVersionUuid());
                System.out.println(String.format("Season: %s, %s, %s", season, (rebuilt ? "*Rebuilt*" : "Rebuild Not Needed"), seasonFile.getName()));
            }
            else
            {
                System.out.println("Master-SubProject Timestamps Successful: " + season);
            }
        }
        
        if(seasons.size() == 0)
        {
            masterProject.addSeason(MasterFileProject.calcCurrentSeason());
            MainApp.getInstance().importStarterTopics(masterProject);
        }
    }
    
    /**
     * Lists the season file's backups with date and size, lets the user pick one in a modal
     * message dialog, copies it over the season file and stamps the file with the backup's date.
     * Returns true only when a copy succeeded.
     */
    private boolean displayBackupDialog(File missingSeasonFile, String season)
    {
        List<File> backupList = retrieveBackupFiles(missingSeasonFile.getName());
        
        boolean updated = false;
        if(backupList.size() > 0)
        {
            // create a vector of backup files to use in creating a table of backup files
            Vector rows = new Vector();
            DateFormat df = DateFormat.getDateTimeInstance();
            final float KILOBYTE = 1024F;
            final float MEGABYTE = 1024F * 1024F;
            for(File backupFile : backupList)
            {
                String date = df.format(getDateFromBackupFile(backupFile));
                long size = backupFile.length();
                // Sizes of at least one megabyte show in MB and smaller ones in KB, with three
                // significant digits: 2,500,000 bytes gives 2.38MB and 512,000 bytes gives 500KB.
                String fileSize = (size / MEGABYTE >= 1.0F) ? String.format("%.3gMB", size / MEGABYTE): String.format("%.3gKB", size / KILOBYTE);

                Vector<String> row = new Vector<String>();
                row.add(date);
                row.add(fileSize);

                rows.addElement(row);
            }

            // create the JOptionPane to display
            JPanel panel = new JPanel();
            JLabel label = new JLabel("Select which backup file to use:");
            Vector<String> columnNames = new Vector<String>();
            columnNames.addElement("Date");
            columnNames.addElement("Size");

            JTable table = new JTable(rows, columnNames);
            table.setPreferredScrollableViewportSize(new Dimension(500, 70));
            table.setFillsViewportHeight(true);
            // The first row is preselected, so closing the dialog without changing the selection
            // restores the first listed backup.
            table.setRowSelectionInterval(0, 0);

            DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
            centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            table.getColumn("Size").setCellRenderer(centerRenderer);
            table.getColumn("Date").setPreferredWidth(80);
            table.getColumn("Size").setPreferredWidth(20);

            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

            JScrollPane scrollPane = new JScrollPane(table);
            scrollPane.setPreferredSize(new Dimension(280, 180));
            scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

            panel.add(label);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(scrollPane);
            
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            JOptionPane.showMessageDialog(Commons.getAppFrame(), panel, season, JOptionPane.PLAIN_MESSAGE);
            
            // Read after the modal dialog closes; the value is -1 when the user left no row
            // selected, and that counts as no restore.
            int nSel = table.getSelectedRow();
            if(nSel < 0)
                return false;
            // The row index maps straight into backupList because the rows were added in the same
            // order and the table is not sorted.
            File latestBackupFile = backupList.get(nSel);
            try
            {
                FileUtil.copy(latestBackupFile, missingSeasonFile);
                
                // update the timestamp on the missing season file
                Date lastModified = getDateFromBackupFile(latestBackupFile);
                // Giving the file the backup's date lets compareTimestamps match the master's
                // record when that record holds the same date.
                missingSeasonFile.setLastModified(lastModified.getTime());
                
                updated = true;
            }
            catch(IOException e)
            {
                // A failed copy warns the user and leaves updated false, so the row stays
                // unresolved unless its problem goes away.
                JOptionPane.showMessageDialog(Commons.getAppFrame(), "<html>The Backup File could not be restored to<br>" + missingSeasonFile.getParent(), productName, JOptionPane.WARNING_MESSAGE);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(Commons.getAppFrame(), String.format("No backup file found for season %s.", season));
        }
        
        return updated;
    }
}
