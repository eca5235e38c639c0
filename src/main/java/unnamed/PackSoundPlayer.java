/*
 * Plays sounds one at a time through MIDP Players, tracking the current one in playerIndex, where
 * -1 means none. play first stops and releases whatever is playing, opens the sound through
 * openStream and creates a player. It then moves that player through realize and prefetch before
 * setting volume and loop count and starting it. stop halts and frees the tracked player and
 * resets playerIndex.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class PackSoundPlayer extends SoundPlayer{
	PackSoundPlayer(int count){
		playerCount = count;
		playerIndex = -1;
		players 	= new Player[count];
	}
	/**
	 * Nothing is read here; only the name is kept, and sounds are opened later in play.
	 */
	protected final boolean load(String resourceName){
		dataPath = resourceName;
		inMemory = true;
		return true;
	}
	public final void play(int index, int loopCount){
		// A volume of zero or less returns before stop, so any sound already playing keeps
		// running.
		if(volume <= 0) return;
		if(playerIndex >= 0) stop();		
		try{
			String fileName = null;
			InputStream stream = openStream(index);
			
			if(inMemory)
				players[index] = Manager.createPlayer(stream, "audio/midi");
			else{
				String playerType = null;
				if(fileName.indexOf(".mid") >= 0)
					playerType = "audio/midi";
				else
				if(fileName.indexOf(".wav") >= 0)
					playerType = "audio/x-wav";
				else
				if(fileName.indexOf(".amr") >= 0)
					playerType = "audio/amr";
				else
				if(fileName.indexOf(".mp3") >= 0)
					playerType = "audio/mpeg";
				else
					playerType = "audio/unknow";
			
				players[index] = Manager.createPlayer(stream, playerType);
			}				
			// Tracked from here, so stop releases it even when it fails to start.
			playerIndex = index;
			stream.close();

			players[index].realize();
			players[index].prefetch();

			VolumeControl volumeControl = (VolumeControl)players[index].getControl("VolumeControl");
			if(volumeControl != null)
				volumeControl.setLevel(volume);

			players[index].setLoopCount(loopCount);
			players[index].start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}	
	public final void stop(){
		try{
			if(isStarted()){
				players[playerIndex].stop();
				
				// Busy-waits until the player leaves STARTED before deallocating and closing it.
				while(players[playerIndex].getState() == Player.STARTED)
					System.out.println("wait..");		
			}

			if(playerIndex >= 0 && players[playerIndex] != null){
				players[playerIndex].deallocate();
				players[playerIndex].close();
				
				players[playerIndex] = null;				
			}
			playerIndex = -1;
		}catch(MediaException ex){
			ex.printStackTrace();
		}
	}
	
	
}
