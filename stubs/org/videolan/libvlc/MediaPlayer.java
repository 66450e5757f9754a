/* Stand-in for libVLC's MediaPlayer: it keeps its media and whether it plays, and plays nothing. */
package org.videolan.libvlc;

public class MediaPlayer {
    private Media media;
    private boolean playing;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return this.media;
    }

    /**
     * This is true at once, whereas libVLC starts playback asynchronously.
     */
    public void play() {
        this.playing = true;
    }

    public void stop() {
        this.playing = false;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void release() {
        this.playing = false;
    }
}
