/*
 * Edits a 24-bit RGB colour as six hex digits beneath a swatch. Key releases move a cursor over
 * the digits or step the digit under it, then repaint; paint fills the swatch with the colour and
 * draws the digits with cursor bars. FIRE calls notifyDestroyed on the midlet field, which must be
 * set first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ColourCanvas extends Canvas {
    ColourChooser midlet;
    private final int height = getHeight();
    private final int width = getWidth();
    private final Font font = Font.getFont(Font.FACE_MONOSPACE,
    Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Two spare pixels per digit cell; the cursor bars drawn in paint are three pixels narrower
     * than the cell.
     */
    private final int charCellWidth = font.charWidth('0') + 2;
    /**
     * The swatch gets the height left after one text row plus seven pixels for the gaps and cursor
     * bars below it.
     */
    private final int swatchHeight = height - font.getHeight() - 7;
    private int colour, cursor;
    
    protected final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                // Step the selected hex digit, wrapping within its own nibble
                int increment = 1 << 20 >> cursor * 4;
                int bitmask = 0xF00000 >> cursor * 4;            
                // For colour 0x00F000 with cursor 2, adding 0x1000 gives 0x010000, whose masked
                // nibble is 0, so F wraps to 0 and the carry never reaches the red digits.
                colour = colour & ~bitmask | (colour + increment) & bitmask;
                break;
            case DOWN:
                increment = -(1 << 20 >> cursor * 4);
                bitmask = 0xF00000 >> cursor * 4;            
                colour = colour & ~bitmask | (colour + increment) & bitmask;
                break;                    
            case LEFT: 
                // Adding 6 keeps the operand nonnegative, so moving left from digit 0 wraps to 5.
                cursor = (cursor - 1 + 6) % 6;                
                break;
            case RIGHT: 
                cursor = (cursor + 1 + 6) % 6;                
                break;
            case FIRE:
                midlet.notifyDestroyed();
        }
        
        repaint();        
    }    
    
    protected final void paint(Graphics g) {
       g.setColor(0xFFFFFF);
       g.fillRect(0, 0, width, height);        
       g.setColor(colour);
       g.fillRect(2, 2, width - 4, swatchHeight - 4);
       g.setColor(0);
       g.drawRect(0, 0, width - 1, swatchHeight - 1);
       
       String hexString = "00000" + Integer.toHexString(colour).toUpperCase();
       hexString = hexString.substring(hexString.length() - 6);
       int offset = (width - 6 * charCellWidth) / 2;
       g.setFont(font);

       for (int i = 0; i < hexString.length(); i++) {
           g.setColor(i < 2 ? 0xE02020 : i < 4 ? 0x20E020 : 0x2020E0);
           g.drawSubstring(hexString, i, 1, offset + i * charCellWidth, 
            swatchHeight + 4, Graphics.LEFT | Graphics.TOP);  
           
           if (i == cursor) {
               g.setColor(0);
               g.fillRect(offset + i * charCellWidth, swatchHeight + 1,
                charCellWidth - 3, 2);
               g.fillRect(offset + i * charCellWidth, 
                swatchHeight + font.getHeight() + 5, charCellWidth - 3, 2);
           }
       }
    }    
}
