/*
 * Common teardown contract shared by the chat managers and controllers.
 */
package com.iflytek.im.core.api;

public interface IController {
    void destroy();
}
