/*
 * Tests the piece tray of GraveyardPanel, built over twelve one-pixel images, through its counts,
 * its selection after a click and its accepted shapes.
 */
package app.setupeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * the tray's rules: counts stay between zero and their maximum, and only shapes of 12 cells are taken.
 */
class GraveyardPanelTest {

    private final GraveyardPanel tray = new GraveyardPanel(images(), Color.gray);

    /**
     * One image per piece type, as the panel is built with twelve; their content plays no part in
     * these tests.
     */
    private static Image[] images() {
        final Image[] images = new Image[12];
        for (int i = 0; i < images.length; i++) {
            images[i] = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        }
        return images;
    }

    @Test
    void countsStayBetweenZeroAndTheirMaximum() {
        tray.restoreDefaults();
        tray.addPiece((byte) 0);
        assertEquals(1, tray.getCount((byte) 0));
        tray.removePiece((byte) 0);
        // The second remove finds type 0 already at zero, and the test expects the count to stay
        // there instead of going negative.
        tray.removePiece((byte) 0);
        assertEquals(0, tray.getCount((byte) 0));
        assertEquals(39, tray.getTotal());
    }

    @Test
    void aSelectedTypeWhoseLastPieceLeavesIsDeselected() throws Exception {
        tray.restoreDefaults();
        // The click goes through Gui.click's synthetic mouse events, and the test expects this
        // cell to select type index 9.
        Gui.click(tray, tray.getCell(3, 1));
        assertEquals(9, tray.getSelectedIndex());
        // After restoreDefaults, one removal is expected to take type 9's last piece, which must
        // reset the selection to -1 and null.
        tray.removePiece((byte) 9);
        assertEquals(-1, tray.getSelectedIndex());
        assertNull(tray.getSelected());
    }

    @Test
    void onlyShapesOfTwelveCellsAreTaken() {
        tray.setDimensions(3, 4);
        // Five by three is 15 cells, so this call is expected to be ignored, and the 3 by 4 shape
        // from the line above stays.
        tray.setDimensions(5, 3);
        assertEquals(3, tray.getRowCount());
        assertEquals(4, tray.getColumnCount());
    }
}
