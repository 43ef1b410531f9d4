/*
 * Shows a full-screen promotional dialog with a title, an optional subtitle and description, and a
 * banner taken from a URL or from an already-loaded Bitmap. A setData overload stores the content.
 * setData and onActivityCreated both call initViews, which renders only once the layout exists and
 * a title is set, so the data can arrive before or after the dialog is shown. The OK button
 * dismisses it.
 */
package com.app.zorooms.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.zorooms.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

@SuppressLint("InflateParams")
public class OfferDialog extends DialogFragment implements
        OnClickListener {

    /**
     * Title also gates rendering: while it is null the views stay unfilled, and an empty title is
     * replaced by the generic offer string.
     */
    private String title;
    private String subTitle;
    private String description;
    private String bannerUrl;
    /**
     * When non-null, this bitmap is used instead of bannerUrl.
     */
    private Bitmap imageBitmap;

    private View view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_offer, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public void setData(String title, String subTitle, String description, String bannerUrl) {

        this.title = title;
        this.subTitle = subTitle;
        this.description = description;
        this.bannerUrl = bannerUrl;
        initViews();
    }

    /**
     * The bitmap variant leaves any earlier bannerUrl in place, but that URL is ignored while the
     * bitmap is non-null.
     */
    public void setData(String title, String subTitle, String description, Bitmap imageBitmap) {

        this.title = title;
        this.subTitle = subTitle;
        this.description = description;
        this.imageBitmap = imageBitmap;
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    private void initViews() {

        if (view != null && title != null) {

            TextView titleTxt = (TextView) getDialog().findViewById(R.id.title);
            TextView subTitleTxt = (TextView) getDialog().findViewById(R.id.sub_title);
            TextView descriptionText = (TextView) getDialog().findViewById(R.id.description);
            ImageView offerImage = (ImageView) getDialog().findViewById(R.id.banner);
            Button okButton = (Button) getDialog().findViewById(R.id.ok_button);

            // The fallback overwrites the field itself, so any later render sees the offer string
            // rather than an empty title.
            if (title.equals("")) {
                title = getString(R.string.offer);
            }

            titleTxt.setText(title);

            if (subTitle != null && !subTitle.equals("")) {

                subTitleTxt.setVisibility(View.VISIBLE);
                subTitleTxt.setText(subTitle);
            } else {
                subTitleTxt.setVisibility(View.GONE);
            }

            if (description != null && !description.equals("")) {

                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(description);
            } else {
                descriptionText.setVisibility(View.GONE);
            }

            // Banner priority: a supplied bitmap first, then a non-empty URL loaded with a 300 ms
            // fade-in, and otherwise the banner is hidden.
            if (imageBitmap == null) {

                if (bannerUrl != null && !bannerUrl.equals("")) {

                    offerImage.setVisibility(View.VISIBLE);

                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .showImageForEmptyUri(new ColorDrawable(0xffffffff))
                            .showImageOnLoading(new ColorDrawable(0xffffffff))
                            .showImageOnFail(new ColorDrawable(0xffffffff))
                            .displayer(new FadeInBitmapDisplayer(300))
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();

                    ImageLoader.getInstance().displayImage(bannerUrl, offerImage, options);
                } else {

                    offerImage.setVisibility(View.GONE);
                }
            } else {

                // The bitmap is set directly, with no loading options or caching.
                offerImage.setImageBitmap(imageBitmap);
            }

            okButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ok_button:
                getDialog().dismiss();
                break;
        }
    }
}
