/*
 * Builds three dynamic-proxy screens in its constructor, each with a form environment that hands
 * out one form component and, through that component's tuple, an HTML display that has already
 * been laid out. A single proxy installer context and progress interface share the variable maps
 * and the current screen index with those screens. main reads its arguments in order. run() finds
 * a script's eval parameters, fills each one by its type from these proxies, calls evaluate
 * reflectively, and then waits until earlier event-thread work has finished.
 */
package com.wellarel.stubs.installer;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.formcomponents.ComponentTuple;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.screens.Screen;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.runtime.installer.frontend.components.HtmlDisplay;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.util.HtmlTextPane;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Stands in for the install4j installer (and its updater) that hosts the scripts in 001_script, which can't be
 * built here. It does the installer's part and no more: the installer context, the current screen, an action and
 * the screen's form environment a script is handed, backed by plain maps of installer and compiler variables; it
 * evaluates scripts by number and prints what they returned.
 *
 * java -Dinstall4j.unitTest=true [-Dinstall4j.runtimeDir=INSTALLDIR/.install4j] com.wellarel.stubs.installer.InstallerHost
 *      [-q] [name=value] [compiler:name=value] [NN | NN:variable] ...
 *
 * Arguments are taken in order: -q runs unattended, name=value sets an installer variable (whole numbers become
 * Integers, true/false Booleans), compiler:name=value a compiler variable, NN evaluates I4jScript_Internal_NN and
 * NN:variable also stores its result in that variable. As install4j's "Check for update" action does, a String
 * stored in "updateDescriptor" is taken as the URL of an updates.xml and replaced by the descriptor read from it.
 * Screens 1803, 1812 and 1820 (in this order) each hold one HTML display, form components 1805, 1813 and 1823.
 */
public class InstallerHost
{
    private static final String[][] SCREENS = {{"1803", "1805"}, {"1812", "1813"}, {"1820", "1823"}};

    final Map<String, Object> variables = new HashMap<String, Object>();
    final Map<String, String> compilerVariables = new HashMap<String, String>();
    final List<Screen> screens = new ArrayList<Screen>();
    boolean unattended;
    int screen;
    int percentCompleted;

    final ProgressInterface progress = proxy((name, args) -> {
        switch (name) {
            // Status and detail messages go to standard output here, whereas install4j shows them
            // in its installer's progress display.
            case "setStatusMessage": case "setDetailMessage": System.out.println(args[0]); return null;
            case "setPercentCompleted": percentCompleted = (Integer) args[0]; return null;
            case "getPercentCompleted": return percentCompleted;
            case "askContinue": return unattended || JOptionPane.showConfirmDialog(null, "Could not write " + args[0] + ". Continue?") == JOptionPane.YES_OPTION;
        }
        throw new UnsupportedOperationException(name);
    }, ProgressInterface.class);

    final InstallerContext context = proxy((name, args) -> {
        switch (name) {
            case "getInstallationDirectory": return new File((String) variables.get("sys.installationDir"));
            case "isUnattended": return unattended;
            case "getCompilerVariable": return compilerVariables.get(args[0]);
            case "getVariable": return variables.get(args[0]);
            case "getBooleanVariable": return Boolean.parseBoolean(String.valueOf(variables.get(args[0])));
            case "setVariable":
                boolean descriptorUrl = "updateDescriptor".equals(args[0]) && args[1] instanceof String;
                variables.put((String) args[0], descriptorUrl ? UpdateChecker.getUpdateDescriptor((String) args[1], ApplicationDisplayMode.UNATTENDED) : args[1]);
                return null;
            case "getProgressInterface": return progress;
            case "getScreenById": int index = screenIndex((String) args[0]); return index < 0 ? null : screens.get(index);
            // Only the screen index moves, by the first argument. The further arguments that
            // install4j's goForward takes for screen conditions and actions are ignored, and no
            // screen is shown.
            case "goForward": return show(screen + (Integer) args[0]);
            case "gotoScreen": return show(screens.indexOf(args[0]));
        }
        // Any context method not named above throws UnsupportedOperationException, whereas
        // install4j's own installer context implements the whole interface.
        throw new UnsupportedOperationException(name);
    }, InstallerContext.class);

