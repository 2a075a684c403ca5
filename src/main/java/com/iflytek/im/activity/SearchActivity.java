/*
 * Search screen that debounces typed text by 200 ms with a Timer and then starts a query on a
 * Searcher, using the token taken from the launching Intent. Searcher, a UniversalSearcher
 * subclass, receives results in onQueryComplete, pushes them into SearchAdapter and toggles an
 * empty-state tip. Each edit first clears the shown results and shows a searching tip, so the list
 * is only refilled by the next completed query. Tapping a result opens a user detail or chat
 * screen according to its upshot type, and onDestroy cancels the timer and releases the searcher.
 */
package com.iflytek.im.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.adapter.SearchAdapter;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.search.UniversalSearcher;
import com.iflytek.im.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * <p>Title: 搜索界面</p>
 * <p>Description: 从搜索查询联系人</p>
 */
public class SearchActivity extends KickOutActivity implements View.OnClickListener {

    /**
     * Intent extra key for the query token. initView reads it with a default of 150 when it is
     * absent.
     */
    private static final String EXTRA_SEARCH_TOKEAN = "search_token";

    /**
     * 启动搜索界面
     * 
     * @param context 上下文
     * @param queryToken 搜索类型
     */
    public static void launch(Context context, int queryToken) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_SEARCH_TOKEAN, queryToken);
        context.startActivity(intent);
    }
    
    /** 自己封装的类 */
    private static class Searcher extends UniversalSearcher {

        private final WeakReference<SearchActivity> mWeakRef;

        public Searcher(SearchActivity activity, ContentResolver cr) {
            super(cr);
            mWeakRef = new WeakReference<SearchActivity>(activity);
        }

        // 查询完成后刷新搜索结果
        @Override
        protected void onQueryComplete(int token, Object cookie, Object queryResult) {
            super.onQueryComplete(token, cookie, queryResult);
            // Only non-null results with a live activity are handled, and only tokens 151 and 152
            // update the list. Any other token, including the default 150, is discarded here.
            if (queryResult != null) {
                SearchActivity activity = mWeakRef.get();
                if (activity != null) {
                    switch (token) {
                    case 151:
                    case 152:
                        @SuppressWarnings("unchecked")
                        final List<SearchUpshot> queryResults = (List<SearchUpshot>) queryResult;
                        if (queryResults == null || queryResults.isEmpty()) {
                            activity.mQueryEmptyView.setVisibility(View.VISIBLE);
                            activity.mQueryEmptyView.setText(activity.getResources().getString(R.string.none));
                        } else {
                            activity.mQueryEmptyView.setVisibility(View.GONE);
                        }
                        // The cookie is cast to String and handed to the adapter together with the
                        // list, even when the list is empty.
                        activity.mSearchAdapter.setSearchUpshot((String) cookie, queryResults);
                        removeMessages(token);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    };

    private ListView mSearchList;
    private EditText mSearchEditor;
    private View mCancelView;
    private View mClearView;
    private TextView mQueryEmptyView;

    private SearchAdapter mSearchAdapter;
    /**
     * Passed to every startQuery call; it is 150 when the launching Intent carried no token.
     */
    private int mQueryToken; // 查询条件
    private UniversalSearcher mUniversalSearcher;

    /**
     * Debounce timer. It is replaced on each edit because a cancelled Timer cannot schedule again,
     * and it is set to null in onDestroy.
     */
    private Timer mSearchIntervalTime = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    // 初始化视图，这里用到了延迟执行
    private void initView() {
        mSearchList = (ListView) findViewById(R.id.search_list);
        mSearchEditor = (EditText) findViewById(R.id.search_keyword);
        mClearView = findViewById(R.id.search_clear);
        mCancelView = findViewById(R.id.search_cancel);
        mQueryEmptyView = (TextView) findViewById(R.id.search_tip);

        mClearView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        mClearView.setVisibility(View.GONE);
        // 获取是否是搜索联系人还是消息
        mQueryToken = getIntent().getIntExtra(EXTRA_SEARCH_TOKEAN, 150);
        mCancelView.setVisibility(View.VISIBLE);
        mSearchEditor.setHint(null);
        // 添加焦点
        mSearchEditor.setFocusable(true);
        mSearchEditor.setFocusableInTouchMode(true);
        mSearchEditor.requestFocus();
        // 这里的延时发送就是为了一开始就把键盘蹦起来
        mCancelView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showKeyBoard(SearchActivity.this, mSearchEditor);
            }
        }, 500);

        mSearchAdapter = new SearchAdapter(this);
        mSearchList.setAdapter(mSearchAdapter);
        mUniversalSearcher = new Searcher(this, getContentResolver());

        // 输入框文字改变
        mSearchEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // 文字改变之前：清除原有的数据；显示正在搜索
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs on every edit, before the debounce. Stale results vanish at once, and the
                // tip reads searching until a query completes or the text becomes empty.
                mSearchAdapter.setSearchUpshot(null, null);
                mQueryEmptyView.setText(getResources().getString(R.string.searching));
                mQueryEmptyView.setVisibility(View.VISIBLE);
            }

            // 用户输入文字之后的回调
            @Override
            public void afterTextChanged(final Editable s) {
                // Example: typing "abc" quickly cancels the timers set after "a" and "ab". Only
                // one query, for "abc", starts, 200 ms after the last key.
                if (mSearchIntervalTime != null) {
                    mSearchIntervalTime.cancel();
                    mSearchIntervalTime = new Timer();
                }
                mSearchIntervalTime.schedule(new TimerTask() {
                    // searchByInput查询
                    @Override
                    public void run() {
                        // A TimerTask runs on the Timer's background thread. Posting to a view
                        // moves the view updates and the query start onto the UI thread.
                        mCancelView.post(new Runnable() {
                            @Override
                            public void run() {
                                // s is the live Editable and is read when this runs, so it
                                // reflects the text at that moment rather than at scheduling time.
                                mClearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                                searchByInput(s.toString());
                            }

                            private void searchByInput(String query) {
                                // Empty text starts no query. Instead it clears the list and hides
                                // the searching tip that beforeTextChanged showed.
                                if (query.length() == 0) {
                                    mSearchAdapter.setSearchUpshot(null, null);
                                    mQueryEmptyView.setVisibility(View.GONE);
                                } else {
                                    mUniversalSearcher.startQuery(mQueryToken, s.toString());
                                }
                            }
                        });
                    }
                }, 200);
            }
        });  // 匿名内部类结束

        // 点击搜索结果的回调
        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                SearchUpshot upshot = mSearchAdapter.getItem(pos);
                // Type 2 opens user details. Types 4 and 48 open the chat with 2 as the last
                // argument, and type 80 opens it with 1. Any other type does nothing.
                switch (upshot.getUpshotType()) {
                case 2:
                    // 打开用户详情
                    UserDetailActivity.launch(SearchActivity.this, upshot.getUpshotId(), true);
                    break;
                case 4:
                case 48:
                    // 打开聊天界面
                    ChatActivity.launch(SearchActivity.this,
                            upshot.getUpshotId(),
                            upshot.getUpshotTitle(),
                            2);
                    break;
                case 80:
                    // 打开聊天界面
                    ChatActivity.launch(SearchActivity.this,
                            upshot.getUpshotId(),
                            upshot.getUpshotTitle(),
                            1);
                    break;
                default:
                    break;
                }
            }
        });
    } // 初始化结束

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.search_cancel:   // 取消
            finish();
            break;
        case R.id.search_clear:    // 清除
            // setText("") fires the TextWatcher, so the results clear at once. After the 200 ms
            // delay the empty-text branch runs and hides the clear button.
            mSearchEditor.setText("");
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any debounce task not yet run before the activity is destroyed.
        if (mSearchIntervalTime != null) {
            mSearchIntervalTime.cancel();
            mSearchIntervalTime.purge();
            mSearchIntervalTime = null;
        }
        mUniversalSearcher.onDestroy();
        mSearchAdapter = null;
        super.onDestroy();
    }
}
