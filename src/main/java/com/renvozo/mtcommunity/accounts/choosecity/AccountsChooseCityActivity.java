/*
 * The three steps share one ListView. Countries are listed first, a chosen country's provinces go
 * to a CitySelectFragment, and a chosen province's cities are listed back in the ListView. The
 * result Place is built from country, province and city, and the province or city is null when
 * that step had nothing to choose.
 */
package com.renvozo.mtcommunity.accounts.choosecity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvozo.mtcommunity.common.base.CommonCommunityBaseActivity;
import com.renvozo.mtcommunity.common.utils.location.Place;
import com.renvozo.mtcommunity.common.utils.location.PlaceLoader;
import com.renvozo.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：国家 → 省份（CitySelectFragment）→ 城市，选中后以 EXTRA_PLACE 返回 Place
 */
public class AccountsChooseCityActivity extends CommonCommunityBaseActivity implements
        CitySelectFragment.CityClickListener, AdapterView.OnItemClickListener {
    public static final String EXTRA_PLACE = "EXTRA_PLACE";

    private ListView listView;
    private List<Place.Country> countries;
    private Place.Country country;
    private Place.Province province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_choose_city);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = (ListView) findViewById(R.id.choose_city_list);
        listView.setOnItemClickListener(this);
        countries = PlaceLoader.getCountries(this);
        showNames(countries);
    }

    private void showNames(List<?> places) {
        List<String> names = new ArrayList<>();
        for (Object place : places) {
            // Each list holds a single place type, and anything that is neither a country nor a
            // province is cast to City.
            names.add(place instanceof Place.Country ? ((Place.Country) place).name
                    : place instanceof Place.Province ? ((Place.Province) place).name : ((Place.City) place).name);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Before a country is chosen the rows are countries. Afterwards they can only be cities,
        // because the province step happens in the fragment while the list is hidden.
        if (country == null) {
            country = countries.get(position);
            if (country.provinceArrayList.isEmpty()) {
                finishWithPlace(null);
            } else {
                // The list is hidden rather than cleared while the fragment shows provinces, and
                // showNames makes it visible again.
                listView.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.choose_city_container, CitySelectFragment.newInstance(country), CitySelectFragment.TAG)
                        .commitAllowingStateLoss();
            }
        } else {
            // province is set by onCitySelected before its cities are listed, so position indexes
            // that province's city list.
            finishWithPlace(province.cityArrayList.get(position));
        }
    }

    @Override
    public void onCitySelected(Place.Province selected) {
        province = selected;
        if (province.cityArrayList.isEmpty()) {
            finishWithPlace(null);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .remove(getSupportFragmentManager().findFragmentByTag(CitySelectFragment.TAG))
                    .commitAllowingStateLoss();
            showNames(province.cityArrayList);
        }
    }

    private void finishWithPlace(Place.City city) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PLACE, new Place(country, province, city));
        setResult(RESULT_OK, data);
        finish();
    }
}
