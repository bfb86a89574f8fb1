/*
 * Shows a borderless splash window with the application image at half size and the license,
 * version and server details painted over it. The constructor loads the image, centres the window
 * and captures the screen area behind it, which paint draws first. When an owner frame is given, a
 * click on the window or on the frame's glass pane, or Escape, disposes the window. dispose then
 * removes the listeners and key hook that the constructor installed.
 */
package com.wellarel.fastscout;

import com.wellarel.FastScoutBuildVersion;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastscout.images.Images;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JWindow;

public class SplashScreen extends JWindow
{
    Image image;
    Image background;
    String appName;
    Integer levelOffset;
    private JFrame explicitParent;

    /**
     * @param parent the owner frame, may be null; when given, a click or Escape closes the splash
     */
    @Inject
    public SplashScreen(JFrame parent, @Named(SPLASH_GRAPHIC) String graphic, @Named("AppName") String appName, @Named(LEVEL_OFFSET) Integer levelOffset)
    {
        // A null parent is replaced by a fresh Frame as owner, and in that case none of the close
        // hooks below are installed.
        super(parent == null ? new Frame() : parent);
        image = Images.getImage(graphic);
        if (image == null) {
            // Without an image the window is left unsized and the remaining fields stay null.
            return;
        }
        this.appName = appName;
        this.levelOffset = levelOffset;
        // Half the image size: for example, an 800×600 image gives a 400×300 window, and paint
        // scales the image to fit.
        setSize(image.getWidth(null) / 2, image.getHeight(null) / 2);
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);
        try {
            Robot r = new Robot();
            // Captured before the window is shown, so it holds what lies beneath it. Creating a
            // Robot can fail on some platforms, and paint then skips the background.
            background = r.createScreenCapture(getBounds());
        }
        catch (Throwable e) {
            // painted without a captured background
        }
        if (parent != null)
        {
            explicitParent = parent;
            addMouseListener(mouseListener);
            parent.getGlassPane().addMouseListener(mouseListener);
            // Making the glass pane visible lets clicks anywhere over the parent frame reach
            // mouseListener.
            parent.getGlassPane().setVisible(true);

            // Hooks key events globally, so Escape closes the splash whichever component has
            // focus.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(keyEventPostProcessor);
        }
    }

    public void dispose()
    {
        // Undoes the constructor's hooks so the parent's glass pane and the focus manager stop
        // routing events here.
        if (explicitParent != null)
        {
            explicitParent.getGlassPane().removeMouseListener(mouseListener);
            explicitParent.getGlassPane().setVisible(false);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(keyEventPostProcessor);
        }
        super.dispose();
    }

    public void paint(Graphics g)
    {
        // Text starts at these window coordinates, and the level string is drawn further right at
        // x 251.
        int y = 171;
        int x = 46;
        Rendering.push(g, Rendering.normalRenderingHints);
        if (background != null) {
            g.drawImage(background, 0, 0, null);
        }
        g.drawImage(image, 0, 0, g.getClipBounds().width, g.getClipBounds().height, null);
        g.setColor(Color.white);
        g.setFont(g.getFont().deriveFont(Font.BOLD, 14f));
        g.drawString(License.getInstance().getLevelStringIncludeExpired().toUpperCase(), x + 205, y);

        g.setFont(g.getFont().deriveFont(Font.BOLD, 9f));
        // Each line advances y by the font's maximum ascent before drawing; the extra y += steps
        // leave blank lines.
        int linesspacing = g.getFontMetrics().getMaxAscent();
        y += 24;
        g.drawString("VERSION " + FastScoutBuildVersion.getVersion(true), x, y += linesspacing);
        y += linesspacing;
        g.drawString("Licensed to: " + License.getInstance().getUser().getDisplayName() + " (" + License.getInstance().getUser().getPrimaryEmailAddress() + ")", x, y += linesspacing);
        g.drawString("Account: " + License.getInstance().getLicenseeName() + " (" + License.getInstance().getOrganization() + ")", x, y += linesspacing);
        // Shows only the first and last five characters of the activation code.
        g.drawString("Activation Code: " + License.getInstance().getCode().substring(0, 5) + "..." + License.getInstance().getCode().substring(License.getInstance().getCode().length() - 5), x, y += linesspacing);
        g.drawString("Computer: " + License.getInstance().getComputer(), x, y += linesspacing);
        g.drawString("Support Level: " + License.getInstance().getSupportLevel().getName(), x, y += linesspacing);
        g.drawString("FM Server: " + LicenseManager.getInstance().getServerName(), x, y += linesspacing);
        // The expiry line is drawn only when the license has an expiration.
        if (License.getInstance().getExpiration() != null) {
            g.drawString("Expires on: " + License.getInstance().getExpirationString(), x, y += linesspacing);
        }
        y += linesspacing;
        g.drawString("© 2009-2016 Example Corp. All Rights Reserved", x, y += linesspacing);
        Rendering.pop(g);
    }

    private final MouseAdapter mouseListener = new MouseAdapter()
    {
        public void mousePressed(MouseEvent e)
        {
            dispose();
        }
    };

    private final KeyEventPostProcessor keyEventPostProcessor = new KeyEventPostProcessor()
    {
        public boolean postProcessKeyEvent(KeyEvent keyEvent)
        {
            if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
            {
                dispose();
            }
            // Returning false lets any later key post-processors still receive the event.
            return false;
        }
    };

    /**
     * Binding names for the injected constructor parameters.
     */
    public static final String LEVEL_OFFSET = "LevelOffset";
    public static final String SPLASH_GRAPHIC = "SplashGraphic";
}
