package com.wellarel.fastdraw.trade;

import com.wellarel.api.identity.xml.UserContactDetails;
import com.wellarel.api.identity.xml.ValidateContactResponse;
import com.wellarel.api.license.client.ClientSupportAPI;
import com.wellarel.api.license.client.xml.AddEmailResponse;
import com.wellarel.api.service.fasttrade.request.GetInboxStatusRequest;
import com.wellarel.api.service.fasttrade.xml.GetInboxStatusResponse;
import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.trade.FastTradeClientFactory;
import com.wellarel.commons.trade.FastTradeException;
import com.wellarel.commons.trade.IFastTradeUser;
import com.wellarel.commons.ui.HTMLLink;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;

public class InboxMenuModel extends AbstractTableModel {

    private static List<Integer> serverUnread = new ArrayList<Integer>();
    private static List<Integer> unreadCount = new ArrayList<Integer>();
    private static Future<?> checking = null;
    private static Vector<Account> accounts = null;
    private static JMenu parentMenu = null;

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return accounts == null || accounts.size() == 0 ? 1 : 3;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        int rows = accounts == null ? 0 : accounts.size();
        return rows == 0 ? 1 : rows;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (accounts == null || accounts.size() == 0) {
            if (checking == null || checking.isDone())
                return TradeStrings.getString("validate.email1");
            else
                return TradeStrings.getString("validation.in.progress");
        }
        switch (columnIndex) {
        case 0:
            return FastTradeManager.getInstance().getAccounts().get(rowIndex).getName();
        case 1:
            return FastTradeManager.getInstance().getAccounts().get(rowIndex).getEmail();
        case 2:
            if (checking == null || !checking.isDone())
                return TradeStrings.getString("checking");
            else {
                Integer count = unreadCount.get(rowIndex);
                return MessageFormat.format(TradeStrings.getString("unread"), count.toString());
            }
        default:
            return "";
        }
    }

    public static void checkAccounts(final boolean checkServer, JMenu menu, final boolean openManagerIfUnread) {
        parentMenu = menu;
        parentMenu.setForeground(MetalLookAndFeel.getMenuForeground());
        // the check runs on the background executor, dialogs are shown on the
        // event thread
        checking = FastDrawController.currentBackgrounder().submit(new Runnable() {

            @Override
            public void run() {

                // insure we have local representation of any pending
                // validated accounts
                // and enabled accounts...
                Vector<Account> tempAccounts = FastTradeManager.getInstance().getAccounts();
                final LinkedList<Account> notValidated = new LinkedList<Account>();
                final LinkedList<UserContactDetails> toAdd = new LinkedList<UserContactDetails>();
                for (UserContactDetails contact : License.getInstance().getUser().getContacts()) {
                    if (contact.getType().equals("Email")) {
                        Account found = null;
                        for (Account account : tempAccounts) {
                            if (account.getEmail().equals(contact.getProperty("email"))) {
                                found = account;
                                break;
                            }
                        }
                        if (found == null) { // not yet recognised
                            if (contact.isValidated())
                                toAdd.add(contact);
                        } else {
                            if (contact.isValidated())
                                tempAccounts.remove(found);
                            else
                                notValidated.add(found);
                        }
                    }
                }
                if (tempAccounts.size() > 0) {
                    for (final Account remove : tempAccounts) {
                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    boolean keep = handleMissingAccount(remove, notValidated.contains(remove));
                                    if (!keep)
                                        FastTradeManager.getInstance().removeAccount(remove, false);
                                }
                            });
                        } catch (InterruptedException e) {
                            return;
                        } catch (InvocationTargetException e) {
                            new UnhandledExceptionHandler().uncaughtException(e);
                        }
                    }
                    if (!FastTradeManager.getInstance().isLocked())
                        FastTradeManager.getInstance().flush();
                }
                for (final UserContactDetails adding : toAdd) {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                String email = adding.getProperty("email");
                                Account recoverable = FastTradeManager.getInstance().getAccountByEmail(email);
                                String msg = TradeStrings
                                        .getString(recoverable != null ? "restored.email.address" : "added.email.address");
                                msg = MessageFormat.format(msg, email);
                                boolean bDisplayDialog = true;
                                if (recoverable != null)
                                    recoverable.setHidden(false);
                                else {
                                    String nickname = adding.getProperty("nickname");
                                    if (nickname == null)
                                        nickname = License.getInstance().getUser().getDisplayName();
                                    if (FastTradeManager.getInstance().addAccount(nickname, email) == null)
                                        bDisplayDialog = false;
                                }
                                if (bDisplayDialog)
                                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), msg,
                                            TradeStrings.getString("fasttrade"),
                                            JOptionPane.INFORMATION_MESSAGE);
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    } catch (InvocationTargetException e) {
                        new UnhandledExceptionHandler().uncaughtException(e);
                    }
                }
                accounts = FastTradeManager.getInstance().getAccounts();

                Map<IFastTradeUser, Integer> inboxStatus = null;
                if (checkServer && !accounts.isEmpty()) {
                    try {
                        GetInboxStatusResponse response = FastTradeClientFactory.getFastTradeClient()
                                .getInboxStatus(new GetInboxStatusRequest());
                        inboxStatus = response
                                .createInboxStatusMap(new ArrayList<IFastTradeUser>(accounts));
                    } catch (FastTradeException ex) {
                        // no server status; counts below use local data only
                    }
                }
                serverUnread.clear();
                unreadCount.clear();
                int totalUnread = 0;
                for (Account account : accounts) {
                    int count = 0;
                    if (inboxStatus != null) {
                        count = inboxStatus.get(account);
                        count -= account.getMessageCount(Message.Status.UNREAD, true);
                        count -= account.getMessageCount(Message.Status.READ, true);
                        count -= account.getMessageCount(Message.Status.ADDED, true);
                    }
                    serverUnread.add(count);
                    count += account.getMessageCount(Message.Status.UNREAD, false);
                    if (count < 0)
                        count = 0;
                    unreadCount.add(count);
                    totalUnread += count;
                }
                if (totalUnread > 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            parentMenu.setForeground(Color.red);
                            if (openManagerIfUnread) doWork();
                        }
                    });
                }
            }
        }, TradeStrings.getString("fasttrade"), TradeStrings.getString("checking.for.new.trades"));
    }

    private static boolean handleMissingAccount(final Account missing, boolean justValidate) {
        ClientSupportAPI clientApi = Commons.getInstance(ClientSupportAPI.class);

        String error;
        boolean retain = false;
        if (missing.getEmail().equals("trial.user@mail.example"))
            return false;
        if (justValidate) {
            int ans = JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), MessageFormat
                    .format(TradeStrings.getString("email.address.not.validated"), missing.getEmail()),
                    TradeStrings.getString("fasttrade"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (ans == JOptionPane.YES_OPTION) {
                try {
                    ValidateContactResponse validate = clientApi.validateEmail(missing.getEmail());
                    if (validate.getStatus() == 1) {
                        String code = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),
                                MessageFormat.format(TradeStrings.getString("validation.email.sent.enter.code"),
                                        missing.getEmail()),
                                TradeStrings.getString("fasttrade"), JOptionPane.INFORMATION_MESSAGE);
                        if (!StringUtils.isEmpty(code)) {
                            validate = clientApi.validateEmailConfirmation(missing.getEmail(),
                                    validate.getValidationSessionId(), code, null);
                            retain = validate.getStatus() == 0;
                        }
                    }
                    error = Integer.toString(validate.getStatus());
                } catch (IOException x) {
                    error = x.getMessage();
                }
                if (!retain) JOptionPane
                        .showMessageDialog(
                                FastDrawController.getUI().getFrame(), MessageFormat.format(TradeStrings
                                        .getString("validation.error"), missing.getEmail(), error));
            }
        } else {
            int ans = JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                    MessageFormat.format(TradeStrings.getString("email.address.not.present"), missing.getEmail()),
                    TradeStrings.getString("fasttrade"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (ans == JOptionPane.YES_OPTION) {
                error = TradeStrings.getString("validation.cancelled");
                try {
                    AddEmailResponse added = clientApi.addEmail(missing.getEmail());
                    if (added.getStatus() == 1) {
                        String code = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),
                                MessageFormat.format(TradeStrings.getString("validation.email.sent.enter.code"),
                                        missing.getEmail()),
                                TradeStrings.getString("fasttrade"), JOptionPane.INFORMATION_MESSAGE);
                        if (!StringUtils.isEmpty(code)) {
                            ValidateContactResponse validate = clientApi.validateEmailConfirmation(missing.getEmail(),
                                    added.getSessionId(), code, added.getSourceUserId());
                            retain = validate.getStatus() == 0;
                            error = Integer.toString(added.getStatus());
                        }
                    } else
                        error = Integer.toString(added.getStatus());
                } catch (IOException x) {
                    error = x.getMessage();
                }
                if (!retain) JOptionPane
                        .showMessageDialog(
                                FastDrawController.getUI().getFrame(), MessageFormat.format(TradeStrings
                                        .getString("validation.error"), missing.getEmail(), error));
            }
        }
        return retain;
    }

    public static void checkAccount(Account account, int newCount) {
        int i = accounts.indexOf(account);
        if (i != -1) {
            int unread = serverUnread.get(i) - newCount;
            // never let the pending server count go negative
            if (unread < 0) unread = 0;
            serverUnread.set(i, unread);
            unreadCount.set(i, account.getMessageCount(Message.Status.UNREAD, false) + serverUnread.get(i));
        }
    }

    public static boolean hasPending(Account account) {
        int i = accounts.indexOf(account);
        return (i != -1 && serverUnread.get(i) > 0);
    }

    public static ActionListener getInboxMenuItemAction() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (accounts == null || accounts.size() == 0) {
                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), new HTMLLink(
                            TradeStrings.getString("validated.email.address.required")),
                            TradeStrings.getString("fasttrade"), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    parentMenu.setForeground(MetalLookAndFeel.getMenuForeground());
                    new Inbox(FastDrawController.getUI().getFrame(), accounts.get(e.getID()).getTradeSecret());
                }
            }
        };
    }

    public static ActionListener getInboxMenuAction() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doWork();
            }
        };
    }

    public static void doWork() {
        if ((accounts == null || accounts.size() == 0)
                && License.getInstance().getProductLevel() != ProductLevel.TRIAL) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                    new HTMLLink(TradeStrings.getString("validated.email.address.required")),
                    TradeStrings.getString("fasttrade"),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            parentMenu.setForeground(MetalLookAndFeel.getMenuForeground());
            for (int i = 0; accounts != null && i < accounts.size(); i++) {
                if (i < unreadCount.size() && unreadCount.get(i) > 0) {
                    new Inbox(FastDrawController.getUI().getFrame(), accounts.get(i).getTradeSecret());
                    return;
                }
            }
            DataTree prefs = FastTradeManager.getInstance().getPreferences();
            String lastAccount = prefs.getString("lastAccount");
            if (lastAccount != null) {
                Account last = FastTradeManager.getInstance().getAccount(lastAccount);
                if (last != null) {
                    new Inbox(FastDrawController.getUI().getFrame(), lastAccount);
                    return;
                }
            }
            if (License.getInstance().getProductLevel() == ProductLevel.TRIAL) {
                new Inbox(FastDrawController.getUI().getFrame(), "fmt_trial_secret");
            } else
                new Inbox(FastDrawController.getUI().getFrame(), accounts.get(0).getTradeSecret());
        }
    }

}
