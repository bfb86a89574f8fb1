/*
 * Talks to a trade-exchange server over HTTP: it downloads a trade, uploads trade byte payloads
 * either to listed recipients or as a posting, and reads inbox message counts and inbox entries as
 * XML. All requests go through one SigningHttpConnector built in the constructor, and each URL
 * starts with the LicenseManager server name. The server answers with a number, XML, or a bare
 * text marker such as "ERROR" or "INVALID". The methods turn "INVALID" into
 * InvalidAccountException, and turn other failures into FastTradeException with a localized
 * message, usually after reporting the cause through UnhandledExceptionHandler. Static helpers
 * encrypt a trade id together with extra text into a string with jasypt's BasicTextEncryptor, and
 * recover the id again.
 */
package com.wellarel.commons.trade;

import com.wellarel.api.webapi.SignatureConfig;
import com.wellarel.api.webapi.SigningHttpConnector;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.http.SmartStreamResponseHandler;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.trade.xml.InboxStatus;
import com.wellarel.commons.trade.xml.InboxStatusCollection;
import com.wellarel.commons.trade.xml.TradeInbox;
import com.wellarel.commons.trade.xml.TradeInboxEntry;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.jasypt.util.text.BasicTextEncryptor;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FastTradeClient implements IFastTradeClient {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.trade.Trade");

	/**
	 * Built once in the constructor and shared by every request this client makes.
	 */
	private SigningHttpConnector connector;
	
	public FastTradeClient(SignatureConfig sigInfo) {
		connector = createConnector(sigInfo);
	}
	
	/**
	 * Subclasses may override this to supply another connector; it is called from the constructor,
	 * so an override runs before the subclass's own fields are initialized.
	 */
	protected SigningHttpConnector createConnector(SignatureConfig sigInfo) {
		return new SigningHttpConnector(sigInfo);
	}
	/**
	 * Both query values are URL-encoded. ClientProtocolException is a subclass of IOException and
	 * must be caught before it; both map to the same download-failure message, while anything else
	 * maps to the unknown-error message.
	 */
	public byte[] getTrade(String email, long recipientId) throws FastTradeException {
		String url = String.format("%sgetFastTrade?email=%s&recipientId=%s", LicenseManager.getInstance().getServerName(), HTTPUtils.urlEncode(email), HTTPUtils.urlEncode(recipientId));
		try {
			return connector.get(url, new SmartStreamResponseHandler(true));
		} catch (ClientProtocolException cpe) {
			new UnhandledExceptionHandler().uncaughtException(cpe);
			throw new FastTradeException(resourceBundle.getString("could.not.download.fasttrade"));
		} catch (IOException ioe) {
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(resourceBundle.getString("could.not.download.fasttrade"));
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
			throw new FastTradeException(resourceBundle.getString("an.unknown.error.occurred"));
		}
	}

	@Override
	public long sendTradeToFastPlan(String email, String senderName, String tradeSecret, String fastPlanTradeEmail, String subject, String Message, Sport sport, byte[] fdb) throws FastTradeException, InvalidAccountException {
		List<String> recipientList = new ArrayList<String>();
		// Wraps the single address in a one-element list and delegates to sendTrade with the same
		// sender, subject, message and payload.
		recipientList.add(String.format(fastPlanTradeEmail));

		return sendTrade(email, senderName, recipientList, subject, Message, fdb);

	}

	@Override
	public long sendTrade(String email, String senderName, List<String> recipientList, String subject, String Message, byte[] fdb) throws FastTradeException, InvalidAccountException {
		try {
			StringBuffer recipients = new StringBuffer();
			for (String recipient : recipientList) {
				if (recipient.indexOf("<") > 0) {
					recipient = recipient.substring(recipient.indexOf("<")+1, recipient.indexOf(">"));
				}
				recipients.append(recipient);
				recipients.append(" ");
			}
			// size carries the payload length in bytes, and locale carries the JVM default locale,
			// such as "en_US".
			String url = String.format("%stradeSendNewTrade.jsp?email=%s&sender=%s&recipients=%s&subject=%s&message=%s&size=%s&locale=%s", LicenseManager.getInstance().getServerName(), HTTPUtils.urlEncode(email), HTTPUtils.urlEncode(senderName), HTTPUtils.urlEncode(recipients.toString()), HTTPUtils.urlEncode(subject), HTTPUtils.urlEncode(Message), HTTPUtils.urlEncode(Integer.toString(fdb.length)), HTTPUtils.urlEncode(Locale.getDefault().toString()));
			
			HttpEntity entity = new ByteArrayEntity(fdb, ContentType.APPLICATION_OCTET_STREAM);
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			
			// The reply is either "INVALID", which rejects the sender account, or the new trade's
			// numeric id; any other text fails Long.parseLong and is reported as a failed send.
			String ret = connector.post(post);

			if ("INVALID".equals(ret)) {
				throw new InvalidAccountException(email);
			}

			return Long.parseLong(ret);
		} catch (NumberFormatException nfe) {
			new UnhandledExceptionHandler().uncaughtException(nfe);
			throw new FastTradeException(resourceBundle.getString("unable.to.send.message.to.server"));
		} catch (MalformedURLException mue) {
			new UnhandledExceptionHandler().uncaughtException(mue);
			throw new FastTradeException(resourceBundle.getString("unknown.problem.occurred"));
		} catch (ProtocolException pe) {
			new UnhandledExceptionHandler().uncaughtException(pe);
			throw new FastTradeException(resourceBundle.getString("could.not.connect.to.server.protocol"));
		} catch (IOException ioe) {
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(resourceBundle.getString("could.not.connect.to.server1"));
		}
	}
	
	@Override
	public long postTrade(String email, String senderName, String subject, String Message, byte[] fdb) throws FastTradeException, InvalidAccountException {
		try {
			String url = String.format("%stradePostNewTrade.jsp?email=%s&sender=%s&subject=%s&message=%s&size=%s&locale=%s", LicenseManager.getInstance().getServerName(), HTTPUtils.urlEncode(email), HTTPUtils.urlEncode(senderName), HTTPUtils.urlEncode(subject), HTTPUtils.urlEncode(Message), HTTPUtils.urlEncode(Integer.toString(fdb.length)), HTTPUtils.urlEncode(Locale.getDefault().toString()));
			
			HttpEntity entity = new ByteArrayEntity(fdb, ContentType.APPLICATION_OCTET_STREAM);
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			
			String ret = connector.post(post);

			if ("INVALID".equals(ret)) {
				throw new InvalidAccountException(email);
			}

			return Long.parseLong(ret);
		} catch (NumberFormatException nfe) {
			new UnhandledExceptionHandler().uncaughtException(nfe);
			throw new FastTradeException(resourceBundle.getString("unable.to.send.message.to.server"));
		} catch (MalformedURLException mue) {
			new UnhandledExceptionHandler().uncaughtException(mue);
			throw new FastTradeException(resourceBundle.getString("unknown.problem.occurred"));
		} catch (ProtocolException pe) {
			new UnhandledExceptionHandler().uncaughtException(pe);
			throw new FastTradeException(resourceBundle.getString("could.not.connect.to.server.protocol"));
		} catch (IOException ioe) {
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(resourceBundle.getString("could.not.connect.to.server1"));
		}
	}

	@Override
	public Map<IFastTradeUser, Integer> getInboxStatus(List<IFastTradeUser> users) throws FastTradeException {
		Map<IFastTradeUser, Integer> retVal = new HashMap<IFastTradeUser, Integer>();
		try {
			// Fetches statuses for all accounts in one request, with no user parameters, then
			// matches them to the given users by exact email.
			String xml = connector.get(String.format("%stradeGetInboxStatus.jsp", LicenseManager.getInstance().getServerName()).trim());
					
			if (xml.trim().equals("ERROR")) {
				throw new FastTradeException(resourceBundle.getString("an.error.occurred.checking.fasttrade.status"));
			}
			
			Serializer serializer = new Persister();
			InboxStatusCollection inbox = serializer.read(InboxStatusCollection.class, xml);
			
			// Only the first user with a matching email gets the count, because of the break.
			// Users the reply does not mention are left out of the map instead of being given
			// zero.
			for (InboxStatus status : inbox.getInboxStatus()) {
				for (IFastTradeUser user : users) {
					if (user.getEmail().equals(status.getEmail())) {
						retVal.put(user, status.getMessageCount());
						break;
					}
				}
			}
			
			return retVal;
		} catch (IOException ioe) {
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(resourceBundle.getString("could.not.connect.to.server"));
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
			throw new FastTradeException(resourceBundle.getString("an.unknown.error.occurred"));
		}
	}
	
	@Override
	public List<IFastTradeInboxEntry> getInboxContents(IFastTradeUser user) throws FastTradeException, InvalidAccountException {
		LinkedList<IFastTradeInboxEntry> retVal = new LinkedList<IFastTradeInboxEntry>();
		try {
			String xml = connector.get(String.format("%stradeGetInboxEntries.jsp?email=%s&index=%s", LicenseManager.getInstance().getServerName(), HTTPUtils.urlEncode(user.getEmail()), HTTPUtils.urlEncode(user.getMaxId())).trim());
			
			if (xml.trim().equals("ERROR")) {
				throw new FastTradeException(MessageFormat.format(resourceBundle.getString("an.error.occurred.trying.to.retrieve.the.inbox.for.0"), user.getEmail()));
			} else if (xml.trim().equals("INVALID")) {
				throw new InvalidAccountException(user.getEmail());
			}
			
			TradeInbox inbox = null;
			// A reply that fails to parse as a TradeInbox becomes a per-user read error. It is
			// thrown directly, without being reported to UnhandledExceptionHandler.
			try {
				Serializer serializer = new Persister();
				inbox = serializer.read(TradeInbox.class, xml);
			} catch (Exception e) {
				throw new FastTradeException(MessageFormat.format(resourceBundle.getString("an.error.occurred.trying.to.read.the.inbox.for.0"), user.getEmail()));
			}
			
			List<TradeInboxEntry> entries = inbox.getInboxEntries();
			
			// An inbox with no entry list yields an empty result rather than null.
			if (entries != null) {
				for (TradeInboxEntry entry : entries) {
					retVal.add(entry);
				}
			}
			
			return retVal;
		} catch (IOException ioe) {
			new UnhandledExceptionHandler().uncaughtException(ioe);
			throw new FastTradeException(resourceBundle.getString("could.not.connect.to.server1"));
		}
	}
	
	/**
	 * Both helpers read this field each time they are called, so changing it stops ids encoded
	 * earlier from decoding.
	 */
	static public String password = "TRADE_ID_PASSWORD";

	/**
	 * Encrypts "id:aux", so id 42 with "abc" encrypts "42:abc". Returns null, after printing the
	 * stack trace, if encryption fails.
	 */
	static public String encodeTradeId(long tradeId, String auxText) {
		String result = null;
		try {
			BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
			textEncryptor.setPassword(password);
			result = textEncryptor.encrypt(String.format("%s:%s", tradeId, auxText));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Takes the text before the first ':' of the decrypted string, so "42:abc" gives 42. Bad
	 * input, a different password, or a non-numeric prefix all return null after printing the
	 * stack trace.
	 */
	static public Long decodeTradeId(String encodedId) {
		Long tradeId = null;
		try {
			BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
			textEncryptor.setPassword(password);
			String decodedString = textEncryptor.decrypt(encodedId);
			tradeId = Long.parseLong(decodedString.split(":")[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tradeId;
	}

}
