package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.util.Backgrounder;
import com.wellarel.fastdraw.drawing.PlayEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Stands in for the program's main window where a job only reaches it for its frame, its background
 * executor or to refresh views: every view answers with an empty reply of its return type. Needs a display.
 */
public class TestUI {
    private static final JFrame frame = new JFrame();
    private static final Backgrounder backgrounder = new Backgrounder(frame);
    private static PlayEditor playEditor;

    public static Frame getFrame() {
        return frame;
    }

    /** Waits for a message box and clicks its button of this text. */
    public static void answer(String text) throws Exception {
        click(JOptionPane.class, text);
    }

    /** Waits for a showing window holding a button of this text and clicks it, in the newest such window. */
    public static void click(String text) throws Exception {
        click(Component.class, text);
    }

    private static void click(Class<?> holder, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            Window[] windows = Window.getWindows();
            for (int w = windows.length - 1; w >= 0; w--) {
                Window window = windows[w];
                AbstractButton button = window.isShowing() ? find(window, text) : null;
                if (button != null && SwingUtilities.getAncestorOfClass(holder, button) == null) button = null;
                if (button != null) {
                    SwingUtilities.invokeLater(button::doClick);
                    return;
                }
            }
            Thread.sleep(50);
        }
        StringBuilder showing = new StringBuilder();
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) showing.append(window).append('\n');
        }
        throw new AssertionError("no button " + text + " in\n" + showing);
    }

    static AbstractButton find(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
            AbstractButton found = c instanceof Container ? find((Container) c, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the file dialog and answers it with the file, as a user choosing it does. */
    public static void chooseFile(File file) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof FileDialog && window.isShowing()) {
                    FileDialog fd = (FileDialog) window;
                    try {
                        fd.setDirectory(file.getParent() + File.separator);
                        fd.setFile(file.getName());
                    } catch (NullPointerException peerNotReady) {
                        continue;
                    }
                    fd.setVisible(false);
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no file dialog");
    }

    public static void install() {
        Commons.init(frame, Product.FASTDRAW, "1.0");
        Commons.getInstance(FastDrawController.class).setCurrentUI(view(FastDrawUI.class));
    }

    @SuppressWarnings("unchecked")
    private static <T> T view(Class<T> type) {
        return (T) Proxy.newProxyInstance(TestUI.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            // the play library keeps its check marks in the project
            if (method.getName().contains("Checked")) return Project.class.getMethod(method.getName()).invoke(Project.getCurrent());
            if (r == Backgrounder.class) return backgrounder;
            if (r == Frame.class) return frame;
            if (r == PlayEditor.class) return playEditor == null ? playEditor = new PlayEditor(true) : playEditor;
            if (r == String.class) return "";
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            return r.isInterface() ? view(r) : null;
        });
    }
}
