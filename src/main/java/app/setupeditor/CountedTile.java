/*
 * Paints one tile of a GraveyardPanel: if the panel's count at this tile's index is positive, it
 * draws that count near the top-right corner. When the panel's showSymbols flag is set, it also
 * draws the piece symbol on a white disc at the left. The bold count font is created lazily and
 * stored on the panel.
 */
package app.setupeditor;

import com.metaforge.olg.ws.PieceSymbols;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * tile of the piece grid that shows the count of its piece type.
 */
class CountedTile extends Cell {

    /** creates the tile for the piece type at the given index */
    CountedTile(final GraveyardPanel board, final Color color, final int width, final int height, final int index) {
        super(color, width, height);
        
        this.board = board;
        this.index = index;
        // The index is narrowed to a byte and used as the piece-type key for symbol lookup.
        tileValue = (byte) this.index;
    }

    /**
     * paint board graphics. 
     * @see app.setupeditor.Cell#paint(java.awt.Graphics)
     */
    public void paint(final Graphics g) {
        // The count is drawn 10 px left of the right edge and a third of the way down; for a 49x50
        // tile at (0,0) that is (39,16).
        int tx = x + size.width - 10, ty = y + size.height / 3;

        // A zero count paints nothing, so an emptied tile shows neither count nor symbol.
        if (board.counts[getIndex()] > 0) {
            // paint counts
            g.setColor(Color.black);
            
            // The font is derived once from the panel font and kept on the panel, so every tile
            // shares it.
            if (null == board.countFont) {
                Font font = board.getFont();
                board.countFont = font.deriveFont(Font.BOLD, font.getSize());
            }
            if (board.countFont != null)
                g.setFont(board.countFont);
            
            g.drawString(String.valueOf(board.counts[getIndex()]), tx, ty);
            
            if (board.showSymbols) {
                char c = PieceSymbols.symbolOf(tileValue);
                // A zero char means the type has no symbol, so no disc is drawn.
                if (0 != c) {
                    // paint piece symbols
                    tx = x + 5;
                    ty = y + size.height / 3;
                    g.setColor(Color.white);
                    g.fillOval(tx - 4, ty - 12, 14, 14);
                    g.setColor(Color.black);
                    g.drawString(String.valueOf(c), tx, ty);
                }
            }
        }
    }

    final GraveyardPanel board;
    final int index;
    private static final long serialVersionUID = 1L;
    private final byte tileValue;

}
