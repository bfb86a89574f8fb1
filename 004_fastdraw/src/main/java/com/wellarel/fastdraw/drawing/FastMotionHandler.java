/*
 * Turns left-button drags on the court into freehand route stencils and hands every other mouse
 * and key event to the editor's general listeners. A press that lands on empty court sets
 * inProgress, records the nearest player or route as startFrom and takes an undo mark. Each drag
 * adds a translated point to mousePoints, reduces those points to two to four points and rebuilds
 * the stencil's last segment. A pause of more than 500 ms starts a new segment. Release trims
 * short trailing line segments, snaps the end to a nearby player or route and opens a popup for
 * choosing the route type. The enabled flag is static, so all handlers share it, and it is stored
 * in the program preferences.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.Geometry;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.undo.RestoreManager;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.ControlPoint;
import com.wellarel.fastdraw.stencil.CurveStencil;
import com.wellarel.fastdraw.stencil.MultiSegmentStencil;
import com.wellarel.fastdraw.stencil.MultiSegmentStencil.Segment;
import com.wellarel.fastdraw.stencil.MultiSegmentStencil.SegmentType;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.RouteStencil.RouteType;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.StraightStencil;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Mouse handler that draws passes, dribbles, cuts and screens (and modifies existing stencils).
 */
public class FastMotionHandler
{
	/**
	 * Supplies the pattern for the auto-mode tip shown by getMotionType.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.fastdraw.drawing.Drawing");

	/**
	 * Preference key for the enabled flag; the constructor reads it and setFastMotionEnabled
	 * writes it.
	 */
	public static final String LAST_FASTMOTIONENABLED = "last.fastMotionEnabled"; //$NON-NLS-1$

	private FrameEditor editor;
	private FastMotionPanel panel;
	@Inject private FastMotionRules rules;
	@Inject private SportModule sportInfo;
	/**
	 * Translated raw points of the segment being drawn. They are cleared on each press, and on a
	 * drag pause they are restarted from the stencil's current end.
	 */
	private List<Point2D> mousePoints = new ArrayList<Point2D>();
	/**
	 * Previous drag event, used to time pauses between drags; reset to null on each press.
	 */
	private MouseEvent lastDrag = null;
	/**
	 * True from a press that begins a motion until release or cancel; it decides whether drags,
	 * releases and overlay painting belong to this handler.
	 */
	private boolean inProgress;
	/**
	 * Route being drawn; updateStencil creates it on the first update that has two points, and
	 * finishFastMotion sets it back to null.
	 */
	private MultiSegmentStencil stencil;
	private MultiSegmentStencil lastStencil;
	/**
	 * Reduced points from the latest updateStencil, drawn by paintOverlay as a second trace.
	 */
	private List<Point2D> simplified;
	/**
	 * Player or route nearest the press point; it is used to snap the start, as input to the auto
	 * motion rules, and to offer the append entry in the popup.
	 */
	private Stencil startFrom;
	private RouteType type;
	private RestoreManager.Mark startMark;
	/**
	 * Shared by all handlers; each constructor overwrites it from the preferences.
	 */
	private static boolean enabled = true;

	@Inject
	public FastMotionHandler(@Assisted FrameEditor editor, @Assisted FastMotionPanel panel)
	{
		assert editor != null;

		// The pen cursor is static, so only the first handler builds it; its hot spot is at x 0, y
		// 31 of the image.
		if (penCursor == null)
		{
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Image icon = Resources.createImage("icons/PencilCursor.png"); //$NON-NLS-1$
			Point hotSpot = new Point(0,31);
			penCursor = toolkit.createCustomCursor(icon, hotSpot, "Pencil");
		}

		Preferences prefs = ProgramSettings.getPreferences();
		// Defaults to false when nothing is stored yet.
		enabled = prefs.getBoolean(LAST_FASTMOTIONENABLED, false);

		this.editor = editor;
		this.panel = panel;

		// A null panel only skips registration here.
		if (panel != null)
		{
			panel.setHandler(this);
			panel.setEnableButtonState(enabled);
		}

		// Fields are filled by the injector when the handler is built through it; when built
		// directly, rules is still null, so the members are injected from the shared injector.
		if (rules == null)
		{
			Commons.getInjector().injectMembers(this);
		}
	}

	public boolean isFastMotionEnabled()
	{
		// Fast motion is offered only for basketball, whatever the stored flag says.
		return SportModule.getCurrent().getSport() == Sport.BASKETBALL && enabled;
	}

	public void setFastMotionEnabled(boolean enabled)
	{
		// Changes the static flag, so every handler sees the new value.
		FastMotionHandler.enabled = enabled;
		panel.setEnableButtonState(enabled);
		Preferences prefs = ProgramSettings.getPreferences();
		prefs.putBoolean(LAST_FASTMOTIONENABLED, enabled);
	}

	public Stencil getStencil()
	{
		return stencil;
	}

	public MouseListener getMouseListener()
	{
		return mouseListener;
	}
	public MouseMotionListener getMouseMotionListener()
	{
		return mouseMotionListener;
	}
	public KeyListener getKeyListener()
	{
		return keyListener;
	}

