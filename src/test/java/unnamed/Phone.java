package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import com.sun.net.httpserver.HttpServer;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts ScrapMIDlet in MicroEmulator, as the phone would, and presses its buttons as a user does.
 */
final class Phone
{
    static final File HOME = new File("target/phone-home").getAbsoluteFile();
    private static boolean started = false;
    private static HttpServer servlet = null;
    private static String cookie = null;

    /**
     * Starts the MIDlet afresh with the Server-URL setting; wipe drops its record stores first.
     */
    static void start(String serverUrl, boolean wipe) throws Exception
    {
        if (started)
        {
            // a new MIDlet on this JVM: its screens are built anew, as on a new start
            for (Field f : ScrapScreens.class.getDeclaredFields())
            {
                if (!Modifier.isFinal(f.getModifiers()))
                {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
        if (wipe)
        {
            delete(new File(HOME, ".microemulator"));
        }
        System.setProperty("user.home", HOME.getPath());
        File jad = new File(HOME, "phone.jad");
        HOME.mkdirs();
        try (FileWriter w = new FileWriter(jad))
        {
            w.write("MIDlet-Name: ScrapBook\nMIDlet-Version: 0.9\nMIDlet-Vendor: IxneLia\n"
                    + "MIDlet-1: ScrapBook, /res/icon.png, IxneLia.ScrapMIDlet\nServer-URL: " + serverUrl + "\n");
        }
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "--propertiesjad", jad.getPath(), "IxneLia.ScrapMIDlet" });
        started = true;
        waitFor(() -> current() == ScrapScreens.mainCanvas);
    }

    private static void delete(File f)
    {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            delete(children[i]);
        }
        f.delete();
    }

    static Displayable current()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** The scene on the main canvas. */
    static Scene scene()
    {
        return (Scene) ScrapScreens.getMainCanvas().screen;
    }

    /**
     * Presses and releases each button (UP, DOWN, SELECT, SOFT1, SOFT2, ...) and waits until the
     * phone has handled it.
     */
    static void press(String... buttons) throws InterruptedException
    {
        Device device = DeviceFactory.getDevice();
        J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
        for (String name : buttons)
        {
            // keys reach a canvas once the text editor's input listener has gone
            waitFor(() -> current().isShown() && !(current() instanceof Canvas && textInput(input)));
            J2SEButton button = null;
            for (Object b : device.getButtons())
            {
                if (((J2SEButton) b).getName().equals(name))
                {
                    button = (J2SEButton) b;
                }
            }
            input.buttonPressed(button, '\0');
            input.buttonReleased(button, '\0');
            CountDownLatch handled = new CountDownLatch(1);
            ScrapScreens.getDisplay().callSerially(handled::countDown);
            handled.await(10, TimeUnit.SECONDS);
            // and painted, as the user sees it before the next key
            if (current() == ScrapScreens.getMainCanvas())
            {
                ScrapScreens.getMainCanvas().serviceRepaints();
            }
        }
    }

    private static boolean textInput(J2SEInputMethod input)
    {
        try
        {
            Field listener = InputMethod.class.getDeclaredField("inputMethodListener");
            listener.setAccessible(true);
            return listener.get(input) != null;
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Presses the soft key labelled label on a form, or picks label from the form's Menu. */
    static void command(String label) throws InterruptedException
    {
        waitFor(() -> softKey(label) != null || softKey("Menu") != null);
        String key = softKey(label);
        if (key == null)
        {
            press(softKey("Menu"));
            waitFor(() -> current() instanceof List);
            for (int i = 0; !((List) current()).getString(i).equals(label); i++)
            {
                press("DOWN");
            }
            key = softKey("Select");
        }
        press(key);
    }

    private static String softKey(String label)
    {
        for (Object b : DeviceFactory.getDevice().getSoftButtons())
        {
            SoftButton key = (SoftButton) b;
            if (key.getCommand() != null && key.getCommand().getLabel().equals(label))
            {
                return key.getName();
            }
        }
        return null;
    }

    /** Types text into the open text editor and presses its OK. */
    static void type(String text) throws InterruptedException
    {
        waitFor(() -> current() instanceof TextBox);
        ((TextBox) current()).setString(text);
        press("SOFT2");
        waitFor(() -> !(current() instanceof TextBox));
    }

    /** Starts a fresh stand-in servlet and returns its URL. */
    static String startServlet() throws Exception
    {
        if (servlet != null)
        {
            servlet.stop(0);
        }
        // stubs/servlet/ScrapServlet.java, in the default package
        servlet = (HttpServer) Class.forName("ScrapServlet").getMethod("start", int.class).invoke(null, 0);
        cookie = null;
        return "http://127.0.0.1:" + servlet.getAddress().getPort() + "/ScrapBook/ExampleServlet";
    }

    /** Sends a request to the servlet as another phone would; returns the reply and keeps its cookie. */
    static String post(String url, String query, byte[] body) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url + "?" + query).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null)
        {
            c.setRequestProperty("Cookie", cookie);
        }
        c.getOutputStream().write(body == null ? new byte[0] : body);
        if (c.getHeaderField("Set-Cookie") != null)
        {
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /** From the home screen: Log-In, type the nick and password, then Options and the popup's row. */
    static void logInForm(String nick, String password, int popupRow) throws InterruptedException
    {
        press("DOWN", "DOWN", "SELECT", "SELECT");
        type(nick);
        press("DOWN", "SELECT");
        type(password);
        press("SOFT1");
        for (int i = 0; i < popupRow; i++)
        {
            press("DOWN");
        }
        press("SELECT");
    }

    /** Waits for the message box and returns its text. */
    static String message() throws InterruptedException
    {
        waitFor(() -> scene().findWidget("MessageBox").isSelected());
        return ScrapScreens.getMessageBox().text;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 200; i++)
        {
            if (condition.getAsBoolean())
            {
                return;
            }
            Thread.sleep(50);
        }
        fail("the phone did not get there in 10 s");
    }
}
