package app.setupeditor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.metaforge.olg.ws.PlayerServiceClient;
import com.metaforge.olg.ws.Setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * drives the editor as a player does: the stand-in server, the start, the credentials dialog, buttons and
 * mouse clicks.
 */
final class Gui {

    private Gui() {
    }

    /** start the stand-in server with these user:password accounts; @return its base URL */
    static String startServer(final String... accounts) throws Exception {
        final int port;
        // Port 0 lets the system pick a free port; the socket is closed again so the server can
        // bind that number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // PlayerServer.main reads args[0] as the port and each later argument as an account, so
        // the port goes in front: startServer("fay:pw") passes { port, "fay:pw" }.
        final List<String> args = new ArrayList<String>(Arrays.asList(accounts));
        args.add(0, String.valueOf(port));
        // PlayerServer lives in the unnamed package, which a named package cannot import, so it is
        // reached by reflection. The cast to Object passes the array as main's one argument
        // instead of spreading it as varargs. main returns once the HTTP server has started.
        Class.forName("PlayerServer").getMethod("main", String[].class).invoke(null,
                (Object) args.toArray(new String[0]));
        return "http://localhost:" + port;
    }

    /** start the stand-alone editor; @return its window */
    static Frame startApp(final String baseUrl) throws Exception {
        // Windows that existed before main ran are excluded, so the frame returned is one the
        // editor opened.
        final List<Window> before = Arrays.asList(Window.getWindows());
        SetupEditorApp.main(new String[] { baseUrl });
        for (final Frame f : Frame.getFrames()) {
            if (!before.contains(f) && f.isShowing()) {
                return f;
            }
        }
        throw new AssertionError("no window");
    }

    /** wait for the credentials dialog of this window, fill it and press OK, or Cancel when password is null */
    static void login(final Window owner, final String user, final String password) throws Exception {
        final CredentialsDialog dialog = dialog(owner);
        onEdt(() -> {
            // JPasswordField extends JTextField, so the predicate skips it to reach the user
            // field.
            find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).setText(user);
            find(dialog, JPasswordField.class, f -> true).setText(password == null ? "" : password);
            // With a null password the field is left empty and Cancel is pressed instead of OK.
            find(dialog, JButton.class, b -> b.getText().equals(password == null ? "Cancel" : "OK")).doClick();
        });
    }

    static CredentialsDialog dialog(final Window owner) {
        // A one-element array lets the lambda hand its result out, as captured locals must be
        // effectively final.
        final CredentialsDialog[] found = new CredentialsDialog[1];
        await(() -> {
            // Only windows owned by this frame count; if several showing dialogs match, the last
            // one in the list is kept.
            for (final Window w : owner.getOwnedWindows()) {
                if (w instanceof CredentialsDialog && w.isShowing()) {
                    found[0] = (CredentialsDialog) w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Component> T find(final Container root, final Class<T> type,
            final Predicate<T> which) {
        // Searches depth first, testing each component before its children, and returns the first
        // match, or null when none matches.
        for (final Component c : root.getComponents()) {
            if (type.isInstance(c) && which.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                final T inner = find((Container) c, type, which);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    static AbstractButton button(final Container root, final String label) {
        return find(root, AbstractButton.class, b -> label.equals(b.getText()));
    }

    static void press(final Container root, final String label) throws Exception {
        onEdt(() -> button(root, label).doClick());
    }

    static String status(final Container root) {
        // The status line is taken to be the first read-only text field in the layout.
        return find(root, JTextField.class, f -> !f.isEditable()).getText();
    }

    static JTextField saveName(final Container root) {
        return find(root, JTextField.class, f -> f.isEditable() && !(f instanceof JPasswordField));
    }

    /** the server combo: the first in the layout */
    @SuppressWarnings("unchecked")
    static JComboBox<String> serverCombo(final Container root) {
        // JComboBox.class is a raw type, hence the unchecked cast.
        return find(root, JComboBox.class, c -> true);
    }

    /** press, release and click the mouse at the middle of the cell */
    static void click(final CellGrid grid, final Cell cell) throws Exception {
        // Integer halves of the cell size: a cell at (40, 0) sized 21 by 21 is clicked at (50,
        // 10).
        final int x = cell.x + cell.size.width / 2, y = cell.y + cell.size.height / 2;
        onEdt(() -> {
            // All three events are sent, in the order a real click makes them, since the grid may
            // listen for any of them.
            for (final int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
                    MouseEvent.MOUSE_CLICKED }) {
                // No modifiers, a click count of 1, no popup trigger, left button; dispatchEvent
                // delivers each event to the grid before returning.
                grid.dispatchEvent(new MouseEvent(grid, id, System.currentTimeMillis(), 0, x, y, 1, false,
                        MouseEvent.BUTTON1));
            }
        });
    }

    static void onEdt(final Runnable r) throws Exception {
        // Blocks until the runnable has run on the event dispatch thread, and throws
        // InvocationTargetException if it failed; it must not be called from that thread.
        SwingUtilities.invokeAndWait(r);
    }

    static void await(final BooleanSupplier condition) {
        // Checks the condition every 50 ms on the calling thread and fails with "timed out" after
        // 20 seconds.
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(50);
            } catch (final InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** @return the setups the server holds for this account */
    static HashMap<String, Setup> serverSetups(final String baseUrl, final String user, final String password)
            throws Exception {
        // A new client each time, so the result reflects what the server holds and not any
        // editor's cached copy; the status code from downloadSetups is not checked.
        final PlayerServiceClient client = new PlayerServiceClient(Logger.getAnonymousLogger(),
                baseUrl + "/player.srv");
        client.downloadSetups(user, password);
        return client.getSetups();
    }
}
