package app.setupeditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;

/**
 * one cell of a CellGrid: its place and size in the grid, and the image it shows.
 */
public class Cell implements Serializable {

    private static final long serialVersionUID = 1L;

    /** place in the grid */
    protected int x, y;
    /**
     * setWidth and setHeight change this Dimension in place, and CellGrid reads it for hit tests
     * and drawing.
     */
    protected Dimension size;
    /**
     * Not serialized, so a deserialized cell has no image and isEmpty() returns true until
     * setImage is called again.
     */
    protected transient Image image;
    /** highlight colour */
    protected Color color;
    /** where the image sits inside the cell */
    protected int offsetX, offsetY;
    protected int index;
    /**
     * CellGrid.select skips inactive cells. A highlighted cell is outlined in its own colour
     * instead of the grid colour.
     */
    protected boolean active = true, highlighted;

    /**
     * Position and offsets start at 0, and the cell starts active and not highlighted.
     */
    public Cell(final Color color, final int width, final int height) {
        this.color = color;
        this.size = new Dimension(width, height);
    }

    /** paint the overlay drawn over the image; a plain cell draws none */
    public void paint(final Graphics g) {
    }

    public Image getImage() {
        return image;
    }

    /** @return true when the cell shows no image */
    public boolean isEmpty() {
        return image == null;
    }

    public int getIndex() {
        return index;
    }

    public void setImage(final Image image) {
        this.image = image;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public void setY(final int y) {
        this.y = y;
    }

    public void setWidth(final int width) {
        size.width = width;
    }

    public void setHeight(final int height) {
        size.height = height;
    }

    public void setColor(final Color color) {
        this.color = color;
    }

    public void setOffsetX(final int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(final int offsetY) {
        this.offsetY = offsetY;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }
}
