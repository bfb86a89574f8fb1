package com.wellarel.fastdraw.actions;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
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
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

/**
 * An action which converts a given "diagram" frame into an "animation" frame.
 * It does this by copying the objects of the source frame into the following
 * frame and then modifying their position according to the routes indicated by
 * the arrows.
 * 
 * <h2>Objective</h2>
 * The goal is to reduce the work a coach has to do to make an animation. Rather
 * than drawing arrows and then having to move each piece, fastbuild requires
 * that the coach simply draw arrows and the program (fastbuild) moves the
 * pieces according to the arrows.
 * 
 * <h2>Details</h2>
 * Currently fastbuild uses a closeness algorithm which decides whether two
 * pieces are close enough to each other to be considered the 'same' piece. This
 * algorithm can be fooled easily. Users must be carefull about which objects
 * they place next to each other. Additionally, some manual fixes may have to be
 * made after the frame is produced. Additional behavior tweaks are made
 * depending on the sport.
 * 
 */
public class FastBuildAction extends Action {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");

	/**
	 * Radius, in court units, within which a point counts as touching a player or arrow end; it is
	 * read on every call, so it follows the current project's sport.
	 */
	public static double getProximity() {
		switch (Project.getCurrent().getSport()) {
		case BASKETBALL:
			return 6.0;
		case VOLLEYBALL:
			return 4.0;
		case LACROSSE:
			return 15.0;
		case SOCCER:
			return 15.0;
		case HOCKEY:
			return 15.0;
		default:
			return 6.0;
		}
	}

	private final SportModule sportModule = Commons.getInstance(SportModule.class);
	private Frame src;
	private Frame dest;

