package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.xml.LicenseWrapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.simpleframework.xml.core.Persister;

import com.google.inject.Guice;
import com.google.inject.Module;

/**
 * What the tests share: a working folder with the starter topics, the program's injector and window, and the
 * License object given in memory the state the licence server would have given a BASIC seat; then finding,
 * filling and clicking the program's own dialogs.
 */
public class BehindTheCheck {
    /** The activation the licence server would have given, set in memory. */
    public static void activation() throws Exception {
        // init comes first; the private fields are then filled by reflection. Renaming
        // activationId, secret or licenseData fails only at run time, with NoSuchFieldException.
        License.getInstance().init(Product.FASTSCOUT, null, "1.0", Sport.BASKETBALL);
        com.wellarel.commons.license.xml.License data = new com.wellarel.commons.license.xml.License();
        for (String[] field : new String[][] { { "activationId", "act-1" }, { "secret", "s3cret" } }) {
            Field f = data.getClass().getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(data, field[1]);
        }
        Field licenseData = License.class.getDeclaredField("licenseData");
        licenseData.setAccessible(true);
        licenseData.set(License.getInstance(), new LicenseWrapper(data));
    }

    public static File start(Module appModule) throws Exception {
        File home = Files.createTempDirectory("fastscout").toFile();
        // Read from the basedir property's parent folder, else from the current directory's. If
        // the file is missing, the copy throws NoSuchFileException.
        File starter = new File(System.getProperty("basedir", "."), "../Master Basic.dt");
        Files.copy(starter.toPath(), new File(home, "Master Basic.dt").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // before the injector: the program's objects it makes read them
        System.setProperty("user.dir", home.getPath());
        System.setProperty("user.home", home.getPath());
        // Built after the properties above and before installTemplates, which needs the injector's
        // config value "Document".
        Commons.setInjector(Guice.createInjector(appModule, new StaticInjectionsModule()));
        installTemplates(home, Commons.getConfigValue("Document"));
        // init comes before getMachineId is read below, so the licence XML names this machine's
        // id.
        License.getInstance().init(Product.FASTSCOUT, java.util.prefs.Preferences.userNodeForPackage(Preferences.class), Constants.FASTSCOUT_VERSION, Sport.BASKETBALL);
        Field licenseData = License.class.getDeclaredField("licenseData");
        licenseData.setAccessible(true);
        licenseData.set(License.getInstance(), new LicenseWrapper(new Persister().read(com.wellarel.commons.license.xml.License.class,
                "<license code=\"c\" computerId=\"" + License.getInstance().getMachineId() + "\"><secret>s</secret>"
                + "<customer id=\"Coach\" organization=\"School\"/><user userId=\"u1\" hasProfile=\"true\"><displayName>Coach</displayName></user>"
                + "<productLevel>BASIC</productLevel>"
                + "<product name=\"FastScout\" expires=\"2099-01-01 00:00:00.0 UTC\"><feature name=\"BASIC\" expires=\"2099-01-01 00:00:00.0 UTC\"/></product></license>")));
        // Runs on the event thread and waits, so start returns only once the window is visible.
        edt(() -> {
            ApplicationFrame.getInstance().restoreSettings();
            MainApp.getInstance().onInitialize();
            ApplicationFrame.getInstance().setVisible(true);
            return null;
        });
        return home;
    }

    /** The installed printing templates of the program ("<Document> Templates") and of its FastDraw, in the working folder. */
    public static void installTemplates(File home, String document) throws Exception {
        String[][] folders = { { "Scout Templates", document + " Templates" }, { "Playbook Templates", "Playbook Templates" } };
        for (String[] folder : folders) {
            // getResource gives null when the folder is not on the class path. A jar URI needs its
            // zip file system open before Paths.get. FileSystemAlreadyExistsException means an
            // earlier call opened it, and that one is reused.
            java.net.URI uri = BehindTheCheck.class.getResource("/" + folder[0]).toURI();
            if ("jar".equals(uri.getScheme())) // the other module's templates, from its jar
                try {
                    java.nio.file.FileSystems.newFileSystem(uri, java.util.Collections.emptyMap());
                } catch (java.nio.file.FileSystemAlreadyExistsException open) {
                }
            Path templates = Paths.get(uri);
            // walk yields the root first, so each folder is made before its files. Copies have no
            // REPLACE_EXISTING, so a second install into the same home throws
            // FileAlreadyExistsException.
            try (Stream<Path> files = Files.walk(templates)) {
                for (Path p : (Iterable<Path>) files::iterator)
                    Files.copy(p, home.toPath().resolve(folder[1]).resolve(templates.relativize(p).toString()));
            }
        }
    }

    /** A new project holding one scout of the name, saved as File > Save saves it. */
    public static void savedProjectWithScout(String name) throws Exception {
        MainApp app = MainApp.getInstance();
        edt(() -> {
            com.wellarel.fastscout.project.Project project = app.createProject();
            project.setFlexFields(app.createInitialFlexFieldList());
            app.setNewProject(project);
            com.wellarel.fastscout.documents.Document d = app.getDocumentsManager().newDocument();
            d.getFullDocument().setName(name);
            app.getDocumentsManager().updateDocument(d);
            return app.saveAction(ApplicationFrame.getInstance());
        });
    }

    /**
     * Runs the call on the event thread and waits for it. Checked exceptions are wrapped in
     * RuntimeException. Calling this from the event thread itself makes invokeAndWait throw an
     * Error.
     */
    public static <T> T edt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception x) {
                throw new RuntimeException(x);
            }
        });
        return result.get();
    }

    /** Runs a call that opens a modal dialog, later, on the event thread. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** The showing dialog whose title starts with the text (or shows a component holding it), waited for up to 20 s. */
    public static JDialog dialog(String text) throws Exception {
        // 200 × 100 ms = 20 s. Titles match by prefix; labels and option-pane messages match by
        // contains.
        for (int i = 0; i < 200; i++) {
            JDialog found = edt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && (((JDialog) w).getTitle().startsWith(text) || holds(w, text)))
                        return (JDialog) w;
                return null;
            });
            if (found != null)
                return found;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + text);
    }

    private static boolean holds(Container c, String text) {
        for (Component child : c.getComponents()) {
            // String.valueOf turns a null text into "null" instead of throwing.
            if (child instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) child).getText()).contains(text))
                return true;
            if (child instanceof javax.swing.JOptionPane && String.valueOf(((javax.swing.JOptionPane) child).getMessage()).contains(text))
                return true;
            if (child instanceof Container && holds((Container) child, text))
                return true;
        }
        return false;
    }

    /**
     * The index counts in depth-first order, a component before its children, hidden ones
     * included. An index past the end throws IndexOutOfBoundsException.
     */
    public static <T extends Component> T find(Container c, Class<T> type, int index) {
        java.util.List<T> all = new java.util.ArrayList<T>();
        collect(c, type, all);
        return all.get(index);
    }

    private static <T extends Component> void collect(Container c, Class<T> type, java.util.List<T> all) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                all.add(type.cast(child));
            if (child instanceof Container)
                collect((Container) child, type, all);
        }
    }

    /** Clicks the showing button of that text later on the event thread, so a modal dialog it opens does not block. */
    public static void click(Container c, String text) throws Exception {
        // Needs an exact text match on a showing button; with several matches, the first in tree
        // order wins.
        AbstractButton button = edt(() -> {
            java.util.List<AbstractButton> all = new java.util.ArrayList<AbstractButton>();
            collect(c, AbstractButton.class, all);
            for (AbstractButton b : all)
                if (text.equals(b.getText()) && b.isShowing())
                    return b;
            throw new AssertionError("no button " + text);
        });
        // The empty call after invokeLater returns once the click has run, or once a modal dialog
        // it opened is pumping events.
        later(button::doClick);
        edt(() -> null);
    }

    /** Clicks Menu > Item of the program's menu bar later on the event thread, as a user does; the item must be enabled. */
    public static void menu(String menu, String item) throws Exception {
        javax.swing.JMenuItem found = menuItem(menu, item);
        if (!found.isEnabled())
            throw new AssertionError(menu + " > " + item + " is disabled");
        later(found::doClick);
        edt(() -> null);
    }

    /**
     * Only the direct items of the menu are searched; items inside a submenu are not found.
     */
    public static javax.swing.JMenuItem menuItem(String menu, String item) throws Exception {
        return edt(() -> {
            for (int i = 0; i < ApplicationFrame.getMenubar().getMenuCount(); i++)
                if (menu.equals(ApplicationFrame.getMenubar().getMenu(i).getText()))
                    for (Component c : ApplicationFrame.getMenubar().getMenu(i).getMenuComponents())
                        if (c instanceof javax.swing.JMenuItem && item.equals(((javax.swing.JMenuItem) c).getText()))
                            return (javax.swing.JMenuItem) c;
            throw new AssertionError("no menu item " + menu + " > " + item);
        });
    }
}
