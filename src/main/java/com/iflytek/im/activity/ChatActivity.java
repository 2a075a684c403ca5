/*
 * Runs the chat screen for one participant, which is a one-to-one contact or, when the type extra
 * is 2, a group. onCreate finds the views, then initData reads the launch intent, builds the
 * member map, registers the chat and group listeners and sends any shared resource, and initView
 * shows the latest stored messages before submitting LoadOffline, whose results come back through
 * MyCallback. Outgoing text, voice, file and image messages and incoming listener messages all go
 * through addMessage, which updates the list shared with MessageAdapter on the main thread and
 * saves each message. The send button moves between the State values, and opening the emoji or
 * extra panel closes the other.
 */
package com.iflytek.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.adapter.MessageAdapter;
import com.iflytek.im.adapter.chat.ChatUI;
import com.iflytek.im.adapter.chat.Text;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.TeamManager;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.api.IChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.staff.TextController;
import com.iflytek.im.core.util.FileUtils;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.NetworkUtils;
import com.iflytek.im.customView.AudioRecorderButton;
import com.iflytek.im.customView.EmoEditText;
import com.iflytek.im.customView.EmoView;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadHistory;
import com.iflytek.im.taskLoader.task.LoadOffline;
import com.iflytek.im.taskLoader.task.SendReadRecepit;
import com.iflytek.im.utils.EduUtils;
import com.iflytek.im.utils.ImageUtil;
import com.iflytek.im.utils.MessageUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.UnicLog;

/**
 * 对话页面
 */