	private MouseListener mouseListener = new MouseAdapter()
	{
		@Override
		public void mousePressed(MouseEvent e)
		{
			// Popup triggers and buttons other than the left one go to the general handler without
			// touching drawing state.
			if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
			{
				editor.getGeneralMouseAdapter().mousePressed(e);
				return;
			}

			// Clears all per-motion state before deciding whether this press starts a new motion.
			mousePoints.clear();
			simplified = null;
			stencil = null;
			lastDrag = null;
			Point2D point = translatePoint(e.getPoint());
			Stencil s = checkForPassthrough(point);
			// Drawing starts only when no control point or foreground stencil takes the click and
			// the point lies inside the court's visible rectangle.
			if (s == null && editor.getFrame().getCourt().getVisibleRectangle().contains(point))
			{
				beginFastMotion(e, point);
			}
			else
			{
				// Just pass control to the default handler
				editor.getGeneralMouseAdapter().mousePressed(e);
			}
		};

		@Override
		public void mouseReleased(MouseEvent e)
		{
			if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
			{
				editor.getGeneralMouseAdapter().mouseReleased(e);
				return;
			}

			// A release ends a motion only if the matching press began one.
			if (inProgress)
			{
				finishFastMotion(e);
			}
			else
			{
				// Just pass control to the default handler
				editor.getGeneralMouseAdapter().mouseReleased(e);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
			// The first click of a double click began a motion, so it is cancelled here and the
			// stencil under the point is selected instead. Because cancel clears inProgress, the
			// general handler also receives the click.
			if (e.getClickCount() == 2)
			{
				cancel();
				// Translate point and select the stencil under it.
				Point2D point = translatePoint(e.getPoint());
				Rectangle2D rect = editor.getMouseRect(point, null);
				Stencil s = editor.getFrame().getStencilAt(rect);
				if (s != null)
				{
					editor.setSelectedStencil(s);
				}
			}
			if (!inProgress)
			{
				editor.getGeneralMouseAdapter().mouseClicked(e);
			}
		}
	};

	/**
	 * Returns the stencil whose handling goes to the general handler, or null when the press may
	 * start drawing. A control point takes priority. A player is returned only when the click is
	 * near its centre: within 0.8 of its radius when it has a diameter (diameter 20 gives 8), or
	 * otherwise within a quarter of the smaller side of its bounds. A route is returned unless the
	 * click is near its end. Other stencils with render level below 100 are returned only when
	 * selected, while those at 100 or above are always returned.
	 */
	private Stencil checkForPassthrough(Point2D point)
	{
		Rectangle2D rect = editor.getMouseRect(point, null);
		ControlPoint cp = editor.findControlPoint(rect);

		// Pass clicks to an existing control point.
		if (cp != null)
		{
			return cp;
		}

		Stencil s = editor.getFrame().getStencilAt(rect);
		// Allow overwriting background stencils without passthrough, but not foreground.
		if (s != null)
		{
			if (s instanceof PlayerStencil)
			{
				PlayerStencil ps = (PlayerStencil) s;
				if (ps.getDiameter() > 0)
				{
					// Check radially for a player with set diameter.
					if (ps.getPoint().distance(point) > ps.getDiameter() / 2 * .8)
					{
						s = null;
					}
				}
				else
				{
					// Only clicks near the center of the player pass through.
					Rectangle2D pBounds = s.getBoundingRectangle(editor.getFrame().getCourt().getOrientation());
					double range = Math.min(pBounds.getWidth(), pBounds.getHeight()) * .25;
					if (((PlayerStencil)s).getPoint().distance(point) > range)
					{
						s = null;
					}
				}
			}
			else if (s instanceof RouteStencil)
			{
				// Allow drawing a motion to the end of a route.
				if (point.distance(s.getEnd()) < getRouteProximity())
				{
					s = null;
				}
			}
			else if (s.getRenderLevel() < 100 && s != editor.getSelectedStencil())
			{
				s = null;
			}
		}
		return s;
	}

	private void finishFastMotion(MouseEvent e)
	{
		// Add last point from release.
		Point2D point = translatePoint(e.getPoint());
		// The release position becomes the final raw point before the last rebuild.
		mousePoints.add(point);

		// A press and release with no drag leaves stencil null, because the stencil is only built
		// in updateStencil, which runs from drags and Shift key changes.
		if (stencil != null)
		{
			updateStencil();

			// Don't leave useless lines segments at the end, just extend the previous segment.
			optimizeLastSegment();

			// Needs to be at the very end to work properly.
			snapEnd(stencil);

			editor.getFrame().getPlay().setModified();

			editor.setSelectedStencil(stencil);

			showLineTypePopup(stencil);

			lastStencil = stencil;
			stencil = null;
		}

		// The panel and inProgress are reset even when no stencil was created.
		panel.motionCompleted();
		inProgress = false;

		editor.repaint();
	}

	/**
	 * Repeatedly removes a trailing LINE segment whose length is at most 1.5 line thicknesses (3
	 * units at thickness 2). It stops at the first longer segment or curve and never removes the
	 * only segment.
	 */
	private void optimizeLastSegment()
	{
		// Optimize the last segment
		while (stencil.getSegmentCount() > 1)
		{
			Point2D end = stencil.getEnd();
			Point2D prior = stencil.lastSegment().getStart();
			if (stencil.lastSegment().getType() == MultiSegmentStencil.SegmentType.LINE
					&& end.distance(prior) <= RenderProperties.getConfigProvider().get().getLineThickness() * 1.5)
			{
				stencil.elideLastSegment();
			}
			else
			{
				break;
			}
		}
	}

	/**
	 * Looks for the stencil nearest the last recorded raw point, excluding the given stencil. The
	 * end is snapped only when that stencil is not the one the motion started from and the rules
	 * allow snapping for the stencil's motion type.
	 */
	private void snapEnd(RouteStencil stencil)
	{
		// Needs to be at the very end.
		Stencil endAt = identifyNearestStencil(mousePoints.get(mousePoints.size() - 1), true, stencil);
		if (endAt != null && endAt != startFrom && rules.snapEnd(stencil.getMotionType(), endAt))
		{
			snapStencilTo(stencil, endAt, true);
		}
	}

	/**
	 * stencil was reset by the press, so nothing is excluded when finding startFrom. The undo mark
	 * is taken before any stencil is added.
	 */
	private void beginFastMotion(MouseEvent e, Point2D point)
	{
		mousePoints.add(point);
		inProgress = true;
		startFrom = identifyNearestStencil(point, false, stencil);
		startMark = editor.getRestoreManager().mark(editor.getFrame().getPlay());
		type = getMotionType(e, false);

		editor.setSelectedStencil(null);

		editor.repaint();
	}

	/**
	 * Top-to-bottom order of the route-type entries in the popup.
	 */
	private static final RouteType[] lineTypeMenuOrder = {
		RouteType.SCREEN,
		RouteType.CUT,
		RouteType.DRIBBLE,
		RouteType.PASS,
	};

	/**
	 * Builds one entry for each route type the sport supports, an append entry when the motion
	 * started from a multi-segment route, and a delete entry. The popup is placed next to the
	 * stencil's displayed end.
	 */
	public void showLineTypePopup(final RouteStencil stencil)
	{
		JPopupMenu popup = new JPopupMenu();

		// Index of the popup entry that matches the stencil's current type; it is used to line
		// that entry up with the end point.
		int current = -1;
		for (int i = 0; i < 4; ++i)
		{
			RouteType type = lineTypeMenuOrder[i];
			if (sportInfo.isRouteTypeSupported(type))
			{
				popup.add(new LineTypeAction(type, stencil));
				if (type == stencil.getMotionType()) current = popup.getComponentCount() - 1;
			}
		}

		// Merges the new stencil into the route it started from. Each change is reported to the
		// restore manager before it is made, so it can be undone.
		if (startFrom instanceof MultiSegmentStencil)
		{
			popup.add(new AbstractAction("", Resources.createImageIcon("icons/Plus16.png")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				MultiSegmentStencil prev = (MultiSegmentStencil) startFrom;
				@Override
				public void actionPerformed(ActionEvent e)
				{
					editor.getRestoreManager().removingStencils(editor.getFrame(), Arrays.asList((Stencil) stencil));
					editor.getFrame().remove(stencil);
					editor.getRestoreManager().modifyingStencils(editor.getFrame(), Arrays.asList((Stencil) prev));
					// Both routes are joined at prev's true end, which is also the origin
					// RouteSnapper used when it snapped the new start.
					prev.setEnd(prev.getTrueEnd());
					stencil.setStart(prev.getEnd());
					prev.append((MultiSegmentStencil) stencil);
					editor.getFrame().getPlay().setModified();
					editor.setSelectedStencil(prev);
					editor.repaint();
				}
			});
		}

		// Deletes the new stencil after recording the removal for undo.
		popup.add(new AbstractAction("", Resources.createImageIcon("images/clear.png")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editor.getRestoreManager().removingStencils(editor.getFrame(), Arrays.asList((Stencil) stencil));
				editor.getFrame().remove(stencil);
				editor.getFrame().getPlay().setModified();
				editor.setSelectedStencil(null);
				editor.repaint();
			}
		});

		popup.pack();

		boolean menuLeft = false;

		Point2D end = stencil.getEnd();
		Point2D trueEnd = stencil.getTrueEnd();

		// The popup opens to the left when the true end lies to the right of the displayed end,
		// and to the right otherwise.
		menuLeft = trueEnd.getX() > end.getX();

		// Converts from court coordinates to component coordinates for show.
		end = editor.transform(end, null);
		// Showing first gives the popup its size and entry positions, which the offsets below
		// need.
		popup.show(editor, (int)end.getX(), (int)end.getY());

		// Leaves a 5 pixel gap on whichever side the popup opens.
		int xOffset = menuLeft ? -popup.getWidth() - 5 : 5;
		// Moves the popup up so the current type's entry is centred on the end point; an entry at
		// y 24 with height 20 gives -34.
		int yOffset = -(popup.getComponent(current).getY() + popup.getComponent(current).getHeight() / 2);

		Point p =new Point((int)end.getX(), (int)end.getY());
		// setLocation on a visible popup takes screen coordinates, so the point is converted
		// first.
		SwingUtilities.convertPointToScreen(p, editor);
		popup.setLocation(p.x + xOffset, p.y + yOffset);

	}

