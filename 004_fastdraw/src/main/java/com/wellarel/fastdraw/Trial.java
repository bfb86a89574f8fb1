/*
 * Shows the trial-license dialogs at program start and at exit, and picks a sport-specific video
 * link to place in them. onOpening and onClosing both do nothing unless the license has a "Trial"
 * feature. When it does, each one computes the whole days left, increments a persistent "opens"
 * counter in the program preferences, and builds a purchase link from the license. Each then shows
 * a link-enabled option dialog whose text comes from the shared resource bundle, with getVideoURL
 * supplying the video link.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseException;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.license.xml.Feature;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.HTTPUtils;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

public class Trial
{
    /**
     * Every dialog text and link target here is looked up by key in this bundle, which is loaded
     * once at class initialization. A missing key makes getString throw MissingResourceException.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

    /**
     * Returns the link for the first sport feature the license authorizes, checked in the order
     * Basketball, Football, Soccer. A license with both Football and Soccer therefore gets the
     * football link.
     */
    public static String getVideoURL()
    {
        try
        {
            if (License.getInstance().isAuthorizedFeature("FastDraw", "Basketball"))
                return resourceBundle.getString("http.www.fastmodelvideos.com.basketball");
            else if (License.getInstance().isAuthorizedFeature("FastDraw", "Football"))
                return resourceBundle.getString("http.www.fastmodelvideos.com.football");
            else if (License.getInstance().isAuthorizedFeature("FastDraw", "Soccer"))
                return resourceBundle.getString("http.www.fastmodelvideos.com.soccer");
        }
        catch (LicenseException ex)
        {
        }
        // Reached when no sport feature matched or the license check threw LicenseException; both
        // cases fall back to the basketball link.
        return resourceBundle.getString("http.www.fastmodelvideos.com.basketball");
    }

    /**
     * Start-up flow: with no "Trial" feature it returns at once. Otherwise it may show an expiry
     * dialog, and then shows either the first-run welcome or the later-run reminder.
     */
    public static void onOpening()
    {
        Feature feature = License.getInstance().getFeature("Trial");
        if (feature == null)
            return;
        long millisLeft;
        // The reference time is the last time received from the license server when one is known,
        // and the local clock otherwise.
        if (LicenseManager.getInstance().getLastServerTime() != null)
            millisLeft = feature.getOffsetExpires().getTime() - LicenseManager.getInstance().getLastServerTime().getTime();
        else
            millisLeft = feature.getOffsetExpires().getTime() - System.currentTimeMillis();
        // Rounds the remaining time up to whole days and adds one. For example, 1.5 days left
        // gives ceil(1.5)+1 = 3, exactly zero gives 1, and 2.5 days past expiry gives ceil(-2.5)+1
        // = -1.
        final int daysLeft = (int)Math.ceil((double)millisLeft / ((double)1000 * 60 * 60 * 24)) + 1;

        Preferences prefs = ProgramSettings.getPreferences();
        // numberOpens is the count before this call's increment. onClosing bumps the same key, so
        // 0 means neither method has counted a trial run before.
        int numberOpens = prefs.getInt("opens", 0);
        prefs.putInt("opens", numberOpens + 1);
        // Persists the new count at once. A BackingStoreException is swallowed so the dialogs
        // still appear.
        try { prefs.flush(); }
        catch (BackingStoreException ex) { }
        // The purchase link carries a URL-encoded identifier taken from the license as its query
        // parameter.
        final String purchaseURL = "http://shop.example/SF/trialPurchase.php?aid=" + HTTPUtils.urlEncode(License.getInstance().getSalesforceID());

        // daysLeft is negative only when the expiry lies at least two full days in the past:
        // exactly -2 days gives ceil(-2)+1 = -1, while -1.9 days gives 0.
        if (daysLeft < 0)
        {
            JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("thanks.for.participating.in.our.fastdraw.trial"), purchaseURL),
                    new AbstractAction[] {
                        new AbstractAction(resourceBundle.getString("purchase.a.subscription")) {
                            public void actionPerformed(ActionEvent actionEvent)
                            {
                                BrowserLauncher.openURL(purchaseURL);
                                JOptionLinkPane.showMessageDialog(resourceBundle.getString("thank.you.for.purchasing.fastdraw.trial"));
                                // Each purchase button opens the link in the browser, shows a
                                // thank-you message, and then leaves actionPerformed by throwing
                                // an unchecked exception.
                                throw new RuntimeException();
                            }
                        },
                        new AbstractAction(resourceBundle.getString("exit")) {
                            public void actionPerformed(ActionEvent actionEvent)
                            {
                                // System.exit ends the JVM with status 1 and does not return
                                // normally, so the throw after it is not reached.
                                System.exit(1);
                                throw new RuntimeException();
                            }
                        },
                    });
        }
        // This check is separate from the expiry check, so it runs whenever the expiry dialog
        // returns. The first counted run gets the welcome text, with the video link and the
        // purchase link as arguments 0 and 1.
        if (numberOpens == 0)
        {
            JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("thank.you.for.activating.your.fastdraw.trial"), getVideoURL(), purchaseURL),
                    new AbstractAction[] {
                        new AbstractAction(resourceBundle.getString("purchase.a.subscription")) {
                            public void actionPerformed(ActionEvent actionEvent)
                            {
                                BrowserLauncher.openURL(purchaseURL);
                                JOptionLinkPane.showMessageDialog(resourceBundle.getString("thank.you.for.purchasing.fastdraw.trial"));
                                throw new RuntimeException();
                            }
                        },
                        new AbstractAction(resourceBundle.getString("launch.trial.version")) {
                            // The launch button does nothing, so start-up continues once
                            // showOptionDialog returns.
                            public void actionPerformed(ActionEvent actionEvent)
                            {
                            }
                        },
                    });
        }
        else
        {
            // Later runs get the reminder text, with the video link, daysLeft and the purchase
            // link as arguments 0, 1 and 2.
            JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("are.you.getting.the.most.out.of.your.trial"), getVideoURL(), daysLeft, purchaseURL),
                    new AbstractAction[] {
                        new AbstractAction(resourceBundle.getString("purchase.a.subscription")) {
                            public void actionPerformed(ActionEvent actionEvent)
                            {
                                BrowserLauncher.openURL(purchaseURL);
                                JOptionLinkPane.showMessageDialog(resourceBundle.getString("thank.you.for.purchasing.fastdraw.trial"));
                                throw new RuntimeException();
                            }
                        },
                        new AbstractAction(resourceBundle.getString("launch.trial.version")) {
                            public void actionPerformed(ActionEvent actionEvent)
                            {
                            }
                        },
                    });
        }
    }

    /**
     * At shutdown, repeats onOpening's trial check, day count and opens increment, then shows one
     * closing dialog.
     */
    public static void onClosing()
    {
        Feature feature = License.getInstance().getFeature("Trial");
        if (feature == null)
            return;
        long millisLeft;
        if (LicenseManager.getInstance().getLastServerTime() != null)
            millisLeft = feature.getOffsetExpires().getTime() - LicenseManager.getInstance().getLastServerTime().getTime();
        else
            millisLeft = feature.getOffsetExpires().getTime() - System.currentTimeMillis();
        final int daysLeft = (int)Math.ceil((double)millisLeft / ((double)1000 * 60 * 60 * 24)) + 1;

        Preferences prefs = ProgramSettings.getPreferences();
        int numberOpens = prefs.getInt("opens", 0);
        prefs.putInt("opens", numberOpens+1);
        try { prefs.flush(); }
        catch (BackingStoreException ex) { }

        final String purchaseURL = "http://shop.example/SF/trialPurchase.php?aid=" + License.getInstance().getSalesforceID();
        // The arguments are the video link, daysLeft, a plural suffix and the purchase link. The
        // suffix is "s" for every daysLeft except 1, including 0 and negative values.
        JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("thanks.for.checking.out.fastdraw"), getVideoURL(), daysLeft, daysLeft == 1 ? "" : "s", purchaseURL),
                new AbstractAction[] {
                    new AbstractAction(resourceBundle.getString("purchase.a.subscription")) {
                        public void actionPerformed(ActionEvent actionEvent)
                        {
                            BrowserLauncher.openURL(purchaseURL);
                            JOptionLinkPane.showMessageDialog(resourceBundle.getString("thank.you.for.purchasing.fastdraw.trial"));
                            throw new RuntimeException();
                        }
                    },
                    new AbstractAction(resourceBundle.getString("exit")) {
                        // Unlike the expiry dialog's exit button, this one calls nothing, and
                        // onClosing simply returns after the dialog.
                        public void actionPerformed(ActionEvent actionEvent)
                        {
                        }
                    },
                });
    }
}
