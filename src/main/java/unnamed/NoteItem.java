package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * data holds the path string, which PagedList.indexOf matches.
 */
public final class NoteItem extends ImageLabel {

    public String category = "";
    public String description = "";
    public String author = "";
    public String date = "";
    public int pageIndex = 0;
    public int recordId = -1;
    public byte[] data2 = null;

    public NoteItem(String pth, Image im, String text, int itemWidth, int itemHeight, String auth, String date, String cat, String desc, int pgIndex) {
        super(im, text, itemWidth, itemHeight);
        author = auth;
        this.date = date;
        data = pth;
        category = cat;
        description = desc;
        pageIndex = pgIndex;
    }

    /**
     * Title and subtitle are drawn at a fixed column 47. maxWidth is the space to the right of
     * that column minus one pixel.
     */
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

        // icon must be non-null here, since this draws it without the check that ImageLabel makes.
        g.drawImage(icon, x + 6, y + 7, g.TOP | g.LEFT);
        
        Font bold = monospaceBoldFont;
        Font bodyFont = monospaceLargeFont;
        // Centres the two lines vertically. With height 40 and fonts of 12 and 14, yPos is 7.
        int fontDiff = this.height - bold.getHeight() - bodyFont.getHeight();
        int yPos = fontDiff / 2;

        g.setFont(bold);
        int maxWidth = width - 47 - 1;
        
        if (text != null) {
            String finalTitle = AppUtils.truncateToWidth(text, bold, maxWidth);
            g.drawString(finalTitle, 47, y + yPos, g.TOP | g.LEFT);
        }

        String all = category + "   " + author + "   " + date;
        String finalSubtitle = AppUtils.truncateToWidth(all, bodyFont, maxWidth);
        all = finalSubtitle;

        g.setColor(subtitleColor);
        g.setFont(bodyFont);
        g.drawString(all, 47, y + bold.getHeight() + yPos, g.TOP | g.LEFT);
    }
}
