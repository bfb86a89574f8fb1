/*
 * Toolbar for FastFrontOffice, bound in place of Toolbar by FastFrontOfficeModule. Its edit-mode
 * group adds a Select Players button between newScoutButton and topicLibraryButton. The button
 * opens PlayerSelectionDialog for the current document.
 */
package com.wellarel.frontoffice;

import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Toolbar;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.images.Images;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Toolbar FFO.
 */

public class ToolbarFFO extends Toolbar
	{
	protected HoverButton selectPlayersButton;

	/**
	 * Guice builds this through the Injector, which is handed straight to Toolbar.
	 */
	@Inject
	public	ToolbarFFO
			(
			Injector injector
			)
		{
		super(injector);
		}

	@Override
	protected BottomPanel createEditModePanel()
		{
		selectPlayersButton = new HoverButton("Select Players", Images.getImageIcon("report_64.png"), null, true);
		selectPlayersButton.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					// With no current document the click does nothing; the dialog shows itself
					// from its constructor, so no reference is kept.
					Document document = ApplicationFrame.currentDocument();
					if	(document != null)
						{
						new PlayerSelectionDialog(ApplicationFrame.getInstance(), document);
						}
					}
				}
			);

		return(createGroup
			(
			newScoutButton,
			selectPlayersButton,
			topicLibraryButton,
			statsButton,
			updateAllStatsButton
			));
		}
	}
