/*
 * Holds a quick-paint entry: its topic and material ids, plus the line-art path and cover path.
 * Every field has a getter only, with no setter.
 */
package com.obrilio.baby.model;

public class QuickPaint extends BaseModel {

    private int topicId;
    private int materialId;
    /** SVG 线稿地址 */
    private String filePath;
    /** 可选的 PNG 封面地址 */
    private String pngPath;

    public int getTopicId() {
        return topicId;
    }

    public int getMaterialId() {
        return materialId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPngPath() {
        return pngPath;
    }
}
