/*
 * Manages a single-choice set of payment-mode cards inside one inflated layout, acting like a
 * radio group built from checkboxes. addPaymentMode registers each mode's card, checkbox, tap
 * container, overlay and message view in per-mode maps. A tap on a container goes through onClick
 * to handleCardClick, which checks one box and unchecks the others. Every checkbox change then
 * lands in onCheckedChanged, which creates the matching card, net-banking or wallet helper and
 * animates its panel open or shut. The chosen mode lives in mSelectedCard and is pushed to the
 * listener after each change, and the getters forward to whichever helper was created last.
 */
package com.app.zorooms.booking;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.zorooms.BaseActivity;
import com.app.zorooms.R;
import com.payu.india.Model.PaymentParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class PaymentSelectionManager implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Per-mode registries filled by addPaymentMode; each map is created lazily on the first
     * registration, so methods that read them assume at least one mode has been added.
     */
    private HashMap<PAYMENTTYPE, CheckBox> paymentCheckBoxList;
    private HashMap<PAYMENTTYPE, ViewGroup> paymentContainers;
    private HashMap<PAYMENTTYPE, View> paymentOverlays;
    private HashMap<PAYMENTTYPE, TextView> paymentMessageView;
    private CardPayment cardPayment;
    private NetBankingPayment netBankingPayment;
    private WalletPayment walletPayment;
    /**
     * Currently chosen mode; NONE means nothing is selected, and it is what the listener receives
     * after a deselect.
     */
    private PAYMENTTYPE mSelectedCard = PAYMENTTYPE.NONE;
    private BaseActivity mActivity;
    /**
     * Shared root for all mode cards; it is inflated once and reused, so every mode is looked up
     * inside the same parent that the first call received.
     */
    private View inflatedPaymentModeView;
    private OnPaymentModeSelectListener modeSelectListener;
    private HashMap<PAYMENTTYPE, CardView> paymentCardMap;
    /**
     * Ordinals of wallet types to show as disabled; this same list object is handed to each new
     * WalletPayment, so its values must line up with the grid positions there.
     */
    private ArrayList<Integer> disabledWalletIndex = new ArrayList<>();

    protected PaymentSelectionManager(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Registers one mode. The first call inflates and attaches the shared layout, and later calls
     * only look up that mode's views in it. The mode must be one of the four concrete values,
     * since NONE leaves every view null and they are dereferenced below. Only the pay-at-hotel
     * card is made visible here and only it supplies a message view; the other modes store a null
     * message view, which showMessage then skips.
     */
    protected void addPaymentMode(PAYMENTTYPE paymentType, ViewGroup parentView) {
        CheckBox checkBox = null;
        ViewGroup container = null;
        TextView messageView = null;
        CardView paymentCard = null;
        View overlay = null;

        if (inflatedPaymentModeView == null) {
            inflatedPaymentModeView = LayoutInflater.from(mActivity).inflate(R.layout.layout_payment_modes, parentView, false);
            parentView.addView(inflatedPaymentModeView);
        }
        switch (paymentType) {
            case PAY_AT_HOTEL:
                paymentCard = (CardView) inflatedPaymentModeView.findViewById(R.id.payAtHotelCard);
                checkBox = (CheckBox) paymentCard.findViewById(R.id.payAtHotelCheckBox);
                container = (ViewGroup) paymentCard.findViewById(R.id.payAtHotelContainer);
                messageView = (TextView) paymentCard.findViewById(R.id.payAtHotelMessage);
                overlay = paymentCard.findViewById(R.id.payAtHotelOverlay);
                paymentCard.setVisibility(View.VISIBLE);
                break;
            case WALLET:
                paymentCard = (CardView) inflatedPaymentModeView.findViewById(R.id.walletCard);
                checkBox = (CheckBox) paymentCard.findViewById(R.id.walletCheckBox);
                container = (ViewGroup) paymentCard.findViewById(R.id.walletContainer);
                overlay = paymentCard.findViewById(R.id.walletOverlay);
                break;
            case NET_BANKING:
                paymentCard = (CardView) inflatedPaymentModeView.findViewById(R.id.netBankingCard);
                checkBox = (CheckBox) paymentCard.findViewById(R.id.netBankingCheckBox);
                container = (ViewGroup) paymentCard.findViewById(R.id.netBankingContainer);
                overlay = paymentCard.findViewById(R.id.netBankingOverlay);
                break;
            case CARDS:
                paymentCard = (CardView) inflatedPaymentModeView.findViewById(R.id.cardsCard);
                checkBox = (CheckBox) paymentCard.findViewById(R.id.cardsCheckBox);
                container = (ViewGroup) paymentCard.findViewById(R.id.cardsContainer);
                overlay = paymentCard.findViewById(R.id.cardsOverlay);
                break;
            case NONE:
                break;
        }

        if (paymentCheckBoxList == null) {
            paymentCheckBoxList = new HashMap<>();
        }
        // The listener is attached before the reset, so resetting a box that is already checked
        // goes through onCheckedChanged.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setChecked(false);
        paymentCheckBoxList.put(paymentType, checkBox);

        if (paymentMessageView == null) {
            paymentMessageView = new HashMap<>();
        }
        paymentMessageView.put(paymentType, messageView);

        if (paymentContainers == null) {
            paymentContainers = new HashMap<>();
        }
        paymentContainers.put(paymentType, container);

        if (paymentOverlays == null) {
            paymentOverlays = new HashMap<>();
        }
        paymentOverlays.put(paymentType, overlay);
        // Taps on the container, not on the checkbox itself, drive selection through onClick.
        container.setOnClickListener(this);

        if (paymentCardMap == null) {
            paymentCardMap = new HashMap<>();
        }
        paymentCardMap.put(paymentType, paymentCard);

        // Reports the current selection after each registration, so the listener must be set
        // before modes are added to receive these calls.
        if (modeSelectListener != null) {
            modeSelectListener.onSelectPaymentMode(mSelectedCard);
        }
    }

    public void setOnPaymentModeSelectListener(OnPaymentModeSelectListener listener) {
        modeSelectListener = listener;
    }

    protected PAYMENTTYPE getSelectedPaymentMode() {
        return mSelectedCard;
    }

    protected WalletPayment.WALLETTYPE getSelectedWallet() {
        // Null when the wallet panel has never been opened; otherwise it is whatever the
        // last-created helper reports, which is itself null if no wallet was tapped.
        return walletPayment != null ? walletPayment.getSelectedWallet() : null;
    }

    protected void setCardDetails(PaymentParams paymentParams) {
        if (cardPayment != null) {
            cardPayment.setCardDetails(paymentParams);
        }
    }

    /**
     * Stays null until the net-banking panel has been opened at least once.
     */
    protected String getSelectedBankCode() {
        String bankCode = null;
        if (netBankingPayment != null) {
            bankCode = netBankingPayment.getSelectedBankCode();
        }
        return bankCode;
    }

    /**
     * Returns false, not an error, when the card panel has never been opened.
     */
    protected boolean validateCardDetails() {
        boolean isValid = false;
        if (cardPayment != null) {
            isValid = cardPayment.validateCardDetails();
        }
        return isValid;
    }

    /**
     * Rebuilds mSelectedCard from the checkboxes' own state after the views restore it. If more
     * than one box is checked, the last one iterated wins; if none is checked, the previous value
     * is kept.
     */
    protected void onRestoreInstanceState() {
        if (paymentCheckBoxList != null) {
            Iterator iterator = paymentCheckBoxList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<PAYMENTTYPE, CheckBox> entry = (Map.Entry<PAYMENTTYPE, CheckBox>) iterator.next();
                if (entry.getValue().isChecked()) {
                    mSelectedCard = entry.getKey();
                }
            }
        }
    }

    /**
     * Toggles a mode. Tapping the selected one clears the selection to NONE, and tapping another
     * checks it and unchecks every other box, so at most one box stays checked. Each setChecked
     * call fires onCheckedChanged, which is what opens the new panel and closes the old one.
     * Example: with CARDS selected, tapping wallet checks the wallet box so its panel expands,
     * then unchecks the cards box so the card panel collapses, and the listener receives WALLET.
     */
    private void handleCardClick(PAYMENTTYPE paymentType) {
        CheckBox checkBox = paymentCheckBoxList.get(paymentType);
        if (checkBox != null) {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                mSelectedCard = PAYMENTTYPE.NONE;
            } else {
                checkBox.setChecked(true);
                mSelectedCard = paymentType;
                Iterator iterator = paymentCheckBoxList.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<PAYMENTTYPE, CheckBox> entry = (Map.Entry<PAYMENTTYPE, CheckBox>) iterator.next();
                    if (entry.getValue().isChecked()) {
                        if (entry.getValue() != checkBox) {
                            entry.getValue().setChecked(false);
                        }
                    }
                }
            }
        }
        // The listener hears the outcome even when the mode has no checkbox in the map, in which
        // case the previous selection is repeated.
        if (modeSelectListener != null) {
            modeSelectListener.onSelectPaymentMode(mSelectedCard);
        }
    }

    /**
     * Enables or disables a registered mode: a disabled card loses its tap handler and shows its
     * overlay. If the disabled mode was the selected one, it is deselected through
     * handleCardClick, so the listener receives NONE. Unregistered modes are ignored, but at least
     * one mode must have been added because the maps start out null.
     */
    public void setStateOfCard(PAYMENTTYPE paymentType, boolean isEnable) {
        if (paymentContainers.get(paymentType) != null) {
            paymentContainers.get(paymentType).setOnClickListener(isEnable ? this : null);
            paymentOverlays.get(paymentType).setVisibility(isEnable ? View.GONE : View.VISIBLE);
            if (!isEnable && mSelectedCard == paymentType) {
                handleCardClick(paymentType);
            }
        }
    }

    /**
     * Records wallet availability by enum ordinal, which WalletAdapter compares against grid
     * positions. This lines up because WalletPayment lists OLA_MONEY then PAYU_MONEY in ordinal
     * order; for example, disabling PAYU_MONEY stores 1 and greys out grid position 1.
     */
    public void setStateOfWallet(WalletPayment.WALLETTYPE walletType, boolean isEnable) {
        if (isEnable == false) {
            disabledWalletIndex.add(walletType.ordinal());
        } else {
            // Boxing to Integer makes this call remove(Object), which drops the value; passing a
            // plain int would call remove(int) and delete by list index instead.
            disabledWalletIndex.remove(new Integer(walletType.ordinal()));
        }
    }

    /**
     * Shows a non-empty message under the mode's card, or hides and clears it for null or empty
     * text; modes without a message view are skipped.
     */
    public void showMessage(PAYMENTTYPE paymentType, String message) {
        if (paymentMessageView.get(paymentType) != null) {
            if (message != null && !TextUtils.isEmpty(message)) {
                paymentMessageView.get(paymentType).setVisibility(View.VISIBLE);
                paymentMessageView.get(paymentType).setText(message);
            } else {
                paymentMessageView.get(paymentType).setVisibility(View.GONE);
                paymentMessageView.get(paymentType).setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps a tapped container id back to its mode; any other view id is ignored.
        switch (v.getId()) {
            case R.id.payAtHotelContainer:
                handleCardClick(PAYMENTTYPE.PAY_AT_HOTEL);
                break;
            case R.id.netBankingContainer:
                handleCardClick(PAYMENTTYPE.NET_BANKING);
                break;
            case R.id.cardsContainer:
                handleCardClick(PAYMENTTYPE.CARDS);
                break;
            case R.id.walletContainer:
                handleCardClick(PAYMENTTYPE.WALLET);
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to every check change, whether it comes from a tap or from handleCardClick. Checking
     * builds a fresh helper for the mode, replacing any earlier one, and expands its panel.
     * Unchecking collapses the panel and then detaches it from the card. The pay-at-hotel checkbox
     * has no case here, so it leaves cardView null and changes nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        CardView cardView = null;
        PAYMENTTYPE paymentType = PAYMENTTYPE.NONE;
        switch (buttonView.getId()) {
            case R.id.walletCheckBox:
                cardView = paymentCardMap.get(PAYMENTTYPE.WALLET);
                paymentType = PAYMENTTYPE.WALLET;
                break;
            case R.id.cardsCheckBox:
                cardView = paymentCardMap.get(PAYMENTTYPE.CARDS);
                paymentType = PAYMENTTYPE.CARDS;
                break;
            case R.id.netBankingCheckBox:
                cardView = paymentCardMap.get(PAYMENTTYPE.NET_BANKING);
                paymentType = PAYMENTTYPE.NET_BANKING;
                break;
        }

        if (cardView != null) {
            if (isChecked) {
                if (paymentType.equals(PAYMENTTYPE.CARDS)) {
                    cardPayment = new CardPayment(cardView, mActivity);
                    expand((FrameLayout) cardView.findViewById(R.id.enterCardDetailsLayout));
                } else if (paymentType.equals(PAYMENTTYPE.NET_BANKING)) {
                    netBankingPayment = new NetBankingPayment(cardView, mActivity);
                    expand((FrameLayout) cardView.findViewById(R.id.netBankingFrameLayout));
                } else if (paymentType.equals(PAYMENTTYPE.WALLET)) {
                    // The wallet helper receives the shared disabled-ordinal list, so wallets
                    // disabled before this point appear greyed out and cannot be picked.
                    walletPayment = new WalletPayment(cardView, disabledWalletIndex,mActivity);
                    expand((FrameLayout) cardView.findViewById(R.id.walletFrameLayout));
                }
            } else {
                View view = null;
                if (paymentType.equals(PAYMENTTYPE.CARDS)) {
                    view = cardView.findViewById(R.id.enterCardDetailsLayout);
                    collapse((FrameLayout) cardView.findViewById(R.id.enterCardDetailsLayout));
                } else if (paymentType.equals(PAYMENTTYPE.NET_BANKING)) {
                    view = cardView.findViewById(R.id.netBankingFrameLayout);
                    collapse((FrameLayout) cardView.findViewById(R.id.netBankingFrameLayout));
                } else if (paymentType.equals(PAYMENTTYPE.WALLET)) {
                    view = cardView.findViewById(R.id.walletFrameLayout);
                    collapse((FrameLayout) cardView.findViewById(R.id.walletFrameLayout));
                }
                // The panel is removed right after the collapse animation starts, not when it
                // ends.
                if (view != null) {
                    cardView.removeView(view);
                }
            }

        }
    }

    /**
     * Measures the panel with unspecified width and height to get its natural height, then
     * animates the layout height from 0 up to it; for example, a panel that measures 320 px grows
     * from 0 to 320. The panel keeps that fixed pixel height afterwards.
     */
    private void expand(final FrameLayout frameLayout) {
        frameLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        frameLayout.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, frameLayout.getMeasuredHeight(), frameLayout);
        mAnimator.start();
    }

    /**
     * Animates from the panel's current laid-out height down to 0. The panel is set to GONE only
     * when the animation ends, so it stays visible while it shrinks.
     */
    private void collapse(final FrameLayout frameLayout) {
        int finalHeight = frameLayout.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, frameLayout);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimator.start();
    }

    /**
     * Builds, but does not start, an int animator whose every frame writes the value into the
     * panel's layout height; reassigning the params is what requests a new layout pass.
     */
    private ValueAnimator slideAnimator(int start, int end, final FrameLayout frameLayout) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                layoutParams.height = value;
                frameLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    public enum PAYMENTTYPE {
        PAY_AT_HOTEL,
        WALLET,
        NET_BANKING,
        CARDS,
        NONE
    }

    public interface OnPaymentModeSelectListener {
        void onSelectPaymentMode(PAYMENTTYPE paymentType);
    }
}
