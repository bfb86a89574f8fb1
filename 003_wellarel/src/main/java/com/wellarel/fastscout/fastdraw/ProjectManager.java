/*
 * Loads FastDraw projects for the client, caches them by file, and makes the returned one
 * FastDraw's current project. getLastFastDrawProject takes the first readable file from the
 * recent-files list in FastDraw's preferences and loads it through getProject, turning any
 * exception into null.
 */
package com.wellarel.fastscout.fastdraw;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;

import java.io.File;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public class ProjectManager
{
    private static HashMap<File,Project> fdProjects = new HashMap<File,Project>();
    
    /**
     * Indexed by Data.getSport().ordinal() and holding the matching Sport ordinal, e.g. index 2
     * gives FOOTBALL.ordinal(); entries 0 and 10 hold -1, which no project sport matches, and an
     * index above 10 throws ArrayIndexOutOfBoundsException.
     */
    private static int[] sportMap = { -1, 
        Sport.BASKETBALL.ordinal(), 
        Sport.FOOTBALL.ordinal(), 
        Sport.HOCKEY.ordinal(), 
        Sport.FIELDHOCKEY.ordinal(), 
        Sport.SOCCER.ordinal(), 
        Sport.LACROSSE.ordinal(), 
        Sport.RUGBY.ordinal(), 
        Sport.TENNIS.ordinal(), 
        Sport.VOLLEYBALL.ordinal(), 
        -1 
    }; 
     

    public static Project getProject(File file) throws Exception
    {
        Project p = fdProjects.get(file);
        // Reloads when uncached or when the file's modification time is newer than the one the
        // cached project records; a project for another sport is still cached but reported to the
        // user.
        if (p == null || p.getFileLastModified() < file.lastModified())
        {
            p = Project.load(file);
            
            if (p.getSport().ordinal() != sportMap[Data.getSport().ordinal()])
                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "The current FastDraw project is for a different sport.  Please run FastDraw and select your " + Data.getSport() + " project.", "FastDraw", JOptionPane.ERROR_MESSAGE);
            
            fdProjects.put(file,p);
            p.loadPlaybooks(false);
        }
        
        // Checked on every call, so a cached project for another sport is returned as null.
        if (p.getSport().ordinal() != sportMap[Data.getSport().ordinal()])
            p = null;
        
        // Runs on the null result too, so a sport mismatch also sets the current project to null.
        Project.forceCurrent(p);
        return p;
    }
    
    public static Project getLastFastDrawProject()
    {
        try
        {
            return getProject(getLastFastDrawFile());
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    public static File getLastFastDrawFile()
    {
        Preferences prefs = ProgramSettings.getPreferences();
        String[] files = RecentFiles.getRecentFiles(prefs);
        for (String filename : files)
        {
            File f = new File(filename);
            if (f.exists() && f.canRead()) return f;
        }
        return null;
    }
}
