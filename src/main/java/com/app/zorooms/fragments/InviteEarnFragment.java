/*
 * Runs the invite-friends screen: it fetches referral details from the server and uses them to
 * show a description, the user's referral code and a row of share targets. onActivityCreated sets
 * up the toolbar and views, then calls setData, which shows the code from the cached
 * referral-program flag and starts the fetch through RequestApi. The request callbacks tell the
 * referral request apart by its tag: it gets an inline progress bar and, on success, builds the
 * share row and refreshes the cached flag, while other tags use a modal progress dialog. Each
 * share icon starts an explicit ACTION_SEND intent, and a final "more" icon opens a chooser with
 * the remaining apps.
 */
package com.app.zorooms.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zorooms.HomeActivity;
import com.app.zorooms.R;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.CustomIntent;
import com.app.zorooms.data.objects.ReferralDetail;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.widgets.ZoProgressDialog;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.exceptions.MapperException;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.mapper.ZoMapper;
import com.zalneria.requestobjects.JSONObjectRequestObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteEarnFragment extends BaseFragment implements AppRequestListener, View.OnClickListener{

    private TextView messageView, sharingTextView, referralCodeView;
    private View referralDivider;
    /**
     * Modal progress dialog for requests other than the referral-details one; it is made
     * non-cancelable in onActivityCreated.
     */
    private ZoProgressDialog dialog;
    private LinearLayout appGridView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_earn, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendFragmentToGA("Referral");
        LocalyticsTracker.getInstance().setEventName("Invite Friends");
        ((HomeActivity)getActivity()).getToolbar().setTitle(R.string.invite_friends);
        ((HomeActivity)getActivity()).getToolbar().setBackgroundColor(getResources().getColor(R.color.primary_color));
        // This view belongs to the host activity's layout, not the fragment's, so it is reached
        // through getActivity().
        getActivity().findViewById(R.id.custom_background).setVisibility(View.GONE);
        dialog = new ZoProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.fetching_detail));
        messageView = (TextView) getView().findViewById(R.id.message);
        referralCodeView = (TextView) getView().findViewById(R.id.referral_code);
        referralDivider = getView().findViewById(R.id.referral_code_divider);
        sharingTextView = (TextView) getView().findViewById(R.id.sharing_text);
        appGridView = (LinearLayout) getView().findViewById(R.id.sharing_apps);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        setData();
        LocalyticsTracker.getInstance().addEventValue("Invite Friends", "Share Icon Tapped", "NA");
    }

    /**
     * The sharing text stays hidden until a response with an email subject arrives. The detail
     * request is sent whether or not the user is logged in, and onActivityResult can run this
     * again.
     */
    private void setData(){
        sharingTextView.setVisibility(View.INVISIBLE);
        UserManager manager = UserManager.getInstance(getActivity());
        if(manager.isLoggedIn()){
            checkReferralProgram();
        }else{
            referralCodeView.setVisibility(View.GONE);
            referralDivider.setVisibility(View.GONE);
        }
        getReferralDetail();
    }

    /**
     * Code visibility follows the flag stored in AppPreferences; after a response it reads the
     * value just saved. For a logged-out user nothing changes.
     */
    private void checkReferralProgram(){
        UserManager manager = UserManager.getInstance(getActivity());
        if(manager.isLoggedIn()){
            if(AppPreferences.isReferralProgramActive(getActivity())){
                referralCodeView.setVisibility(View.VISIBLE);
                referralDivider.setVisibility(View.VISIBLE);
                referralCodeView.setText(manager.getUser().referralCode);
                referralCodeView.setOnClickListener(this);
            }else{
                referralCodeView.setVisibility(View.GONE);
                referralDivider.setVisibility(View.GONE);
            }
        }
    }

    private void getReferralDetail(){
        dialog.setMessage(getString(R.string.fetching_detail));
        if(AppUtils.isConnected(getActivity())) {
            RequestApi.getInstance().getReferralDetail(this, getActivity());
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
            // With no connection a toast is shown and the screen is left at once; no request is
            // sent.
            getActivity().onBackPressed();
        }
    }

    /**
     * Builds one explicit share intent for every activity that accepts ACTION_SEND of text/plain,
     * picking the text by package. Entries marked to show outside collect at the front of
     * intentList, while the rest are appended at the end. appGridView is cleared first so that a
     * later run does not add duplicate icons.
     */
    private void setSharingAdapter(ReferralDetail detail){

        appGridView.removeAllViews();
        PackageManager pm = getActivity().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        // Number of front-placed entries so far; inserting at this index keeps them in the order
        // found, ahead of the appended ones.
        int order = 0;
        ArrayList<CustomIntent> intentList = new ArrayList<>();

        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Matching is by substring of the package name and the first matching branch wins, so
            // any package containing "twitter" lands here.
            if (packageName.contains("twitter")) {
                intent.putExtra(Intent.EXTRA_TEXT, detail.twitter);
                intentList.add(order, new CustomIntent(intent, packageName, ri.loadLabel(pm).toString(),
                        ri.loadIcon(pm), ri.icon, true));
                order++;
            } else if (packageName.contains("facebook.katana")) {
                intent.putExtra(Intent.EXTRA_TEXT, detail.facebook);
                intentList.add(new CustomIntent(intent, packageName, ri.loadLabel(pm).toString(),
                        ri.loadIcon(pm), ri.icon, false));
            } else if (packageName.contains("mms")) {
                intent.putExtra(Intent.EXTRA_TEXT, detail.generalShare);
                intentList.add(order, new CustomIntent(intent, packageName, ri.loadLabel(pm).toString(),
                        ri.loadIcon(pm), ri.icon, true));
                order++;
            } else if (packageName.contains("facebook.orca")) {
                intent.putExtra(Intent.EXTRA_TEXT, detail.facebook);
                intentList.add(order, new CustomIntent(intent, packageName, ri.loadLabel(pm).toString(),
                        ri.loadIcon(pm), ri.icon, true));
                order++;
            } else if (packageName.contains("android.gm")) {
                intent.putExtra(Intent.EXTRA_TEXT, detail.emailBody);
                intent.putExtra(Intent.EXTRA_SUBJECT, detail.emailSubject);
                // message/rfc822 replaces text/plain for the mail branches, and both carry a
                // subject as well as a body.
                intent.setType("message/rfc822");
                intentList.add(order, new CustomIntent(intent, packageName, ri.loadLabel(pm).toString(),
                        ri.loadIcon(pm), ri.icon, true));
                order++;
            } else if (packageName.contains("android.email")) {
                intent.putExtra(Intent.EXTRA_TEXT, detail.emailBody);
                intent.putExtra(Intent.EXTRA_SUBJECT, detail.emailSubject);
                intent.setType("message/rfc822");
                // Only this mail branch also pins the package on the intent.
                intent.setPackage(packageName);
                intentList.add(order, new CustomIntent(intent, packageName, ri.loadLabel(pm).toString(),
                        ri.loadIcon(pm), ri.icon, true));
                order++;
            } else if (packageName.contains("whatsapp")) {
                intent.putExtra(Intent.EXTRA_TEXT, detail.generalShare);
                // WhatsApp goes to index 0 without bumping order, so later front inserts land one
                // place earlier. For example, Twitter first gives [Twitter] with order 1, WhatsApp
                // then gives [WhatsApp, Twitter], and an mms app found next goes in at index 1,
                // giving [WhatsApp, Mms, Twitter].
                intentList.add(0, new CustomIntent(intent, packageName, ri.loadLabel(pm).toString(),
                        ri.loadIcon(pm), ri.icon, true));
            } else if (packageName.contains("com.google.android.talk")){
                intent.putExtra(Intent.EXTRA_TEXT, detail.generalShare);
                intentList.add(order, new CustomIntent(intent, packageName, ri.loadLabel(pm).toString(),
                        ri.loadIcon(pm), ri.icon, true));
                order++;
            }else {
                intent.putExtra(Intent.EXTRA_TEXT, detail.generalShare);
                intentList.add(new CustomIntent(intent, packageName, ri.loadLabel(pm).toString(),
                        ri.loadIcon(pm), ri.icon, false));
            }
        }

        //show up to four preferred apps as icons on the screen
        for(int i = 0, count=0; count < 4 && i < intentList.size(); i++){
            // Shown entries are removed so the chooser does not repeat them, and i-- re-reads the
            // index the removal shifted the next entry into. For [A, B, C, D, E, F] with A–E
            // marked, A–D become icons and [E, F] remain.
            if(intentList.get(i).isToBeShownOutside()){
                addSharingApp(intentList.get(i).getDrawable(), new OnIntentClickListener(intentList.get(i)));
                intentList.remove(i);
                i--;
                count++;
            }
        }

        //add rest of the apps in sharing dialog
        if(intentList.size() > 0) {
            // The first remaining intent becomes the chooser's target, and the others go in as
            // EXTRA_INITIAL_INTENTS, each a LabeledIntent with its own label and icon. With one
            // left the array is empty, and with none left no "more" icon is added.
            final Intent openInChooser = Intent.createChooser(intentList.get(0).getIntent(), getString(R.string.share_with_friends));
            LabeledIntent[] otherIntents = new LabeledIntent[intentList.size() - 1];
            for (int i = 1; i < intentList.size(); i++) {
                final CustomIntent customIntent = intentList.get(i);
                otherIntents[i - 1] = new LabeledIntent(customIntent.getIntent(), customIntent.getPackageName(),
                        customIntent.getLabel(), customIntent.getIcon());
            }
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherIntents);

            //add a "more apps" icon that opens the chooser
            addSharingApp(ContextCompat.getDrawable(getActivity(), R.drawable.ic_more_apps), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalyticsTracker.getInstance().addEventValue("Invite Friends", "Tapped to navigate away", "booking history");
                    LocalyticsTracker.getInstance().addEventValue("Invite Friends", "Share Icon Tapped", "MORE");
                    LocalyticsTracker.getInstance().pushPendingEvent();
                    AnalyticsUtils.sendHit("Referral", "Share", "More Apps", "Referral");
                    startActivity(openInChooser);
                }
            });
        }
    }

    /**
     * Adds a square icon of app_icon_size_large to appGridView, with horizontal padding only; the
     * drawable's bounds are set to the same size before it is attached.
     */
    private void addSharingApp(Drawable drawable, View.OnClickListener listener)
    {
        int iconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size_large);
        ImageView appIcon = new ImageView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
        appIcon.setBackgroundResource(R.drawable.btn_flat_transparent);
        appIcon.setLayoutParams(lp);
        drawable.setBounds(0, 0, iconSize, iconSize);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        appIcon.setPadding(padding, 0, padding, 0);
        appIcon.setImageDrawable(drawable);
        appIcon.setOnClickListener(listener);
        appGridView.addView(appIcon);
    }

    @Override
    public <T> void onRequestStarted(BaseRequest<T> request) {
        // The referral request swaps the share row for the inline progress bar; any other tag
        // shows the modal dialog.
        if(request.getTag().equals(RequestApi.REFERRAL_DETAILS)){
            appGridView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }else {
            dialog.show();
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseRequest<T> request) {
        // A response can arrive after the fragment is detached; with no activity all UI work is
        // skipped.
        if (getActivity() == null) {
            return;
        }

        if(request.getTag().equals(RequestApi.REFERRAL_DETAILS)){
            appGridView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            ReferralDetail detail = null;
            try {
                // The response JSON is mapped to ReferralDetail; on MapperException detail stays
                // null, so only the progress bar and share row visibility change.
                detail = ZoMapper.getInstance().map(((JSONObjectRequestObject)request).getVolleyResponse().toString(), ReferralDetail.class);
            } catch (MapperException e) {
                e.printStackTrace();
            }
            if(detail != null){
                messageView.setText(Html.fromHtml(detail.highlightDescription));
                // The share row and its heading appear only when the response has an email
                // subject.
                if(detail.emailSubject != null){
                    sharingTextView.setVisibility(View.VISIBLE);
                    setSharingAdapter(detail);
                }
                if(detail.isReferralProgramActive != null){
                    // The server's flag is saved first so that checkReferralProgram, which reads
                    // AppPreferences, updates the code's visibility to match it.
                    AppPreferences.saveReferralProgramActive(getActivity(), detail.isReferralProgramActive);
                    checkReferralProgram();
                }
            }
        }else {
            dialog.dismiss();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseRequest<T> request) {
        if (getActivity() == null) {
            return;
        }
        if(request.getTag().equals(RequestApi.REFERRAL_DETAILS)){
            appGridView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // A failed referral request also leaves the screen, and the alert below is still built
            // on the activity.
            getActivity().onBackPressed();
        }else {
            dialog.dismiss();
        }
        int titleId = R.string.error;
        String message = getString(R.string.network_error_msg);

        // The default network-error text is replaced by the "message" field when the error body is
        // JSON containing it; if parsing fails, the default stays.
        if (request != null && request.getErrorResponse() != null) {
            try {
                message = new JSONObject(request.getErrorResponse()).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The alert can't be dismissed by tapping outside it; the dismiss button's empty listener
        // just lets the dialog close.
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(titleId)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.dismiss,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.referral_code:
                ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The code is copied exactly as it is displayed, under the clip label "Referral".
                ClipData clip = ClipData.newPlainText("Referral", referralCodeView.getText().toString());
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.code_copied, Toast.LENGTH_SHORT).show();
                AnalyticsUtils.sendHit("Referral", "Click", "Copy Referral Code", "Referral");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 48 runs setData again, which re-checks login and fetches the
        // details again; every code is still passed on to super.
        if(requestCode == 48){
            setData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds one CustomIntent per share icon; a tap logs its label to both trackers, pushes the
     * pending Localytics event, then starts its explicit intent.
     */
    private class OnIntentClickListener implements View.OnClickListener{

        private CustomIntent intent;

        public OnIntentClickListener(CustomIntent intent){
            this.intent = intent;
        }

        @Override
        public void onClick(View v) {
            LocalyticsTracker.getInstance().addEventValue("Invite Friends", "Tapped to navigate away", "booking history");
            LocalyticsTracker.getInstance().addEventValue("Invite Friends", "Share Icon Tapped", intent.getLabel());
            LocalyticsTracker.getInstance().pushPendingEvent();
            AnalyticsUtils.sendHit("Referral", "Share", intent.getLabel(), "Referral");
            startActivity(intent.getIntent());
        }
    }
}
