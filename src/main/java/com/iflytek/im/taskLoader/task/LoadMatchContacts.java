/*
 * Finds registered users among the phone's address-book contacts and saves the new ones as friend
 * suggestions. run() reads and normalizes local phone numbers, then drops entries matching a
 * friend or an existing new-friend record. It sends the remaining numbers as a JSON array in an
 * IQTelephoneMatch request. FixUsers keeps returned users with no contact row, or with
 * relationship 2, who are not already new friends. Those users are written through
 * NewFriendHelper, and the full server list is posted as LOADOVER. Each earlier stage that yields
 * nothing posts LOADNULL and stops the run.
 */
package com.iflytek.im.taskLoader.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.smack.user.IQTelephoneMatch;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;

public class LoadMatchContacts implements Runnable, KeyGenerator {
    public static final int LOADOVER = 10888;
    public static final int LOADNULL = 10889;

    private static final String TAG = LoadMatchContacts.class.getSimpleName();

    /**
     * Only the display name and the number are read from the contacts provider.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER};

    private WeakReference<Context> mContextRef = null;

    private Handler mHandler;

    public LoadMatchContacts(Context contex, Handler.Callback call) {
        // The application Context is stored, and only weakly. run() does nothing if it has been
        // collected.
        mContextRef = new WeakReference<Context>(contex.getApplicationContext());
        mHandler = new Handler(Looper.getMainLooper(), call);
    }

    /**
     * 读取联系人
     */
    private List<UserDetailVO> loadLocalContacts(Context contex) {
        List<UserDetailVO> lList = new ArrayList<UserDetailVO>();

        ContentResolver resolver = contex.getContentResolver();
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);
        // A null cursor leaves the list empty, which run() reports as LOADNULL.
        if (null != phoneCursor && !phoneCursor.isClosed()) {
            phoneCursor.moveToFirst();
            while (!phoneCursor.isAfterLast()) {
                UserDetailVO user = new UserDetailVO();
                user.setName(phoneCursor.getString(phoneCursor
                        .getColumnIndex(Phone.DISPLAY_NAME)));
                user.setTel(phoneCursor.getString(phoneCursor
                        .getColumnIndex(Phone.NUMBER)));
                if (user.getTel() != null) {
                    // The duplicate check runs before whitespace is stripped from the number.
                    if (!lList.contains(user)) {
                        // Numbers are normalized here. For example, "138 0013 8000" becomes
                        // "13800138000", which has 11 characters and is kept as is. "+86 138 0013
                        // 8000" loses its prefix.
                        String tel = user.getTel().replaceAll("\\s+", "");
                        // 相当于手机前面没加任何东西
                        if (tel.length() == 11) {
                            user.setTel(tel);
                            lList.add(user);
                        } else { // 相当于手机前面加了+86
                            if (tel.startsWith("+86")) {
                                user.setTel(tel.replace("+86", ""));
                                lList.add(user);
                            } else { // 相当于手机前面加了17951
                                if (tel.startsWith("17951")) {
                                    user.setTel(tel.replace("17951", ""));
                                    lList.add(user);
                                }
                            }
                        }
                    }
                }
                // The cursor is advanced on every row, including rows that were skipped.
                phoneCursor.moveToNext();
            }
            phoneCursor.close();
        }

