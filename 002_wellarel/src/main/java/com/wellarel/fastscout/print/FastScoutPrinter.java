/*
 * Lays out a Report for a Document through the shared template printer. The constructor takes the
 * report's template for that document and gives the template resolver the document data, the
 * current date, the document's team info, the user's own team and the report name. getContents
 * builds the primitive tree under a fresh report root location, and getTopicLocations reads that
 * root to list jump targets for the preview.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.RootedTemplatePrinter;
import com.wellarel.commons.print.template.Contents;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.TeamInfo;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FastScoutPrinter extends RootedTemplatePrinter
{
	private Report       report;
	private Document     document;
	private ReportLocation locationRoot;

	public FastScoutPrinter(Document document, Report report)
	{
		super(report.getTemplate(document), report.getName(), new Resolver(MainApp.getProject().getRootTree()));
		this.document = document;
		this.report = report;

		resolver.put("document", document.getData());
		resolver.put("date", new Date());
		// Team info for both the document's team and the user's own team is looked up in the
		// user's own league.
		resolver.put("document.team", StatsManager.getTeamInfo(MainApp.getInstance().getMyTeamManager().getLeague(), document.getTeam()));
		// Fill in my team information into the resolver
		TeamInfo myTeamInfo = StatsManager.getTeamInfo(MainApp.getInstance().getMyTeamManager().getLeague(), MainApp.getInstance().getMyTeamManager().getTeamName());
		resolver.put("myteam.name", myTeamInfo.getDisplayName());
		resolver.put("myteam.info", myTeamInfo);

		resolver.getDataTree("report").put("name", report.getName());
	}

	public Document getDocument()
	{
		return document;
	}

	public Report getReport()
	{
		return report;
	}

	protected boolean useTextForPDF()
	{
		// True unless the print.pdfTextAsGraphics preference is on; with the default false, PDF
		// text stays as text.
		return !Preferences.getBoolean("print.pdfTextAsGraphics", false);
	}

	/**
	 * Each call replaces locationRoot, so getTopicLocations follows the latest layout and needs
	 * getContents to have run at least once. The gap between topics comes from the template's
	 * topicgap.
	 */
	public Contents getContents()
	{
		Contents contents = new Contents();
		contents.gap = super.getTemplate().topicgap;

		locationRoot = new ReportLocation(report);
		locationRoot.setPrimitive(contents);
		report.addContentPrimitives(contents, (FastScoutTemplate) super.getTemplate(), document, locationRoot);
		return contents;
	}

	public Frame getAppFrame()
	{
		return ApplicationFrame.getInstance();
	}

	/**
	 * Collects the locations of the report's topics that can be shown in the topic dropdown
	 * of the preview screen.
	 * @return the topic locations
	 */
	public List<Location> getTopicLocations()
	{
		List<Location> locations = new ArrayList<Location>();

		// Example: root children [T1, P with playbooks a and b, T2, Q with none] give [T1, a, b,
		// T2, Q].
		for (Location child : locationRoot.getChildren())
		{
			locations.add(child);
			// a playbooks topic that has children is replaced by the locations of its playbooks;
			// an empty one stays in the list
			if (child instanceof PlaybooksTopicLocation)
			{
				if (child.getChildren().size() > 0)
					locations.remove(child);
				for (Location pb : child.getChildren())
					locations.add(pb);
			}
		}
		return locations;
	}

	@Override
	protected void addPdfMetadata(com.lowagie.text.Document doc)
	{
		doc.addCreator(Commons.getAppName());
		doc.addTitle(document.getName() + " - " + report.getName());
	}
}
