package app.sollario;

import android.media.MediaPlayer;

/**
 * A class that implements {@link MediaPlayer.OnPreparedListener} interface
 * allowing us to perform operations when video file is ready for playback
 */
public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

  private final VideoPreviewFragment fragment;

  public VideoPreparedListener(final VideoPreviewFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer)
  {
    // Playback starts as soon as the player is prepared, without waiting for the play button.
    fragment.videoView.start();
  }
}
