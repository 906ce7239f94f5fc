/*
 * Holds one puzzle's state and draws it into an off-screen bitmap. setPuzzle decodes the picture
 * and the palette, and refreshHints derives the row and column clues. refresh repaints the title,
 * clues, cells, grid, palette and the Clear and Check buttons whenever Flags.needsRedraw is set.
 * Touch input arrives through pressDown, dragTo and releaseAt, which fill, cross or empty cells,
 * pick colours, pinch-zoom and pan, or open dialogs whose listeners call back into clearBoard and
 * the handle methods. Progress is saved to the settings preferences as a serialized string, and a
 * finished board is recorded as solved.
 */
package ru.nordario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import app.support.AcceptCancelListener;
import app.support.AcceptClickListener;
import app.support.AppUtils;
import app.support.ApproveCancelListener;
import app.support.ApproveClickListener;
import app.support.ConfirmCancelListener;
import app.support.ConfirmClickListener;

import java.util.Arrays;

/**
 * The game of one puzzle: its board, clues, palette and the Clear and Check controls, drawn into
 * buffer. Callers hold GameActivity.lock. The puzzle data holds one character a cell, row by row:
 * '0' empty, '1'..'9' the index into the colours of color_data ("#RRGGBB,#RRGGBB").
 */
public class GameScreen {
	/**
	 * Static so that the settings screen can change confirmClear without holding a GameScreen.
	 */
	public static class Settings {
		/** The format tag serialize writes first. */
		public static int serializeMode = 1;
		/** Ask before a fresh start empties the board; follows the "confirm_clear" switch. */
		public static boolean confirmClear = true;
	}

	/**
	 * Shared by every instance; many paths set needsRedraw, and only refresh clears it.
	 */
	public static class Flags {
		/** Set when the buffer must be drawn again. */
		public static boolean needsRedraw = true;
	}

	/**
	 * bitmap stays null until layoutBoard runs and again after recycle.
	 */
	public static class BoardBuffer {
		public Bitmap bitmap = null;
		public Paint paint = new Paint();
	}

	/** A crossed cell; 0 is empty and 1..9 filled in that colour. */
	static final int CROSS = -1;

	public BoardBuffer buffer = new BoardBuffer();
	final Handler handler;
	GameActivity activity = null;
	Bitmap background = null;
	/**
	 * id keys the saved entries as "nonogram_" + id; selectedColor is 1-based, so colour k is
	 * colors[k - 1].
	 */
	int id = 0, width, height, selectedColor = 1, delay = 0;
	/**
	 * solution and cells run in parallel, row by row, with width * height entries; cells holds
	 * CROSS, 0 or 1..colors.length.
	 */
	int[] solution = null, cells = null, colors = null;
	/**
	 * Each entry is a runs() result: [0] holds the run lengths and [1] their colours.
	 */
	int[][][] rowClues, colClues;
	boolean active = false, solved = false;
	/** Seconds spent before startTime, and when the clock last started. */
	long baseSeconds = 0, startTime = 0, lastInvalidate = 0;
	/** Geometry of the last measure: the board's top left corner, the cell size and the board area. */
	float left, top, cell, areaTop, areaBottom, text;
	final RectF clearRect = new RectF(), checkRect = new RectF(), paletteRect = new RectF();
	/**
	 * dragTo keeps zoom between 1 and 4; the start fields are snapshots taken when a second finger
	 * lands.
	 */
	float zoom = 1, panX = 0, panY = 0, startZoom, startX, startY, startPanX, startPanY;
	/**
	 * Pointer distance when zooming began; while it is 0, dragTo does not zoom.
	 */
	double startDistance;
	/** Touch: 0 idle, 1 filling, 2 zooming, 3 waiting until every finger is up. */
	int gesture = 0, dragValue = 0;
	/** The cell the first finger's press changed, and what it held before. */
	int pressIndex = 0, pressValue = 0;

	public GameScreen(Handler handler) {
		this.handler = handler;
	}

