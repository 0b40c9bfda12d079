/*
 * Binds membership package cards into a recycler list and turns taps on them into selection
 * changes and package callbacks. A single mode value, shared by every row, decides whether a card
 * shows its prices, a playing loading animation or a failure view. setMode only stores that value,
 * so refreshPackages must follow to rebind the visible rows. Each holder tags its root view and
 * open button with the row position at bind time. The shared click listener reads that tag back to
 * select the row and, for the open button, reports an analytics event and passes the item to the
 * registered OnPackageClickListener.
 */
package com.renvozo.account;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renvozo.analytics.EventReporter;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewAdapter;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.mt.mtxx.mtxx.R;

import java.util.List;

public class MemberPackageAdapter extends BaseRecyclerViewAdapter<MemberPackageAdapter.PackageItem> {

    /**
     * Display states for every row: MODE_INIT shows the loading animation, MODE_NORMAL shows
     * prices, and MODE_FAIL shows the failure view.
     */
    public static final int MODE_INIT = 1;
    public static final int MODE_NORMAL = 2;
    public static final int MODE_FAIL = 3;


    private OnPackageClickListener listener;

    /**
     * Starts at MODE_INIT, so rows bound before setMode is called show the loading animation
     * rather than prices.
     */
    private int mode = MODE_INIT;

    /**
     * Used only to load the recommended badge drawable while binding.
     */
    private Context context;

    public MemberPackageAdapter(Context context, List<PackageItem> items, int selectPosition) {
        super(items, selectPosition);
        this.context = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.meitu_app__member_center_package_item, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, int pos) {
        bindPackageView((PackageViewHolder) holder, pos);
    }

