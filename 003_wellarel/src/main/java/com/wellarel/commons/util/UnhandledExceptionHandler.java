/*
 * Reports exceptions in two ways: as a thread's uncaught-exception handler, or by a direct call
 * from code that caught them. Each path shows a modal stack-trace dialog only when a file named
 * message.log exists in the working directory. It then starts an ErrorCollectionUtil for the
 * exception and swallows anything that throws. Because the dialog is modal, collection starts only
 * after the user dismisses it.
 */
package com.wellarel.commons.util;

import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// Catch for top level unhandled exceptions, display and collect for postmortem.
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
   /**
    * Shared with the nested dialog, which takes its title, button and message texts from it.
    */
   private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.util.Util");

   public static final String MESSAGE_FILE = "message.log";

   // thread entry point
   public void uncaughtException(Thread t, Throwable e) {

      // Only the file's existence is checked; its contents are not read here.
      File errorFile = new File(System.getProperty("user.dir"), MESSAGE_FILE);
      if (errorFile.exists())
          new DisplayStackTrace(e);

      // attempt to collect the error
      try {
         // Unlike the manual path below, this path passes the failing thread along with the
         // exception.
         ErrorCollectionUtil errorCollectionUtil = new ErrorCollectionUtil(t, e);
         errorCollectionUtil.start();
      } catch (Throwable error) {
         // ignore any possible error
      }
   }

   // manual submission
   public void uncaughtException(Throwable e) {
      File errorFile = new File(System.getProperty("user.dir"), MESSAGE_FILE);
      if (errorFile.exists())
         new DisplayStackTrace(e);

      // attempt to collect the error
      try {
         ErrorCollectionUtil errorCollectionUtil = new ErrorCollectionUtil(e);
         errorCollectionUtil.start();
      } catch (Throwable error) {
         // ignore any possible error
      }
   }

   // bring up a dialog representing the exception
   static class DisplayStackTrace extends JDialog {
      JTextArea nameField = new JTextArea();
      JButton ok = new JButton(resourceBundle.getString("ok"));


      /**
       * The text is a timestamp header, the full stack trace, then the licence code, name,
       * organisation and level from License.getInstance().
       */
      DisplayStackTrace(Throwable exception) throws HeadlessException {
         setTitle(resourceBundle.getString("exception"));
         // Because the dialog is modal, setVisible(true) at the end blocks the caller until the
         // dialog is hidden.
         setModal(true);
         String exceptionString = MessageFormat.format(resourceBundle.getString("an.unhandled.exception.occurred.at.0.n.n"), new Date().toString());
         exceptionString += getStackTrace(exception);
         exceptionString += MessageFormat.format(resourceBundle.getString("n.nlicence.information.n.license.code.0.n.name.1.n.organization.2.n.level.3.n"), License.getInstance().getCode(), License.getInstance().getLicenseeName(), License.getInstance().getOrganization(), License.getInstance().getLevelString());
         nameField.setText(exceptionString);
         nameField.setEditable(false);
         nameField.setAutoscrolls(true);
         // OK only hides the dialog; the window's close button disposes it.
         ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               setVisible(false);
            }
         });
         JScrollPane messageScroll = new JScrollPane(nameField);
         messageScroll.setPreferredSize(new Dimension(600, 500));
         JInsetPanel body = new BorderPanel(10, new Component[]{messageScroll, null, null, new FlowPanel(1, 10, 0, new Object[]{ok})});
         body.setInsets(10);
         getContentPane().add(new FlowPanel(1, 10, 0, new Object[]{body}));
         setDefaultCloseOperation(DISPOSE_ON_CLOSE);

         pack();
         // Centres the dialog on the screen of its graphics configuration: a 1920-wide screen at x
         // 0 and a 640-wide dialog give x 640.
         Rectangle screen = getGraphicsConfiguration().getBounds();
         setLocation(
                 screen.x + ((screen.width - getWidth()) / 2),
                 screen.y + ((screen.height - getHeight()) / 2));
         setResizable(false);
         setVisible(true);
      }

      /**
       * printStackTrace writes into a StringWriter, so the trace, with any causes, becomes one
       * string.
       */
      private static String getStackTrace(Throwable t) {
         StringWriter sw = new StringWriter();
         PrintWriter pw = new PrintWriter(sw, true);
         t.printStackTrace(pw);
         pw.flush();
         sw.flush();
         return sw.toString();
      }
   }
}
