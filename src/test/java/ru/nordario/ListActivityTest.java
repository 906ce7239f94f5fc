/*
 * Robolectric tests of the puzzle list. Each screen is opened with typeiscolor choosing the
 * black-and-white or the colour set, polled until its background load ends, and read back as one
 * label and background resource per item. The static ListActivity.listLoaded flag is shared with
 * the game, which clears it when progress changes, so a list resumed after play reloads and shows
 * the new state.
 */
package ru.nordario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.support.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
	static ActivityController<ListActivity> open(boolean colored) throws InterruptedException {
		// typeiscolor set to true picks the colour set.
		Intent intent = new Intent().putExtra("typeiscolor", colored);
		ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
		waitLoaded(controller.get());
		return controller;
	}

	static void waitLoaded(ListActivity activity) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about 5 seconds in all. The main looper is
		// idled each round so the load can post its results. Polling stops once the list is marked
		// loaded and no load task remains.
		for (int i = 0; i < 500 && !(ListActivity.listLoaded && activity.loadTask == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ListActivity.listLoaded);
	}

	/** The shown puzzles, each as label|background|text colour. */
	static List<String> items(ListActivity activity) {
		List<String> items = new ArrayList<>();
		ViewGroup rows = activity.findViewById(R.id.mainLinearLayout);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				ViewGroup item = (ViewGroup) row.getChildAt(i);
				TextView label = (TextView) item.getChildAt(1);
				// The item's first child carries the state drawable, whose resource entry name
				// ends in solved, saved or nothing. The second child is the label.
				int background = shadowOf(item.getChildAt(0).getBackground()).getCreatedFromResId();
				// Each entry has the form label|resource entry name, for example
				// "Heart|rlistitembuttonsolved".
				items.add(label.getText() + "|" + activity.getResources().getResourceEntryName(background));
			}
		}
		return items;
	}

	@Test
	public void listsShowLabelsStatesAndTheCartAndOpenTheGame() throws Exception {
		// MainActivity is set up only to get a context for the settings preferences.
		SharedPreferences prefs = AppUtils.getSettingsPreferences(Robolectric.setupActivity(MainActivity.class));
		// Puzzle 1 is solved and puzzle 2 has stored progress. The solved puzzle shows its title;
		// the others show their size.
		prefs.edit().putBoolean("nonogram_1_solved", true).putString("nonogram_2", "saved").commit();
		ActivityController<ListActivity> bwController = open(false);
		ListActivity bw = bwController.get();
		assertEquals(List.of("Heart|rlistitembuttonsolved", "7x7|rlistitembuttonsaved", "8x8|rlistitembutton"), items(bw));
		Button cart = bw.findViewById(R.id.buttonCart);
		assertEquals(View.VISIBLE, cart.getVisibility());
		assertEquals(1, bw.purchaseManager.purchaseCount);
		assertEquals(bw.getString(R.string.billing_button_cart_default_caption), cart.getText().toString());

		ViewGroup firstRow = (ViewGroup) ((ViewGroup) bw.findViewById(R.id.mainLinearLayout)).getChildAt(0);
		// The third item of the first row is the third puzzle, opened with id 3.
		firstRow.getChildAt(2).performClick();
		Intent game = shadowOf(bw).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(3, game.getIntExtra("id", 0));
		// Progress made in the game shows when the list comes back
		bwController.pause();
		ActivityController<GameActivity> played = Robolectric.buildActivity(GameActivity.class, game).setup();
		GameActivityTest.loaded(played.get());
		GameActivityTest.tap(played.get(), 0, 0);
		played.pause().stop().destroy();
		bwController.resume();
		waitLoaded(bw);
		assertEquals("8x8|rlistitembuttonsaved", items(bw).get(2));

		ListActivity colour = open(true).get();
		assertEquals(List.of("5x5, 3|rlistitembutton", "7x7, 2|rlistitembutton", "8x8, 2|rlistitembutton"), items(colour));
		assertEquals(colour.getString(R.string.menu_colored_title), colour.getTitle().toString());
	}

	@Test
	public void menuHidesSolvedShowsTitlesKeepsThemAndAsksForTheAccountBeforeSync() throws Exception {
		ActivityController<ListActivity> controller = open(false);
		ListActivity list = controller.get();
		// Puzzle 2 is marked solved after the list has loaded, so only the reload that the menu
		// triggers can hide it.
		AppUtils.getSettingsPreferences(list).edit().putBoolean("nonogram_2_solved", true).commit();
		Menu menu = shadowOf(list).getOptionsMenu();
		menu.performIdentifierAction(R.id.action_hidesolved, 0);
		waitLoaded(list);
		assertEquals(List.of("5x5|rlistitembutton", "8x8|rlistitembutton"), items(list));
		// Show titles puts puzzle titles in place of sizes, and hide solved stays on.
		menu.performIdentifierAction(R.id.action_showtitles, 0);
		waitLoaded(list);
		assertEquals(List.of("Heart|rlistitembutton", "Smile|rlistitembutton"), items(list));
		assertTrue(menu.findItem(R.id.action_hidesolved).isChecked());

		// With no stored login, synchronize opens the account screen instead of syncing.
		menu.performIdentifierAction(R.id.action_synchronize, 0);
		assertEquals(SettingsAuthActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Pausing stores both menu choices, and a list opened afterwards starts with solved
		// puzzles hidden.
		controller.pause();
		SharedPreferences prefs = AppUtils.getSettingsPreferences(list);
		assertTrue(prefs.getBoolean("list_hide_solved", false) && prefs.getBoolean("list_show_titles", false));
		assertTrue(open(false).get().hideSolved);
	}
}
