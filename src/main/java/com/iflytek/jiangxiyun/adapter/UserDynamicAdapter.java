/*
 * Binds a list of UserDynamicInfo feed posts to list rows: author, time, text, attached image
 * grid, liker names and comment list. Each row's buttons open the detail screen or the author's
 * page, show the share dialog, send a like, or refresh comments. Row state lives in the ArrayList
 * passed to the constructor, so likes and fetched comments are written into those same post
 * objects and appear again after notifyDataSetChanged. Requests go through the application's
 * AsyncHttpClient. A failed like removes the name it added, and a comment fetch replaces the
 * post's comments only when the server reports status 1.
 */
package com.iflytek.jiangxiyun.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.callback.SupportAtCommentCallback;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.jiangxiyun.models.DynamicCommentModel;
import com.iflytek.jiangxiyun.models.UserDynamicInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.utilities.InputDialogShare;
import com.iflytek.jiangxiyun.utilities.superEdit.SpanTextView;
import com.iflytek.jiangxiyun.views.DynamicDetailActivity;
import com.iflytek.jiangxiyun.views.NoScrollGridView;
import com.iflytek.jiangxiyun.views.persionpage.PersonalPageActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDynamicAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserDynamicInfo> userDynamicInfoArrayList;
    /**
     * Display mode. When it is "person" or "me", a tap on the avatar does nothing; any other
     * value, including null from the two-argument constructor, opens the author's personal page.
     */
    private String type;
    /**
     * Static, so each new adapter overwrites it with the input method service from its own
     * context.
     */
    private static InputMethodManager imm;
    private EduApplication app;
    private AsyncHttpClient client;
    /**
     * One share dialog per adapter, reused by every row; the transmit button loads the tapped post
     * into it before showing it.
     */
    private InputDialogShare dialog;
    /**
     * Optional; while it is null, tapping a comment still posts the event but no reply target is
     * reported.
     */
    private SupportAtCommentCallback callback;
    /**
     * The signed-in user, read once when the adapter is built. Its uname is what a like adds and a
     * failed like removes, and its uid is sent as mid.
     */
    private UserInfo userInfo;

    public UserDynamicAdapter(Context context, ArrayList<UserDynamicInfo> userDynamicInfoArrayList) {
        // Delegates with a null type, so avatar taps always open the personal page.
        this(context, userDynamicInfoArrayList, null);
    }

    public void setCallback(SupportAtCommentCallback callback) {
        this.callback = callback;
    }

    public UserDynamicAdapter(Context context, ArrayList<UserDynamicInfo> userDynamicInfoArrayList, String type) {
        this.context = context;
        this.userDynamicInfoArrayList = userDynamicInfoArrayList;
        this.type = type;
        app = (EduApplication) context.getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        client = app.getClient();
        dialog = new InputDialogShare(context, R.style.InputStyle);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts the shared list directly, so the list must be non-null and changes to it show
        // after notifyDataSetChanged.
        return userDynamicInfoArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Viewholder viewholder = null;
        if (view == null) {
            viewholder = new Viewholder();
            view = LayoutInflater.from(context).inflate(R.layout.dynamic_item, null);
            viewholder.item = (RelativeLayout) view.findViewById(R.id.dynamic_item);
            viewholder.name = (TextView) view.findViewById(R.id.dynamic_item_name);
            viewholder.publishtime = (TextView) view.findViewById(R.id.dynamic_item_time);
            viewholder.count = (SpanTextView) view.findViewById(R.id.dynamic_text_count);
            viewholder.heardimage = (ImageView) view.findViewById(R.id.dynamic_item_heard_image);
            viewholder.noScrollGridView = (NoScrollGridView) view.findViewById(R.id.dynamic_image_gridview);
            viewholder.btnAllcount = (Button) view.findViewById(R.id.dynamic_btn_allcount);
            viewholder.btnComment = (Button) view.findViewById(R.id.dynamic_btn_comment);
            viewholder.btnLike = (Button) view.findViewById(R.id.dynamic_btn_like);
            viewholder.btnTransmit = (Button) view.findViewById(R.id.dynamic_btn_transmit);
            viewholder.tvLikeList = (TextView) view.findViewById(R.id.dynamic_item_like_list);
            viewholder.listViewComment = (ListView) view.findViewById(R.id.dynamic_item_comment_list);
            view.setTag(viewholder);
        } else {
            viewholder = (Viewholder) view.getTag();
        }
        // This local userInfo is the post at this position, not the signed-in user held in the
        // field of the same name; the like listener reaches the field through
        // UserDynamicAdapter.this.
        final UserDynamicInfo userInfo = userDynamicInfoArrayList.get(position);
        viewholder.heardimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In person or me mode the tap is consumed with no action.
                if ("person".equals(type) || "me".equals(type)) {

                } else {
                    skip2PersionalPage(userInfo);
                }
            }
        });


        viewholder.btnComment.setText("评论（" + userDynamicInfoArrayList.get(position).getComment_all_count() + "）");
        // The like listener below appends to this same list reference, so its size() call also
        // requires a non-null list.
        final ArrayList<String> list = userDynamicInfoArrayList.get(position).getDiggList();
        if (list.size() > 0) {
            String likeList = "";
            for (int m = 0; m < list.size(); m++) {
                likeList += list.get(m) + ",";
            }
            // Drops the trailing comma and appends a gray total. For example, names A and B give
            // "A,B" followed by 共2人 in #999999, rendered through Html.fromHtml.
            likeList = likeList.substring(0, likeList.length() - 1);
            likeList += "<font color=#999999>共" + list.size() + "人</font>";
            viewholder.tvLikeList.setVisibility(View.VISIBLE);
            viewholder.tvLikeList.setText(Html.fromHtml(likeList));
        } else {
            viewholder.tvLikeList.setVisibility(View.GONE);
        }
        // The grid appears only when has_attach is the string "1" and the attach list is
        // non-empty; each bind builds a new attachment adapter.
        if ("1".equals(userDynamicInfoArrayList.get(position).getHas_attach()) && userDynamicInfoArrayList.get(position).getAttach() != null && userDynamicInfoArrayList.get(position).getAttach().size() > 0) {
            viewholder.noScrollGridView.setVisibility(View.VISIBLE);
            UserDynamicAttachAdapter userDynamicAttachAdapter = new UserDynamicAttachAdapter(context, userDynamicInfoArrayList.get(position).getAttach());
            viewholder.noScrollGridView.setAdapter(userDynamicAttachAdapter);
        } else {
            viewholder.noScrollGridView.setVisibility(View.GONE);
        }
        viewholder.count.setHtmlText(userDynamicInfoArrayList.get(position).getFeed_content());
        viewholder.name.setText(userDynamicInfoArrayList.get(position).getUname());
        viewholder.publishtime.setText(userDynamicInfoArrayList.get(position).getPublish_time());
        ImageLoader.getInstance().displayImage(userDynamicInfoArrayList.get(position).getAvatar_middle(), viewholder.heardimage, app.getOptionsForCircleAvatar());
        // Text longer than two lines shows the full-text button, which opens the same detail
        // screen as a tap on the row.
        if (viewholder.count.getLineCount() > 2) {
            Log.d("userDynamicInfoArrayList.get(position).getFeed_content().length()", "" + userDynamicInfoArrayList.get(position).getFeed_content().length());
            viewholder.btnAllcount.setVisibility(View.VISIBLE);
            viewholder.btnAllcount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                    // The post is passed through a static setter on DynamicDetailActivity rather
                    // than intent extras, so it must be set before startActivity.
                    DynamicDetailActivity.setUserDynamicInfo(userDynamicInfoArrayList.get(position));
                    context.startActivity(intent);
                }
            });
        } else {
            viewholder.btnAllcount.setVisibility(View.GONE);
        }
        viewholder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DynamicDetailActivity.class);
                DynamicDetailActivity.setUserDynamicInfo(userDynamicInfoArrayList.get(position));
                context.startActivity(intent);

            }
        });


        viewholder.btnTransmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.setMsg(userDynamicInfoArrayList.get(position));
                dialog.show();
                // Shows the dialog first, then focuses its edit field with a delayed synthetic
                // tap.
                setKeyboardFocus(dialog.editText);
            }
        });
        // A final copy of the holder, so the like listener can update this row's like text in
        // place.
        final Viewholder holder = viewholder;
        viewholder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 当前用户（局部变量userInfo是这条动态）
                if (!list.contains(UserDynamicAdapter.this.userInfo.getUname())) {

                    // The name is added before the request so the row updates at once; HttpLike's
                    // failure handler removes it again. A user already in the list sends no
                    // request.
                    list.add(UserDynamicAdapter.this.userInfo.getUname());
                    HttpLike(userDynamicInfoArrayList.get(position).getFeed_id());
                    String likeList = "";
                    for (int m = 0; m < list.size(); m++) {
                        likeList += list.get(m) + ",";
                    }
                    likeList = likeList.substring(0, likeList.length() - 1);
                    likeList += "<font color=#999999>共" + list.size() + "人</font>";
                    holder.tvLikeList.setVisibility(View.VISIBLE);
                    holder.tvLikeList.setText(Html.fromHtml(likeList));
                }
            }
        });

        // The comment list is shown only when non-empty, but an adapter is set either way, even
        // when the list is null.
        if (userDynamicInfoArrayList.get(position).getCommentModelList() != null && userDynamicInfoArrayList.get(position).getCommentModelList().size() > 0) {
            viewholder.listViewComment.setVisibility(View.VISIBLE);
        } else {
            viewholder.listViewComment.setVisibility(View.GONE);
        }
        viewholder.listViewComment.setAdapter(new DynamicCommentAdapter(context, userDynamicInfoArrayList.get(position).getCommentModelList()));
        viewholder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts this post with event code 3335, then refetches its comments.
                // notifyDataSetChanged here redraws before the reply arrives, and a successful
                // fetch redraws again.
                EventBus.getDefault().post(new DynamicEvents(3335, userDynamicInfoArrayList.get(position)));
                HttpGetComment(userDynamicInfoArrayList.get(position));
                notifyDataSetChanged();
            }
        });
        viewholder.listViewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes this post's comment list, the same list given to this ListView's
                // adapter for this position.
                DynamicCommentModel dynamicCommentModel = userDynamicInfoArrayList.get(position).getCommentModelList().get(pos);
                // 回复也要让动态页知道是哪条动态（否则回复发到上次点评论的动态）
                EventBus.getDefault().post(new DynamicEvents(3335, userDynamicInfoArrayList.get(position)));
                if (callback != null) {
                    // Hands the commenter's uid and uname to the callback so a reply can target
                    // that user.
                    callback.onCommentByUser(dynamicCommentModel.getUid(), dynamicCommentModel.getUname());
                }
            }
        });
        return view;
    }

    private void skip2PersionalPage(UserDynamicInfo userInfo) {
        // Passes the post author's uid, uName and avatar_middle as extras.
        Intent intent = new Intent(context, PersonalPageActivity.class);
        intent.putExtra("uid", userInfo.getUid());
        intent.putExtra("uName", userInfo.getUname());
        intent.putExtra("avatar_middle", userInfo.getAvatar_middle());
        context.startActivity(intent);
    }

    private void setKeyboardFocus(final EditText primaryTextField) {
        // The Handler runs on the calling thread's looper. The 100 ms delay lets the freshly shown
        // dialog lay out before a DOWN then UP touch at (0,0) reaches the field, focusing it as a
        // real tap would.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);
    }

    /**
     * Caches one row's child views; stored as the row's tag so recycled rows skip findViewById.
     */
    class Viewholder {
        ImageView heardimage;
        TextView name;
        TextView publishtime;
        SpanTextView count;
        NoScrollGridView noScrollGridView;
        Button btnAllcount;
        Button btnLike;
        Button btnTransmit;
        Button btnComment;
        TextView tvLikeList;
        RelativeLayout item;
        ListView listViewComment;
    }

    //点赞
    private void HttpLike(final String feed_id) {
        // Sends feed_id and the signed-in uid as mid. Success only logs the body after stripping
        // leading byte order marks.
        RequestParams requestParams = new RequestParams();
        requestParams.put("feed_id", feed_id);
        requestParams.put("mid", userInfo.getUid());
        client.get("http://www.edu-portal.example/EduSNS/addDigg", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                while (result.startsWith("\uFEFF")) {//如果遇到\uFEFF这个奇怪的东西，直接干掉
                    result = result.substring(1);
                }
                Log.e("DYNAMIC_LIKE", result);

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Undoes the early add by removing the user's name from every post with this
                // feed_id, then redraws.
                for (UserDynamicInfo info : userDynamicInfoArrayList) {
                    if (feed_id.equals(info.getFeed_id())) {
                        info.getDiggList().remove(userInfo.getUname());
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    public void HttpGetComment(final UserDynamicInfo userDynamicInfo) {
        // Asks for page 1 with up to 400 comments for this post. Failure leaves the current
        // comments untouched.
        RequestParams requestParams = new RequestParams();
        requestParams.put("rowId", userDynamicInfo.getFeed_id());
        requestParams.put("page", 1);
        requestParams.put("limit", 400);
        client.get("http://www.edu-portal.example/EduSNS/getCommentList?app=public&table=feed", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                while (result.startsWith("\uFEFF")) {//如果遇到\uFEFF这个奇怪的东西，直接干掉
                    result = result.substring(1);
                }
                Log.e("SHARE_DYNAMIC", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    if (status == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Only on status 1 is the post's comment list, which must be non-null,
                        // cleared and refilled. A missing data array leaves it empty.
                        userDynamicInfo.getCommentModelList().clear();
                        for (int m = 0; jsonArray != null && m < jsonArray.length(); m++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(m);
                            DynamicCommentModel dynamicCommentModel = new DynamicCommentModel();
                            dynamicCommentModel.setUid(jsonObject1.getString("uid"));
                            dynamicCommentModel.setContent(jsonObject1.getString("content"));
                            dynamicCommentModel.setCtime(jsonObject1.getLong("ctime"));
                            dynamicCommentModel.setComment_id(jsonObject1.getString("comment_id"));
                            // Each entry needs uid, content, a long ctime, comment_id and a
                            // user_info object with uname and avatar_middle. A missing one throws
                            // JSONException, which keeps the comments parsed so far and skips the
                            // redraw.
                            dynamicCommentModel.setUname(jsonObject1.getJSONObject("user_info").getString("uname"));
                            dynamicCommentModel.setAvatar_middle(jsonObject1.getJSONObject("user_info").getString("avatar_middle"));
                            userDynamicInfo.getCommentModelList().add(dynamicCommentModel);
                        }
                        // commentShow ends up true exactly when at least one comment was parsed.
                        if (userDynamicInfo.getCommentModelList().size() == 0) {
                            userDynamicInfo.setCommentShow(false);
                        } else {
                            userDynamicInfo.setCommentShow(true);
                        }

                        UserDynamicAdapter.this.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

}
