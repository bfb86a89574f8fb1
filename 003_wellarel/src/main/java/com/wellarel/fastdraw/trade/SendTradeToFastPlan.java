/*
 * Sends the draft's plays as a FastTrade to a single FastPlan address, which is remembered in the
 * preferences and changed only through the Change and Clear buttons. The constructor checks the
 * trial level and the accounts, takes the FastTradeManager lock, restores the saved address and
 * sender, and shows HTML instructions whose links open in a browser above the form. Send replaces
 * the message with an empty HTML page, saves the address and hands off to FastTradeManager.
 * Cancel, or closing the window, confirms and then releases the lock.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.fastdraw.Project;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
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
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class SendTradeToFastPlan extends JDialog {
  JLabel attachmentInfo = new JLabel();
  JComboBox<Account> sender = new JComboBox<>();
  JTextField subject = new JTextField();
  JTextField fastPlanTradeEmail = new JTextField(30);

    /**
     * The preferences key for the remembered FastPlan address. The constructor reads it, and Send
     * writes it.
     */
    static String FASTPLAN_FASTTRADEEMAIL = "fastplan.fastTradeEmail";

  JButton send = new JButton(new AbstractAction(TradeStrings.getString("send")) {
      public void actionPerformed(ActionEvent e) {
          // The address is checked before the subject, so with both empty only the address message
          // appears.
          if (fastPlanTradeEmail.getText().trim().length() == 0) {
              JOptionPane.showMessageDialog(SendTradeToFastPlan.this, TradeStrings.getString("you.need.to.specify.a.fastplan"),
                      TradeStrings.getString("fasttrade.to.fastplan"), JOptionPane.INFORMATION_MESSAGE);
              return;
          }

          List<String> toList = new ArrayList<String>();
          toList.add(fastPlanTradeEmail.getText().trim().replace(" ", "_"));
      if (subject.getText().trim().length() == 0) {
        JOptionPane.showMessageDialog(SendTradeToFastPlan.this,
            TradeStrings.getString("please.give.this.fasttrade.a.name"),
            TradeStrings.getString("fasttrade.to.fastplan"), JOptionPane.ERROR_MESSAGE);
        return;
      }
      draftMessage.setSubject(subject.getText());
      // Blank message
      draftMessage.setMessage("<html><head></head><body></body></html>");

      draftMessage.setDate(new Date());
      draftMessage.setSport(Project.getCurrent().getSport());
      DataTree prefs = FastTradeManager.getInstance().getPreferences();
      prefs.put(FASTPLAN_FASTTRADEEMAIL, fastPlanTradeEmail.getText().trim());
      FastTradeManager.getInstance().sendTrade(draftMessage, (Account) sender.getSelectedItem(), toList);
      setVisible(false);
    }
  });

  JButton cancel = new JButton(new AbstractAction(TradeStrings.getString("cancel")) {
      public void actionPerformed(ActionEvent e) {
          int ans = JOptionPane.showConfirmDialog(SendTradeToFastPlan.this,
                  TradeStrings.getString("are.you.sure.you.want.to.cancel.this.fasttrade"),
                  TradeStrings.getString("cancel.fasttrade.to.fastplan"),
                  JOptionPane.OK_CANCEL_OPTION,
                  JOptionPane.WARNING_MESSAGE);
          // Only an explicit Cancel answer keeps the dialog open. OK, or closing the confirm box,
          // releases the lock taken in the constructor and hides the dialog.
          if (ans == JOptionPane.CANCEL_OPTION) return;
          FastTradeManager.getInstance().unlock();
          setVisible(false);
      }
  });

  JButton setFastPlanTradeEmail = new JButton(new AbstractAction(TradeStrings.getString("change")) {
      public void actionPerformed(ActionEvent e) {
          // The current address is offered as the starting value. A null result (cancelled) or an
          // empty one leaves the field as it was.
          String response = (String) JOptionPane.showInputDialog(null,
                  TradeStrings.getString("enter.the.fastplan.fasttrade.email"),
                  TradeStrings.getString("set.fastplan.fasttrade.email.address"),
                  JOptionPane.PLAIN_MESSAGE,
                  null, //do not use a custom Icon
                  null, //free text entry, no fixed choices
                  fastPlanTradeEmail.getText());
          if (response != null && response.length() > 0)
              fastPlanTradeEmail.setText(response);
      }
      });

  // A button to clear the FastTrade email for FastPlan
  JButton clearFastPlanTradeEmail = new JButton(new AbstractAction(TradeStrings.getString("clear")) {
      public void actionPerformed(ActionEvent e) {
          // Only a No answer keeps the address. Yes, or closing the confirm box, empties the
          // field, and Send will then refuse until a new address is set.
          if (JOptionPane.showConfirmDialog(SendTradeToFastPlan.this,
              TradeStrings.getString("are.you.sure.you.want.to.clear.out.your.fastplan"),
                  TradeStrings.getString("clear.fastplan.fasttrade.address"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) return;
          else
              fastPlanTradeEmail.setText("");
      }
      });

  Message draftMessage;

  public SendTradeToFastPlan(Frame parent, Message draftMessage) {
    super(parent, TradeStrings.getString("fasttrade.to.fastplan"), true);
    if (License.getInstance().getProductLevel() == ProductLevel.TRIAL) {
      JOptionPane.showMessageDialog(this,
          TradeStrings.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }
      if (!FastTradeManager.getInstance().isOkToSend()) {
      }
      // With no accounts there is no sender to use, so a warning is shown and the dialog is never
      // built or shown.
      if (FastTradeManager.getInstance().getAccounts().size() == 0) {
          JOptionPane.showMessageDialog(this, TradeStrings.getString("making.your.plays.available.in.fastplan.relies"
          ), TradeStrings.getString("fasttrade.to.fastplan"), JOptionPane.WARNING_MESSAGE);
          return;
      }
    // If the lock is refused, the constructor returns before the window is built.
    if (!FastTradeManager.getInstance().getLockWithOverride(parent)) return;
    sender.setModel(new DefaultComboBoxModel<>(FastTradeManager.getInstance().getAccounts()));

    // record and restore last or cached Fasttrade email address so we don't have to re-enter them every time
    DataTree prefs = FastTradeManager.getInstance().getPreferences();
    String val = prefs.getString(FASTPLAN_FASTTRADEEMAIL);
    // A missing preference shows as an empty field.
    fastPlanTradeEmail.setText((val == null) ? "" : val);

    // the address can only be changed through the change and clear buttons
    fastPlanTradeEmail.setEditable(false);
    setName(TradeStrings.getString("fasttrade.to.fastplan"));
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // Closing the window goes through Cancel, so the lock is released there.
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            cancel.doClick();
        }
    });
    // Lets Cancel take focus whatever the focus owner's input verifier reports.
    cancel.setVerifyInputWhenFocusTarget(false);

    this.draftMessage = draftMessage;

    attachmentInfo.setText(draftMessage.getPlayCountString() );
    sender.setSelectedItem(draftMessage.getAccount());
    // This runs only when the draft's account is not among the choices. It reads the "lastAccount"
    // key that SendTrade writes, then falls back to the first account.
    if (sender.getSelectedIndex() == -1 && sender.getItemCount() > 0) {
        // try to get a useful default
        String lastAccount = prefs.getString("lastAccount");
      if (lastAccount != null) {
        Account last = FastTradeManager.getInstance().getAccount(lastAccount);
        // if the last account cannot be found then just use
        // first account in list
        if (last != null)
          sender.setSelectedItem(last);
        else
          sender.setSelectedIndex(0);
      }
      else  sender.setSelectedIndex(0);
    }
    subject.setText(draftMessage.getSubject());

        String msg = TradeStrings.getString("complete.this.form.to.make.the.selected.plays");

        // render the HTML instructions string as a HTML page
        JEditorPane instructions = new JEditorPane();

        HTMLEditorKit htmlkit = new HTMLEditorKit();
        StyleSheet styles = htmlkit.getStyleSheet();
        // A new sheet is built on top of the kit's default sheet. Adding the font rules to
        // getStyleSheet's sheet directly would change the shared default used by every
        // HTMLEditorKit.
        StyleSheet ss = new StyleSheet();
        ss.addStyleSheet(styles);
        ss.addRule("body {font-family:arial;font-size:12pt}");
        ss.addRule("p {font-family:arial;margin:2}");
        // Not opaque, so the dialog's background shows behind the instructions.
        instructions.setOpaque(false);
        instructions.setEditorKit(htmlkit);
        // The document carrying the custom sheet must be set before setText, so that the HTML is
        // parsed into it with these rules.
        HTMLDocument doc = new HTMLDocument(ss);
        instructions.setDocument(doc);
        instructions.setText(msg);

        instructions.setEditable(false);
        instructions.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                URL clickedURL = e.getURL();
                // Only activated links (clicks) open the browser. Entered and exited hover events
                // are ignored.
                if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    BrowserLauncher.openURL(clickedURL.toString());
                }
            }
        });

        JInsetPanel main = new MatrixPanel(5, 2, 10, 5,
                                  TradeStrings.getString("fastplan.fasttrade.email"),new FlowPanel(fastPlanTradeEmail,3,setFastPlanTradeEmail,3,clearFastPlanTradeEmail),
                          TradeStrings.getString("use.this.fasttrade.account"), sender,
                          TradeStrings.getString("of.plays"),attachmentInfo,
                          TradeStrings.getString("fasttrade.name"), subject);
    main.setInsets(5);

        // Two rows: the instructions on top, then the form with Send and Cancel below it.
        JInsetPanel body = new MatrixPanel(2,1,0,10,
                instructions,
                new BorderPanel(0,
                main,
                null,
                null,
                new FlowPanel(1, 10, 0, send, cancel)));

    body.setInsets(10);

    getContentPane().add(body);
    pack();
    Rectangle screen = getGraphicsConfiguration().getBounds();
    // Centres the dialog on the screen that holds it, half the leftover width and height on each
    // side.
    setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
    // Modal, so this blocks until Send or Cancel hides the dialog.
    setVisible(true);
  }

  /*
  Replaces every list name in the recipients with the members of that list
   */
  private static List<String> expandLists(String[] toList)
  {
    ArrayList<String> to = new ArrayList<String>(Arrays.asList(toList));
    ArrayList<String> expanded = new ArrayList<String>();
    expand:
    for (;;) {
      for (Iterator<String> iter = to.iterator(); iter.hasNext();) {
        String item = iter.next().trim();
        String[] list = FastTradeManager.getInstance().getList(item);
        if (list != null) {
          iter.remove();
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
