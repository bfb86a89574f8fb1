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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * A search text field component with a rounded border.
 * <p/>
 * It shows a "find" icon and a "clear" icon which appears as soon as text is typed. Clicking the
 * clear area or pressing <code>Escape</code> empties the text field and notifies the registered
 * {@link java.awt.event.ActionListener}s.
 * <p/>
 * The "find" icon is only a visual clue.
 * <p/>
 * Listeners are notified when <code>Enter</code> is pressed, and optionally on every keystroke,
 * see {@link #setSendsNotificationForEachKeystroke(boolean)}.
 * <p/>
 * Empty space around the field is left for rendering the focus rings.
 */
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
    private boolean sendsNotificationForEachKeystroke = false;
    private boolean isArmed = false;
    private final ImageIcon SEARCH_ICON = new ImageIcon(getClass().getResource("/com/wellarel/fastdraw/images/search.png"));
    private final ImageIcon CLEAR_ICON = new ImageIcon(getClass().getResource("/com/wellarel/fastdraw/images/clear.png"));

    /**
     * Creates a new search text field component with a "find" and a "clear" icon.
     */
    public SearchTextField(int cols)
    {
        super(cols);
        setOpaque(false);
        // Left inset of 25 and right inset of 20 keep typed text clear of the search and clear
        // icons. The same insets define the clickable clear area in CancelListener.
        final Border border = BorderFactory.createEmptyBorder(5, 25, 5, 20);
        setBorder(border);
        initKeyListener();

        // Register ourself for monitoring any changes in mouse devices.
        final MouseInputListener mouseInputListener = new CancelListener();
        addMouseListener(mouseInputListener);
        addMouseMotionListener(mouseInputListener);

        // The focus rings depend on hasFocus(), so any focus change needs a repaint.
        addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                repaint();
            }

            public void focusLost(FocusEvent e)
            {
                repaint();
            }
        });
    }

    /**
     * Only the RGB of the given color is used. Its alpha is replaced by 200, 125 and 50 for the
     * three rings. No repaint is triggered here.
     */
    public void setFocusColor(Color color)
    {
        focusColor1 = new Color(color.getRed(), color.getGreen(), color.getBlue(), 200);
        focusColor2 = new Color(color.getRed(), color.getGreen(), color.getBlue(), 125);
        focusColor3 = new Color(color.getRed(), color.getGreen(), color.getBlue(), 50);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        final boolean hasFocus = hasFocus();
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // A 3-pixel margin leaves room for the focus rings, which are drawn up to 2 pixels outside
        // the field. With a height of 30, h is 24, and the arc of 24 makes both ends semicircles.
        int insets = 3;
        int w = getWidth() - (insets * 2);
        int h = getHeight() - (insets * 2);
        int x = insets;
        int y = insets;

        g2d.setColor(getBackground());
        g2d.fillRoundRect(x, y, w, h, h, h);
        g2d.setColor(borderHighlightColor);
        g2d.drawRoundRect(x, y, w, h, h, h);
        g2d.setColor(borderColor);
        final GradientPaint gradientPaint = new GradientPaint(x, y, borderColor, x, y + h, borderHighlightColor);
        g2d.setPaint(gradientPaint);
        g2d.drawRoundRect(x, y, w, h, h, h);

        // The two darker inner lines are clipped to the top half, so the shadow only shows along
        // the upper edge. The clip is restored before the focus rings are drawn.
        final Shape oldClip = g2d.getClip();
        g2d.clipRect(0, 0, getWidth(), getHeight() / 2);
        g2d.setColor(borderColorDarker1);
        g2d.drawRoundRect(x, y + 1, w, h - 1, h, h - 1);
        g2d.setColor(borderColorDarker2);
        g2d.drawRoundRect(x, y + 2, w, h - 2, h, h - 2);
        g2d.setClip(oldClip);

        if (hasFocus)
        {
            g2d.setColor(focusColor1);
            g2d.drawRoundRect(x, y, w, h, h, h);
            g2d.setColor(focusColor2);
            g2d.drawRoundRect(x - 1, y - 1, w + 2, h + 2, h + 2, h + 2);
            g2d.setColor(focusColor3);
            g2d.drawRoundRect(x - 2, y - 2, w + 4, h + 4, h + 4, h + 4);
        }

        // The text is painted last so it lies above the icons. Because the field is not opaque,
        // super does not fill over the rounded shape.
        paintSearchIcon(g, x, y);
        paintClearIcon(g, w, h, x, y);
        super.paintComponent(g);
    }

    private void paintClearIcon(Graphics g, int w, int h, int x, int y)
    {
        // The clear icon is shown only while there is text to clear.
        if (getText() != null && !getText().equals(EMPTY))
        {
            int circleL = CLEAR_ICON.getIconHeight();
            // The icon sits 2 pixels inside the right edge and is centred vertically. With h 24
            // and a 14-pixel icon, circleY is y + 5. The icon height is also used as its width.
            int circleX = x + w - 2 - circleL;
            int circleY = y + (h + 1 - circleL) / 2;
            g.drawImage(CLEAR_ICON.getImage(), circleX, circleY, null);
        }
    }

    private void paintSearchIcon(Graphics g, int x, int y)
    {
        final int findIconL = SEARCH_ICON.getIconHeight();
        // The icon is offset by half its height from the corner. A 16-pixel icon at (3, 3) is
        // drawn at (11, 11).
        final int findX = x + findIconL / 2;
        final int findY = y + findIconL / 2;
        g.drawImage(SEARCH_ICON.getImage(), findX, findY, null);
    }

    @Override
    public Border getBorder()
    {
        // Every call returns a new 5-pixel empty border, whatever was passed to setBorder.
        return new EmptyBorder(5, 5, 5, 5);
    }

    class CancelListener extends MouseInputAdapter
    {
        /**
         * Only a point inside the component, right of the inset-reduced inner area, counts, and
         * only while the clear icon is shown.
         */
        private boolean isOverButton(MouseEvent e)
        {
            if (!contains(e.getPoint()))
            {
                return false;
            }

            final Rectangle innerArea = SwingUtilities.calculateInnerArea(SearchTextField.this, null);
            return e.getX() >= innerArea.x + innerArea.width && getText() != null && !getText().equals(EMPTY);
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            arm(e);
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
            arm(e);
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            disarm();
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            arm(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            // The field is cleared only if the press or drag ended armed, that is, with the left
            // button over the clear area.
            if (isArmed)
            {
                cancel();
            }
            disarm();
        }

        private void arm(MouseEvent e)
        {
            // Arming requires the left button. This also applies on enter and drag, so moving back
            // over the area with the button held re-arms it.
            isArmed = isOverButton(e) && SwingUtilities.isLeftMouseButton(e);
            repaint();
        }

        private void disarm()
        {
            isArmed = false;
            repaint();
        }
    }

    private void cancel()
    {
        // The text is emptied before the event is posted, so listeners see an empty field.
        setText(EMPTY);
        postActionEvent();
    }

    private void maybeNotify()
    {
        postActionEvent();
    }

    /**
     * Defines, if the receiver of this component gets notified for each keystroke (when typing).
     * <p/>
     * By default it's off (false), i.e. listeners are only notified on <code>Enter</code> or when the field is cleared.
     * Switch it on for search engines with auto-completion.
     *
     * @param eachKeystroke
     */
    public void setSendsNotificationForEachKeystroke(boolean eachKeystroke)
    {
        this.sendsNotificationForEachKeystroke = eachKeystroke;
    }

    private void initKeyListener()
    {
        this.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                // The key-released event runs after the keystroke has changed the text, so
                // per-keystroke listeners read the updated value.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    cancel();
                } else if (sendsNotificationForEachKeystroke)
                {
                    maybeNotify();
                }
            }
        });
    }
}
