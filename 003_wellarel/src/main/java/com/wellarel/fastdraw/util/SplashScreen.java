/*
 * An undecorated window, sized to the splash image and centred on its screen, showing product and
 * licence details over that image. At construction it captures the screen; painting draws that
 * capture shifted by the window position, so the area around the image looks see-through. On top
 * of the image it writes the sport name, the licence level and a column of lines built from
 * localised message patterns.
 */
package com.wellarel.fastdraw.util;

import com.wellarel.CommonsBuildVersion;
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
import java.awt.Rectangle;
import java.awt.Robot;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JWindow;

public class SplashScreen extends JWindow
{
    /**
     * Loaded once per class and shared; it holds the message patterns for the text lines.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.util.Util");
    Image image = Resources.createImage("images/fastdrawsplash.png");
    Image background;
    public static final String VERSION = "6.1.5.0";

    public SplashScreen()
    {
        // A fresh, never-shown Frame serves as the window's owner.
        super(new Frame());
        setSize(image.getWidth(null), image.getHeight(null));
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Example: a screen at x 0 and 1920 wide with a 600-wide image puts the window at x 660.
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        // Requests that the window be drawn without a drop shadow, since a shadow would spoil the
        // faked transparency.
        getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);

        // Capture the screen so the splash can fake transparency
        try
        {
            Robot robot = new Robot();
            // If the capture throws, background stays null and only the image and text are drawn
            // over it.
            background = robot.createScreenCapture(new Rectangle(0, 0, screen.width, screen.height));
        } catch (Exception e)
        {
        }
    }

    @Override
    public void paint(Graphics g)
    {
        // Pushed hints are restored by the pop at the end of paint, so the two calls must stay
        // paired.
        Rendering.push(g, Rendering.normalRenderingHints);
        // The offset moves the screen pixel under the window's top-left corner to 0,0, matching
        // what lies behind the window.
        g.drawImage(background, -getLocation().x, -getLocation().y, null);
        g.drawImage(image, 0, 0, null);

        g.setColor(Color.white);
        g.setFont(g.getFont().deriveFont(Font.PLAIN, 43f));
        String sport = Commons.getInstance(Sport.class).getDescription();
        // Fixed pixel positions follow the layout of the splash image.
        g.drawString(sport, 325, 231);
        // The licence level starts 20 pixels after the end of the sport text (345 - 325).
        int x = 345 + g.getFontMetrics().stringWidth(sport);
        g.setFont(g.getFont().deriveFont(Font.BOLD, 14f));

        g.drawString(License.getInstance().getLevelStringIncludeExpired().toUpperCase(), x, 231);
        g.setFont(g.getFont().deriveFont(Font.BOLD, 10f));
        int linesspacing = g.getFontMetrics().getMaxAscent();
        int y = 250;
        x = 116;
        // Each line raises y before drawing, so the first text line sits one line below 250; the
        // next statement leaves a blank line.
        g.drawString(MessageFormat.format(resourceBundle.getString("version.0.build.1.2"), VERSION, CommonsBuildVersion.getVersion(), FastDrawBuildVersion.getVersion()), x, y += linesspacing);
        y += linesspacing;
        g.drawString(MessageFormat.format(resourceBundle.getString("licensed.to.0.1"), License.getInstance().getUser().getDisplayName(), License.getInstance().getUser().getPrimaryEmailAddress()), x, y += linesspacing);
        g.drawString(MessageFormat.format(resourceBundle.getString("account.to.0.1"), License.getInstance().getLicenseeName(), License.getInstance().getOrganization()), x, y += linesspacing);
        g.drawString(MessageFormat.format(resourceBundle.getString("support.level.0"), License.getInstance().getSupportLevel().getName()), x, y += linesspacing);
        // Shows only the first and last five characters of the code, so the code must be at least
        // five characters long.
        g.drawString(MessageFormat.format(resourceBundle.getString("activation.code.0.1"), License.getInstance().getCode().substring(0, 5), License.getInstance().getCode().substring(License.getInstance().getCode().length() - 5)), x, y += linesspacing);
        g.drawString(MessageFormat.format(resourceBundle.getString("computer.0"), License.getInstance().getComputer()), x, y += linesspacing);
        g.drawString(MessageFormat.format(resourceBundle.getString("fm.server.0"), LicenseManager.getInstance().getServerName()), x, y += linesspacing);
        // The expiry line is drawn only when the licence has an expiration set.
        if (License.getInstance().getExpiration() != null)
        {
            g.drawString(MessageFormat.format(resourceBundle.getString("expires.on.0"), License.getInstance().getExpirationString()), x, y += linesspacing);
        }
        // Leaves a blank line before the closing notice.
        y += linesspacing;
        g.drawString(resourceBundle.getString("2007.2011.fast.model.technologies.llc.all.rights.reserved"), x, y += linesspacing);
        Rendering.pop(g);
    }
}
