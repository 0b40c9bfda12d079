/*
 * Shows sub-categories in a RecyclerView with swipe handling and forwards the adapter's events to
 * the host. The host context is captured in onAttach if it implements PageListener and released in
 * onDetach, so events are dropped while detached. Lists given to setSubCategories are kept in
 * fields. They reach the adapter at once, or through refreshAdapter in onViewCreated when the view
 * is not built yet. Add, remove and scroll requests go straight to the adapter and are ignored
 * before it exists.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;

import java.util.List;

/**
 * 素材包管理界面页面的 Fragment 形式。
 */
public class SubCategoryPageFragment extends Fragment implements View.OnClickListener, SubCategoryAdapter.SubCategoryAdapterListener {
    private long typeId;
    private List<SubCategoryEntity> subCategories;
    private List<SubCategoryEntity> extraSubCategories;
    private RecyclerView recyclerView;
    private SubCategoryAdapter pageAdapter;

    private ItemTouchHelper itemTouchHelper;

    private ImageButton cancelButton;

    /**
     * Null unless the attached context implements PageListener; each forwarding method checks for
     * null.
     */
    private PageListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageListener) {
            this.listener = (PageListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_material_center__fragment_material_manager_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // typeId must be read before setupAdapter, which passes it to the adapter.
            typeId = getArguments().getLong("typeId", Category.NON_EXIST.getCategoryId());
        }

        this.recyclerView = (RecyclerView)view.findViewById(R.id.recycler);
        this.cancelButton = (ImageButton) view.findViewById(R.id.cancel_tv);
        this.cancelButton.setOnClickListener(this);

        this.setupAdapter();
        this.refreshAdapter();
    }

    private void refreshAdapter() {
        if (this.pageAdapter != null) {
            this.pageAdapter.setSubCategories(this.extraSubCategories, this.subCategories);
        }
    }

    private void setupAdapter() {
        this.recyclerView.setHasFixedSize(true);
        // Built with the main list only; refreshAdapter then supplies both lists.
        this.pageAdapter = new SubCategoryAdapter(this.getContext(), this.subCategories, this, typeId);
        this.recyclerView.setLayoutManager(this.pageAdapter.createLayoutManager());
        this.recyclerView.setAdapter(pageAdapter);

        // Swipe gestures on rows go to SwipeActionCallback, which acts on the same adapter.
        SwipeActionCallback swipeCallback = new SwipeActionCallback(this.pageAdapter);
        this.itemTouchHelper = new ItemTouchHelper(swipeCallback);
        this.itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override public void onClick(View v){
        if (v.getId() == R.id.cancel_tv) {
            if (this.getActivity() != null) {
                // The cancel button closes the whole hosting activity.
                this.getActivity().finish();
            }
        }
    }

    @Override
    public void onRemoveRequested() {
        if (this.listener != null) {
            this.listener.onRemoveRequested();
        }
    }

    @Override
    public void onSubCategorySelected(SubCategoryEntity entity) {
        if (this.listener != null) {
            this.listener.onSubCategorySelected(entity);
        }
    }

    @Override
    public void onReset() {
        if (this.listener != null) {
            this.listener.onReset();
        }
    }

    public void setSubCategories(List<SubCategoryEntity> subCategories, List<SubCategoryEntity> extraSubCategories) {
        // Stored so that onViewCreated can apply them when this runs before the view exists. The
        // adapter takes the extra list first.
        this.extraSubCategories = extraSubCategories;
        this.subCategories = subCategories;
        if (this.pageAdapter != null) {
            this.pageAdapter.setSubCategories(this.extraSubCategories, this.subCategories);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public void scrollToTop() {
        if (this.pageAdapter != null) {
            // Rebinds the first row, then scrolls to it.
            this.pageAdapter.notifyItemChanged(0);
            this.recyclerView.scrollToPosition(0);
        }
    }

    public void removeSubCategory(SubCategoryEntity entity) {
        if (this.pageAdapter != null) {
            this.pageAdapter.removeSubCategory(entity);
        }
    }

    public void addSubCategory(SubCategoryEntity entity) {
        if (this.pageAdapter != null) {
            this.pageAdapter.addSubCategory(entity);
        }
    }

    /**
     * Implemented by the host activity to receive removal, selection and reset events.
     */
    public interface PageListener {
        void onRemoveRequested();
        void onSubCategorySelected(SubCategoryEntity entity);
        void onReset();
    }
}
