/*
 * Holds one product review: the reviewer's name, creation time, text and attached images.
 */
package com.meldarel.market.bean.entity;

import java.util.List;

/**
 * 商品评价
 */
public class Comment {
    private String member_name;
    private String create_at;
    private String content;
    /**
     * Each attached image is a CommentImage that holds only its URL.
     */
    private List<CommentImage> ciList;

    public String getMember_name() {
        return member_name;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getContent() {
        return content;
    }

    public List<CommentImage> getCiList() {
        return ciList;
    }
}
