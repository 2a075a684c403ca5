/*
 * Public contract of the chat manager: starting, sending, text-listener registration, and destroy
 * inherited from IController.
 */
package com.iflytek.im.core.api;

import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.staff.TextController;

public interface IChatManager extends IController {
    void start();

    void sendMessage(MessageBean message);

    void addTextMessageListener(TextController.TextMessageListener listener);

    void removeTextMessageListener(TextController.TextMessageListener listener);
}
