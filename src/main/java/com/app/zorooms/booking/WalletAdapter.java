/*
 * Draws one logo per wallet type in a grid, greys out positions listed as disabled and highlights
 * the selected position. The selection is held as a grid position, with -1 meaning none;
 * WalletPayment updates it on taps and reads it back through getItem.
 */
package com.app.zorooms.booking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.zorooms.R;

import java.util.ArrayList;
import java.util.List;

class WalletAdapter extends BaseAdapter {
    private List<WalletPayment.WALLETTYPE> wallets;
    private Context context;
    /**
     * -1 means no wallet is selected.
     */
    private int selectedWalletPosition;
    /**
     * Holds grid positions, which are compared directly with the position being drawn.
     */
    private ArrayList<Integer> disabledWalletIndex;

    public WalletAdapter(Context context, List<WalletPayment.WALLETTYPE> list,ArrayList<Integer> disabledWalletIndex) {
        this.context = context;
        this.disabledWalletIndex = disabledWalletIndex;
        this.wallets = list;
        selectedWalletPosition = -1;
    }

    /**
     * Returns null for a type without a case, which leaves the image empty.
     */
    private Drawable getWalletDrawable(WalletPayment.WALLETTYPE wallettype) {
        Drawable drawable = null;
        switch (wallettype) {
            case OLA_MONEY:
                drawable = ContextCompat.getDrawable(context, R.drawable.ola_money);
                break;
            case PAYU_MONEY:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_payumoney);
                break;
        }
        return drawable;
    }

    /**
     * Replacing the disabled list also clears the selection, so a wallet that becomes disabled
     * cannot stay selected.
     */
    public void setDisabledWalletIndex(ArrayList<Integer> disabledWalletIndex) {
        this.disabledWalletIndex = disabledWalletIndex;
        selectedWalletPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public WalletPayment.WALLETTYPE getItem(int position) {
        WalletPayment.WALLETTYPE walletType = null;
        // -1 is the no-selection marker and yields null instead of an out-of-range lookup.
        if (position != -1)
            walletType = wallets.get(position);
        return walletType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return wallets.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows are reused through the holder stored as the view tag, so every row
        // property is set on each call, including the background reset for an unselected row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wallet_image, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.walletImageView.setImageDrawable(getWalletDrawable(wallets.get(position)));
        // The overlay shows when the position appears in the disabled list; for example, the list
        // [1] greys out the second wallet.
        holder.walletOverlay.setVisibility(disabledWalletIndex.indexOf(position) != -1 ? View.VISIBLE : View.GONE);
        if (selectedWalletPosition == position)
            holder.walletImageView.setBackgroundResource(R.drawable.selected_transparent);
        else
            holder.walletImageView.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }

    protected void setSelectedWallet(int selectedItem) {
        selectedWalletPosition = selectedItem;
        notifyDataSetChanged();
    }

    protected int getSelectedWalletPosition() {
        return selectedWalletPosition;
    }


    private class ViewHolder {
        public ImageView walletImageView;
        public View walletOverlay;

        private ViewHolder(View convertView) {
            walletImageView = (ImageView) convertView.findViewById(R.id.wallet_imageView);
            walletOverlay = convertView.findViewById(R.id.wallet_overlay);
        }
    }
}
