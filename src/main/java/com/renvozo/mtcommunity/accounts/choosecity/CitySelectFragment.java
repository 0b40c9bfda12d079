/*
 * Shows the provinces of one country in a list and reports the tapped province to the hosting
 * activity. newInstance stores the country as a serializable argument, onCreate reads its province
 * list, and onCreateView binds that list to the inner CityAdapter. onAttach requires the activity
 * to implement CityClickListener, and onItemClick forwards the chosen province to it.
 * currentChoice and shownChoice are written to and read back from the saved instance state.
 */
package com.renvozo.mtcommunity.accounts.choosecity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.mtcommunity.common.utils.location.Place;
import com.renvozo.res.R;

import java.util.ArrayList;

public class CitySelectFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    public static String TAG = CitySelectFragment.class.getName();
    private static String ARG_COUNTRY = "COUNTRY";
    ArrayList<Place.Province> provinces;
    int currentChoice = 0;
    int shownChoice;
    {
        shownChoice = -1;
    }

    private CityClickListener listener;

    /**
     * Use this factory rather than the constructor, because onCreate reads the country from the
     * arguments bundle under ARG_COUNTRY and has no fallback when it is absent.
     */
    public static CitySelectFragment newInstance(Place.Country country) {
        CitySelectFragment fragment = new CitySelectFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COUNTRY, country);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CityClickListener; otherwise the cast fails and is
        // rethrown with the activity named in the message.
        try {
            listener = (CityClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClick");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and the click handler both read this list, so it must be set before
        // onCreateView binds the adapter.
        provinces = ((Place.Country) getArguments().getSerializable(ARG_COUNTRY)).provinceArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.fragment_city_select, container, false);
        ListView listView = (ListView) contentView.findViewById(R.id.city_select_lv);
        listView.setAdapter(new CityAdapter());
        listView.setOnItemClickListener(this);
        // The two choice values are restored only when the fragment is recreated; a fresh fragment
        // keeps currentChoice 0 and shownChoice -1.
        if (savedInstanceState != null) {
            currentChoice = savedInstanceState.getInt("curChoice", 0);
            shownChoice = savedInstanceState.getInt("shownChoice", -1);
        }
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // A position at or past the end of the province list is ignored. The listener is also
        // skipped if it is still null.
        if (position < provinces.size()) {
            Place.Province city = provinces.get(position);
            if (listener != null) {
                listener.onCitySelected(city);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", currentChoice);
        outState.putInt("shownChoice", shownChoice);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public interface CityClickListener {
        void onCitySelected(Place.Province city);
    }

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no province list the adapter reports an empty list, and getView is then not
            // asked for any row.
            return provinces != null ? provinces.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return provinces != null ? provinces.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The province id is used when the position is in range and the entry is not null;
            // otherwise 0 is returned, so such rows all share id 0.
            if (provinces != null && provinces.size() > position) {
                Place.Province city = provinces.get(position);
                if (city != null) {
                    return city.id;
                }
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. Its two child views are
            // cached in a holder stored as the view tag, so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new CityViewHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                convertView = layoutInflater.inflate(R.layout.item_city_select, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvw_item_title);
                viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.ivw_arrow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) convertView.getTag();
            }
            Place.Province item = (Place.Province) getItem(position);

            if (item != null) {
                viewHolder.nameView.setText(item.name);
            } else {
                viewHolder.nameView.setText("");
            }
            // The arrow is shown only when the province has at least one city. If the item or its
            // city list is null, a recycled row keeps whatever visibility it last had.
            if (item != null && item.cityArrayList != null)
                viewHolder.arrowView.setVisibility(item.cityArrayList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        class CityViewHolder {
            ImageView arrowView;
            TextView nameView;
        }
    }
}
