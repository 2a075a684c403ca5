/*
 * Tests the me tab, profile editing, subject and grade choice, avatar upload, update check,
 * password change, cache clearing and logout, each starting from a fresh login on a Phone host
 * against EduCloudServer. setUp registers one student account, and tests read its fields back to
 * confirm what the app saved. teacher() switches that account's role and starts an XMPP server
 * with matching credentials so the IM login can succeed. tearDown logs IM out and stops it only
 * when im was set. The helpers meTab, tap, text, toast and waitToast carry the shared navigation:
 * tap clicks a view and fails unless the named activity appears within 5 s.
 */
package com.iflytek.jiangxiyun.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.jiangxiyun.AppLogin;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.views.AlbumView;
import com.iflytek.jiangxiyun.views.AvatarView;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.LoginActivity;
import com.iflytek.jiangxiyun.views.MyDynamicActivity;
import com.iflytek.jiangxiyun.views.SettingActivity;
import com.iflytek.jiangxiyun.views.UserFollowActivity;
import com.iflytek.jiangxiyun.views.setting.AboutActivity;
import com.iflytek.jiangxiyun.views.setting.FavoriteActivity;
import com.iflytek.jiangxiyun.views.setting.GradeActivity;
import com.iflytek.jiangxiyun.views.setting.InfoActivity;
import com.iflytek.jiangxiyun.views.setting.PasswordActivity;
import com.iflytek.jiangxiyun.views.setting.ResumeActivity;
import com.iflytek.jiangxiyun.views.setting.SexActivity;
import com.iflytek.jiangxiyun.views.setting.SubjectActivity;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.server.FeedApi;
import stubs.server.ProfileApi;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** The me tab, the profile screens and the settings, each run from the app's start. */
@RunWith(XmppStandInRunner.class)
public class MeTest {

    /**
     * Kept so tests can add more users and reach ProfileApi and FeedApi on the same server.
     */
    private EduCloudServer server;
    /**
     * The app under test edits this account on the server, and tests assert on its fields
     * afterwards (sex, intro, subject, grade, avatar, password).
     */
    private EduCloudServer.Account account;
    private Phone phone = new Phone();
    /**
     * Stays null unless teacher() ran; tearDown uses this to decide whether there is an IM session
     * to end.
     */
    private XmppStandIn im;

    @Before
    public void setUp() throws Exception {
        server = EduCloudServer.start();
        account = server.addUser("1234567", "oldpass", "学生", "张三");
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
        // Only tests that called teacher() started IM, so the others skip the logout and stop.
        if (im != null) {
            ImTestSupport.logout();
            im.stop();
        }
    }

    /** A teacher's account; a teacher logs in to IM as well (the XMPP stand-in). */
    private void teacher() throws Exception {
        // The role is changed before any login, so teacher() must be called before meTab.
        account.role = "教师";
        im = XmppStandIn.start();
        // The IM user gets the same number and password as the server account, which lets the
        // app's IM login succeed.
        im.addUser("1234567", "oldpass", "张三");
    }

    @Test
    public void theMeTabShowsNameAndCountsAndOpensAbout() throws Exception {
        // follow(follower, followed): this user and the one below follow the account, giving 2
        // followers, and the account follows this user, giving 1 following.
        EduCloudServer.Account other = server.addUser("7654321", "pw", "老师", "李四");
        FeedApi.of(server).follow(other.uid, account.uid);
        FeedApi.of(server).follow(account.uid, other.uid);
        EduCloudServer.Account third = server.addUser("1111111", "pw", "学生", "王五");
        FeedApi.of(server).follow(third.uid, account.uid);
        HomepageView2 home = meTab();
        // The counts arrive asynchronously, so the test waits for the follower count before
        // reading the name and following count.
        assertTrue(phone.runUntil(() -> "2".equals(text(home, R.id.fragment_dynamic_follower)), 5000));
        assertEquals("张三", text(home, R.id.fragment_dynamic_name));
        assertEquals("1", text(home, R.id.fragment_dynamic_following));
        // Each opened screen is finished so that home is on top again before the next tap.
        tap(home, R.id.fragment_layout_following, UserFollowActivity.class).finish();
        tap(home, R.id.my_dynamic, MyDynamicActivity.class).finish();
        tap(home, R.id.my_favorite, FavoriteActivity.class).finish();
        assertTrue(text(tap(home, R.id.about, AboutActivity.class), R.id.about_version).contains("1.0"));
    }

