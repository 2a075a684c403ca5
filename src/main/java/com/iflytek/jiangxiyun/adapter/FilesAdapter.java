/*
 * Shows a network-disk listing in which folders and files share one row layout. A folder row shows
 * a folder icon and its date and time. A file row shows a type icon chosen from its extension and
 * appends a readable size. When edit mode is on, each row also shows a check mark that reflects
 * whether its position is in the selected-position list. The caller toggles edit mode and the
 * selection, then asks for a refresh through notifyDataSetChanged or its overload, which also
 * swaps the data list.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.file.FileSizeUtil;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网盘文件列表适配器: 文件夹与文件, 编辑模式下显示选中状态
 */
public class FilesAdapter extends BaseAdapter {
    private Context context;
    private List<NetDiskFile> resList;
    private boolean isShareNetPan;
    /**
     * Controls whether the selection mark is shown. It starts off, so rows first appear without
     * check marks.
     */
    private boolean isEditor = false;
    /**
     * Holds list positions, not file objects. If the data list is swapped or reordered, the caller
     * must reset these positions to match.
     */
    private List<Integer> listSelectedPos = new ArrayList<Integer>();
    private LayoutInflater layoutInflater;

    public FilesAdapter(Context context, List<NetDiskFile> resList, boolean isShareNetPan) {
        this.context = context;
        this.resList = resList;
        this.isShareNetPan = isShareNetPan;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public boolean isEditor() {
        return isEditor;
    }

    /**
     * Only stores the flag. Rows change on the next refresh, so the caller should follow this with
     * notifyDataSetChanged.
     */
    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    /**
     * Replaces the list reference instead of copying it, so later changes the caller makes to that
     * list show up at the next refresh.
     */
    public void setListSelectedPos(List<Integer> listSelectedPos) {
        this.listSelectedPos = listSelectedPos;
    }

    /**
     * 换成新的列表并刷新
     */
    public void notifyDataSetChanged(List<NetDiskFile> resList) {
        // Swapping the reference and then refreshing makes the next getCount and getView read the
        // new list. A null list shows as empty.
        this.resList = resList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resList == null ? 0 : resList.size();
    }

    @Override
    public NetDiskFile getItem(int position) {
        return resList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Rows are inflated once and then reused through the holder in the tag. Every field
            // below is reset on each bind, including the selection mark's visibility.
            convertView = layoutInflater.inflate(R.layout.net_disk_file_item_view, null);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_file_icon);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_file_name);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txt_file_info);
            holder.imgSelect = (ImageView) convertView.findViewById(R.id.img_file_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NetDiskFile fileInfo = resList.get(position);
        holder.txtName.setText(fileInfo.name);
        // Folders get a fixed icon and no size. Files get an icon chosen from their extension and
        // the size text.
        if (fileInfo.isDir) {
            holder.imgIcon.setImageResource(R.drawable.net_pan_dir_icon);
            holder.txtInfo.setText(fileInfo.date + " " + fileInfo.time);
        } else {
            SDCardOperateUtil.setResTypeIcon(fileInfo.extension, holder.imgIcon);
            // The size goes through FileSizeUtil.formetFileSize and is separated by two spaces,
            // giving "date time  size".
            holder.txtInfo.setText(fileInfo.date + " " + fileInfo.time + "  " + FileSizeUtil.formetFileSize(fileInfo.totalSize));
        }
        if (isEditor) {
            holder.imgSelect.setVisibility(View.VISIBLE);
            // The int position is boxed to an Integer, and contains compares by equals. So
            // position 3 matches a stored Integer 3, and a checked row shows the selected hook.
            holder.imgSelect.setImageResource(listSelectedPos.contains(position)
                    ? R.drawable.send_hook_selected : R.drawable.send_hook_normal);
        } else {
            // GONE instead of INVISIBLE, so the mark takes no space outside edit mode.
            holder.imgSelect.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imgIcon;
        TextView txtName;
        TextView txtInfo;
        ImageView imgSelect;
    }
}
