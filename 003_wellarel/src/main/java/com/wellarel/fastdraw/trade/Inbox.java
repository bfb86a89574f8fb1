/*
 * Shows a modal inbox dialog for trade messages, one account at a time, with tabs for received,
 * sent and deleted messages, a sortable message table and a pane showing the selected message's
 * text. The shared messages vector backs the table: updateView rebuilds it from the selected
 * account, filtered by the current tab and sorted by sortColumn and sortOrder, and every edit,
 * sort, tab change or fetch ends by calling it again. New entries and trade data are fetched on
 * the controller's background executor, and any UI change is passed back to the event thread. The
 * constructor must take the FastTradeManager lock and restore saved layout preferences; the close
 * action saves those preferences and always releases the lock.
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class Inbox extends JDialog {

  /**
   * Preference keys under which the close action stores the table, sort, split and window layout
   * and the constructor reads them back.
   */
  public static final String COLUMN_WIDTHS = "columnWidths";
  public static final String COLUMN_ORDER = "columnOrder";
  public static final String SORT_COLUMN = "sortColumn";
  public static final String SORT_ORDER = "sortOrder";
  public static final String DIVIDER_LOCATION = "dividerLocation";
  public static final String WINDOW = "window";
  public static final String LAST_ACCOUNT = "lastAccount";

  /**
   * Account whose messages fill the table; set only by updateView from the combo box, and read by
   * background tasks and by the close action.
   */
  Account selectedAccount;

  /**
   * Rows of the table model in display order; the table reads rows by index, so it must only be
   * rebuilt through updateView, which fires the change event afterwards.
   */
  Vector<Message> messages = new Vector<Message>();
  /**
   * Model column to sort by, or -1 for unsorted; the default 3 with sortOrder -1 lists messages by
   * date, newest first.
   */
  int sortColumn = 3;
  int sortOrder = -1;

  /**
   * Rebuilds the visible list: tab 0 keeps received messages that are not hidden, tab 1 keeps sent
   * messages that are not hidden, and tab 2 keeps every hidden message whatever its status. The
   * previously selected message is looked up again after sorting, so the selection follows the
   * message rather than its old row index.
   */
  public void updateView() {
    selectedAccount = (Account)emailAccounts.getSelectedItem();
    Message selectedMessage = getSelectedMessage();

    messages.removeAllElements();
    // Uses continue inside the switch to skip a message; a message reaches messages.add only if
    // its tab's filter lets it through.
    for (Message m: selectedAccount.getMessages()) {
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
      }
      messages.add(m);
    }
    // Skips sorting when no sort column is set, leaving messages in the account's own order.
    if (sortColumn != -1) {
      Collections.sort(messages, new MessageComparator());
    }
    messageTableModel.fireTableDataChanged();

    int selection = messages.indexOf(selectedMessage);
    if (selection != -1) {
      messageTable.changeSelection(selection, 0, false, false);
    }
  }

  /**
   * Fetches new inbox entries for the account selected at call time on the background executor,
   * and shows a wait cursor while it runs. The account is captured first so that a later switch in
   * the combo box cannot send the results to a different account.
   */
  public void refresh() {
    final Account account = selectedAccount;

    FastDrawController.currentBackgrounder().submit(new Runnable() {
      public void run() {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          }
        });
        try {
          GetInboxEntriesResponse response = FastTradeClientFactory.getFastTradeClient()
              .getInboxEntries(new GetInboxEntriesRequest(account.getEmail(), account.getLastId()));
          final List<? extends IFastTradeInboxEntry> entries = response.getInboxEntries();
          if (entries != null) {
            for (IFastTradeInboxEntry entry: entries) {
              // Entries already known by recipient id update the existing message in place;
              // unknown ones become new UNREAD messages.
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

              // Raises the account's high-water id; for example, a last id of 40 and entries 41
              // and 42 leave it at 42 for the next request, while ids of zero or below never
              // change it.
              if ((m.getRecipientId() > 0) && (m.getRecipientId() > account.getLastId())) {
                account.setLastId(entry.getRecipientId());
              }
            }
            // Results are applied on the event thread, and only while the dialog is still showing;
            // the table is rebuilt only if the fetched account is still the selected one.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                if (Inbox.this.isVisible()) {
                  if (account.equals(selectedAccount)) {
                    updateView();
                  }
                  InboxMenuModel.checkAccount(account, entries.size());
                  setCursor(Cursor.getDefaultCursor());
                }
              }
            });
          }

        } catch (InvalidAccountException e) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              new ErrorMessageWindow(FastDrawController.getUI().getFrame(),
                                     TradeStrings.getString("refresh.mailbox"),
                                     MessageFormat.format(
                      TradeStrings.getString("could.not.access.fasttrade.mail"),
                      account.getEmail()));
              setCursor(Cursor.getDefaultCursor());
            }
          });
        } catch (final FastTradeException e) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              new ErrorMessageWindow(FastDrawController.getUI().getFrame(),
                                     TradeStrings.getString("refresh.mailbox"),
                                     MessageFormat.format(TradeStrings.getString("couldn.t.fetch.new.messages"), e.getMessage()));
              setCursor(Cursor.getDefaultCursor());
            }
          });
        }
      }
    }, TradeStrings.getString("fasttrade"), TradeStrings.getString("fetching.new.messages.from.fasttrade"));
  }

  /**
   * Decides which messages a bulk action applies to. With no selected row it returns an empty
   * list, even if some messages are checked. With checked messages it asks whether to use all of
   * them: choice 0 returns them, while Cancel or closing the dialog returns an empty list.
   * Otherwise it returns just the selected message.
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
          TradeStrings.getString("cancel")};
      int ret = JOptionPane.showOptionDialog(
          FastDrawController.getUI().getFrame(),
          TradeStrings.getString("do.this.operation.for.all.checked.messages"),
          title,
          JOptionPane.YES_NO_CANCEL_OPTION,
          JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
      switch (ret) {
      case 0:
        return checkedMessages;
      default:
        return new ArrayList<Message>();
      }
    } else {
      // The list from Arrays.asList has a fixed size; callers here only iterate it.
      return Arrays.asList(new Message[]{ selectedMessage });
    }
  }

  /**
   * Returns null when no row is selected: getSelectedRow gives -1, the vector lookup throws, and
   * the catch turns that into null.
   */
  private Message getSelectedMessage() {
    try {
      return messages.get(messageTable.getSelectedRow());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Collects the messages whose check box column is ticked, from the visible rows only.
   */
  private List<Message> getCheckedMessages() {
    List<Message> list = new ArrayList<Message>();
    for (Message m: messages) {
      if (m.isSelected()) {
        list.add(m);
      }
    }
    return list;
  }

  /**
   * Table model over the messages vector. Model column 0 is the status icon, 1 the check box, 2
   * the subject, 3 the date, 4 the from or to party depending on the tab, and 5 the sport.
   */
  AbstractTableModel messageTableModel = new AbstractTableModel() {

    public int getColumnCount() {
      return 6;
    }

    public int getRowCount() {
      return messages.size();
    }

    @Override
        public Class getColumnClass(int column) {
      switch (column) {
      case 0: return Message.Status.class;
      case 1: return Boolean.class;
      case 2: return String.class;
      case 3: return String.class;
      case 4: return String.class;
      case 5: return String.class;
      }
      return null;
    }

    // Header text for a model column; the sort column gets a bold HTML header with an ascending
    // marker when sortOrder is 1 and a descending marker otherwise.
    @Override
        public String getColumnName(int column) {
      String name = null;
      switch (column) {
      case 0: name = ""; break;
      case 1: name = ""; break;
      case 2: name = TradeStrings.getString("subject"); break;
      case 3: name = TradeStrings.getString("date"); break;
      case 4: {
        // Column 4 is relabelled from the tab, which is why tab changes call updateHeaders.
        switch (tabs.getSelectedIndex()) {
        case 0: name = TradeStrings.getString("from"); break;
        case 1: name = TradeStrings.getString("to"); break;
        case 2: name = TradeStrings.getString("from.to"); break;
        }
        break;
      }
      case 5: name = TradeStrings.getString("sport"); break;
      }
      if (column == sortColumn) {
        name = "<html><b>" + name 
            + (sortOrder == 1? " &#x25B2;" : " &#x25BC;")
            + "</b></html>";
      }
      return name;
    }

    // Columns 0 and 1 return raw values for the status renderer and check box editor; the text
    // columns fall through to the HTML handling at the end.
    public Object getValueAt(int row, int column) {
      String value = null;
      switch (column) {
      case 0: return messages.get(row).getStatus();
      case 1: return messages.get(row).isSelected();
      case 2: value = messages.get(row).getSubject(); break;
      case 3: value = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(messages.get(row).getDate()); break;
      case 4: {
        switch (tabs.getSelectedIndex()) {
        case 0: value = messages.get(row).getFrom(); break;
        case 1: value = ListManager.merge(messages.get(row).getTo(), "; "); break;
        // On the deleted tab, sent messages show their recipients and all others show their
        // sender.
        case 2: 
          if (Message.Status.SENT_SET.contains(messages.get(row).getStatus())) {
            value = ListManager.merge(messages.get(row).getTo(), "; ");
          } else {
            value = messages.get(row).getFrom();
          }
          break;
        }
        break;
      }
      case 5: value = messages.get(row).getSport().toString(); break;
      }
      // Unread and read rows are shown in bold by wrapping the escaped text in HTML. Other text
      // that already starts like HTML gets an html prefix and is escaped, so its markup shows
      // literally instead of being rendered by Swing.
      if (messages.get(row).getStatus() == Message.Status.UNREAD || messages.get(row).getStatus() == Message.Status.READ) {
        value = "<html><b>" + escapeHtml(value) + "</b>";
      } else if (value != null && BasicHTML.isHTMLString(value)) {
        value = "<html>" + escapeHtml(value);
      }
      return value;
    }

    // Only the check box column is stored; the row is still repainted for any column.
    @Override
    public void setValueAt(Object value, int row, int column) {
      switch (column) {
      case 1:
        messages.get(row).setSelected((Boolean)value);
      }
      fireTableRowsUpdated(row, row);
    }

    @Override
        public boolean isCellEditable(int row, int column) {
      return (column == 1);
    }

  };

  /**
   * Escapes the four HTML-special characters so cell text can sit inside an html label, for
   * example a<b becomes a&lt;b; a null input gives null.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '&': sb.append("&amp;"); break;
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Draws a status value as its icon with its text as a tooltip, with no cell text; any other
   * value falls back to the default rendering.
   */
  private static class StatusRenderer extends DefaultTableCellRenderer {
    @Override
    protected void setValue(Object value) {
      if ((value == null) || !(value instanceof Message.Status)) {
        super.setValue(value);
      } else {
        Message.Status status = (Message.Status)value;
        setIcon(status.getIcon());
        setToolTipText(status.getText());
      }
    }
  }

  /**
   * Orders by the current sort column, and multiplying by sortOrder reverses it: with sortOrder -1
   * a later date sorts before an earlier one. Columns 0 and 1 compare as equal.
   */
  private class MessageComparator implements Comparator<Message> {
    public int compare(Message o1, Message o2) {
      switch (sortColumn) {
      case 2: return o1.getSubject().compareToIgnoreCase(o2.getSubject()) * sortOrder;
      case 3: return o1.getDate().compareTo(o2.getDate()) * sortOrder;
      case 4: return o1.getFrom().compareToIgnoreCase(o2.getFrom()) * sortOrder;
      case 5: return o1.getSport().compareTo(o2.getSport()) * sortOrder;
      default: return 0;
      }
    }
  }

  JComboBox emailAccounts = new JComboBox();
  JTabStrip tabs = new JTabStrip(2);
  JLabel instructions = new JLabel(TradeStrings.getString("welcome.to.the.fasttrade.manager"));
  /**
   * Paints the table with normal rendering hints pushed, and pops them afterwards so the shared
   * Graphics is restored for later painting.
   */
  JTable messageTable = new JTable(messageTableModel){
      @Override
          public void paint(Graphics g) {
        Rendering.push(g, Rendering.normalRenderingHints);
        super.paint(g);
        Rendering.pop(g);
      }
    };
  JTextPane messageText = new JTextPane();
  JSplitPane split;

  /**
   * Adds the operable messages to the library. Each message without trade data first gets its own
   * background download, tracked in downloadTasks. A progress task then imports messages as their
   * downloads finish.
   */
  JButton addToLibrary = new JButton(new AbstractAction(TradeStrings.getString("add.to.library")) {
    public void actionPerformed(ActionEvent e) {
      try {
        final List<Message> messageSet = getOperableMessageList(TradeStrings.getString("add.messages.to.library"));

        final Map<Message, Future<?>> downloadTasks = new HashMap<Message, Future<?>>();

        for (final Message m: messageSet) {
          // Messages that already hold trade data get no download task, so the progress loop
          // treats them as ready at once.
          if (m.getFdb() == null) {
            final Message message = m;
            assert message.getRecipientId() != null;
            downloadTasks.put(
                m, 
                FastDrawController.currentBackgrounder().submit(
                    new Runnable() {
                      public void run() {
                        try {
                          // The shared trial account downloads with the licensed user's e-mail
                          String email = selectedAccount.getEmail().equalsIgnoreCase("trial.user@vendor.example") ? License.getInstance().getEmail() : selectedAccount.getEmail(); 
                          GetFastTradeRequest request = new GetFastTradeRequest(email, message.getRecipientId(), DataFormat.BINARY);
                          GetFastTradeResponse response = FastTradeClientFactory.getFastTradeClient().getFastTrade(request);
                          byte[] fdb = response.getData();
                          if (fdb != null) {
                            message.setFdb(fdb);
                          }
                        } catch (final FastTradeException e) {
                          SwingUtilities.invokeLater(new Runnable() {
                              public void run() {
                                new ErrorMessageWindow(FastDrawController.getUI().getFrame(),
                                    TradeStrings.getString("fasttrade"),
                                    MessageFormat.format(TradeStrings.getString("couldn.t.retrieve.trade"), e.getMessage()));
                              }
                            });
                        }
                      }
                    },
                    TradeStrings.getString("fasttrade"),
                    TradeStrings.getString("retrieving.trade.from.server")));
          }
        }

        new ProgressWindow(
            TradeStrings.getString("adding.messages"),
            true,
            new ProgressWindow.Task() {
              public void run(ProgressWindow.Status progress) throws Exception {
                progress.setMax(messageSet.size());

                List<Message> localMessages = new ArrayList<Message>(messageSet);

                // Polls the remaining messages in passes. Messages whose download is still running
                // are skipped, finished ones are imported on the event thread, and the loop sleeps
                // 100 ms between passes until none remain or progress is cancelled.
                l1: while ((localMessages.size() > 0) && !progress.isCanceled()) {
                  Iterator<Message> iter = localMessages.iterator();
                  while (iter.hasNext() && !progress.isCanceled()) {
                    final Message message = iter.next();
                    Future<?> status = downloadTasks.get(message);
                    if (status != null && !status.isDone()) {
                      continue;
                    }
                    try {
                      // invokeAndWait blocks this worker until the dialogs and import finish; an
                      // exception thrown inside, including the CancellationException below,
                      // reaches the catch and ends both loops.
                      SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {

                          Project importProject = null;

                          if (message.getFdb() == null) {
                            JOptionPane.showMessageDialog(
                                FastDrawController.getUI().getFrame(),
                                MessageFormat.format(
                                    TradeStrings.getString("unable.to.retrieve.plays.from.message"), 
                                    message.getSubject()),
                                    TradeStrings.getString("add.to.library"),
                                JOptionPane.ERROR_MESSAGE);
                          } else {
                            try {
                              importProject = message.getProject();
                            } catch (Exception ex) {
                              new UnhandledExceptionHandler().uncaughtException(ex);
                              // After a failed load, the stored fdb entry is removed from the
                              // message's data tree before the error is shown.
                              message.datatree.remove("fdb");
                              JOptionPane.showMessageDialog(
                                  FastDrawController.getUI().getFrame(),
                                  MessageFormat.format(
                                      TradeStrings.getString("an.error.occurred.loading.message"), 
                                      message.getSubject()),
                                      TradeStrings.getString("add.to.library"),
                                  JOptionPane.ERROR_MESSAGE);
                            }
                          }

                          if ((importProject != null)	&& ImportMessage.doImport(FastDrawController.getUI().getFrame(), importProject, isModifyForCurating(), message)) {
                            message.setStatus(Message.Status.ADDED);
                          } else {
                            // After a failed or declined import, the user is asked whether to
                            // continue unless this is the last remaining message; any answer but
                            // Yes cancels the whole run.
                            if (message != localMessages.get(localMessages.size() - 1)) {
                              int ans = JOptionPane.showConfirmDialog(
                                  FastDrawController.getUI().getFrame(), 
                                  TradeStrings.getString("message.skipped"),
                                  TradeStrings.getString("add.to.library"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                              if (ans != JOptionPane.YES_OPTION) {
                                throw new CancellationException("User Canceled");
                              }
                            }
                          }
                        }
                      });
                    } catch (Exception e) {
                      break l1;
                    }
                    // The message leaves the working list and the task map only after it has been
                    // handled, so cancelled or pending messages keep their download futures for
                    // the cleanup below.
                    iter.remove();
                    downloadTasks.remove(message);
                    progress.advance();
                  }
                  if (localMessages.size() > 0) {
                    Thread.sleep(100);
                  }
                }
                // Downloads still running when the loop ends are cancelled without interrupting
                // them.
                if (downloadTasks.size() > 0) {
                  for (Future<?> download: downloadTasks.values()) {
                    if (!download.isDone()) {
                      download.cancel(false);
                    }
                  }
                }
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    updateView();
                  }
                });
              }
            });


      } catch (Exception ex) {
        new UnhandledExceptionHandler().uncaughtException(ex);
        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
            TradeStrings.getString("the.selected.message.s.cannot.be.added.to.the.library"),
            TradeStrings.getString("add.messages.to.library"), JOptionPane.ERROR_MESSAGE);
      }
    }
  });

  /**
   * On the deleted tab this button recovers messages by clearing their hidden flag; on the other
   * tabs it hides them. Either way, updateView then moves them out of the current tab.
   */
  JButton hide = new JButton(new AbstractAction(TradeStrings.getString("delete")) {
    public void actionPerformed(ActionEvent e) {
      if (tabs.getSelectedIndex() == 2) {
        for (Message m: getOperableMessageList(TradeStrings.getString("recover.deleted.messages"))) {
          m.setHidden(false);
        }
      } else {
        for (Message m: getOperableMessageList(TradeStrings.getString("delete.messages"))) {
          m.setHidden(true);
        }
      }
      updateView();
    }
  });

  JButton refresh = new JButton(new AbstractAction(TradeStrings.getString("refresh")) {
    public void actionPerformed(ActionEvent e) {
      // Clears the import publisher list before fetching again.
      ImportMessage.clearPublisherList();
      refresh();
    }
  });

  /**
   * Starts ticked only for admin users, and is added to the button panel only for them.
   */
  private JCheckBox modifyForCurating = new JCheckBox("Curate Plays", isAdminUser());

  JPopupMenu accountActions = new JPopupMenu();

  JButton accountActionButton = new BasicArrowButton(BasicArrowButton.EAST);

  /**
   * Reloads the account list on the event thread, waiting from a background task. With no accounts
   * left it closes the dialog; otherwise it keeps the previous account selected if it is still
   * listed, or falls back to the first one.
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
    TradeStrings.getString("fasttrade"), TradeStrings.getString("refreshing"));
  }

  /**
   * Saves the layout preferences and hides the dialog. The lock taken in the constructor is
   * released in the finally block, even if saving preferences throws.
   */
  JButton close = new JButton(new AbstractAction(TradeStrings.getString("close")) {
    public void actionPerformed(ActionEvent e) {
      try {
        DataTree prefs = FastTradeManager.getInstance().getPreferences();

        // Widths are read by view position, because getColumn(i) indexes the view, and the
        // constructor restores them in the same order.
        prefs.put(
            Inbox.COLUMN_WIDTHS,
            new Integer[] {
                messageTable.getColumnModel().getColumn(0).getPreferredWidth(),
                messageTable.getColumnModel().getColumn(1).getPreferredWidth(),
                messageTable.getColumnModel().getColumn(2).getPreferredWidth(),
                messageTable.getColumnModel().getColumn(3).getPreferredWidth(),
                messageTable.getColumnModel().getColumn(4).getPreferredWidth(),
                messageTable.getColumnModel().getColumn(5).getPreferredWidth()});

        // For each view position, stores the model column shown there; the constructor reapplies
        // this with setModelIndex.
        prefs.put(
            Inbox.COLUMN_ORDER,
            new Integer[] {
                messageTable.getColumnModel().getColumn(0).getModelIndex(),
                messageTable.getColumnModel().getColumn(1).getModelIndex(),
                messageTable.getColumnModel().getColumn(2).getModelIndex(),
                messageTable.getColumnModel().getColumn(3).getModelIndex(),
                messageTable.getColumnModel().getColumn(4).getModelIndex(),
                messageTable.getColumnModel().getColumn(5).getModelIndex()});

        prefs.put(Inbox.SORT_COLUMN, sortColumn);
        prefs.put(Inbox.SORT_ORDER, sortOrder);

        Rectangle r = getBounds();
        prefs.put(Inbox.WINDOW, new Integer[] { r.x, r.y, r.width, r.height });
        // The account is remembered by its trade secret value, not by list position.
        prefs.put(Inbox.LAST_ACCOUNT, selectedAccount.getTradeSecret());
        prefs.put(Inbox.DIVIDER_LOCATION, split.getDividerLocation());
      } finally {
        FastTradeManager.getInstance().unlock();
      }
      setVisible(false);
    }
  });

  /**
   * Registered on both the row and column selection models. A selected row shows its text, marks
   * an unread message as read, updates the account's menu state and enables the action buttons.
   * With no row selected, the buttons are enabled only while some message is checked.
   */
  ListSelectionListener tableListener = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      if (messageTable.getSelectedRow() > -1) {
        try {
          Message m = getSelectedMessage();
          messageText.setText(m.getMessage());
          messageText.setCaretPosition(0);
          if (m.getStatus() == Message.Status.UNREAD) {
            m.setStatus(Message.Status.READ);
            InboxMenuModel.checkAccount(selectedAccount, 0);
            // Repaints the row so its status icon shows the new read state.
            messageTableModel.fireTableRowsUpdated(messageTable.getSelectedRow(), messageTable.getSelectedRow());
          }
          addToLibrary.setEnabled(true);
          hide.setEnabled(true);
        } catch (Exception existingFileException) {}
      } else {
        messageText.setText("");
        boolean anyChecked = getCheckedMessages().size() > 0;
        addToLibrary.setEnabled(anyChecked);
        hide.setEnabled(anyChecked);
      }
    }
  };

  /**
   * Header clicks sort by model column, so reordered columns still sort correctly; the status and
   * check box columns (0 and 1) are ignored. A new column starts ascending and a repeated click
   * flips the order, for example the date column goes from 3,1 to 3,-1.
   */
  MouseListener tableHeaderListener = new MouseAdapter() {
    @Override
        public void mouseClicked(MouseEvent e) {
      int column = messageTable.getTableHeader().columnAtPoint(e.getPoint());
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
   * Recomputes every header from the model column behind each view position, so the sort marker
   * and the tab-dependent column 4 label follow changes.
   */
  private void updateHeaders() {
    for (int i = 0; i < messageTableModel.getColumnCount(); i++) {
      messageTable.getColumnModel().getColumn(i).setHeaderValue(messageTableModel.getColumnName(messageTable.convertColumnIndexToModel(i)));
    }
    messageTable.getTableHeader().resizeAndRepaint();
  }

  /**
   * Constructs the Inbox and makes it visible.
   */
  public Inbox(Frame owner, String account) {
    // Modal, so the setVisible(true) call at the end blocks until the dialog is hidden.
    super(owner, TradeStrings.getString("fasttrade.manager"), true);

    // If the manager's lock cannot be obtained, the constructor returns early and the dialog is
    // never filled or shown.
    if (!FastTradeManager.getInstance().getLockWithOverride(owner)) {
      return;
    }

    emailAccounts.setModel(new DefaultComboBoxModel(FastTradeManager.getInstance().getAccounts()));
    emailAccounts.setSelectedItem(FastTradeManager.getInstance().getAccount(account));

    tabs.setButtonsVisible(false);
    tabs.add(TradeStrings.getString("received"));
    tabs.add(TradeStrings.getString("sent"));
    tabs.add(TradeStrings.getString("deleted"));
    tabs.setSelectedIndex(0);
    // A tab switch relabels the delete button as undelete on the deleted tab, then refreshes the
    // headers and rows.
    tabs.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          if (tabs.getSelectedIndex() == 2) {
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
        // A String selection is rejected by reselecting the current account; a real account
        // triggers a fetch when it has pending mail, then a rebuild of the view.
        if (emailAccounts.getSelectedItem() instanceof String) {
          emailAccounts.setSelectedItem(selectedAccount);
        } else {
          if (InboxMenuModel.hasPending((Account)emailAccounts.getSelectedItem())) {
            refresh.doClick();
          }
          updateView();
        }
      }
    });

    // Closing the window goes through the close button, so preferences are saved and the lock
    // released.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter(){
      @Override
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
    messageTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Popups are checked on both press and release, because platforms differ in which event is the
    // popup trigger.
    messageTable.addMouseListener(new MouseAdapter(){
      @Override
          public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
          showPopup(messageTable, e.getX(), e.getY());
        }
      }

      @Override
          public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          showPopup(messageTable, e.getX(), e.getY());
        }
      }
    });

    addToLibrary.setEnabled(false);
    hide.setEnabled(false);

    DataTree prefs = FastTradeManager.getInstance().getPreferences();

    // The sort settings are restored before fireTableStructureChanged rebuilds the columns, so the
    // headers pick up the saved sort marker.
    sortColumn = prefs.getInteger(Inbox.SORT_COLUMN, sortColumn);
    sortOrder = prefs.getInteger(Inbox.SORT_ORDER, sortOrder);
    messageTableModel.fireTableStructureChanged();
    Integer[] colWidths = prefs.getIntegerArray(Inbox.COLUMN_WIDTHS, new Integer[] {18, 18, 160, 120, 120, 120});
    Integer[] colOrder = prefs.getIntegerArray(Inbox.COLUMN_ORDER, new Integer[] {0, 1, 2, 3, 4, 5});
    // The loop expects six entries in both saved arrays. colOrder[i] is the model column shown at
    // view position i; the defaults keep the natural order.
    for (int i = 0; i < 6; i++) {
      TableColumn c = messageTable.getColumnModel().getColumn(i);
      c.setPreferredWidth(colWidths[i]);
      c.setModelIndex(colOrder[i]);
      c.setHeaderValue(messageTableModel.getColumnName(colOrder[i]));
    }

    JInsetPanel buttonPanel = new BorderPanel(5, new Component[] {
          emailAccounts, null,
            new BottomPanel(
                0, 5, true,
                new Object[] { addToLibrary, hide, refresh, isAdminUser() ? modifyForCurating : null, TradeStrings.getString("email") }),
                null, accountActionButton }
        );

    JScrollPane messageTableScroll = new JScrollPane(messageTable);
    messageTableScroll.setPreferredSize(new Dimension(500, 200));

    messageText.setEditable(false);
    messageText.setContentType("text/html");
    JScrollPane messageScroll = new JScrollPane(messageText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    messageScroll.setPreferredSize(new Dimension(500, 175));

    JInsetPanel topPanel = new LeftSidePanel(
        0, 0, true,
        new Object[] { instructions, buttonPanel, tabs });

    JInsetPanel upper = new BorderPanel(
        5, 5, new Component[] { messageTableScroll, topPanel });

    JInsetPanel lower = new BorderPanel(
        new Component[] {
            messageScroll,
            upper,
            null,
            new TopPanel(1, 0, true, new Object[] {
                close })});

    split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, upper, lower);
    split.setDividerLocation(prefs.getInteger(Inbox.DIVIDER_LOCATION, 200));
    getContentPane().add(split);

    // Saved bounds are kept, but their x and y are raised to at least the screen's origin. Without
    // saved bounds the packed dialog is centred; for example, a 600-wide dialog on a 1920-wide
    // screen at x 0 is placed at x 660.
    Integer[] bounds = prefs.getIntegerArray(Inbox.WINDOW);
    Rectangle screen = getGraphicsConfiguration().getBounds();
    if (bounds != null) {
      setBounds(
          (int)Math.max(screen.getX(), bounds[0]),
          (int)Math.max(screen.getY(), bounds[1]),
          bounds[2], bounds[3]);
      validate();
    } else {
      pack();
      setLocation(screen.x + (screen.width - getWidth()) / 2, 
          screen.y + (screen.height - getHeight()) / 2);
    }

    // The table is filled from cached messages first, and the refresh button then fetches new
    // entries in the background.
    updateView();
    refresh.doClick();

    setVisible(true);

  }

  /**
   * Builds a fresh context menu on each call; its items copy the current labels and enabled states
   * of the buttons and click the buttons themselves.
   */
  public void showPopup(Component c, int x, int y) {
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

  private boolean isAdminUser() {
    return License.getInstance().hasRole(3);
  }

  /**
   * Passed to each import to say whether the imported plays are to be modified for curating.
   */
  private boolean isModifyForCurating() {
    return modifyForCurating.isSelected();
  }

}
