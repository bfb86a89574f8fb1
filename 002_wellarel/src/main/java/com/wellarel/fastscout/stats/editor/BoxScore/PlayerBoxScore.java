/*
 * Base for one player's box score row: it holds the player info, while subclasses supply the
 * column values through IBoxScoreData.
 */
package com.wellarel.fastscout.stats.editor.BoxScore;

public abstract class PlayerBoxScore implements IBoxScoreData {	

	protected PlayerInfoEx playerInfo;	// The player info
	
	protected PlayerBoxScore(PlayerInfoEx playerInfo) {
		this.playerInfo = playerInfo;
	}
	
	public PlayerInfoEx getPlayerInfo() {
		return playerInfo;
	}
	
	public void setPlayerInfo(PlayerInfoEx playerInfo) {
		this.playerInfo = playerInfo;
	}
}
