/*
 * Stand-in for the phone's media devices (MMAPI): no served package has the capture API, so this
 * interface takes the place of javax.microedition.media.Player on the emulator. See README.md.
 */
package javax.microedition.media;

public interface Player
{
    void realize() throws MediaException;

    void prefetch() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void close();

    Control getControl(String controlType);
}
