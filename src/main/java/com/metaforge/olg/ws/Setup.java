package com.metaforge.olg.ws;

import java.util.ArrayList;
import java.util.List;

/**
 * a named layout of pieces, kept on the game's server.
 */
public class Setup {

    private final String name;
    private final byte b;
    private final List<SetupPiece> pieces = new ArrayList<SetupPiece>();

    public Setup(final String name, final byte b) {
        this.name = name;
        this.b = b;
    }

    public String getName() {
        return name;
    }

    /** @return the byte given at creation */
    byte getByte() {
        return b;
    }

    public void addPiece(final byte pieceIndex, final byte x, final byte y) {
        pieces.add(new SetupPiece(pieceIndex, x, y));
    }

    /** @return the pieces in the order added */
    public List<SetupPiece> getPieces() {
        // Returns the list itself, so changes to it change the setup.
        return pieces;
    }
}
