/*
 * One page of comments: the page number, the total count and the comment list, each returned
 * unchanged by its getter.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Comment;
import java.util.List;

public class CommentListExtBean {
    private int total;
    private int page;
    private List<Comment> commentList;

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }
}
