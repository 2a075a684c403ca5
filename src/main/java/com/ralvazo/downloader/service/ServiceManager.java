package com.ralvazo.downloader.service;

/**
 * 下载服务的管理者. 网盘页面只声明了它的字段, 没有用到它的任何方法
 */
public class ServiceManager {
}
