/*
 * Grid adapter for picking local photos. Position 0 is always a camera tile, and every other
 * position shows the thumbnail of its LocalFileModel with a hook and mask that reflect its select
 * flag. The context must implement AlbumView, because taps are reported back through
 * itemSelectedChanged and callCamera. Selection flags are never changed here, so a changed flag
 * only shows once the grid rebinds the row.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.views.AlbumView;
import com.iflytek.utilities.scansdcard.LocalFileModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    class ViewHolder {
        ImageView image;
        ImageView select;
        ImageView mask;
        RelativeLayout layout;
    }

    class ViewHolderCam {
        ImageView image;
        ImageView select;
        RelativeLayout layout;
        ImageView mask;
    }

    /**
     * There are two row types, the camera tile and normal photo rows, and VIEW_TYPE is the count
     * reported to the grid.
     */
    final int VIEW_TYPE = 2;
    final int TYPE_NORMAL = 0;
    final int TYPE_CAMERA = 1;

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference; index 0 occupies the camera slot, so its element is never shown as a
     * photo.
     */
    private ArrayList<LocalFileModel> list = null;

    private EduApplication app;

    public AlbumAdapter(ArrayList<LocalFileModel> list, Context context) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // Both casts tie the adapter to its host: the application must be an EduApplication, and
        // the context must implement AlbumView, which is notified once with index -1 and a null
        // view before any tap.
        app = (EduApplication) context.getApplicationContext();
        ((AlbumView) context).itemSelectedChanged(-1, null);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CAMERA : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // Because two types are reported, the grid only hands back a convertView of the same type,
        // which keeps the tag casts below matched to their holder classes.
        return VIEW_TYPE;
    }

    /**
     *
     * Function: 重写了adapter的getView的方法<br/>
     * <br/>
     */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        ViewHolderCam holdercam = null;
        if (convertView == null) {
            switch (type) {
                case TYPE_NORMAL:
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.album_grid_item, null);
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.select = (ImageView) convertView.findViewById(R.id.select);
                    holder.mask = (ImageView) convertView.findViewById(R.id.mask);
                    convertView.setTag(holder);
                    break;
                case TYPE_CAMERA:
                    holdercam = new ViewHolderCam();
                    convertView = mInflater.inflate(R.layout.album_grid_item, null);
                    holdercam.image = (ImageView) convertView.findViewById(R.id.image);
                    holdercam.select = (ImageView) convertView.findViewById(R.id.select);
                    holdercam.mask = (ImageView) convertView.findViewById(R.id.mask);
                    // The camera tile reuses the photo layout, hiding the hook and setting the
                    // camera drawable once at inflate time; recycled camera views keep this setup.
                    holdercam.select.setVisibility(View.GONE);
                    holdercam.image.setBackgroundResource(R.drawable.send_image_cam);
                    convertView.setTag(holdercam);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_NORMAL:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case TYPE_CAMERA:
                    holdercam = (ViewHolderCam) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case TYPE_NORMAL:
                // Starts empty, so if decoding fails the error is only logged and displayImage is
                // still called with "".
                String imageName = "";
                try {
                    imageName = URLDecoder.decode(Uri.fromFile(new File((list.get(position).getFilePath()))).toString(), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 显示加载图片的地址，holder在界面上控制的,应用程序上下文
                ImageLoader.getInstance().displayImage(imageName, holder.image, app.getLocalOptionsForThumb());

                // Both branches set the hook and the mask on every bind, since a recycled view may
                // carry the other state.
                if (list.get(position).isSelect()) {
                    holder.select.setBackgroundResource(R.drawable.send_hook_selected);
                    holder.mask.setVisibility(View.VISIBLE);
                } else {
                    holder.select.setBackgroundResource(R.drawable.send_hook_normal);
                    holder.mask.setVisibility(View.GONE);
                }
                // The position is stored in the image's tag at each bind, so the shared listener
                // reports the row currently shown rather than the one the view was inflated for.
                holder.image.setTag(position);
                holder.image.setOnClickListener(imageClickListener);
                break;
            case TYPE_CAMERA:
                holdercam.image.setOnClickListener(cameraClickListener);
                break;
        }
        return convertView;
    }

    /**
     * One listener instance serves every photo row; it reads the Integer tag set in getView and
     * forwards the position and the clicked view to the host.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            ((AlbumView) context).itemSelectedChanged(position, v);
        }
    };

    /**
     * Forwards taps on the camera tile to the host's callCamera.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((AlbumView) context).callCamera();
        }
    };
}
