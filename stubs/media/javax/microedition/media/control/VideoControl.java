/*
 * Stand-in for the phone's media devices (MMAPI): no served package has the capture API, so this
 * interface takes the place of javax.microedition.media.control.VideoControl on the emulator.
 * See README.md.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control
{
    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);

    byte[] getSnapshot(String imageType) throws MediaException;
}
