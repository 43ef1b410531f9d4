/*
 * Fills a wallet card with a grid of the supported wallets and tracks which one the user picks.
 * The constructor inflates the wallet panel into the card, builds the adapter over a fixed list
 * and wires the taps. Disabled positions come from a list shared with the caller, and tapping a
 * disabled position does nothing.
 */
package com.app.zorooms.booking;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.zorooms.R;

import java.util.ArrayList;
import java.util.List;

class WalletPayment {
    private CardView mWalletView;
    private GridView walletGridView;
    private Context mContext;
    private WalletAdapter walletAdapter;
    private ArrayList<Integer> mDisabledWalletIndex;

    protected WalletPayment(CardView cardDetails, ArrayList<Integer> disabledWalletIndex, Context context) {
        mContext = context;
        mWalletView = cardDetails;
        mDisabledWalletIndex = disabledWalletIndex;
        init();
    }

    /**
     * Null until a wallet has been tapped, because the adapter's position stays at -1.
     */
    protected WALLETTYPE getSelectedWallet() {
        return walletAdapter.getItem(walletAdapter.getSelectedWalletPosition());
    }

    private void init() {
        ViewGroup walletFrameLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_wallet, mWalletView, false);
        mWalletView.addView(walletFrameLayout);
        walletGridView = (GridView) mWalletView.findViewById(R.id.walletGridView);
        // The order here is the grid order, and it matches the enum ordinals that disabled-wallet
        // lists store.
        List<WALLETTYPE> availableWallets = new ArrayList<>();
        availableWallets.add(WALLETTYPE.OLA_MONEY);
        availableWallets.add(WALLETTYPE.PAYU_MONEY);
        walletAdapter = new WalletAdapter(mContext, availableWallets, mDisabledWalletIndex);
        walletGridView.setAdapter(walletAdapter);
        walletGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabled wallets cannot be selected
                if (mDisabledWalletIndex.indexOf(position) == -1)
                    walletAdapter.setSelectedWallet(position);
            }
        });
    }

    /**
     * Replaces only this object's reference, which the tap check uses; the adapter keeps the list
     * it was given in init.
     */
    protected void setDisabledWalletIndex(ArrayList<Integer> disabledWalletIndex) {
        mDisabledWalletIndex = disabledWalletIndex;
    }

    public enum WALLETTYPE {
        OLA_MONEY,
        PAYU_MONEY
    }
}
