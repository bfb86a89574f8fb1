/*
 * A JTextField for search input that paints itself through one of two strategies picked in the
 * constructor. One is a rounded, gradient-bordered look with a search icon and a clear icon; the
 * other is the standard look. Escape, or a left-button release over the clear icon, empties the
 * text and fires an action event; optionally every key release fires one too. While that event is
 * dispatched, holdFocus makes the input verifier reject focus changes, so listeners reacting to it
 * cannot move focus away from the field.
 */
package com.wellarel.fastdraw.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * A text field for searching with a search icon and a clear button.
 *
 */
@SuppressWarnings("serial")
public class SearchTextField extends JTextField
{
	private Color borderColor = new Color(86, 88, 72);
	private Color borderColorDarker1 = new Color(86, 88, 72, 100);
	private Color borderColorDarker2 = new Color(86, 88, 72, 50);   

	private Color focusColor1 = new Color(106, 152, 230, 200);
	private Color focusColor2 = new Color(106, 152, 230, 125);
	private Color focusColor3 = new Color(106, 152, 230, 50);

	private Color borderHighlightColor = new Color(227, 227, 227);
	private final String EMPTY = "";
	/**
	 * When true, every key release other than Escape fires an action event.
	 */
	private boolean sendsNotificationForEachKeystroke = false;
	/**
	 * Set by CancelListener while the left button is over the clear icon; a release while armed
	 * clears the field.
	 */
	private boolean isArmed = false;

	private final ImageIcon SEARCH_ICON = new ImageIcon(getClass().getResource("/com/wellarel/fastdraw/images/search.png"));
	private final ImageIcon CLEAR_ICON = new ImageIcon(getClass().getResource("/com/wellarel/fastdraw/images/clear.png"));

	/**
	 * True only for the duration of doNotify.
	 */
	private boolean holdFocus = false;
	/**
	 * getBorder can run while the superclass constructor is still executing, before this field is
	 * assigned; that is why getBorder checks for null.
	 */
	private SearchUI searchUI = null;

	public SearchTextField(int cols) 
	{
		// Defaults to firing only on Enter or clear, with the fancy look.
		this(cols, false, true);
	}

	public SearchTextField(int cols, boolean incremental, boolean fancy) 
	{
		super(cols);
		// FancySearchUI's constructor registers its mouse and focus listeners and installs its
		// border, so the choice must be made before the field is used.
		searchUI = fancy ? new FancySearchUI() : new StandardUI();
		initKeyListener();
		setSendsNotificationForEachKeystroke(incremental);
		// Returning false blocks focus from leaving, which happens while holdFocus is set.
		setInputVerifier(new InputVerifier()
		{
			@Override
			public boolean verify(JComponent jComponent) 
			{
				return jComponent == SearchTextField.this && !holdFocus;
			}
		});
	}

	/**
	 * The alpha values 200, 125 and 50 go from the inner focus ring to the outer one.
	 */
	public void setFocusColor(Color c)
	{
		focusColor1 = new Color(c.getRed(), c.getGreen(), c.getBlue(), 200);
		focusColor2 = new Color(c.getRed(), c.getGreen(), c.getBlue(), 125);
		focusColor3 = new Color(c.getRed(), c.getGreen(), c.getBlue(), 50);
	}

	protected void paintComponent(Graphics g) 
	{
		// The custom background is painted first so the text and caret drawn by super land on top
		// of it.
		searchUI.paint(g);
		super.paintComponent(g);		
	}

	@Override
	public Border getBorder() 
	{
		// Once a UI exists, the border it reports replaces the component's own border.
		return searchUI == null ? super.getBorder() : searchUI.getBorder();
	}

	private class FancySearchUI implements SearchUI 
	{
		private FancySearchUI() 
		{
			// Non-opaque, so the default painting does not fill over the rounded background.
			setOpaque(false);
			// The wider left and right sides leave space beside the text for the search and clear
			// icons.
			Border b = BorderFactory.createEmptyBorder(5, 25, 5, 20);
			setBorder(b);
			MouseInputListener mouseInputListener = new CancelListener();
			addMouseListener(mouseInputListener);
			addMouseMotionListener(mouseInputListener);
			addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) 
				{
					// Repainting on focus changes makes the focus rings appear and disappear.
					repaint();
				}

