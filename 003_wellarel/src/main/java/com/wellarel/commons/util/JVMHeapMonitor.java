/*
 * A non-modal dialog that shows used and total JVM heap, refreshed once a second by a Swing timer,
 * with a button that requests garbage collection. It is shown at construction, and closing it
 * stops the timer and hides the dialog instead of disposing it.
 */
package com.wellarel.commons.util;

import com.wellarel.commons.ui.layout.FlowPanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

public class JVMHeapMonitor extends JDialog {
   JLabel label = new JLabel();
   JButton gc = new JButton(
           new AbstractAction("gc") {
              @Override
              public void actionPerformed(ActionEvent e) {
                 System.gc();
              }
           });
   Timer timer = new Timer(1000, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
         // Megabytes here are 1,024,000 bytes, truncated: 52,428,800 bytes used shows as 51M.
         label.setText(
                 String.format("%dM/%dM", (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024000, Runtime.getRuntime().totalMemory() / 1024000));
      }
   });


   public JVMHeapMonitor(Frame owner) {
      super(owner, "JVM Heap Monitor", false);
      label.setPreferredSize(new Dimension(150, 25));
      getContentPane().add(new FlowPanel(label, gc));
      // The listener below handles closing, so the timer stops together with the hiding.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            timer.stop();
            setVisible(false);
         }
      });
      timer.start();
      pack();
      setVisible(true);
   }


}
