/*
 * Canvas that paints a white background, then header and footer bands in headerColor, then hands
 * painting and key presses to the current Drawable screen. setScreen and keyPressed both repaint
 * synchronously through refresh.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {

    public Drawable screen = null;
    private Image headerImage = null;
    private int clipX = 0;
    private int clipY = 0;
    private int clipWidth = 0;
    private int clipHeight = 0;

    public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public int headerColor = 0x3E6F98;

    /**
     * paint applies this clip after clearing the screen. Until it is set the clip is 0 by 0, so
     * the header, footer and screen draw nothing.
     */
    public final void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public MainCanvas() {}

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        g.setClip(clipX, clipY, clipWidth, clipHeight);

        int headerHeight = getHeaderHeight();
        g.setColor(headerColor);
        g.fillRect(0, 0, this.getWidth(), headerHeight);
        if (headerImage != null) {
            g.drawImage(headerImage, 0, 0, g.TOP | g.LEFT);
        }

        int footerHeight = getFooterHeight();
        g.setColor(headerColor);
        g.fillRect(0, getHeight() - footerHeight, getWidth(), footerHeight);

        if (screen != null) {
            screen.paint(g);
        }

        System.gc();
        
    }

    public final int getFooterHeight() {
        return font.getHeight();
    }

    public final int getHeaderHeight() {
        if (headerImage == null) {
            // Without a header image, the header takes a fifth of the canvas height, for example
            // 64 pixels on a 320-pixel screen.
            return getHeight() / 5;
        } else {
            return headerImage.getHeight();
        }        
    }

    /**
     * A screen must be set before the first key press; the key reaches the screen before the
     * repaint.
     */
    public final void keyPressed(int keyCode) {
        screen.onKey(keyCode);
        refresh();
    }

    public final void setScreen(Drawable s) {
        screen = s;
        refresh();
    }

    /**
     * serviceRepaints waits until the pending paint has run, so the new state is on screen when
     * this returns.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }
}
