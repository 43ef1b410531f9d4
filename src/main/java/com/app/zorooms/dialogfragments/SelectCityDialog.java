/*
 * Shows a full-screen dialog for picking a city from a list that can be narrowed by a search box.
 * The caller hands in the cities with setCities, and can also pass the current city id and a
 * listener. initViews is called from both setCities and onActivityCreated, and does nothing until
 * the inflated view and the city list both exist. Typing filters the full list by case-insensitive
 * substring and hands the matches and the query to the adapter. Tapping a city marks it selected,
 * reports it to the listener with an analytics hit, and dismisses the dialog.
 */
package com.app.zorooms.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.adapters.CitySelectorListAdapter;
import com.app.zorooms.data.objects.Cities.City;
import com.app.zorooms.utils.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Silences the lint warning about inflating with a null root, which onCreateDialog does because
 * the layout is inflated before any parent view exists.
 */
@SuppressLint("InflateParams")
public class SelectCityDialog extends DialogFragment implements OnClickListener {

    private View                        view;
    private ListView                    cityList;

    private EditText                    searchQueryView;

    private OnCitySelectListener        listener;
    private CitySelectorListAdapter     adapter;

    /**
     * Read only when the adapter is built in initViews, so it must be set before setCities or
     * before onActivityCreated; setting it later does not reach an existing adapter.
     */
    private int                         selectedCityId;

    private ArrayList<City>             cities;

    public static interface OnCitySelectListener {
        public void onCitySelect(City city);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a full-screen theme with no title bar, and stretches the window to match the parent
        // in both directions.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_list_selector, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;

        initViews();
    }

    public void setSelectedCityId(int selectedCityId) {
        this.selectedCityId = selectedCityId;
    }

    public void setOnCitySelectListener(OnCitySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // send google analytics
        AnalyticsUtils.sendScreenView("Search City");

        TextView titleView = (TextView) getDialog().findViewById(R.id.title);
        titleView.setText(getString(R.string.select_city));

        initViews();
    }

    private void initViews() {
        if (view == null || cities == null) {
            return;
        }

        cityList = (ListView) getDialog().findViewById(R.id.items_list);
        cityList.setEmptyView(getDialog().findViewById(R.id.no_item));

        // With an empty list no adapter is created, so the list shows its empty view and the tap
        // and search handlers, which check for a null adapter, do nothing.
        if (cities.size() > 0) {
            adapter = new CitySelectorListAdapter(getActivity(), cities, selectedCityId);
            cityList.setAdapter(adapter);
        }

        cityList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no adapter a tap does nothing at all, not even dismissing the dialog.
                if (adapter != null) {
                    City city = adapter.getItem(position);
                    adapter.selectCity(city.id);
                    // The analytics hit is sent only when a listener is set, but the dialog is
                    // dismissed either way.
                    if (listener != null) {
                        AnalyticsUtils.sendHit("City", "Click", city.name, "Search City");
                        listener.onCitySelect(city);
                    }

                    dismiss();
                }
            }
        });

        // init views
        searchQueryView = (EditText) getDialog().findViewById(R.id.search_query);
        final ImageButton clearButton = (ImageButton) getDialog().findViewById(R.id.clear_query);
        // The clear button starts hidden and is shown only while the query is non-empty.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQueryView.setText("");
            }
        });

        searchQueryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchQueryView.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);

                    ArrayList<City> filteredCities = new ArrayList<City>();
                    for (City city : cities) {
                        // Each keystroke rescans the original full list, not the previous matches,
                        // so deleting characters widens the results again; for example "ban"
                        // becomes "BAN", which is found in "BANGALORE".
                        if (city.name.toUpperCase().contains(searchQueryView.getText().toString().toUpperCase())) {
                            filteredCities.add(city);
                        }
                    }
                    if (adapter != null) {
                        adapter.setCities(filteredCities, searchQueryView.getText().toString());
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                    if (adapter != null) {
                        // A null query hands back the unfiltered list with no query text.
                        adapter.setCities(cities, null);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The close button goes through onClick, which dismisses without reporting any selection
        // to the listener.
        getDialog().findViewById(R.id.cross).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cross:
            getDialog().dismiss();
            break;

        default:
            break;
        }
    }

}
