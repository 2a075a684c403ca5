/*
 * Builds and publishes a post made of text, @mentions and picture attachments. Pictures picked
 * from an album (passed in the launching intent) or taken with the camera are kept in
 * selectPhotoModels, which the grid adapter shares, and a pathless entry of type "from_camera"
 * stays last in that list. Publishing first uploads every real picture with attachPic; each
 * successful upload posts BaseEvents(3329) on EventBus, and onEventMainThread counts these and
 * calls seedFeed once all have arrived, so the post carries the returned attach ids. Without
 * pictures, seedFeed is called directly.
 */
package com.iflytek.jiangxiyun.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.AddDynamicImageAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.jiangxiyun.models.SelectPhotoModel;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.utilities.FilterEmojiUtil;
import com.iflytek.jiangxiyun.utilities.superEdit.ExpressionAdapter;
import com.iflytek.jiangxiyun.utilities.superEdit.ScrollLayout;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加动态界面
 */
public class AddDynamicActivity extends BaseActivity implements
        View.OnClickListener, Handler.Callback {
    /**
     * Shows the confirm dialog before sending and the loading dialog that stays up until a request
     * ends.
     */
    private DialogUtil dialog;
    private LinearLayout input, expression, cammera, at;
    private TextView back, send, imageCount;
    private ImageView imgInput;
    /**
     * Whether the soft keyboard is taken to be shown; it picks the arrow image and decides whether
     * the keyboard button hides or shows the keyboard.
     */
    private boolean immStatus;
    /**
     * SELECT_PHOTO, ON_RESULT and PHOTO_REQUEST_CAMERA all equal 1; ON_RESULT is a Handler message
     * code, not an activity request code, so the two uses do not collide.
     */
    public static final int SELECT_PHOTO = 1, RESULT_FROM_AT = 2, ON_RESULT = 1;
    private NoScrollGridView noScrollGridView;
    private AddDynamicImageAdapter addDynamicImageAdapter;
    /**
     * The same list instance is handed to the adapter in init, so changes here show in the grid
     * after notifyDataSetChanged. Its last entry is the pathless placeholder, which is why uploads
     * and counts use size() - 1.
     */
    private ArrayList<SelectPhotoModel> selectPhotoModels;
    public static final int PHOTO_REQUEST_CAMERA = 1;
    public static final String FROM_TYPE = "from_type";
    public static final String FROM_ALBUM = "from_album";
    public static final String FROM_CAMERA = "from_camera";
    public static final String URLS = "urls";
    private Handler handler;
    private EditText editAddDynamic;
    private UserInfo userInfo;
    private EduApplication app;
    private AsyncHttpClient client;
    private static InputMethodManager imm;
    private List<String> atList;
    private ScrollLayout expScrollLayout;
    /**
     * Kept as a float so that the division in initExp is not integer division; for example 50
     * names give 50 / 24 ≈ 2.08, which rounds up to 3 pages.
     */
    private final float APP_PAGE_SIZE = 24; // 一页显示的表情数

    /**
     * Set by callCamera just before the camera starts and read back in onActivityResult to find
     * the photo.
     */
    private String tempFilePath = ""; // 拍照图片保存地址

    // 表情名称数组
    private final static String[] nexps = { "shengli", "shenma", "shandian",
            "se", "ruo", "shuai", "shuijiao", "tiaosheng", "tiaowu", "tiaopi",
            "tiao", "taiyang", "quantou", "qiu", "no", "ok", "nanguo", "meng",
            "ma", "peifu", "pijiu", "qinqin", "qioudale", "qiang", "pizui",
            "pingpang", "touxiao", "tu", "zaijian", "zhadan", "yun",
            "yueliang", "youtaiji", "zhemo", "zhuakuang", "zuotaiji",
            "zuqiu", "zuohengheng", "zhutou", "zhuanquan", "yongbao",
            "weixiao", "wen", "weiqu", "wabi", "tuzi", "woshou", "xia", "xu",
            "yinxian", "xinsui", "xigua", "xianwen", "love", "liwu", "deyi",
            "diaoxie", "dao", "danu", "dangao", "e", "fadai", "feiwen",
            "fendou", "fanu", "fan", "fadou", "daku", "dajiao", "cahan",
            "caidao", "bizui", "bishi", "baiyan", "chajin", "cheer", "dabian",
            "dabing", "da", "ciya", "chong", "gangga", "geili", "kiss", "ku",
            "ketou", "kelian", "keai", "kuaikule", "kulou", "liuhan",
            "liulei", "lenghan", "lanqiu", "kun", "kafei", "jingya",
            "haixiu", "haqian", "haha", "guzhang", "gouyin", "hua",
            "huaixiao", "jidong", "jingkong", "huitou", "huishou", "hufen",
            "aoman" };

    /**
     * Number of uploads that reported success for the current publish; reset by attachPic and
     * raised by onEventMainThread.
     */
    private int count = 0;
    /**
     * One slot per picture, in list order; each upload callback writes its own index, so ids keep
     * the picture order whatever order the responses arrive in.
     */
    private List<Integer> attachId = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_dynamic);

        app = (EduApplication) getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        client = app.getClient();
        // Needed for onEventMainThread to receive upload events; paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The list and the handler must exist before init, because init passes both to the grid
        // adapter.
        selectPhotoModels = new ArrayList<SelectPhotoModel>();
        handler = new Handler(this);
        // init must run before myGetIntent, which uses the edit box and the adapter it creates.
        init();
        initExp();
        myGetIntent();
    }

    /**
     * Seeds the picture list from album paths when the intent says it came from the album,
     * restores text passed as "msg", then appends the trailing placeholder and refreshes the grid.
     */
    private void myGetIntent() {
        if (getIntent() != null
                && getIntent().getStringExtra(FROM_TYPE) != null
                && getIntent().getStringExtra(FROM_TYPE).equals(FROM_ALBUM)) {
            ArrayList<String> urls = new ArrayList<String>();
            urls = getIntent().getStringArrayListExtra(URLS);
            for (String url : urls) {
                SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
                selectPhotoModel.setPath(url);
                selectPhotoModel.setType(FROM_ALBUM);
                selectPhotoModels.add(selectPhotoModel);
            }
        }
        // When there is no "msg" extra, msg is null and msg.length() throws; the empty catch
        // swallows this so the screen still opens.
        try{
            String msg = getIntent().getStringExtra("msg");
            editAddDynamic.setText(msg);
            editAddDynamic.setSelection(msg.length());
        }catch (Exception e){
            
        }
        // Appended after any album pictures so the placeholder always ends the list.
        SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
        selectPhotoModel.setType("from_camera");
        selectPhotoModels.add(selectPhotoModel);
        addDynamicImageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化控件及监听器
     */
    private void init() {

        dialog = new DialogUtil();
        // 顶部返回键
        back = (TextView) findViewById(R.id.add_dynamic_back);
        back.setOnClickListener(this);

        // 顶部发送键
        send = (TextView) findViewById(R.id.add_dynamic_send);
        send.setOnClickListener(this);

        noScrollGridView = (NoScrollGridView) findViewById(R.id.add_dynamic_gridview);
        addDynamicImageAdapter = new AddDynamicImageAdapter(AddDynamicActivity.this, selectPhotoModels, handler);
        noScrollGridView.setAdapter(addDynamicImageAdapter);
        imageCount = (TextView) findViewById(R.id.add_dynamic_text_count);

        // 照相机键
        cammera = (LinearLayout) findViewById(R.id.add_dynamic_cammera);
        cammera.setOnClickListener(this);

        // @键
        at = (LinearLayout) findViewById(R.id.add_dynamic_at);
        at.setOnClickListener(this);

        // 表情键
        expression = (LinearLayout) findViewById(R.id.add_dynamic_expression);
        expression.setOnClickListener(this);

        // 键盘键
        input = (LinearLayout) findViewById(R.id.add_dynamic_input);
        input.setOnClickListener(this);

        // 编辑框
        editAddDynamic = (EditText) findViewById(R.id.add_dynamic_new_editext);
        editAddDynamic.setOnClickListener(this);
        imgInput = (ImageView) findViewById(R.id.img_dynamic_input);
        // performClick runs the edit-box branch of onClick, which hides the expression panel; the
        // next lines set the keyboard state and the down arrow to match.
        editAddDynamic.performClick();
        immStatus = true;
        Resources resources = getResources();
        imgInput.setImageDrawable(resources.getDrawable(R.drawable.down_bg));

        atList = new ArrayList<String>();

        // Strips emoji as they are typed; setText calls this watcher again with the filtered text.
        editAddDynamic.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count,
                                          int after) {
                String str = FilterEmojiUtil.filterEmoji(s.toString());
                if (FilterEmojiUtil.containsEmoji("" + s.toString())){ //判断是否包含有表情元素
                    Toast.makeText(AddDynamicActivity.this,"暂不支持输入该表情元素",Toast.LENGTH_SHORT).show();
                    editAddDynamic.setText("" + str);  //将去掉表情的过滤字符传回编辑框
                    // The caret is clamped to the shortened text; for example, typing at position
                    // 10 when filtering leaves 8 characters puts the caret at 8.
                    editAddDynamic.setSelection(Math.min(start, str.length()));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * GridView中item的监听器
     */
    private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {

        // Inserts the clicked expression cell's tag text at the caret and moves the caret to just
        // after it.
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            Editable et = editAddDynamic.getText();// 获取edittext内容

            int start = editAddDynamic.getSelectionStart(); // 获取光标所在位置

            et.insert(start, view.getTag().toString());
            editAddDynamic.setText(et);
            // If the computed position is out of range, setSelection throws and the caret falls
            // back to 140.
            try {
                editAddDynamic.setSelection(view.getTag().toString().length()
                        + start);
            } catch (Exception e) {
                editAddDynamic.setSelection(140);
            }
        }
    };

    /**
     * 表情布局的初始化
     */
    private void initExp() {
        // Creates one 6-column GridView page per APP_PAGE_SIZE names; each ExpressionAdapter gets
        // the full name list plus its page index, and all pages share itemclicklistener.
        expScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);

        List<String> exps = new ArrayList<String>();
        for (int i = 0; i < nexps.length; i++) {
            exps.add(nexps[i]);
        }

        int PageCount = (int) Math.ceil(exps.size() / APP_PAGE_SIZE);

        for (int i = 0; i < PageCount; i++) {
            GridView appPage = new GridView(this);
            appPage.setAdapter(new ExpressionAdapter(this, exps, i));
            appPage.setNumColumns(6);
            appPage.setOnItemClickListener(itemclicklistener);
            expScrollLayout.addView(appPage);
        }

        // Gives the scroll layout the image view it uses as its page indicator.
        expScrollLayout.setTagImage((ImageView) findViewById(R.id.page));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        Resources resources = getResources();
        switch (v.getId()) {
            // 返回键
            case R.id.add_dynamic_back:
                imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(), 0);
                finish();
                break;
            // "发送"键
            case R.id.add_dynamic_send:
                // Publishing only starts from the confirm button; cancel just closes the dialog.
                dialog.showChooseDialog(AddDynamicActivity.this, "确认发布？",
                        "取消", "确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialog.cancleChooseDialog(AddDynamicActivity.this);

                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(),0);
                                imgInput.setImageDrawable(resources.getDrawable(R.drawable.up_bg));
                                immStatus = false;
                                // Cancelling the loading dialog cancels every request on the
                                // shared client, pending uploads included.
                                dialog.showLoadingDialog(AddDynamicActivity.this,new OnCancelRequest() {
                                    @Override
                                    public void cancelRequest() {
                                        client.cancelAllRequests(true);
                                    }
                                });
                                // A size above 1 means there is at least one real picture besides
                                // the placeholder, so uploads must finish before the post is sent.
                                if (selectPhotoModels.size() > 1) {
                                    attachPic();
                                }else{
                                    seedFeed();
                                }
                                dialog.cancleChooseDialog(AddDynamicActivity.this);
                            }
                        });
                break;
            // 编辑框
            case R.id.add_dynamic_new_editext:
                findViewById(R.id.explinear).setVisibility(android.view.View.GONE);
                imgInput.setImageDrawable(resources.getDrawable(R.drawable.down_bg));
                immStatus = true;
                break;

            // 照相机按钮
            case R.id.add_dynamic_cammera:
                callCamera();
                break;

            // @
            case R.id.add_dynamic_at:
                Intent intent = new Intent(AddDynamicActivity.this, AtActivity.class);
                startActivityForResult(intent, RESULT_FROM_AT);
                break;
            // 表情图标
            case R.id.add_dynamic_expression:
                imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(),0);
                imgInput.setImageDrawable(resources.getDrawable(R.drawable.up_bg));
                immStatus = false;
                findViewById(R.id.explinear).setVisibility(android.view.View.VISIBLE);
                break;

            // 键盘图标
            case R.id.add_dynamic_input:
                findViewById(R.id.explinear).setVisibility(android.view.View.GONE);
                if (immStatus) {
                    imgInput.setImageDrawable(resources
                            .getDrawable(R.drawable.up_bg));
                    imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(),0);
                    immStatus = false;
                } else {
                    imgInput.setImageDrawable(resources
                            .getDrawable(R.drawable.down_bg));
                    imm.showSoftInput(editAddDynamic,
                            InputMethodManager.SHOW_FORCED);
                    immStatus = true;
                }

                break;
        }
    }

    // 拍照
    public void callCamera() {

        // The current time in milliseconds makes each capture file name distinct; EXTRA_OUTPUT
        // asks the camera app to write the photo to that file.
        tempFilePath = Environment.getExternalStorageDirectory()
                + "/iflytek/EduCloud/PICS/" + System.currentTimeMillis()
                + ".jpg";
        File tempFile = new File(tempFilePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile));
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * 返回结果及选择照片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 (a cancelled result) is ignored entirely, and super is not called
        // then.
        if (resultCode != 0) {
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA:
                    String url = "";
                    // File.length() is 0 for a missing or empty file; in that case the newest
                    // image in MediaStore, ordered by DATE_MODIFIED descending, is used instead.
                    if (new File(tempFilePath).length() != 0) {
                        url = tempFilePath;
                    } else {
                        String filePath = "";
                        Cursor cursor = getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        null,
                                        null,
                                        null,
                                        MediaStore.Images.Media.DATE_MODIFIED
                                                + " desc");
                        if (cursor != null && cursor.moveToNext()) {
                            filePath = cursor
                                    .getString(cursor
                                            .getColumnIndex(MediaStore.Images.Media.DATA));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if(new File(filePath).length() != 0){
                            url = filePath;
                        }else{
                            Log.e("TakePhoto", "获取拍照图片失败");
                        }
                    }
                        // Neither source gave a non-empty file, so the list is left unchanged.
                        if (url.length() == 0) {
                            break;
                        }
                        // The placeholder is removed, the photo added, and a new placeholder
                        // appended, so it stays last; camera photos are stored with the same type
                        // as album picks.
                        selectPhotoModels.remove(selectPhotoModels.size()-1);
                        SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
                        selectPhotoModel.setPath(url);
                        selectPhotoModel.setType(FROM_ALBUM);
                        selectPhotoModels.add(selectPhotoModel);
                       SelectPhotoModel selectPhotoModelA = new SelectPhotoModel();
                        selectPhotoModelA.setType(FROM_CAMERA);
                        selectPhotoModels.add(selectPhotoModelA);
                        addDynamicImageAdapter.notifyDataSetChanged();
                    break;
                // Reads the chosen name from the returned intent; data is used without a null
                // check.
                case RESULT_FROM_AT:
                    // 插值
                    String str = "@" + data.getStringExtra("name");
                    if (!atList.contains(str)) {
                        atList.add(str);
                    }
                    // The anchor markup makes Html.fromHtml insert "@name" as linked text; the
                    // text read back from the edit box holds only "@name".
                    str = "<a href=\"\">" + str + "</a>";
                    Editable et = editAddDynamic.getText();// 获取edittext内容

                    int start = editAddDynamic.getSelectionStart(); // 获取光标所在位置

                    et.insert(start, Html.fromHtml(str));
                    editAddDynamic.setText(et);
                    try {
                        // Moves the caret to the end of the text; if that throws, it falls back to
                        // 140.
                        editAddDynamic.setSelection(editAddDynamic.length());
                    } catch (Exception e) {
                        editAddDynamic.setSelection(140);
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ON_RESULT:
                Intent intentHead = new Intent(this, AlbumView.class);
                intentHead.putExtra("from", 0);
                intentHead.putExtra("maxnum", 9);
                intentHead.putExtra("msg", editAddDynamic.getText().toString());
                startActivity(intentHead);
                break;
        }
        return false;
    }

    /**
     * 发布动态
     */
    private void seedFeed() {
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        String body = editAddDynamic.getText().toString();
        // Each stored mention is wrapped in an anchor, and String.replace wraps every occurrence;
        // for example "hi @Li" becomes "hi <a href=\"\">@Li</a>".
        for (String at : atList) {
            body = body.replace(at, "<a href=\"\">" + at + "</a>");
        }
        params.put("body", body);
        // Ids are joined with "|" in list order; for example [12, 15, 20] gives "12|15|20", and
        // only then is type "postimage" sent.
        if (attachId.size() > 0) {
            String attachs = String.valueOf(attachId.get(0));
            for (int i = 1; i < attachId.size(); i++) {
                attachs += "|" + String.valueOf(attachId.get(i));
            }
            params.put("attach_id", attachs);
            params.put("type", "postimage");
        } else {
            params.put("attach_id", "");
        }
        client.get("http://www.edu-portal.example/EduSNS/sendFeed", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                // Leading byte-order-mark characters are removed because JSONObject cannot parse
                // text that starts with them.
                while (result.startsWith("\uFEFF")) {
                    result = result.substring(1);
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Status 1 means success: other screens are notified with DynamicEvents(3334),
                    // the loading dialog closes and this screen finishes; any other status or bad
                    // JSON leaves the screen open with an error toast.
                    if (status == 1) {
                        EventBus.getDefault().post(new DynamicEvents(3334));
                        new ToastUtil().showHookToast(AddDynamicActivity.this, "发表成功");
                        dialog.cancleLoadingDialog();
                        finish();
                    } else {
                        new ToastUtil().showErrorToast(AddDynamicActivity.this, "发表失败");
                        dialog.cancleLoadingDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new ToastUtil().showErrorToast(AddDynamicActivity.this, "发表失败");
                    dialog.cancleLoadingDialog();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                new ToastUtil().showErrorToast(AddDynamicActivity.this, "发表失败");
                dialog.cancleLoadingDialog();
            }
        });

    }

    /**
     * 上传图片附件，全部完成后发布动态
     */
    private void attachPic() {
        attachId.clear();
        count = 0;
        for (int i = 0; i < selectPhotoModels.size() - 1; i++) {
            // Each callback needs its own copy of the loop index to know which attachId slot to
            // fill.
            final int index = i;
            // Reserves the slot before the request starts, so set(index, ...) in the callback is
            // always in range.
            attachId.add(null);
            RequestParams params = new RequestParams();
            String filePath = selectPhotoModels.get(i).getPath();
            try {
                File file = new File(filePath);
                // Throws FileNotFoundException when the path does not name a readable file; that
                // picture then gets no request and its slot stays null.
                params.put("Filedata", file);
                client.post("http://www.edu-portal.example/EduSNS/save?mid=" + userInfo.getUid(), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String result = new String(bytes);
                        while (result.startsWith("\uFEFF")) {
                            result = result.substring(1);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Stores the server id in this picture's slot, then signals completion
                            // on EventBus; only this success path posts the event.
                            attachId.set(index, jsonObject.getJSONObject("data").getInt("attach_id"));
                            EventBus.getDefault().post(new BaseEvents(3329));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new ToastUtil().showErrorToast(AddDynamicActivity.this, "发表失败");
                            dialog.cancleLoadingDialog();
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Log.e("TAG", String.valueOf(throwable));
                        new ToastUtil().showErrorToast(AddDynamicActivity.this, "发表失败");
                        dialog.cancleLoadingDialog();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                new ToastUtil().showErrorToast(AddDynamicActivity.this, "发表失败");
                dialog.cancleLoadingDialog();
            }

        }
    }


    /**
     * EventBus calls this on the main thread, so count is only changed there. When count reaches
     * the number of real pictures, seedFeed runs; for example, three pictures plus the placeholder
     * give size 4, and the third event makes count 3 >= 3.
     */
    public void onEventMainThread(BaseEvents event) {
        switch (event.getType()) {
            case 3329:
                count++;
                if (count >= selectPhotoModels.size() - 1) {
                    seedFeed();
                }
                break;
        }
    }
}
