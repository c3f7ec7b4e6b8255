/*
 * List row with an optional icon at its left and one line of text beside it, drawn in highlight
 * colours when selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageLabel extends ListItem{
    
    public Image icon = null;
    public String text = "";
    public int gap = 1;
    public int textOffsetY = 0;
    public int textColor = 0x000000;
    public int selectedTextColor = 0xFFFFFF;
    public int selectedBackground = 0x83B4D1;
    
    public ImageLabel (Image icon, String text, int width, int height) {
        this.icon = icon;
        this.text = text;
        this.width = width;
        this.height = height;
    }
    
    /**
     * The width parameter is not used; the highlight fills this item's own width and height. Text
     * starts gap pixels right of the icon, or at x + gap with no icon, shifted down by
     * textOffsetY.
     */
    public void paint(Graphics g, int x, int y, int width, boolean selected) {
        
        if (selected) {
            g.setColor(selectedBackground);
            g.fillRect(x, y, this.width, this.height);
        }
        
        int iconW = 0;
        
        if (icon != null) {
            g.drawImage(icon, x, y, g.TOP|g.LEFT);
            iconW = icon.getWidth();
        }
        
        if (selected)
            g.setColor(selectedTextColor);
        else g.setColor(textColor);

        g.setFont(currentFont);
        if (text != null)
            g.drawString(text, x + iconW + gap, y + textOffsetY, g.TOP|g.LEFT);
    }
}
