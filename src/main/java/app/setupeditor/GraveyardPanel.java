package app.setupeditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

/**
 * grid of piece types, each tile showing how many pieces of its type are held.
 */
public class GraveyardPanel extends CellGrid {

    /** creates the panel with one image per piece type */
    public GraveyardPanel(Image[] images, Color fillColor) {

        // The default 2 rows by 6 columns gives exactly one cell for each of the 12 piece types.
        super(DEFAULT_ROWS, DEFAULT_COLUMNS, Color.black, fillColor);
        marginX = 4;
        marginY = 4;

        // Only the first pieceCount images are copied. A shorter array throws
        // IndexOutOfBoundsException, and extra entries are ignored.
        System.arraycopy(images, 0, this.images, 0, pieceCount);

        setCellSize((short) 49, (short) 50);

        reset();
    }

    /**
     * add this piece type to the board.
     *
     * @param pieceType type of dead piece to add
     */
    public void addPiece(final byte pieceType) {
        // pieceType must be 0 to 11. A count never exceeds its maxCounts entry, so adds beyond the
        // limit are ignored.
        if (counts[pieceType] < maxCounts[pieceType]) {
            counts[pieceType]++;
            tiles[pieceType].setActive(true);
            tiles[pieceType].setImage(images[pieceType]);
        }
    }

    /** adjust counts and tiles */
    @Override
    public void reset() {
        super.reset();

        // Counts are cleared after the grid's own reset, so the total becomes 0 and isEmpty
        // returns true.
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
    }

    /** @return currently selected piece number */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getTotal() {
        int sum = 0;
        for (int i = 0; i < counts.length; i++) {
            sum += counts[i];
        }
        return sum;
    }
    
    /**
     * @param n the piece number
     * @return the count
     */
    public int getCount(final byte n) {
        return counts[n];
    }

    public boolean isEmpty() {
        return 0 == getTotal();
    }
    
    /** restore the default setup */
    public void restoreDefaults() {
        // Every type is filled to its maximum, and the full set totals 40 pieces.
        System.arraycopy(maxCounts, 0, counts, 0, maxCounts.length);

        for (int i = 0; i < tiles.length; i++) {
            tiles[i].setActive(true);
            tiles[i].setHighlighted(false);
            tiles[i].setImage(images[i]);
        }
        // -1 marks that no tile is selected.
        selectedIndex = -1;
    }

    /**
     * remove this piece type from the board.
     *
     * @param pieceType type of dead piece to remove
     */
    public void removePiece(final byte pieceType) {
        // Removing from an empty type does nothing, so counts never go negative.
        if (counts[pieceType] > 0) {
            counts[pieceType]--;
            if (counts[pieceType] == 0) {
                if (selectedIndex == pieceType) {
                    getSelected().setHighlighted(false);
                    getSelected().setActive(false);
                    getSelected().setImage(null);
                    selectedIndex = -1;
                }
                // A tile shows no image once its type runs out.
                tiles[pieceType].setImage(null);
            }
        }
    }

    /**
     * set board dimensions; only applied when the grid holds exactly one cell per piece type.
     *
     * @param nRows number of rows
     * @param nColumns number of columns
     */
    @Override
    public void setDimensions(final int nRows, final int nColumns) {
        // Any other shape is ignored; for example, 3x4 is accepted but 5x3 is not.
        if (pieceCount == nRows * nColumns) {
            super.setDimensions(nRows, nColumns);
        }
    }

    /** replace the image of one piece type */
    public void setImage(final int index, final Image i) {
        images[index] = i;
        tiles[index].setImage(i);
    }

    /** @see app.setupeditor.CellGrid#createTiles() */
    protected void createTiles() {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new CountedTile(this, color, getCellWidth(), getCellHeight(), i);

            tiles[i].setIndex(i);
            // The layout is row-major. With 6 columns, index 7 lands at column 1, row 1, shifted
            // by half the margin (2 px).
            tiles[i].setX(i % columns * getCellWidth() + marginX / 2);
            tiles[i].setY(i / columns * getCellHeight() + marginY / 2);
            tiles[i].setColor(Color.red);

            tiles[i].setOffsetX(0);
            tiles[i].setOffsetY(0);
            tiles[i].setWidth(this.cellWidth);
            tiles[i].setHeight(this.cellHeight);
        }
    }

    /** max counts */
    static final public byte[] maxCounts = { 1, 1, 2, 3, 4, 4, 4, 5, 8, 1, 6, 1 };

    /** default grid dimensions */
    static final public int DEFAULT_COLUMNS = 6, DEFAULT_ROWS = 2;

    static final public byte[] zeroBufferB = { 0 }, zeroBufferC = { 0 }, zeroBufferD = { 0 }, zeroBufferE = { 0 };

    /** number of piece types */
    final static public byte pieceCount = 12;

    private static final long serialVersionUID = 1L;

    /** bold font used to draw the counts */
    Font countFont = null;

    /** flag that indicates if we should also draw the piece symbol next to its count */
    boolean showSymbols = true;

    /** current count of each piece */
    byte[] counts = new byte[pieceCount];

    /** images used in the cells */
    private Image[] images = new Image[pieceCount];

}
