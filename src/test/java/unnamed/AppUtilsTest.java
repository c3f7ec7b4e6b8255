package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The splitting and wrapping that the replies and screens rest on; fonts come from the phone.
 */
public class AppUtilsTest
{
    private static Font font;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start("http://127.0.0.1:9/none", true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    private static String join(Vector lines)
    {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.size(); i++)
        {
            all.append(lines.elementAt(i));
        }
        return all.toString();
    }

    @Test
    public void splitStringDropsEmptyFields()
    {
        assertEquals("[M, 1, Welcome, D@0@none]", AppUtils.splitString("%M%1%Welcome%D@0@none", "%").toString());
        assertEquals("[a, b]", AppUtils.splitString("a,,b,", ",").toString());
        assertEquals("[abc]", AppUtils.splitString("abc", ",").toString());
        assertEquals("[]", AppUtils.splitString("", ",").toString());
    }

    @Test
    public void wrapWordsBreaksAtSpacesWithinTheWidth()
    {
        String text = "the quick brown fox jumps over the lazy dog";
        int width = font.stringWidth("the quick brown");
        Vector lines = AppUtils.wrapWords(text, width, 100 * font.getHeight(), font);
        assertEquals(text, join(lines));
        assertTrue(lines.size() > 2);
        for (int i = 0; i < lines.size() - 1; i++)
        {
            String line = (String) lines.elementAt(i);
            boolean atSpace = line.endsWith(" ") || ((String) lines.elementAt(i + 1)).startsWith(" ");
            assertTrue(line, atSpace && font.stringWidth(line.trim()) <= width);
        }
        // a word wider than the line keeps a line of its own
        String wide = "abcdefghijklmnopqrstuvwxyz and more";
        assertEquals(wide, join(AppUtils.wrapWords(wide, width / 2, 100 * font.getHeight(), font)));
    }

    @Test
    public void wrapCharsFillsEachLineBelowTheWidth()
    {
        String text = "abcdefghijklmnopqrstuvwxyz0123456789";
        int width = font.stringWidth("abcdefgh");
        Vector lines = AppUtils.wrapChars(text, width, 100 * font.getHeight(), font);
        assertEquals(text, join(lines));
        for (int i = 0; i < lines.size(); i++)
        {
            assertTrue(font.stringWidth((String) lines.elementAt(i)) < width);
        }
        assertEquals(1, AppUtils.wrapChars("", width, font.getHeight(), font).size());
    }

    @Test
    public void wrappingKeepsOnlyTheLinesTheHeightHolds()
    {
        String text = "abcdefghijklmnopqrstuvwxyz0123456789";
        int width = font.stringWidth("abcdefgh");
        assertEquals(2, AppUtils.wrapChars(text, width, 2 * font.getHeight() + 1, font).size());
        assertEquals(2, AppUtils.wrapWords("aa bb cc dd ee ff gg hh ii jj", font.stringWidth("aa bb"), 2 * font.getHeight(), font).size());
    }

    @Test
    public void truncateToWidthStopsAtTheFirstPrefixThatReachesIt()
    {
        String s = AppUtils.truncateToWidth("abcdefghij", font, font.stringWidth("abcd"));
        assertEquals("abcd", s);
        assertEquals("ab", AppUtils.truncateToWidth("ab", font, 1000));
    }
}
