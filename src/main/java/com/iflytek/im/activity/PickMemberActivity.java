/*
 * Lets the user pick contacts, group members or a group, with the purpose chosen by
 * EXTRA_PICK_FOR: creating a group, adding or removing members, choosing someone to mention, or
 * sharing. initView reads the intent extras, builds the matching pick fragment around the shared
 * mMemberList or mGroupList, and sets the title. A click on the operate button acts on the current
 * selection: it submits CreateGroup, AddMember or DelMember with MyCallback, returns the chosen
 * member, or asks for confirmation before opening a chat to share into. MyCallback handles the
 * task results by opening a chat or setting the activity result, and then finishes the activity.
 */
package com.iflytek.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.fragment.PickBuddyFragment;
import com.iflytek.im.fragment.PickFragment;
import com.iflytek.im.fragment.PickGroupFragment;
import com.iflytek.im.fragment.PickMemberFragment;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.AddMember;
import com.iflytek.im.taskLoader.task.CreateGroup;
import com.iflytek.im.taskLoader.task.DelMember;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickMemberActivity extends KickOutActivity implements View.OnClickListener {

	public static final String EXTRA_DATA = "extra_datas";
	public static final String EXTRA_MAX_SIZE = "extra_max_size";
	public static final String EXTRA_SINGLE_MODE = "extra_pick_mode";
	public static final String EXTRA_PICK_FOR = "extra_pick_for";
	public static final String EXTRA_ADDITION = "extra_addition";
	public static final String EXTRA_SHARE_TYPE = "extra_share_type";
	public static final String EXTRA_RES_ID = "resId";
	public static final String EXTRA_RES_TITLE = "title";
	public static final String EXTRA_SHARE_URL = "shareUrl";
	
	/**
	 * Values for EXTRA_PICK_FOR; each one selects both the fragment built in initView and the
	 * action taken in onClick.
	 */
	public static final int PICK_FOR_NON = 0;
	public static final int PICK_FOR_ADD = 1;
	public static final int PICK_FOR_DEL = 2;
	public static final int PICK_FOR_AT = 3;
	public static final int PICK_FOR_SHARE = 4;
	
	/**
	 * Values for EXTRA_SHARE_TYPE, used only in PICK_FOR_SHARE mode to choose between picking a
	 * contact and picking a group.
	 */
	public static final int TYPE_CONTACT = 0;
	public static final int TYPE_GROUP = 1;
	
	private View mOperateView;
	private View mBackView;
	private TextView mTitleView;
	private Handler.Callback mCallback;
	/**
	 * The fragments are built around these exact list objects and onClick reads the selection from
	 * them, so they must never be reassigned; each call on them is synchronized.
	 */
	private List<GroupMemberVO> mMemberList = Collections.synchronizedList(new ArrayList<GroupMemberVO>());
	private List<GroupVO> mGroupList = Collections.synchronizedList(new ArrayList<GroupVO>());
	private Fragment mFragment;
	private int mPickFor = PICK_FOR_NON;
	private String mAddition;
	private String mResId;
	private String mResTitle;
	private String mShareUrl;
	/**
	 * In add mode this is the number of members passed in before any picking, so entries at or
	 * after this index are the new picks. For example, with 3 passed in and 5 in the list,
	 * subList(3, 5) yields the 2 members to add.
	 */
	private int mAddBfSize = 0;
	private int mShareType = TYPE_CONTACT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView builds the pick fragment again from the intent, so the framework is not given
		// the saved one to restore: it could not make it without the lists it was built with.
		super.onCreate(null);
		setContentView(R.layout.activity_pick_member);
		initView();
	}

	@Override
	public void onBackPressed() {
		// The fragment gets the first chance to consume Back; the activity closes only when there
		// is no fragment or it declines.
		if (mFragment == null || !((PickFragment)mFragment).onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.head_operate).setOnClickListener(this);
		
		mTitleView = (TextView)findViewById(R.id.head_content);
		// Members already in the group are copied into the shared list so the fragment starts with
		// them included.
		ArrayList<GroupMemberVO> curMembers = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
		if (curMembers != null)
			mMemberList.addAll(curMembers);
		// Without the extra there is effectively no limit on how many can be picked.
		int maxSize = getIntent().getIntExtra(EXTRA_MAX_SIZE, Integer.MAX_VALUE);
		boolean singleMode = getIntent().getBooleanExtra(EXTRA_SINGLE_MODE, false);
		mShareType = getIntent().getIntExtra(EXTRA_SHARE_TYPE, TYPE_CONTACT);
		mPickFor = getIntent().getIntExtra(EXTRA_PICK_FOR, PICK_FOR_NON);
		mResId = getIntent().getStringExtra(EXTRA_RES_ID);
		mResTitle = getIntent().getStringExtra(EXTRA_RES_TITLE);
		mShareUrl = getIntent().getStringExtra(EXTRA_SHARE_URL);
		
		switch(mPickFor) {
			case PICK_FOR_NON:
				mTitleView.setText(R.string.pick_friend);
				mFragment = new PickBuddyFragment(mMemberList, maxSize);
				break;
			case PICK_FOR_ADD:
				mTitleView.setText(R.string.add_member);
				mAddition = getIntent().getStringExtra(EXTRA_ADDITION);
				// This snapshot must be taken before the fragment can add anything, so that the
				// later sublist contains only newly picked members.
				mAddBfSize = mMemberList.size();
				mFragment = new PickBuddyFragment(mMemberList, maxSize, true);
				break;
			case PICK_FOR_DEL:
				mTitleView.setText(R.string.remove_member);
				mAddition = getIntent().getStringExtra(EXTRA_ADDITION);
				mFragment = new PickMemberFragment(mMemberList);
				break;
			case PICK_FOR_AT:
				mTitleView.setText(R.string.pick_a_friend);
				mFragment = new PickMemberFragment(mMemberList, singleMode);
				// In single mode the operate button is hidden; performOperate still reaches the
				// same action, because performClick runs the listener even on a view that is GONE.
				findViewById(R.id.head_operate).setVisibility(singleMode ? View.GONE : View.VISIBLE);
				break;
			case PICK_FOR_SHARE:
				if (mShareType == TYPE_CONTACT) {
					mTitleView.setText(R.string.pick_a_friend);
					// Sharing caps the selection at one, which is why onClick only ever uses
					// element 0.
					mFragment = new PickBuddyFragment(mMemberList, 1, false, singleMode);
				} else if (mShareType == TYPE_GROUP) {
					mTitleView.setText(R.string.pick_a_group);
					mFragment = new PickGroupFragment(mGroupList, 1, singleMode);
				}
				findViewById(R.id.head_operate).setVisibility(singleMode ? View.GONE : View.VISIBLE);
				break;
		}
	    FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Every mode uses the same tag.
		ft.add(R.id.pick_content_frame, mFragment, "PickBuddyFragment");
		ft.commit();
		
		mCallback = new MyCallback(this);
	}

	public void unselectMember(int inPosition) {
	}
	
	/**
	 * Gives callers the head_operate click path, so the same onClick switch runs whether or not
	 * the button is visible.
	 */
	public void performOperate() {
		findViewById(R.id.head_operate).performClick();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_back) {
			onBackPressed();
		}
		else if (id == R.id.head_operate) {
			switch (mPickFor) {
				case PICK_FOR_NON:
					// Rejects an empty selection with a toast instead of submitting a CreateGroup
					// task.
					if (mMemberList == null || mMemberList.isEmpty()) {
						Toast.makeText(this, R.string.cannot_pick_null, Toast.LENGTH_SHORT).show();
						break;
					}
					UnicExecutorPool.getInstance().submit(new CreateGroup(this, mMemberList, mCallback));
					break;
				case PICK_FOR_ADD:
					int nums = mMemberList.size();
					// A size no larger than the original count means nothing new was picked.
					if (nums <= mAddBfSize) {
						Toast.makeText(this, R.string.cannot_pick_null, Toast.LENGTH_SHORT).show();
						break;
					}
					// Copying first means the sublist is backed by a private list rather than the
					// shared synchronized one.
					List<GroupMemberVO> needToAdd = new ArrayList<GroupMemberVO>(mMemberList);
					needToAdd = needToAdd.subList(mAddBfSize, nums);
					UnicExecutorPool.getInstance().submit(new AddMember(this, mAddition, needToAdd, mCallback));
					break;
				case PICK_FOR_DEL:
					if (!(mFragment instanceof PickMemberFragment)) {
						break;
					}
					PickMemberFragment mf = (PickMemberFragment) mFragment;
					List<GroupMemberVO> lst = mf.getCheckedMembers();
					if (lst.size() <= 0) {
						Toast.makeText(this, R.string.cannot_pick_null, Toast.LENGTH_SHORT).show();
						break;
					}
					UnicExecutorPool.getInstance().submit(new DelMember(this, mAddition, lst, mCallback));
					break;
				case PICK_FOR_AT:
					if (!(mFragment instanceof PickMemberFragment)) {
						break;
					}
					PickMemberFragment rmf = (PickMemberFragment) mFragment;
					List<GroupMemberVO> rLst = rmf.getCheckedMembers();
					if (rLst.size() <= 0) {
						Toast.makeText(this, R.string.cannot_pick_null, Toast.LENGTH_SHORT).show();
						break;
					}
					Intent data = new Intent();
					// Only the first checked member is returned, even if several are checked.
					data.putExtra(EXTRA_DATA, rLst.get(0));
					setResult(RESULT_OK, data);
					finish();
					break;
				case PICK_FOR_SHARE:
					if (mShareType == TYPE_GROUP) {
						if (mGroupList == null || mGroupList.isEmpty()) {
							Toast.makeText(this, R.string.cannot_pick_null2, Toast.LENGTH_SHORT).show();
							break;
						}
						// Only the first group is used, matching the limit of one that the group
						// fragment was built with.
						final GroupVO group = mGroupList.get(0);
						ConfirmDialog confirm = ConfirmDialog.newInstance(getString(R.string.confirm_share_friend, group.getTeamName()));
						confirm.setOnClickListener(new ConfirmDialog.OnClickListener() {
							
							@Override
							public void onRightClick(View v) {
								// chat type 2: group chat
								ChatActivity.launch(PickMemberActivity.this, group.getTeamId(), group.getTeamName(), 2, 
										mResTitle, mResId, mShareUrl);
								finish();
							}
							
							@Override
							public void onLeftClick(View v) {}
						});
						confirm.show(getSupportFragmentManager(), "pick_group");
					} else if (mShareType == TYPE_CONTACT) {
						if (mMemberList == null || mMemberList.isEmpty()) {
							Toast.makeText(this, R.string.cannot_pick_null, Toast.LENGTH_SHORT).show();
							break;
						}
						final GroupMemberVO memberVO = mMemberList.get(0);
						ConfirmDialog confirm = ConfirmDialog.newInstance(getString(R.string.confirm_share_friend, memberVO.getShowName()));
						confirm.setOnClickListener(new ConfirmDialog.OnClickListener() {
							
							@Override
							public void onRightClick(View v) {
								// chat type 1: single contact chat
								ChatActivity.launch(PickMemberActivity.this, memberVO.getUserName(), memberVO.getShowName(), 1, 
										mResTitle, mResId, mShareUrl);
								finish();
							}
							
							@Override
							public void onLeftClick(View v) {}
						});
						confirm.show(getSupportFragmentManager(), "pick_contact");
					}
					break;
				}
			}
	}
	
	private static class MyCallback implements Handler.Callback {
		
		private WeakReference<PickMemberActivity> mContextRef;
		
		public MyCallback(PickMemberActivity activity) {
			mContextRef = new WeakReference<PickMemberActivity>(activity);
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			PickMemberActivity ctx = mContextRef.get();
			if (ctx != null) {
				switch (msg.what) {
					// group created
					case 10088:
						// The task's message carries the new group as a GroupMemberVO in obj and
						// the chat type in arg1, which are passed straight to ChatActivity.
						GroupMemberVO member = (GroupMemberVO) msg.obj;
						ChatActivity.launch(ctx, member.getUserName(), member.getName(), msg.arg1);
						ctx.finish();
						break;
					// members added
					case 10090:
						BaseToast.showToastNotRepeat(ctx, R.string.add_member_success, 2000);
						// The result holds the whole list, both the original members and the new
						// ones, so the caller receives the updated membership.
						ArrayList<GroupMemberVO> a = new ArrayList<GroupMemberVO>(ctx.mMemberList);
						Intent data = new Intent();
						data.putParcelableArrayListExtra(PickMemberActivity.EXTRA_DATA, a);
						ctx.setResult(RESULT_OK, data);
						ctx.finish();
						break;
					// members removed
					case 10092:
						// The removed members can only be worked out from the member fragment's
						// checked list, so any other fragment is reported as a failure.
						if (!(ctx.mFragment instanceof PickMemberFragment)) {
							BaseToast.showToastNotRepeat(ctx, R.string.remove_member_fail, 2000);
							break;
						}
						BaseToast.showToastNotRepeat(ctx, R.string.remove_member_success, 2000);
						ArrayList<GroupMemberVO> b = new ArrayList<GroupMemberVO>(ctx.mMemberList);
						PickMemberFragment rmf = (PickMemberFragment) ctx.mFragment;
						List<GroupMemberVO> rLst = rmf.getCheckedMembers();
						// removeAll drops every entry equal to a checked member, leaving the
						// remaining membership to return to the caller.
						b.removeAll(rLst);
						Intent d = new Intent();
						d.putParcelableArrayListExtra(PickMemberActivity.EXTRA_DATA, b);
						ctx.setResult(RESULT_OK, d);
						ctx.finish();
						break;
				}
			}
			// Returning false reports the message as not consumed by this callback.
			return false;
		}
		
	}
}