    @Test
    public void aChangedProfileIsSavedAndShownOnTheInfoScreen() {
        InfoActivity info = tap(meTab(), R.id.my_info, InfoActivity.class);
        // The info screen shows 男 before any change.
        assertEquals("男", text(info, R.id.info_sex));
        // Choosing female on SexActivity returns to the same InfoActivity, which must then show 女.
        tap(tap(info, R.id.layout_info_sex, SexActivity.class), R.id.sex_female, InfoActivity.class);
        assertEquals("女", text(info, R.id.info_sex));
        ResumeActivity resume = tap(info, R.id.layout_info_resume, ResumeActivity.class);
        ((EditText) resume.findViewById(R.id.edit_resume)).setText("喜欢数学");
        tap(resume, R.id.save, InfoActivity.class);
        assertEquals("喜欢数学", text(info, R.id.info_resume));
        // The server account stores the female choice as "2".
        assertEquals("2", account.sex);
        assertEquals("喜欢数学", account.intro);
    }

    @Test
    public void aTeacherChoosesSubjectThenGradeAndTheInfoScreenShowsBoth() throws Exception {
        // This test runs with the teacher account, which also logs in to IM.
        teacher();
        InfoActivity info = tap(meTab(), R.id.my_info, InfoActivity.class);
        SubjectActivity subject = tap(info, R.id.layout_info_subject, SubjectActivity.class);
        ListView subjects = (ListView) subject.findViewById(R.id.subject_list);
        // Row 1 of the three subjects is picked, then row 2 of the grades; the info screen shows
        // them joined by "-".
        assertTrue(phone.runUntil(() -> subjects.getAdapter().getCount() == 3, 5000));
        subjects.performItemClick(null, 1, 1);
        ListView grades = (ListView) phone.waitFor(GradeActivity.class, 5000).findViewById(R.id.grade_list);
        grades.performItemClick(null, 2, 2);
        // assertSame checks that the existing InfoActivity instance comes back rather than a new
        // one, and the subject screen must be finishing by then.
        assertSame(info, phone.waitFor(InfoActivity.class, 5000));
        assertTrue(subject.isFinishing());
        assertEquals("数学-七年级", text(info, R.id.info_subject));
        // Concatenating subject and grade checks both saved server fields in one assertion.
        assertEquals("数学七年级", account.subject + account.grade);
    }

    @Test
    public void theSubjectListTicksTheUsersCurrentSubject() {
        // Setting the subject before the list opens makes the app tick row 1, the same row picked
        // in the test above.
        account.subject = "数学";
        ListView subjects = subjectList();
        View row = subjects.getAdapter().getView(1, null, subjects);
        assertEquals(View.VISIBLE, row.findViewById(R.id.me_choice_check).getVisibility());
    }

