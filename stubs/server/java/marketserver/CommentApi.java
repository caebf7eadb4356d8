package marketserver;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * commentApi: a product's comments (table "comments": comment_id, product_id, member_id,
 * member_name, create_at, content, ciList of {image_url}), newest first, one page at a time.
 */
class CommentApi {
    static void register(MarketServer s) {
        s.route("commentApi/searchCommentList", CommentApi::searchCommentList);
    }

    static MarketServer.Reply searchCommentList(MarketServer s, MarketServer.Req r) {
        List<JsonObject> all = s.findAll("comments", "product_id", r.get("product_id"));
        all.sort((a, b) -> {
            int byDate = MarketServer.str(b, "create_at").compareTo(MarketServer.str(a, "create_at"));
            return byDate != 0 ? byDate
                    : Long.compare(Long.parseLong(MarketServer.str(b, "comment_id")), Long.parseLong(MarketServer.str(a, "comment_id")));
        });
        return MarketServer.ok(ProductApi.page(r, all, "commentList"));
    }
}
