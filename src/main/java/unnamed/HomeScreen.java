package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while the app starts; start() hands over to the home scene on the main canvas.
 */
public final class HomeScreen extends Canvas
{
    protected final void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public final void start()
    {
        ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getHomeScreen());
        ScrapScreens.getDisplay().setCurrent(ScrapScreens.getMainCanvas());
    }
}
