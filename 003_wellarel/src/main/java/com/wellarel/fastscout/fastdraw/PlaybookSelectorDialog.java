/*
 * Modal dialog for picking one playbook from a PlaybookLibrary, which it rebuilds before showing.
 * The constructor blocks in setVisible until the dialog is disposed. The caller then reads
 * selectedPlaybook, which holds the library's selection when OK was pressed and stays null after
 * Cancel or closing the window.
 */
package com.wellarel.fastscout.fastdraw;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.ui.PlaybookLibrary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class PlaybookSelectorDialog extends JDialog
{
    JButton okButton = new JButton("Insert Selected Playbook Into Document");
    JButton cancelButton = new JButton("Cancel");
    public Project project;
    public Playbook selectedPlaybook = null;
    PlaybookLibrary library = new PlaybookLibrary(false);

    public PlaybookSelectorDialog(Frame owner,Project project) throws Exception
    {
        super(owner, "Select FastDraw Playbook", true);
        this.project = project;
        library.rebuild();
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Captures the library's selection at OK time; whatever getSelectedPlaybook
                // returns, possibly nothing, is what the caller sees.
                selectedPlaybook = library.getSelectedPlaybook();
                PlaybookSelectorDialog.this.dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                PlaybookSelectorDialog.this.dispose();
            }
        });

        FlowPanel buttonBar = new FlowPanel(1, 20, 0 ,new Object[] { okButton , cancelButton});
        getContentPane().setBackground(Color.white);
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add(new JTitledPanel("Playbook Library",library), BorderLayout.CENTER);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setSize(500, 500);
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centers the 500x500 dialog, e.g. on a 1920x1080 screen at origin it lands at
        // ((1920-500)/2, (1080-500)/2) = (710, 290).
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        setVisible(true);
    }
}
