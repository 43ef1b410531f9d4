/*
 * Hosts the app's main screen: a toolbar, a left navigation drawer with seven entries, and a
 * content frame whose fragment selectItem swaps. onCreate builds the drawer and fills
 * navigationItems in page order, so a list position, a page constant and a list index all name the
 * same entry; it then opens the booking page. onResume handles the launch intent once and redraws
 * the drawer header from the cached user, then again after a profile request completes, while
 * onNewIntent handles later intents. Header buttons and drawer taps route sign-in, sign-up,
 * profile and sign-out, and each page switch sends an analytics hit and flushes any pending
 * Localytics event.
 */
package com.app.zorooms;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.zorooms.adapters.NavigationListAdapter;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.fragments.BookingFragment;
import com.app.zorooms.fragments.BookingHistoryFragment;
import com.app.zorooms.fragments.FeedbackFragment;
import com.app.zorooms.fragments.HelpFragment;
import com.app.zorooms.fragments.InviteEarnFragment;
import com.app.zorooms.fragments.OffersFragment;
import com.app.zorooms.fragments.ZoCashFragment;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.LocalyticsTracker;
import com.app.zorooms.utils.PushNotificationManager;
import com.app.zorooms.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.draranix.resource.DraranixActivity;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.util.ArrayList;

