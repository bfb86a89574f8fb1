package com.wellarel.commons.statusbar;

/**
 * Attributes of a campaign message element that restrict who sees it.
 */
public enum MessageAttributeEnum {
  LAUNCHDATE, EXPIRATIONDATE, PRODUCTLEVEL, SUPPORTLEVEL, PRODUCT, SALESFORCEID, ORGANIZATIONNAME, SPORT, MINVERSION, MAXVERSION, DAYSBEFOREEXPIRATION
}