    @Test
    public void aGradeTheServerRefusesIsReportedAndTheSpinnerCloses() {
        ListView subjects = subjectList();
        subjects.performItemClick(null, 1, 1);
        ListView grades = (ListView) phone.waitFor(GradeActivity.class, 5000).findViewById(R.id.grade_list);
        // The grade is removed from the server after the grade list has loaded, so saving the
        // chosen row fails on the server side.
        ProfileApi.of(server).grades.remove("7");
        grades.performItemClick(null, 2, 2);
        assertTrue(waitToast("修改失败"));
        // The progress dialog shown while saving must be dismissed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the subject list from the info screen and waits for its three subjects. */
    private ListView subjectList() {
        // Shared by the subject tests: each starts with its own login and opens the list from the
        // info screen.
        InfoActivity info = tap(meTab(), R.id.my_info, InfoActivity.class);
        ListView subjects = (ListView) tap(info, R.id.layout_info_subject, SubjectActivity.class).findViewById(R.id.subject_list);
        assertTrue(phone.runUntil(() -> subjects.getAdapter().getCount() == 3, 5000));
        return subjects;
    }

    @Test
    public void anAlbumPhotoIsCroppedUploadedAndShownAsTheAvatar() throws Exception {
        // A 400×300 single-colour JPEG under DCIM gives the album a real photo to crop.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/sky.jpg");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        HomepageView2 home = meTab();
        InfoActivity info = tap(home, R.id.my_info, InfoActivity.class);
        AlbumView album = tap(info, R.id.layout_info_head, AlbumView.class);
        GridView grid = (GridView) album.findViewById(R.id.album_grid);
        // Position 1 skips the album's camera tile, and tapping the photo opens the crop screen.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
        AvatarView avatar = phone.waitFor(AvatarView.class, 5000);
        // The condition is never true, so this only lets the main looper run for 200 ms, giving
        // the crop view time to settle before save.
        phone.runUntil(() -> false, 200);
        avatar.findViewById(R.id.save).performClick();
        // The crop, the upload and the return are given 10 s, longer than other steps.
        assertSame(info, phone.waitFor(InfoActivity.class, 10000));
        assertEquals("修改头像成功", toast());
        // The server replaces the avatar with a URL it assigns, and the app's cached user info
        // must carry that same value.
        assertTrue(account.avatar.startsWith("http://sns.example/"));
        assertEquals(account.avatar, GlobalInfoCache.getInstance().getUserInfo().getAvatar_middle());
        ImageView head = (ImageView) info.findViewById(R.id.info_head);
        assertTrue(phone.runUntil(() -> head.getDrawable() != null, 5000));
        // ProfileApi keeps the uploaded image bytes, and at least one byte must have arrived.
        assertTrue(ProfileApi.of(server).avatar.length > 0);
        ImageView meHead = (ImageView) home.findViewById(R.id.dynamic_head_image);
        // The me tab's head is displayed through CircleBitmapDisplayer, so a CircleDrawable there
        // shows the new avatar reached the home screen too.
        assertTrue(phone.runUntil(() -> meHead.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable, 5000));
    }

    @Test
    public void theHomeScreenShowsANewerVersionsDescription() {
        // A server versionCode of 2 with a description should bring up the update dialog on login
        // alone, with no tap on check update.
        ProfileApi.of(server).versionCode = 2;
        ProfileApi.of(server).description = "修复了一些问题";
        AppLogin.logIn(phone, "1234567", "oldpass");
        assertTrue(phone.runUntil(() -> {
            // findViewById returns null while the latest dialog is some other dialog, so null is
            // checked before reading the text.
            TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
            return content != null && "修复了一些问题".equals(content.getText().toString());
        }, 5000));
    }

    @Test
    public void thePasswordIsChangedAfterTheChecksAndTheUserLogsInAgain() {
        SettingActivity settings = tap(meTab(), R.id.settings, SettingActivity.class);
        PasswordActivity password = tap(settings, R.id.setting_password, PasswordActivity.class);
        // The mismatched confirmation is caught before any request, so the toast is read at once
        // without waiting.
        typePasswords(password, "oldpass", "newpass1", "newpass2");
        assertEquals("两次输入的密码不匹配", toast());
        // A wrong old password is refused by the server, so the toast is awaited and the stored
        // password must stay unchanged.
        typePasswords(password, "wrong", "newpass1", "newpass1");
        assertTrue(waitToast("原密码错误"));
        assertEquals("oldpass", account.password);
        typePasswords(password, "oldpass", "newpass1", "newpass1");
        // A successful change sends the user to LoginActivity, and the new password must work
        // there.
        LoginActivity login = phone.waitFor(LoginActivity.class, 5000);
        assertNotNull(login);
        assertEquals("newpass1", account.password);
        ((EditText) login.findViewById(R.id.login_editext_name)).setText("1234567");
        ((EditText) login.findViewById(R.id.login_editext_passwd)).setText("newpass1");
        login.findViewById(R.id.login_button_login).performClick();
        assertNotNull(phone.waitFor(HomepageView2.class, 10000));
    }

    /**
     * Fills the old, new and repeat fields in that order and taps confirm; it asserts nothing
     * itself.
     */
    private void typePasswords(PasswordActivity password, String old, String nw, String again) {
        ((EditText) password.findViewById(R.id.password_old)).setText(old);
        ((EditText) password.findViewById(R.id.password_new)).setText(nw);
        ((EditText) password.findViewById(R.id.password_renew)).setText(again);
        password.findViewById(R.id.password_sure).performClick();
    }

    @Test
    public void settingsCheckForAnUpdateClearTheCacheAndLogOutOfIm() throws Exception {
        // Teacher mode logs in to IM, which the logout part of this test checks.
        teacher();
        SettingActivity settings = tap(meTab(), R.id.settings, SettingActivity.class);
        // With the server's default version the app reports it is up to date.
        settings.findViewById(R.id.check_update).performClick();
        assertTrue(waitToast("您已经是最新版本"));
        ProfileApi api = ProfileApi.of(server);
        api.versionCode = 2;
        api.apk = "新版本安装包".getBytes("UTF-8");
        settings.findViewById(R.id.check_update).performClick();
        // The dialog is captured first so the wait below can tell the new update dialog apart from
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(phone.runUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Button yes = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.yes);
        assertEquals("立即更新", yes.getText().toString());
        yes.performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "iflytek/Apks/EduCloudClient.apk");
        // The file length is awaited first, then the content is compared byte for byte with what
        // the server served.
        assertTrue(phone.runUntil(() -> apk.length() == api.apk.length, 5000));
        assertArrayEquals(api.apk, Files.readAllBytes(apk.toPath()));

        settings.findViewById(R.id.setting_clear_cache).performClick();
        // The clear-cache confirmation is a DialogFragment added under the tag "clear_cache", so
        // the test waits for its transaction to run.
        phone.runUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("clear_cache") != null, 2000);
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("clear_cache");
        confirm.getDialog().findViewById(R.id.dialog_btn_right).performClick();
        // This is a plain toast, so its text is read directly rather than from the custom layout.
        assertTrue(phone.runUntil(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // IM must be logged in before logout, so the false after logout shows logout ended the IM
        // session.
        assertTrue(UserConfig.isLogined());
        settings.findViewById(R.id.setting_logout).performClick();
        assertNotNull(phone.waitFor(LoginActivity.class, 10000));
        assertTrue(settings.isFinishing());
        assertFalse(UserConfig.isLogined());
        // Phone.stopped records service stop intents; one with the main service's action must be
        // among them.
        assertTrue(phone.stopped.stream().anyMatch(
                stopped -> "com.iflytek.EducationCloudClient.common.EduMainService".equals(stopped.getAction())));
    }

    /** Logs in and opens the me tab; returns the home screen. */
    private HomepageView2 meTab() {
        // Every call logs in afresh; my_info exists only once the me tab's content is inflated,
        // hence the wait.
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "oldpass");
        home.findViewById(R.id.homepage_tab_me).performClick();
        phone.runUntil(() -> home.findViewById(R.id.my_info) != null, 5000);
        return home;
    }

    /**
     * Generic helper: clicks the view and returns the opened activity typed by its class, naming
     * that class in the failure message.
     */
    private <T extends Activity> T tap(Activity on, int id, Class<T> opens) {
        on.findViewById(id).performClick();
        T shown = phone.waitFor(opens, 5000);
        assertNotNull(opens.getSimpleName() + " shown", shown);
        return shown;
    }

    /**
     * The view must be a TextView; a missing id gives a NullPointerException.
     */
    private static String text(Activity on, int id) {
        return ((TextView) on.findViewById(id)).getText().toString();
    }
    /**
     * Returns null when no toast has been shown, the custom layout's text for app toasts, and the
     * plain text otherwise.
     */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(R.id.toast_util_text)).getText().toString();
    }

    /**
     * Polls for up to 5 s until the latest toast has exactly this text.
     */
    private boolean waitToast(String text) {
        return phone.runUntil(() -> text.equals(toast()), 5000);
    }
}
