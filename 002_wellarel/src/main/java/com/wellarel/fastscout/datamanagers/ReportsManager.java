/*
 * Stores reports as child trees of the "reports" tree and wraps each one in a Report tied to this
 * manager and the TopicsManager. getReports lists the reports whose "hide" flag is not set, sorted
 * by Report's own ordering.
 */
package com.wellarel.fastscout.datamanagers;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.print.Report;

import java.util.Collections;
import java.util.UUID;
import java.util.Vector;

public class ReportsManager extends DataManager<Report> {

    private TopicsManager topicsManager;

    public ReportsManager(DataTree data, TopicsManager topicsManager) {
        super(data);
        assert (SubTreeType.REPORTS.toString().equals(data.getName()));
        this.topicsManager = topicsManager;
    }

    public Report getReport(String name) {
        DataTree dataTree = data.getDataTree(name);
        return dataTree != null ? wrapDataTree(dataTree) : null;
    }

    public Report addReport(String name) {
        return wrapDataTree(data.putDataTree(name));
    }

    public void copyFrom(ReportsManager source) {
        this.data.copyFrom(source.getRootTree(), true);
    }

    public Vector<Report> getReports() {
        Vector<Report> reports = new Vector<Report>(getList(FilterBy.HIDE));
        Collections.sort(reports);
        return reports;
    }

    @Override
    protected Report wrapDataTree(DataTree dataTree, String... args) {
        return new Report(dataTree, this, topicsManager);
    }

    /**
     * Builds a Report with a random uuid straight from the name, without adding a child tree here.
     */
    public Report newReport(String newReportName) {
        return new Report(UUID.randomUUID().toString(), newReportName, this, topicsManager);
    }

    /**
     * Returns null when no report has the given name; otherwise fills a new report from it.
     */
    public Report copyReport(String reportName, String newReportName) {
        Report reportExists = getReport(reportName);
        if (reportExists == null) {
            return null;
        }
        Report newReport = newReport(newReportName);
        newReport.copyReport(reportExists);
        return newReport;
    }

    public Report addCopyOfReport(Report report) {
        // The copy's tree is named by the source report's uuid; it is then given the name and
        // contents before store() is called.
        Report newReport = addReport(report.getUuid());
        newReport.setName(report.getName());
        newReport.copyReport(report);
        newReport.store();
        return newReport;
    }

}
