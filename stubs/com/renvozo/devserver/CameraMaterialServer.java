package com.renvozo.devserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the material server's module lists: detail.json?id=501 (the camera's stickers) and
 * id=502 (its filters) answer server-data/v1/tool/material/camera/ID.json, another module with a
 * list of its own answers v1/tool/material/module/ID.json; any other module falls through to the
 * shared detail.json.
 */
public class CameraMaterialServer {

    public static void register(final DevServer server) {
        server.addHandler("/v1/tool/material/detail.json", (request, exchange) -> {
            File list = new File(server.getDataDir(), "v1/tool/material/camera/" + request.query.get("id") + ".json");
            if (!list.isFile()) {
                list = new File(server.getDataDir(), "v1/tool/material/module/" + request.query.get("id") + ".json");
            }
            if (!list.isFile()) {
                return null;
            }
            return DevServer.Response.json(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
        });
    }
}
