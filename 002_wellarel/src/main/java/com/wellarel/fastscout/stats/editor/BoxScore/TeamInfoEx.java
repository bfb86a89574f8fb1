/*
 * Holds a team's identity, stats link and roster, plus two lookup maps that index the roster by
 * player id and by full name. The constructor stores the list and fills both maps once, so later
 * changes to that list do not show up in the maps or in findPlayer. The map getters hand out
 * copies, while the roster list itself is returned as is.
 */
package com.wellarel.fastscout.stats.editor.BoxScore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamInfoEx {

    private int teamId;
    private String name;
    private String displayName;
    private String urlStats;
    private List<PlayerInfoEx> players;
    /**
     * These maps are set up before the constructor body runs, so createMaps can fill them.
     */
    private Map<Integer, PlayerInfoEx> mapPlayerId2Info = new HashMap<>();
    private Map<String, PlayerInfoEx> mapPlayerName2Info = new HashMap<>();
    
    public TeamInfoEx(int teamId, String name, String displayName, String urlStats, List<PlayerInfoEx> players) {
        this.teamId = teamId;
        this.name = name;
        this.displayName = displayName;
        this.urlStats = urlStats;
        this.players = players;
        createMaps();
    }

    public int getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrlStats() {
        return urlStats;
    }

    public List<PlayerInfoEx> getPlayers() {
        return players;
    }

    public Map<Integer, PlayerInfoEx> getMapPlayeId2Info() {
        // Returns a copy, so callers can change the result without touching the lookup used
        // internally.
        return new HashMap<>(mapPlayerId2Info);
    }

    public Map<String, PlayerInfoEx> getMapPlayerName2Info() {
        return new HashMap<>(mapPlayerName2Info);
    }
    
    private void createMaps()
    {
        mapPlayerId2Info.clear();
        mapPlayerName2Info.clear();
        
        // A null roster leaves both maps empty, and findPlayer then returns null for every name.
        if ( players != null ) {
            for ( PlayerInfoEx playerInfo : players ) {
                // If two players share an id or full name, the later one in the list replaces the
                // earlier in that map. A null entry in the list throws NullPointerException here.
                mapPlayerId2Info.put(playerInfo.getPlayerId(), playerInfo);
                mapPlayerName2Info.put(playerInfo.getFullname(), playerInfo);
            }
        }
    }
    
    /**
     * Needs an exact full-name match and returns null when nothing matches.
     */
    public PlayerInfoEx findPlayer(String fullName)
    {
        return mapPlayerName2Info.get(fullName);
    }
}
