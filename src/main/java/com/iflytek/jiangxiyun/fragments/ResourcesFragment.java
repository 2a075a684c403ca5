/*
 * Shows a paged list of resources from a server, a six-digit resource total, and a dialog for
 * filtering by phase, grade, subject and book. Every request goes through httpGet, which turns the
 * HTTP reply into a ResourceEvents carrying a result-type constant and a catalogType tag, posted
 * on EventBus. onEventMainThread switches on that constant to update the list, the page counter,
 * the count digits or the filter lists. The chosen filters live in the four current* fields.
 * initFilter restores them from SharedPreferences before any request is built, and onDestroy saves
 * them back. Pull-down reloads page 1, pull-up appends, and page always holds the next page to
 * request.
 */
package com.iflytek.jiangxiyun.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.androidsdk.ui.TextViewMarqueeNoFocus;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.FilterConditionAdapter;
import com.iflytek.jiangxiyun.adapter.ResourceAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.events.ResourceEvents;
import com.iflytek.jiangxiyun.models.ResFilterModel;
import com.iflytek.jiangxiyun.models.ResourceInfo;
import com.iflytek.jiangxiyun.utilities.ResourceJsonUtil;
import com.iflytek.jiangxiyun.utilities.SetListViewHeight;
import com.iflytek.jiangxiyun.views.ResourceDetailActivity;
import com.iflytek.jiangxiyun.views.ResourceSearchActivity;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Also the click listener for the search bar and the filter button, both registered in init.
 */
public class ResourcesFragment extends Fragment implements View.OnClickListener {

    private static String TAG = "ResourcesFragment";

    private static final String URL_GET_RESOURCE_COUNT = "http://www.resource-center.example/resorceCenter/getResourceCount";
    private static final String URL_GET_RESOURCE_LSIT = "http://www.resource-center.example/resorceCenter/keySearch";
    private static final String URL_GET_FILTER_NAV = "http://www.resource-center.example/resorceCenter/initNavs";
    private static final String URL_GET_GRADE_LIST = "http://www.resource-center.example/resorceCenter/getGradeTreeList";

    // 请求结果事件类型
    private static final int RESOURCECOUNTSUCCESS = 401;
    private static final int RESOURCECOUNTFAILURE = 402;
    private static final int RESOURCESUCCESS = 403;
    private static final int RESOURCEFAILURE = 404;
    /**
     * Pull-up loads use their own success/failure pair so the handler appends to the list instead
     * of replacing it.
     */
    private static final int RESOURCEUPREFRESHSUCCESS = 409;
    private static final int RESOURCEUPREFRESHFAILURE = 410;
    /**
     * Shared by the first navigation load and every reload triggered by a filter tap; the event's
     * catalogType tells the handler which lists to refresh.
     */
    private static final int NAVSUCCESS = 415;
    private static final int NAVFAILURE = 416;
    private static final int GRADESUCCESS = 430;
    private static final int GRADEFAILURE = 431;

