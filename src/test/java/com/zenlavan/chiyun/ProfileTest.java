package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.aylanetworks.aylasdk.AylaUser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenlavan.chiyun.nest.AccountIconActivity;
import com.zenlavan.chiyun.nest.AccountManagerActivity;
import com.zenlavan.chiyun.nest.LoginActivity;
import com.zenlavan.chiyun.nest.MainActivity;
import com.zenlavan.chiyun.nest.ModifyPwdActivity;
import com.zenlavan.chiyun.nest.MyQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import standin.Cloud;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the photo test and the QR decoding
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private static String string(int id) {
        // Resolves text from the app's resources, so the test matches the app's own wording for
        // toasts and drawer labels.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in and opens the account screen from the drawer's account icon. */
    private static AppDriver account(String account, String password) throws Exception {
        // Permissions are settled before the drawer is touched, because a pending request would
        // block the clicks that follow.
        AppDriver driver = allow(Session.logIn(account, password));
        // The drawer is opened by clicking the text of navigation_drawer_open.
        driver.click(string(R.string.navigation_drawer_open));
        driver.click("iv_account_icon");
        assertTrue(driver.until(() -> driver.screen() instanceof AccountManagerActivity, 3000));
        return driver;
    }

    /** Allows what the app asks, if it asks; an unanswered request would hold back later ones. */
    static AppDriver allow(AppDriver driver) {
        // Waits up to one second for a request; if none comes, the driver is returned unchanged.
        if (driver.until(() -> driver.pending() != null, 1000)) {
            driver.permissions(true);
        }
        return driver;
    }

    private static Bitmap bitmap(AppDriver driver, String id) {
        // Expects the view to be an ImageView holding a BitmapDrawable; any other drawable fails
        // with a cast error.
        return ((BitmapDrawable) ((ImageView) driver.view(id)).getDrawable()).getBitmap();
    }

    private static AylaUser profile(String email, String password) throws Exception {
        // Signs in afresh each time, so the profile is read as the cloud holds it now.
        return Cloud.profile(Cloud.account(Cloud.signIn(email, password)));
    }

    @Test
    public void profileShowsCloudNameAndNickname() throws Exception {
        String email = Session.emailAccount();
        AylaUser user = profile(email, Session.PASSWORD);
        // The cloud's last name is what the app shows as the nickname: "Bob" is set here and
        // expected in tv_account_nick_name.
        user.setLastname("Bob");
        Cloud.updateProfile(Cloud.signIn(email, Session.PASSWORD), user);
        AppDriver driver = account(email, Session.PASSWORD);
        assertEquals(email, driver.text("tv_account_name"));
        assertTrue(driver.until(() -> driver.text("tv_account_nick_name").equals("Bob"), 3000));
    }

    @Test
    public void changeNicknameOfAtLeastTwoCharacters() throws Exception {
        String email = Session.emailAccount();
        AppDriver driver = account(email, Session.PASSWORD);
        driver.click("ll_account_nick_name");
        // " A " has three characters but only one letter; confirm must stay disabled, so the
        // surrounding spaces must not count toward the two-character minimum.
        driver.type("et_account_new_name", " A ");
        assertFalse(driver.view("tv_confirm_name").isEnabled());
        driver.type("et_account_new_name", "Al");
        driver.click("tv_confirm_name");
        assertTrue(driver.until(() -> driver.screen() instanceof AccountManagerActivity, 3000));
        assertEquals("Al", driver.text("tv_account_nick_name"));
        assertTrue(driver.newToasts().contains(string(R.string.modify_nick_name_success)));
        // The new nickname must reach the cloud profile as its last name.
        assertEquals("Al", profile(email, Session.PASSWORD).getLastname());
    }

    @Test
    public void changePhotoShowsCentredSquareInAccountAndDrawer() throws Exception {
        AppDriver driver = account(Session.emailAccount(), Session.PASSWORD);
        // A 200×120 picture, red for x below 100 and blue from 100 on. A centred square crop keeps
        // x 40 to 159, so the left edge of the square is red and the right edge is blue.
        Bitmap picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 120; y++) {
                picture.setPixel(x, y, Color.BLUE);
            }
        }
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        driver.click("rl_account_icon");
        driver.click("btn_pick_photo");
        // A text file given as the picked image must be refused: the screen stays on
        // AccountIconActivity and shows the set_photo_failed toast.
        File notPicture = File.createTempFile("notes", ".txt");
        driver.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notPicture)));
        assertTrue(driver.screen() instanceof AccountIconActivity);
        assertTrue(driver.newToasts().contains(string(R.string.set_photo_failed)));
        driver.click("btn_pick_photo");
        driver.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(driver.screen() instanceof AccountManagerActivity);
        Bitmap shown = bitmap(driver, "iv_account_icon");
        // The shown icon must be square, with red near its left edge and blue near its right, as
        // traced above.
        assertEquals(shown.getWidth(), shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(5, shown.getHeight() / 2));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 5, shown.getHeight() / 2));
        driver.back();
        assertTrue(driver.screen() instanceof MainActivity);
        driver.click(string(R.string.navigation_drawer_open));
        // After returning to the main screen, the drawer's icon must be pixel for pixel the same
        // bitmap as the account screen's icon.
        assertTrue(bitmap(driver, "iv_account_icon").sameAs(shown));
    }

    @Test
    public void changePasswordOfEmailAccountThenLogInAgain() throws Exception {
        String email = Session.emailAccount();
        AppDriver driver = account(email, Session.PASSWORD);
        driver.click("ll_modify_pwd");
        driver.type("et_account_new_pwd", "Newpass12");
        driver.type("et_account_confirm_pwd", "Newpass12");
        // With only the new and confirm fields filled, confirm stays disabled; it is enabled once
        // the old password is typed too.
        assertFalse(driver.view("tv_confirm").isEnabled());
        driver.type("et_account_old_pwd", Session.PASSWORD);
        assertTrue(driver.view("tv_confirm").isEnabled());
        driver.type("et_account_new_pwd", "Otherpass12");
        // A new password that no longer matches the confirmation disables confirm again.
        assertFalse(driver.view("tv_confirm").isEnabled());
        // A wrong old password keeps the user on the form with no success toast.
        changePassword(driver, "Wrongpass1");
        assertTrue(driver.screen() instanceof ModifyPwdActivity);
        assertFalse(driver.newToasts().contains(string(R.string.modify_pwd_success)));
        changePassword(driver, Session.PASSWORD);
        // A successful change sends the user back to log in, and the cloud then accepts the new
        // password.
        assertTrue(driver.until(() -> driver.screen() instanceof LoginActivity, 5000));
        assertTrue(driver.newToasts().contains(string(R.string.modify_pwd_success)));
        assertNotNull(profile(email, "Newpass12"));
    }

    @Test
    public void changePasswordOfPhoneAccount() throws Exception {
        StandIns.start();
        AppDriver driver = new AppDriver();
        driver.start(LoginActivity.class);
        // An 11-digit number: 138 followed by eight digits of the clock in microseconds. For
        // example, 123456789012 µs mod 100000000 gives 56789012, so the number is 13856789012.
        String phone = String.format(Locale.US, "138%08d", System.nanoTime() / 1000 % 100000000);
        driver.click("tv_sign");
        driver.type("et_account_id", phone);
        driver.type("et_set_pwd", Session.PASSWORD);
        driver.type("et_confirm_pwd", Session.PASSWORD);
        driver.click("login_request_code_btn");
        assertTrue(driver.until(() -> StandIns.code(phone) != null, 5000));
        driver.type("et_ver_code", StandIns.code(phone));
        driver.click("tv_register_finish");
        assertTrue(driver.until(() -> driver.screen() instanceof LoginActivity, 5000));
        // A new session logs in with the new phone account; it must reach the account screen for
        // account() to pass.
        AppDriver main = account(phone, Session.PASSWORD);
        changePassword(main, Session.PASSWORD);
        assertTrue(main.until(() -> main.screen() instanceof LoginActivity, 5000));
        // Logging in with the new password must reach the account screen again; otherwise the
        // assertion inside account() fails.
        account(phone, "Newpass12");
    }

    private static void changePassword(AppDriver driver, String old) {
        // The form is opened only when the user is on the account screen, so a second try from the
        // open form reuses the same steps.
        if (driver.screen() instanceof AccountManagerActivity) {
            driver.click("ll_modify_pwd");
        }
        driver.type("et_account_old_pwd", old);
        driver.type("et_account_new_pwd", "Newpass12");
        driver.type("et_account_confirm_pwd", "Newpass12");
        driver.click("tv_confirm");
        // Gives the change request a second to run before the caller checks the outcome.
        driver.pump(1000);
    }

    @Test
    public void myQrCodeIsTheAccountEmail() throws Exception {
        String email = Session.emailAccount();
        AppDriver driver = allow(Session.logIn(email, Session.PASSWORD));
        driver.click(string(R.string.navigation_drawer_open));
        driver.click("nav_qrcode");
        assertTrue(driver.screen() instanceof MyQRCodeActivity);
        // The QR image is filled in after the screen opens, so the test waits up to 5 s for a
        // drawable.
        assertTrue(driver.until(() -> ((ImageView) driver.view("iv_qrcode")).getDrawable() != null, 5000));
        Bitmap qr = bitmap(driver, "iv_qrcode");
        // Copies the ARGB pixels into a ZXing luminance source, binarizes it and decodes it; the
        // text in the code must be the account's e-mail.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals(email, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
