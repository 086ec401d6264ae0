/*
 * Touch events are hit-tested by cellAt and fed to addCell, which adds dots to the pattern list
 * and marks them in the drawn grid. The listener hears onPatternCleared on each press,
 * onPatternStart when the first dot is reached, onPatternCellAdded for each dot and
 * onPatternDetected on lift. onDraw paints only from pattern, drawn, displayMode and the last
 * finger position. A finished pattern stays on screen until clearPattern runs or the next press
 * starts.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势锁：手指连起3x3的点画出图案。图案为Cell的列表，Cell是共享实例，
 * 所以两个图案可以用List.equals比较。图案的文字形式为各点序号（行*3+列）连成的数字串，如"0125"。
 */
public class LockPatternView extends View {

	/** 一个点（行、列都是0-2），用Cell.of取共享的实例 */
	public static final class Cell {
		/**
		 * Builds all nine cells once. Cell does not override equals, so equality is identity.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * A row or column outside 0-2 throws ArrayIndexOutOfBoundsException.
		 */
		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** 显示方式：Correct正常，Animate同正常，Wrong以红色显示错误的图案 */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	/** 绘制过程的回调 */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_NORMAL = Color.rgb(0x99, 0x99, 0x99);
	private static final int COLOR_CORRECT = Color.rgb(0x33, 0x99, 0xff);
	private static final int COLOR_WRONG = Color.rgb(0xff, 0x33, 0x33);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Holds each dot at most once: a move adds only undrawn dots, and a middle dot is added only
	 * if undrawn, so the list never passes 9.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);

	/**
	 * Mirrors membership in pattern for quick lookups and for filling dots; clearPattern resets
	 * both together.
	 */
	private final boolean[][] drawn = new boolean[3][3];

	private OnPatternListener listener;

	private DisplayMode displayMode = DisplayMode.Correct;

	private boolean inputEnabled = true;

	/**
	 * Set while a finger is drawing after reaching a dot; onDraw then draws a line from the last
	 * dot to the finger.
	 */
	private boolean inProgress;

	private float fingerX;
	private float fingerY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	/** 清除图案，回到正常显示 */
	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawn[i][j] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	/** 数字串转图案，null或空串为空图案 */
	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();
		if (string == null) {
			return result;
		}
		for (int i = 0; i < string.length(); i++) {
			// Each character minus '0' is an index from 0 to 8: "0125" gives
			// (0,0),(0,1),(0,2),(1,2). Any other character makes Cell.of throw.
			int index = string.charAt(i) - '0';
			result.add(Cell.of(index / 3, index % 3));
		}
		return result;
	}

	/** 图案转数字串 */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Cell cell : pattern) {
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Squares the view on its smaller side, e.g. 1080x1400 becomes 1080x1080. When one side
		// measures 0, the larger side is used.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		if (size == 0) {
			size = Math.max(getMeasuredWidth(), getMeasuredHeight());
		}
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		// With left padding 30 and a cell width of 290, column 1 is centred at 30 + 290 * 1.5 =
		// 465.
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	/** 手指位置下的点（点的半径内），没有时为null */
	private Cell cellAt(float x, float y) {
		float w = cellWidth();
		float h = cellHeight();
		int column = (int) ((x - getPaddingLeft()) / w);
		int row = (int) ((y - getPaddingTop()) / h);
		// The padding checks are needed because the int cast truncates toward zero, so a small
		// negative offset would otherwise map to row or column 0.
		if (x < getPaddingLeft() || y < getPaddingTop() || column > 2 || row > 2) {
			return null;
		}
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		// The hit radius is 0.35 of the cell, slightly more than the 0.3 ring drawn in onDraw.
		// Touches between dots return null, so a finger can pass between them without picking any.
		float radius = Math.min(w, h) * 0.35f;
		return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			// 跨过中间的点时把它也连上
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// Both steps must be 0 or ±2, and not both 0. From (0,0) to (2,2) this adds (1,1)
			// first, and from (0,0) to (0,2) it adds (0,1). A step from (0,0) to (1,2) adds
			// nothing.
			if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
				int row = last.getRow() + dRow / 2;
				int column = last.getColumn() + dColumn / 2;
				if (!drawn[row][column]) {
					drawn[row][column] = true;
					pattern.add(Cell.of(row, column));
				}
			}
		}
		drawn[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (listener != null) {
			// Passes the view's own list, which later moves keep changing.
			listener.onPatternCellAdded(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled()) {
			// Returning false leaves the event unconsumed when input is off.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			// A press off any dot still clears the pattern; drawing can then begin on a later move
			// that reaches a dot.
			Cell first = cellAt(x, y);
			if (first != null) {
				inProgress = true;
				if (listener != null) {
					listener.onPatternStart();
				}
				addCell(first);
			}
			fingerX = x;
			fingerY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			Cell cell = cellAt(x, y);
			if (cell != null && !drawn[cell.getRow()][cell.getColumn()]) {
				if (!inProgress) {
					inProgress = true;
					if (listener != null) {
						listener.onPatternStart();
					}
				}
				addCell(cell);
			}
			fingerX = x;
			fingerY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A lift with no dots reports nothing. Otherwise the pattern stays shown so the caller
			// can switch to DisplayMode.Wrong.
			if (!pattern.isEmpty()) {
				inProgress = false;
				if (listener != null) {
					listener.onPatternDetected(pattern);
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lines are drawn before the rings so the dots sit on top of them.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
		int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		// 连线
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius / 4);
		paint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1);
			Cell b = pattern.get(i);
			canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()),
					centerY(b.getRow()), paint);
		}
		if (inProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), fingerX, fingerY, paint);
		}
		// 点：外圈，选中的点画实心
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(radius / 8);
				paint.setColor(drawn[i][j] ? color : COLOR_NORMAL);
				canvas.drawCircle(centerX(j), centerY(i), radius, paint);
				if (drawn[i][j]) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX(j), centerY(i), radius / 3, paint);
				}
			}
		}
	}
}
