/*
 * Plays short audio clips through MIDP Media Players loaded from one of two sets: an intro set or
 * a crowd set used when looping is requested. The `loadSounds` method creates one Player per file
 * and registers this object as their listener; `playSound` starts a clip by index in that set,
 * `stopSound` stops it, and `playerUpdate` clears the current index when the clip ends. The
 * `currentSoundId` field is shared by all of them, and -1 means no clip is current. The `run`
 * method is empty.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer extends Thread implements PlayerListener 
{

    private Player[] players;
    /**
     * Index and loop count of the clip last stopped by `stopSound`.
     */
    int lastSoundId=-1;
    int savedLoops=0;
    private int currentSoundId = -1;
    private int loopCount = 0; 
    /**
     * Each set is loaded at most once until `unloadSounds` clears both flags.
     */
    private boolean introLoaded=false;
    private boolean crowdLoaded=false;
    /**
     * Index 0 is the main clip of a set and index 1 the shot sound.
     */
    private String[] introFiles={"intro.mid","shot.amr"};
    private String[] crowdFiles={"crowd.amr","shot.amr"};
    private String[] activeFiles;
    private boolean looping;
   public SoundPlayer() 
    {
        System.out.println("Came in SS Cunstructor");
    }

    public final void run() 
    {
    }

    public final void playerUpdate(Player player, String event, Object eventData) 
    {
        System.out.println("Came in playerUpdate");
        System.out.println("event:"+event);
        // Reset on end or stop of the current clip, so playSound can start the same id again; a late
        // event from a clip stopped before it leaves the new clip's id.
        if ((event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) && currentSoundId != -1 && player == players[currentSoundId]) 
        {
                System.out.println("Came in End Of Media");
                currentSoundId = -1;
        }
    }
   
    /**
     * Resets every field `loadSounds` set, so either set can be loaded again.
     */
    public final void unloadSounds()
    {
        System.out.println("unLoadSound"); 
        // Closes the set's Players before dropping them, which stops a clip still playing.
        if(players!=null)
            for(int i=0; i<players.length; i++)
                if(players[i]!=null)players[i].close();
        activeFiles=null;
        players=null;
        currentSoundId = -1;
        loopCount = 0;
        introLoaded=false;
        crowdLoaded=false;
    }
    
public final void loadSounds(boolean looping) 
{
    this.looping=looping;
        // Looping picks the crowd set; a request for a set already loaded returns without change.
        if(this.looping && !this.crowdLoaded){
        	activeFiles=crowdFiles;
        	crowdLoaded=true;
        }
        else if(this.looping || introLoaded)
        	return;
        else{
        	activeFiles=introFiles;
        	introLoaded=true;
        }
        // Replaces the Player array with one Player per file of the chosen set; a missing resource
        // leaves its entry null.
        players = new Player[activeFiles.length];
        for(int i=0; i<players.length; i++) 
        {
            try 
            {
                // Resources are looked up from the jar root.
                InputStream is="".getClass().getResourceAsStream("/"+activeFiles[i]);
                if (is != null) 
                {
                    String type = null;
                    String fileName = activeFiles[i];

                    // The MIME type comes from the file extension; with an unknown extension null
                    // is passed and the format is left to `Manager`.
                    if (fileName.endsWith("wav")) 
                    {
                        type = "audio/x-wav";
                    } 
                    else if (fileName.endsWith("jts")) 
                    {
                        type = "audio/x-tone-seq";
                    } 
                    else if (fileName.endsWith("mid")) 
                    {
                        type = "audio/midi";
                    } 
                    else if (fileName.endsWith("amr")) 
                    {
                        type = "audio/amr";
                    } 
                    else if (fileName.endsWith("qcp")) 
                    {
                        type = "audio/vnd.qcelp";
                    } 
                    else 
                    {
                        System.out.println("Cannot guess content type from URL: " + fileName);
                    }
                    players[i] = Manager.createPlayer(is, type);
                    if(players[i]!=null)players[i].addPlayerListener(this);
                    
                }
                System.out.println("Coming in PlaySound End ID:"+currentSoundId);
            }
            catch (Exception ex) 
            {
                this.stopSound();
                ex.printStackTrace();
            }
        }
        // No clip of the new set is current yet.
        currentSoundId = -1;
}
    /**
     * Starts clip `soundId` of the loaded set with `loop` passed to `setLoopCount`, stopping any
     * current clip first.
     */
    public final void playSound(int soundId, int loop) 
    {
        System.out.println("Coming in PlaySound:"+soundId);
        System.out.println("currentSoundId:"+currentSoundId);
        // With sound off, nothing starts and `currentSoundId` is unchanged.
        if(!GameCanvas.isSoundOn)return;    
        // A clip still current is not restarted, except the shot at index 1, which restarts on
        // each call; so calling `playSound(0, 1)` twice plays clip 0 once until it ends.
        if( 
                (soundId >= 0 && soundId < activeFiles.length)
                && 
                (currentSoundId != soundId || soundId==1)
          )
           {   
                this.stopSound();
                currentSoundId = soundId;
                loopCount = loop;
                try
                {
                System.out.println("Coming in PlaySound2:"+currentSoundId);
                players[currentSoundId].setLoopCount(loopCount);
                players[currentSoundId].start();
                System.out.println("Sound Started:"+currentSoundId);
                } 
                catch (Exception ex) 
                {
                    this.stopSound();
                    ex.printStackTrace();
                }
                System.out.println("Coming in Last PlaySound:"+soundId);
            }
    }

    /**
     * Stops the current clip and keeps its index and loop count in `lastSoundId` and `savedLoops`;
     * with no current clip, a null Player or a closed one, it does nothing.
     */
    public final void stopSound() 
    {
        if(currentSoundId == -1)
            return;
        if(players[currentSoundId] == null)
            return;
        if(players[currentSoundId].getState() != Player.CLOSED)
            try 
            {
            players[currentSoundId].stop();
                // Reached only if `stop` did not throw, so a failed stop leaves the clip marked
                // current.
                lastSoundId = currentSoundId;
                savedLoops = loopCount;
                currentSoundId = -1;
                loopCount = 0;
            } 
            catch (Exception ex)
            {
            }
    }
   
}
