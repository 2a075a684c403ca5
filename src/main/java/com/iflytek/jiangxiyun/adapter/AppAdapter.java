/*
 * List adapter over AppInfoModel entries that shows each app's name with an icon. It uses a
 * bundled drawable for three exactly matched app names and loads the icon URL through ImageLoader
 * for the rest. The constructor also prepares a download folder tree on external storage, creating
 * each level in turn and placing a .nomedia file in the last one.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.models.AppInfoModel;
import com.iflytek.utilities.MarqueeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 *
 * Class Name: AppAdapter Function: 应用展示的适配器
 *
 */

public class AppAdapter extends BaseAdapter {
    // 当前上下文
    private Context context;

    // 布局容纳器
    private LayoutInflater layoutInflater;

    // 存放应用程序信息的集合
    private List<AppInfoModel> appinfolist;

    // App
    private EduApplication app;

    /**
     * 构造函数
     *
     * @param context:当前上下文
     * @param appinfolist存放应用程序信息的集合
     */
    public AppAdapter(final Context context, List<AppInfoModel> appinfolist) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.appinfolist = appinfolist;
        // The cast assumes the application object is an EduApplication, which supplies the
        // thumbnail options for remote icons.
        app = (EduApplication) context.getApplicationContext();

        // mkdir creates only one level, so the parents come first: iflytek, then EduCloud, then
        // DownloadApks. If a parent cannot be made, the later calls just return false. The
        // exists/isDirectory test reduces to "does not exist", since a directory always exists.
        File file = new File(Environment.getExternalStorageDirectory(), "/iflytek");
        if (!file.exists() && !file.isDirectory())
            file.mkdir();
        file = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud");
        if (!file.exists() && !file.isDirectory())
            file.mkdir();
        file = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/DownloadApks");
        if (!file.exists() && !file.isDirectory())
            file.mkdir();
        // An empty .nomedia file tells the Android media scanner to skip this folder, so its files
        // stay out of media indexing; any failure to create it is swallowed.
        file = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/DownloadApks/.nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {

            }
        }
    }

    /**
     *
     * <br>
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return this.appinfolist.size();
    }

    /**
     *
     * <br>
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public AppInfoModel getItem(int position) {
        return this.appinfolist.get(position);
    }

    /**
     *
     * <br>
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     *
     * <br>
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.settings_app_item, null);
            // 应用程序的icon
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // 应用程序的名称
            holder.text = (MarqueeTextView) convertView.findViewById(R.id.text);
            // 应用程序下载的进度条
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            // The holder is stored on the view, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Three app names map to drawables bundled in the app and are decoded again at each bind;
        // every other entry loads getIconURL via ImageLoader. Each branch sets the icon because
        // the row may have been recycled from a different app.
        if ("在线答疑".equals(appinfolist.get(position).getAppName())) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_zxdy));
            holder.text.setText(appinfolist.get(position).getAppName());
        } else if ("在线网盘".equals(appinfolist.get(position).getAppName())) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_zxwp));
            holder.text.setText(appinfolist.get(position).getAppName());
        }else if("教研管理".equals(appinfolist.get(position).getAppName())) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_jygl));
            holder.text.setText(appinfolist.get(position).getAppName());
        }else {
            ImageLoader.getInstance().displayImage(appinfolist.get(position).getIconURL(), holder.icon, app.getOptionsForThumb());
            // 应用名称设置数据
            holder.text.setText(appinfolist.get(position).getAppName());
        }
        return convertView;
    }

    /**
     * Function: 视图缓存
     */
    class ViewHolder {
        // 应用程序的icon
        ImageView icon;
        // 应用程序的名称
        MarqueeTextView text;
        // 应用程序下载的进度条
        ProgressBar progress;
    }
}