public class ChatActivity extends RelationActivity
        implements RefreshListView.OnRefreshListener,
        View.OnClickListener,
        ChatUI.OnAvatarLongClick,
        Text.OnMessageClick {

    /**
     * Log tag used by the message listener callbacks.
     */
    private static final String TAG = ChatActivity.class.getSimpleName();

    //clear message intent filter
    public static final String ACTION_CLEAR_MSG = "action_clear_msg";

    /**
     * Intent extra keys written by both launch overloads and read back in processExtraData.
     */
    public static final String PARTICIPANT_JID = "key_jid";
    public static final String PARTICIPANT_NAME = "key_name";
    public static final String PARTICIPANT_TYPE = "key_type";
    public static final String RES_ID = "resId";
    public static final String RES_TITLE = "title";
    public static final String SHARE_URL = "shareUrl";
    /**
     * Request codes for the group and chat settings screens; onActivityResult uses them to pick
     * which extra holds the updated title.
     */
    private static final int ACTIVITY_GROUP_REQUSET = 100;
    private static final int ACTIVITY_CHAT_REQUSET = 101;


    /**
     * Request codes for getFile, getPicture and getPhoto; onActivityResult turns each OK result
     * into an outgoing message.
     */
    private static final int REQUEST_FILE = 10001;
    private static final int REQUEST_PHOTO = 10002;
    private static final int REQUEST_CAMERA = 10003;


    /**
     * Action of the broadcast sent by onClick(String) with the resource id under RES_ID. It goes
     * out through sendBroadcast, so it is a system broadcast, not a local one.
     */
    public static String ACTION_OPEN_RESOURCE_DETAIL = "action_open_resource_detail";


    private TextView mTitleView;

    private AudioRecorderButton mVoiceView;
    private View mBackView;

    /**
     * Path of the file the camera is told to write. It is kept in onSaveInstanceState and restored
     * in onCreate, so a REQUEST_CAMERA result can still find it if the activity was recreated
     * while the camera was open.
     */
    private String newImagePath;
    private MessageAdapter mMessageAdapter = null;
    //當前參與者的JID
    private String mParticipantId;
    //當前參與者的顯示名稱
    private String mShowName;
    //當前參與者的類型：單聊或者群聊
    private int mParticipantType;

    private TextView mSendView;
    private View mRightContainer;
    private EmoEditText mEditInputer;
    /**
     * Obtained in initData and set to null in onDestroy after its listener is removed.
     */
    private IChatManager mChatController = null;
    /**
     * Only obtained when the participant type is 2, so it stays null for one-to-one chats and
     * every use checks for null.
     */
    private TeamManager mTeamController = null;
    private RefreshListView mMessageView;
    private View mBottomView;
    private View mEmoBtn;
    private View mOperateView;
    private ImageView mOperateImageView;

    /**
     * Starts in VOICE, so the recorder shows first; afterTextChanged moves it between TEXT and
     * APPEND, and a click on the right container moves it between all three.
     */
    private int mSendState = State.VOICE;

    /**
     * Bound to the main looper in initData; addMessage and the listeners post adapter and title
     * updates through it.
     */
    private Handler mHandler = null;

    /**
     * True while the emoji panel is open; closeEmoji and the emoji button change it, and
     * refreshEmoji applies it to the views.
     */
    private boolean mShowEmoji = false;
    private EmoView mEmoView;

    /**
     * True while the extra panel with photo, camera and file buttons is open; refreshExtra applies
     * it.
     */
    private boolean mShowExtra = false;
    private View mExtraView;
    private View mExtraLayout;

    /**
     * Fully transparent, used to clear the send button and its container background.
     */
    private int mTransparentColor = Color.parseColor("#00000000");

    /**
     * The same list instance is handed to MessageAdapter in initView, so every change is made in
     * place with clear and add, never by replacing the field.
     */
    private List<MessageBean> mBaseMessages = Collections.synchronizedList(new ArrayList<MessageBean>());

    /**
     * Member records keyed by the local part of each user name. It is handed to the adapter and to
     * the editor for mentions, and the team member listener changes it from callbacks.
     */
    private Map<String, GroupMemberVO> mMembersMap = new ConcurrentHashMap<String, GroupMemberVO>();

    /**
     * Built in initData and handed to LoadOffline and LoadHistory, which report back through it.
     */
    private Handler.Callback mCallback;

    /**
     * Registered with the local broadcast manager in initData and unregistered in onDestroy and
     * onNewIntent.
     */
    private CleanMsgReceiver mClearMsgReceiver = new CleanMsgReceiver();

    //跳转至聊天页面
    public static void launch(Context context,
                              String jid,
                              String showName,
                              int type) {
        // Sets only the three chat extras, so processExtraData finds no resource id or URL and
        // sendShare sends nothing.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(PARTICIPANT_JID, jid);
        intent.putExtra(PARTICIPANT_NAME, showName);
        intent.putExtra(PARTICIPANT_TYPE, type);
        context.startActivity(intent);
    }

    //跳转至聊天页面，并分享资源或链接
    public static void launch(Context context,
                              String jid,
                              String showName,
                              int type,
                              String resTitle,
                              String resId,
                              String url) {
        // With a non-empty resId, sendShare sends the resource and ignores the URL; the URL is
        // sent only when resId is empty.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(PARTICIPANT_JID, jid);
        intent.putExtra(PARTICIPANT_NAME, showName);
        intent.putExtra(PARTICIPANT_TYPE, type);
        intent.putExtra(RES_TITLE, resTitle);
        intent.putExtra(RES_ID, resId);
        intent.putExtra(SHARE_URL, url);
        context.startActivity(intent);
    }

    /**
     * 当用户长按了群聊的头像
     *
     * @param jid
     */
    @Override
    public void onLongClick(String jid) {
        // Only group chats insert a mention, and a long press on your own avatar adds nothing; for
        // example a long press on member m appends "@m " at the end of the editor text.
        if (mParticipantType == 2) {
            if (!MyXMPPStringUtils.isMySelf(jid)) {
                //填补输入内容{jid}@同时后面加一个空格
                mEditInputer.append("@" + jid + " ");
            }
        }
    }

    /**
     * 当用户点击了IM中的公有文件资源
     *
     * @param resId
     */
    @Override
    public void onClick(String resId) {
        // The id goes out in a broadcast; this activity does nothing else with it.
        Intent intent = new Intent(ACTION_OPEN_RESOURCE_DETAIL);
        intent.putExtra(RES_ID, resId);
        sendBroadcast(intent);
    }

    /**
     * 距离感应器与音频管理对象
     */
    Sensor mSensorInstance = null;
    /**
     * Both managers are obtained in initData; the sensor listener is registered in onResume and
     * removed in onPause.
     */
    private SensorManager mSensorManager = null;
    private AudioManager mAudioManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path, so a camera result that arrives after recreation still
        // has a file to send.
        if (savedInstanceState != null) {
            newImagePath = savedInstanceState.getString("image_file_path");
        }
        // registerView must come before initData, because processExtraData writes the title view
        // and buildMemberMap gives the map to the editor; initView comes last, because it needs
        // the controllers, handler and callback that initData creates.
        setContentView(R.layout.activity_chat);
        registerView();
        initData();
        initView();
        UnicLog.mine();
    }

    /**
     * 接近距离感应器
     */
    float mSensorDistance;

    /**
     * Sets the audio mode from the proximity reading: a reading below the sensor's maximum range
     * gives MODE_IN_CALL, and one at or above it gives MODE_NORMAL. For a sensor with a maximum of
     * 5, a reading of 0 gives MODE_IN_CALL and a reading of 5 gives MODE_NORMAL.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            mSensorDistance = event.values[0];
            if (mSensorDistance >= mSensorInstance.getMaximumRange()) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_file_path", newImagePath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only while the screen is in front; onPause removes the same listener.
        mSensorManager.registerListener(mSensorEventListener, mSensorInstance, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorEventListener);
        // Stops any voice message that is playing when the screen leaves the front.
        mMessageAdapter.stopVoice();
    }

    @Override
    protected void onStop() {
        // The read receipt task is submitted on every stop with the participant's local part and
        // type as they are at that moment.
        super.onStop();
        //发送已读回执
        UnicExecutorPool.getInstance().submit(new SendReadRecepit(mParticipantId, mParticipantType));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mClearMsgReceiver);

        if (mChatController != null) {
            mChatController.removeTextMessageListener(mTextMessageListener);
            mChatController = null;
        }
        if (mTeamController != null) {
            mTeamController.removeTeamMemberListener(mTeamMemberListener);
            mTeamController.removeTeamNameListener(mTeamNameListener);
        }
        // The adapter is detached before the shared list and map are cleared, so the list view no
        // longer reads them.
        mMessageView.setAdapter(null);
        mMembersMap.clear();
        mBaseMessages.clear();
        mMessageAdapter.onDestroy();
        UnicLog.mine();
    }

    /**
     * Reads the launch intent. A missing intent or an empty JID calls finish and returns, leaving
     * every field as it was. A missing type defaults to 0, which matches neither case in
     * buildMemberMap, so no members are added. An empty display name falls back to the participant
     * id for the title.
     */
    private void processExtraData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String fullJid = intent.getStringExtra(PARTICIPANT_JID);
        if (TextUtils.isEmpty(fullJid)) {
            finish();
            return;
        }
        mParticipantId = MyXMPPStringUtils.parseLocalpart(fullJid);
        mShowName = intent.getStringExtra(PARTICIPANT_NAME);
        mParticipantType = intent.getIntExtra(PARTICIPANT_TYPE, 0);
        mResId = intent.getStringExtra(RES_ID);
        mResTitle = intent.getStringExtra(RES_TITLE);
        mShareUrl = intent.getStringExtra(SHARE_URL);

        // Can itself call finish when the contact or group is no longer found in the local
        // database.
        buildMemberMap();

        if (TextUtils.isEmpty(mShowName)) {
            mShowName = mParticipantId;
        }
        mTitleView.setText(mShowName);
    }

    private String mResId;
    private String mResTitle;
    private String mShareUrl;

    private void initData() {
        processExtraData();

        // Created before anything is sent, because sendShare below reaches addMessage, which posts
        // to this handler.
        mHandler = new Handler(Looper.getMainLooper());

        LocalBroadcastManager.getInstance(this).registerReceiver(mClearMsgReceiver, new IntentFilter(ACTION_CLEAR_MSG));
        //初始化发送消息控制器
        //添加监听器，监听接收到的消息
        mChatController = IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance());
        // The manager is started before the listener is added, so incoming messages reach
        // mTextMessageListener from then on.
        mChatController.start();//开启监听
        mChatController.addTextMessageListener(mTextMessageListener);

        // Group name and member events are only of interest in a group chat.
        if (mParticipantType == 2) {
            mTeamController = TeamManager.getInstanceFor(XMPPConnectionController.getInstance());
            mTeamController.addTeamMemberListener(mTeamMemberListener);
            mTeamController.addTeamNameListener(mTeamNameListener);
        }

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorInstance = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Runs after the controller and handler exist, because it sends through the controller and
        // adds the message to the list.
        sendShare(mResId, mResTitle, mShareUrl);

        // Must exist before initView submits LoadOffline with it.
        mCallback = new MyCallback(this);
    }

    /**
     * Fills mMembersMap from the local database for the current participant. For type 1 it asks
     * for the peer and the signed-in user and needs both records; for type 2 it reads the group's
     * member string and then the member records. If a check fails it shows a toast, calls finish
     * and returns before the editor is given the map.
     */
    private void buildMemberMap() {
        mMembersMap.clear();
        switch (mParticipantType) {
            case 1:
                ContactHelper contactHelper = new ContactHelper(this);
                // Both local parts are queried, so a result with fewer than two records means one
                // of the two is missing, and the screen closes.
                String[] jid = new String[]{mParticipantId, MyXMPPStringUtils.parseLocalpart(UserConfig.getUserName())};
                List<GroupMemberVO> memberVOs = contactHelper.queryGroupMembers(jid);
                if (memberVOs == null || memberVOs.size() < 2) {
                    BaseToast.showToastNotRepeat(this, R.string.del_by_other, 2000);
                    finish();
                    return;
                }
                for (GroupMemberVO vo : memberVOs) {
                    String userName = MyXMPPStringUtils.parseLocalpart(vo.getUserName());
                    // Keyed by local part, matching the participant ids that the listeners compare
                    // against.
                    mMembersMap.put(userName, vo);
                }
                break;
            case 2:
                contactHelper = new ContactHelper(this);
                TeamHelper teamHelper = new TeamHelper(this);
                GroupVO groupVO = teamHelper.queryGroupVO(mParticipantId);
                if (groupVO == null) {
                    BaseToast.showToastNotRepeat(this, R.string.quit_by_other, 2000);
                    finish();
                    return;
                }
                String members = groupVO.getMembers();
                // The member string is expected to end with exactly one trailing separator, which
                // is cut off before splitting. For example "a,b," becomes "a,b", which splits into
                // "a" and "b". An empty string gives no members.
                String[] memberJids = TextUtils.isEmpty(members) ? new String[0] : members.substring(0, members.length() - 1).split(",");
                // Each name from the split member string is looked up as a member record.
                memberVOs = contactHelper.queryGroupMembers(memberJids);
                for (GroupMemberVO vo : memberVOs) {
                    String userName = MyXMPPStringUtils.parseLocalpart(vo.getUserName());
                    mMembersMap.put(userName, vo);
                }
                // The helpers are released once the queries are done.
                teamHelper.recycle();
                contactHelper.recycle();
                break;
        }

        // Reached only when no check above finished the activity.
        mEditInputer.setGroupMember(mMembersMap);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before initData, because processExtraData reads getIntent() to pick
        // up the new participant. The listeners are removed first, because initData and initView
        // add them again.
        setIntent(intent);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mClearMsgReceiver);
        mChatController.removeTextMessageListener(mTextMessageListener);
        if (mTeamController != null) {
            mTeamController.removeTeamMemberListener(mTeamMemberListener);
            mTeamController.removeTeamNameListener(mTeamNameListener);
        }
        // The watcher is removed too, because initView adds it again; otherwise one typed '@'
        // would open the member picker twice.
        mEditInputer.removeTextChangedListener(mInputTextWatcher);
        initData();
        initView();
    }

    /**
     * Only finds views and sets click listeners; every click registered here lands in
     * onClick(View), which dispatches by id.
     */
    private void registerView() {
        mEditInputer = (EmoEditText) findViewById(R.id.chat_editor);
        mSendView = (TextView) findViewById(R.id.voice_txt_send);
        mVoiceView = (AudioRecorderButton) findViewById(R.id.chat_voice_record);
        mOperateImageView = (ImageView) findViewById(R.id.head_operate_img);
        mVoiceView.setOnClickListener(this);

        findViewById(R.id.add_photo).setOnClickListener(this);
        findViewById(R.id.add_shot).setOnClickListener(this);
        findViewById(R.id.add_file).setOnClickListener(this);

        mOperateView = findViewById(R.id.head_operate);
        mOperateView.setOnClickListener(this);

        mRightContainer = findViewById(R.id.right_container);
        mRightContainer.setOnClickListener(this);

        mEmoView = (EmoView) findViewById(R.id.emoji);
        mEmoBtn = findViewById(R.id.chat_emoji);
        mEmoBtn.setOnClickListener(this);

        mTitleView = (TextView) findViewById(R.id.head_content);
        mBackView = findViewById(R.id.head_back);
        mBackView.setOnClickListener(this);
        mMessageView = (RefreshListView) findViewById(R.id.chat_list);
        mBottomView = findViewById(R.id.chat_sender_container);

        mExtraView = findViewById(R.id.chat_extra);
        mExtraView.setOnClickListener(this);

        mExtraLayout = findViewById(R.id.add_extra);
    }

    /**
     * Stops voice playback when a recording starts. On finish the length is rounded to whole
     * seconds, so 2.6 s is sent as 3 and 2.4 s as 2, and the voice message is sent and added to
     * the list.
     */
    private AudioRecorderButton.AudioRecorderListener mAudioRecorderListener = new AudioRecorderButton.AudioRecorderListener() {
        @Override
        public void onStartRecord() {
            mMessageAdapter.stopVoice();
        }

        @Override
        public void onFinish(float seconds, String filePath) {
            String participant = completeJid(mParticipantId, mParticipantType);
            MessageBean aMsg = MessageBean.buildSendVoice(participant, mParticipantType, filePath, Math.round(seconds));
            mChatController.sendMessage(aMsg);
            addMessage(aMsg);
        }
    };

    /**
     * Sets up listeners and loads the first page of messages. It runs again from onNewIntent for a
     * new participant, so it clears the list and builds a new adapter each time.
     */
    private void initView() {
        mMessageView.setSelector(new ColorDrawable(0));
        mVoiceView.setAudioRecorderListener(mAudioRecorderListener);
        // A touch on the list hides the keyboard and both panels, and returns false so the list
        // still scrolls.
        mMessageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.hideKeyBoard(ChatActivity.this);
                closeEmoji();
                closeExtra();
                return false;
            }
        });
        mOperateView.setVisibility(View.VISIBLE);
        // Shows the group details icon for type 2 and the user details icon otherwise.
        mOperateImageView.setImageResource(mParticipantType == 2 ? R.drawable.msg_groupdetail
                : R.drawable.msg_userdetail);

        //添加编辑框监听器
        //编辑框获得焦点时，收起表情
        mEditInputer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch of a gesture closes the panels; returning false lets the
                // editor still take focus.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeEmoji();
                    closeExtra();
                }
                return false;
            }
        });
        //添加自动提示监听器
        mEditInputer.addTextChangedListener(mInputTextWatcher);
        //添加表情监听器
        mEmoView.bindDefault();
        mEmoView.setEmojiListener(mEmojiListener);
        // The emoji panel is counted as closed for a new chat.
        mShowEmoji = false;
        //添加刷新监听器
        mMessageView.setOnRefreshListener(this);
        //刷新发送按钮状态
        refreshSend();
        //加载消息消息
        mBaseMessages.clear();
        // Loads up to 20 of the latest stored messages at once, so the screen is not empty while
        // LoadOffline runs; the same list is passed to that task.
        List<MessageBean> beans = ChatHelper.getInstance().loadRecentMessage(mParticipantId, 20, mParticipantType);
        MessageUtils.sortAsReading(beans);
        mBaseMessages.addAll(beans);
        //初始化消息的适配器
        mMessageAdapter = new MessageAdapter(this, mBaseMessages, mMembersMap);
        //添加消息适配器
        mMessageView.setAdapter(mMessageAdapter);
        //将消息滚动到最后一个
        scrollToBottom(0);
        //历史消息加载与最近消息加载
        UnicExecutorPool.getInstance().submit(new LoadOffline(mParticipantId, mParticipantType, beans, mCallback));
    }

    /**
     * Sends a shared item as a text message: a non-empty resource id wins and is sent through
     * EduUtils.assembleResource with its title, otherwise a non-empty URL is sent as is, and with
     * both empty nothing is sent.
     */
    private void sendShare(String id, String title, String shareUrl) {
        if (!TextUtils.isEmpty(id)) {
            String participant = completeJid(mParticipantId, mParticipantType);
            MessageBean aMsg = MessageBean.buildSendTxt(participant,
                    mParticipantType,
                    EduUtils.assembleResource(id, title));
            mChatController.sendMessage(aMsg);
            addMessage(aMsg);
            closeExtra();
            return;
        }

        if (!TextUtils.isEmpty(shareUrl)) {
            String participant = completeJid(mParticipantId, mParticipantType);
            MessageBean aMsg = MessageBean.buildSendTxt(participant, mParticipantType, shareUrl);
            mChatController.sendMessage(aMsg);
            addMessage(aMsg);
            closeExtra();
            return;
        }
    }

    /**
     * 构建参与者的JID
     *
     * @return
     */
    public String completeJid(String localpart, int type) {
        String bareJid;
        if (type == 2) {
            //获取当前群聊名称的JID
            bareJid = MyXMPPStringUtils.completeGroupId(localpart);
        } else {
            //获取当前单聊的JID
            bareJid = MyXMPPStringUtils.completeJidFrom(localpart,
                    AppConfig.getServiceName());
        }
        return bareJid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Built before the result is checked, so every case below uses the same address.
        String participant = completeJid(mParticipantId, mParticipantType);
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancel, is ignored.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // The settings screen returns the new name; an empty name falls back to the
                // participant id.
                case ACTIVITY_GROUP_REQUSET:
                    //群聊更名信息返回
                    mShowName = data.getStringExtra("group_name_update");
                    if (TextUtils.isEmpty(mShowName)) {
                        mShowName = mParticipantId;
                    }
                    //修改群聊名称
                    mTitleView.setText(mShowName);
                    break;
                case ACTIVITY_CHAT_REQUSET:
                    mShowName = data.getStringExtra("key_name_update");
                    if (TextUtils.isEmpty(mShowName)) {
                        mShowName = mParticipantId;
                    }
                    //修改聊天名称
                    mTitleView.setText(mShowName);
                    break;
                // Request code used by the text watcher when it opens PickMemberActivity; the
                // chosen member's local part is passed to the editor's appendAt.
                case 123:
                    GroupMemberVO vo = data.getParcelableExtra("extra_datas");
                    mEditInputer.appendAt(MyXMPPStringUtils.parseLocalpart(vo.getUserName()));
                    break;
                case REQUEST_FILE:
                    // On a mobile network, with the setting that blocks files there turned on, a
                    // toast is shown and nothing is sent.
                    if (NetworkUtils.isMobile(this) && UserConfig.isFileForbidInGPRS()) {
                        BaseToast.showToastNotRepeat(this, R.string.file_not_send_for_gprs, 2000);
                        break;
                    }
                    Uri uri = data.getData();
                    // 得到文件的完整路径
                    String urlStr = FileUtils.getPath(this, uri);
                    if (urlStr == null) {
                        BaseToast.showToastNotRepeat(this, R.string.file_not_send_for_mimetype, 2000);
                        break;
                    }
                    File serverFile = new File(urlStr);
                    String lowerUrl = urlStr.toLowerCase();
                    // The limit is 2 * 1024 * 1024 = 2,097,152 bytes: a file of exactly that size
                    // passes and one byte more is refused. The size is checked before the
                    // extension.
                    if (serverFile.length() > 2 * 1024 * 1024) {
                        BaseToast.showToastNotRepeat(this, R.string.file_not_send_for_big_size, 2000);
                        break;
                    }
                    // The path is lowercased first, so "report.PDF" passes as .pdf, while a .pptx
                    // or .png file is refused with a toast.
                    if (!lowerUrl.endsWith(".pdf") && !lowerUrl.endsWith(".doc") && !lowerUrl.endsWith(".xls") && !lowerUrl.endsWith
                            (".docx") && !lowerUrl.endsWith(".xlsx") && !lowerUrl.endsWith(".txt")) {
                        BaseToast.showToastNotRepeat(this, R.string.file_not_send_for_mimetype, 2000);
                        break;
                    }
                    MessageBean aMsg = MessageBean.buildSendFile(participant, mParticipantType, urlStr);
                    mChatController.sendMessage(aMsg);
                    addMessage(aMsg);
                    closeExtra();
                    break;
                // A picked gallery image is sent with the same builder and arguments as a camera
                // photo.
                case REQUEST_PHOTO:
                    uri = data.getData();
                    urlStr = FileUtils.getPath(this, uri);
                    // A URI that cannot be resolved to a path sends nothing.
                    if (urlStr == null) {
                        break;
                    }
                    aMsg = MessageBean.buildSendNon(participant, mParticipantType, urlStr, 1);
                    mChatController.sendMessage(aMsg);
                    addMessage(aMsg);
                    closeExtra();
                    break;
                // The photo is read from newImagePath, set in getPhoto or restored in onCreate,
                // and the returned intent is not read.
                case REQUEST_CAMERA:
                    aMsg = MessageBean.buildSendNon(participant, mParticipantType, newImagePath, 1);
                    mChatController.sendMessage(aMsg);
                    addMessage(aMsg);
                    closeExtra();
                    break;
            }
        }
    }


    /**
     * Taps on the emoji panel type into the editor: an emoji string is appended at the end, and
     * the delete key is passed to ViewUtils.performEditorDEL.
     */
    private EmoView.EmoViewListener mEmojiListener = new EmoView.EmoViewListener() {

        @Override
        public void onEmojiClick(String str) {//单击表情，在编辑框中展示
            mEditInputer.append(str);
        }

        @Override
        public void onDelClick() {
            ViewUtils.performEditorDEL(mEditInputer);
        }
    };

    /**
     * Opens the member picker when exactly one '@' is typed with nothing removed. An '@' right
     * after an ASCII letter or digit, as in "name@", is ignored, while one at the start or after a
     * space opens the picker. The signed-in user is left out of the list, and the choice returns
     * under request code 123.
     */
    private TextWatcher mInputTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (before <= 0 && count == 1 && s.charAt(start) == '@') {//before>0时表示进行了删除操作,count==1时表示仅输入了一个字符
                if (start > 0) {
                    char startChar = s.charAt(start - 1);
                    if ((startChar >= '0' && startChar <= '9') || (startChar >= 'A' && startChar <= 'Z') || (startChar >= 'a' && startChar <= 'z')) {
                        return;//光标的前一个字符是数字或者字符的话，则不进入PickMemberActivity；否则，跳转到PickMemberActivity
                    }
                }
                Collection<GroupMemberVO> rawMembers = mMembersMap.values();
                ArrayList<GroupMemberVO> members = new ArrayList<GroupMemberVO>();
                for (GroupMemberVO m : rawMembers) {
                    if (!MyXMPPStringUtils.isMySelf(m.getUserName())) {
                        members.add(m);
                    }
                }

                Intent intent = new Intent(ChatActivity.this, PickMemberActivity.class);
                intent.putParcelableArrayListExtra("extra_datas", members);
                intent.putExtra("extra_pick_for", 3);
                intent.putExtra("extra_pick_mode", true);
                ChatActivity.this.startActivityForResult(intent, 123);

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text gives TEXT and any other text gives APPEND. The button is
            // redrawn only when the state changes, so the first letter typed switches it to send
            // and later letters do nothing.
            int currentState = mSendState;
            String inputText = s.toString();
            if (TextUtils.isEmpty(inputText.trim())) {
                mSendState = State.TEXT;
            } else {
                mSendState = State.APPEND;
            }
            if (currentState != mSendState) {
                refreshSend();
            }
        }
    };

    /**
     * In voice mode the button shows a keyboard icon, and tapping it returns to text input.
     */
    private void showKeyborad() {
        mSendView.setText("");
        mSendView.setBackgroundResource(R.drawable.keyboard_selector);
        mRightContainer.setBackgroundColor(mTransparentColor);
    }

    /**
     * Shown in text mode while the editor is empty; tapping it switches to voice.
     */
    private void showTone() {
        mSendView.setText("");
        mSendView.setBackgroundResource(R.drawable.tone_selector);
        mRightContainer.setBackgroundColor(mTransparentColor);
    }

    /**
     * Shown while the editor holds text; the container gets the send background and the label
     * reads send.
     */
    private void showSend() {
        mSendView.setText(R.string.send);
        mSendView.setBackgroundColor(mTransparentColor);
        mRightContainer.setBackgroundResource(R.drawable.msgsend_selector);
    }

    /**
     * Opening the panel hides the recorder, shows the editor and picks the send or tone look from
     * the trimmed text, then hides the keyboard before showing the panel. Closing it only resets
     * the icon and hides the panel.
     */
    private void refreshEmoji() {
        if (mShowEmoji) {
            mVoiceView.setVisibility(View.GONE);
            mEditInputer.setVisibility(View.VISIBLE);
            String content = mEditInputer.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showTone();
            } else {
                showSend();
            }
            mEmoBtn.setBackgroundResource(R.drawable.msg_face_show);
            ViewUtils.hideKeyBoard(this);
            mEmoView.setVisibility(View.VISIBLE);
        } else {
            mEmoBtn.setBackgroundResource(R.drawable.face_selector);
            mEmoView.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as refreshEmoji, for the photo, camera and file panel.
     */
    private void refreshExtra() {
        if (mShowExtra) {
            mVoiceView.setVisibility(View.GONE);
            mEditInputer.setVisibility(View.VISIBLE);
            String content = mEditInputer.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showTone();
            } else {
                showSend();
            }
            mExtraView.setBackgroundResource(R.drawable.msg_add_press);
            ViewUtils.hideKeyBoard(this);
            mExtraLayout.setVisibility(View.VISIBLE);
        } else {
            mExtraView.setBackgroundResource(R.drawable.msg_add);
            mExtraLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 调用相机拍照
     */
    private void getPhoto() {
        String sdcardState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            BaseToast.showToastNotRepeat(this, R.string.sdcard_unavailable, 2000);
        } else {
            File file = ImageUtil.createPictureFile();
            newImagePath = file.getAbsolutePath();
            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                cameraIntent.putExtra("return-data", true);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从相册中选取相片
     */
    private void getPicture() {
        //调用内置组件，浏览相册中的照片，并且得到请求码，待回调时使用
        try {
            Intent cameraIntent = new Intent(Intent.ACTION_PICK);
            cameraIntent.setType("image/*");
            startActivityForResult(cameraIntent, REQUEST_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 从系统中选取文件
     */
    private void getFile() {
        try {
            Intent cameraIntent = new Intent(Intent.ACTION_GET_CONTENT);
            cameraIntent.setType("*/*");
            startActivityForResult(cameraIntent, REQUEST_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the panel was open and is now closed; onBackPressed uses this to
     * decide whether back was used up.
     */
    private boolean closeEmoji() {
        boolean result = false;
        if (mShowEmoji) {
            mShowEmoji = false;
            refreshEmoji();
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when the extra panel was open and is now closed.
     */
    private boolean closeExtra() {
        boolean result = false;
        if (mShowExtra) {
            mShowExtra = false;
            refreshExtra();
            result = true;
        }
        return result;
    }

    /**
     * Applies mSendState to the input area: APPEND and TEXT show the editor with the send or tone
     * button, and VOICE shows the recorder, hides the keyboard and closes both panels.
     */
    private void refreshSend() {
        switch (mSendState) {
            case State.APPEND:
                mVoiceView.setVisibility(View.GONE);
                mEditInputer.setVisibility(View.VISIBLE);
                showSend();
                break;
            case State.TEXT:
                mVoiceView.setVisibility(View.GONE);
                mEditInputer.setVisibility(View.VISIBLE);
                showTone();
                break;
            case State.VOICE:
                ViewUtils.hideKeyBoard(this);
                mVoiceView.setVisibility(View.VISIBLE);
                mEditInputer.setVisibility(View.GONE);
                showKeyborad();
                closeEmoji();
                closeExtra();
                break;
        }
    }

    /**
     * For a normal message, the time label is shown when the list is empty or holds no normal
     * message, or when ChatHelper.needShow says the gap from the latest normal message calls for
     * one. Other message kinds are skipped in that search, so for [A normal, B other] the new
     * message is compared with A. Every message is then appended and saved through SessionHelper.
     */
    private void addMessage(final MessageBean msg, final boolean scrollToBottom) {
        // The listeners call this on the messaging thread. The list is read and changed only on
        // the UI thread, which the adapter reads it on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    addMessage(msg, scrollToBottom);
                }
            });
            return;
        }
        int mimeType = msg.getMimeType();
        if (MessageConstant.isNormalMessage(mimeType)) {
            if (!mBaseMessages.isEmpty()) {
                int length = mBaseMessages.size();
                MessageBean last = null;
                for (int i = length - 1; i >= 0; i--) {
                    MessageBean tmp = mBaseMessages.get(i);
                    if (MessageConstant.isNormalMessage(tmp.getMimeType())) {
                        last = tmp;
                        break;
                    }
                }
                if (last == null || ChatHelper.getInstance().needShow(last.getTimestamp(), msg.getTimestamp())) {
                    msg.showTime();
                }
            } else {
                msg.showTime();
            }
        }

        mBaseMessages.add(msg);
        //保存到数据库
        SessionHelper.getInstance().saveMessage(msg);
        // Posted rather than called directly, so the redraw runs after the current callback and
        // before the 200 ms scroll that is posted after it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMessageAdapter.notifyDataSetChanged();
            }
        });
        if (scrollToBottom) {
            scrollToBottom();
        }
    }

    /**
     * Always scrolls to the newest message.
     */
    private void addMessage(MessageBean msg) {
        addMessage(msg, true);
    }

    /**
     * 自动滚动至最后一条数据
     *
     * @param delayMills
     */
    private void scrollToBottom(long delayMills) {
        if (delayMills <= 0) {
            mMessageView.setSelection(mBaseMessages.size());
            mMessageView.toBottom();
        } else {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mMessageView.setSelection(mBaseMessages.size());
                    mMessageView.toBottom();
                }
            }, delayMills);
        }
    }

    /**
     * The default 200 ms delay lets the adapter redraw, posted just before, run before the scroll.
     */
    private void scrollToBottom() {
        scrollToBottom(200);
    }

    /**
     * Handles all the view clicks by id; each id check is separate.
     */
    @Override
    public void onClick(View v) {
        String participant;
        if (v.getId() == R.id.right_container) {
            switch (mSendState) {
                // The editor text is sent untrimmed. Clearing the editor already fires
                // afterTextChanged, which sets TEXT; TEXT is set again here and redrawn.
                case State.APPEND:
                    //发送文本消息
                    participant = completeJid(mParticipantId, mParticipantType);
                    MessageBean aMsg = MessageBean.buildSendTxt(participant,
                            mParticipantType,
                            mEditInputer.getText().toString()
                    );
                    mChatController.sendMessage(aMsg);
                    addMessage(aMsg);
                    mEditInputer.setText("");
                    //文本消息为空，修改按钮状态为“试音”
                    mSendState = State.TEXT;
                    refreshSend();
                    break;
                case State.TEXT://切换为录制语音状态
                    mSendState = State.VOICE;
                    refreshSend();
                    break;
                case State.VOICE://切换为输入文本状态
                    mSendState = State.TEXT;
                    refreshSend();
                    break;
            }
        }
        if (v.getId() == R.id.head_back) {
            // The back arrow sends the chat-back local broadcast and leaves at once, without
            // closing an open panel first as onBackPressed does.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.iflytek.im.chatback"));
            super.onBackPressed();
        }
        // Toggles the extra panel and always closes the emoji panel.
        if (v.getId() == R.id.chat_extra) {
            mShowExtra = !mShowExtra;
            refreshExtra();
            closeEmoji();
        }
        // Toggles the emoji panel and always closes the extra panel.
        if (v.getId() == R.id.chat_emoji) {
            mShowEmoji = !mShowEmoji;
            refreshEmoji();
            closeExtra();
        }

        // Opens group settings for type 2 and chat settings otherwise; each returns an updated
        // name to onActivityResult.
        if (v.getId() == R.id.head_operate) {
            if (mParticipantType == 2) {
                GroupSettingActivity.launchForResult(this, mParticipantId, mShowName, ACTIVITY_GROUP_REQUSET);
            } else {
                ChatSettingActivity.launchForResult(this, mParticipantId, ACTIVITY_CHAT_REQUSET);
            }
        }
        if (v.getId() == R.id.add_photo) {
            getPicture();
        }
        if (v.getId() == R.id.add_shot) {
            getPhoto();
        }
        if (v.getId() == R.id.add_file) {
            getFile();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the emoji panel if it is open; otherwise the extra panel if it is open. Only
        // when neither was open does it broadcast and leave. With both open, one press closes only
        // the emoji panel.
        if (!closeEmoji() && !closeExtra()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.iflytek.im.chatback"));
            super.onBackPressed();
        }
    }

    /**
     * Pull-to-refresh passes the current list size to LoadHistory; the older messages come back
     * through MyCallback, which puts them at the front.
     */
    @Override
    public void onRefresh() {
        //历史消息加载
        UnicExecutorPool.getInstance().submit(new LoadHistory(mParticipantId, mParticipantType, mBaseMessages.size(), mCallback));
    }

    /**
     * @see {@link TextController.TextMessageListener}
     */
    private TextController.TextMessageListener mTextMessageListener = new TextController.TextMessageListener() {

        @Override
        public void onProcessMessage(final MessageBean message) {
            UnicLog.i(TAG, "onProcessMessage" + message.getParticipantId());
            if (MyXMPPStringUtils.sameJid(message.getParticipantId(), mParticipantId)) {
                // Scrolls only when the list was already at the bottom, so reading older messages
                // is not disturbed by a new one.
                addMessage(message, mMessageView.isAtBottom());
            }
        }

        @Override
        public void onMessageACK(final String msgId, String participant, long timeStamp) {
            UnicLog.i(TAG, "onMessageACK" + participant);
            if (MyXMPPStringUtils.sameJid(participant, mParticipantId)) {
                MessageBean bean = target(msgId);
                if (bean != null) {
                    bean.setStatus(3);
                    // 取服务器时间戳
                    bean.setTimestamp(timeStamp);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mMessageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void onMessageReject(final String msgId, MessageBean message) {
            UnicLog.i(TAG, "onMessageReject" + message.getParticipantId());
            if (MyXMPPStringUtils.sameJid(message.getParticipantId(), mParticipantId)) {
                MessageBean bean = target(msgId);
                if (bean != null) {
                    bean.setStatus(5);
                    bean.setTimestamp(message.getTimestamp());
                    addMessage(message);
                }
            }
        }

        // Scans from newest to oldest, skips received messages and returns the first sent message
        // with this id, so the latest one wins if ids repeat. Returns null for an empty id or no
        // match.
        private MessageBean target(String msgId) {
            if (!TextUtils.isEmpty(msgId)) {
                boolean find = false;
                MessageBean bean = null;
                for (int i = mBaseMessages.size() - 1; i >= 0; i--) {
                    bean = mBaseMessages.get(i);
                    if (bean != null && !MessageConstant.isMessageRecv(bean.getStatus())
                            && msgId.equals(bean.getMsgId())) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    bean = null;
                }
                return bean;
            } else {
                return null;
            }
        }

        @Override
        public void onMessageRefresh(String participant) {
            UnicLog.i(TAG, "onMessageRefresh" + participant);
            if (MyXMPPStringUtils.sameJid(participant, mParticipantId)) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mMessageAdapter.notifyDataSetChanged();
                    }
                });

            }
        }

        @Override
        public void onMessageStatusChange(final String msgId, String participant, int toStatus) {
            UnicLog.d(TAG, "msgId:" + msgId + " &toStatus:" + MessageConstant.parseSendStatus(toStatus));
            if (MyXMPPStringUtils.sameJid(participant, mParticipantId)) {
                MessageBean bean = target(msgId);
                if (bean != null) {
                    bean.setStatus(toStatus);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mMessageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    };

    private TeamManager.TeamNameListener mTeamNameListener = new TeamManager.TeamNameListener() {

        @Override
        public void onNameUpdated(String teamId, String newName, MessageBean message) {
            if (MyXMPPStringUtils.sameJid(teamId, mParticipantId)) { //群名称发生改变
                mShowName = newName;
                addMessage(message);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mTitleView.setText(mShowName);
                    }
                });
            }
        }
    };

    private TeamManager.TeamMemberListener mTeamMemberListener = new TeamManager.TeamMemberListener() {

        @Override
        public void onMemberAdded(MessageBean message, HashMap<String, GroupMemberVO> addMember) {
            if (MyXMPPStringUtils.sameJid(message.getParticipantId(), mParticipantId)) {
                if (addMember != null && !addMember.isEmpty()) {
                    mMembersMap.putAll(addMember);
                }
                addMessage(message);
            }
        }

        @Override
        public void onMemberRemoved(int operation, MessageBean message, String... operatees) {
            if (MyXMPPStringUtils.sameJid(message.getParticipantId(), mParticipantId)) {
                switch (operation) {
                    case 1:
                    case 2:
                        if (operatees != null) {
                            for (String name : operatees) {
                                mMembersMap.remove(name);
                            }
                        }
                        addMessage(message);
                        break;
                }
            }
        }

        @Override
        public void onKickOut(final String participant) {
            if (MyXMPPStringUtils.sameJid(participant, mParticipantId)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseToast.showToastNotRepeat(getApplicationContext(), R.string.quit_by_other, 2000);
                        finish();
                    }
                });
            }
        }
    };

    /**
     * 任务回调
     */
    private static class MyCallback implements Handler.Callback {

        private WeakReference<ChatActivity> mContextRef;

        public MyCallback(ChatActivity chatActivity) {
            mContextRef = new WeakReference<ChatActivity>(chatActivity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returns false after handling, so the Handler's own handleMessage also runs.
            ChatActivity ctx = mContextRef.get();
            if (ctx != null) {
                switch (msg.what) {
                    // Replaces the whole list in place and scrolls to the bottom after the delay.
                    case 10086: {
                        List<MessageBean> msgs = (List<MessageBean>) msg.obj;
                        if (msgs != null) {
                            ctx.mBaseMessages.clear();
                            ctx.mBaseMessages.addAll(msgs);
                            ctx.mMessageAdapter.notifyDataSetChanged();
                            ctx.scrollToBottom();
                        }
                    }
                    break;
                    // Prepends older messages and selects the count added, so with 15 new messages
                    // the selection is 15, the message that was first before. Refresh is ended
                    // even when the list is null.
                    case 10010: {
                        List<MessageBean> msgs = (List<MessageBean>) msg.obj;
                        if (msgs != null) {
                            ctx.mBaseMessages.addAll(0, msgs);
                            ctx.mMessageAdapter.notifyDataSetChanged();
                            ctx.mMessageView.setSelection(msgs.size());
                        }
                        ctx.mMessageView.onRefreshComplete();
                    }
                    break;
                    // Only ends the pull-to-refresh.
                    case 10011:
                        ctx.mMessageView.onRefreshComplete();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    }

    /**
     * embed state of message sending
     */
    private final static class State {

        static final int TEXT = 1;
        static final int APPEND = 2;
        static final int VOICE = 3;
    }

    /**
     * clear cached message receiver
     */
    private class CleanMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CLEAR_MSG.equals(action)) {
                mBaseMessages.clear();
                mMessageAdapter.notifyDataSetChanged();
            }
        }
    }
}
