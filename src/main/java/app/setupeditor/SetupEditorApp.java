package app.setupeditor;

import com.metaforge.util.Messages;

import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/**
 * stand-alone start: the editor in a window, connected to the base URL given as the first argument,
 * if any.
 */
public class SetupEditorApp {

    public static void main(final String[] args) throws IOException {
        final JFrame frame = new JFrame(Messages.get("SETUP_EDITOR"));
        // Closing the window disposes it, as Quit does.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // With no argument, the constructor without a base URL is used.
        final SetupEditor editor = (args.length > 0) ? new SetupEditor(frame, loadImages(), args[0])
                : new SetupEditor(frame, loadImages());
        editor.buildUi();
        frame.setContentPane(editor);
        frame.pack();
        frame.setVisible(true);
        // Called after the frame is shown.
        editor.startEditing(true);
    }

    /** @return the images of the 12 piece types, by piece index */
    static Image[] loadImages() throws IOException {
        // One image for each piece index from 0 to pieceCount - 1.
        final Image[] images = new Image[GraveyardPanel.pieceCount];
        for (int i = 0; i < images.length; i++) {
            // Read from the class's package folder, e.g. pieces/0.png. A missing file gives a null
            // URL, which ImageIO.read rejects with IllegalArgumentException.
            images[i] = ImageIO.read(SetupEditorApp.class.getResource("pieces/" + i + ".png"));
        }
        return images;
    }
}
