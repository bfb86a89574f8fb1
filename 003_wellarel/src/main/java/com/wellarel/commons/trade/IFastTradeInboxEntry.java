/*
 * Read-only view of one inbox trade's id, subject, message, date, author, sport and file size.
 */
package com.wellarel.commons.trade;

import com.wellarel.commons.dictionary.Sport;

import java.util.Date;

/**
 * One trade in an account's inbox.
 */
public interface IFastTradeInboxEntry {

	long getRecipientId();

	String getSubject();

	String getMessage();

	Date getMessageDate();

	String getAuthorName();

	Sport getSport();

	long getFileSize();
}
