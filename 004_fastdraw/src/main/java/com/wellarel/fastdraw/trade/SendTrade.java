/*
 * A modal dialog for composing a trade message from a draft, choosing a sender account and
 * recipients, and handing it to FastTradeManager for sending. The constructor runs its checks
 * first: trial mode, usage limits, validated accounts and the FastTrade lock. If any check fails
 * it returns before the dialog is filled or shown. Otherwise it copies the draft into the fields,
 * builds the layout and blocks in setVisible(true) until Send or Cancel hides the dialog. Send
 * expands list names into addresses, validates the input, writes the fields back into the same
 * draft object and saves preferences; Cancel releases the lock.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.text.HtmlUtils;
import com.wellarel.commons.ui.HTMLLink;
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

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * The Send FastTrade Dialog.
 */
public class SendTrade extends JDialog
{
    /**
     * Assigned only after the constructor's checks pass; Send overwrites its subject, text, date,
     * sport and publish flag, so the caller's object is changed.
     */
    Message draftMessage;  // The message to base the fasttrade on.

    /**
     * Preference key for the remembered checkbox state; Send stores it only while the checkbox is
     * enabled.
     */
    final String PUBLISH_TO_WEB_OPTION = "fasttrade.publish.to.web";

    JLabel attachmentInfo = new JLabel();
    JComboBox sender = new JComboBox();  // What account to send from.
    JTextArea recipients = new JTextArea();  // The list of addresses to send to.
    /**
     * Use stays disabled unless the selected index is above 0, so the first entry never counts as
     * a list.
     */
    JComboBox lists = new JComboBox(FastTradeManager.getInstance() .getListNames(true));
    JTextField subject = new JTextField();  // The subject.
    RichTextEditor message = new RichTextEditor();  // The message.
    JCheckBox publishToWeb = new JCheckBox(TradeStrings.getString("publish.to.web"));

