// Part of the stand-in for the app's own server: FileUploader's uploads (POST superplan/upload?type=
// 0 video, 1 audio, 2 image &name=, the file's bytes as the body), kept in memory by StandInServer
// and served back at the URL the reply names. An empty file or an unknown type is refused.
package standin;

final class MediaHandlers {
    private MediaHandlers() {
    }

    static void register(StandInServer s) {
        s.on("superplan", "upload", c -> {
            String type = c.query.get("type");
            String name = c.query.getOrDefault("name", "file");
            if (c.raw == null || c.raw.length == 0 || type == null || !type.matches("[012]")) {
                return StandInServer.fail("empty file or unknown type");
            }
            return StandInServer.ok("url", s.putFile(name, c.raw), "name", name);
        });
    }
}
