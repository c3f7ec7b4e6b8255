/*
 * Starts the application: construction gets the Display and registers this MIDlet with
 * ScrapScreens, and startApp then shows a new HomeScreen and starts it.
 */
package IxneLia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ScrapScreens;
import unnamed.HomeScreen;

public class ScrapMIDlet extends MIDlet {
    
    public Display display;
    
    public ScrapMIDlet() {
        super();
        display = Display.getDisplay(this);
        ScrapScreens.setMidlet(this); 
    }
    
    public void startApp() throws MIDletStateChangeException {
        
        // The returned canvas is discarded; the call runs before HomeScreen is constructed.
        ScrapScreens.getMainCanvas();
        HomeScreen homescr = new HomeScreen();
        
        display.setCurrent(homescr); 
        homescr.start();
        
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }
}
