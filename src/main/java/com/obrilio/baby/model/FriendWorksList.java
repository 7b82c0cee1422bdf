package com.obrilio.baby.model;

/**
 * 别的宝宝的作品列表, 与任务作品列表相同的分页结构
 */
public class FriendWorksList extends TaskWorkList {
}
