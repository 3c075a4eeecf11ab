/*
 * Stand-in for the applet's host (a browser with the Java plug-in): puts the editor's applet in a
 * Frame, with its parameters and code base, then runs init() and start(). showDocument prints the
 * URL it is asked to show.
 *
 * java -cp target/classes stubs/AppletHost.java CODEBASE [name=value ...]
 */
import app.setupeditor.SetupEditorApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

    private final URL codeBase;
    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Applet applet = new SetupEditorApplet();

    private AppletHost(final String[] args) throws MalformedURLException {
        codeBase = new URL(args[0]);
        for (int i = 1; i < args.length; i++) {
            final int eq = args[i].indexOf('=');
            parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
        }
    }

    public static void main(final String[] args) throws MalformedURLException {
        final AppletHost host = new AppletHost(args);
        final Frame frame = new Frame("Applet host");
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                host.applet.stop();
                host.applet.destroy();
                frame.dispose();
            }
        });
        host.applet.setStub(host);
        frame.add(host.applet);
        host.applet.init();
        frame.pack();
        frame.setVisible(true);
        host.applet.start();
    }

    /**
     * Always true here, even after stop(); in a browser isActive turns false once the applet is
     * stopped.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * Gives the code base; a browser gives the URL of the page holding the applet.
     */
    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(final String name) {
        return parameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(final int width, final int height) {
    }

    public AudioClip getAudioClip(final URL url) {
        return null;
    }

    /**
     * Null here, where a browser's context returns an Image for the URL.
     */
    public Image getImage(final URL url) {
        return null;
    }

    public Applet getApplet(final String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singleton(applet));
    }

    public void showDocument(final URL url) {
        System.out.println("showDocument " + url);
    }

    public void showDocument(final URL url, final String target) {
        showDocument(url);
    }

    public void showStatus(final String status) {
    }

    public void setStream(final String key, final InputStream stream) {
    }

    public InputStream getStream(final String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
