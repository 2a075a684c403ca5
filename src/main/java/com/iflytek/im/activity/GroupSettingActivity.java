/*
 * Shows and edits the settings of one group chat: its member grid, group name, pin-to-top and
 * do-not-disturb switches, clearing the chat history, and quitting the group. onCreate runs
 * initData, which reads the group id and name from the intent, registers TeamManager listeners and
 * starts LoadMembersAsyncTask. That task loads members from local storage on a background thread,
 * shows them, and then submits LoadGroupDetail, whose result reaches MyCallback and replaces the
 * list with the server's members. Listener callbacks post their work to a main-looper Handler, so
 * mMembers and the grid adapter are changed on the main thread. Name edits are tracked by
 * isGroupNameChange and mOldGroupName and are committed through setGroupName when the keyboard's
 * done action fires or in onPause.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.adapter.MemberGridAdapter;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.TeamManager;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.customView.MyGridView;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadGroupDetail;
import com.iflytek.im.taskLoader.task.ModifyGroupName;
import com.iflytek.im.taskLoader.task.QuitGroup;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.jivesoftware.smack.UnicLog;
import org.jxmpp.util.XmppStringUtils;

/**
 * 群组设置
 */
public class GroupSettingActivity extends KickOutActivity implements View.OnClickListener {
    private static final String TAG = GroupSettingActivity.class.getSimpleName();

    /**
     * Key of the result extra that carries the trimmed group name. setActivityResult fills it
     * whenever the back action is allowed.
     */
    public static final String GROUP_NAME_UPDATE = "group_name_update";

    /**
     * Request code for PickMemberActivity. In onActivityResult, a non-empty list returned under
     * this code replaces the shown members.
     */
    static final int REQUEST_MEMBER = 123;

    /**
     * Extra keys written by launch and launchForResult and read in initData: the JID is used as
     * the group id, and the name as the initial group name.
     */
    private static final String PARTICIPANT_JID = "key_jid";
    private static final String PARTICIPANT_NAME = "key_name";

    private String mTeamId;
    private String mTeamName;
    /**
     * The last name known to be committed: the intent name, a server rename, or a submitted edit.
     * setGroupName compares against it so that unchanged text is never submitted.
     */
    private String mOldGroupName;

    private TeamHelper mTeamHelper;
    private ContactHelper mContactHelper;
    private SessionHelper mSessionHelper;
    private ChatHelper mChatHelper;
    
    private GroupVO mGroupVO;
    private String mAdminId;    //管理员ID
    /**
     * Set in initMemberData by splitting the stored member string of the group.
     */
    private String[] mMemberJids;   //群成员JID
    private MemberGridAdapter mMemberGridAdapter;
    /**
     * The list the grid shows. The local load, the server result and the picker result each
     * replace it as a whole, and the member listener changes it in place on the main thread.
     */
    private ArrayList<GroupMemberVO> mMembers = new ArrayList<GroupMemberVO>();
    private MyGridView mGridView;
    private EditText mGroupName;
    /**
     * isTopGroup is true when the session priority is above zero, isMessageFree comes from
     * UserConfig, and isAdmin is computed in initMemberData. All are read by setView and the click
     * handlers.
     */
    private boolean isTopGroup = false;
    private boolean isGroupNameChange = false;
    private boolean isMessageFree = false;
    private boolean isAdmin;

    private Handler mHandler;
    private TeamManager mTeamController = null;
    /**
     * Receives the results of LoadGroupDetail and QuitGroup. It is a MyCallback, which reaches
     * this activity only through a weak reference.
     */
    private Handler.Callback mCallback;
    private LoadMembersAsyncTask mLoadMembersAsyncTask;

    private TextView mTitleView;
    private View mBackView;
    private View mCacheView;
    private TextView btnDeleteExit;
    private View mProgress;
    private ImageView topGroupSwitch;
    private ImageView messageFreeSwitch;

    private boolean isServer;



    public static void launch(Activity activity, String participant, String participantName) {
        Intent intent = new Intent(activity, GroupSettingActivity.class);
        intent.putExtra(PARTICIPANT_JID, participant);
        intent.putExtra(PARTICIPANT_NAME, participantName);
        activity.startActivity(intent);
    }

