package marketserver;

import com.google.gson.JsonObject;

/**
 * uploadApi: keeps an uploaded picture (the file part "image") and answers its image_id; the
 * picture is then served at its image_url (table "images": image_id, image_url).
 */
class UploadApi {

    static void register(MarketServer s) {
        s.route("uploadApi/uploadFile", UploadApi::uploadFile);
    }

    static MarketServer.Reply uploadFile(MarketServer s, MarketServer.Req r) {
        MarketServer.Part image = r.files.get("image");
        if (image == null || image.data.length == 0) return MarketServer.fail("请选择图片");
        String id = "img" + (s.table("images").size() + 1);
        String name = image.filename, ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        s.putImage(id + ext, image.data);
        JsonObject row = MarketServer.obj("image_id", id, "image_url", MarketServer.BASE + "/img/" + id + ext);
        s.table("images").add(row);
        return MarketServer.ok(MarketServer.copy(row));
    }
}
