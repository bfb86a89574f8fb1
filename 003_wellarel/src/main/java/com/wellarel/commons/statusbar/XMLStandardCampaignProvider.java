package com.wellarel.commons.statusbar;

/**
 * The campaign messages of the vendor's message feed; the system property "campaigns.url" points
 * it elsewhere (a URL, or file:// and a path).
 */
public class XMLStandardCampaignProvider extends XMLCampaignProvider {

  /**
   * Read once when the class loads; setting the property later has no effect.
   */
  public static final String STANDARD_URL = System.getProperty("campaigns.url", "https://www.vendor.example/campaigns/messages.xml");

  public XMLStandardCampaignProvider() {
    super(STANDARD_URL);
  }
}
