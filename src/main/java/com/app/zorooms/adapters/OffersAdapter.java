/*
 * Shows offer cards with a title, a code, a description, an optional expiry line and an optional
 * banner image. getView fills a new or recycled card through its ViewHolder and reformats the
 * offer's expiry date. It loads the image with Universal Image Loader when the offer has an image
 * URL, and otherwise shows a title separator instead. setData swaps the list by reference and
 * refreshes.
 */
package com.app.zorooms.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.data.objects.Offers;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OffersAdapter extends BaseAdapter {
    private List<Offers.Offer> offers;
    private Context context;
    /**
     * Width of the parent in pixels; when it is not 0, each image gets half this height, so 1080
     * gives 540.
     */
    private int width;

    public OffersAdapter(Context context, List<Offers.Offer> offers, int parentWidth) {
        this.context = context;
        this.offers = offers;
        width = parentWidth;
    }

    private class ViewHolder {
        public TextView offerTitle;
        public ImageView offerImage;
        public TextView offerDescription;
        public TextView offerValidTill;
        public TextView offerUseCode;
        public View titleSeparator;

        /**
         * Image sizing happens once per inflated card, since the holder is built only for new
         * views.
         */
        private ViewHolder(View convertView) {
            offerTitle = (TextView) convertView.findViewById(R.id.offer_title);
            offerImage = (ImageView) convertView.findViewById(R.id.offer_img);
            if (width != 0) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width / 2);
                offerImage.setLayoutParams(lp);
            }
            offerDescription = (TextView) convertView.findViewById(R.id.offer_description);
            offerValidTill = (TextView) convertView.findViewById(R.id.valid_till);
            offerUseCode = (TextView) convertView.findViewById(R.id.use_code);
            titleSeparator = convertView.findViewById(R.id.title_separator);
        }
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Offers.Offer getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<Offers.Offer> offers) {
        this.offers = offers;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the list supplies layout params when it adds the card.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_offer_card, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.offerTitle.setText(offers.get(position).title);
        // 'T' and 'Z' are quoted literals, so the Z suffix is matched as plain text and the time
        // is read in the device's default time zone. The output pattern gives the day, the full
        // month name and the year.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String expiryDate="";
        try {
            Date date = inputDateFormat.parse(offers.get(position).expire);
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMMM, yyyy");
            expiryDate = outputDateFormat.format(date);

        } catch (ParseException | NullPointerException ignored) {

        }
        // An expiry that is missing or fails to parse leaves the string empty and hides the
        // valid-till line.
        if(expiryDate.equals("")){
            holder.offerValidTill.setVisibility(View.GONE);
        }else{
            holder.offerValidTill.setVisibility(View.VISIBLE);
            holder.offerValidTill.setText(context.getString(R.string.valid_till, expiryDate));
        }
        holder.offerUseCode.setText(offers.get(position).code);
        holder.offerDescription.setText(offers.get(position).description);


        // A null or empty image URL hides the image and shows the separator; both visibilities are
        // set on every call because cards are recycled.
        if (offers.get(position).image != null && !offers.get(position).image.equals("")) {
            holder.offerImage.setVisibility(View.VISIBLE);
            holder.titleSeparator.setVisibility(View.GONE);

            // Images are cached in memory and on disk, subsampled by an integer factor, and
            // decoded as RGB_565 at two bytes per pixel. A stub shows while loading, and black
            // shows for an empty URL or a failed load.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(new ColorDrawable(context.getResources().getColor(R.color.black)))
                    .showImageOnLoading(ContextCompat.getDrawable(context, R.drawable.img_room_stub))
                    .showImageOnFail(new ColorDrawable(context.getResources().getColor(R.color.black)))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoader.getInstance().displayImage(offers.get(position).image, holder.offerImage, options);

        }else {
            holder.offerImage.setVisibility(View.GONE);
            holder.titleSeparator.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

}
