/*
 * Drives the app's friend screens end to end under Robolectric, against an XmppStandIn server that
 * setUp seeds with three accounts, while a second account talks over a plain Smack connection held
 * in other. Each test opens screens through ChatTest.open and acts on their views. It then polls
 * with ImTestSupport.waitFor until a content-provider row, a button label or a stanza collected in
 * received shows the expected result, and finally checks subscriptions or blacklists on the
 * server. tearDown must run after every test: it ends the screens recorded in ChatTest.screens,
 * drops the second connection, logs the app out and stops the server, so nothing carries into the
 * next test.
 */
package com.iflytek.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.application.MyApplication;
import com.iflytek.im.core.db.UserDataMeta.ChatMsgTable;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.dialog.ConfirmDialog;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** The app's account 1234567 finds, adds, accepts, looks at and sets up friends. */
@RunWith(XmppStandInRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class FriendTest {

    /**
     * Started anew in each setUp and stopped in tearDown; tests read subscriptions, user fields
     * and blacklists from it to check what the app did.
     */
    XmppStandIn server;
    /**
     * Null until connectOther runs, which is why tearDown disconnects it only when set.
     */
    XMPPTCPConnection other;
    /**
     * Filled on the Smack listener's thread while tests poll it on theirs, so a copy-on-write list
     * lets waitReceived iterate without a ConcurrentModificationException. It is never cleared
     * within a test, so a match can come from any earlier stanza.
     */
    final List<Stanza> received = new CopyOnWriteArrayList<Stanza>();

    @Before
    public void setUp() throws Exception {
        server = XmppStandIn.start();
        // The display names matter to the tests: searching 李 finds 7654321, and 王老师 is the account
        // that later sends a friend request.
        server.addUser("1234567", "p1", "张老师");
        server.addUser("7654321", "p2", "李老师");
        server.addUser("7777777", "p3", "王老师");
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in that order for each recorded screen; clearing the shared
        // static list afterwards keeps the next test from touching destroyed screens.
        for (org.robolectric.android.controller.ActivityController<?> screen : ChatTest.screens) {
            screen.pause().stop().destroy();
        }
        ChatTest.screens.clear();
        if (other != null) {
            other.disconnect();
        }
        ImTestSupport.logout();
        server.stop();
    }

    /** Logs the app in as 1234567 and waits until its own contact row is stored. */
    void login() {
        ImTestSupport.login("1234567", "p1");
        // The app's own contact row reaching relationship 5 is taken as the sign that login has
        // finished, before the test acts.
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='1234567'", "5");
    }

    /** Logs in on the IM shell and opens the IM home's contacts tab. */
    MainActivity contactsTab() {
        MainActivity main = ChatTest.open(MainActivity.class, ImHomeLogin.logIn("1234567", "p1"));
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='1234567'", "5");
        ((TabHost) main.findViewById(R.id.main_navigator)).getTabWidget().getChildTabViewAt(1).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /** Taps the contacts page's entry at pos (2 新的朋友, 3 推荐好友); returns the screen it starts. */
    static Intent entry(MainActivity main, int pos) {
        Fragment address = main.getSupportFragmentManager().findFragmentById(R.id.group_container);
        ((ViewGroup) address.getView().findViewById(R.id.address_navigator_bar)).getChildAt(pos).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps "+" on the IM home and the menu item at pos (0 添加好友, 1 发起群聊); returns the screen it starts. */
    static Intent plusMenu(MainActivity main, int pos) {
        main.findViewById(R.id.head_operate).performClick();
        // The latest popup is the one the click just showed, and the children of its content view
        // are the menu rows in order.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(pos).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Another account on a plain Smack connection; the messages and presences it receives go to received. */
    void connectOther(String login, String password) throws Exception {
        // Filtering on Stanza.class lets every stanza type through, so received collects
        // presences, messages and anything else the other account gets.
        other = ImTestSupport.connect(login, password, new StanzaListener() {
            public void processPacket(Stanza stanza) {
                received.add(stanza);
            }
        }, new StanzaTypeFilter(Stanza.class));
    }

    /**
     * Polls until ChatTest.row reads exactly value for column where selection matches. Calling
     * value.equals keeps a missing row, read as null, from matching. Example: waiting for
     * relationship 1 at jid='7654321' stays false while the row still reads 2.
     */
    public static void waitRow(final android.net.Uri uri, final String column, final String selection, final String value) {
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return value.equals(ChatTest.row(uri, column, selection));
            }
        });
    }

    void waitReceived(final Class<?> type, final String text) {
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                for (Stanza s : received) {
                    // Matches on class plus any substring of the serialized XML. So
                    // type='subscribe' picks out a subscribe presence, and say can pass a bare
                    // stanza id.
                    if (type.isInstance(s) && s.toXML().toString().contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    static void search(View editor, String key) {
        // A down touch at 0,0 reaches the editor before the text is set, as a user's tap would.
        // onEditorAction with IME_ACTION_SEARCH then runs the screen's search, as the keyboard's
        // search key does.
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((TextView) editor).setText(key);
        ((TextView) editor).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The action button of a list row, as the list draws it. */
    static Button rowButton(ListView list, int position) {
        // Passing null as convertView makes the adapter build a new row on each call, so the label
        // reflects the adapter's data at that moment; clicking the returned button runs the
        // listener the adapter attached.
        return (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.newfriend_btn);
    }

    static void waitButton(final ListView list, final int position, final String text) {
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // The count is checked first, so rowButton is never asked for a position the
                // adapter does not have yet while results are still loading.
                return list.getAdapter().getCount() > position && text.equals(rowButton(list, position).getText().toString());
            }
        });
    }

    @Test
    public void findAndAddFriend() throws Exception {
        MainActivity main = contactsTab();
        connectOther("7654321", "p2");
        // Menu index 0 opens the add-friend screen, which shows the logged-in account's number.
        BlurFriendActivity blur = ChatTest.open(BlurFriendActivity.class, plusMenu(main, 0));
        assertEquals("我的账号：1234567", ((TextView) blur.findViewById(R.id.my_account)).getText().toString());
        ListView list = (ListView) blur.findViewById(R.id.newfriend_list);

        search(blur.findViewById(R.id.search_keyword), "李");
        // The 添加 label on row 0 shows that the search result for 李 has arrived.
        waitButton(list, 0, "添加");
        assertEquals("李老师", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.newfriend_name)).getText().toString());
        rowButton(list, 0).performClick();
        // The click must send a subscribe presence that reaches the other account, and only then
        // does the row read 等待验证.
        waitReceived(Presence.class, "type='subscribe'");
        waitButton(list, 0, "等待验证");

        // the other account accepts: both become friends, and the app tells the other side so
        Presence accept = new Presence(Presence.Type.subscribed);
        // Addressed to the app's account, so the server hands the acceptance to the app.
        accept.setTo("1234567@chat.example");
        other.sendStanza(accept);
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='7654321'", "1");
        waitReceived(Message.class, "我已经添加你为好友了");
        // Both directions are checked, since the app must answer the acceptance with its own
        // subscription for the pair to become mutual.
        assertEquals("both", server.subscription("1234567", "7654321"));
        assertEquals("both", server.subscription("7654321", "1234567"));

        // A key that matches nobody must show 找不到该用户 and leave the list empty, dropping the
        // earlier 李老师 row.
        search(blur.findViewById(R.id.search_keyword), "nobody");
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "找不到该用户".equals(((TextView) blur.findViewById(R.id.search_tip)).getText().toString());
            }
        });
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The phone book: one contact, 李老师, whose number the server knows. */
    public static class PhoneBook extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores uri, selection and order and always returns the same single row, using the
         * caller's projection as its columns. MatrixCursor.addRow throws if the projection has
         * other than two columns, and the values land name first, number second.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"李老师", "+86 138 0000 0001"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        /**
         * Read-only: inserts, deletes and updates change nothing and report nothing changed.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The row of the list whose name is the given one, or -1. */
    static int rowNamed(ListView list, String name) {
        // Draws each row afresh, as rowButton does, and compares the newfriend_name text. The
        // first match wins, so duplicate names give the lowest position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.newfriend_name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    static void waitRowNamed(final ListView list, final String name, final String button) {
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                int i = rowNamed(list, name);
                // The i >= 0 check covers a name that is not listed yet, so rowButton is never
                // called with -1.
                return i >= 0 && button.equals(rowButton(list, i).getText().toString());
            }
        });
    }

    @Test
    public void newFriendsAndPhoneBook() throws Exception {
        // Giving 7654321 this number lets the server match it against PhoneBook's +86 138 0000
        // 0001 entry, which is how 李老师 turns up among new friends.
        server.getUser("7654321").tel = "13800000001";
        // Registered under ContactsContract.AUTHORITY, so the app's phone-book queries read
        // PhoneBook's single row.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        MainActivity main = contactsTab();
        connectOther("7777777", "p3");
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo("1234567@chat.example");
        other.sendStanza(request);
        // The incoming subscribe from 7777777 has to be stored in NewFriendTable, with
        // relationship 2, before the screen opens, so the request is there to list.
        waitRow(UserDataMeta.NewFriendTable.CONTENT_URI, "relationship", "jid='7777777'", "2");

        Intent intent = entry(main, 2); // 新的朋友
        assertEquals(NewFriendActivity.class.getName(), intent.getComponent().getClassName());
        // With a default of false, a missing tel_match extra fails this check just as a false one
        // would.
        assertTrue(intent.getBooleanExtra("tel_match", false));
        NewFriendActivity newFriend = ChatTest.open(NewFriendActivity.class, intent);
        ListView list = (ListView) newFriend.findViewById(R.id.newfriend_list);
        waitRowNamed(list, "李老师", "添加");
        // A phone-book match is labelled 手机联系人 before the name and offers 添加, while the pending
        // request from 王老师 offers 接受.
        assertEquals("手机联系人李老师", ((TextView) list.getAdapter().getView(rowNamed(list, "李老师"), null, list)
                .findViewById(R.id.newfriend_str)).getText().toString());
        waitRowNamed(list, "王老师", "接受");

        // Accepting must show 已添加, give 7777777 a contact row with relationship 1 and leave the
        // server subscribed both ways.
        rowButton(list, rowNamed(list, "王老师")).performClick();
        waitRowNamed(list, "王老师", "已添加");
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='7777777'", "1");
        assertEquals("both", server.subscription("1234567", "7777777"));
        assertEquals("both", server.subscription("7777777", "1234567"));

        // adding the matched user turns his row into the request: still one row for him
        rowButton(list, rowNamed(list, "李老师")).performClick();
        waitRowNamed(list, "李老师", "等待验证");
        assertEquals(2, list.getAdapter().getCount());

        // exact account lookup opens the user's detail
        TextView editor = (TextView) newFriend.findViewById(R.id.search_keyword);
        // An exact account number skips the list and starts UserDetailActivity with the full jid
        // in key_jid. waitForStartedActivity is needed because the start follows the lookup rather
        // than the key press.
        editor.setText("7654321");
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent detail = ImTestSupport.waitForStartedActivity(newFriend);
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7654321@chat.example", detail.getStringExtra("key_jid"));
        // An account the server lacks gets the not-found tip instead of a detail screen.
        editor.setText("0000000");
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "找不到该用户".equals(((TextView) newFriend.findViewById(R.id.search_tip)).getText().toString());
            }
        });
    }

    @Test
    public void recommendedFriends() throws Exception {
        // Making 7777777 a friend beforehand lets the count check prove that friends are left out,
        // leaving only 李老师.
        server.addFriends("1234567", "7777777");
        MainActivity main = contactsTab();
        connectOther("7654321", "p2");
        RecommendFriendActivity recommend = ChatTest.open(RecommendFriendActivity.class, entry(main, 3)); // 推荐好友
        ListView list = (ListView) recommend.findViewById(R.id.friend_list);
        waitButton(list, 0, "添加");
        assertEquals(1, list.getAdapter().getCount()); // a friend is not recommended
        assertEquals("李老师", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.newfriend_name)).getText().toString());
        rowButton(list, 0).performClick();
        waitReceived(Presence.class, "type='subscribe'");
        waitButton(list, 0, "等待验证");
    }

    @Test
    public void userDetail() throws Exception {
        server.addFriends("1234567", "7654321");
        // Only 7777777 has an organization, so 第一中学 appearing shows the stranger's detail came
        // from the server.
        server.getUser("7777777").organization = "第一中学";
        login();
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='7654321'", "1");

        // a friend, as the contacts list opens it: send a message
        final UserDetailActivity friend = detail("7654321@chat.example");
        // For a friend the chat button is visible, and it starts ChatActivity with the bare
        // account number, without the domain, in key_jid.
        assertEquals(View.VISIBLE, friend.findViewById(R.id.detail_chat).getVisibility());
        friend.findViewById(R.id.detail_chat).performClick();
        Intent chat = shadowOf(friend).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("7654321", chat.getStringExtra("key_jid"));

        // a stranger: add as friend
        connectOther("7777777", "p3");
        final UserDetailActivity stranger = detail("7777777@chat.example");
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "第一中学".equals(((TextView) stranger.findViewById(R.id.user_org)).getText().toString());
            }
        });
        // For a stranger the chat button is gone; 添加 must send a subscribe presence and then read
        // 等待验证.
        assertEquals(View.GONE, stranger.findViewById(R.id.detail_chat).getVisibility());
        stranger.findViewById(R.id.detail_add).performClick();
        waitReceived(Presence.class, "type='subscribe'");
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "等待验证".equals(((Button) stranger.findViewById(R.id.detail_add)).getText().toString());
            }
        });

        // delete the friend
        UserDetailActivity again = detail("7654321@chat.example");
        again.findViewById(R.id.detail_delete).performClick();
        // Deleting must drop the contact row to relationship 2 and end the subscription on both
        // sides. The server state is polled as well, rather than checked once.
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='7654321'", "2"); // no longer a friend
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "none".equals(server.subscription("1234567", "7654321")) && "none".equals(server.subscription("7654321", "1234567"));
            }
        });
    }

    static UserDetailActivity detail(String jid) {
        // key_load true goes with the jid; the helper then waits for head_progress to be gone, so
        // callers get a screen whose loading has ended.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("key_jid", jid).putExtra("key_load", true);
        final UserDetailActivity detail = ChatTest.open(UserDetailActivity.class, intent);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return detail.findViewById(R.id.head_progress).getVisibility() == View.GONE;
            }
        });
        return detail;
    }

    @Test
    public void chatSettings() throws Exception {
        server.addFriends("1234567", "7654321");
        login();
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='7654321'", "1");
        connectOther("7654321", "p2");
        Message hello = new Message("1234567@chat.example", Message.Type.chat);
        hello.setBody("在吗");
        other.sendStanza(hello);
        // The incoming 在吗 creates the session row and its message, which the clear step later has
        // to remove.
        waitRow(UserDataMeta.SessionTable.CONTENT_URI, "content", "_participantid='7654321'", "在吗");

        ChatActivity chat = ChatTest.openChat("7654321@chat.example", "李老师", 1);
        chat.findViewById(R.id.head_operate).performClick();
        final ChatSettingActivity setting = ChatTest.open(ChatSettingActivity.class, shadowOf(chat).getNextStartedActivity());
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "李老师".equals(((TextView) setting.findViewById(R.id.user_name)).getText().toString());
            }
        });

        EditText mark = (EditText) setting.findViewById(R.id.user_markname);
        mark.setText("小李");
        // IME_ACTION_DONE saves the mark name, which must land in the contact row's markname
        // column.
        mark.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "markname", "jid='7654321'", "小李");

        // Blacklisting must set relationship 0 locally and add 7654321 to 1234567's blacklist on
        // the server.
        setting.findViewById(R.id.user_black).performClick();
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='7654321'", "0");
        assertTrue(server.getUser("1234567").blacklist.contains("7654321"));

        // top_chat must set the session's _priority to 1, and message_free must set the contact's
        // message_free column to 1.
        setting.findViewById(R.id.top_chat).performClick();
        waitRow(UserDataMeta.SessionTable.CONTENT_URI, "_priority", "_participantid='7654321'", "1");
        setting.findViewById(R.id.message_free).performClick();
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "message_free", "jid='7654321'", "1");

        setting.findViewById(R.id.clear_cache).performClick();
        // Idling the main looper commits the dialog fragment, so findFragmentByTag can find
        // clear_chat. The right button confirms, and the rows are then read at once, without
        // polling, so the deletion must be finished by the time the click returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((ConfirmDialog) setting.getSupportFragmentManager().findFragmentByTag("clear_chat")).getDialog()
                .findViewById(R.id.dialog_btn_right).performClick();
        assertEquals(null, ChatTest.row(UserDataMeta.SessionTable.CONTENT_URI, "_id", "_participantid='7654321'"));
        assertEquals(null, ChatTest.row(ChatMsgTable.CONTENT_URI, "_id", "participantid='7654321'"));

        // Going back must hand the new mark name to the chat screen as key_name_update in the
        // result intent.
        setting.onBackPressed();
        assertEquals("小李", shadowOf(setting).getResultIntent().getStringExtra("key_name_update"));
    }

    /** The other account sends 1234567 a chat message; waits until the server has it (its receipt). */
    void say(String body) throws Exception {
        Message message = new Message("1234567@chat.example", Message.Type.chat);
        message.setBody(body);
        other.sendStanza(message);
        // Polls other's own received list for the message's stanza id, so it returns once the
        // server's receipt comes back, whether or not the message was passed on to the app.
        waitReceived(Message.class, message.getStanzaId());
    }

    /** A user on the blacklist: the server keeps his messages from me until he is taken off. */
    @Test
    public void blacklistKeepsMessagesAway() throws Exception {
        server.addFriends("1234567", "7654321");
        connectOther("7654321", "p2");
        login();
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='7654321'", "1");
        ChatActivity chat = ChatTest.openChat("7654321@chat.example", "李老师", 1);
        chat.findViewById(R.id.head_operate).performClick();
        ChatSettingActivity setting = ChatTest.open(ChatSettingActivity.class, shadowOf(chat).getNextStartedActivity());
        // Waits for the settings screen to show the contact's name before the blacklist button is
        // used.
        ImTestSupport.waitFor(() -> "李老师".equals(((TextView) setting.findViewById(R.id.user_name)).getText().toString()));
        setting.findViewById(R.id.user_black).performClick(); // 加入黑名单
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='7654321'", "0");
        say("在吗");
        // ChatTest.frame runs between the blocked message and lifting the blacklist; the last
        // check relies on 在吗 never being stored.
        ChatTest.frame();
        setting.findViewById(R.id.user_black).performClick(); // taken off again
        waitRow(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='7654321'", "1");
        say("还在吗");
        // Only the second message may arrive: the session shows 还在吗 and no message row holds 在吗,
        // so the blocked message is not delivered later either, even once the block is lifted.
        waitRow(UserDataMeta.SessionTable.CONTENT_URI, "content", "_participantid='7654321'", "还在吗");
        assertEquals(null, ChatTest.row(ChatMsgTable.CONTENT_URI, "_id", "content='在吗'"));
    }
}
