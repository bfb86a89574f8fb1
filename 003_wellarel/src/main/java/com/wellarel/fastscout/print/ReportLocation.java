/*
 * The top-level print location for a whole report, with no page or parent, named after the report
 * and typed as Report.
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

    @Override
    public String getType() {
        return "Report";
    }

}