    public static void launchForResult(Activity activity, String participant,
                                       String participantName, int requestCode) {

        Intent intent = new Intent(activity, GroupSettingActivity.class);
        intent.putExtra(PARTICIPANT_JID, participant);
        intent.putExtra(PARTICIPANT_NAME, participantName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Any edit sets isGroupNameChange, even one that restores the old text. setGroupName then
     * clears the flag without submitting.
     */
    private TextWatcher mGroupNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            isGroupNameChange = true;
        }

    };

    private  TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
            // On the done action, an empty trimmed name only shows a toast. Anything else goes to
            // setGroupName, which submits it only if it differs from mOldGroupName.
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                    String temp = mGroupName.getText().toString().trim();
                    if (TextUtils.isEmpty(temp)) {
                        BaseToast.showToastNotRepeat(GroupSettingActivity.this, R.string.forbid_empty_groupname,
                                2000);
                    } else {
                        setGroupName(temp);
                    }
            }
            // Returning false lets the editor run its default done handling as well.
            return false;
        }
    };

    /**
     * 群成员变化监听器
     */
    private TeamManager.TeamMemberListener mTeamMemberListener = new TeamManager.TeamMemberListener() {
        // Each added name is completed to a full JID with the service name before the contains
        // check, so a member already in the list (by GroupMemberVO equality) is not added twice.
        // The adapter is refreshed even when the map is null or empty.
        @Override
        public void onMemberAdded(MessageBean msg, final HashMap<String, GroupMemberVO> addMembers) {
            // The list change and the adapter refresh are posted to the main looper, because the
            // list and the grid may only be touched on that thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (addMembers != null && !addMembers.isEmpty()) {
                        Arrays.toString(mMembers.toArray());
                        Collection<GroupMemberVO> members = addMembers.values();
                        for (GroupMemberVO vo : members) {
                            vo.setUserName(XmppStringUtils.completeJidFrom(vo.getUserName(),
                                            AppConfig.getServiceName()));
                            if (!mMembers.contains(vo)) {
                                mMembers.add(vo);
                            }
                        }
                    }
                    mMemberGridAdapter.setMembers(mMembers, isAdmin);
                }
            });
        }

        @Override
        public void onMemberRemoved(final int opt, MessageBean msg, final String... deletedJid) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (opt) {
                        case 1:
                            Arrays.toString(mMembers.toArray());
                            if (deletedJid != null) {
                                for (String item : deletedJid) {
                                    // A probe GroupMemberVO is built from the completed JID.
                                    // List.remove then drops the first element equal to it and
                                    // leaves the list unchanged if there is none.
                                    GroupMemberVO temp = new GroupMemberVO(XmppStringUtils.completeJidFrom(item,
                                            AppConfig.getServiceName()));
                                    mMembers.remove(temp);
                                }
                            }
                            break;
                        case 2:
                            Arrays.toString(mMembers.toArray());
                            if (deletedJid != null) {
                                for (String item : deletedJid) {
                                    GroupMemberVO temp = new GroupMemberVO(XmppStringUtils.completeJidFrom(item,
                                            AppConfig.getServiceName()));
                                    mMembers.remove(temp);
                                }
                            }
                            break;
                        default:
                            return;
                    }
                    mMemberGridAdapter.setMembers(mMembers, isAdmin);
                }
            });
        }


        @Override
        public void onKickOut(String teamId) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseToast.showToastNotRepeat(getApplicationContext(), R.string.quit_by_other, 2000);
                    GroupSettingActivity.this.finish();
                }
            });
        }
    };

    /**
     * 群组名变化监听器
     */
    private TeamManager.TeamNameListener mTeamNameListener = new TeamManager.TeamNameListener() {
        @Override
        public void onNameUpdated(final String teamId, final String newName, MessageBean msg) {
            // Only renames of this group are applied. setText fires the watcher and sets
            // isGroupNameChange, but mOldGroupName is updated to the same text, so the next
            // setGroupName only clears the flag.
            if (MyXMPPStringUtils.sameJid(teamId, mTeamId)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mGroupName.setText(newName);
                        mOldGroupName = mGroupName.getText().toString().trim();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        // initData runs before initView, so mTeamName is already set when the name field is
        // filled.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // Without an intent there is no group id, so the screen closes.
        if (intent == null) {
            finish();
        } else {
            mTeamId = intent.getStringExtra(PARTICIPANT_JID);
            mTeamName = intent.getStringExtra(PARTICIPANT_NAME);
            mOldGroupName = mTeamName;

            mTeamHelper = new TeamHelper(this);
            mContactHelper = new ContactHelper(this);
            mSessionHelper = SessionHelper.getInstance();
            mChatHelper = ChatHelper.getInstance();


            // Both listeners are added here and removed in onDestroy.
            mTeamController = TeamManager.getInstanceFor(XMPPConnectionController.getInstance());
            mTeamController.addTeamMemberListener(mTeamMemberListener);
            mTeamController.addTeamNameListener(mTeamNameListener);
            // All listener callbacks post through this main-looper handler.
            mHandler = new Handler(Looper.getMainLooper());
            mCallback = new MyCallback(this);

            // The task starts before initView, but its onPostExecute runs on the main thread after
            // onCreate returns, so mMemberGridAdapter already exists when it is used there.
            mLoadMembersAsyncTask = new LoadMembersAsyncTask();
            mLoadMembersAsyncTask.execute();
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mTitleView = (TextView) findViewById(R.id.head_content);
        mBackView = findViewById(R.id.head_back);
        mBackView.setOnClickListener(this);
        mGridView = (MyGridView) findViewById(R.id.gridview);
        mGroupName = (EditText) findViewById(R.id.group_name);
        mProgress = findViewById(R.id.head_progress);
        mCacheView = findViewById(R.id.clear_cache);
        mCacheView.setOnClickListener(this);
        btnDeleteExit = (TextView) findViewById(R.id.btn_delete_exit);
        btnDeleteExit.setOnClickListener(this);
        topGroupSwitch = (ImageView) findViewById(R.id.top_group);
        topGroupSwitch.setOnClickListener(this);
        messageFreeSwitch = (ImageView) findViewById(R.id.group_message_free);
        messageFreeSwitch.setOnClickListener(this);
        mTitleView.setText(getResources().getString(R.string.title_activity_group_setting));
        // The progress view stays visible until MyCallback handles code 10099 or 10100.
        mProgress.setVisibility(View.VISIBLE);

        // The text is set before the watcher is attached, so the initial name does not count as an
        // edit.
        mGroupName.setText(mTeamName);

        mGroupName.addTextChangedListener(mGroupNameWatcher);
        mGroupName.setOnEditorActionListener(mOnEditorActionListener);

        mMemberGridAdapter = new MemberGridAdapter(this);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setAdapter(mMemberGridAdapter);
        mGridView.setOnItemClickListener(getOnItemClickListener());

        // At this point the flags still hold their defaults. setView runs again from onPostExecute
        // once initMemberData has loaded them.
        setView();
    }

    /**
     * Only sets the "on" images and the dismiss text; a false flag leaves the view as it is.
     */
    private void setView() {
        if (isTopGroup) {
            topGroupSwitch.setImageResource(R.drawable.mine_button_on);
        }
        if (isMessageFree) {
            messageFreeSwitch.setImageResource(R.drawable.mine_button_on);
        }
        if (isAdmin) {
            btnDeleteExit.setText(R.string.dismiss_group);
        }
    }

    /**
     * 群名修改
     * @param newGroupName
     */
    public void setGroupName(String newGroupName) {
        // Example: mOldGroupName is "Team A" and the user types "Team B" and presses done.
        // ModifyGroupName is submitted, mOldGroupName becomes "Team B" and the flag is cleared, so
        // the later onPause with the same text submits nothing. If the user types and then returns
        // to "Team A", the flag is cleared without a submit.
        if (isGroupNameChange) {
            if (mOldGroupName.equals(newGroupName)) {
                isGroupNameChange = false;
                return;
            } else {
                UnicExecutorPool.getInstance().submit(
                        new ModifyGroupName(GroupSettingActivity.this,
                                mTeamId, newGroupName));
                mOldGroupName = newGroupName;
                isGroupNameChange = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A non-empty edit that was never confirmed with done is committed when the screen pauses;
        // an empty name is not submitted.
        String newGroupName = mGroupName.getText().toString().trim();
        if (!TextUtils.isEmpty(newGroupName)) {
            setGroupName(newGroupName);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listeners stops TeamManager from posting member or name changes to this
        // closed screen.
        super.onDestroy();
        if (mTeamController != null) {
            mTeamController.removeTeamMemberListener(mTeamMemberListener);
            mTeamController.removeTeamNameListener(mTeamNameListener);
        }
        mMembers.clear();
        UnicLog.mine();
    }

    /**
     * 群名为空时，无法退出
     */
    @Override
    public void onBackPressed() {
        // Leaving is blocked while the name field is empty. Otherwise the result is set before the
        // default back handling finishes the activity.
        String newGroupName = mGroupName.getText().toString().trim();
        if (TextUtils.isEmpty(newGroupName)) {
            BaseToast.showToastNotRepeat(this, R.string.forbid_empty_groupname, 2000);
        } else {
            setActivityResult();
            super.onBackPressed();
        }
    }

    /**
     * 回传更新后的群名
     */
    private void setActivityResult() {
        // The current trimmed name is returned whether or not it changed.
        Intent intent = new Intent();
        String newGroupName = mGroupName.getText().toString().trim();
        intent.putExtra(GROUP_NAME_UPDATE, newGroupName);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MEMBER:
                if (resultCode == RESULT_OK) {
                    // PickMemberActivity returns the new member list under "extra_datas". A null
                    // or empty list leaves the current members and grid untouched.
                    ArrayList<GroupMemberVO> tmp = data.getParcelableArrayListExtra("extra_datas");
                    if (tmp != null && !tmp.isEmpty()) {
                        mMembers.clear();
                        mMembers = tmp;
                        mMemberGridAdapter.setMembers(mMembers, isAdmin);
                    }
                }
                break;
        }
    }

    /**
     * 生成GridView监听器
     * @return
     */
    private AdapterView.OnItemClickListener getOnItemClickListener() {
        // Items whose user name is "add_member" or "delete_member" open the picker with pick mode
        // 1 (up to 99 members) or mode 2, passing the current members and the group id. Any other
        // item opens that member's detail screen.
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                GroupMemberVO groupMemberVO = (GroupMemberVO) parent.getItemAtPosition(position);
                if ("add_member".equals(groupMemberVO.getUserName())) {
                    Intent intent = new Intent(GroupSettingActivity.this, PickMemberActivity.class);
                    intent.putParcelableArrayListExtra("extra_datas", mMembers);
                    intent.putExtra("extra_pick_for", 1);
                    intent.putExtra("extra_addition", mTeamId);
                    intent.putExtra("extra_max_size", 99);
                    startActivityForResult(intent, REQUEST_MEMBER);
                } else if ("delete_member".equals(groupMemberVO.getUserName())) {
                    Intent intent = new Intent(GroupSettingActivity.this, PickMemberActivity.class);
                    intent.putParcelableArrayListExtra("extra_datas", mMembers);
                    intent.putExtra("extra_pick_for", 2);
                    intent.putExtra("extra_addition", mTeamId);
                    startActivityForResult(intent, REQUEST_MEMBER);
                } else {
                    // The JID is read from the adapter item at the clicked position.
                    String jid = (String) mMemberGridAdapter.getItem(position).getUserName();
                    UserDetailActivity.launch(GroupSettingActivity.this, jid, true);
                }
            }
        };
    }

    /**
     * Runs on the AsyncTask's background thread. It reads the pin state, the do-not-disturb flag
     * and the stored GroupVO. isAdmin holds when the local part of the logged-in user name equals
     * the group's admin id.
     */
    private void initMemberData() {
        isTopGroup = mSessionHelper.queryPriority(mTeamId) > 0;
        isMessageFree = UserConfig.getGroupMessageFree(mTeamId);
        isServer = false;

        mGroupVO = mTeamHelper.queryGroupVO(mTeamId);
        if (mGroupVO != null) {
            mAdminId = mGroupVO.getAdminId();
            isAdmin = MyXMPPStringUtils.parseLocalpart(UserConfig.getUserName()).equals(mAdminId);
            String members = mGroupVO.getMembers();
            // Drops the last character before splitting, so the string is expected to end with one
            // trailing character. For example, "a,b," becomes "a,b" and then splits into ["a",
            // "b"]. An empty string has no last character to drop, so it is skipped.
            if (!TextUtils.isEmpty(members)) {
                // The member string is expected to end with a single trailing character. For
                // example, "a,b," becomes "a,b" and splits into ["a", "b"]. An empty string has no
                // last character, so it is skipped.
                members = members.substring(0, members.length() - 1);
                mMemberJids = members.split(",");
                ArrayList<GroupMemberVO> list = mContactHelper.queryGroupMembers(mMemberJids);

                list = fixMembers(list);

                mMembers = sortMembers(list);
            }
        }
    }

    /**
     * Sorts in place by ascending lvl, then by show name, and returns the same list. For example,
     * a lvl 1 admin comes before lvl 3 members, and members of equal lvl are ordered
     * alphabetically with a case-sensitive String comparison.
     */
    private ArrayList<GroupMemberVO> sortMembers(ArrayList<GroupMemberVO> memberList) {
        Collections.sort(memberList, new Comparator<GroupMemberVO>() {
            @Override
            public int compare(GroupMemberVO o1, GroupMemberVO o2) {
                if (o1.getLvl() != o2.getLvl()) {
                    return o1.getLvl() - o2.getLvl();
                } else {
                    return o1.getShowName().compareTo(o2.getShowName());
                }
            }
        });
        return memberList;
    }

    /* 返回、置顶、消息免打扰、清空聊天记录、退出群组
                 * */
    @Override
    public void onClick(View v) {
        // Each view id is checked with its own if, so only the branch matching the clicked view
        // runs.
        if (v.getId() == R.id.head_back) {
            ViewUtils.forceHideKeyBoard(GroupSettingActivity.this, mGroupName);
            GroupSettingActivity.this.onBackPressed();
        }

        if (v.getId() == R.id.top_group) {
            // The switch flips first, and then the session priority is written as 1 (pinned) or 0.
            // Because isTopGroup is read back as priority > 0, the saved state matches the image
            // shown.
            isTopGroup = !isTopGroup;
            if (isTopGroup) {
                mSessionHelper.updatePriority(mTeamId, 2, 1);
                topGroupSwitch.setImageResource(R.drawable.mine_button_on);
            } else {
                mSessionHelper.updatePriority(mTeamId, 2, 0);
                topGroupSwitch.setImageResource(R.drawable.mine_button_off);
            }

        }

        if (v.getId() == R.id.group_message_free) {
            // The do-not-disturb state is stored per group id in UserConfig, where initMemberData
            // reads it back.
            isMessageFree = !isMessageFree;
            if (isMessageFree) {
                UserConfig.setGroupMessageFree(mTeamId, true);
                messageFreeSwitch.setImageResource(R.drawable.mine_button_on);
            } else {
                UserConfig.setGroupMessageFree(mTeamId, false);
                messageFreeSwitch.setImageResource(R.drawable.mine_button_off);
            }
        }

        if (v.getId() == R.id.clear_cache) {
            // Nothing happens until the right button of the dialog is pressed. Confirming deletes
            // the group's messages and its session, then broadcasts "action_clear_msg" to local
            // receivers.
            final ConfirmDialog confirmClear = ConfirmDialog.newInstance(getString(R.string.confirm_clear_chat));
            confirmClear.setOnClickListener(new ConfirmDialog.OnClickListener() {
                @Override
                public void onLeftClick(View v) {

                }

                @Override
                public void onRightClick(View v) {
                    mChatHelper.clearGroupMsg(mTeamId);
                    mSessionHelper.deleteSession(mTeamId);

                    LocalBroadcastManager.getInstance(GroupSettingActivity.this).sendBroadcast(
                            new Intent("action_clear_msg"));
                    BaseToast.showToastNotRepeat(GroupSettingActivity.this, R.string.clear_chat_success, 2000);

                }
            });
            confirmClear.show(getSupportFragmentManager(), "clear_chat");
        }

        if (v.getId() == R.id.btn_delete_exit) {
            // Confirming submits QuitGroup with mCallback. MyCallback's 10094 case sends the
            // release broadcast, shows a toast and closes the screen.
            final ConfirmDialog confirmExit = ConfirmDialog.newInstance(getString(R.string.confirm_exit_group));
            confirmExit.setOnClickListener(new ConfirmDialog.OnClickListener() {
                @Override
                public void onLeftClick(View v) {

                }

                @Override
                public void onRightClick(View v) {
                    UnicExecutorPool.getInstance().submit(new QuitGroup(GroupSettingActivity.this,
                        mTeamId, mCallback));
                }
            });
            confirmExit.show(getSupportFragmentManager(), "exit_group");
        }
    }

    /**
     * Returns a new list holding the same objects, changed in place. A lvl of 0 becomes 1 when the
     * member's local part equals mAdminId and 3 otherwise. For example, "alice" with admin "alice"
     * gets lvl 1. Each name is completed to a full JID. When isServer is true, the mark name is
     * copied from the local contact record if one exists.
     */
    private ArrayList<GroupMemberVO> fixMembers(ArrayList<GroupMemberVO> members) {
        ArrayList<GroupMemberVO> list = new ArrayList<GroupMemberVO>();
        for (GroupMemberVO vo : members) {
            String userName = vo.getUserName();
            if (vo.getLvl() == 0) {
                if (MyXMPPStringUtils.parseLocalpart(userName).equals(mAdminId)) {
                    vo.setLvl(1);
                } else {
                    vo.setLvl(3);
                }
            }
            vo.setUserName(MyXMPPStringUtils.completeJidFrom(userName, 
                    AppConfig.getServiceName()));
            if (isServer) {
                UserDetailVO userDetailVO = mContactHelper.query(vo.getUserName());
                if (userDetailVO != null) {
                    vo.setMarkName(userDetailVO.getMarkName());
                }
            }
            list.add(vo);
        }
        return list;
    }

    /**
     * The weak reference keeps pending task callbacks from holding a finished activity. A message
     * that arrives after the activity has been collected is ignored. handleMessage always returns
     * false.
     */
    private static class MyCallback implements Handler.Callback {
        private WeakReference<GroupSettingActivity> mContextRef;

        public MyCallback(GroupSettingActivity activity) {
            mContextRef = new WeakReference<GroupSettingActivity>(activity);
        }
        @Override
        public boolean handleMessage(Message msg) {
            final GroupSettingActivity ctx = mContextRef.get();
            if (ctx != null) {
                switch (msg.what) {
                    case 10099:
                        GroupVO groupVO = (GroupVO) msg.obj;
                        if (groupVO != null) {
                            ctx.mMembers = (ArrayList<GroupMemberVO>) groupVO.getGroupMemberVO();
                            ctx.isServer = true;
                            if (ctx.mMembers != null && ctx.mMembers.size() > 0) {
                                ctx.mMembers = ctx.fixMembers(ctx.mMembers);

                                ctx.mMembers = ctx.sortMembers(ctx.mMembers);

                                ctx.mMemberGridAdapter.setMembers(ctx.mMembers, ctx.isAdmin);
                            }
                        }
                        ctx.mProgress.setVisibility(View.GONE);
                        break;

                    case 10100:
                        // Code 10100 only hides the progress view and keeps the locally loaded
                        // members.
                        ctx.mProgress.setVisibility(View.GONE);
                        break;

                    case 10094:
                        // Code 10094 broadcasts "com.iflytek.im.release" to local receivers, shows
                        // the quit toast and finishes this activity.
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(
                                new Intent("com.iflytek.im.release"));
                        BaseToast.showToastNotRepeat(ctx, R.string.group_quit_success, 2000);
                        ctx.finish();
                        break;
                }
            }
            return false;
        }
    }

    /**
     * Runs initMemberData on a background thread, then updates the views on the main thread. The
     * cancellation check reads the task stored in mLoadMembersAsyncTask.
     */
    class LoadMembersAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!mLoadMembersAsyncTask.isCancelled()) {
                initMemberData();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // setView runs again now that the flags loaded by initMemberData are set.
            setView();
            mMemberGridAdapter.setMembers(mMembers, isAdmin);
            // The server fetch starts only after the local list is shown, so the server result
            // handled in 10099 replaces the local list rather than being overwritten by it.
            UnicExecutorPool.getInstance().submit(
                    new LoadGroupDetail(GroupSettingActivity.this, mTeamId, mCallback));
        }
    }

}
