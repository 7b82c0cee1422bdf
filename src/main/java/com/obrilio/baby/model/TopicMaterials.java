/*
 * Holds one material of a topic: an id and two image paths, the SVG line art and an optional PNG.
 */
package com.obrilio.baby.model;

public class TopicMaterials extends BaseModel {

    private int id;
    /** SVG 线稿地址 */
    private String filePath;
    /** 可选的 PNG 地址, 不为空时优先显示 */
    private String filePngPath;

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFilePngPath() {
        return filePngPath;
    }
}
