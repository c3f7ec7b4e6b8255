package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Form for recording a clip as AMR audio into audioData. The commands change with the state:
 * before a clip, Start and Done; while recording, Stop and Done; after a clip, Play, Start and
 * Done.
 */
public final class AudioRecorder extends Form implements CommandListener
{        
    // Commands
    private Command doneCommand;    
    private Command startCommand;    
    private Command stopCommand;    
    private Command playCommand;
    
    // The player and its recording control
    private Player player = null;
    private RecordControl recordControl = null;
    // The last clip played, closed before the next one plays
    private Player playbackPlayer = null;
    
    // Recording output stream
    private ByteArrayOutputStream recordBuffer = null;
    
    // Bytes container
    public byte[] audioData = null;
    private ByteArrayInputStream playbackStream = null;
    
    // This TextField will display a message when recording has started or finished
    public TextField statusField = null;
    // This TextField is used to display the size of the clip that has been recorded
    public TextField sizeField = null;
        
    public AudioRecorder()
    {        
        super("Audio Recorder");
                
        // Buttons
        doneCommand = new Command("Done", Command.CANCEL, 1);        
        startCommand = new Command("Start", Command.OK, 1);        
        stopCommand = new Command("Stop", Command.SCREEN, 1);        
        playCommand = new Command("Play", Command.SCREEN, 1);
        
        addCommand(doneCommand);        
        addCommand(startCommand);
           
        // This screen and its buttons
        setCommandListener(this);
        
        // Status
        statusField = new TextField("Audio Device:", "press start..", 256, TextField.UNEDITABLE);
        append(statusField);
        
        // Size of the recording                
        sizeField = new TextField(null, "", 256, TextField.ANY);
        append(sizeField); 
    }
    
    /**
     * Loads an existing clip and shows the form in its finished state. scrapData must not be null,
     * because its length is displayed.
     */
    public final void setAudioData(byte[] scrapData)
    {                
        this.audioData = scrapData;
         
        statusField.setString("Recording Finished");
        sizeField.setString("size:" + audioData.length);
        
        removeCommand(stopCommand);
        addCommand(playCommand);
        addCommand(startCommand);
    }
    
    public final void commandAction(Command c, Displayable d)
    {
        if(c == doneCommand)
        {
            // Done while recording stops first, so the device is released and the clip is kept.
            if (recordControl != null)
            {
                commandAction(stopCommand, d);
            }
            // The display goes back to the canvas before the app state is told, so the handler
            // runs with the canvas current.
            ScrapScreens.getDisplay().setCurrent(ScrapScreens.getMainCanvas());
            ScrapScreens.getAppState().handleAction(33);
            return;
        }
        else if(c == startCommand)
        {
            // A non-null recordControl means recording is in progress; Start is ignored until Stop
            // clears it.
            if (recordControl != null)
            {
            }
            else
            {
                try
                {
                    player = Manager.createPlayer("capture://audio?encoding=audio/amr");
                    // The player must be realized before getControl, because its controls are only
                    // available once it is realized.
                    player.realize();
        
                    //Get the RecordControl, set the record stream
                    recordControl = (RecordControl)player.getControl("RecordControl");
                    // A fresh buffer for each recording, so a new clip never contains bytes from
                    // the previous one.
                    recordBuffer = new ByteArrayOutputStream();
                    recordControl.setRecordStream(recordBuffer);
        
                    recordControl.startRecord();
                    player.start();
        
                    statusField.setString("Recording Started");
                    sizeField.setString("");
                    
                    removeCommand(startCommand);
                    removeCommand(playCommand);
                    addCommand(stopCommand);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Releases the device, so the next Start can try again.
                    if (player != null)
                    {
                        player.close();
                    }
                    recordControl = null;
                }
            }
        }
        else if(c == playCommand)
        {
            if(audioData != null)
            {
                playRecording();
            }
            return;
        }
        else if(c == stopCommand)
        {
            try
            {
                // Stop recording and save the captured sound in a byte array
                recordControl.stopRecord();
                // commit completes the recorded data into recordBuffer; it must come before
                // toByteArray or the clip may be incomplete.
                recordControl.commit();
                player.stop();
                player.close();
                // Clearing this lets the next Start create a new player.
                recordControl = null;
                
                // Get the audio data
                audioData = recordBuffer.toByteArray();
        
                statusField.setString("Recording Finished");
                sizeField.setString("size:" + audioData.length);
                
                removeCommand(stopCommand);
                addCommand(playCommand);
                addCommand(startCommand);                
            }
            catch (Exception e)
            {
                e.printStackTrace();
                statusField.setString(e.toString());                
                // Releases the device and offers Start again.
                player.close();
                recordControl = null;
                removeCommand(stopCommand);
                addCommand(startCommand);
            }
        }
    }                

    // Plays back a previously recorded clip.
    private void playRecording ()
    {
        try
        {
            // Creates a ByteArrayInputStream using audioData
            playbackStream = new ByteArrayInputStream (audioData);
    
            // Creates a player using the ByteArrayInputStream.
            if (playbackPlayer != null)
            {
                playbackPlayer.close();
            }
            Player p = Manager.createPlayer (playbackStream, "audio/amr");
            playbackPlayer = p;
            p.prefetch ();
            p.realize ();
            p.start ();
        }
        catch (MediaException me)
        {
            me.printStackTrace ();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }    
}
