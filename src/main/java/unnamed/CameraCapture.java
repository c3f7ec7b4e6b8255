package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Form showing the camera. Capture takes a snapshot into imageData and hands on to action 26,
 * which reads it, calls stop() and returns to the canvas.
 */
public final class CameraCapture extends Form implements CommandListener
{
    // Commands
    private Command captureCommand;

    // The player and its video control
    private Player player = null;
    private VideoControl videoControl = null;

    // Bytes of the last snapshot
    public byte[] imageData = null;

    public CameraCapture()
    {
        super("Camera");

        captureCommand = new Command("Capture", Command.SCREEN, 1);
        addCommand(captureCommand);

        // This screen and its buttons
        setCommandListener(this);
    }

    /**
     * Opens the camera and shows what it sees on this form.
     */
    public final void start()
    {
        try
        {
            player = Manager.createPlayer("capture://video");
            player.realize();

            videoControl = (VideoControl)player.getControl("VideoControl");
            deleteAll();
            append((Item)videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));

            player.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void stop()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }

    public final void commandAction(Command c, Displayable d)
    {
        imageData = null;
        try
        {
            imageData = videoControl.getSnapshot(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        ScrapScreens.getAppState().handleAction(26);
    }
}
