package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the ijkplayer interface (its native player is not served): only what
 * SoftVideoPlayView uses.
 */
public interface IMediaPlayer {
    /**
     * Only the size getters are declared here; ijkplayer's IMediaPlayer also declares playback and
     * listener methods.
     */
    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
