/*
 * Modal dialog that lets the user check plays in the given FastDraw project's play library and
 * reports whether they confirmed. The constructor makes the project current and unchecks all its
 * plays. It restores the library's last season, tabs, team and series from FastDraw preferences,
 * builds the PlayViewer, then blocks in setVisible until the dialog is disposed. Disposal by OK,
 * Cancel or closing the window saves that session state back to preferences, so the caller reads
 * ok and viewer.getSelectedPlays() once the constructor returns.
 */
package com.wellarel.fastscout.fastdraw;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;

public class PlaySelectorDialog extends JDialog
{
    public PlayViewer viewer = new PlayViewer();
    JButton okButton = new JButton("Insert Checked Plays Into Document");
    JButton cancelButton = new JButton("Cancel");
   
    /**
     * Set true only by the OK button; Cancel and closing the window leave it false.
     */
    public boolean ok = false;

    public PlaySelectorDialog(Frame owner,Project project) throws Exception
    {
        super(owner, "Select FastDraw Plays", true);
        // Makes the project current so that flushSessionState, which reads Project.getCurrent(),
        // keys the saved team and series by this project's UUID.
        Project.forceCurrent(project);
        project.setAllPlaysChecked(false);
        
        FastDrawController.currentPlayLibrary().updateStructure();
        Preferences prefs = ProgramSettings.getPreferences();
        String projUuid = project.getUUID();
      
        FastDrawController.currentPlayLibrary().selectSeason(prefs.getInt("season", 0));
        // Each restore is guarded on its own, so a stored tab index or UUID that no longer fits
        // the library is skipped without stopping the others; team and series keys include the
        // project UUID, while season and tab indexes are shared by all projects.
        try { FastDrawController.currentPlayLibrary().setBuildingBlockTab(prefs.getInt("buildingBlock", 0)); } catch (Exception e) { }
        try { FastDrawController.currentPlayLibrary().setCategoryTab(prefs.getInt("category", 0)); } catch (Exception e) { }
        try { FastDrawController.currentPlayLibrary().selectTeam(project.getTeamSet().getByUUID(prefs.get("last.team." + projUuid, null))); } catch (Exception e) { }
        try { FastDrawController.currentPlayLibrary().selectSeries(project.getSeriesSet().getByUUID(prefs.get("last.series." + projUuid, null))); } catch (Exception e) { }
        
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                ok = true;
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                ok = false;
                dispose();
            }
        });

        FlowPanel buttonBar = new FlowPanel(1, 20, 10 ,new Object[] { okButton , cancelButton});

        JInsetPanel content = new BorderPanel();
        content.setBackground(Color.white);
        content.add(viewer, "Center");
        content.add(buttonBar, "South");
        getContentPane().add(content);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setSize(900, 600);
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centers the dialog on its screen, e.g. a 1920x1080 screen at origin gives x =
        // (1920-900)/2 = 510 and y = (1080-600)/2 = 240.
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        setVisible(true);

    }
    
    @Override
    public void dispose()
    {
        // Saves state while the viewer is still the controller's current UI; viewer.dispose then
        // sets it to null.
        flushSessionState();
        viewer.dispose();
        super.dispose();
    }
    
    void flushSessionState()
    {
        Preferences prefs = ProgramSettings.getPreferences();
        String projUuid = Project.getCurrent().getUUID();
        try 
        { 
            prefs.put("last.team." + projUuid, FastDrawController.currentPlayLibrary().getSelectedTeam().getUUID());
        } catch (Exception e) { prefs.put("last.team." + projUuid, ""); }
        try 
        { 
            prefs.put("last.series." + projUuid, FastDrawController.currentPlayLibrary().getSelectedSeries().getUUID());
        } catch (Exception e) { prefs.put("last.series." + projUuid, ""); }
        prefs.putInt("season", FastDrawController.currentPlayLibrary().getSelectedSeason());
        try { prefs.flush(); } catch (Exception e) { e.printStackTrace(); }
    }
}
