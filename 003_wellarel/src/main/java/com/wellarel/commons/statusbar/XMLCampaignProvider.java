/*
 * Loads status bar messages from an XML document and keeps only those whose attributes match the
 * current date, license, sport and version. The constructor reads every message element under the
 * root and tests each of its attributes in turn. Accepted elements are stored wrapped in an HTML
 * body, and getMessage returns them one after another in a loop. Any failure while reading the
 * document ends loading silently, leaving whatever was accepted before it, possibly nothing.
 */
package com.wellarel.commons.statusbar;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.xml.SupportLevel;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultAttribute;
import org.xml.sax.SAXException;

public class XMLCampaignProvider implements CampaignProvider {
  private List<String> messages = new ArrayList<String>();

  /**
   * Index of the last message returned; it starts at -1 so the first getMessage call returns index
   * 0.
   */
  private int msg = -1;

  public XMLCampaignProvider(String url) {
    SAXReader reader = new SAXReader(false);
    try {
      // do not resolve external entities or DTDs
      try {
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (SAXException e) {
      }

      Document doc;
      // A file prefix is stripped by dropping its seven characters, and the rest is read as a
      // local path; anything else is opened as a URL.
      if (url.startsWith("file://")) {
        doc = reader.read(new File(url.substring(7)));
      } else {
        doc = reader.read(new URL(url));
      }

      // Date attributes must use year/month/day with slashes; text that does not parse throws and
      // so excludes the message.
      DateFormat df = new SimpleDateFormat("yyyy/MM/dd");

      Iterator iter = doc.getRootElement().elementIterator("message");
      while (iter.hasNext()) {
        Element element = (Element) iter.next();

        boolean includeMessage = true;
        Iterator attrIter = element.attributeIterator();
        while (attrIter.hasNext()) {
          DefaultAttribute attr = (DefaultAttribute) attrIter.next();
          String name = attr.getName();
          String value = attr.getValue();
          try {

            // Attribute names are matched case-insensitively against MessageAttributeEnum; an
            // unknown name throws and so excludes the message.
            MessageAttributeEnum filterType = MessageAttributeEnum.valueOf(name.toUpperCase());
            switch (filterType) {
            // A launch date still in the future hides the message, and an expiration date already
            // passed hides it too.
            case LAUNCHDATE:
              Date launchDate = df.parse(value);
              if (launchDate.after(new Date())) {
                includeMessage = false;
              }
              break;
            case EXPIRATIONDATE:
              Date expDate = df.parse(value);
              if (expDate.before(new Date())) {
                includeMessage = false;
              }
              break;
            // List attributes start by excluding the message and include it only if one trimmed,
            // comma-separated entry matches the license or sport value; an exception during the
            // match excludes it through the catch.
            case PRODUCTLEVEL:
              includeMessage = false;
              String[] productLevels = value.split(",");
              for (int i = 0; i < productLevels.length; ++i) {
                ProductLevel productLevel = ProductLevel
                    .valueOf(productLevels[i].trim().toUpperCase());
                if (License.getInstance().getProductLevel() == productLevel) {
                  includeMessage = true;
                  break;
                }
              }
              break;
            case SUPPORTLEVEL:
              includeMessage = false;
              String[] supportLevels = value.split(",");
              for (int i = 0; i < supportLevels.length; ++i) {
                SupportLevel supportLevel = SupportLevel
                    .valueOf(supportLevels[i].trim().toUpperCase());
                if (License.getInstance().getSupportLevel() == supportLevel) {
                  includeMessage = true;
                  break;
                }
              }
              break;
            case PRODUCT:
              includeMessage = false;
              String[] products = value.split(",");
              for (int i = 0; i < products.length; ++i) {
                String product = products[i].trim();
                if (License.getInstance().getProductName().equalsIgnoreCase(product)) {
                  includeMessage = true;
                  break;
                }
              }
              break;
            case SALESFORCEID:
              includeMessage = false;
              String[] salesForceIds = value.split(",");
              for (int i = 0; i < salesForceIds.length; ++i) {
                String salesForceId = salesForceIds[i].trim();
                if (License.getInstance().getSalesforceID().equalsIgnoreCase(salesForceId)) {
                  includeMessage = true;
                  break;
                }
              }
              break;
            case ORGANIZATIONNAME:
              includeMessage = false;
              String[] organizationNames = value.split(",");
              for (int i = 0; i < organizationNames.length; ++i) {
                String organizationName = organizationNames[i].trim();
                if (License.getInstance().getOrganization().equalsIgnoreCase(organizationName)) {
                  includeMessage = true;
                  break;
                }
              }
              break;
            case SPORT:
              includeMessage = false;
              String[] sports = value.split(",");
              for (int i = 0; i < sports.length; ++i) {
                String sport = sports[i].trim();
                if (Commons.getSport().toString().equalsIgnoreCase(sport)) {
                  includeMessage = true;
                  break;
                }
              }
              break;
            // Compares dotted versions part by part, up to the shorter length. With version 2.5.1
            // and minimum 2.6, 2 equals 2, then 5 < 6 excludes the message. With 3.0 against 2.9,
            // the first part decides and includes it. If every compared part is equal, as with 2.5
            // against 2.5.1, the message stays.
            case MINVERSION:
              String[] myVersion = Commons.getVersion().split("\\.");
              String[] minVersion = value.split("\\.");
              for (int i = 0; i < myVersion.length && i < minVersion.length; ++i) {
                if (Integer.parseInt(myVersion[i].trim()) > Integer.parseInt(minVersion[i].trim())) {
                  break;
                }
                if (Integer.parseInt(myVersion[i].trim()) < Integer.parseInt(minVersion[i].trim())) {
                  includeMessage = false;
                  break;
                }
              }
              break;
            // Mirrors the minimum check: a larger part in the running version excludes the
            // message, and a smaller one includes it at once.
            case MAXVERSION:
              myVersion = Commons.getVersion().split("\\.");
              String[] maxVersion = value.split("\\.");
              for (int i = 0; i < myVersion.length && i < maxVersion.length; ++i) {
                if (Integer.parseInt(myVersion[i].trim()) < Integer.parseInt(maxVersion[i].trim())) {
                  break;
                }
                if (Integer.parseInt(myVersion[i].trim()) > Integer.parseInt(maxVersion[i].trim())) {
                  includeMessage = false;
                  break;
                }
              }
              break;
            // Includes the message only when today is on or after the license expiration minus the
            // given days. With expiration 30 days away and a value of 14, the threshold lies 16
            // days ahead, so the message is hidden.
            case DAYSBEFOREEXPIRATION:
              int daysBeforeExpiration = Integer.parseInt(value);
              Calendar cal = Calendar.getInstance();
              Calendar expirationCal = Calendar.getInstance();
              expirationCal.setTime(License.getInstance().getExpiration());
              expirationCal.add(Calendar.DATE, -1 * daysBeforeExpiration);
              includeMessage = !expirationCal.after(cal);
              break;
            }

            // Stops checking this message's attributes as soon as one excludes it.
            if (!includeMessage) {
              break;
            }
          } catch (Exception e) {
            // a failing attribute excludes the message but the remaining attributes are still checked
            includeMessage = false;
          }
        }

        if (includeMessage) {
          // The element's own XML, tags included, becomes the body of an HTML page for the status
          // bar pane.
          messages.add("<html><body>" + element.asXML() + "</body></html>");
        }
      }
    } catch (Exception e) {
    }

  }

  public String getMessage() {
    if (messages.size() > 0) {
      // Advances, then wraps: with three messages, calls return indexes 0, 1, 2, 0. Returns null
      // when nothing was accepted.
      return messages.get(msg = ((msg + 1) % messages.size()));
    } else {
      return null;
    }
  }

  public int getMessageCount() {
    return messages.size();
  }

}
