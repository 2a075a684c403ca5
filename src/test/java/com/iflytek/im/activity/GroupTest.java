/*
 * Drives the group screens against the XMPP server that FriendTest sets up, with a second client
 * logged in as 7654321. The tests cover creating a group from the member picker, adding and
 * removing members through the settings grid, renaming, pinning, muting, clearing, leaving,
 * sharing, and the app's reaction to operations the admin sends over that second client. Each
 * check polls through ImTestSupport.waitFor, which idles the main looper between tries, so screens
 * and stored rows are read only after the asynchronous work lands. Within a test the order
 * matters: the settings screen must be open before tapCell is called, and a picker must be
 * finishing before giveBack can hand its result to the settings screen.
 */
package com.iflytek.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.application.MyApplication;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.vo.GroupOperateVO;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** The app's account 1234567 creates and manages groups; the other members follow. */
@RunWith(XmppStandInRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class GroupTest {

    static final String TEAM = "5c1e8a7e-2f4b-4c1d-9e0a-3b6d2f8a9c10";

    /**
     * The FriendTest instance supplies the server, the second client, login and the contact
     * helpers, so its setUp and tearDown are run by hand here.
     */
    final FriendTest friends = new FriendTest();

    @Before
    public void setUp() throws Exception {
        // friends.setUp must run first because it creates the server that the next line adds a
        // user to.
        friends.setUp();
        // This extra user exists in every test. It is the member added through the picker in the
        // creation test and the one adminDoes adds in the other tests.
        friends.server.addUser("7000001", "p4", "赵老师");
    }

    @After
    public void tearDown() {
        // Ends the session and the server through FriendTest so that the next test starts clean.
        friends.tearDown();
    }

    /** Ticks the row of the pick list that shows the name. */
    static void pick(Activity picker, final String name) {
        // pickRow first waits for the row to appear, since the list fills asynchronously. The row
        // is then looked up again to click its check box.
        ListView list = (ListView) picker.findViewById(R.id.sectionList);
        pickRow(list, name);
        row(list, name).findViewById(R.id.buddy_check).performClick();
    }

    /**
     * Builds a fresh row view for each position, with no view to reuse, and matches buddy_name by
     * exact text. It skips rows that have no buddy_name and returns null when nothing matches.
     */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView shown = (TextView) row.findViewById(R.id.buddy_name);
            if (shown != null && name.equals(shown.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Opens the group's settings from its chat, as the chat's head button does, and waits for the server's member list. */
    static GroupSettingActivity settings(String team, String name) {
        // Type 2 is the chat type that the creation test reads back from key_type for a group.
        ChatActivity chat = ChatTest.openChat(team, name, 2);
        chat.findViewById(R.id.head_operate).performClick();
        // The head button starts the settings screen, and ChatTest.open brings it up from the
        // intent that the chat started.
        final GroupSettingActivity setting = ChatTest.open(GroupSettingActivity.class, shadowOf(chat).getNextStartedActivity());
        // The head progress view goes GONE once the server's member list has arrived, so the grid
        // can be counted only after this wait.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return setting.findViewById(R.id.head_progress).getVisibility() == View.GONE;
            }
        });
        return setting;
    }

    /** Taps the grid cell of a member (or of the add_member / delete_member tile) and brings up what it starts. */
    static <T extends Activity> T tapCell(GroupSettingActivity setting, String userName, Class<T> started) {
        // Each grid item is a GroupMemberVO, and the add and remove tiles carry the user names
        // "add_member" and "delete_member". Every cell whose name matches is clicked.
        GridView grid = (GridView) setting.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((com.iflytek.im.vo.GroupMemberVO) grid.getAdapter().getItem(i)).getUserName().equals(userName)) {
                grid.performItemClick(null, i, i);
            }
        }
        // Returns the activity started by the click, brought up as the class the caller expects.
        return ChatTest.open(started, shadowOf(setting).getNextStartedActivity());
    }

    /** The picker's result handed back to the settings screen, as the system does. */
    static void giveBack(final Activity picker, GroupSettingActivity setting) {
        // The picker sets its result as it finishes, so the code waits for finishing before
        // reading the result code and intent.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return picker.isFinishing();
            }
        });
        // Feeds the picker's request intent, result code and result intent into the settings
        // screen's result handling, as the system would.
        shadowOf(setting).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void confirm(GroupSettingActivity setting, String tag) {
        // Idling lets the pending fragment transaction commit, so the dialog can be found by its
        // tag. The right button then confirms it.
        shadowOf(Looper.getMainLooper()).idle();
        ((ConfirmDialog) setting.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.dialog_btn_right).performClick();
    }

    /**
     * The count includes the add and remove tiles as well as the members.
     */
    int cells(GroupSettingActivity setting) {
        return ((GridView) setting.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    void waitCells(final GroupSettingActivity setting, final int n) {
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return cells(setting) == n;
            }
        });
    }

    /**
     * The server's member list must equal the given logins in the same order, so the expected ids
     * must follow the server's order.
     */
    void waitMembers(final String team, final String... logins) {
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return friends.server.getGroup(team) != null && friends.server.getGroup(team).members.equals(Arrays.asList(logins));
            }
        });
    }

    @Test
    public void createGroupAddAndRemoveMembers() throws Exception {
        // Three friendships are set up so that the picker can list the three teachers.
        friends.server.addFriends("1234567", "7654321");
        friends.server.addFriends("1234567", "7777777");
        friends.server.addFriends("1234567", "7000001");
        MainActivity main = friends.contactsTab();
        // The second client logs in as 7654321 and receives the notices this test waits for.
        friends.connectOther("7654321", "p2");
        // Menu position 1 of "+" is group chat and opens the member picker.
        PickMemberActivity picker = ChatTest.open(PickMemberActivity.class, FriendTest.plusMenu(main, 1)); // 发起群聊
        pick(picker, "李老师");
        pick(picker, "王老师");
        picker.findViewById(R.id.head_operate).performClick();
        // Confirming the picks creates the group, after which the picker starts the group chat.
        Intent chat = ImTestSupport.waitForStartedActivity(picker);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("key_type", 0));
        String team = chat.getStringExtra("key_jid");
        // The creator comes first, followed by the picked members in the server's order.
        assertEquals(Arrays.asList("1234567", "7654321", "7777777"), friends.server.getGroup(team).members);
        // The stored group names the creator as its admin.
        FriendTest.waitRow(UserDataMeta.TeamTable.CONTENT_URI, "admin_id", "teamid='" + team + "'", "1234567");
        friends.waitReceived(Message.class, "newmember"); // the other members are told

        GroupSettingActivity setting = settings(team, chat.getStringExtra("key_name"));
        // The admin's grid has 3 members plus 2 tiles, which is 5 cells. A non-admin's grid has no
        // remove tile.
        waitCells(setting, 5); // three members, the add and the remove tile
        PickMemberActivity adding = tapCell(setting, "add_member", PickMemberActivity.class);
        pick(adding, "赵老师");
        adding.findViewById(R.id.head_operate).performClick();
        giveBack(adding, setting);
        waitMembers(team, "1234567", "7654321", "7777777", "7000001");
        friends.waitReceived(Message.class, "7000001");
        // After 7000001 joins, the grid holds 4 members and 2 tiles, which is 6 cells.
        assertEquals(6, cells(setting));

        PickMemberActivity removing = tapCell(setting, "delete_member", PickMemberActivity.class);
        pick(removing, "赵老师");
        removing.findViewById(R.id.head_operate).performClick();
        giveBack(removing, setting);
        waitMembers(team, "1234567", "7654321", "7777777");
        // Back to 3 members and 2 tiles, which is 5 cells.
        assertEquals(5, cells(setting));
    }

    /** The admin (the other connection, 7654321) sends a group operation of its own. */
    void adminDoes(int type, String userName, String groupName) throws Exception {
        GroupOperate operate = new GroupOperate();
        operate.setType(IQ.Type.set);
        GroupOperateVO vo = new GroupOperateVO();
        vo.setType(type);
        vo.setGroupCode(TEAM + "@conference");
        // A rename carries no user list.
        vo.setUserNames(userName == null ? null : Arrays.asList(userName));
        vo.setGroupName(groupName);
        operate.setGroupOperateVO(vo);
        // Blocks until the server answers and throws if it answers with an error or does not
        // answer in time.
        friends.other.createPacketCollectorAndSend(operate).nextResultOrThrow();
    }

    @Test
    public void groupSettings() throws Exception {
        // The first id listed, 7654321, is the admin, so 1234567 gets only the add tile.
        friends.server.addGroup(TEAM, "教研组", "7654321", "1234567", "7777777");
        friends.login();
        friends.connectOther("7654321", "p2");
        GroupSettingActivity setting = settings(TEAM, "教研组");
        // There are 3 members and the add tile, which is 4 cells.
        waitCells(setting, 4); // three members and the add tile: 1234567 is not the admin
        android.database.Cursor teams = RuntimeEnvironment.getApplication().getContentResolver().query(
                UserDataMeta.TeamTable.CONTENT_URI, null, "teamid=?", new String[]{TEAM}, null);
        // Exactly one stored row means the detail replaced the group rather than adding a second
        // row.
        assertEquals(1, teams.getCount()); // the server's detail replaced the stored group
        teams.close();
        assertEquals("李老师", ((TextView) ((GridView) setting.findViewById(R.id.gridview)).getAdapter()
                .getView(0, null, null).findViewById(R.id.group_user_name)).getText().toString()); // the admin first

        EditText name = (EditText) setting.findViewById(R.id.group_name);
        name.setText("语文组");
        // The Done action on the name field sends the rename, and the other members receive it as
        // "updatename".
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        friends.waitReceived(Message.class, "updatename");
        assertEquals("语文组", friends.server.getGroup(TEAM).teamName);
        FriendTest.waitRow(UserDataMeta.TeamTable.CONTENT_URI, "team_name", "teamid='" + TEAM + "'", "语文组");

        setting.findViewById(R.id.top_group).performClick();
        // Pinning sets the session's _priority to 1.
        FriendTest.waitRow(UserDataMeta.SessionTable.CONTENT_URI, "_priority", "_participantid='" + TEAM + "'", "1");
        setting.findViewById(R.id.group_message_free).performClick();
        assertTrue(UserConfig.getGroupMessageFree(TEAM));
        setting.findViewById(R.id.clear_cache).performClick();
        // Clearing asks for confirmation first. Once confirmed, the group's session row is
        // removed.
        confirm(setting, "clear_chat");
        assertEquals(null, ChatTest.row(UserDataMeta.SessionTable.CONTENT_URI, "_id", "_participantid='" + TEAM + "'"));

        // the admin changes the group elsewhere: the grid, the name and the stored group follow
        adminDoes(1, "7000001", null);
        // Adding 7000001 gives 4 members and the add tile, which is 5 cells, and the stored
        // member_count becomes 4.
        waitCells(setting, 5);
        FriendTest.waitRow(UserDataMeta.TeamTable.CONTENT_URI, "member_count", "teamid='" + TEAM + "'", "4");
        adminDoes(2, "7777777", null);
        // Removing 7777777 brings the grid back to 4 cells and the stored count to 3.
        waitCells(setting, 4);
        FriendTest.waitRow(UserDataMeta.TeamTable.CONTENT_URI, "member_count", "teamid='" + TEAM + "'", "3");
        adminDoes(3, null, "数学组");
        final EditText shownName = name;
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "数学组".equals(shownName.getText().toString());
            }
        });
        FriendTest.waitRow(UserDataMeta.TeamTable.CONTENT_URI, "team_name", "teamid='" + TEAM + "'", "数学组");

        setting.findViewById(R.id.btn_delete_exit).performClick();
        confirm(setting, "exit_group");
        // Leaving removes 1234567, and 7777777 is already gone, so only 7654321 and 7000001
        // remain.
        waitMembers(TEAM, "7654321", "7000001");
        friends.waitReceived(Message.class, "delmember");
        final GroupSettingActivity left = setting;
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // Leaving both closes the screen and deletes the stored group.
                return left.isFinishing() && ChatTest.row(UserDataMeta.TeamTable.CONTENT_URI, "_id", "teamid='" + TEAM + "'") == null;
            }
        });
    }

    /** A stored group whose member list is empty: the settings screen still loads and shows the server's members. */
    @Test
    public void storedGroupWithoutMembers() throws Exception {
        friends.server.addGroup(TEAM, "教研组", "7654321", "1234567");
        friends.login();
        // Waits until the login has stored the group before its member list is overwritten.
        FriendTest.waitRow(UserDataMeta.TeamTable.CONTENT_URI, "member_count", "teamid='" + TEAM + "'", "2");
        android.content.ContentValues none = new android.content.ContentValues();
        none.put("members", "");
        RuntimeEnvironment.getApplication().getContentResolver().update(UserDataMeta.TeamTable.CONTENT_URI, none,
                "teamid=?", new String[]{TEAM});
        // The grid is rebuilt from the server's 2 members plus the add tile, which is 3 cells.
        waitCells(settings(TEAM, "教研组"), 3); // two members and the add tile
    }

    /** A removed member whose id ends another member's id: the stored member list keeps the other ids whole. */
    @Test
    public void removingAMemberWhoseIdEndsAnotherKeepsTheOthers() throws Exception {
        // The id 654321 is the tail of 7654321, so removing 654321 must not cut into 7654321.
        friends.server.addUser("654321", "p5", "钱老师");
        friends.server.addGroup(TEAM, "教研组", "1234567", "7654321", "654321");
        friends.login();
        GroupSettingActivity setting = settings(TEAM, "教研组");
        // 1234567 is listed first and so is the admin, which gives 3 members and both tiles.
        waitCells(setting, 5); // three members, the add and the remove tile
        PickMemberActivity removing = tapCell(setting, "delete_member", PickMemberActivity.class);
        pick(removing, "钱老师");
        removing.findViewById(R.id.head_operate).performClick();
        giveBack(removing, setting);
        String team = "teamid='" + TEAM + "'";
        FriendTest.waitRow(UserDataMeta.TeamTable.CONTENT_URI, "member_count", team, "2");
        // The stored list keeps each remaining id whole, each followed by a comma.
        assertEquals("1234567,7654321,", ChatTest.row(UserDataMeta.TeamTable.CONTENT_URI, "members", team));
    }

    /** The remove-member picker, made again when the phone turns, finds a Latin name typed with its capital. */
    @Test
    public void pickerMadeAgainSearchesWhateverTheCase() throws Exception {
        friends.server.addUser("7000002", "p6", "Anna");
        friends.server.addGroup(TEAM, "教研组", "1234567", "7654321", "7000002");
        friends.login();
        GroupSettingActivity setting = settings(TEAM, "教研组");
        waitCells(setting, 5);
        tapCell(setting, "delete_member", PickMemberActivity.class);
        // Recreates the last screen ChatTest opened, which is the remove-member picker, as a
        // rotation would.
        PickMemberActivity removing = (PickMemberActivity) ChatTest.screens.get(ChatTest.screens.size() - 1).recreate().get();
        EditText keyword = (EditText) removing.findViewById(R.id.search_keyword);
        // The field is touched before typing, as a user would touch it.
        keyword.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        keyword.setText("An");
        final ListView list = (ListView) removing.findViewById(R.id.sectionList);
        // Passes once a search result row's upshot_name shows the Latin name.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.upshot_name);
                    if (name != null && "Anna".equals(name.getText().toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** A member added elsewhere: the group chat shows the notice once, as an info line. */
    @Test
    public void noticeShowsOnce() throws Exception {
        friends.server.addGroup(TEAM, "教研组", "7654321", "1234567");
        friends.login();
        friends.connectOther("7654321", "p2");
        final ChatActivity chat = ChatTest.openChat(TEAM, "教研组", 2);
        adminDoes(1, "7000001", null);
        Message welcome = new Message(TEAM + "@conference", Message.Type.groupchat);
        welcome.setBody("欢迎");
        // The notice arrives first, so once this later message shows, any second copy of the
        // notice would have shown too.
        friends.other.sendStanza(welcome); // comes after the notice
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                String shown = "";
                // Each item is written as its mime type followed by its content, so the notice
                // must be found with mime type -1.
                for (int i = 0; i < ChatTest.count(chat); i++) {
                    shown += ChatTest.item(chat, i).getMimeType() + ChatTest.item(chat, i).getContent() + "|";
                }
                return shown.contains("-1[7000001]加入了群聊") && shown.contains("欢迎");
            }
        });
        // Two items means the notice appears once and the welcome message once.
        assertEquals(2, ChatTest.count(chat));
    }

    /** Taps the row of the pick list that shows the name (single pick) and confirms the share. */
    static Intent share(PickMemberActivity picker, String name, String tag) {
        // In single-pick mode the row itself is clicked rather than a check box. The click raises
        // a confirm dialog under the given tag.
        ListView list = (ListView) picker.findViewById(R.id.sectionList);
        pickRow(list, name);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.buddy_name)).getText().toString())) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((ConfirmDialog) picker.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.dialog_btn_right).performClick();
        // Returns the chat that was started after the share was confirmed.
        return shadowOf(picker).getNextStartedActivity();
    }

    static void pickRow(final ListView list, final String name) {
        // Polls until a row showing the name exists, because the list fills asynchronously.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return row(list, name) != null;
            }
        });
    }

    @Test
    public void shareToAFriendOrAGroup() throws Exception {
        friends.server.addFriends("1234567", "7654321");
        friends.server.addGroup(TEAM, "教研组", "7654321", "1234567");
        friends.login();
        // what the resource detail's "share to a friend" / "share to a group" start
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickMemberActivity.class)
                .putExtra("extra_pick_for", 4).putExtra("extra_pick_mode", true).putExtra("extra_share_type", 0)
                .putExtra("title", "教学设计").putExtra("resId", "res-42");
        Intent chat = share(ChatTest.open(PickMemberActivity.class, intent), "李老师", "pick_contact");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("7654321", chat.getStringExtra("key_jid"));
        // Type 1 is a one-to-one chat, addressed by the friend's id.
        assertEquals(1, chat.getIntExtra("key_type", 0));
        assertEquals("res-42", chat.getStringExtra("resId"));

        // The same intent with share type 1 lists groups instead, confirmed in the pick_group
        // dialog, and opens a type 2 chat addressed by the group id.
        intent.putExtra("extra_share_type", 1);
        chat = share(ChatTest.open(PickMemberActivity.class, intent), "教研组", "pick_group");
        assertEquals(TEAM, chat.getStringExtra("key_jid"));
        assertEquals(2, chat.getIntExtra("key_type", 0));
        assertEquals("教学设计", chat.getStringExtra("title"));
    }

    @Test
    public void removedByTheAdmin() throws Exception {
        friends.server.addGroup(TEAM, "教研组", "7654321", "1234567");
        friends.login();
        friends.connectOther("7654321", "p2");
        final GroupSettingActivity setting = settings(TEAM, "教研组");
        // The admin removes this account through the second client.
        adminDoes(2, "1234567", null);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // Removal by the admin closes the settings screen and deletes the stored group,
                // and a toast then explains why.
                return setting.isFinishing() && ChatTest.row(UserDataMeta.TeamTable.CONTENT_URI, "_id", "teamid='" + TEAM + "'") == null;
            }
        });
        assertEquals(setting.getString(R.string.quit_by_other), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