	/**
	 * Switches a route to another type. A multi-segment route changes in place and has its end
	 * re-snapped, because snapping rules depend on the type. Any other route is replaced by a copy
	 * of the new type, and the field is updated so that selection and later uses refer to the
	 * copy.
	 */
	private class LineTypeAction extends AbstractAction
	{
		RouteType type;
		RouteStencil stencil;
		private LineTypeAction(RouteType t, RouteStencil s)
		{
			super("", t.getIcon());
			stencil = s;
			type = t;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (stencil.getMotionType() != type)
			{
				editor.getRestoreManager().modifyingStencils(editor.getFrame(), Arrays.asList((Stencil) stencil));
				if (stencil instanceof MultiSegmentStencil)
				{
					((MultiSegmentStencil) stencil).setMotionType(type);
					snapEnd(stencil);
				}
				else
				{
					RouteStencil newStencil = stencil.copyWithNewRouteType(type);
					editor.getFrame().remove(stencil);
					editor.getFrame().add(newStencil);
					stencil = newStencil;
				}
				editor.getFrame().getPlay().setModified();
				editor.setSelectedStencil(stencil);
				editor.repaint();
			}
		}
	};


	private MouseMotionListener mouseMotionListener = new MouseMotionAdapter()
	{
		@Override
		public void mouseDragged(MouseEvent e)
		{
			if (inProgress)
			{
				doFastMotionDrag(e);
			}
			else
			{
				// Just pass control to the default handler
				editor.getGeneralMouseAdapter().mouseDragged(e);
			}
		}

		@Override
		public void mouseMoved(MouseEvent e)
		{
			// Gives cursor feedback only while idle: the default cursor off the court or over a
			// passthrough stencil, a hand over a control point, and the pen where a press would
			// start drawing.
			if (!inProgress)
			{
				//Change the cursor when hovering over something that you can click.
				Point2D point = translatePoint(e.getPoint());
				if (!editor.getFrame().getCourt().getVisibleRectangle().contains(point))
				{
					editor.setCursor(Cursor.getDefaultCursor());
				}
				else
				{
					Stencil s = checkForPassthrough(point);
					if (s!=null)
					{
						if (s instanceof ControlPoint)
						{
							editor.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						}
						else
						{
							editor.setCursor(Cursor.getDefaultCursor());
						}
					}
					else
					{
						editor.setCursor(penCursor);
					}
				}
			}
		}
	};

