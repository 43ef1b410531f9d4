/*
 * Full-screen dialog fragment that lists country codes with a search box, a clear button and a
 * close cross. Tapping a row reports its code to an OnCountryCodeSelectListener and dismisses the
 * dialog. initViews wires the views and runs from both setCountryCodes and onActivityCreated, but
 * does nothing until the inflated view and the code list both exist, so the codes may be set
 * before the dialog is shown. Typing filters the full list by country name or calling code and
 * passes the subset and the query to the adapter for bold highlighting. The selected code must be
 * set before the adapter is built, because the adapter keeps its own reference from construction.
 */
package com.app.zorooms.utils.countrycallingcode;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.app.zorooms.R;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;

import java.util.ArrayList;

public class SelectCountryCodeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateDialog; initViews needs it to be non-null before it wires
     * anything.
     */
    private View view;
    private OnCountryCodeSelectListener listener;
    /**
     * Full unfiltered list; the search watcher always filters from this list, not from the
     * adapter's current subset.
     */
    private ArrayList<String> countryCodes;
    private ListView countryCodesList;
    private CountryCodeSelectorListAdapter adapter;
    private EditText searchQueryView;
    /**
     * Read only when the adapter is created; a later change does not reach an existing adapter.
     */
    private String selectedCountryCode;

    public interface OnCountryCodeSelectListener {
        public void onCountryCodeSelect(String countryCode);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public SelectCountryCodeDialog(){

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_country_callingcode_selector, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        //Setting the parameters for the Dialog
        Window window = dialog.getWindow();
        // The window is sized after setContentView so the dialog fills the whole screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Before the dialog is shown, view is still null, so this only stores the list and
     * onActivityCreated does the wiring later.
     */
    public void setCountryCodes(ArrayList<String> countryCodes) {
        this.countryCodes = countryCodes;
        initViews();
    }

    public void setSelectedCountryCode(String countryCode) {
        this.selectedCountryCode = countryCode;
    }

    public void setOnCountryCodeSelectListener(OnCountryCodeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        AnalyticsUtils.sendScreenView("Search City");
        initViews();
    }

    private void initViews() {
        if (view != null && countryCodes != null) {
            countryCodesList = (ListView) getDialog().findViewById(R.id.countryCode_list);
            countryCodesList.setEmptyView(getDialog().findViewById(R.id.no_city));
            // An empty list leaves adapter null, so the no_city empty view shows and taps and
            // searches do nothing.
            if (countryCodes.size() > 0) {
                adapter = new CountryCodeSelectorListAdapter(getActivity(), countryCodes, selectedCountryCode);
                countryCodesList.setAdapter(adapter);
            }
            countryCodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (adapter != null) {
                        String countryCode = adapter.getItem(position);
                        // The selection is recorded even when no listener is set, and the dialog
                        // closes after every tap once an adapter exists.
                        adapter.selectCountryCode(countryCode);
                        if (listener != null) {
                            // The keypad is hidden before the callback runs, while the search
                            // field is still on screen.
                            AppUtils.hideKeyPad(searchQueryView, view.getContext());
                            AnalyticsUtils.sendHit("Country Code", "Click", CountryCallingCodeDataSource.getInstance().getCallingCode(countryCode), "Search Country Code");
                            listener.onCountryCodeSelect(countryCode);
                        }
                        dismiss();
                    }
                }
            });

            searchQueryView = (EditText) getDialog().findViewById(R.id.search_query);
            final ImageButton clearButton = (ImageButton) getDialog().findViewById(R.id.clear_query);
            clearButton.setVisibility(View.GONE);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchQueryView.setText("");
                }
            });
            searchQueryView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Every keystroke rescans all codes. Names are compared upper-cased and
                    // calling codes against the upper-cased query, so "ind" matches "India" and
                    // "91" matches any calling code containing 91.
                    if (searchQueryView.getText().length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                        ArrayList<String> filteredCountryCodes = new ArrayList<String>();
                        for (String countryCode : countryCodes) {
                            if (CountryCallingCodeDataSource.getInstance().getCountryName(countryCode).toUpperCase().contains(searchQueryView.getText().toString().toUpperCase()) ||
                                    CountryCallingCodeDataSource.getInstance().getCallingCode(countryCode).contains(searchQueryView.getText().toString().toUpperCase()))
                                filteredCountryCodes.add(countryCode);
                        }
                        if (adapter != null)
                            adapter.setCountryCodes(filteredCountryCodes, searchQueryView.getText().toString());
                    } else {
                        // An empty box hides the clear button and restores the full list with a
                        // null query, which turns highlighting off.
                        clearButton.setVisibility(View.GONE);
                        if (adapter != null)
                            adapter.setCountryCodes(countryCodes, null);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // The cross is routed to onClick below, which dismisses the dialog.
            getDialog().findViewById(R.id.cross).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the cross id is handled; a click from any other view is ignored.
        switch (view.getId()) {
            case R.id.cross:
                getDialog().dismiss();
                break;
        }
    }
}
