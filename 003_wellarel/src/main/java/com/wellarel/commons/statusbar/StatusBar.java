/*
 * Shows HTML status messages in a read-only text pane and clears them after a timeout using a
 * one-shot Swing timer. When the pane is cleared, it shows the next message of an optional
 * CampaignProvider and the timer restarts. Campaign messages therefore rotate every
 * statusMessageTimeout milliseconds, once the first showMessage or clearMessage call starts the
 * cycle.
 */
package com.wellarel.commons.statusbar;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class StatusBar extends JInsetPanel {
  private CampaignProvider campaign;

  private int statusMessageTimeout = 30 * 1000;

  private JTextPane message = new JTextPane();

  /**
   * The delay is fixed here from the 30 second default; later timeouts reach the timer only
   * through setInitialDelay before each restart.
   */
  private Timer messageTimer = new Timer(statusMessageTimeout, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      clearMessage();
    }
  });

  public StatusBar() {
    super(new BorderLayout());
    setInsets(1);
    setBorder(BorderFactory.createRaisedBevelBorder());
    setBackground(Colors.medium);
    message.setBackground(Colors.light);
    message.setBorder(BorderFactory.createLoweredBevelBorder());
    message.setEditable(false);
    message.setFocusable(false);
    message.setContentType("text/html");
    message.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks (ACTIVATED) open the link; hovering does nothing.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          BrowserLauncher.openURL(e.getURL().toString());
        }
      }
    });
    add(message, BorderLayout.CENTER);
    messageTimer.setRepeats(false);

  }

  /**
   * Replaces any pending clear, so the new text stays for the full timeout, given in milliseconds.
   */
  synchronized public void showMessage(String msg, int timeout) {
    if (messageTimer.isRunning()) {
      messageTimer.stop();
    }
    message.setText(msg);
    messageTimer.setInitialDelay(timeout);
    messageTimer.restart();
  }

  public void showMessage(String msg) {
    showMessage(msg, statusMessageTimeout);
  }

  public void clearMessage() {
    if (messageTimer.isRunning()) {
      messageTimer.stop();
    }
    message.setText("");
    // With no campaign the pane stays empty, but the timer still restarts and clears again after
    // each timeout.
    if (campaign != null) {
      message.setText(campaign.getMessage());
    }
    messageTimer.setInitialDelay(getStatusMessageTimeout());
    messageTimer.restart();
  }

  public int getStatusMessageTimeout() {
    return statusMessageTimeout;
  }

  /**
   * Takes effect at the next clearMessage or single-argument showMessage; a running timer keeps
   * its current delay.
   */
  public void setStatusMessageTimeout(int statusMessageTimeout) {
    this.statusMessageTimeout = statusMessageTimeout;
  }

  public CampaignProvider getCampaign() {
    return campaign;
  }

  public void setCampaign(CampaignProvider campaign) {
    this.campaign = campaign;
  }

  public int getMessageCount() {
    return this.campaign != null ? this.campaign.getMessageCount() : 0;
  }

}
