/*
 * Starts a test server with one account, then runs the applet inside a host class with a base URL
 * and colour parameters. It logs in and checks parameter handling and Quit. Standard output is
 * redirected into a buffer so the Quit test can read what the host prints; it is restored after
 * the tests.
 */
package app.setupeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * the applet under the stand-in host, logged in to the stand-in server.
 */
@Timeout(120)
class AppletTest {

    private static final PrintStream stdout = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static Frame host;
    private static SetupEditor editor;

    @BeforeAll
    static void start() throws Exception {
        // One account, given as user:password.
        final String url = Gui.startServer("erin:pw");
        // Redirected before the host starts so everything it prints lands in the buffer.
        System.setOut(new PrintStream(printed, true));
        // The host class is loaded by name and called through reflection because it has no package
        // and so cannot be imported here. The trailing slash is the one the applet strips from its
        // code base.
        Class.forName("AppletHost").getMethod("main", String[].class).invoke(null, (Object) new String[] {
                url + "/", "bgcolor=#102030", "graveyardcolor=#405060", "setupzonecolor=no colour" });
        // The showing frame whose first component is the applet is the host; if several match, the
        // last wins.
        for (final Frame f : Frame.getFrames()) {
            if (f.isShowing() && f.getComponent(0) instanceof SetupEditorApplet) {
                host = f;
            }
        }
        editor = Gui.find(host, SetupEditor.class, e -> true);
        Gui.login(host, "erin", "pw");
        // An enabled Server Save button is taken as the sign that login and the setup download
        // finished.
        Gui.await(() -> Gui.button(editor, "Server Save").isEnabled());
    }

    @AfterAll
    static void close() {
        System.setOut(stdout);
        host.dispose();
    }

    @Test
    void parametersSetTheColoursAndOneThatDoesNotParseKeepsTheDefault() {
        assertEquals(new Color(0x102030), editor.getBackground());
        assertEquals(new Color(0x405060), Gui.find(editor, GraveyardPanel.class, g -> true).color);
        // The zone colour parameter does not parse, so the zone keeps its default colour.
        assertEquals(new Color(0xbbffbb), Gui.find(editor, SetupZone.class, z -> true).color);
    }

    @Test
    void quitAsksTheHostToShowTheHomePage() throws Exception {
        Gui.press(editor, "Quit");
        // Quit is checked only through the showDocument line the host prints.
        Gui.await(() -> printed.toString().contains("showDocument http://www.games.example/setup/home"));
    }
}
