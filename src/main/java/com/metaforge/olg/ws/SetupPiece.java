package com.metaforge.olg.ws;

/**
 * one piece of a setup: its type and the cell it stands on.
 */
public class SetupPiece {

    /**
     * Kept as bytes, like the parsed fields, so the range is -128 to 127.
     */
    private final byte pieceIndex, x, y;

    public SetupPiece(final byte pieceIndex, final byte x, final byte y) {
        this.pieceIndex = pieceIndex;
        this.x = x;
        this.y = y;
    }

    /** @return the label drawn on a piece of this type */
    public static char toLabel(final byte pieceIndex) {
        // Returns char 0 for an index that names no piece type.
        return PieceSymbols.symbolOf(pieceIndex);
    }

    public byte getPieceIndex() {
        return pieceIndex;
    }

    /** @return the column */
    public byte getX() {
        return x;
    }

    /** @return the row */
    public byte getY() {
        return y;
    }
}
