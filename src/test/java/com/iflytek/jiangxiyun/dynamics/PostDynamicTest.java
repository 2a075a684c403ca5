/*
 * Drives posting a dynamic end to end on a Robolectric phone host against a local EduCloudServer
 * with its FeedApi. setUp registers a student and a teacher, makes the student follow the teacher
 * and logs the student in, so every test starts on the home screen. The tests tap through
 * AddDynamicActivity, AlbumView and AtActivity by view id and wait on Phone for each screen or
 * condition. They then check what FeedApi received as well as what the feed list and toasts show.
 * tearDown closes the phone, stops the server and closes the user database.
 */
package com.iflytek.jiangxiyun.dynamics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.iflytek.jiangxiyun.AppLogin;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.views.AddDynamicActivity;
import com.iflytek.jiangxiyun.views.AlbumView;
import com.iflytek.jiangxiyun.views.AtActivity;
import com.iflytek.jiangxiyun.views.HomepageView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.server.FeedApi;

@RunWith(RobolectricTestRunner.class)
public class PostDynamicTest {

    private EduCloudServer server;
    private FeedApi feeds;
    private final Phone phone = new Phone();
    private HomepageView2 home;

    @Before
    public void setUp() throws Exception {
        server = EduCloudServer.start();
        feeds = FeedApi.of(server);
        // follow takes the follower first and the followed account second, so the student follows
        // the teacher; this single link is why the @ friends list later holds exactly one entry.
        feeds.follow(server.addUser("1234567", "pw", "学生", "张三").uid, server.addUser("7654321", "pw", "老师", "李四").uid);
        // logIn leaves the home screen on top and returns it; the later feed checks read its list.
        home = AppLogin.logIn(phone, "1234567", "pw");
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
        DBUserManager.getInstance().closeDB();
    }

    @Test
    public void aPostWithAnAlbumPhotoAndAMentionIsUploadedSentAndShownInTheFeed() throws Exception {
        // The photo goes under DCIM/Camera on external storage so the album screen finds it; its
        // grid should then hold two cells, the camera tile and this file.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/sky.png");
        photo.getParentFile().mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 bitmap is compressed to PNG; the exact bytes kept in png are compared later with
        // the attachment the server got, so the upload must send the file unaltered.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        FileOutputStream out = new FileOutputStream(photo);
        out.write(png.toByteArray());
        out.close();

        home.findViewById(R.id.fragment_add_dynamic).performClick();
        AddDynamicActivity add = phone.waitFor(AddDynamicActivity.class, 5000);
        ((EditText) add.findViewById(R.id.add_dynamic_new_editext)).setText("今天天气好");
        GridView images = (GridView) add.findViewById(R.id.add_dynamic_gridview);
        // The adapter builds cell 0 of the image grid directly, and its add-image view is tapped
        // to open the album.
        images.getAdapter().getView(0, null, images).findViewById(R.id.select_camera_item_addimage).performClick();

        AlbumView album = phone.waitFor(AlbumView.class, 5000);
        GridView grid = (GridView) album.findViewById(R.id.album_grid);
        assertEquals(2, grid.getAdapter().getCount()); // 拍照 + sky.png
        // Position 1 skips the camera tile at position 0 and selects the PNG written above.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
        album.findViewById(R.id.album_done).performClick();

        // After album_done the add screen is on top again; the text typed before leaving must
        // still be there.
        AddDynamicActivity withPhoto = phone.waitFor(AddDynamicActivity.class, 5000);
        assertEquals("今天天气好", ((EditText) withPhoto.findViewById(R.id.add_dynamic_new_editext)).getText().toString());
        withPhoto.findViewById(R.id.add_dynamic_at).performClick();
        final AtActivity at = phone.waitFor(AtActivity.class, 5000);
        final ListView friends = (ListView) at.findViewById(R.id.at_friends_list);
        // The friends list loads asynchronously, so the test waits until the one followed account
        // is listed.
        assertTrue(phone.runUntil(() -> friends.getAdapter().getCount() == 1, 5000));
        // A null view is enough here because the click is dispatched by position, and position 0
        // is the only friend.
        friends.performItemClick(null, 0, 0);
        phone.runUntil(() -> at.isDestroyed(), 2000); // the phone host hands AtActivity's result back to AddDynamicActivity
        assertEquals("今天天气好@李四", ((EditText) withPhoto.findViewById(R.id.add_dynamic_new_editext)).getText().toString());

        withPhoto.findViewById(R.id.add_dynamic_send).performClick();
        // Sending first asks for confirmation, and Screens.confirm taps the dialog's right-hand
        // button.
        Screens.confirm();
        assertTrue(phone.runUntil(() -> feeds.feeds.size() == 1, 5000));
        FeedApi.Feed sent = feeds.feeds.get(0);
        // What the server receives wraps the mention in an anchor with an empty href, while the
        // editor and the feed row show plain "@" text.
        assertEquals("今天天气好<a href=\"\">@李四</a>", sent.content);
        // attachIds are 1-based into attachData: id 1 reads index 0.
        assertArrayEquals(png.toByteArray(), feeds.attachData.get(sent.attachIds.get(0) - 1));

        // getRefreshableView gives the inner ListView, whose adapter also counts the pull header
        // and footer; Screens.rows subtracts those.
        final ListView list = ((PullToRefreshListView) home.findViewById(R.id.fragment_dynamic_listview)).getRefreshableView();
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 1, 5000));
        assertEquals("今天天气好@李四", Screens.rowText(list, 0, R.id.dynamic_text_count));
        // Adding getHeaderViewsCount skips the header views, so this builds the first real feed
        // row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(1, ((GridView) row.findViewById(R.id.dynamic_image_gridview)).getAdapter().getCount());
        // The success toast uses the custom toast layout, which Screens.toast reads through its
        // text view.
        assertEquals("发表成功", Screens.toast());
    }

    @Test
    public void aMentionKeepsTheLineBreaksTypedBeforeIt() {
        home.findViewById(R.id.fragment_add_dynamic).performClick();
        AddDynamicActivity add = phone.waitFor(AddDynamicActivity.class, 5000);
        EditText edit = (EditText) add.findViewById(R.id.add_dynamic_new_editext);
        edit.setText("第一行\n第二行");
        // Moving the cursor to the end makes the mention land after the second line, and the
        // newline must survive the insertion.
        edit.setSelection(edit.length());
        add.findViewById(R.id.add_dynamic_at).performClick();
        final AtActivity at = phone.waitFor(AtActivity.class, 5000);
        final ListView friends = (ListView) at.findViewById(R.id.at_friends_list);
        assertTrue(phone.runUntil(() -> friends.getAdapter().getCount() == 1, 5000));
        friends.performItemClick(null, 0, 0);
        phone.runUntil(() -> at.isDestroyed(), 2000);
        assertEquals("第一行\n第二行@李四", edit.getText().toString());
    }

    @Test
    public void anEmptyPostIsRefused() {
        home.findViewById(R.id.fragment_add_dynamic).performClick();
        AddDynamicActivity add = phone.waitFor(AddDynamicActivity.class, 5000);
        // The send button is tapped with nothing typed or attached, and the confirmation is still
        // accepted.
        add.findViewById(R.id.add_dynamic_send).performClick();
        Screens.confirm();
        assertTrue(phone.runUntil(() -> "发表失败".equals(Screens.toast()), 5000));
        // The refusal must happen before any request, so FeedApi records no feed.
        assertEquals(0, feeds.feeds.size());
    }
}
