/*
 * Opens a standalone window with an HTML text pane and a menu bar, for trying out the styling
 * actions and saving or loading the pane's HTML. The constructor does all the work. It sets up the
 * pane and fills it with EMPTY_DOCUMENT. It adds Style menu items for the shared bold and italic
 * actions and the local color and font actions. It adds Action menu items that print, write and
 * read the pane's HTML at a fixed file path. main only builds the object, and closing the frame
 * ends the program.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.ItalicAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

public class Main {

    /**
     * Holds one empty paragraph with no margin, so the pane starts with a body paragraph that
     * typing goes into.
     */
    public final static String EMPTY_DOCUMENT = "<html><head></head><body>"
            + "<p style=\"margin:0in\"></p>" + "</body></html>";

    public Main() {
        final JFrame frame = new JFrame();

        final JTextPane textPane = new JTextPane();
        final JScrollPane scrollPane = new JScrollPane(textPane);

        textPane.setContentType("text/html");

        // With HONOR_DISPLAY_PROPERTIES set, the pane's own font and foreground color apply to
        // text that the HTML does not style.
        textPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES,
                Boolean.TRUE);
        // The kit uses this end-of-line property when it writes text out, so getText output uses a
        // plain newline on every platform.
        textPane.getDocument().putProperty("__EndOfLine__", "\n");

        // This must come after setContentType, which installs the HTML kit; without it the markup
        // would be shown as literal plain text.
        textPane.setText(EMPTY_DOCUMENT);

        final JPanel north = new JPanel();
        JMenuBar menu = new JMenuBar();
        JMenu styleMenu = new JMenu();

        styleMenu.setText("Style");

        Action boldAction = new BoldAction();

        // add(Action) builds the menu item from the action's NAME, so the label has to be set
        // before the action is added.
        boldAction.putValue(Action.NAME, "Bold");
        styleMenu.add(boldAction);

        Action italicAction = new ItalicAction();

        italicAction.putValue(Action.NAME, "Italic");
        styleMenu.add(italicAction);

        Action foregroundAction = new ColorAction();

        foregroundAction.putValue(Action.NAME, "Color");
        styleMenu.add(foregroundAction);

        Action formatTextAction = new FontAndSizeAction();

        formatTextAction.putValue(Action.NAME, "Font and Size");
        styleMenu.add(formatTextAction);
        menu.add(styleMenu);

        JMenu actionMenu = new JMenu("Action");

        menu.add(actionMenu);
        // Prints the pane's current HTML, as its editor kit writes it, to standard output.
        actionMenu.add(new AbstractAction("Out") {

            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(textPane.getText());
            }
        });
        actionMenu.add(new AbstractAction("Save") {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // FileWriter replaces the file's contents on each save.
                    FileWriter fw = new FileWriter("C:\\test.html");

                    fw.write(textPane.getText());
                    fw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
        actionMenu.add(new AbstractAction("Load") {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    FileReader fr = new FileReader("C:\\test.html");
                    // Reads through a 2000-char buffer until read returns -1.
                    char buf[] = new char[2000];
                    StringBuilder sb = new StringBuilder();
                    int n;
                    while ((n = fr.read(buf)) != -1) {
                        // Only the n characters actually read are appended. For example, a
                        // 4500-character file arrives as reads of 2000, 2000 and 500.
                        sb.append(buf, 0, n);
                    }

                    // setText parses the loaded string as HTML and replaces the whole document.
                    textPane.setText(sb.toString());
                    fr.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
        north.add(menu);
        // BorderLayout gives the menu panel its preferred height at the top and gives the scroll
        // pane all the remaining space.
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(north, BorderLayout.NORTH);
        frame.getContentPane().add(scrollPane, BorderLayout.CENTER);
        frame.setSize(800, 500);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        new Main();
    }
}
