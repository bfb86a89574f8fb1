/*
 * Wraps one account node of a data tree and reads and writes its settings straight through that
 * tree under the key constants, so a setter's change is seen by every wrapper of the same node.
 * Messages live in a subtree; getMessages wraps each of its child trees anew on every call, and
 * findMessage and getMessageCount scan that fresh list. Equality and hashing go by the node name
 * alone.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.trade.IFastTradeUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A FastTrade account, kept under "accounts/&lt;trade secret&gt;" in the FastTrade data tree with
 * its messages under "messages/&lt;uuid&gt;".
 */
public class Account implements IFastTradeUser {
    public final static String NAME = "name";
    public final static String EMAIL = "email";
    public final static String TRADESECRET = "tradesecret";
    public final static String HIDDEN = "hidden";
    public final static String LASTID = "lastId";
    public final static String MESSAGES = "messages";

    /**
     * The node this account reads and writes; every getter and setter goes through it and nothing
     * is cached here.
     */
    DataTree datatree;

    /**
     * @throws IllegalArgumentException when the node holds no email
     */
    public Account(DataTree datatree) {
        // Only the email entry is checked; name, trade secret and the other keys may be absent.
        if (datatree == null || datatree.getString(EMAIL) == null) {
            throw new IllegalArgumentException("Not a FastTrade account");
        }
        this.datatree = datatree;
    }

    public String getName() {
        return datatree.getString(NAME);
    }

    public String getEmail() {
        return datatree.getString(EMAIL);
    }

    public String getTradeSecret() {
        return datatree.getString(TRADESECRET);
    }

    public String getNodeName() {
        return datatree.getName();
    }

    public boolean isHidden() {
        return datatree.getBoolean(HIDDEN, false);
    }

    public void setHidden(boolean hidden) {
        datatree.put(HIDDEN, hidden);
    }

    /**
     * @return the highest inbox entry id already fetched
     */
    public long getLastId() {
        // A node without the entry reads as 0.
        return datatree.getLong(LASTID, 0L);
    }

    public void setLastId(long lastId) {
        datatree.put(LASTID, lastId);
    }

    public long getMaxId() {
        return getLastId();
    }

    public List<Message> getMessages() {
        List<Message> messages = new ArrayList<Message>();
        // Entries of the messages subtree that are not child trees are skipped; each child tree
        // becomes a new Message tied back to this account.
        for (Object o : datatree.putDataTree(MESSAGES)) {
            if (o instanceof DataTree) {
                messages.add(new Message(this, (DataTree) o));
            }
        }
        return messages;
    }

    /**
     * @return the message fetched with this inbox entry id, or null
     */
    public Message findMessage(long recipientId) {
        for (Message message : getMessages()) {
            Long id = message.getRecipientId();
            // Messages with no recipient id never match; the first match in subtree order is
            // returned.
            if (id != null && id.longValue() == recipientId) {
                return message;
            }
        }
        return null;
    }

    /**
     * @param includeHidden true to count hidden (deleted from view) messages too
     */
    public int getMessageCount(Message.Status status, boolean includeHidden) {
        int count = 0;
        for (Message message : getMessages()) {
            // E.g. two messages of the given status, one of them hidden: with includeHidden false
            // the count is 1, with true it is 2.
            if (message.getStatus() == status && (includeHidden || !message.isHidden())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean equals(Object o) {
        // Separately built wrappers of one node compare equal; hashCode uses the same name so the
        // two stay consistent.
        return o instanceof Account && getNodeName().equals(((Account) o).getNodeName());
    }

    @Override
    public int hashCode() {
        return getNodeName().hashCode();
    }

    @Override
    public String toString() {
        // A missing name shows as the text null.
        return getName() + " <" + getEmail() + ">";
    }
}
