/*
 * Base for sound players that hold an array of media Players and track which one is current.
 * Subclasses supply load, play and stop, while this base opens data streams and manages volume.
 * openStream serves pack data from memory when inMemory is set. setVolume always stores the level
 * but applies it through VolumeControl only while the current player is started.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class SoundPlayer
{
	/**
	 * Every argument is ignored: the result is always a PackSoundPlayer built with 14 and loaded
	 * from name.
	 */
	public static final SoundPlayer create(int overwritePresent, String name, int layer)
    {
		PackSoundPlayer player = new PackSoundPlayer(14);
		player.load(name);
		return player;
	}
	
    /**
     * Stored by setVolume even when nothing is playing; it starts at 80.
     */
    protected int volume = 80;
	
    protected boolean inMemory;
	
    protected String dataPath;
	
    protected Player[] players;

    /**
     * A negative value marks no current player and makes isStarted return false without indexing
     * players.
     */
    protected int playerIndex;
	
    protected int playerCount;

    protected abstract boolean load(String resourceName);
    
    protected final InputStream openStream(int index)
    {
        InputStream is = null;
        try
        {
            if (inMemory)
            {
                // In-memory data is read whole into a buffer from the pack entry at index and served
                // from memory.
                byte[] buffer = ImageLoader.readResource(dataPath, index);
                return new ByteArrayInputStream(buffer);
            }
            StringBuffer sb = new StringBuffer((String)null);
            is = getClass().getResourceAsStream(sb.toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return is;
    }

    public abstract void play(int index, int loopCount);

    public final void setVolume(int value)
    {
        volume = value;
        if(isStarted())
        {
            VolumeControl vc = (VolumeControl) players[playerIndex].getControl("VolumeControl");
            if(vc != null)
                vc.setLevel(volume);
        }
    }

    public final boolean isStarted()
    {
        // The checks run left to right, so a negative index or an empty slot returns false before
        // getState is called.
        return playerIndex >= 0 && players[playerIndex] != null && players[playerIndex].getState() == Player.STARTED;
    }

    public abstract void stop();
    
}
