/*
 * Lists saved login accounts by their login name. Each row has a delete control that reports its
 * row position to a listener owned by the login screen. The adapter does not remove anything
 * itself: the listener decides what to do with the position and must refresh the list afterwards.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.views.LoginActivity;

import java.util.List;

/**
 * 登录页已保存账号的下拉列表，每行可删除
 */
public class LoginUserListAdapter extends BaseAdapter {

    private Context context;
    private List<UserInfo> userList;
    /**
     * Set after construction through setDeleteListener. Until then, taps on delete do nothing.
     */
    private LoginActivity.deleteListener deleteListener;

    public LoginUserListAdapter(Context context, List<UserInfo> userList) {
        this.context = context;
        this.userList = userList;
    }

    public void setDeleteListener(LoginActivity.deleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.login_user_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.login_user_item_name)).setText(userList.get(position).getLogin());
        // A new click listener is attached on every bind, capturing this call's final position. A
        // recycled row therefore reports the row it currently shows, not the one it was first
        // built for.
        convertView.findViewById(R.id.login_user_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a tap before setDeleteListener a no-op instead of an
                // exception.
                if (deleteListener != null) {
                    deleteListener.delete(position);
                }
            }
        });
        return convertView;
    }
}
