/*
 * Lets the user send a draft play message as a FastTrade, gated by trial status, usage limits,
 * having at least one account, and a lock from FastTradeManager that the Cancel path gives back.
 * The constructor fills the form from the draft and the saved preferences, builds the layout, then
 * shows the modal dialog. The toolbar buttons act on the rich text editor. Send expands any named
 * lists into single addresses, checks the count and subject, copies the form into the draft,
 * remembers the sender account and hands everything to FastTradeManager.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.text.HtmlUtils;
import com.wellarel.commons.ui.HoverButton;
import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.ItalicAction;
import com.wellarel.commons.ui.editor.RichTextEditor;
import com.wellarel.commons.ui.editor.UnderlineAction;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.fastdraw.Project;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class SendTrade extends JDialog {
  JLabel attachmentInfo = new JLabel();
  JComboBox<Account> sender = new JComboBox<>();

  JTextArea recipients = new JTextArea();
  /**
   * Filled once, when the dialog is built, from FastTradeManager's list names. The Edit button
   * rebuilds this model after the list manager has run.
   */
  JComboBox<String> lists = new JComboBox<>(FastTradeManager.getInstance().getListNames(true));
  JTextField subject = new JTextField();
  RichTextEditor message = new RichTextEditor();

  JButton useList = new JButton(new AbstractAction(TradeStrings.getString("use")) {
    public void actionPerformed(ActionEvent e) {
      useListAction();
    }
  });

  JButton editLists = new JButton(new AbstractAction(TradeStrings.getString("edit")) {
    public void actionPerformed(ActionEvent e) {
      // Keeps the selected name so it can be selected again in the rebuilt model, which is made
      // from the names as they stand after ListManager has run.
      String selected = (String) lists.getSelectedItem();
      new ListManager((JFrame) getParent(), selected);
      lists.setModel(new DefaultComboBoxModel<>(FastTradeManager.getInstance().getListNames(true)));
      lists.setSelectedItem(selected);
    }
  });

  JButton send = new JButton(new AbstractAction(TradeStrings.getString("send")) {
    public void actionPerformed(ActionEvent e) {
      // Expand any lists into actual recipients
      List<String> toList = expandLists(ListManager.parseList(recipients));
      if (toList.isEmpty()) {
        JOptionPane.showMessageDialog(SendTrade.this,
            TradeStrings.getString("please.enter.the.email.address.of.the.recipient"),
            TradeStrings.getString("send.fasttrade"), JOptionPane.ERROR_MESSAGE);
        return;
      }
      // Without the MassTrader feature, more than five expanded addresses stops the send and keeps
      // the dialog open, so the user can trim the list.
      if (toList.size() > 5 && License.getInstance().getFeature("MassTrader") == null) {
        JOptionPane.showMessageDialog(SendTrade.this,
            TradeStrings.getString("you.have.too.many.recipients.you.may.only.send.a.fasttrade.to.5.people.at.a.time"),
            TradeStrings.getString("send.fasttrade"), JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      if (subject.getText().trim().length() == 0) {
        JOptionPane.showMessageDialog(SendTrade.this,
            TradeStrings.getString("please.add.a.subject.to.this.fasttrade"),
            TradeStrings.getString("send.fasttrade"), JOptionPane.ERROR_MESSAGE);
        return;
      }
      draftMessage.setSubject(subject.getText());
      draftMessage.setMessage(message.getText());
      draftMessage.setDate(new Date());
      draftMessage.setSport(Project.getCurrent().getSport());
      DataTree prefs = FastTradeManager.getInstance().getPreferences();
      // Stores the selected account's trade secret under "lastAccount". The constructor reads this
      // key back through getAccount to choose a default sender next time.
      prefs.put("lastAccount", ((Account) sender.getSelectedItem()).getTradeSecret());
      FastTradeManager.getInstance().sendTrade(draftMessage, (Account) sender.getSelectedItem(), toList);
      setVisible(false);
    }
  });

  JButton cancel = new JButton(new AbstractAction(TradeStrings.getString("cancel")) {
    public void actionPerformed(ActionEvent e) {
      // The confirmation is asked only when something has been entered. An empty form closes at
      // once, but it still releases the lock.
      if (!recipients.getText().trim().equals("") ||
          !subject.getText().trim().equals("") ||
          HtmlUtils.hasContent(message.getText())) {
        int ans = JOptionPane.showConfirmDialog(SendTrade.this,
            TradeStrings.getString("are.you.sure.you.want.to.cancel.this.fasttrade"),
            TradeStrings.getString("cancel.trade"),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE);
        // Only an explicit Cancel answer keeps the dialog open. OK, or closing the confirm box,
        // goes on to unlock and hide.
        if (ans == JOptionPane.CANCEL_OPTION) return;
      }
      // Gives back the lock taken by getLockWithOverride in the constructor.
      FastTradeManager.getInstance().unlock();
      setVisible(false);
    }
  });

  Message draftMessage;

  JInsetPanel toolbar = new BottomPanel(
      new HoverButton(TradeStrings.getString("bold"), Icons.getImageIcon("bold_b_24.png"), new AbstractAction(TradeStrings.getString("bold")) {
        public void actionPerformed(final ActionEvent e) {
          // Focus is requested first, and the style action is deferred with invokeLater so that it
          // runs after the focus change is handled and acts on the message pane, not on the
          // toolbar button.
          message.textPane.requestFocus();
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              new BoldAction().actionPerformed(e);
            }
          });
        }
      }),
      new HoverButton(TradeStrings.getString("italic"), Icons.getImageIcon("italic_b_24.png"), new AbstractAction(TradeStrings.getString("italic")) {
        public void actionPerformed(final ActionEvent e) {
          message.textPane.requestFocus();
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              new ItalicAction().actionPerformed(e);
            }
          });
        }
      }),
      new HoverButton(TradeStrings.getString("underline"), Icons.getImageIcon("underline_b_24.png"), new AbstractAction(TradeStrings.getString("underline")) {
        public void actionPerformed(final ActionEvent e) {
          message.textPane.requestFocus();
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              new UnderlineAction().actionPerformed(e);
            }
          });
        }
      }),
      new JSpacer(10, 1),
      new HoverButton(TradeStrings.getString("cut"), Icons.getImageIcon("cut_24.png"), new AbstractAction(TradeStrings.getString("cut")) {
        public void actionPerformed(ActionEvent e) {
          // TransferHandler's cut, copy and paste actions work on the event's source component.
          // Pointing the source at the message pane makes these buttons act on the editor instead
          // of on themselves.
          e.setSource(message.textPane);
          TransferHandler.getCutAction().actionPerformed(e);
        }
      }),
      new HoverButton(TradeStrings.getString("copy"), Icons.getImageIcon("copy_24.png"), new AbstractAction(TradeStrings.getString("copy")) {
        public void actionPerformed(ActionEvent e) {
          e.setSource(message.textPane);
          TransferHandler.getCopyAction().actionPerformed(e);
        }
      }),
      new HoverButton(TradeStrings.getString("paste"), Icons.getImageIcon("paste_24.png"), new AbstractAction(TradeStrings.getString("paste")) {
        public void actionPerformed(ActionEvent e) {
          e.setSource(message.textPane);
          TransferHandler.getPasteAction().actionPerformed(e);
        }
      }));

  public SendTrade(Frame parent, Message draftMessage) {
    super(parent, TradeStrings.getString("send.plays"), true);
    // Each gate shows a message and returns before the lock is taken, so the dialog is built but
    // never shown.
    if (License.getInstance().getProductLevel() == ProductLevel.TRIAL) {
      JOptionPane.showMessageDialog(this,
          TradeStrings.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(),
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (!FastTradeManager.getInstance().isOkToSend()) {
      JOptionPane.showMessageDialog(this,
          TradeStrings.getString("you.have.exceeded.fasttrade.usage.restrictions"),
          TradeStrings.getString("send.fasttrade"), JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (FastTradeManager.getInstance().getAccounts().size() == 0) {
      JOptionPane.showMessageDialog(this,
          TradeStrings.getString("you.must.validate.your.email.address.before.sending.a.fasttrade"),
          TradeStrings.getString("send.fasttrade"), JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // If the lock cannot be obtained, the constructor stops here and no window appears.
    if (!FastTradeManager.getInstance().getLockWithOverride(parent)) return;
    sender.setModel(new DefaultComboBoxModel<>(FastTradeManager.getInstance().getAccounts()));
    setName(TradeStrings.getString("send.plays"));
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // Closing the window goes through the Cancel button, so the same confirmation and unlock
    // happen. This is why the default close is set to do nothing.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancel.doClick();
      }
    });
    // Lets Cancel take focus even when the recipients field fails its address verifier. Without
    // it, invalid addresses would block cancelling.
    cancel.setVerifyInputWhenFocusTarget(false);

    this.draftMessage = draftMessage;

    attachmentInfo.setText(draftMessage.getDescription());
    sender.setSelectedItem(draftMessage.getAccount());
    // This runs only when the draft's own account is not among the choices. The fallback order is
    // the remembered "lastAccount", then the first account.
    if (sender.getSelectedIndex() == -1 && sender.getItemCount() > 0) {

      // try to get a useful default
      DataTree prefs = FastTradeManager.getInstance().getPreferences();
      String lastAccount = prefs.getString("lastAccount");
      if (lastAccount != null) {
        Account last = FastTradeManager.getInstance().getAccount(lastAccount);
        // if the last account cannot be found then just use
        // first account in list
        if (last != null)
          sender.setSelectedItem(last);
        else
          sender.setSelectedIndex(0);
      } else
        sender.setSelectedIndex(0);
    }
    // Recipients are edited one per line. ListManager.parseList turns the text back into entries
    // when Send is pressed.
    recipients.setText(ListManager.merge(draftMessage.getTo(), "\n"));
    subject.setText(draftMessage.getSubject());
    message.setText(draftMessage.getMessage());

    lists.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Use is enabled only for an index above 0, the same test useListAction makes. So index 0
        // and an empty selection (-1) never add a list.
        useList.setEnabled(lists.getSelectedIndex() > 0);
      }
    });
    useList.setEnabled(false);

    recipients.setInputVerifier(new ListManager.AddressListVerifier());

    message.setLimit(2048);

    JScrollPane recipientScroll = new JScrollPane(recipients);
    recipientScroll.setPreferredSize(new Dimension(500, 150));
    JInsetPanel listRow = new BorderPanel(5,
        lists,
        null,
        new JLabel(TradeStrings.getString("list")),
        null,
        new FlowPanel(2, 5, 0, useList, editLists));
    // The list row, with its combo and Use and Edit buttons, is hidden unless the MassTrader
    // feature is licensed.
    listRow.setVisible(License.getInstance().getFeature("MassTrader") != null);

    toolbar.setInsets(10, 0, 1, 0);

    JScrollPane messageScroll = new JScrollPane(message);
    messageScroll.setPreferredSize(new Dimension(500, 300));
    JInsetPanel main = new MatrixPanel(7, 2, 10, 5,
        TradeStrings.getString("attached"), attachmentInfo,
        TradeStrings.getString("from1"), sender,
        new TopPanel(TradeStrings.getString("to1")), recipientScroll,
        0, listRow,
        TradeStrings.getString("playbook.name"), subject,
        0, toolbar,
        new TopPanel(TradeStrings.getString("message")), messageScroll);
    JInsetPanel body = new BorderPanel(10,
        main,
        null,
        null,
        new FlowPanel(1, 10, 0, send, cancel));
    body.setInsets(10);

    getContentPane().add(body);
    pack();
    Rectangle screen = getGraphicsConfiguration().getBounds();
    // Centres the dialog on its screen. For example, on a 1920x1080 screen at 0,0, a 600x700
    // dialog goes to (660, 190).
    setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
    // Since the dialog is modal, this call blocks until the dialog is hidden by Send or Cancel.
    setVisible(true);
  }

  /**
   * Adds the list's name, not its members, as a new line of the recipients. For example, "a@x"
   * plus list "team" gives "a@x\nteam", and expandLists replaces the name at send time.
   */
  private void useListAction() {
    if (lists.getSelectedIndex() > 0) {
      String to = recipients.getText().trim();
      if (to.length() > 0) to += "\n";
      to += lists.getSelectedItem();
      recipients.setText(to);
      // Clearing the selection fires the item listener, which disables Use again because the index
      // is -1.
      lists.setSelectedIndex(-1);
    }
  }

  /**
   * Replaces every list name in the "to" field with the members of that list, giving the
   * individual recipients.
   */
  private static List<String> expandLists(String[] toList) {
    // Each list name found is removed and its members are added at the end. Then the scan starts
    // again with a new iterator, because addAll invalidates the old one, and the loop ends on the
    // first full pass that finds no list. For example, with ["a@x","team"], where team holds
    // ["b@x","team"]: pass one swaps team for b@x and team, pass two drops the repeated team
    // without re-adding it, and pass three returns ["a@x","b@x"]. Names are trimmed only for the
    // lookup, and duplicate addresses are kept.
    ArrayList<String> to = new ArrayList<>(Arrays.asList(toList));
    ArrayList<String> expanded = new ArrayList<>();
    expand:
    for (; ; ) {
      for (Iterator<String> iter = to.iterator(); iter.hasNext(); ) {
        String item = iter.next().trim();
        String[] list = FastTradeManager.getInstance().getList(item);
        if (list != null) {
          iter.remove();
          // Each name is expanded once at most, so a list that contains itself, or two lists that
          // name each other, still ends the loop.
          if (expanded.indexOf(item) == -1) {
            to.addAll(Arrays.asList(list));
            expanded.add(item);
          }
          // since iterator is now invalid restart
          continue expand;
        }
      }
      // if we get here no lists were expanded, so just return the list
      return to;
    }
  }

}
