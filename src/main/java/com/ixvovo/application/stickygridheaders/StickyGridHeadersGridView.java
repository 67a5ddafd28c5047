/*
 * Shows grouped items in a grid with a header above each group. When the adapter implements
 * StickyGridHeadersSimpleAdapter, it is wrapped in HeadersAdapter, which builds a cell list in
 * which each header starts a row and is followed by fillers to the row's end. The list depends on
 * mNumColumns, so setNumColumns and any data change of the wrapped adapter rebuild it. Clicks are
 * mapped from cells back to wrapped positions.
 */
package com.ixvovo.application.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that puts a header row across all columns before each group of a
 * StickyGridHeadersSimpleAdapter. Item clicks report the position in the wrapped adapter.
 */
public class StickyGridHeadersGridView extends GridView {
	/**
	 * Headers are stored as -2 - position, at most -2, so they never clash with this value.
	 */
	private static final int FILLER = -1;
	private int mNumColumns;
	private HeadersAdapter mHeadersAdapter;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		mNumColumns = numColumns;
		if (mHeadersAdapter != null) {
			mHeadersAdapter.build();
			mHeadersAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Other adapters are given to the grid unwrapped, and clicks then pass through unchanged.
		mHeadersAdapter = adapter instanceof StickyGridHeadersSimpleAdapter ? new HeadersAdapter(adapter) : null;
		super.setAdapter(mHeadersAdapter != null ? mHeadersAdapter : adapter);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mHeadersAdapter != null) {
			// Converts the grid cell to the wrapped position; header and filler cells are negative
			// and give no click.
			position = mHeadersAdapter.mCells.get(position);
			if (position < 0) {
				return false;
			}
		}
		return super.performItemClick(view, position, id);
	}

	/**
	 * One cell per grid position: an item's position (>= 0), FILLER, or a header as -2 - the
	 * position of its group's first item.
	 */
	class HeadersAdapter extends BaseAdapter {
		final ListAdapter mAdapter;
		final List<Integer> mCells = new ArrayList<Integer>();

		HeadersAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			build();
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					build();
					notifyDataSetChanged();
				}
			});
		}

		void build() {
			mCells.clear();
			// Values below 1, such as 0 before setNumColumns is called, count as one column.
			int columns = Math.max(1, mNumColumns);
			StickyGridHeadersSimpleAdapter headers = (StickyGridHeadersSimpleAdapter) mAdapter;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Example with 3 columns, items 0 and 1 in one group and item 2 in another: the
				// cells become [-2,F,F,0,1,F,-4,F,F,2], F being FILLER.
				if (i == 0 || headers.getHeaderId(i) != headers.getHeaderId(i - 1)) {
					while (mCells.size() % columns != 0) mCells.add(FILLER);
					// The header cell encodes its group's first item, decoded in getView as -2 -
					// cell.
					mCells.add(-2 - i);
					while (mCells.size() % columns != 0) mCells.add(FILLER);
				}
				mCells.add(i);
			}
		}

		@Override
		public int getCount() {
			return mCells.size();
		}

		@Override
		public Object getItem(int position) {
			int cell = mCells.get(position);
			return cell >= 0 ? mAdapter.getItem(cell) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only item cells can be clicked or selected.
			return mCells.get(position) >= 0;
		}

		@Override
		public int getViewTypeCount() {
			// Two extra types, one for fillers and one for headers.
			return mAdapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int cell = mCells.get(position);
			if (cell >= 0) {
				return mAdapter.getItemViewType(cell);
			}
			// Filler gets the type equal to the wrapped adapter's count and header count + 1, both
			// above the wrapped adapter's range from 0 to count - 1.
			return mAdapter.getViewTypeCount() + (cell == FILLER ? 0 : 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cell = mCells.get(position);
			if (cell >= 0) {
				return mAdapter.getView(cell, convertView, parent);
			} else if (cell == FILLER) {
				View filler = convertView != null ? convertView : new FillerView(getContext());
				// measured anew: a recycled filler may come from a row of another height
				filler.forceLayout();
				return filler;
			}
			// The recycled view can only be a HeaderView here, since headers have a view type of
			// their own.
			HeaderView header = convertView != null ? (HeaderView) convertView : new HeaderView(getContext());
			// The old child is offered to the wrapped adapter for reuse; the header is repopulated
			// only when it returns a different view.
			View child = ((StickyGridHeadersSimpleAdapter) mAdapter).getHeaderView(-2 - cell, header.getChildAt(0), header);
			if (child != header.getChildAt(0)) {
				header.removeAllViews();
				header.addView(child);
			}
			return header;
		}
	}

	/** Measured as wide as the grid, so it covers the filler cells of its row. */
	class HeaderView extends FrameLayout {
		HeaderView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The grid's inner width, clamped at 0 before the grid is laid out.
			int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft() - StickyGridHeadersGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** An empty cell as high as the cell before it in its row, so the rows below start under that row. */
	static class FillerView extends View {
		FillerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup grid = (ViewGroup) getParent();
			int index = grid == null ? -1 : grid.indexOfChild(this);
			// Takes the height of the previous child, a header or an item in the same row; with no
			// parent or at index 0 the height is 0.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), index > 0 ? grid.getChildAt(index - 1).getMeasuredHeight() : 0);
		}
	}
}
