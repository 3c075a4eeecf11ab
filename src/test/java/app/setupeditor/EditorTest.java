/*
 * Drives the stand-alone editor through its buttons, combo box and name field against a test
 * server with three accounts. It checks both what the zone shows and what the server then holds.
 * Most tests share one logged-in editor with its zone and tray, so each begins with Clear, Random
 * or saveAs rather than relying on test order. Two tests open their own windows under other
 * accounts. Layouts are compared as 40-character strings of piece symbols from shown and layoutOf.
 */
package app.setupeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.metaforge.olg.ws.PlayerServiceClient;
import com.metaforge.olg.ws.Setup;
import com.metaforge.olg.ws.SetupPiece;

import java.awt.Frame;
import java.awt.Image;
import java.util.logging.Logger;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * the stand-alone editor, logged in to the stand-in server, used as a player uses it.
 */
@Timeout(120)
class EditorTest {

    /**
     * Combo entry for a free slot; saving with it selected stores under the name typed in the save
     * field.
     */
    private static final String EMPTY = "** EMPTY **";

    private static String url;
    private static Frame frame;
    private static SetupEditor editor;
    private static SetupZone zone;
    private static GraveyardPanel tray;
    /** the image of each piece type, as the full tray shows them */
    private static final Image[] pieces = new Image[12];

    @BeforeAll
    static void logIn() throws Exception {
        url = Gui.startServer("carol:pw", "bob:right", "dave:pw");
        frame = Gui.startApp(url);
        Gui.login(frame, "carol", "pw");
        editor = Gui.find(frame, SetupEditor.class, e -> true);
        Gui.await(() -> Gui.button(editor, "Server Save").isEnabled());
        zone = Gui.find(editor, SetupZone.class, z -> true);
        tray = Gui.find(editor, GraveyardPanel.class, g -> true);
        for (int i = 0; i < pieces.length; i++) {
            // Read at login, before any test moves pieces, with tray tile i taken as piece type i.
            // shown matches cells against these by identity.
            pieces[i] = tray.tiles[i].getImage();
        }
    }

    @AfterAll
    static void close() {
        frame.dispose();
    }

    @Test
    void logInAsksAgainAfterAWrongPasswordAndCancelEndsTheEditor() throws Exception {
        final PlayerServiceClient client = new PlayerServiceClient(Logger.getAnonymousLogger(), url + "/player.srv");
        client.setCredentials("bob", "right");
        final Setup kept = new Setup("kept", (byte) 0);
        kept.addPiece((byte) 11, (byte) 2, (byte) 1);
        // Stored straight through the service, before the second account's editor starts, so that
        // editor has to load it from the server.
        client.saveSetup(EMPTY, kept);

        final Frame bobs = Gui.startApp(url);
        final SetupEditor bobsEditor = Gui.find(bobs, SetupEditor.class, e -> true);
        Gui.login(bobs, "bob", "wrong");
        // After the wrong password the dialog is back with the user name kept, and saving stays
        // disabled.
        assertEquals("bob", Gui.dialog(bobs).getUserName());
        assertFalse(Gui.button(bobsEditor, "Server Save").isEnabled());
        Gui.login(bobs, "bob", "right");
        Gui.await(() -> Gui.button(bobsEditor, "Server Save").isEnabled());
        final JComboBox<String> combo = Gui.serverCombo(bobsEditor);
        // 51 entries: the one saved setup first and the free-slot entry last, at index 50.
        assertEquals(51, combo.getItemCount());
        assertEquals("kept", combo.getItemAt(0));
        assertEquals(EMPTY, combo.getItemAt(50));
        // Cell (2, 1) matches the piece saved at x 2, y 1, showing that the first setup was loaded
        // into the zone.
        assertFalse(Gui.find(bobsEditor, SetupZone.class, z -> true).getCell(2, 1).isEmpty());
        bobs.dispose();

        final Frame cancelled = Gui.startApp(url);
        Gui.login(cancelled, "bob", null);
        // After this login attempt the new window must end up no longer displayable, that is
        // disposed.
        Gui.await(() -> !cancelled.isDisplayable());
    }

