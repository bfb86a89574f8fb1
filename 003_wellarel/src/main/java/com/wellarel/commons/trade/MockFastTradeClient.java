package com.wellarel.commons.trade;

import com.wellarel.commons.dictionary.Sport;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;

public class MockFastTradeClient implements IFastTradeClient {

  /**
   * Supplies the localized text for the exceptions thrown below, looked up by key.
   */
  private static ResourceBundle resourceBundle = ResourceBundle
      .getBundle("com.wellarel.commons.trade.Trade");

  private class RegisteredUser {
    private String activationSecret;
    private String tradeSecret;

    RegisteredUser(String activation, String secret) {
      this.activationSecret = activation;
      this.tradeSecret = secret;
    }

    public String getTradeSecret() {
      return tradeSecret;
    }

    public String getActivationSecret() {
      return activationSecret;
    }
  }

  /**
   * Produces ids starting at 1000 and rising by one per call; getNext is synchronized so
   * concurrent callers never receive the same value.
   */
  private class IncrementingID {

    private long id = 1000;

    public synchronized long getNext() {
      return id++;
    }
  }

  private IncrementingID idGenerator = new IncrementingID();

  private Random rndGenerator = new Random(System.currentTimeMillis());

  private HashMap<String, RegisteredUser> registeredUsers = new HashMap<String, RegisteredUser>();

  /**
   * Maps a recipient email to that recipient's entries, keyed by entry id; inner maps are created
   * lazily by sendTrade.
   */
  private HashMap<String, HashMap<Long, FastTradeInboxEntry>> inbox = new HashMap<String, HashMap<Long, FastTradeInboxEntry>>();

  /**
   * Holds one delivered trade; the byte array passed in is stored and returned by getTrade as the
   * same reference, so changes to it are visible to both sides.
   */
  private class FastTradeInboxEntry implements IFastTradeInboxEntry {

    private long recipientId;
    private String subject;
    private String messageText;
    private Date messageDate;
    private String author;
    private Sport sport;
    private long fileSize;
    private String preview;

    private byte[] trade;

    private FastTradeInboxEntry(long recipientId, String subject, String messageText,
        Date messageDate, String author, Sport sport, long fileSize, String preview, byte[] trade) {
      this.recipientId = recipientId;
      this.subject = subject;
      this.messageText = messageText;
      this.messageDate = messageDate;
      this.author = author;
      this.sport = sport;
      this.fileSize = fileSize;
      this.preview = preview;
      this.trade = trade;
    }

    public long getRecipientId() {
      return this.recipientId;
    }

    public String getSubject() {
      return this.subject;
    }

    public String getMessage() {
      return messageText;
    }

    public Date getMessageDate() {
      return messageDate;
    }

    public String getAuthorName() {
      return author;
    }

    public Sport getSport() {
      return sport;
    }

    public long getFileSize() {
      return fileSize;
    }

    public String getPreview() {
      return preview;
    }

    public byte[] getTrade() {
      return this.trade;
    }

  }

  private boolean validateTradeUser(String email, String tradeSecret) throws FastTradeException {
    return true;
  }

  /**
   * Retrieve a trade document by id.
   */
  public byte[] getTrade(String email, long recipientId) throws FastTradeException {
    // Find the user's inbox
    byte[] retVal = null;
    if (!validateTradeUser(email, "secret")) {
      throw new FastTradeException(resourceBundle.getString("invalid.user"));
    }

    // A missing inbox and a missing entry both leave retVal null and end in the same
    // trade.not.found exception below.
    HashMap<Long, FastTradeInboxEntry> userInbox = inbox.get(email);
    if (userInbox != null) {
      // found inbox, now get message
      FastTradeInboxEntry entry = userInbox.get(new Long(recipientId));
      if (entry != null) {
        retVal = entry.getTrade();
      }
    }

    if (retVal == null)
      throw new FastTradeException(resourceBundle.getString("trade.not.found"));
    return retVal;
  }

  /**
   * Send a trade to other users.
   */
  public long sendTrade(String email, String senderName, List<String> recipients,
      String subject, String message, byte[] fdb) throws FastTradeException, InvalidAccountException {
    if (!validateTradeUser(email, "secret")) {
      throw new FastTradeException(resourceBundle.getString("invalid.user"));
    }
    // Each recipient gets its own entry with a fresh id, for example ids 1000 and 1001 for two
    // recipients, after which the returned id is 1002. Sport is fixed, the preview is empty and
    // the size is the array length.
    for (String recipient : recipients) {
      HashMap<Long, FastTradeInboxEntry> userInbox = inbox.get(recipient);
      if (userInbox == null) {
        userInbox = new HashMap<Long, FastTradeInboxEntry>();
        inbox.put(recipient, userInbox);
      }
      FastTradeInboxEntry newEntry = new FastTradeInboxEntry(idGenerator.getNext(), subject,
          message, new Date(System.currentTimeMillis()), senderName, Sport.BASKETBALL, fdb.length,
          "", fdb);
      userInbox.put(new Long(newEntry.getRecipientId()), newEntry);
    }
    // This id is drawn after the entries are filed, so it never matches any entry id and cannot be
    // passed to getTrade.
    return idGenerator.getNext();
  }

  /**
   * Post a trade; this mock only returns a new id.
   */
  public long postTrade(String email, String senderName, String subject, String Message,
      byte[] fdb) throws FastTradeException, InvalidAccountException {
    if (!validateTradeUser(email, "secret")) {
      throw new FastTradeException(resourceBundle.getString("invalid.user"));
    }
    // Nothing is stored here; the call only consumes an id from the shared counter.
    return idGenerator.getNext();
  }

  /**
   * Get the status of a set of inboxes. This request is a query on the status and does not require
   * authorization on each inbox.
   */
  public Map<IFastTradeUser, Integer> getInboxStatus(List<IFastTradeUser> users)
      throws FastTradeException {
    // Every user in the list gets a key in the result, with 0 when no inbox exists for that email
    // yet.
    HashMap<IFastTradeUser, Integer> myInboxStats = new HashMap<IFastTradeUser, Integer>();
    for (IFastTradeUser user : users) {
      HashMap<Long, FastTradeInboxEntry> inboxContents = inbox.get(user.getEmail());
      if (inboxContents != null) {
        myInboxStats.put(user, new Integer(inboxContents.size()));
      } else {
        myInboxStats.put(user, new Integer(0));
      }
    }
    return myInboxStats;
  }

  /**
   * Get the contents of the user's inbox, or <code>null</code> if the user has no inbox.
   */
  public List<IFastTradeInboxEntry> getInboxContents(IFastTradeUser user)
      throws FastTradeException, InvalidAccountException {
    if (!validateTradeUser(user.getEmail(), user.getTradeSecret())) {
      throw new InvalidAccountException(user.getEmail());
    }
    // Returns null, not an empty list, when the user has never received a trade; otherwise a new
    // list of the entries in HashMap iteration order.
    LinkedList<IFastTradeInboxEntry> retVal = null;
    HashMap<Long, FastTradeInboxEntry> inboxContents = inbox.get(user.getEmail());
    if (inboxContents != null) {
      retVal = new LinkedList<IFastTradeInboxEntry>(inboxContents.values());
    }
    return retVal;
  }
}