	public void init() {
		// Requires GameActivity.gameView to be set, with a GameActivity as its context.
		activity = (GameActivity) GameActivity.gameView.getContext();
		SharedPreferences prefs = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE);
		Settings.confirmClear = prefs.getBoolean("confirm_clear", true);
		// The background is an asset path with a leading '/', or empty for none
		String path = prefs.getString("saf5d", "");
		// The leading '/' is optional here: "/bg.png" and "bg.png" both load the asset "bg.png".
		background = path.length() > 0 ? AppUtils.loadAssetBitmap(activity, path.startsWith("/") ? path.substring(1) : path) : null;
	}

	/**
	 * data needs at least width * height digit characters and colorData at least colorCount
	 * entries; the new cells array starts all empty, and the clock is not touched.
	 */
	public void setPuzzle(int id, int width, int height, int colorCount, String data, String colorData) {
		this.id = id;
		this.width = width;
		this.height = height;
		solution = new int[width * height];
		cells = new int[width * height];
		for (int i = 0; i < solution.length; i++) {
			// For example '3' becomes 3, which is drawn in colors[2].
			solution[i] = data.charAt(i) - '0';
		}
		String[] parts = colorData.split(",");
		colors = new int[colorCount];
		for (int i = 0; i < colorCount; i++) {
			// trim lets the entries be separated by ", " as well as by ",".
			colors[i] = Color.parseColor(parts[i].trim());
		}
		solved = false;
		// measure and refresh read the clues, so they must follow the new solution before the next
		// draw.
		refreshHints();
	}

	/** The runs of same-colour filled cells along one line of grid: {lengths, colours}. */
	static int[][] runs(int[] grid, int start, int step, int count) {
		// Both arrays are sized for the worst case of count runs and are cut down to n on return.
		int[] lengths = new int[count], runColors = new int[count];
		int n = 0;
		// previous starts at 0, so the first filled cell always opens a run, and a 0 or a change
		// of colour closes it: 1,1,0,2,2,2 gives lengths {2,3} with colours {1,2}, and 1,2 gives
		// {1,1} with {1,2}.
		for (int i = 0, previous = 0; i < count; i++) {
			int value = grid[start + i * step];
			if (value > 0 && value == previous) {
				lengths[n - 1]++;
			} else if (value > 0) {
				lengths[n] = 1;
				runColors[n++] = value;
			}
			previous = value;
		}
		return new int[][] {Arrays.copyOf(lengths, n), Arrays.copyOf(runColors, n)};
	}

	/** Solved when every filled cell matches the picture; crosses count as empty. */
	static boolean matches(int[] cells, int[] solution) {
		for (int i = 0; i < solution.length; i++) {
			// Math.max turns CROSS into 0, so a crossed cell passes wherever the picture is empty.
			if (Math.max(cells[i], 0) != solution[i]) {
				return false;
			}
		}
		return true;
	}

	public void refreshHints() {
		rowClues = new int[height][][];
		colClues = new int[width][][];
		for (int r = 0; r < height; r++) {
			// Row r starts at r * width and steps by 1; column c starts at c and steps by width.
			rowClues[r] = runs(solution, r * width, 1, width);
		}
		for (int c = 0; c < width; c++) {
			colClues[c] = runs(solution, c, width, height);
		}
		Flags.needsRedraw = true;
	}

	public String serialize(String timestamp, int mode) {
		StringBuilder board = new StringBuilder();
		for (int value : cells) {
			// For example a 2x2 board of 0, CROSS, 2, 1 becomes "0x21"; the result reads
			// "mode;timestamp;seconds;0x21".
			board.append(value == CROSS ? 'x' : (char) ('0' + value));
		}
		return mode + ";" + timestamp + ";" + seconds() + ";" + board;
	}

	/** Reads what serialize wrote: mode;timestamp;seconds;cells ('x' crossed). */
	public void loadSerialized(String serialized) {
		// Any failure, such as a missing field, a wrong length, a digit out of range or seconds
		// that do not parse, is caught and passed to k2.e_2.a().c, and neither cells nor the clock
		// changes.
		try {
			String[] parts = serialized.split(";");
			// The cells are decoded into a scratch array and copied only after every check has
			// passed.
			int[] board = new int[cells.length];
			if (parts[3].length() != board.length) {
				throw new IllegalArgumentException(serialized);
			}
			for (int i = 0; i < board.length; i++) {
				char ch = parts[3].charAt(i);
				board[i] = ch == 'x' ? CROSS : ch - '0';
				// The allowed range is CROSS..colors.length, so with 3 colours a '4' rejects the
				// whole string.
				if (board[i] < CROSS || board[i] > colors.length) {
					throw new IllegalArgumentException(serialized);
				}
			}
			baseSeconds = Long.parseLong(parts[2]);
			// startTime is reset so that seconds() counts only from the saved total onward.
			startTime = SystemClock.elapsedRealtime();
			System.arraycopy(board, 0, cells, 0, board.length);
		} catch (Exception e) {
			k2.e_2.a().c(e);
		}
		// Runs even after a failure, so a redraw is still requested.
		changed();
	}

	public void save() {
		// Nothing is stored once the puzzle is solved, because checkSolved has already removed the
		// saved entries.
		if (cells == null || solved) {
			return;
		}
		boolean empty = true;
		for (int value : cells) {
			empty &= value == 0;
		}
		// An untouched board leaves no entry; a board holding only crosses is not empty and is
		// saved.
		if (empty) {
			return;
		}
		String serialized = serialize(String.valueOf(System.currentTimeMillis() / 1000), Settings.serializeMode);
		// The same string goes under two keys, and checkSolved and handleConfirm remove both
		// together.
		AppUtils.getSettingsPreferences(activity).edit().putString("nonogram_" + id, serialized).putString("forsite_nonogram_" + id, serialized).apply();
		ListActivity.listLoaded = false;
	}

	public void clearBoard(boolean restore) {
		// The board and clock are zeroed first, so a missing or bad saved entry leaves an empty
		// board at zero seconds.
		Arrays.fill(cells, 0);
		baseSeconds = 0;
		startTime = SystemClock.elapsedRealtime();
		String saved = restore ? AppUtils.getSettingsPreferences(activity).getString("nonogram_" + id, "") : "";
		if (saved.length() > 0) {
			loadSerialized(saved);
		}
		changed();
	}

	public void recycle() {
		// Stops the clock first, so baseSeconds keeps the elapsed time; a later refresh builds a
		// new bitmap because this one becomes null.
		setActive(false);
		if (buffer.bitmap != null) {
			buffer.bitmap.recycle();
			buffer.bitmap = null;
		}
		if (background != null) {
			background.recycle();
			background = null;
		}
	}

	public void showConfirmDialog(final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener, final int messageId) {
		// Built inside a Runnable posted to handler instead of on the caller's thread;
		// setCancelable(false) means the dialog closes only through one of its two buttons.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// When the activity is finishing, no dialog is shown and neither listener ever
				// runs.
				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setMessage(messageId).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, cancelListener).setCancelable(false).show();
				}
			}
		});
	}

	/** The minimum time between redraws while a finger moves, in milliseconds. */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	/** Starts or stops the clock and the input on the board. */
	public void setActive(boolean on) {
		// Only a real change acts, so a repeated setActive(true) does not restart the clock.
		if (on != active) {
			if (on) {
				startTime = SystemClock.elapsedRealtime();
			} else {
				// seconds() still sees active as true here, so the running span goes into
				// baseSeconds before active is set to false.
				baseSeconds = seconds();
			}
			active = on;
		}
	}

	private long seconds() {
		// Whole seconds: with baseSeconds 30 and the clock started 4500 ms ago, the result is 34.
		return baseSeconds + (active ? (SystemClock.elapsedRealtime() - startTime) / 1000 : 0);
	}

	/** Sizes the buffer to the view, or to the screen before the view is laid out. */
	public void layoutBoard() {
		View view = GameActivity.gameView;
		int w = view == null ? 0 : view.getWidth(), h = view == null ? 0 : view.getHeight();
		if (w <= 0 || h <= 0) {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			w = metrics.widthPixels;
			h = metrics.heightPixels;
		}
		if (buffer.bitmap != null) {
			// The old bitmap is recycled before it is replaced, so its memory is freed at once.
			buffer.bitmap.recycle();
		}
		buffer.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Flags.needsRedraw = true;
	}

	private void ensureLayout() {
		View view = GameActivity.gameView;
		// Rebuilds when there is no bitmap, or when the view has a real size that differs from the
		// bitmap; a view not yet laid out keeps the screen-sized bitmap.
		if (buffer.bitmap == null || view != null && view.getWidth() > 0 && view.getHeight() > 0 && (view.getWidth() != buffer.bitmap.getWidth() || view.getHeight() != buffer.bitmap.getHeight())) {
			layoutBoard();
		}
	}

	/** Places the title, the board with its clues, the palette and the controls in the buffer. */
	private void measure() {
		int w = buffer.bitmap.getWidth(), h = buffer.bitmap.getHeight();
		// On a 1080x1920 buffer, text is about 49.1, bar about 122.7, areaTop about 157.1 and
		// areaBottom about 1674.5 with a palette.
		text = Math.max(12, Math.min(w, h) / 22f);
		float bar = text * 2.5f;
		areaTop = text * 3.2f;
		// With only one colour there is no palette row; the board area reaches down to the
		// buttons, and paletteRect has zero height.
		areaBottom = h - bar * (colors.length > 1 ? 2 : 1);
		paletteRect.set(0, areaBottom, w, h - bar);
		clearRect.set(0, h - bar, w / 2f, h);
		checkRect.set(w / 2f, h - bar, w, h);
		// The depth is at least 1, so a line without clues still reserves a clue cell.
		int depthX = 1, depthY = 1;
		for (int[][] clue : rowClues) {
			depthX = Math.max(depthX, clue[0].length);
		}
		for (int[][] clue : colClues) {
			depthY = Math.max(depthY, clue[0].length);
		}
		int columns = width + depthX, rows = height + depthY;
		// For a 10x10 puzzle with clue depth 3 on the 1080x1920 buffer, the two candidates are
		// 1080 * 0.96 / 13 ≈ 79.8 and 1517.4 / 13 ≈ 116.7, so cell is 79.8 times zoom.
		cell = Math.min(w * 0.96f / columns, (areaBottom - areaTop) / rows) * zoom;
		// Centres the whole block of clues plus board, adds the pan, then moves past the clue
		// cells that lie to the left and above.
		left = (w - columns * cell) / 2 + panX + depthX * cell;
		top = areaTop + (areaBottom - areaTop - rows * cell) / 2 + panY + depthY * cell;
	}

	public void refresh() {
		ensureLayout();
		if (!Flags.needsRedraw) {
			return;
		}
		// The flag is cleared before drawing, so a change made while drawing sets it again.
		Flags.needsRedraw = false;
		int w = buffer.bitmap.getWidth(), h = buffer.bitmap.getHeight();
		Canvas canvas = new Canvas(buffer.bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawColor(0xFFF2F2F2);
		if (background != null) {
			canvas.drawBitmap(background, null, new Rect(0, 0, w, h), paint);
		}
		if (cells == null) {
			// With no puzzle loaded, only the background is painted.
			return;
		}
		measure();
		paint.setTextAlign(Paint.Align.CENTER);
		GameActivity.GameView view = GameActivity.gameView;
		if (view != null) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(text);
			canvas.drawText(view.title, w / 2f, text * 1.3f, paint);
			paint.setTextSize(text * 0.8f);
			canvas.drawText(view.author, w / 2f, text * 2.5f, paint);
		}
		canvas.save();
		// The clip keeps a zoomed or panned board and its clues off the title, the palette and the
		// buttons.
		canvas.clipRect(0, areaTop, w, areaBottom);
		paint.setTextSize(cell * 0.6f);
		for (int r = 0; r < height; r++) {
			// Row clues step left by one cell and column clues step up.
			drawClue(canvas, paint, rowClues[r], left, top + r * cell, -cell, 0);
		}
		for (int c = 0; c < width; c++) {
			drawClue(canvas, paint, colClues[c], left + c * cell, top, 0, -cell);
		}
		for (int i = 0; i < cells.length; i++) {
			float x = left + (i % width) * cell, y = top + (i / width) * cell;
			// Empty and crossed cells are white; a filled cell uses colors[value - 1].
			paint.setColor(cells[i] > 0 ? colors[cells[i] - 1] : Color.WHITE);
			canvas.drawRect(x, y, x + cell, y + cell, paint);
			if (cells[i] == CROSS) {
				paint.setColor(Color.GRAY);
				canvas.drawLine(x + cell / 4, y + cell / 4, x + cell * 3 / 4, y + cell * 3 / 4, paint);
				canvas.drawLine(x + cell * 3 / 4, y + cell / 4, x + cell / 4, y + cell * 3 / 4, paint);
			}
		}
		// Grid lines, thicker every fifth
		paint.setColor(Color.GRAY);
		for (int c = 0; c <= width; c++) {
			paint.setStrokeWidth(c % 5 == 0 ? 3 : 1);
			canvas.drawLine(left + c * cell, top, left + c * cell, top + height * cell, paint);
		}
		for (int r = 0; r <= height; r++) {
			paint.setStrokeWidth(r % 5 == 0 ? 3 : 1);
			canvas.drawLine(left, top + r * cell, left + width * cell, top + r * cell, paint);
		}
		canvas.restore();
		if (colors.length > 1) {
			float swatch = paletteRect.width() / colors.length;
			for (int k = 0; k < colors.length; k++) {
				paint.setColor(colors[k]);
				canvas.drawRect(k * swatch + 6, paletteRect.top + 6, (k + 1) * swatch - 6, paletteRect.bottom - 6, paint);
			}
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			// Outlines the selected swatch, with a 3 px inset against the swatch's 6 px.
			canvas.drawRect((selectedColor - 1) * swatch + 3, paletteRect.top + 3, selectedColor * swatch - 3, paletteRect.bottom - 3, paint);
			// The style goes back to FILL because drawButton draws with the same paint.
			paint.setStyle(Paint.Style.FILL);
		}
		paint.setTextSize(text);
		drawButton(canvas, paint, clearRect, R.string.game_button_clear);
		drawButton(canvas, paint, checkRect, R.string.game_button_check);
	}

	/** Draws a line's clue outward from (x, y), the last run nearest the board. */
	private void drawClue(Canvas canvas, Paint paint, int[][] clue, float x, float y, float dx, float dy) {
		for (int k = clue[0].length - 1; k >= 0; k--) {
			// The step comes first, so the nearest clue sits one cell away from the board edge.
			x += dx;
			y += dy;
			int color = colors[clue[1][k] - 1];
			// Clue backgrounds are coloured only when the puzzle has more than one colour.
			if (colors.length > 1) {
				paint.setColor(color);
				canvas.drawRect(x + 1, y + 1, x + cell - 1, y + cell - 1, paint);
			}
			// A weighted brightness measure: yellow gives 225930 and gets black text, while blue
			// gives 29070 and gets white text.
			boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 150000;
			paint.setColor(colors.length == 1 || light ? Color.BLACK : Color.WHITE);
			canvas.drawText(String.valueOf(clue[0][k]), x + cell / 2, y + cell * 0.72f, paint);
		}
	}

	private void drawButton(Canvas canvas, Paint paint, RectF rect, int textId) {
		paint.setColor(0xFF607D8B);
		canvas.drawRoundRect(new RectF(rect.left + 6, rect.top + 6, rect.right - 6, rect.bottom - 6), 12, 12, paint);
		paint.setColor(Color.WHITE);
		// Adding text / 3 brings the baseline down so the label sits about centred.
		canvas.drawText(activity.getString(textId), rect.centerX(), rect.centerY() + text / 3, paint);
	}

	private int cellAt(float x, float y) {
		// floor makes a point left of or above the board give a negative index rather than 0: with
		// left 100 and cell 80, x 260 gives column 2 and x 90 gives -1.
		int c = (int) Math.floor((x - left) / cell), r = (int) Math.floor((y - top) / cell);
		// y must also lie inside the board area, so cells clipped out of view cannot be hit.
		return y >= areaTop && y < areaBottom && c >= 0 && c < width && r >= 0 && r < height ? r * width + c : -1;
	}

	private void changed() {
		Flags.needsRedraw = true;
		// dragTo measures its redraw delay from this time.
		lastInvalidate = SystemClock.uptimeMillis();
		if (GameActivity.gameView != null) {
			GameActivity.gameView.postInvalidate();
		}
	}

	private void setCell(int index) {
		// Only a real change requests a redraw, so dragging across the same cell again costs
		// nothing.
		if (cells[index] != dragValue) {
			cells[index] = dragValue;
			Flags.needsRedraw = true;
		}
	}

	/** One finger taps a control, a colour or a cell; a second finger starts zooming. */
	public void pressDown(int x, int y, int pointerCount, double distance) {
		if (cells == null) {
			return;
		}
		ensureLayout();
		// Geometry is measured fresh, because zoom or pan may have changed since the last draw and
		// the hit tests depend on it.
		measure();
		if (pointerCount >= 2) {
			if (gesture == 1) {
				// A second finger undoes the first press on pressIndex; cells already changed by
				// dragging stay as they are.
				cells[pressIndex] = pressValue;
				changed();
			}
			gesture = 2;
			startDistance = distance;
			startZoom = zoom;
			startX = x;
			startY = y;
			startPanX = panX;
			startPanY = panY;
			return;
		}
		gesture = 0;
		// A solved board ignores every single-finger tap, including Clear and Check.
		if (solved) {
			return;
		}
		if (clearRect.contains(x, y)) {
			showConfirmDialog(new ConfirmClickListener(this), new ConfirmCancelListener(this), R.string.game_ask_clear);
		} else if (checkRect.contains(x, y)) {
			showConfirmDialog(new ApproveClickListener(this), new ApproveCancelListener(this), R.string.game_ask_check);
		} else if (colors.length > 1 && paletteRect.contains(x, y)) {
			// With 3 colours across 1080 px, x 500 selects colour 2; min holds x at the right edge
			// to the last colour.
			selectedColor = Math.min(colors.length, 1 + (int) (x * colors.length / paletteRect.width()));
			changed();
		} else if (active && cellAt(x, y) >= 0) {
			// Empty fills, filled crosses, crossed empties; a drag repeats the same on every cell
			int index = cellAt(x, y);
			// For example an empty cell takes selectedColor, a filled cell becomes CROSS, and a
			// crossed cell becomes 0.
			dragValue = cells[index] == 0 ? selectedColor : cells[index] > 0 ? CROSS : 0;
			pressIndex = index;
			pressValue = cells[index];
			gesture = 1;
			setCell(index);
			changed();
		}
	}

	public void dragTo(int x, int y, int pointerCount, double distance) {
		// startDistance > 0 guards the division; gesture 3 matches no branch, so its moves are
		// ignored.
		if (gesture == 2 && pointerCount >= 2 && startDistance > 0) {
			// Zoom scales with the pinch: if the distance doubles from zoom 1, zoom becomes 2; pan
			// follows how far the point has moved since the gesture started.
			zoom = Math.max(1, Math.min(4, (float) (startZoom * distance / startDistance)));
			panX = startPanX + x - startX;
			panY = startPanY + y - startY;
			measure();
			Flags.needsRedraw = true;
		} else if (gesture == 1 && pointerCount == 1 && cellAt(x, y) >= 0) {
			setCell(cellAt(x, y));
		}
		// This limits repaints to one per delay ms; a skipped change keeps the flag set, and a
		// later move or the release paints it.
		if (Flags.needsRedraw && SystemClock.uptimeMillis() - lastInvalidate >= delay) {
			changed();
		}
	}

	public void releaseAt(int remainingPointers) {
		if (remainingPointers > 0) {
			// A zoom that ends with fingers still down becomes 3, so the remaining finger cannot
			// fill cells.
			gesture = gesture == 2 ? 3 : gesture;
			return;
		}
		gesture = 0;
		changed();
		// The board is checked only once every finger is up.
		checkSolved();
	}

	private void checkSolved() {
		if (solved || cells == null || !matches(cells, solution)) {
			return;
		}
		solved = true;
		// Stopping the clock first puts the final time into baseSeconds, which is the value stored
		// next.
		setActive(false);
		// Stores the solved flag and the time, and removes both saved-progress entries.
		AppUtils.getSettingsPreferences(activity).edit().putBoolean("nonogram_" + id + "_solved", true).putInt("forsite_nonogram_" + id + "_solved", (int) baseSeconds).remove("nonogram_" + id).remove("forsite_nonogram_" + id).apply();
		ListActivity.listLoaded = false;
		if (activity.soundPool != null) {
			activity.soundPool.load(activity, R.raw.solved, 1);
		}
		showConfirmDialog(new AcceptClickListener(this), new AcceptCancelListener(this), R.string.game_ask_next);
	}

	public void handleAccept(boolean accept) {
		if (accept && GameActivity.gameView != null) {
			// No puzzle has id -1, so the loader's second pass takes the next unsolved one
			GameActivity.gameView.loadPuzzle(-1, null);
		}
	}

	public void handleApprove(boolean approve) {
		if (approve) {
			// Filled cells of the wrong colour are emptied, for example a 1 where the picture has
			// 2; crosses and correct cells stay.
			for (int i = 0; i < cells.length; i++) {
				cells[i] = cells[i] > 0 && cells[i] != solution[i] ? 0 : cells[i];
			}
			changed();
			// Removing wrong fills can complete the picture, so the board is checked again.
			checkSolved();
		}
	}

	public void handleConfirm(boolean confirm) {
		if (confirm) {
			// Empties the board and deletes the saved progress, but leaves the clock running.
			Arrays.fill(cells, 0);
			AppUtils.getSettingsPreferences(activity).edit().remove("nonogram_" + id).remove("forsite_nonogram_" + id).apply();
			changed();
		}
	}
}