    private EduApplication app;
    private View fragmentview;
    private PullToRefreshScrollView fr_scroll_view;
    private ListView fr_lv_resourceList;
    private TextView fs_tv_num1;
    private TextView fs_tv_num2;
    private TextView fs_tv_num3;
    private TextView fs_tv_num4;
    private TextView fs_tv_num5;
    private TextView fs_tv_num6;
    private ResourceAdapter mResourceAdapter;
    /**
     * ResourceAdapter is built on this exact list, so it is only changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private List<ResourceInfo> resList = new ArrayList<>();
    /**
     * Page size, sent as "limit" with every list request.
     */
    private int limit = 10;
    /**
     * Next page to request: starts at 1, advances only when a reply brings at least one item, and
     * is reset to 1 by pull-down and by the confirm button.
     */
    private int page = 1;
    private Context context;
    private AsyncHttpClient client;
    private DialogUtil netDialog;
    private TextView fr_tv_select;
    private Dialog filterDialog;
    private ListView rfv_lv_phaseFilter;
    private ListView rfv_lv_subjectFilter;
    private ListView rfv_lv_gradeFilter;
    private ListView rfv_lv_bookFilter;
    private FilterConditionAdapter phaseFilterConditionAdapter;
    private FilterConditionAdapter subjectFilterConditionAdapter;
    private FilterConditionAdapter gradeFilterConditionAdapter;
    private FilterConditionAdapter bookFilterConditionAdapter;
    /**
     * Backing lists of the four filter adapters, also changed only in place; at most one entry per
     * list has its selected flag set, which getFilterModel reads back.
     */
    private List<ResFilterModel> phaseList = new ArrayList<>();
    private List<ResFilterModel> subjectList = new ArrayList<>();
    private List<ResFilterModel> gradeList = new ArrayList<>();
    private List<ResFilterModel> bookList = new ArrayList<>();
    private Button rfv_btn_cancel;
    private Button rfv_btn_confirm;
    /**
     * Committed filter choices that encapsulationParams and cacheFilter read; set from preferences
     * by initFilter and overwritten from the dialog's selections on confirm and by the subject and
     * grade taps.
     */
    private ResFilterModel currentPhase = null;
    private ResFilterModel currentSubject = null;
    private ResFilterModel currentBook = null;
    private ResFilterModel currentGrade = null;
    /**
     * Private preferences file "resourceFilter", holding a code, name and position for each of the
     * four filters.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private RelativeLayout fr_rl_search;
    private TextViewMarqueeNoFocus fr_tv_selectCondition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentview = inflater.inflate(R.layout.fragment_resources, container, false);

        context = inflater.getContext();
        app = (EduApplication) context.getApplicationContext();
        netDialog = new DialogUtil();
        // onCreateView can run again for the same instance while onDestroy, which unregisters, has
        // not; EventBus rejects a second registration of one subscriber, so it is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //缓存筛选条件
        mSharedPreferences = context.getSharedPreferences("resourceFilter", context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // init must come first because initFilter writes into fr_tv_selectCondition, and
        // initFilter must come before the requests because encapsulationParams reads the current*
        // fields it sets.
        init(fragmentview);
        //初始化筛选条件
        initFilter();

        //加载网络资源
        client = app.getClient();
        // Only the list reply (RESOURCESUCCESS or RESOURCEFAILURE) closes this dialog, not the
        // count reply; cancelling it cancels every request on the shared client, including the
        // count and filter requests.
        netDialog.showLoadingDialog(context, "正在加载，请稍候", new OnCancelRequest() {
            @Override
            public void cancelRequest() {
                client.cancelAllRequests(true);
            }
        });
        //资源计数
        httpGet(null, URL_GET_RESOURCE_COUNT, RESOURCECOUNTSUCCESS, RESOURCECOUNTFAILURE, "");
        //初始化资源
        httpGet(encapsulationParams(page, limit), URL_GET_RESOURCE_LSIT, RESOURCESUCCESS, RESOURCEFAILURE, "");
        //筛选界面初始化
        initFilterDialog();
        // The HTTP callbacks are posted through the main looper and run only after this method
        // returns, so the filter adapters created in initFilterDialog already exist when
        // NAVSUCCESS or GRADESUCCESS arrives.
        return fragmentview;
    }

    public void init(View v) {
        fr_rl_search = (RelativeLayout) v.findViewById(R.id.fr_rl_search);
        fr_rl_search.setOnClickListener(this);

        fr_scroll_view = (PullToRefreshScrollView) v.findViewById(R.id.fr_scroll_view);
        // BOTH enables pull-down (reload) and pull-up (next page) on the same scroll view.
        fr_scroll_view.setMode(PullToRefreshBase.Mode.BOTH);
        fr_scroll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The indicator is released when the reply arrives, which also updates the list.
                // Reset before building the params so the request asks for page 1. RESOURCESUCCESS
                // then replaces the list and moves page to 2.
                page = 1;
                httpGet(encapsulationParams(page, limit), URL_GET_RESOURCE_LSIT, RESOURCESUCCESS, RESOURCEFAILURE, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // page is not changed here, so a failed or empty pull-up asks again for the same
                // page. Example: after the first load page is 2; this requests page 2, and a reply
                // of 10 items moves page to 3.
                httpGet(encapsulationParams(page, limit), URL_GET_RESOURCE_LSIT, RESOURCEUPREFRESHSUCCESS, RESOURCEUPREFRESHFAILURE, "");
            }
        });
        fr_lv_resourceList = (ListView) v.findViewById(R.id.fr_lv_resourceList);
        fs_tv_num1 = (TextView) v.findViewById(R.id.fs_tv_num1);
        fs_tv_num2 = (TextView) v.findViewById(R.id.fs_tv_num2);
        fs_tv_num3 = (TextView) v.findViewById(R.id.fs_tv_num3);
        fs_tv_num4 = (TextView) v.findViewById(R.id.fs_tv_num4);
        fs_tv_num5 = (TextView) v.findViewById(R.id.fs_tv_num5);
        fs_tv_num6 = (TextView) v.findViewById(R.id.fs_tv_num6);
        // The adapter keeps a reference to resList, which the event handler fills later.
        mResourceAdapter = new ResourceAdapter(context, resList);
        fr_lv_resourceList.setAdapter(mResourceAdapter);
        fr_lv_resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceInfo resourceInfo = resList.get(position);
                Intent intent = new Intent(context, ResourceDetailActivity.class);
                // The detail screen gets the logged-in user's login from the global cache and the
                // id of the tapped resource.
                intent.putExtra("login", GlobalInfoCache.getInstance().getUserInfo().getLogin());
                intent.putExtra("resId", resourceInfo.getResId());
                context.startActivity(intent);
            }
        });

        fr_tv_select = (TextView) v.findViewById(R.id.fr_tv_select);
        fr_tv_select.setOnClickListener(this);
        fr_tv_selectCondition = (TextViewMarqueeNoFocus) v.findViewById(R.id.fr_tv_selectCondition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_rl_search:
                Intent intent = new Intent(context, ResourceSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.fr_tv_select://筛选
                // filterDialog is created in onCreateView, so it exists before either view can be
                // clicked.
                filterDialog.show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //缓存筛选条件
        cacheFilter();
        // Pairs with the isRegistered guard in onCreateView; registration happens per view, but
        // unregistration only when the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 筛选界面初始化
     */
    private void initFilterDialog() {
        // One dialog is built per onCreateView and shown again on every filter click, so list
        // selections persist between showings.
        filterDialog = new Dialog(context, R.style.TANCStyle);
        filterDialog.setContentView(R.layout.resource_filter_view);
        rfv_lv_phaseFilter = (ListView) filterDialog.findViewById(R.id.rfv_lv_phaseFilter);
        phaseFilterConditionAdapter = new FilterConditionAdapter(context, phaseList);
        rfv_lv_phaseFilter.setAdapter(phaseFilterConditionAdapter);
        rfv_lv_subjectFilter = (ListView) filterDialog.findViewById(R.id.rfv_lv_subjectFilter);
        subjectFilterConditionAdapter = new FilterConditionAdapter(context, subjectList);
        rfv_lv_subjectFilter.setAdapter(subjectFilterConditionAdapter);
        rfv_lv_gradeFilter = (ListView) filterDialog.findViewById(R.id.rfv_lv_gradeFilter);
        gradeFilterConditionAdapter = new FilterConditionAdapter(context, gradeList);
        rfv_lv_gradeFilter.setAdapter(gradeFilterConditionAdapter);
        rfv_lv_bookFilter = (ListView) filterDialog.findViewById(R.id.rfv_lv_bookFilter);
        bookFilterConditionAdapter = new FilterConditionAdapter(context, bookList);
        rfv_lv_bookFilter.setAdapter(bookFilterConditionAdapter);
        // Narrows the first navigation request by the restored phase, subject and grade under the
        // short keys ph, s and grade. A code of "0000" is never sent. The empty catalogType sends
        // the reply to the branch that fills the phase, subject and book lists and restores the
        // cached selections.
        RequestParams params2 = new RequestParams();
        //过滤器请求
        if (currentPhase != null && !"0000".equals(currentPhase.getFilterCode())) {
            params2.put("ph", currentPhase.getFilterCode());
        }
        if (currentSubject != null && !"0000".equals(currentSubject.getFilterCode())) {
            params2.put("s", currentSubject.getFilterCode());
        }
        if (currentGrade != null && !"0000".equals(currentGrade.getFilterCode())) {
            params2.put("grade", currentGrade.getFilterCode());
        }
        httpGet(params2, URL_GET_FILTER_NAV, NAVSUCCESS, NAVFAILURE, "");

        // The phase key is added only for a real phase code; otherwise the grade list is requested
        // with no phase.
        RequestParams params = new RequestParams();
        if (currentPhase != null && !"0000".equals(currentPhase.getFilterCode())) {
            params.put("phase", currentPhase.getFilterCode());
            httpGet(params, URL_GET_GRADE_LIST, GRADESUCCESS, GRADEFAILURE, "grade");
        } else {
            httpGet(params, URL_GET_GRADE_LIST, GRADESUCCESS, GRADEFAILURE, "grade");
        }

        // Each list below is single-select: a tap clears every flag and sets the tapped one, and
        // tapping the entry that is already selected does nothing.
        rfv_lv_phaseFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!phaseList.get(position).isSelected()) {
                    for (int i = 0; i < phaseList.size(); i++) {
                        phaseList.get(i).setSelected(false);
                    }
                    phaseList.get(position).setSelected(true);
                    ResFilterModel resFilterModel = phaseList.get(position);
                    RequestParams params = new RequestParams();
                    if (!resFilterModel.getFilterCode().equals("0000")) {
                        params.put("ph", resFilterModel.getFilterCode());
                    }
                    // The "phase" tag makes NAVSUCCESS reload both subjects and books, reset
                    // currentSubject and currentBook to their cached values, and select the first
                    // entry of each.
                    httpGet(params, URL_GET_FILTER_NAV, NAVSUCCESS, NAVFAILURE, "phase");

                    RequestParams params1 = new RequestParams();
                    if (!resFilterModel.getFilterCode().equals("0000")) {
                        params1.put("phase", resFilterModel.getFilterCode());
                    }
                    // GRADESUCCESS rebuilds gradeList with the 全部年级 entry first and reselects the
                    // cached grade position; the current* fields stay as they were until confirm.
                    httpGet(params1, URL_GET_GRADE_LIST, GRADESUCCESS, GRADEFAILURE, "grade");

                    phaseFilterConditionAdapter.notifyDataSetChanged();
                }
            }
        });

        rfv_lv_subjectFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!subjectList.get(position).isSelected()) {
                    for (int i = 0; i < subjectList.size(); i++) {
                        subjectList.get(i).setSelected(false);
                    }
                    subjectList.get(position).setSelected(true);
                    ResFilterModel resFilterModel = subjectList.get(position);
                    RequestParams params = new RequestParams();
                    // These assignments write the dialog's phase and grade into currentPhase and
                    // currentGrade straight away, so they hold even if the dialog is then
                    // cancelled.
                    if (getFilterModel(phaseList) != null) {
                        currentPhase = getFilterModel(phaseList);
                        if (!"0000".equals(currentPhase.getFilterCode())) {
                            params.put("ph", currentPhase.getFilterCode());
                        }
                    }
                    if (getFilterModel(gradeList) != null) {
                        currentGrade = getFilterModel(gradeList);
                        if (!"0000".equals(currentGrade.getFilterCode())) {
                            params.put("grade", currentGrade.getFilterCode());
                        }
                    }
                    if (!"0000".equals(resFilterModel.getFilterCode())) {
                        params.put("s", resFilterModel.getFilterCode());
                    }

                    // The "subject" tag makes NAVSUCCESS reload only the books, reset currentBook
                    // to its cached value and select the first book.
                    httpGet(params, URL_GET_FILTER_NAV, NAVSUCCESS, NAVFAILURE, "subject");
                    subjectFilterConditionAdapter.notifyDataSetChanged();
                }

            }
        });

        rfv_lv_gradeFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!gradeList.get(position).isSelected()) {
                    for (int i = 0; i < gradeList.size(); i++) {
                        gradeList.get(i).setSelected(false);
                    }
                    gradeList.get(position).setSelected(true);
                    gradeFilterConditionAdapter.notifyDataSetChanged();

                    RequestParams params = new RequestParams();
                    if (getFilterModel(phaseList) != null) {
                        currentPhase = getFilterModel(phaseList);
                        if (!"0000".equals(currentPhase.getFilterCode())) {
                            params.put("ph", currentPhase.getFilterCode());
                        }
                    }
                    if (getFilterModel(subjectList) != null) {
                        currentSubject = getFilterModel(subjectList);
                        if (!"0000".equals(currentSubject.getFilterCode())) {
                            params.put("s", currentSubject.getFilterCode());
                        }
                    }
                    if (!"0000".equals(gradeList.get(position).getFilterCode())) {
                        params.put("grade", gradeList.get(position).getFilterCode());
                    }
                    // The "grade" tag reloads only the books and selects the first one, without
                    // touching currentBook.
                    httpGet(params, URL_GET_FILTER_NAV, NAVSUCCESS, NAVFAILURE, "grade");
                }

            }
        });

        // Book taps only change the selection; no request is sent until confirm.
        rfv_lv_bookFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!bookList.get(position).isSelected()) {
                    for (int i = 0; i < bookList.size(); i++) {
                        bookList.get(i).setSelected(false);
                    }
                    bookList.get(position).setSelected(true);
                    bookFilterConditionAdapter.notifyDataSetChanged();
                }
            }
        });

        // Builds the list request from the dialog's selections and a summary line. Each list with
        // a selection adds its name, and every name after the phase is preceded by "、". Example:
        // phase A, grade B, subject C and book D give "A、B、C、D".
        rfv_btn_confirm = (Button) filterDialog.findViewById(R.id.rfv_btn_confirm);
        rfv_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
                // Resetting page makes RESOURCESUCCESS replace the list and move page to 2, just
                // as a pull-down does.
                page = 1;
                RequestParams params = new RequestParams();
                params.put("page", page);
                params.put("limit", limit);
                params.put("keywords", "");
                StringBuilder sb = new StringBuilder();
                if (getFilterModel(phaseList) != null) {
                    currentPhase = getFilterModel(phaseList);
                    if (!"0000".equals(currentPhase.getFilterCode())) {
                        params.put("phase", currentPhase.getFilterCode());
                    }
                    sb.append(currentPhase.getFilterName());
                }
                if (getFilterModel(gradeList) != null) {
                    currentGrade = getFilterModel(gradeList);
                    if (!"0000".equals(currentGrade.getFilterCode())) {
                        params.put("grade", currentGrade.getFilterCode());
                    }
                    sb.append("、" + currentGrade.getFilterName());
                }
                if (getFilterModel(subjectList) != null) {
                    currentSubject = getFilterModel(subjectList);
                    if (!"0000".equals(currentSubject.getFilterCode())) {
                        params.put("subject", currentSubject.getFilterCode());
                    }
                    sb.append("、" + currentSubject.getFilterName());
                }
                if (getFilterModel(bookList) != null) {
                    currentBook = getFilterModel(bookList);
                    if (!"0000".equals(currentBook.getFilterCode())) {
                        params.put("book", currentBook.getFilterCode());
                    }
                    sb.append("、" + currentBook.getFilterName());
                }
                fr_tv_selectCondition.setText(sb.toString());
                // Closed by RESOURCESUCCESS or RESOURCEFAILURE when the reply to the request below
                // arrives.
                netDialog.showLoadingDialog(context, "正在加载，请稍候", new OnCancelRequest() {
                    @Override
                    public void cancelRequest() {
                        client.cancelAllRequests(true);
                    }
                });
                httpGet(params, URL_GET_RESOURCE_LSIT, RESOURCESUCCESS, RESOURCEFAILURE, "");
            }
        });
        rfv_btn_cancel = (Button) filterDialog.findViewById(R.id.rfv_btn_cancel);
        rfv_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the dialog. Taps made since it was shown stay selected in the lists,
                // and any current* values already written by the subject or grade taps remain.
                filterDialog.dismiss();
            }
        });
    }


    /**
     * get请求
     */
    private void httpGet(RequestParams requestParams, String url,
                         final int success, final int failure, final String catalogType) {
        // All requests share the application's client. On success, the body is decoded with the
        // platform default charset and posted under the given success type with the catalogType
        // tag. On failure, the failure type is posted with a null body, which no failure case
        // reads.
        client.get(context, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String responseString = new String(bytes);
                EventBus.getDefault().post(new ResourceEvents(success, responseString, catalogType));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(failure, null, catalogType));
            }
        });
    }

    public void onEventAsync(BaseEvents baseEvents) throws IOException {
        switch (baseEvents.getType()) {

        }
    }

    /**
     * Runs on the main thread, so each case can update views and adapters directly; the switch key
     * is the success or failure constant passed to httpGet.
     */
    public void onEventMainThread(ResourceEvents resourceEvents) {
        String result = "";
        switch (resourceEvents.getType()) {
            case RESOURCECOUNTSUCCESS:
                // The extracted count is shown one character per TextView, using its first six
                // characters, so it needs at least six. Example: "012345" puts 0 through 5 into
                // the six views in order.
                String count = (String) resourceEvents.getObject();
                count = ResourceJsonUtil.getResourceCount(count);
                fs_tv_num1.setText(count.substring(0, 1));
                fs_tv_num2.setText(count.substring(1, 2));
                fs_tv_num3.setText(count.substring(2, 3));
                fs_tv_num4.setText(count.substring(3, 4));
                fs_tv_num5.setText(count.substring(4, 5));
                fs_tv_num6.setText(count.substring(5, 6));
                break;
            // On failure the digit views keep whatever they showed before.
            case RESOURCECOUNTFAILURE:
                break;
            case RESOURCESUCCESS:
                // Both the loading dialog and the pull indicator are released, whichever started
                // the request.
                netDialog.cancleLoadingDialog();
                fr_scroll_view.onRefreshComplete();
                // The list is cleared before parsing, so an empty reply leaves an empty list with
                // page unchanged. Example: page 1 returning 10 items gives 10 rows and page 2.
                resList.clear();
                result = (String) resourceEvents.getObject();
                List<ResourceInfo> mList = ResourceJsonUtil.getResourceList(result);
                if (mList.size() != 0) {
                    resList.addAll(mList);
                    page++;
                }
                mResourceAdapter.notifyDataSetChanged();
                // The ListView sits inside a scroll view, so its height is recomputed to show
                // every row after each change.
                SetListViewHeight.setListViewHeightBasedOnChildren(fr_lv_resourceList);
                break;
            case RESOURCEFAILURE:
                netDialog.cancleLoadingDialog();
                fr_scroll_view.onRefreshComplete();
                break;
            case RESOURCEUPREFRESHSUCCESS:
                fr_scroll_view.onRefreshComplete();
                result = (String) resourceEvents.getObject();
                List<ResourceInfo> list = ResourceJsonUtil.getResourceList(result);
                // An empty page leaves page where it was and only shows a notice, so the next
                // pull-up retries the same page number.
                if (list.size() == 0) {
                    new ToastUtil().showNoticeToast(context, "无更多资源");
                } else {
                    resList.addAll(list);
                    page++;
                }
                mResourceAdapter.notifyDataSetChanged();
                SetListViewHeight.setListViewHeightBasedOnChildren(fr_lv_resourceList);
                break;
            case RESOURCEUPREFRESHFAILURE:
                fr_scroll_view.onRefreshComplete();
                break;
            case NAVSUCCESS:
                result = (String) resourceEvents.getObject();
                // The parsed map is read under the keys "phases", "subjects" and "books"; the
                // init* methods add those lists as they are.
                Map<String, List<ResFilterModel>> catalogMap = ResourceJsonUtil.getResCatalog(result);
                String catalogType = resourceEvents.getCatalogType();
                // The tag decides which lists are rebuilt. The list whose tap caused the request
                // is never rebuilt, so its selection survives.
                if ("phase".equals(catalogType)) {
                    initSubjectData(catalogMap);
                    initBook(catalogMap);
                    // initSubjectFilter and initBookFilter reset currentSubject and currentBook
                    // from preferences, not from the dialog. The lines that follow select index 0,
                    // so the reloaded lists must be non-empty.
                    initSubjectFilter();
                    initBookFilter();
                    subjectList.get(0).setSelected(true);
                    subjectFilterConditionAdapter.notifyDataSetChanged();
                    bookList.get(0).setSelected(true);
                    bookFilterConditionAdapter.notifyDataSetChanged();
                } else if ("subject".equals(catalogType)) {
                    initBook(catalogMap);
                    initBookFilter();
                    bookList.get(0).setSelected(true);
                    bookFilterConditionAdapter.notifyDataSetChanged();
                } else if ("grade".equals(catalogType)) {
                    initBook(catalogMap);
                    bookList.get(0).setSelected(true);
                    bookFilterConditionAdapter.notifyDataSetChanged();
                } else {
                    initPhaseData(catalogMap);
                    initSubjectData(catalogMap);
                    initBook(catalogMap);
                    //根据缓存条件选中
                    if (currentPhase != null && phaseList.size() > currentPhase.getPosition()) {
                        phaseList.get(currentPhase.getPosition()).setSelected(true);
                        phaseFilterConditionAdapter.notifyDataSetChanged();
                    }
                    if (currentSubject != null && subjectList.size() > currentSubject.getPosition()) {
                        subjectList.get(currentSubject.getPosition()).setSelected(true);
                        subjectFilterConditionAdapter.notifyDataSetChanged();
                    }
                    if (currentBook != null && bookList.size() > currentBook.getPosition()) {
                        bookList.get(currentBook.getPosition()).setSelected(true);
                        bookFilterConditionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case NAVFAILURE:

                break;
            // The grade list arrives separately from the navigation reply, and its cached position
            // is reapplied in the same way once the list is rebuilt.
            case GRADESUCCESS:
                result = (String) resourceEvents.getObject();
                List<ResFilterModel> gradList = ResourceJsonUtil.getGradeList(result);
                initGradeData(gradList);
                if (currentGrade != null && gradeList.size() > currentGrade.getPosition()) {
                    gradeList.get(currentGrade.getPosition()).setSelected(true);
                }
                gradeFilterConditionAdapter.notifyDataSetChanged();
                break;
            // A failed grade request still leaves the single 全部年级 entry, so the grade list is
            // never empty.
            case GRADEFAILURE:
                initGradeData(null);
                gradeFilterConditionAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 学段过滤器
     */
    private void initPhaseData(Map<String, List<ResFilterModel>> catalogMap) {
        // Replaces the contents of phaseList in place so the adapter created in initFilterDialog
        // sees the new entries.
        List<ResFilterModel> mList = catalogMap.get("phases");
        phaseList.clear();
        phaseList.addAll(mList);
        phaseFilterConditionAdapter.notifyDataSetChanged();
    }

    /**
     * 学科过滤器
     */
    private void initSubjectData(Map<String, List<ResFilterModel>> catalogMap) {
        List<ResFilterModel> mList = catalogMap.get("subjects");
        subjectList.clear();
        subjectList.addAll(mList);
        subjectFilterConditionAdapter.notifyDataSetChanged();
    }

    /**
     * 教材
     */
    private void initBookData(Map<String, List<ResFilterModel>> catalogMap) {
        List<ResFilterModel> mList = catalogMap.get("books");
        bookList.clear();
        bookList.addAll(mList);
        bookFilterConditionAdapter.notifyDataSetChanged();
    }

    /**
     * 书本
     */
    private void initBook(Map<String, List<ResFilterModel>> catalogMap) {
        // Fills bookList from the "books" entry of the parsed map, in place, and refreshes the
        // book adapter.
        List<ResFilterModel> booList = catalogMap.get("books");
        bookList.clear();
        bookList.addAll(booList);
        bookFilterConditionAdapter.notifyDataSetChanged();
    }

    /**
     * 年级
     */
    private void initGradeData(List<ResFilterModel> mList) {
        // The 全部年级 entry with code "0000" always sits at index 0, ahead of any server grades, so a
        // cached grade position of 0 selects it.
        gradeList.clear();
        ResFilterModel model = new ResFilterModel();
        model.setFilterName("全部年级");
        model.setFilterCode("0000");
        model.setPosition(0);
        gradeList.add(model);
        if (mList != null) {
            gradeList.addAll(mList);
        }
    }

    /**
     * 初始化筛选条件
     */
    private void initFilter() {
        // Each init*Filter call must come before the append that reads the field it sets. With
        // nothing cached the line reads 全部学段、全部年级、全部学科、全部教材.
        initPhaseFilter();
        fr_tv_selectCondition.setText(currentPhase.getFilterName());
        initGradeFilter();
        fr_tv_selectCondition.append("、" + currentGrade.getFilterName());
        initSubjectFilter();
        fr_tv_selectCondition.append("、" + currentSubject.getFilterName());
        initBookFilter();
        fr_tv_selectCondition.append("、" + currentBook.getFilterName());
    }

    /**
     * With nothing cached, the phase gets code "0000", which no request sends, and position 0.
     */
    private void initPhaseFilter() {
        currentPhase = new ResFilterModel();
        currentPhase.setFilterCode(mSharedPreferences.getString("phaseCode", "0000"));
        currentPhase.setFilterName(mSharedPreferences.getString("phaseName", "全部学段"));
        currentPhase.setPosition(mSharedPreferences.getInt("phasePosition", 0));
    }

    private void initGradeFilter() {
        currentGrade = new ResFilterModel();
        currentGrade.setFilterCode(mSharedPreferences.getString("gradeCode", "0000"));
        currentGrade.setFilterName(mSharedPreferences.getString("gradeName", "全部年级"));
        currentGrade.setPosition(mSharedPreferences.getInt("gradePosition", 0));
    }

    private void initSubjectFilter() {
        currentSubject = new ResFilterModel();
        currentSubject.setFilterCode(mSharedPreferences.getString("subjectCode", "0000"));
        currentSubject.setFilterName(mSharedPreferences.getString("subjectName", "全部学科"));
        currentSubject.setPosition(mSharedPreferences.getInt("subjectPosition", 0));
    }

    private void initBookFilter() {
        currentBook = new ResFilterModel();
        currentBook.setFilterCode(mSharedPreferences.getString("bookCode", "0000"));
        currentBook.setFilterName(mSharedPreferences.getString("bookName", "全部教材"));
        currentBook.setPosition(mSharedPreferences.getInt("bookPosition", 0));
    }

    /**
     * Grade and book are nested under the subject check, and commit runs only there. Nothing is
     * written unless both phase and subject are non-null, which initFilter guarantees by the time
     * the fragment is destroyed. commit writes synchronously before onDestroy returns.
     */
    private void cacheFilter() {
        if (currentPhase != null) {
            mEditor.putString("phaseCode", currentPhase.getFilterCode());
            mEditor.putString("phaseName", currentPhase.getFilterName());
            mEditor.putInt("phasePosition", currentPhase.getPosition());
            if (currentSubject != null) {
                mEditor.putString("subjectCode", currentSubject.getFilterCode());
                mEditor.putString("subjectName", currentSubject.getFilterName());
                mEditor.putInt("subjectPosition", currentSubject.getPosition());
                if (currentBook != null) {
                    mEditor.putString("bookCode", currentBook.getFilterCode());
                    mEditor.putString("bookName", currentBook.getFilterName());
                    mEditor.putInt("bookPosition", currentBook.getPosition());
                }
                if (currentGrade != null) {
                    mEditor.putString("gradeCode", currentGrade.getFilterCode());
                    mEditor.putString("gradeName", currentGrade.getFilterName());
                    mEditor.putInt("gradePosition", currentGrade.getPosition());
                }
                mEditor.commit();
            }
        }
    }


    /**
     * 资源请求参数
     */
    private RequestParams encapsulationParams(int page, int size) {
        // Page, limit and an empty keyword are always sent; each filter is added only when its
        // code is not "0000". Example: page 2 with phase P and all other codes "0000" gives
        // page=2, limit=10, keywords="" and phase=P.
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("limit", size);
        params.put("keywords", "");
        if (currentPhase != null && !"0000".equals(currentPhase.getFilterCode())) {
            params.put("phase", currentPhase.getFilterCode());
        }
        if (currentSubject != null && !"0000".equals(currentSubject.getFilterCode())) {
            params.put("subject", currentSubject.getFilterCode());
        }
        if (currentBook != null && !"0000".equals(currentBook.getFilterCode())) {
            params.put("b", currentBook.getFilterCode());
        }
        if (currentGrade != null && !"0000".equals(currentGrade.getFilterCode())) {
            params.put("grade", currentGrade.getFilterCode());
        }
        return params;
    }

    /**
     * Returns the first selected entry, or null for an empty list or one with no selection. The
     * tap handlers keep at most one entry selected, so the first is the only one.
     */
    private ResFilterModel getFilterModel(List<ResFilterModel> filterList) {
        ResFilterModel obj = null;
        for (ResFilterModel l : filterList) {
            if (l.isSelected()) {
                obj = l;
                break;
            }
        }
        return obj;
    }
}
