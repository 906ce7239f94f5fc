package ru.nordario;

import android.view.View;

public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final View view;

    public SystemUiListener(View view) {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // When the system clears SYSTEM_UI_FLAG_FULLSCREEN, the full flag set that GameActivity uses is applied again.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            this.view.setSystemUiVisibility(5894);
        }
    }
}