	/**
	 * Adds one translated drag point and rebuilds the stencil. If more than 500 ms pass between
	 * two drag events (for example at t=1000 and t=1600), a new LINE segment is appended and the
	 * raw points restart at the old end, so the new segment begins where the previous one stops.
	 * The type is recomputed on each drag.
	 */
	private void doFastMotionDrag(MouseEvent e)
	{
		Point2D point = translatePoint(e.getPoint());
		if (lastDrag != null && stencil != null && e.getWhen() - lastDrag.getWhen() > 500)
		{
			// Drag paused for a moment; start a new segment.
			editor.getRestoreManager().modifyingStencils(editor.getFrame(), Arrays.asList((Stencil) stencil));
			Point2D lastEnd = stencil.getEnd();
			stencil.appendSegment(MultiSegmentStencil.SegmentType.LINE);
			mousePoints.clear();
			mousePoints.add(lastEnd);
		}
		mousePoints.add(point);

		// Recomputed on each drag so the auto rules follow the nearest stencil and the Shift
		// state.
		type = getMotionType(e, false);
		updateStencil();

		editor.repaint();

		// Saved after the pause check so the next drag measures its gap from this one.
		lastDrag = e;
	}

	/**
	 * In auto mode, the rules choose the type from startFrom, Shift, and the stencil nearest the
	 * latest raw point (the current stencil excluded); the panel shows the result and a tip naming
	 * the type without and with Shift. Otherwise the panel's manual choice is used. Every caller
	 * here passes atEnd as false.
	 */
	private RouteType getMotionType(InputEvent e, boolean atEnd)
	{
		RouteType type;
		if (panel.isAuto())
		{
			Stencil end = identifyNearestStencil(mousePoints.get(mousePoints.size() -1), true, stencil);
			type = rules.getMotionType(startFrom, e.isShiftDown(), end, atEnd);
			panel.showMotionType(type);
			panel.setTip(MessageFormat.format
					(resourceBundle.getString("auto.0.hold.shift.for.1"), //$NON-NLS-1$
							rules.getMotionTerm(rules.getMotionType(startFrom, false, end, false)),
							rules.getMotionTerm(rules.getMotionType(startFrom, true, end, false))));

		}
		else
		{
			type = panel.getSelectedMotion();
		}
		return type;
	}

	/**
	 * Chooses between the closest player and the route whose end is nearest. When both exist, the
	 * player's distance is scaled by 0.8, so the route wins only when its end is closer than 80%
	 * of the player distance. With the player at 10 and a route end at 7, 8 > 7 and the route
	 * wins; with a route end at 9, the player wins.
	 */
	private Stencil identifyNearestStencil(Point2D point, boolean forEnd, RouteStencil exclude)
	{
		// Get all player stencils
		ArrayList<PlayerStencil> players = editor.getFrame().getPlayers();
		Stencil player = (Stencil) FastBuildAction.getPlayerClosestTo(point, players);
		List<Stencil> routes = editor.getFrame().getRoutes();
		Stencil route = getRouteEndingNearest(point, routes, exclude);
		Stencil result = null;
		if (player == null)
		{
			result = route;
		}
		else
		{
			if (route == null)
			{
				result = player;
			}
			else
			{
				double rdist = point.distance(route.getEnd());
				double pdist = point.distance(player.getStart()) * .8;
				if (pdist > rdist)
				{
					result = route;
				}
				else
				{
					result = player;
				}
			}
		}
		return result;
	}

