// Stand-in for the app's content server: serves app data, categories, lists and images from stubs/data on the loopback address.
package hd.fashion.nameonpics.nameart.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class ContentServer
{
    public static final int DEFAULT_PORT = 8765;
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final Path dataDir;
    private final String baseUrl;
    private final Map<String, Consumer<JsonObject>> edits = new ConcurrentHashMap<>();

    private ContentServer(int port, Path dataDir) throws IOException
    {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
    }

    public static ContentServer start(int port) throws IOException
    {
        ContentServer contentServer = new ContentServer(port, Paths.get("stubs", "data"));
        contentServer.server.start();
        return contentServer;
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    /** From now on the named data file is answered as changed here, as after an update on the server. */
    public void edit(String file, Consumer<JsonObject> change)
    {
        edits.put(file, change);
    }

    /** The data files are answered as they are again. */
    public void clearEdits()
    {
        edits.clear();
    }

    public static void main(String[] args) throws Exception
    {
        ContentServer contentServer = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Content server at " + contentServer.getBaseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath().substring(1);
            if ("POST".equals(exchange.getRequestMethod()))
            {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String json = answer(path, parseForm(body));
                if (json == null)
                {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                else
                {
                    send(exchange, 200, "application/json; charset=utf-8", json.replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8));
                }
            }
            else
            {
                Path file = fileFor(path);
                if (file == null || !Files.isRegularFile(file))
                {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                else
                {
                    send(exchange, 200, contentType(path), Files.readAllBytes(file));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
        finally
        {
            exchange.close();
        }
    }

    private String answer(String path, Map<String, String> params) throws IOException
    {
        switch (path)
        {
            case "app_data":
                return read("app_data.json").toString();
            case "wallpaper_categories":
                return list(read("wallpaper_categories.json"), params.get("parent_id"), "wallpaperCategoryData");
            case "status_categories":
                return list(read("status_categories.json"), params.get("parent_id"), "statusCategoryData");
            case "statuses":
                return list(read("statuses.json"), params.get("category_id"), "statusData");
            case "wallpapers":
                return page(read("wallpapers.json"), params.get("category_id"), params.get("offset"));
            case "directory":
                JsonElement items = read("directory.json").get(String.valueOf(params.get("dir")));
                return items == null ? "[]" : items.toString();
            default:
                return null;
        }
    }

    private static String list(JsonObject data, String key, String field)
    {
        JsonObject response = new JsonObject();
        JsonElement items = data.get(String.valueOf(key));
        response.addProperty("statuscode", items == null ? 0 : 1);
        if (items != null)
        {
            response.add(field, items);
        }
        return response.toString();
    }

    private static String page(JsonObject data, String categoryId, String offsetParam)
    {
        JsonObject response = new JsonObject();
        JsonElement items = data.get(String.valueOf(categoryId));
        JsonArray all = items == null ? new JsonArray() : items.getAsJsonArray();
        int offset = offsetParam == null || offsetParam.isEmpty() ? 0 : Integer.parseInt(offsetParam);
        if (offset < 0 || offset >= all.size())
        {
            response.addProperty("statuscode", 0);
            return response.toString();
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(offset + PAGE_SIZE, all.size()); i++)
        {
            page.add(all.get(i));
        }
        response.addProperty("statuscode", 1);
        response.addProperty("total_count", String.valueOf(all.size()));
        response.add("wallpaperData", page);
        return response.toString();
    }

    private JsonObject read(String name) throws IOException
    {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
        Consumer<JsonObject> change = edits.get(name);
        if (change != null)
        {
            change.accept(data);
        }
        return data;
    }

    // images/thumb|full/<id>.jpg -> images/wall<id%4>.jpg; files/<path> -> files/<path> if present,
    // else placeholder images/<first segment><0|1>.<ext>
    private Path fileFor(String path)
    {
        if (path.contains("..") || path.lastIndexOf('.') < 0)
        {
            return null;
        }
        String ext = path.substring(path.lastIndexOf('.'));
        if (path.startsWith("images/thumb/") || path.startsWith("images/full/"))
        {
            String id = path.substring(path.lastIndexOf('/') + 1, path.length() - ext.length());
            // Unlike a real image server, each thumbnail or full picture id is answered with one
            // of four stock pictures, picked by the id's hash modulo 4, so different ids can get
            // the same image.
            return dataDir.resolve("images").resolve("wall" + Math.floorMod(id.hashCode(), 4) + ".jpg");
        }
        if (path.startsWith("files/"))
        {
            Path file = dataDir.resolve(path);
            if (Files.isRegularFile(file))
            {
                return file;
            }
            String kind = path.substring(6, Math.max(6, path.indexOf('/', 6)));
            // A file that is not in the data folder still gets a stock picture, chosen from the
            // first folder name after files/ and the path's hash modulo 2, instead of a 404.
            return dataDir.resolve("images").resolve(kind + Math.floorMod(path.hashCode(), 2) + ext);
        }
        return null;
    }

    private static String contentType(String path)
    {
        if (path.endsWith(".html"))
        {
            return "text/html; charset=utf-8";
        }
        return path.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    private static Map<String, String> parseForm(String body)
    {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
