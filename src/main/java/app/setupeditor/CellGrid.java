/*
 * Lays out a rows-by-columns array of Cell tiles, paints each tile's image, border and overlay,
 * and keeps one selected tile that a mouse press picks. Tiles are indexed as row * columns +
 * column everywhere. The constructor only allocates the array; subclasses fill it in createTiles,
 * which runs whenever the dimensions or cell size change. Reset, selection and painting
 * dereference every slot, so createTiles must fill them all. The flips move only images, so
 * positions, active flags and highlight stay with their slot.
 */
package app.setupeditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * grid of cells laid out row by row; a mouse press selects the active cell under the pointer.
 */
public abstract class CellGrid extends JComponent {

    private static final long serialVersionUID = 1L;

    protected int rows, columns;
    protected int marginX, marginY;
    protected int cellWidth, cellHeight;
    /** background colour */
    protected Color color;
    protected Cell[] tiles;
    /** index of the selected tile, -1 when none */
    protected int selectedIndex = -1;

    private final Color gridColor;

    public CellGrid(final int rows, final int columns, final Color gridColor, final Color color) {
        this.rows = rows;
        this.columns = columns;
        this.gridColor = gridColor;
        this.color = color;
        // Every slot is null here; tiles appear only once createTiles fills them.
        this.tiles = new Cell[rows * columns];

        // Added here, so it runs before the listeners that read the selection.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                // A press, not a click, selects, so the selection is already set when a click is
                // reported.
                select(e.getX(), e.getY());
            }
        });
    }

    /** create the tiles for the current dimensions and cell size */
    protected abstract void createTiles();

    public void setDimensions(final int nRows, final int nColumns) {
        rows = nRows;
        columns = nColumns;
        // Discards every tile, with its image and highlight, and the selection.
        rebuild();
    }

    public void setCellSize(final short width, final short height) {
        // The short arguments widen to int; like setDimensions, this rebuilds all tiles.
        cellWidth = width;
        cellHeight = height;
        rebuild();
    }

    private void rebuild() {
        // The array is replaced before createTiles runs so the subclass fills one of the new size.
        // The selection is cleared because the old index may lie past the new end.
        tiles = new Cell[rows * columns];
        selectedIndex = -1;
        createTiles();
        // Revalidate is needed because the preferred size depends on rows, columns and cell size.
        revalidate();
        repaint();
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getColumnCount() {
        return columns;
    }

    public int getRowCount() {
        return rows;
    }

    public Cell getCell(final int column, final int row) {
        // Column must be below columns; a larger one lands in the next row rather than failing.
        // With 10 columns, cell (3, 2) is tiles[23].
        return tiles[row * columns + column];
    }

    /** @return the selected tile, or null */
    public Cell getSelected() {
        return selectedIndex < 0 ? null : tiles[selectedIndex];
    }

    /** no images, no highlight, nothing selected */
    public void reset() {
        // Only images and highlights are cleared; positions, sizes and active flags stay.
        for (final Cell tile : tiles) {
            tile.setImage(null);
            tile.setHighlighted(false);
        }
        selectedIndex = -1;
        repaint();
    }

    /** mirror the images across the middle column */
    public void flipHorizontal() {
        for (int row = 0; row < rows; row++) {
            // Only the left half is walked, so each pair swaps once. With 10 columns the pairs are
            // 0 and 9, 1 and 8, up to 4 and 5; an odd width leaves the middle column alone.
            // Neither flip repaints.
            for (int column = 0; column < columns / 2; column++) {
                swapImages(getCell(column, row), getCell(columns - 1 - column, row));
            }
        }
    }

    /** mirror the images across the middle row */
    public void flipVertical() {
        // With 4 rows, rows 0 and 3 swap, then 1 and 2.
        for (int row = 0; row < rows / 2; row++) {
            for (int column = 0; column < columns; column++) {
                swapImages(getCell(column, row), getCell(column, rows - 1 - row));
            }
        }
    }

    private static void swapImages(final Cell a, final Cell b) {
        final Image image = a.getImage();
        a.setImage(b.getImage());
        b.setImage(image);
    }

    private void select(final int px, final int py) {
        for (int i = 0; i < tiles.length; i++) {
            final Cell tile = tiles[i];
            // Bounds are half-open, so a point on an edge shared by two tiles falls in only one.
            // Inactive tiles are skipped. A press outside every active tile leaves the selection
            // as it was.
            if (tile.active && px >= tile.x && px < tile.x + tile.size.width && py >= tile.y
                    && py < tile.y + tile.size.height) {
                if (selectedIndex >= 0) {
                    // The old highlight is cleared first, so at most one tile is highlighted
                    // through selection.
                    tiles[selectedIndex].setHighlighted(false);
                }
                tile.setHighlighted(true);
                selectedIndex = i;
                repaint();
                return;
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // With 10 columns of 40 pixels, the width is 400 plus marginX.
        return new Dimension(columns * cellWidth + marginX, rows * cellHeight + marginY);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        g.setColor(color);
        // The whole component is filled first, so empty cells show the background.
        g.fillRect(0, 0, getWidth(), getHeight());
        for (final Cell tile : tiles) {
            if (tile.image != null) {
                // The offset moves the image in and shrinks it by the same amount, so it still
                // ends at the cell's right and bottom edges. Width 40 with offset 2 draws 38
                // pixels from x + 2.
                g.drawImage(tile.image, tile.x + tile.offsetX, tile.y + tile.offsetY, tile.size.width - tile.offsetX,
                        tile.size.height - tile.offsetY, this);
            }
            g.setColor(tile.highlighted ? tile.color : gridColor);
            // The size is reduced by one so the one-pixel border stays inside the cell and does
            // not overlap its neighbour.
            g.drawRect(tile.x, tile.y, tile.size.width - 1, tile.size.height - 1);
            // The overlay comes last, above the image and border.
            tile.paint(g);
        }
    }
}
