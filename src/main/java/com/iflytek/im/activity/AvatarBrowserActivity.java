/*
 * Shows a single avatar image on its own screen. launch stores the avatar id in the intent.
 * initView reads it back, turns it into a file id with EduUtils.parseOriginalUri, then into a
 * loadable URI with NonTextUtils.requestFileUri, and hands that to ImageLoader. Tapping the image
 * closes the screen as the back key would.
 */
package com.iflytek.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.utils.EduUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AvatarBrowserActivity extends KickOutActivity implements
        View.OnClickListener {

    /**
     * The extra key written here is the one initView reads, so both must keep using AVATAR_ID.
     */
    public static void launch(Context context, String avatarId) {
        Intent intent = new Intent(context, AvatarBrowserActivity.class);
        intent.putExtra(AVATAR_ID, avatarId);
        context.startActivity(intent);
    }

    private static final String AVATAR_ID = "avatar_id";
    private ImageView mAvatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_avatar);
        initView();
    }

    private void initView() {
        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mAvatarView.setOnClickListener(this);

        // If the activity was started without launch, this extra is null and is passed on
        // unchanged to the two conversion steps.
        String avatarId = getIntent().getStringExtra(AVATAR_ID);
        String fileId = EduUtils.parseOriginalUri(avatarId);
        String filePath = NonTextUtils.requestFileUri(fileId);

        // ImageLoader loads the image asynchronously and sets it on the view once it is ready.
        ImageLoader.getInstance()
            .displayImage(filePath, mAvatarView);
    }

    @Override
    public void onClick(View v) {
        // Only the avatar view registers this listener, so a tap on the picture returns to the
        // previous screen.
        if (v.getId() == R.id.avatar) {
            onBackPressed();
        }
    }

}
