/*
 * Read-only view of a scouting document: identity, display fields, flex values keyed by label,
 * visibility, timestamps and owning project. getData exposes the backing DataTree, and
 * getFullDocument returns the editable FullDocument form.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.project.Project;

import java.util.Date;

public interface Document {
    DataTree getData();
    String getUid();
    String getName();
    Date getDate();
    String getLeague();
    String getTeam();
    String getLogo();
    String getLogo(String def);
    String getSeason();
    String getStatSeason();
    String getFlexText(String label);
    Date getFlexDate(String label);
    String getFlexListText(String label);
    String getFlexTeam(String label);
    Object getFlexFieldData(String label);
    boolean isHidden();
    Date getStatsLastUpdate();
    long getLastModifiedTimestamp();
    String getPreparedBy();
    String getStringValue(String key);
    Date getDateValue(String key);
    Date getCreationDate();
    FullDocument getFullDocument();
    Project getProject();
}
