/*
 * Feeds basketball player stencils one at a time to fast add, skipping labels already present in
 * the frame. reset binds a frame and moves to the first free label, advance moves to the next one,
 * and getCurrent returns the stencil last prepared. The label list, the custom-label choice and
 * the enabled flag are static, so all instances share them. They are loaded from preferences when
 * the class loads, and the customize dialog rewrites them and saves them back.
 */
package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.commons.lang.StringUtils;

/**
 * Fast-add source that builds basketball plays by cycling through the players
 * not yet present in the frame.
 *
 */
public class BasketballFastAddSource implements FastAddSource {

    public static final String CUSTOM_PLAYERS = "customPlayers";
    public static final String USE_CUSTOM_PLAYERS = "useCustomPlayers";
    
    private static final String[] DEFAULT_PLAYERS = new String[] {"1","2","3","4","5"};
    
	private static String[] players = DEFAULT_PLAYERS.clone();
    private static String[] customPlayers;
    private static boolean bUseCustomPlayers = false;
    private static boolean enabled = true;
	private int seq;
	private BasketballPlayerStencil current;
	private Frame frame;
	
	static {
		Preferences prefs = ProgramSettings.getPreferences();
        bUseCustomPlayers = prefs.getBoolean(USE_CUSTOM_PLAYERS, false);
        
        String customPlayersStr = prefs.get(CUSTOM_PLAYERS, null);
        if (customPlayersStr != null) {
        	// Custom labels are kept in preferences as a single newline-joined string, the same
        	// format the dialog method writes.
        	customPlayers = customPlayersStr.split("\n");
        } else {
        	customPlayers = DEFAULT_PLAYERS.clone();
        }
        
        players = bUseCustomPlayers ? customPlayers.clone() : DEFAULT_PLAYERS.clone();
    }
	
	public BasketballFastAddSource() {
		Preferences prefs = ProgramSettings.getPreferences();
		// Because enabled is static, every new instance reloads it from preferences and overwrites
		// the value for all instances.
		enabled = prefs.getBoolean("last.fastAddEnabled", false);
	}
	
	@Override
	public boolean advance() {
		
		// seq indexes the candidate label, and a label already in the frame per playerEquals skips
		// to the next one. Example: with labels 1 to 5 and players 1 and 2 present, reset sets seq
		// to -1, the loop tries indexes 0 and 1, skips both, and stops at index 2 (label 3),
		// returning true.
		outer: while (++seq < players.length) {
			
			current = new BasketballPlayerStencil(players[seq], 0.0, 0.0, 0.0, false, false);
			for (PlayerStencil stencil : frame.getPlayers()) {
				if (current.playerEquals(stencil)) {
					continue outer;
				}
			}
			break;
		}
		return seq < players.length;
	}

	@Override
	public boolean reset(Frame frame) {
		if (canFastAdd(frame)) {
			seq = -1;
			this.frame = frame;
			return advance();
		}
		return false;
	}
	
	@Override
	public boolean canFastAdd(Frame frame) {
		// Fast add is offered only while the frame holds fewer than five players, whatever the
		// number of configured labels.
		return (frame.isEmpty() || frame.getPlayers().size() < 5);
	}
	
	@Override
	public List<Stencil> getCurrent(boolean hasBall) {
		// Needs a prior reset or advance that returned true so current is set; hasBall goes to
		// setInCircle before the stencil is returned as a one-element list.
		current.setInCircle(hasBall);
		return Arrays.asList((Stencil) current);
	}

	@Override
	public boolean supportsBallPossession() {
		return true;
	}

	@Override
	public boolean isFastAddEnabled() {
		return enabled;
	}

	@Override
	public void setFastAddEnabled(boolean enabled) {
		
		BasketballFastAddSource.enabled = enabled;
		
		Preferences prefs = ProgramSettings.getPreferences();
		prefs.putBoolean("last.fastAddEnabled", enabled);
	}

	@Override
	public boolean isCustomizable() {
		return true;
	}

	@Override
	public void showCustomizeDialog() {
		if (showCustomizeDialogProgramSettingsVersion()) {
			ProgramSettings.getPreferences().putBoolean(USE_CUSTOM_PLAYERS, bUseCustomPlayers);
			// Before any reset, frame is null and this is skipped; otherwise restarting from the
			// bound frame rebuilds the current stencil from the new label list.
			if (frame != null) {
				reset(frame);
			}
		}
	}
	
	/*-[ STATIC METHODS ]-------------------------------------------------------------------*/

	/**
	 * Displays the dialog and allows the user to input custom player IDs. 
	 * This version of the method handles the save logic itself.
	 * @return true if the dialog was confirmed, false otherwise
	 */
	public static boolean showCustomizeDialogProgramSettingsVersion() {
		
		boolean result = false;
		
		BasketballPlayerDialog dialog = new BasketballPlayerDialog(
				FastDrawController.getUI().getFrame(), 
				customPlayers,
				bUseCustomPlayers);
		if (dialog.isOK()) {
			
			bUseCustomPlayers = dialog.useCustomIds();
			customPlayers = dialog.getPlayers();
			
			ProgramSettings.getPreferences().putBoolean(USE_CUSTOM_PLAYERS, bUseCustomPlayers);
			ProgramSettings.getPreferences().put(CUSTOM_PLAYERS, StringUtils.join(customPlayers, "\n"));
			
			players = bUseCustomPlayers ? customPlayers.clone() : DEFAULT_PLAYERS.clone();
			
			result = true;
		}
		
		return result;
	}

	public static String getPlayerStencilText(int player) {
		// player is 1-based, so player 1 returns players[0].
		assert player > 0 && player <= players.length;
		return players[player - 1];
	}
}
