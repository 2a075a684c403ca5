package com.iflytek.im.activity;

/**
 * 与某个联系人或群有关的界面（聊天）的基类；被挤下线的处理来自 KickOutActivity。
 */
public class RelationActivity extends KickOutActivity {
}
