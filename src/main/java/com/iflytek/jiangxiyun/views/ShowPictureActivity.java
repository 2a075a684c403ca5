/*
 * Shows pictures full screen in a swipeable pager without contacting the server. onCreate reads
 * the "path" extra and puts it in picturePathList only when it starts with "http". It then hands
 * that list to ImagePagerAdapter, which builds one ImageDetailFragment per URL. When a page is
 * selected, the description stored for that index in filesInfoList is shown as a toast.
 */
package com.iflytek.jiangxiyun.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;
import com.iflytek.utilities.HackyViewPager;
import com.iflytek.utilities.ImageDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 手机端w查看相片，没有和后台交互
 *
 */
public class ShowPictureActivity extends FragmentActivity {

    private HackyViewPager mPager;
    /**
     * Per-page description maps, indexed like the pager pages; onPageSelected reads the entry at
     * the selected position.
     */
    private ArrayList<HashMap<String, String>> filesInfoList = new ArrayList<HashMap<String, String>>();
    private String picturesPath;
    /**
     * URLs behind the pager, passed by reference to the adapter; after onCreate it holds zero or
     * one entry.
     */
    private List<String> picturePathList = new ArrayList<String>();
    private String curPictureDes = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_image_detail_pager);

        Bundle bundle = this.getIntent().getExtras();
        picturesPath = bundle.getString("path");
        // finish() only asks for the activity to close; the rest of onCreate still runs, with an
        // empty list.
        if (picturesPath == null) {
            this.finish();
        } else {
            // A path without the "http" prefix, such as a local file path, is not added, so the
            // pager gets zero pages.
            if (picturesPath.startsWith("http")) {
                picturePathList.add(picturesPath);
            }
        }

        mPager = (HackyViewPager) findViewById(R.id.res_pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), picturePathList);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                HashMap<String, String> map = filesInfoList.get(arg0);
                Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
                // Each entry overwrites curPictureDes, so the value kept is the last one in
                // HashMap iteration order. An empty map leaves the previous page's description in
                // place.
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String val = entry.getValue();
                    String key = entry.getKey();
                    curPictureDes = val;
                }
                // An empty description shows no toast.
                if (!"".equals(curPictureDes)) {
                    Toast.makeText(ShowPictureActivity.this, curPictureDes, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPager.setCurrentItem(0);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<String> picturePathList;

        public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
            super(fm);
            this.picturePathList = fileList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages instead of throwing.
            return picturePathList == null ? 0 : picturePathList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter can destroy and later recreate off-screen pages, so each
            // call builds a fresh fragment from the URL at that position.
            String url = picturePathList.get(position);
            return ImageDetailFragment.newInstance(url);
        }

    }
}
