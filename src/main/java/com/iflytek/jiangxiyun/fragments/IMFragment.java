/*
 * Shows a two-page ViewPager that switches between a SessionFragment and an AddressFragment, with
 * two tab buttons, a search entry and an add-user popup. The pager, the tab buttons and
 * PageChangeListener all meet in currIndex. Tab clicks move the pager, the listener records the
 * selected page and toggles the buttons, and both the search click and RemindReceiver read it to
 * decide what to do. onCreateView runs init first, because every handler uses the views that init
 * looks up. It then registers RemindReceiver with LocalBroadcastManager, and onDestroy unregisters
 * it.
 */
package com.iflytek.jiangxiyun.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.iflytek.im.activity.BlurFriendActivity;
import com.iflytek.im.activity.PickMemberActivity;
import com.iflytek.im.activity.SearchActivity;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.fragment.AddressFragment;
import com.iflytek.im.fragment.SessionFragment;
import com.iflytek.jiangxiyun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * IM 消息 联系人 fragment
 */
public class IMFragment extends Fragment {
    /**
     * Local broadcast action that RemindReceiver accepts but does nothing with.
     */
    public static final String ACTION_BACK = "com.iflytek.im.chatback";
    /**
     * Local broadcast action that carries an EXTRA_REMIND string; the value remind_contact sets
     * the new-friend flag and can refresh the contacts page.
     */
    public static final String ACTION_REMIND = "com.iflytek.im.remind";
    public static final String EXTRA_REMIND = "extra_remind";
    /**
     * 页面跳传递参数
     */
    private static final String TAB_ID = "tab_id";

    /**
     * Root view inflated in onCreateView; init finds every child view through it, so it must be
     * set before init runs.
     */
    private View view;

    private Context context;
    /** 添加好友 */
    private Button btn_add_user;
    private List<Fragment> fragments;

    /**
     * Index of the last selected page. Only onPageSelected writes it, and the search click and
     * RemindReceiver read it. It starts at 0, the session page.
     */
    private int currIndex = 0;
    /** tag of viewPager container */
    private ViewPager vp_im_container;
    private Button btn_im_message;
    private Button btn_im_friend;
    /**
     * Built on the first add-user click and reused after that.
     */
    private PopupWindow popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with a null root, so the XML root's layout params are not resolved against
        // container.
        view = inflater.inflate(R.layout.im_fragment, null);

        context = getActivity();

