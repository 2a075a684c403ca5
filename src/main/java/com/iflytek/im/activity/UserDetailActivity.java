/*
 * Shows a user's profile. onCreate completes the jid, fills the views from the local contact table
 * and, unless the caller says not to, starts a LoadUserDetail task whose answer arrives in
 * MyCallback. setView works out one relationship code from the contact row, the new-friend table
 * and whether the jid is the user's own. It stores the code in mRelationship and uses it to choose
 * which of the chat, delete and add buttons to show. A click on add reads that stored code to
 * decide between sending and accepting a request, and a successful AddFriend reloads the local
 * data.
 */
package com.iflytek.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.AddFriend;
import com.iflytek.im.taskLoader.task.DelFriend;
import com.iflytek.im.taskLoader.task.LoadUserDetail;
import com.iflytek.im.vo.UserDetailVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * 用户的详细资料：先显示本地联系人表里的资料，需要时再向服务器取；
 * 按与对方的关系（联系人表的 relationship：0/1 好友，2 对方申请加我，3 陌生人，4 等待对方验证，5 自己）
 * 给出发消息、删除好友、添加或接受好友。
 */
public class UserDetailActivity extends FriendActivity implements View.OnClickListener {

    private static final String KEY_JID = "key_jid";
    private static final String KEY_LOAD = "key_load";

    private String mJid;
    private UserDetailVO mUserDetail;
    /**
     * Stays 3 (stranger) until setView runs. onClick reads it to decide whether add means accept.
     */
    private int mRelationship = 3;
    /**
     * One instance serves both the load task and the add task, so both results come back to
     * MyCallback.
     */
    private Handler.Callback mCallback;

    private ImageView mPhotoView;
    private TextView mNameView;
    private TextView mLoginNameView;
    private TextView mNickView;
    private TextView mOrgView;
    private View mProgress;
    private Button mChatButton;
    private Button mAddButton;
    private Button mDeleteButton;

    /**
     * @param jid        对方的 jid（完整的或只有账号）
     * @param loadRemote true 时还向服务器取最新资料；刚查过服务器的调用方传 false
     */
    public static void launch(Context context, String jid, boolean loadRemote) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(KEY_JID, jid);
        intent.putExtra(KEY_LOAD, loadRemote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        // Turns a bare account into a full jid on the configured service, so the table lookups and
        // the self check all use the same form.
        mJid = MyXMPPStringUtils.completeJidFrom(getIntent().getStringExtra(KEY_JID), AppConfig.getServiceName());
        mCallback = new MyCallback(this);

        ((TextView) findViewById(R.id.head_content)).setText(R.string.friends_title_user_detail);
        findViewById(R.id.head_back).setOnClickListener(this);
        mProgress = findViewById(R.id.head_progress);
        mPhotoView = (ImageView) findViewById(R.id.user_photo);
        mNameView = (TextView) findViewById(R.id.user_name);
        mLoginNameView = (TextView) findViewById(R.id.user_login_name);
        mNickView = (TextView) findViewById(R.id.user_nick);
        mOrgView = (TextView) findViewById(R.id.user_org);
        mChatButton = (Button) findViewById(R.id.detail_chat);
        mAddButton = (Button) findViewById(R.id.detail_add);
        mDeleteButton = (Button) findViewById(R.id.detail_delete);
        mPhotoView.setOnClickListener(this);
        mChatButton.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);

