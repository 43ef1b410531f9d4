/*
 * Shows a full-screen dialog listing restaurants near a hotel's coordinates and opens a tapped
 * restaurant's page in a browser. The caller sets the coordinates before onActivityCreated; they
 * are saved in the instance state and restored there, so a recreated dialog can fetch again.
 * initViews starts a request through RequestApi with this dialog as its listener. The start
 * callback shows the progress bar, and the end callbacks hide it and reveal the list. Only a
 * completed ZomatoRequest attaches an adapter, and the end callbacks skip all view work once the
 * fragment has no activity.
 */
package com.app.zorooms.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.app.zorooms.R;
import com.app.zorooms.adapters.RestaurantListAdapter;
import com.app.zorooms.data.objects.ZomatoData;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.requests.ZomatoRequest;
import com.google.android.gms.maps.model.LatLng;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

@SuppressLint("InflateParams")
public class ZomatoDialog extends DialogFragment implements OnClickListener, AppRequestListener {

    private View            view;
    private ListView        restaurantList;
    private ProgressBar     progressBar;

    private LatLng          location;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_zomato, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Does not call initViews, so it has effect only if called before onActivityCreated runs.
     */
    public void setHotelCoordinates(LatLng location) {
        this.location = location;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog recreated with its activity takes back the coordinates it saved.
        if (savedInstanceState != null) {
            location = savedInstanceState.getParcelable("location");
        }
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("location", location);
    }

    private void initViews() {
        // Without coordinates no request is made and the list stays empty.
        if (view == null || location == null) {
            return;
        }

        restaurantList = (ListView) getDialog().findViewById(R.id.restaurants);
        progressBar = (ProgressBar) getDialog().findViewById(R.id.progress_bar);

        // The views are looked up before the request starts because onRequestStarted uses them
        // without any check; a request is fired on each onActivityCreated, including after
        // recreation.
        RequestApi.getInstance().getZomatoRestaurant(location.latitude, location.longitude, this, getActivity());

        restaurantList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read from the list itself, which has one only after
                // onRequestCompleted; the restaurant id is appended to a fixed short-link path.
                String url = "https://zoma.to/r/" + ((RestaurantListAdapter) parent.getAdapter()).getItem(position).id;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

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

    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        progressBar.setVisibility(View.VISIBLE);
        restaurantList.setVisibility(View.GONE);
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            restaurantList.setVisibility(View.VISIBLE);
            // The empty view is attached only once the request ends, so the "no restaurant" view
            // is not linked to the list while it is loading.
            restaurantList.setEmptyView(getDialog().findViewById(R.id.no_restaurant));

            // The type check guards the cast, so any other request type only ends the loading
            // state.
            if (request instanceof ZomatoRequest) {
                ZomatoData data = ((ZomatoRequest) request).getData();
                // The hotel location goes to the adapter together with the results.
                RestaurantListAdapter adapter = new RestaurantListAdapter(getActivity(), data, location);
                restaurantList.setAdapter(adapter);
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            restaurantList.setVisibility(View.VISIBLE);
            // A failure sets no adapter, so the list falls back to its empty view.
            restaurantList.setEmptyView(getDialog().findViewById(R.id.no_restaurant));
        }
    }

}