/**
 * The main activity which owns the navigation drawer and the fragments it switches between,
 * such as {@link BookingFragment}, {@link BookingHistoryFragment} and {@link ZoCashFragment}.
 * This also holds the navigation drawer model data and handles push notifications.
 *
 * @see android.support.v4.widget.DrawerLayout
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page ids double as drawer list positions and as indexes into navigationItems, because
     * setUpNavigationDrawer adds the items in exactly this order; adding a page means keeping
     * these numbers and that add order in step.
     */
    public static final int PAGE_BOOK = 0;
    public static final int PAGE_BOOKING_HISTORY = 1;
    public static final int PAGE_ZO_CASH = 2;
    public static final int PAGE_REFERRAL = 3;
    public static final int PAGE_OFFERS = 4;
    public static final int PAGE_APP_FEEDBACK = 5;
    public static final int PAGE_HELP = 6;
    /**
     * Drawer model handed to the adapter; updateUserDetail replaces the entry at index
     * PAGE_ZO_CASH in place, so indexes stay aligned with page ids.
     */
    private ArrayList<NavigationItem> navigationItems = new ArrayList<>();
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private View mDrawerContainer;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationListAdapter adapter;

    private Toolbar toolbar;
    /**
     * Fragment last placed in the content frame by selectItem; sign-out, login, sign-up and back
     * handling test whether it is a BookingFragment.
     */
    private Fragment currentFragment;
    /**
     * Stays true until the first drawer tap, so only the booking page opened at startup receives
     * app_launch=true.
     */
    private boolean isAppLaunch = true;
    /**
     * Guards onResume so the intent from getIntent is processed once; later intents arrive through
     * onNewIntent.
     */
    private boolean isIntentHandled = false;
    private TextView signOutButton;
    private TextView userName;
    private TextView userEmail;
    private CircleImageView userImage;
    private View loginButtonContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sendActivityToGA("Menu");
        // On Lollipop and above the status bar is made translucent, and the drawer layout later
        // paints the status bar background with the primary dark color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager
                    .LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Builds the drawer and commits the booking page; the toolbar must already be the support
        // action bar, because the drawer toggle and setTitle both use it.
        setUpNavigationDrawer();
    }

    /**
     * Ignores intents replayed from the recent-apps list (FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
     * set), so a push payload is not acted on again. On the first app launch it opens
     * LandingActivity and finishes this activity; otherwise, unless already finishing, the intent
     * goes to PushNotificationManager.
     */
    public void handleIntent(Intent intent) {
        int flags = intent.getFlags();
        if (intent != null && (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {

            if (AppPreferences.isFirstTimeLaunch(this)) {
                Intent reLaunchIntent = new Intent(this, LandingActivity.class);
                startActivity(reLaunchIntent);
                finish();
            } else if (!isFinishing()) {
                PushNotificationManager.handleIntent(this, intent);
            }

        }
    }

    /**
     * Sets up the sign in, sign up and sign out buttons and the user profile views
     * in the navigation drawer header.
     */
    private void setUpNavigationButtons() {
        loginButtonContainer = findViewById(R.id.login_buttons);
        TextView loginButton = (TextView) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        TextView signUpButton = (TextView) findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(this);
        signOutButton = (TextView) findViewById(R.id.sign_out_button);
        signOutButton.setOnClickListener(this);
        // The whole profile area is clickable; onClick sends logged-out users to sign in and
        // logged-in users to their profile.
        findViewById(R.id.user_profile).setOnClickListener(this);
        userImage = (CircleImageView) findViewById(R.id.user_profile_pic);
        userName = (TextView) findViewById(R.id.user_name);
        userEmail = (TextView) findViewById(R.id.user_email_id);


    }

    public Toolbar getToolbar() {
        return toolbar;
    }


    private void setUpNavigationDrawer() {
        setUpNavigationButtons();
        // Balance text for the ZO cash entry, for example a zocash of 150 gives "150", or null
        // when logged out; updateUserDetail rebuilds this entry on every resume, so this value
        // only covers the first draw.
        String zoCash = UserManager.getInstance(this).isLoggedIn() ? "" + UserManager.getInstance(this).getUser()
                .zocash : null;
        navigationItems.add(new NavigationItem(PAGE_BOOK, R.drawable.ic_nav_book, getString(R.string.book_room), null));
        navigationItems.add(new NavigationItem(PAGE_BOOKING_HISTORY, R.drawable.ic_nav_booking_history,
                getString(R.string
                        .booking_history), null));
        navigationItems.add(new NavigationItem(PAGE_ZO_CASH, R.drawable.ic_nav_zo_wallet, getString(R.string.zo_cash),
                zoCash));
        navigationItems.add(new NavigationItem(PAGE_REFERRAL, R.drawable.ic_nav_invite, getString(R.string
                .invite_friends), null));
        navigationItems.add(new NavigationItem(PAGE_OFFERS, R.drawable.ic_nav_offer, getString(R.string.offers), null));
        navigationItems.add(new NavigationItem(PAGE_APP_FEEDBACK, R.drawable.ic_nav_feedback, getString(R.string
                .give_us_feedback), null));
        navigationItems.add(new NavigationItem(PAGE_HELP, R.drawable.ic_nav_help, getString(R.string.help), null));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerContainer = findViewById(R.id.drawer_container);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        adapter = new NavigationListAdapter(this, navigationItems);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any drawer tap clears the launch flag, so a BookingFragment opened from the menu
                // gets app_launch=false.
                isAppLaunch = false;
//              Handling  Redirects for booking history
                if (!UserManager.getInstance(HomeActivity.this).isLoggedIn() && position == PAGE_BOOKING_HISTORY) {
                    LocalyticsTracker.getInstance().addEventValue("Log In", "Source", "booking history");

                    Intent loginIntent = new Intent(HomeActivity.this, SignInActivity.class);
                    startActivity(loginIntent);
                } else {
                    selectItem(position);
                }

            }
        });


        // The toggle ties the toolbar's navigation icon to the drawer; syncState, called after the
        // action bar flags are set, makes the icon match the drawer's current open or closed
        // state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.syncState();
        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.primary_dark_color));
        // Opens the booking page at startup while isAppLaunch is still true.
        selectItem(PAGE_BOOK);
        sendDraraNixHomeActivity();
    }

    private void sendDraraNixHomeActivity() {
        //Sending nudgespotactivity
        UserManager userManager = UserManager.getInstance(HomeActivity.this);
        DraranixActivity activity;
        if (userManager == null || !userManager.isLoggedIn()) {
            activity = new DraranixActivity("Android Home");
        } else {
            activity = new DraranixActivity("Android Home");
        }
        // The activity is sent only when mGcmClient is set; otherwise nothing is tracked.
        if (mGcmClient != null) {
            mGcmClient.track(activity);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A tap on the home item only sends an analytics hit here; the event is still passed to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            AnalyticsUtils.sendHit("Search", "Click", "Menu", "Search Hotels");
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Handles push notifications, or opens LandingActivity on the first launch of the app.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent keeps returning the launch intent because setIntent is not called, and
        // isIntentHandled keeps onResume from processing that launch intent again.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isIntentHandled) {
            handleIntent(getIntent());
            isIntentHandled = true;
        }
        // Refreshes the profile from the server; on completion the header and the ZO cash entry
        // are redrawn with the new data, while a failure leaves the cached values shown.
        RequestApi.getInstance().getUserProfile(new AppRequestListener() {
            @Override
            public <T> void onRequestStarted(BaseRequest<T> request) {

            }

            @Override
            public <T> void onRequestCompleted(BaseRequest<T> request) {
                updateUserDetail();
            }

            @Override
            public <T> void onRequestFailed(BaseRequest<T> request) {

            }
        }, this);
        // Draws the header from cached user data at once, so a login or logout done in another
        // activity shows before the request returns.
        updateUserDetail();
    }

    /**
     * Switches the drawer header between the logged-in view (name, email, photo, sign-out button,
     * ZO cash balance) and the guest view (sign-in buttons, default photo, no balance). It uses
     * the views found in setUpNavigationButtons, so it must not run before onCreate has built the
     * drawer.
     */
    private void updateUserDetail() {
        UserManager userManager = UserManager.getInstance(this);
        if (userManager.isLoggedIn()) {
            loginButtonContainer.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
            userName.setText(userManager.getUser().name);
            userEmail.setVisibility(View.VISIBLE);
            userEmail.setText(userManager.getUser().email);
            if (navigationItems != null && adapter != null) {
                // remove(int) drops the item at index 2, and add puts the new item back at the
                // same index, keeping the position-to-page mapping intact before the adapter
                // receives the updated list.
                navigationItems.remove(PAGE_ZO_CASH);
                navigationItems.add(PAGE_ZO_CASH, new NavigationItem(PAGE_ZO_CASH, R.drawable.ic_nav_zo_wallet, getString(R
                        .string.zo_cash), "" + userManager.getUser().zocash));
                adapter.setNavigationItems(navigationItems);
            }
            // The default user picture fills in while loading, on failure and when the URL is
            // empty; RGB_565 and sampled scaling keep the decoded bitmap small.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(ContextCompat.getDrawable(getApplicationContext(), R.drawable
                            .img_default_user_pic))
                    .showImageOnLoading(ContextCompat.getDrawable(getApplicationContext(), R.drawable
                            .img_default_user_pic))
                    .showImageOnFail(ContextCompat.getDrawable(getApplicationContext(), R.drawable
                            .img_default_user_pic))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(userManager.getUser().image, userImage, options);
        } else {
            loginButtonContainer.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);
            userName.setText(R.string.guest);
            userEmail.setVisibility(View.GONE);
            if (navigationItems != null && adapter != null) {
                navigationItems.remove(PAGE_ZO_CASH);
                navigationItems.add(PAGE_ZO_CASH, new NavigationItem(PAGE_ZO_CASH, R.drawable.ic_nav_zo_wallet, getString
                        (R.string.zo_cash), null));
                adapter.setNavigationItems(navigationItems);
            }
            userImage.setImageResource(R.drawable.img_default_user_pic);
        }
    }


    /**
     * Builds a new fragment for the page id and replaces the content frame with it, then checks
     * the matching drawer row, sets the title from navigationItems and closes the drawer. An id
     * outside 0 to 6 commits no fragment, and navigationItems.get then throws.
     */
    public void selectItem(int position) {
        currentFragment = null;
        switch (position) {
            case PAGE_BOOK:
                currentFragment = new BookingFragment();
                Bundle args = new Bundle();
                args.putBoolean("app_launch", isAppLaunch);
                currentFragment.setArguments(args);
                AnalyticsUtils.sendHit("Menu", "Click", "Book Your Room", "Menu");
                break;

            case PAGE_BOOKING_HISTORY:
                currentFragment = new BookingHistoryFragment();
                AnalyticsUtils.sendHit("Menu", "Click", "Booking History", "Menu");

                break;

            case PAGE_ZO_CASH:
                currentFragment = new ZoCashFragment();
                // Redraws the header so the ZO cash balance in the drawer is current when this
                // page opens.
                updateUserDetail();
                AnalyticsUtils.sendHit("Menu", "Click", "ZO Cash", "Menu");

                break;

            case PAGE_REFERRAL:
                currentFragment = new InviteEarnFragment();
                AnalyticsUtils.sendHit("Menu", "Click", "Referral", "Menu");

                break;

            case PAGE_OFFERS:
                currentFragment = new OffersFragment();
                AnalyticsUtils.sendHit("Menu", "Click", "Offers", "Menu");

                break;

            case PAGE_APP_FEEDBACK:
                currentFragment = new FeedbackFragment();
                AnalyticsUtils.sendHit("Menu", "Click", "Feedback", "Menu");

                break;
            case PAGE_HELP:
                currentFragment = new HelpFragment();
                AnalyticsUtils.sendHit("Menu", "Click", "Help", "Menu");

                break;
        }

        // commitAllowingStateLoss lets the switch go through even after state has been saved, for
        // example from a dialog callback; the replaced fragment is not added to the back stack, so
        // onBackPressed decides where back goes.
        if (currentFragment != null && !isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commitAllowingStateLoss();
        }

        // If a Localytics event is pending, it is tagged as left through the navigation menu
        // before pushPendingEvent sends it.
        if (LocalyticsTracker.getInstance().getEventName() != null) {
            LocalyticsTracker.getInstance().addEventValue(LocalyticsTracker.getInstance().getEventName(),
                    "Tapped to navigate away", " navigation menu");
        }

        LocalyticsTracker.getInstance().pushPendingEvent();

        mDrawerList.setItemChecked(position, true);
        setTitle(navigationItems.get(position).title);
        mDrawerLayout.closeDrawer(mDrawerContainer);
    }

    /**
     * Flips the drawer between open and closed.
     */
    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(mDrawerContainer)) {
            mDrawerLayout.closeDrawer(mDrawerContainer);
        } else {
            mDrawerLayout.openDrawer(mDrawerContainer);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                LocalyticsTracker.getInstance().addEventValue("Log In", "Source", " navigation menu");
                performLogin();
                AnalyticsUtils.sendHit("Menu", "Click", "Login", "Menu");

                break;

            case R.id.sign_up_button:
                LocalyticsTracker.getInstance().addEventValue("Sign Up", "Source", " navigation menu");

                performSignUp();
                AnalyticsUtils.sendHit("Menu", "Click", "Signup", "Menu");


                break;

            case R.id.user_profile:
                if (!UserManager.getInstance(this).isLoggedIn()) {
                    LocalyticsTracker.getInstance().addEventValue("Log In", "Source", " navigation menu");
                    AnalyticsUtils.sendHit("Menu", "Click", "Profile", "Menu");
                    Intent userLoginIntent = new Intent(this, SignInActivity.class);
                    startActivity(userLoginIntent);
                } else {
                    AnalyticsUtils.sendHit("Menu", "Click", "Login From Profile", "Menu");
                    Intent userProfileIntent = new Intent(this, UserProfileActivity.class);
                    startActivity(userProfileIntent);
                }
                break;

            case R.id.sign_out_button:
                AnalyticsUtils.sendHit("Menu", "Click", "Logout Try", "Menu");
                // The dialog cannot be dismissed by back or an outside tap, so the user must
                // choose logout or dismiss; only logout clears the session.
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.logout_warning)
                        .setCancelable(false)
                        .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After logout the header is redrawn as guest and, unless the
                                // booking page is already showing, the app switches to it.
                                UserManager.getInstance(HomeActivity.this).logout(HomeActivity.this);
                                updateUserDetail();
                                if (!(currentFragment instanceof BookingFragment)) {
                                    selectItem(PAGE_BOOK);
                                }
                                AnalyticsUtils.sendHit("Menu", "Click", "Logged out", "Menu");


                            }
                        })
                        .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsUtils.sendHit("Menu", "Click", "Logout Cancel", "Menu");

                            }
                        }).show();
                break;
        }

    }

    /**
     * opens SignInActivity to login
     */
    public void performLogin() {
        // The booking page is committed underneath SignInActivity, so returning from sign-in lands
        // there.
        Intent loginIntent = new Intent(HomeActivity.this, SignInActivity.class);
        startActivity(loginIntent);
        if (!(currentFragment instanceof BookingFragment)) {
            selectItem(PAGE_BOOK);
        }
    }

    /**
     * opens SignUpActivity to register
     */
    public void performSignUp() {
        // As with login, the booking page is put in place underneath SignUpActivity unless it is
        // already showing.
        Intent signUpIntent = new Intent(HomeActivity.this, SignUpActivity.class);
        startActivity(signUpIntent);
        if (!(currentFragment instanceof BookingFragment)) {
            selectItem(PAGE_BOOK);
        }
    }

    @Override
    public void onBackPressed() {
        // On the booking page, back falls through to the default handling; on any other page it
        // returns to the booking page instead, because page switches are never put on the back
        // stack.
        if (currentFragment instanceof BookingFragment) {
            currentFragment = null;
            super.onBackPressed();
        } else {
            selectItem(PAGE_BOOK);
        }

    }

    /**
     * Row model for the drawer: id is the page constant, iconId a drawable resource, and extraInfo
     * the ZO cash balance text or null; the private constructor means only HomeActivity creates
     * items.
     */
    public static class NavigationItem {
        public int id;
        public int iconId;
        public String title;
        public String extraInfo;

        private NavigationItem(int id, int iconId, String title, String extraInfo) {
            this.id = id;
            this.iconId = iconId;
            this.title = title;
            this.extraInfo = extraInfo;
        }
    }
}