    final InstallAction action = proxy((name, args) -> { throw new UnsupportedOperationException(name); }, InstallAction.class);

    public InstallerHost()
    {
        variables.put("sys.userHome", System.getProperty("user.home"));
        for (String[] s : SCREENS) {
            HtmlDisplay display = new HtmlDisplay(null, HtmlTextPane.CaretTarget.START);
            display.getHtmlTextPane().setText(String.join("\n", Collections.nCopies(100, "Screen " + s[0])));
            display.setSize(400, 200);
            layOut(display);
            FormComponent component = proxy((name, args) -> { throw new UnsupportedOperationException(name); }, FormComponent.class);
            ComponentTuple tuple = proxy((name, args) -> {
                if (name.equals("getCenterComponent")) return display;
                throw new UnsupportedOperationException(name);
            }, ComponentTuple.class);
            FormEnvironment form = proxy((name, args) -> {
                if (name.equals("getFormComponentById")) return s[1].equals(args[0]) ? component : null;
                if (name.equals("getComponentTuple")) return args[0] == component ? tuple : null;
                throw new UnsupportedOperationException(name);
            }, FormEnvironment.class);
            screens.add(proxy((name, args) -> {
                if (name.equals("getFormEnvironment")) return form;
                throw new UnsupportedOperationException(name);
            }, InstallerScreen.class, FormPanelContainer.class));
        }
    }

    void setUnattended(boolean unattended)
    {
        this.unattended = unattended;
        InstallerUtil.setUnattended(unattended);
    }

    /** Evaluates I4jScript_Internal_NN with the arguments its eval method takes and returns its result. */
    Object run(int number) throws Exception
    {
        Class<?> type = Class.forName("com.install4j.script.I4jScript_Internal_" + number);
        Method eval = null;
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals("eval")) eval = m;
        }
        Class<?>[] params = eval.getParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = params[i] == InstallerContext.class ? context : params[i] == InstallAction.class ? action
                    : params[i] == InstallerScreen.class ? screens.get(screen) : ((FormPanelContainer) screens.get(screen)).getFormEnvironment();
        }
        Method evaluate = type.getDeclaredMethod("evaluate", Object[].class);
        evaluate.setAccessible(true);
        try {
            return evaluate.invoke(type.getDeclaredConstructor().newInstance(), (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            // work the script handed to the event thread is done before the next step
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    private static void layOut(Container container)
    {
        container.doLayout();
        for (Component child : container.getComponents()) {
            if (child instanceof Container) layOut((Container) child);
        }
    }

    private int screenIndex(String id)
    {
        for (int i = 0; i < SCREENS.length; i++) if (SCREENS[i][0].equals(id)) return i;
        return -1;
    }

    private Object show(int index)
    {
        screen = index;
        System.out.println("screen " + SCREENS[index][0]);
        return null;
    }

    interface Handler
    {
        Object call(String name, Object[] args) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Handler handler, Class<T> type, Class<?>... more)
    {
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        return (T) Proxy.newProxyInstance(InstallerHost.class.getClassLoader(), types, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getSimpleName();
            }
            return handler.call(m.getName(), args);
        });
    }

    public static void main(String[] args) throws Exception
    {
        InstallerHost host = new InstallerHost();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (arg.equals("-q")) {
                host.setUnattended(true);
            } else if (arg.startsWith("compiler:")) {
                host.compilerVariables.put(arg.substring(9, eq), arg.substring(eq + 1));
            } else if (eq > 0) {
                String value = arg.substring(eq + 1);
                host.context.setVariable(arg.substring(0, eq), value.matches("-?\\d+") ? (Object) Integer.valueOf(value)
                        : value.matches("true|false") ? (Object) Boolean.valueOf(value) : value);
            } else {
                String[] step = arg.split(":");
                Object result = host.run(Integer.parseInt(step[0]));
                System.out.println("I4jScript_Internal_" + step[0] + " returned "
                        + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
                if (step.length > 1) host.context.setVariable(step[1], result);
            }
        }
        System.exit(0);
    }
}
