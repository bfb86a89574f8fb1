/*
 * Gives any StatsClient.Splits implementation value equality and a matching hash code, built only
 * from its getters, so subclasses supply the data and inherit the comparison. equals and hashCode
 * use the same fields: objects that compare equal produce the same hash. A null competitions or
 * opponents list is treated like an empty one in both. Field order differs between the two
 * methods, which changes hash values but not correctness.
 */
package com.wellarel.fastscout.stats;

public abstract class AbstractSplits implements StatsClient.Splits {

    /**
     * Accepts any StatsClient.Splits, not only subclasses, and returns false at the first field
     * that differs. The instanceof test also makes a null argument unequal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatsClient.Splits)) {
            return false;
        }
        StatsClient.Splits that = (StatsClient.Splits) obj;
        // Null-safe pattern used for each object field: two nulls match, and a non-null value is
        // compared with its own equals.
        if (getConference() != null ? !getConference().equals(that.getConference()) :
                that.getConference() != null) {
            return false;
        }
        if (getConfSize() != null ? !getConfSize().equals(that.getConfSize()) :
                that.getConfSize() != null) {
            return false;
        }
        if (getDateMin() != null ? !getDateMin().equals(that.getDateMin()) :
                that.getDateMin() != null) {
            return false;
        }
        if (getDateMax() != null ? !getDateMax().equals(that.getDateMax()) :
                that.getDateMax() != null) {
            return false;
        }
        if (getDivision() != null ? !getDivision().equals(that.getDivision()) :
                that.getDivision() != null) {
            return false;
        }
        // getLast is compared with != rather than equals, and hashCode adds it straight into the
        // hash.
        if (getLast() != that.getLast()) {
            return false;
        }
        if (getPlayerInclude() != null ? !getPlayerInclude().equals(that.getPlayerInclude()) :
                that.getPlayerInclude() != null) {
            return false;
        }
        if (getPointSpreadMin() != null ? !getPointSpreadMin().equals(that.getPointSpreadMin()) :
                that.getPointSpreadMin() != null) {
            return false;
        }
        if (getPointSpreadMax() != null ? !getPointSpreadMax().equals(that.getPointSpreadMax()) :
                that.getPointSpreadMax() != null) {
            return false;
        }
        if (getResult() != null ? !getResult().equals(that.getResult()) :
                that.getResult() != null) {
            return false;
        }
        if (getSite() != null ? !getSite().equals(that.getSite()) :
                that.getSite() != null) {
            return false;
        }
        if (getMonth() != null ? !getMonth().equals(that.getMonth()) :
                that.getMonth() != null) {
            return false;
        }
        // The three include flags are compared directly, with no null handling.
        if (isCompetitionsInclude() != that.isCompetitionsInclude()) {
            return false;
        }
        if (isCompetitionsIncludeOnly() != that.isCompetitionsIncludeOnly()) {
            return false;
        }
        if (isOpponentsInclude() != that.isOpponentsInclude()) {
            return false;
        }
        // A null competitions list equals an empty one, whichever side holds the null.
        if (getCompetitions() != null && getCompetitions().size() != 0 ? !getCompetitions().equals(that.getCompetitions()) :
                that.getCompetitions() != null && that.getCompetitions().size() != 0) {
            return false;
        }
        if (getOpponents() != null && getOpponents().size() != 0 ? !getOpponents().equals(that.getOpponents()) :
                that.getOpponents() != null && that.getOpponents().size() != 0) {
            return false;
        }
        return true;
    }

    /**
     * Null fields are skipped rather than hashed as zero. getCompetitions and getOpponents add
     * their own hash only when non-empty, so a null list and an empty list hash alike.
     */
    public int hashCode() {
        int hash = 0;
        if (getConference() != null) {
            hash = (hash * 31) + getConference().hashCode();
        }
        if (getConfSize() != null) {
            hash = (hash * 31) + getConfSize().hashCode();
        }
        if (getDateMin() != null) {
            hash = (hash * 31) + getDateMin().hashCode();
        }
        if (getDateMax() != null) {
            hash = (hash * 31) + getDateMax().hashCode();
        }
        if (getDivision() != null) {
            hash = (hash * 31) + getDivision().hashCode();
        }
        if (getMonth() != null) {
            hash = (hash * 31) + getMonth().hashCode();
        }
        if (getPlayerInclude() != null) {
            hash = (hash * 31) + getPlayerInclude().hashCode();
        }
        if (getPointSpreadMin() != null) {
            hash = (hash * 31) + getPointSpreadMin().hashCode();
        }
        if (getPointSpreadMax() != null) {
            hash = (hash * 31) + getPointSpreadMax().hashCode();
        }
        if (getResult() != null) {
            hash = (hash * 31) + getResult().hashCode();
        }
        if (getSite() != null) {
            hash = (hash * 31) + getSite().hashCode();
        }
        if (getCompetitions() != null && getCompetitions().size() != 0) {
            hash = (hash * 31) + getCompetitions().hashCode();
        }
        if (getOpponents() != null && getOpponents().size() != 0) {
            hash = (hash * 31) + getOpponents().hashCode();
        }
        // The flags are mixed in with multiplier 11 as 0 or 1. For example, with every object
        // field null, getLast 0 and only isCompetitionsInclude true, the hash goes 0, then
        // 0*11+1=1, then 11, then 121.
        hash = (hash * 31) + getLast();
        hash = (hash * 11) + (isCompetitionsInclude() ? 1 : 0);
        hash = (hash * 11) + (isCompetitionsIncludeOnly() ? 1 : 0);
        hash = (hash * 11) + (isOpponentsInclude() ? 1 : 0);
        return hash;
    }

}
