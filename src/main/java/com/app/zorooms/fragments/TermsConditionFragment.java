/*
 * Shows the terms and conditions page in a WebView inside HomeActivity, after setting the toolbar
 * title and color and hiding the activity's custom background.
 */
package com.app.zorooms.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.app.zorooms.HomeActivity;
import com.app.zorooms.R;
import com.app.zorooms.widgets.AppWebViewClients;

public class TermsConditionFragment extends BaseFragment
{
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_faq, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The casts below require the host activity to be HomeActivity; any other host throws
        // ClassCastException.
        sendFragmentToGA("Terms and Condition");
        ((HomeActivity) getActivity()).getToolbar().setTitle(R.string.t_and_c);
        ((HomeActivity) getActivity()).getToolbar().setBackgroundColor(getResources().getColor(R.color.primary_color));
        getActivity().findViewById(R.id.custom_background).setVisibility(View.GONE);
        webView = (WebView) getView().findViewById(R.id.webview);
        // AppWebViewClients receives the layout's progress bar; JavaScript is enabled before the
        // terms address, passed through RequestApi.rewrite, is loaded.
        webView.setWebViewClient(new AppWebViewClients((ProgressBar) getView().findViewById(R.id.progressBar)));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(com.app.zorooms.network.RequestApi.rewrite("https://api.hotel-app.example/tnc/"));
    }
}
