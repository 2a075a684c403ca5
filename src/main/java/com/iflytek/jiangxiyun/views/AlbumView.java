package com.iflytek.jiangxiyun.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.AlbumAdapter;
import com.iflytek.jiangxiyun.adapter.DirAdapter;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.scansdcard.LocalFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册：选择照片（发动态时多选，改头像时单选），也可拍照。
 * from=0：选好后带着照片路径(urls)和草稿(msg)回到发动态界面；from=2：选中一张后进入头像裁剪界面
 */
public class AlbumView extends BaseActivity implements View.OnClickListener {

    public static final int FROM_DYNAMIC = 0;
    public static final int FROM_AVATAR = 2;
    private static final int PHOTO_REQUEST_CAMERA = 1;

    private int from;
    private int maxnum;
    private String msg;

    private TextView title, done;
    private GridView gridView;
    private ListView dirListView;

    /** 每个文件夹（url为路径，第一项"全部图片"的url为null）及其中的照片 */
    private List<NetDiskFile> dirs = new ArrayList<NetDiskFile>();
    private List<List<String>> dirPhotos = new ArrayList<List<String>>();
    /** 当前显示的照片，第0项是拍照格子 */
    private ArrayList<LocalFileModel> photos = new ArrayList<LocalFileModel>();
    /** 已选中的照片路径（切换文件夹时保留） */
    private ArrayList<String> selected = new ArrayList<String>();
    private AlbumAdapter albumAdapter;
    private String tempFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_view);
        if (savedInstanceState != null && savedInstanceState.getString("tempFilePath") != null) {
            tempFilePath = savedInstanceState.getString("tempFilePath");
        }
        from = getIntent().getIntExtra("from", FROM_DYNAMIC);
        maxnum = getIntent().getIntExtra("maxnum", 9);
        msg = getIntent().getStringExtra("msg");

        title = (TextView) findViewById(R.id.album_title);
        done = (TextView) findViewById(R.id.album_done);
        gridView = (GridView) findViewById(R.id.album_grid);
        dirListView = (ListView) findViewById(R.id.album_dir_list);
        findViewById(R.id.album_back).setOnClickListener(this);
        title.setOnClickListener(this);
        done.setOnClickListener(this);
        if (from == FROM_AVATAR) {
            done.setVisibility(View.GONE);
        }

        scanPhotos();
        dirListView.setAdapter(new DirAdapter(this, dirs));
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDir(position);
                dirListView.setVisibility(View.GONE);
            }
        });
        showDir(0);
    }

    /**
     * 扫描存储卡上的图片，按所在文件夹分组
     */
    private void scanPhotos() {
        List<String> all = new ArrayList<String>();
        NetDiskFile allDir = new NetDiskFile();
        allDir.name = "全部图片";
        allDir.isDir = true;
        dirs.add(allDir);
        dirPhotos.add(all);
        scan(Environment.getExternalStorageDirectory(), all, 0);
    }

    private void scan(File dir, List<String> all, int depth) {
        File[] files = dir.listFiles();
        if (files == null || depth > 5) {
            return;
        }
        List<String> here = new ArrayList<String>();
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                scan(f, all, depth + 1);
            } else if (isImage(f.getName()) && f.length() > 0) {
                here.add(f.getAbsolutePath());
            }
        }
        if (!here.isEmpty()) {
            NetDiskFile d = new NetDiskFile();
            d.name = dir.getName();
            d.url = dir.getAbsolutePath();
            d.isDir = true;
            dirs.add(d);
            dirPhotos.add(here);
            all.addAll(here);
        }
    }

    private static boolean isImage(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".bmp") || n.endsWith(".gif");
    }

    private void showDir(int index) {
        title.setText(dirs.get(index).name);
        photos.clear();
        photos.add(new LocalFileModel()); // 拍照
        for (String path : dirPhotos.get(index)) {
            LocalFileModel model = new LocalFileModel();
            model.setFilePath(path);
            model.setSelect(selected.contains(path));
            photos.add(model);
        }
        albumAdapter = new AlbumAdapter(photos, this);
        gridView.setAdapter(albumAdapter);
    }

    /**
     * 照片的选中状态改变（由AlbumAdapter调用；position为-1表示列表刚建立）
     */
    public void itemSelectedChanged(int position, View view) {
        if (position > 0) {
            LocalFileModel model = photos.get(position);
            if (from == FROM_AVATAR) {
                startAvatar(model.getFilePath());
                return;
            }
            if (model.isSelect()) {
                model.setSelect(false);
                selected.remove(model.getFilePath());
            } else if (selected.size() >= maxnum) {
                new ToastUtil().showNoticeToast(this, "最多只能选择" + maxnum + "张图片");
            } else {
                model.setSelect(true);
                selected.add(model.getFilePath());
            }
            albumAdapter.notifyDataSetChanged();
        }
        done.setText("完成(" + selected.size() + "/" + maxnum + ")");
    }

    /**
     * 拍照
     */
    public void callCamera() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/iflytek/EduCloud/PICS/");
        dir.mkdirs();
        tempFilePath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFilePath)));
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempFilePath", tempFilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK
                && new File(tempFilePath).length() > 0) {
            if (from == FROM_AVATAR) {
                startAvatar(tempFilePath);
            } else if (selected.size() < maxnum) {
                selected.add(tempFilePath);
                finishSelect();
            }
        }
    }

    private void startAvatar(String path) {
        Intent intent = new Intent();
        intent.setClassName(this, "com.iflytek.jiangxiyun.views.AvatarView");
        intent.putExtra("url", path);
        intent.putExtra("from", from);
        startActivity(intent);
        finish();
    }

    /**
     * 带着选中的照片回到发动态界面（原来的发动态界面一起关闭，草稿由msg带回）
     */
    private void finishSelect() {
        Intent intent = new Intent(this, AddDynamicActivity.class);
        intent.putExtra(AddDynamicActivity.FROM_TYPE, AddDynamicActivity.FROM_ALBUM);
        intent.putStringArrayListExtra(AddDynamicActivity.URLS, selected);
        intent.putExtra("msg", msg);
        for (Activity activity : ((EduApplication) getApplicationContext()).activityList) {
            if (activity instanceof AddDynamicActivity) {
                activity.finish();
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_back:
                finish();
                break;
            case R.id.album_title:
                dirListView.setVisibility(dirListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.album_done:
                finishSelect();
                break;
            default:
                break;
        }
    }
}
