/*
 * Stand-in for the phone's media devices (MMAPI): no served package has the capture API, so this
 * class takes the place of javax.microedition.media.Manager on the emulator. See README.md.
 * The microphone records the bytes of the sound file named by -Dmicrophone.file, the camera's
 * snapshot is the image file named by -Dcamera.file, and the speaker prints what it plays.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public final class Manager
{
    public static Player createPlayer(String locator) throws MediaException
    {
        if (locator.startsWith("capture://audio"))
        {
            return new Microphone(deviceFile("microphone.file"));
        }
        if (locator.startsWith("capture://video"))
        {
            return new Camera(deviceFile("camera.file"));
        }
        throw new MediaException("No device for " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
    {
        ByteArrayOutputStream clip = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) != -1; )
        {
            clip.write(buffer, 0, n);
        }
        return new Speaker(clip.toByteArray(), type);
    }

    private static String deviceFile(String property) throws MediaException
    {
        String file = System.getProperty(property);
        if (file == null)
        {
            throw new MediaException("Name the device's file with -D" + property + "=FILE");
        }
        return file;
    }

    static byte[] read(String file) throws MediaException
    {
        try
        {
            return Files.readAllBytes(Paths.get(file));
        }
        catch (IOException e)
        {
            throw new MediaException(e.toString());
        }
    }
}

/** A device's player: realizing, starting and stopping need nothing here. */
class Device implements Player
{
    public void realize() {}

    public void prefetch() {}

    public void start() throws MediaException {}

    public void stop() {}

    public void close() {}

    public Control getControl(String controlType)
    {
        return this instanceof Control ? (Control) this : null;
    }
}

/** The microphone: what it records is the bytes of its file, written out on commit. */
final class Microphone extends Device implements RecordControl
{
    private final String file;
    private OutputStream stream;

    Microphone(String file)
    {
        this.file = file;
    }

    public void setRecordStream(OutputStream stream)
    {
        this.stream = stream;
    }

    public void startRecord() {}

    public void stopRecord() {}

    public void commit() throws IOException
    {
        try
        {
            stream.write(Manager.read(file));
        }
        catch (MediaException e)
        {
            throw new IOException(e.getMessage());
        }
    }
}

/** The camera: what it sees is its image file. */
final class Camera extends Device implements VideoControl
{
    private final String file;

    Camera(String file)
    {
        this.file = file;
    }

    public Object initDisplayMode(int mode, Object arg)
    {
        return new StringItem("Camera", file);
    }

    public byte[] getSnapshot(String imageType) throws MediaException
    {
        return Manager.read(file);
    }
}

/** The speaker: prints the type and size of the clip it plays. */
final class Speaker extends Device
{
    private final byte[] clip;
    private final String type;

    Speaker(byte[] clip, String type)
    {
        this.clip = clip;
        this.type = type;
    }

    public void start()
    {
        System.out.println("Speaker: playing " + type + ", " + clip.length + " bytes");
    }
}
