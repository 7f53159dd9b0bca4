/*
 * Wraps an ExpandableListView in a frame so that the expanded group near the top of the list stays
 * drawn as a pinned header while its rows scroll underneath, and animates group expand and
 * collapse. The container owns a GroupController list and one header slot. On each scroll the
 * controller picks the group to pin, asks the adapter for that group's view and hands it to the
 * container, then draws it above a list clipped to start below it. prepareExpand and
 * prepareCollapse put the PinnedHeaderAdapter into an animating state for one group. In that state
 * the adapter serves a ChildContainerView that paints the real children while HeightAnimation
 * resizes it, and the animation-end listeners clear that state.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds two children: index 0 is the list, and index 1 is the current header or the invisible
 * placeholder the constructor adds.
 */
public class PinnedHeaderExpandableListContainer extends FrameLayout {
	private static final String TAG = GroupController.class.getSimpleName();
	private GroupController		 expandableListView;
	
	/**
	 * Header last handed over by the list; onMeasure remeasures the header only while this is
	 * non-null.
	 */
	private View headerView;
	/**
	 * Removes the child at index 1 only when two children exist, leaving the list alone in the
	 * frame.
	 */
	private void clearHeader() {
		headerView = null;
		
		if (getChildCount() == 2)
			removeViewAt(1);
	}


	/**
	 * Replaces whatever sits at child index 1, so at most one header is attached at a time.
	 */
	private void setHeaderView(View view) {
		headerView = view;
		
		if (getChildCount() == 2)
			removeViewAt(1);
		
		super.addView(view);
	}

	
	/**
	 * Changes a view's layout height linearly between two values by rewriting its LayoutParams
	 * height each frame and requesting layout. Example: from 400 to 0, delta is -400, and at
	 * interpolated time 0.25 the height becomes 400 + (-100) = 300.
	 */
	public static class HeightAnimation extends Animation {
		private View view;
		private int  fromHeight, toHeight;
		private boolean expanding;
		private int delta;

		public HeightAnimation(View view, int duration, int fromHeight, int toHeight,
				boolean expanding) {
			setDuration(duration);
			this.view = view;
			this.fromHeight = fromHeight;
			this.toHeight = toHeight;
			this.expanding = expanding;
			
			delta = toHeight - fromHeight;

			// An expanding view starts at zero height so it does not show at full size before the
			// first frame.
			if (expanding)
				view.getLayoutParams().height = 0;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Frames before the last are interpolated; the last frame sets toHeight exactly, so
			// rounding from the int cast cannot leave the height a few pixels off.
			if (interpolatedTime < 1.f) {
				view.getLayoutParams().height = fromHeight + (int)(delta * interpolatedTime);
				view.requestLayout();
			} else {
				// A collapsing view ends hidden, so it takes no space even when toHeight is not
				// zero.
				if (!expanding)
					view.setVisibility(View.GONE);
				
				view.getLayoutParams().height = toHeight;
				view.requestLayout();
			}
		}
	}
	
	/**
	 * Called after an animated expand or collapse is prepared, with the group's row view, or with
	 * the pinned header when that group is the pinned one.
	 */
	public static interface OnGroupExpandStateChangingListener {
		public void onGroupExpandStateChanging(boolean expanding, View pinnedView);
	}
	
	
	/**
	 * Per-group animation bookkeeping, kept by the adapter and indexed by group position.
	 */
	public static class GroupState {
		public HeightAnimation animation;
		/**
		 * Set by prepareCollapse so that getGroupView draws the group as collapsed while the
		 * animation runs; cleared when the collapse animation ends.
		 */
		public boolean collapsing = false;
		/**
		 * Height the animated container last reached; -1 means unknown, and getChildView then uses
		 * the measured height.
		 */
		public int lastHeight = -1;
	}
	
	
	/**
	 * One list row that stands in for a group's children during an animation. It keeps real child
	 * views that are never attached to a parent and paints them stacked in onDraw.
	 */
	private static class ChildContainerView extends View {
		/**
		 * Detached child views in draw order; each is laid out once, in addChild.
		 */
		private List children;
		
		private int width;
		private int height;
		/**
		 * When true, onMeasure offers 0 as the preferred height, so the measured height comes only
		 * from the parent's spec, which follows the layout params height that HeightAnimation
		 * rewrites.
		 */
		private boolean fixedHeight = false;

