package com.wellarel.fastscout.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.RootedTemplatePrinter;
import com.wellarel.commons.print.template.Contents;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.TeamInfo;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Printer class for wellarel reports.
 * 
 * File Preference: "print.pdfTextAsGraphics" true to force text as graphics when printing to PDF, otherwise prints as text.
 */
public class FastScoutPrinter extends RootedTemplatePrinter {

    private Report report;

    private Document document;

    private ReportLocation locationRoot;

    /**
     * Constructor for a printer of a wellarel report.
     * 
     * @param document
     *            the document being used
     * @param report
     *            the report being used
     */
    public FastScoutPrinter(Document document, Report report) {
        // The template comes from the report and may depend on the document.
        super(report.getTemplate(document), report.getName(), new Resolver(Data.data));
        this.document = document;
        this.report = report;

        // Copy the document information into the resolver
        this.resolver.put("document", document.getData());
        this.resolver.put("date", new Date());
        // Key "document.team" holds stats for the document's team, while "myteam.*" below hold the
        // open file's own team.
        this.resolver.put("document.team", StatsManager.getTeamInfo(Data.getLeague(), document.getTeam()));

        // Put my team information into the resolver
        TeamInfo myTeamInfo = StatsManager.getTeamInfo(Data.getLeague(), Data.getTeam());
        resolver.put("myteam.name", myTeamInfo.getDisplayName());
        resolver.put("myteam.info", myTeamInfo);

        // Copy the report information into the resolver
        resolver.getDataTree("report").put("name", report.getName());
    }

    public Document getDocument() {
        return document;
    }

    public Report getReport() {
        return report;
    }

    /**
     * Text stays text in PDFs unless the preference "print.pdfTextAsGraphics" is true.
     */
    protected boolean useTextForPDF() {
        return !Preferences.getBoolean("print.pdfTextAsGraphics", false);
    }

    public Contents getContents() {
        // Create the root structural element of the report
        Contents contents = new Contents();
        contents.gap = super.getTemplate().topicgap;

        // Tell the report to create all of its contents
        locationRoot = new ReportLocation(report);
        locationRoot.setPrimitive(contents);
        report.addContentPrimitives(contents, (FastScoutTemplate) super.getTemplate(), document, locationRoot);

        // done
        return contents;
    } // getContents

    public Frame getAppFrame() {
        return ApplicationFrame.getInstance();
    }

    /**
     * Return the list of primary topic locations in this report. Used to build the preview index. Flatten the playbooks
     * node to place each playbook in the index. If there are no playbooks, keep the playbook header.
     */
    public List<Location> getTopicLocations() {
        List<Location> locations = new ArrayList<Location>();
        for (Location child : locationRoot.getChildren()) {
            locations.add(child);
            if (child instanceof PlaybooksTopicLocation) {
                // The playbooks header is replaced by its playbooks. With no playbooks it stays so
                // the section still appears in the index.
                if (child.getChildren().size() > 0)
                    locations.remove(child); // flatten the playbooks
                for (Location pb : child.getChildren()) {
                    locations.add(pb);
                }
            }
        }
        return locations;
    }

    /**
     * Add the creator and title to the document for display in the PDF Properties. The creator shows who created the
     * original content from which the PDF was created, as opposed to the producer of the PDF.
     * 
     * @param doc
     *            the PDF document to add the creator and title
     */
    protected void addPdfMetadata(com.lowagie.text.Document doc) {
        doc.addCreator(Commons.getAppName());
        doc.addTitle(document.getName() + " - " + report.getName());
    } // addPdfMetadata

} // FastScoutPrinter
