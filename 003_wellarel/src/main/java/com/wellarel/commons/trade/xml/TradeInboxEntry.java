/*
 * An inbox entry mapped to and from an XML element by the Simple XML framework, with every field
 * carried as an attribute. The annotated constructor is used when reading and the annotated
 * getters when writing. strict = false lets unknown attributes and elements be skipped.
 */
package com.wellarel.commons.trade.xml;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.trade.IFastTradeInboxEntry;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "tradeInboxEntry", strict = false)
public class TradeInboxEntry implements IFastTradeInboxEntry {

  long recipientId = 0;
  String author = null;
  String subject = null;
  String message = null;
  Date messageDate = null;
  int sport = 0;
  long fileSize = 0;
  String preview = null;

  /**
   * Each parameter annotation must name the same attribute as its getter so that reading and
   * writing stay symmetric; only message may be absent.
   */
  public TradeInboxEntry(@Attribute(name = "recipient") long recipientId, @Attribute(name = "author") String author, @Attribute(name = "subject") String subject, @Attribute(name = "message", required = false) String message, @Attribute(name = "messageDate") Date messageDate, @Attribute(name = "sport") int sport, @Attribute(name = "fileSize") long fileSize, @Attribute(name = "preview") String preview) {
    super();
    this.recipientId = recipientId;
    this.author = author;
    this.subject = subject;
    this.message = message;
    this.messageDate = messageDate;
    this.sport = sport;
    this.fileSize = fileSize;
    this.preview = preview;
  }


  @Attribute(name = "recipient")
  public long getRecipientId() {
    return this.recipientId;
  }

  @Attribute(name = "author")
  public String getAuthorName() {
    return author;
  }

  @Attribute(name = "subject")
  public String getSubject() {
    return subject;
  }

  @Attribute(name = "message", required = false)
  public String getMessage() {
    return message;
  }

  @Attribute(name = "messageDate")
  public Date getMessageDate() {
    return messageDate;
  }

  /**
   * The sport is serialized as its int form rather than the enum.
   */
  @Attribute(name = "sport")
  public int getIntSport() {
    return sport;
  }

  /**
   * Maps the stored int to the enum by ordinal position, so 0 gives the first constant; a value
   * outside the enum's range throws ArrayIndexOutOfBoundsException.
   */
  public Sport getSport() {
    return Sport.values()[sport];
  }

  @Attribute(name = "fileSize")
  public long getFileSize() {
    return fileSize;
  }

  @Attribute(name = "preview")
  public String getPreview() {
    return preview;
  }


}
