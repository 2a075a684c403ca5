/*
 * Tests the settings tab (tab 2) of MainActivity. It covers the user's detail from the XMPP
 * server, an avatar change through gallery pick, crop and upload to the EduCloudServer file host,
 * and logout. It also covers the accept-ask switch that the server keeps across logins, and a
 * logout followed by a new login that still receives a friend's message. Each test gets its own
 * XMPP server and file server from setUp, and tearDown logs out and stops both. settingsTab builds
 * a logged-in MainActivity and waits for the name to show; askToBeFriends sends a subscribe
 * presence from another account.
 */
package com.iflytek.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatTest;
import com.iflytek.im.activity.FriendTest;
import com.iflytek.im.activity.ImHomeLogin;
import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.im.activity.MainActivity;
import com.iflytek.im.activity.LoginActivity;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.database.meta.UserDataMeta;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.server.ImFileHostApi;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** The IM settings tab shows the user's detail, changes the avatar through the file host, logs out. */
@RunWith(XmppStandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImSettingTest {

    private XmppStandIn server;
    private EduCloudServer files;

    @Before
    public void setUp() throws Exception {
        server = XmppStandIn.start();
        // addUser returns the server's user record; the nick and tel set on it are what the tab
        // must show.
        XmppStandIn.User me = server.addUser("1234567", "p1", "张老师");
        me.nick = "老张";
        me.tel = "13800000000";
        // The file host the avatar upload goes to; ImFileHostApi.of(files) later reads what it
        // received.
        files = EduCloudServer.start();
    }

    @After
    public void tearDown() {
        ImTestSupport.logout();
        server.stop();
        // Stopped statically, unlike the XMPP server, which is an instance.
        EduCloudServer.stop();
    }

    @Test
    public void detailAvatarAndLogout() {
        // the IM home's settings tab
        final FragmentActivity host = Robolectric.buildActivity(MainActivity.class, ImHomeLogin.logIn("1234567", "p1"))
                .setup().get();
        ((TabHost) host.findViewById(R.id.main_navigator)).getTabWidget().getChildTabViewAt(2).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        final TextView name = (TextView) host.findViewById(R.id.my_name);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // The name is filled in when the detail arrives, so the other fields are read only
                // after it shows.
                return "张老师".equals(name.getText().toString());
            }
        });
        assertEquals("老张", ((EditText) host.findViewById(R.id.my_nickname)).getText().toString());
        assertEquals("13800000000", ((TextView) host.findViewById(R.id.my_tel)).getText().toString());
        assertEquals("账号：1234567", ((TextView) host.findViewById(R.id.my_login_name)).getText().toString());

        // avatar: gallery, then crop, then upload to the file host and set as the user's photo
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.findViewById(R.id.my_photo).performClick();
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return host.getSupportFragmentManager().findFragmentByTag("select_photo") != null;
            }
        });
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("select_photo");
        // tv_content2 is the dialog's gallery choice, as the ACTION_PICK assertion below requires.
        dialog.getDialog().findViewById(R.id.tv_content2).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with image 1 of the external media store; the app must respond with a
        // crop request.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 150×150 ARGB_8888 bitmap in the data extra, which is what the
        // app uploads.
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        final ImFileHostApi fileHost = ImFileHostApi.of(files);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                String photo = server.getUser("1234567").photo;
                // Done once the server's user has a non-empty photo and that same key is among the
                // files the host received; an empty photo means it has not been set yet.
                return !photo.isEmpty() && fileHost.files.containsKey(photo);
            }
        });
        final ImageView photo = (ImageView) host.findViewById(R.id.my_photo);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // The ImageView must end up holding a BitmapDrawable for the new photo.
                return photo.getDrawable() instanceof BitmapDrawable;
            }
        });

        // log out: back to the IM login
        while (shadowOf(host).getNextStartedActivity() != null) {
            // the gallery and crop requests above
        }
        host.findViewById(R.id.setting_exit_btn).performClick();
        // The loop above drained the gallery and crop requests, so this sees the activity that the
        // exit button started.
        Intent next = ImTestSupport.waitForStartedActivity(host);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The settings host must be finishing once LoginActivity has been started.
        assertTrue(host.isFinishing());
    }

    /** The IM home's settings tab, once it shows the user's detail. */
    private static FragmentActivity settingsTab() {
        // Each call builds a fresh MainActivity from a new login, so it can be called again after
        // ImTestSupport.logout.
        FragmentActivity host = Robolectric.buildActivity(MainActivity.class, ImHomeLogin.logIn("1234567", "p1")).setup().get();
        ((TabHost) host.findViewById(R.id.main_navigator)).getTabWidget().getChildTabViewAt(2).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        TextView name = (TextView) host.findViewById(R.id.my_name);
        // The name showing marks the detail as loaded before the caller reads any other view.
        ImTestSupport.waitFor(() -> "张老师".equals(name.getText().toString()));
        return host;
    }

    /**
     * The 验证 switch turned off is what the server gives back at the next login; while it is off a friend request does
     * not arrive, switched on again the next one does.
     */
    @Test
    public void acceptAskKeptByTheServer() throws Exception {
        server.addUser("7654321", "p2", "李老师");
        server.addUser("7777777", "p3", "王老师");
        // Starts from a fresh login, so the click toggles the switch from the value the server
        // gave; the wait expects accept-ask 1 afterwards.
        settingsTab().findViewById(R.id.add_check).performClick();
        ImTestSupport.waitFor(() -> UserConfig.getAcceptAsk() == 1); // the server said yes
        // Logging out and building the tab again makes the switch show what the server returns at
        // this login, not what the previous screen held.
        ImTestSupport.logout();
        FragmentActivity host = settingsTab();
        ImageView ask = (ImageView) host.findViewById(R.id.add_check);
        // With accept-ask 1, the switch must show mine_button_off, which is checked by the
        // resource id its drawable was created from.
        assertEquals(R.drawable.mine_button_off, shadowOf(ask.getDrawable()).getCreatedFromResId());

        // This request is sent while the switch is off, so it must not reach the new-friend table.
        XMPPTCPConnection refused = askToBeFriends("7654321", "p2");
        XMPPTCPConnection taken = null;
        try {
            // Without this round trip the switch could flip back before the first request is
            // handled, and that request would then arrive.
            Roster.getInstanceFor(refused).reloadAndWait(); // the server has dealt with the request
            ask.performClick();
            // Switched on again, so accept-ask returns to 0.
            ImTestSupport.waitFor(() -> UserConfig.getAcceptAsk() == 0);
            taken = askToBeFriends("7777777", "p3");
            // 7777777 asks after the switch is on, so its row must appear in NewFriendTable with
            // relationship 2.
            FriendTest.waitRow(UserDataMeta.NewFriendTable.CONTENT_URI, "relationship", "jid='7777777'", "2");
            // The refused asker must have no row at all.
            assertNull(ChatTest.row(UserDataMeta.NewFriendTable.CONTENT_URI, "_id", "jid='7654321'"));
        } finally {
            // Both connections are closed even if a wait or assertion fails; taken stays null when
            // the second request was never reached.
            refused.disconnect();
            if (taken != null) {
                taken.disconnect();
            }
        }
    }

    /** Another account asks 1234567 to be his friend. */
    private static XMPPTCPConnection askToBeFriends(String login, String password) throws Exception {
        XMPPTCPConnection other = ImTestSupport.connect(login, password);
        // A subscribe presence to 1234567 is the friend request; the caller must disconnect the
        // returned connection.
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo("1234567@" + XmppStandIn.DOMAIN);
        other.sendStanza(request);
        return other;
    }

    @Test
    public void logOutAndInAgainThenAFriendsMessageArrives() throws Exception {
        server.addUser("7654321", "p2", "张三");
        server.addFriends("1234567", "7654321");
        // The Phone tracks the activities that are shown, which lets the test wait for
        // LoginActivity after the exit button and log in again on the same phone.
        Phone phone = new Phone();
        XMPPTCPConnection friend = null;
        try {
            MainActivity home = ImHomeLogin.logIn(phone, "1234567", "p1");
            ((TabHost) home.findViewById(R.id.main_navigator)).getTabWidget().getChildTabViewAt(2).performClick();
            home.getSupportFragmentManager().executePendingTransactions();
            // Logs out through the app's own exit button instead of ImTestSupport, so the app's
            // exit path runs before the second login.
            home.findViewById(R.id.setting_exit_btn).performClick();
            phone.waitFor(LoginActivity.class, 10000);
            // The home of the second login; its session list is where the friend's message must
            // show.
            final ListView sessions = (ListView) ImHomeLogin.logIn(phone, "1234567", "p1").findViewById(R.id.session_list);

            friend = ImTestSupport.connect("7654321", "p2");
            Message message = new Message("1234567@" + XmppStandIn.DOMAIN, Message.Type.chat);
            message.setBody("你好");
            friend.sendStanza(message);
            // The result of runUntil is asserted, so a condition that does not hold within 10000
            // ms fails the test.
            assertTrue(phone.runUntil(() -> sessions.getChildCount() == 1, 10000));
            // The row must count exactly one unread message.
            assertEquals("[1条]你好", ((TextView) sessions.getChildAt(0).findViewById(R.id.session_content)).getText().toString());
        } finally {
            // Closed in finally so a failed wait leaves neither the phone nor the friend's
            // connection open.
            phone.close();
            if (friend != null) {
                friend.disconnect();
            }
        }
    }
}
