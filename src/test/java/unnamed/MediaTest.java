package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sound clips and photos through the stand-in microphone, camera and speaker.
 */
public class MediaTest
{
    private String url;
    private byte[] clip = new byte[3000];
    private byte[] photo;
    private ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out = System.out;

    @Before
    public void startPhone() throws Exception
    {
        new Random(7).nextBytes(clip);
        File sound = new File(Phone.HOME, "clip.amr");
        Phone.HOME.mkdirs();
        Files.write(sound.toPath(), clip);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        photo = png.toByteArray();
        File picture = new File(Phone.HOME, "photo.png");
        Files.write(picture.toPath(), photo);
        System.setProperty("microphone.file", sound.getPath());
        System.setProperty("camera.file", picture.getPath());
        url = ScrapsTest.aliceLoggedIn();
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut()
    {
        System.setOut(out);
    }

    /** bob's copy of scrap 1's attachment, in the servlet's text form. */
    private String bobsAttachment() throws Exception
    {
        Phone.post(url, "F=L&N=bob&P=pw", null);
        return Phone.post(url, "F=D&I=1", null);
    }

    private static String hex(byte[] bytes)
    {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            hex.append(String.format("%02x", bytes[i]));
        }
        return hex.toString();
    }

    /** Write to bob, then Options and the popup's row. */
    private void writeToBob(int popupRow) throws Exception
    {
        Phone.press("UP", "SELECT", "SELECT", "SOFT1");
        for (int i = 0; i < popupRow; i++)
        {
            Phone.press("DOWN");
        }
        Phone.press("SELECT");
    }

    /** Send on the write screen, and the servlet's answer. */
    private void send() throws Exception
    {
        Phone.press("SOFT1", "DOWN", "DOWN", "SELECT");
        assertEquals("Scrap sent to bob", Phone.message());
    }

    @Test
    public void recordAClipPlayItAndSendIt() throws Exception
    {
        writeToBob(0);
        AudioRecorder recorder = ScrapScreens.getAudioRecorder();
        Phone.command("Start");
        Phone.command("Stop");
        assertEquals("Recording Finished", recorder.statusField.getString());
        assertEquals("size:3000", recorder.sizeField.getString());
        Phone.command("Play");
        assertTrue(printed.toString().contains("Speaker: playing audio/amr, 3000 bytes"));
        Phone.command("Done");
        Phone.waitFor(() -> Phone.current() == ScrapScreens.getMainCanvas());
        PagedList form = (PagedList) Phone.scene().findWidget("Form");
        assertSame(ScrapScreens.soundIcon, ((ImageLabel) form.getItem(1)).icon);
        send();
        assertTrue(Phone.post(url, "F=V", null).contains("#2"));
        assertEquals(hex(clip), bobsAttachment());
    }

    @Test
    public void doneWhileRecordingStopsAndKeepsTheClip() throws Exception
    {
        writeToBob(0);
        Phone.command("Start");
        Phone.command("Done");
        Phone.waitFor(() -> Phone.current() == ScrapScreens.getMainCanvas());
        PagedList form = (PagedList) Phone.scene().findWidget("Form");
        assertSame(ScrapScreens.soundIcon, ((ImageLabel) form.getItem(1)).icon);
        assertEquals("size:3000", ScrapScreens.getAudioRecorder().sizeField.getString());
    }

    @Test
    public void takeAPhotoAndSendIt() throws Exception
    {
        writeToBob(1);
        Phone.command("Capture");
        Phone.waitFor(() -> Phone.current() == ScrapScreens.getMainCanvas());
        PagedList form = (PagedList) Phone.scene().findWidget("Form");
        assertEquals(40, ((ImageLabel) form.getItem(1)).icon.getWidth());
        send();
        assertEquals(hex(photo), bobsAttachment());
    }

    @Test
    public void openAnImageScrapDownloadsShowsAndKeepsIt() throws Exception
    {
        ScrapsTest.bobSends(url, "a photo", 1, photo);
        ScrapsTest.refreshScraps();
        Phone.press("SELECT");
        PagedList reply = (PagedList) ScrapScreens.getReplyScreen().findWidget("Form");
        Phone.waitFor(() -> reply.size() == 2 && !ScrapScreens.getCancelButton().isSelected());
        assertEquals(40, ((ImageLabel) reply.getItem(1)).icon.getWidth());
        assertTrue(new String(AppUtils.readAllRecords("Scraps")[0]).endsWith("#1#" + hex(photo)));
        assertEquals(ScrapScreens.cameraIcon.getWidth(), ScrapsTest.row(0).icon.getWidth());
        assertTrue(ScrapsTest.row(0).icon != ScrapScreens.cameraIcon);

        // after a restart it opens from the store, with no servlet to ask
        Phone.start(url, false);
        Phone.startServlet();
        Phone.press("SELECT");
        Phone.waitFor(() -> ScrapsTest.scraps().size() == 1);
        Phone.press("SELECT");
        PagedList reopened = (PagedList) ScrapScreens.getReplyScreen().findWidget("Form");
        assertEquals(40, ((ImageLabel) reopened.getItem(1)).icon.getWidth());
        assertTrue(!ScrapScreens.getMessageBox().isSelected());
    }

    @Test
    public void openASoundScrapAndListen() throws Exception
    {
        ScrapsTest.bobSends(url, "a clip", 2, clip);
        ScrapsTest.refreshScraps();
        Phone.press("SELECT");
        PagedList reply = (PagedList) ScrapScreens.getReplyScreen().findWidget("Form");
        Phone.waitFor(() -> reply.size() == 2);
        assertEquals("size:2 kb", ((ImageLabel) reply.getItem(1)).text);
        assertEquals("Listen", ((ScrollList) reply).getSecondaryLabel().text);
        Phone.press("SOFT1");
        Phone.command("Play");
        assertTrue(printed.toString().contains("Speaker: playing audio/amr, 3000 bytes"));
    }

    @Test
    public void aServletMessageInsteadOfTheAttachmentShows() throws Exception
    {
        ScrapsTest.bobSends(url, "no photo", 1, new byte[0]);
        ScrapsTest.refreshScraps();
        Phone.press("SELECT");
        assertEquals("Scrap 1 has no attachment", Phone.message());
    }
}
