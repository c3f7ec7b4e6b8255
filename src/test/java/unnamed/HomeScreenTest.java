package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import IxneLia.ScrapMIDlet;

/**
 * The home screen's own jobs, from the MIDlet's start; no request reaches a server here.
 */
public class HomeScreenTest
{
    @Before
    public void startPhone() throws Exception
    {
        Phone.start("http://127.0.0.1:9/none", true);
    }

    @Test
    public void startsOnTheHomeScreen()
    {
        assertSame(ScrapScreens.homeScreen, Phone.scene());
        String[] rows = { "Scraps", "Friends", "Log-In" };
        for (int i = 0; i < rows.length; i++)
        {
            ImageLabel row = (ImageLabel) ScrapScreens.homePanel.getItem(i);
            assertEquals(rows[i], row.text);
            assertNotNull(row.icon);
        }
        assertEquals("Options", ScrapScreens.homePanel.getSecondaryLabel().text);
    }

    @Test
    public void upAndDownMoveTheSelection() throws Exception
    {
        Phone.press("DOWN", "DOWN");
        assertEquals(2, ScrapScreens.homePanel.selectedIndex);
        Phone.press("DOWN");
        assertEquals(2, ScrapScreens.homePanel.selectedIndex);
        Phone.press("UP");
        assertEquals(1, ScrapScreens.homePanel.selectedIndex);
    }

    @Test
    public void optionsOpensThePopupAndCancelClosesIt() throws Exception
    {
        Phone.press("SOFT1");
        assertTrue(Phone.scene().findWidget("Popup").isSelected());
        Phone.press("SOFT2");
        assertFalse(Phone.scene().findWidget("Popup").isSelected());
    }

    @Test
    public void aboutUsShowsTheAboutLinesAndBackReturnsHome() throws Exception
    {
        Phone.press("SOFT1", "DOWN", "SELECT");
        PagedList about = (PagedList) Phone.scene().findWidget("Form");
        assertSame(ScrapScreens.getAboutScreen(), Phone.scene());
        assertEquals("Scrapbook ver. 0.9.", ((ImageLabel) about.getItem(0)).text);
        assertEquals(6, about.size());
        Phone.press("SOFT2");
        assertSame(ScrapScreens.homeScreen, Phone.scene());
    }

    @Test
    public void statisticsShowsTheBytesTransferredAndOkClosesIt() throws Exception
    {
        Phone.press("SOFT1", "SELECT");
        assertTrue(Phone.scene().findWidget("MessageBox").isSelected());
        assertEquals("Bytes Transfered: 0", ScrapScreens.getMessageBox().text);
        Phone.press("SOFT1");
        assertFalse(Phone.scene().findWidget("MessageBox").isSelected());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone.press("SOFT1", "DOWN", "DOWN", "SOFT1");
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof ScrapMIDlet));
    }

    @Test
    public void softKeyLabelsStandOnTheHeaderColour() throws Exception
    {
        Phone.press("DOWN", "DOWN", "SELECT");
        Scene login = Phone.scene();
        Image shot = Image.createImage(login.width, login.height);
        login.paint(shot.getGraphics());
        Font font = login.font;
        int[] row = new int[login.width];
        shot.getRGB(row, 0, login.width, 0, login.height - 1 - font.getHeight() / 2, login.width, 1);
        int[] from = { 0, login.width - font.stringWidth("Back") };
        int[] to = { font.stringWidth("Options"), login.width };
        for (int label = 0; label < 2; label++)
        {
            boolean filled = false;
            for (int x = from[label]; x < to[label]; x++)
            {
                filled |= (row[x] & 0xFFFFFF) == login.canvas.headerColor;
            }
            assertTrue(filled);
        }
    }

    @Test
    public void logInOpensTheFormWhoseRowsTakeTypedText() throws Exception
    {
        Phone.press("DOWN", "DOWN", "SELECT");
        assertSame(ScrapScreens.getLoginScreen(), Phone.scene());
        Phone.press("SELECT");
        Phone.type("alice");
        Phone.press("DOWN", "SELECT");
        Phone.type("secret");
        assertSame(ScrapScreens.getMainCanvas(), Phone.current());
        assertEquals("alice", ScrapScreens.getLoginPanel().getItem(0).data);
        assertEquals("secret", ScrapScreens.getLoginPanel().getItem(1).data);
        Phone.press("SOFT2");
        assertSame(ScrapScreens.homeScreen, Phone.scene());
    }
}
