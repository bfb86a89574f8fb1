package com.wellarel.commons.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.BrowserLauncher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/************************************************************
 * Displays a messaging option pane which contains formatted
 * HTML text, and some links that can be clicked to open URLs
 * in the users default browser.
 */
public class JOptionLinkPane
{
  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.ui.Ui");
	
  /*********************************************
   * Displays a modal plain message dialog with the application logo.  
   * @param html HTML formatted text message
   */
  public static void showMessageDialog(String html)
  {
    JOptionLinkPane.showOptionDialog(Commons.getAppFrame(), html, Commons.getAppName(), 
      Icons.getImageIcon("fastmodellogo.png"), (JComponent)null,
      new AbstractAction(resourceBundle.getString("ok"))
      {
        public void actionPerformed(ActionEvent e){}
      }
    );
  }
  
  /*********************************************
   * Displays a modal dialog with the application logo and 
   * the provided buttons.     
   * @param html HTML formatted text message
   * @param buttons one or more Action objects
   */  
  public static void showOptionDialog(String html, AbstractAction... buttons)
  {
    showOptionDialog(Commons.getAppFrame(), html, Commons.getAppName(), 
      Icons.getImageIcon("fastmodellogo.png"), null, buttons);
  }
  
  /*********************************************
   * Displays a modal dialog with the application logo, a custom
   * title and the provided buttons.  
   * @param html HTML formatted text message
   * @param title the dialog title
   * @param buttons one or more Action objects
   */
  public static void showOptionDialog(String html, String title, AbstractAction... buttons)
  {
    showOptionDialog(Commons.getAppFrame(), html, title, 
      Icons.getImageIcon("fastmodellogo.png"), null, buttons);
  }

  /*********************************************
   * Displays a modal dialog with a custom parent, title, 
   * icon and some buttons. 
   * @param parent the parent owner of the displayed dialog
   * @param html HTML formatted text message
   * @param title the dialog title
   * @param icon and image icon to display.
   * @param buttons one or more Action objects
   */
  public static void showOptionDialog(Frame parent, String html, 
                    String title, Icon icon, AbstractAction... buttons)
  {
    showOptionDialog(parent, html, title, icon, null, buttons);
  }    
  
  /*********************************************
   * Displays a modal dialog with a custom parent, title, 
   * icon and some buttons. 
   * @param parent the parent owner of the displayed dialog
   * @param html HTML formatted text message
   * @param title the dialog title
   * @param icon and image icon to display.
   * @param otherComponent a user defined component to render
   *   left of the buttons if desired
   * @param buttons one or more Action objects
   */
  public static void showOptionDialog(Frame parent, String html, 
                    String title, Icon icon, JComponent otherComponent, 
                    AbstractAction... buttons)
  {
    // The dialog is modal, so the final setVisible call blocks the caller until a button hides the
    // dialog.
    final JDialog dialog = new JDialog(parent, title, true);
    // The window close box does nothing, so the dialog can only be dismissed by one of the
    // supplied buttons; with no buttons it cannot be closed at all.
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    
    JEditorPane txt = null;
    if (html != null)
    {
      txt = new JEditorPane();
  	  HTMLEditorKit htmlkit = new HTMLEditorKit();
      StyleSheet styles = htmlkit.getStyleSheet();
  	  // A fresh style sheet layered over the kit's shared default, so the added rules apply only
  	  // to this dialog's document.
  	  StyleSheet ss = new StyleSheet();
  	  ss.addStyleSheet(styles);
  	  ss.addRule("body {font-family:arial;font-size:12pt}");
  	  ss.addRule("p {font-family:arial;margin:2}");
  
  	  txt.setEditorKit(htmlkit);
  	  // The document must be built on the custom style sheet before setText, otherwise the text is
  	  // parsed without the added rules.
  	  txt.setDocument(new HTMLDocument(ss));

      txt.setText(html);
      txt.setEditable(false);    
      txt.addHyperlinkListener(new HyperlinkListener()
      {
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
          URL clickedURL = e.getURL();
          // Only activation (a click) opens the browser; entered and exited events are ignored.
          if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
          {
            BrowserLauncher.openURL(clickedURL.toString());
          }
        }
      });
    }
    
    
    JInsetPanel buttonPanel = new FlowPanel(1, 5, 5);
    for (final AbstractAction action : buttons)
    {
      // Each button wraps the caller's action, copying only its name and small icon, so the dialog
      // can hide itself after the action runs.
      buttonPanel.add(new JButton(new AbstractAction((String)action.getValue("Name"), (Icon)action.getValue("SmallIcon"))
      { 
        public void actionPerformed(ActionEvent e)
        {
          try 
          {
            // The dialog is hidden only when the action returns normally; an exception leaves it
            // open so the user can pick again.
            action.actionPerformed(e);
            dialog.setVisible(false);
          }
          catch (Exception x)
          {
          }
        }
      }));
    }
    JInsetPanel southPanel = buttonPanel;
    if (otherComponent != null)
    {
      // The extra component is placed to the left of the buttons.
      southPanel = new LeftSidePanel(0, 5, true, new FlowPanel(1, otherComponent), buttonPanel);
    }

    // The message sits in the centre, the icon on the left and the buttons below; a null html
    // leaves the centre empty.
    JInsetPanel pane = new BorderPanel(10, 10,
      txt, null, new JLabel(icon), southPanel);
    pane.setInsets(15);
    pane.setOpaque(true);
    pane.setBackground(Color.white);
    
    dialog.getContentPane().add(pane);
    // pack must come first so the size used for centring is the final one.
    dialog.pack();
    
    // Centres on the screen the dialog is on, not the parent; for example a 1920x1080 screen at x
    // 0 with a 400x200 dialog places it at 760, 440.
    java.awt.Rectangle screen = dialog.getGraphicsConfiguration().getBounds();
    dialog.setLocation(screen.x + (screen.width - dialog.getWidth()) / 2,
      screen.y + (screen.height - dialog.getHeight()) / 2);
    dialog.setResizable(false);
    dialog.setVisible(true);    	
  }
  
  /*********************************************
   * Displays a modal dialog with the standard icon of the
   * given JOptionPane message type and the provided buttons.
   * @param html HTML formatted text message
   * @param messageType a JOptionPane message type
   * @param buttons one or more Action objects
   */
  public static void showOptionDialog(String html, int messageType, AbstractAction... buttons)
  {
    showOptionDialog(Commons.getAppFrame(), html, Commons.getAppName(), null, null, messageType, buttons);
  }

  /*********************************************
   * As the other full form; a null icon is replaced by the
   * standard icon of the given JOptionPane message type.
   */
  public static void showOptionDialog(Frame parent, String html,
                    String title, Icon icon, JComponent otherComponent,
                    int messageType, AbstractAction... buttons)
  {
    if (icon == null)
    {
      String[] keys = {"errorIcon", "informationIcon", "warningIcon", "questionIcon"};
      if (messageType >= 0 && messageType < keys.length)
        icon = UIManager.getIcon("OptionPane." + keys[messageType]);
    }
    showOptionDialog(parent, html, title, icon, otherComponent, buttons);
  }

  private JOptionLinkPane(){}
}
