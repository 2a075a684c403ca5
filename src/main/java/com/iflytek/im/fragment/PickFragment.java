/*
 * Callbacks that picker fragments use to uncheck a contact or group and report removals.
 */
package com.iflytek.im.fragment;

import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;

public interface PickFragment extends DisplayFragment {
    void onContactRemoved(int inPosition);

    void removeContact(GroupMemberVO member);

    void removeGroup(GroupVO groupVO);
}
