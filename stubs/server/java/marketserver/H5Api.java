package marketserver;

import java.nio.file.Files;

/** h5Api: web pages shown in the app's WebViews (the registration agreement, GET). */
class H5Api {
    static void register(MarketServer s) {
        s.route("h5Api/registerProtocol", (srv, r) ->
                MarketServer.page("text/html; charset=utf-8", Files.readAllBytes(srv.file("agreement.html").toPath())));
    }
}
