/*
 * Turns a stat reference into and out of a '$'-delimited string: block, mode, column and parameter
 * id, then optional name=value pairs. Parsing sorts the pairs into the player and competition
 * fields, or into a map created on demand for any other key. getEncoded writes them back in the
 * same shape, so its output can be parsed again. Equality and hashing cover every field except the
 * hasParameters flag, and the map compares by content, so the order of the extra pairs does not
 * affect equality. getStatsBlock resolves the block name through the current team's sport.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.fastscout.MainApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Encode information on how to retrieve a stat. The information is encoded in
 * a simple string delimited by the '$' character.
 */
public class QueryRef {

    private String block;
    private String column;
    private String mode;
    private String paramId;
    private String player;
    private String competition;
    private Map<String, String> extraParams;
    /**
     * Set only by the parsing constructor; it is true when anything follows the parameter id, even
     * segments that are later skipped because they have no '='.
     */
    private boolean hasParameters;

    private static final String PLAYER = "player";
    private static final String COMPETITION = "competition";

    public QueryRef() {}

    public QueryRef(String qname) {
        // For "$blk$sum$pts$p1$player=12$competition=cup" the split gives "", blk, sum, pts, p1,
        // player=12 and competition=cup. The empty first element comes from the leading '$'. A
        // string with fewer than five elements fails at the fixed reads below.
        String[] qparts = qname.split("\\$");
        assert (qparts[0].equals(""));  // drop leading delimiter
        int i = 1;
        block = qparts[i++];
        mode = qparts[i++];
        column = qparts[i++];
        paramId = qparts[i++];
        hasParameters = i < qparts.length;
        while (i < qparts.length) {
            String[] pparts = qparts[i++].split("=");
            // A segment without '=' carries no value and is ignored.
            if (pparts.length == 1) continue;
            if (pparts[0].equals(PLAYER)) {
                player = pparts[1];
            } else if (pparts[0].equals(COMPETITION)) {
                competition = pparts[1];
            } else {
                // The map is created only when an unrecognised key appears, so a reference without
                // extras keeps a null map and encodes no extra segments.
                if (extraParams == null) {
                    extraParams = new HashMap<>();
                }
                extraParams.put(pparts[0], pparts[1]);
            }
        }
    }

    /**
     * This constructor leaves extraParams null and hasParameters false, whatever player and
     * competition are.
     */
    public QueryRef(String block, String mode, String column, String paramId, String player, String competition) {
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

    public IStatsBlock getStatsBlock() {
        // The block name is looked up in the block map for the current team manager's sport, so
        // the result depends on application state at call time.
        return StatDefinitions.getBlockMap(MainApp.getInstance().getMyTeamManager().getSport()).get(block);
    }

    /**
     * Extra pairs follow the HashMap's iteration order, which is not fixed, so two equal
     * references may list their extras in different orders.
     */
    public String getEncoded() {
        StringBuilder encoded = encodeBasicRef();
        if (player != null) {
            encoded.append("$").append(PLAYER).append("=").append(player);
        }
        if (competition != null) {
            encoded.append("$").append(COMPETITION).append("=").append(competition);
        }
        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                encoded.append("$").append(key).append("=").append(extraParams.get(key));
            }
        }
        return encoded.toString();
    }

    private StringBuilder encodeBasicRef() {
        // All four leading parts are required; if any of them is null this throws instead of
        // producing a shortened string.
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QueryRef)) return false;
        QueryRef queryRef = (QueryRef) o;
        return Objects.equals(block, queryRef.block) &&
               Objects.equals(column, queryRef.column) &&
               Objects.equals(mode, queryRef.mode) &&
               Objects.equals(paramId, queryRef.paramId) &&
               Objects.equals(player, queryRef.player) &&
               Objects.equals(competition, queryRef.competition) &&
               Objects.equals(extraParams, queryRef.extraParams);
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, column, mode, paramId, player, competition, extraParams);
    }

}