		private PinnedHeaderAdapter adapter;
		
		private int group;

		public ChildContainerView(Context context) {
			super(context);
			children = new ArrayList();
		}
		
		/**
		 * Children are never attached, so this layout at the container's current size and this
		 * background sizing are the only ones they get.
		 */
		public void addChild(View child) {
			child.layout(0, 0, getWidth(), getHeight());
			
			if (child.getBackground() != null) {
				child.getBackground().setBounds(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}

			children.add(child);
		}
		
		public void setFixedHeight(boolean fixedHeight) {
			this.fixedHeight = fixedHeight;
		}


		/**
		 * Readies a reused view for a group: it remembers the adapter and group for onLayout and
		 * drops any previously added children.
		 */
		public void bind(PinnedHeaderAdapter adapter, int group) {
			this.adapter = adapter;
			this.group = group;
			children.clear();
		}
		
		/**
		 * Preferred measured size; a zero height also makes onDraw draw nothing.
		 */
		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			int l = children.size();

			// getChildView calls setSize(0, 0) on every row except the last, and those rows draw
			// nothing here.
			if (height == 0)
				return;

			canvas.save();
			
			for (int i = 0; i < l; ++i) {
				View child = (View)children.get(i);
				
				int h = child.getMeasuredHeight();
				if (child.getBackground() != null)
					child.getBackground().setBounds(0, 0, child.getMeasuredWidth(), h);
				child.draw(canvas);

				// Shifts the origin down by each child's measured height so children stack without
				// gaps; restore undoes the total shift.
				canvas.translate(0, h);
			}
			
			canvas.restore();
		}
		

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			
			// While an animation is attached, each layout records the height reached, so a
			// collapse started mid-expand begins from that height.
			if (getAnimation() != null)
				adapter.setGroupHeight(this.group, getHeight());
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (fixedHeight)
				setMeasuredDimension(getDefaultSize(width, widthMeasureSpec),
						getDefaultSize(0, heightMeasureSpec));
			else
				setMeasuredDimension(getDefaultSize(width, widthMeasureSpec),
						getDefaultSize(height, heightMeasureSpec));
		}
	}
	
	/**
	 * Base expandable adapter that subclasses fill through the getReal* methods. For the one group
	 * being animated the list sees childOffset + 1 rows, and the last of them is a
	 * ChildContainerView.
	 */
	public static abstract class PinnedHeaderAdapter extends BaseExpandableListAdapter {
		
		private Context context;
		private GroupController listView;

		/**
		 * Index of the first real child painted into the animated container: 0 on expand, and on
		 * collapse possibly the child index of the first visible row.
		 */
		private int childOffset;
		/**
		 * Together with expanding and animatingGroup, this is the animation state that
		 * GroupController sets through setAnimationState.
		 */
		private boolean animating = false;
		private boolean expanding = false;
		private int animatingGroup = -1;
		
		/**
		 * GroupState per group position, grown on demand by getGroupState and getChildView.
		 */
		private ArrayList groupStates = new ArrayList();
		
		
		/**
		 * Adds fresh states up to and including the index; e.g. with size 2 and group 4, states
		 * for 2, 3 and 4 are added.
		 */
		private GroupState getGroupState(int group) {
			if (group >= groupStates.size())
				for (int i = groupStates.size(); i <= group; ++i)
					groupStates.add(new GroupState());

			return (GroupState)groupStates.get(group);
		}
		
		protected abstract int getRealChildrenCount(int groupPosition);
		protected abstract View getRealGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent);
		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);
		
		private void setAnimationState(boolean animating, int group, boolean expanding) {
			this.animating = animating;
			animatingGroup = group;
			this.expanding = expanding;
		}
		
		private void setGroupHeight(int group, int height) {
			((GroupState)groupStates.get(group)).lastHeight = height;
		}
		
		private void attachTo(GroupController listView) {
			this.listView = listView;
			this.context = listView.getContext();
		}
		
		/**
		 * Subclasses return a type from 0 to getCustomChildTypeCount() - 1; getChildType shifts it
		 * up by one.
		 */
		protected int getCustomChildType(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Type 0 is reserved for the animation container, so the list never recycles a
		 * ChildContainerView into getRealChildView, nor a real row into the container.
		 */
		@Override
		public final int getChildType(int groupPosition, int childPosition) {
			if (animating && animatingGroup == groupPosition)
				return 0;

			return 1 + getCustomChildType(groupPosition, childPosition);
		}

		protected int getCustomChildTypeCount() {
			return 1;
		}


		@Override
		public final int getChildTypeCount() {
			return 1 + getCustomChildTypeCount();
		}

		@Override
		public final View getChildView(final int groupPosition, final int childPosition,
				final boolean isLastChild, View convertView, ViewGroup parent) {

			if (animating && animatingGroup == groupPosition) {
				// A non-null convertView must be a container here, because type 0 is only ever
				// used for this view.
				final ChildContainerView view = (convertView == null ? new ChildContainerView(context)
						: (ChildContainerView)convertView);
				if (groupPosition >= groupStates.size())
					for (int i = groupStates.size(); i <= groupPosition; ++i)
						groupStates.add(new GroupState());

				if (!isLastChild) {
					// Only the last child row carries the animated content.
					view.setSize(0, 0);
					return view;
				}

				// Children are measured at the list's width with unbounded height, which gives
				// their natural height.
				final int widthSpec = MeasureSpec.makeMeasureSpec(listView.getWidth(),
						MeasureSpec.EXACTLY);
				final int heightSpec = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);

				view.bind(this, groupPosition);

				int viewHeight = 0;
				final int N = getRealChildrenCount(groupPosition);
				int i;
				for (i = childOffset; i < N; ++i) {
					View child = getRealChildView(groupPosition, i,
							i == N - 1, null, parent);
					child.measure(widthSpec, heightSpec);
					viewHeight += child.getMeasuredHeight();
					// Once the total reaches the list height, the rest is estimated from the
					// average so far. E.g. N = 50, offset 0, the ten children up to i = 9 total
					// 1000 against a list height of 900: 40 * (1000 / 10) = 4000 is added, giving
					// 5000. The child that crossed the limit is counted but not added.
					if (viewHeight >= listView.getHeight()) {
						// We won't know how many more views are required,
						// so just take an approximation based on what we
						// have.
						viewHeight += (N - i - 1) * (viewHeight / (i + 1));
						break;
					}

					view.addChild(child);
				}

				final GroupState state = (GroupState)groupStates.get(groupPosition);

				// The row's layout height starts at the full computed height; HeightAnimation then
				// rewrites it.
				view.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.WRAP_CONTENT, viewHeight));

				if (expanding) {
					view.setSize(listView.getWidth(), viewHeight);
					view.setFixedHeight(true);

					// Recorded so that a collapse started before the expand finishes can start
					// from this height.
					state.lastHeight = viewHeight;
					listView.animateHeaderExpand(view, viewHeight, state);
				} else {
					// A collapse starts from the smaller of the recorded height and the computed
					// one; with lastHeight -1 the minimum is negative, so the computed height is
					// used. E.g. recorded 300 and computed 5000 gives 300.
					int minHeight = Math.min(state.lastHeight, viewHeight);

					if (minHeight < 0)
						minHeight = viewHeight;

					final int height = minHeight;
					final int listHeight = listView.getHeight();

					// Posted so that it runs after the list has placed this row, since the target
					// height needs view.getTop().
					listView.post(new Runnable() {
						@Override
						public void run() {
							int toHeight = 0;

							// When the group is pinned and the groups below fill the list, the
							// container collapses only to the part still under the header;
							// otherwise it collapses to 0.
							if (listView.pinnedGroup == groupPosition) {
								// This group is pinned, so we should only
								// collapse the child views that aren't hidden by the
								// header.

								int headerHeight = listView.getHeightOfHeader();
								int y = headerHeight;
								int group = groupPosition + 1;
								int groupCount = getGroupCount();

								// Adds up the heights of the following groups and their expanded
								// children, starting below the header, until the list height is
								// reached or the groups run out.
								for (; y < listHeight && group < groupCount; ++group) {
									boolean expanded = listView.isGroupExpanded(group);

									View child = getGroupView(group, expanded, null, listView);
									child.measure(widthSpec, heightSpec);
									y += child.getMeasuredHeight();

									if (y >= listHeight) {
										// There are more views (since we didn't get to the bottom).
										break;
									}

									int l = 0;
									if (expanded) {
										l = getChildrenCount(group);

										for (int i = 0; i < l; ++i) {
											child = getRealChildView(group, i, i == N - 1,
													null, listView);
											child.measure(widthSpec, heightSpec);
											y += child.getMeasuredHeight();

											if (y >= listHeight) {
												// There are more views.
												break;
											}
										}
									}
								}
								
								// E.g. a header height of 120 and a container top of -400 give a
								// target of 520.
								if (y >= listHeight)
									toHeight = headerHeight - view.getTop();
							}

							listView.animateHeaderCollapse(view, height, toHeight, state);
						}
					});

					// The container starts at the start height and is not fixed, so it measures to
					// its stored height.
					view.setSize(listView.getWidth(), minHeight);
					view.setFixedHeight(false);
					view.setVisibility(View.VISIBLE);
				}

				return view;
			}
			
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}
		
		
		/**
		 * For the animated group the list sees childOffset empty rows plus the container; e.g.
		 * offset 3 gives 4 rows.
		 */
		@Override
		public final int getChildrenCount(int groupPosition) {
			if (animating && animatingGroup == groupPosition) {
				return childOffset+1;
			}

			return getRealChildrenCount(groupPosition);
		}

		/**
		 * While its collapse animation runs, a group is drawn as collapsed even though the list
		 * still has it expanded.
		 */
		@Override
		public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			return getRealGroupView(groupPosition, (isExpanded && !getGroupState(groupPosition).collapsing),
					convertView, parent);
		}
		
		public boolean isAnimatingGroup(int group) {
			return (animating && group == animatingGroup);
		}

		public void setChildOffset(int childOffset) {
			this.childOffset = childOffset;
		}
		
		
	}
	
	/**
	 * ExpandableListView that picks, lays out and draws the pinned header and drives animated
	 * expand and collapse. It is its own scroll and collapse listener and forwards those events to
	 * the listeners stored by the overridden setters.
	 */
	public static class GroupController extends ExpandableListView implements AbsListView.OnScrollListener
	, ExpandableListView.OnGroupCollapseListener {

		private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);
		
		/**
		 * Group type, as returned by adapter.getGroupType, whose groups act as the next header in
		 * updateHeader.
		 */
		private int									    pinnedHeaderViewType;
		
		private PinnedHeaderAdapter   				adapter;

		private PinnedHeaderExpandableListContainer parentView;
		private View 								headerView;
		
		/**
		 * One reusable header view per group type, passed back to getGroupView as convertView.
		 */
		private SparseArray							headerViewsByType;
		/**
		 * Group currently shown as the header, or -1 for none.
		 */
		private int 								pinnedGroup     = -1;
		
		private OnGroupCollapseListener				collapseListener;
		private OnGroupExpandStateChangingListener  stateListener;
		
		private OnScrollListener					scrollListener;
		
		/**
		 * False while an animated change is being prepared; set true by non-animated preparation
		 * and when an animation ends. While it is true, both animate methods return at once.
		 */
		private boolean 							animationsDisabled;

		/**
		 * Vertical distance below the top padding at which the header is pinned.
		 */
		private int 							    headerOffset;
		

		public GroupController(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			
			headerViewsByType = new SparseArray();
			
			setId(generateViewId());
			
			// The superclass setters are called because the overrides below only store the
			// caller's listeners.
			super.setOnScrollListener(this);
			super.setOnGroupCollapseListener(this);
		}

		
		private int getHeightOfHeader() {
			return headerOffset + ((headerView == null) ? 0 : headerView.getMeasuredHeight());
		}

		/**
		 * Starts a 250 ms shrink; the group itself is collapsed only in onAnimationEnd.
		 */
		private void animateHeaderCollapse(final ChildContainerView childView,
				int fromHeight, int toHeight, final GroupState state) {
			if (animationsDisabled)
				return;

			final HeightAnimation animation = new HeightAnimation(childView, 250, fromHeight, toHeight, false);
			childView.getLayoutParams().height = fromHeight;
			
			// Rest will happen in listener.
			animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							animationsDisabled = true;

							childView.setAnimation(null);
							// The animation state is cleared before collapseGroup, so the relayout
							// that follows gets real child rows and not the container.
							adapter.setAnimationState(false, -1, false);
							collapseGroup(childView.group);
							
							// With collapsing cleared, getGroupView follows the list's own
							// expanded flag again, and the height goes back to unknown.
							state.collapsing = false;
							state.lastHeight = -1;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationStart(Animation animation) {}
			});
			
			childView.startAnimation(animation);
			state.animation = animation;
		}

		/**
		 * 250 ms growth from 0. On end, the state is cleared and the adapter notified, so the list
		 * swaps the container for the real child rows.
		 */
		private void animateHeaderExpand(final ChildContainerView childView, int toHeight,
				final GroupState state) {
			if (animationsDisabled)
				return;

			final HeightAnimation animation = new HeightAnimation(childView, 250, 0, toHeight, true);
			
			// Rest will happen in listener.
			animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							animationsDisabled = true;

							childView.setAnimation(null);
							adapter.setAnimationState(false, -1, false);
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationStart(Animation animation) {}
			});
			
			childView.startAnimation(animation);
			state.animation = animation;
		}

		/**
		 * Returns the first group after the given one whose type is the pinned type, or -1; a
		 * start of -1 checks from group 0.
		 */
		private int findNextGroupOfType(int group) {
			final int l = adapter.getGroupCount();

			for (++group; group != l; ++group)
				if (adapter.getGroupType(group) == pinnedHeaderViewType)
					return group;

			return -1;
		}

		/**
		 * Normal pinned position: at the left padding and at top padding plus headerOffset, at the
		 * header's measured size.
		 */
		private void layoutHeader() {
			final int l = getPaddingLeft();
			final int t = getPaddingTop() + headerOffset;
			final int r = l + headerView.getMeasuredWidth();
			final int b = t + headerView.getMeasuredHeight();

			headerView.layout(l, t, r, b);
		}


		private void measureHeaderView() {
			if (headerView == null)
				return;

			// Exact width of the list's inner area; the header picks its own height.
			final int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - 
					getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);

			final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

			headerView.measure(widthSpec, heightSpec);
		}
		
		/** Updates the header status for the given list item. */
		private void updateHeader(int position) {
			// Group of the first visible flat row.
			int headerGroup = ExpandableListView.getPackedPositionGroup(
					getExpandableListPosition(position));
			// Distance in rows from the first visible row to the following group's row, which is
			// also that row's index among the attached children.
			int lastGroup = getFlatListPosition(ExpandableListView.getPackedPositionForGroup(
					headerGroup + 1)) - position;
			
			int nextHeader = findNextGroupOfType(headerGroup);

			boolean succeedingHeader = false;
			int succeedingPadding = 0;

			if (nextHeader != -1) {
				int headerPosition = getFlatListPosition(ExpandableListView.getPackedPositionForGroup(
						nextHeader)) - position;

				View child = getChildAt(headerPosition);

				// A next header whose row has reached the pinned position takes over the header.
				if (child != null && child.getTop() <= headerOffset) {
					setupHeader(nextHeader);
				} else if (headerGroup == -1) {
					pinnedGroup = -1;
					headerView = null;
				} else if (headerGroup >= 0) {

					setupHeader(headerGroup);
					// When the following group's row is on screen and has moved into the header's
					// area, the header is pushed up to sit just above it. E.g. padding 0, header
					// 100, divider 2 and offset 0: a row top of 60 is under 102, so the header is
					// laid out from -40 to 60.
					if (lastGroup >= 0 && lastGroup < getChildCount()) {

						View childView = getChildAt(lastGroup);

						if (headerView != null && childView != null
								&& childView.getTop() < getPaddingTop() + headerView.getMeasuredHeight() +
										getDividerHeight() + headerOffset) {
							succeedingHeader = true;
							succeedingPadding = childView.getTop();
						}
					}
				}
			} else {
				if (headerGroup >= 0)
					setupHeader(headerGroup);
			}

			if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
				if (succeedingHeader)
					setHeaderBottom(succeedingPadding);
				else
					layoutHeader();
			} else {
				// No visible header, so the container's slot is emptied.
				parentView.clearHeader();
			}
		}

		/**
		 * Lays out the header so that its bottom sits at the top padding plus pushableTop.
		 */
		private void setHeaderBottom(int pushableTop) {
			int l = getPaddingLeft();
			int t = getPaddingTop() + pushableTop - headerView.getMeasuredHeight();
			int r = l + headerView.getMeasuredWidth();
			int b = t + headerView.getMeasuredHeight();

			headerView.layout(l, t, r, b);
		}

		/**
		 * Re-pinning the same group does nothing; a collapsed group clears the header. Otherwise
		 * the header comes from the adapter, reusing the cached view for the group's type, and is
		 * measured and put in the container's slot.
		 */
		private void setupHeader(int group) {
			if (pinnedGroup == group) {
				return;
			}

			boolean expanded = isGroupExpanded(group);
			
			if (!expanded) {
				pinnedGroup = -1;
				headerView = null;
				return;
			}
			
			pinnedGroup = group;
			
			final int type = adapter.getGroupType(group);
			View view = (View)headerViewsByType.get(type);
			
			headerView = adapter.getGroupView(group, expanded, view, this);
			
			if (view == null)
				headerViewsByType.put(type, headerView);

			// Default params for a view returned without any, so it can be measured and added.
			if (headerView.getLayoutParams() == null)
				headerView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

			measureHeaderView();
			parentView.setHeaderView(headerView);

			headerView.setVisibility(View.VISIBLE);
		}

		public void setPinnedHeaderViewType(int viewType) {
			pinnedHeaderViewType = viewType;
		}

		public void setOnGroupExpandStateChangingListener(OnGroupExpandStateChangingListener stateListener) {
			this.stateListener = stateListener;
		}
		

		public void setParentView(PinnedHeaderExpandableListContainer view) {
			parentView = view;
		}

		/**
		 * The header is drawn first, then the list is clipped to start at the header's bottom so
		 * rows under it don't show through. E.g. header top -40 and height 100: the list is drawn
		 * from y = 60 down.
		 */
		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (headerView == null || headerView.getVisibility() != View.VISIBLE) {
				super.dispatchDraw(canvas);
				return;
			}

			int clipHeight = headerView.getHeight() + headerView.getTop();
			drawChild(canvas, headerView, getDrawingTime());
			
			canvas.save();
			
			canvas.clipRect(0, clipHeight, canvas.getWidth(), canvas.getHeight());
			super.dispatchDraw(canvas);

			canvas.restore();
		}
		
		
		/**
		 * An animated expand of any group but the last prepares the animation, then expands
		 * without the list's own animation; the last group uses the list's animated expand.
		 */
		@Override
		public boolean expandGroup(int groupPos, boolean animate) {

			if (animate) {
				final int l = adapter.getGroupCount();

				// The last group uses the default expand.
				if (groupPos != l-1)
					prepareExpand(groupPos, animate);
				else
					return super.expandGroup(groupPos, true);
			}
			
			return super.expandGroup(groupPos, false);
		}

		
		/**
		 * When animated and expanded, this returns true at once and the group collapses at the end
		 * of the animation; otherwise it collapses now.
		 */
		public boolean collapseGroupAnimated(final int groupPos, final boolean animate) {
			prepareCollapse(groupPos, animate);
			
			boolean expanded = isGroupExpanded(groupPos);
			if (animate && expanded)
				// The group is collapsed when the collapse animation ends.
				return true;

			return collapseGroup(groupPos);
		}
		
		@Override
		public void onGroupCollapse(int groupPosition) {
			if (collapseListener != null)
				collapseListener.onGroupCollapse(groupPosition);

			if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
				// When the pinned group collapses, the list scrolls so that the group's row sits
				// at headerOffset, and the header is dropped.
				if (groupPosition == pinnedGroup) {
					int position = getFlatListPosition(ExpandableListView.getPackedPositionForGroup(
							groupPosition));

					setSelectionFromTop(position, headerOffset);
					
					pinnedGroup = -1;
					headerView = null;
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (scrollListener != null)
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			
			// The header is updated only when there are groups and visible rows.
			if (adapter != null && adapter.getGroupCount() > 0 && visibleItemCount > 0) {
				updateHeader(firstVisibleItem);
			}
		}


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollListener != null)
				scrollListener.onScrollStateChanged(view, scrollState);
		}
		
		/**
		 * requestLayout makes the header get laid out at the new offset.
		 */
		public void setHeaderOffset(int offset) {
			headerOffset = offset;
			requestLayout();
		}
		
		/**
		 * Animated: marks the group as collapsing, then on a posted pass picks childOffset, enters
		 * the animating state and notifies the adapter so the list rebuilds the group around the
		 * container, then tells the listener.
		 */
		public void prepareCollapse(final int groupPos, boolean animate) {
			if (animate) {
				final int flatPos = getFlatListPosition(ExpandableListView.getPackedPositionForGroup(
						groupPos));

				adapter.getGroupState(groupPos).collapsing = true;
				
				// Runs later on the UI thread.
				post(new Runnable() {
					
					@Override
					public void run() {
						// If the group's row is on screen below the first visible row, the
						// container starts from child 0. Otherwise it starts at the child index of
						// the first visible row; a group row gives -1 there, which is raised to 0.
						if (getFirstVisiblePosition() < flatPos && flatPos <= getLastVisiblePosition())
							adapter.setChildOffset(0);
						else {
							// Otherwise, offset the reloaded children by the child index
							// of the first visible item.
							int count = getFirstVisiblePosition();

							adapter.setChildOffset(Math.max(ExpandableListView.getPackedPositionChild(
									getExpandableListPosition(count)), 0));
						}
						
						animationsDisabled = false;
						adapter.setAnimationState(true, groupPos, false);
						adapter.notifyDataSetChanged();
						
						View view = (pinnedGroup == groupPos) ? headerView : null;
						if (view == null) {
							// Index of the group's row among the list's attached children.
							int l = flatPos - getFirstVisiblePosition();
							view = getChildAt(l);
							
							stateListener.onGroupExpandStateChanging(false, view);
						} else {
							// For the pinned group, the listener gets the header from a second
							// posted runnable, which reads headerView when it runs.
							post(new Runnable() {

								@Override
								public void run() {
									stateListener.onGroupExpandStateChanging(false, headerView);
								}
								
							});
						}
					}
					
				});
			} else {
				// Non-animated: no animation state, so collapseGroupAnimated collapses at once.
				animationsDisabled = true;
				adapter.setAnimationState(false, groupPos, false);
			}
		}
		
		public void prepareExpand(final int groupPos, boolean animate) {
			if (animate) {
				animationsDisabled = false;
				// The state is set before expandGroup continues, so the list's next layout of this
				// group already gets the container; the listener is told on a posted pass.
				adapter.setAnimationState(true, groupPos, true);
				adapter.setChildOffset(0);

				post(new Runnable() {
					@Override
					public void run() {
						View view = (pinnedGroup == groupPos) ? headerView : null;
						if (view == null) {
							int l = getFlatListPosition(ExpandableListView.getPackedPositionForGroup(
									groupPos)) - getFirstVisiblePosition();
							view = getChildAt(l);
							
							stateListener.onGroupExpandStateChanging(true, view);
						} else {
							stateListener.onGroupExpandStateChanging(true, headerView);
						}
					}
				});
			} else {
				animationsDisabled = true;
				adapter.setAnimationState(false, groupPos, true);
			}
		}

		@Override
		public void setAdapter(ExpandableListAdapter adapter) {
			// A null adapter is only passed on; any other must be a PinnedHeaderAdapter, which is
			// cast and given this list for its sizes and animation calls.
			super.setAdapter(adapter);
			
			if (adapter == null)
				return;

			this.adapter = (PinnedHeaderAdapter)adapter;
			this.adapter.attachTo(this);
		}
		


		/**
		 * Only stored; this view stays the registered listener and forwards each event.
		 */
		@Override
		public void setOnGroupCollapseListener(OnGroupCollapseListener listener) {
			collapseListener = listener;
		}
		
		@Override
		public void setOnScrollListener(OnScrollListener l) {
			scrollListener = l;
		}
	}

	public PinnedHeaderExpandableListContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The list gets the same attributes and style and no group indicator; the invisible
	 * placeholder at index 1 makes the first setHeaderView replace it.
	 */
	public PinnedHeaderExpandableListContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		expandableListView = new GroupController(context, attrs, defStyle);
		expandableListView.setParentView(this);
		expandableListView.setGroupIndicator(null);

		addView(expandableListView);
		
		View view = new View(context);
		view.setVisibility(INVISIBLE);
		addView(view);
	}
	

	/**
	 * Only the list is drawn here; the header in slot 1 is drawn by the list's own dispatchDraw.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawChild(canvas, expandableListView, 0);
	}


	public GroupController getExpandableListView() {
		return expandableListView;
	}


	/**
	 * The list fills the container; the header child is laid out by the list, not here.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		expandableListView.layout(0, 0, right - left, bottom - top);
	}


	/**
	 * Once measuring is done, the header is remeasured at the list's new width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (headerView != null)
			expandableListView.measureHeaderView();
	}
}
