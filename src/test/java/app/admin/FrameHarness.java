package app.admin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the client the way GameLauncher.main does and drives it from a test thread.
 * Tests run in target/test-run, where the client keeps its working files.
 */
public final class FrameHarness {

    private FrameHarness() {
    }

    /** Deletes the client's working files, then starts a fresh client. */
    public static TartarusFrame launch() throws Exception {
        clearWorkingFiles();
        return start();
    }

    /** Starts a client over whatever working files exist, as a restart would. */
    public static TartarusFrame start() throws Exception {
        final Set<Frame> before = new HashSet<Frame>(Arrays.asList(Frame.getFrames()));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                new GameLauncher(null).launch();
            }
        });
        for (Frame f : Frame.getFrames()) {
            if (f instanceof TartarusFrame && !before.contains(f)) {
                // lets the display's resize of the new window reach the layout
                Thread.sleep(200);
                idle();
                return (TartarusFrame) f;
            }
        }
        throw new IllegalStateException("no frame");
    }

    public static void clearWorkingFiles() {
        for (File f : new File(".").listFiles()) {
            String n = f.getName();
            if (n.startsWith("last") || n.startsWith("tartarus_comms") || n.endsWith(".properties")
                    || n.endsWith(".msk") || n.endsWith(".xml") || n.endsWith(".tzp") || n.endsWith(".txt")) {
                f.delete();
            }
        }
    }

    /** Finds a menu item by its path, e.g. "File|Show Demo". */
    public static JMenuItem item(TartarusFrame frame, String path) {
        JMenuItem found = find(frame.getJMenuBar(), path);
        if (found == null) {
            throw new IllegalArgumentException("no menu item " + path);
        }
        return found;
    }

    private static JMenuItem find(MenuElement menu, String path) {
        String[] parts = path.split("\\|", 2);
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && ((JMenuItem) e).getText().equals(parts[0])) {
                return parts.length == 1 ? (JMenuItem) e : find(e, parts[1]);
            }
            if (!(e instanceof JMenuItem)) {
                JMenuItem inner = find(e, path);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Clicks and waits for the click to be handled; for what opens no modal dialog. */
    public static void click(final AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick(0);
            }
        });
    }

    /** Clicks without waiting; for what opens a modal dialog. */
    public static void clickLater(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick(0);
            }
        });
    }

    /** Runs code on the event thread and waits for it. */
    public static void onEdt(Runnable code) throws Exception {
        SwingUtilities.invokeAndWait(code);
    }

    /** Waits for a visible window of the given type. */
    public static <T extends Window> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    idle();
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits until the event queue has handled what is in it. */
    public static void idle() throws Exception {
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /** Finds a button by its text in a window. */
    public static AbstractButton button(Container c, String text) {
        AbstractButton b = component(c, AbstractButton.class, text);
        if (b == null) {
            throw new IllegalArgumentException("no button " + text);
        }
        return b;
    }

    /** Finds the first component of a type (with the given text, if any) in a container tree. */
    public static <T extends Component> T component(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null
                    || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T inner = component((Container) child, type, text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** File > Paste in last goes report: pastes the text, OK, then answers the password dialog. */
    public static void pasteReport(TartarusFrame frame, final String text, final String password) throws Exception {
        clickLater(item(frame, "File|Paste in last goes report"));
        final PasteDialog paste = waitFor(PasteDialog.class);
        onEdt(new Runnable() {
            public void run() {
                component(paste, JTextArea.class, null).setText(text);
            }
        });
        clickLater(button(paste, "OK"));
        final PasswordDialog dialog = waitFor(PasswordDialog.class);
        onEdt(new Runnable() {
            public void run() {
                component(dialog, JPasswordField.class, null).setText(password);
            }
        });
        click(button(dialog, "OK"));
    }

    /** The text of the main window's status line. */
    public static String status(TartarusFrame frame) throws Exception {
        return ((JLabel) field(frame, "messageLabel")).getText();
    }

    /** Reads a field the frame keeps private. */
    public static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Thrown in place of System.exit while runTrappingExit runs. */
    public static final class ExitTrapped extends SecurityException {
        public final int status;

        ExitTrapped(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /** Runs code that ends in System.exit, and gives the exit status (-999 when it did not exit). */
    @SuppressWarnings("removal")
    public static int runTrappingExit(Runnable code) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            code.run();
            return -999;
        } catch (ExitTrapped e) {
            return e.status;
        } finally {
            System.setSecurityManager(old);
        }
    }

    /** Closes every window the test left open. */
    public static void disposeAll() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }
}
