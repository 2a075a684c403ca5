/*
 * One page of the image viewer. newInstance stores the URL in the fragment arguments, which the
 * framework keeps when it recreates the fragment. onCreateView reads the URL back and hands it to
 * the shared ImageLoader with the application's failure display options.
 */
package com.iflytek.utilities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 看图页面的一页: 按地址加载并显示一张图片
 */
public class ImageDetailFragment extends Fragment {

    private static final String ARG_URL = "url";

    /**
     * Pages must be created here: a fragment built without arguments makes getArguments() null in
     * onCreateView.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.idf_img_picture);
        ImageLoader.getInstance().displayImage(getArguments().getString(ARG_URL), image,
                EduApplication.getOptionsForFail());
        return view;
    }
}
