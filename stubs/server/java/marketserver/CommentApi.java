package marketserver;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * commentApi: a product's comments (table "comments": comment_id, product_id, member_id,
 * member_name, create_at, content, ciList of {image_url}), newest first, one page at a time.
 */
class CommentApi {
    /** Newest first: by create_at, then by comment_id. */
    static final Comparator<JsonObject> NEWEST_FIRST =
            Comparator.comparing((JsonObject c) -> MarketServer.str(c, "create_at"))
                    .thenComparing(c -> Long.parseLong(MarketServer.str(c, "comment_id"))).reversed();

    static void register(MarketServer s) {
        s.route("commentApi/searchCommentList", CommentApi::searchCommentList);
    }

    static MarketServer.Reply searchCommentList(MarketServer s, MarketServer.Req r) {
        List<JsonObject> all = s.findAll("comments", "product_id", r.get("product_id"));
        all.sort(NEWEST_FIRST);
        return MarketServer.ok(ProductApi.page(r, all, "commentList"));
    }
}