    public PackageViewHolder createPackageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.meitu_app__member_center_package_item, parent, false);
        return new PackageViewHolder(view);
    }

    /**
     * Fills one row from the item at pos; a null item leaves the recycled views as they were. The
     * badge, selection marker, price views and loading state are set on both branches of each
     * choice, because holders are reused and would otherwise keep the previous row's look.
     */
    public void bindPackageView(final PackageViewHolder holder, int pos) {
        final int position = pos;
        final PackageItem item = getDataList().get(position);
        if (item != null) {
            // The click listener reads these tags to find the row, so they must be refreshed on
            // every bind as recycled holders change position.
            holder.itemView.setTag(position);
            holder.openButton.setTag(position);
            String currentPriceStr = item.getCurrentPrice();
            holder.useDaysView.setText(item.getUseDays());
            if (item.isRecommended()) {
                Drawable recommendDrawable = context.getResources()
                    .getDrawable(R.drawable.meitu_app__member_center_package_item_recommend);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size here.
                recommendDrawable.setBounds(0, 0, recommendDrawable.getMinimumWidth(),
                    recommendDrawable.getMinimumHeight());
                holder.useDaysView.setCompoundDrawables(null, null, recommendDrawable, null);
            } else {
                holder.useDaysView.setCompoundDrawables(null, null, null, null);
            }
            // Only the row at the adapter's selected position shows the selection marker.
            holder.selectView.setVisibility(position == getSelectedPosition() ? View.VISIBLE : View.GONE);
            if (mode == MODE_NORMAL) {
                // The animation is stopped as well as hidden, since a recycled holder may still be
                // playing it from a loading bind.
                holder.loadingView.cancelAnimation();
                holder.loadingView.setVisibility(View.GONE);
                holder.loadFailView.setVisibility(View.GONE);
                holder.currentPriceView.setVisibility(View.VISIBLE);
                holder.previousPriceView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(currentPriceStr)) {
                    Spannable spannableString = new SpannableString(currentPriceStr);
                    // Stays 0 when the price contains no digit, which makes the first span empty
                    // and the whole string 20dp.
                    int firstDigitPosition = 0;
                    for (int i = 0; i < currentPriceStr.length(); i++) {
                        char c = currentPriceStr.charAt(i);
                        if (c >= '0' && c <= '9') {
                            firstDigitPosition = i;
                            break;
                        }
                    }
                    // The prefix before the first digit is drawn at 16dp and the rest at 20dp; for
                    // "¥128" the first digit is at index 1, so "¥" gets 16dp and "128" gets 20dp.
                    spannableString.setSpan(new AbsoluteSizeSpan(16, true),  0, firstDigitPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(20, true), firstDigitPosition, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.currentPriceView.setText(spannableString);
                } else {
                    holder.currentPriceView.setText(currentPriceStr);
                }
                holder.previousPriceView.setText(item.getPreviousPrice());
            } else {
                holder.currentPriceView.setVisibility(View.GONE);
                holder.previousPriceView.setVisibility(View.GONE);
                // The literal 3 equals MODE_FAIL; any other mode that is not normal, including
                // MODE_INIT, falls to the loading branch.
                if (mode == 3) {
                    holder.loadingView.setVisibility(View.GONE);
                    holder.loadFailView.setVisibility(View.VISIBLE);
                    holder.loadingView.cancelAnimation();
                } else {
                    holder.loadingView.setVisibility(View.VISIBLE);
                    holder.loadFailView.setVisibility(View.GONE);
                    holder.loadingView.playAnimation();
                }
            }
        }
    }
    /**
     * Shared by every row's root view and open button. Clicks that ClickThrottle reports as
     * repeated are dropped; otherwise the tagged position becomes the selected one for either
     * view, and only the open button goes on to the package listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickThrottle.isRepeatedClick()) {
                Object tag = v.getTag();
                if (tag != null) {
                    // The tag was set as an Integer in bindPackageView, so the unboxing cast holds
                    // for views bound by this adapter.
                    int position = (int) tag;
                    MemberPackageAdapter.this.setSelectedPosition(position, true);

                    if (v.getId() == R.id.open_package) {
                        if (listener != null) {
                            PackageItem item = null;
                            // Outside MODE_NORMAL no item is looked up and no event is reported,
                            // so the listener is called with null.
                            if (mode == MODE_NORMAL) {
                                item = getDataList().get(position);
                                if (item != null) {
                                    EventReporter.reportEventWithParam(AnalyticsEvents.vipVippackageClick,
                                        "\u5957\u9910\u7c7b\u522b", item.getUseDays());
                                }
                            }
                            listener.onPackageClick(item);
                        }
                    }
                }
            }
        }
    };

    public void setListener(OnPackageClickListener listener) {
        this.listener = listener;
    }


    /**
     * Looks up the card's views once per holder; the previous price gets strike-through paint
     * here, so binding never has to set it.
     */
    public class PackageViewHolder extends BaseRecyclerViewHolder {
        private TextView currentPriceView;
        private TextView previousPriceView;
        private TextView useDaysView;
        private TextView openButton;
        private LottieAnimationView loadingView;
        private View loadFailView;
        private View selectView;

        public PackageViewHolder(View itemView) {
            // Hands itemClickListener to the base holder; the open button is given the same
            // listener below.
            super(itemView, itemClickListener);

            currentPriceView = (TextView) itemView.findViewById(R.id.current_price);
            previousPriceView = (TextView) itemView.findViewById(R.id.previous_price);
            previousPriceView.setPaintFlags(previousPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            useDaysView = (TextView) itemView.findViewById(R.id.use_days);
            selectView = itemView.findViewById(R.id.select_package_view);
            openButton = (TextView) itemView.findViewById(R.id.open_package);
            openButton.setOnClickListener(itemClickListener);
            loadingView = (LottieAnimationView) itemView.findViewById(R.id.loading_view);
            loadFailView = itemView.findViewById(R.id.load_fail_view);

        }
    }

    /**
     * Only stores the mode; rows keep their current look until refreshPackages rebinds them.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Shows items; the fragment hands in the list this adapter was built with, after changing it.
     */
    public void setPackages(List<PackageItem> items) {
        // A different list has its contents copied into the adapter's own list, which stays the
        // same object. Passing the adapter's own list skips the copy, since clearing it first
        // would empty the source.
        if (items != getDataList()) {
            getDataList().clear();
            getDataList().addAll(items);
        }
    }

    /**
     * Rebinds every row; changes made through setMode and setPackages show only after this call.
     */
    public void refreshPackages() {
        notifyDataSetChanged();
    }

    /**
     * Display values for one package card; prices and use days are shown as the strings given,
     * with no formatting beyond the size spans.
     */
    public static class PackageItem {
        private String currentPrice;
        private String label;
        private String previousPrice;
        private boolean recommended;
        private String useDays;
        private String discount;
        private int sortOrder;
        private String extra;
        private String badge;

        public String getCurrentPrice() {
            return currentPrice;
        }

        public void setCurrentPrice(String currentPrice) {
            this.currentPrice = currentPrice;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPreviousPrice() {
            return previousPrice;
        }

        public void setPreviousPrice(String previousPrice) {
            this.previousPrice = previousPrice;
        }

        public boolean isRecommended() {
            return recommended;
        }

        public void setRecommended(boolean recommended) {
            this.recommended = recommended;
        }

        public String getUseDays() {
            return useDays;
        }

        public void setUseDays(String useDays) {
            this.useDays = useDays;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }

    /**
     * Receives the tapped item, or null when the open button is pressed outside MODE_NORMAL.
     */
    public interface OnPackageClickListener {
        void onPackageClick(PackageItem item);
    }

}