    JButton useList = new JButton(new AbstractAction(TradeStrings.getString("use"))
    {
        public void actionPerformed( ActionEvent e )
        {
            useListAction();
        }
    });
    JButton editLists = new JButton(new AbstractAction(TradeStrings.getString("edit"))
    {
        public void actionPerformed( ActionEvent e )
        {
            // The selection is captured so it can be restored after the model is rebuilt from the
            // lists as they stand once the ListManager constructor returns.
            String selected = (String)lists.getSelectedItem();
            new ListManager((JFrame)getParent(),selected);
            lists.setModel(new DefaultComboBoxModel(FastTradeManager.getInstance().getListNames(true)));
            lists.setSelectedItem(selected);
        }
    });
    JButton send = new JButton(new AbstractAction(TradeStrings.getString("send"))
    {
        public void actionPerformed( ActionEvent e )
        {
            // List names are expanded before counting, so the limit below applies to real
            // addresses. For example, one list of 6 addresses counts as 6 and is refused without
            // the MassTrader feature.
            List<String> toList = expandLists(ListManager.parseList(recipients));
            if (toList.isEmpty())
            {
                JOptionPane.showMessageDialog(SendTrade.this,
                    TradeStrings.getString("please.enter.the.email.address.of.the.recipient"),
                    TradeStrings.getString("send.fasttrade"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Exactly 5 recipients is allowed; 6 or more needs the feature.
            if (toList.size() > 5
                    && License.getInstance().getFeature("MassTrader") == null)
            {
                JOptionPane.showMessageDialog(SendTrade.this,
                    TradeStrings.getString("you.have.too.many.recipients.you.may.only.send.a.fasttrade.to.5.people.at.a.time"),
                    TradeStrings.getString("send.fasttrade"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // A whitespace-only subject is rejected, but the subject stored below is the untrimmed
            // text.
            if (subject.getText().trim().length() == 0)
            {
                JOptionPane.showMessageDialog(SendTrade.this,
                    TradeStrings.getString("please.add.a.subject.to.this.fasttrade"),
                                TradeStrings.getString("send.fasttrade"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            draftMessage.setSubject(subject.getText());
            draftMessage.setMessage(message.getText());
            draftMessage.setDate(new Date());
            draftMessage.setSport(Project.getCurrent().getSport());
            // A disabled checkbox can still be selected, so both states are checked.
            draftMessage.setPublishToWeb(publishToWeb.isSelected() && publishToWeb.isEnabled());

            // Remember the sending account and the "publish to web" preference.
            DataTree prefs = FastTradeManager.getInstance().getPreferences();
            // Stores the account's trade secret as its key; the constructor looks it up again with
            // getAccount to preselect the sender next time.
            prefs.put("lastAccount",((Account)sender.getSelectedItem()).getTradeSecret());
            // When the option is unavailable the checkbox is disabled, so this keeps that state
            // from overwriting the saved choice.
            if (publishToWeb.isEnabled())
            {
                prefs.put(PUBLISH_TO_WEB_OPTION,publishToWeb.isSelected());
            }

            FastTradeManager.getInstance().sendTrade(draftMessage,
                (Account)sender.getSelectedItem(),toList);
            // Hiding the modal dialog lets the constructor's setVisible(true) call return.
            setVisible(false);
        }
    });
    JButton cancel = new JButton(new AbstractAction(TradeStrings.getString("cancel"))
    {
        public void actionPerformed( ActionEvent e )
        {
            // Confirmation is asked only if some field has content; the message is tested with
            // HtmlUtils.hasContent rather than a plain trim.
            if (!recipients.getText().trim().equals("") ||
                !subject.getText().trim().equals("") ||
                HtmlUtils.hasContent(message.getText()))
            {
                int ans = JOptionPane.showConfirmDialog(SendTrade.this,
                    TradeStrings.getString("are.you.sure.you.want.to.cancel.this.fasttrade"),
                    TradeStrings.getString("cancel.trade"),
                    JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
                // Only an explicit Cancel keeps the dialog open; closing the confirm box returns
                // CLOSED_OPTION, which falls through and discards the trade.
                if (ans == JOptionPane.CANCEL_OPTION)
                {
                    return;
                }
            }
            // Releases the lock taken by getLockWithOverride in the constructor.
            FastTradeManager.getInstance().unlock();
            setVisible(false);
        }
    });
    JInsetPanel toolbar = new BottomPanel(new Object[]{
            new HoverButton(TradeStrings.getString("bold"),Icons.getImageIcon("bold_b_24.png"),
                            new AbstractAction(TradeStrings.getString("bold"))
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Focus moves to the text pane first, and the style action is queued with
                    // invokeLater so it runs after that focus request has been handled.
                    message.textPane.requestFocus();
                    final ActionEvent fEvent = e;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            new BoldAction().actionPerformed(fEvent);
                        }
                    });
                }
            }),
            new HoverButton(TradeStrings.getString("italic"),Icons.getImageIcon("italic_b_24.png"),
                            new AbstractAction(TradeStrings.getString("italic"))
            {
                public void actionPerformed( ActionEvent e )
                {
                    message.textPane.requestFocus();
                    final ActionEvent fEvent = e;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            new ItalicAction().actionPerformed(fEvent);
                        }
                    });
                }
            }),
            new HoverButton(TradeStrings.getString("underline"),Icons.getImageIcon("underline_b_24.png"),
                            new AbstractAction(TradeStrings.getString("underline"))
            {
                public void actionPerformed( ActionEvent e )
                {
                    message.textPane.requestFocus();
                    final ActionEvent fEvent = e;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            new UnderlineAction().actionPerformed(fEvent);
                        }
                    });
                }
            }),
            new JSpacer(10,1),
            new HoverButton(TradeStrings.getString("cut"),Icons.getImageIcon("cut_24.png"),
                            new AbstractAction(TradeStrings.getString("cut"))
            {
                public void actionPerformed( ActionEvent e )
                {
                    // TransferHandler's shared actions take their target component from the event
                    // source, so the source is redirected from the button to the text pane.
                    e.setSource(message.textPane);
                    TransferHandler.getCutAction().actionPerformed(e);
                }
            }),
            new HoverButton(TradeStrings.getString("copy"),Icons.getImageIcon("copy_24.png"),
                            new AbstractAction(TradeStrings.getString("copy"))
            {
                public void actionPerformed( ActionEvent e )
                {
                    e.setSource(message.textPane);
                    TransferHandler.getCopyAction().actionPerformed(e);
                }
            }),
            new HoverButton(TradeStrings.getString("paste"),Icons.getImageIcon("paste_24.png"),
                            new AbstractAction(TradeStrings.getString("paste"))
            {
                public void actionPerformed( ActionEvent e )
                {
                    e.setSource(message.textPane);
                    TransferHandler.getPasteAction().actionPerformed(e);
                }
            }),
    });


    /**
     * Constructor
     *
     * @param parent the parent frame.
     * @param draftMessage draft message.
     */
    public SendTrade(Frame parent,Message draftMessage)
    {
        // Modal, so the setVisible(true) at the end of the constructor blocks until the dialog is
        // hidden.
        super(parent, TradeStrings.getString("send.plays"), true);
        boolean showPublishToWebInfo = false;

        // don't allow user to use Fasttrade in Trial Mode
        if (License.getInstance().getProductLevel() == ProductLevel.TRIAL)
        {
           // Each early return leaves the dialog built but never shown; the draft is not stored.
           JOptionPane.showMessageDialog(this,TradeStrings.getString("this.feature.is.not.available.in.trial.mode"),
                               Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
           return;
        }

        // Make sure we can send.
        if (!FastTradeManager.getInstance().isOkToSend())
        {
            JOptionPane.showMessageDialog(this,
                TradeStrings.getString("you.have.exceeded.fasttrade.usage.restrictions"),
                TradeStrings.getString("send.fasttrade"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Make sure we have at least one validated account.
        if (FastTradeManager.getInstance().getAccounts().size() == 0)
        {
            JOptionPane.showMessageDialog(this,
                TradeStrings.getString("you.must.validate.your.email.address.before.sending.a.fasttrade"),
                TradeStrings.getString("send.fasttrade"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Obtain the FastTrade lock, letting the user override an existing one.
        if (!FastTradeManager.getInstance().getLockWithOverride(parent)) return;

        // Accounts are loaded only after the lock is held; the check above guarantees at least
        // one.
        sender.setModel(new DefaultComboBoxModel(FastTradeManager.getInstance().getAccounts()));
        setName(TradeStrings.getString("send.plays"));

        // Window closing is routed through the Cancel button so the confirmation and unlock happen
        // on that path too.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cancel.doClick();
            }
        });
        // Lets Cancel take focus even when the recipients verifier rejects the current text.
        cancel.setVerifyInputWhenFocusTarget(false);

        this.draftMessage = draftMessage;
        this.attachmentInfo.setText(draftMessage.getDescription());
        // The draft's account is preferred. If it is not in the list, the saved lastAccount is
        // tried, then the first entry. For example, with no draft account and a saved secret that
        // no longer matches any account, index 0 is chosen.
        sender.setSelectedItem(draftMessage.getAccount());
        if (sender.getSelectedIndex() == -1 && sender.getItemCount() > 0)
        {
            DataTree prefs = FastTradeManager.getInstance().getPreferences();
            String lastAccount = prefs.getString("lastAccount");
            if (lastAccount != null)
            {
                Account last = FastTradeManager.getInstance().getAccount(lastAccount);
                if (last != null)
                {
                    sender.setSelectedItem(last);
                } else {
                    sender.setSelectedIndex(0);
                }
            } else {
                sender.setSelectedIndex(0);
            }
        }
        // Recipients are edited one address or list name per line.
        recipients.setText(ListManager.merge(draftMessage.getTo(),"\n"));
        subject.setText(draftMessage.getSubject());
        message.setText(draftMessage.getMessage());
        lists.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Also fires when Use resets the selection to -1, which disables the button again.
                useList.setEnabled(lists.getSelectedIndex() > 0);
            }
        });
        // Starts disabled because no item event has fired yet.
        useList.setEnabled(false);

        recipients.setInputVerifier(new ListManager.AddressListVerifier());

        // The message editor is limited to 2048.
        message.setLimit(2048);

        final JScrollPane recipientScroll = new JScrollPane(recipients);
        recipientScroll.setPreferredSize(new Dimension(500, 150));

        final JInsetPanel listRow = new BorderPanel(5
               , lists, null
               , new JLabel(TradeStrings.getString("list"))
               , null
               , new FlowPanel(
                 2, 5, 0
                 , useList, editLists
               )
        );

        // Lists are available only with the MassTrader feature, the same feature that lifts the
        // 5-recipient limit.
        listRow.setVisible(License.getInstance().getFeature("MassTrader") != null);

        toolbar.setInsets(10, 0, 1, 0);
        final JScrollPane messageScroll = new JScrollPane(message);
        messageScroll.setPreferredSize(new Dimension(500, 300));

        //
        // Publish to Web Optional Feature
        //
        Component attachment = null;
        // At this product level the checkbox is left out of the layout and deselected, so Send
        // records no web publishing.
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
        {
            // The publish contents checkbox is replaced with the attachment information.
            attachment = attachmentInfo;
            publishToWeb.setSelected(false);
        }
        else
        {
            // Disabled by default; enabled only for a draft with exactly one play when the
            // licensed sport is basketball.
            publishToWeb.setEnabled(false);
            // Publishing to web is only available for a single basketball play.
            if (draftMessage.getPlayCount() == 1)
            {
                if (License.getInstance().getSport().equals(Sport.BASKETBALL))
                {
                    publishToWeb.setEnabled(true);
                }
            }
            if (publishToWeb.isEnabled())
            {
                // If the value has not been set yet then pop up information dialog.
                DataTree prefs = FastTradeManager.getInstance().getPreferences();
                // The first time the option is offered, the information dialog is shown and the
                // preference is set to true, so it appears only once.
                if (prefs.get(PUBLISH_TO_WEB_OPTION) == null)
                {
                    JOptionPane.showMessageDialog(this,
                        new HTMLLink(TradeStrings.getString("publish.to.web.info")),
                        TradeStrings.getString("publish.to.web.info.title"),
                                    JOptionPane.INFORMATION_MESSAGE);
                    prefs.put(PUBLISH_TO_WEB_OPTION,true);
                }
                // Restores the saved choice, defaulting to selected.
                publishToWeb.setSelected(prefs.getBoolean(PUBLISH_TO_WEB_OPTION,true));
            }
            attachment = new MatrixPanel(new Object[]{1, 2, 10, 5, attachmentInfo, publishToWeb});
            // Puts the attachment description on the left and the checkbox on the right; this
            // panel is the one used in the layout.
            JPanel main = new JPanel(new BorderLayout());
            main.add(attachmentInfo,BorderLayout.WEST);
            main.add(publishToWeb,BorderLayout.EAST);
            attachment = main;
        }

        // Each row pairs a label with its component; the attachment row holds whichever component
        // was chosen above.
        final JInsetPanel main = new MatrixPanel(new Object[]{
                7,2,10,5,
                TradeStrings.getString("attached"), attachment,

                TradeStrings.getString("from1"), sender,

                new TopPanel(new Object[]{TradeStrings.getString("to1")}), recipientScroll,
                0, listRow,

                TradeStrings.getString("playbook.name"), subject,

                0, toolbar,
                new TopPanel(new Object[]{TradeStrings.getString("message")}), messageScroll
        });

        JInsetPanel body = new BorderPanel(
                   10
                 , main
                 , null
                 , null
                 , new FlowPanel(
                     1,10,0
                     , send, cancel
                   )
        );

        body.setInsets(10);
        getContentPane().add(body);
        pack();
        // Centers the dialog on the screen of its own graphics configuration. For example, with a
        // screen at x 0 and width 1920 and a dialog 600 wide, x is 0 + (1920 - 600) / 2 = 660.
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        setVisible(true);
    }

    /**
     * Use>> button callback.
     */
    private void useListAction()
    {
        // Does nothing unless a real list is selected; the list's name, not its addresses, is
        // appended, and Send expands it.
        if (lists.getSelectedIndex() > 0)
        {
            String to = recipients.getText().trim();
            // A newline is added only when text already exists, so there is no leading blank line.
            if (to.length() > 0) to += "\n";
            to += lists.getSelectedItem();
            recipients.setText(to);
            // Clearing the selection fires the item listener, which disables Use.
            lists.setSelectedIndex(-1);
        }
    }

    /**
     * Expand all lists in the to string.
     *
     * @param toList the to parameter.
     * @return the addresses with all lists expanded.
     */
    private static List<String> expandLists(String[] toList)
    {
        // Repeatedly scans the entries, replacing the first list name found with its members
        // appended at the end, until a full pass finds no list name. Names are trimmed only for
        // the lookup; plain addresses are kept as given, and duplicate addresses are not removed.
        // For example, A = [x, B] and B = [y, A] give [A] → [x, B] → [x, y, A] → [x, y].
        ArrayList<String> to = new ArrayList(Arrays.asList(toList));
        ArrayList<String> expanded = new ArrayList();
        l1: while (true)
        {
            for (Iterator iter = to.iterator(); iter.hasNext();)
            {
                String item = ((String)iter.next()).trim();
                String[] list = FastTradeManager.getInstance().getList(item);
                if (list != null)
                {
                    iter.remove();
                    // A list that has already been expanded is still removed but not added again,
                    // which ends cycles and drops repeated list names.
                    if (expanded.indexOf(item) == -1) // Not a loop.
                    {
                        to.addAll(Arrays.asList(list));
                        expanded.add(item);
                    }
                    // The scan restarts because addAll changed the list during iteration, which
                    // would invalidate the iterator.
                    continue l1;
                }
            }
            // Reached only when a full pass finds no list name, so every remaining entry is an
            // address.
            break l1;
        }
        return to;
    }
}
