/*
 * Stand-in for the phone's media devices (MMAPI): no served package has the capture API, so this
 * interface takes the place of javax.microedition.media.control.RecordControl on the emulator.
 * See README.md.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control
{
    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
