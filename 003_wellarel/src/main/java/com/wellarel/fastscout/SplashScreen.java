/*
 * Shows a borderless startup window that paints the splash graphic over a snapshot of the screen
 * behind it, then draws license, build and server details on top. The constructor loads the image,
 * sizes and centres the window and captures the screen; paint does all the drawing.
 */
package com.wellarel.fastscout;

import com.wellarel.CommonsBuildVersion;
import com.wellarel.FastDrawBuildVersion;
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
import java.awt.Rectangle;
import java.awt.Robot;

import javax.swing.JWindow;

public class SplashScreen extends JWindow
{
  Image image; Image background;
  String appName;
  String appVersion;
  Integer levelOffset;

  public static final String LEVEL_OFFSET = "LevelOffset";
  public static final String SPLASH_GRAPHIC = "SplashGraphic";

  @Inject
  public SplashScreen(@Named(SPLASH_GRAPHIC) String graphic, @Named("AppName") String appName, @Named("AppVersion") String appVersion, @Named(LEVEL_OFFSET) Integer levelOffset)
  {
    super(new Frame());
    this.image = Images.getImage(graphic);
    // With no image the constructor returns before storing the other values or sizing the window.
    if (this.image == null)
      return;

    this.appName = appName;
    this.appVersion = appVersion;
    this.levelOffset = levelOffset;

    setSize(this.image.getWidth(null), this.image.getHeight(null));

    // Centres on the screen bounds, e.g. a 1920x1080 screen and a 600x400 image give (660, 340).
    Rectangle screen = getGraphicsConfiguration().getBounds();
    setLocation(
      screen.x + ((screen.width - getWidth()) / 2),
      screen.y + ((screen.height - getHeight()) / 2)
      );
    getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);
    // The screen capture is taken before the window is shown; any failure is ignored and leaves
    // background null.
    try {
      Robot r = new Robot();
      this.background = r.createScreenCapture(new Rectangle(0, 0, screen.width, screen.height));
    } catch (Exception ex) {
    }
  }

  public void paint(Graphics g)
  {
    Rendering.push(g, Rendering.normalRenderingHints);
    // Drawing the capture at minus the window location lines it up with the desktop so the window
    // appears to blend with what lay behind it.
    g.drawImage(this.background, -getLocation().x, - getLocation().y, null);
    g.drawImage(this.image, 0, 0, null);
    g.setColor(Color.white);
    g.setFont(g.getFont().deriveFont(Font.BOLD, 14));
    g.drawString(License.getInstance().getLevelStringIncludeExpired().toUpperCase(), this.levelOffset.intValue(), 232);

    int y = 250;
    int x = 117;
    g.setFont(g.getFont().deriveFont(Font.BOLD, 10));
    // Line spacing is the font's maximum ascent; each drawString pre-increments y, so the first
    // line sits at 250 plus one ascent, and a bare y += leaves a blank line.
    int linesspacing = g.getFontMetrics().getMaxAscent();
    g.drawString(
      "VERSION " + this.appVersion + "   " +
      "Build [" + CommonsBuildVersion.getVersion() + "]" + " [" + FastScoutBuildVersion.getVersion() + "]" +
      " [" + FastDrawBuildVersion.getVersion() + "]", x, y += linesspacing
      );
    y += linesspacing;
    g.drawString("Licensed to: " + License.getInstance().getUser().getDisplayName() + " (" + License.getInstance().getUser().getPrimaryEmailAddress() + ")", x, y += linesspacing);
    g.drawString("Account: " + License.getInstance().getLicenseeName() + " (" + License.getInstance().getOrganization() + ")", x, y += linesspacing);
    // Shows only the first and last five characters, e.g. "ABCDEFGHIJKL" becomes "ABCDE...HIJKL".
    g.drawString("Activation Code: " + License.getInstance().getCode().substring(0, 5) + "..." + License.getInstance().getCode().substring(License.getInstance().getCode().length() - 5), x, y += linesspacing);
    g.drawString("Computer: " + License.getInstance().getComputer(), x, y += linesspacing);
    g.drawString("Support Level: " + License.getInstance().getSupportLevel().getName(), x, y += linesspacing);
    g.drawString("FM Server: " + LicenseManager.getInstance().getServerName(), x, y += linesspacing);
    if (License.getInstance().getExpiration() != null)
      g.drawString("Expires on: " + License.getInstance().getExpirationString(), x, y += linesspacing);

    y += linesspacing;
    g.drawString("\u00a9 2009-2013 Fast Model Technologies, LLC. All Rights Reserved", x, y += linesspacing);
    Rendering.pop(g);
  }
}
