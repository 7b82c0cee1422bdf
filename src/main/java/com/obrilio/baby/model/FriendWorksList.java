package com.obrilio.baby.model;

import java.util.ArrayList;
import java.util.List;

public class FriendWorksList extends BaseModel {

    private int pageNum;
    private int pageSize;
    private List<DetailTaskWork> workList = new ArrayList<>();

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<DetailTaskWork> getWorkList() {
        return workList;
    }
}
