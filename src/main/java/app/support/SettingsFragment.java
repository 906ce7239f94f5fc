/*
 * Shows the preference screen from R.xml.preferences and reacts to two of its entries. A language
 * change is stored and the activity recreated. A change of the confirm_clear switch is copied into
 * GameScreen.Settings.confirmClear and swaps the presentation preference between a video and a
 * still image. On every resume the background picker's preview is rebuilt from the asset path
 * stored under saf5d, or cleared when nothing is stored.
 */
package app.support;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import ru.nordario.GameScreen;
import ru.nordario.PreferenceImage;
import ru.nordario.PreferencePresentation;
import ru.nordario.R;

public final
  class SettingsFragment
  extends PreferenceFragment
  implements Preference.OnPreferenceChangeListener
  {
    @Override
    public void
      onCreate
        (
          Bundle savedInstanceState
        )
      {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        findPreference("lang").setOnPreferenceChangeListener(this);
        SwitchPreference confirmClear = (SwitchPreference) findPreference("confirm_clear");
        confirmClear.setOnPreferenceChangeListener(this);
        // Matches the presentation to the switch's saved state before the user changes anything.
        showPresentation(confirmClear.isChecked());
      }

    @Override
    public void
      onResume()
      {
        super.onResume();
        // The background picker stores its choice under saf5d
        PreferenceImage background = (PreferenceImage) findPreference("saf5d");
        String path = getPreferenceManager().getSharedPreferences().getString("saf5d", "");
        if (path.length() > 0)
          {
            // The stored path begins with a '/', which substring(1) drops before the asset lookup.
            background.resourceId = 0;
            background.image = AppUtils.loadAssetBitmap(getActivity(), path.substring(1));
            background.q();
          }
        else
          background.clearImage();
      }

    @Override
    public boolean
      onPreferenceChange
        (
          Preference preference,
          Object value
        )
      {
        if (preference.getKey().equals("lang"))
          {
            // Store first: the recreated activity applies it through AppUtils.applyLocale
            ((ListPreference) preference).setValue((String) value);
            getActivity().recreate();
            // Returning false stops the framework from storing the value again; setValue above has
            // already stored it.
            return false;
          }
        // The only other preference given this listener is confirm_clear, so the value here is a
        // Boolean.
        GameScreen.Settings.confirmClear = (Boolean) value;
        showPresentation((Boolean) value);
        return true;
      }

    private void
      showPresentation
        (
          boolean confirmClear
        )
      {
        PreferencePresentation presentation = (PreferencePresentation) findPreference("presentation");
        if (confirmClear)
          presentation.showVideo(R.raw.presentation_clip);
        else
          presentation.showImage(R.drawable.presentation_still);
      }
  }
