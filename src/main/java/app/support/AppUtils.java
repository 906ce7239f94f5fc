/*
 * Static helpers for picking the locale, making HTTP calls to the site, unwrapping responses,
 * loading assets and keeping a random device id. getSiteUrl builds the base URL from the site.url
 * system property or from the language code, and fetchResponse, postAndParse, openInBrowser and
 * reportError all put it in front of their paths. applyLocale fills the static language field from
 * preferences, and getLanguageCode reads it, so calling applyLocale first lets a saved choice
 * override the system locale. Most network and asset failures are passed to k2.e_2.a().c and come
 * back as null rather than being thrown.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Random;

public final
  class AppUtils {
    /**
     * Holds the saved code set by applyLocale. Only "ru" or "en" take effect; any other value
     * falls back to the system locale.
     */
    public static
      String language = "";
    
    public static
      String getSiteUrl() {
        // When the site.url system property is set, it overrides the host chosen from the
        // language.
        if (System.getProperty("site.url") != null)
          return System.getProperty("site.url");
        String code = getLanguageCode();
        // Any code other than "ru" selects the "org" host, so "en" gets the org variant.
        return
          "https://www.puzzle-site-"
            + (! code.equals("ru") ? "org" : "ru")
            + ".example"
        ;
      }

    public static
      String getLanguageCode() {
        String systemLanguage = Locale.getDefault().getLanguage();
        // For example, with language "de" and system locale "ru", appLanguage becomes "ru". With
        // system locale "fr" it becomes "fr", and the next line maps that to "en".
        String appLanguage = language.equals("ru") || language.equals("en") ? language : systemLanguage;
        return appLanguage.equals("ru") ? "ru" : "en";
      }

    public static
      void applyLocale(Context context) {
        try
          {
            // Reads the default preferences file by name. "lang" is empty when it has never been
            // set, which leaves the system locale in place.
            SharedPreferences preferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
            language = preferences.getString("lang", "");
            if (language.equals("ru") || language.equals("en"))
              {
                Locale locale = new Locale(language);
                // Both the JVM default locale and the resource configuration are updated, so later
                // Locale.getDefault calls and resource lookups agree.
                Locale.setDefault(locale);
                Configuration configuration = new Configuration();
                configuration.locale = locale;
                context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
              }
          }
        catch (Exception e)
          {
            k2.e_2.a().c(e);
          }
      }

    /**
     * Returns the text between a leading "[response]" and a trailing "[/response]", so
     * "[response]ok[/response]" gives "ok". Null input, a missing tag, or nothing between the tags
     * gives null, because the length must exceed the 21 characters of the two bare tags.
     */
    public static
      String parseResponse(String response) {
        int length;
        if (
          response != null
            && (length = response.length()) > "[response][/response]".length()
        ) {
          final String substring = response.substring(0, "[response]".length());
          final String TAGSTART = "[response]";
          final String TAGEND = "[/response]";
          if (substring.equals(TAGSTART))
            if (
              response.substring(length - TAGEND.length()).equals(TAGEND)
            )
              return response.substring(TAGSTART.length(), response.length() - TAGEND.length());
        }
        return null;
      }

    /**
     * Sends payload as the body of a POST to the full url and returns the body with line breaks
     * removed, since readLine drops them and lines are appended directly. Any exception gives
     * null.
     */
    public static
      String postRequest(String url, String payload) {
        HttpURLConnection connection = null;
        String responseContent = null;
        BufferedReader reader = null;
        try
          {
            URL httpUrl = new URL(url);
            connection = (HttpURLConnection)httpUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Length", "" + payload.getBytes().length);
            OutputStream os = connection.getOutputStream();
            os.write(payload.getBytes(Charset.forName("UTF-8")));
            connection.connect();
            InputStream is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder data = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null)
              data.append(line);

            responseContent = data.toString();
          }
        catch (Exception e)
          {
            k2.e_2.a().c(e);
            responseContent = null;
          }
        finally
          {
            // Cleanup errors are caught on their own so they cannot replace the result already
            // computed.
            try
              {
                if (connection != null)
                  connection.disconnect();
                if (reader != null)
                  reader.close();
              }
            catch (Exception e)
              {
                k2.e_2.a().c(e);
              }
          }
        return responseContent;
      }

    /**
     * Sends a GET to getSiteUrl() plus path and passes the joined body through parseResponse, so
     * failures and untagged replies both return null.
     */
    public static
      String fetchResponse(String path) {
        String responseContent;
        String url = getSiteUrl() + path;
        HttpURLConnection connection = null;
        responseContent = null;
        BufferedReader reader = null;
        try
          {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.connect();
            InputStream is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder data = new StringBuilder();

            for (String buffer; (buffer = reader.readLine()) != null; )
              data.append(buffer);

            responseContent = data.toString();
          }
        catch (Exception e)
          {
            k2.e_2.a().c(e);
          }
        finally
          {
            try
              {
                if (connection != null)
                  connection.disconnect();
                if (reader != null)
                  reader.close();
              }
            catch (Exception e)
              {
                k2.e_2.a().c(e);
              }
          }
        return parseResponse(responseContent);
      }

    /**
     * POST counterpart of fetchResponse: path is relative to the site URL, and the reply is
     * unwrapped the same way.
     */
    public static
    String postAndParse
      (
        String path,
        String payload
      )
      {
        String responseContent = postRequest(getSiteUrl() + path, payload);
        return parseResponse(responseContent);
      }

    /**
     * Runs fetchResponse on a new thread and discards its result, so the caller never waits or
     * learns the outcome. url is a site path, not a full URL.
     */
    public static
      void fetchInBackground(final String url) {
        new Thread(
          new Runnable() {
            @Override
            public void run() {
              fetchResponse(url);
            }
          }
        ).start();
      }

    public static
      void openInBrowser(Activity activity, String path) {
        Uri uri = Uri.parse(getSiteUrl() + path);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
      }

    /**
     * Passes the text and throwable to k2.e_2.a(), then asynchronously sends the URL-encoded text
     * and language code to the site's error endpoint.
     */
    public static
      void reportError(String errorText, Throwable e) {
        k2.e_2.a().b(errorText);
        k2.e_2.a().c(e);
        fetchInBackground("/public/api/error.php?status=error&errortext=" + urlEncode(errorText) + "&lang=" + getLanguageCode() + "&v=1");
      }

    /**
     * If encoding fails, the raw string is returned unencoded.
     */
    public static
      String urlEncode(String string) {
        try
          {
            return URLEncoder.encode(string, "UTF-8");
          }
        catch (Exception e)
          {
            k2.e_2.a().c(e);
            return string;
          }
      }

    public static
      Bitmap loadAssetBitmap(Context context, String fileName) {
        // try-with-resources closes the asset stream even when decoding throws. A stream
        // BitmapFactory cannot decode gives null.
        try (InputStream stream = context.getAssets().open(fileName))
          {
            return BitmapFactory.decodeStream(stream);
          }
        catch (Exception e)
          {
            k2.e_2.a().c(e);
            return null;
          }
      }

    /**
     * Reads the whole asset into one buffer sized from available() and decodes it as UTF-8. Any
     * exception gives null.
     */
    public static
      String readAssetText(Context context, String fileName) {
        try
          {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, Charset.forName("UTF-8"));
          }
        catch (Exception e)
          {
            k2.e_2.a().c(e);
            return null;
          }
      }

    /**
     * Uses the system display density: 16 dp at density 2.0 gives 32 px, and the cast truncates,
     * so 3 dp at 1.5 gives 4.
     */
    public static
      int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
      }

    public static
      SharedPreferences getSettingsPreferences(Context context) {
        // A separate "settings" file, opened through the application context, not the default
        // preferences read by applyLocale.
        return context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
      }

    /**
     * Returns the stored id, creating it on the first call as 32 random lowercase hex characters
     * saved under "system_id", so later calls return the same value.
     */
    public static
      String getSystemId(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context);
        String systemId = prefs.getString("system_id", "");
        if (systemId.length() < 1)
          {
            char[] charset = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            Random random = new Random();
            StringBuilder sb = new StringBuilder();

            for (int n = 0; n < 32; n++)
              sb.append(charset[random.nextInt(16)]);
            systemId = sb.toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("system_id", systemId);
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the new id for later reads.
            editor.apply();
          }
        return systemId;
      }

	}
