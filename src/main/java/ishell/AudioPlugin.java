/*
 * Plays one of five bundled WAV sounds for each incoming packet while the plugin is not paused.
 * receivePacket takes the first content element as a sound number, maps 0 to 4 onto a file name
 * and hands that name to loadClip. loadClip finds the file on the class path, converts audio that
 * is not signed PCM, and opens a Clip on it. Each packet gets its own clip, which closes itself
 * when playback stops.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;

import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;

import org.apache.log4j.Category;

public class AudioPlugin extends Plugin
{
    private static Category log = Logging.get(AudioPlugin.class);
    
    public void receivePacket(MessagePacket packet)
    {
        // A paused plugin drops packets entirely; nothing is queued for later.
        if (this.isPaused())
        {
            return;
        }
        
        // Requires content with at least one element; only the first one selects the sound.
        Integer action = (int)packet.getContent()[0];
        
        Clip clip = null;
        String name = "";
        
        // Values other than 0 to 4 leave the name empty, and it is passed to loadClip as it is.
        switch (action)
        {
        case 0:
            name = "00-info.wav";
            break;
        case 1:
            name = "01-ping.wav";
            break;
        case 2:
            name = "02-porsche.wav";
            break;
        case 3:
            name = "03-alert_sound.wav";
            break;
        case 4:
            name = "04-chord.wav";
            break;
        }
        
        // A failed load returns null and plays nothing. A loaded clip is rewound to frame 0 before
        // starting, and closed when it stops.
        if ((clip = loadClip(name)) != null)
        {
            clip.setFramePosition(0);
            clip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP)
                    event.getLine().close();
            });
            // start returns at once and playback goes on in the background, so packets arriving
            // close together play overlapping clips.
            clip.start();
        }
    }
    
    /**
     * Keeps no state to release; each clip is closed by its own stop listener.
     */
    public void shutdown()
    {   
    }
 
    public int[] init()
    {
        log.debug("Init");

        // Sets the plugin's tab icon; the tab is looked up by the plugin's own name.
        getTabItem(this.getName()).setImage(IconTheme.lookup("audio-x-generic"));
        return new int[] { 110 };
    }
    
    public String getDescription()
    {
        return "Plays audio files";
    }

    public String getName()
    {
        return "AudioPlugin";
    }
    
    /**
     * Returns an open clip ready to start, or null when the resource is missing or any step
     * throws. A missing resource returns null without a log entry, while an exception is logged.
     */
    private static Clip loadClip(String fileName) 
    {
        Clip clip = null;
        AudioInputStream sound = null;
        try
        {
            URL url = null;
            if ((url = AudioPlugin.class.getClassLoader().getResource("ishell/gui/sounds/" + fileName)) != null)
            {
                sound = AudioSystem.getAudioInputStream(url);
                AudioFormat format = sound.getFormat();
                // Audio in any encoding other than signed PCM is converted first. Example: an
                // 8-bit mono stream with 1-byte frames becomes 16-bit with 2-byte frames, at the
                // same sample and frame rate, big-endian.
                if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED)
                {
                    format = new AudioFormat(
                            AudioFormat.Encoding.PCM_SIGNED,
                            format.getSampleRate(),
                            format.getSampleSizeInBits()*2,
                            format.getChannels(),
                            format.getFrameSize()*2,
                            format.getFrameRate(),
                            true);
                    
                    sound = AudioSystem.getAudioInputStream(format, sound);
                }
                
                // The buffer size is frame length times the frame size of the chosen format; 1000
                // frames of 2 bytes ask for 2000 bytes. The frame length is cast to int before
                // multiplying.
                DataLine.Info info = new DataLine.Info(
                        Clip.class, 
                        sound.getFormat(), 
                        ((int)sound.getFrameLength()*format.getFrameSize()));

                clip = (Clip)AudioSystem.getLine(info);
                clip.open(sound);
            }
        }
        catch (Exception exc)
        {
            // Drops the reference so a clip got from getLine that then failed to open is never
            // returned.
            clip = null;
            log.error(exc.toString());
        }
        finally
        {
            // The clip holds its own copy of the data once opened.
            try
            {
                if (sound != null)
                    sound.close();
            }
            catch (IOException exc)
            {
            }
        }

        return clip;
    }
}
