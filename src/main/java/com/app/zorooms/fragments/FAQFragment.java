/*
 * Shows the FAQ page in a WebView after retitling the toolbar and hiding the activity's custom
 * background; the URL passes through RequestApi.rewrite before loading, JavaScript is enabled, and
 * AppWebViewClients is handed the layout's progress bar.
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

/**
 * Purpose - This is fragment class to show FAQ screen
 */
public class FAQFragment extends BaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied.
        return inflater.inflate(R.layout.fragment_faq, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendFragmentToGA("FAQs");
        ((HomeActivity) getActivity()).getToolbar().setTitle(R.string.faq);
        ((HomeActivity) getActivity()).getToolbar().setBackgroundColor(getResources().getColor(R.color.primary_color));
        getActivity().findViewById(R.id.custom_background).setVisibility(View.GONE);
        // Done in onActivityCreated because getView() is only non-null after onCreateView has
        // returned.
        webView = (WebView) getView().findViewById(R.id.webview);
        webView.setWebViewClient(new AppWebViewClients((ProgressBar) getView().findViewById(R.id.progressBar)));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(com.app.zorooms.network.RequestApi.rewrite("https://api.stayco.example/faqs/"));
    }
}
