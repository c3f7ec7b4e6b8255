package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts ScrapMIDlet in MicroEmulator, as the phone would, and presses its buttons as a user does.
 */
final class Phone
{
    static final File HOME = new File("target/phone-home").getAbsoluteFile();
    private static boolean started = false;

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
        }
    }

    /** Types text into the open text editor and presses its OK. */
    static void type(String text) throws InterruptedException
    {
        ((TextBox) current()).setString(text);
        press("SOFT2");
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
