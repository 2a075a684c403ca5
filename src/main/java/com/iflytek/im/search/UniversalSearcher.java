/*
 * Runs keyword searches on one background thread shared by all instances and posts each result
 * back to the thread that created the instance. startQuery queues a WorkerArgs under the token.
 * WorkerHandler runs search, stores the list in the same WorkerArgs and sends it back under the
 * same token. handleMessage then calls onQueryComplete, which subclasses override. Queries run one
 * at a time, in the order they arrive.
 */
package com.iflytek.im.search;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.im.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台线程中查找联系人、群组和会话，结果回到建立本对象的线程的 onQueryComplete（同 AsyncQueryHandler 的用法）。
 * token：151 联系人和群组（带分组标题），152 会话，153 仅联系人，154 仅群组，其他值查找全部。
 */
public class UniversalSearcher extends Handler {

	/**
	 * 投给后台线程的参数，也带回结果：handler 为结果的接收者，cookie 为关键字。
	 */
	public static class WorkerArgs {
		public Handler handler;
		public Object cookie;
		public Object result;
	}

	/**
	 * Created once, under the class lock, by the first constructor and never quit, so all
	 * instances share it.
	 */
	private static Looper sLooper = null;

	private class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			WorkerArgs args = (WorkerArgs) msg.obj;
			args.result = search(msg.what, (String) args.cookie);
			// The reply goes to the handler recorded in args, which is the instance that queued
			// the query.
			Message reply = args.handler.obtainMessage(msg.what);
			reply.obj = args;
			reply.sendToTarget();
		}
	}

	private final ContentResolver mResolver;
	private final Handler mWorkerThreadHandler;

	/**
	 * Handler's no-argument super constructor binds to the calling thread's Looper, so the
	 * constructing thread must have one.
	 */
	public UniversalSearcher(ContentResolver cr) {
		mResolver = cr;
		synchronized (UniversalSearcher.class) {
			if (sLooper == null) {
				HandlerThread thread = new HandlerThread("AsyncQueryWorker");
				thread.start();
				sLooper = thread.getLooper();
			}
		}
		mWorkerThreadHandler = new WorkerHandler(sLooper);
	}

	/**
	 * 开始查找，keyword 原样作为 cookie 交回 onQueryComplete
	 */
	public void startQuery(int token, String keyword) {
		WorkerArgs args = new WorkerArgs();
		args.handler = this;
		args.cookie = keyword;
		Message msg = mWorkerThreadHandler.obtainMessage(token);
		msg.obj = args;
		mWorkerThreadHandler.sendMessage(msg);
	}

	/**
	 * 取消尚未开始的查找
	 */
	public final void cancelOperation(int token) {
		// Removes only queued requests; a search that is already running still posts its result.
		mWorkerThreadHandler.removeMessages(token);
	}

	public void onDestroy() {
		mWorkerThreadHandler.removeCallbacksAndMessages(null);
		removeCallbacksAndMessages(null);
	}

	private List<SearchUpshot> search(int token, String keyword) {
		List<SearchUpshot> upshots = new ArrayList<SearchUpshot>();
		// A null, empty or whitespace-only keyword gives an empty list without touching the
		// database.
		if (TextUtils.isEmpty(keyword) || keyword.trim().isEmpty()) {
			return upshots;
		}
		String key = StringUtils.toLowerCase(keyword.trim());
		switch (token) {
		case 151:
			addWithHead(upshots, ContactSearch.HEAD, ContactSearch.search(mResolver, key));
			addWithHead(upshots, TeamSearch.HEAD, TeamSearch.search(mResolver, key));
			break;
		case 152:
			upshots.addAll(SessionSearch.search(mResolver, key));
			break;
		case 153:
			upshots.addAll(ContactSearch.search(mResolver, key));
			break;
		case 154:
			upshots.addAll(TeamSearch.search(mResolver, key));
			break;
		default:
			addWithHead(upshots, ContactSearch.HEAD, ContactSearch.search(mResolver, key));
			addWithHead(upshots, TeamSearch.HEAD, TeamSearch.search(mResolver, key));
			upshots.addAll(SessionSearch.search(mResolver, key));
			break;
		}
		return upshots;
	}

	private static void addWithHead(List<SearchUpshot> into, String head, List<SearchUpshot> found) {
		if (!found.isEmpty()) {
			// Heading entry with null id, match string and avatar, and the HEAD marker as its
			// title; added only when the group found results.
			into.add(new SearchUpshot(null, head, null, null, 1));
			into.addAll(found);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		WorkerArgs args = (WorkerArgs) msg.obj;
		onQueryComplete(msg.what, args.cookie, args.result);
	}

	/**
	 * 查找完成，result 为 List&lt;SearchUpshot&gt;
	 */
	protected void onQueryComplete(int token, Object cookie, Object result) {
	}
}
