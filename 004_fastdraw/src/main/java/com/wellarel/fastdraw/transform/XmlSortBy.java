/*
 * Pairs each project sort key number with its name in the sortBy element, and looks up in either
 * direction, returning null when nothing matches.
 */
package com.wellarel.fastdraw.transform;

/**
 * Links the project's sort key to the name used in the sortBy element.
 */
public enum XmlSortBy {
    NAME(1, "name"),
    CREATED(2, "created"),
    MODIFIED(3, "modified"),
    TEAM_SERIES(4, "teamSeries");

    private int id;
    private String xmlName;

    private XmlSortBy(int id, String xmlName) {
        this.id = id;
        this.xmlName = xmlName;
    }

    public int getId() {
        return id;
    }

    public String getXmlName() {
        return xmlName;
    }

    /**
     * mapId(3) gives MODIFIED; 0 or 5 give null.
     */
    public static XmlSortBy mapId(int sortBy) {
        for (XmlSortBy xmlSortBy : values()) {
            if (xmlSortBy.getId() == sortBy) {
                return xmlSortBy;
            }
        }
        return null;
    }

    /**
     * Case is ignored, so "TeamSeries" gives TEAM_SERIES; a null name throws NullPointerException.
     */
    public static XmlSortBy mapXmlName(String name) {
        for (XmlSortBy xmlSortBy : values()) {
            if (xmlSortBy.getXmlName().compareToIgnoreCase(name) == 0) {
                return xmlSortBy;
            }
        }
        return null;
    }
}