	/**
	 * Keeps the route whose end is strictly within route proximity and closest; on a tie the
	 * earlier route in the list stays.
	 */
	private Stencil getRouteEndingNearest(Point2D point, List<Stencil> routes, RouteStencil exclude)
	{
		Stencil found = null;
		for (Stencil s : routes)
		{
			if (s == exclude)
			{
				continue;
			}
			double d = point.distance(s.getEnd());
			if (d < getRouteProximity())
			{
				if (found == null || d < point.distance(found.getEnd()))
				{
					found = s;
				}
			}
		}
		return found;
	}

	private double getRouteProximity()
	{
		// Half of the shared build proximity.
		return FastBuildAction.getProximity() / 2.0;
	}

	/**
	 * Same search as getRouteEndingNearest, but by start point, skipping the stencil being drawn.
	 */
	private Stencil getRouteStartingNearest(Point2D point, List<Stencil> routes)
	{
		Stencil found = null;
		for (Stencil s : routes)
		{
			if (s == stencil)
			{
				continue;
			}
			double d = point.distance(s.getStart());
			if (d < getRouteProximity())
				if (found == null || d < point.distance(found.getStart()))
				{
					found = s;
				}
		}
		return found;
	}

	// Uses two-stage process to smooth out lines and remove doubling back
	private void updateStencil()
	{
		// The first press supplies a single point, so there is nothing to fit until a drag adds a
		// second.
		if (mousePoints.size() < 2)
		{
			return;
		}
		// MaxFeatureSimplifier reduces the raw points to at most four, then PathNormalizer may
		// merge or drop inner points using a threshold scaled by the editor's zoom.
		simplified = new PathNormalizer(mousePoints, new MaxFeatureSimplifier(mousePoints), editor.getScale()).apply();
		Point2D firstPoint = simplified.get(0);
		if (stencil == null)
		{
			MultiSegmentStencil m = new MultiSegmentStencil(type);
			setStencil(m);
			// The segment kind is chosen only when the stencil is created: two points give a line,
			// three a quadratic curve, four a cubic curve. Later segments from drag pauses start
			// as LINE.
			m.appendSegment(simplified.size() == 2 ? MultiSegmentStencil.SegmentType.LINE :
				simplified.size() == 3 ? MultiSegmentStencil.SegmentType.QUAD_CURVE :
					MultiSegmentStencil.SegmentType.CUBIC_CURVE);
		}
		stencil.updateLastSegment(type, simplified);

		// Only the first segment touches the start, so the start is snapped again after each
		// update while there is just one segment.
		if (startFrom != null && stencil.getSegmentCount() == 1)
		{
			snapStencilTo(stencil, startFrom, false);
		}
	}

	/**
	 * Puts the new stencil in the frame and records the addition for undo; only one stencil may be
	 * active at a time.
	 */
	private void setStencil(MultiSegmentStencil stencil)
	{
		assert this.stencil == null;
		this.stencil = stencil;
		editor.getFrame().add(this.stencil);
		editor.getRestoreManager().addedStencils(editor.getFrame(), Arrays.asList((Stencil)this.stencil));
	}

	/**
	 * Records the removal before making it, so undo can restore the stencil.
	 */
	private void clearStencil()
	{
		editor.getRestoreManager().removingStencils(editor.getFrame(), Arrays.asList((Stencil)stencil));
		editor.getFrame().remove(stencil);
		stencil = null;
	}

	/**
	 * Reduces the raw points with the flatness-threshold simplifier.
	 */
	private List<Point2D> simplifyPath()
	{
		return new LocalFlatnessThresholdSimplifier(mousePoints).apply();
	}

	/** Snaps the start or end of a stencil to a player or route. */
	private void snapStencilTo(Stencil stencil, Stencil snap, boolean snapEnd)
	{
		// Only players and routes have a snapper; any other target leaves the stencil unchanged.
		Snapper snapper = null;
		if (snap.isPlayer())
		{
			snapper = new PlayerSnapper((PlayerStencil) snap);
		}
		else if (snap.isRoute())
		{
			snapper = new RouteSnapper((RouteStencil) snap);
		}
		if (snapper != null)
		{
			if (!snapEnd)
			{
				snapper.snapStart(stencil);
			}
			else
			{
				snapper.snapEnd(stencil);
			}
		}
	}

	/**
	 * Converts component coordinates to court coordinates; when the transform cannot be inverted,
	 * the raw component point is used.
	 */
	private Point2D translatePoint(Point p)
	{
		try
		{
			return editor.inverseTransform(p, null);
		}
		catch (NoninvertibleTransformException nite)
		{
			return p;
		}
	}

