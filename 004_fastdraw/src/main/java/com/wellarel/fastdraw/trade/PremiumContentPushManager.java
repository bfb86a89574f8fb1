/*
 * Publishes a list of plays as premium content, one play at a time, inside a background task.
 * publish first has the user pick an account and requires a flexfield labelled "Status". For each
 * play it then serializes a one-play project, posts it as a new trade, and registers that trade id
 * with the content API. A failure for one play is recorded as a message and the loop moves on to
 * the next play. When the loop ends, the views are refreshed on the Swing event thread and a
 * modeless dialog lists the results, offering to open the content management page.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.api.content.ContentAPIClient;
import com.wellarel.api.content.ContentDefines;
import com.wellarel.api.identity.IdentityServerClient;
import com.wellarel.api.identity.xml.UserDetails;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.Status;
import com.wellarel.api.service.StatusResponse;
import com.wellarel.api.service.fasttrade.request.PostNewTradeRequest;
import com.wellarel.api.service.fasttrade.xml.PostNewTradeResponse;
import com.wellarel.commons.trade.FastTradeClientFactory;
import com.wellarel.commons.trade.FastTradeException;
import com.wellarel.commons.trade.InvalidAccountException;
import com.wellarel.commons.ui.ErrorMessageWindow;
import com.wellarel.commons.ui.StatusMessageWindow;
import com.wellarel.commons.util.Backgrounder;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.ibm.icu.text.MessageFormat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class PremiumContentPushManager
{
	private static PremiumContentPushManager instance = null;

	public static final String FLEXFIELD_STATUS = "Status";
	public static final String STATUS_READY = "Ready";
	public static final String STATUS_POSTED = "Posted";

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static PremiumContentPushManager getInstance()
	{
		if (instance == null)
		{
			instance = new PremiumContentPushManager();
		}
		return instance;
	}

	/**
	 * Returns without doing anything when account selection yields null or the project has no
	 * "Status" flexfield. Otherwise the loop runs through the current backgrounder, with a status
	 * window showing the title and actionMessage.
	 */
	public void publish(final Frame parent, List<Play> plays, Project project)
	{
		final String title = "Push Premium Content";
		final String actionMessage = String.format("<html>Pushing Premium Content: %d plays.<br>Please wait...", plays.size());

		final Account account = WebSharingManager.getInstance().selectAccount(parent);
		if (account == null)
		{
			return;
		}

		final ArrayList<FlexField> flexfields = project.flexfields;

		/*
		 * Validate that the FlexField (eg. "Status" exists)
		 */
		FlexField preSelect = getFlexField(PremiumContentPushManager.FLEXFIELD_STATUS, flexfields);
		// The label must match exactly, with case counted, while the status value itself is later
		// compared to "Ready" ignoring case.
		if (preSelect == null)
		{
			String message = String.format("<html>You must create a \"%s\" flexfield first.<br><br>Only if status is \"%s\" will the play be published.<br>If successful, status will updated to \"%s\".", FLEXFIELD_STATUS, STATUS_READY, STATUS_POSTED);
			JOptionPane.showMessageDialog(parent, message);
			return;
		}

		final FlexField statusFlexField = preSelect;

		final List<Play> playList = plays;

		FastDrawController.currentBackgrounder().submit(new Backgrounder.MessageUpdateRunnable()
		{
			public void run(StatusMessageWindow messageWindow)
			{
				String subject = null;

				List<String> errorList = new ArrayList<String>();

				int playCount = 0;

				try
				{
					// A single list is reused, and it is cleared on each pass so that every
					// playbook wraps exactly one play.
					List<Play> tempPlayList = new ArrayList<Play>();

					for (Play play : playList)
					{
						playCount++;
						tempPlayList.clear();
						tempPlayList.add(play);

						final Playbook playbook = Playbook.wrap(Project.getCurrent(), tempPlayList, MessageFormat.format(TradeStrings.getString("defaultPublishPlaybookTitle"), play.getName(), tempPlayList.size()));
						subject = playbook.getTitle();

						// The play is copied into a fresh empty project for the same sport, so
						// only this play's playbook is written into the byte array sent to the
						// server.
						final Project packedProject = Project.createEmptyProjectForSport(Project.getCurrent().getSport(), new TradeLicenseAdaptor());
						final Playbook copy = Playbook.copy(playbook, Project.getCurrent(), packedProject, false);
						packedProject.addPlaybook(copy, false);

						final DataFormat sendFormatAs = DataFormat.BINARY;

						// For example, the third play of five shows "Publishing 3 of 5".
						String updateMessage = String.format("<html>Pushing Premium Content: Publishing %s of %s", playCount, playList.size());
						messageWindow.updateMessage(updateMessage);

						byte[] data;

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
						try
						{
							packedProject.write(dos);
							data = baos.toByteArray();
						}
						catch (IOException e)
						{
							// A serialization failure records that play as failed and skips all
							// server calls for it.
							errorList.add(createErrorMsg(play, e.getMessage()));
							continue;
						}

						String statusValue = getFlexFieldValue(FLEXFIELD_STATUS, flexfields, play);
						// A play whose Status value is missing, or anything other than "Ready" in
						// any case, gets an error entry rather than being skipped silently.
						if (statusValue != null && statusValue.equalsIgnoreCase(STATUS_READY))
						{
							/*
							 * . Find celebrity email, find UserDetails -- return if null
							 */
							String celebrityEmail = getFlexFieldValue("Celebrity", flexfields, play);
							IdentityServerClient idClient = ApiClientFactory.getInstance().getIdentityServerClient();
							UserDetails celebrityDetails = idClient.findUserDetails(celebrityEmail);
							if (celebrityDetails == null)
							{
								errorList.add(createErrorMsg(play, String.format("No UserDetails found from email. [%s]", celebrityEmail)));
								continue;
							}

							/*
							 * . ask FastTradeServerClient for a trade id -- check for error
							 */
							PostNewTradeRequest request = new PostNewTradeRequest(account.getEmail(), account.getName(), subject, "", Locale.getDefault().toString(), sendFormatAs, data);
							PostNewTradeResponse response = FastTradeClientFactory.getFastTradeClient().postNewTrade(request);

							// A null response, a missing status response and a non-OK status all
							// count as failure; the server's message is preferred, with a fixed
							// fallback text.
							if (response == null || response.getStatusResponse() == null || response.getStatusResponse().getStatus() != Status.OK)
							{
								String error = null;
								if (response != null && response.getStatusResponse() != null)
								{
									error = response.getStatusResponse().getMessage();
								}
								if (error == null)
									error = "Could not FastTrade.";
								errorList.add(createErrorMsg(play, error));
								continue;
							}

							/*
							 * . call ContentAPIClient.createPremiumContent -- check for error
							 */
							ContentAPIClient contentAPIClient = ApiClientFactory.getInstance().getContentAPIClient();
							long fastTradeId = response.getTradeId();
							String fastTraderEmail = account.getEmail();
							String providerId = celebrityDetails.getUserId();
							ContentDefines.ContentType contentType = ContentDefines.ContentType.Diagram;
							String playName = play.getName();
							String summary = play.getNotes();
							// The provider is the celebrity's user id, and the trade id comes from
							// the trade posted just above.
							StatusResponse statusResponse = contentAPIClient.createPremiumContent((int) fastTradeId, fastTraderEmail, providerId, contentType, playName, summary);

							if (statusResponse != null && statusResponse.getStatus() == Status.OK)
							{
								/*
								 * . Update FlexFields for the play -- if successful
								 */
								Play updateToReady = project.getPlayByUUID(play.getUUID());
								updateToReady.setField(STATUS_POSTED, statusFlexField.getSlot());
							}
							else
							{
								String error = "Server failed to publish.";
								// use the server's message instead, if there is one.
								if (statusResponse != null && statusResponse.getMessage() != null)
								{
									error = statusResponse.getMessage();
								}
								errorList.add(createErrorMsg(play, error));
							}
						}
						else
						{
							String error = String.format("%s is not %s.", FLEXFIELD_STATUS, STATUS_READY);
							errorList.add(createErrorMsg(play, error));
						}
					}

					// Every path through the loop adds at most one error per play, so errorList's
					// size equals the number of plays that failed.
					final JDialog resultDlg = createModelessResultsDialog(playList, errorList);

					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// Refreshing the editor and library makes any "Posted" statuses
							// visible before the results dialog appears.
							FastDrawController.currentPlayEditor().updateFlexFields();
							FastDrawController.currentPlayLibrary().updateView();
							resultDlg.setVisible(true);
						}
					});
				}
				catch (InvalidAccountException e)
				{
					// An invalid account aborts the remaining plays, and no results dialog is
					// shown.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							new ErrorMessageWindow(FastDrawController.getUI().getFrame(), TradeStrings.getString("webSharing"),
									TradeStrings.getString("unable.to.share.unvalidated.account"));
						}
					});
				}
				catch (FastTradeException e)
				{
					// subject holds the title of the last playbook built, or null if the exception
					// came before the first play was wrapped.
					final String finalSubject = subject;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							new ErrorMessageWindow(FastDrawController.getUI().getFrame(), TradeStrings.getString("webSharing"),
									java.text.MessageFormat.format(TradeStrings.getString("unable.to.share.no.connection"), finalSubject, e.getMessage()));
						}
					});
				}
				catch (Exception e)
				{
					// catch-all for any other failure
					e.printStackTrace();
				}
			}

			// For example, a play named "Sweep" with error "X" gives "Sweep : Error[X]".
			private String createErrorMsg(Play play, String error)
			{
				return String.format("%s : Error[%s]", play.getName(), error);
			}

			// Returns null when no flexfield has that label, and the caller treats null the same
			// as a non-Ready value.
			private String getFlexFieldValue(String name, ArrayList<FlexField> flexFields, Play play)
			{
				FlexField flexField = getFlexField(name, flexFields);
				return flexField != null ? play.getField(flexField.getSlot()) : null;
			}
		}, title, actionMessage);
	}

	/**
	 * Linear scan that returns the first flexfield whose label equals name exactly, or null if
	 * none does; with duplicate labels, the earliest one wins.
	 */
	private FlexField getFlexField(String name, ArrayList<FlexField> flexFields)
	{
		for (FlexField flexField : flexFields)
		{
			if (name.compareTo(flexField.getLabel()) == 0)
			{
				return flexField;
			}
		}
		return null;
	}

	/**
	 * The dialog is built but not shown here; the caller makes it visible on the event thread.
	 */
	private JDialog createModelessResultsDialog(List<Play> plays, List<String> errorList)
	{
		final JDialog jDialog = new JDialog(FastDrawController.getUI().getFrame(), "Push Premium Content");

		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		String resultMsg;
		if (errorList.isEmpty())
		{
			resultMsg = String.format("<html>Success: Total plays published: %d<br>Press OK to go to the premium content management web page.", plays.size());
		}
		else
		{
			// Equal counts mean every play failed. Otherwise the success count is derived: for
			// example, 5 plays with 2 errors gives "3 out of 5".
			if (plays.size() == errorList.size())
			{
				resultMsg = String.format("ERROR: Nothing published.");
			}
			else
			{
				resultMsg = String.format("ERROR: Total plays published: %d out of %d", plays.size() - errorList.size(), plays.size());
			}
		}

		JLabel label = new JLabel(resultMsg);
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel.add(label);

		if (!errorList.isEmpty())
		{
			List<String> errors = new ArrayList<String>();
			int i = 0;
			for (String error : errorList)
			{
				// Errors are numbered from 1 in the order the plays were processed.
				errors.add(String.format("%d. %s", ++i, error));
			}
			JList jList = new JList(errors.toArray());
			JScrollPane scrollPane = new JScrollPane(jList);
			scrollPane.setPreferredSize(new Dimension(500, 200));
			panel.add(scrollPane);
		}

		// The option pane becomes the dialog's content, and button presses reach the listener
		// below through VALUE_PROPERTY changes.
		final JOptionPane optPane = new JOptionPane(panel, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		optPane.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				if (e.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))
				{
					switch ((Integer) e.getNewValue())
					{
						// OK opens the premium content listing page on the content server.
						case JOptionPane.OK_OPTION:
							String url = String.format("%s/myContent/premiumContentListing.jsp", ApiClientFactory.getInstance().getContentServer());
							BrowserLauncher.openURL(url);
							break;
						case JOptionPane.CANCEL_OPTION:
						default:
							break;
					}
					// Whichever button is chosen, the dialog is disposed after it is handled.
					jDialog.dispose();
				}
			}
		});
		jDialog.setContentPane(optPane);

		jDialog.pack();
		// A null reference centres the dialog on the screen.
		jDialog.setLocationRelativeTo(null);

		return jDialog;
	}
}
