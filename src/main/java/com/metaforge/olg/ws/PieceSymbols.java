package com.metaforge.olg.ws;

/**
 * one-character symbol of each piece type: ranks 1 to 9, then spy, bomb and flag.
 */
public final class PieceSymbols {

    /**
     * The array position is the piece index: 0 gives '1', 9 gives 'S', 11 gives 'F'.
     */
    private static final char[] SYMBOLS = { '1', '2', '3', '4', '5', '6', '7', '8', '9', 'S', 'B', 'F' };

    private PieceSymbols() {
    }

    /** @return the symbol of the piece index, or 0 when it names no piece type */
    public static char symbolOf(final byte pieceIndex) {
        // Returns char 0 for negative or too large indexes, rather than throwing.
        return (pieceIndex >= 0 && pieceIndex < SYMBOLS.length) ? SYMBOLS[pieceIndex] : 0;
    }
}
