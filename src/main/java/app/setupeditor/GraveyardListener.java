/*
 * Repaints the given editor on every mouse click of the component it is attached to. It changes no
 * state itself.
 */
package app.setupeditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * repaints the editor when the graveyard is clicked.
 */
public class GraveyardListener extends MouseAdapter {

    private final SetupEditor editor;

    public GraveyardListener(final SetupEditor editor) {
        this.editor = editor;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        editor.repaint();
    }
}
