/*
 * Edits the profile of a freshly created account and checks what is saved, with UserManager's
 * stored user as the result. setUp mounts external storage, grants write permission and registers
 * MediaScanner under the media store authority, all before the screen is built. This lets the
 * screen write the cropped picture to a file. The picture flow is played by hand: the test answers
 * the chooser with a media URI, writes a JPEG to the crop screen's output file, then answers the
 * crop. Which label the update button shows depends on what was edited: a name change gives
 * "update", a new mobile gives "update and verify", and after the mobile is sent it reads
 * "verify".
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;

import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.User;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile edit with a new picture, on a new account.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private Application app;
    private UserProfileActivity screen;
    private Button update;

    @Before
    public void setUp() throws Exception {
        AccountJobs.fresh();
        app = RuntimeEnvironment.getApplication();
        // The account made here counts as mobile-verified, which is why the first test expects the
        // update button disabled before any edit and isMobileVerified still true after saving.
        AccountJobs.newAccount(app, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        update = (Button) screen.findViewById(R.id.update_button);
    }

    private EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }

    /**
     * Polls until the latest toast's text equals the given string resource, so a toast from an
     * earlier step with other text does not end the wait.
     */
    private void awaitToast(final int text) throws Exception {
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void newNameAndPictureAreSaved() throws Exception {
        assertEquals("Tara Sen", field(R.id.name).getText().toString());
        // Nothing edited on a verified account: nothing to send.
        assertFalse(update.isEnabled());
        field(R.id.name).setText("Tara Sengupta");
        assertEquals(screen.getString(R.string.update), update.getText().toString());

        // The picture: picked from the gallery, then cropped by the system's crop screen.
        screen.findViewById(R.id.user_profile_pic).performClick();
        // Tapping the picture starts a chooser for a result; answering it with a gallery URI makes
        // the screen start the system crop action next.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // No crop app runs, so the test writes a 64×64 JPEG itself to the file URI the screen
        // named as the crop output, then answers RESULT_OK with an empty intent.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(cropped.getPath());
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        update.performClick();
        awaitToast(R.string.profile_updated_successfully);
        User user = UserManager.getInstance(app).getUser();
        assertEquals("Tara Sengupta", user.name);
        // The saved image path is built from the user's id, as in ".../media/users/<userId>.jpg".
        assertTrue(user.image.endsWith("/media/users/" + user.userId + ".jpg"));
        assertTrue(user.isMobileVerified);
        // After a successful save nothing differs from the stored user, so the button is disabled
        // again.
        assertFalse(update.isEnabled());
    }

    @Test
    public void newMobileIsSavedThenVerifiedByOtp() throws Exception {
        // Builds a 10-digit mobile starting with 96: nanoTime % 100000000 plus 100000000 gives
        // nine digits, and substring(1) drops the leading 1. For example, a remainder of 4321
        // gives "100004321", then "00004321", then "9600004321".
        String mobile = "96" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
        field(R.id.phone_no).setText(mobile);
        assertEquals(screen.getString(R.string.update_and_verify), update.getText().toString());
        update.performClick();
        Intent verify = AccountJobs.nextStarted(screen);
        assertEquals(PhoneVerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(mobile, verify.getStringExtra("phone.number"));
        // The new mobile is saved before verification and marked unverified, and the button
        // switches to "verify".
        assertEquals(mobile, UserManager.getInstance(app).getUser().mobile);
        assertFalse(UserManager.getInstance(app).getUser().isMobileVerified);
        assertEquals(screen.getString(R.string.verify), update.getText().toString());
        // The verification screen reports the number verified.
        shadowOf(screen).receiveResult(verify, Activity.RESULT_OK, new Intent().putExtra("number.verified", true));
        assertFalse(update.isEnabled());
    }

    /**
     * Validation stops at the first bad field: the email first, then a mobile starting with zero,
     * then a mobile without ten digits. "0123456789" has ten digits but fails the zero rule, while
     * "912345678" has nine.
     */
    @Test
    public void malformedEmailOrMobileIsRefused() {
        field(R.id.email).setText("tara.example.com");
        update.performClick();
        assertEquals(screen.getString(R.string.email_id_not_valid), field(R.id.email).getError().toString());

        field(R.id.email).setText("tara@example.com");
        field(R.id.phone_no).setText("0123456789");
        update.performClick();
        assertEquals(screen.getString(R.string.error_mobile_starts_with_zero), field(R.id.phone_no).getError().toString());
        field(R.id.phone_no).setText("912345678");
        update.performClick();
        assertEquals(screen.getString(R.string.mobile_must_ten), field(R.id.phone_no).getError().toString());
    }

    /**
     * The device's media store, as far as starting the camera needs it: Android (API 30 on, for an
     * app targeting less) has the camera's output file scanned first; the file keeps its file URI.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Any method call is answered with an empty Bundle rather than null; every other operation
         * returns null or zero rows.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
