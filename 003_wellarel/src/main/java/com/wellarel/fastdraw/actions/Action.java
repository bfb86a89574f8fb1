/*
 * Base for user commands: a subclass supplies doAction, and exec runs it only when isDoable
 * allows. execAsync makes the same check later on the Swing event thread. createActionListener
 * wraps exec for use by buttons and menus. Undo throws unless a subclass overrides it.
 */
package com.wellarel.fastdraw.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public abstract class Action {
  protected abstract void doAction();

  protected void undoAction() {
    // override if needed
    throw new UnsupportedOperationException("undo not implemented");
  }

  protected boolean isDoable() {
    // override if needed
    return true;
  }

  protected boolean isUndoable() {
    // override if needed
    return false;
  }

  public void exec() {
    if(isDoable())
      doAction();
  }

  public void execAsync() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if(isDoable())
          doAction();
      }
    });
  }

  public ActionListener createActionListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exec();
      }
    };
  }
}
