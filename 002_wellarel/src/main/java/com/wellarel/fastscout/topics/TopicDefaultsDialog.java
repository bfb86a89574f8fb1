/*
 * Builds a modal dialog for editing a topic's defaults on a fresh Element created from a topic
 * UUID. It loads that element's configuration and defaults, and shows the element's defaults panel
 * under a rich-text toolbar bound to it. OK stores configuration and defaults back. Cancel, or
 * closing the window, sets the canceled flag and stores nothing. The dialog is shown modally from
 * within its own constructor. Callers therefore read isCanceled, getElement and getToolbar after
 * construction returns.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.stats.StatProcessorFactory;
import com.wellarel.fastscout.ui.editor.RichTextToolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TopicDefaultsDialog extends JDialog
{
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");

    Element element;
    RichTextToolbar toolbar = new RichTextToolbar();
    /**
     * Set only on the Cancel path, which the window close button also takes. It stays false after
     * OK.
     */
    boolean canceled = false;

    public TopicDefaultsDialog(JDialog owner, String topicUUID)
    {
        super(owner, "Edit Topic Defaults", true);
        setup(topicUUID);
    }

    public TopicDefaultsDialog(JFrame owner, String topicUUID)
    {
        super(owner, "Edit Topic Defaults", true);
        setup(topicUUID);
    }

    /**
     * Does all construction and then shows the dialog. Because the dialog is modal, setVisible at
     * the end blocks until dispose, so the constructor returns only once the user has finished.
     */
    private void setup(String topicUUID)
    {
        // create the main content pane with the defaults panel, toolbar,
        // and OK/Cancel buttons
        JInsetPanel southPanel = new FlowPanel(new Object[] { 1, 10, 10, okButton, cancelButton });
        JTitledPanel titled = new JTitledPanel("Edit Topic Defaults", new BorderLayout(4, 4));
        titled.setInset(10);

        try {
            element = Element.newInstance(topicUUID);
        }
        catch (Exception e) {}
        element.initConfigurationAsIs(element.getConfiguration());
        // The defaults are initialised with a stat processor built from a null argument.
        element.initDefaults(element.getDefaults(), StatProcessorFactory.createStatProcessor(null));
        JPanel defaultsPanel = element.getDefaultsPanel();

        if (defaultsPanel != null) {
            titled.setName("Topic Defaults - " + element.getLabel());
            titled.add(defaultsPanel, BorderLayout.CENTER);
            titled.add(toolbar, BorderLayout.NORTH);
            toolbar.setElement(element, true);
        }
        else {
            // Without a defaults panel the titled area stays empty and only the toolbar is
            // disabled.
            toolbar.setEnabled(false);
        }

        JInsetPanel main = new BorderPanel(10, 10, new Component[] { titled, null, null, southPanel });
        main.setBackground(Color.white);
        main.setOpaque(true);
        main.setInsets(10);
        getContentPane().add(main, BorderLayout.CENTER);

        // attach listeners
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // commit all data
                element.storeConfiguration(element.getConfiguration());
                // Configuration is stored before defaults, and canceled stays false.
                element.storeDefaults(element.getDefaults());

                // close the window
                dispose();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // close the window, discarding changes
                canceled = true;
                dispose();
            }
        });

        // Routing the window close through the Cancel button gives both exits the same flag and
        // disposal.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e)
                {
                    cancelButton.doClick();
                }
            });

        // request focus once the dialog is shown
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // With no editor panes, focus is left wherever Swing places it.
                List<JEditorPane> panes = element.getEditorPanes();
                if (panes.size() > 0) {
                    panes.get(0).requestFocus();
                }
            }
        });

        // validate and size the dialog
        setTitle("Edit Topic Defaults - " + element.getLabel());
        // This replaces the panel name set when the defaults panel was added.
        titled.setName("Edit Topic Defaults - " + element.getLabel());
        validate();
        setSize(850, 550);

        // position on screen
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centers the window on its screen. For example, an 850x550 dialog on a 1920x1080 screen
        // at the origin lands at (535, 265).
        setLocation(screen.x + (screen.width - getWidth()) / 2,
                    screen.y + (screen.height - getHeight()) / 2);
        // Blocks here until the dialog is disposed.
        setVisible(true);
    }

    public Element getElement()
    {
        return (element);
    }

    public RichTextToolbar getToolbar()
    {
        return (toolbar);
    }

    public boolean isCanceled()
    {
        return (canceled);
    }
}
