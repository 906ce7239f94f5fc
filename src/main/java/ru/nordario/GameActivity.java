/*
 * Full-screen game screen whose single custom view draws the board bitmap and forwards touches to
 * the game object. A background thread picks and loads a puzzle from bundled JSON lists. It takes
 * the requested id, the stored last id, or the first eligible unsolved or started puzzle. The
 * static lock serialises every access to the game across that thread and the UI thread: loading,
 * drawing, touch handling, saving on pause, saving instance state and teardown. Without any
 * loadable puzzle, the list screen opens instead.
 */
package ru.nordario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.support.AppUtils;
import support.ClearCancelListener;
import support.ClearConfirmListener;
import app.support.SoundLoadListener;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameActivity extends Activity {
    /**
     * Static so the loader thread can reach the view. Cleared in onDestroy, so every use checks it
     * for null first.
     */
    public static GameView gameView = null;
    /**
     * Shared monitor for all reads and writes of game, currentId and the view's title and author.
     */
    public static final Object lock = new Object();
    /**
     * Stays 0 until a puzzle is loaded; onSaveInstanceState saves nothing while it is 0.
     */
    public int currentId = 0;
    public GameScreen game = null;
    public Thread loadThread = null;
    public SoundPool soundPool = null;

    @Override
    public final void onCreate(Bundle bundle) {
        AppUtils.applyLocale(getBaseContext());
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        // At most three streams play at once, on the music stream.
        this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        this.soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        gameView = new GameView(this);
        setContentView(gameView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hides the system bars on API 19 and later. The listener puts the same flags back
            // whenever the system clears its fullscreen flag.
            getWindow().getDecorView().setSystemUiVisibility(5894);
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(decorView));
        }
        // An id of 0 means no specific puzzle, so the loader falls back to the stored last id.
        int id = getIntent().getIntExtra("id", 0);
        String serialized = null;
        if (bundle != null) {
            // Saved state overrides the intent, including id 0 when the key is absent, and carries
            // the serialized board to restore.
            id = bundle.getInt("currentid");
            serialized = bundle.getString("currentserialize");
        }
        gameView.loadPuzzle(id, serialized);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Before the loader has built a game there is nothing to save.
        if (this.game != null && gameView != null) {
            synchronized (lock) {
                this.game.save();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.game != null && gameView != null && this.currentId > 0) {
            synchronized (lock) {
                bundle.putInt("currentid", this.currentId);
                // The first argument is the current time in whole seconds since the epoch, as a
                // string.
                bundle.putString("currentserialize", this.game.serialize(String.valueOf(new Date().getTime() / 1000), GameScreen.Settings.serializeMode));
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }
        if (this.loadThread != null) {
            try {
                // The loader checks the interrupt flag only when it enters the lock, so a load
                // already past that point runs on.
                this.loadThread.interrupt();
                this.loadThread = null;
            } catch (Exception e) {
                k2.e_2.a().c(e);
            }
        }
        // The game is recycled and cleared under the lock, so onDraw, onTouch and the loader never
        // use it midway through teardown.
        synchronized (lock) {
            if (this.game != null && gameView != null) {
                this.game.recycle();
            }
            this.game = null;
            gameView = null;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returning can bring the system bars back, so the same flags are set again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    public final class GameView extends View {
        /**
         * Filled by the loader together with title: an author line with a localised prefix, or
         * empty.
         */
        public String author;
        public final TouchListener touchListener;
        public String title;

        public GameView(Context context) {
            super(context);
            this.touchListener = new TouchListener();
            this.title = "";
            this.author = "";
            setOnTouchListener(this.touchListener);
        }

        public final void loadPuzzle(final int requestedId, final String serialize) {
            // Created on the calling thread, so it posts to that thread's looper; the game
            // receives it.
            final Handler handler = new Handler();
            GameActivity.this.loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int puzzleId = requestedId;
                    // The whole load runs under the lock, so drawing and touches wait until the
                    // board is ready.
                    synchronized (GameActivity.lock) {
                        // A screen destroyed before the load began gets no game.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        Context applicationContext = GameActivity.this.getApplicationContext();
                        SharedPreferences settingsPreferences = AppUtils.getSettingsPreferences(applicationContext);
                        SharedPreferences.Editor edit = settingsPreferences.edit();
                        // 0 means no type preference, so entries of both types can be picked.
                        int lastType = settingsPreferences.getInt("nonogram_last_type", 0);
                        if (puzzleId == 0) {
                            puzzleId = settingsPreferences.getInt("nonogram_last_id", 0);
                        }
                        // The previous game is dropped and the view redrawn, so it shows plain
                        // grey until the new board is ready; postInvalidate is used because this
                        // is not the UI thread.
                        GameActivity.this.currentId = 0;
                        if (GameActivity.this.game != null) {
                            GameActivity.this.game.recycle();
                            GameActivity.this.game = null;
                            if (GameActivity.gameView != null) {
                                GameActivity.gameView.postInvalidate();
                            }
                        }
                        boolean failed = true;
                        // The second pass drops the requested id and takes the first unsolved or started puzzle
                        for (int pass = 1; pass <= 2; pass++) {
                            if (pass == 2) {
                                puzzleId = 0;
                            }
                            // Type 1 reads list1.json with the black-and-white purchase count.
                            // Type 2 reads list2.json with the colour purchase count.
                            for (int type = 1; type <= 2; type++) {
                                // Package numbers from 1 to purchasedCount are allowed. With 0
                                // purchased the limit is 150: package 150 passes (149 < 150) and
                                // package 151 is skipped.
                                int purchasedCount = AppUtils.getSettingsPreferences(GameActivity.this).getInt(type == 2 ? "color_purchased" : "blackwhite_purchased", 0) + 150;
                                String listJson = AppUtils.readAssetText(applicationContext, "list" + type + ".json");
                                try {
                                    JSONArray list = new JSONArray(listJson);
                                    for (int index = 0; index < list.length(); index++) {
                                        JSONObject entry = list.getJSONObject(index);
                                        if (entry.getInt("package") - 1 >= purchasedCount) {
                                            continue;
                                        }
                                        int id = entry.getInt("id");
                                        if (puzzleId == 0 && !settingsPreferences.getBoolean("nonogram_" + id + "_solved", false) && (lastType == 0 || lastType == type)) {
                                            puzzleId = id;
                                        }
                                        // Fallback for a solved entry that still has saved
                                        // progress under its own key.
                                        if (puzzleId == 0 && settingsPreferences.contains("nonogram_" + id) && (lastType == 0 || lastType == type)) {
                                            puzzleId = id;
                                        }
                                        if (id != puzzleId) {
                                            continue;
                                        }
                                        // A game object is built only for the entry that matched.
                                        GameActivity.this.game = new GameScreen(handler);
                                        GameActivity.this.game.init();
                                        edit.putInt("nonogram_last_type", type);
                                        // Single-entry cache of the last loaded puzzle's data,
                                        // keyed by its id. It spares reading the whole data file
                                        // when the same puzzle is opened again.
                                        int cachedId = settingsPreferences.getInt("cache_last_id", 0);
                                        JSONObject puzzleData = null;
                                        if (cachedId == id) {
                                            try {
                                                String string = settingsPreferences.getString("cache_last_value", "");
                                                if (!string.equals("")) {
                                                    puzzleData = new JSONObject(string);
                                                }
                                            } catch (Exception cacheError) {
                                                // A cached value that fails to parse forces a fresh
                                                // read from the asset.
                                                cachedId = 0;
                                            }
                                        }
                                        if (puzzleData == null || cachedId == 0) {
                                            // The data file is indexed by the same position as the
                                            // list entry, so both files must list puzzles in the
                                            // same order.
                                            puzzleData = new JSONArray(AppUtils.readAssetText(applicationContext, "data" + type + ".json")).getJSONObject(index);
                                            edit.putInt("cache_last_id", id);
                                            edit.putString("cache_last_value", puzzleData.toString());
                                        }
                                        GameActivity.this.currentId = entry.getInt("id");
                                        GameActivity.this.game.setPuzzle(entry.getInt("id"), entry.getInt("width"), entry.getInt("height"), entry.getInt("color_count"), puzzleData.getString("data"), puzzleData.getString("color_data"));
                                        // The title is read from the field for the current
                                        // language code, such as name_en for "en".
                                        GameView.this.title = entry.getString("name_" + AppUtils.getLanguageCode());
                                        GameView.this.author = puzzleData.getString("author");
                                        if (GameView.this.author.length() > 0) {
                                            GameView.this.author = GameView.this.getResources().getString(R.string.nonogram_author_prefix) + " " + GameView.this.author;
                                        }
                                        failed = false;
                                        break;
                                    }
                                } catch (Exception e) {
                                    k2.e_2.a().c(e);
                                    failed = true;
                                }
                                // Success ends both the type loop and the pass loop.
                                if (!failed) {
                                    break;
                                }
                            }
                            if (!failed) {
                                break;
                            }
                        }
                        // No entry matched in either pass. Opening the list at its cart button
                        // with CLEAR_TOP, then finishing, leaves the user on the list screen.
                        if (failed) {
                            Intent intent = new Intent(GameActivity.this, ListActivity.class);
                            intent.putExtra("typeiscolor", lastType == 2);
                            intent.putExtra("scrolltocartbutton", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            GameActivity.this.startActivity(intent);
                            GameActivity.this.finish();
                            return;
                        }
                        edit.putInt("nonogram_last_id", puzzleId);
                        // Writes the last id, last type and cache entries together, in one
                        // asynchronous apply.
                        edit.apply();
                        // A serialized board from saved state is restored as is. A fresh open
                        // either asks before clearing or clears at once, depending on the
                        // confirmClear setting.
                        if (serialize != null && serialize.length() > 0) {
                            GameActivity.this.game.loadSerialized(serialize);
                        } else {
                            GameScreen gameScreen = GameActivity.this.game;
                            if (GameScreen.Settings.confirmClear) {
                                gameScreen.showConfirmDialog(new ClearConfirmListener(gameScreen), new ClearCancelListener(gameScreen), R.string.lang_ask_confirm_clear_and_load_crossvord);
                            } else {
                                gameScreen.clearBoard(true);
                            }
                        }
                        GameActivity.this.game.setDelay(100);
                        GameActivity.this.game.setActive(true);
                        // Static flag shared with GameScreen, set before the layout and refresh
                        // that follow.
                        GameScreen.Flags.needsRedraw = true;
                        GameActivity.this.game.layoutBoard();
                        GameActivity.this.game.refreshHints();
                        GameActivity.this.game.refresh();
                        if (GameActivity.gameView != null) {
                            GameActivity.gameView.postInvalidate();
                        }
                    }
                }
            });
            GameActivity.this.loadThread.start();
        }

        @Override
        public final void onDraw(Canvas canvas) {
            if (GameActivity.this.game != null) {
                synchronized (GameActivity.lock) {
                    // Runs under the lock so the bitmap is not read while the loader or a touch is
                    // changing it.
                    GameActivity.this.game.refresh();
                    GameScreen.BoardBuffer boardBuffer = GameActivity.this.game.buffer;
                    canvas.drawBitmap(boardBuffer.bitmap, 0.0f, 0.0f, boardBuffer.paint);
                }
            } else {
                // Placeholder while no game exists, for example during loading.
                canvas.drawColor(Color.LTGRAY);
            }
        }

        public class TouchListener implements View.OnTouchListener {
            TouchListener() {
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (GameActivity.this.game == null) {
                    // Events are consumed even with no game, so no gesture reaches other handlers
                    // mid-load.
                    return true;
                }
                int pointerCount = motionEvent.getPointerCount();
                float x = motionEvent.getX(0);
                float y = motionEvent.getY(0);
                double distance = 0.0d;
                // With two or more pointers use their midpoint and spread
                if (pointerCount >= 2) {
                    // Only the first two pointers count. For pointers (100, 200) and (300, 200), x
                    // and y become 200 and 200 and distance becomes 200.
                    x = (motionEvent.getX(1) + x) / 2.0f;
                    y = (motionEvent.getY(1) + y) / 2.0f;
                    distance = Math.sqrt(Math.pow(motionEvent.getX(0) - motionEvent.getX(1), 2.0d) + Math.pow(motionEvent.getY(0) - motionEvent.getY(1), 2.0d));
                }
                // The cast truncates toward zero, so 199.7 becomes 199.
                int touchX = (int) x;
                int touchY = (int) y;
                int actionMasked = motionEvent.getActionMasked();
                synchronized (GameActivity.lock) {
                    // Down and pointer down press, move drags, and up and pointer up release;
                    // all other actions are ignored.
                    if (actionMasked != MotionEvent.ACTION_DOWN) {
                        if (actionMasked != MotionEvent.ACTION_UP) {
                            if (actionMasked == MotionEvent.ACTION_MOVE) {
                                GameActivity.this.game.dragTo(touchX, touchY, pointerCount, distance);
                            } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                                GameActivity.this.game.pressDown(touchX, touchY, pointerCount, distance);
                            } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                                // The count still includes the lifting pointer, so the argument is
                                // the number left down: 2 pointers give 1, and a final ACTION_UP
                                // with 1 gives 0.
                                GameActivity.this.game.releaseAt(pointerCount - 1);
                            }
                        } else {
                            GameActivity.this.game.releaseAt(pointerCount - 1);
                        }
                    } else {
                        GameActivity.this.game.pressDown(touchX, touchY, pointerCount, distance);
                    }
                }
                return true;
            }
        }
    }
}
