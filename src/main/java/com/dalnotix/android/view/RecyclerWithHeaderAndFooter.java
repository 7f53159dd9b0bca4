/*
 * Provides a RecyclerView whose single GridLayoutManager shows either a grid or a one-column list,
 * plus an abstract adapter that places header rows before the data rows and a footer row after
 * them. setGrid picks the mode and installs a span lookup that, in grid mode, makes header and
 * footer rows span every column using the adapter's header and footer counts; onMeasure may then
 * raise the column count from the measured width. Adapter subclasses supply the data count, data
 * view holders, binding and fixed-header handling, while addFixedHeader and removeFixedHeader
 * register or drop an extra header view. setAdapter must come before any call that reads the
 * adapter.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.FooterMessageModel;
import app.library.LibraryHeaderActionListener;
import app.library.LibraryOptionsListener;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.LibraryViewModel;
import com.dalnotix.android.utils.ViewType;

import app.databinding.FilteredBooksFooterBinding;
import app.databinding.LibrarySettingsBinding;
import app.databinding.LibrarySettingsBinding2;

/**
 * Recycler view with header rows and a footer row. The recycler also
 * switches between grid and list layouts.
 */
public class RecyclerWithHeaderAndFooter extends RecyclerView {
	protected Context context;
	protected GridLayoutManager gridLayoutManager;
	/**
	 * Span width given to header and footer rows in grid mode, and the span count that onMeasure
	 * and setNumberOfColumns push to the layout manager.
	 */
	int numColumns;
	protected HeaderFooterAdapter adapter;
	/**
	 * Target column width in pixels that onMeasure divides into the measured width; while it is
	 * zero onMeasure skips the column computation entirely.
	 */
	private int columnWidth;
	protected boolean gridMode;
	/**
	 * Static, so one value is shared by every instance; each init reads it again from the same
	 * resource.
	 */
	private static int gridColumns;

