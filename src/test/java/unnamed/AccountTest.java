package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;

/**
 * Register, log in, friends, search and add, against the stand-in servlet.
 */
public class AccountTest
{
    private String url;

    @Before
    public void startPhone() throws Exception
    {
        url = Phone.startServlet();
        Phone.start(url, true);
    }

    private String friendsOf(String nick) throws Exception
    {
        Phone.post(url, "F=L&N=" + nick + "&P=pw", null);
        return Phone.post(url, "F=C", null);
    }

    @Test
    public void registerShowsTheServletsMessageAndRefusesATakenNick() throws Exception
    {
        Phone.logInForm("alice", "pw", 1);
        assertEquals("Registered alice, now log in", Phone.message());
        Phone.press("SOFT1", "SOFT1", "DOWN", "SELECT");
        assertEquals("The nick alice is taken", Phone.message());
    }

    @Test
    public void logInSavesTheCredentialsAndReplacesTheFriends() throws Exception
    {
        Phone.post(url, "F=R&N=alice&P=pw", null);
        Phone.post(url, "F=R&N=bob&P=pw", null);
        Phone.post(url, "F=L&N=bob&P=pw", null);
        Phone.post(url, "F=A&U=1", null);
        AppUtils.appendRecord("Friends", "7#old".getBytes());

        Phone.logInForm("alice", "pw", 0);
        assertEquals("Welcome alice", Phone.message());
        assertSame(ScrapScreens.homeScreen, Phone.scene());
        assertEquals("alice#pw", new String(AppUtils.readAllRecords("Password")[0]));
        byte[][] friends = AppUtils.readAllRecords("Friends");
        assertEquals(1, friends.length);
        assertEquals("2#bob", new String(friends[0]));

        // Home → Friends lists the stored friends, and the form is filled on the next start
        Phone.start(url, false);
        Phone.press("DOWN", "SELECT");
        assertEquals("bob", ((ImageLabel) ScrapScreens.getFriendsPanel().getItem(0)).text);
        assertEquals(1, ScrapScreens.getFriendsPanel().size());
        assertEquals("alice", ScrapScreens.getLoginPanel().getItem(0).data);
        assertEquals("pw", ScrapScreens.getLoginPanel().getItem(1).data);
    }

    @Test
    public void aWrongPasswordShowsTheServletsMessage() throws Exception
    {
        Phone.post(url, "F=R&N=alice&P=pw", null);
        Phone.logInForm("alice", "nope", 0);
        assertEquals("Wrong nick or password", Phone.message());
        assertSame(ScrapScreens.getLoginScreen(), Phone.scene());
        assertEquals(null, AppUtils.readAllRecords("Password"));
    }

    @Test
    public void anEmptyFieldOrASpaceIsRefusedBeforeAnyRequest() throws Exception
    {
        Phone.logInForm("alice", "", 0);
        assertEquals(" nick or passowrd cannot be empty", Phone.message());
        Phone.press("SOFT1", "SELECT");
        Phone.type("pw");
        Phone.press("UP", "SELECT");
        Phone.type("al ice");
        Phone.press("SOFT1", "SELECT");
        assertEquals("spaces are not allowed in nick or password", Phone.message());
        assertEquals("%M%Please log in first", Phone.post(url, "F=V", null));
        assertEquals("%M%Wrong nick or password", Phone.post(url, "F=L&N=alice&P=", null));
    }

    @Test
    public void searchListsFriendsAndOthersAndAddMakesAFriend() throws Exception
    {
        for (String nick : new String[] { "alice", "bob", "bobby", "carol" })
        {
            Phone.post(url, "F=R&N=" + nick + "&P=pw", null);
        }
        Phone.post(url, "F=L&N=bob&P=pw", null);
        Phone.post(url, "F=A&U=1", null);
        Phone.logInForm("alice", "pw", 0);
        Phone.message();

        // Friends → Options → Search, type a nick, Options → Search
        Phone.press("SOFT1", "UP", "SELECT", "SOFT1", "DOWN", "DOWN", "SELECT", "SELECT");
        Phone.type("bo");
        Phone.press("SOFT1", "SELECT");
        ScrollList found = ScrapScreens.getSearchPanel();
        Phone.waitFor(() -> found.size() == 3);
        assertEquals("bob", ((ImageLabel) found.getItem(1)).text);
        assertSame(ScrapScreens.friendsIcon, ((ImageLabel) found.getItem(1)).icon);
        assertEquals("bobby", ((ImageLabel) found.getItem(2)).text);
        assertSame(ScrapScreens.questionIcon, ((ImageLabel) found.getItem(2)).icon);

        // Add on the nick row does nothing; on bobby it adds him, and again he is already a friend
        Phone.press("SOFT1", "DOWN", "SELECT");
        assertFalse(Phone.scene().findWidget("MessageBox").isSelected());
        Phone.press("DOWN", "DOWN", "SOFT1", "DOWN", "SELECT");
        assertEquals("User added successfully", Phone.message());
        Phone.press("SOFT1", "SOFT1", "DOWN", "SELECT");
        assertEquals("Already a friend", Phone.message());
        assertTrue(friendsOf("bobby").contains("1#alice"));

        // a second search replaces the first one's results
        Phone.press("SOFT1", "UP", "UP", "SELECT");
        Phone.type("bobby");
        Phone.press("SOFT1", "UP", "SELECT");
        Phone.waitFor(() -> found.size() == 2);
        assertSame(ScrapScreens.friendsIcon, ((ImageLabel) found.getItem(1)).icon);

        // a search with no match shows the servlet's message
        Phone.press("SELECT");
        Phone.type("zed");
        Phone.press("SOFT1", "SELECT");
        assertEquals("No user matches zed", Phone.message());

        Phone.start(url, false);
        Phone.press("DOWN", "SELECT");
        assertEquals("bobby", ((ImageLabel) ScrapScreens.getFriendsPanel().getItem(1)).text);
    }

    @Test
    public void cancelStopsWaitingAndTheLateReplyIsIgnored() throws Exception
    {
        try (ServerSocket slow = new ServerSocket(0))
        {
            Phone.start("http://127.0.0.1:" + slow.getLocalPort() + "/", true);
            Phone.logInForm("alice", "pw", 0);
            try (Socket request = slow.accept())
            {
                Phone.waitFor(() -> ScrapScreens.getCancelButton().isSelected());
                assertEquals("Cancel", Phone.scene().findWidget("ProgressBar").getPrimaryLabel().text);
                Phone.press("SOFT2");
                assertFalse(ScrapScreens.getCancelButton().isSelected());
                OutputStream out = request.getOutputStream();
                out.write("HTTP/1.0 200 OK\r\n\r\n%M%late".getBytes());
            }
            Thread.sleep(500);
            assertFalse(Phone.scene().findWidget("MessageBox").isSelected());
        }
    }

    @Test
    public void friendRepliesZeroOneAndTwo() throws Exception
    {
        Phone.post(url, "F=R&N=alice&P=pw", null);
        Phone.post(url, "F=L&N=alice&P=pw", null);
        assertEquals("%M%0", Phone.post(url, "F=A&U=9", null));
        ScrapScreens.getAppState().handleResponse(20, "%M%0");
        assertEquals("Server Error", Phone.message());
        ScrapScreens.getAppState().handleResponse(20, "%M%1");
        assertEquals("Already a friend", Phone.message());
    }
}
