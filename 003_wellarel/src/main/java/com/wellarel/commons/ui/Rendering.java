/*
 * Keeps a stack of saved rendering hints for each Graphics, so painting code can apply one of
 * three preset hint maps and later restore exactly the hints that were there before. push and pop
 * must be paired on the same Graphics object. The map of stacks is guarded by the class lock and
 * drops a stack once it empties.
 */
package com.wellarel.commons.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stack of rendering hints: push applies a hint set to a graphics context and
 * remembers the previous hints, pop restores them.
 */
public class Rendering {
	/**
	 * Fractional metrics are off here and on in the other two maps; the fractional and printing
	 * maps hold the same hints.
	 */
	public static final Map<?, ?> normalRenderingHints = hints(
			RenderingHints.VALUE_FRACTIONALMETRICS_OFF,
			RenderingHints.VALUE_RENDER_QUALITY);
	public static final Map<?, ?> fractionalRenderingHints = hints(
			RenderingHints.VALUE_FRACTIONALMETRICS_ON,
			RenderingHints.VALUE_RENDER_QUALITY);
	public static final Map<?, ?> printingRenderingHints = hints(
			RenderingHints.VALUE_FRACTIONALMETRICS_ON,
			RenderingHints.VALUE_RENDER_QUALITY);

	/**
	 * Keyed by identity, so each context object keeps its own stack whatever equals says.
	 */
	private static final Map<Graphics, Deque<RenderingHints>> saved = new IdentityHashMap<Graphics, Deque<RenderingHints>>();

	/**
	 * Shape and text antialiasing and pure stroke control are always on; only fractional metrics
	 * and rendering quality vary.
	 */
	private static Map<?, ?> hints(Object fractional, Object render) {
		Map<RenderingHints.Key, Object> m = new HashMap<RenderingHints.Key, Object>();
		m.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		m.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		m.put(RenderingHints.KEY_FRACTIONALMETRICS, fractional);
		m.put(RenderingHints.KEY_RENDERING, render);
		m.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		return m;
	}

	public static synchronized void push(Graphics g, Map<?, ?> hints) {
		Graphics2D g2 = (Graphics2D) g;
		Deque<RenderingHints> stack = saved.get(g);
		if (stack == null)
			saved.put(g, stack = new ArrayDeque<RenderingHints>());
		// A copy is saved, so that later hint changes on g2 cannot alter the snapshot.
		stack.push((RenderingHints) g2.getRenderingHints().clone());
		// The hints are merged: keys missing from the map keep their current values.
		g2.addRenderingHints(hints);
	}

	public static synchronized void pop(Graphics g) {
		Deque<RenderingHints> stack = saved.get(g);
		// A pop without a matching push does nothing.
		if (stack == null || stack.isEmpty())
			return;
		((Graphics2D) g).setRenderingHints(stack.pop());
		// Removing the empty stack stops the map from holding the Graphics once pushes and pops
		// balance.
		if (stack.isEmpty())
			saved.remove(g);
	}
}
