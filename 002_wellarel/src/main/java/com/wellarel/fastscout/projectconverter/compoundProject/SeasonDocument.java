/*
 * Typed view of one document entry inside a season's documents subtree. Fixed fields are stored
 * under MasterProjectNodes keys and flex field values under their labels in the same tree.
 * setDocumentInfo copies the descriptive values from a Document in one pass. The numeric getters
 * report -1 when their key is absent.
 */
package com.wellarel.fastscout.projectconverter.compoundProject;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.project.compound.constants.MasterProjectNodes;

import java.util.ArrayList;
import java.util.Date;

public class SeasonDocument {

  private static final String LOGO = MasterProjectNodes.Files.Documents.Node.LOGO.getNodeName();
  private static final String SCOUT = MasterProjectNodes.Files.Documents.Node.SCOUT.getNodeName();
  private static final String LEAGUE = MasterProjectNodes.Files.Documents.Node.LEAGUE.getNodeName();
  private static final String SEASON = MasterProjectNodes.Files.Documents.Node.SEASON.getNodeName();
  private static final String STAT_SEASON = MasterProjectNodes.Files.Documents.Node.STAT_SEASON.getNodeName();
  private static final String TEAM = MasterProjectNodes.Files.Documents.Node.TEAM.getNodeName();
  private static final String DATE = MasterProjectNodes.Files.Documents.Node.DATE.getNodeName();
  private static final String PREPARED_BY = MasterProjectNodes.Files.Documents.Node.PREPARED_BY.getNodeName();
  private static final String STATS_LAST_UPDATED =
          MasterProjectNodes.Files.Documents.Node.STATS_LAST_UPDATED.getNodeName();
  private static final String LAST_MODIFIED = MasterProjectNodes.Files.Documents.Node.LAST_MODIFIED.getNodeName();
  private static final String OFFSET = MasterProjectNodes.Files.Documents.Node.OFFSET.getNodeName();

  /**
   * Live subtree; every setter writes straight into it.
   */
  private DataTree data;

  /**
   * Create a new Document data tree wrapper.
   *
   * @param data DataTree
   */
  public SeasonDocument(DataTree data) {
    this.data = data;
  }

  /**
   * SeasonDocuments.addDocument stores -1 here after copying the document info.
   */
  public void setOffset(int offset) {
    data.put(OFFSET, offset);
  }

  /**
   * Returns -1 both when the key is unset and when it was reset to -1.
   */
  public int getOffset() {
    Integer offset = data.getInteger(OFFSET);
    return offset == null ? -1 : offset;
  }

  /**
   * Set common documents values for the given document.
   *
   * @param document Source document containing values of document info window.
   * @param flexFields Flex field list.
   */
  public void setDocumentInfo(Document document, ArrayList<FlexField> flexFields) {

    // The chained setters write unconditionally, so null values from the document are stored too;
    // the scout field receives the document's name.
    setLogo(document.getLogo())
            .setScout(document.getName())
            .setLeague(document.getLeague())
            .setSeason(document.getSeason())
            .setStatSeason(document.getStatSeason())
            .setTeam(document.getTeam())
            .setPreparedBy(document.getPreparedBy())
            .setLastModified(document.getLastModifiedTimestamp());

    // The date and the stats date are written only when present, so an earlier stored value
    // survives a later copy that has null.
    if (document.getDate() != null) {
      setDate(document.getDate());
    }

    if (document.getStatsLastUpdate() != null) {
      setStatsLastUpdated(document.getStatsLastUpdate());
    }

    // Each flex field in the given list is read from the document by its label; fields absent from
    // the list are not copied.
    for (FlexField flexField: flexFields) {
      setFlexField(flexField, document.getFlexFieldData(flexField.getLabel()));
    }
  }

  /**
   * A null value leaves any existing entry under that label untouched.
   */
  public void setFlexField(FlexField flexField, Object value) {
    // Flex field name uses field label name instead of id name
    if (value != null) {
      data.put(flexField.getLabel(), value);
    }
  }

  /**
   * Reads by label, the same key setFlexField writes.
   */
  public Object getFlexField(String label) {
    return data.get(label);
  }

  public String getLogo() {
    return data.getString(LOGO);
  }

  public SeasonDocument setLogo(String logo) {
    data.put(LOGO, logo);
    return this;
  }

  public String getScout() {
    return data.getString(SCOUT);
  }

  public SeasonDocument setScout(String scout) {
    data.put(SCOUT, scout);
    return this;
  }

  public String getLeague() {
    return data.getString(LEAGUE);
  }

  public SeasonDocument setLeague(String league) {
    data.put(LEAGUE, league);
    return this;
  }

  public String getSeason() {
    return data.getString(SEASON);
  }

  public SeasonDocument setSeason(String season) {
    data.put(SEASON, season);
    return this;
  }

  public String getStatSeason() {
    return data.getString(STAT_SEASON);
  }

  public SeasonDocument setStatSeason(String season) {
    data.put(STAT_SEASON, season);
    return this;
  }

  public String getTeam() {
    return data.getString(TEAM);
  }

  public SeasonDocument setTeam(String team) {
    data.put(TEAM, team);
    return this;
  }

  public Date getDate() {
    return data.getDate(DATE);
  }

  public SeasonDocument setDate(Date date) {
    data.put(DATE, date);
    return this;
  }

  public String getPreparedBy() {
    return data.getString(PREPARED_BY);
  }

  public SeasonDocument setPreparedBy(String preparedBy) {
    data.put(PREPARED_BY, preparedBy);
    return this;
  }

  public Date getStatsLastUpdated() {
    return data.getDate(STATS_LAST_UPDATED);
  }

  public SeasonDocument setStatsLastUpdated(Date statsLastUpdate) {
    data.put(STATS_LAST_UPDATED, statsLastUpdate);
    return this;
  }

  /**
   * Returns -1 when the key is missing.
   */
  public long getLastModified() {
    Long modified = data.getLong(LAST_MODIFIED);
    return modified == null ? -1 : modified ;
  }

  public SeasonDocument setLastModified(long lastModified) {
    data.put(LAST_MODIFIED, lastModified);
    return this;
  }
}
