// Stand-in for the Getui push SDK (com.igexin.sdk): a pass-through (transmitted) message.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTTransmitMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only payload is settable; these stay null, unlike the real SDK's filled messages.
     */
    private String appid;
    private String taskId;
    private String messageId;
    private String pkgName;
    private String clientId;
    private byte[] payload;

    public String getAppid() { return appid; }

    public String getTaskId() { return taskId; }

    public String getMessageId() { return messageId; }

    public String getPkgName() { return pkgName; }

    public String getClientId() { return clientId; }

    public byte[] getPayload() { return payload; }
    public void setPayload(byte[] payload) { this.payload = payload; }
}
