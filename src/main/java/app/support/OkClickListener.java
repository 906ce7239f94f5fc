/*
 * Dismisses the dialog whose button was pressed, whichever button it was, and does nothing else.
 */
package app.support;

import android.content.DialogInterface;

public final
  class OkClickListener
  implements DialogInterface.OnClickListener
  {
    @Override
    public void
      onClick
        (
          DialogInterface dialog,
          int which
        )
      {
        dialog.dismiss();
      }
  }
