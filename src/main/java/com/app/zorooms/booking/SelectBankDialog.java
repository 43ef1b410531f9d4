/*
 * Shows a full-screen dialog that lists net-banking options, filters them by name as the user
 * types, and reports the tapped bank to a listener before closing. The caller supplies the list
 * through setBankDetails and may set the preselected bank code and the listener. initViews wires
 * the list, search box, clear button and close button once both the dialog view and the list
 * exist, so the data can arrive before or after the dialog is created.
 */
package com.app.zorooms.booking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.utils.AnalyticsUtils;
import com.payu.india.Model.PaymentDetails;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SelectBankDialog extends DialogFragment implements View.OnClickListener {

	private ListView bankList;
	private View view;
	private BankSelectorListAdapter adapter;
	private ArrayList<PaymentDetails> netBankingList;
	private String selectedBankId;
	private EditText searchQueryView;
	private OnBankSelectListener listener;

	/**
	 * Inflates the content without a parent and stretches the window to fill the screen both ways;
	 * the inflated view is kept so initViews can tell that the dialog exists.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);
		view = getActivity().getLayoutInflater().inflate(R.layout.dialog_list_selector, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return dialog;
	}

	public void setBankDetails(ArrayList<PaymentDetails> paymentDetails) {
		this.netBankingList = paymentDetails;
		initViews();
	}

	/**
	 * Must be called before the list is wired up, because the value is read only when initViews
	 * creates the adapter.
	 */
	public void setSelectedBankId(String bankId) {
		this.selectedBankId = bankId;
	}

	public void setOnBankSelectListener(OnBankSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AnalyticsUtils.sendScreenView("Select Bank");
		TextView titleView = (TextView) getDialog().findViewById(R.id.title);
		titleView.setText(getString(R.string.select_bank));
		initViews();
	}

	/**
	 * Does nothing until both the inflated view and the bank list are present. With an empty list
	 * no adapter is created, so the empty view shows and both the item click and the search filter
	 * do nothing.
	 */
	private void initViews() {
		if (view != null && netBankingList != null) {
			bankList = (ListView) getDialog().findViewById(R.id.items_list);
			bankList.setEmptyView(getDialog().findViewById(R.id.no_item));
			searchQueryView = (EditText) getDialog().findViewById(R.id.search_query);

			if (netBankingList.size() > 0) {
				adapter = new BankSelectorListAdapter(getActivity(), netBankingList, selectedBankId);
				bankList.setAdapter(adapter);
			}

			bankList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (adapter != null) {
						PaymentDetails bank = adapter.getItem(position);
						adapter.selectBank(bank.getBankCode());
						if (listener != null) {
							AnalyticsUtils.sendHit("Booking Main", "Click", bank.getBankCode(), "Select Bank");
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchQueryView.getWindowToken(), 0);
							listener.onBankSelect(bank);
						}
						dismiss();
					}
				}
			});


			final ImageButton clearButton = (ImageButton) getDialog().findViewById(R.id.clear_query);
			clearButton.setVisibility(View.GONE);
			clearButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchQueryView.setText("");
				}
			});

			searchQueryView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Filters the full list by a case-insensitive substring of the bank name and
					// passes the query to the adapter; for example, the query "nat" keeps
					// "National Bank". An empty query restores the full list with no query and
					// hides the clear button.
					if (searchQueryView.getText().length() > 0) {

						clearButton.setVisibility(View.VISIBLE);
						ArrayList<PaymentDetails> filteredBanks = new ArrayList<>();
						for (PaymentDetails bank : netBankingList) {
							if (bank.getBankName().toUpperCase()
									.contains(searchQueryView.getText().toString().toUpperCase())) {
								filteredBanks.add(bank);
							}
						}

						if(adapter != null) {
							adapter.setBanks(filteredBanks, searchQueryView.getText().toString());
						}

					} else {

						clearButton.setVisibility(View.GONE);
						if (adapter != null) {
							adapter.setBanks(netBankingList, null);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			getDialog().findViewById(R.id.cross).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close button is routed here.
		switch (v.getId()) {
		case R.id.cross:
			getDialog().dismiss();
			break;
		}

	}

	public interface OnBankSelectListener {
		public void onBankSelect(PaymentDetails bank);
	}
}
