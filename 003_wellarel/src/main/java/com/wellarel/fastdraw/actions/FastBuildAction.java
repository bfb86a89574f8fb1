/*
 * Fast-builds the frame after a given frame in a play. It copies every stencil from the source
 * frame into the destination frame. It then moves each player to the end of the movement line that
 * starts near them and follows the chain of passes to decide who ends up with the ball. Finally it
 * deletes the leftover lines. The one-argument constructor finds or creates the destination frame
 * and asks the user whether to insert or overwrite when that frame is not empty. It sets src only
 * once it succeeds, so when it gives up, doAction returns at once. Every match between a point and
 * a player uses the sport-dependent radius from getProximity.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.SVGStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class FastBuildAction extends Action {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");

    /**
     * src stays null until the one-argument constructor has passed all its checks; dest is the
     * frame that receives the build.
     */
    Frame src, dest;

    /**
     * Radius, in the same units as stencil points, within which a point counts as touching a
     * player or continuing a pass chain. Any sport not listed falls back to the basketball value
     * of 6.
     */
    public static double getProximity() {
        switch (Project.getCurrent().getSport()) {
        case BASKETBALL:
            return 6;
        case VOLLEYBALL:
            return 4;
        case LACROSSE:
            return 15;
        case SOCCER:
            return 15;
        case HOCKEY:
            return 15;
        }
        return 6;
    }

    //This constructor create the frame to fastbuild into. 
    public FastBuildAction(Frame src) {
        Play play = src.getPlay();
        if (src.isEmpty()) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("the.frame.is.empty.you.cannot.fastbuild.from.an.empty.frame"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // Called only for the IllegalStateException it may throw; its message is shown and no
            // build happens.
            src.getPlayerWithBall();
        } catch (IllegalStateException e) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), e.getMessage(), resourceBundle.getString("fastbuild"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Registers the play with the restore manager before frames are added or cleared below.
        FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
        int to = play.indexOf(src) + 1;
        while (to >= play.size()) play.add(new Frame(play, SportModule.getCurrent().isCourtPerFrame() ? src.getCourt().copy() : null));
        dest = play.get(to);
        if (!dest.isEmpty()) {
            // Option 0 is insert and 1 is overwrite. Cancel (2) and closing the dialog (-1) both
            // reach the default case and leave src null.
            switch (JOptionPane.showOptionDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("the.next.frame.is.not.empty.do.you.want.to.insert.a.new.frame.or.overwrite.the.next.frame"), Commons.getAppName(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] { resourceBundle.getString("insert"), resourceBundle.getString("overwrite"), resourceBundle.getString("cancel") }, null)) {
            case 0: //Insert
                dest = play.insert(to);
                break;
            case 1: //Overwrite
                dest.clear();
                break;
            default:
                return;
            }
        }
        // Set last so that every early return above leaves src null.
        this.src = src;
    }

    /**
     * Performs no checks, dialogs or restore-manager registration. The caller supplies both
     * frames, and dest must be non-null for doFastBuild.
     */
    public FastBuildAction(Frame src, Frame dest) {
        this.src = src;
        this.dest = dest;
    }

    @Override
    protected void doAction() {
        // A null src means the one-argument constructor gave up.
        if (src == null) return;
        try {
            doFastBuild();
        } catch (IllegalStateException e) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), e.getMessage(), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        }
        FastDrawController.currentPlayEditor().update();
        FastDrawController.currentPlayEditor().requestFocus(dest);//Bring the frame into focus
    }

    /**
     * Fastbuilds the destination frame from a copy of the source frame.
     */
    public void doFastBuild() throws IllegalStateException {
        // Clearing dest first means an overwritten frame keeps nothing of its old contents;
        // copying the stencils keeps src itself unchanged.
        dest.clear();
        for (Stencil s : src) {
            dest.add(s.copy());
        }
        dest.setDescription("");

        switch (Project.getCurrent().getSport()) {
        case BASKETBALL:
            buildBasketball(dest);
            break;
        case VOLLEYBALL:
        // Volleyball, lacrosse, soccer and hockey all share the soccer logic.
        case LACROSSE:
        case SOCCER:
        case HOCKEY:
            buildSoccer(dest);
            break;
        }
        dest.getPlay().setModified();
    }

    private void buildBasketball(Frame frame) {
        ArrayList<PlayerStencil> players = frame.getPlayers();
        ArrayList<Stencil> dribbles = frame.getDribbles();
        ArrayList<Stencil> passes = frame.getPasses();
        ArrayList<Stencil> cuts = frame.getCuts();
        ArrayList<Stencil> screens = frame.getScreens();

        PlayerStencil playerWithBall = null;
        //Checks the ball handler; an IllegalStateException is passed on to the caller
        frame.getPlayerWithBall();

        ArrayList<PlayerStencil> playersWhoScreened = new ArrayList<PlayerStencil>();
        ArrayList<PlayerStencil> playersWhoCut = new ArrayList<PlayerStencil>();
        ArrayList<PlayerStencil> playersWhoDribbled = new ArrayList<PlayerStencil>();

        ArrayList<Stencil> allPlayerMovements = new ArrayList<Stencil>();
        allPlayerMovements.addAll(dribbles);
        allPlayerMovements.addAll(cuts);
        allPlayerMovements.addAll(screens);

        // Screens, then cuts, then dribbles each claim the unclaimed player nearest their start. A
        // matched player is removed from players, so it can follow at most one of these lines in
        // this pass. For example, a player at (0,0) and a screen starting at (3,0) are 3 apart,
        // which is less than 6, so the player jumps to the screen's end.
        for (Stencil screen : screens) {
            PlayerStencil playerScreening = getPlayerClosestToStartOf(screen, players);
            if (playerScreening != null) {
                playersWhoScreened.add(playerScreening);
                players.remove(playerScreening);
                movePlayerToEndOf(playerScreening, screen);
                allPlayerMovements.remove(screen);
            }
        }
        for (Stencil cut : cuts) {
            PlayerStencil playerCutting = getPlayerClosestToStartOf(cut, players);
            if (playerCutting != null) {
                playersWhoCut.add(playerCutting);
                players.remove(playerCutting);
                movePlayerToEndOf(playerCutting, cut);
                allPlayerMovements.remove(cut);
            }
        }
        for (Stencil dribble : dribbles) {
            PlayerStencil playerDribbling = getPlayerClosestToStartOf(dribble, players);
            if (playerDribbling != null) {
                playersWhoDribbled.add(playerDribbling);
                players.remove(playerDribbling);
                movePlayerToEndOf(playerDribbling, dribble);
                allPlayerMovements.remove(dribble);
            }
        }

        //Move players along the movements not yet claimed
        players = frame.getPlayers();//refresh list
        for (Stencil movement : allPlayerMovements) {
            PlayerStencil player = getPlayerClosestToStartOf(movement, players);
            if (player != null) {
                movePlayerToEndOf(player, movement);
            }
        }

        //Follow the pass chain to find who ends up with the ball
        Point2D tailOfPassChain = null;
        // Passes are scanned in list order. The first pass starts the chain, and a later pass
        // extends it only if its start lies within proximity of the current tail. For example, if
        // a pass ends at (20,5) and the next starts at (22,5), the tail moves to the second pass's
        // end. A pass listed before the pass that feeds it is skipped.
        for (Stencil pass : passes) {
            if (tailOfPassChain == null || tailOfPassChain.distance(pass.getStart()) < getProximity()) {
                tailOfPassChain = pass.getEnd();
            }
        }
        // Dribbles extend the same chain. With no passes at all, the first dribble sets the tail.
        for (Stencil dribble : dribbles) {
            if (tailOfPassChain == null || tailOfPassChain.distance(dribble.getStart()) < getProximity()) {
                tailOfPassChain = dribble.getEnd();
            }
        }
        if (tailOfPassChain != null) {
            // The nearest player to the tail, at their moved position, gets the ball. If no player
            // lies within proximity, the ball is left as it was.
            playerWithBall = getPlayerClosestTo(tailOfPassChain, players);
            if (playerWithBall != null) givePlayerTheBallInternal(playerWithBall, frame);
        }

        //Remove the superfluous lines/controls
        for (int i = frame.size() - 1; i >= 0; --i) {
            Stencil s = frame.get(i);
            if (s.isPlayer() || s.isMisc() || s.isShading()) {
            } else {
                frame.remove(i);
            }
        }
    }

    /**
     * Same steps as buildBasketball, but with no screens and no up-front ball-holder check. Each
     * dribbler takes the ball at once, and ball stencils survive the cleanup while shading does
     * not.
     */
    private void buildSoccer(Frame frame) {
        ArrayList<PlayerStencil> players = frame.getPlayers();
        ArrayList<Stencil> dribbles = frame.getDribbles();
        ArrayList<Stencil> passes = frame.getPasses();
        ArrayList<Stencil> cuts = frame.getCuts();

        PlayerStencil playerWithBall = null;

        ArrayList<PlayerStencil> playersWhoScreened = new ArrayList<PlayerStencil>();
        ArrayList<PlayerStencil> playersWhoCut = new ArrayList<PlayerStencil>();
        ArrayList<PlayerStencil> playersWhoDribbled = new ArrayList<PlayerStencil>();

        ArrayList<Stencil> allPlayerMovements = new ArrayList<Stencil>();
        allPlayerMovements.addAll(dribbles);
        allPlayerMovements.addAll(cuts);

        for (Stencil cut : cuts) {
            PlayerStencil playerCutting = getPlayerClosestToStartOf(cut, players);
            if (playerCutting != null) {
                playersWhoCut.add(playerCutting);
                players.remove(playerCutting);
                movePlayerToEndOf(playerCutting, cut);
                allPlayerMovements.remove(cut);
            }
        }
        for (Stencil dribble : dribbles) {
            PlayerStencil playerDribbling = getPlayerClosestToStartOf(dribble, players);
            if (playerDribbling != null) {
                playersWhoDribbled.add(playerDribbling);
                players.remove(playerDribbling);
                movePlayerToEndOf(playerDribbling, dribble);
                allPlayerMovements.remove(dribble);
                // Each matched dribbler is handed the ball in turn, so the last one keeps it
                // unless the pass chain below reassigns it.
                givePlayerTheBallInternal(playerDribbling, frame);
            }
        }

        //Move players along the movements not yet claimed
        players = frame.getPlayers();//refresh list
        for (Stencil movement : allPlayerMovements) {
            PlayerStencil player = getPlayerClosestToStartOf(movement, players);
            if (player != null) {
                movePlayerToEndOf(player, movement);
            }
        }

        //Follow the pass chain to find who ends up with the ball
        Point2D tailOfPassChain = null;
        for (Stencil pass : passes) {
            if (tailOfPassChain == null || tailOfPassChain.distance(pass.getStart()) < getProximity()) {
                tailOfPassChain = pass.getEnd();
            }
        }
        if (tailOfPassChain != null) {
            playerWithBall = getPlayerClosestTo(tailOfPassChain, players);
            if (playerWithBall != null) givePlayerTheBallInternal(playerWithBall, frame);
        }

        //Remove the superfluous lines/controls
        for (int i = frame.size() - 1; i >= 0; --i) {
            Stencil s = frame.get(i);
            if (s.isPlayer() || s.isMisc() || s instanceof BallStencil || (s instanceof SVGStencil && ((SVGStencil)s).isBall())) {
            } else {
                frame.remove(i);
            }
        }
    }

    /**
     * Public entry point that registers the frame with the restore manager and marks the play
     * modified. A NullPointerException from marking the play modified is ignored.
     */
    public static void givePlayerTheBall(PlayerStencil playerWithBall, Frame frame) {
        FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
        givePlayerTheBallInternal(playerWithBall, frame);
        try {
            frame.getPlay().setModified();
        } catch (NullPointerException e) {}
    }

    /**
     * Only soccer gets an SVG ball when a ball has to be created.
     */
    private static void givePlayerTheBallInternal(PlayerStencil playerWithBall, Frame frame) {
        switch (Project.getCurrent().getSport()) {
        case BASKETBALL:
            givePlayerTheBasketBall(playerWithBall, frame);
            break;
        case VOLLEYBALL:
        case LACROSSE:
        case HOCKEY:
            givePlayerTheBall(playerWithBall, frame, false);
            break;
        case SOCCER:
            givePlayerTheBall(playerWithBall, frame, true);
            break;
        }
    }

    //Assign the ball to the player's circle
    private static void givePlayerTheBasketBall(PlayerStencil playerWithBall, Frame frame) {
        BasketballPlayerStencil pwb;
        for (int i = 0; i < frame.size(); ++i) {//remove the ball from the players who have it
            Stencil s = frame.get(i);
            if (s == playerWithBall || !s.isPlayerWithBall()) continue;
            pwb = (BasketballPlayerStencil)s;
            pwb.setInCircle(false);
        }
        int i = frame.indexOf(playerWithBall);
        // If the target is not in the frame, the others have already lost the ball, so no player
        // holds it.
        if (i < 0) return;
        if (playerWithBall instanceof BasketballPlayerStencil) {
            pwb = (BasketballPlayerStencil)playerWithBall;
            pwb.setInCircle(true);
            pwb.setInverted(false);
        }
    }
    
    private static void givePlayerTheBall(PlayerStencil playerWithBall, Frame frame, boolean isSoccer) {
        Stencil ball = null;
        // The ball is placed at the player's point plus the player's ball offset.
        Point2D destination = new Point2D.Double(playerWithBall.getPoint().x + playerWithBall.getBallOffset().x, playerWithBall.getPoint().y + playerWithBall.getBallOffset().y);
        // Comparing squared distances gives the same nearest ball without square roots. Only that
        // one ball is moved, and any other balls stay where they are.
        for (Stencil s : frame) { //Search for an existing ball & the ball nearest to the dest
            if (s instanceof BallStencil || (s instanceof SVGStencil && ((SVGStencil)s).isBall())) {
                if (ball == null) ball = s;
                else if (destination.distanceSq(s.getStart()) < destination.distanceSq(ball.getStart())) { //is this ball closer to our destination than the last found ball?
                    ball = s;
                }
            }
        }
        if (ball == null) {
        	if (isSoccer) {
        		ball = new SVGStencil(destination.getX(), destination.getY(), SVG.BALL.ordinal());
        	} else {
        		ball = new BallStencil(destination);
        	}
            frame.add(ball);
        } else { //move the ball to this location
            // move is relative, so the ball is first shifted by minus its start and then by the
            // destination. For example, a start of (5,7) goes to (0,0) and then to (20,30).
            ball.move(-ball.getStart().getX(), -ball.getStart().getY(), null); //Move to the origin first, then to the destination
            ball.move(destination.getX(), destination.getY(), null);
        }
    }

    public static PlayerStencil getPlayerClosestToStartOf(Stencil arrow, ArrayList<PlayerStencil> players) {
        return getPlayerClosestTo(arrow.getStart(), players);
    }

    /**
     * A player counts only if strictly closer than the proximity radius, so the method returns
     * null when none qualifies. On ties, the earlier player in the list is kept.
     */
    public static PlayerStencil getPlayerClosestTo(Point2D location, ArrayList<PlayerStencil> players) {
        double distance = getProximity();
        PlayerStencil closestPlayer = null;
        for (PlayerStencil player : players) {
            double d = location.distance(player.getPoint());
            if (d < distance) {
                closestPlayer = player;
                distance = d;
            }
        }
        return closestPlayer;
    }

    /**
     * The player is relocated by setting its point to the arrow's end point.
     */
    public static void movePlayerToEndOf(PlayerStencil player, Stencil arrow) {
        player.setPoint(arrow.getEnd());
    }
}
