/*
 * Manages the topics subtree of a season file and wraps each child as a SeasonTopic; the assert,
 * checked only with assertions enabled, needs the TOPICS node.
 */
package com.wellarel.fastscout.projectconverter.compoundProject;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.datamanagers.DataManager;
import com.wellarel.fastscout.datamanagers.SubTreeType;

class SeasonTopics extends DataManager<SeasonTopic> {
  protected SeasonTopics(DataTree data) {
    super(data);
    assert(SubTreeType.TOPICS.toString().equals(data.getName()));
  }

  @Override
  protected SeasonTopic wrapDataTree(DataTree dataTree, String ... args) {
    return new SeasonTopic(dataTree);
  }
}
