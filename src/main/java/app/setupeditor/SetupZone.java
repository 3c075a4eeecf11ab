package app.setupeditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.HashMap;

/**
 * Grid in which pieces are placed during setup; each placed piece
 * can carry a letter label.
 */
public class SetupZone extends CellGrid {
    private static final long serialVersionUID = 0x0001;

    /*
     * Size of the setup area.
     */
    public static final int ROW_COUNT = 4, COLUMN_COUNT = 10;
    
    Font labelFont;
    
    HashMap<Image,Character> pieceLabels = new HashMap<Image,Character>();
    
    /**
     * Default:
     * Cell and grid color-coded as passed properties.
     * <P>
     * @param gridColor
     * @param fillColor
     */
    public SetupZone( final Color gridColor, final Color fillColor)
    {
        // Rows come first: the zone is 4 rows by 10 columns, giving 40 cells.
        super( ROW_COUNT, COLUMN_COUNT, gridColor, fillColor);
        this.marginX = 4;
        this.marginY = 4;

        setCellSize( (short) 49,
              (short) 50);
    }    
    
    protected void createTiles()
    {
        // Instantiate cell objects in the grid.
        for ( int index = 0; index < tiles.length; index++)
        {
            tiles[index] = new LabelledCell( this, color, getCellWidth(), getCellHeight()); 
            tiles[index].setIndex( index);
            // Cells are laid out row by row. For example, with 4 columns cell 5 sits in column 1,
            // row 1: left = width + 2, top = height + 2.
            tiles[index].setX( (index % columns) * getCellWidth() + marginX/2);
            tiles[index].setY( (index /columns) * getCellHeight() + marginY/2);
        }
    }
    
    final void ensureLabelFont() {
        if (null == this.labelFont) {
            final Font base = getFont();
            //Auto-bold.
            this.labelFont = base.deriveFont( Font.BOLD,base.getSize());
        }
    }
    
    // Labels are looked up at paint time, so they can be
    // mapped any time before they are needed.
    void putLabel( final char c, final Image token) {
        // Keys are Image references, so a label appears only for that exact Image object.
        this.pieceLabels.put( token, Character.valueOf( c));
    }
}
