package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Paging of the lists: how many rows fit, and how the cursor and the top row move.
 */
public class PagedListTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start("http://127.0.0.1:9/none", true);
    }

    private static PagedList list(int height, int rows, int rowHeight)
    {
        PagedList list = new PagedList(100, height, true);
        for (int i = 0; i < rows; i++)
        {
            ListItem row = new ListItem();
            row.height = rowHeight;
            list.addItem(row);
        }
        return list;
    }

    @Test
    public void visibleCountKeepsOnlyWholeRows()
    {
        assertEquals(3, list(100, 6, 30).visibleCount());
        assertEquals(4, list(100, 6, 25).visibleCount());
        assertEquals(0, list(100, 1, 120).visibleCount());
        PagedList spaced = list(100, 6, 30);
        spaced.spacing = 5;
        assertEquals(2, spaced.visibleCount());
    }

    @Test
    public void moveDownScrollsOnceTheCursorIsOnTheLastVisibleRow()
    {
        PagedList list = list(100, 5, 30);
        list.moveDown();
        list.moveDown();
        assertEquals(0, list.topIndex);
        list.moveDown();
        assertEquals(3, list.selectedIndex);
        assertEquals(1, list.topIndex);
        assertEquals(2, list.cursor);
        list.moveDown();
        list.moveDown();
        assertEquals(4, list.selectedIndex);
        assertEquals(2, list.topIndex);
    }

    @Test
    public void moveUpScrollsOnlyFromTheTopSlot()
    {
        PagedList list = list(100, 5, 30);
        for (int i = 0; i < 4; i++)
        {
            list.moveDown();
        }
        list.moveUp();
        assertEquals(3, list.selectedIndex);
        assertEquals(2, list.topIndex);
        list.moveUp();
        list.moveUp();
        assertEquals(1, list.selectedIndex);
        assertEquals(1, list.topIndex);
        list.moveUp();
        list.moveUp();
        assertEquals(0, list.selectedIndex);
        assertEquals(0, list.topIndex);
    }
}
