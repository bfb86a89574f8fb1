package com.wellarel.fastdraw.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Base class for actions.
 */
public abstract class Action
{
    /**
     * Do this action.
     */
    protected abstract void doAction();

    /**
     * Undo this action.  This is an optional method.  By default it is not implemented and
     * isUndoable returns false.
     * If this method is implemented isUndoable should return true as well.
     */
    protected void undoAction()
    {
        // Subclasses that override this must also make isUndoable return true.
        throw new UnsupportedOperationException("undo not implemented");
    }

    /**
     * True if this action can currently be done.  For example, a "delete file" action
     * should not be done if the file selected has been deleted externally.  The
     * default return value is true.
     * This method is good for cases where the action should change between legal and
     * illegal even after the action is instantiated.
     */
    protected boolean isDoable()
    {
        return true;
    }

    /**
     * True if the call to exec must do work that makes this action undoable.
     * The default return value is false.
     */
    protected boolean isUndoable()
    {
        return false;
    }

    /**
     * Do the action.
     */
    public void exec()
    {
        // Actions that are no longer doable are skipped silently, with no message to the user.
        if (isDoable())
            doAction();
    }

    /**
     * Do the action asynchronously.
     */
    public void execAsync()
    {
        // The isDoable check happens when the queued task runs on the Swing event thread, not at
        // the time of the call.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            if (isDoable())
                doAction();
        }});
    }

    /**
     * Wraps exec so the action can be attached to buttons and menu items. The event is ignored.
     */
    public ActionListener createActionListener()
    {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exec();
            }
        };
    }
}
