/*
 * Builds and checks the card-entry form for a PayU payment. The constructor inflates the card
 * layout into the given CardView and wires input formatting, validateCardDetails checks the
 * entered values with PayuUtils, and setCardDetails copies them into PaymentParams. Two
 * TextWatchers keep the number in groups of four digits and the expiry as two month digits, a
 * slash and four year digits, which the getters rely on when they slice the text.
 */
package com.app.zorooms.booking;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.app.zorooms.R;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Payu.PayuUtils;

class CardPayment {
    private AlertDialog datePickerDialog;
    private CardView mCardDetails;
    private EditText cardNameEditText;
    private EditText cardNumberEditText;
    private EditText cardCvvEditText;
    private EditText cardExpiryDate;
    private PayuUtils mPaymentUtils;
    private Context mContext;
    private final char space = ' ';
    private final char dateSeperator = '/';
    private int MAX_EXPIRY_YEAR = 2099;
    private boolean isDeletingChar;

    public CardPayment(CardView cardDetails, Context context) {
        mContext = context;
        mCardDetails = cardDetails;
        init();
    }

    /**
     * The name on card fills both the card name and the name-on-card fields; call this after
     * validateCardDetails passes, because the expiry getters can return null.
     */
    protected void setCardDetails(PaymentParams paymentParams) {
        paymentParams.setCardNumber(getCardNumber());
        paymentParams.setCardName(getCardName());
        paymentParams.setNameOnCard(getCardName());
        paymentParams.setExpiryMonth(getExpiryMonth());
        paymentParams.setExpiryYear(getExpiryYear());
        paymentParams.setCvv(getCvv());
    }

    /**
     * Checks number, expiry, CVV and name in that order and stops at the first failure, so only
     * one field shows an error per call. PayuUtils is created on first use.
     */
    protected boolean validateCardDetails() {
        boolean isValid = true;
        if (mPaymentUtils == null)
            mPaymentUtils = new PayuUtils();

        if (!mPaymentUtils.validateCardNumber(getCardNumber())) {
            cardNumberEditText.setError(mContext.getString(R.string.card_number_invalid));
            isValid = false;
        } else if (getExpiryMonth() == null || getExpiryYear() == null || !mPaymentUtils.validateExpiry(Integer.parseInt(getExpiryMonth()), Integer.parseInt(getExpiryYear()))) {
            cardExpiryDate.setError(mContext.getString(R.string.card_expiry_invalid));
            isValid = false;
        } else if (!mPaymentUtils.validateCvv(getCardNumber(), getCvv())) {
            cardCvvEditText.setError(mContext.getString(R.string.card_cvv_invalid));
            isValid = false;
        } else if (cardNameEditText.length() == 0) {
            cardNameEditText.setError(mContext.getString(R.string.card_name_invalid));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Removes the grouping spaces added by the number watcher.
     */
    private String getCardNumber() {
        return cardNumberEditText.getText().toString().replace(" ", "");
    }

    private String getCardName() {
        return cardNameEditText.getText().toString();
    }

    /**
     * The month is read once more than two chars exist; the year is read only at exactly seven
     * chars, from positions 3 to 6.
     */
    private String getExpiryMonth() {
        return cardExpiryDate.length() > 2 ? String.valueOf(cardExpiryDate.getText().subSequence(0, 2)) : null;
    }

    private String getExpiryYear() {
        return cardExpiryDate.length() == 7 ? String.valueOf(cardExpiryDate.getText().subSequence(3, 7)) : null;
    }

    private String getCvv() {
        return cardCvvEditText.getText().toString();
    }

    private void init()
    {
        ViewGroup cardDetails = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_card_details, mCardDetails, false);
        mCardDetails.addView(cardDetails);
        cardNameEditText = (EditText) mCardDetails.findViewById(R.id.edit_text_name_on_card);
        cardNumberEditText = (EditText) mCardDetails.findViewById(R.id.edit_text_card_number);
        cardCvvEditText = (EditText) mCardDetails.findViewById(R.id.edit_text_card_cvv);
        cardExpiryDate = (EditText) mCardDetails.findViewById(R.id.edit_text_expiry_date);

        //Auto add space after every 4 numbers for credit card number.
        cardNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each group is four digits plus a space, so a space is due whenever the length
                // reaches a multiple of 5. A trailing space at such a length is removed first, so
                // deleting from "1234 5" to "1234 " also drops the separator.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // Typing the fifth digit turns "12345" into "1234 5". The insert re-runs this
                // watcher, but the new length is no longer a multiple of 5. Once four groups exist
                // the split count exceeds 3, and no more spaces are added.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    char c = s.charAt(s.length() - 1);
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        s.insert(s.length() - 1, String.valueOf(space));
                    }
                }
            }
        });

        //Auto add "/" for expiry date.
        cardExpiryDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records whether the edit removed chars, for afterTextChanged to use.
                isDeletingChar = before > count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a second digit appends the slash, turning "08" into "08/".
                if (s.length() == 2 && !isDeletingChar)
                    s.append(dateSeperator);
                else if (s.length() == 3) {
                    if (isDeletingChar) {
                        s.delete(s.length() - 1, s.length());
                    } else if (!isDeletingChar && s.charAt(s.length() - 1) != dateSeperator)
                        s.insert(s.length() - 1, String.valueOf(dateSeperator));
                } else if (s.length() == 1 && !isDeletingChar) {
                    if (s.charAt(s.length() - 1) > '1') {
                        s.insert(s.length() - 1, String.valueOf('0'));
                    }
                }
            }
        });

    }
}
