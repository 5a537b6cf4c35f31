/*
 * Stand-in for the app's web API, whose server can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver, started in-process by the tests and the start on a free local port.
 * It holds the tours, conditions and collectors' places of a JSON data file and the baskets that
 * the app's sync sends; everything it answers comes from those.
 *
 *   GET    /details?ids=a,b            the known tours, conditions and places among the ids
 *   DELETE /tours/{id}                 deletes the tour; 404 for an unknown id
 *   DELETE /conditions/{id}            deletes the condition; 404 for an unknown id
 *   POST   /baskets                    stores {"title", "contentIds"} under a new web id, answers {"id"}
 *   PUT    /baskets/{id}               replaces a stored basket; 404 for an unknown id
 *   DELETE /baskets/{id}               deletes a stored basket; 404 for an unknown id
 *   GET    /collectors/{name}          the collector's places; 404 for an unknown collector
 *
 * Data file: {"tours": [element...], "conditions": [element...], "collectors": {name: [element...]}},
 * each element a JSON object with at least an "id".
 */
package de.mirorix.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebApiStandIn {

    private final Map<String, JsonObject> mTours = new LinkedHashMap<>();
    private final Map<String, JsonObject> mConditions = new LinkedHashMap<>();
    private final Map<String, JsonArray> mCollectors = new LinkedHashMap<>();
    private final Map<String, JsonObject> mBaskets = new LinkedHashMap<>();
    private int mNextBasketId = 1;
    private final HttpServer mServer;

    private WebApiStandIn(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        putById(mTours, data.getAsJsonArray("tours"));
        putById(mConditions, data.getAsJsonArray("conditions"));
        if (data.has("collectors")) {
            for (Map.Entry<String, JsonElement> collector : data.getAsJsonObject("collectors").entrySet()) {
                mCollectors.put(collector.getKey(), collector.getValue().getAsJsonArray());
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts the stand-in on a free local port with the data of the given file. */
    public static WebApiStandIn start(Path dataFile) throws IOException {
        WebApiStandIn standIn = new WebApiStandIn(dataFile);
        standIn.mServer.start();
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** @return A copy of the stored baskets by web id. */
    public synchronized Map<String, JsonObject> baskets() {
        return new LinkedHashMap<>(mBaskets);
    }

    /** @return True if a tour or condition with the id is held. */
    public synchronized boolean holds(String id) {
        return mTours.containsKey(id) || mConditions.containsKey(id);
    }

    private static void putById(Map<String, JsonObject> target, JsonArray elements) {
        if (elements == null) return;
        for (JsonElement element : elements) {
            target.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String id = path.length > 1 ? path[1] : null;
        JsonElement answer = null;
        int status = 200;

        if (method.equals("GET") && path[0].equals("details")) {
            String query = exchange.getRequestURI().getQuery();
            JsonArray found = new JsonArray();
            for (String wanted : Arrays.asList(query.substring(query.indexOf('=') + 1).split(","))) {
                JsonObject element = find(wanted);
                if (element != null) found.add(element);
            }
            answer = found;
        } else if (method.equals("DELETE") && path[0].equals("tours")) {
            status = mTours.remove(id) != null ? 200 : 404;
        } else if (method.equals("DELETE") && path[0].equals("conditions")) {
            status = mConditions.remove(id) != null ? 200 : 404;
        } else if (path[0].equals("baskets")) {
            if (method.equals("POST")) {
                id = "web-" + mNextBasketId++;
            } else if (!mBaskets.containsKey(id)) {
                status = 404;
            }
            if (status == 200 && method.equals("DELETE")) {
                mBaskets.remove(id);
            } else if (status == 200) {
                JsonObject basket = JsonParser.parseReader(new InputStreamReader(
                        exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                basket.addProperty("id", id);
                mBaskets.put(id, basket);
                answer = basket;
            }
        } else if (method.equals("GET") && path[0].equals("collectors") && mCollectors.containsKey(id)) {
            answer = mCollectors.get(id);
        } else {
            status = 404;
        }

        byte[] body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject find(String id) {
        if (mTours.containsKey(id)) return mTours.get(id);
        if (mConditions.containsKey(id)) return mConditions.get(id);
        for (JsonArray places : mCollectors.values()) {
            for (JsonElement place : places) {
                if (place.getAsJsonObject().get("id").getAsString().equals(id)) return place.getAsJsonObject();
            }
        }
        return null;
    }
}
