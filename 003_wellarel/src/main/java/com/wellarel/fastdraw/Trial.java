/*
 * Shows trial-license dialogs when the application opens and closes, and does nothing unless the
 * license carries a "Trial" feature. Both entry points work out the days left from that feature's
 * offset expiry, counted against the last server time when there is one and the local clock
 * otherwise. Both add one to a persisted "opens" counter and build a purchase link carrying the
 * account id. onOpening shows an expiry dialog and then a first-open or later-open dialog, and
 * onClosing shows a reminder. getVideoURL supplies the sport-specific video link used in those
 * messages.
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

public class Trial {
  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
  /**
   * Checks Basketball, Football and Soccer in that order and returns the URL key of the first
   * authorized sport; a LicenseException, or no authorized sport, falls through to the basketball
   * key.
   */
  public static String getVideoURL() {
    try {
      if(License.getInstance().isAuthorizedFeature("FastDraw", "Basketball"))
        return resourceBundle.getString("http.www.fastmodelvideos.com.basketball");
      if(License.getInstance().isAuthorizedFeature("FastDraw", "Football"))
        return resourceBundle.getString("http.www.fastmodelvideos.com.football");
      if(License.getInstance().isAuthorizedFeature("FastDraw", "Soccer"))
        return resourceBundle.getString("http.www.fastmodelvideos.com.soccer");
    } catch(LicenseException ex) {
    }

    return resourceBundle.getString("http.www.fastmodelvideos.com.basketball");
  }

  public static void onOpening() {
    Feature f = License.getInstance().getFeature("Trial");
    if(f == null)
      return;

    int offsetDays;
	long mtimeoffset;
    if (LicenseManager.getInstance().getLastServerTime() != null)
    {
    	// Uses the last known server time as "now" so the count follows the license server rather
    	// than the local clock.
    	mtimeoffset = f.getOffsetExpires().getTime()
            - LicenseManager.getInstance().getLastServerTime().getTime();
    }
    else
    {
        mtimeoffset = f.getOffsetExpires().getTime()
                - System.currentTimeMillis(); // Unreliable if user changes the CPU clock.
    }
    // ceil(x)+1 on the day count; 1.5 days left gives ceil(1.5)+1 = 3, and half a day past expiry
    // gives ceil(-0.5)+1 = 1; the result drops below zero only once expiry is at least two full
    // days past (-2.0 gives -1).
    offsetDays=(int)Math.ceil(mtimeoffset/(1000.0*60*60*24))+1; // Days left in the trial, rounded up
    
    Preferences preferencesNode = ProgramSettings.getPreferences();
    // Read before the increment, so opens is the count before this call and is 0 only on the very
    // first call.
    int opens = preferencesNode.getInt("opens", 0);
    preferencesNode.putInt("opens", opens+1);
    try
    {
      // A BackingStoreException is swallowed, so a failed save never stops the dialogs below.
      preferencesNode.flush();
    }
    catch (BackingStoreException e)
    {
    }
    
    // The account id is URL-encoded into the query string before being added to the link.
    final String purchaseURL = "http://shop.example/SF/trialPurchase.php?aid="+HTTPUtils.urlEncode(License.getInstance().getSalesforceID());

    // Purchase opens the browser, confirms, then throws a RuntimeException; Exit ends the process
    // with status 1. If this dialog returns, control goes on to the dialogs below.
    if (offsetDays < 0)
    {
      JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("thanks.for.participating.in.our.fastdraw.trial"),purchaseURL),
          new AbstractAction(resourceBundle.getString("purchase.a.subscription")) {
            public void actionPerformed(ActionEvent e) {
              BrowserLauncher.openURL(purchaseURL);
              JOptionLinkPane.showMessageDialog(resourceBundle.getString("thank.you.for.purchasing.fastdraw.trial"));
              throw new RuntimeException();
            }
          },
          new AbstractAction(resourceBundle.getString("exit")) {
            public void actionPerformed(ActionEvent e) {
              System.exit(1);
              throw new RuntimeException();
            }
          }
      );
    }

    // The first-open message gets the video and purchase links; later opens also get offsetDays as
    // the second argument.
    if (opens==0)
    {
      JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("thank.you.for.activating.your.fastdraw.trial"),getVideoURL(),purchaseURL),
        new AbstractAction(resourceBundle.getString("purchase.a.subscription")) {
          public void actionPerformed(ActionEvent e) {
            BrowserLauncher.openURL(purchaseURL);
            JOptionLinkPane.showMessageDialog(resourceBundle.getString("thank.you.for.purchasing.fastdraw.trial"));
            throw new RuntimeException();
          }
        },
        new AbstractAction(resourceBundle.getString("launch.trial.version")) {
          public void actionPerformed(ActionEvent e) {
          }          
        }
    );
    }else
    {
      JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("are.you.getting.the.most.out.of.your.trial"),getVideoURL(),offsetDays,purchaseURL),
        new AbstractAction(resourceBundle.getString("purchase.a.subscription")) {
          public void actionPerformed(ActionEvent e) {
            BrowserLauncher.openURL(purchaseURL);
            JOptionLinkPane.showMessageDialog(resourceBundle.getString("thank.you.for.purchasing.fastdraw.trial"));
            throw new RuntimeException();
          }
        },
        new AbstractAction(resourceBundle.getString("launch.trial.version")) {
          public void actionPerformed(ActionEvent e) {
          }          
        }
      );
    }
  }  

  /**
   * Computes the days left exactly as onOpening does and also adds one to "opens", so the counter
   * goes up on closing too.
   */
  public static void onClosing() {
    Feature f = License.getInstance().getFeature("Trial");
    if(f == null)
      return;

    int offsetDays;
	long mtimeoffset;
    if (LicenseManager.getInstance().getLastServerTime() != null)
    {
        mtimeoffset = f.getOffsetExpires().getTime()
            - LicenseManager.getInstance().getLastServerTime().getTime();
    }
    else
    {
        mtimeoffset = f.getOffsetExpires().getTime()
                - System.currentTimeMillis(); // Unreliable if user changes the CPU clock.
    }
    offsetDays=(int)Math.ceil(mtimeoffset/(1000.0*60*60*24))+1; // Days left in the trial, rounded up
    
    Preferences preferencesNode = ProgramSettings.getPreferences();
    int opens = preferencesNode.getInt("opens", 0);
    preferencesNode.putInt("opens", opens+1);
    try
    {
      preferencesNode.flush();
    }
    catch (BackingStoreException e)
    {
    }
    
    final String purchaseURL = "http://shop.example/SF/trialPurchase.php?aid="+License.getInstance().getSalesforceID();

    // The fourth argument is a plural suffix: 1 day gives "", 3 days gives "s". The Exit button
    // here does nothing of its own.
    JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("thanks.for.checking.out.fastdraw"),getVideoURL(),offsetDays,(offsetDays==1)?"":"s",purchaseURL),
        new AbstractAction(resourceBundle.getString("purchase.a.subscription")) {
          public void actionPerformed(ActionEvent e) {
            BrowserLauncher.openURL(purchaseURL);
            JOptionLinkPane.showMessageDialog(resourceBundle.getString("thank.you.for.purchasing.fastdraw.trial"));
            throw new RuntimeException();
          }
        },
        new AbstractAction(resourceBundle.getString("exit")) {
          public void actionPerformed(ActionEvent e) {
          }          
        }
    );
  }
}
