package com.wellarel.commons.ui;

import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs tasks on the event dispatch thread.
 */
public class UIUtils {
	/**
	 * Runs the task on the event dispatch thread and waits for it; an
	 * exception it throws goes to the unhandled exception handler.
	 */
	public static void performUITask(Runnable task) {
		try {
			performUITaskWithExceptions(task);
		} catch (InvocationTargetException ex) {
			// The handler gets the task's own exception, not the wrapper.
			new UnhandledExceptionHandler().uncaughtException(ex.getCause());
		} catch (InterruptedException ex) {
			// The task may not have run; the flag is set again so the caller can still see the
			// interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs the task on the event dispatch thread and waits for it, as
	 * {@link SwingUtilities#invokeAndWait(Runnable)} does, also when called on
	 * that thread.
	 */
	public static void performUITaskWithExceptions(Runnable task)
			throws InterruptedException, InvocationTargetException {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeAndWait(task);
			return;
		}
		// On this thread invokeAndWait throws an Error, so the task runs directly and its failure
		// is wrapped as invokeAndWait would wrap it.
		try {
			task.run();
		} catch (RuntimeException | Error ex) {
			throw new InvocationTargetException(ex);
		}
	}
}