        return lList;
    }

    /**
     * 从本地联系人里面去除我的好友和新朋友
     *
     * @return 过滤后的列表
     */
    private List<UserDetailVO> filterContacts(Context context,
                                              List<UserDetailVO> list) {
        // Both helpers are recycled right after their queries, before the list is filtered.
        ContactHelper mContactHelper = new ContactHelper(context);
        NewFriendHelper mNewFriendHelper = new NewFriendHelper(context);

        List<UserDetailVO> friends = mContactHelper.queryFriends();
        List<UserDetailVO> newFriendList = mNewFriendHelper.queryAll();
        mContactHelper.recycle();
        mNewFriendHelper.recycle();

        for (UserDetailVO userTemp : friends) {
            for (UserDetailVO user : list) {
                // Breaking right after remove stops the for-each over the list it just changed,
                // which would otherwise throw ConcurrentModificationException. Each friend removes
                // at most one matching entry.
                if (user.equals(userTemp)) {
                    list.remove(user);
                    break;
                }
            }
        }

        for (UserDetailVO userTemp : newFriendList) {
            for (UserDetailVO user : list) {
                if (user.equals(userTemp)) {
                    list.remove(user);
                    break;
                }
            }
        }

        // The list passed in is changed in place and returned, so the caller's list is the
        // filtered one too.
        return list;
    }

    /**
     * 通讯录列表转为json
     *
     * @return json
     */
    private String list2JsonString(List<UserDetailVO> lList) {
        List<String> phones = new ArrayList<String>();
        for (int i = 0; i < lList.size(); i++) {
            phones.add(lList.get(i).getTel());
        }
        // Yields a JSON array of strings, for example ["13800138000","13900139000"].
        JSONArray array = new JSONArray(phones);
        return array.toString();
    }

    /**
     * 根据电话号码从服务器获取用户列表
     *
     * @return List<UserDetailVO>
     */
    private List<UserDetailVO> getUsersByTels(String phones) {
        List<UserDetailVO> vos = null;

        IQTelephoneMatch user = new IQTelephoneMatch(phones);
        IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(user);
        // instanceof also rejects a null reply, so no answer gives null and run() posts LOADNULL.
        if (iq instanceof IQTelephoneMatch) {
            user = (IQTelephoneMatch) iq;
        } else {
            user = null;
        }
        if (user != null) {
            vos = user.getUsers();
        }

        return vos;
    }

    /**
     * 用户列表的修正
     *
     * @param users 从服务器拿回的用户列表
     * @return 修正后的用户列表
     */
    private List<UserDetailVO> FixUsers(final Context context,
                                        final List<UserDetailVO> users, final List<UserDetailVO> lList) {
        List<UserDetailVO> fixUsers = new ArrayList<UserDetailVO>();

        ContactHelper mContactHelper = new ContactHelper(context);
        NewFriendHelper mNewFriendHelper = new NewFriendHelper(context);

        for (UserDetailVO us : users) {
            // Users with a user name take their localpart as jid. This jid is the key for both
            // lookups below.
            if (us.getUserName() != null) {
                us.setJid(us.getLocalPart());
            }

            UserDetailVO relationship = mContactHelper.query(us.getJid());
            // A user is kept only with no stored contact, or a stored relationship of 2, and no
            // new-friend record.
            if (relationship == null || relationship.getRelationship() == 2) {
                UserDetailVO ud = mNewFriendHelper.query(us.getJid());
                if (ud == null) {
                    for (int i = 0; i < lList.size(); i++) {
                        UserDetailVO user = lList.get(i);
                        // A match with a local contact sets relationship 3 and a remark of the
                        // mobile_contact string plus the contact's name, or its number when the
                        // name is null. Unmatched users keep the server's values.
                        if (user.equals(us)) {
                            us.setRelationship(3);
                            us.setRemark(context.getString(R.string.mobile_contact)
                                    + (user.getName() == null ? user.getTel()
                                    : user.getName()));
                            break;
                        }
                    }
                    fixUsers.add(us);
                }
            }
        }

        mContactHelper.recycle();
        mNewFriendHelper.recycle();

        return fixUsers;
    }

    @Override
    public String genKey() {
        // Every instance produces the same key.
        return TAG;
    }

    @Override
    public void run() {
        Context context = mContextRef.get();
        if (null != context) {

            //读取本地通讯录
            List<UserDetailVO> lList = loadLocalContacts(context);
            //是否读取到本地通讯录
            if (lList.size() == 0) {
                mHandler.sendEmptyMessage(LOADNULL);
                return;
            }

            //去除好友和新朋友
            List<UserDetailVO> filterList = filterContacts(context, lList);
            if (filterList.size() == 0) {
                mHandler.sendEmptyMessage(LOADNULL);
                return;
            }

            //尝试从服务器获取用户列表
            String phoneListJsonStr = list2JsonString(filterList);
            List<UserDetailVO> users = getUsersByTels(phoneListJsonStr);
            if (users == null || users.size() == 0) {
                mHandler.sendEmptyMessage(LOADNULL);
                return;
            }

            //修正用户列表并存为新朋友
            List<UserDetailVO> fixUsers = FixUsers(context, users, lList);

            NewFriendHelper mNewFriendHelper = new NewFriendHelper(context);
            mNewFriendHelper.quickInsert(fixUsers);
            mNewFriendHelper.recycle();

            // The posted object is the full server list, not the fixUsers subset that was stored.
            mHandler.obtainMessage(LOADOVER, users).sendToTarget();
        }
    }
}
