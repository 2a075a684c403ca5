/*
 * Abstract source of the XMPP, upload and download host strings.
 */
package com.iflytek.im.core.api;

public abstract class ConnectionConfigurationTemplate {

    public abstract String getXMPPHost();
    public abstract String getUploadHost();
    public abstract String getDownloadHost();

}
