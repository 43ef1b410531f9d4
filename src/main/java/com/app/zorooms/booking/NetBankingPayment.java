/*
 * Builds and drives the net banking card. It inflates its layout into the given CardView, then
 * fills a bank selector from the bank list that PayUManager holds. If that list is not loaded yet,
 * it asks PayUManager to fetch payment details, and it shows a progress bar instead of the bank
 * row until the success callback arrives. Once a non-empty list is available, the first bank is
 * preselected. A SelectBankDialog, opened by tapping the selector text, then updates the shown
 * name and the stored bank.
 */
package com.app.zorooms.booking;

import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zorooms.BaseActivity;
import com.app.zorooms.R;
import com.payu.india.Model.PaymentDetails;

import java.util.ArrayList;

/**
 * Manages the UI for the Net Banking section
 */
public class NetBankingPayment {

    private BaseActivity mActivity;
    private CardView mNetBankingView;
    private SelectBankDialog bankSelectDialog;
    private TextView bankSelectorView;
    private ProgressBar banksProgressBar;
    private LinearLayout bankLinearLayout;

    private ArrayList<PaymentDetails> netBankingList;
    private PaymentDetails selectedBank;

    protected NetBankingPayment(CardView netBankingView, BaseActivity activity) {
        this.mActivity = activity;
        this.mNetBankingView = netBankingView;
        init();
    }


    /**
     * Returns the code of the bank picked in the dialog, or of the first bank by default.
     * selectedBank stays null until initBankSelector runs with a non-empty list, so a call before
     * that throws NullPointerException.
     */
    protected String getSelectedBankCode() {
        return selectedBank.getBankCode();
    }

    private void init() {

        // Adds the layout inside the parent view
        ViewGroup netBankingFrameLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.layout_net_banking, mNetBankingView, false);
        // inflate was called with attachToRoot false, so the layout must be added here before the
        // findViewById calls below can reach its widgets.
        mNetBankingView.addView(netBankingFrameLayout);

        // Save the references to the required widgets
        bankSelectorView = (TextView) mNetBankingView.findViewById(R.id.bank_selector);
        bankLinearLayout = (LinearLayout) mNetBankingView.findViewById(R.id.netBankingLayout);
        banksProgressBar = (ProgressBar) mNetBankingView.findViewById(R.id.banks_progress_bar);

        banksProgressBar.setVisibility(View.GONE);

        bankSelectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog exists only after initBankSelector built it from a non-empty list, so
                // taps during loading, or after an empty result, do nothing.
                if (bankSelectDialog != null) {
                    bankSelectDialog.show(mActivity.getSupportFragmentManager(), SelectBankDialog.class.getSimpleName());
                }
            }
        });


        // Get the net banking list from PayUManager
        netBankingList = PayUManager.getInstance().getBankList();
        // getBankList returns null both when no PayU response has arrived and when the response
        // reports no net banks.
        if (netBankingList == null) { // bank list is not fetched from server, so put the request for it

            PayUManager.getInstance().getPaymentRelatedDetails(new OnSuccessHandler() {
                @Override
                public void onSuccess() {
                    if (mActivity != null) { // Just to be sure that the activity hasn't stopped yet
                        // Get the net banking list from PayUManager
                        netBankingList = PayUManager.getInstance().getBankList();
                        initBankSelector();
                    }
                }
            });
            // INVISIBLE keeps the bank row's space while it is hidden. initBankSelector reverses
            // both visibility changes once the callback fires.
            banksProgressBar.setVisibility(View.VISIBLE);
            bankLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            initBankSelector();
        }
    }

    private void initBankSelector() {
        banksProgressBar.setVisibility(View.GONE);

        if (netBankingList != null && netBankingList.size() > 0) {
            bankLinearLayout.setVisibility(View.VISIBLE);

            bankSelectDialog = new SelectBankDialog();
            bankSelectDialog.setBankDetails(netBankingList);
            // The first bank is preselected so that a code is available even if the user never
            // opens the dialog.
            bankSelectDialog.setSelectedBankId(netBankingList.get(0).getBankCode());
            bankSelectorView.setText(netBankingList.get(0).getBankName());
            selectedBank = netBankingList.get(0);

            bankSelectDialog.setOnBankSelectListener(new SelectBankDialog.OnBankSelectListener() {
                @Override
                public void onBankSelect(PaymentDetails bank) {
                    bankSelectorView.setText(bank.getBankName());
                    // Keeps the dialog's selected id in step with the shown name and selectedBank.
                    bankSelectDialog.setSelectedBankId(bank.getBankCode());
                    selectedBank = bank;
                }
            });
        } else {
            // On a null or empty list only a toast appears and no dialog is created. After a
            // fetch, the bank row stays invisible.
            Toast.makeText(mActivity, mActivity.getString(R.string.netbanking_error), Toast.LENGTH_LONG).show();
        }
    }

}
