package com.wellarel.fastdraw.trade;

import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fasttrade.request.SendNewTradeRequest;
import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.trade.FastTradeClientFactory;
import com.wellarel.commons.trade.FastTradeException;
import com.wellarel.commons.trade.InvalidAccountException;
import com.wellarel.commons.ui.ErrorMessageWindow;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * FastTrade interface. Loads and modifies the FastTrade data file.
 */
@Singleton
public class FastTradeManager {

	/** Data file */
	@SuppressWarnings("static-access")
	private File tradeFile = new File(Project.getDefaultDataFolder(), "../FastTrade.datatree");

	/** Internal data file */
	private DataTree datatree;

	/** Last modified time of the trade file, to see if anyones hacking with it */
	private long timestamp;

	/** Count keeping file lock status */
	private int lockCount = 0;

	/** Standard account locations */
	public static final String ACCOUNTS = "accounts";

	/** Standard message locations */
	public static final String MESSAGES = "messages";

	/** Standard list locations */
	public static final String LISTS = "lists";

	/** Standard preference locations */
	public static final String PREFS = "prefs";

	/** Constructor */
	@Inject
	public FastTradeManager() {
		try {
			loadFastTradeFile();
		} catch (IOException e) {
			// A missing or unreadable file starts an empty tree holding only the accounts node.
			createNewFastTradeFile();
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
			createNewFastTradeFile();
		}
	}

	/** Returns the shared instance */
	public static FastTradeManager getInstance() {
		return Commons.getInstance(FastTradeManager.class);
	}

	// ---------------------------------------------------------------------------

	/** Load data from file */
	private void loadFastTradeFile() throws IOException {
		// The timestamp is taken before reading, so a write landing during the read shows up later
		// as a mismatch rather than being missed.
		timestamp = tradeFile.lastModified();
		datatree = DataTree.read(tradeFile);
	}

	/** Zero out the data */
	private void createNewFastTradeFile() {
		datatree = new DataTree();
		datatree.putDataTree(ACCOUNTS);
		// File.lastModified returns 0 for a missing file, so with no file on disk the first flush
		// does not warn.
		timestamp = 0;
	}

