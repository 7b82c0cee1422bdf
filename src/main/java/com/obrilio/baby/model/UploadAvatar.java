/*
 * Holds an uploaded file's path in two forms: the server-relative path and the full URL used for
 * display.
 */
package com.obrilio.baby.model;

public class UploadAvatar extends BaseModel {

    /** 服务器相对路径, 以 "/" 开头 */
    private String filePath;
    /** 完整地址, 用于显示 */
    private String fileUrl;

    public String getFilePath() {
        return filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
