/*
 * Starts a MediaPlayer as soon as it is prepared and sets it to loop, for continuous playback.
 */
package app.support;

import android.media.MediaPlayer;

public final
  class MusicPreparedListener
  implements MediaPlayer.OnPreparedListener
  {
    @Override
    public void
      onPrepared
        (
          MediaPlayer mediaPlayer
        )
      {
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
      }
  }
