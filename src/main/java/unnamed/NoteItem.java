/*
 * Two-line list row for a scrap: a bold title, then a grey subtitle joining frn, admin and user
 * with three spaces. Both lines are truncated to fit right of a fixed 47-pixel icon column. When
 * checked, the row uses the highlight background, a white title and a blue subtitle.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrap row: data holds the scrap id, and attachment the bytes of its photo or sound.
 */
public final class NoteItem extends ImageLabel {

    public String frn = "";
    public String date = "";
    public String admin = "";
    public String user = "";
    public int type = 0;
    public int recordId = -1;
    public byte[] attachment = null;

    public NoteItem(String id, Image im, String text, int itemWidth, int itemHeight, String admin, String user, String frn, String date, int type) {
        super(im, text, itemWidth, itemHeight);
        this.admin = admin;
        this.user = user;
        data = id;
        this.frn = frn;
        this.date = date;
        this.type = type;
    }

    public final void paint(Graphics g, int x, int y, int width, boolean isChecked) {
        int subtitleColor = 0x767F83;
        
        if (isChecked)
        {
            g.setColor(selectedBackground);
            g.fillRect(x, y, this.width, this.height);
            subtitleColor = 0x107AB7;
            g.setColor(0xFFFFFF);
        }
        else
            g.setColor(0x000000); // Title stays black

        g.drawImage(icon, x + 6, y + 7, g.TOP | g.LEFT);
        
        Font bold = monospaceBoldFont;
        Font bodyFont = monospaceLargeFont;
        // Spare height is split evenly above and below the two text lines. Example: a 40-pixel row
        // with 13- and 15-pixel fonts starts the title 6 pixels down.
        int fontDiff = this.height - bold.getHeight() - bodyFont.getHeight();
        int yPos = fontDiff / 2;

        g.setFont(bold);
        // Text is drawn at absolute x 47, not offset from x, which clears the icon drawn at x + 6.
        // One pixel is kept free at the right edge.
        int maxWidth = width - 47 - 1;
        
        if (text != null) {
            String finalTitle = AppUtils.truncateToWidth(text, bold, maxWidth);
            g.drawString(finalTitle, 47, y + yPos, g.TOP | g.LEFT);
        }

        String all = frn + "   " + admin + "   " + user;
        String finalSubtitle = AppUtils.truncateToWidth(all, bodyFont, maxWidth);
        all = finalSubtitle;

        g.setColor(subtitleColor);
        g.setFont(bodyFont);
        g.drawString(all, 47, y + bold.getHeight() + yPos, g.TOP | g.LEFT);
    }
}
