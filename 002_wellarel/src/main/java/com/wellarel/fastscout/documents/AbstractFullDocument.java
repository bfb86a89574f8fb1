/*
 * Adds the write side to AbstractDocument. Setters store values under the same keys the getters
 * read, topic subtrees are keyed by topic uuid, and bulk archive, timestamp and copy operations
 * pass straight through to the DataTree. It also builds the SQL that lists player names for a
 * league. The report, query and topics managers come from the project's root project, so all
 * documents under one root share them.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.util.Appender;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.datamanagers.ReportsManager;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.stats.DefaultStatProcessor;
import com.wellarel.fastscout.topics.Topic;

import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractFullDocument<T extends Project> extends AbstractDocument<T> implements FullDocument {
    public AbstractFullDocument(DataTree data, T project) {
        super(data, project);
    }

    @Override
    public DataTree getTopic(Topic topic) {
        // getTopic goes through putDataTree, while checkTopic uses getDataTree on the same key. A
        // Topic and its uuid string address the same subtree.
        return data.putDataTree(topic.getUuid());
    }

    @Override
    public DataTree getTopic(String topicid) {
        return data.putDataTree(topicid);
    }

    @Override
    public void setName(String name) {
        data.put("scout", name);
    }

    @Override
    public void setLogo(String logo) {
        data.put("logo", logo);
    }

    @Override
    public void setSeason(String season) {
        data.put("season", season);
    }

    @Override
    public void setStatSeason(String season) {
        data.put("statSeason", season);
    }

    @Override
    public void setFlexFieldData(String label, Object value) {
        data.put(label, value);
    }

    @Override
    public void setHide(boolean hide) {
        data.put("hide", hide);
    }

    @Override
    public void copyFrom(FullDocument source) {
        data.copyFrom(source.getData());
    }

    @Override
    public void setPreparedBy(String name) {
        data.put("preparedBy", name);
    }

    @Override
    public void markAllToArchive(boolean archive) {
        data.markAllToArchive(archive);
    }

    @Override
    public void markAllToTimestamp(long milliSeconds) {
        data.markAllToTimestamp(milliSeconds);
    }

    @Override
    public void setDateValue(String key, Date value) {
        data.put(key, value);
    }

    @Override
    public DataTree checkTopic(String topicid) {
        return data.getDataTree(topicid);
    }

    @Override
    public FullDocument getFullDocument() {
        return this;
    }
    
    @Override
    public StringBuilder buildPlayerListSQL(ArrayList<String> positions, boolean includeInactive, Appender condition) {
        StringBuilder sql = new StringBuilder("select IFNULL(Player.Name, TRIM(CONCAT(Player.First, ' ', Player.Last))) from Player,PlayerSeason,Team,Season,League\n" +
                                              "where Player.id=PlayerSeason.playerid\n" +
                                              " and PlayerSeason.teamid=Team.id and PlayerSeason.seasonid=Season.id \n" +
                                              " and Team.leagueid=League.id and Season.leagueid=League.id \n" +
                                              " and League.nick=?\n");
        condition.appendTo(sql);
        if (!includeInactive) {
            sql.append(" and PlayerSeason.active=1 \n");
        }
        // A null list means no position filter. A null entry also adds an IS NULL test, because IN
        // never matches a NULL position. For example, [G, null] gives position in (...) OR
        // position IS NULL inside one parenthesised clause.
        if (positions != null) {
            sql.append(" and (PlayerSeason.position in (").append(DefaultStatProcessor.toSqlSet(positions)).append(")");
            if (positions.contains(null)) sql.append(" OR PlayerSeason.position IS NULL");
            sql.append(") \n");
        }
        sql.append("order by lower(Player.Name)");
        return sql;
    }

    @Override
    public ReportsManager getReportManager() {
        return getProject().getRootProject().getReportManager();
    }

    @Override
    public QueryManager getQueryManager() {
        return getProject().getRootProject().getQueryManager();
    }

    @Override
    public TopicsManager getTopicsManager() {
        return getProject().getRootProject().getTopicsManager();
    }
}
