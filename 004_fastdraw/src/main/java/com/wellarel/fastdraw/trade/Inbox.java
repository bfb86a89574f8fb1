/*
 * Presents a modal dialog for browsing the trade messages of the managed accounts, fetching new
 * inbox entries from the trade service and importing the trades they carry into the library. The
 * account combo box and the tab strip decide which messages updateView copies into the messages
 * vector. The table model reads that vector row by row, and MessageComparator sorts it. Network
 * work runs on the controller's background executor, and results are handed back to the Swing
 * event thread with invokeLater or invokeAndWait before they touch components. The constructor
 * takes the manager's lock and restores layout preferences, and the close action saves them and
 * releases the lock.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fasttrade.request.GetFastTradeRequest;
import com.wellarel.api.service.fasttrade.request.GetInboxEntriesRequest;
import com.wellarel.api.service.fasttrade.xml.GetFastTradeResponse;
import com.wellarel.api.service.fasttrade.xml.GetInboxEntriesResponse;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.license.License;
import com.wellarel.commons.trade.FastTradeClientFactory;
import com.wellarel.commons.trade.FastTradeException;
import com.wellarel.commons.trade.IFastTradeInboxEntry;
import com.wellarel.commons.trade.InvalidAccountException;
import com.wellarel.commons.ui.ErrorMessageWindow;
import com.wellarel.commons.ui.JTabStrip;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class Inbox extends JDialog {

    /**
     * Keys under which the close action stores layout and selection state in the manager's
     * preferences tree. The constructor reads most of them back; LAST_ACCOUNT is written here but
     * not read by this class.
     */
    public static final String COLUMN_WIDTHS = "columnWidths";
    public static final String COLUMN_ORDER = "columnOrder";
    public static final String SORT_COLUMN = "sortColumn";
    public static final String SORT_ORDER = "sortOrder";
    public static final String DIVIDER_LOCATION = "dividerLocation";
    public static final String WINDOW = "window";
    public static final String LAST_ACCOUNT = "lastAccount";

    /**
     * Account whose messages are shown. Only updateView assigns it, copying it from the combo box;
     * refresh, the download tasks, the close action and the selection listener read it.
     */
    Account selectedAccount;

    /**
     * Rows currently shown, already filtered by tab and sorted. Table row n is element n here,
     * because the table is given no row sorter of its own.
     */
    Vector<Message> messages = new Vector<Message>();
    /**
     * Model index of the sort column, defaulting to the date column; a value of -1 makes
     * updateView skip sorting.
     */
    int sortColumn = 3;
    /**
     * 1 sorts ascending and -1 descending: the comparator multiplies each comparison by it, so the
     * default of -1 on column 3 lists the newest date first.
     */
    int sortOrder = -1;

    /**
     * Rebuilds the rows from the selected account. Tab 0 keeps visible messages with received
     * statuses, tab 1 keeps visible messages with sent statuses, and tab 2 keeps only hidden
     * messages of any status. It then sorts, tells the table to reload and reselects the
     * previously selected message, so a selection survives a resort or refresh.
     */
    public void updateView() {
        selectedAccount = (Account) emailAccounts.getSelectedItem();
        // Must be read before the vector is cleared, since getSelectedMessage indexes into it with
        // the table's selected row.
        Message selectedMessage = getSelectedMessage();

        messages.removeAllElements();
        for (Message m : selectedAccount.getMessages()) {
            switch (tabs.getSelectedIndex()) {
                case 0:
                    if (!Message.Status.RECEIVED_SET.contains(m.getStatus()) || m.isHidden()) {
                        continue;
                    }
                    break;
                case 1:
                    if (!Message.Status.SENT_SET.contains(m.getStatus()) || m.isHidden()) {
                        continue;
                    }
                    break;
                case 2:
                    if (!m.isHidden()) {
                        continue;
                    }
                    break;
            }
            messages.add(m);
        }
        // With sortColumn at -1 the rows keep the order getMessages returned them in.
        if (sortColumn != -1) {
            Collections.sort(messages, new MessageComparator());
        }
        messageTableModel.fireTableDataChanged();

        // indexOf gives -1 when the old message is filtered out by the new tab or account, and
        // then nothing is reselected.
        int selection = messages.indexOf(selectedMessage);
        if (selection != -1) {
            messageTable.changeSelection(selection, 0, false, false);
        }
    }

    /**
     * Fetches new inbox entries for the shown account on a background thread, merges them into the
     * account's messages, and then updates the view, menu model and cursor on the event thread.
     * Failures are reported in an error window. The cursor shows wait while the fetch runs.
     */
    public void refresh() {
        // Captured now, so the fetch and merge stay on this account even if the combo box changes
        // while the task runs.
        final Account account = selectedAccount;
        FastDrawController.currentBackgrounder().submit(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    }
                });
                try {
                    GetInboxEntriesResponse response;
                    // The request passes the account email together with the highest recipient id
                    // stored so far.
                    response = FastTradeClientFactory.getFastTradeClient().getInboxEntries(new GetInboxEntriesRequest(account.getEmail(), account.getLastId()));
                    final List<? extends IFastTradeInboxEntry> entries = response.getInboxEntries();
                    if (entries != null) {
                        for (IFastTradeInboxEntry entry : entries) {
                            // Entries already known are updated in place, and unknown ones become
                            // new messages marked UNREAD.
                            Message m = account.findMessage(entry.getRecipientId());
                            if (m == null) {
                                m = new Message(account);
                                m.setRecipientId(entry.getRecipientId());
                                m.setStatus(Message.Status.UNREAD);
                            }
                            m.setSubject(entry.getSubject());
                            m.setMessage(entry.getMessage());
                            m.setDate(entry.getMessageDate());
                            m.setFrom(entry.getAuthorName());
                            m.setSport(entry.getSport());
                            m.setFileSize(entry.getFileSize());
                            // Raises lastId to the highest positive recipient id seen, so the next
                            // request starts from there; for example, a last id of 40 and entries
                            // 41 and 43 leave it at 43.
                            if (m.getRecipientId() > 0) {
                                if (m.getRecipientId() > account.getLastId()) {
                                    account.setLastId(entry.getRecipientId());
                                }
                            }
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // If the dialog has been hidden by the time this runs, neither the
                                // view, the menu model nor the cursor is touched.
                                if (isVisible()) {
                                    // The table is redrawn only when the fetched account is still
                                    // the one shown, since updateView reads the combo box
                                    // selection.
                                    if (account.equals(selectedAccount)) {
                                        updateView();
                                    }
                                    // checkAccount receives the number of entries returned by this
                                    // fetch.
                                    InboxMenuModel.checkAccount(account, entries.size());
                                    setCursor(Cursor.getDefaultCursor());
                                }
                            }
                        });
                    }
                } catch (final InvalidAccountException e) {
                    // Each failure path shows its error window and restores the normal cursor on
                    // the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            new ErrorMessageWindow(
                                    FastDrawController.getUI().getFrame(),
                                    TradeStrings.getString("refresh.mailbox"),
                                    MessageFormat.format(TradeStrings.getString("could.not.access.fasttrade.mail"), account.getEmail())
                            );
                            setCursor(Cursor.getDefaultCursor());
                        }
                    });
                } catch (final FastTradeException e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            new ErrorMessageWindow(
                                    FastDrawController.getUI().getFrame(),
                                    TradeStrings.getString("refresh.mailbox"),
                                    MessageFormat.format(TradeStrings.getString("couldn.t.fetch.new.messages"), e.getMessage())
                            );
                            setCursor(Cursor.getDefaultCursor());
                        }
                    });
                }
            }
        }, TradeStrings.getString("fasttrade"), TradeStrings.getString("fetching.new.messages.from.fasttrade"));
    }

    /**
     * Returns the messages an action applies to. The result is empty when no row is selected, even
     * if rows are checked. When rows are checked, the user is asked whether to act on all of them.
     * Only the first choice returns them; Cancel or closing the dialog (result -1) gives an empty
     * list. With nothing checked, the result is just the selected message.
     */
    public final List<Message> getOperableMessageList(String title) {
        Message selectedMessage = getSelectedMessage();
        if (selectedMessage == null) {
            return new ArrayList<Message>();
        }
        List<Message> checkedMessages = getCheckedMessages();
        if (checkedMessages.size() > 0) {
            String[] choices = {
                TradeStrings.getString("all.checked.messages"),
                TradeStrings.getString("cancel")
            };
            int ret = JOptionPane.showOptionDialog(
                    FastDrawController.getUI().getFrame(),
                    TradeStrings.getString("do.this.operation.for.all.checked.messages"),
                    title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]
            );

            switch (ret) {
                case 0:
                    return checkedMessages;
                default:
                    return new ArrayList<Message>();
            }
        } else {
            return Arrays.asList(new Message[]{selectedMessage});
        }
    }

    /**
     * With no selection, getSelectedRow returns -1, so get throws; the exception is caught and
     * becomes null, so null means no usable row.
     */
    private Message getSelectedMessage() {
        try {
            return messages.get(messageTable.getSelectedRow());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "Checked" is the per-message flag toggled in column 1, which is separate from the table's
     * row selection.
     */
    private List<Message> getCheckedMessages() {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.isSelected()) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Six columns by model index: 0 status icon, 1 check box, 2 subject, 3 date, 4 sender or
     * recipients depending on the tab, and 5 sport. Only column 1 can be edited.
     */
    AbstractTableModel messageTableModel = new AbstractTableModel() {
        public int getColumnCount() {
            return 6;
        }

        public int getRowCount() {
            return messages.size();
        }

        // The column classes pick renderers: Status uses the StatusRenderer registered in the
        // constructor, and Boolean uses the table's default check box.
        public Class getColumnClass(int column) {
            switch (column) {
                case 0:
                    return Message.Status.class;
                case 1:
                    return Boolean.class;
                case 2:
                case 3:
                case 4:
                case 5:
                    return String.class;
                default:
                    return null;
            }
        }

        public String getColumnName(int column) {
            String name = null;
            switch (column) {
                case 0:
                    name = "";
                    break;
                case 1:
                    name = "";
                    break;
                case 2:
                    name = TradeStrings.getString("subject");
                    break;
                case 3:
                    name = TradeStrings.getString("date");
                    break;
                case 4:
                    switch (tabs.getSelectedIndex()) {
                        case 0:
                            name = TradeStrings.getString("from");
                            break;
                        case 1:
                            name = TradeStrings.getString("to");
                            break;
                        case 2:
                            name = TradeStrings.getString("from.to");
                            break;
                    }
                    break;
                case 5:
                    name = TradeStrings.getString("sport");
                    break;
            }
            // The sort column's header is made bold and given one of two arrow characters, the
            // first when sortOrder is 1 and the second otherwise. Headers hold their values on the
            // columns, so updateHeaders must run after the sort changes.
            if (column == sortColumn) {
                name = "<html><b>" + name + (sortOrder == 1 ? " &#x25B2;" : " &#x25BC;") + "</b></html>";
            }
            return name;
        }

        public Object getValueAt(int row, int column) {
            String value = null;
            switch (column) {
                case 0:
                    return messages.get(row).getStatus();
                case 1:
                    return messages.get(row).isSelected();
                case 2:
                    value = messages.get(row).getSubject();
                    break;
                case 3:
                    // A formatter with medium date style and long time style in the default locale
                    // is built for each cell; sorting uses the Date itself, not this text.
                    value = DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM, DateFormat.LONG).format(messages.get(row).getDate()
                            );
                    break;
                case 4:
                    switch (tabs.getSelectedIndex()) {
                        case 0:
                            value = messages.get(row).getFrom();
                            break;
                        case 1:
                            // Recipients are joined into one string separated by "; ".
                            value = ListManager.merge(messages.get(row).getTo(), "; ");
                            break;
                        case 2:
                            // The deleted tab mixes sent and received messages, so each row's
                            // status decides whether recipients or the sender are shown.
                            if (Message.Status.SENT_SET.contains(messages.get(row).getStatus())) {
                                value = ListManager.merge(messages.get(row).getTo(), "; ");
                            } else {
                                value = messages.get(row).getFrom();
                            }
                            break;
                    }
                    break;
                case 5:
                    value = messages.get(row).getSport().toString();
            }
            // UNREAD and READ rows are wrapped in bold HTML. This reaches only columns 2 to 5,
            // because columns 0 and 1 return earlier.
            if (messages.get(row).getStatus() == Message.Status.UNREAD
                    || messages.get(row).getStatus() == Message.Status.READ) {
                value = "<html><b>" + value + "</b>";
            }
            return value;
        }

        // The flag is stored on the message itself, so checks survive updateView rebuilding the
        // row vector.
        public void setValueAt(Object value, int row, int column) {
            switch (column) {
                case 1:
                    messages.get(row).setSelected((Boolean) value);
                    break;
            }
            fireTableRowsUpdated(row, row);
        }

        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }
    };

    /**
     * Draws a status as its icon with its text as tooltip; any other value falls back to the
     * default text rendering.
     */
    private static class StatusRenderer extends DefaultTableCellRenderer {

        protected void setValue(Object value) {
            if (value != null && (value instanceof Message.Status)) {
                Message.Status status = (Message.Status) value;
                setIcon(status.getIcon());
                setToolTipText(status.getText());
            } else {
                super.setValue(value);
            }
        }
    }

    /**
     * Orders rows by the current sortColumn, reversed when sortOrder is -1. For columns 0, 1 or
     * any other value it reports equality, and since Collections.sort is stable, those rows keep
     * their earlier order.
     */
    private class MessageComparator implements Comparator<Message> {

        public int compare(Message o1, Message o2) {
            switch (sortColumn) {
                case 2:
                    return o1.getSubject().compareToIgnoreCase(o2.getSubject()) * sortOrder;
                case 3:
                    return o1.getDate().compareTo(o2.getDate()) * sortOrder;
                case 4:
                    return o1.getFrom().compareToIgnoreCase(o2.getFrom()) * sortOrder;
                case 5:
                    return o1.getSport().compareTo(o2.getSport()) * sortOrder;
            }
            return 0;
        }
    }
    /**
     * Holds Account objects; the listener added in the constructor handles a String selection
     * separately.
     */
    JComboBox emailAccounts = new JComboBox();
    /**
     * The constructor adds tabs for received, sent and deleted messages, giving indexes 0, 1 and
     * 2, which updateView and the table model switch on.
     */
    JTabStrip tabs = new JTabStrip(2);
    JLabel instructions = new JLabel(TradeStrings.getString("welcome.to.the.fasttrade.manager"));
    /**
     * Rendering hints are pushed before painting and popped after, so they don't carry over to
     * other painting done with the same graphics object.
     */
    JTable messageTable = new JTable(messageTableModel) {
        public void paint(Graphics g) {
            Rendering.push(g, Rendering.normalRenderingHints);
            super.paint(g);
            Rendering.pop(g);
        }
    };
    JTextPane messageText = new JTextPane();
    JSplitPane split;
    /**
     * Imports the operable messages into the library in two phases. First, downloads start at once
     * in the background for messages with no stored data. Then a progress task imports each
     * message on the event thread once its download has finished.
     */
    JButton addToLibrary = new JButton(new AbstractAction(TradeStrings.getString("add.to.library")) {

        public void actionPerformed(ActionEvent e) {
            try {
                final List<Message> messageSet = getOperableMessageList(TradeStrings.getString("add.messages.to.library"));
                final Map<Message, Future<?>> downloadTasks = new HashMap<Message, Future<?>>();
                for (final Message m : messageSet) {
                    // Messages that already hold data get no task, so downloadTasks.get returns
                    // null for them and they are imported on the first pass.
                    if (m.getFdb() == null) {
                        final Message message = m;
                        assert message.getRecipientId() != null;
                        downloadTasks.put(m, FastDrawController.currentBackgrounder().submit(
                                new Runnable() {

                                    public void run() {
                                        try {
                                            // When the selected account's email equals this fixed
                                            // address, the request uses the license email instead.
                                            String email = selectedAccount.getEmail().equalsIgnoreCase("trial.user@mail.example")
                                                    ? License.getInstance().getEmail()
                                                    : selectedAccount.getEmail();
                                            GetFastTradeRequest request = new GetFastTradeRequest(
                                                    email,
                                                    message.getRecipientId(),
                                                    DataFormat.BINARY
                                            );
                                            GetFastTradeResponse response =
                                                    FastTradeClientFactory.getFastTradeClient().getFastTrade(request);
                                            final byte[] fdb = response.getData();
                                            // A null payload leaves the message without data, and
                                            // the import phase then reports it as not retrievable.
                                            if (fdb != null) {
                                                message.setFdb(fdb);
                                            }
                                        } catch (final FastTradeException e) {
                                            SwingUtilities.invokeLater(new Runnable() {

                                                public void run() {
                                                    new ErrorMessageWindow(
                                                            FastDrawController.getUI().getFrame(),
                                                            TradeStrings.getString("fasttrade"),
                                                            MessageFormat.format(TradeStrings.getString("couldn.t.retrieve.trade"), e.getMessage())
                                                    );
                                                }
                                            });
                                        }
                                    }
                                },
                                TradeStrings.getString("fasttrade"),
                                TradeStrings.getString("retrieving.trade.from.server")
                                ));
                    }
                }
                // Polls the pending list. Each pass imports every message whose download is done,
                // removes it and advances the progress, then sleeps 100 ms if any remain. This
                // repeats until the list is empty or the user cancels.
                new ProgressWindow(TradeStrings.getString("adding.messages"), true, new ProgressWindow.Task() {

                    public void run(ProgressWindow.Status progress) throws Exception {
                        progress.setMax(messageSet.size());
                        List<Message> localMessages = new ArrayList<Message>(messageSet);
                        messageLoop:
                        while (localMessages.size() > 0 && !progress.isCanceled()) {
                            Iterator<Message> iter = localMessages.iterator();
                            while (iter.hasNext() && !progress.isCanceled()) {
                                final Message message = iter.next();
                                Future<?> status = downloadTasks.get(message);
                                if (status == null || status.isDone()) {
                                    try {
                                        // invokeAndWait makes the loop wait until each import and
                                        // its dialogs finish on the event thread, so messages are
                                        // imported one at a time in list order.
                                        SwingUtilities.invokeAndWait(new Runnable() {

                                            public void run() {
                                                Project p = null;

                                                if (message.getFdb() == null) {
                                                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                                                            MessageFormat.format(TradeStrings.getString("unable.to.retrieve.plays.from.message"), message.getSubject()),
                                                            TradeStrings.getString("add.to.library"),
                                                            JOptionPane.ERROR_MESSAGE);
                                                } else {
                                                    try {
                                                        // Building the project may throw. In that case the
                                                        // error goes to the handler, the stored "fdb" entry
                                                        // of a message with a recipient id is removed from
                                                        // its data tree, and the user is told.
                                                        p = message.getProject();
                                                    } catch (Exception e) {
                                                        new UnhandledExceptionHandler().uncaughtException(e);
                                                        if (message.getRecipientId() != null) {
                                                            message.datatree.remove("fdb");
                                                        }
                                                        
                                                        JOptionPane.showMessageDialog(
                                                                FastDrawController.getUI().getFrame(),
                                                                MessageFormat.format(TradeStrings.getString("an.error.occurred.loading.message"), message.getSubject()),
                                                                TradeStrings.getString("add.to.library"),
                                                                JOptionPane.ERROR_MESSAGE
                                                                );
                                                    }
                                                }

                                                // If the project is null or doImport returns false,
                                                // every message except the last remaining one asks
                                                // whether to continue; any answer but Yes throws
                                                // CancellationException out of this event thread
                                                // task.
                                                if (p == null || !ImportMessage.doImport(FastDrawController.getUI().getFrame(), p, isModifyForCurating(), message)) {
                                                    if (message != localMessages.get(localMessages.size() - 1)) {
                                                        int ans = JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                                                                TradeStrings.getString("message.skipped"),
                                                                TradeStrings.getString("add.to.library"),
                                                                JOptionPane.YES_NO_OPTION,
                                                                JOptionPane.INFORMATION_MESSAGE);
                                                        if (ans != JOptionPane.YES_OPTION) {
                                                            // invokeAndWait rethrows this wrapped, and the catch
                                                            // below turns it into leaving both loops, with this
                                                            // message still in the list.
                                                            throw new CancellationException("User Canceled");
                                                        }
                                                    }
                                                } else {
                                                    // A message is marked ADDED only after doImport
                                                    // reports success.
                                                    message.setStatus(Message.Status.ADDED);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        // Leaving here skips the removal and progress steps below
                                        // for the current message.
                                        break messageLoop;
                                    }
                                    // Removal goes through the iterator because the list is being
                                    // iterated.
                                    iter.remove();
                                    downloadTasks.remove(message);
                                    progress.advance();
                                }
                            }
                            if (localMessages.size() > 0) {
                                Thread.sleep(100);
                            }
                        }
                        // Downloads still running after a cancel or early exit are cancelled with
                        // false, so running tasks are not interrupted.
                        if (downloadTasks.size() > 0) {
                            for (Future<?> download : downloadTasks.values()) {
                                if (!download.isDone()) {
                                    download.cancel(false);
                                }
                            }
                        }
                        // Redraws the table so changed statuses show once the import run ends.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                updateView();
                            }
                        });
                    }
                });
            } catch (Exception e1) {
                // Errors raised while starting the action go to the handler and are then reported
                // to the user.
                new UnhandledExceptionHandler().uncaughtException(e1); 
                JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                        TradeStrings.getString("the.selected.message.s.cannot.be.added.to.the.library"),
                        TradeStrings.getString("add.messages.to.library"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    });
    /**
     * One button serves both directions. On the deleted tab it clears the hidden flag of the
     * operable messages, and on other tabs it sets it. The tab listener switches the label.
     * Messages are only flagged, so updateView moves them between tabs.
     */
    JButton hide = new JButton(new AbstractAction(TradeStrings.getString("delete")) {

        public void actionPerformed(ActionEvent e) {
            if (tabs.getSelectedIndex() == 2) {
                for (Message m : getOperableMessageList(TradeStrings.getString("recover.deleted.messages"))) {
                    m.setHidden(false);
                }
            } else {
                for (Message m : getOperableMessageList(TradeStrings.getString("delete.messages"))) {
                    m.setHidden(true);
                }
            }
            updateView();
        }
    });
    JButton refresh = new JButton(new AbstractAction(TradeStrings.getString("refresh")) {

        public void actionPerformed(ActionEvent e) {
            // The publisher list held by ImportMessage is emptied before each fetch started
            // through this button.
            ImportMessage.clearPublisherList();
            refresh();
        }
    });
    /**
     * Starts checked for admin users. It is placed in the panel only for them, and
     * isModifyForCurating passes its state to each import.
     */
    private JCheckBox modifyForCurating = new JCheckBox(
            "Curate Plays", isAdminUser()
            );
    /**
     * Shown at the arrow button's right edge by the listener added in the constructor.
     */
    JPopupMenu accountActions = new JPopupMenu();
    JButton accountActionButton = new BasicArrowButton(BasicArrowButton.EAST);

    /**
     * Reloads the account list. A background task runs the work on the event thread through
     * invokeAndWait. With no accounts left it closes the dialog; otherwise it keeps the current
     * account selected if it is still listed, falls back to the first, and redraws.
     */
    private void refreshAccounts() {
        FastDrawController.currentBackgrounder().submit(new Callable<Object>() {

            public Object call() throws Exception {
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        Account current = selectedAccount;
                        Vector<Account> accounts = FastTradeManager.getInstance().getAccounts();
                        if (accounts.size() == 0) {
                            close.doClick();
                        } else {
                            emailAccounts.setModel(new DefaultComboBoxModel(accounts));
                            int selection = accounts.indexOf(current);
                            if (selection == -1) {
                                emailAccounts.setSelectedIndex(0);
                            } else {
                                emailAccounts.setSelectedIndex(selection);
                            }
                            updateView();
                        }
                    }
                });
                return null;
            }
        },
                TradeStrings.getString("fasttrade"),
                TradeStrings.getString("refreshing")
        );
    }
    /**
     * Saves the width and model index of each of the six view columns, the sort, the window
     * bounds, the selected account's trade-secret value and the divider position. It then releases
     * the manager lock and hides the dialog. The finally block releases the lock even if a
     * preference write throws.
     */
    JButton close = new JButton(new AbstractAction(TradeStrings.getString("close")) {

        public void actionPerformed(ActionEvent e) {
            try {
                DataTree prefs = FastTradeManager.getInstance().getPreferences();
                prefs.put(COLUMN_WIDTHS, new Integer[]{
                            messageTable.getColumnModel().getColumn(0).getPreferredWidth(),
                            messageTable.getColumnModel().getColumn(1).getPreferredWidth(),
                            messageTable.getColumnModel().getColumn(2).getPreferredWidth(),
                            messageTable.getColumnModel().getColumn(3).getPreferredWidth(),
                            messageTable.getColumnModel().getColumn(4).getPreferredWidth(),
                            messageTable.getColumnModel().getColumn(5).getPreferredWidth()
                        });
                // Storing the model index found at each view position records the column order.
                // The constructor restores it by giving the columns at those positions the same
                // indexes back.
                prefs.put(COLUMN_ORDER, new Integer[]{
                            messageTable.getColumnModel().getColumn(0).getModelIndex(),
                            messageTable.getColumnModel().getColumn(1).getModelIndex(),
                            messageTable.getColumnModel().getColumn(2).getModelIndex(),
                            messageTable.getColumnModel().getColumn(3).getModelIndex(),
                            messageTable.getColumnModel().getColumn(4).getModelIndex(),
                            messageTable.getColumnModel().getColumn(5).getModelIndex()
                        });
                prefs.put(SORT_COLUMN, sortColumn);
                prefs.put(SORT_ORDER, sortOrder);
                Rectangle r = getBounds();
                prefs.put(WINDOW, new Integer[]{r.x, r.y, r.width, r.height});
                prefs.put(LAST_ACCOUNT, selectedAccount.getTradeSecret());
                prefs.put(DIVIDER_LOCATION, split.getDividerLocation());
            } finally {
                FastTradeManager.getInstance().unlock();
            }
            // Hiding the modal dialog lets the setVisible call at the end of the constructor
            // return.
            setVisible(false);
        }
    });
    /**
     * Registered on both row and column selection, so one click can run it twice. With a row
     * selected it shows the text, turns UNREAD into READ and enables both actions. With no row it
     * clears the text and enables them only if some rows are checked.
     */
    ListSelectionListener tableListener = new ListSelectionListener() {

        public void valueChanged(ListSelectionEvent e) {
            if (messageTable.getSelectedRow() > -1) {
                try {
                    Message m = getSelectedMessage();
                    messageText.setText(m.getMessage());
                    // register the link handler only once
                    if (messageText.getHyperlinkListeners().length == 0) {
                        messageText.addHyperlinkListener(new HyperlinkListener() {

                            public void hyperlinkUpdate(HyperlinkEvent e) {
                                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                                    BrowserLauncher.openURL(e.getURL().toString());
                                }
                            }
                        });
                    }
                    // Puts the caret at the start so a long message opens at its top rather than
                    // where the previous message's caret was.
                    messageText.setCaretPosition(0);
                    if (m.getStatus() == Message.Status.UNREAD) {
                        // The account is rechecked with 0 new entries, and the row is redrawn so
                        // its new status icon shows.
                        m.setStatus(Message.Status.READ);
                        InboxMenuModel.checkAccount(selectedAccount, 0);
                        messageTableModel.fireTableRowsUpdated(
                                messageTable.getSelectedRow(),
                                messageTable.getSelectedRow()
                                );
                    }
                    addToLibrary.setEnabled(true);
                    hide.setEnabled(true);
                } catch (Exception e1) {
                }
            } else {
                messageText.setText("");
                boolean anyChecked = getCheckedMessages().size() > 0;
                addToLibrary.setEnabled(anyChecked);
                hide.setEnabled(anyChecked);
            }
        }
    };
    MouseListener tableHeaderListener = new MouseAdapter() {

        // Clicks on columns with model index 2 to 5 set the sort. A new column starts ascending,
        // and the current one flips direction. For example, clicking the date header while it
        // sorts at -1 switches it to 1.
        public void mouseClicked(MouseEvent e) {
            int column = messageTable.getTableHeader().columnAtPoint(e.getPoint());
            // Converting to the model index keeps this right after the user drags columns into
            // another order.
            column = messageTable.convertColumnIndexToModel(column);
            if (column > 1) {
                if (column != sortColumn) {
                    sortColumn = column;
                    sortOrder = 1;
                } else {
                    sortOrder *= -1;
                }
                updateHeaders();
                updateView();
            }
        }
    };

    /**
     * Rereads every header name from the model through the view-to-model mapping, then resizes and
     * repaints the header. This is needed after tab or sort changes, since the names depend on
     * both.
     */
    private void updateHeaders() {
        for (int i = 0; i < messageTableModel.getColumnCount(); i++) {
            messageTable.getColumnModel().getColumn(i).setHeaderValue(messageTableModel.getColumnName(messageTable.convertColumnIndexToModel(i)));
        }
        messageTable.getTableHeader().resizeAndRepaint();
    }

    /**
     * Builds and shows the dialog as modal, so the constructor returns only after the dialog is
     * hidden. If the manager's lock cannot be had, it returns before any setup and the dialog is
     * never shown.
     */
    public Inbox(Frame owner, String account) {
        super(owner, TradeStrings.getString("fasttrade.manager"), true);
        if (!FastTradeManager.getInstance().getLockWithOverride(owner)) {
            return;
        }

        emailAccounts.setModel(new DefaultComboBoxModel(FastTradeManager.getInstance().getAccounts()));
        // The account argument is resolved through the manager to preselect that account.
        emailAccounts.setSelectedItem(FastTradeManager.getInstance().getAccount(account));

        tabs.setButtonsVisible(false);
        tabs.add(TradeStrings.getString("received"));
        tabs.add(TradeStrings.getString("sent"));
        tabs.add(TradeStrings.getString("deleted"));
        tabs.setSelectedIndex(0);
        tabs.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The hide button's label follows the tab: undelete on tab 2, delete
                    // elsewhere.
                    if(tabs.getSelectedIndex() == 2) {
                        hide.setText(TradeStrings.getString("undelete"));
                    } else {
                        hide.setText(TradeStrings.getString("delete"));
                    }
                    updateHeaders();
                    updateView();
                }
            }
        });

        emailAccounts.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // A String selection is replaced by the shown account, so only Account objects
                // reach updateView.
                if (emailAccounts.getSelectedItem() instanceof String) {
                    emailAccounts.setSelectedItem(selectedAccount);
                } else {
                    // Selecting an account with pending entries starts a fetch before the redraw.
                    if (InboxMenuModel.hasPending((Account) emailAccounts.getSelectedItem())) {
                        refresh.doClick();
                    }
                    updateView();
                }
            }
        });

        // The window close button is routed through the close action, so preferences are saved and
        // the lock is released on that path too.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                close.doClick();
            }
        });

        accountActionButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                accountActions.show(accountActionButton, accountActionButton.getWidth(), 0);
            }
        });

        messageTable.setGridColor(Color.lightGray);
        messageTable.getSelectionModel().addListSelectionListener(tableListener);
        messageTable.getColumnModel().getSelectionModel().addListSelectionListener(tableListener);
        messageTable.setRowHeight(18);
        messageTable.setDefaultRenderer(Message.Status.class, new StatusRenderer());
        messageTable.getTableHeader().addMouseListener(tableHeaderListener);
        messageTable.setShowVerticalLines(false);
        // With auto-resize off, the restored column widths are kept as stored and the scroll pane
        // scrolls horizontally instead.
        messageTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        messageTable.addMouseListener(new MouseAdapter() {

            // The popup trigger is checked on both press and release, because platforms differ in
            // which event carries it.
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopup(messageTable, e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopup(messageTable, e.getX(), e.getY());
                }
            }
        });

        // Both actions stay disabled until tableListener sees a selected row or checked rows.
        addToLibrary.setEnabled(false);
        hide.setEnabled(false);

        DataTree prefs = FastTradeManager.getInstance().getPreferences();
        sortColumn = prefs.getInteger(SORT_COLUMN, sortColumn);
        sortOrder = prefs.getInteger(SORT_ORDER, sortOrder);
        // The structure change rebuilds the columns from the model, so the restored sort column's
        // header shows its arrow; the loop below then applies widths and order.
        messageTableModel.fireTableStructureChanged();
        Integer colWidths[] = prefs.getIntegerArray(
                COLUMN_WIDTHS,
                new Integer[]{
                    18, 18, 160, 120, 120, 120
                }
        );
        Integer colOrder[] = prefs.getIntegerArray(
                COLUMN_ORDER,
                new Integer[]{
                    0, 1, 2, 3, 4, 5
                }
        );
        // Each stored array needs six entries. Position i gets width colWidths[i] and shows model
        // column colOrder[i]; a stored order of {0, 1, 3, 2, 4, 5}, for example, shows date before
        // subject.
        for (int i = 0; i < 6; i++) {
            TableColumn c = messageTable.getColumnModel().getColumn(i);
            c.setPreferredWidth(colWidths[i]);
            c.setModelIndex(colOrder[i]);
            c.setHeaderValue(messageTableModel.getColumnName(colOrder[i]));
        }

        JInsetPanel buttonPanel = new BorderPanel(5,
                emailAccounts, null,
                new BottomPanel(
                new Object[]{
                    0,
                    5,
                    true,
                    addToLibrary,
                    hide,
                    refresh,
                    isAdminUser() ? modifyForCurating : null,
                    TradeStrings.getString("email")
                }),
                null, accountActionButton
                );

        JScrollPane messageTableScroll = new JScrollPane(messageTable);
        messageTableScroll.setPreferredSize(new Dimension(500, 200));

        messageText.setEditable(false);
        // The HTML content type lets message text render links, which the hyperlink listener opens
        // in a browser.
        messageText.setContentType("text/html");

        JScrollPane messageScroll = new JScrollPane(
                messageText,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
                );
        messageScroll.setPreferredSize(new Dimension(500, 175));

        JInsetPanel topPanel = new LeftSidePanel(
                new Object[]{
                    0, 0, true,
                    instructions,
                    buttonPanel,
                    tabs
                });
        JInsetPanel upper = new BorderPanel(5, 5,
                messageTableScroll,
                topPanel
                );

        JInsetPanel lower = new BorderPanel(
                messageScroll,
                upper, null,
                new TopPanel(
                new Object[]{
                    1,
                    0,
                    true,
                    close
                }
        )
        );

        split = new JSplitPane(
                JSplitPane.VERTICAL_SPLIT,
                true,
                upper,
                lower
                );
        // The divider position defaults to 200 pixels when none is stored.
        split.setDividerLocation(prefs.getInteger(DIVIDER_LOCATION, 200));
        getContentPane().add(split);

        Integer[] bounds = prefs.getIntegerArray(WINDOW);
        Rectangle screen = getGraphicsConfiguration().getBounds();
        if (bounds != null) {
            // Saved bounds are restored, but the position is never left of or above the screen's
            // origin; a saved x of -40 on a screen at 0 becomes 0, and the size is unchanged.
            setBounds((int) Math.max(screen.getX(), bounds[0]), (int) Math.max(screen.getY(), bounds[1]), bounds[2], bounds[3]);
            validate();
        } else {
            // Without saved bounds the dialog is packed and centered; a 1920x1080 screen at the
            // origin and a 600x500 dialog place it at 660, 290.
            pack();
            setLocation(screen.x + (screen.width - getWidth()) / 2,
                    screen.y + (screen.height - getHeight()) / 2
                    );
        }
        // Fills the table from stored messages first, then starts a fetch, then shows the dialog.
        // setVisible blocks here because the dialog is modal.
        updateView();
        refresh.doClick();
        setVisible(true);
    }

    /**
     * Shows the message context menu at the given position.
     */
    public void showPopup(Component c, int x, int y) {
        // The menu is built fresh each time, so its items copy the buttons' current labels and
        // enabled state, and each item clicks its button to run the same code.
        JPopupMenu popup = new JPopupMenu();
        popup.add(new AbstractAction(addToLibrary.getText()) {

            public void actionPerformed(ActionEvent e) {
                addToLibrary.doClick();
            }
        }).setEnabled(addToLibrary.isEnabled());
        popup.add(new AbstractAction(hide.getText()) {

            public void actionPerformed(ActionEvent e) {
                hide.doClick();
            }
        }).setEnabled(hide.isEnabled());
        popup.addSeparator();
        popup.add(new AbstractAction(refresh.getText()) {

            public void actionPerformed(ActionEvent e) {
                refresh.doClick();
            }
        }).setEnabled(refresh.isEnabled());
        popup.show(c, x, y);
    }

    /**
     * Decides both whether the curating box is shown and whether it starts checked.
     */
    private boolean isAdminUser() {
        return License.getInstance().hasRole(3);
    }

    /**
     * Read during each import as it runs, so toggling the box during an import run affects only
     * the messages imported after the change.
     */
    private boolean isModifyForCurating() {
        return modifyForCurating.isSelected();
    }
}
