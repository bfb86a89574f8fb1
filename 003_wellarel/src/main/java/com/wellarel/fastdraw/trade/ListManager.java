package com.wellarel.fastdraw.trade;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ListManager extends JDialog {

    // list names: letters, numbers, _, spaces, + or -
    private static final Pattern LIST_NAME_PATTERN = Pattern
            .compile("[A-Za-z0-9_ +-]+");
    private static final Pattern EMAIL1_PATTERN = Pattern
            .compile("[A-Za-z0-9'._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final Pattern EMAIL2_PATTERN = Pattern
            .compile(".*<[A-Za-z0-9'._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}>");
    private static final Pattern EMAIL3_PATTERN = Pattern
            .compile(".*\\[[A-Za-z0-9'._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\]");
    private static final Pattern FASTPLAN_PATTERN1 = Pattern
            .compile(".*@PLANSITE-COM.EXAMPLE");
    private static final Pattern FASTPLAN_PATTERN2 = Pattern
            .compile(".*@PLANSITE-ORG.EXAMPLE");

    JComboBox lists = new JComboBox(
            FastTradeManager.getInstance().getListNames(false));
    JTextArea listItems = new JTextArea();
    Map<String, String[]> changes = new HashMap<String, String[]>();

    JButton newList = new JButton(new AbstractAction(
            TradeStrings.getString("new")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            String newName = JOptionPane
                    .showInputDialog(
                            ListManager.this,
                            TradeStrings.getString(
                                    "simplify.your.email.management."
                                            + "by.creating.mailing.lists"),
                            TradeStrings.getString("new.list"),
                            JOptionPane.PLAIN_MESSAGE);
            if (newName != null && !(newName = newName.trim()).equals("")) {
                if (!LIST_NAME_PATTERN.matcher(newName).matches()) {
                    JOptionPane.showMessageDialog(ListManager.this,
                            TradeStrings.getString("invalid.list.name"),
                            TradeStrings.getString("new.list"),
                            JOptionPane.WARNING_MESSAGE);
                } else {
                    lists.setSelectedIndex(-1);
                    lists.setSelectedItem(newName);
                    if (lists.getSelectedIndex() > -1) {
                        JOptionPane
                                .showMessageDialog(
                                        ListManager.this,
                                        MessageFormat
                                                .format(TradeStrings
                                                        .getString("you.already.have.a.list.called"),
                                                        newName),
                                        TradeStrings.getString("new.list"),
                                        JOptionPane.WARNING_MESSAGE);
                    } else {
                        lists.addItem(newName);
                        lists.setSelectedItem(newName);
                        listItems.requestFocusInWindow();
                    }
                }
            }
        }
    });
    JButton save = new JButton(new AbstractAction(
            TradeStrings.getString("save")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            for (Map.Entry<String, String[]> change : changes.entrySet())
                FastTradeManager.getInstance().setList(change.getKey(),
                        change.getValue());
            dispose();
        }
    });
    JButton cancel = new JButton(new AbstractAction(
            TradeStrings.getString("cancel")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    });

    public ListManager(Frame parent, String start) {
        super(parent, TradeStrings.getString("list.manager"), true);
        setName(TradeStrings.getString("list.manager"));
        if (!FastTradeManager.getInstance().getLockWithOverride(parent))
            return;
        JScrollPane listScroll = new JScrollPane(listItems,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        listScroll.setPreferredSize(new Dimension(400, 200));
        JInsetPanel main = new MatrixPanel(2, 2, 10, 10, new Object[] {
                TradeStrings.getString("list"),
                new BorderPanel(5, lists, null, null, null, newList),
                new TopPanel(TradeStrings.getString("emails")), listScroll });
        JInsetPanel body = new BorderPanel(10, main, null, null, new TopPanel(
                1, 10, true, new Object[] { save, cancel }));
        body.setInsets(10);
        getContentPane().add(body);
        listItems.setInputVerifier(new AddressListVerifier(this));
        cancel.setVerifyInputWhenFocusTarget(false);
        lists.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (lists.getSelectedIndex() == -1) {
                    listItems.setText("");
                    listItems.setEnabled(false);
                } else {
                    String list = (String) lists.getSelectedItem();
                    String[] data = changes.get(list);
                    if (data == null)
                        data = FastTradeManager.getInstance().getList(list);
                    listItems.setText(merge(data, "\n"));
                    listItems.setEnabled(true);
                }
            }
        });
        lists.setSelectedIndex(-1);
        if (start == null || start.equals(""))
            lists.setSelectedIndex(lists.getItemCount() > 0 ? 0 : -1);
        else
            lists.setSelectedItem(start);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel.doClick();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                FastTradeManager.getInstance().unlock();
            }
        });
        pack();
        GraphicsConfiguration config = getGraphicsConfiguration();
        Rectangle screen = config.getBounds();
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y
                + (screen.height - getHeight()) / 2);
        setVisible(true);
    }

    static String merge(String[] array, String delim) {
        StringBuilder sb = new StringBuilder();
        if (array == null)
            return "";
        for (String s : array)
            sb.append(s).append(delim);
        if (sb.length() > 0)
            sb.replace(sb.length() - delim.length(), sb.length(), "");
        return sb.toString();
    }

    static String[] parseList(JTextArea listItems) {
        try {
            String value = listItems.getText();
            ArrayList<String> values = new ArrayList<String>(Arrays.asList(value
                    .split("[\n,;]")));
            for (int i = 0; i < values.size();) {
                String item = values.get(i).trim();
                if (!item.equals("")) {
                    values.set(i, item);
                    i++;
                } else
                    values.remove(i);
            }
            return values.toArray(new String[values.size()]);
        } catch (Exception e) {
            Component frame = SwingUtilities.getRoot(listItems);
            JOptionPane.showMessageDialog(frame, TradeStrings
                    .getString("invalid.email.address.list"), frame.getName(),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    static class AddressListVerifier extends InputVerifier {

        private ArrayList<String> errorValues = new ArrayList<String>();
        private String[] items;
        ListManager listManager;

        AddressListVerifier() {
        }

        AddressListVerifier(ListManager listManager) {
            this.listManager = listManager;
        }

        @Override
        public boolean verify(JComponent input) {
            errorValues.clear();
            items = parseList((JTextArea) input);
            if (items == null)
                return false;
            for (String item : items)
                if (!EMAIL1_PATTERN.matcher(item).matches()
                        && !EMAIL2_PATTERN.matcher(item).matches()
                        && !EMAIL3_PATTERN.matcher(item).matches()
                        && !FASTPLAN_PATTERN1.matcher(item.toUpperCase())
                                .matches()
                        && !FASTPLAN_PATTERN2.matcher(item.toUpperCase())
                                .matches()
                        && !(LIST_NAME_PATTERN.matcher(item).matches() && FastTradeManager
                                .getInstance().getList(item) != null))
                    errorValues.add(item);
            if (listManager != null && errorValues.size() == 0)
                listManager.changes.put(
                        (String) listManager.lists.getSelectedItem(), items);
            return errorValues.size() == 0;
        }

        @Override
        public boolean shouldYieldFocus(JComponent input) {
            if (!verify(input)) {
                if (errorValues.size() > 0) {
                    Component frame = SwingUtilities.getRoot(input);
                    JOptionPane
                            .showMessageDialog(
                                    frame,
                                    MessageFormat
                                            .format(TradeStrings
                                                    .getString("the.following.email.addresses.are.invalid"),
                                                    ListManager
                                                            .merge(
                                                                    errorValues
                                                                            .toArray(new String[errorValues
                                                                                    .size()]),
                                                                    "<br>&nbsp; &nbsp; ")),
                                    frame.getName(), JOptionPane.ERROR_MESSAGE);
                }
                return false;
            }
            ((JTextArea) input).setText(merge(items, "\n"));
            return true;
        }
    }

}
