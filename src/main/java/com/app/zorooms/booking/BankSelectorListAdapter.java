/*
 * Shows net-banking options as a selectable list. The part of each bank name that matches the
 * current search query is made bold, and the row whose bank code matches the selected id, ignoring
 * case, gets a highlighted background. selectBank, setQuery and setBanks each change state and
 * then call notifyDataSetChanged to redraw, while getSelectedBank maps the selected id back to its
 * PaymentDetails.
 */
package com.app.zorooms.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.utils.AppUtils;
import com.payu.india.Model.PaymentDetails;

import java.util.ArrayList;

public class BankSelectorListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PaymentDetails> netBankingList;
    /**
     * Holds a bank code; it starts from the constructor's selectedBankCode and is compared against
     * getBankCode.
     */
    private String selectedBankId = null;
    private String query = null;

    public BankSelectorListAdapter(Context context, ArrayList<PaymentDetails> netBankingList, String selectedBankCode) {
        this.context = context;
        this.netBankingList = netBankingList;
        selectedBankId = selectedBankCode;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return netBankingList != null ? netBankingList.size() : 0;
    }

    @Override
    public PaymentDetails getItem(int i) {
        return netBankingList != null ? netBankingList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void selectBank(String bankId) {
        this.selectedBankId = bankId;
        notifyDataSetChanged();
    }

    public void setQuery(String query) {
        this.query = query;
        notifyDataSetChanged();
    }

    public String getSelectedBankId() {
        return selectedBankId;
    }

    /**
     * Returns the first bank whose code matches ignoring case, or null if none matches. With a
     * null selection equalsIgnoreCase is always false, so the result is null. The list itself must
     * be non-null here.
     */
    public PaymentDetails getSelectedBank() {
        for (PaymentDetails bank : netBankingList) {
            if (bank.getBankCode().equalsIgnoreCase(selectedBankId))
                return bank;
        }
        return null;
    }

    /**
     * Replaces the list and the query together, so a single redraw reflects both.
     */
    public void setBanks(ArrayList<PaymentDetails> banks, String query) {
        netBankingList = banks;
        this.query = query;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_selectable_list_item, null, false);
        }
        final PaymentDetails bankDetails = netBankingList.get(i);
        TextView bankName = (TextView) view.findViewById(R.id.item_name);
        // Bolding is applied only while a query is set; otherwise the plain bank name is shown.
        if (query != null) {
            bankName.setText(AppUtils.makeSectionOfTextBold(bankDetails.getBankName(), query));
        } else {
            bankName.setText(bankDetails.getBankName());
        }
        View container = view.findViewById(R.id.item_container);
        // Both branches set a background, so a recycled row does not keep the highlight of the
        // bank it showed before.
        if (selectedBankId != null && selectedBankId.equalsIgnoreCase(bankDetails.getBankCode())) {
            container.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
        } else {
            container.setBackgroundResource(R.drawable.btn_flat_transparent);
        }
        return view;
    }
}
