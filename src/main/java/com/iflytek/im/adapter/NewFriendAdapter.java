/*
 * Lists rows from the new-friend cursor, one request per row, and starts with no cursor until one
 * is swapped in. newView inflates a row and keeps its child views in a ViewHolder tag. bindView
 * reads the jid, name, remark, department, photo and relationship columns each time a row is
 * shown, fills the views, and sets the button's label, enabled state and click action from the
 * relationship. A click on an enabled button submits an AddFriend task to the shared pool.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.AddFriend;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 新的朋友列表（newfriend 表）。按钮随 relationship 变化：1 已添加，2 接受（对方申请加我），
 * 3 添加，4 等待验证；点“接受”“添加”交给 AddFriend。
 */
public class NewFriendAdapter extends CursorAdapter {

    public NewFriendAdapter(Context context) {
        // Flag 0 registers no content observer, so the owner must swap in new cursors itself.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the root layout params in the item XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_newfriend, null);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = (ImageView) view.findViewById(R.id.newfriend_avatar);
        holder.nameView = (TextView) view.findViewById(R.id.newfriend_name);
        holder.checkView = (CheckBox) view.findViewById(R.id.newfriend_check);
        holder.contentView = (TextView) view.findViewById(R.id.newfriend_str);
        holder.msgView = (TextView) view.findViewById(R.id.newfriend_msg);
        holder.acceptBtn = (Button) view.findViewById(R.id.newfriend_btn);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Rows are recycled, so each view set below is set again on every binding.
        ViewHolder holder = (ViewHolder) view.getTag();
        final String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // Falls back to the jid when the name is null or empty.
        holder.nameView.setText(TextUtils.isEmpty(name) ? jid : name);
        /** 申请时的附言（如“我是某某”） **/
        holder.contentView.setText(cursor.getString(cursor.getColumnIndex("remark")));
        /** 单位 **/
        String department = cursor.getString(cursor.getColumnIndex("department_name"));
        holder.msgView.setText(department);
        // Hidden when there is no department, so the empty line takes no space.
        holder.msgView.setVisibility(TextUtils.isEmpty(department) ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().displayImage(
                NonTextUtils.requestFileUri(cursor.getString(cursor.getColumnIndex("photo"))), holder.avatarView);

        // Read on each binding, and a new listener is set every time, so a recycled row never
        // keeps an earlier row's jid or code.
        final int relationship = cursor.getInt(cursor.getColumnIndex("relationship"));
        holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes 1 and 4 do nothing on click, and their buttons are also disabled below.
                if (relationship == 2 || relationship == 3) {
                    // 2 接受对方的申请，3 向对方发出申请
                    UnicExecutorPool.getInstance().submit(new AddFriend(context, jid, relationship == 3));
                }
            }
        });
        // Any code other than 2, 3 or 4, including 1, shows the already-added label and is
        // disabled.
        switch (relationship) {
            case 2:
                holder.acceptBtn.setText(R.string.accept);
                holder.acceptBtn.setEnabled(true);
                break;
            case 3:
                holder.acceptBtn.setText(R.string.add);
                holder.acceptBtn.setEnabled(true);
                break;
            case 4:
                holder.acceptBtn.setText(R.string.wait_ack);
                holder.acceptBtn.setEnabled(false);
                break;
            default:
                holder.acceptBtn.setText(R.string.already_add);
                holder.acceptBtn.setEnabled(false);
                break;
        }
    }

    /**
     * Holds the child views of one row and is stored in the row's tag by newView.
     */
    public static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        CheckBox checkView;
        TextView contentView;
        TextView msgView;
        Button acceptBtn;
    }
}
