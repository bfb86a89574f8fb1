/*
 * Holds a team's internal name, display name, nickname, conference and league, turning every null
 * argument into an empty string. Equality and hashing use only the internal name, so two instances
 * with different display names but the same internal name are equal.
 */
package com.wellarel.fastscout.stats;

public class TeamInfo {
    private String name;
    private String displayName;
    private String nickName;
    private String conference;
    private String league;

    public TeamInfo(String name, String displayName, String nickName, String conference, String league) {
        this.name = (name != null) ? name : "";
        this.displayName = (displayName != null) ? displayName : "";
        this.nickName = (nickName != null) ? nickName : "";
        this.conference = (conference != null) ? conference : "";
        this.league = (league != null) ? league : "";
    }

    /**
     * The one-argument form copies the name into the display name, nickname and conference, and
     * leaves league empty.
     */
    public TeamInfo(String name) {
        this.name = (name != null) ? name : "";
        this.displayName = (name != null) ? name : "";
        this.nickName = (name != null) ? name : "";
        this.conference = (name != null) ? name : "";
        this.league = "";
    }

    /**
     * Here the league string also fills the conference field.
     */
    public TeamInfo(String name, String league) {
        this.name = (name != null) ? name : "";
        this.displayName = (name != null) ? name : "";
        this.nickName = (name != null) ? name : "";
        this.conference = (league != null) ? league : "";
        this.league = (league != null) ? league : "";
    }

    public String getInternalName() {
        return name;
    }
    
    /**
     * getName returns the display name; the internal name used for equality comes from
     * getInternalName.
     */
    public String getName() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
    
    public String getNickName() {
        return nickName;
    }

    public String getConference() {
        return conference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        TeamInfo otherTeam = (TeamInfo) o;

        // Compares internal names only, matching hashCode, so instances act as map keys by
        // internal name.
        return name.equals(otherTeam.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
