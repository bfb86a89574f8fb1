/*
 * Wraps a DataTree as a scouting document that belongs to a project. Each getter reads a fixed key
 * from the tree, with defaults for name, league, team and stat season. The uid is copied from the
 * tree's name once, at construction. Flex dates fall back from a stored Date to parsing the stored
 * text with the current FlexEditor format and then the old one. The creation date is worked out on
 * first use from the oldest item timestamp and written back into the tree, so that first call
 * changes the data. Equality and hashing both use uid, data and project.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeVisitor;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.project.Project;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractDocument<T extends Project> implements Document {
    protected String uid;
    protected DataTree data;
    protected T project;

    public AbstractDocument(DataTree data, T project) {
        // The uid is copied only here, so getUid keeps returning the name the tree had when the
        // document was built.
        this.uid = data.getName();
        this.data = data;
        this.project = project;
    }

    @Override
    public DataTree getData() {
        return data;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public String getName() {
        return data.getString("scout", "Document");
    }

    @Override
    public Date getDate() {
        return data.getDate("date");
    }

    @Override
    public String getLeague() {
        return data.getString("league", "");
    }

    @Override
    public String getTeam() {
        return data.getString("team", "");
    }

    @Override
    public String getLogo() {
        return data.getString("logo");
    }

    @Override
    public String getLogo(String def) {
        return data.getString("logo", def);
    }

    @Override
    public String getSeason() {
        return data.getString("season");
    }

    @Override
    public String getStatSeason() {
        // With no statSeason stored, the stat season follows the plain season.
        return data.getString("statSeason", getSeason());
    }

    @Override
    public String getFlexText(String label) {
        return data.getString(label);
    }

    @Override
    public Date getFlexDate(String label) {
        // A stored Date wins. Only when it is null is the value read as text and parsed, first
        // with the current format and then with the old one. Empty or unparseable text yields
        // null.
        Date date = data.getDate(label);
        if (date == null) {
            String strDate = getFlexText(label);
            if (StringUtils.isNotEmpty(strDate)) {
                try {
                    date = FlexEditor.currentDateFormat.parse(strDate);
                } catch (ParseException ignored) {
                    // Ignore
                }
                if (date == null) {
                    try {
                        date = FlexEditor.oldDateFormat.parse(strDate);
                    } catch (Exception ignored) {}
                }
            }
        }
        return date;
    }

    @Override
    public String getFlexListText(String label) {
        return data.getString(label);
    }

    @Override
    public String getFlexTeam(String label) {
        return data.getString(label);
    }

    @Override
    public Object getFlexFieldData(String label) {
        // Returns the stored item's payload, or null when the label is absent. The entry is cast
        // to Item, so anything else stored under the label would throw.
        Item item = (Item) data.get(label);
        return item != null ? item.getData() : null;
    }

    @Override
    public boolean isHidden() {
        Boolean hide = data.getBoolean("hide");
        // A missing hide flag counts as not hidden.
        return hide == null ? false : hide;
    }

    @Override
    public Date getStatsLastUpdate() {
        return data.getDate("statsLastUpdated");
    }

    @Override
    public long getLastModifiedTimestamp() {
        return data.getTimestamp();
    }

    @Override
    public String getPreparedBy() {
        return data.getString("preparedBy");
    }

    @Override
    public String getStringValue(String key) {
        return data.getString(key);
    }

    @Override
    public Date getDateValue(String key) {
        return data.getDate(key);
    }

    @Override
    public Date getCreationDate() {
        // Derived when absent: the earliest item timestamp becomes the creation date. It is stored
        // under created with that same timestamp, so later calls read it directly. If the tree has
        // no items, the finder keeps Long.MAX_VALUE and that becomes the date.
        Date created = data.getDate("created");
        if (created == null) {
            CreationDateFinder finder = new CreationDateFinder();
            finder.walk(data);
            created = new Date(finder.getCreated());
            data.put("created", created);
            ((Item)data.get("created")).setTimestamp(created.getTime());
        }
        return created;
    }

    /**
     * Keeps the smallest timestamp of all visited items, starting at Long.MAX_VALUE. For example,
     * items stamped 500, 200 and 900 leave 200.
     */
    private static class CreationDateFinder extends DataTreeVisitor {
        long created = Long.MAX_VALUE;
        protected void visitItem(Item item) {
            created = Math.min(created, item.getTimestamp());
        }
        protected boolean visitNode(DataTree node) {
            return false;
        }
        public long getCreated() {
            return created;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractDocument)) return false;

        AbstractDocument that = (AbstractDocument) o;

        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        // project is compared without a null check, so every document must carry a non-null
        // project.
        if (!project.equals(that.project)) return false;
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, combined with the usual multiplier of
        // 31.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + project.hashCode();
        return result;
    }
}
