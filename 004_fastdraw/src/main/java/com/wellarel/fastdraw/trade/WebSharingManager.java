package com.wellarel.fastdraw.trade;

import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fasttrade.request.PostNewTradeRequest;
import com.wellarel.api.service.fasttrade.xml.PostNewTradeResponse;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.trade.FastTradeClientFactory;
import com.wellarel.commons.trade.FastTradeException;
import com.wellarel.commons.trade.InvalidAccountException;
import com.wellarel.commons.ui.ErrorMessageWindow;
import com.wellarel.commons.ui.HTMLLink;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.fastdraw.FastDrawController;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Singleton class that manages the posting of content to the web.
 */
public class WebSharingManager
{
    /** WebSharingManager is a singleton. */
    private static WebSharingManager instance = null;

    /**
     * Singleton access.
     *
     * @return reference.
     */
    public static WebSharingManager getInstance()
    {
        // Not synchronised; creation assumes calls come from one thread.
        if (instance == null)
            instance = new WebSharingManager();
        return instance;
    }

    /** preference key for the account used for web sharing. */
    public static final String WEB_SHARE_ACCOUNT = "webSharingAccount";

    /** preference key for always using the default account. */
    public static final String ALWAYS_USE_ACCOUNT = "alwaysUseAccount";

    /** current default account to use for sending. */
    private Account defaultAccount = null;
    private boolean alwaysUse = true;


    /**
     * Constructor.
     */
    private WebSharingManager()
    {
        DataTree prefs = FastTradeManager.getInstance().getPreferences();
        // Without preferences the default of always using the account is kept.
        if (prefs != null) 
           this.alwaysUse = prefs.getBoolean(ALWAYS_USE_ACCOUNT, true);
    }

    /**
     * Obtain current default account for posting to the web.
     *
     * @return default account this value may be null.
     */
    public Account getDefaultAccount()
    {
        // The cached account is only loaded from preferences once it is found; a missing value is
        // looked up again on each call.
        if (defaultAccount == null)
        {
            DataTree prefs = FastTradeManager.getInstance().getPreferences();
            if (prefs == null) return null;
            String account = prefs.getString(WEB_SHARE_ACCOUNT);
            if (account != null && account.length() > 0)
            {
                defaultAccount = FastTradeManager.getInstance().getAccount(account);
            }
        }
        return defaultAccount;
    }

    /**
     * Set the current account for posting to the web.
     *
     * @param defaultAccount new account.
     */
    public void setDefaultAccount(Account defaultAccount)
    {
        this.defaultAccount = defaultAccount;
        DataTree prefs = FastTradeManager.getInstance().getPreferences();
        if (prefs != null)
        {
            // Passing null clears the stored account as well as the cached one.
            if (defaultAccount == null)
            {
                prefs.remove(WEB_SHARE_ACCOUNT);
            }
            else
            {
                prefs.put(WEB_SHARE_ACCOUNT,defaultAccount.getTradeSecret());
            }
        }
    }

    public boolean isAlwaysUseAccount()
    {
        return this.alwaysUse;
    }
    
    public void setAlwaysUseAccount(boolean alwaysUse)
    {
        this.alwaysUse = alwaysUse;
        DataTree prefs = FastTradeManager.getInstance().getPreferences();
        if (prefs != null)
        {
            prefs.put(ALWAYS_USE_ACCOUNT,alwaysUse);
        }
    }

    /**
     * Select the appropriate account for posting for the web.
     *
     * @param parent Parent frame for dialogs.
     * @return Account selected.
     */
    public Account selectAccount(Frame parent)
    {
        Account account = getDefaultAccount();

        // If there is no default account, or the user wants to change the default account,
        // then ask user which account to use for sharing.
        if (account == null || !isAlwaysUseAccount())
        {
            Vector<Account> accounts = FastTradeManager.getInstance().getAccounts();
            if (accounts.size() == 0)
            {
                JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                    new HTMLLink(TradeStrings.getString("validated.email.address.required")),
                                TradeStrings.getString("fasttrade"), JOptionPane.INFORMATION_MESSAGE);
                return null;
            }

            // With several accounts the setup dialog picks one and is expected to store it as the
            // default; the result is null when nothing was chosen.
            if (accounts.size() > 1)
            {
                new WebSharingSetupDialog(parent);
                account = getDefaultAccount();
            }
            else
            {
                // With a single account it is used and saved without asking.
                account = accounts.get(0);
                setDefaultAccount(account);
            }
        }
        return account;
    }

    /**
     * Publish a playbook to the web.
     *
     * @param parent Window performing the posting.
     * @param publication What is to be published.
     */
    public void publish(final Frame parent,final WebPublication publication)
    {
        final Account withAccount = selectAccount(parent);
        // A null account means the user has no validated account or chose none; nothing is posted.
        if (withAccount == null) return;

        // Upload and browser launch run off the event thread; error windows are sent back to it
        // with invokeLater.
        FastDrawController.currentBackgrounder().submit(new Runnable()
        {
            public void run()
            {
                try
                {
                    DataFormat sendFormatAs = DataFormat.BINARY;

                    final byte[] data = publication.getFdb();

                    PostNewTradeRequest request = new PostNewTradeRequest(
                        withAccount.getEmail(),
                        withAccount.getName(),
                        publication.getSubject(),
                        "",
                        Locale.getDefault().toString(),
                        sendFormatAs, data);

                    PostNewTradeResponse response =
                        FastTradeClientFactory.getFastTradeClient().postNewTrade(request);

                    String url = String.format(
                       "%s/myContent/createContentPage.jsp?contentType=FastDraw&contentId=%s&providerEmail=%s",
                       getContentServer(),
                       response.getTradeId(),
                       HTTPUtils.urlEncode(withAccount.getEmail()));

                    BrowserLauncher.openURL(url);
                }
                catch (InvalidAccountException e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            ErrorMessageWindow error = new ErrorMessageWindow(
                                FastDrawController.getUI().getFrame(),
                                TradeStrings.getString("webSharing"),
                                TradeStrings.getString("unable.to.share.unvalidated.account"));
                        }
                    });
                }
                catch (FastTradeException e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            ErrorMessageWindow error = new ErrorMessageWindow(
                                FastDrawController.getUI().getFrame(),
                                TradeStrings.getString("webSharing"),
                                MessageFormat.format(
                                    TradeStrings.getString("unable.to.share.no.connection"),
                                publication.getSubject(),e.getMessage()));
                        }
                    });
                }
                catch (Exception e)
                {
                    // Other failures are only printed, so the user sees no message for them.
                    e.printStackTrace();
                }
            }
        },TradeStrings.getString("webSharing"),
           MessageFormat.format(TradeStrings.getString("publishing.0"),publication.getSubject()));
    }

    /**
     * Launch to my content for current account.
     */
    public void gotoMyContent()
    {
        String url = String.format("%s/myContent", getContentServer());
        BrowserLauncher.openURL(url);
    }

    /**
     * Retrieve url of content server.
     *
     * @return base url of server.
     */
    private String getContentServer()
    {
        return ApiClientFactory.getInstance().getContentServer();
    }
}
