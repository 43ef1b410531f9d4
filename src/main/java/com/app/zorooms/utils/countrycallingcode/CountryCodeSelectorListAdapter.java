/*
 * Supplies the rows of a country calling-code picker. Each row shows a flag loaded from assets,
 * plus a country name and calling code looked up by country code in the
 * CountryCallingCodeDataSource singleton. The owning dialog swaps in a filtered list and search
 * text through setCountryCodes or setQuery. While a query is set, getView bolds its first
 * case-insensitive match in the name and the code. The adapter keeps the selected code and gives
 * that row a light gray background; each setter calls notifyDataSetChanged so the list redraws.
 */
package com.app.zorooms.utils.countrycallingcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.zorooms.R;

import java.util.ArrayList;
import java.util.Locale;

public class CountryCodeSelectorListAdapter extends BaseAdapter {

    private Context context;
    /**
     * A null list counts as empty in getCount and getItem, but getView indexes it without that
     * check.
     */
    private ArrayList<String> countryCodes = null;
    private String selectedCountryCode = null;
    private String query = null;


    public CountryCodeSelectorListAdapter(Context context, ArrayList<String> countryCodes, String selectedCoutnryCode) {
        this.context = context;
        this.countryCodes = countryCodes;
        this.selectedCountryCode =  selectedCoutnryCode;

    }

    @Override
    public int getCount() {
        return countryCodes != null ? countryCodes.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return countryCodes != null ? countryCodes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same country gets a different id once the list is
        // filtered.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every widget below is set on both branches and no flag,
        // text or background is left over from another country.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_country_code, null, false);
        }

        TextView countryNameTextView = (TextView) view.findViewById(R.id.country_name);
        TextView countryCodeTextView = (TextView) view.findViewById(R.id.country_code);
        ImageView flagImageView = (ImageView)view.findViewById(R.id.flagImageView);

        String countryCode = countryCodes.get(position);
        String countryName = CountryCallingCodeDataSource.getInstance().getCountryName(countryCode);
        String countryCallingCode = CountryCallingCodeDataSource.getInstance().getCallingCode(countryCode);

        Bitmap bitmap = CountryCodeUtils.getFlagImage(countryCode,context);
        if (null != bitmap) {
            flagImageView.setImageBitmap(bitmap);
        } else {
            // Clearing the image when no flag asset exists stops a recycled row from showing the
            // previous country's flag.
            flagImageView.setImageDrawable(null);
        }
        if (query != null) {
            countryNameTextView.setText(makeSectionOfTextBold(countryName, query));
            countryCodeTextView.setText(makeSectionOfTextBold(countryCallingCode, query));
        } else {
            countryNameTextView.setText(countryName);
            countryCodeTextView.setText(countryCallingCode);
        }
        View countryContainerView = view.findViewById(R.id.country_container);
        // The match is exact string equality, so a selected "IN" highlights only the row whose
        // code is "IN".
        if (selectedCountryCode != null && selectedCountryCode.equals(countryCode)) {
            countryContainerView.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
        } else {
            countryContainerView.setBackgroundResource(R.drawable.btn_flat_transparent);
        }
        return view;
    }

    /**
     * The list redraws only when the selection changes; a null current selection always counts as
     * a change, so selecting the same code twice redraws once.
     */
    public void selectCountryCode(String countryCode) {
        if (selectedCountryCode != null){
            if (!selectedCountryCode.equals(countryCode)) {
                selectedCountryCode = countryCode;
                notifyDataSetChanged();
            }
        } else {
            selectedCountryCode = countryCode;
            notifyDataSetChanged();
        }
    }

    public void setQuery(String query) {
        this.query = query;
        notifyDataSetChanged();
    }

    public String getSelectedCountryCode() {
        return selectedCountryCode;
    }

    public void setCountryCodes(ArrayList<String> countryCodes, String query) {
        this.countryCodes = countryCodes;
        this.query = query;
        notifyDataSetChanged();
    }

    /**
     * Lowercases both strings with Locale.US and bolds the first occurrence of textToBold inside
     * text; a blank or whitespace-only textToBold, or no match, returns the text unstyled.
     * Example: text "India", textToBold "DI" gives "india".indexOf("di") = 2 and an end of 4, so
     * "di" in "India" is bold.
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String text, String textToBold) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (textToBold.length() > 0 && !textToBold.trim().equals("")) {
            String testText = text.toLowerCase(Locale.US);
            String testTextToBold = textToBold.toLowerCase(Locale.US);
            int startingIndex = testText.indexOf(testTextToBold);
            int endingIndex = startingIndex + testTextToBold.length();
            // indexOf returns -1 when there is no match, so a negative start takes the plain-text
            // branch.
            if (startingIndex < 0 || endingIndex < 0) {
                builder = builder.append(text);
            } else if (startingIndex >= 0 && endingIndex >= 0) {
                builder.append(text);
                builder.setSpan(new StyleSpan(Typeface.BOLD), startingIndex, endingIndex, 0);
            }
        } else {
            builder = builder.append(text);
        }
        return builder;
    }
}
