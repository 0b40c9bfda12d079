/*
 * Shows a two-pane editor: a list of sort categories selects which category's touch items appear
 * in a second list, where each item has a checkbox and can be dragged to a new position. onCreate
 * reads the category, the sort category list and a preselected id from the arguments, finds a
 * FilterManagerListener and fills both adapters before any view exists. Choosing a category swaps
 * the item adapter's data through createCategoryCallback, and dragging or toggling writes straight
 * into the shared SortCategory objects. The complete button reports analytics for every item and
 * removes categories whose selected and visible flags are both false. It then hands the remaining
 * list to the listener and pops the back stack.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SortCategory;
import com.renvozo.meitupic.materialcenter.core.baseentities.TouchItem;
import com.renvozo.meitupic.materialcenter.core.common.StatKeys;
import com.renvozo.meitupic.modularembellish.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterManagerFragment extends Fragment
{
	/**
	 * Implemented by the host: onListConfirmed receives the pruned list when editing completes,
	 * and onItemBound lets the host fill each row's icon, since this fragment never sets an icon
	 * image itself.
	 */
	public interface FilterManagerListener
	{
		void onListConfirmed(Category category, ArrayList<SortCategory> list);

		void onItemBound(ImageView materialIcon, Category category, long categoryId, TouchItem touchItem);
	}

	/**
	 * Created in onViewCreated; the drag handle's touch listener calls startDrag on it, so it must
	 * exist before any row can be touched.
	 */
	public ItemTouchHelper itemTouchHelper;
	private RecyclerView recyclerView;
	private TouchItemAdapter touchAdapter;
	private CategoryAdapter categoryAdapter;

	private Category category;
	/**
	 * The same list object is given to categoryAdapter, so removals made by the complete button
	 * also change what that adapter holds.
	 */
	private ArrayList<SortCategory> sortCategories;
	private FilterManagerListener listener;

	/**
	 * Everything stored here is read back in onCreate; a selectedId of zero or less makes the
	 * first category the initial selection.
	 */
	public static FilterManagerFragment newInstance(Category category, ArrayList<SortCategory> list, long selectedId)
	{
		FilterManagerFragment fragment = new FilterManagerFragment();
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_PARAM_CATEGORY", category);
		args.putSerializable("EXTRA_PARAM_LIST", list);
		args.putLong("EXTRA_PARAM_SELECTED_ID", selectedId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FragmentActivity activity = getActivity();
		// The listener is looked up in order: the activity, then the parent fragment, then the
		// activity's fragments. If none matches, listener stays null, which hides item icons and
		// delivers no result.
		if (activity instanceof FilterManagerListener)
		{
			listener = (FilterManagerListener) activity;
		}
		else
		{
			Fragment parentFragment = getParentFragment();
			if (parentFragment != null && parentFragment instanceof FilterManagerListener)
			{
				listener = (FilterManagerListener) parentFragment;
			}
			else
			{
				// The first fragment in the manager's list that implements the interface wins.
				List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
				for (Fragment layer : fragments)
				{
					if (layer instanceof FilterManagerListener)
					{
						listener = (FilterManagerListener) layer;
						break;
					}
				}
			}
		}

		touchAdapter = new TouchItemAdapter();
		categoryAdapter = new CategoryAdapter();

		// Stays 0 when the id is not positive or not found. For ids [5, 9, 12], a selectedId of 9
		// gives position 1 and a selectedId of 7 gives 0.
		int position = 0;
		if (getArguments() != null)
		{
			category = (Category) getArguments().getSerializable("EXTRA_PARAM_CATEGORY");
			sortCategories = getArguments().getParcelableArrayList("EXTRA_PARAM_LIST");
			long categoryId = getArguments().getLong("EXTRA_PARAM_SELECTED_ID");
			if (sortCategories != null && sortCategories.size() > 0)
			{
				if (categoryId > 0)
				{
					for (int i = 0; i < sortCategories.size(); i++)
					{
						if (categoryId == sortCategories.get(i).categoryId)
						{
							position = i;
							break;
						}
					}
				}
				// Both adapters get their data before the views exist, so the first layout already
				// shows the preselected category and its items.
				categoryAdapter.setCategories(sortCategories);
				categoryAdapter.setSelectedId(sortCategories.get(position).categoryId);
				touchAdapter.setCategory(sortCategories.get(position));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.sort_material_item_touch, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setupCategoryList(view, savedInstanceState);

		recyclerView = (RecyclerView) view.findViewById(R.id.sort_material_recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(touchAdapter);
		// Turns off change animations, so a row notified as changed is rebound in place without a
		// cross-fade.
		if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
		{
			((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		}
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		ItemTouchHelper.Callback touchCallback = createTouchCallback();

		itemTouchHelper = new ItemTouchHelper(touchCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		view.findViewById(R.id.sort_material_complete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With no list, the button only pops the back stack.
				if (sortCategories != null)
				{
					boolean hasOrderChanged = false;
					Iterator<SortCategory> iterator = sortCategories.iterator();
					while (iterator.hasNext())
					{
						SortCategory category = iterator.next();
						// Every item of every category is reported, not only the ones that
						// changed: checked items as appearing and unchecked items as disappearing.
						for (TouchItem item : category.touchItems)
						{
							if (item.checked)
							{
								EventReporter.reportEventWithParam(StatKeys.effectsAppear, "\u7f8e\u5316\u7279\u6548", String.valueOf(item.id));
							}
							else
							{
								EventReporter.reportEventWithParam(StatKeys.effectsDisappear, "\u7f8e\u5316\u7279\u6548", String.valueOf(item.id));
							}
						}
						// moveItem sets selected, so a drag in any category sends one sort event
						// per confirmation.
						hasOrderChanged = hasOrderChanged || category.selected;
						if (!category.selected && !category.visible)
						{
							// Removing through the iterator keeps the loop from throwing
							// ConcurrentModificationException while it edits the shared list.
							iterator.remove();
						}
					}
					if (hasOrderChanged)
					{
						EventReporter.onEvent(StatKeys.effectsSort);
					}
					// Here category is the fragment field, because the loop variable is out of
					// scope. The listener is skipped when every category was removed.
					if (listener != null && category != null && sortCategories.size() > 0)
					{
						listener.onListConfirmed(category, sortCategories);
					}
				}
				// The back stack is popped whether or not a result was delivered.
				getFragmentManager().popBackStack();
			}
		});
	}

	private void setupCategoryList(View root, Bundle savedInstanceState)
	{
		RecyclerView categoryRecyclerView = (RecyclerView) root.findViewById(R.id.sort_material_category_recycler_view);
		categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		categoryRecyclerView.setAdapter(categoryAdapter);

		CategoryAdapter.OnCategorySelectedListener checkCallback = createCategoryCallback();
		categoryAdapter.setCategorySelectedListener(checkCallback);
	}

	/**
	 * Builds the ItemTouchHelper behaviour for the item list: movement flags, data moves, the
	 * highlight while a row is held and its reset afterwards.
	 */
	public ItemTouchHelper.Callback createTouchCallback()
	{
		return new ItemTouchHelper.Callback()
		{
			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
			{
				// drag up and down only, no swipe
				return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
			{
				// The data is moved and notified first; returning true tells ItemTouchHelper the
				// move was accepted, so it keeps dragging from the new position.
				touchAdapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int i)
			{
				// Removes the item from the current category's list and notifies the removal.
				touchAdapter.removeItem(viewHolder.getAdapterPosition());
			}

			@Override
			public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
			{
				TouchItemHolder holder = (TouchItemHolder) viewHolder;
				// Action state 0 is idle, where ItemTouchHelper passes no holder, so the pressed
				// background is set only when a drag or swipe begins.
				if (actionState != 0)
				{
					holder.rootView.setBackgroundResource(R.drawable.meitu_filters__manager_item_pressed);
				}
				super.onSelectedChanged(viewHolder, actionState);
			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
			{
				super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
			}

			@Override
			public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
			{
				super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
			}

			@Override
			public boolean isLongPressDragEnabled()
			{
				// A long press also starts a drag, in addition to the handle in createHolder.
				return true;
			}

			@Override
			public boolean isItemViewSwipeEnabled()
			{
				return true;
			}

			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
			{
				super.clearView(recyclerView, viewHolder);
				TouchItemHolder holder = (TouchItemHolder) viewHolder;
				// Clears the pressed background once the drag ends, undoing onSelectedChanged.
				holder.rootView.setBackgroundResource(0);
			}
		};
	}

	public CategoryAdapter.OnCategorySelectedListener createCategoryCallback()
	{
		return new CategoryAdapter.OnCategorySelectedListener()
		{
			@Override
			public void onCategorySelected(SortCategory category)
			{
				// Swaps in the new category, scrolls to the top and rebinds every row, since the
				// whole item set has changed.
				touchAdapter.setCategory(category);
				recyclerView.scrollToPosition(0);
				touchAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Inner class, so the item adapter and the drag callback can reach the row's views through it.
	 */
	public class TouchItemHolder extends RecyclerView.ViewHolder
	{
		public final View rootView;
		public final ImageView icon;
		public final TextView text;
		public final ImageView actionButton;
		public final CheckBox checkBox;

		public TouchItemHolder(View itemView)
		{
			super(itemView);
			rootView = itemView;
			icon = (ImageView) itemView.findViewById(R.id.filter_manager_material_icon);
			text = (TextView) itemView.findViewById(R.id.filter_manager_text);
			actionButton = (ImageView) itemView.findViewById(R.id.filter_manager_action_button);
			checkBox = (CheckBox) itemView.findViewById(R.id.filter_manager_checkbox);
		}
	}

	/**
	 * Single-choice list in which the selection is tracked by category id rather than position,
	 * and each row's checkbox only shows whether that row is selected.
	 */
	private static class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder>
	{
		private List<SortCategory> categories;
		/**
		 * Stays -1 until setSelectedId is called, so no row shows as checked unless a category
		 * carries that id.
		 */
		private long selectedId = -1;
		private OnCategorySelectedListener categorySelectedListener = null;

		@Override
		public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(CategoryHolder holder, int position)
		{
			bindHolder(holder, position);
		}

		public void setSelectedId(long id)
		{
			selectedId = id;
		}

		public void setCategories(List<SortCategory> categories)
		{
			this.categories = categories;
		}

		public void setCategorySelectedListener(OnCategorySelectedListener listener)
		{
			categorySelectedListener = listener;
		}

		public CategoryHolder createHolder(ViewGroup parent, int viewType)
		{
			CategoryHolder holder = new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_filters__manager_category_item, parent, false));
			// The click listener is attached once per holder and reads the SortCategory from the
			// view tag set in bindHolder, so it always acts on the category currently bound to
			// that row.
			holder.rootView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					SortCategory sortCategory = (SortCategory) view.getTag();
					// Clicking the category that is already selected does nothing. Otherwise every
					// row is rebound, so the old row unchecks and the new one checks, and the
					// callback fires.
					if (selectedId != sortCategory.categoryId)
					{
						selectedId = sortCategory.categoryId;
						notifyDataSetChanged();
						if (categorySelectedListener != null)
						{
							categorySelectedListener.onCategorySelected(sortCategory);
						}
					}
				}
			});
			return holder;
		}

		public void bindHolder(CategoryHolder holder, int position)
		{
			SortCategory sortCategory = categories.get(position);
			holder.checkBox.setText(sortCategory.categoryName);
			if (sortCategory.categoryId == selectedId)
			{
				holder.checkBox.setChecked(true);
			}
			else
			{
				holder.checkBox.setChecked(false);
			}
			holder.rootView.setTag(sortCategory);
		}

		@Override
		public int getItemCount()
		{
			return categories == null ? 0 : categories.size();
		}

		public interface OnCategorySelectedListener
		{
			void onCategorySelected(SortCategory selected);
		}
	}

	public static class CategoryHolder extends RecyclerView.ViewHolder
	{
		public final View rootView;
		public final CheckBox checkBox;

		public CategoryHolder(View itemView)
		{
			super(itemView);
			rootView = itemView;
			checkBox = (CheckBox) itemView.findViewById(R.id.filter_manager_checkbox);
		}
	}

	/**
	 * Inner class, so it can use the fragment's listener, category and itemTouchHelper. It shows
	 * one SortCategory at a time and edits that category's touchItems list in place.
	 */
	private class TouchItemAdapter extends RecyclerView.Adapter<TouchItemHolder>
	{
		private SortCategory sortCategory;

		@Override
		public TouchItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(TouchItemHolder holder, int position)
		{
			bindItem(holder, position);
		}

		public void setCategory(SortCategory sortCategory)
		{
			this.sortCategory = sortCategory;
		}

		public TouchItemHolder createHolder(ViewGroup parent, final int viewType)
		{
			final TouchItemHolder holder = new TouchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_filters__manager_touch_item, parent, false));
			// With no listener nothing would load the icons, so the icon view is hidden.
			if (listener == null)
			{
				holder.icon.setVisibility(View.GONE);
			}
			holder.actionButton.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
					{
						// Pressing the handle starts a drag at once. Returning false leaves the
						// event to the view's own handling.
						itemTouchHelper.startDrag(holder);
					}
					return false;
				}
			});
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The position is read when the event fires because the holder may have been
					// rebound. NO_POSITION (-1) during layout changes fails the range check.
					int position = holder.getAdapterPosition();
					if (position >= 0 && position < sortCategory.touchItems.size())
					{
						TouchItem item = sortCategory.touchItems.get(position);
						// bindItem calls setChecked with item.checked, which fires this listener;
						// equal values stop here, so rebinding changes nothing.
						if (item != null && item.checked != isChecked)
						{
							// item.checked is still true at this point, so the count includes this
							// item. With 3 local items checked, unchecking one gives a count of 3,
							// which is at most 3, so the uncheck is refused. With 4 checked, the
							// count is 4 and the uncheck goes ahead. Re-checking the box fires
							// this listener again, but it does nothing because the values match.
							if (!isChecked && item.isLocal && canSelectMore())
							{
								ToastUtils.show(R.string.filter_manager_limit_toast);
								buttonView.setChecked(true);
								return;
							}

							// The dialog only informs the user; no return follows, so the uncheck
							// still goes through.
							if (!isChecked && !item.isLocal && canDeselectLast())
							{
								new AlertDialogBuilder(getActivity())
										.setMessage(getString(R.string.filter_manager_not_local_limit_toast))
										.setPositiveButton(getString(R.string.filter_manager_btn_ok), null)
										.setCancelable(false)
										.setStyle(1).show();
							}
							// A one-time notice for the first toggle in a category whose visible
							// flag is false. The preference is cleared before the dialog shows, so
							// the notice never repeats.
							if (!sortCategory.visible
									&& SharedPreferencesUtils.getBoolean("setting",
									"FILTER_MANAGER_FIRST_CONTROL", true))
							{
								SharedPreferencesUtils.putBoolean("setting",
										"FILTER_MANAGER_FIRST_CONTROL", false);
								new AlertDialogBuilder(getActivity())
										.setMessage(getString(R.string.filter_manager_first_operation_toast))
										.setPositiveButton(getString(R.string.filter_manager_btn_ok), null)
										.setCancelable(false).setStyle(1).show();
							}
							// Setting visible keeps this category from being removed when the
							// complete button prunes the list.
							sortCategory.visible = true;
							item.checked = isChecked;
							updateItemState(holder, item.checked);
						}
					}
				}
			});
			return holder;
		}

		// true when at most three local items are still checked
		private boolean canSelectMore()
		{
			// When touchItems is null the method returns false, so the local-item limit never
			// blocks an uncheck.
			if (sortCategory.touchItems != null)
			{
				int selectedCount = 0;
				for (TouchItem item : sortCategory.touchItems)
				{
					if (item != null && item.checked && item.isLocal)
					{
						selectedCount++;
					}
				}
				return selectedCount <= 3;
			}
			return false;
		}

		// true when at most one item is still checked
		private boolean canDeselectLast()
		{
			// Counts every checked item, local or not; as in canSelectMore, the item being
			// unchecked is still counted.
			if (sortCategory.touchItems != null)
			{
				int selectedCount = 0;
				for (TouchItem item : sortCategory.touchItems)
				{
					if (item != null && item.checked)
					{
						selectedCount++;
					}
				}
				return selectedCount <= 1;
			}
			return false;
		}

		public void bindItem(TouchItemHolder holder, int position)
		{
			// Only reached when sortCategory is set, because getItemCount returns 0 while it is
			// null.
			TouchItem item = sortCategory.touchItems.get(position);
			holder.text.setText(item.name);
			holder.checkBox.setChecked(item.checked);
			updateItemState(holder, item.checked);
			// Icon loading is left to the host, which gets the fragment-level category and the id
			// of the category being shown.
			if (listener != null && category != null)
			{
				listener.onItemBound(holder.icon, category, sortCategory.categoryId, item);
			}
		}

		private void updateItemState(TouchItemHolder holder, boolean isChecked)
		{
			if (isChecked)
			{
				// Checked rows are fully opaque. Unchecked rows keep the same text colour with a
				// 0x99 alpha and show the icon at 30% opacity.
				holder.text.setTextColor(0xFF2C2E30);
				holder.icon.setAlpha(1f);
			}
			else
			{
				holder.text.setTextColor(0x992C2E30);
				holder.icon.setAlpha(0.3f);
			}
		}

		public void removeItem(int position)
		{
			sortCategory.touchItems.remove(position);
			notifyItemRemoved(position);
		}

		public void moveItem(int fromPosition, int toPosition)
		{
			// Removes the item and reinserts it at the target. For [A, B, C], moving 0 to 2 gives
			// [B, C] and then [B, C, A]. Setting selected marks the category so it counts as
			// reordered and is kept on completion.
			TouchItem item = sortCategory.touchItems.remove(fromPosition);
			sortCategory.touchItems.add(toPosition, item);
			sortCategory.selected = true;
			notifyItemMoved(fromPosition, toPosition);
		}

		@Override
		public int getItemCount()
		{
			// Returns 0 until a category is set, which also keeps bindItem from running against a
			// null category.
			return sortCategory == null ? 0 : sortCategory.touchItems.size();
		}
	}

}
