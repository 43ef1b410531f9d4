/*
 * Shows a full-screen dialog listing Uber products, built from price and time estimates for a ride
 * to a hotel. The caller supplies the estimates together with either a booking-history hotel or a
 * hotel-details hotel, through one of two setEstimates overloads. initViews runs from setEstimates
 * and from onActivityCreated, and proceeds only once the view is inflated and the time estimate is
 * set. Tapping a product first tries a deep link into the installed Uber app, with the hotel's
 * coordinates, name and address as the dropoff. If that app's package is not found, it opens a
 * mobile web sign-up URL that uses the stored user coordinates as the pickup, and it dismisses the
 * dialog after either path.
 */
package com.app.zorooms.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.app.zorooms.R;
import com.app.zorooms.adapters.UberProductListAdapter;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.objects.BookingHistory;
import com.app.zorooms.data.objects.UberData.EstimatesPrice;
import com.app.zorooms.data.objects.UberData.EstimatesTime;
import com.app.zorooms.widgets.ExtendedHeightListView;

@SuppressLint("InflateParams")
public class SelectUberDialog extends DialogFragment implements OnClickListener {

    private View                              view;
    private ExtendedHeightListView            productList;
    private EstimatesTime                     estimatedTime;
    private EstimatesPrice                    estimatedPrice;
    private UberProductListAdapter            adapter;
    private BookingHistory.Hotel              hotelBooking;
    private com.app.zorooms.data.objects.Hotels.Hotel hotelDetail;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pick_uber, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Stores a booking-history hotel; initViews prefers it over hotelDetail whenever it is
     * non-null, so it wins if both overloads have been called.
     */
    public void setEstimates(BookingHistory.Hotel hotelBooking, EstimatesTime estimatedTime, EstimatesPrice estimatedPrice) {
        this.estimatedTime = estimatedTime;
        this.estimatedPrice = estimatedPrice;
        this.hotelBooking = hotelBooking;

        initViews();
    }

    /**
     * Stores a hotel-details hotel, which initViews uses only while hotelBooking is still null.
     */
    public void setEstimates(com.app.zorooms.data.objects.Hotels.Hotel hotel, EstimatesTime estimatedTime, EstimatesPrice estimatedPrice) {
        this.estimatedTime = estimatedTime;
        this.estimatedPrice = estimatedPrice;
        hotelDetail = hotel;

        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    private void initViews() {
        if (view == null || estimatedTime == null) {
            return;
        }

        productList = (ExtendedHeightListView) getDialog().findViewById(R.id.product_list);
        productList.setEmptyView(getDialog().findViewById(R.id.no_car));
        productList.setExpanded(true);

        // Coordinates are stored as strings and parsed here, so "12.97" becomes 12.97; a
        // non-numeric string makes parseDouble throw NumberFormatException.
        final double hotelLatitude = Double.parseDouble(hotelBooking == null ? hotelDetail.latitude : hotelBooking.latitude);
        final double hotelLongitude = Double.parseDouble(hotelBooking == null ? hotelDetail.longitude : hotelBooking.longitude);
        final String name = hotelBooking == null ? hotelDetail.name : hotelBooking.name;
         final String address = hotelBooking == null ? hotelDetail.address1 : hotelBooking.address1;

        adapter = new UberProductListAdapter(getActivity(), estimatedPrice, estimatedTime);
        productList.setAdapter(adapter);
        productList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    PackageManager pm = getActivity().getPackageManager();
                    try {
                        // The tapped row's product id becomes the product_id parameter, and the
                        // dropoff values are appended after it in bracketed dropoff[...] form.
                        final String productQueryString = "&product_id="+ adapter.getItem(position).productId;
                        final String dropoffLatitude = "&dropoff[latitude]="+hotelLatitude;
                        final String dropoffLongitude = "&dropoff[longitude]="+hotelLongitude;
                        // Only spaces are encoded, so "Hotel Blue Star" becomes
                        // "Hotel%20Blue%20Star" and all other characters are passed through
                        // unchanged.
                        final String dropoffName = "&dropoff[nickname]="+name.replaceAll(" ", "%20");
                        final String dropoffAddress = "&dropoff[formatted_address]="+address.replaceAll(" ", "%20");

                        final String CLIENT_ID = "YOUR_UBER_CLIENT_ID";
                        // The pickup is given as my_location rather than as coordinates, unlike
                        // the web fallback, which sends the stored user position.
                        String uri = "uber://?action=setPickup&client_id="+CLIENT_ID+productQueryString+ "&pickup=my_location"+dropoffLatitude+dropoffLongitude+dropoffName+dropoffAddress;
                        // throws NameNotFoundException when the Uber app is not installed
                        pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
                         // The package's launch intent carries the deep-link URI as its data.
                         Intent intent =  getActivity().getPackageManager().getLaunchIntentForPackage("com.ubercab");
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);

                    } catch (PackageManager.NameNotFoundException e) {
                        // The fallback URL uses underscore-style parameter names, and the pickup
                        // comes from AppPreferences; any exception while starting the browser is
                        // caught and ignored.
                        try {
                            final String productQueryString = "&product_id="+ adapter.getItem(position).productId;
                            final String dropoffLatitude = "&dropoff_latitude="+hotelLatitude;
                            final String dropoffLongitude = "&dropoff_longitude="+hotelLongitude;
                            final String pickupLatitude = "&pickup_latitude="+ AppPreferences.getUserLatitude(getActivity());
                            final String pickupLongitude = "&pickup_longitude="+ AppPreferences.getUserLongitude(getActivity());
                            final String dropoffName = "&dropoff_nickname="+name.replaceAll(" ", "%20");
                            final String dropoffAddress = "&dropoff_address="+address.replaceAll(" ", "%20");
                            final String CLIENT_ID = "YOUR_UBER_CLIENT_ID";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://m.uber.com/sign-up?client_id="+CLIENT_ID+productQueryString+pickupLatitude+pickupLongitude+dropoffLatitude+dropoffLongitude+dropoffName+dropoffAddress));
                            startActivity(i);
                        }catch (Exception e1){}

                    }

                    // Runs after both the app path and the web path, including when the fallback
                    // threw, so a tap always closes the dialog.
                    dismiss();
                }
            }
        });

        // The close button goes through onClick, which dismisses the dialog without opening Uber.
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
