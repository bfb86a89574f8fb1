package com.wellarel.fastscout.topics;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastscout.elements.Element;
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

/**
 * Interface used to edit topic default values
 */
public class TopicDefaultsDialog extends JDialog
	{
	JButton okButton = new JButton("Ok");
	JButton cancelButton = new JButton("Cancel");
	Element element;
	/** The toolbar that is used to alter the style of text in any tab of the dialog */
	RichTextToolbar toolbar = new RichTextToolbar();
	/** This is true if the dialog was canceled */
	boolean canceled = false;

	/**
	 * Create a dialog for edited topic defaults
	 * @param owner		A parent dialog
	 * @param topicUUID	The UUID of a topic whose defaults should be edited
	 */
	public TopicDefaultsDialog(JDialog owner, String topicUUID){
		// The dialog is modal, and setup ends by showing it, so the constructor does not return
		// until the user closes the dialog.
		super(owner, "Edit Topic Defaults", true);
		setup(topicUUID);
		}

	/**
	 * Create a dialog for edited topic defaults
	 * @param owner		A parent frame
	 * @param topicUUID	The UUID of a topic whose defaults should be edited
	 */
	public TopicDefaultsDialog(JFrame owner, String topicUUID){
		super(owner, "Edit Topic Defaults", true);
		setup(topicUUID);
		}

	/** Set up this dialog */
	private void setup(String topicUUID){
		JInsetPanel southPanel = new FlowPanel(1, 10, 10, new Object[]{okButton, 
																	   cancelButton});
		JTitledPanel titled = new JTitledPanel("Edit Topic Defaults", new BorderLayout(4, 4));
		titled.setInset(10);
				
		// Instantiate an instance of the element that handles this topic.
		try	{
			// If newInstance throws, the exception is swallowed and element stays null.
			element = Element.newInstance(topicUUID);
			}
		catch (Exception e){}
		// Configuration and defaults are loaded into the element before its defaults panel is
		// built, so the panel shows the stored values.
		element.initConfigurationAsIs(element.getConfiguration());
		element.initDefaults(element.getDefaults());

		JPanel defaultsPanel = element.getDefaultsPanel();
		// If there is no defaults panel, disable the toolbar
		if (defaultsPanel != null){
			titled.setName("Topic Defaults - " + element.getLabel());
			titled.add(defaultsPanel, BorderLayout.CENTER);
			titled.add(toolbar, BorderLayout.NORTH);
			toolbar.setElement(element, true);
			}
		else
			toolbar.setEnabled(false);

		// The component array lists regions in order; the first entry is the center and the fourth
		// is the south bar with the buttons.
		JInsetPanel main = new BorderPanel(10, 10, new Component[]{titled, null, null, southPanel});
		main.setBackground(Color.white);
		main.setOpaque(true);
		main.setInsets(10);
		getContentPane().add(main, BorderLayout.CENTER);

		// Anytime the ok button is pressed... store the configuration back into the element and hide.
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
				{
				// Configuration and defaults are written back only on Ok; Cancel and the close box
				// leave the stored values untouched.
				element.storeConfiguration(element.getConfiguration());
				element.storeDefaults(element.getDefaults());
				dispose();
				}});

		// Anytime the cancel button is pressed... mark the dialog as canceled and hide.
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
				{
				canceled = true;
				dispose();
				}});

		// Closing the window acts as cancel
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Closing the window goes through the cancel button, so it sets canceled exactly as
		// pressing Cancel does.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				cancelButton.doClick();
				}});

		// Focus is requested on a later event cycle because the dialog is not yet visible while
		// setup runs.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				java.util.List<JEditorPane> panes = element.getEditorPanes();
				if (panes.size() > 0)
					panes.get(0).requestFocus();
				}});
		
		setTitle("Edit Topic Defaults - "+element.getLabel());
		titled.setName("Edit Topic Defaults - "+element.getLabel());
		validate();

		// The dialog is sized to 850x550 and centered on its own screen. On a 1920x1080 screen at
		// the origin it lands at (535, 265).
		setSize(850, 550);
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width - getWidth()) / 2, 
		            	screen.y + (screen.height - getHeight()) / 2);
		// This call blocks until dispose, because the dialog is modal.
		setVisible(true);
		}

	/** Return the element used to edit defaults */
	public Element getElement(){return element;}

	/** Return the toolbar */
	public RichTextToolbar getToolbar(){return toolbar;}
	
	/** Return whether or not this dialog was ok'ed or canceled */
	public boolean isCanceled(){return canceled;}

	}
