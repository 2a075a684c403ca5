/*
 * Loads the comment list for one fixed feed entry and shows it in a pull-to-refresh scroll view.
 * onCreate needs the shared client before init, because init hands it to the adapter. init must
 * also run before the loading dialog is shown, because init creates netDialog. HttpGetComment
 * fills the shared list from the response and then posts a DynamicEvents success or failure type
 * instead of touching the views. onEventMainThread receives that event on the main thread, closes
 * the dialog, ends the refresh and redraws the list. Pulling down repeats the request without the
 * dialog.
 */
package com.iflytek.jiangxiyun.views;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.DynamicCommentDetailAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.ListViewForScrollView;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.jiangxiyun.models.DynamicCommentModel;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Backing list owned by this activity and passed to the adapter, so it is changed in place and
     * followed by notifyDataSetChanged.
     */
    private List<DynamicCommentModel> list;
    private EduApplication app;
    private AsyncHttpClient client;
    private DynamicCommentDetailAdapter adapter;

    private static InputMethodManager imm;
    private LinearLayout layoutComment;
    private PullToRefreshScrollView scrollView;
    private ListViewForScrollView listViewForScrollView;
    private DialogUtil netDialog;
    ArrayList<String> likeList;
    private String toUid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (EduApplication) getApplicationContext();
        client = app.getClient();
        EventBus.getDefault().register(this);
        init();
        // Cancelling this dialog cancels every pending request on the shared client.
        netDialog.showLoadingDialog(this,"正在加载，请稍候", new OnCancelRequest() {
            @Override
            public void cancelRequest() {
                client.cancelAllRequests(true);
            }
        });
        HttpGetComment();
    }

    @Override
    protected void onDestroy() {
        // Unregistered on destroy so EventBus holds no reference to the finished activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init(){
        setContentView(R.layout.comment_detail_layout);
        netDialog=new DialogUtil();
        listViewForScrollView=(ListViewForScrollView) findViewById(R.id.dynamic_detail_comment_list);
        scrollView=(PullToRefreshScrollView)findViewById(R.id.dynamic_detail_layout);
        list =new ArrayList<DynamicCommentModel>();
        adapter=new DynamicCommentDetailAdapter(this,list,client);
        listViewForScrollView.setAdapter(adapter);
        findViewById(R.id.dynamic_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

               HttpGetComment();
            }
        });
    }


    private void HttpGetComment() {
       RequestParams params =new RequestParams();
        // Requests page 1 with up to 400 comments for a fixed rowId, so the comments arrive in one
        // page.
        params.put("rowId", 415052);
        params.put("page", 1);
        params.put("limit",400);

        client.get("http://sns.example/EduSNS/getCommentList?app=public&table=feed", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                // strip leading byte order marks
                while(str.startsWith("\uFEFF")){
                    str = str.substring(1);
                }  
                Log.e("SHARE_DYNAMIC", str+"");
                try
                {
                    JSONObject object=new JSONObject(str);

                    // optInt gives 0 when "status" is missing or is not a number, and that lands
                    // in the failure branch.
                    if(object.optInt("status")==1){
                        JSONArray jsonarry=object.optJSONArray("data");

                        // Cleared before refilling, so a refresh replaces the rows rather than
                        // appending to them.
                        list.clear();

                        // The null check lets a missing or non-array "data" end in an empty list
                        // that still counts as success.
                        for(int i=0;jsonarry!=null && i<jsonarry.length();i++){

                            // Every key read here, including the nested user_info fields, is
                            // required. One missing key throws JSONException mid-loop; the catch
                            // then posts the failure event, whose handler clears the partly filled
                            // list.
                            JSONObject jsonObject=jsonarry.getJSONObject(i);

                            DynamicCommentModel commentmodel=new DynamicCommentModel();

                            commentmodel.setUid(jsonObject.getString("uid"));

                            commentmodel.setContent(jsonObject.getString("content"));
                            commentmodel.setCtime(jsonObject.getLong("ctime"));
                            commentmodel.setToUid(jsonObject.getString("to_uid"));

                            commentmodel.setComment_id(jsonObject.getString("comment_id"));
                            commentmodel.setUname(jsonObject.getJSONObject("user_info").getString("uname"));
                            commentmodel.setAvatar_middle(jsonObject.getJSONObject("user_info").getString("avatar_middle"));

                            list.add(commentmodel);
                        }

                            // 3332 and 3588 are the success and failure types handled in
                            // onEventMainThread below.
                            EventBus.getDefault().post(new DynamicEvents(3332));

                    }else
                    {
                        EventBus.getDefault().post(new DynamicEvents(3588));

                    }


                }catch (JSONException e){
                    e.printStackTrace();
                    EventBus.getDefault().post(new DynamicEvents(3588));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                EventBus.getDefault().post(new DynamicEvents(3588));
            }



        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    /**
     * Both branches close the loading dialog and end the refresh animation, whether the request
     * came from onCreate or from a pull.
     */
    public void onEventMainThread(DynamicEvents events){
        switch(events.getType()){

            case 3332:// 获取评论成功

                netDialog.cancleLoadingDialog();
                scrollView.onRefreshComplete();
                adapter.notifyDataSetChanged();

            break;
            case 3588:// 获取评论失败

                netDialog.cancleLoadingDialog();
                scrollView.onRefreshComplete();
                // On failure the list is emptied, so the screen shows no comments rather than the
                // earlier ones.
                list.clear();
                adapter.notifyDataSetChanged();
                new ToastUtil().showErrorToast(CommentDetailActivity.this, "获取评论列表失败!");
                break;
        }
    }
}
