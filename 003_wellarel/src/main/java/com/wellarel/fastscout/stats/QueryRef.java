/*
 * Holds a reference to one stat query as a block, mode, column and parameter id plus optional
 * named parameters, and converts it to and from a string of the form $block$mode$column$paramId
 * followed by $key=value pairs. The string constructor parses that form, and getEncoded and
 * getBasicRef rebuild it. The player and competition pairs get their own fields, and any other key
 * goes to a map. getStatsBlock looks the block name up in the block map for the current sport.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.fastscout.Data;

import java.util.HashMap;
import java.util.Map;

public class QueryRef {

    private static final String PLAYER = "player";
    private static final String COMPETITION = "competition";


    private String block;
    private String mode;
    private String column;
    private String paramId;
    private String player;
    private String competition;
    private Map<String, String> extraParams;
    private boolean hasParameters;


    public QueryRef() {

    }


    /**
     * The leading $ leaves an empty first element, so the four fixed parts are read from indexes 1
     * to 4; with fewer parts the array access throws. hasParameters becomes true whenever any
     * segment follows the parameter id, even one without an equals sign that is then skipped. For
     * example, "$blk$m$col$7$player=12$x=y" gives player "12" and extra parameter x=y.
     */
    public QueryRef(String qname) {
        String[] qparts = qname.split("\\$");
        assert qparts[0].equals(""); // Should start with $
        int i = 1;
        block = qparts[i++];
        mode = qparts[i++];
        column = qparts[i++];
        paramId = qparts[i++];
        hasParameters = i < qparts.length;

        while (i < qparts.length) {
            // Only the text between the first and second equals sign is kept as the value. A
            // segment such as "key=" splits to one element and is dropped.
            String[] pparts = qparts[i++].split("=");
            if (pparts.length == 1) {
                continue;
            }
            if (pparts[0].equals(PLAYER)) {
                player = pparts[1];
            } else if (pparts[0].equals(COMPETITION)) {
                competition = pparts[1];
            } else {
                if (extraParams == null) {
                    extraParams = new HashMap<String, String>();
                }
                extraParams.put(pparts[0], pparts[1]);
            }
        }
    }

    /**
     * Leaves hasParameters false and the extra parameter map null, whatever player or competition
     * is given.
     */
    public QueryRef(String block,
                    String mode,
                    String column,
                    String paramId,
                    String player,
                    String competition) {
        this.block = block;
        this.mode = mode;
        this.column = column;
        this.paramId = paramId;
        this.player = player;
        this.competition = competition;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getCompetition() {
        return competition;
    }

    public void setCompetition(String competition) {
        this.competition = competition;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getParamId() {
        return paramId;
    }

    public void setParamId(String paramId) {
        this.paramId = paramId;
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public boolean hasParameters() {
        return hasParameters;
    }

    public StatsBlock getStatsBlock() {
        return (StatsBlock) StatDefinitions.getBlockMap(Data.getSport()).get(block);
    }

    public String getEncoded() {
        StringBuilder encoded = encodeBasicRef();

        if (player != null) {
            encoded.append("$").append(PLAYER).append("=").append(player);
        }
        if (competition != null) {
            encoded.append("$").append(COMPETITION).append("=").append(competition);
        }
        // Extra pairs come out in the map's iteration order, which need not match the order in
        // which they were parsed.
        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                encoded.append("$").append(key).append("=").append(extraParams.get(key));
            }
        }
        return encoded.toString();
    }

    private StringBuilder encodeBasicRef() {
        // Both encoders reject a reference that lacks any of the four fixed parts, such as one
        // made with the no-argument constructor and not fully set.
        if (block == null || mode == null || column == null || paramId == null) {
            throw new IllegalStateException("Cannot encode partial query reference");
        }
        StringBuilder encoded = new StringBuilder();
        encoded.append("$").append(block);
        encoded.append("$").append(mode);
        encoded.append("$").append(column);
        encoded.append("$").append(paramId);
        return encoded;
    }

    public String getBasicRef() {
        return encodeBasicRef().toString();
    }
}
