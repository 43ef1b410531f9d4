/*
 * Lists offers fetched from the server, opens a detail dialog when one is tapped, and records
 * "Offers" event values for analytics. onActivityCreated wires the views and click listener, then
 * either starts the offers request with this fragment as listener or, when offline, shows a
 * no-connection empty view at once. The request callbacks swap between the progress bar and the
 * list, and onRequestCompleted stores the offers that the click listener reads by row position.
 * The event is pushed on each tap and again in onDestroy.
 */
package com.app.zorooms.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.zorooms.BaseActivity;
import com.app.zorooms.HomeActivity;
import com.app.zorooms.R;
import com.app.zorooms.adapters.OffersAdapter;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.Offers;
import com.app.zorooms.dialogfragments.OfferDetailDialog;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.requests.OfferRequest;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.DraraNixTracker;
import com.draranix.resource.DraranixActivity;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends BaseFragment implements AppRequestListener
{
    private ListView offersList;
    private OffersAdapter adapter;
    private View emptyView;
    /**
     * Set only by onRequestCompleted and may be null; the same list backs the adapter, so a
     * clicked row position indexes it directly.
     */
    private List<Offers.Offer> offers;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_offers, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated so getView() is ready; the casts below require the
        // host to be a HomeActivity.
        sendFragmentToGA("Offers");
        ((HomeActivity) getActivity()).getToolbar().setTitle(R.string.offers);
        ((HomeActivity) getActivity()).getToolbar().setBackgroundColor(getResources().getColor(R.color.primary_color));
        getActivity().findViewById(R.id.custom_background).setVisibility(View.GONE);
        offersList = (ListView) getView().findViewById(R.id.offers_list);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        emptyView = getView().findViewById(R.id.no_offer);
        // Starts the event at zero offers and no tap, so leaving before any response still reports
        // those values.
        setOfferEventkeys(0, false);

        offersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Records the tap with the current offer count and pushes the event before opening
                // the dialog.
                setOfferEventkeys(offers.size(), true);
                LocalyticsTracker.getInstance().pushPendingEventWithName("Offers");
                OfferDetailDialog dialog = new OfferDetailDialog();
                dialog.setOffer(offers.get(position));
                dialog.show(getActivity().getSupportFragmentManager(), OfferDetailDialog.class.getSimpleName());

                AnalyticsUtils.sendHit("Offers", "Click", offers.get(position).title, "Offer Detail");

            }
        });


        if (AppUtils.isConnected(getActivity()))
            RequestApi.getInstance().getOffers(this, getActivity());
        else
        {
            // Offline, no request is made; with no adapter set, the list's empty view, filled with
            // the no-internet texts, is what shows.
            offersList.setVisibility(View.VISIBLE);
            setUpNullView(getString(R.string.network_error), getString(R.string.connection_error_msg), R.drawable.img_no_internet);
            offersList.setEmptyView(emptyView);
        }
        sendDraraNixOffersPageActivity();
    }

    /**
     * Tracks an activity named "Android Offers", adding a "User Details" property with the guest's
     * name, email and mobile when a user is logged in. It is sent only if BaseActivity.mGcmClient
     * is set; any exception, including a JSONException from put, is printed and swallowed so it
     * does not propagate out of onActivityCreated.
     */
    private void sendDraraNixOffersPageActivity()
    {
        try
        {
            UserManager userManager = UserManager.getInstance(getActivity());
            DraranixActivity nsActivity;
            if (userManager != null && userManager.isLoggedIn())
            {
                nsActivity = new DraranixActivity("Android Offers");
                JSONObject propertiesJson = new JSONObject();
                DraraNixTracker.Guest guest = new DraraNixTracker.Guest();
                guest.name = userManager.getUser().name;
                guest.email = userManager.getUser().email;
                guest.mobile = userManager.getUser().mobile;
                propertiesJson.put("User Details", guest.toString());
                nsActivity.setProperties(propertiesJson);

            } else
            {
                nsActivity = new DraranixActivity("Android Offers");
            }

            if (BaseActivity.mGcmClient != null)
            {
                BaseActivity.mGcmClient.track(nsActivity);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * One empty view serves the offline, failed and no-result cases, so every caller sets its
     * image, title and description.
     */
    private void setUpNullView(String title, String description, int image)
    {
        ((ImageView) emptyView.findViewById(R.id.null_image)).setImageResource(image);
        ((TextView) emptyView.findViewById(R.id.null_title)).setText(title);
        ((TextView) emptyView.findViewById(R.id.null_description)).setText(description);
    }

    /**
     * Hides the list behind the progress bar until a completion callback shows it again.
     */
    @Override
    public <T> void onRequestStarted(BaseRequest<T> request)
    {
        progressBar.setVisibility(View.VISIBLE);
        offersList.setVisibility(View.GONE);
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request)
    {
        // A response may arrive after the fragment is detached; getString would then throw, so the
        // result is dropped.
        if (getActivity() == null)
            return;
        progressBar.setVisibility(View.GONE);
        offersList.setVisibility(View.VISIBLE);
        offers = ((OfferRequest) request).getData().data;
        adapter = new OffersAdapter(getActivity(), offers, offersList.getWidth());
        offersList.setAdapter(adapter);
        // A null data list skips the count update; the coming-soon texts are set on the empty view
        // so an empty result shows them.
        if (offers != null)
            setOfferEventkeys(offers.size(), false);
        setUpNullView(getString(R.string.offers_coming_soon), getString(R.string.sorry_no_offer), R.drawable.img_offers);
        offersList.setEmptyView(emptyView);
    }

    @Override
    public <T> void onRequestFailed(BaseRequest<T> request)
    {
        if (getActivity() == null)
            return;
        progressBar.setVisibility(View.GONE);
        // The generic message stays unless the error body is JSON with a "message" string; e.g.
        // {"message":"Server busy"} shows "Server busy", while a non-JSON body is logged and
        // ignored.
        String desc = getString(R.string.network_error_msg);
        if (request != null && request.getErrorResponse() != null)
            try
            {
                JSONObject jsonResponse = new JSONObject(request.getErrorResponse());
                desc = jsonResponse.getString("message");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        setOfferEventkeys(0, false);
        offersList.setVisibility(View.VISIBLE);
        setUpNullView(getString(R.string.network_error), desc, R.drawable.img_no_internet);
        offersList.setEmptyView(emptyView);

    }

    private void setOfferEventkeys(int offersDisplayed, boolean tappedOffer)
    {
        LocalyticsTracker.getInstance().addEventValue("Offers", "Offers Displayed", offersDisplayed);
        LocalyticsTracker.getInstance().addEventValue("Offers", "Tapped Offer", tappedOffer);
    }

    @Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pushes the last "Offers" event values, covering visits that end without a tap.
		LocalyticsTracker.getInstance().pushPendingEventWithName("Offers");
	}
    
}
