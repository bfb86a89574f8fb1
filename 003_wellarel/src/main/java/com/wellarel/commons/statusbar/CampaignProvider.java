package com.wellarel.commons.statusbar;

/**
 * Source of the messages the status bar rotates through.
 */
public interface CampaignProvider {

  /**
   * @return the next message, or null if there is none
   */
  String getMessage();

  /**
   * The number of messages available to rotate through.
   */
  int getMessageCount();
}
