/*
 * Scrollable list model that tracks the selection as a window start (topIndex) plus an offset
 * inside that window (cursor). visibleCount measures how many whole items fit from topIndex along
 * the list's axis. The move methods shift the cursor first and scroll the window only at its
 * edges.
 */
package unnamed;

import java.util.Vector;

public class PagedList
{
    public int width;
    public int height;
    public int cellSize;
    public boolean vertical;
    public int selectedIndex = 0;
    public int cursor = 0;
    public int topIndex = 0;
    public Vector items;
    public int spacing = 0;

    public PagedList(int w, int h, boolean vert)
    {
        items = new Vector();
        setSize(w, h);
        vertical = vert;        
    }

    /**
     * Adds item sizes plus spacing from topIndex until the total reaches height, or width when
     * horizontal, then drops an item that overflowed. Example: height 50 with 20-pixel items gives
     * 20, 40, 60, so 3 items are counted and 1 is dropped, giving 2.
     */
    public final int visibleCount()
    {
        int length = 0;
        int range = 0;
        if (vertical)
        {
            if (items.size() > 0)
            {
                for (int i = topIndex; range < height && i < items.size(); i++)
                {
                    range += ((ListItem) items.elementAt(i)).height + spacing;
                    length++;
                }

                if (range > height)
                {
                    length--;
                }
            }
        }
        else
        {
            if (items.size() > 0)
            {
                for (int i = topIndex; range < width && i < items.size(); i++)
                {
                    range += ((ListItem) items.elementAt(i)).width + spacing;
                    length++;
                }

                if (range > width)
                {
                    length--;
                }
            }
        }

        return length;
    }

    public final void moveDown()
    {
        int count = visibleCount();
        if (selectedIndex < items.size() - 1)
        {
            if (cursor < count - 1)
            {
                cursor++;
            }
            else
            {
                topIndex++;
            }
            selectedIndex = cursor + topIndex;
            
            // Recalc the visible cell count to ensure not
            // trying to select hidden item
            count = visibleCount();
            // With items of different sizes the window can hold fewer rows after scrolling. The
            // loop keeps scrolling and pins the cursor to the last visible slot until the
            // selection is shown.
            while (selectedIndex > topIndex + (count - 1))
            {
                topIndex++;
                count = visibleCount();
                cursor = count - 1;
            }

        }
    }

    public final void moveUp()
    {
        // Move the selection up
        if (selectedIndex > 0)
        {
            if (cursor > 0)
            {
                cursor--;
            }
            else if (topIndex > 0)
            {
                topIndex--;
            }

            selectedIndex = cursor + topIndex;
        }
    }

    public final void addItem(ListItem i)
    {
        items.addElement(i);
    }

    public final ListItem getItem(int i)
    {
        return (ListItem) items.elementAt(i);
    }

    public final void removeItem(int i)
    {
        // Vector.removeElement drops the first element equal to the one at i; cursor, topIndex and
        // selectedIndex are not adjusted.
        items.removeElement(items.elementAt(i));
    }

    /**
     * The window and selection are reset with the items, so a refilled list starts at its first
     * item.
     */
    public final void clear()
    {
        items.removeAllElements();
        cursor = 0;
        topIndex = 0;
        selectedIndex = 0;
    }

    public final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public final ListItem getSelectedItem()
    {
        // An empty list throws here, because index 0 has no element.
        return (ListItem) items.elementAt(selectedIndex);
    }

    public final int size()
    {
        return items.size();
    }

    /**
     * Returns the last item whose data, cast to String, equals text, or -1 if there is none.
     */
    public final int indexOf(String text)
    {
        int found = -1;
        ListItem li;
        for (int i = 0; i < items.size(); i++)
        {
            li = (ListItem) items.elementAt(i);
            if (text.compareTo((String)li.data) == 0)
            {
                found = i;
            }
        }

        return found;
    }    
}
