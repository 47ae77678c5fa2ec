/*
 * Plays one MIDI stream through an MMAPI Player and listens to that player's own events. load must
 * come before start; a null stream or a failed load leaves player null, so start and stop then do
 * nothing. The playing flag and soundId are read by GameUtil to decide whether a cached sound
 * needs starting.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {
    public Player player;
    private VolumeControl volumeControl;
    public boolean playing;
    public int soundId;
    private int loops;

    public MidiPlayer() {
        this.playing = false;
        this.soundId = 0;
        this.loops = 0;
    }

    /**
     * soundId is set before the null check, so even a player with no stream is tied to its id.
     * realize and prefetch run before setLoopCount so the player is ready to start.
     */
    public final void load(InputStream inputStream, int soundId, int loops) {
        this.soundId = soundId;
        String mediaType = "audio/midi";
        if (inputStream == null) {
            return;
        }

        try {
            this.loops = loops;
            this.player = Manager.createPlayer(inputStream, mediaType);
            this.player.addPlayerListener(this);
            this.player.realize();
            this.player.prefetch();
            this.player.setLoopCount(loops);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (MediaException e) {
            e.printStackTrace();
            return;
        }

        // Sets the volume to 100, the top of MMAPI's 0 to 100 scale.
        this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
        this.volumeControl.setLevel(100);
    }

    public final void start() {
        if (this.player != null) {
            try {
                this.playing = true;
                this.player.start();
            } catch (MediaException e) {
                return;
            }
        }
    }

    public final void stop() {
        if (this.player != null) {
            try {
                this.playing = false;
                this.player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On end of media or stop, a sound not set to loop forever (loops other than -1) clears
     * playing and is stopped, so GameUtil will start it again on the next request.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        if (event != PlayerListener.STARTED) {
            if (event == PlayerListener.CLOSED) {
                return;
            }
            if (event == PlayerListener.END_OF_MEDIA ||
                    event == PlayerListener.STOPPED) {
                if (this.loops != -1) {
                    this.playing = false;
                    stop();
                }
                System.out.println("END_OF_MEDIA");
            }
        }
    }
}
