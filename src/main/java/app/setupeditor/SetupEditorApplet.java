package app.setupeditor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * applet start: the editor connected to the applet's own host. Its parameters are the editor's:
 * bgcolor, graveyardcolor, setupzonecolor and debug.
 */
public class SetupEditorApplet extends Applet {

    private static final long serialVersionUID = 1L;

    private SetupEditor editor;

    @Override
    public void init() {
        // A code base ending in '/' loses that slash before it is used as the base URL.
        final String codeBase = getCodeBase().toString();
        // An applet reaches only the host it came from.
        final String baseUrl = codeBase.endsWith("/") ? codeBase.substring(0, codeBase.length() - 1) : codeBase;
        try {
            editor = new SetupEditor(this, null, SetupEditorApp.loadImages(), baseUrl);
        } catch (final IOException e) {
            // init cannot throw checked exceptions, so the load failure is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
        editor.buildUi();
        setLayout(new BorderLayout());
        add(editor);
    }

    @Override
    public void start() {
        try {
            // The browser may call start again after stop, and each call starts editing again.
            editor.startEditing(true);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void stop() {
        // Only requests a stop.
        editor.requestStop();
    }

    @Override
    public void destroy() {
        editor.close();
    }
}
