/*
 * Static helpers that tie a calling-code field and a phone-number field to the country picker.
 * inializeSelectCountryCodeDailog comes first. It sets the phone-number length limit and attaches
 * a watcher that recomputes that limit whenever the calling-code text changes. It then builds a
 * new SelectCountryCodeDialog loaded with the common country codes and fills the calling-code
 * field. showSelectCountryCodeDialog then shows that dialog, and getFlagImage loads a country's
 * flag PNG from the app assets for the list rows.
 */
package com.app.zorooms.utils.countrycallingcode;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import com.app.zorooms.utils.AnalyticsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CountryCodeUtils {

    /**
     * Phone-number length allowed when the data source reports the country as its default; every
     * other country gets OTHER_CASE_MAX_LENGTH.
     */
    private static final int DEFAULT_CASE_MAX_LENGTH = 10;
    private static final int OTHER_CASE_MAX_LENGTH = 14;

    /**
     * Asset path pattern; for example, the code "IN" becomes "flags/in.png".
     */
    private static String FLAG_PATH = "flags/%s.png";

    public static Bitmap getFlagImage(String countryCode, Context context) {
        Bitmap bitmap = null;
        AssetManager manager = context.getAssets();
        try {
            // Lowercasing with Locale.ENGLISH keeps the asset name the same under locales such as
            // Turkish, where "I" lowercases differently.
            InputStream open = manager.open(String.format(FLAG_PATH,countryCode.toLowerCase(Locale.ENGLISH)));
            bitmap = BitmapFactory.decodeStream(open);
            open.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static SelectCountryCodeDialog showSelectCountryCodeDialog(FragmentManager fragmentManager, SelectCountryCodeDialog selectCountryCodeDialog, String selectedCallingCode) {
        AnalyticsUtils.sendHit("Country Code", "Click", "Country", "Search Country Code");
        // The tag lookup keeps a second tap from stacking another copy while one is attached. A
        // null dialog, meaning the initializer has not run, is never shown. The same instance is
        // returned in every case.
        if (fragmentManager.findFragmentByTag(SelectCountryCodeDialog.class.getName()) == null && selectCountryCodeDialog != null) {
            selectCountryCodeDialog.setSelectedCountryCode(selectedCallingCode);
            selectCountryCodeDialog.show(fragmentManager, SelectCountryCodeDialog.class.getName());
        }
        return selectCountryCodeDialog;
    }

    /**
     * The dialog argument is overwritten with a new instance, so callers must keep the returned
     * value.
     */
    public static SelectCountryCodeDialog inializeSelectCountryCodeDailog(SelectCountryCodeDialog selectCountryCodeDialog, final String selectedCountryCode, final EditText phoneCodeView, final EditText userPhoneNoView) {
        setDefaultCountryCodeMobileNumberLimit(selectedCountryCode, userPhoneNoView);
        phoneCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Maps the typed calling code back to a country code, so the length limit follows
                // manual edits of the code field.
                String countryCode = CountryCallingCodeDataSource.getInstance().getCountryCodeByEnteredCallingCode(phoneCodeView.getText().toString());
                setDefaultCountryCodeMobileNumberLimit(countryCode, userPhoneNoView);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        selectCountryCodeDialog = new SelectCountryCodeDialog();
        selectCountryCodeDialog.setCountryCodes(CountryCallingCodeDataSource.getInstance().getCommonKeys());
        selectCountryCodeDialog.setSelectedCountryCode(selectedCountryCode);
        // setText runs after the watcher is attached, so it fires onTextChanged and reapplies the
        // limit for the code now shown.
        phoneCodeView.setText(CountryCallingCodeDataSource.getInstance().getCallingCode(selectedCountryCode));
        return selectCountryCodeDialog;
    }

    /**
     * Replaces every filter already on the field with a single LengthFilter, so any filter set
     * earlier is dropped.
     */
    public static void setDefaultCountryCodeMobileNumberLimit(String selectedCountryCode, EditText phoneNumberView) {
        if(CountryCallingCodeDataSource.getInstance().isDefaultSelectedCountryCode(selectedCountryCode)) {
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(DEFAULT_CASE_MAX_LENGTH);
                phoneNumberView.setFilters(fArray);
        } else {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(OTHER_CASE_MAX_LENGTH);
            phoneNumberView.setFilters(fArray);
        }
    }
}
