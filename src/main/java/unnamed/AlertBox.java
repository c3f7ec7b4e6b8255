/*
 * Alert widget: paint draws a white box with a header-coloured top quarter and the word "Alert" in
 * it, then the text word-wrapped below. Any key press sends the secondary label's command to the
 * owning scene's router.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AlertBox extends Widget
{
    public String text = "";

    public AlertBox(int w, int h)
    {
        setSize(w, h);
    }

    /**
     * Scene.findWidget and selectWidget look widgets up by this title, so this box is found as
     * "MessageBox".
     */
    public final String getTitle()
    {
        return "MessageBox";
    }

    /**
     * Every key code is handled the same way; owner must already be set by Scene.addWidget.
     */
    public final void onKey(int keyCode)
    {
        owner.router.handleAction(secondaryLabel.command);
    }

    public final void paint(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        g.setColor(owner.canvas.headerColor);
        g.fillRect(x, y, width, height / 4);
        g.setColor(0x000000);
        g.drawRect(x, y, width, height);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        String title = "Alert";
        g.drawString(title, x + 6, y + 1, g.TOP | g.LEFT);

        Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(boldFont);
        g.setColor(0x000000);

        int lineSpace = boldFont.getHeight();
        // The wrap width leaves 6 pixels of padding on each side, and the wrap height drops the 20
        // pixels above the first text line.
        Vector v = AppUtils.wrapWords(text, width - 6 - 6, this.height - 20, boldFont);

        for (int i = 0; i < v.size(); i++)
        {
            g.drawString((String) v.elementAt(i), x + 6, i * lineSpace + y + 20, g.TOP | g.LEFT);
        }
    }
}