    @Test
    void aPieceFromTheTrayIsPlacedAndGoesBackWhenClickedAgain() throws Exception {
        Gui.press(editor, "Clear");
        // Tray cell (4, 0) is tile 4, piece type 4. Its count goes from 4 to 3 when placed and
        // back to 4 when the piece is clicked off.
        Gui.click(tray, tray.getCell(4, 0));
        final Cell cell = zone.getCell(3, 2);
        Gui.click(zone, cell);
        assertSame(pieces[4], cell.getImage());
        assertEquals(3, tray.getCount((byte) 4));
        Gui.click(zone, cell);
        assertTrue(cell.isEmpty());
        assertEquals(4, tray.getCount((byte) 4));
    }

    @Test
    void randomFillsEveryEmptyCellOnce() throws Exception {
        Gui.press(editor, "Clear");
        Gui.press(editor, "Random");
        // No '.' means every one of the 40 cells got a piece, and the tray is then empty.
        assertFalse(shown().contains("."));
        assertTrue(tray.isEmpty());
        Gui.press(editor, "Random");
        assertEquals("All pieces already placed.", Gui.status(editor));
    }

    @Test
    void clearEmptiesTheZoneAndFillsTheTray() throws Exception {
        Gui.press(editor, "Random");
        Gui.press(editor, "Clear");
        // 40 dots with 40 pieces back in the tray, since the zone is 10 columns by 4 rows.
        assertEquals(".".repeat(40), shown());
        assertEquals(40, tray.getTotal());
    }

    @Test
    void flipsMirrorThePieces() throws Exception {
        Gui.press(editor, "Clear");
        Gui.click(tray, tray.getCell(4, 0));
        Gui.click(zone, zone.getCell(0, 0));
        Gui.press(editor, "Horizontal Flip");
        assertTrue(zone.getCell(0, 0).isEmpty());
        // Horizontal flip over 10 columns sends column 0 to 9. The vertical flip below, over 4
        // rows, then sends row 0 to 3.
        assertSame(pieces[4], zone.getCell(9, 0).getImage());
        Gui.press(editor, "Vertical Flip");
        assertSame(pieces[4], zone.getCell(9, 3).getImage());
    }

    @Test
    void saveAsKeepsANewNameAndRefusesIncompleteOrTakenOnes() throws Exception {
        Gui.press(editor, "Clear");
        Gui.onEdt(() -> Gui.serverCombo(editor).setSelectedItem(EMPTY));
        Gui.onEdt(() -> Gui.saveName(editor).setText("alpha"));
        Gui.press(editor, "Server Save");
        // An empty zone is refused, and the server check confirms nothing was stored under the
        // name.
        assertEquals("Cannot save: Setup incomplete.", Gui.status(editor));
        assertNull(Gui.serverSetups(url, "carol", "pw").get("alpha"));

        Gui.press(editor, "Random");
        Gui.press(editor, "Server Save");
        assertEquals("Setup saved.", Gui.status(editor));
        // After a successful save the combo selects the new name, so later presses overwrite this
        // setup.
        assertEquals("alpha", Gui.serverCombo(editor).getSelectedItem());
        assertEquals(shown(), layoutOf(Gui.serverSetups(url, "carol", "pw").get("alpha")));

        Gui.onEdt(() -> Gui.serverCombo(editor).setSelectedItem(EMPTY));
        Gui.onEdt(() -> Gui.saveName(editor).setText("alpha"));
        Gui.press(editor, "Server Save");
        // The same name into a free slot is refused because the name is already taken.
        assertEquals("Setup alpha already exists.", Gui.status(editor));
    }

