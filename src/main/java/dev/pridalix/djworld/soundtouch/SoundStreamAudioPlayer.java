/*
 * The constructor prepares MediaPlayer synchronously; on failure it releases the player and
 * rethrows as IOException, so a constructed player is ready to start. start, pause and stop move
 * between the three states, and stop is final because it releases the MediaPlayer. The effective
 * speed is tempo times rate, and the pitch ratio is rate times two raised to pitchSemi/12.
 */
package dev.pridalix.djworld.soundtouch;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.io.IOException;

/**
 * Plays one file on MediaPlayer, with its tempo, rate and pitch (in semitones) applied through
 * PlaybackParams. State: 21 playing, 20 paused, 22 stopped; a stopped player is released.
 */
public class SoundStreamAudioPlayer implements Runnable {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final float tempo;
    private final float pitchSemi;
    private float rate = 1;
    /**
     * Starts at 20, paused, so the first start plays from the beginning.
     */
    private int state = 20;

    public SoundStreamAudioPlayer(int id, String path, float tempo, float pitchSemi) throws IOException {
        this.tempo = tempo;
        this.pitchSemi = pitchSemi;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            mediaPlayer.release();
            throw new IOException("Couldn't open " + path, e);
        }
    }

    /** MediaPlayer decodes on its own threads, so the player's thread has nothing left to do. */
    @Override
    public void run() {
    }

    public void start() {
        // A released player can't start again, so playing after stop needs a new player.
        if (state != 22) {
            mediaPlayer.start();
            applyParams();
            state = 21;
        }
    }

    public void pause() {
        if (state == 21) {
            mediaPlayer.pause();
            state = 20;
        }
    }

    public void stop() {
        if (state != 22) {
            mediaPlayer.stop();
            mediaPlayer.release();
            state = 22;
        }
    }

    public void setRate(float rate) {
        this.rate = rate;
        // While paused or stopped, the rate is only stored; the next start applies it.
        if (state == 21) {
            applyParams();
        }
    }

    public int getStatePlayer() {
        return state;
    }

    private void applyParams() {
        // Example: tempo 1.5, rate 1 and pitchSemi 12 give speed 1.5 and pitch 2.0, an octave up;
        // with rate 2 they give speed 3 and pitch 4.
        mediaPlayer.setPlaybackParams(new PlaybackParams()
                .setSpeed(tempo * rate)
                .setPitch(rate * (float) Math.pow(2, pitchSemi / 12)));
    }
}