				public void focusLost(FocusEvent e) 
				{
					repaint();
				}

			});
		}

		public void paint(Graphics g) 
		{
			boolean hasFocus = hasFocus();
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// A 3-pixel inset leaves room for focus rings drawn up to 2 pixels outside the box:
			// the outer ring starts at x=1 and ends at getWidth()-1.
			int insets = 3;
			int w = getWidth() - insets * 2;
			int h = getHeight() - insets * 2;
			int x = insets;
			int y = insets;

			g2d.setColor(SearchTextField.this.getBackground());
			// An arc equal to the height gives semicircular ends.
			g2d.fillRoundRect(x, y, w, h, h, h);
			g2d.setColor(borderHighlightColor);
			g2d.drawRoundRect(x, y, w, h, h, h);
			g2d.setColor(borderColor);

			GradientPaint vPaint = new GradientPaint(x, y, borderColor, x, y + h, borderHighlightColor);
			g2d.setPaint(vPaint);
			g2d.drawRoundRect(x, y, w, h, h, h);

			Shape vOldClip = g2d.getClip();
			// Clipping to the top half makes the two darker inner strokes shade only the upper
			// edge.
			g2d.clipRect(0, 0, getWidth(), getHeight() / 2);
			g2d.setColor(borderColorDarker1);
			g2d.drawRoundRect(x, y + 1, w, h - 1, h, h - 1);
			g2d.setColor(borderColorDarker2);
			g2d.drawRoundRect(x, y + 2, w, h - 2, h, h - 2);
			g2d.setClip(vOldClip);

			if (hasFocus) 
			{
				g2d.setColor(focusColor1);
				g2d.drawRoundRect(x, y, w, h, h, h);
				g2d.setColor(focusColor2);
				g2d.drawRoundRect(x - 1, y - 1, w + 2, h + 2, h + 2, h + 2);
				g2d.setColor(focusColor3);
				g2d.drawRoundRect(x - 2, y - 2, w + 4, h + 4, h + 4, h + 4);
			}

			paintSearchIcon(g, x, y);
			paintClearIcon(g, w, h, x, y);
		}

		private void paintClearIcon(Graphics g, int w, int h, int x, int y) 
		{
			// The clear icon is shown only when there is text to clear.
			if (getText() == null || getText().equals(EMPTY))
				return;

			int circleL = CLEAR_ICON.getIconHeight();
			// Right-aligned 2 pixels inside the box and vertically centered; for example, h=20
			// with a 14-pixel icon gives circleY = y+3.
			int circleX = x + w - 2 - circleL;
			int circleY = y + (h + 1 - circleL) / 2;
			g.drawImage(CLEAR_ICON.getImage(), circleX, circleY, null);
		}

		private void paintSearchIcon(Graphics g, int x, int y) 
		{
			int findIconL = SEARCH_ICON.getIconHeight();
			int findX = x + findIconL / 2;
			int findY = y + findIconL / 2;
			g.drawImage(SEARCH_ICON.getImage(), findX, findY, null);
		}

		public Border getBorder() 
		{
			return new EmptyBorder(5, 5, 5, 5);
		}

		class CancelListener extends MouseInputAdapter 
		{
			private boolean isOverButton(MouseEvent e) 
			{
				// A point counts as on the clear button when it is inside the field, right of the
				// inner text area, and only while the clear icon is shown.
				if (!contains(e.getPoint()))
					return false;
				// The inner area excludes the insets, so points past its right edge lie in the
				// right inset where the clear icon is drawn.
				Rectangle innerArea = SwingUtilities.calculateInnerArea(SearchTextField.this, null);
				return e.getX() >= innerArea.x + innerArea.width && getText() != null && !getText().equals(EMPTY);
			}

			public void mouseDragged(MouseEvent e) 
			{
				arm(e);
			}

			public void mouseEntered(MouseEvent e) 
			{
				arm(e);
			}

			public void mouseExited(MouseEvent e) 
			{
				disarm();
			}

			public void mousePressed(MouseEvent e) 
			{
				arm(e);
			}

			public void mouseReleased(MouseEvent e) 
			{
				// Pressing on the icon and then dragging off it re-arms to false, so the release
				// does not clear.
				if (isArmed)
					cancel();
				disarm();
			}

			private void arm(MouseEvent e) 
			{
				isArmed = isOverButton(e) && SwingUtilities.isLeftMouseButton(e);
				repaint();
			}

			private void disarm() 
			{
				isArmed = false;
				repaint();
			}
		}
	}

	private interface SearchUI 
	{
		void paint(Graphics g);    
		Border getBorder();
	}

	private class StandardUI implements SearchUI 
	{
		public void paint(Graphics g) {}

		@Override
		public Border getBorder() 
		{
			// Only this UI defers to the real superclass border.
			return getRealBorder();
		}
	}

	private Border getRealBorder() 
	{
		// Calling super.getBorder bypasses this class's override, which would otherwise route back
		// to the UI.
		return super.getBorder();
	}


	/** This method sets the value of the text field to
	 *  EMPTY and then does a notify. 
	 */
	private void cancel() 
	{
		setText(EMPTY);
		doNotify();
	}

	/** This method wraps the postActionEvent method such that any listeners
	 *  will not allow this object to lose focus.
	 */
	private void doNotify() 
	{
		try 
		{
			holdFocus = true;
			postActionEvent();
		} 
		finally 
		{
			// Reset in finally so focus is released even if a listener throws.
			holdFocus = false;
		}
	}

	public void setSendsNotificationForEachKeystroke(boolean eachKeystroke) {
		this.sendsNotificationForEachKeystroke = eachKeystroke;
	}

	private void initKeyListener() 
	{
		addKeyListener(new KeyAdapter() 
		{
			public void keyReleased(KeyEvent e) 
			{
				// Runs on key release, after the text has already changed. Escape always clears
				// and notifies, while other keys notify only in incremental mode.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) 
				{
					cancel();
				} 
				else if (sendsNotificationForEachKeystroke) 
				{
					doNotify();
				}
			}
		});
	}
}
