/*
 * A controller that accepts a MessageBean to send and can be destroyed.
 */
package com.iflytek.im.core.api;

import com.iflytek.im.core.bean.MessageBean;

public interface IChatController extends IController {
    void sendMessage(MessageBean aMsg);
}
