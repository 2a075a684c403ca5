/*
 * Sends the net disk requests through the application's shared AsyncHttpClient and reports every
 * outcome as a ResourceEvents on the default EventBus. Each event is tagged with the caller's
 * module string so every screen can pick out its own results. Each public request method pairs a
 * success code with a failure code. The response goes to a Reply subclass, which strips leading
 * byte-order marks, parses the JSON and calls onData only when status is 200; otherwise it posts
 * the failure code. Deletes and uploads chain several requests, each started from the previous
 * step's onData. Separately, one stack of saved list states per module lets a screen return to the
 * folder above.
 */
package com.iflytek.jiangxiyun.mgr;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.UrlConfig;
import com.iflytek.jiangxiyun.events.ResourceEvents;
import com.iflytek.jiangxiyun.file.IFileInfo;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.jiangxiyun.models.NetDiskFileInfoListMode;
import com.iflytek.jiangxiyun.models.ShareNetPanMode;
import com.iflytek.jiangxiyun.utilities.SortByAscii;
import com.iflytek.jiangxiyun.utilities.SortByModifiedTime;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 网盘文件管理: 网盘接口(pan/*)的请求, 结果以 ResourceEvents(事件码, 数据, 模块名) 发出;
 * 以及各模块的目录栈(返回上一级时恢复列表)
 */
public class NetPanFilesMgr {
    /**
     * Failure text used when the HTTP call fails, the body is not valid JSON, onData throws, or
     * the server sends no msg.
     */
    private static final String NET_ERROR = "网络请求失败";
    private static NetPanFilesMgr instance;
    // 每个模块一个目录栈
    private final Map<String, LinkedList<NetDiskFileInfoListMode>> fileStacks = new HashMap<String, LinkedList<NetDiskFileInfoListMode>>();

    /**
     * Created on first use. It is synchronized so that threads calling at the same moment share
     * one instance and one set of folder stacks.
     */
    public static synchronized NetPanFilesMgr getInstance() {
        if (instance == null) {
            instance = new NetPanFilesMgr();
        }
        return instance;
    }

    private AsyncHttpClient getClient() {
        // The client belongs to the application object, so requests made here share it with
        // anything else that uses it.
        return ((EduApplication) EduApplication.getContext()).getClient();
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        // Cancels every request queued on that shared client, interrupting any that are already
        // running.
        getClient().cancelAllRequests(true);
    }

    /**
     * 共享给我的网盘列表: 645 / 646
     */
    public void httpGetShareNetDiskList(String uid, final String module) {
        // This endpoint takes only uid, so panParams is not used.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        get(UrlConfig.GET_SHARE_NET_DISK_LIST, params, new Reply(646, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                JSONArray array = json.getJSONArray("data");
                List<ShareNetPanMode> list = new ArrayList<ShareNetPanMode>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    ShareNetPanMode mode = new ShareNetPanMode();
                    // optString yields an empty string for a missing key, so absent fields do not
                    // fail the list. A missing data array throws, which ends in event 646.
                    mode.setPid(item.optString("pid"));
                    mode.setCrtId(item.optString("crtId"));
                    mode.setPanName(item.optString("panName"));
                    list.add(mode);
                }
                post(645, list, module);
            }
        });
    }

    /**
     * 网盘根目录id: 622 / 623
     */
    public void httpGetDirId(String uid, String pid, final String module) {
        // uid is always sent; pid only when it is not null.
        RequestParams params = panParams(uid, pid);
        get(UrlConfig.GET_DIR_ID, params, new Reply(623, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                // getString throws when data is missing, and Reply turns that into event 623.
                post(622, json.getString("data"), module);
            }
        });
    }

    /**
     * 目录下的文件列表: 601 / 602
     *
     * @param type     文件类型, "all" 为全部
     * @param bSort    是否按 sortType 排序(1 修改时间, 2 名称)
     */
    public void httpGetNetDiskFile(String uid, String pid, String dirId, String type, final boolean bSort,
                                   final int sortType, final String module) {
        RequestParams params = panParams(uid, pid);
        params.put("did", dirId);
        params.put("type", type);
        // orderType is always sent. The local sort below happens only when bSort is true.
        params.put("orderType", String.valueOf(sortType));
        get(UrlConfig.GET_FILE_LIST, params, new Reply(602, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                List<NetDiskFile> list = parseFiles(json.getJSONArray("data"));
                if (bSort) {
                    // sortType 1 sorts by modified time and 2 by name. Any other value keeps the
                    // server's order.
                    sort(list, sortType);
                }
                post(601, list, module);
            }
        });
    }

    /**
     * 目录下的子目录(移动文件时选择目标): 603 / 604
     */
    public void httpGetDirList(String uid, String pid, String dirId, final String module) {
        RequestParams params = panParams(uid, pid);
        params.put("did", dirId);
        get(UrlConfig.GET_DIR_LIST, params, new Reply(604, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                // Unlike the file list, this result is not sorted locally.
                post(603, parseFiles(json.getJSONArray("data")), module);
            }
        });
    }

    /**
     * 新建文件夹: 615 / 616
     */
    public void httpNewDir(String uid, String pid, String parentId, String name, final String module) {
        RequestParams params = panParams(uid, pid);
        params.put("parentId", parentId);
        params.put("name", name);
        get(UrlConfig.NEW_DIR, params, new Reply(616, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                // data is posted as a string, empty when absent.
                post(615, json.optString("data"), module);
            }
        });
    }

    /**
     * 重命名: 605 (String[]{fid, newName}) / 606
     */
    public void httpRenameFile(String uid, String pid, final String fid, final String newName, boolean isDir,
                               final String module) {
        // Folders and files use different rename endpoints, chosen by isDir. Both report 605 on
        // success or 606 on failure.
        RequestParams params = panParams(uid, pid);
        params.put("fid", fid);
        params.put("name", newName);
        get(isDir ? UrlConfig.RENAME_DIR_NAME : UrlConfig.RENAME_FILE_NAME, params, new Reply(606, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                // The success event carries the fid and the new name so a listener can update the
                // row in place.
                post(605, new String[]{fid, newName}, module);
            }
        });
    }

    /**
     * 删除目录和文件: 611 / 612. 先删目录, 再删文件
     */
    public void httpDeleteFiles(final String uid, final String pid, List<String> dirIds, final List<String> fileIds,
                                final String module) {
        // With no folders, the folder request is skipped and the file batch runs directly.
        if (dirIds.isEmpty()) {
            deleteFiles(uid, pid, fileIds, module);
            return;
        }
        RequestParams params = panParams(uid, pid);
        // The ids are sent as one comma-separated fids value.
        params.put("fids", join(dirIds));
        get(UrlConfig.BATCH_DELETE_DIRS, params, new Reply(612, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                // Files are deleted only after the folder batch succeeds. If that batch fails, 612
                // is posted and no file request is made.
                deleteFiles(uid, pid, fileIds, module);
            }
        });
    }

    private void deleteFiles(String uid, String pid, List<String> fileIds, final String module) {
        // With no files, 611 is posted at once without a request. If both lists are empty, success
        // is reported with no network call.
        if (fileIds.isEmpty()) {
            post(611, null, module);
            return;
        }
        RequestParams params = panParams(uid, pid);
        // This uses the same failure code as the folder batch, so a 612 event does not say which
        // batch failed.
        params.put("fids", join(fileIds));
        get(UrlConfig.BATCH_DELETE_FILES, params, new Reply(612, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                post(611, null, module);
            }
        });
    }

    /**
     * 移动文件到目标目录: 613 / 614
     */
    public void httpMoveFiles(String uid, String pid, List<String> fids, String destDirId, final String module) {
        RequestParams params = panParams(uid, pid);
        params.put("fids", join(fids));
        params.put("targetId", destDirId);
        get(UrlConfig.MOVE_FILE, params, new Reply(614, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                post(613, null, module);
            }
        });
    }

    /**
     * 分享到个人空间: 609 / 610
     */
    public void httpShareFile(String uid, NetDiskFile file, final String module) {
        // Only uid, fid and name are sent, with no pid.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("fid", file.fid);
        params.put("name", file.name);
        get(UrlConfig.SHARE_FILE, params, new Reply(610, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                post(609, null, module);
            }
        });
    }

    /**
     * 分享链接: 628 (String 链接) / 629
     */
    public void httpShareUrl(String uid, String fid, final String module) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("fid", fid);
        get(UrlConfig.GET_SHARE_FILE_URL, params, new Reply(629, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                // The link is posted as a string, empty when absent.
                post(628, json.optString("data"), module);
            }
        });
    }

    /**
     * 取得文件的下载地址, 填入各文件的 url: 624 / 625
     */
    public void httpBatchGetDownloadUrls(String uid, String pid, final List<NetDiskFile> files, final String module) {
        // The fids follow the order of files.
        List<String> fids = new ArrayList<String>();
        for (NetDiskFile file : files) {
            fids.add(file.fid);
        }
        RequestParams params = panParams(uid, pid);
        params.put("fids", join(fids));
        get(UrlConfig.BATCH_GET_DOWNLOAD_URL, params, new Reply(625, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    for (NetDiskFile file : files) {
                        // Each returned fid is compared with every file, so duplicate fids all
                        // receive the url. Files with no match keep the url they already had.
                        if (StringUtil.isSameString(file.fid, item.getString("fid"))) {
                            file.url = item.getString("url");
                        }
                    }
                }
                // The caller's own list is posted back, with its objects changed in place.
                post(624, files, module);
            }
        });
    }

    /**
     * 按名称搜索: 626 / 627
     */
    public void httpSearchFile(String uid, String pid, String name, final int sortType, final String module) {
        RequestParams params = panParams(uid, pid);
        params.put("name", name);
        params.put("orderType", String.valueOf(sortType));
        get(UrlConfig.SEARCH_FILE, params, new Reply(627, module) {
            @Override
            void onData(JSONObject json) throws Exception {
                List<NetDiskFile> list = parseFiles(json.getJSONArray("data"));
                // Results are always sorted locally by sortType, unlike in httpGetNetDiskFile.
                sort(list, sortType);
                post(626, list, module);
            }
        });
    }

    /**
     * 上传本地文件到目录: 先取得文件id与上传地址, 再上传文件, 最后通知服务器上传完成.
     * 617 (IFileInfo) / 618 (IFileInfo)
     */
    public void httpUploadFile(final String uid, final String pid, String dirId, final IFileInfo fileInfo,
                               final String module) {
        // Step one asks for a file id and an upload url, sending the folder id, name and byte
        // length. Every step fails with 618 and passes fileInfo instead of a message, so the
        // listener knows which file failed.
        RequestParams params = panParams(uid, pid);
        params.put("did", dirId);
        params.put("name", fileInfo.name);
        params.put("size", String.valueOf(fileInfo.length));
        get(UrlConfig.GET_UPLOAD_INFO_URL, params, new Reply(618, module, fileInfo) {
            @Override
            void onData(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                // The fid is kept for step three, which confirms it.
                final String fid = data.getString("fid");
                RequestParams upload = new RequestParams();
                upload.put("file", new File(fileInfo.path));
                // Step two posts the file as multipart to the url the server returned. Its reply
                // must also be JSON with status 200 for the chain to go on.
                getClient().post(data.getString("uploadUrl"), upload, new Reply(618, module, fileInfo) {
                    @Override
                    void onData(JSONObject json) throws Exception {
                        // Step three tells the server the upload is finished; only after it
                        // succeeds is 617 posted.
                        RequestParams after = panParams(uid, pid);
                        after.put("fid", fid);
                        get(UrlConfig.AFTER_UPLOAD_URL, after, new Reply(618, module, fileInfo) {
                            @Override
                            void onData(JSONObject json) throws Exception {
                                post(617, fileInfo, module);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 进入子目录时保存当前这一层
     */
    public void addFileStack(NetDiskFileInfoListMode mode, String module) {
        // The state is pushed onto the head of this module's stack, so popFileStack returns the
        // most recently pushed state first.
        stack(module).push(mode);
    }

    /**
     * 返回上一层
     */
    public NetDiskFileInfoListMode popFileStack(String module) {
        // LinkedList.pop throws NoSuchElementException on an empty stack, so each pop needs an
        // earlier matching push.
        return stack(module).pop();
    }

    /**
     * 目录有变化: 栈中这一层返回时需重新加载
     */
    public void updateStackFile(String dirId) {
        // Checks the stacks of every module, not just one. It flags each saved state whose
        // parentId matches dirId according to StringUtil.isSameString.
        for (LinkedList<NetDiskFileInfoListMode> stack : fileStacks.values()) {
            for (NetDiskFileInfoListMode mode : stack) {
                if (StringUtil.isSameString(mode.getParentId(), dirId)) {
                    mode.setUpdate(true);
                }
            }
        }
    }

    private LinkedList<NetDiskFileInfoListMode> stack(String module) {
        LinkedList<NetDiskFileInfoListMode> stack = fileStacks.get(module);
        // A module gets its stack on first use, and the stack is never removed from the map.
        if (stack == null) {
            stack = new LinkedList<NetDiskFileInfoListMode>();
            fileStacks.put(module, stack);
        }
        return stack;
    }

    private void sort(List<NetDiskFile> list, int sortType) {
        if (sortType == 1) {
            Collections.sort(list, new SortByModifiedTime());
        } else if (sortType == 2) {
            Collections.sort(list, new SortByAscii());
        }
    }

    private List<NetDiskFile> parseFiles(JSONArray array) throws Exception {
        // The formatters are created on each call, so parses on different threads never share
        // them.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        List<NetDiskFile> list = new ArrayList<NetDiskFile>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            NetDiskFile file = new NetDiskFile();
            // fid and name are required: getString throws if either is missing, and the whole list
            // fails. The other fields fall back to empty strings, false or 0.
            file.fid = item.getString("fid");
            file.name = item.getString("name");
            file.isDir = item.optBoolean("isDir");
            file.parentId = item.optString("parentId");
            file.uploaderUid = item.optString("uploaderUid");
            file.extension = item.optString("extension");
            file.url = item.optString("url");
            file.thumbUrl = item.optString("thumbUrl");
            file.modifiedDate = item.optLong("modifiedDate");
            file.createTime = item.optLong("createTime");
            // The server's size key goes into totalSize.
            file.totalSize = item.optLong("size");
            // modifiedDate is formatted as epoch milliseconds in the device's default time zone. A
            // missing value gives 0.
            file.date = dateFormat.format(file.modifiedDate);
            file.time = timeFormat.format(file.modifiedDate);
            list.add(file);
        }
        return list;
    }

    private RequestParams panParams(String uid, String pid) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        // When pid is null it is left out rather than sent.
        if (pid != null) {
            params.put("pid", pid);
        }
        return params;
    }

    /**
     * For example, ["a","b","c"] gives "a,b,c", and an empty list gives an empty string.
     */
    private String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * Every request except the upload step is a GET.
     */
    private void get(String url, RequestParams params, Reply reply) {
        getClient().get(url, params, reply);
    }

    /**
     * Static so that the static nested Reply can call it. The module becomes the event's
     * catalogType.
     */
    private static void post(int type, Object object, String module) {
        EventBus.getDefault().post(new ResourceEvents(type, object, module));
    }

    /**
     * 接口应答 {status, msg, data}: status 200 时交给 onData, 否则发出失败事件
     */
    private abstract static class Reply extends TextHttpResponseHandler {
        /**
         * failType is posted on any failure. failObject, when not null, replaces the message as
         * the event data.
         */
        private final int failType;
        private final String module;
        private final Object failObject;

        Reply(int failType, String module) {
            this(failType, module, null);
        }

        Reply(int failType, String module, Object failObject) {
            this.failType = failType;
            this.module = module;
            this.failObject = failObject;
        }

        abstract void onData(JSONObject json) throws Exception;

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            String msg = NET_ERROR;
            try {
                // Leading byte-order marks would make JSONObject reject the body, so they are
                // removed first. A null body throws here and also ends in failure.
                while (response.startsWith("\ufeff")) {
                    response = response.substring(1);
                }
                JSONObject json = new JSONObject(response);
                // A missing status reads as 0 and counts as a failure.
                if (json.optInt("status") == 200) {
                    // Exceptions thrown in onData, such as a missing key, are caught below, so msg
                    // stays the default text.
                    onData(json);
                    return;
                }
                // The server's text replaces the default only when status is not 200.
                msg = json.optString("msg", NET_ERROR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for a non-200 status or for any exception.
            fail(msg);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            // Transport errors and non-2xx HTTP codes ignore the body and use the default text.
            fail(NET_ERROR);
        }

        private void fail(String msg) {
            // With a failObject, as in uploads, the message is dropped and the listener receives
            // that object instead.
            post(failType, failObject != null ? failObject : msg, module);
        }
    }
}