	private KeyListener keyListener = new KeyAdapter()
	{
		@Override
		public void keyPressed(KeyEvent e)
		{
			// Escape with no Shift, Ctrl or Alt leaves fast-motion mode and is not passed to the
			// general listener.
			if ((e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) == 0)
				switch (e.getKeyCode())
				{
				case KeyEvent.VK_ESCAPE :
					cancelMode();
					return;
				default:
					break;
				}

			// Pressing or releasing Shift while drawing re-evaluates the auto type at once,
			// without waiting for the mouse to move.
			if (inProgress && e.getKeyCode() == KeyEvent.VK_SHIFT) {
				type = getMotionType(e, false);
				updateStencil();
				editor.repaint();
			}
			editor.getGeneralKeyListener().keyPressed(e);
		}

		@Override
		public void keyReleased(KeyEvent e)
		{
			if (inProgress && e.getKeyCode() == KeyEvent.VK_SHIFT)
			{
				type = getMotionType(e, false);
				updateStencil();
				editor.repaint();
			}
			editor.getGeneralKeyListener().keyReleased(e);
		}

		@Override
		public void keyTyped(KeyEvent e)
		{
			editor.getGeneralKeyListener().keyTyped(e);
		}
	};

	/**
	 * Removes any partial stencil, with an undo record, and resets drawing state; does nothing
	 * when no motion is in progress.
	 */
	public void cancel()
	{
		if (!inProgress)
		{
			return;
		}

		if (stencil != null)
		{
			clearStencil();
			editor.setSelectedStencil(null);
		}

		panel.motionCompleted();
		mousePoints.clear();
		simplified = null;
		inProgress = false;
	}

	public void cancelMode()
	{
		// Leaves fast-motion mode by switching the play component to general editing, then drops
		// any motion in progress.
		editor.getPlayComponent().setMode(PlayComponent.EditMode.GENERAL);
		cancel();
	}

	/**
	 * Translucent colours with alpha 96/255: blue for the raw trace and cyan for the reduced path.
	 */
	private static final Color mouseTraceColor = new Color(32f/255, 48f/255, 255f/255, (float)(96.0/255));
	private static final Color debugInfoColor = new Color(32f/255, 255f/255, 255f/255, (float)(96.0/255));

