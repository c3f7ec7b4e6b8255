/*
 * Base widget with public position, size, selection flag and two soft-key labels. Its paint and
 * onKey do nothing, and subclasses such as AlertBox override them. Scene calls setOwner when the
 * widget is added.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget implements Selectable {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean selected = false;
    public String title = "";
    public Scene owner = null;
    /**
     * The label objects are never reassigned here; setPrimaryText and setSecondaryText pass new
     * text and a command to their set method.
     */
    public TextLabel primaryLabel = new TextLabel("", -1);
    public TextLabel secondaryLabel = new TextLabel("", -1);

    public void onKey(int key)
    {
        return;
    }

    public void paint(Graphics g) {
        
    }
    

    public final void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public final void setPosition(int _x, int _y)
    {
        x = _x;
        y = _y;
    }

    public final void setOwner(Scene scene)
    {
        owner = scene;
    }

    public final void setSelected(boolean sel)
    {
        selected = sel;
    }

    public final boolean isSelected()
    {
        return selected;
    }

    /**
     * Left non-final, unlike the other accessors, so AlertBox can return a fixed title.
     */
    public String getTitle()
    {
        return title;
    }

    public final TextLabel getPrimaryLabel()
    {
        return primaryLabel;
    }

    public final void setPrimaryText(String text, int command)
    {
        primaryLabel.set(text, command);
    }

    public final TextLabel getSecondaryLabel()
    {
        return secondaryLabel;
    }

    public final void setSecondaryText(String text, int command)
    {
        secondaryLabel.set(text, command);
    }
}
