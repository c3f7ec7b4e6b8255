/*
 * Tests of the phone's scrap screens. Before each test a fresh servlet has alice and bob
 * registered and befriended, and alice is logged in on the phone. The tests then drive the phone
 * by key presses and check the scene shown, the list widget named Form, the message and the Scraps
 * record store. The static helpers post straight to the servlet as bob with F= queries, so bob
 * needs no phone of his own.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * Send, list, refresh, open and delete scraps, alice on the phone and bob on the servlet.
 */
public class ScrapsTest
{
    /**
     * It must wrap onto several reply lines, and the open test joins the lines back and expects
     * this exact string, so wrapping may neither drop nor add characters.
     */
    static final String LONG = "a scrap long enough to need more than one line on the reply screen of this phone";

    /**
     * The servlet address from aliceLoggedIn, kept so tests can post as bob.
     */
    private String url;

    /** Registers alice and bob as friends, and logs alice in on the phone; home shows Log-In selected. */
    @Before
    public void startPhone() throws Exception
    {
        url = aliceLoggedIn();
    }

    static String aliceLoggedIn() throws Exception
    {
        String url = Phone.startServlet();
        Phone.post(url, "F=R&N=alice&P=pw", null);
        Phone.post(url, "F=R&N=bob&P=pw", null);
        // bob logs in here so that the F=A post below, and later F=Z posts from bobSends, are made
        // as bob; U=1 is alice, the first to register, as the restart test's "bob   2   1" shows.
        Phone.post(url, "F=L&N=bob&P=pw", null);
        Phone.post(url, "F=A&U=1", null);
        Phone.start(url, true);
        Phone.logInForm("alice", "pw", 0);
        assertEquals("Welcome alice", Phone.message());
        // Dismisses the welcome. From home the tests press UP once to reach Friends and twice to
        // reach Scraps.
        Phone.press("SOFT1");
        return url;
    }

    /** bob sends alice a scrap: the body is the text by writeUTF, then the attachment. */
    static void bobSends(String url, String text, int type, byte[] attachment) throws Exception
    {
        // Body layout: writeUTF puts a two-byte length before the text's bytes, and the attachment
        // follows raw. For "hi alice" with no attachment the body is 10 bytes, with B=8 and I=0.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new DataOutputStream(body).writeUTF(text);
        body.write(attachment);
        Phone.post(url, "F=Z&U=1&B=" + text.length() + "&I=" + attachment.length + "&T=" + type, body.toByteArray());
    }

    /** Home → Scraps, then Options → Refresh. */
    static void refreshScraps() throws Exception
    {
        Phone.press("UP", "UP", "SELECT");
        // The Scraps screen appears only after some delay, so the helper polls instead of
        // asserting.
        Phone.waitFor(() -> Phone.scene() == ScrapScreens.getScrapsScreen());
        Phone.press("SOFT1", "DOWN", "SELECT");
        // An empty refresh shows a message box instead of rows, so the wait also ends on that.
        Phone.waitFor(() -> scraps().size() > 0 || ScrapScreens.getMessageBox().isSelected());
    }

    static PagedList scraps()
    {
        // The scraps list is the widget named Form, holding NoteItem rows.
        return (PagedList) ScrapScreens.getScrapsScreen().findWidget("Form");
    }

    static NoteItem row(int i)
    {
        return (NoteItem) scraps().getItem(i);
    }

    @Test
    public void sendATextScrapToAFriend() throws Exception
    {
        // Friends, then the first friend (bob) opens the write screen.
        Phone.press("UP", "SELECT", "SELECT");
        assertSame(ScrapScreens.getWriteScreen(), Phone.scene());
        Phone.press("SELECT");
        Phone.type("hello bob");
        Phone.press("SOFT1", "DOWN", "DOWN", "SELECT");
        assertEquals("Scrap sent to bob", Phone.message());
        Phone.post(url, "F=L&N=bob&P=pw", null);
        // Row fields after id and date: sender nick, text, sender id 1, receiver id 2 and type 0;
        // the date varies, so contains skips it.
        assertTrue(Phone.post(url, "F=V", null).contains("#alice#hello bob#1#2#0"));

        Phone.press("SOFT1", "SOFT2");
        assertSame(ScrapScreens.getFriendsScreen(), Phone.scene());
    }