	/**
	 * Draws the raw trace and the reduced path with a stroke 1/scale wide, so they stay one pixel
	 * thick at any zoom, then restores the stroke and draws the control points of the stencil
	 * being drawn.
	 */
	public void paintOverlay(Graphics2D g, RenderProperties props)
	{
		if (!inProgress)
		{
			return;
		}

		Stroke saveStroke = g.getStroke();

		g.setColor(mouseTraceColor);
		g.setStroke(new BasicStroke((float)(1.0/editor.getScale()), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		int i;
		Line2D.Float line = new Line2D.Float();
		for (i = 1; i < mousePoints.size(); ++i)
		{
			line.setLine(mousePoints.get(i-1), mousePoints.get(i));
			g.draw(line);
		}

		if (simplified != null)
		{
			g.setColor(debugInfoColor);
			for (i = 1; i < simplified.size(); ++i)
			{
				line.setLine(simplified.get(i-1), simplified.get(i));
				g.draw(line);
			}
		}

		g.setStroke(saveStroke);

		if (stencil != null)
		{
			ControlPoint[] cps = stencil.getControlPoints(editor.getFrame().getCourt().getOrientation());

			for (ControlPoint cp : cps)
			{
				cp.render(g, props);
			}
		}
	}


	/**
	 * Runs the secondary simplifier in its constructor, then fixes shapes it handles badly. The
	 * threshold is 10 screen units divided by the editor scale, so at scale 2 it is 5 court units.
	 */
	private static class PathNormalizer extends Simplifier
	{
		List<Point2D> reduced;
		double threshold = 10;
		private PathNormalizer(List<Point2D> points, Simplifier secondary, double scale)
		{
			super(points);
			reduced = secondary.apply();
			threshold /= scale;
		}

		@Override
		public List<Point2D> apply()
		{
			// Check for over-long inflections
			if (reduced.size() == 4)
			{
				Point2D p1 = reduced.get(0);
				Point2D p2 = reduced.get(1);
				Point2D p3 = reduced.get(2);
				Point2D p4 = reduced.get(3);
				// Find distance of p2 from p1->p3, et. al, and replace middle point.
				double h1 = Line2D.ptLineDist(p1.getX(), p1.getY(), p3.getX(), p3.getY(), p2.getX(), p2.getY());
				double h2 = Line2D.ptLineDist(p2.getX(), p2.getY(), p4.getX(), p4.getY(), p3.getX(), p3.getY());
				if (h1 < threshold || h2 < threshold || (Line2D.linesIntersect(p1.getX(), p1.getY(), p3.getX(), p3.getY(),
							p2.getX(), p2.getY(), p4.getX(), p4.getY()) && p2.distance(p3) < .7 * (p1.distance(p2) + p3.distance(p4))))
				{
					// Each product is base times height, which is twice the area of the triangle
					// at that inner point; the areas weight where the single replacement point
					// falls.
					double areaFp2 = h1 * p1.distance(p3);
					double areaFp3 = h2 * p2.distance(p4);

					// The split follows the area ratio: with areas 10 and 30 and p2-p3 at 40, the
					// offset is 40 × 30 / 40 = 30.
					double offset = p2.distance(p3) * areaFp3 / (areaFp2 + areaFp3);
					Point2D ref = Geometry.offsetPoint(p2, offset, p3);

					// The angle is turned a quarter turn from the p2-p3 direction; ortho lies one
					// unit from ref along it, so testLine is the perpendicular through ref.
					double theta = Math.atan2(p3.getY() - p2.getY(), p3.getX() - p2.getX()) - Math.PI/2;
					Point2D ortho = new Point2D.Double(ref.getX() + Math.cos(theta), ref.getY() + Math.sin(theta));
					Line2D testLine = new Line2D.Double(ref, ortho);

					// indexOf finds the first raw point equal to p2 and p3. The raw points from p2
					// up to, but not including, p3 are searched for the one nearest the
					// perpendicular, starting from p2.
					int start = original.indexOf(p2);
					int end = original.indexOf(p3);
					Point2D best = p2;
					double bestDist = Double.MAX_VALUE;
					for (int i = start; i < end; ++i)
					{
						double dist = testLine.ptLineDist(original.get(i));
						if (dist < bestDist)
						{
							best = original.get(i);
							bestDist = dist;
						}
					}

					// The chosen raw point replaces both inner points, leaving three points.
					reduced.set(1, best);
					reduced.remove(2);
				}
			}

			// Check for awkward flatness
			if (reduced.size() == 3)
			{
				Point2D p1 = reduced.get(0);
				Point2D p2 = reduced.get(1);
				Point2D p3 = reduced.get(2);
				if (Line2D.ptLineDist(p1.getX(), p1.getY(), p3.getX(), p3.getY(), p2.getX(), p2.getY()) < threshold)
				{
					reduced.remove(1);
				}
			}

			return reduced;
		}
	}

	/**
	 * Snaps to a player's centre, stopping short by the length of its ball offset times 0.7 for a
	 * player with the ball or 0.5 otherwise; an offset of (6, 8) gives 7 or 5.
	 */
	private static class PlayerSnapper extends Snapper
	{
		PlayerStencil player;
		private double offset;

		private PlayerSnapper(PlayerStencil s)
		{
				player = s;
				offset = player.getBallOffset().distance(0, 0) * (((Stencil)player).isPlayerWithBall() ? .7 : .5);
		}

			@Override
			public void snapStart(Stencil stencil)
			{
				updateStart(stencil, player.getPoint(), offset);
			}

			@Override
			public void snapEnd(Stencil stencil)
			{
				updateEnd(stencil, player.getPoint(), offset);
			}
		}

	/**
	 * Snaps to a route's true end, with a gap of 2 line thicknesses at a start and 4 at an end (4
	 * and 8 at thickness 2).
	 */
	private static class RouteSnapper extends Snapper
	{
		RouteStencil route;
		private Point2D origin;

		private RouteSnapper(RouteStencil s)
		{
				route = s;
				origin = route.getTrueEnd();
		}

			@Override
			public void snapStart(Stencil stencil)
			{
				updateStart(stencil, origin, 2 * RenderProperties.getConfigProvider().get().getLineThickness());
			}

			@Override
			public void snapEnd(Stencil stencil)
			{
				updateEnd(stencil, origin, 4 * RenderProperties.getConfigProvider().get().getLineThickness());
			}
		}

		/**
		 * Keeps the list reference it is given in original; subclasses produce a reduced list from
		 * it.
		 */
		private static abstract class Simplifier
		{
			protected List<Point2D> original;

			protected Simplifier(List<Point2D> points)
			{
				this.original = points;
			}

			public abstract List<Point2D> apply();
		}

		/**
		 * Works on a copy. It repeatedly removes middle points whose squared flatness divided by
		 * the squared chord length is below the threshold, until a full pass removes nothing, then
		 * raises the threshold by half. It stops once four or fewer points remain or the threshold
		 * reaches 1; from 0.01 that takes at most 12 rounds. Coinciding end points give a ratio of
		 * 0, so the middle point is removed.
		 */
		private static class LocalFlatnessThresholdSimplifier extends Simplifier
		{
			private List<Point2D> points;

			public LocalFlatnessThresholdSimplifier(List<Point2D> points)
			{
				super (points);
				this.points = new ArrayList<Point2D>(points);
			}

			@Override
			public List<Point2D> apply()
			{
				double threshold = .01;
				while (points.size() > 4 && threshold < 1)
				{
					boolean done = false;
					while (!done)
					{
						done = true;
						for (int i = 0; i < points.size() - 2; ++i)
						{
							Point2D p1 = points.get(i);
							Point2D p2 = points.get(i+1);
							Point2D p3 = points.get(i+2);

							double h = QuadCurve2D.getFlatnessSq(p1.getX(), p1.getY(), p2.getX(), p2.getY(),
									p3.getX(), p3.getY());
							double l = Point2D.distanceSq(p1.getX(), p1.getY(), p3.getX(), p3.getY());
							double r = l == 0 ? 0 : h / l;
							if (r < threshold)
							{
								done = false;
								points.remove(i+1);
							}
						}
					}
					threshold *= 1.5;
				}
				return points;
			}
	}

	/**
	 * Keeps the first and last raw points and picks at most two inner points whose product of
	 * triangle areas is largest, refining one inner point while the other is held fixed.
	 */
	private static class MaxFeatureSimplifier extends Simplifier
	{
		private MaxFeatureSimplifier(List<Point2D> points)
		{
			super (points);
		}

		// Area of the triangle p1, p2, p3.
		private double featureSize(Point2D p1, Point2D p2, Point2D p3)
		{
			// Height of p2 above the p1-p3 line times that base, halved.
			return Line2D.ptLineDist(p1.getX(), p1.getY(), p3.getX(), p3.getY(), p2.getX(), p2.getY()) *
					Point.distance(p1.getX(), p1.getY(), p3.getX(), p3.getY()) / 2;
		}

		@Override
		public List<Point2D> apply()
		{
			// The inner points start at indices 1 and size-2. With two raw points a and b, the
			// list starts as [a, b, a, b], and the removals below leave [a, b].
			Point2D firstPoint = original.get(0);
			Point2D p3 = original.get(original.size() -1);
			int n1 = 1;
			int n2 =original.size() - 2;
			Point2D p1 = original.get(n1);
			Point2D p2 = original.get(n2);

			List<Point2D> processed = new ArrayList<Point2D>(Arrays.asList(firstPoint, p1, p2, p3));

			boolean done = false;
			double maxSum = 0;
			List<Integer[]> found = new ArrayList<Integer[]>(); // Natural termination condition
			// Each pass that makes a change strictly raises maxSum over a finite set of
			// candidates, so the loop ends.
			while (!done)
			{
				done = true;
				for (int i = 1; i < n2; ++i)
				{
					Point2D p = original.get(i);
					double sum = featureSize(firstPoint, p, p2) * featureSize(p, p2, p3);
					if (sum > maxSum)
					{
						maxSum = sum;
						n1 = i;
						p1 = p;
						done = false;
					}
				}
				for (int i = n1; i < original.size(); ++i)
				{
					Point2D p = original.get(i);
					double sum = featureSize(firstPoint, p1, p) * featureSize(p1, p, p3);
					if (sum > maxSum)
					{
						maxSum = sum;
						n2 = i;
						p2 = p;
						done = false;
					}
				}
				if (!done)
				{
					Integer[] pair = new Integer[] {n1, n2};
					if (found.contains(pair))
					{
						done = true;
					}
					else
					{
						found.add(pair);
					}
				}
			}

			// An inner point still at its starting index is dropped rather than kept, so the
			// result has two, three or four points.
			if (n1 == 1)
			{
				processed.remove(1);
			}
			else
			{
				processed.set(1, p1);
			}
			if (n2 == original.size() -2)
			{
				processed.remove(processed.size() - 2);
			}
			else
			{
				processed.set(processed.size() - 2, p2);
			}
			return processed;
		}
	}

	/**
	 * Moves a route's start or end to a point offset from the origin toward a neighbouring point
	 * of the route. Stencils that are not routes are left unchanged.
	 */
	private abstract static class Snapper
	{
		public abstract void snapStart(Stencil stencil);
		public abstract void snapEnd(Stencil stencil);
		protected void updateStart(Stencil stencil, Point2D origin, double offset)
		{
			if (stencil instanceof RouteStencil)
			{
				// Make sure ends are right
				Point2D start = origin;
				if (stencil instanceof StraightStencil)
				{
					start = Geometry.offsetPoint(origin, offset, stencil.getEnd());
				}
				else if (stencil instanceof CurveStencil)
				{
					start = Geometry.offsetPoint(origin, offset, ((CurveStencil)stencil).getCtrl());
				}
				else if (stencil instanceof MultiSegmentStencil)
				{
					Segment first = ((MultiSegmentStencil)stencil).getSegment(0);
					// A first segment of type LINE aims at its end; any other type aims at its
					// start.
					if (first.getType() == SegmentType.LINE)
					{
						start = Geometry.offsetPoint(origin, offset, first.getEnd());
					}
					else
					{
						start = Geometry.offsetPoint(origin, offset, first.getStart());
					}
				}
				((RouteStencil)stencil).setStart(start);
			}
		}

		protected void updateEnd(Stencil stencil, Point2D origin, double offset)
		{
			if (stencil instanceof RouteStencil)
			{
				// Make sure ends are right
				Point2D end = origin;
				// The head offset is added so that the arrow head, not just the line, stops short
				// of the target.
				offset += ((RouteStencil)stencil).getHeadOffset();
				if (stencil instanceof StraightStencil)
				{
					end = Geometry.offsetPoint(origin, offset, stencil.getStart());
				}
				else if (stencil instanceof CurveStencil)
				{
					end = Geometry.offsetPoint(origin, offset, ((CurveStencil)stencil).getCtrl());
				}
				else if (stencil instanceof MultiSegmentStencil)
				{
					Segment last = ((MultiSegmentStencil)stencil).lastSegment();
					Point2D[] points = last.getRealPoints();
					// Aims from the origin toward the second-to-last real point of the last
					// segment.
					end = Geometry.offsetPoint(origin, offset, points[points.length-2]);
				}
				((RouteStencil)stencil).setEnd(end);
			}
		}
	}

	/**
	 * Shared by all handlers; the first constructor creates it.
	 */
	static Cursor penCursor = null;
}
