/*
 * Renders voice chat rows and plays them one at a time through MediaManager. renderView sizes each
 * bubble from the duration in the message's extra field and wires a tap to playRecord. playRecord
 * either plays the local file named in the description or downloads it first; MyTransferListener
 * starts playback when the download for the still-selected message succeeds. mCurrentPlayMsgId and
 * mCurrentAniView hold the single playing message and its icon, shared by every row. stopVoice
 * clears both and restores the static icon, and it must run before another row takes the shared
 * send or receive animation.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.staff.NonTextController;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.customView.MediaManager;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.jivesoftware.smack.UnicLog;

public class Voice extends ChatUI {
    private static final String TAG = Voice.class.getSimpleName();
    /**
     * One animation per direction is shared by all rows, so only one row can show it at a time;
     * preparePlay moves it to the tapped row after stopVoice resets the previous one.
     */
    private final AnimationDrawable mReceiverAnim;
    private final AnimationDrawable mSendAnim;
    /**
     * Icon of the row now playing, or null; its tag holds the Boolean isSend that stopVoice uses
     * to pick the resting icon.
     */
    private ImageView mCurrentAniView;
    /**
     * Id of the message being played or downloaded for playback, null when idle; the download
     * callbacks and row binding compare against it.
     */
    private String mCurrentPlayMsgId;
    private int mScreenWidth;
    /**
     * Lets transfer and completion callbacks post their stop-and-reset work to the main thread.
     */
    private Handler mMainHandler = null;
    private NonTextController.OnTransferListener mOnTransferListener = null;

    public Voice(Context context) {
        super(context);
        mReceiverAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_receive);
        mSendAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_send);
        // Usable bubble width is the screen width minus the avatar size and 20 more pixels;
        // getVoiceLength scales every bubble from this value.
        mScreenWidth = (int) (ViewUtils.getScreenWidth(context) -
                mContext.getResources().getDimension(R.dimen.item_avatar_size) - 20);
        mOnTransferListener = new MyTransferListener(this);

        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.item_voice;
    }

    @Override
    public void onDestroy() {
        // Stops playback and resets the playing row before stopping both shared animations.
        stopVoice();

        if(mSendAnim != null) {
            mSendAnim.stop();
        }

        if(mReceiverAnim != null) {
            mReceiverAnim.stop();
        }
    }

    @Override
    public Object holdView(View view) {
        ViewHolder holder = new ViewHolder();
        holder.otherView = (ImageView) view.findViewById(R.id.chat_txt_other_avatar);
        holder.myselfView = (ImageView) view.findViewById(R.id.chat_txt_me_avatar);
        holder.threadContainer = (LinearLayout) view.findViewById(R.id.chat_txt_container);
        holder.timeView = (TextView) view.findViewById(R.id.chat_txt_time);
        holder.sendSecond = (TextView) view.findViewById(R.id.chat_send_seconds);
        holder.recvSecond = (TextView) view.findViewById(R.id.chat_recv_seconds);
        holder.otherNameView = (TextView) view.findViewById(R.id.chat_name_content);
        holder.threadView = (ImageView) view.findViewById(R.id.chat_txt_content);
        holder.statusView = (ImageView) view.findViewById(R.id.chat_txt_error);
        holder.unReadView = (ImageView) view.findViewById(R.id.chat_unread);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void renderView(int position, Object tag, final MessageBean bean, Map<String, GroupMemberVO> participantMap) {
        final ViewHolder holder = (ViewHolder) tag;
        // Hidden first; updateBaseRecv shows it again for received messages that have no local
        // file yet.
        holder.unReadView.setVisibility(View.GONE);
        // Every row, sent or received, plays on tap.
        holder.threadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecord(bean, holder.threadView);
            }
        });
        final int opCode = bean.getStatus();
        if (MessageConstant.isMessageRecv(opCode)) {
            this.updateBaseRecv(holder, bean, participantMap);
        } else {
            this.updateBaseSend(holder, bean, participantMap);
        }
    }

    /**
     * Also works when idle: the null check skips the icon reset, and mCurrentPlayMsgId is cleared
     * either way.
     */
    void stopVoice() {
        MediaManager.stop();

        if (mCurrentAniView != null) {
            Drawable drawable = mCurrentAniView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            // The tag is set in preparePlay; a view without one keeps whatever drawable it has.
            Boolean isSend = (Boolean) mCurrentAniView.getTag();
            if (isSend != null) {
                mCurrentAniView.setImageResource(isSend ? R.drawable.record_me_3 : R.drawable.record_other_3);
            }
            mCurrentAniView = null;
        }
        mCurrentPlayMsgId = null;
    }

    /**
     * Returns false and changes nothing when msgId is already current, so a second tap on a
     * playing row does not restart it; otherwise it stops the old playback, marks this message
     * current and starts the direction's animation on the view.
     */
    private boolean preparePlay(String msgId, ImageView view, boolean isSend) {
        if (mCurrentPlayMsgId == null || !mCurrentPlayMsgId.equals(msgId)) {
            stopVoice();
            mCurrentPlayMsgId = msgId;

            AnimationDrawable anim = isSend ? mSendAnim : mReceiverAnim;
            view.setImageDrawable(anim);
            anim.start();

            mCurrentAniView = view;
            mCurrentAniView.setTag(isSend);
            return true;
        }
        return false;
    }

    private void playRecord(MessageBean bean, ImageView view) {
        // A status of 2 or more is treated as sent, which picks the send animation and the resting
        // icon.
        final boolean isSend = bean.getStatus() >= 2;
        final String msgId = bean.getMsgId();
        String localPath = bean.getDescription();
        // 同一条语音正在播放时不做处理
        if (!this.preparePlay(msgId, view, isSend)) {
            return;
        }

        // An empty description means there is no local copy: the file is expected under the voice
        // directory, named by the message content, and is downloaded before it plays.
        if (TextUtils.isEmpty(localPath)) {
            String voiceDir = String.valueOf(UserConfig.getVoiceDir());
            localPath = voiceDir + bean.getContent();
            // Content that resolves outside the voice directory, for example through ../ segments,
            // is refused; the toast and stopVoice undo what preparePlay started.
            if (!isInsideDir(voiceDir, localPath)) {
                BaseToast.showToastNotRepeat(mContext, R.string.file_not_exist, 2000);
                stopVoice();
                return;
            }
            // Recording the path before the download hides the unread dot on the next bind;
            // onFailed clears it again so that a later tap retries the download.
            bean.setDescription(localPath);
            MessageBean temp = MessageBean.newInstance(bean);
            // The listener keeps the original bean so onFailed can reset its description, while
            // the download is given a new instance built from it.
            IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance()).downloadNonText(temp, new MyTransferListener(this, bean));
        } else {
            File playFile = new File(localPath);
            // A recorded path whose file is gone is reported, and the playback state is reset
            // instead of handing a missing file to the player.
            if (!playFile.exists()) {
                BaseToast.showToastNotRepeat(mContext, R.string.file_not_exist, 2000);
                stopVoice();
                return;
            }

            MediaManager.playSound(localPath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion resets the icon and clears the current id, so the next tap on
                    // this row plays it again.
                    stopVoice();
                }
            });
        }
    }

    /**
     * Compares canonical paths, with a trailing separator added to the directory, so /voice2/a
     * does not count as inside /voice; any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A missing or non-numeric duration shows and returns 0; for example "7" shows 7'' and returns
     * 7.
     */
    private long updateAndGetSecond(TextView view, String second){
        long sec = 0;
        try {
            sec = Long.parseLong(second);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        view.setText(sec + "''");
        return sec;
    }

    @Override
    void updateBaseRecv(AbsHolder holder2, MessageBean bean, Map<String, GroupMemberVO> participantMap) {
        super.updateBaseRecv(holder2, bean, participantMap);

        if(holder2 instanceof ViewHolder){
            ViewHolder holder = (ViewHolder) holder2;
            holder.sendSecond.setVisibility(View.GONE);
            holder.recvSecond.setVisibility(View.VISIBLE);

            // 消息长度
            long sec = updateAndGetSecond(holder.recvSecond, bean.getExtra());

            // The bubble width follows the parsed duration; see getVoiceLength for the scale.
            holder.threadContainer.getLayoutParams().width = getVoiceLength(sec);
            holder.threadContainer.setBackgroundResource(R.drawable.chat_other);
            holder.threadContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // 如果当前ListView中的视图是正在播放的视图,则不用重置icon,交由stopVoice处理
            if (!bean.getMsgId().equals(mCurrentPlayMsgId)) {
                holder.threadView.setImageResource(R.drawable.record_other_3);
            }

            // 发送状态
            holder.statusView.setVisibility(View.GONE);
            // The unread dot marks received voices with no local path yet; playRecord sets that
            // path when it starts the download.
            holder.unReadView.setVisibility(TextUtils.isEmpty(bean.getDescription()) ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    void updateBaseSend(AbsHolder holder2, MessageBean bean, Map<String, GroupMemberVO> participantMap) {
        super.updateBaseSend(holder2, bean, participantMap);
        if(holder2 instanceof ViewHolder){
            ViewHolder holder = (ViewHolder) holder2;
            holder.sendSecond.setVisibility(View.VISIBLE);
            holder.recvSecond.setVisibility(View.GONE);

            // 消息长度
            long sec = updateAndGetSecond(holder.sendSecond, bean.getExtra());
            holder.threadContainer.getLayoutParams().width = getVoiceLength(sec);
            holder.threadContainer.setBackgroundResource(R.drawable.chat_me);

            // 如果当前ListView中的视图是正在播放的视图,则不用重置icon,交由stopVoice处理
            if (!bean.getMsgId().equals(mCurrentPlayMsgId)) {
                holder.threadView.setImageResource(R.drawable.record_me_3);
            }
            holder.threadContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    /**
     * Uses two linear ranges. Up to 10 seconds, each second adds 3.8% of the usable width to a 15%
     * base; beyond that, each second adds 0.5% to a 50% base. With a width of 1000, 0 s gives 150,
     * 5 s gives 340, 10 s gives 530, 11 s gives 555 and 60 s gives 800, and no upper bound is
     * applied.
     */
    private int getVoiceLength(long sec){
        return (sec <= 10) ? (int) (mScreenWidth * sec * 0.038 + mScreenWidth * 0.15) : (int) (mScreenWidth * sec * 0.005 + mScreenWidth * 0.5);
    }

    private static class ViewHolder extends AbsHolder{
        ImageView threadView;
        LinearLayout threadContainer;
        TextView sendSecond, recvSecond;

        ImageView unReadView;
    }

    /**
     * Holds the Voice weakly so that a pending download does not keep it alive; the callbacks do
     * nothing once it has been collected.
     */
    private static final class MyTransferListener implements NonTextController.OnTransferListener {
        private WeakReference<Voice> mWeakRef = null;
        /**
         * The bean whose description playRecord set, or null for the listener built in the
         * constructor.
         */
        private MessageBean mBean = null;

        private MyTransferListener(Voice voice) {
            mWeakRef = new WeakReference<>(voice);
        }

        private MyTransferListener(Voice voice, MessageBean bean) {
            this(voice);
            mBean = bean;
        }

        @Override
        public void onFailed(TransferItem item) {
            UnicLog.w(TAG, "语音下载失败,无法播放");
            final Voice voice = mWeakRef.get();
            final String msgId = item.MsgId;
            if (voice != null) {
                // State is reset on the main thread, and stopVoice runs only if the failed message
                // is still the selected one, so a newer tap is not interrupted.
                voice.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mBean != null) {
                            mBean.setDescription("");
                        }
                        if (msgId != null && msgId.equals(voice.mCurrentPlayMsgId)) {
                            voice.stopVoice();
                        }
                    }
                });
            }
        }

        @Override
        public void onSuccess(TransferItem item) {
            UnicLog.i(TAG, "Voice Down Success, Prepare to play.");
            final Voice voice = mWeakRef.get();
            if (voice != null) {
                // 根据当前选中的视图路径进行播放
                if (item.MsgId != null && item.MsgId.equals(voice.mCurrentPlayMsgId)) {
                    // If the user tapped another row during the download, the ids no longer match
                    // and the file is not played.
                    MediaManager.playSound(item.LocalPath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Completion is posted to the main thread before stopVoice touches the
                            // views.
                            voice.mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    voice.stopVoice();
                                }
                            });
                        }
                    });
                }
            }
        }
    }
}
