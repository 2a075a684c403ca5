/*
 * Shows a list of recommended friends. On creation it shows or reuses a progress dialog, submits a
 * RecommendFriends task to the shared executor pool and gives it a MyCallback. Tasks report back
 * through that callback with message codes. The recommendation codes dismiss the dialog and then
 * either fill the BlurFriendAdapter or show the not-found tip. AddFriend tasks started by
 * addFriend share the same callback, and tapping a row opens UserDetailActivity for that user.
 */
package com.iflytek.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.adapter.BlurFriendAdapter;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.AddFriend;
import com.iflytek.im.taskLoader.task.RecommendFriends;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecommendFriendActivity extends FriendActivity implements View.OnClickListener {

    /**
     * Maps each message code to a UI change on the activity, which it reaches through a weak
     * reference. If the reference has been cleared the message is ignored, and codes not listed in
     * the switch have no effect.
     */
    private class MyCallback implements Handler.Callback {
        // 主要是为了更新将主界面的好友列表
        private WeakReference<RecommendFriendActivity> mContextRef;

        public MyCallback(RecommendFriendActivity context) {
            super();
            mContextRef = new WeakReference<RecommendFriendActivity>(context);
        }
        @Override
        public boolean handleMessage(Message msg) {
            RecommendFriendActivity ctx = mContextRef.get();
            if (ctx != null) {
                switch (msg.what) {
                    case 10087:
                        // A null user in a 10087 message is handled like the 10188 failure: the
                        // not-found tip is shown instead of the details page.
                        UserDetailVO userDetail = (UserDetailVO) msg.obj;
                        if (userDetail == null) {
                            // 没有找到联系人
                            ctx.mTipView.setVisibility(View.VISIBLE);
                            ctx.mTipView.setText(R.string.cannot_find_contact);
                        } else {
                            // 找到联系人，打开用户详情
                            UserDetailActivity.launch(ctx, userDetail.getBareJid(), false);
                        }
                        break;
                    case 10188:
                        // 查找联系人失败
                        ctx.mTipView.setVisibility(View.VISIBLE);
                        ctx.mTipView.setText(R.string.cannot_find_contact);
                        break;
                    case 8765:
                        // 更新界面UI
                        ctx.mBlurFriendAdapter.tidyContacts();
                        break;
                    // Both recommendation outcomes dismiss the progress dialog first and null the
                    // field, so a later message does not dismiss it a second time.
                    // dismissAllowingStateLoss avoids the exception a plain dismiss would throw if
                    // the result arrives after the activity has saved its state.
                    case 78922:
                        // 如果显示详单取消
                        if (ctx.mSearchingDialog != null) {
                            ctx.mSearchingDialog.dismissAllowingStateLoss();
                            ctx.mSearchingDialog = null;
                        }
                        // 有推荐的好友
                        List<UserDetailVO> friends = (List<UserDetailVO>) msg.obj;
                        ctx.mBlurFriendAdapter.setFriendList(friends);
                        break;
                    case 78933:
                        // 如果显示详单取消
                        if (ctx.mSearchingDialog != null) {
                            ctx.mSearchingDialog.dismissAllowingStateLoss();
                            ctx.mSearchingDialog = null;
                        }
                        // 没有推荐的好友
                        ctx.mTipView.setVisibility(View.VISIBLE);
                        ctx.mTipView.setText(R.string.cannot_find_contact);
                        ctx.mBlurFriendAdapter.setFriendList(null);
                        break;
                }
            }
            // Returning false tells the Handler the message was not fully consumed, so the
            // Handler's own handleMessage still runs after this callback.
            return false;
        }
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, RecommendFriendActivity.class));
    }

    private RefreshListView mNewFriendView;

    private BlurFriendAdapter mBlurFriendAdapter = null;
    private TextView mHeadContent;
    private TextView mTipView;

    private View mBackView;

    /**
     * Kept so the callback can dismiss the dialog; it is null once dismissed.
     */
    private ProgressDialog mSearchingDialog = null;

    /**
     * One callback is shared by the recommendation task and every AddFriend task. It is created in
     * initView before either task is submitted.
     */
    private Handler.Callback mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recommend_friend);
        initView();
    }

    private void registerView() {
        mNewFriendView = (RefreshListView) findViewById(R.id.friend_list);
        mHeadContent = (TextView) findViewById(R.id.head_content);
        mTipView = (TextView) findViewById(R.id.search_tip);

        mBackView = findViewById(R.id.head_back);
        mBackView.setOnClickListener(this);
    }

    private void initView() {
        registerView();
        
        mCallback = new MyCallback(this);
        
        // After a recreation the fragment manager may already hold the dialog under this tag, so
        // it is reused rather than a second one being shown. The lookup tag must match the tag
        // passed to show.
        mSearchingDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag("recommending");
        if (mSearchingDialog == null) {
            mSearchingDialog = ProgressDialog.newInstance(R.string.recommending);
            mSearchingDialog.show(getSupportFragmentManager(), "recommending");
        }
        // 查找好友
        UnicExecutorPool.getInstance().submit(new RecommendFriends(this, mCallback));

        mHeadContent.setText(R.string.title_recommend_friend);

        mBlurFriendAdapter = new BlurFriendAdapter(this);
        mNewFriendView.setAdapter(mBlurFriendAdapter);

        mNewFriendView.setOnItemClickListener(getOnItemClickListener());

        // 隐藏提示界面
        mTipView.setVisibility(View.GONE);
    }

    /**
     * Runs the add on the executor pool, and its outcome comes back through mCallback, the same
     * callback the recommendation uses.
     */
    @Override
    public void addFriend(String addParticipantId, boolean positive) {
        // 关注别人还是别人关注你
        UnicExecutorPool.getInstance().submit(new AddFriend(this, addParticipantId, positive, mCallback));
    }

    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.head_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Rows whose item is not a UserDetailVO are ignored. For a user, the jid is completed with the
     * configured service name before the details page opens, whereas the 10087 path passes
     * getBareJid unchanged.
     */
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Object obj = parent.getItemAtPosition(pos);
                if (obj instanceof UserDetailVO) {
                    UserDetailVO userDetail = (UserDetailVO) obj;
                    String bareJid = MyXMPPStringUtils.completeStandardJid(userDetail.getJid(), AppConfig.getServiceName());
                    UserDetailActivity.launch(RecommendFriendActivity.this, bareJid, true);
                }
            }
        };
    }
}