    @Test
    void saveOverwritesTheSelectedSetup() throws Exception {
        saveAs("beta");
        Gui.press(editor, "Horizontal Flip");
        final String flipped = shown();
        // The combo still selects beta, so this save replaces it with the flipped layout.
        Gui.press(editor, "Server Save");
        assertEquals("Setup saved.", Gui.status(editor));
        assertEquals(flipped, layoutOf(Gui.serverSetups(url, "carol", "pw").get("beta")));
    }

    @Test
    void choosingASetupShowsItAndReloadBringsItBack() throws Exception {
        saveAs("gamma");
        final String gamma = shown();
        saveAs("delta");
        // Choosing an entry loads it into the zone; Reload after Clear brings it back.
        Gui.onEdt(() -> Gui.serverCombo(editor).setSelectedItem("gamma"));
        assertEquals(gamma, shown());
        Gui.press(editor, "Clear");
        Gui.press(editor, "Reload");
        assertEquals(gamma, shown());
    }

    @Test
    void deleteAsksToConfirmThenLeavesAnEmptySlot() throws Exception {
        saveAs("epsilon");
        // Remembered so the check below can find the free-slot entry at the same place after
        // deletion.
        final int index = Gui.serverCombo(editor).getSelectedIndex();
        Gui.press(editor, "Delete");
        // The first press only asks for confirmation; the server still holds the setup until the
        // second press.
        assertEquals("Press 'Delete' again to confirm.", Gui.status(editor));
        assertTrue(Gui.serverSetups(url, "carol", "pw").containsKey("epsilon"));
        Gui.press(editor, "Delete");
        assertFalse(Gui.serverSetups(url, "carol", "pw").containsKey("epsilon"));
        assertEquals(EMPTY, Gui.serverCombo(editor).getItemAt(index));
    }

    @Test
    void quitDisposesTheWindow() throws Exception {
        final Frame daves = Gui.startApp(url);
        Gui.login(daves, "dave", "pw");
        final SetupEditor davesEditor = Gui.find(daves, SetupEditor.class, e -> true);
        Gui.await(() -> Gui.button(davesEditor, "Server Save").isEnabled());
        Gui.press(davesEditor, "Quit");
        // Checked right after the press, so the disposal is expected by the time the press
        // returns.
        assertFalse(daves.isDisplayable());
    }

    /** fill the zone at random and save it in an empty slot under this name */
    private static void saveAs(final String name) throws Exception {
        Gui.press(editor, "Clear");
        Gui.press(editor, "Random");
        Gui.onEdt(() -> Gui.serverCombo(editor).setSelectedItem(EMPTY));
        Gui.onEdt(() -> Gui.saveName(editor).setText(name));
        Gui.press(editor, "Server Save");
        // The combo selecting the name is the sign that the save went through.
        assertEquals(name, Gui.serverCombo(editor).getSelectedItem());
    }

    /** @return the piece symbol of each zone cell, row by row, '.' where empty */
    private static String shown() {
        final StringBuilder s = new StringBuilder();
        for (final Cell cell : zone.tiles) {
            // Each cell adds '.', replaced by a symbol when its image is the very object of one
            // piece type. The order follows the tiles array, row by row.
            s.append('.');
            for (byte i = 0; i < pieces.length; i++) {
                if (pieces[i] == cell.getImage()) {
                    s.setCharAt(s.length() - 1, SetupPiece.toLabel(i));
                }
            }
        }
        return s.toString();
    }

    /** @return the setup as shown() shows it */
    private static String layoutOf(final Setup setup) {
        final char[] s = ".".repeat(40).toCharArray();
        for (final SetupPiece p : setup.getPieces()) {
            // Same index rule as getCell; with 10 columns, x 2 and y 1 go to position 12.
            s[p.getY() * zone.getColumnCount() + p.getX()] = SetupPiece.toLabel(p.getPieceIndex());
        }
        return new String(s);
    }
}
