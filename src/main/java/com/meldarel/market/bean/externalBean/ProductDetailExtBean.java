/*
 * Product detail data: the product, its store, its spec groups and a list of comments, exposed
 * through getters only.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Comment;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.entity.Store;
import com.meldarel.market.bean.entity.TagsList;
import java.util.List;

public class ProductDetailExtBean {
    private Store store;
    private Product product;
    /**
     * Each TagsList groups spec values, as TagsInfo entries, under a group name.
     */
    private List<TagsList> tagsTypeInfo;
    private List<Comment> commentList;

    public Store getStore() {
        return store;
    }

    public Product getProduct() {
        return product;
    }

    public List<TagsList> getTagsTypeInfo() {
        return tagsTypeInfo;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }
}
