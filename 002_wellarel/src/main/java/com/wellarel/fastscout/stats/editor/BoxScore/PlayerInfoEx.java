/*
 * Holds one box-score player's player id, team id and names. The full name is stored on its own
 * and is not built from the first and last names, so setFullname leaves those two unchanged. The
 * ids and the full name can be changed after construction; the first and last names are set only
 * by the constructor.
 */
package com.wellarel.fastscout.stats.editor.BoxScore;

public class PlayerInfoEx {

    private int playerId;
    private int teamId;
    private String firstName;
    private String lastName;
    private String fullname;

    public PlayerInfoEx(int playerId, int teamId, String firstName, String lastName, String fullname) {
        this.playerId = playerId;
        this.teamId = teamId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.fullname = fullname;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
}