	/** Write data to file */
	public void flush() {
		// Tamper detection, warn user that he was hacking with it
		if (timestamp != tradeFile.lastModified())
			JOptionPane.showMessageDialog(Commons.getAppFrame(), TradeStrings.getString("the.fasttrade.mailbox.file.has.been.unexpectedly.modified"), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
		// Save it
		try {
			// The write goes ahead even after the modification warning, replacing the outside
			// changes.
			datatree.write(tradeFile);
			// Record our own write's time so the next check does not treat it as an outside
			// change.
			timestamp = tradeFile.lastModified();
		} catch (IOException e) { e.printStackTrace(); } // Fail silently
	}

	/** Used if there have been possible accesses to the file since the last one */
	private boolean syncData() {
		// While locked, the in-memory tree is kept as is, so edits made under the lock are not
		// overwritten by a reload before flush writes them.
		if (!isLocked() && timestamp != tradeFile.lastModified())
			try {
				loadFastTradeFile();
			} catch (IOException e) {
				return false;
			}
		return true;
	}

	// ---------------------------------------------------------------------------
	//	File locking
	// ---------------------------------------------------------------------------

	/** Reserve a lock on the FastTrade file for this process. */
	public synchronized boolean lock() {
		// Only the outermost lock takes the OS file lock and reloads from disk; nested lock calls
		// just raise the count.
		if (lockCount == 0) {
			try {
				// Try to acquire the lock
				if (!FileUtil.lockFile(tradeFile))
					return false;
			} catch (IOException e) { return false; } // If there is an exception, the lock process failed
			// If reloading fails, release the file lock again so a false return never leaves the
			// file held.
			if (!syncData()) {
				FileUtil.unlockFile(tradeFile);
				return false;
			}
		}
		lockCount++;
		return true;
	}

	/** Upon successful acquisition (return true), this must be called to release locks */
	public synchronized boolean unlock() {
		if (lockCount <= 0)
			throw new IllegalStateException("FastTrade: unlock() call without matching lock() call");
		// Only the call that brings the count back to zero writes the data and releases the file
		// lock.
		if (--lockCount == 0) {
			flush();
			// Release the lock
			return FileUtil.unlockFile(tradeFile);
		}
		return true;
	}

	public synchronized boolean isLocked() {
		return lockCount > 0;
	}

	/** Acquire a file lock */
	public synchronized boolean getLockWithOverride(Frame owner) {
		if (!lock()) {
			// Ask the user if they want to override the current lock
			int ans = JOptionPane.showOptionDialog(owner, TradeStrings.getString("the.fasttrade.data.file.appears.to.be.in.use"), TradeStrings.getString("fasttrade"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
					new String[] {TradeStrings.getString("cancel"), TradeStrings.getString("override.file.lock")}, TradeStrings.getString("cancel"));
			// Index 1 is the second option, "override", in the order of the options array.
			if (ans == 1) {
				// User has selected to override the lock
				if (FileUtil.unlockFile(tradeFile) && lock())
					return true;
				// Weird - probably a permissions issue if this happens
				JOptionPane.showMessageDialog(owner, TradeStrings.getString("couldn.t.access.fasttrade.data.file"), TradeStrings.getString("fasttrade"), JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		return true;
	}

	/** Get user preferences */
	public DataTree getPreferences() {
		if (!syncData())
			return null;
		return datatree.putDataTree(PREFS);
	}

	// ---------------------------------------------------------------------------
	// Account management
	// ---------------------------------------------------------------------------

	public Account addAccount(String name, String email) {
		if (name == null || email == null)
			return null;
		String id = UUID.randomUUID().toString();
		// The random UUID is both the node name and the trade secret, which is why getAccount(id)
		// finds the new node.
		DataTree account = datatree.putDataTree(ACCOUNTS).putDataTree(id);
		synchronized(account) {
			account.put("name", name);
			account.put("email", email);
			account.put("tradesecret", id);
		}
		return getAccount(id);
	}

	public void removeAccount(Account account, boolean permanent) {
		if (permanent)
			datatree.getDataTree(ACCOUNTS).removePermanently(account.getNodeName());
		else
			account.setHidden(true);
	}

	public Account getAccount(String secret) {
		if (!syncData())
			return null;
		if (datatree.putDataTree(ACCOUNTS).getDataTree(secret) != null)
			return new Account(datatree.putDataTree(ACCOUNTS).getDataTree(secret));
		return null;
	}

	public Account getAccountByEmail(String email) {
		if (!syncData())
			return null;
		// Children that are not trees are skipped, and accounts that fail to load, such as one
		// with no email, are ignored.
		for (Object o: datatree.putDataTree(ACCOUNTS)) {
			if (o instanceof DataTree) {
				try {
					Account account = new Account((DataTree) o);
					if (account.getEmail().equals(email))
						return account;
				} catch (Exception e) {
					// Ignore problem accounts
				}
			}
		}
		return null;
	}

	public Vector<Account> getAccounts() {
		Vector<Account> list = new Vector<Account>();
		if (syncData()) {
			boolean removeTrialAccountFromDataTree = false;
			// Load list of accounts
			for (Object o: datatree.getDataTree(ACCOUNTS)) {
				try {
					Account account = new Account((DataTree) o);
					if (account.isHidden())
						continue;

					// Is it the fasttrade trial account?
					if (License.getInstance().getProductLevelIncludeExpired() != ProductLevel.TRIAL) {
						// Outside a trial licence the trial account is hidden from the list and
						// marked for removal after the loop.
						if (account.getEmail().equalsIgnoreCase("trial.user@mail.example")) {
							removeTrialAccountFromDataTree = true;
							continue;
						}
					}

					list.add(account);
				} catch (Exception e) {
					// Ignore problem accounts
				}
			}

			// Add trial account to list if using trial
			if (License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL) {
				// Creates the trial account only once; later calls find it by its email.
				if (getAccountByEmail("trial.user@mail.example") == null) {
					// Add the fasttrade account to the datatree and list
					DataTree account = datatree.putDataTree(ACCOUNTS).putDataTree("TRIAL_SECRET_PLACEHOLDER");
					synchronized(account) {
						account.put("name", TradeStrings.getString("trial.user"));
						account.put("email", "trial.user@mail.example");
						account.put("tradesecret", "TRIAL_SECRET_PLACEHOLDER");
					}
					// Re-reads the account just written, so the list holds the same kind of
					// Account object as the loop adds.
					list.add(getAccountByEmail("trial.user@mail.example"));
				}
			} else {
				// Force removal of fasttrade trial account
				if (removeTrialAccountFromDataTree) {
					Account trialAccount = getAccountByEmail("trial.user@mail.example");
					if (trialAccount != null) {
						// Removal is permanent, so the trial account is gone from the file at the
						// next flush.
						datatree.getDataTree(ACCOUNTS).removePermanently(trialAccount.getNodeName());
					}
				}
			}
		}
		return list;
	}

	// ---------------------------------------------------------------------------
	// List Management
	// ---------------------------------------------------------------------------

	public Vector<String> getListNames(boolean includeBlank) {
		Vector<String> list = new Vector<String>();
		// The blank entry comes first, before any stored list names.
		if (includeBlank)
			list.add("");
		if (syncData()) {
			// Load list names
			for (Object o: datatree.putDataTree(LISTS))
				if (o instanceof Item)
					list.add(((Item) o).getName());
		}
		return list;
	}

	public String[] getList(String list) {
		return datatree.putDataTree(LISTS).getStringArray(list);
	}

	public void setList(String list, String[] contents) {
		// Lists may only be changed while this process holds the lock, so the change is written by
		// the matching unlock.
		if (!isLocked())
			throw new IllegalStateException("Data modification without lock");
		datatree.putDataTree(LISTS).put(list, contents);
	}

	// ---------------------------------------------------------------------------
	// Message Management
	// ---------------------------------------------------------------------------

	/**
	 * Stores the message under the sending account and sends it in the background.
	 * The lock held by the caller is released once sending has finished.
	 */
	public void sendTrade(final Message message, final Account from, final List<String> to) {
		// The caller must already hold the lock; it is released by the background task, not by
		// this method.
		if (!isLocked())
			throw new IllegalStateException("Data modification without lock");

		message.setStatus(Message.Status.SENDING);
		message.setAccount(from);
		message.setFrom(from.getName());
		String[] to2 = new String[to.size()];
		to2 = to.toArray(to2);
		message.setTo(to2);
		// Stores the message under the sending account before the send starts, so it is saved even
		// if sending fails.
		from.datatree.putDataTree(MESSAGES).putDataTree(message.datatree);

		// Issue send
		FastDrawController.currentBackgrounder().submit(new Runnable() {
			public void run() {
				try {
					DataFormat sendFormatAs = DataFormat.BINARY;
					byte[] data = message.getFdb();

					SendNewTradeRequest request = new SendNewTradeRequest(
							message.getAccount().getEmail(), message.getAccount().getName(), to,
							 message.getSubject(), message.getMessage(),
							Locale.getDefault().toString(),
							 sendFormatAs, data);
					if (message.isPublishToWeb())
						request.setPublishToWeb(true);

					FastTradeClientFactory.getFastTradeClient().sendNewTrade(
						request);

					// The status becomes SENT only after the client call returns; on an error it
					// stays SENDING.
					message.setStatus(Message.Status.SENT);
				} catch (InvalidAccountException e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							new ErrorMessageWindow(FastDrawController.getUI().getFrame(),
									TradeStrings.getString("fasttrade"),
									TradeStrings.getString("fasttrade.not.sent.b.br.br.you.have.not.yet.validated.your.email.address"));
						}
					});
				} catch (FastTradeException e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							new ErrorMessageWindow(FastDrawController.getUI().getFrame(),
									TradeStrings.getString("fasttrade"),
									MessageFormat.format(TradeStrings.getString("unable.to.send.trade.0.1.br.br.please.ensure.you.are.connected"), message.getSubject(), e.getMessage()));
						}
					});
				} finally {
					// Runs whatever the outcome, so the lock the caller took before sendTrade is
					// always released here, on the background thread; the caller must not unlock
					// it again itself.
					unlock();
				}
			}
		}, TradeStrings.getString("fasttrade"), MessageFormat.format(TradeStrings.getString("sending.trade.0"), message.getSubject()));
	}

	/** Limit the rate of sending */
	public boolean isOkToSend() {

		// Holders of the MassTrader feature skip the rate limit and the data sync entirely.
		if (License.getInstance().getFeature("MassTrader") != null)
			return true;

		if (!syncData())
			return false;

		int thisDay = 0;
		int thisMonth = 0;

		long now = System.currentTimeMillis();
		// Milliseconds per day, 86,400,000; the month below is 30 of these, 2,592,000,000, which
		// only fits because day is a long.
		long day = 24*60*60*1000;
		long month = 30*day;
		for (Account account: getAccounts()) {
			for (Message msg: account.getMessages()) {
				// Counts every status at or after DRAFT in the enum's declared order, so
				// reordering Message.Status changes what is counted.
				if (msg.getStatus().ordinal() >= Message.Status.DRAFT.ordinal()) {
					if (now-msg.getDate().getTime() < day)
						thisDay++;
					if (now-msg.getDate().getTime() < month)
						thisMonth++;
				}
			}
		}

		// Sending is allowed below 10 counted messages in the last 24 hours and below 100 in the
		// last 30 days, so with 10 today the next send is refused.
		return thisDay<10 && thisMonth<100;
	}

}
