/*
 * Holds a topic's details: its id, name, author and a TopicMaterials list that starts empty. Each
 * material carries its own line-art path and an optional PNG path.
 */
package com.obrilio.baby.model;

import java.util.ArrayList;
import java.util.List;

public class TopicInfo extends BaseModel {

    private int id;
    private String topicName;
    private String author;
    private List<TopicMaterials> materials = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getAuthor() {
        return author;
    }

    public List<TopicMaterials> getMaterials() {
        return materials;
    }
}
