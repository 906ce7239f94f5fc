/*
 * Dialog button handler that, while holding GameActivity.lock, resets the game's board and clock
 * and then reloads its saved progress through clearBoard(true).
 */
package support;

import android.content.DialogInterface;

import ru.nordario.GameActivity;
import ru.nordario.GameScreen;

public final
  class ClearCancelListener
  implements DialogInterface.OnClickListener
  {
    public
      final
        GameScreen game;

    public
      ClearCancelListener
        (
          GameScreen _game
        )
      {
        game = _game;
      }

    @Override
    public void
      onClick
        (
          DialogInterface dialog,
          int which
        )
      {
        synchronized (GameActivity.lock)
          {
            game.clearBoard(true);
          }
      }
  }
