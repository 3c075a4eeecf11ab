package app.setupeditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/*
 * Cell that draws the letter label its owning SetupZone
 * maps to the piece it shows.
 */
class LabelledCell extends Cell
{
    private static final long serialVersionUID = 0x0001L;

    final SetupZone owner;
    
    /**
     * @param owner
     * @param color
     * @param w
     * @param h
     */
    LabelledCell( final SetupZone owner, final Color color, 
                  final int w, final int h)
    {
        super( color, w, h);
        this.owner = owner;
    }
    
    /**
     * Paint the label, if any.
     * 
     * @param g
     */
    public void paint(final Graphics g) {

        final Image piece = getImage();
        if ((piece != null) && this.owner.pieceLabels.containsKey( piece)) {
            // Showing a piece.
            final char key = this.owner.pieceLabels.get( piece).charValue();
            // The null character '\0' means a label is mapped but nothing is drawn.
            if ('\0' != key) {
                this.owner.ensureLabelFont();
                if (null != this.owner.labelFont) {
                    g.setFont( this.owner.labelFont);
                }
                //Pad label down a few pixels, and right a little bit
                // from the top-left point.
                final int padX = 5;
                // The label sits 5 px right of the cell's left edge and a third of the way down.
                // For a cell 50 px high, the baseline is 16 px below the top.
                final int labelX = this.x+padX, labelY = this.y+(size.height/3);
                g.setColor( Color.white);
                // A white 14 px disc is drawn behind the glyph, so the letter stays readable over
                // the piece image.
                g.fillOval( labelX-4, labelY-12, 14, 14);
                g.setColor( Color.black);
                g.drawString( String.valueOf( key), labelX, labelY);
            }
        }
    }
}
