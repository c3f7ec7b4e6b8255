/*
 * Screen that holds Selectable widgets and paints only those marked selected, then a background
 * image centred on the header, then the focused widget's soft-key labels. Keys go only to the
 * focused widget. selectWidget, which finds widgets by title, changes both selection and focus.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scene implements Drawable {

    public int width;
    public int height;
    public Font font;
    public Vector widgets;
    public MainCanvas canvas;
    public ServerActions router;
    private Selectable focused;
    public Image background = null;

    public Scene(MainCanvas c) {
        focused = null;
        background = null;
        canvas = c;
        setSize(canvas.getWidth(), canvas.getHeight());
        widgets = new Vector();
        font = canvas.font;
    }

    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < widgets.size(); i++) {
            Selectable widget = (Selectable) widgets.elementAt(i);
            
            if (widget.isSelected()) {
                widget.paint(g);
            }
        }

        if (background != null) {
            g.drawImage(background, canvas.getWidth() / 2 - background.getWidth() / 2, canvas.getHeaderHeight() / 2 - background.getHeight() / 2, g.TOP | g.LEFT);
        }

        // A scene needs at least one widget before its first paint; if none is focused, the first
        // widget added becomes focused here.
        if (focused == null) {
            focused = (Selectable) widgets.elementAt(0);
        }

        if (focused != null) {
            drawLeftLabel(focused.getSecondaryLabel(), g);
            drawRightLabel(focused.getPrimaryLabel(), g);
        }
        
        System.gc();
    }

 

    /**
     * refX and refY are not stored; paint always centres the image horizontally and on the
     * header's vertical middle.
     */
    public final void setBackground(Image img, int refX, int refY) {
        background = img;
    }

    private void drawLeftLabel(TextLabel text, Graphics g) {
        g.setFont(font);
        int baseLineY = height - 1;

        g.setColor(canvas.headerColor);
        // The backing box is exactly the text width and one font height, ending one pixel above
        // the bottom edge.
        g.fillRect(0, baseLineY - font.getHeight(), font.stringWidth(text.text), font.getHeight());
        g.setColor(0xFFFFFF);
        g.drawString(text.text, 0, baseLineY, g.BOTTOM | g.LEFT);
    }

    private void drawRightLabel(TextLabel text, Graphics g) {
        g.setFont(font);
        // Right-aligns the label; for example, a 40-pixel label on a 240-pixel scene starts at x
        // 200.
        int x = width - font.charsWidth(text.text.toCharArray(), 0, text.text.length());
        int baseLineY = height - 1;

        g.setColor(canvas.headerColor);
        g.fillRect(x, baseLineY - font.getHeight(), font.stringWidth(text.text), font.getHeight());
        g.setColor(0xFFFFFF);
        g.drawString(text.text, x, baseLineY, g.BOTTOM | g.LEFT);
    }

    public final void onKey(int keyCode) {
        if (focused != null) {
            focused.onKey(keyCode);
        }
    }

    public final void addWidget(Selectable widget) {
        widget.setOwner(this);
        widgets.addElement(widget);
    }

    public final void refresh() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    public final Selectable findWidget(String name) {
        for (int i = 0; i < widgets.size(); i++) {
            Selectable found = null;
            if ((found = (Selectable) widgets.elementAt(i)).getTitle().compareTo(name) == 0) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns false only when no widget has that title. Deselecting moves focus to the first
     * widget, but only if the found widget was selected; the scene repaints either way.
     */
    public final boolean selectWidget(String name, boolean selected) {
        Selectable found = null;
        if ((found = findWidget(name)) == null) {
            return false;
        } else if (selected) {
            found.setSelected(selected);
            focused = found;
        } else if (found.isSelected()) {
            found.setSelected(selected);
            focused = (Selectable) widgets.elementAt(0);
        }

        refresh();
        return true;
    }
}
