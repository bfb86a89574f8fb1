package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.util.Appender;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.datamanagers.ReportsManager;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.topics.Topic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>Title: FullDocument</p>
 * <p>Description: Full document interface</p>
 */
public interface FullDocument extends Document
{
  /**
   * Sets the name of this document
   * @param name New document name
   */
  public void setName(String name);

  /**
   * Sets the URL of the team logo
   * @param url URL of the logo
   */
  public void setLogo(String url);

  /**
   * Sets the league season for this document.
   */
  public void setSeason(String leagueSeason);

  /**
   * Sets the season whose stats this document uses, which the new-document dialog can keep apart
   * from the league season.
   */
  public void setStatSeason(String leagueSeason);

  /**
   * Sets the value of a flex field for this document
   * @param label Label of the flex field
   * @param value Value of the flex field
   */
  public void setFlexFieldData(String label, Object value);

  /**
   * Sets the "hide" flag for this document
   * @param hide Hide document flag
   */
  public void setHide(boolean hide);

  /**
   * Sets the "prepared by" name shown for this document.
   */
  public void setPreparedBy(String name);

  /**
   * Copies the contents of the provided full document
   * @param other Document to copy from
   */
  public void copyFrom(FullDocument other);

  /**
   * Marks every tree in this document with the "archive" flag
   * @param archive Value of the archive flag
   */
  public void markAllToArchive(boolean archive);

  /**
   * Marks every tree in this document with the "timestamp"
   * @param timestamp New timestamp
   */
  public void markAllToTimestamp(long timestamp);

  /**
   * Stores a date value under the given short name.
   */
  public void setDateValue(String shortName, Date value);

  /**
   * Returns a topic for this document, if one exists.
   * @param topic Topic to get (must not be null)
   * @return Requested topic; null, if it doesn't exist
   */
  public DataTree getTopic(Topic topic);

  /**
   * Checks the specified topic for an archived tree.
   * @param key Topic key
   * @return Archived tree of the topic
   */
  public DataTree checkTopic(String key);

  /**
   * Returns a topic with the specified name for this document.  Note that
   * this may cause the creation of an empty tree if one doesn't exist.
   * @param topic Topic to get
   * @return Requested topic
   */
  public DataTree getTopic(String topic);

  /**
   * Returns the stats client used to look up data for this document.
   */
  public StatsClient getStatsClient();

  /**
   * Lists players for this document; a position filter narrows the list, and the two flags
   * restrict it to the current team and to active players.
   */
  public List<String> listPlayers(ArrayList<String> positionFilter, boolean currentTeamOnly, boolean activePlayers);

  /**
   * Builds the SQL that selects the player list, applying the same position and current-team
   * filters, and returns the builder so callers can extend the statement.
   */
  public StringBuilder buildPlayerListSQL(ArrayList<String> positionFilter, boolean currentTeamOnly, Appender appender);

  ReportsManager getReportManager();

  QueryManager getQueryManager();

  TopicsManager getTopicsManager();
}
