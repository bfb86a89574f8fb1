/*
 * Fixed set of basketball box-score columns, each carrying a numeric id, a long display name and a
 * short header. The static blocks build three reverse lookup maps when the class loads, so a
 * column can be found by id, long name or short name. Enum constants exist before any static block
 * runs, which is why values() already works inside them.
 */
package com.wellarel.fastscout.stats.editor.BoxScore.Basketball;

import java.util.HashMap;
import java.util.Map;

public enum BasketballBoxScoreColumn {
    NAME(0, "Player Name", "Player"),
    GAME_PLAYED(1, "Game Played", "G"),
    GAME_STARTED(2, "Game Started", "GS"),
    FIELD_GOALS_MADE(3, "Field Goals Made", "FGM"),
    FIELD_GOALS_ATTEMPTED(4, "Field Goals Attempted", "FGA"),
    THREE_POINTS_MADE(5, "Three Points Made", "3PM"),
    THREE_POINTS_ATTEMPTED(6, "Three Points Attempted", "3PA"),
    FREE_THROWS_MADE(7, "Free Throws Made", "FTM"),
    FREE_THROWS_ATTEMPTED(8, "Free Throws Attempted", "FTA"),
    REBOUNDS_OFFENSIVE(9, "Offensive Rebounds", "OFF"),
    REBOUNDS_DEFENSIVE(10, "Defensive Rebounds", "DEF"),
    FOULS_PERSONAL(11, "Personal Fouls", "PF"),
    POINTS(12, "Points", "PTS"),
    ASSISTS(13, "Assists", "AST"),
    TURNOVERS(14, "Turnovers", "TO"),
    BLOCKS(15, "Blocks", "BLK"),
    STEALS(16, "Steals", "STL"),
    SECONDS_PLAYED(17, "Minutes Played", "MIN");

    private final int id;
    private final String longName;
    private final String shortName;

    /**
     * Each static map is declared before the block that fills it, so it is non-null when that
     * block runs.
     */
    private static final Map<String, BasketballBoxScoreColumn> longNames = new HashMap<>();

    static {
        for ( BasketballBoxScoreColumn value : values() ) {
            longNames.put(value.getLongName(), value);
        }
    }

    private static final Map<String, BasketballBoxScoreColumn> shortNames = new HashMap<>();

    static {
        for ( BasketballBoxScoreColumn value : values() ) {
            shortNames.put(value.getShortName(), value);
        }
    }

    private static final Map<Integer, BasketballBoxScoreColumn> ids = new HashMap<>();

    static {
        for ( BasketballBoxScoreColumn value : values() ) {
            ids.put(value.getId(), value);
        }
    }

    /**
     * Returns null for an unknown or null name; for example "Points" maps to POINTS.
     */
    public static BasketballBoxScoreColumn mapLongName(String longName) {
        return longNames.get(longName);
    }

    public static BasketballBoxScoreColumn mapShortName(String shortName) {
        return shortNames.get(shortName);
    }

    /**
     * The int is autoboxed as the key; mapId(12) gives POINTS and mapId(18) gives null.
     */
    public static BasketballBoxScoreColumn mapId(int id) {
        return ids.get(id);
    }

    /**
     * Unlike the map lookups, valueOf throws IllegalArgumentException for an unknown constant name
     * and NullPointerException for null.
     */
    public static BasketballBoxScoreColumn mapLabel(String label) {
        return valueOf(label);
    }

    public int getId() {
        return id;
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLabel() {
        return name();
    }

    BasketballBoxScoreColumn(int id, String longName, String shortName) {
        this.id = id;
        this.longName = longName;
        this.shortName = shortName;
    }
}
