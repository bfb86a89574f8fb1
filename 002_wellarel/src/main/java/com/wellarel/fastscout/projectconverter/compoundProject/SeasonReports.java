/*
 * Manages the reports subtree of a season file and wraps each child tree as a SeasonReport; the
 * assert, active only with assertions enabled, needs the REPORTS node.
 */
package com.wellarel.fastscout.projectconverter.compoundProject;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.datamanagers.DataManager;
import com.wellarel.fastscout.datamanagers.SubTreeType;

class SeasonReports extends DataManager<SeasonReport> {
  protected SeasonReports(DataTree data) {
    super(data);
    assert(SubTreeType.REPORTS.toString().equals(data.getName()));
  }

  @Override
  protected SeasonReport wrapDataTree(DataTree dataTree, String ... args) {
    return new SeasonReport(dataTree);
  }
}
