/*
 * Anything the main canvas can show: it paints itself and receives key codes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
    public void paint(Graphics g);    
    public void onKey(int keyCode);
}
