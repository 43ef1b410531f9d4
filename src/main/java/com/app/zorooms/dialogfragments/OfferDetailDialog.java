/*
 * Shows a full-screen dialog with the details of one offer: title, image, description, terms,
 * expiry date and an optional coupon code that is copied to the clipboard when tapped. setOffer
 * and onActivityCreated both call initViews, which fills the views only once the layout is
 * inflated and an offer is set, so the offer can be supplied before or after the dialog is shown.
 * Empty optional fields have their views hidden rather than left blank. The cross closes the
 * dialog.
 */
package com.app.zorooms.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.Offers;
import com.app.zorooms.utils.AnalyticsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("InflateParams")
public class OfferDetailDialog extends DialogFragment implements
        OnClickListener {

    private View view;
    /**
     * The offer being displayed; onClick reads it again to copy its code.
     */
    private Offers.Offer offer;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_offer_details, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Before the dialog is created, view is null and initViews does nothing; the stored offer is
     * then rendered from onActivityCreated.
     */
    public void setOffer(Offers.Offer offer) {
        this.offer = offer;
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Logs a screen view each time the fragment's activity is created, then renders any offer
        // already set.
        AnalyticsUtils.sendScreenView("Offer Detail");
        initViews();
    }

    private void initViews() {

        // view is set in onCreateDialog and offer in setOffer, and whichever of the two arrives
        // last triggers the rendering.
        if (view != null && offer != null) {

            TextView offerTitle = (TextView) getDialog().findViewById(R.id.offer_title);
            ImageView offerImage = (ImageView) getDialog().findViewById(R.id.offer_img);
            TextView offerDescription = (TextView) getDialog().findViewById(R.id.offer_description);
            TextView offerValidTill = (TextView) getDialog().findViewById(R.id.valid_till);
            TextView offerUseCode = (TextView) getDialog().findViewById(R.id.coupon_code);
            TextView offerDetailTitle = (TextView) getDialog().findViewById(R.id.offer_details_title);
            TextView offerDetail = (TextView) getDialog().findViewById(R.id.offer_details);
            View offerCouponCodeContainer = getDialog().findViewById(R.id.coupon_code_container);


            offerTitle.setText(offer.title);

            // The 'T' and 'Z' are matched as literal characters, so the time is read in the
            // device's default zone. With no expiry or on a parse failure the date string stays
            // empty and the valid-till line is hidden.
            SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

            String offerExpiresDate = "";
            try {
                Date date = inSdf.parse(offer.expire);
                // The month is spelled out in full, in the device's default locale.
                SimpleDateFormat outSdf = new SimpleDateFormat("dd MMMM, yyyy");
                offerExpiresDate = outSdf.format(date);
            } catch (ParseException | NullPointerException e) {

            }

            if (TextUtils.isEmpty(offerExpiresDate)) {

                offerValidTill.setVisibility(View.GONE);
            } else {

                offerValidTill.setVisibility(View.VISIBLE);
                offerValidTill.setText(getString(R.string.valid_till, offerExpiresDate));
            }

            // The tap listener is attached only here, when the offer has a code, so the copy
            // branch of onClick runs for an offer that has a code.
            if (!TextUtils.isEmpty(offer.code)) {

                offerUseCode.setVisibility(View.VISIBLE);
                offerUseCode.setText(offer.code);

                offerCouponCodeContainer.setVisibility(View.VISIBLE);
                offerUseCode.setOnClickListener(this);
            } else {

                offerCouponCodeContainer.setVisibility(View.GONE);
                offerUseCode.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(offer.description)) {

                offerDescription.setVisibility(View.VISIBLE);
                offerDescription.setText(offer.description);
            } else {
                offerDescription.setVisibility(View.GONE);
            }

            // The terms have their own heading view, so the heading and the text are shown or
            // hidden together.
            if (!TextUtils.isEmpty(offer.terms)) {

                offerDetailTitle.setVisibility(View.VISIBLE);
                offerDetail.setVisibility(View.VISIBLE);
                offerDetail.setText(offer.terms);
            } else {

                offerDetailTitle.setVisibility(View.GONE);
                offerDetail.setVisibility(View.GONE);
            }


            // The image is loaded by Universal Image Loader with memory and disk caching. A
            // placeholder drawable shows while it loads, and a plain black fill replaces an empty
            // or failed image. RGB_565 and IN_SAMPLE_INT keep the decoded bitmap small.
            if (!TextUtils.isEmpty(offer.image)) {

                offerImage.setVisibility(View.VISIBLE);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageForEmptyUri(new ColorDrawable(ContextCompat.getColor(getContext(),R.color.black)))
                        .showImageOnLoading(ContextCompat.getDrawable(getContext(),R.drawable.img_room_stub))
                        .showImageOnFail(new ColorDrawable(ContextCompat.getColor(getContext(),R.color.black)))
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                ImageLoader.getInstance().displayImage(offer.image, offerImage, options);
            } else {

                offerImage.setVisibility(View.GONE);
            }

            // The close button is wired only after an offer has been rendered; until then, tapping
            // the cross does nothing.
            getDialog().findViewById(R.id.cross).setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.cross:
                getDialog().dismiss();
                break;

            case R.id.coupon_code:

                // Copies the code as plain text labelled "Coupon", confirms with a short toast and
                // logs the copy as an analytics event.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Coupon", offer.code);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.coupon_code_copied, Toast.LENGTH_SHORT).show();
                AnalyticsUtils.sendHit("Offer Detail", "Click", "Copy Coupon Code", "Offers");
                break;
        }
    }
}
