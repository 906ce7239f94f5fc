/*
 * Plays each sample as soon as loading finishes: full volume on both channels, priority 1, no
 * repeat and normal rate.
 */
package app.support;

import android.media.SoundPool;

import ru.nordario.GameActivity;

public final
  class SoundLoadListener
  implements SoundPool.OnLoadCompleteListener
  {
    public
      final
        GameActivity activity;

    public
      SoundLoadListener
        (
          GameActivity _activity
        )
      {
        activity = _activity;
      }

    @Override
    public void
      onLoadComplete
        (
          SoundPool soundPool,
          int sampleId,
          int status
        )
      {
        try
          {
            // Plays through the activity's soundPool rather than the one passed in, whatever the
            // status. Exceptions go to k2.e_2.a().c.
            activity.soundPool.play(sampleId, 1, 1, 1, 0, 1);
          }
        catch (Exception e)
          {
            k2.e_2.a().c(e);
          }
      }
  }
