/*
 * Puts a search field and a "recent" menu above a PlaybookLibrary that the panel owns and exposes
 * to callers. Typing in the search field rebuilds the library with the typed text as a filter.
 * Opening the recent menu rebuilds its items from the stored recent playbooks of the current
 * project. Choosing one of those items clears the filter and selects that playbook in the library.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.RecentPlaybooks;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.util.SearchTextField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class PlaybookTreeWithFunctionsPanel extends JInsetPanel {
	
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
	    
	// gui components
	private final PlaybookLibrary playbookLibrary = new PlaybookLibrary(true);
	private final SearchTextField searchField = new SearchTextField(10);
	private final JMenuBar recentMenuBar;
	private final JMenu recentMenuItem;
	

	public PlaybookTreeWithFunctionsPanel() {
		super(new BorderLayout());
		
		// Sending an event on each keystroke makes the library refilter while the user types, not
		// only on Enter.
		searchField.setSendsNotificationForEachKeystroke(true);
		searchField.addActionListener(getSearchActionListener());
		
        recentMenuItem = new JMenu(resourceBundle.getString("recent"));
        recentMenuItem.addMenuListener(new MenuListener() {
			@Override
			public void menuCanceled(MenuEvent e) {}
			@Override
			public void menuDeselected(MenuEvent e) {}
			@Override
			public void menuSelected(MenuEvent e) {
				// The menu is filled again every time it opens, so the old items are removed
				// first; otherwise each opening would append duplicates.
				recentMenuItem.removeAll();
				
				Preferences prefs = ProgramSettings.getPreferences();
				// The list is keyed by the current project's UUID, so each project shows only its
				// own recent playbooks.
				String[] playbookEntries = RecentPlaybooks.getRecentPlaybooks(Project.getCurrent().getUUID(), prefs);
				
				for (String s : playbookEntries) {
					if (s.trim().length() > 0) {
						// Each entry holds an identifier before the marker and a display label
						// after it; "a1!FMT!Red Zone" gives the command "a1" and the label "Red
						// Zone".
						String[] entryItems = s.split("!FMT!");
						JMenuItem recentAction = new JMenuItem(entryItems[1]);
				        recentAction.addActionListener(new ActionListener() {
				            public void actionPerformed(ActionEvent ae) {
				            	
				            	// when selecting a playbook, clear the filter ...
				            	playbookLibrary.clearFilter();
				            	
								// The action command holds the identifier part of the entry, so
								// selection is by identifier rather than by the visible label.
								playbookLibrary.select(ae.getActionCommand(), true);
				            }
				        });
				        recentAction.setActionCommand(entryItems[0]);
						recentMenuItem.add(recentAction);
					}
				}
				
				// A disabled-looking placeholder keeps the menu from opening empty when no stored
				// entry was non-blank.
				if (recentMenuItem.getMenuComponents().length == 0) {
					recentMenuItem.add(new JMenuItem("<none>"));
				}
			}
        });
        
        recentMenuBar = new JMenuBar();
        recentMenuBar.add(recentMenuItem);
        
        JPanel controls = new JPanel(new BorderLayout(10, 10));
        controls.add("Center", searchField);
        controls.add("East", recentMenuBar);

        // build the header for the playbook panel
        JInsetPanel playbookHeaderPanel = new LeftSidePanel(new Object[] {
            0, 0, 
            true, 2,
            controls,
            playbookLibrary});
        playbookHeaderPanel.setBackground(JTitledPanel.lighterBlue);
		
	    add(playbookHeaderPanel, BorderLayout.NORTH);
	    add(playbookLibrary, BorderLayout.CENTER);
	}
	
	public PlaybookLibrary getPlaybookLibrary() {
		return playbookLibrary;
	}
    
    private ActionListener getSearchActionListener() {
    	return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SearchTextField searchField = (SearchTextField) e.getSource();
				// Empty text is passed as null, which rebuilds the library without a text filter.
				playbookLibrary.rebuild(null, searchField.getText().length() > 0 ? searchField.getText() : null, true);
			}
    	};
    }

}
