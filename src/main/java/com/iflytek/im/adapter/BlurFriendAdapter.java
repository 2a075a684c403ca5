/*
 * Shows a list of user records as rows with a name, a position and school line, an avatar, and one
 * action button. The button's label, enabled state and click action come from each record's
 * relationship value. setFriendList replaces the data and redraws. tidyContacts hands a copy of
 * the current list to a background TidyContacts task. That task rewrites each record's jid and
 * relationship from the local contact store, then posts the list back to the main thread through
 * setFriendList, and button taps call the owning activity's addFriend.
 */
package com.iflytek.im.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.FriendActivity;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.vo.UserDetailVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BlurFriendAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; null until setFriendList is called, and getCount then reports
     * 0.
     */
    private List<UserDetailVO> mFriends = null;
    /**
     * Serves as the inflation context and as the target of addFriend when a row button is tapped;
     * TidyContacts also passes it to ContactHelper.
     */
    private FriendActivity mContext = null;


    public BlurFriendAdapter(FriendActivity context) {
        mContext = context ;
    }


    /**
     * Calls notifyDataSetChanged, so it has to run on the main thread; TidyContacts posts to the
     * main looper for that reason.
     */
    public void setFriendList(List<UserDetailVO> mGroups){
        this.mFriends = mGroups ;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mFriends == null ? 0: mFriends.size() ;
    }


    @Override
    public Object getItem(int position) {
        return mFriends == null ? null: mFriends.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position ;
    }

    public void tidyContacts(){
        // The task is queued on UnicExecutorPool with only a weak reference to this adapter, so a
        // queued task does not keep the adapter reachable, and it works on its own copy of the
        // list.
        UnicExecutorPool.getInstance().submit(new TidyContacts(BlurFriendAdapter.this, this.mFriends)) ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position) ;
        if (obj != null){
            final UserDetailVO detail = (UserDetailVO)obj ;
            // Rows reuse NewFriendAdapter's holder and the item_newfriend layout; the check box is
            // looked up but never changed here.
            NewFriendAdapter.ViewHolder holder = null ;
            if (convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_newfriend, null) ;
                holder = new NewFriendAdapter.ViewHolder() ;
                holder.avatarView = (ImageView)convertView.findViewById(R.id.newfriend_avatar) ;
                holder.nameView = (TextView)convertView.findViewById(R.id.newfriend_name) ;
                holder.checkView = (CheckBox)convertView.findViewById(R.id.newfriend_check) ;
                holder.contentView = (TextView)convertView.findViewById(R.id.newfriend_str) ;
                holder.msgView = (TextView)convertView.findViewById(R.id.newfriend_msg) ;
                holder.acceptBtn = (Button)convertView.findViewById(R.id.newfriend_btn) ;
                convertView.setTag(holder) ;
            }else{
                holder = (NewFriendAdapter.ViewHolder)convertView.getTag() ;
            }
            /** 好友姓名 **/
            holder.nameView.setText(detail.getShowName()) ;
            // The shared layout has a message line that this list always hides.
            holder.msgView.setVisibility(View.GONE) ;
            /** 显示位置和学校信息 **/
            holder.contentView.setText(detail.getPosition() + " " + detail.getSchool());
            /** 显示好友头像 **/
            String avatarId = detail.getPhoto() ;
            ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(avatarId), holder.avatarView);
            /** 设置显示状态 **/
            final String jid = detail.getJid() ;
            final int relationship = detail.getRelationship() ;
            // The listener is reattached on every bind and captures this record's jid and
            // relationship, so a recycled row never acts on an earlier record; only relationship 2
            // and 3 call addFriend, with false and true as the second argument.
            holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (relationship) {
                        case 2:
                            mContext.addFriend(jid, false);
                            break;
                        case 3:
                            mContext.addFriend(jid, true);
                            break;
                    }
                }
            });
            // Values 0 and 1 show already_add, 4 shows wait_ack and 5 shows myself, all disabled;
            // 2 shows accept and 3 shows add, both enabled, which matches the two cases the click
            // handler acts on.
            switch (relationship) {
                case 0:
                case 1:
                    holder.acceptBtn.setText(R.string.already_add) ;
                    holder.acceptBtn.setEnabled(false) ;
                    break;
                case 2:
                    holder.acceptBtn.setText(R.string.accept);
                    holder.acceptBtn.setEnabled(true) ;
                    break;
                case 3:
                    holder.acceptBtn.setText(R.string.add);
                    holder.acceptBtn.setEnabled(true) ;
                    break;
                case 4:
                    holder.acceptBtn.setText(R.string.wait_ack);
                    holder.acceptBtn.setEnabled(false) ;
                    break;
                case 5:
                    holder.acceptBtn.setText(R.string.myself) ;
                    holder.acceptBtn.setEnabled(false) ;
                    break;
            }
        }
        return convertView ;
    }


    /**
     * Static, so it holds no implicit reference to the adapter and reaches it only through the
     * weak reference.
     */
    private static class TidyContacts implements Runnable,KeyGenerator{
        private static final String TAG = TidyContacts.class.getSimpleName() ;
        private WeakReference<BlurFriendAdapter> mContextRef = null ;
        private List<UserDetailVO> mUsers = null ;


        public TidyContacts(BlurFriendAdapter context, List<UserDetailVO> users){
            mContextRef = new WeakReference<BlurFriendAdapter>(context) ;
            // Shallow copy: the list is new but its UserDetailVO elements are the same objects, so
            // run updates the records the adapter is displaying.
            mUsers = new ArrayList<UserDetailVO>(users) ;
        }


        @Override
        public String genKey() {
            // Every instance returns the same key, the class's simple name.
            return TAG;
        }


        @Override
        public void run() {
            final BlurFriendAdapter context = mContextRef.get() ;
            // If the adapter has already been collected, the task does nothing.
            if (context != null){
                final List<UserDetailVO> fixUsers = new ArrayList<UserDetailVO>() ;
                ContactHelper contactHelper = new ContactHelper(context.mContext) ;
                for (UserDetailVO vo : mUsers){
                    // Records with a user name get their jid replaced by the local part before the
                    // contact lookup uses it.
                    if (vo.getUserName() != null){
                        vo.setJid(vo.getLocalPart()) ;
                    }
                    UserDetailVO contactVO = contactHelper.query(vo.getJid()) ;
                    // A stored contact supplies the relationship; with no match it becomes 3, e.g.
                    // a stranger then shows an enabled add button whose tap calls addFriend(jid,
                    // true).
                    if (contactVO != null){
                        vo.setRelationship(contactVO.getRelationship()) ;
                    }else{
                        vo.setRelationship(3);
                    }
                    fixUsers.add(vo) ;
                }
                // The helper is released once all lookups finish, before the result is posted.
                contactHelper.recycle() ;

                // setFriendList triggers notifyDataSetChanged, so the new list is handed over on
                // the main looper rather than from the pool thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.setFriendList(fixUsers);
                    }
                });
            }
        }
    }
}
