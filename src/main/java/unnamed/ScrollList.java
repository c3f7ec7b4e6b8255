/*
 * Vertical PagedList that works as a Scene widget. It paints the rows of the current window,
 * highlighting the selection while focused, and shows arrows when items lie outside the window.
 * Device keys move the selection, activate the selected item or send soft-key commands to the
 * owning scene's router.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollList extends PagedList implements Selectable
{
    public boolean focused = true;
    public int x, y;
    public boolean selected = false;
    public Scene owner = null;
    public String title = "VListCtrl";
    public TextLabel primaryLabel = new TextLabel("", -1);
    public TextLabel secondaryLabel = new TextLabel("", -1);
    /**
     * Icons and arrow position are read from ScrapScreens when the list is built, so the main
     * canvas and both icons must exist by then. The arrows are centred at the top of the footer.
     */
    private Image upArrow = ScrapScreens.arrowUpIcon;
    private Image downArrow = ScrapScreens.arrowDownIcon;
    public int arrowX = ScrapScreens.getMainCanvas().getWidth() / 2 - upArrow.getWidth() / 2;
    public int arrowY = ScrapScreens.getMainCanvas().getHeight() - ScrapScreens.getMainCanvas().getFooterHeight();

    public ScrollList(int x, int y, int w, int h)
    {
        super(w, h, true);
        setPosition(x, y);
    }

    public void onKey(int keyCode)
    {
        ListItem li = null;

        if (items.size() > 0)
        {
            // li stays null for an empty list, so fire and other keys then do nothing.
            li = (ListItem) items.elementAt(selectedIndex);
        }

        // Device key codes: -1 up, -2 down, -5 fire, -6 and -7 soft keys
        switch (keyCode)
        {
            case -2:
                moveDown();
                return;

            case -1:
                moveUp();
                return;

            case -5:
                if (li != null)
                {
                    // An item with an itemId other than -1 sends it to the router as a command; an
                    // item with -1 handles fire itself through activate.
                    if (li.itemId != -1)
                    {
                        activateSelected();
                        return;
                    }
                    li.activate();
                    return;
                }
                break;

            case -6:
                // The left soft key runs the secondary label's command and the right one the
                // primary's, matching where Scene draws each label.
                owner.router.handleAction(secondaryLabel.command);
                return;

            case -7:
                owner.router.handleAction(primaryLabel.command);
                return;

            default:
                if (li != null)
                {
                    li.activate();
                }
        }
    }

    public void activateSelected()
    {
        ListItem item = (ListItem) items.elementAt(selectedIndex);
        owner.router.handleAction(item.itemId);
    }

    public final void paint(Graphics g)
    {
        int startX = x;
        int startY = y;

        for (int i = topIndex; i < topIndex + visibleCount() && i < items.size(); i++)
        {
            ListItem li = (ListItem) items.elementAt(i);
            // An unfocused list draws every row as unselected.
            if (i == selectedIndex && focused == true)
            {
                li.paint(g, startX, startY, width, true);
            }
            else
            {
                li.paint(g, startX, startY, width, false);
            }
            // The constructor makes this list vertical, so rows normally step down by height plus
            // spacing.
            if (vertical)
            {
                startY += li.height + spacing;
            }
            else
            {
                startX += li.width + spacing;
            }
        }
        drawArrows(g);
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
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

    public final int getHeight()
    {
        return height;
    }

    public final int getWidth()
    {
        return width;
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

    public final void drawArrows(Graphics g)
    {
        if (topIndex > 0)
        {
            g.drawImage(upArrow, arrowX, arrowY, g.TOP | g.LEFT);
        }

        // The down arrow shows while items remain past the window. It is drawn just below the
        // up-arrow slot, so both arrows can show at once.
        if (topIndex + visibleCount() < items.size())
        {
            int yOff = upArrow.getHeight() + 2;
            g.drawImage(downArrow, arrowX, arrowY + yOff, g.TOP | g.LEFT);
        }
    }
}
