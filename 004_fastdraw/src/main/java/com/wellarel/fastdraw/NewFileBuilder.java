package com.wellarel.fastdraw;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtEditor;

import java.awt.Frame;

/**
 * Asks (where necessary) and creates the empty file corresponding to a *new file*
 * command;  see {@link Project} for details.
 */

public class NewFileBuilder {

	public NewFileBuilder(Frame owner) {
		// Basketball gets an interactive court setup step; every other sport gets an empty project
		// straight away.
		if (SportModule.getCurrent().getSport() == Sport.BASKETBALL)
			createNewBasketballFile(owner);
		else createNewFile(SportModule.getCurrent().getSport());		
	}
	
	private void createNewBasketballFile(Frame owner) {
		// The new project is made current before the court editor opens, so a cancelled setup
		// still leaves an empty basketball project in place.
		Project.setCurrent(Project.createEmptyProjectForSport(Sport.BASKETBALL, new DesktopLicenseAdaptor()));
		
		FastDrawController.currentPlayLibrary().setBuildingBlockTab(0);		
		FastDrawController.currentPlayLibrary().setCategoryTab(0);
		FastDrawController.currentPlayLibrary().updateView();
		
		BasketballCourtEditor bce = new BasketballCourtEditor(owner);
		Play play = bce.getPlay();
		// play is null when court creation was cancelled
		if(play != null)	{
			// The play must be in the project before the library selects its team and series, or
			// there is nothing to select.
			Project.getCurrent().addPlay(play);
			// display its metadata summary in the PlayLibrary
           FastDrawController.currentPlayLibrary().selectTeam(play.getTeam());    // select correct team tab
           FastDrawController.currentPlayLibrary().selectSeries(play.getSeries());	
           FastDrawController.currentPlayLibrary().updateView();
           FastDrawController.currentPlayLibrary().setSelectedPlay(play);		
        }
	}
	
	private void createNewFile(Sport sport) {
		// Resetting both tabs to 0 puts the library on its first building block and category for
		// the new, empty project.
		Project.setCurrent(Project.createEmptyProjectForSport(sport, new DesktopLicenseAdaptor()));
		FastDrawController.currentPlayLibrary().setBuildingBlockTab(0);		
		FastDrawController.currentPlayLibrary().setCategoryTab(0);
		FastDrawController.currentPlayLibrary().updateView();
	}

}