        init();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REMIND);
        filter.addAction(ACTION_BACK);
        // If onCreateView runs again on the same instance, the earlier receiver is removed first,
        // so only one stays registered and no broadcast is handled twice.
        if (mRemindReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(
                    mRemindReceiver);
        }
        mRemindReceiver = new RemindReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(
                mRemindReceiver, filter);
        return view;
    }

    public void init() {
        vp_im_container = (ViewPager) view.findViewById(R.id.vp_im_container);
        btn_im_message = (Button) view.findViewById(R.id.btn_im_message);
        btn_im_message.setOnClickListener(new ClickListener(0));
        btn_im_friend = (Button) view.findViewById(R.id.btn_im_friend);
        btn_im_friend.setOnClickListener(new ClickListener(1));
        // The order of this list fixes the page indexes: 0 is SessionFragment and 1 is
        // AddressFragment. ClickListener(0/1) and onPageSelected depend on that order.
        fragments = new ArrayList<Fragment>();
        fragments.add(new SessionFragment());
        fragments.add(new AddressFragment());
        vp_im_container.setAdapter(new ViewPagerAdapter(getChildFragmentManager(),
                fragments));
        vp_im_container.addOnPageChangeListener(new PageChangeListener());
        // Opens on currIndex, which is 0 on first creation but keeps the last page when the view
        // is rebuilt for the same instance.
        vp_im_container.setCurrentItem(currIndex);
        // 设置搜索
        view.findViewById(R.id.ll_im_search).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The code passed to SearchActivity depends on the page shown: 152 on the
                        // session page, 151 on any other.
                        if (currIndex == 0) {
                            SearchActivity.launch(context, 152);
                        } else {
                            SearchActivity.launch(context, 151);
                        }
                    }
                });
        btn_add_user = (Button) view.findViewById(R.id.btn_add_user);
        btn_add_user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPop(btn_add_user);
            }
        });
    }

    private void showPop(View v) {
        // The popup and its two listeners are built once; later calls only show it again.
        if (popupWindow == null) {
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.add_friend_pop_view, null);
            popupWindow = new PopupWindow(layout,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background together with focusable lets the popup close on an outside
            // touch or the back key.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            layout.findViewById(R.id.btn_add_friend).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BlurFriendActivity.launch(context);
                            // Dismissed after launching, so the popup is already closed when the
                            // user comes back.
                            popupWindow.dismiss();
                        }
                    });
            layout.findViewById(R.id.btn_add_group).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    PickMemberActivity.class);
                            intent.putExtra("extra_max_size",
                                    99);
                            startActivity(intent);
                            popupWindow.dismiss();
                        }
                    });
        }
        // Drops down anchored under the view passed in, the add-user button.
        popupWindow.showAsDropDown(v);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Recording the page here keeps search and the receiver in step after both swipes and
            // tab clicks, since ClickListener only moves the pager.
            currIndex = arg0;
            // The current tab's button is disabled so it reads as selected; the add-user button is
            // visible only on the contacts page.
            switch (currIndex) {
            case 0:
                btn_im_message.setEnabled(false);
                btn_im_friend.setEnabled(true);
                btn_add_user.setVisibility(View.INVISIBLE);
                break;
            case 1:
                btn_im_message.setEnabled(true);
                btn_im_friend.setEnabled(false);
                btn_add_user.setVisibility(View.VISIBLE);
                break;
            // With two pages this branch is not reached; it falls back to the session-tab look and
            // leaves the add-user button as it was.
            default:
                btn_im_message.setEnabled(false);
                btn_im_friend.setEnabled(true);
                break;
            }
        }
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentList.get(arg0);
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null instead of failing.
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

    private class ClickListener implements View.OnClickListener {
        private int index = 0;

        public ClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; the button states then follow through onPageSelected.
            vp_im_container.setCurrentItem(index);
        }

    }

    private BroadcastReceiver mRemindReceiver;

    /**
     * Searches the child FragmentManager rather than the fragments list, because
     * FragmentPagerAdapter reuses fragments it already holds by tag, so after a restore the
     * attached AddressFragment may be a different instance. Returns null when none is attached.
     */
    private Fragment findAddressFragment() {
        List<Fragment> attached = getChildFragmentManager().getFragments();
        if (attached != null) {
            for (Fragment f : attached) {
                if (f instanceof AddressFragment) {
                    return f;
                }
            }
        }
        return null;
    }

    private class RemindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();
            if (ACTION_REMIND.equals(action)) {
                String remindType = i.getStringExtra(EXTRA_REMIND);
                // currType names the page shown: remind_session on page 0, remind_contact on page
                // 1, remind_setting for any other index.
                String currType = "remind_setting";
                if (currIndex == 0) {
                    currType = "remind_session";
                } else if (currIndex == 1) {
                    currType = "remind_contact";
                }
                // A contact reminder sets the remind_new_friend flag whichever page is shown.
                if ("remind_contact".equals(remindType)) {
                    UserConfig.setRemind("remind_new_friend", true);
                }
                // The list is refreshed only while it is on screen. For example, remind_contact
                // with currIndex 0 sets the flag but refreshes nothing.
                if ("remind_contact".equals(remindType)
                        && "remind_contact".equals(currType)) {
                    Fragment fragment = findAddressFragment();
                    if (fragment != null && fragment instanceof AddressFragment) {
                        ((AddressFragment) fragment).onRefresh();
                    }
                }
            } else if (ACTION_BACK.equals(action)) {// 点击回退

            }
        }
    }

    /**
     * Removes the receiver registered in onCreateView, using the context saved there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(
                mRemindReceiver);
    }

}
