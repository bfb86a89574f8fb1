/*
 * Draws a horizontal strip of equal-width tabs, each an icon above a centred label on a background
 * image, and tracks which tab is selected. A mouse press divides its x coordinate by the
 * background width to get a tab index, selects that tab and then notifies the action listeners,
 * passing the index as the event id and the label as the command. Tab width and component height
 * both come from the unselected background image, and the selected image is drawn at the same
 * positions.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.ui.Rendering;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * A component that consists of a number of tabs, only one of which may be
 * selected at a time.
 */
public class TabSelector extends JComponent
{
	/**
	 * Index into labels and icons. It starts at the first tab and only setSelectedTab changes it,
	 * keeping it within 0 to labels.length - 1.
	 */
	private int selectedIndex = 0;
	Image tabBackground;
	Image selectedBackground;
	private String[] labels;
	private Image[] icons;

	public TabSelector(Image tabBackground, Image selectedBackground, String[] labels, Image[] icons)
	{
		if (tabBackground == null || selectedBackground == null || labels == null || icons == null)
			throw new NullPointerException();
		// labels and icons are parallel arrays indexed by tab. At least one tab is required so
		// that the initial selectedIndex of 0 is valid.
		if (labels.length != icons.length)
			throw new IllegalArgumentException("labels and icons must be same length: " + labels.length + " != " + icons.length);
		if (labels.length < 1)
			throw new IllegalArgumentException("# of labels must be >= 1");

		this.tabBackground = tabBackground;
		this.selectedBackground = selectedBackground;
		this.labels = labels;
		this.icons = icons;

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				requestFocus();
				// Integer division picks the tab: with 100-pixel-wide backgrounds, a press at x =
				// 250 selects tab 2. Selecting before firing means listeners see the new index.
				setSelectedTab(e.getX() / TabSelector.this.tabBackground.getWidth(null));
				fireActionPerformed();
			}
		});
	}

	private EventListenerList listenerList = new EventListenerList();

	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	public void fireActionPerformed()
	{
		Object[] listeners = listenerList.getListenerList();
		// The listener list stores class/listener pairs, so the loop steps by two from the end,
		// and later-added listeners are notified first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
				((ActionListener) listeners[i + 1]).actionPerformed(new ActionEvent(this, selectedIndex, labels[selectedIndex]));
		}
	}

	public int getSelectedTab()
	{
		return selectedIndex;
	}

	public String getSelectedTabName()
	{
		return labels[selectedIndex];
	}

	public void setSelectedTab(int tab)
	{
		if (tab < 0 || tab >= labels.length)
			throw new IllegalArgumentException();
		selectedIndex = tab;
		repaint();
	}

	public Dimension getPreferredSize()
	{
		// One background width per tab: three tabs of 100 pixels give a preferred width of 300.
		return new Dimension(labels.length * tabBackground.getWidth(null), tabBackground.getHeight(null));
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// Paired with the Rendering.pop call after the loop.
		Rendering.push(g, Rendering.normalRenderingHints);

		g.setFont(g.getFont().deriveFont(Font.BOLD));

		int w = tabBackground.getWidth(null);
		for (int i = 0; i < labels.length; ++i)
		{
			// The selected tab only swaps its background. Icons sit 10 pixels from the top and
			// label baselines 12 pixels above the bottom, both centred within the tab's width.
			g.drawImage(i == selectedIndex ? selectedBackground : tabBackground, i * w, 0, null);
			g.drawImage(icons[i], i * w + (tabBackground.getWidth(null) - icons[i].getWidth(null)) / 2, 10, null);
			g.drawString(labels[i], i * w + (tabBackground.getWidth(null) - g.getFontMetrics().stringWidth(labels[i])) / 2, tabBackground.getHeight(null) - 12);
		}

		Rendering.pop(g);
	}

}
