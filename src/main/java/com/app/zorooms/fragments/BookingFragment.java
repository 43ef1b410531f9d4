/*
 * Drives the hotel search screen: the user picks a city, check-in and check-out dates and per-room
 * occupancy, and a search request is sent whose success opens the hotel listing. onActivityCreated
 * wires the views, seeds a one-night stay and a single one-person room, and loads cities
 * asynchronously; the search button stays disabled until that load yields at least one city and a
 * default. The date and room setters keep the fields, labels and pending tracking values in step.
 * performSearch stores the choices in CurrentBookingManager and calls RequestApi with this
 * fragment as listener, whose callbacks drive a progress dialog, then open HotelListingActivity or
 * offer a retry.
 */
package com.app.zorooms.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zorooms.BaseActivity;
import com.app.zorooms.HomeActivity;
import com.app.zorooms.HotelListingActivity;
import com.app.zorooms.R;
import com.app.zorooms.adapters.OccupancyLayoutAdapter;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.Cities;
import com.app.zorooms.database.OnQueryCompleteListener;
import com.app.zorooms.database.helpers.CitiesHelper;
import com.app.zorooms.dialogfragments.DateSelectDialog;
import com.app.zorooms.dialogfragments.SelectCityDialog;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.ApsalarTracker;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.DraraNixTracker;
import com.app.zorooms.utils.SessionSummary;
import com.app.zorooms.widgets.ZoProgressDialog;
import com.google.android.gms.maps.model.LatLng;
import com.draranix.resource.DraranixActivity;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingFragment extends BaseFragment implements View.OnClickListener, AppRequestListener {
    private TextView cityView;
    private TextView checkInDateView;
    private TextView checkOutDateView;
    private TextView checkInMonthView;
    private TextView checkOutMonthView;
    private TextView checkInYearView;
    private TextView checkOutYearView;
    private TextView needHelpButton;
    /**
     * Chosen city; null until the async city load finds a city or setDetailAndSearch is called,
     * and read by the search, the city dialog and the tracking code.
     */
    private Cities.City selectedCity;
    /**
     * Dates are changed only through setCheckInDate and setCheckOutDate, so the day, month and
     * year labels always match them.
     */
    private Date checkInDate;
    private Date checkOutDate;
    /**
     * Created only when the city load returns at least one city; the city click handler does
     * nothing while it is null.
     */
    private SelectCityDialog citySelectDialog;
    private LinearLayout occupancyForm;
    /**
     * One entry per room holding that room's occupancy code; codes 1, 2 and 3 are counted by the
     * search and traveller totals, with 3 meaning a double room plus an extra bed.
     */
    private ArrayList<Integer> occupancies;
    /**
     * Builds the occupancy rows inside occupancyForm and is where performSearch reads the current
     * occupancies back from.
     */
    private OccupancyLayoutAdapter occupancyLayoutAdapter;
    private ZoProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no root, so the XML root's layout attributes are not turned into layout
        // params against the container.
        return inflater.inflate(R.layout.fragment_booking, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Google Analytics
        sendFragmentToGA("Search Hotels");

        LocalyticsTracker.getInstance().setEventName("Search");

        // The app_launch argument only sets the search event's source; with no arguments the
        // screen counts as reached from the navigation menu.
        boolean isAppLaunch = false;
        if (getArguments() != null) {
            isAppLaunch = getArguments().getBoolean("app_launch");
        }
        if (isAppLaunch) {
            LocalyticsTracker.getInstance().addEventValue("Search", "Source", "App Launch");
        } else {
            LocalyticsTracker.getInstance().addEventValue("Search", "Source", " navigation menu");
        }

        ((HomeActivity) getActivity()).getToolbar().setTitle("");
        ((HomeActivity) getActivity()).getToolbar().setBackgroundColor(Color.TRANSPARENT);
        getActivity().findViewById(R.id.custom_background).setVisibility(View.VISIBLE);

        View checkInButton = getView().findViewById(R.id.check_in_button);
        checkInButton.setOnClickListener(this);

        View checkOutButton = getView().findViewById(R.id.check_out_button);
        checkOutButton.setOnClickListener(this);

        checkInDateView = ((TextView) getView().findViewById(R.id.from_date));
        checkInMonthView = ((TextView) getView().findViewById(R.id.from_month));
        checkInYearView = ((TextView) getView().findViewById(R.id.from_year));
        checkOutDateView = ((TextView) getView().findViewById(R.id.to_date));
        checkOutMonthView = ((TextView) getView().findViewById(R.id.to_month));
        checkOutYearView = ((TextView) getView().findViewById(R.id.to_year));

        Button searchButton = (Button) getView().findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        // Stays disabled until the city load below picks a city, because the search and its
        // tracking read selectedCity.
        searchButton.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchButton.setElevation(getResources().getDimension(R.dimen.button_elevation_material));

        }

        // The callback can fire after the view is destroyed, so it returns early when getView is
        // null.
        CitiesHelper.getInstance(getActivity()).fetchAllCitiesAsync(new OnQueryCompleteListener() {
            @Override
            public void onQueryCompleted(Object object) {
                if (getView() == null) {
                    return;
                }
                ArrayList<Cities.City> cities = CitiesHelper.getInstance(getActivity()).getSavedCities();
                cityView = (TextView) getView().findViewById(R.id.city_selector);
                cityView.setOnClickListener(BookingFragment.this);
                if (cities.size() > 0) {
                    // Sorted by name ignoring case, so the alphabetically first city is the
                    // fallback default.
                    Collections.sort(cities, new CityComparator());
                    Cities.City nearestCity = cities.get(0);
                    // A saved nearest-city id (not -1) wins if it matches a loaded city; otherwise
                    // a nonzero saved latitude starts a distance scan, and a latitude of exactly 0
                    // means no stored position.
                    if (AppPreferences.getNearestCity(getActivity()) != -1) {
                        int cityId = AppPreferences.getNearestCity(getActivity());
                        for (Cities.City city : cities) {
                            if (city.id == cityId) {
                                nearestCity = city;
                                break;
                            }
                        }
                    } else if (AppPreferences.getUserLatitude(getActivity()) != 0) {
                        // Linear scan keeps the city at the smallest distance from the stored user
                        // position; city coordinates are stored as strings and parsed here, so
                        // each must be numeric.
                        double minDistance = Integer.MAX_VALUE;
                        LatLng mLatLng = new LatLng(AppPreferences.getUserLatitude(getActivity()), AppPreferences.getUserLongitude(getActivity()));
                        for (Cities.City city : cities) {
                            LatLng latLng = new LatLng(Double.parseDouble(city.latitude), Double.parseDouble(city.longitude));
                            if (AppUtils.distanceBetweenTwoLocation(mLatLng, latLng) < minDistance) {
                                minDistance = AppUtils.distanceBetweenTwoLocation(mLatLng, latLng);
                                nearestCity = city;
                            }
                        }
                    }
                    // The dialog gets the sorted list and the default as its preselection; its
                    // listener later updates the label, selectedCity and the tracked city.
                    citySelectDialog = new SelectCityDialog();
                    citySelectDialog.setCities(cities);
                    citySelectDialog.setSelectedCityId(nearestCity.id);
                    cityView.setText(nearestCity.name);
                    selectedCity = nearestCity;
                    LocalyticsTracker.getInstance().addEventValue("Search", "City Set", true);
                    LocalyticsTracker.getInstance().addEventValue("Search", "City", nearestCity.name);
                    LocalyticsTracker.getInstance().addEventValue("Locality Filter", "City", nearestCity.name);
                    citySelectDialog.setOnCitySelectListener(new SelectCityDialog.OnCitySelectListener() {
                        @Override
                        public void onCitySelect(Cities.City city) {
                            cityView.setText(city.name);
                            selectedCity = city;
                            LocalyticsTracker.getInstance().addEventValue("Search", "City", selectedCity.name);
                            LocalyticsTracker.getInstance().addEventValue("Locality Filter", "City", selectedCity.name);
                        }
                    });
                    // Enabled only on this path, after selectedCity has been set.
                    searchButton.setEnabled(true);
                }
            }
        });
        // Defaults to a one-night stay starting at the shifted check-in date.
        Date checkInIntialDate = getIntialCheckInDate();
        setCheckInDate(checkInIntialDate);
        setCheckOutDate(AppUtils.addDays(checkInIntialDate, 1));
        ArrayList<Integer> occ = new ArrayList<>();
        occ.add(1);
        // Starts with one room of occupancy 1; setNoOfRooms stores it before the adapter below is
        // built from occupancies.
        setNoOfRooms(occ);
        occupancyForm = (LinearLayout) getView().findViewById(R.id.occupancy_form);
        occupancyLayoutAdapter = new OccupancyLayoutAdapter(getActivity(), occupancyForm, occupancies);
        needHelpButton = (TextView) getView().findViewById(R.id.need_help);
        needHelpButton.setOnClickListener(this);

        // Not cancelable, so the screen waits until onRequestCompleted or onRequestFailed
        // dismisses it.
        progressDialog = new ZoProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.searching_hotels));
        progressDialog.setCancelable(false);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reports whole days between the dates; the conversion truncates, so 47 hours counts as 1 day.
     * Both date setters call it, and it skips until both dates are set.
     */
    private void setTotalDaysEvent() {
        if (checkOutDate != null && checkInDate != null) {
            long diff = checkOutDate.getTime() - checkInDate.getTime();
            LocalyticsTracker.getInstance().addEventValue("Search", "Total Days", TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Fills the form from outside and searches at once, so onActivityCreated must already have run
     * because cityView and occupancyForm are written here. The adapter is rebuilt with the given
     * rooms because performSearch reads occupancy back from it. Unlike the button path, no
     * search-count or button-tracking event is sent.
     */
    public void setDetailAndSearch(Cities.City city, Date checkInDate, Date checkOutDate, ArrayList<Integer> rooms) {
        this.selectedCity = city;
        cityView.setText(city.name);
        setCheckInDate(checkInDate);
        setCheckOutDate(checkOutDate);
        occupancyLayoutAdapter = new OccupancyLayoutAdapter(getActivity(), occupancyForm, rooms);
        this.occupancies = rooms;
        performSearch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button path also records a search event and bumps the session's search count
            // before searching.
            case R.id.search_button:
                sendApsalarSearchHotelEvent();
                SessionSummary.searchesMadeIncremented(getActivity());
                performSearch();
                break;
            case R.id.city_selector:
                AnalyticsUtils.sendHit("Search", "Click", "City", "Search Hotels");
                // Shown only when no dialog with this tag is attached, so repeated taps don't
                // stack copies.
                if (getActivity().getSupportFragmentManager().findFragmentByTag(SelectCityDialog.class.getName()) == null) {
                    if (citySelectDialog != null) {
                        citySelectDialog.setSelectedCityId(selectedCity.id);
                        citySelectDialog.show(getActivity().getSupportFragmentManager(), SelectCityDialog.class.getName());
                    }
                }
                break;
            case R.id.check_in_button:
                AnalyticsUtils.sendHit("Search", "Click", "Checkin", "Search Hotels");
                // The earliest check-in on offer is the initial check-in date. After a pick,
                // check-out moves to the next day unless it is already later, e.g. check-in on the
                // 12th with check-out on the 10th becomes the 13th. The check-out picker then
                // opens through the forceful variant, without the duplicate-tag check.
                showDatePickerDialog(true, checkInDate, getIntialCheckInDate(), new DateSelectDialog.OnSelectDateListener() {
                    @Override
                    public void onDateSelect(Date date) {
                        setCheckInDate(date);
                        if (checkOutDate.before(date) || AppUtils.isDateEqual(date, checkOutDate))
                            setCheckOutDate(AppUtils.addDays(date, 1));
                        showDatePickerDialogForceFully(false, checkOutDate, AppUtils.addDays(checkInDate, 1), new DateSelectDialog.OnSelectDateListener() {
                            @Override
                            public void onDateSelect(Date date) {
                                setCheckOutDate(date);
                            }
                        });
                    }
                });
                break;
            case R.id.check_out_button:
                AnalyticsUtils.sendHit("Search", "Click", "Checkout", "Search Hotels");
                // The earliest check-out on offer is the day after check-in.
                showDatePickerDialog(false, checkOutDate, AppUtils.addDays(checkInDate, 1), new DateSelectDialog.OnSelectDateListener() {
                    @Override
                    public void onDateSelect(Date date) {
                        setCheckOutDate(date);

                    }
                });
                break;
            case R.id.need_help:
                // Opens the dialer only on devices with telephony; the pending search event is
                // pushed first, since the user leaves the screen.
                if (AppUtils.isTelephonyEnabled(getActivity())) {
                    sendDraraNixNeedHelpCallActivity();
                    LocalyticsTracker.getInstance().addEventValue("Search", "Tapped to navigate away", "help");
                    LocalyticsTracker.getInstance().pushPendingEvent();
                    AnalyticsUtils.sendHit("Search", "Click", "Phone", "Search Hotels");
                    String uri = "tel:+915550100000";
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a "Need Help/Call Us" activity, adding the logged-in user's name, email and mobile as
     * one string property, while guests send it without properties. It is tracked only if the
     * shared client exists, and any exception is printed and swallowed, so the dial still goes
     * ahead.
     */
    private void sendDraraNixNeedHelpCallActivity() {
        try {
            UserManager userManager = UserManager.getInstance(getActivity());
            DraranixActivity activity;
            if (userManager != null && userManager.isLoggedIn()) {
                activity = new DraranixActivity("Need Help/Call Us");
                JSONObject properties = new JSONObject();
                DraraNixTracker.Guest userDetails = new DraraNixTracker.Guest();
                userDetails.name = userManager.getUser().name;
                userDetails.email = userManager.getUser().email;
                userDetails.mobile = userManager.getUser().mobile;
                properties.put("User Details", userDetails.toString());
                activity.setProperties(properties);
            } else {
                activity = new DraranixActivity("Need Help/Call Us");
            }
            if (BaseActivity.mGcmClient != null) {
                BaseActivity.mGcmClient.track(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the dates, city name and stored coordinates under one event name, then pushes them
     * together; selectedCity must be non-null.
     */
    private void sendApsalarSearchHotelEvent() {
        ApsalarTracker.getInstance().addEventValue("Search_hotel", "di", checkInDate);
        ApsalarTracker.getInstance().addEventValue("Search_hotel", "do", checkOutDate);
        ApsalarTracker.getInstance().addEventValue("Search_hotel", "ca", selectedCity.name);
        ApsalarTracker.getInstance().addEventValue("Search_hotel", "lat", AppPreferences.getUserLatitude(getContext()));
        ApsalarTracker.getInstance().addEventValue("Search_hotel", "lon", AppPreferences.getUserLongitude(getContext()));
        ApsalarTracker.getInstance().pushPendingEventWithName("Search_hotel");
    }

    /**
     * Travellers count 1 per code-1 room, 2 per code-2 room and 3 per code-3 room (double plus
     * extra bed); other codes add nothing. E.g. rooms [1,2,3] give 1 + 2*2 + 1 = 6.
     */
    private void addNoOfTravellersInLocalytics() {
        int single = 0;
        int doubleNormal = 0;
        int doubleExtra = 0;
        for (int occupancy : occupancies) {
            if (occupancy == 1) {
                single++;
            } else if (occupancy == 2) {
                doubleNormal++;
            } else if (occupancy == 3) {
                doubleNormal++;
                doubleExtra++;
            }
        }
        LocalyticsTracker.getInstance().addEventValue("Search", "Total Travellers", single + (2 * doubleNormal) + doubleExtra);
    }

    private void performSearch() {
        AnalyticsUtils.sendHit("Search", "Click", "Search", "Search Hotels");
        // Reads occupancy from the form rows first, so edits made there reach the booking manager
        // and the request.
        setNoOfRooms(occupancyLayoutAdapter.getOccupancy());
        // The shared booking manager stores the choices even when offline, for later screens to
        // read.
        CurrentBookingManager.getInstance(getActivity()).setData(checkInDate, checkOutDate, occupancies, selectedCity);
        int doubleRoomCount = 0;
        int singleRoomCount = 0;
        int extraBedCount = 0;
        for (int occupancy : occupancies) {
            if (occupancy == 1) {
                singleRoomCount++;
            } else if (occupancy == 2) {
                doubleRoomCount++;
            } else if (occupancy == 3) {
                doubleRoomCount++;
                extraBedCount++;
            }
        }
        // The request's occupancy string is [extra beds, single rooms, double rooms]; e.g. rooms
        // [1,2,3] give "[1,1,2]".
        String occupancyArray = "[" + extraBedCount + "," + singleRoomCount + "," + doubleRoomCount + "]";
        // Month-first dates formatted with an English locale, so the request text does not follow
        // the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        // Offline, only a toast is shown: no request goes out, so no progress dialog or callback
        // follows, though the tracking below still runs.
        if (AppUtils.isConnected(getActivity())) {
            RequestApi.getInstance().performSearch(selectedCity, sdf.format(checkInDate), sdf.format(checkOutDate), occupancyArray, this, getActivity());
        } else {
            Toast.makeText(getActivity(), R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
        }
        AnalyticsUtils.sendHit("Search", "Selected", selectedCity.name, "Search Hotels");
        addNoOfTravellersInLocalytics();
        LocalyticsTracker.getInstance().pushPendingEvent();

    }

    /**
     * Sets the field, the three labels and the pending search values together; the date must not
     * be null.
     */
    private void setCheckInDate(Date checkInDate) {
        this.checkInDate = checkInDate;
        checkInDateView.setText(DateFormat.format("dd", checkInDate));
        // The month abbreviation is upper-cased with English rules, so casing does not depend on
        // the device locale.
        checkInMonthView.setText(DateFormat.format("MMM", checkInDate).toString().toUpperCase(Locale.ENGLISH));
        checkInYearView.setText(DateFormat.format("yyyy", checkInDate));
        LocalyticsTracker.getInstance().addEventValue("Search", "Check in set", true);
        LocalyticsTracker.getInstance().addEventValue("Search", "Check in", this.checkInDate);
        setTotalDaysEvent();
    }

    /**
     * Mirrors setCheckInDate for the check-out side, including the day-count update.
     */
    private void setCheckOutDate(Date checkOutDate) {
        this.checkOutDate = checkOutDate;
        checkOutDateView.setText(DateFormat.format("dd", checkOutDate));
        checkOutMonthView.setText(DateFormat.format("MMM", checkOutDate).toString().toUpperCase(Locale.ENGLISH));
        checkOutYearView.setText(DateFormat.format("yyyy", checkOutDate));
        LocalyticsTracker.getInstance().addEventValue("Search", "Check out set", true);
        LocalyticsTracker.getInstance().addEventValue("Search", "Check out", this.checkOutDate);
        setTotalDaysEvent();
    }

    /**
     * Replaces the whole room list and records its size and traveller total.
     */
    private void setNoOfRooms(ArrayList<Integer> occupancies) {
        this.occupancies = occupancies;
        LocalyticsTracker.getInstance().addEventValue("Search", "Rooms", occupancies.size());
        addNoOfTravellersInLocalytics();
    }

    /**
     * Skips when a date dialog with this tag is already attached, which guards against double
     * taps.
     */
    private void showDatePickerDialog(boolean forCheckInsDate, Date selectedDate, Date minimumDate, DateSelectDialog.OnSelectDateListener onSelectDateListener) {
        Fragment frag = getFragmentManager().findFragmentByTag(DateSelectDialog.class.getName());
        if (frag == null) {
            showDatePickerDialogForceFully(forCheckInsDate, selectedDate, minimumDate, onSelectDateListener);
        }
    }

    /**
     * Always shows a new dialog; the is.from.check.in flag tells the dialog which of the two dates
     * it is picking.
     */
    private void showDatePickerDialogForceFully(boolean forCheckInsDate, Date selectedDate, Date minimumDate, DateSelectDialog.OnSelectDateListener onSelectDateListener) {
        DateSelectDialog dateSelectDialog = new DateSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is.from.check.in", forCheckInsDate);
        dateSelectDialog.setArguments(bundle);
        dateSelectDialog.setSelectedDate(selectedDate);
        dateSelectDialog.setMinimumDate(minimumDate);
        dateSelectDialog.setOnSelectDateListener(onSelectDateListener);
        dateSelectDialog.show(getActivity().getSupportFragmentManager(), DateSelectDialog.class.getName());
    }


    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        progressDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        // Callbacks can arrive after the fragment is detached; with no activity it neither
        // dismisses the dialog nor navigates.
        if (getActivity() == null) {
            return;
        }
        progressDialog.dismiss();
        Intent intent = new Intent(getActivity(), HotelListingActivity.class);
        startActivity(intent);
    }

    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        if (getActivity() == null) {
            return;
        }

        progressDialog.dismiss();
        int titleId = R.string.error;
        String message = getString(R.string.network_error_msg);
        // Uses the "message" field when the error body is JSON that has one; a parse failure or a
        // missing field leaves the generic network message.
        if (request != null && request.getErrorResponse() != null) {
            try {
                JSONObject errorObject = new JSONObject(request.getErrorResponse());
                message = errorObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Retry reruns performSearch with the current form values; the dialog is not cancelable,
        // so the user must choose retry or dismiss.
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(titleId).setMessage(message).setCancelable(false).
                setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performSearch();
                    }
                }).setNegativeButton(R.string.dismiss, null).show();
    }

    /**
     * Moves now back six hours, so shortly after midnight the default check-in stays on the
     * previous day: at 03:00 it falls on the day before, at 10:00 on today.
     */
    public Date getIntialCheckInDate() {
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.HOUR, -6);
        return calendar.getTime();
    }

    /**
     * Orders cities by name ignoring case; each name must be non-null.
     */
    private class CityComparator implements Comparator<Cities.City> {
        @Override
        public int compare(Cities.City city1, Cities.City city2) {
            return city1.name.compareToIgnoreCase(city2.name);
        }
    }
}