    @Test
    public void refreshReplacesTheStoredScrapsWhichStayAfterARestart() throws Exception
    {
        bobSends(url, "hi alice", 0, new byte[0]);
        Phone.press("UP", "UP", "SELECT");
        Phone.waitFor(() -> Phone.scene() == ScrapScreens.getScrapsScreen());
        // Gives the screen time to load; opening Scraps must show only stored scraps, so the count
        // stays 0 until Refresh.
        Thread.sleep(300);
        assertEquals(0, scraps().size());
        Phone.press("SOFT1", "DOWN", "SELECT");
        Phone.waitFor(() -> scraps().size() == 1);
        assertEquals("hi alice", row(0).text);
        assertSame(ScrapScreens.pencilSmallIcon, row(0).icon);
        assertEquals("bob", row(0).frn);
        // Refresh also wrote the one scrap into the Scraps store.
        assertEquals(1, AppUtils.readAllRecords("Scraps").length);

        // Restart on the same servlet; the row now comes from the store and keeps frn, admin and
        // user.
        Phone.start(url, false);
        Phone.press("SELECT");
        Phone.waitFor(() -> scraps().size() == 1);
        assertEquals("hi alice", row(0).text);
        assertEquals("bob   2   1", row(0).frn + "   " + row(0).admin + "   " + row(0).user);
    }

    @Test
    public void refreshWithNoScrapsShowsTheServletsMessage() throws Exception
    {
        refreshScraps();
        assertEquals("No scraps yet", Phone.message());
    }

    @Test
    public void openShowsTheTextWrappedAndBackReturnsToScraps() throws Exception
    {
        bobSends(url, LONG, 0, new byte[0]);
        refreshScraps();
        Phone.press("SELECT");
        assertSame(ScrapScreens.getReplyScreen(), Phone.scene());
        PagedList lines = (PagedList) Phone.scene().findWidget("Form");
        assertTrue(lines.size() > 1);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++)
        {
            // Each wrapped line is an ImageLabel; their texts joined must give LONG back.
            text.append(((ImageLabel) lines.getItem(i)).text);
        }
        assertEquals(LONG, text.toString());
        Phone.press("SOFT2");
        assertSame(ScrapScreens.getScrapsScreen(), Phone.scene());
    }

    @Test
    public void deleteAllEmptiesTheListAndTheStoreAndOpenThenDoesNothing() throws Exception
    {
        bobSends(url, "hi alice", 0, new byte[0]);
        refreshScraps();
        Phone.press("SOFT1", "DOWN", "SELECT");
        assertEquals(0, ((PagedList) Phone.scene().findWidget("Form")).size());
        // After Delete All the test expects the store read to give null, not an empty array.
        assertNull(AppUtils.readAllRecords("Scraps"));
        // Open on the empty list must leave the Scraps screen shown.
        Phone.press("SOFT1", "UP", "UP", "SELECT");
        assertSame(ScrapScreens.getScrapsScreen(), Phone.scene());
    }

    @Test
    public void viewScrapsOnFriendsOpensTheScraps() throws Exception
    {
        // Friends, then Options and the second item, View Scraps.
        Phone.press("UP", "SELECT", "SOFT1", "DOWN", "SELECT");
        assertSame(ScrapScreens.getScrapsScreen(), Phone.scene());
    }

    @Test
    public void statisticsCountsTheBytesSentAndReceived() throws Exception
    {
        // the login reply is all that has crossed so far
        int login = "%M%1%Welcome alice%D@1@2#bob".length();
        Phone.press("SOFT1", "SELECT");
        assertEquals("Bytes Transfered: " + login, Phone.message());
    }

    @Test
    public void loadScrapsReadsRecordsOfSevenAndOfEightFields() throws Exception
    {
        // Seven fields and an empty eighth: no attachment, so the row's attachment stays null.
        AppUtils.appendRecord("Scraps", "4#2026-12-16 10:00#bob#plain#2#1#0#".getBytes());
        // The eighth field is hex: "0a0bff" gives bytes 10, 11 and -1. Type 2 gives the sound
        // icon, and as the second record it has id 2.
        AppUtils.appendRecord("Scraps", "5#2026-12-16 10:01#bob#clip#2#1#2#0a0bff".getBytes());
        Phone.press("UP", "UP", "SELECT");
        Phone.waitFor(() -> scraps().size() == 2);
        // The test does not fix the row order, so it picks the rows by text.
        NoteItem plain = row(0).text.equals("plain") ? row(0) : row(1);
        NoteItem clip = plain == row(0) ? row(1) : row(0);
        assertNull(plain.attachment);
        assertArrayEquals(new byte[] { 10, 11, -1 }, clip.attachment);
        assertSame(ScrapScreens.soundIcon, clip.icon);
        assertEquals(2, clip.recordId);
    }
}
