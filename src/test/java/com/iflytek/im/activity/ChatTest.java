/*
 * Exercises ChatActivity under Robolectric against an XMPP server and a file host that setUp
 * starts afresh for each test, with three users, one friendship and a three-member group. A second
 * account on its own Smack connection plays the other side; its incoming messages are split into
 * received and receipts by whether they have a body. Tests open screens through open so tearDown
 * closes them. They wait through ImTestSupport.waitFor for asynchronous effects in the list, in
 * the IM database read by row, or at the other side.
 */
package com.iflytek.im.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.application.MyApplication;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.customView.AudioManager;
import com.iflytek.im.customView.AtReplaceSpan;
import com.iflytek.im.utils.EduUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.views.ResourceDetailActivity;
import com.iflytek.im.database.meta.UserDataMeta;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import stubs.server.EduCloudServer;
import stubs.server.ImFileHostApi;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** Chatting between the app's account 1234567 and other accounts of the XMPP stand-in. */
@RunWith(XmppStandInRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class ChatTest {

    /**
     * Group id used as the jid ChatActivity opens with type 2, and as the room part of the sender
     * address, as in TEAM@conference/1234567.
     */
    static final String TEAM = "3216065d-a8d0-4aaa-957b-f507fd703958";

    XmppStandIn server;
    EduCloudServer files;
    XMPPTCPConnection other;
    /**
     * The Smack listener thread fills these lists while the test thread reads them, hence
     * copy-on-write lists. Only messages with a body land here.
     */
    final List<Message> received = new CopyOnWriteArrayList<Message>();
    /**
     * Bodiless messages. In the offline tests the server answers each message it keeps with one,
     * so 25 sends are awaited as 25 entries.
     */
    final List<Message> receipts = new CopyOnWriteArrayList<Message>();
    /** Screens opened by a test; closed after it, so that none of them takes part in the next one. */
    static final List<ActivityController<?>> screens = new java.util.ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // Fresh servers for each test, stopped in tearDown, so no account or message carries over.
        // Users and the group are added only after the server has started.
        server = XmppStandIn.start();
        files = EduCloudServer.start();
        server.addUser("1234567", "p1", "张老师");
        server.addUser("7654321", "p2", "李老师");
        server.addUser("7777777", "p3", "王老师");
        // Only this pair are friends, and login waits for that. 7777777 is reached only through
        // the group.
        server.addFriends("1234567", "7654321");
        server.addGroup(TEAM, "教研组", "1234567", "7654321", "7777777");
    }

    @After
    public void tearDown() {
        // Each screen goes through pause, stop and destroy in lifecycle order before the
        // connection and the servers go away.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        // Null in tests that never connect a second account.
        if (other != null) {
            other.disconnect();
        }
        ImTestSupport.logout();
        server.stop();
        EduCloudServer.stop();
    }

    /** Logs the app in as 1234567 and waits until the roster and groups are in the IM database. */
    void login() {
        // Waits for two rows, not just the login call: the contact row with relationship 1 and the
        // team row. row gives null until a row exists, so the check fails until both are written.
        ImTestSupport.login("1234567", "p1");
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "1".equals(row(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='7654321'"))
                        && row(UserDataMeta.TeamTable.CONTENT_URI, "team_name", "teamid='" + TEAM + "'") != null;
            }
        });
    }

    /** A second account on a plain Smack connection; what it receives goes to received. */
    void connectOther(String login, String password) throws Exception {
        // The filter admits only Message stanzas, so the cast holds. A null body sends the message
        // to receipts.
        other = ImTestSupport.connect(login, password, new StanzaListener() {
            public void processPacket(Stanza stanza) {
                (((Message) stanza).getBody() != null ? received : receipts).add((Message) stanza);
            }
        }, new StanzaTypeFilter(Message.class));
    }

    void send(String toJid, Message.Type type, String body) throws Exception {
        Message message = new Message(toJid, type);
        message.setBody(body);
        other.sendStanza(message);
    }

    /** Opens the chat the way the session list does. */
    static ChatActivity openChat(String jid, String name, int type) {
        // The extras carry the jid, the display name and the chat type; tests pass 1 for
        // one-to-one chats and 2 for the group.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("key_jid", jid).putExtra("key_name", name).putExtra("key_type", type);
        return open(ChatActivity.class, intent);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume. The controller is kept so
        // that tearDown, or a test that removes it, can destroy the screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    static void frame() {
        // Advances the main looper's clock by 100 ms and runs whatever falls due, for UI work that
        // is posted rather than run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static MessageBean item(ChatActivity chat, int position) {
        // Position 0 is the oldest message shown: after the offline load it holds 消息6, and
        // position 19 holds 消息25.
        return (MessageBean) ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getItem(position);
    }

    static int count(ChatActivity chat) {
        return ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount();
    }

    /** The row the list shows for a position. */
    static View rowView(ChatActivity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // A null convertView makes the adapter build a fresh row on every call. A test therefore
        // calls this again to see a row's state after it changed.
        return list.getAdapter().getView(position, null, list);
    }

    void waitReceived(final int n) {
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // At least n, so later arrivals do not break the wait; tests then read by index.
                return received.size() >= n;
            }
        });
    }

    @Test
    public void textWithEmoticonsBothWays() throws Exception {
        login();
        connectOther("7654321", "p2");
        final ChatActivity chat = openChat("7654321@chat.example", "李老师", 1);
        View send = chat.findViewById(R.id.right_container);
        TextView editor = (TextView) chat.findViewById(R.id.chat_editor);
        // The right-hand button starts as the voice toggle; this click switches to the keyboard
        // and shows the editor.
        send.performClick(); // voice -> keyboard
        assertEquals(View.VISIBLE, editor.getVisibility());

        // blanks only: the button stays the voice toggle, nothing is sent
        editor.append("  ");
        // With only blanks typed, this click toggles instead of sending, so nothing reaches the
        // list.
        send.performClick();
        assertEquals(0, count(chat));
        // Toggles back to the keyboard before real text is typed.
        send.performClick();

        editor.setText("你好");
        chat.findViewById(R.id.chat_emoji).performClick();
        frame();
        // find walks the emoji panel depth-first and takes the first GridView, the first emoticon
        // page. The frame call above lets the opened panel lay it out.
        GridView page = find((ViewGroup) chat.findViewById(R.id.emoji), GridView.class);
        page.getAdapter().getView(0, null, page).performClick(); // the first emoticon, [smile]
        assertEquals("你好[smile]", editor.getText().toString());
        // Exactly one ImageSpan draws the inserted code, while the text still holds the code
        // itself.
        assertEquals(1, ((Spanned) editor.getText()).getSpans(0, editor.length(), ImageSpan.class).length);
        send.performClick();

        waitReceived(1);
        assertEquals("你好[smile]", received.get(0).getBody());
        // Sending clears the editor.
        assertEquals("", editor.getText().toString());
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return count(chat) == 1 && item(chat, 0).getStatus() == 3; // acknowledged by the server
            }
        });
        TextView shown = (TextView) rowView(chat, 0).findViewById(R.id.chat_txt_content);
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
        // Once acknowledged, the sent row shows no error indicator.
        assertEquals(View.GONE, rowView(chat, 0).findViewById(R.id.chat_txt_error).getVisibility());
        // The session table keeps the latest message text for the contact.
        assertEquals("你好[smile]", row(UserDataMeta.SessionTable.CONTENT_URI, "content", "_participantid='7654321'"));

        // the other side answers; it shows at once
        send("1234567@chat.example", Message.Type.chat, "[cry]收到");
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return count(chat) == 2;
            }
        });
        // The reply is the second row, drawn in the other side's layout with its avatar; its [cry]
        // code also becomes one ImageSpan.
        View answer = rowView(chat, 1);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.chat_txt_other_avatar).getVisibility());
        shown = (TextView) answer.findViewById(R.id.chat_txt_content);
        assertEquals("[cry]收到", shown.getText().toString());
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    /** A backspace into an emoticon's code: the broken code shows as text, no longer as the emoticon. */
    @Test
    public void brokenEmoticonShowsAsText() throws Exception {
        login();
        // Only the editor is checked here, so no second account is connected.
        ChatActivity chat = openChat("7654321@chat.example", "李老师", 1);
        TextView editor = (TextView) chat.findViewById(R.id.chat_editor);
        editor.setText("你好[smile]");
        assertEquals(1, ((Spanned) editor.getText()).getSpans(0, editor.length(), ImageSpan.class).length);
        ((android.text.Editable) editor.getText()).delete(editor.length() - 1, editor.length());
        assertEquals("你好[smile", editor.getText().toString());
        assertEquals(0, ((Spanned) editor.getText()).getSpans(0, editor.length(), ImageSpan.class).length);
    }

    @Test
    public void mentionInGroup() throws Exception {
        login();
        connectOther("7777777", "p3");
        ChatActivity chat = openChat(TEAM, "教研组", 2);
        // Switches the button to the keyboard, as in the text test.
        chat.findViewById(R.id.right_container).performClick();
        TextView editor = (TextView) chat.findViewById(R.id.chat_editor);
        editor.append("@");
        // the member picker opens in its pick-one mode with the other members
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Typing @ in a group chat starts PickMemberActivity for a result.
        assertEquals("com.iflytek.im.activity.PickMemberActivity", pick.getComponent().getClassName());
        assertEquals(3, pick.getIntExtra("extra_pick_for", 0));
        List<GroupMemberVO> members = pick.getParcelableArrayListExtra("extra_datas");
        // Two members: the group's three minus the app's own account.
        assertEquals(2, members.size());
        // the picker answers with the chosen member, as PickMemberActivity sends it
        GroupMemberVO wang = members.get(members.get(0).getUserName().contains("7777777") ? 0 : 1);
        // Picks whichever of the two is 7777777, since their order is not fixed. The result
        // replaces the typed @ with @7777777 and a space, covered by one AtReplaceSpan.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_datas", wang));
        assertEquals("@7777777 ", editor.getText().toString());
        assertEquals(1, ((Spanned) editor.getText()).getSpans(0, editor.length(), AtReplaceSpan.class).length);
        editor.append("开会");
        chat.findViewById(R.id.right_container).performClick();

        waitReceived(1);
        assertEquals("@7777777 开会", received.get(0).getBody());
        // Group messages arrive from the room address, with the sender's account as the resource.
        assertEquals(TEAM + "@conference/1234567", received.get(0).getFrom());
    }

    @Test
    public void sharedResourceOpensItsDetail() throws Exception {
        login();
        connectOther("7654321", "p2");
        // The sharer's login must be in GlobalInfoCache before the chat opens.
        UserInfo me = new UserInfo();
        me.setLogin("zhanglaoshi");
        GlobalInfoCache.getInstance().setUserInfo(me);
        // what PickMemberActivity starts when a resource is shared to a contact
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        // Opening with a title and resId sends the share at once, without any click; shareUrl is
        // null.
        intent.putExtra("key_jid", "7654321").putExtra("key_name", "李老师").putExtra("key_type", 1)
                .putExtra("title", "教学设计").putExtra("resId", "res-42").putExtra("shareUrl", (String) null);
        ChatActivity chat = open(ChatActivity.class, intent);

        waitReceived(1);
        // The body is whatever EduUtils.assembleResource builds from the id and title, while the
        // row shows only the title.
        assertEquals(EduUtils.assembleResource("res-42", "教学设计"), received.get(0).getBody());
        View share = rowView(chat, 0);
        assertEquals("教学设计", ((TextView) share.findViewById(R.id.chat_txt_content)).getText().toString());
        share.findViewById(R.id.chat_txt_container).performClick();
        // Lets the posted click handling run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResourceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("res-42", detail.getStringExtra("resId"));
    }

    @Test
    public void voiceRecordedSentAndPlayed() throws Exception {
        login();
        connectOther("7654321", "p2");
        final ChatActivity chat = openChat("7654321", "李老师", 1);
        View button = chat.findViewById(R.id.chat_voice_record);
        // A down event followed by a long click starts recording; the idle call lets the recorder
        // set up its file.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the microphone fills the recording
        String recording = AudioManager.getInstance(UserConfig.getVoiceDir()).getCurrentFilePath();
        // Known content is written straight into the recorder's file, so the upload can be
        // compared byte for byte.
        byte[] voice = "#!AMR voice".getBytes("UTF-8");
        Files.write(new File(recording).toPath(), voice);
        // Real time passes before release, and the up event is stamped 900 against the down
        // event's 0.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        button.onTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 10, 10, 0));

        waitReceived(1);
        Message sent = received.get(0);
        // mimetype 2 marks voice. The body is the id under which the file host keeps the upload.
        assertEquals(2, JivePropertiesManager.getProperty(sent, "mimetype"));
        assertEquals("1", JivePropertiesManager.getProperty(sent, "extra"));
        assertArrayEquals(voice, ImFileHostApi.of(files).files.get(sent.getBody()));

        // the same voice comes back from the other side; tapping it downloads and plays it
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
        // Collects every MediaPlayer the app creates, so the wait below can see the first one
        // start.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        String downloaded = UserConfig.getVoiceDir() + sent.getBody();
        // Registers the path the download will be saved to, with a 1000 ms duration, so
        // ShadowMediaPlayer can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Sending the same body and properties back makes an incoming voice message of the upload.
        Message back = new Message("1234567@chat.example", Message.Type.chat);
        back.setBody(sent.getBody());
        JivePropertiesManager.addProperty(back, "mimetype", 2);
        JivePropertiesManager.addProperty(back, "extra", "1");
        other.sendStanza(back);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return count(chat) == 2;
            }
        });
        View row = rowView(chat, 1);
        // An incoming voice message starts unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_unread).getVisibility());
        row.findViewById(R.id.chat_txt_container).performClick();
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
            }
        });
        // Once playback has started, the file must sit in the voice directory under its id with
        // the uploaded bytes, and a freshly built row shows it as heard.
        assertArrayEquals(voice, Files.readAllBytes(new File(downloaded).toPath()));
        assertEquals(View.GONE, rowView(chat, 1).findViewById(R.id.chat_unread).getVisibility());
    }

    @Test
    public void imageSentThumbnailShownAndOriginalBrowsed() throws Exception {
        login();
        connectOther("7654321", "p2");
        final ChatActivity chat = openChat("7654321", "李老师", 1);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "class.png");
        // A 600 by 400 picture, so the original (600 wide), the 480-wide middle size and the
        // 120-wide thumbnail can be told apart by width.
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", picture);
        // The extra panel holds the photo and file buttons; the photo button starts a gallery
        // pick.
        chat.findViewById(R.id.chat_extra).performClick();
        chat.findViewById(R.id.add_photo).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        waitReceived(1);
        final Message sent = received.get(0);
        assertEquals(1, JivePropertiesManager.getProperty(sent, "mimetype"));
        // The body names the thumbnail. Removing _thumbnail gives the id under which the file host
        // holds the original's bytes.
        String id = sent.getBody().replace("_thumbnail", "");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), ImFileHostApi.of(files).files.get(id));

        // the other side sends it back: the thumbnail is shown, tapping it browses the conversation's images
        Message back = new Message("1234567@chat.example", Message.Type.chat);
        // Sending that body back with mimetype 1 gives an incoming image.
        back.setBody(sent.getBody());
        JivePropertiesManager.addProperty(back, "mimetype", 1);
        other.sendStanza(back);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return count(chat) == 2;
            }
        });
        final ImageView thumbnail = (ImageView) rowView(chat, 1).findViewById(R.id.chat_txt_content);
        // The row loads the 120-wide thumbnail asynchronously.
        waitForPicture(thumbnail, 120);
        ((View) thumbnail.getParent()).performClick();
        // Tapping the thumbnail's container starts the browser, which the test then builds from
        // that intent.
        Intent browse = shadowOf(chat).getNextStartedActivity();
        final ImageBrowserActivity browser = open(ImageBrowserActivity.class, browse);
        // the tapped (received) image is shown in its middle size, with the button for the original
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return browser.findViewById(R.id.viewbutton).getVisibility() == View.VISIBLE && pageWidths(browser).contains(480);
            }
        });
        // Before this tap, the received image shows at width 480 and the original button is
        // visible.
        browser.findViewById(R.id.viewbutton).performClick(); // view the original
        assertEquals(View.GONE, browser.findViewById(R.id.viewbutton).getVisibility());
        // Viewing the original leaves the id in the extra column of the chat message row with
        // status 1.
        assertEquals(id, row(com.iflytek.im.core.db.UserDataMeta.ChatMsgTable.CONTENT_URI, "extra", "status=1"));
        // Both pages, the sent image and the received one, end at the original width of 600.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return pageWidths(browser).equals(java.util.Arrays.asList(600, 600));
            }
        });

        // an avatar full size
        AvatarBrowserActivity avatar = open(AvatarBrowserActivity.class,
                new Intent().putExtra("avatar_id", id));
        // Given the same id, the avatar screen shows the picture at its full width of 600.
        waitForPicture((ImageView) avatar.findViewById(R.id.avatar), 600);
    }

    /** The widths of the pictures on the browser's pages. */
    static List<Integer> pageWidths(ImageBrowserActivity browser) {
        List<Integer> widths = new java.util.ArrayList<Integer>();
        ViewGroup pager = (ViewGroup) browser.findViewById(R.id.pagerview);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i).findViewById(R.id.photoview);
            // -1 stands for a page whose picture is not loaded yet, which keeps one entry per
            // page.
            widths.add(page.getDrawable() == null ? -1 : page.getDrawable().getIntrinsicWidth());
        }
        return widths;
    }

    /** Waits until the view shows a picture of the given width. */
    static void waitForPicture(final ImageView view, final int width) {
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // The intrinsic width tells the sizes apart.
                return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == width;
            }
        });
    }

    @Test
    public void fileOfAllowedKindSentReceivedAndOpened() throws Exception {
        login();
        connectOther("7654321", "p2");
        final ChatActivity chat = openChat("7654321", "李老师", 1);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // An .exe that must be refused and a PDF that must go through.
        File program = new File(dir, "setup.exe");
        Files.write(program.toPath(), new byte[]{1, 2, 3});
        File plan = new File(dir, "plan.pdf");
        byte[] pdf = "%PDF-1.4 教学计划".getBytes("UTF-8");
        Files.write(plan.toPath(), pdf);
        chat.findViewById(R.id.chat_extra).performClick();

        chat.findViewById(R.id.add_file).performClick();
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        // Refused by type: a toast appears, and nothing goes to the list or the other side.
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(program)));
        assertEquals(chat.getString(R.string.file_not_send_for_mimetype), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(chat));

        chat.findViewById(R.id.add_file).performClick();
        choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        waitReceived(1);
        Message sent = received.get(0);
        // mimetype 3 marks a file, extra carries its name, and the body is the id the file host
        // stores it under.
        assertEquals(3, JivePropertiesManager.getProperty(sent, "mimetype"));
        assertEquals("plan.pdf", JivePropertiesManager.getProperty(sent, "extra"));
        assertArrayEquals(pdf, ImFileHostApi.of(files).files.get(sent.getBody()));

        // a file comes from the other side; tapping it saves and opens it
        Message back = new Message("1234567@chat.example", Message.Type.chat);
        // The returned message names the file 计划.pdf and gives its length; the row shows that name
        // and the save uses it.
        back.setBody(sent.getBody());
        JivePropertiesManager.addProperty(back, "mimetype", 3);
        JivePropertiesManager.addProperty(back, "extra", "计划.pdf");
        JivePropertiesManager.addProperty(back, "filelength", (long) pdf.length);
        other.sendStanza(back);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return count(chat) == 2;
            }
        });
        View row = rowView(chat, 1);
        assertEquals("计划.pdf", ((TextView) row.findViewById(R.id.chat_file_name)).getText().toString());
        row.findViewById(R.id.chat_txt_container).performClick();
        // getNextStartedActivity removes the intent it returns, so each poll steps past one
        // started activity, the two choosers first, until the VIEW intent appears.
        final Intent[] open = new Intent[1];
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                open[0] = shadowOf(chat).getNextStartedActivity(); // (after the two file choosers)
                return open[0] != null && Intent.ACTION_VIEW.equals(open[0].getAction());
            }
        });
        // The viewer intent carries the PDF MIME type.
        assertEquals("application/pdf", open[0].getType());
        File saved = new File(open[0].getData().getPath());
        // Canonical paths compare the saved file with the file directory plus the received name,
        // however either path is written.
        assertEquals(new File(UserConfig.getFileDir(), "计划.pdf").getCanonicalPath(), saved.getCanonicalPath());
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void offlineThenHistoryThenReadReceipt() throws Exception {
        // The second account sends before the app logs in, so the server keeps all 25 messages.
        connectOther("7654321", "p2");
        for (int i = 1; i <= 25; i++) {
            send("1234567@chat.example", Message.Type.chat, "消息" + i);
        }
        // One receipt per kept message shows that all 25 were stored.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return receipts.size() == 25; // all kept by the server while 1234567 is away
            }
        });
        login();
        // only the newest one arrives, with the count of those before it
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // row joins content and unread with a bar, so 消息25|25 means the newest text and a
                // count of 25.
                return "消息25|25".equals(row(UserDataMeta.SessionTable.CONTENT_URI, "content,unread", "_participantid='7654321'"));
            }
        });

        final ChatActivity chat = openChat("7654321", "李老师", 1);
        // opening the chat loads what arrived while away, and tells the server it was read
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // 20 is the first page. With 25 kept, positions 0 to 19 hold 消息6 to 消息25. The
                // server records the receipt as reader>contact.
                return count(chat) == 20 && server.readReceipts.contains("1234567>7654321");
            }
        });
        assertEquals("消息6", item(chat, 0).getContent());
        assertEquals("消息25", item(chat, 19).getContent());
        // Opening also resets the session's unread count.
        assertEquals("0", row(UserDataMeta.SessionTable.CONTENT_URI, "unread", "_participantid='7654321'"));

        // pulling the list down loads the older history
        chat.onRefresh();
        // The pull-down adds the five older messages, 消息1 to 消息5.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return count(chat) == 25;
            }
        });
        assertEquals("消息1", item(chat, 0).getContent());

        // leaving sends the read receipt again
        screens.remove(0).pause().stop().destroy();
        // Removing the controller from screens keeps tearDown from destroying it a second time;
        // its destroy produces the second receipt.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return server.readReceipts.size() == 2;
            }
        });
    }

    /** More kept while away than the first page holds, after an earlier message: pulling down fills the gap. */
    @Test
    public void historyFillsTheGapLeftByTheOfflinePage() throws Exception {
        login();
        connectOther("7654321", "p2");
        // An earlier message received while online, stored before the gap.
        send("1234567@chat.example", Message.Type.chat, "早先");
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "早先".equals(row(UserDataMeta.SessionTable.CONTENT_URI, "content", "_participantid='7654321'"));
            }
        });
        // The app logs out, and the 25 kept messages follow. receipts then counts 26, because 早先
        // also produced one.
        ImTestSupport.logout();
        for (int i = 1; i <= 25; i++) {
            send("1234567@chat.example", Message.Type.chat, "消息" + i);
        }
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return receipts.size() == 26;
            }
        });
        login();
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "消息25".equals(row(UserDataMeta.SessionTable.CONTENT_URI, "content", "_participantid='7654321'"));
            }
        });
        final ChatActivity chat = openChat("7654321", "李老师", 1);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // The first page holds 消息6 to 消息25.
                return count(chat) == 20;
            }
        });
        chat.onRefresh();
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // The refresh returns the five skipped messages and the earlier one: 20 plus 5
                // plus 1 gives 26, with 早先 first.
                return count(chat) == 26;
            }
        });
        assertEquals("早先", item(chat, 0).getContent());
        assertEquals("消息1", item(chat, 1).getContent());
    }

    /** A picked photo that no file stands behind (e.g. one the gallery still has to fetch) sends nothing. */
    @Test
    public void photoWithoutAFileIsNotSent() throws Exception {
        login();
        ChatActivity chat = openChat("7654321", "李老师", 1);
        chat.findViewById(R.id.chat_extra).performClick();
        chat.findViewById(R.id.add_photo).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        // A media-store content URI with no file path behind it.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Gives any posted send work a chance to run before the list is counted.
        frame();
        assertEquals(0, count(chat));
    }

    /** A file is stored under its whole MD5, leading zero included. */
    @Test
    public void fileIdIsTheWholeMd5() throws Exception {
        login();
        connectOther("7654321", "p2");
        ChatActivity chat = openChat("7654321", "李老师", 1);
        File homework = new File(RuntimeEnvironment.getApplication().getCacheDir(), "homework.pdf");
        Files.write(homework.toPath(), "%PDF-1.4 作业1".getBytes("UTF-8")); // MD5 0e73f479c7a51c34b703fc921cb514d6
        chat.findViewById(R.id.chat_extra).performClick();
        chat.findViewById(R.id.add_file).performClick();
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(homework)));
        waitReceived(1);
        // The body must be all 32 hex characters; a form that dropped the leading 0 would have
        // only 31.
        assertEquals("0e73f479c7a51c34b703fc921cb514d6", received.get(0).getBody());
    }

    static <T extends View> T find(ViewGroup group, Class<T> type) {
        // Depth-first in child order. A child is checked before its descendants, and null means
        // there is no match in the whole tree.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The columns of the first matching row joined with '|', or null. */
    public static String row(android.net.Uri uri, String columns, String selection) {
        // columns is split on commas without trimming, so a column list must contain no spaces.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, columns.split(","), selection, null, null);
        // null when the provider returns no cursor or the query matches no row.
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (i > 0) sb.append('|');
                // Only the first row is read; a null column value appends as the text null.
                sb.append(cursor.getString(i));
            }
            return sb.toString();
        } finally {
            cursor.close();
        }
    }
}
