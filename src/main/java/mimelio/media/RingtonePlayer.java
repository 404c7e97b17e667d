/*
 * Wraps a single MediaPlayer for the app's raw sounds, and setFiletoPlay must be called first,
 * after which play, stop, the duration getters and setOnCompletionListener act on that player.
 * Setting a new file releases the old player. A completion routed through setOnCompletionListener
 * sets the field back to null, so stop and isPlaying check for null, while play and the duration
 * getters expect a file to be set.
 */
package mimelio.media;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one of the app's shipped sounds (res/raw) at a time through an Android MediaPlayer.
 */
public class RingtonePlayer {
    private Context context;
    /**
     * Null before the first file is set and once a completion listener has released it.
     */
    private MediaPlayer mediaPlayer;

    public RingtonePlayer(Context context) {
        this.context = context;
    }

    /**
     * Releases the sound that was set before and makes the named one ready to play.
     */
    public void setFiletoPlay(String name) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // getIdentifier maps a name such as "low_tone" to R.raw.low_tone; MediaPlayer.create
        // returns the player already prepared, so play needs no prepare call.
        int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        mediaPlayer = MediaPlayer.create(context, resId);
    }

    /**
     * The duration of the sound that is set, in ms.
     */
    public int get_trajanje_ms2() {
        return mediaPlayer.getDuration();
    }

    /**
     * The duration of the sound that is set, in ms: how long to wait before it is surely over.
     */
    public int pripremaresur() {
        return get_trajanje_ms2();
    }

    public void play() {
        mediaPlayer.start();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * The listener may reset and release the MediaPlayer it is handed, so this player lets go of
     * it first.
     */
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        // The listener goes only on the current player; a later setFiletoPlay creates a new player
        // that has no listener.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The check keeps a completion from a player already replaced by setFiletoPlay
                // from clearing the newer one.
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                }
                listener.onCompletion(mp);
            }
        });
    }
}