	public RecyclerWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		gridColumns = (getResources().getInteger(R.integer.library_grid_columns));
		gridLayoutManager =
				new GridLayoutManager(this.context, getResources().getInteger(R.integer.library_grid_columns));
		setLayoutManager(gridLayoutManager);
		setHasFixedSize(false);
	}

	/**
	 * Needs setAdapter to have been called first, since the adapter field is dereferenced.
	 */
	public void addFixedHeader(View header) {
		HeaderFooterAdapter.attachFixedHeader(adapter, header);
	}

	public void removeFixedHeader() {
		HeaderFooterAdapter.detachFixedHeader(adapter);
	}

	protected void useGridLayout() {
		numColumns = gridColumns;

		// Example: with 2 header rows, 5 data rows and 1 footer (8 items), positions 0–1 and 7
		// span numColumns and positions 2–6 take one span each.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {

				// Always span header and footer rows.
				if (position < adapter.getHeaderCount()) {
					return numColumns;
				} else if (position >= adapter.getItemCount() - adapter.getFooterCount()) {
					return numColumns;
				} else {
					return 1;
				}
			}
		});

		columnWidth = context.getResources().getDimensionPixelSize(R.dimen.library_gridview_column_width);
	}

	protected void useListLayout() {
		numColumns = 1;

		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});

		// Before the first measure pass this is zero, so onMeasure leaves numColumns alone until
		// setGrid runs again after measuring.
		columnWidth = getMeasuredWidth();
	}

	public int getColumnWidth() {
		// Return the computed column width.
		View child = gridLayoutManager.findViewByPosition(adapter.getHeaderCount());
		return child == null ? 0 : child.getWidth();
	}

	public int getNumColumns() {
		return numColumns;
	}

	public int getRowHeight() {
		// Return the computed row height.
		View child = gridLayoutManager.findViewByPosition(adapter.getHeaderCount());
		return child == null ? 0 : child.getHeight();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);

		// Compute desired column count.
		if (columnWidth > 0) {
			// Only ever raises the count: a measured width of 1080 px and a 300 px column width
			// give 3, so a current count of 4 stays 4. In list mode the column width equals the
			// measured width, giving 1.
			numColumns = Math.max(numColumns, getMeasuredWidth() / columnWidth);

			if (gridMode) {
				// Apply to the layout manager.
				gridLayoutManager.setSpanCount(numColumns);
			}
		}
	}

	public void setAdapter(HeaderFooterAdapter adapter) {
		// Kept in a typed field because the span lookup, the size getters and the header helpers
		// call HeaderFooterAdapter methods on it.
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	public void setGrid(boolean gridMode) {
		this.gridMode = gridMode;
		// Each switch resets the span count from the resource, discarding any count set earlier by
		// setNumberOfColumns or onMeasure.
		gridLayoutManager.setSpanCount(gridMode ? getResources().getInteger(R.integer.library_grid_columns) : 1);
		if (gridMode) {
			useGridLayout();
		} else {
			useListLayout();
		}
	}

	public void setNumberOfColumns(int numColumns) {
		// Ignored in list mode, where the span count stays 1.
		if (gridMode) {
			this.numColumns = numColumns;
			gridLayoutManager.setSpanCount(numColumns);
		}
	}

	@Override
	public LinearLayoutManager getLayoutManager() {
		// GridLayoutManager is a subclass of LinearLayoutManager, so callers get the same grid
		// instance under the narrower type.
		return gridLayoutManager;
	}

	/**
	 * Positions run: header rows (one, or two while a view is registered), then getDataCount data
	 * rows, then getFooterCount footer rows.
	 */
	public abstract static class HeaderFooterAdapter extends RecyclerView.Adapter {
		protected boolean newHeader = false;
		Context context;
		LayoutInflater inflater;
		private View headerView;

		protected HeaderFooterAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);

			notifyItemInserted(0);
			notifyDataSetChanged();
		}

		static void attachFixedHeader(HeaderFooterAdapter adapter, View header) {
			adapter.showHeader(header);
		}

		static void detachFixedHeader(HeaderFooterAdapter adapter) {
			adapter.hideHeader();
		}

		private void showHeader(View view) {
			// A second header is ignored while one is already registered.
			if (headerView == null) {
				view.setVisibility(View.VISIBLE);
				headerView = view;
				// A full refresh is used because the header count goes from 1 to 2, shifting every
				// later position by one.
				notifyDataSetChanged();
			}
		}

		private void hideHeader() {
			if (headerView != null) {
				headerView.setVisibility(View.GONE);
				// Position 0 held the registered header, so removing it shifts the remaining rows
				// up by one.
				notifyItemRemoved(0);
				headerView = null;
			}
		}

		protected int getFooterCount() {
			return 1;
		}

		public abstract int getDataCount();

		@Override
		public int getItemCount() {
			return getDataCount() + getHeaderCount() + getFooterCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Header rows come first; a registered header takes the first row.
			if (position == 0) {
				// Example: with a registered header and 5 data rows, position 0 is the dynamic
				// header, 1 the fixed (or new fixed) header, 2–6 data rows and 7 the footer.
				return getHeaderCount() == 2 ? ViewType.VIEW_TYPE_DYNAMIC_HEADER.ordinal() :
						(newHeader ? ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal() :
								ViewType.VIEW_TYPE_FIXED_HEADER.ordinal());
			}

			if (position == 1 && getHeaderCount() == 2) {
				return newHeader ? ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal() :
						ViewType.VIEW_TYPE_FIXED_HEADER.ordinal();
			}

			if (position >= getDataCount() + getHeaderCount()) { return ViewType.VIEW_TYPE_FOOTER.ordinal(); }

			// Return differently for the grid.
			return isGrid() ? ViewType.VIEW_TYPE_GRID_ITEM.ordinal() : ViewType.VIEW_TYPE_LIST_ITEM.ordinal();
		}

		public int getHeaderCount() {
			// The fixed header row is always counted, so the result is 1 or 2.
			return headerView != null ? 2 : 1;
		}

		public boolean isNewHeader() {
			return newHeader;
		}

		public abstract boolean isGrid();

		public void bindItem(HeaderFooterViewHolder holder, int position) {
			// The dynamic header has no binding; every other row, headers and footer included, is
			// passed with the header count subtracted, so a fixed header arrives as -1 and the
			// footer as getDataCount().
			if (getItemViewType(position) != ViewType.VIEW_TYPE_DYNAMIC_HEADER.ordinal()) {
				bindDataItem(holder, position - getHeaderCount());
			}
		}

		public abstract void bindDataItem(HeaderFooterViewHolder holder, int position);

		@Override
		public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The dynamic header reuses the registered header view.
			if (viewType == ViewType.VIEW_TYPE_DYNAMIC_HEADER.ordinal()) {
				// The holder wraps the registered view without a binding, so its getBinding
				// returns null.
				return new HeaderFooterViewHolder(headerView);
			}
			return createDataViewHolder(parent, viewType);
		}

		public abstract HeaderFooterViewHolder createDataViewHolder(ViewGroup parent, int viewType);

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			bindItem((HeaderFooterViewHolder) holder, position);
		}

		@Override
		public void onViewAttachedToWindow(ViewHolder holder) {
			// Runs on every attach, not only on bind, so a fixed header scrolled back into view is
			// handled again.
			onFixedHeaderAttached((HeaderFooterViewHolder) holder);
		}

		public void onFixedHeaderAttached(HeaderFooterViewHolder holder) {
			if (holder.getItemViewType() == ViewType.VIEW_TYPE_FIXED_HEADER.ordinal() ||
					holder.getItemViewType() == ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal()) {
				onFixedHeaderBound(holder);
			}
		}

		public abstract void onFixedHeaderBound(HeaderFooterViewHolder holder);

		public void setNewHeader(boolean newHeader) {this.newHeader = newHeader;}
	}

	public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder

	{
		/**
		 * Null for holders built from a plain view; each bind method casts it to one concrete
		 * binding type and so only suits a holder created with that type.
		 */
		private ViewDataBinding binding;

		public HeaderFooterViewHolder(ViewDataBinding binding) {

			super(binding.getRoot());
			this.binding = binding;
		}

		public HeaderFooterViewHolder(View view) {
			super(view);
			binding = null;
		}

		public void bindSelectableItem(FooterMessageModel message, boolean showProgress) {
			// Standard binding.
			FilteredBooksFooterBinding footerBinding = (FilteredBooksFooterBinding) binding;
			footerBinding.setFooterItem(message);
			footerBinding.setShowProgress(showProgress);
			footerBinding.executePendingBindings();
		}

		public void bindVariantItem(LibraryViewModel variant, LibraryHeaderActionListener settings) {
			LibrarySettingsBinding2 binding2 = (LibrarySettingsBinding2) binding;
			binding2.setViewModel(settings);
			binding2.setLibraryItem(variant);
			binding2.executePendingBindings();
		}

		public void bindShelfItem(LibraryViewModel shelf, LibraryOptionsListener settings) {

			LibrarySettingsBinding binding2 = (LibrarySettingsBinding) binding;
			binding2.setSettings(settings);
			binding2.setLibrary(shelf);
			binding2.executePendingBindings();
		}

		public ViewDataBinding getBinding() {
			return binding;
		}
	}

}
