/*
 * Starts the colour editor: the first startApp call creates the canvas, links it back to this
 * MIDlet so FIRE can exit, and makes it current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class ColourChooser extends MIDlet {
    private Display display;
    private ColourCanvas canvas;
    
    protected final void destroyApp(boolean unconditional) 
    throws MIDletStateChangeException {
    }
    
    protected final void pauseApp() {
    }
    
    protected final void startApp() throws MIDletStateChangeException {
        // A later startApp, such as a resume after pauseApp, reuses the existing canvas and its
        // colour.
        if (display == null) {
            display = Display.getDisplay(this);
            
            canvas = new ColourCanvas();
            canvas.midlet = this;
            display.setCurrent(canvas);
        }
    }        
}
