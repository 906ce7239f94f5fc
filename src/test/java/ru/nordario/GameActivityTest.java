/*
 * Robolectric tests that drive GameActivity the way a player does. Touches go to its game view at
 * pixel positions worked out from the board geometry, dialog buttons are clicked, and the
 * lifecycle is stepped by hand. Each check reads the board back through serialize, where '0' is
 * empty, '1' and up are filled colours and 'x' is a cross. Saved state is read from the settings
 * preferences under nonogram_<id>, its forsite_ copy and nonogram_<id>_solved. Every open goes
 * through loaded, which lets the background load finish before any touch; otherwise taps could
 * land on a board that is not built yet.
 */
package ru.nordario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.support.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Row-by-row solution of puzzle 1 on its 5 by 5 board. The solving test taps each '1' and
	 * keeps index 22 (column 2, row 4) for last.
	 */
	static final String HEART = "0101011111111110111000100";

	/**
	 * Store for progress, solved flags and solving time. confirm_clear is kept in the default
	 * preferences instead and is written by confirmClear.
	 */
	static SharedPreferences settings() {
		return AppUtils.getSettingsPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * commit writes synchronously, so the activity built next reads the value during creation.
	 * With the switch off, opening a puzzle with saved progress shows no start dialog; the default
	 * is on, as confirmClearOnAsksAtTheStart relies on.
	 */
	static void confirmClear(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("confirm_clear", on).commit();
	}

	static ActivityController<GameActivity> open(int id, Bundle bundle) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		// Only a positive id goes into the intent. With 0 no extra is sent, and the activity then
		// reopens the last puzzle played, as Continue does.
		if (id > 0) {
			intent.putExtra("id", id);
		}
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent);
		// A non-null bundle is handed over as saved instance state, the path a rotation takes.
		controller = bundle == null ? controller.setup() : controller.setup(bundle);
		loaded(controller.get());
		return controller;
	}

	static void loaded(GameActivity activity) throws InterruptedException {
		// The first idle runs what creation posted. join then waits for the background load if
		// there is one, and the second idle runs what that thread posted back. Without the second
		// idle the board, title and background could still be unset.
		shadowOf(Looper.getMainLooper()).idle();
		if (activity.loadThread != null) {
			activity.loadThread.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The board as serialize writes it: one character a cell, 'x' crossed. */
	static String board(GameActivity activity) {
		// serialize yields ';'-separated fields with the board at index 3, the same layout as
		// stored progress such as "1;100;7;" followed by the cells. A 5 by 5 puzzle gives 25
		// characters.
		return activity.game.serialize("0", GameScreen.Settings.serializeMode).split(";")[3];
	}

	static void touch(GameActivity activity, int action, float x, float y) {
		// obtain takes down time, event time, action, x, y and meta state. The event goes back to
		// the pool once the view has handled it.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		activity.gameView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Touches the middle of cell (column, row), refreshed first so the geometry fits the view. */
	static void tapCell(GameActivity activity, int action, int column, int row) {
		GameScreen game = activity.game;
		// refresh brings left, top and cell up to date with the view size and zoom. For example,
		// left 10, top 20 and cell 100 put the middle of column 2, row 1 at (260, 170).
		game.refresh();
		touch(activity, action, game.left + (column + 0.5f) * game.cell, game.top + (row + 0.5f) * game.cell);
	}

	static void tap(GameActivity activity, int column, int row) {
		tapCell(activity, MotionEvent.ACTION_DOWN, column, row);
		tapCell(activity, MotionEvent.ACTION_UP, column, row);
	}

	static void tapAt(GameActivity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		// Idling runs handlers posted by the tap, such as the dialog opened by the check or clear
		// button.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the latest dialog: true for the positive button. */
	static void answer(boolean positive) {
		// Fails at once if no dialog is showing. The idle after the click runs the button's
		// listener.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsSavesAndResumesAPuzzle() throws Exception {
		confirmClear(false);
		// A background path stored under saf5d is read when the game loads, so game.background
		// gets set.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("saf5d", "/i/backgrounds/199324321.jpg").commit();
		ActivityController<GameActivity> controller = open(1, null);
		GameActivity activity = controller.get();
		assertEquals(1, activity.currentId);
		assertTrue(activity.game.background != null);
		assertEquals("Heart", activity.gameView.title);
		assertEquals("Author: Puzzle team", activity.gameView.author);
		// The off-screen buffer bitmap is sized to the view.
		assertEquals(activity.gameView.getWidth(), activity.game.buffer.bitmap.getWidth());
		assertEquals(activity.gameView.getHeight(), activity.game.buffer.bitmap.getHeight());

		// A tap fills, the next crosses, the next empties
		tap(activity, 0, 0);
		assertEquals('1', board(activity).charAt(0));
		tap(activity, 0, 0);
		assertEquals('x', board(activity).charAt(0));
		tap(activity, 0, 0);
		assertEquals('0', board(activity).charAt(0));
		// A drag fills a whole row
		tapCell(activity, MotionEvent.ACTION_DOWN, 0, 1);
		for (int column = 1; column < 5; column++) {
			tapCell(activity, MotionEvent.ACTION_MOVE, column, 1);
		}
		tapCell(activity, MotionEvent.ACTION_UP, 4, 1);
		// Only row 1 (cells 5 to 9) is filled. Cell 0 went back to empty after the fill, cross,
		// empty cycle.
		String played = "00000" + "11111" + "000000000000000";
		assertEquals(played, board(activity));

		// Taking the activity down saves progress. The stored value ends with the board, and the
		// forsite_ copy, which a site sync later sends up, is identical.
		controller.pause().stop().destroy();
		assertTrue(settings().getString("nonogram_1", "").endsWith(";" + played));
		assertEquals(settings().getString("nonogram_1", ""), settings().getString("forsite_nonogram_1", ""));
		// Continue (no id) reopens the last puzzle with its progress
		activity = open(0, null).get();
		assertEquals(1, activity.currentId);
		assertEquals(played, board(activity));
	}

	@Test
	public void colourPickZoomAndRotation() throws Exception {
		confirmClear(false);
		// Puzzle 101 has a 5 by 5 board, as the 25-character board checked below shows, and its
		// cells take colour values above 1.
		ActivityController<GameActivity> controller = open(101, null);
		GameActivity activity = controller.get();
		GameScreen game = activity.game;
		// x is 2.5/3 of the palette width, the middle of its last third when the palette starts at
		// the left edge; for example, width 300 gives 250. The idle in tapAt applies the pick
		// before any cell is tapped.
		tapAt(activity, game.paletteRect.width() * 2.5f / 3, game.paletteRect.centerY());
		tap(activity, 2, 1);
		tap(activity, 0, 0);
		// The third colour, picked on the palette, fills
		assertEquals("30000" + "00300", board(activity).substring(0, 10));

		// Two fingers spread apart zoom in; their midpoint pans
		float cell = game.cell, x = game.left + 4.5f * cell, y = game.top + 4.5f * cell;
		// The first finger goes down in the middle of cell (4, 4), the last cell, and at first
		// fills it like a single tap.
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		// Pointer ids 0 and 1 must differ so the view can tell the two fingers apart.
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = x;
		coords[0].y = y;
		coords[1].x = x + 40;
		coords[1].y = y;
		// Putting index 1 into the action bits says the second pointer is the one going down. The
		// 40-pixel gap between the fingers becomes the span the zoom is measured against.
		activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// The second finger turns the first one's fill into a zoom: that cell is put back
		assertEquals("30000" + "00300" + "0".repeat(15), board(activity));
		// The span grows from 40 to 80, so zoom = 80 / 40 = 2 and the cell size doubles. The
		// midpoint moves from x + 20 to x + 30, so panX = 10.
		coords[0].x = x - 10;
		coords[1].x = x + 70;
		activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(2f, game.zoom, 0.01f);
		assertEquals(2 * cell, game.cell, 0.01f);
		assertEquals(10f, game.panX, 0.01f);
		// The second finger lifts, then the first, which ends the gesture. The board at that
		// moment is what the rotation must bring back.
		activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		touch(activity, MotionEvent.ACTION_UP, x - 10, y);
		String played = board(activity);

		// Rotation: the bundle carries the id and the board
		Bundle bundle = new Bundle();
		// saveInstanceState fills the bundle between pause and stop, as on a real rotation.
		// Removing the stored progress afterwards means the board can only come from the bundle.
		controller.pause().saveInstanceState(bundle).stop().destroy();
		settings().edit().remove("nonogram_101").commit();
		// No id is in the intent, so 101 also has to come from the bundle.
		activity = open(0, bundle).get();
		assertEquals(101, activity.currentId);
		assertEquals(played, board(activity));
	}

	@Test
	public void solvingMarksSolvedPlaysAndOpensTheNext() throws Exception {
		confirmClear(false);
		GameActivity activity = open(1, null).get();
		// Two taps leave a cross at (4, 4), index 24, which HEART has empty.
		tap(activity, 4, 4);
		tap(activity, 4, 4);
		for (int i = 0; i < HEART.length(); i++) {
			// Each filled cell except index 22 is tapped, leaving the board one cell short of the
			// solution.
			if (HEART.charAt(i) == '1' && i != 22) {
				tap(activity, i % 5, i / 5);
			}
		}
		assertFalse(settings().getBoolean("nonogram_1_solved", false));
		// Advancing the looper clock by 42 seconds makes the recorded solving time 42.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
		// The last cell solves it; the cross left at (4, 4) counts as empty
		ListActivity.listLoaded = true;
		tap(activity, 2, 4);
		assertTrue(settings().getBoolean("nonogram_1_solved", false));
		assertFalse(ListActivity.listLoaded);
		assertEquals(42, settings().getInt("forsite_nonogram_1_solved", 0));
		// Once the puzzle is solved, the progress and its forsite_ copy are removed.
		assertFalse(settings().contains("nonogram_1") || settings().contains("forsite_nonogram_1"));
		// The shadow sound pool plays nothing until it is told the solved sound has loaded.
		shadowOf(activity.soundPool).notifyResourceLoaded(R.raw.solved, true);
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.solved));
		// Solved boards take no more taps; accepting the offer opens the next unsolved puzzle
		tap(activity, 0, 0);
		assertEquals('0', board(activity).charAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		answer(true);
		// The idle before the answer shows the dialog offering the next puzzle. After it is
		// accepted, loaded waits while puzzle 2 loads into this same activity.
		loaded(activity);
		assertEquals(2, activity.currentId);
		assertEquals("House", activity.gameView.title);
	}

	@Test
	public void clearAndCheckAsk() throws Exception {
		confirmClear(false);
		ActivityController<GameActivity> controller = open(1, null);
		GameActivity activity = controller.get();
		GameScreen game = activity.game;
		// Cells (0,0) and (1,0) end up filled and (2,0) ends as a cross, giving "11x00" in row 0
		// against HEART's "01010".
		tap(activity, 0, 0);
		tap(activity, 1, 0);
		tap(activity, 2, 0);
		tap(activity, 2, 0);
		// Accepting the check empties the wrong fill at (0, 0) and keeps the right fill and the
		// cross, giving "01x00".
		tapAt(activity, game.checkRect.centerX(), game.checkRect.centerY());
		answer(true);
		assertEquals("01x00", board(activity).substring(0, 5));
		tapAt(activity, game.clearRect.centerX(), game.clearRect.centerY());
		answer(false);
		assertEquals("01x00", board(activity).substring(0, 5));
		// Pausing saves the current board, so the clear below has stored progress to drop.
		controller.pause().resume();
		tapAt(activity, game.clearRect.centerX(), game.clearRect.centerY());
		answer(true);
		assertEquals("0".repeat(25), board(activity));
		// The cleared board is not brought back from the progress saved before
		assertFalse(settings().contains("nonogram_1") || settings().contains("forsite_nonogram_1"));
	}

	@Test
	public void confirmClearOnAsksAtTheStart() throws Exception {
		// Saved progress for puzzles 2 (7 by 7, 49 cells) and 3 (8 by 8, 64 cells) in the ';'
		// layout that board reads. confirm_clear is left at its default, which is on.
		settings().edit().putString("nonogram_2", "1;100;7;1111111" + "0".repeat(42)).putString("nonogram_3", "1;100;7;1" + "0".repeat(63)).commit();
		// Cancel keeps the saved progress
		GameActivity activity = open(2, null).get();
		// While the start dialog is up the board is still empty. Cancel then loads the saved
		// cells.
		assertEquals("0".repeat(49), board(activity));
		answer(false);
		assertEquals("1111111" + "0".repeat(42), board(activity));
		// OK starts from an empty board
		activity = open(3, null).get();
		answer(true);
		assertEquals("0".repeat(64), board(activity));
	}

	@Test
	public void nothingPlayableFallsBackToTheList() throws Exception {
		SharedPreferences.Editor edit = settings().edit();
		// Every puzzle is marked solved, so nothing is left to play and an id not in this list
		// cannot be opened.
		for (int id : new int[] {1, 2, 3, 101, 102, 103}) {
			edit.putBoolean("nonogram_" + id + "_solved", true);
		}
		edit.commit();
		GameActivity activity = open(9999, null).get();
		// The activity starts the list with scrolltocartbutton set and finishes itself.
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("scrolltocartbutton", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cluesAreRunsOfOneColourAndSolvedIgnoresCrosses() {
		// runs reads count cells from a start index with a step, returning run lengths in [0] and
		// their colours in [1]. For example, 1,1 | 0 | 2,2 | 1 | -1 | 0 | 1 gives lengths 2, 2, 1,
		// 1 and colours 1, 2, 1, 1: a change of colour starts a new run, and a cross (-1) ends one
		// just as an empty cell does.
		int[][] runs = GameScreen.runs(new int[] {1, 1, 0, 2, 2, 1, -1, 0, 1}, 0, 1, 9);
		assertEquals("[2, 2, 1, 1]", java.util.Arrays.toString(runs[0]));
		assertEquals("[1, 2, 1, 1]", java.util.Arrays.toString(runs[1]));
		// A column: every third cell from the second
		runs = GameScreen.runs(new int[] {0, 1, 0, 0, 1, 0, 0, 0, 0}, 1, 3, 3);
		assertEquals("[2]", java.util.Arrays.toString(runs[0]));
		// A cross alone makes no run, so the clue is empty.
		assertEquals(0, GameScreen.runs(new int[] {0, -1, 0}, 0, 1, 3)[0].length);
		int[] solution = {1, 0, 2};
		// matches treats a cross as empty, while a wrong colour, an extra fill or a missing fill
		// each make it fail.
		assertTrue(GameScreen.matches(new int[] {1, -1, 2}, solution));
		assertFalse(GameScreen.matches(new int[] {1, 0, 1}, solution));
		assertFalse(GameScreen.matches(new int[] {1, 2, 2}, solution));
		assertFalse(GameScreen.matches(new int[] {1, 0, 0}, solution));
	}
}
