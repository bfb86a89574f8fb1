/*
 * Top-level location with no page and no parent, typed "Report", whose name is read from the
 * wrapped report on each call, so renames show.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;

public class ReportLocation extends Location {
    private Report report;

    public ReportLocation(Report report) {
        super(null, null);
        this.report = report;
    }

    @Override
    public String getName() {
        return report.getName();
    }

    public String getType() {
        return "Report";
    }
}
