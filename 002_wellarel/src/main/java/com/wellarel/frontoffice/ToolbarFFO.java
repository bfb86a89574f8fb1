/*
 * Front-office toolbar that adds a Select Players button to the edit-mode button group, alongside
 * the inherited new-document, topic library, stats and update-all-stats buttons. A click opens
 * PlayerSelectionDialog for the application's current document, owned by the main application
 * frame.
 */
package com.wellarel.frontoffice;

import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Toolbar;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.images.Images;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ToolbarFFO extends Toolbar
{
	protected HoverButton selectPlayersButton;
	
	@Inject
	public ToolbarFFO(Injector injector)
	{
		super(injector);
	}


	@Override
	protected BottomPanel createEditModePanel()
	{
		selectPlayersButton = new HoverButton("Select Players", Images.getImageIcon("report_64.png"), null, true);
		selectPlayersButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document document = MainApp.getInstance().getCurrentDocument();
				// With no document open, the click does nothing.
				if(document != null)
                {
		                // The dialog shows itself from its constructor and is modal, so this call
		                // returns only after the user closes it. No reference to the dialog is
		                // kept.
		                new PlayerSelectionDialog(ApplicationFrame.getInstance(), document);
	                }
			}
		});

		return createGroup(
			newScoutButton,
			selectPlayersButton,
			topicLibraryButton,
			statsButton,
			updateAllStatsButton
		);
	}
}
