/*
 * Wraps one document's DataTree, identified by a uid, and exposes its named string and date fields
 * and its per-topic subtrees, while subclasses supply the stats client and player listing. The uid
 * constructor looks the tree up under the documents root of the registered DocumentManager and
 * throws if it is absent; the DataTree constructor takes the node's name as the uid. The creation
 * date is read from "created" or, when missing, derived from the item timestamps at the top level
 * and stored back.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeVisitor;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.util.Appender;
import com.wellarel.fastscout.exceptions.MissingDocumentException;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.topics.Topic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Superclass of Documents that have stats.
 */
public abstract class Document {
    private String uid;
    private DataTree data;

    public Document(String uid) throws MissingDocumentException {
        this.uid = uid;
        // The lookup goes through the DocumentManager instance registered with Commons, so one
        // must be available before a document is built from a uid.
        data = Commons.getInstance(DocumentManager.class).getDocumentsRoot().getDataTree(uid);
        if (data == null)
            throw new MissingDocumentException(uid);
    }

    public Document(DataTree data) {
        this.uid = data.getName();
        this.data = data;
    }

    public DataTree getData() {
        return data;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Unlike checkTopic and hasTopic, which use getDataTree and see null for an absent topic, both
     * getTopic overloads go through putDataTree.
     */
    public DataTree getTopic(Topic topic) {
        return data.putDataTree(topic.getUuid());
    }

    public DataTree getTopic(String topicid) {
        return data.putDataTree(topicid);
    }

    public DataTree checkTopic(String topicid) {
        return data.getDataTree(topicid);
    }

    public boolean hasTopic(Topic topic) {
        return data.getDataTree(topic.getUuid()) != null;
    }

    public String getName() {
        // The name is kept under the "scout" key, and "Document" is returned when that key is
        // unset.
        return data.getString("scout", "Document");
    }

    public void setName(String name) {
        data.put("scout", name);
    }

    public String getLeague() {
        return data.getString("league", "");
    }

    public void setLeague(String league) {
        data.put("league", league);
    }

    public String getTeam() {
        return data.getString("team", "");
    }

    public void setTeam(String team) {
        data.put("team", team);
    }

    public String getLogo() {
        return data.getString("logo");
    }

    public void setLogo(String logo) {
        data.put("logo", logo);
    }

    public String getSeason() {
        return data.getString("season");
    }

    public void setSeason(String season) {
        data.put("season", season);
    }

    public String getStringValue(String key) {
        return data.getString(key);
    }

    public void setStringValue(String key, String value) {
        data.put(key, value);
    }

    public Date getDateValue(String key) {
        return data.getDate(key);
    }

    public void setDateValue(String key, Date value) {
        data.put(key, value);
    }

    public abstract StatsClient getStatsClient();

    public Date getCreationDate() {
        Date created = data.getDate("created");
        if (created == null) {
            // Only items directly under the document are scanned, and the smallest timestamp wins;
            // items stamped 500 and 300 give a creation date of 300. With no items at all the
            // finder's start value, Long.MAX_VALUE, becomes the date.
            CreationDateFinder finder = new CreationDateFinder();
            finder.walk(data);
            created = new Date(finder.getCreated());
            // The derived date is cached, and its item gets the same timestamp, so later calls
            // read it directly.
            data.put("created", created);
            ((Item) data.get("created")).setTimestamp(created.getTime());
        }
        return created;
    }

    protected StringBuilder buildPlayerListSQL(ArrayList<String> positions, boolean includeInactive,
            Appender condition) {
        // The single placeholder is the league nick, which the caller binds first.
        StringBuilder sql = new StringBuilder(
                "select IFNULL(Player.Name, TRIM(CONCAT(Player.First, ' ', Player.Last))) from Player,PlayerSeason,Team,Season,League\n"
                        + "where Player.id=PlayerSeason.playerid\n"
                        + " and PlayerSeason.teamid=Team.id and PlayerSeason.seasonid=Season.id \n"
                        + " and Team.leagueid=League.id and Season.leagueid=League.id \n"
                        + " and League.nick=?\n");
        // The condition is appended straight after the base clauses, so its text must begin with
        // its own " and".
        condition.appendTo(sql);
        if (!includeInactive)
            sql.append(" and PlayerSeason.active=1 \n");
        // A null list adds no position filter. A null entry also matches rows with no position;
        // for ["G", null] the filter becomes "in (...) OR PlayerSeason.position IS NULL".
        if (positions != null) {
            sql.append(" and (PlayerSeason.position in (").append(Query.toSqlSet(positions)).append(")");
            if (positions.contains(null))
                sql.append(" OR PlayerSeason.position IS NULL");
            sql.append(") \n");
        }
        sql.append("order by lower(Player.Name)");

        return sql;
    }

    public abstract List<String> listPlayers(ArrayList<String> pos, boolean includeInactive, boolean allTeams);

    private static class CreationDateFinder extends DataTreeVisitor {
        long created = Long.MAX_VALUE;

        @Override
        protected void visitItem(Item item) {
            created = Math.min(created, item.getTimestamp());
        }

        @Override
        protected boolean visitNode(DataTree node) {
            return false; // Don't go into subnodes
        }

        public long getCreated() {
            return created;
        }
    }

}
