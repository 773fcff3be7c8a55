/*
 * Keeps a pool of MMAPI players that are loaded from byte data and addressed by slot index. Five
 * parallel arrays (players, states, loopFlags, mediaTimes, startTimes) describe each slot and are
 * always resized together. init() sizes the pool once, and loading takes the first empty slot or
 * grows the pool by one. playSound() and stopSound() keep the per-slot flags in step with each
 * player, and playerUpdate() uses those flags to react to end of media and to the device being
 * lost or regained. Public calls return 1 on success, 0 when there is no player, -2 on failure and
 * -3 when disabled.
 */
package dream;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener
{

  /**
   * The listener registered on each player is whatever this holds when that player is loaded.
   */
  private static MidiPlayer instance;
  private static boolean enabled = true;

  /**
   * Counted down by one on each update() while ticking is true; ticking clears once it reaches
   * zero.
   */
  private static long stopTimer = 0;
  private static boolean ticking = false;
  private static int playerCount = 0;
  // 1 while a player should be playing, 0 when stopped
  private static int [] states;
  private static boolean [] loopFlags;
  /**
   * Playback position saved when the device becomes unavailable; playSound() and stopSound() reset
   * it to 0.
   */
  private static long [] mediaTimes;
  /**
   * When playSound() last started the slot, or -1 if it is stopped or was never started.
   */
  private static long [] startTimes;

  private static void decrementTimer()
  {
    if(MidiPlayer.ticking)
    {
      if(MidiPlayer.stopTimer <= 0)
      {
        MidiPlayer.stopTimer = 0;
        MidiPlayer.ticking = false;
      }
      else
      {
        MidiPlayer.stopTimer = MidiPlayer.stopTimer - 1;
      }
    }
  }

  public MidiPlayer()
  {
    instance = this;
  }

  public static void update()
  {
    MidiPlayer.decrementTimer();
  }

  public void playerUpdate(Player p, String event, Object param)
  {
    int index = 0;
    // Finds the slot that owns p. The last match wins, and slot 0 is used if none matches.
    for(int i = 0; i < MidiPlayer.players.length; i++)
    {
      if(MidiPlayer.players[i] == p)
      {
        index = i;
      }
    }
    try
    {
      // A non-looping track that ends is marked stopped, so a later device-available event will
      // not restart it.
      if(event.equals(PlayerListener.END_OF_MEDIA) && (p.getState() != Player.CLOSED))
      {
        if(MidiPlayer.loopFlags[index])
        {
          return;
        }
        else
        {
          MidiPlayer.states[index] = 0;
          return;
        }
      }
      
      if(event.equals(PlayerListener.DEVICE_UNAVAILABLE) && (p.getState() != Player.CLOSED))
      {
        // Saves the position before stopping when another user takes the audio device.
        MidiPlayer.mediaTimes[index] = p.getMediaTime();
        p.stop();
        return;
      }

      // Restarts only slots still marked playing, and first restores the loop count (-1 in MMAPI
      // means endless).
      if(event.equals(PlayerListener.DEVICE_AVAILABLE) && (p.getState() != Player.CLOSED) && (MidiPlayer.states[index] == 1))
      {
        if(MidiPlayer.loopFlags[index])
        {
          p.setLoopCount(-1);
        }
        else
        {
          p.setLoopCount(1);
        }
        p.start();
      }
    }
    catch(Exception e)
    {
    }
  }

  private static Player [] players = null;

  public static int init(int setPlayerCount)
  {
    // Runs once: a non-zero playerCount means the pool is already built, and the call returns 0.
    if(MidiPlayer.playerCount != 0)
    {
      return(0);
    }
    MidiPlayer.playerCount = setPlayerCount;
    if((MidiPlayer.players == null) || (MidiPlayer.players.length == 0))
    {
      MidiPlayer.players = new Player[MidiPlayer.playerCount];
      for(int i = 0; i < MidiPlayer.playerCount; i++)
      {
        MidiPlayer.players[i] = null;
      }
      MidiPlayer.states = new int[MidiPlayer.playerCount];
      for(int i = 0; i < MidiPlayer.playerCount; i++)
      {
        MidiPlayer.states[i] = 0;
      }
      MidiPlayer.loopFlags = new boolean[MidiPlayer.playerCount];
      for(int i = 0; i < MidiPlayer.playerCount; i++)
      {
        MidiPlayer.loopFlags[i] = false;
      }
      MidiPlayer.mediaTimes = new long[MidiPlayer.playerCount];
      for(int i = 0; i < MidiPlayer.playerCount; i++)
      {
        MidiPlayer.mediaTimes[i] = 0;
      }
      MidiPlayer.startTimes = new long[MidiPlayer.playerCount];
      for(int i = 0; i < MidiPlayer.playerCount; i++)
      {
        // -1 marks a slot that has not been started.
        MidiPlayer.startTimes[i] = -1;
      }
      return(1);
    }
    else
    {
      return(0);
    }
  }

  /**
   * Adds one slot and copies the old ones. For example, 2 slots grow to 3: slots 0 and 1 keep
   * their values, and slot 2 is empty with start time -1.
   */
  private static void growPlayers()
  {
    if(MidiPlayer.playerCount == 0)
    {
      // With no slots yet, init(1) builds the arrays instead.
      init(1);
    }
    else
    {
      MidiPlayer.playerCount++;
      boolean [] newLoopFlags = new boolean[MidiPlayer.playerCount];
      long [] newMediaTimes = new long[MidiPlayer.playerCount];
      long [] newStartTimes = new long[MidiPlayer.playerCount];
      int [] newStates = new int[MidiPlayer.playerCount];
      Player [] newPlayers = new Player[MidiPlayer.playerCount];
      int i;
      for(i = 0; i < (MidiPlayer.playerCount - 1); i++)
      {
        newPlayers[i] = MidiPlayer.players[i];
        newStates[i] = MidiPlayer.states[i];
        newLoopFlags[i] = MidiPlayer.loopFlags[i];
        newMediaTimes[i] = MidiPlayer.mediaTimes[i];
        newStartTimes[i] = MidiPlayer.startTimes[i];
      }
      newPlayers[i] = null;
      newLoopFlags[i] = false;
      newMediaTimes[i] = 0;
      newStartTimes[i] = -1;
      newStates[i] = 0;
      MidiPlayer.players = null;
      MidiPlayer.states = null;
      MidiPlayer.loopFlags = null;
      MidiPlayer.mediaTimes = null;
      MidiPlayer.startTimes = null;
      MidiPlayer.players = newPlayers;
      MidiPlayer.loopFlags = newLoopFlags;
      MidiPlayer.mediaTimes = newMediaTimes;
      MidiPlayer.startTimes = newStartTimes;
      MidiPlayer.states = newStates;
    }
  }

  private static int loadSound(byte [] array, String audioType)
  {
    int nextAvailablePlayer = 0;
    // Takes the first slot without a player.
    while((nextAvailablePlayer < MidiPlayer.playerCount) && (MidiPlayer.players[nextAvailablePlayer] != null))
    {
      nextAvailablePlayer++;
    }
    // When no slot is free, growPlayers() appends one at index playerCount, which is exactly
    // nextAvailablePlayer.
    if(nextAvailablePlayer == MidiPlayer.playerCount)
    {
      growPlayers();
    }
    try
    {
      MidiPlayer.players[nextAvailablePlayer] = Manager.createPlayer(new ByteArrayInputStream(array), audioType);
      MidiPlayer.players[nextAvailablePlayer].realize();
      MidiPlayer.players[nextAvailablePlayer].addPlayerListener(instance);
    }
    catch(Exception e)
    {
      // A player that failed to realize is closed and its slot is emptied for reuse.
      if(MidiPlayer.players[nextAvailablePlayer] != null)
      {
        MidiPlayer.players[nextAvailablePlayer].close();
      }
      MidiPlayer.players[nextAvailablePlayer] = null;
      return(-2);
    }
    return(nextAvailablePlayer);
  }

  private static int loadSoundResource(int resourceID, String format)
  {
    int nextAvailablePlayer = 0;
    while((nextAvailablePlayer < MidiPlayer.playerCount) && (MidiPlayer.players[nextAvailablePlayer] != null))
    {
      nextAvailablePlayer++;
    }
    // Growing here leaves an empty slot, so the scan in loadSound() finds it and does not grow
    // again.
    if(nextAvailablePlayer == MidiPlayer.playerCount)
    {
      growPlayers();
    }
    return(loadSound(ResourceLoader.loadBytes(resourceID), format));
  }

  public static int loadMidi(int resourceID)
  {
    
    return(loadSoundResource(resourceID, "audio/midi"));
  }

  public static int playSound(int index, boolean loop)
  {
    if(!MidiPlayer.enabled)
    {
      return(-3);
    }
    // This is written before any check, so index must be a valid slot even when it holds no
    // player.
    MidiPlayer.loopFlags[index] = loop;
    try
    {
      if(MidiPlayer.players != null)
      {
        if(MidiPlayer.players[index] != null)
        {
          MidiPlayer.startTimes[index] = System.currentTimeMillis();
          MidiPlayer.mediaTimes[index] = 0;
          MidiPlayer.states[index] = 1;
          // The loop count is set only on a player that is neither started nor closed.
          if((MidiPlayer.players[index].getState() != Player.STARTED) && (MidiPlayer.players[index].getState() != Player.CLOSED))
          {
            if(loop)
            {
              MidiPlayer.players[index].setLoopCount(-1);
            }
            else
            {
              MidiPlayer.players[index].setLoopCount(1);
            }
          }
          MidiPlayer.players[index].start();
          return(1);
        }
        else
        {
          return(0);
        }
      }
      else
      {
        return(0);
      }
    }
    catch(Exception e)
    {
      try
      {
        // If start failed, the resources of every other player are released through deallocate(),
        // and start is tried once more.
        for(int i = 0; i < MidiPlayer.playerCount; i++)
        {
          if((i != index) && (MidiPlayer.players[i] != null))
          {
            MidiPlayer.players[i].deallocate();
          }
        }
        MidiPlayer.players[index].start();
        return(1);
      }
      catch(Exception b)
      {
        return(-2);
      }
    }
  }

  public static int stopSound(int index)
  {
    if(!MidiPlayer.enabled)
    {
      return(-3);
    }
    try
    {
      if(MidiPlayer.players != null)
      {
        if(MidiPlayer.players[index] != null)
        {
          // The flags are cleared before stopping, so an END_OF_MEDIA or DEVICE_AVAILABLE event
          // for this slot will not restart it.
          MidiPlayer.startTimes[index] = -1;
          MidiPlayer.mediaTimes[index] = 0;
          MidiPlayer.states[index] = 0;
          MidiPlayer.players[index].stop();
          // Rewinds to 0 so the next start plays from the beginning; this is skipped for an
          // unrealized player.
          if(MidiPlayer.players[index].getState() != Player.UNREALIZED)
          {
            MidiPlayer.players[index].setMediaTime(MidiPlayer.mediaTimes[index]);
          }
          return(1);
        }
        else
        {
          return(0);
        }
      }
      else
      {
        return(0);
      }
    }
    catch(Exception e)
    {
      return(-2);
    }
  }

}
