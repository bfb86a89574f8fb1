/*
 * Holds the subtree of one season report entry without reading it.
 */
package com.wellarel.fastscout.projectconverter.compoundProject;

import com.wellarel.commons.datatree.DataTree;

class SeasonReport {
  private DataTree data;

  public SeasonReport(DataTree data) {
    this.data = data;
  }
}
