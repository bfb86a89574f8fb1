/*
 * Shows a borderless window with the splash image overlaid with sport, license and version text,
 * as a startup splash or as an about box. In about mode the constructor adds a mouse listener to
 * the window and to the owner's glass pane, plus a global Escape key post-processor; each one
 * calls dispose. dispose removes those registrations before closing. paint draws everything in one
 * pass, stacking the detail lines downward at a fixed spacing.
 */
package com.wellarel.fastdraw.util;

import com.wellarel.FastDrawBuildVersion;
import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JWindow;

public class SplashScreen extends JWindow {

    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.util.Util");

    private Image image;
    private boolean isAbout;
    private JFrame explicitParent;

    /**
     * Uses a new, never-shown Frame as owner and splash mode, so no listeners are registered.
     */
    public SplashScreen() {
        this(new Frame(), false);
    }

    public SplashScreen(Frame parent, boolean isAbout) {
        super(parent);
        image = Resources.createImage("images/fastdrawsplash@2x.png");
        this.isAbout = isAbout;
        // The image is at double resolution, so the window is half its pixel size; a 1000 by 600
        // image gives a 500 by 300 window.
        setSize(image.getWidth(null)/2, image.getHeight(null)/2);
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centers the window on the screen of its graphics configuration and adds the screen
        // origin, so this also works on a monitor whose origin is not 0,0.
        setLocation(screen.x + (screen.width-getWidth()) / 2, screen.y + (screen.height-getHeight()) / 2);
        getRootPane().putClientProperty("Window.shadow", Boolean.FALSE); // avoid shadow
        if (isAbout) {
            // About mode requires the owner to be a JFrame; the visible glass pane catches clicks
            // anywhere on that frame so that they dismiss the box.
            explicitParent = (JFrame) parent;
            addMouseListener(mouseListener);
            explicitParent.getGlassPane().addMouseListener(mouseListener);
            explicitParent.getGlassPane().setVisible(true);

            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(keyEventPostProcessor);
        }
    }

    @Override
    public void dispose() {
        // The key post-processor is registered with the global focus manager, so it has to be
        // removed here or Escape would still reach this disposed window.
        if (isAbout) {
            explicitParent.getGlassPane().setVisible(false);
            explicitParent.getGlassPane().removeMouseListener(mouseListener);

            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(keyEventPostProcessor);
        }
        super.dispose();
    }

    @Override
    public void paint(Graphics g) {
        Integer leftIndent = 46;
        Integer topPadding = 175;

        Rendering.push(g, Rendering.normalRenderingHints);
        g.drawImage(image, 0, 0, g.getClipBounds().width, g.getClipBounds().height, null);
        g.setColor(Color.white);

        g.setFont(g.getFont().deriveFont(Font.PLAIN, 24f));
        String sport = Commons.getInstance(Sport.class).getDescription();
        g.drawString( sport, leftIndent, topPadding);
        // The license level goes 80 pixels past the width of the uppercase basketball name at 24
        // points, whatever sport text was actually drawn.
        int x = leftIndent + g.getFontMetrics().stringWidth(Sport.BASKETBALL.getName().toUpperCase());
        g.setFont(g.getFont().deriveFont(Font.BOLD, 14f));
        g.drawString(License.getInstance().getLevelStringIncludeExpired().toUpperCase(), x + 80, topPadding - 3);

        g.setFont(g.getFont().deriveFont(Font.BOLD, 9f));
        int linesspacing = g.getFontMetrics().getMaxAscent();
        // Each detail line first adds the 9-point bold max ascent to y; with an ascent of 9 the
        // version line lands at 175 + 9 + 10 + 9 = 203.
        int y = topPadding + linesspacing +10;
        x = leftIndent;

        g.drawString(MessageFormat.format(resourceBundle.getString("version.0"), FastDrawBuildVersion.getVersion(true)), x, y+=linesspacing);

        y+=linesspacing;
        g.drawString(MessageFormat.format(resourceBundle.getString("licensed.to.0.1"),
                                            License.getInstance().getUser().getDisplayName(),
                                            License.getInstance().getUser().getPrimaryEmailAddress()), x, y+=linesspacing);
        g.drawString(MessageFormat.format(resourceBundle.getString("account.to.0.1"), License.getInstance().getLicenseeName(), License.getInstance().getOrganization()), x, y+=linesspacing);
        g.drawString(MessageFormat.format(resourceBundle.getString("support.level.0"), License.getInstance().getSupportLevel().getName()), x, y+=linesspacing);
        // Shows only the first and last five characters of the activation code, so the code must
        // be at least five characters long.
        g.drawString(MessageFormat.format(resourceBundle.getString("activation.code.0.1"), License.getInstance().getCode().substring(0, 5), License.getInstance().getCode().substring(License.getInstance().getCode().length() - 5)), x, y+=linesspacing);
        g.drawString(MessageFormat.format(resourceBundle.getString("computer.0"), License.getInstance().getComputer()), x, y+=linesspacing);
        g.drawString(MessageFormat.format(resourceBundle.getString("fm.server.0"), LicenseManager.getInstance().getServerName()), x, y+=linesspacing);
        if ( License.getInstance().getExpiration() != null )
            g.drawString(MessageFormat.format(resourceBundle.getString("expires.on.0"), License.getInstance().getExpirationString()), x, y+=linesspacing);
        y+=linesspacing;
        g.drawString(resourceBundle.getString("2007.2011.fast.model.technologies.llc.all.rights.reserved"), x, y+=linesspacing);

        Rendering.pop(g);
    }

    private MouseAdapter mouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            SplashScreen.this.dispose();
        }
    };

    /**
     * Returning false leaves the key event unconsumed for further processing; only Escape closes
     * the window.
     */
    private final KeyEventPostProcessor keyEventPostProcessor = new KeyEventPostProcessor() {
        @Override
        public boolean postProcessKeyEvent(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
                SplashScreen.this.dispose();
            return false;
        }
    };
}
