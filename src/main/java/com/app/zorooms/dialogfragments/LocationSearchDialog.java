/*
 * Shows a full-screen search dialog for picking a place in the booking's current city. A row can
 * be a stored locality of that city, a current-location row or a Google Places autocomplete
 * prediction. The caller supplies a listener and a GoogleApiClient. onActivityCreated reads the
 * city from CurrentBookingManager, requests its localities and wires the text watcher and row
 * clicks. Each text change filters the loaded localities by prefix; from two characters on, it
 * also cancels any pending Places request and starts a new one, whose result reaches onResult and
 * goes to the same adapter. A tapped row is reported through one of the listener's three
 * overloads, and the dialog then closes.
 */
package com.app.zorooms.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.app.zorooms.R;
import com.app.zorooms.adapters.LocationSearchListAdapter;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.objects.Localities;
import com.app.zorooms.database.OnQueryCompleteListener;
import com.app.zorooms.database.helpers.LocalitiesHelper;
import com.app.zorooms.utils.AppUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;

public class LocationSearchDialog extends DialogFragment implements
        OnClickListener, ResultCallback<AutocompletePredictionBuffer>{

    private View view;
    private EditText queryView;
    /**
     * All localities of the booking's city, filled by the LocalitiesHelper callback; null until
     * then, which is why the query field starts disabled.
     */
    private ArrayList<Localities.Locality> localities;
    private ListView searchList;
    private LocationSearchListAdapter adapter;
    private GoogleApiClient mGoogleApiClient;
    /**
     * City centre parsed from the booking city's string coordinates; it feeds both the Places
     * search bounds and the distance check that decides whether the current-location row is
     * offered.
     */
    private LatLng cityLocation;
    /**
     * The latest Places autocomplete request, kept so that the next text change can cancel it
     * before a superseded query's predictions reach onResult.
     */
    private PendingResult<AutocompletePredictionBuffer> suggestionResults;

    /**
     * Receives the chosen place; while it is null, tapping a row neither reports anything nor
     * closes the dialog.
     */
    private OnLocationSelectListener mListener;

    /**
     * Builds a title-less dialog stretched to fill the screen around the inflated search layout;
     * its child views are looked up later in onActivityCreated through getDialog().
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_location_search, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        return dialog;
    }

    /**
     * One callback per kind of row the adapter holds: a stored locality, the current-location
     * label, or a Places prediction.
     */
    public interface OnLocationSelectListener {
        void OnLocationSelect(Localities.Locality locality);

        void OnLocationSelect(String currentLocation);

        void OnLocationSelect(PlaceAutocomplete placeAutocomplete);
    }

    /**
     * Copies a prediction's place id and description out of the AutocompletePredictionBuffer so
     * they stay usable after onResult releases the buffer; toString returns the description.
     */
    public static class PlaceAutocomplete {

        public CharSequence description;
        public CharSequence placeId;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }


    public void setOnLocationSelectListener(OnLocationSelectListener listener){
        this.mListener = listener;
    }

    /**
     * Places predictions are requested only while this client is connected; because isConnected is
     * checked on every text change, a client that connects later is still used.
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.mGoogleApiClient = googleApiClient;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        queryView = (EditText) getDialog().findViewById(R.id.search_query);
        final ImageButton clearButton = (ImageButton) getDialog().findViewById(R.id.clear_query);
        clearButton.setVisibility(View.GONE);

        CurrentBookingManager mBooking = CurrentBookingManager.getInstance(getActivity());
        // Without a booking city there is no centre to search around, so the dialog closes at once
        // and none of the listeners below are attached.
        if(mBooking != null && mBooking.getCity() != null) {
            cityLocation  = new LatLng(Double.parseDouble(mBooking.getCity().latitude), Double.parseDouble(mBooking.getCity().longitude));
        } else {
            getDialog().dismiss();
            return;
        }

        // Bounds built by AppUtils.makeCircle around the city centre with 50000 as its radius
        // argument; they are passed to every Places prediction request.
        final LatLngBounds bounds = AppUtils.makeCircle(cityLocation, 50000);

        queryView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // A locality matches when its name starts with the typed text, ignoring case, e.g.
                // "an" keeps "Andheri" but drops "Bandra".
                if(queryView.getText().length() > 0) {

                    clearButton.setVisibility(View.VISIBLE);

                    ArrayList<Localities.Locality> filteredLocality = new ArrayList<>();

                    for(Localities.Locality locality : localities) {
                        if(locality.name.toUpperCase().startsWith(queryView.getText().toString().toUpperCase())) {
                            filteredLocality.add(locality);
                        }
                    }

                    if(adapter != null){
                        adapter.setLocalities(filteredLocality);
                    }
                } else {

                    // An empty query restores the full locality list and clears any earlier Places
                    // predictions.
                    clearButton.setVisibility(View.GONE);

                    if (adapter != null){
                        adapter.setLocalities(localities);
                        adapter.setGooglePredictions(null);
                    }
                }

                // The pending request is cancelled on every change, even when no new one is
                // started, so predictions for stale text are not shown.
                if (suggestionResults != null && !suggestionResults.isCanceled()) {
                    suggestionResults.cancel();
                }

                // Places is queried only from two characters on, e.g. "a" filters locally only
                // while "an" also sends a request; the result comes back to this fragment's
                // onResult.
                if(queryView.getText().length() > 1 && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    suggestionResults = Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, queryView.getText().toString(),
                                    bounds, null);

                    suggestionResults.setResultCallback(LocationSearchDialog.this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        getDialog().findViewById(R.id.back_button).setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Typing stays off until the locality list arrives, because the text watcher iterates
        // localities.
        queryView.setEnabled(false);
        searchList = (ListView) getDialog().findViewById(R.id.search_results);

        // Requests the booking city's localities by name; the callback enables typing, stores the
        // list and builds the adapter.
        LocalitiesHelper.getInstance(getActivity()).getAllLocalitiesByCityAsync(CurrentBookingManager.getInstance(getActivity()).getCity().name, new OnQueryCompleteListener() {
            @Override
            public void onQueryCompleted(Object object) {
                queryView.setEnabled(true);
                localities = (ArrayList<Localities.Locality>)object;
                boolean isCurrentLocationEnabled = false;

                // The fragment may have been detached by the time the query returns, so the
                // adapter is built only while an activity is attached.
                if(getActivity() != null) {
                    // A stored latitude of exactly 0 is taken to mean that no user position was
                    // saved.
                    if (AppPreferences.getUserLatitude(getActivity()) != 0) {

                        LatLng currentLocation = new LatLng(AppPreferences.getUserLatitude(getActivity()), AppPreferences.getUserLongitude(getActivity()));

                        // The current-location row is offered only when the saved position is less
                        // than 100000 from the city centre, as measured by
                        // AppUtils.distanceBetweenTwoLocation.
                        if (AppUtils.distanceBetweenTwoLocation(cityLocation, currentLocation) < 100000) {

                            isCurrentLocationEnabled = true;
                        }
                    }

                    adapter = new LocationSearchListAdapter(getActivity(), localities, isCurrentLocationEnabled);
                    searchList.setAdapter(adapter);
                }
            }
        });

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The adapter mixes three row types, and the runtime class of the item decides
                // which listener overload is called.
                if(adapter.getItem(i) instanceof Localities.Locality) {
                    Localities.Locality locality = (Localities.Locality) adapter.getItem(i);

                    if (mListener != null) {
                        mListener.OnLocationSelect(locality);
                        dismiss();
                    }
                }
                else if(adapter.getItem(i) instanceof PlaceAutocomplete){
                    PlaceAutocomplete item = (PlaceAutocomplete) adapter.getItem(i);

                    if(mListener != null && item != null) {
                        mListener.OnLocationSelect(item);
                        dismiss();
                    }
                }
                else if(adapter.getItem(i) instanceof String) {
                    String item = (String) adapter.getItem(i);

                    if (mListener != null && item != null) {

                        // A String row is acted on only when it matches the current-location
                        // label; any other string row leaves the dialog open.
                        if(item.equalsIgnoreCase(getString(R.string.current_location))) {

                            mListener.OnLocationSelect(item);
                            dismiss();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.clear_query:
                // Clearing the text runs the text watcher, which hides this button, restores all
                // localities and cancels any pending Places request.
                queryView.setText("");
                break;

            case R.id.back_button:
                getDialog().dismiss();
                break;
        }
    }

    /**
     * Handles Places predictions for the latest query. On a failed status it only releases the
     * buffer. Otherwise each prediction is copied into a PlaceAutocomplete before release, because
     * buffer entries are unusable afterwards, and the list is handed to the adapter alongside the
     * filtered localities.
     */
    @Override
    public void onResult(AutocompletePredictionBuffer autocompletePredictions) {

        if(autocompletePredictions != null) {

            if(!autocompletePredictions.getStatus().isSuccess()) {

                autocompletePredictions.release();
            } else {

                final Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();

                final ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
                while (iterator.hasNext()) {
                    final AutocompletePrediction prediction = iterator.next();

                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getDescription()));
                }

                // Buffer release
                autocompletePredictions.release();

                adapter.setGooglePredictions(resultList);
            }
        }
    }
}
