/*
 * Shows the image messages of one conversation as swipeable pages, opening at the message whose id
 * came in the launch intent. A cursor loader queries the chat message table (type 1) or the
 * conversation table (type 2) for the participant's rows with mimetype 1, oldest first. Each
 * cursor it delivers is swapped into ImagePagerAdapter, which binds every row to an image loaded
 * through ImageLoader. On every page selection, the row's status, description and extra columns
 * decide whether the view-original button shows; tapping it stores an HD uri for that message
 * through ChatHelper. Loader id 77 is created in initView and destroyed in onDestroy.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.iflytek.im.R;
import com.iflytek.im.adapter.CursorPagerAdapter;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.db.UserDataMeta;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.customView.MyViewPager;
import com.iflytek.im.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageBrowserActivity extends KickOutActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private static final String PHOTO_PARTICIPANT = "extra_participant";
	private static final String PHOTO_MSGID = "extra_msgid";
	private static final String PHOTO_FROM = "extra_msg_from";
	// 所有的数据库中，下面六个标签均相同
	private static final int _ID = 0;
	private static final int MSGID = 1;
	private static final int CONTENT = 2;
	private static final int EXTRA = 3;
	private static final int DESC = 4;
	private static final int STATUS = 5;

	/**
	 * The two projections are identical, so one set of index constants serves whichever table
	 * onCreateLoader queries.
	 */
	private static final String[] PROJ_MULTI = { "_id", "msgid", "content", "extra", "description", "status" };
	private static final String[] PROJ_SOLO = { "_id", "msgid", "content", "extra", "description", "status" };

	private MyViewPager mPager;
	private ImagePagerAdapter mPagerAdapter;
	private View mOriginalView;
	/**
	 * Last page index reported by onPageSelected; onClick reads the row at this index, not the
	 * cursor's current row.
	 */
	private int mCurrentPosition = 0;
	/**
	 * True until the first cursor arrives, so the starting page is chosen only once and later
	 * reloads leave the pager where it is.
	 */
	private boolean mFirstLoad = true;
	/**
	 * 1 picks the chat message table and 2 the conversation table; a missing extra gives -1, and
	 * then onCreateLoader returns null.
	 */
	private int mMsgType;
	private String mParticipant;

	/**
	 * msgtype must be 1 or 2 for onCreateLoader to build a query.
	 */
	public static void launch(Context context, String participant, String msgid, int msgtype) {
		Intent intent = new Intent(context, ImageBrowserActivity.class);
		intent.putExtra(PHOTO_PARTICIPANT, participant);
		intent.putExtra(PHOTO_MSGID, msgid);
		intent.putExtra(PHOTO_FROM, msgtype);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpicture);
		initView();
	}

	@Override
	protected void onDestroy() {
		getSupportLoaderManager().destroyLoader(77);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.viewbutton) {
			// The adapter binds pages from this same cursor, so its position is saved here and
			// restored at the end; leaving it moved would shift the row later code reads.
			Cursor cursor = mPagerAdapter.getCursor();
			int pos = cursor.getPosition();
			cursor.moveToPosition(mCurrentPosition);
			String url = cursor.getString(CONTENT);
			String msgId = cursor.getString(MSGID);
			// Stores the HD uri derived from the content column as the message's extra, then hides
			// the button at once instead of waiting for a reload.
			ChatHelper.getInstance().updateExtra(msgId, mMsgType, NonTextUtils.parseHDUri(url));
			v.setVisibility(View.GONE);
			cursor.moveToPosition(pos);
		}
	}

	private void initView() {
		mPager = (MyViewPager) findViewById(R.id.pagerview);
		mOriginalView = findViewById(R.id.viewbutton);
		mOriginalView.setOnClickListener(this);
		mFirstLoad = true;
		mParticipant = getIntent().getStringExtra(PHOTO_PARTICIPANT);
		mMsgType = getIntent().getIntExtra(PHOTO_FROM, -1);
		mPagerAdapter = new ImagePagerAdapter(this);
		mPager.addOnPageChangeListener(this);
		// Same id 77 that onDestroy destroys.
		getSupportLoaderManager().initLoader(77, null, this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Both queries filter by the local part of the participant and mimetype 1 and sort by
		// ascending timestamp, so a page index equals a cursor row position.
		if (mMsgType == 1) {
			return new CursorLoader(this, UserDataMeta.ChatMsgTable.CONTENT_URI, PROJ_SOLO,
					"participantid=? and mimetype=1", new String[] { MyXMPPStringUtils.parseLocalpart(mParticipant) },
					"timestamp ASC");
		} else if (mMsgType == 2) {
			return new CursorLoader(this, UserDataMeta.ConversationTable.CONTENT_URI, PROJ_MULTI,
					"participantid=? and mimetype=1", new String[] { MyXMPPStringUtils.parseLocalpart(mParticipant) },
					"timestamp ASC");
		} else {
			return null;
		}
	}

	/**
	 * Linear scan over the rows comparing msgid; returns 0 when the cursor is null, empty or has
	 * no match, so an unknown id opens the first page. The cursor is put back where it was.
	 */
	private int getPosition(String msgId, Cursor cursor) {
		int position = 0;
		if (cursor != null) {
			int origin_position = cursor.getPosition();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String msgid_inner = cursor.getString(MSGID);
				if (msgid_inner.equals(msgId)) {
					position = cursor.getPosition();
					break;
				}
				cursor.moveToNext();
			}
			cursor.moveToPosition(origin_position);
		}
		return position;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		mPagerAdapter.changeCursor(cursor);
		if (mFirstLoad) {
			int position = getPosition(getIntent().getStringExtra(PHOTO_MSGID), cursor);
			// For page 0 the button state is set by calling onPageSelected directly; other start
			// positions rely on the selection that setAdapter causes.
			if (position == 0) {
				onPageSelected(0);
			}
			mPager.setAdapter(mPagerAdapter, position);
			mFirstLoad = false;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the cursor so the adapter holds no cursor the loader has released.
		mPagerAdapter.changeCursor(null);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Button rule: for status 1, it shows only when extra is empty. Otherwise a non-empty
		// description hides it, and if description is empty the same extra check applies. For
		// example, status 0, empty description and extra "x" gives GONE.
		mCurrentPosition = position;
		Cursor cursor = mPagerAdapter.getCursor();
		int prePosition = cursor.getPosition();
		cursor.moveToPosition(position);
		int status = cursor.getInt(STATUS);
		switch (status) {
		case 1:
			mOriginalView.setVisibility((TextUtils.isEmpty(cursor.getString(EXTRA))) ? View.VISIBLE : View.GONE);
			break;
		default:
			String local_hd_url = cursor.getString(DESC);
			if (!TextUtils.isEmpty(local_hd_url)) {
				mOriginalView.setVisibility(View.GONE);
			} else {
				mOriginalView.setVisibility((TextUtils.isEmpty(cursor.getString(EXTRA))) ? View.VISIBLE : View.GONE);
			}
			break;
		}
		cursor.moveToPosition(prePosition);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Built with a null cursor; rows arrive later through changeCursor in onLoadFinished.
	 */
	private static class ImagePagerAdapter extends CursorPagerAdapter {
		private Activity mContext;

		public ImagePagerAdapter(Activity context) {
			super(context, null, 0);
			mContext = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.item_show_picture, parent, false);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page when the data changes, so
			// each new cursor is rebound.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		private static final class ViewHolder {
			ImageView photoView;
			ProgressBar progressView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder is cached in the view's tag, so the child lookups run only once per
			// inflated view.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.photoView = (ImageView) view.findViewById(R.id.photoview);
				holder.progressView = (ProgressBar) view.findViewById(R.id.progress);
				view.setTag(holder);
			}
			// Tapping the image closes the browser as a back press would.
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mContext.onBackPressed();
				}

			});
			String show_url = showPicture(cursor);
			final ViewHolder myHolder = holder;

			// The progress bar shows while loading, and every ending callback (failed, complete,
			// cancelled) hides it again.
			ImageLoader.getInstance().displayImage(show_url, holder.photoView, ImageLoadOptions.getOptions(),
					new ImageLoadingListener() {

						public void onLoadingStarted(String imageUri, View view) {
							myHolder.progressView.setVisibility(View.VISIBLE);
						}

						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							myHolder.progressView.setVisibility(View.GONE);
						}

						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							myHolder.progressView.setVisibility(View.GONE);
						}

						public void onLoadingCancelled(String imageUri, View view) {
							myHolder.progressView.setVisibility(View.GONE);
						}
					});
		}

		/**
		 * Chooses the uri with the same rule onPageSelected uses for the button: status 1 always
		 * goes remote; otherwise a local HD path in description wins, and the remote url is used
		 * only when it is empty. Indexes 5 and 4 are STATUS and DESC.
		 */
		private String showPicture(Cursor cursor) {
			String uri = "";
			int status = cursor.getInt(5);
			switch (status) {
			case 1:
				uri = getRemoteUrl(cursor);
				break;
			default:
				String local_hd_url = cursor.getString(4);
				uri = !TextUtils.isEmpty(local_hd_url) ? NonTextUtils.requestLocalUri(cursor.getString(4))
						: getRemoteUrl(cursor);
				break;
			}
			return uri;
		}

		/**
		 * Prefers the extra column (index 3); when it is empty, falls back to the uri that
		 * parseMDUri derives from content (index 2). The result passes through requestFileUri
		 * either way.
		 */
		private String getRemoteUrl(Cursor cursor) {
			String url = cursor.getString(3);
			if (TextUtils.isEmpty(url)) {
				url = NonTextUtils.parseMDUri(cursor.getString(2));
			}
			return NonTextUtils.requestFileUri(url);
		}
	}
}
