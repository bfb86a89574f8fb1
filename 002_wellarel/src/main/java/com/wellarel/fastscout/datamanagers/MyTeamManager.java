/*
 * Reads and writes team settings (logo, name, league, date format, sport and affiliated account
 * ids) as plain values on the root of the "myteam" tree rather than as child records. Setters
 * return the manager so calls can be chained, and copyFrom copies another manager's tree into this
 * one.
 */
package com.wellarel.fastscout.datamanagers;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MyTeamManager extends DataManager {

    private static final String AFFILIATED_ACCOUNTS = "affiliated_accounts";

    public MyTeamManager(DataTree data) {
        super(data);
        assert (SubTreeType.MYTEAM.toString().equals(data.getName()));
    }

    protected Object wrapDataTree(DataTree dataTree, String... args) {
        return null;
    }

    public String getLogo() {
        return data.getString("logo");
    }

    public String getLogo(String defName) {
        return data.getString("logo", defName);
    }

    public MyTeamManager setLogo(String teamLogo) {
        data.put("logo", teamLogo);
        return this;
    }

    public String getTeamName() {
        return data.getString("name");
    }

    public String getTeamName(String defName) {
        return data.getString("name", defName);
    }

    public MyTeamManager setTeamName(String teamName) {
        data.put("name", teamName);
        return this;
    }

    public String getLeague() {
        return data.getString("league");
    }

    public String getLeague(String defName) {
        return data.getString("league", defName);
    }

    public MyTeamManager setLeague(String league) {
        data.put("league", league);
        return this;
    }

    public String getDateFormat() {
        // Falls back to the pattern of FlexEditor.oldDateFormat when no format is stored.
        return data.getString("dateformat", FlexEditor.oldDateFormat.toPattern());
    }

    public MyTeamManager setDateFormat(String dateFormat) {
        data.put("dateformat", dateFormat);
        return this;
    }

    /**
     * The stored name is upper-cased before lookup, so "basketball" resolves to BASKETBALL. A name
     * with no matching constant is reported to UnhandledExceptionHandler, and BASKETBALL is
     * returned instead.
     */
    public Sport getSport() {
        String sport = data.getString("sport", Sport.BASKETBALL.toString());
        try {
            return Sport.valueOf(sport.toUpperCase());
        } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
        }
        return Sport.BASKETBALL;
    }

    public MyTeamManager setSport(String sport) {
        data.put("sport", sport);
        return this;
    }

    public Set<String> getAffiliatedAccounts() {
        // Returns an immutable copy, so changes must go through addAffiliatedAccount; an absent
        // key gives an empty set.
        return ImmutableSet.copyOf(data.getStringArray(AFFILIATED_ACCOUNTS, new String[0]));
    }

    public MyTeamManager addAffiliatedAccount(String salesforceId) {
        // Reads the stored array into a set so that a repeated id is stored only once; the array
        // is written back in HashSet order, not insertion order.
        Set<String> affiliates = new HashSet<>(Arrays.asList(data.getStringArray(AFFILIATED_ACCOUNTS, new String[0])));
        affiliates.add(salesforceId);
        data.put(AFFILIATED_ACCOUNTS, affiliates.toArray(new String[0]));
        return this;
    }

    public MyTeamManager copyFrom(MyTeamManager other) {
        this.data.copyFrom(other.data, true);
        return this;
    }
}
