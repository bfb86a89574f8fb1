/*
 * Keeps the subtree of one season topic entry, reading nothing from it.
 */
package com.wellarel.fastscout.projectconverter.compoundProject;

import com.wellarel.commons.datatree.DataTree;

class SeasonTopic {
  private DataTree data;

  public SeasonTopic(DataTree data) {
    this.data = data;
  }
}
