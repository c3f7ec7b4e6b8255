/*
 * Stand-in for the phone's media devices (MMAPI): no served package has the capture API, so this
 * class takes the place of javax.microedition.media.MediaException on the emulator. See README.md.
 */
package javax.microedition.media;

public class MediaException extends Exception
{
    public MediaException(String reason)
    {
        super(reason);
    }
}
