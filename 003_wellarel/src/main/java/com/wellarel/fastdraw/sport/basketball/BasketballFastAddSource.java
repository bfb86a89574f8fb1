/*
 * Picks the next basketball player to fast-add to a frame, from a label list that is either "1" to
 * "5" or custom labels kept in preferences. reset(frame) starts a cursor, and advance() moves it
 * past labels already on the frame; getCurrent then wraps that candidate, marked for ball
 * possession. The label lists and the enabled flag are static, so they are shared by all instances
 * and persisted, while seq, current and frame are per instance; reset must run before advance or
 * getCurrent.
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

public class BasketballFastAddSource implements FastAddSource {

    /** Preference key indicating that 'Custom Players' option checkbox is checked */
    public static final String USE_CUSTOM_PLAYERS = "useCustomPlayers";

    /** Preference key storing the list of custom players newline delimited */
    public static final String CUSTOM_PLAYERS = "customPlayers";

    private static final String[] DEFAULT_PLAYERS = {"1", "2", "3", "4", "5"};

    private static String[] players = (String[]) DEFAULT_PLAYERS.clone();

    /** User-defined players */
    private static String[] customPlayers;

    private static boolean bUseCustomPlayers = false;

    private static boolean enabled = true;

    /**
     * Index into players of the current candidate; reset sets it to -1 so the pre-increment in
     * advance starts at 0.
     */
    private int seq;

    private BasketballPlayerStencil current;

    private Frame frame;

    static {
        bUseCustomPlayers = ProgramSettings.getPreferences().getBoolean(USE_CUSTOM_PLAYERS, false);
        String customPlayersStr = ProgramSettings.getPreferences().get(CUSTOM_PLAYERS, null);
        // Custom labels are stored newline-joined and split back here; with nothing stored, the
        // custom list starts as the defaults.
        customPlayers = customPlayersStr != null ? customPlayersStr.split("\n") : (String[]) DEFAULT_PLAYERS.clone();
        players = bUseCustomPlayers ? (String[]) customPlayers.clone() : (String[]) DEFAULT_PLAYERS.clone();
    }

    public BasketballFastAddSource() {
        Preferences prefs = ProgramSettings.getPreferences();
        // enabled is static, so every new instance reloads it from preferences for all instances.
        enabled = prefs.getBoolean("last.fastAddEnabled", true);
    }

    public boolean advance() {
        // Example: frame holds "1" and "2"; seq goes 0 (taken), 1 (taken), 2 ("3" free), breaks
        // and returns true. With all five present, seq reaches 5 and it returns false.
        search:
        for (seq++; seq < players.length; seq++) {
            current = new BasketballPlayerStencil(players[seq], 0, 0, 0, false, false);
            for (PlayerStencil stencil : frame.getPlayers()) {
                if (current.playerEquals(stencil)) {
                    continue search;
                }
            }
            break search;
        }
        return seq < players.length;
    }

    public boolean reset(Frame frame) {
        if (canFastAdd(frame)) {
            seq = -1;
            this.frame = frame;
            return advance();
        }
        return false;
    }

    public boolean canFastAdd(Frame frame) {
        // Fast add stays possible only while the frame has fewer than five players.
        return frame.isEmpty() || frame.getPlayers().size() < 5;
    }

    public List<Stencil> getCurrent(boolean hasBall) {
        // Changes the same stencil each call, so the returned list always wraps the object built
        // by the last advance.
        current.setInCircle(hasBall);
        return Arrays.asList(new Stencil[]{current});
    }

    public boolean supportsBallPossession() {
        return true;
    }

    public boolean isFastAddEnabled() {
        return enabled;
    }

    public void setFastAddEnabled(boolean enabled) {
        // Changes the shared flag for all instances and stores it for the next start.
        BasketballFastAddSource.enabled = enabled;
        Preferences prefs = ProgramSettings.getPreferences();
        prefs.putBoolean("last.fastAddEnabled", enabled);
    }

    /**
     * Returns true if available players can be customized
     * @return boolean indicating availability or not
     */
    public boolean isCustomizable() {
        return true;
    }

    /**
     * Shows dialog allowing user to enter customized players
     */
    public void showCustomizeDialog() {
        BasketballPlayerDialog dialog = new BasketballPlayerDialog(FastDrawController.getUI().getFrame(), customPlayers,
                bUseCustomPlayers);
        if (dialog.isOK()) {
            bUseCustomPlayers = dialog.useCustomIds();
            customPlayers = dialog.getPlayers();
            ProgramSettings.getPreferences().put(CUSTOM_PLAYERS, StringUtils.join(customPlayers, "\n"));

            players = bUseCustomPlayers ? (String[]) customPlayers.clone()
                                        : (String[]) DEFAULT_PLAYERS.clone();
            ProgramSettings.getPreferences().putBoolean(USE_CUSTOM_PLAYERS, bUseCustomPlayers);

            if (frame != null) {
                // Runs the search again so current matches the new label list.
                reset(frame); // Recreate possible stencils in case a player has disappeared
            }
        }
    }

    public static String getPlayerStencilText(int player) {
        // player is 1-based, so 1 returns players[0]; the range check runs only with assertions
        // enabled.
        assert (player > 0 && player <= players.length);
        return players[player - 1];
    }

}
