package com.app.zorooms.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.zorooms.HomeActivity;
import com.app.zorooms.R;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.UserManager;

/**
 * ZoCash page: the signed-in user's balance and the ZoCash policy that the app check at launch
 * saved. A guest sees only the policy.
 */
public class ZoCashFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zo_cash, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendFragmentToGA("ZO Cash");
        ((HomeActivity) getActivity()).getToolbar().setTitle(R.string.zo_cash);
        ((HomeActivity) getActivity()).getToolbar().setBackgroundColor(getResources().getColor(R.color.primary_color));
        getActivity().findViewById(R.id.custom_background).setVisibility(View.GONE);

        View balanceContainer = getView().findViewById(R.id.zo_cash_balance_container);
        TextView balanceView = (TextView) getView().findViewById(R.id.zo_cash_balance);
        UserManager userManager = UserManager.getInstance(getActivity());
        // The balance is the one the drawer shows, refreshed by HomeActivity's profile request.
        if (userManager.isLoggedIn()) {
            balanceContainer.setVisibility(View.VISIBLE);
            balanceView.setText(String.format(getString(R.string.hotel_price), userManager.getUser().zocash));
        } else {
            balanceContainer.setVisibility(View.GONE);
        }

        // Title and description come from the "zo_cash_policy" of the launch check; an empty one
        // hides its view.
        TextView policyTitleView = (TextView) getView().findViewById(R.id.zo_cash_policy_title);
        TextView policyDescriptionView = (TextView) getView().findViewById(R.id.zo_cash_policy_description);
        String policyTitle = AppPreferences.getZoCashPolicyTitle(getActivity());
        String policyDescription = AppPreferences.getZoCashPolicyDescription(getActivity());
        if (!TextUtils.isEmpty(policyTitle)) {
            policyTitleView.setVisibility(View.VISIBLE);
            policyTitleView.setText(policyTitle);
        } else {
            policyTitleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(policyDescription)) {
            policyDescriptionView.setVisibility(View.VISIBLE);
            policyDescriptionView.setText(policyDescription);
        } else {
            policyDescriptionView.setVisibility(View.GONE);
        }
    }
}
