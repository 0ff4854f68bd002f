package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// =============================
// SoundPlayer: the tunes, played through javax.microedition.media
// =============================
public class SoundPlayer {

    // Tracks: 0 menu, 1 champion, 3 opponent unlocked, 4 new best / challenge unlocked, 5 + level match
    private static final int TRACKS = 8;

    public static int volume = 100;

    // The track playing, -1 for none
    public static int currentTrack = -1;

    private static boolean enabled = false;

    private static Player[] tunes = new Player[TRACKS];
    private static Player playing;

    /**
     * Readies the players of the tunes that exist.
     */
    public static void load() {
        for (int i = 0; i < TRACKS; i++) {
            if (tunes[i] == null) {
                tunes[i] = create(i);
            }
        }
    }

    private static Player create(int track) {
        try {
            InputStream in = SoundPlayer.class.getResourceAsStream("/tune" + track + ".mid");
            if (in == null) {
                return null;
            }
            Player player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Plays a track on the channel, from the start, while sound is enabled. The last argument is
     * not read: every caller passes 0.
     */
    public static void play(int channel, int track, boolean loop, int unused) {
        if (!enabled) {
            return;
        }
        stop(channel);
        currentTrack = track;
        if (track < 0 || track >= TRACKS) {
            return;
        }
        if (tunes[track] == null) {
            tunes[track] = create(track);
        }
        playing = tunes[track];
        if (playing == null) {
            return;
        }
        try {
            playing.setMediaTime(0);
            playing.setLoopCount(loop ? -1 : 1);
            applyVolume();
            playing.start();
        } catch (Exception e) {
            playing = null;
        }
    }

    public static void stop(int channel) {
        currentTrack = -1;
        if (playing != null) {
            try {
                playing.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playing = null;
        }
    }

    public static void setVolume(int channel, int newVolume) {
        volume = newVolume;
        applyVolume();
    }

    private static void applyVolume() {
        if (playing != null) {
            VolumeControl control = (VolumeControl) playing.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }

    /**
     * Disabled, nothing plays and what played stops.
     */
    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            stop(0);
        }
    }
}
