/*
 * Collects a new basketball league's full name, short name and minutes per game, then creates its
 * stats database and opens the editor on it. The constructor builds the form, wires the buttons,
 * centers the dialog and shows it. The dialog is not modal, so the constructor returns while the
 * dialog stays open. The OK handler checks the three fields in order and stops at the first empty
 * one. Only when the create succeeds does it dispose the dialog, clear the stats caches and open
 * the editor for the new short name.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.text.AlphaNumericDocument;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.stats.StatsManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CreateBasketballLeagueDialog extends JDialog
{
    JTextField fullname = new JTextField("", 30);
    /**
     * The short name field uses an AlphaNumericDocument and the minutes field an IntegerDocument,
     * so typed text is filtered as it is entered. The OK handler reads the minutes through that
     * document's getValue.
     */
    JTextField shortname = new JTextField(new AlphaNumericDocument(), "", 10);
    JTextField minPergame = new JTextField(new IntegerDocument(), "", 5);
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");

    public CreateBasketballLeagueDialog(Frame owner) throws HeadlessException
    {
        super(owner, "Create New Basketball League Database");

        JInsetPanel center = new LeftSidePanel(new Object[]
            {
                "<html>" + Commons.getAppName() + " will let you enter all of your league's teams, players, schedule, and<br>" +
                        "box scores. You can then use this data to add statistics to your scouting reports.", 30,
                "Please enter the full name of your league:", fullname, 15,
                "Please enter a short name or abbreviation of your league (no spaces):", shortname, 15,
                "Please enter the minutes per game in this league:", minPergame,
            }).setInsets(10);

        ok.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (fullname.getText().trim().length() == 0)
                {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "<html>Please enter a full name for your league.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                    Focus.request(fullname);
                    return;
                }
                if (shortname.getText().trim().length() == 0)
                {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "<html>Please enter a short name for your league.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                    Focus.request(shortname);
                    return;
                }
                // A blank or zero minutes field fails here, since the check needs a value of at
                // least 1.
                if (((IntegerDocument)minPergame.getDocument()).getValue() < 1)
                {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "<html>Please enter the minutes per game.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                    Focus.request(minPergame);
                    return;
                }
                // The short name is passed both to the database create and to the editor, and
                // focus returns to it on failure. The text is passed untrimmed, although the
                // checks above trim it.
                if (BasketballLeague.createBasketballDatabase(shortname.getText(), fullname.getText(), BasketballLeague.getDefaultSeasonList(), null, ((IntegerDocument)minPergame.getDocument()).getValue()))
                {
                    dispose();
                    // Caches are cleared before the editor opens, so the editor reads stats that
                    // include the new league.
                    StatsManager.invalidateAllCaches();
                    new BasketballEditor(ApplicationFrame.getInstance(), shortname.getText(), 2);
                }
                else
                    Focus.request(shortname);
            }
        });
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(new FlowPanel(new Object[] {1, 10, 10, ok, cancel}), BorderLayout.SOUTH);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centers the dialog within the bounds of its screen: on a 1920-wide screen at x 0 with a
        // 600-wide dialog, x is (1920 - 600) / 2 = 660.
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        setVisible(true);
    }
}