        // Local data fills the screen first, and setView overwrites it when the server answer
        // arrives.
        showLocal();
        // A missing extra counts as true, so the server is asked unless the caller passed false.
        if (getIntent().getBooleanExtra(KEY_LOAD, true)) {
            mProgress.setVisibility(View.VISIBLE);
            UnicExecutorPool.getInstance().submit(new LoadUserDetail(this, mJid, mCallback));
        }
    }

    /**
     * Queries the contact table by full jid and releases the helper at once. With no row, only the
     * account line changes, and the buttons and mRelationship keep their previous state.
     */
    private void showLocal() {
        ContactHelper helper = new ContactHelper(this);
        UserDetailVO local = helper.query(mJid);
        helper.recycle();
        if (local != null) {
            setView(local);
        } else {
            mLoginNameView.setText(getString(R.string.from_jid) + MyXMPPStringUtils.parseLocalpart(mJid));
        }
    }

    private void setView(UserDetailVO detail) {
        mUserDetail = detail;
        ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(detail.getPhoto()), mPhotoView);
        mNameView.setText(detail.getShowName());
        mLoginNameView.setText(getString(R.string.from_jid) + MyXMPPStringUtils.parseLocalpart(mJid));
        mNickView.setText(TextUtils.isEmpty(detail.getNick()) ? "" : getString(R.string.from_nick) + detail.getNick());
        mOrgView.setText(TextUtils.isEmpty(detail.getOrganization()) ? "" : detail.getOrganization());

        // A null relationship is treated as 3, a stranger.
        int relationship = detail.getRelationship() == null ? 3 : detail.getRelationship();
        if (relationship == 2) {
            // 联系人表的 2 也是陌生人：有对方的申请（新的朋友表）才是“接受”，同 RecommendFriends
            NewFriendHelper helper = new NewFriendHelper(this);
            // The new-friend table is queried with the account part, while the contact table is
            // queried with the full jid.
            UserDetailVO request = helper.query(MyXMPPStringUtils.parseLocalpart(mJid));
            helper.recycle();
            // With no pending request row, or a null code, the user counts as a stranger.
            // Otherwise the request row's own code is used; for example, 2 keeps the accept
            // button.
            relationship = request == null || request.getRelationship() == null ? 3 : request.getRelationship();
        }
        // Checked last, so one's own profile shows no buttons whatever the tables hold.
        if (MyXMPPStringUtils.isMySelf(mJid)) {
            relationship = 5;
        }
        mRelationship = relationship;
        // Worked cases: 0 shows chat only, 1 shows chat and delete, 2 to 4 show only the add
        // button, and 5 shows nothing.
        mChatButton.setVisibility(relationship <= 1 ? View.VISIBLE : View.GONE);
        mDeleteButton.setVisibility(relationship == 1 ? View.VISIBLE : View.GONE);
        mAddButton.setVisibility(relationship >= 2 && relationship <= 4 ? View.VISIBLE : View.GONE);
        // Code 2 reads accept, code 4 reads wait-for-acknowledgement and is disabled, and code 3
        // reads add friend.
        mAddButton.setText(relationship == 2 ? R.string.accept : relationship == 4 ? R.string.wait_ack : R.string.add_friend);
        mAddButton.setEnabled(relationship != 4);
    }

    @Override
    public void addFriend(String jid, boolean positive) {
        // The result returns through mCallback, which only acts on AddFriend.SUCCESS.
        UnicExecutorPool.getInstance().submit(new AddFriend(this, jid, positive, mCallback));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_back) {
            finish();
        } else if (id == R.id.user_photo) {
            // There is no photo to browse until some detail has been shown.
            if (mUserDetail != null) {
                AvatarBrowserActivity.launch(this, mUserDetail.getPhoto());
            }
        } else if (id == R.id.detail_chat) {
            // Passes the account part, plus the display name when a detail is known and otherwise
            // the account again.
            ChatActivity.launch(this, MyXMPPStringUtils.parseLocalpart(mJid),
                    mUserDetail == null ? MyXMPPStringUtils.parseLocalpart(mJid) : mUserDetail.getShowName(), 1);
            finish();
        } else if (id == R.id.detail_add) {
            // With code 2 this accepts the other side's request. Code 3 sends a new one, and code
            // 4 cannot reach here because that button is disabled.
            addFriend(mJid, mRelationship != 2);
        } else if (id == R.id.detail_delete) {
            // Deletion runs in the background, and the screen closes without waiting for its
            // result.
            UnicExecutorPool.getInstance().submit(new DelFriend(this, mJid));
            finish();
        }
    }

    /**
     * Static, with a weak reference, so a slow task does not keep the activity alive. Messages
     * that arrive after the activity is gone are dropped.
     */
    private static class MyCallback implements Handler.Callback {
        private WeakReference<UserDetailActivity> mContextRef;

        MyCallback(UserDetailActivity activity) {
            mContextRef = new WeakReference<UserDetailActivity>(activity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            UserDetailActivity ctx = mContextRef.get();
            if (ctx == null) {
                return false;
            }
            switch (msg.what) {
                case LoadUserDetail.LOADOVER:
                    ctx.mProgress.setVisibility(View.GONE);
                    // Replaces the locally shown data with the server copy and works out the
                    // relationship again.
                    ctx.setView((UserDetailVO) msg.obj);
                    break;
                case LoadUserDetail.LOADNULL:
                    ctx.mProgress.setVisibility(View.GONE);
                    break;
                case AddFriend.SUCCESS:
                    // Reloads from the local tables, so the buttons change only if the stored
                    // relationship has changed.
                    ctx.showLocal();
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