	public FastBuildAction(Frame src) {
		Play play = src.getPlay();
		// is the source frame empty?
		if (src.isEmpty()) {
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
					resourceBundle.getString("the.frame.is.empty.you.cannot.fastbuild.from.an.empty.frame"),
					Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// does the source frame have a player with the ball?
		if (sportModule.isBallPossessionUsed()) {
			try {
				src.getPlayerWithBall();
			} catch (IllegalStateException e) {
				JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), e.getMessage(),
						resourceBundle.getString("fastbuild"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}

		// The restore manager is told before any frame is appended or inserted, so the whole
		// change can be undone.
		FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager()
				.modifyingPlay(play);

		// Destination is always the frame right after src; missing frames are appended until that
		// index exists, each copying src's court only when the sport keeps a court per frame.
		int to = play.indexOf(src) + 1;
		while (to >= play.size())
			//-- check fastbuild incase of multiple courts
			play.add(new Frame(play, SportModule.getCurrent().isCourtPerFrame()?src.getCourt().copy():null));

		// select destination frame
		dest = play.get(to);
		if (!dest.isEmpty()) {
			// if destination is not empty, ask user should we fastbuild into a new frame (insert), or should we fastbuild into the existing frame (overwrite)?

			int res = JOptionPane.showOptionDialog(
					FastDrawController.getUI().getFrame(),
					resourceBundle.getString("the.next.frame.is.not.empty.do.you.want.to.insert.a.new.frame.or.overwrite.the.next.frame"),
					Commons.getAppName(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, new Object[] {resourceBundle.getString("insert"), resourceBundle.getString("overwrite"),
							resourceBundle.getString("cancel") }, null);

			// Option indexes follow the button array: 0 insert, 1 overwrite, 2 cancel; closing the
			// dialog gives -1 and also cancels.
			switch (res) {
			case 0:
				dest = play.insert(to);
				break;
			case 1:
				dest.clear();
				break;
			case 2:
			default:
				return;
			}
		}

		// src is set only once every check passes, so an early return leaves it null and doAction
		// does nothing.
		this.src = src;
	}

	/**
	 * fastbuild into a pre-defined destination frame.
	 */
	public FastBuildAction(Frame src, Frame dest) {
		this.src = src;
		this.dest = dest;
	}

	@Override
	protected void doAction() {
		if (src == null)
			return;

		// A failure partway leaves dest partly built, yet the editor is still refreshed and
		// focused on it.
		try {
			doFastBuild();
		} catch (IllegalStateException e) {
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), e.getMessage(),
					Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		}

		FastDrawController.currentPlayEditor().update();
		FastDrawController.currentPlayEditor().requestFocus(dest);
	}

	/**
	 * Fastbuild from frame 'src' to frame 'dest'.
	 * <h3>Behavior</h3> The fastbuild behavior is different depending on the
	 * sport module (for example Basketball requires that you get around screens
	 * in a certain fashion).
	 * 
	 * @throws IllegalStateException
	 *             when it is unclear which player deserves the ball
	 */

	public void doFastBuild() throws IllegalStateException {
		// Clearing first makes a repeated build replace dest rather than add duplicates.
		dest.clear();

		// copy objects to new frame
		for (Stencil s : src)
			dest.add(s.copy());
		// The source description is not carried into the built frame.
		dest.setDescription("");

		// build appropriately depending on sport
		switch (Project.getCurrent().getSport()) {
		// Sports not listed still get the copied objects, but no piece is moved.
		case BASKETBALL:
			buildBasketball(dest);
			break;
		case VOLLEYBALL:
		case LACROSSE:
		case SOCCER:
		case HOCKEY:
			buildGeneral(dest);
			break;
		default:
		}

		dest.getPlay().setModified();
	}

	/**
	 * Build Basketball:
	 * <h3>Rules</h3>
	 * <ul>
	 * <li>The player closest to the tail of each arrow is "moved" to the head of
	 * the arrow.</li>
	 * <li>We follow the pass-chain until we arrive at the last pass-path. That
	 * player gets the ball.</li>
	 * </ul>
	 */
	private void buildBasketball(Frame frame) {
		ArrayList<PlayerStencil> players = frame.getPlayers();
		ArrayList<Stencil> dribbles = frame.getDribbles();
		ArrayList<Stencil> passes = frame.getPasses();
		ArrayList<Stencil> cuts = frame.getCuts();
		ArrayList<Stencil> screens = frame.getScreens();
		PlayerStencil playerWithBall = null;
		// Called only for its check: it throws IllegalStateException when the ball holder is
		// unclear, which aborts the build before anything moves.
		frame.getPlayerWithBall();

		// keep track of players who screened, cut and dribbled
		ArrayList<PlayerStencil> playersWhoScreened = new ArrayList<PlayerStencil>();
		ArrayList<PlayerStencil> playersWhoCut = new ArrayList<PlayerStencil>();
		ArrayList<PlayerStencil> playersWhoDribbled = new ArrayList<PlayerStencil>();
		ArrayList<Stencil> allPlayerMovements = new ArrayList<Stencil>(); // dribbles, cuts and screens

		allPlayerMovements.addAll(dribbles);
		allPlayerMovements.addAll(cuts);
		allPlayerMovements.addAll(screens);

		// move players who screened
		for (Stencil screen : screens) {
			// Screens are matched first and matched players leave the pool, so a player near two
			// arrow tails is claimed by the screen before a cut or dribble.
			PlayerStencil playerScreening = getPlayerClosestToStartOf(screen, players);
			if (playerScreening != null) {
				playersWhoScreened.add(playerScreening); // do not consider playerScreening in the rest of this turn
				players.remove(playerScreening);
				movePlayerToEndOf(playerScreening, screen);
				allPlayerMovements.remove(screen); // playerScreening was just moved, so that arrow is gone
				// the screen arrow itself will be removed later
			}
		}

		// move players who cut
		for (Stencil cut : cuts) {
			PlayerStencil playerCutting = getPlayerClosestToStartOf(cut, players); // dont consider those who screened
			if (playerCutting != null) {
				playersWhoCut.add(playerCutting); // do not consider playerCutting in the rest of this turn
				players.remove(playerCutting);
				movePlayerToEndOf(playerCutting, cut);
				allPlayerMovements.remove(cut); // playerCutting was just moved, so that arrow is gone
				// the cut arrow itself will be removed later
			}
		}

		// move players who dribbled
		for (Stencil dribble : dribbles) {
			PlayerStencil playerDribbling = getPlayerClosestToStartOf(dribble, players);

			if (playerDribbling != null) {
				playersWhoDribbled.add(playerDribbling); // do not consider playerDribbling in the rest of this turn
				players.remove(playerDribbling); // no mas
				movePlayerToEndOf(playerDribbling, dribble); // door to door
				allPlayerMovements.remove(dribble); // playerDribbling was just moved, so that arrow is gone
				// the dribble arrow itself will be removed later
			}
		}

		// -------------------------------------------------------
		// now deal with the rest of the arrows
		// -------------------------------------------------------
		players = frame.getPlayers();

		// move remaining players (weak closeness match for cut and dribble)
		for (Stencil movement : allPlayerMovements) {
			PlayerStencil player = getPlayerClosestToStartOf(movement, players);
			if (player != null)
				movePlayerToEndOf(player, movement);
		}

		// need to give the ball to someone now ...
		// follow the pass path (and when we pass by other arrows, use the "tail" of that arrow in further search)
		Point2D tailOfPassChain = null;
		// Passes are chained in list order: a pass extends the chain only if it starts within
		// proximity of the current end; a pass that does not connect is skipped.
		for (Stencil pass : passes)
			if (tailOfPassChain == null || tailOfPassChain.distance(pass.getStart()) < getProximity())
				tailOfPassChain = pass.getEnd();
		// Dribbles continue the chain after passes, so a dribble starting where the last pass ends
		// carries the ball to the dribble's end.
		for (Stencil dribble : dribbles)
			if (tailOfPassChain == null || tailOfPassChain.distance(dribble.getStart()) < getProximity())
				tailOfPassChain = dribble.getEnd();

		if (tailOfPassChain != null) {
			// find the player who is closest to the end of the pass chain
			playerWithBall = getPlayerClosestTo(tailOfPassChain, players);
			if (playerWithBall != null)
				givePlayerTheBallInternal(playerWithBall, null, frame);
		}

		// remove all objects from newFrame except for players and misc items and shading
		for (int i = frame.size() - 1; i >= 0; i--) {
			Stencil s = frame.get(i);
			if (!s.isPlayer() && !s.isMisc() && !s.isShading())
				frame.remove(i);
		}
	}

	/**
	 * Build Generic:
	 * <h3>Rules</h3>
	 * <ul>
	 * <li>The player closest to the tail of each arrow is "moved" to the head of
	 * the arrow.</li>
	 * <li>We follow the pass-chain until we arrive at the last pass-path. That
	 * player gets the ball.</li>
	 * </ul>
	 */
	private void buildGeneral(Frame frame) {
		ArrayList<PlayerStencil> players = frame.getPlayers();
		ArrayList<Stencil> dribbles = frame.getDribbles();
		ArrayList<Stencil> passes = frame.getPasses();
		ArrayList<Stencil> cuts = frame.getCuts();
		PlayerStencil receiver = null;

		// keep track of player movements not yet applied
		ArrayList<Stencil> allPlayerMovements = new ArrayList<Stencil>(); // dribbles and cuts
		allPlayerMovements.addAll(dribbles);
		allPlayerMovements.addAll(cuts);

		// move players who cut
		for (Stencil cut : cuts) {
			PlayerStencil playerCutting = getPlayerClosestToStartOf(cut, players);
			if (playerCutting != null) {
				players.remove(playerCutting);
				movePlayerToEndOf(playerCutting, cut);
				allPlayerMovements.remove(cut); // playerCutting was just moved, so that arrow is gone
				// the cut arrow itself will be removed later
			}
		}

		// move players who dribbled
		for (Stencil dribble : dribbles) {
			PlayerStencil playerDribbling = getPlayerClosestToStartOf(dribble, players);

			if (playerDribbling != null) {
				players.remove(playerDribbling); // no mas
				movePlayerToEndOf(playerDribbling, dribble); // door to door
				allPlayerMovements.remove(dribble); // playerDribbling was just moved, so that arrow is gone
				// the dribble arrow itself will be removed later

				if (sportModule.isBallPossessionUsed()) {
					// give the ball to the player dribbling
					// if multiple balls send the closest
					givePlayerTheBallInternal(playerDribbling, null, frame);
				}
			}
		}

		// -------------------------------------------------------
		// now deal with the rest of the arrows
		// -------------------------------------------------------

		players = frame.getPlayers();

		// move remaining players (weak closeness match for cut and dribble)
		for (Stencil movement : allPlayerMovements) {
			PlayerStencil player = getPlayerClosestToStartOf(movement, players);
			if (player != null)
				movePlayerToEndOf(player, movement);
		}

		// Possession sports give one ball to the last receiver; the else branch moves each ball
		// along its own chain instead.
		if (sportModule.isBallPossessionUsed()) {
			/* begin ball handling for games where possession is significant */
			// need to give the ball to someone now ...
			// follow the pass path (and when we pass by other arrows, use the "tail" of that arrow in further search)
			Point2D tailOfPassChain = null;
			for (Stencil pass : passes)
				if (tailOfPassChain == null || tailOfPassChain.distance(pass.getStart()) < getProximity())
					tailOfPassChain = pass.getEnd();

			if (tailOfPassChain != null) {
				// find the player who is closest to the end of the pass chain
				receiver = getPlayerClosestTo(tailOfPassChain, players);
				if (receiver != null)
					givePlayerTheBallInternal(receiver, null, frame);
			}
		} else {
			/*
			 * each ball follows only its own passing chain, starting at the ball's position,
			 * and is moved to the end of that chain
			 */
			List<Stencil> balls = getBalls(frame);
			for (Stencil ball : balls) {
				// Walks from the ball along the nearest pass starting within proximity; used
				// passes are removed so a closed loop of passes cannot repeat forever.
				Point2D nextTail = ball.getStart();
				Point2D tailOfPassChain;
				do {
					tailOfPassChain = nextTail;
					nextTail = null;

					// go through all passes, consider their start point, remember the end point of the closest pass
					double bestDist = Double.MAX_VALUE;
					Stencil bestPass = null;
					for (Stencil pass : passes) {
						double passDist = tailOfPassChain.distance(pass.getStart());
						if (passDist < getProximity() && passDist < bestDist) {
							nextTail = pass.getEnd();
							bestDist = passDist;
							bestPass = pass;
						}
					}

					// remove the best pass from further consideration so it is not followed again
					if (bestPass != null)
						passes.remove(bestPass);
				} while (nextTail != null);

				// move the ball only when needed
				if (!tailOfPassChain.equals(ball.getStart()))
					moveBall(ball, tailOfPassChain);
			}
		}

		// remove all objects from newFrame except for players, misc items and balls
		for (int i = frame.size() - 1; i >= 0; i--) {
			Stencil s = frame.get(i);
			if (!s.isPlayer() && !s.isMisc() && !s.isBall())
				frame.remove(i);
		}
	}

	private List<Stencil> getBalls(Frame frame) {
		return frame.stream().filter(Stencil::isBall).collect(Collectors.toList());
	}

	public static void givePlayerTheBall(PlayerStencil playerWithBall, Frame frame) {
		// notify restore manager
		FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager()
				.modifyingFrame(frame);
		// give the player the ball (which is autodetected in sport)
		givePlayerTheBallInternal(playerWithBall, null, frame);
		// Setting modified is skipped silently when the frame has no play.
		try {
			frame.getPlay().setModified();
		} catch (NullPointerException e) {
		}
	}

	private static void givePlayerTheBallInternal(PlayerStencil playerWithBall, Stencil ball, Frame frame) {
		// give the player the ball (for basketball, there is no ball stencil; for volleyball, ...)
		// if there are multiple balls, move the nearest ball to the player, add a ball if none is found
		Sport sport = Project.getCurrent().getSport();
		switch (sport) {
		case BASKETBALL:
			givePlayerTheBasketBall(playerWithBall, frame);
			break;
		case VOLLEYBALL:
		case LACROSSE:
		case SOCCER:
		case HOCKEY:
			givePlayerTheBall(playerWithBall, ball, frame, sport);
			break;
		default:
			break;
		}
	}

	private static void givePlayerTheBasketBall(PlayerStencil playerWithBall, Frame frame) {
		// take the ball away from any other player who has it
		for (int i = 0; i < frame.size(); i++) {
			Stencil s = frame.get(i);
			// Basketball marks possession by a circle on the player, so any other player's circle
			// is cleared first to leave a single holder.
			if (s != playerWithBall && s.isPlayerWithBall())
				((BasketballPlayerStencil) s).setInCircle(false);
		}
		int i = frame.indexOf(playerWithBall);

		if (i < 0)
			return;

		if (playerWithBall instanceof BasketballPlayerStencil) {
			((BasketballPlayerStencil) playerWithBall).setInCircle(true);
			((BasketballPlayerStencil) playerWithBall).setInverted(false);
		}
	}

	private static void givePlayerTheBall(PlayerStencil playerWithBall, Stencil ball, Frame frame,
			Sport sport) {
		// Target is the player's position plus its own ball offset, not the player's centre.
		Point2D destination = new Point2D.Double(playerWithBall.getPoint().x + playerWithBall.getBallOffset().x,
				playerWithBall.getPoint().y + playerWithBall.getBallOffset().y);

		if (ball == null) {
			// find the ball nearest to the destination
			for (Stencil s : frame) {
				if (s.isBall()) {
					// Squared distances keep the same order as real distances, so the nearest ball
					// is chosen without a square root.
					if (ball == null)//first ball is the best ball
						ball = s;
					else if (//check if better ball found
							destination.distanceSq(s.getStart()) < destination.distanceSq(ball.getStart()))
						ball = s;
				}
			}
		}

		if (ball == null) {
			// no ball found, so create a ball at the destination
			switch (sport) {
			case VOLLEYBALL:
				ball = new SVGStencil(destination.getX(), destination.getY(), SVG.Volleyball.ordinal());
				break;
			case SOCCER:
				ball = new SVGStencil(destination.getX(), destination.getY(), SVG.BALL.ordinal());
				break;
			default:
				ball = new BallStencil(destination);
				break;
			}
			frame.add(ball);
		} else
			moveBall(ball, destination);
	}

	/**
	 * Moves by minus the current start, then by the target, so the ball's start ends exactly on
	 * destination, e.g. (10,4) to (3,7) goes via (0,0).
	 */
	private static void moveBall(Stencil ball, Point2D destination) {
		// move the ball appropriately
		ball.move(-ball.getStart().getX(), -ball.getStart().getY(), null);
		ball.move(destination.getX(), destination.getY(), null);
	}

	/**
	 * Return the player whose location is closest to the start of the
	 * Stencil. If no player is within range (proximity), then return null.
	 */
	public static PlayerStencil getPlayerClosestToStartOf(Stencil arrow, ArrayList<PlayerStencil> players) {
		return getPlayerClosestTo(arrow.getStart(), players);
	}

	/**
	 * Only players strictly closer than getProximity() qualify; on a tie the earlier player in the
	 * list wins; null when none is in range.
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

	public static void movePlayerToEndOf(PlayerStencil player, Stencil arrow) {
		// move the player to the end of the arrow
		player.setPoint(arrow.getEnd());
	}
}
