/*
 * Stand-in for the broadcaster's content server: its answers. The request's host and path (with
 * the language, category, id or version in it) pick items out of the data files in
 * stubs/server/data: JSON in the shapes the app's Gson models read, XML in the shapes of its Simple
 * XML models, HTML pages, and media (placeholder PNGs drawn here, the small audio and video files of
 * data/media) that ContentServer serves with HTTP Range support.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Content {
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        boolean media;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String PORTAL = "https://portal.broadcaster.example";
    private static final String MEDIA = "https://media.broadcaster.example";
    private static final String RADIO = "https://radio.broadcaster.example";
    private static final String P = "portal\\.broadcaster\\.example", M = "media\\.broadcaster\\.example",
            R = "radio\\.broadcaster\\.example", W = "weather\\.observatory\\.example", T = "traffic\\.transport\\.example";
    private static final TimeZone HKT = TimeZone.getTimeZone("Asia/Hong_Kong");
    /** The data's times count back from the server's start (whole minutes), so they stay put while it runs. */
    private static final long START = System.currentTimeMillis() / 60000 * 60;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Content() {
    }

    static Reply answer(String host, String path, String rawQuery) throws IOException {
        String at = host + path;
        String[] g;
        // portal: the app's API (the host ApiUrls puts before relative paths), version, apps, pages
        if ((g = match(P + "/api/home/(zh|en)\\.json", at)) != null) return json(home(g[1]));
        if ((g = match(P + "/api/home/default/(zh|en)\\.json", at)) != null) return json(defaultTiles(g[1]));
        if ((g = match(P + "/api/notification/(zh|en)\\.json", at)) != null) return json(load("home.json").getAsJsonObject(g[1]).get("notification"));
        if ((g = match(P + "/api/news/list/(\\w+)\\.json", at)) != null) return json(articleList(g[1], false));
        if ((g = match(P + "/api/news/latest/(\\w+)\\.json", at)) != null) return json(articleList(g[1], true));
        if ((g = match(P + "/api/news/detail/(\\w+)\\.json", at)) != null) return json(articleDetail(g[1]));
        if ((g = match(P + "/api/programme/(\\w+)\\.json", at)) != null) return json(programme(g[1]));
        if ((g = match(P + "/api/episode/(\\w+)\\.json", at)) != null) return json(episode(g[1]));
        if ((g = match(P + "/api/live/(zh|en)\\.json", at)) != null) return json(live(g[1], query(rawQuery, "id")));
        if (match(P + "/app/version\\.xml", at) != null) return text(path, template("version.xml", ""));
        if (match(P + "/app/more-apps\\.xml", at) != null) return text(path, template("apps.xml", ""));
        if (match(P + "/app/?", at) != null) return text(".html", template("pages/app.html", ""));
        if ((g = match(P + "/pages/(about|faq)/(\\d+(?:\\.\\d+)*)\\.html", at)) != null) return text(path, template("pages/" + g[1] + ".html", g[2]));
        if ((g = match(P + "/pages/(copyright|privacy|report)\\.html", at)) != null) return text(path, template("pages/" + g[1] + ".html", ""));
        if ((g = match(P + "/share/(news|programme|episode|live)/(\\w+)", at)) != null) return text(".html", sharePage(g[1], g[2]));
        // radio: stream lists by device, live programme RSS, schedule RSS
        if ((g = match(R + "/streams/(\\w+)\\.xml", at)) != null) return text(path, streams(g[1]));
        if ((g = match(R + "/live/(zh|en)\\.xml", at)) != null) return text(path, liveRss(g[1]));
        if ((g = match(R + "/schedule/(\\w+)\\.xml", at)) != null) return text(path, schedule(g[1]));
        // weather and traffic feeds
        if (match(W + "/current\\.json", at) != null) {
            JsonObject weather = load("weather/current.json");
            weather.remove("_about");
            return json(weather);
        }
        if ((g = match(W + "/(zh|en)/forecast/(local|days)\\.xml", at)) != null) return text(path, template("weather/" + g[2] + "." + g[1] + ".xml", ""));
        if ((g = match(W + "/(zh|en)/regional\\.xml", at)) != null) return text(path, template("weather/regional." + g[1] + ".xml", ""));
        if ((g = match(W + "/icons/pic(\\d+)\\.png", at)) != null) return media(path, png(50, 50, "icon" + g[1]));
        if (match(T + "/news\\.xml", at) != null) return text(path, template("traffic.xml", ""));
        // media
        if ((g = match(M + "/img/(\\d{1,4})x(\\d{1,4})/([\\w.-]+)\\.png", at)) != null)
            return media(path, png(Integer.parseInt(g[1]), Integer.parseInt(g[2]), g[3]));
        // Every mp3 path, whether news, episode section or radio stream, gets one of two tone
        // files chosen by the parity of the path's hash, so a given path always gets the same
        // file, but its sound never follows the programme or story the way the broadcaster's own
        // audio does.
        if ((g = match(M + "/(?:audio|radio)/([\\w/.-]+)\\.mp3", at)) != null)
            return media(path, file("media/tone-" + ((g[1].hashCode() & 1) == 0 ? "a" : "b") + ".mp3"));
        // Every mp4 path gets the same short clip, including the live stream_url that live()
        // builds and the download URLs, so a live channel here is a fixed clip, not a running
        // stream.
        if (match(M + "/video/[\\w/.-]+\\.mp4", at) != null) return media(path, file("media/clip.mp4"));
        return null;
    }

    static String typeOf(String path) {
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        if (path.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".mp3")) return "audio/mpeg";
        if (path.endsWith(".mp4")) return "video/mp4";
        return "text/html; charset=utf-8";
    }

    static Reply notFound(String path) {
        String body = path.endsWith(".json") ? "{\"error\":\"not found\"}" : path.endsWith(".xml") ? "<error>not found</error>" : "not found";
        return new Reply(404, typeOf(path), body.getBytes(StandardCharsets.UTF_8));
    }

    // ---- news ----

    private static JsonArray home(String lang) throws IOException {
        JsonObject home = load("home.json").getAsJsonObject(lang);
        JsonObject head = home.getAsJsonObject("head");
        JsonObject programmes = load("programmes.json"), radio = load("radio.json");
        JsonArray tiles = new JsonArray();
        for (JsonElement element : home.getAsJsonArray("tiles")) {
            String id = element.getAsString();
            JsonArray data = new JsonArray();
            JsonObject tile;
            if (id.equals(str(head, "cat_id")) || category(id) != null) {
                List<JsonObject> articles = articles(id);
                tile = tile(id, id.equals(str(head, "cat_id")) ? str(head, "name") : str(category(id), "name"), "news");
                for (JsonObject a : articles.subList(0, Math.min(articles.size(), id.equals(str(head, "cat_id")) ? 8 : 3))) {
                    data.add(tileData(str(a, "title"), str(a, "id"), squareOf(a)));
                }
            } else if (programmes.has(id)) {
                JsonObject p = programmes.getAsJsonObject(id);
                JsonObject latest = p.getAsJsonArray("episodes").get(0).getAsJsonObject();
                tile = tile(id, str(p, "title"), "programme");
                data.add(tileData(str(latest, "title"), str(latest, "id"), img(240, 240, "prog-" + id)));
            } else if (radio.has(id)) {
                String[] now = onAir(radio.getAsJsonObject(id));
                tile = tile(id, str(radio.getAsJsonObject(id), "name"), "radio");
                tile.addProperty("radio_api_ios", RADIO + "/streams/" + id + ".xml");
                tile.addProperty("radio_api_android", RADIO + "/streams/" + id + ".xml");
                tile.addProperty("live_prog_api", RADIO + "/live/" + lang + ".xml");
                tile.addProperty("schedule_api", RADIO + "/schedule/" + id + ".xml");
                data.add(tileData(now[2], now[1], img(240, 240, id)));
            } else {
                JsonObject channel = liveChannel(lang, id);
                if (channel == null) continue;
                tile = tile(id, str(channel, "title"), "live");
                tile.addProperty("is_enable", str(channel, "is_enable"));
                tile.addProperty("on_air", str(channel, "on_air"));
                data.add(tileData(str(channel, "title"), id, img(240, 240, id)));
            }
            tile.add("data", data);
            tiles.add(tile);
        }
        return tiles;
    }

    private static JsonObject tile(String id, String name, String type) {
        JsonObject tile = new JsonObject();
        tile.addProperty("cat_id", id);
        tile.addProperty("name", name);
        tile.addProperty("type", type);
        for (String key : new String[]{"radio_api_ios", "radio_api_android", "live_prog_api", "schedule_api", "on_air"}) {
            tile.addProperty(key, "");
        }
        tile.addProperty("is_enable", "1");
        return tile;
    }

    private static JsonObject tileData(String title, String id, String thumbnail) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("id", id);
        data.addProperty("thumbnail_sqr", thumbnail);
        return data;
    }

    private static JsonObject defaultTiles(String lang) throws IOException {
        JsonArray collections = new JsonArray();
        for (JsonElement entry : load("home.json").getAsJsonObject(lang).getAsJsonArray("default")) {
            JsonObject c = new JsonObject();
            c.addProperty("cat_id", entry.getAsJsonArray().get(0).getAsString());
            c.addProperty("name", entry.getAsJsonArray().get(1).getAsString());
            collections.add(c);
        }
        JsonObject result = new JsonObject();
        result.add("collections", collections);
        return result;
    }

    /** A news category of either language, or null. */
    private static JsonObject category(String catId) throws IOException {
        JsonObject news = load("news.json");
        for (String lang : new String[]{"zh", "en"}) {
            for (JsonElement c : news.getAsJsonArray(lang)) {
                if (str(c.getAsJsonObject(), "cat_id").equals(catId)) return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** A category's articles newest first; the head-news categories hold the home feed's chosen stories. */
    private static List<JsonObject> articles(String catId) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        JsonObject home = load("home.json");
        for (String lang : new String[]{"zh", "en"}) {
            JsonObject head = home.getAsJsonObject(lang).getAsJsonObject("head");
            if (str(head, "cat_id").equals(catId)) {
                for (JsonElement id : head.getAsJsonArray("ids")) list.add(article(id.getAsString()));
                return list;
            }
        }
        JsonObject category = category(catId);
        if (category == null) return null;
        for (JsonElement a : category.getAsJsonArray("articles")) list.add(a.getAsJsonObject());
        list.sort((a, b) -> a.get("minutes_ago").getAsInt() - b.get("minutes_ago").getAsInt());
        return list;
    }

    private static JsonObject article(String id) throws IOException {
        JsonObject news = load("news.json");
        for (String lang : new String[]{"zh", "en"}) {
            for (JsonElement c : news.getAsJsonArray(lang)) {
                for (JsonElement a : c.getAsJsonObject().getAsJsonArray("articles")) {
                    if (str(a.getAsJsonObject(), "id").equals(id)) return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonElement articleList(String catId, boolean latestOnly) throws IOException {
        List<JsonObject> articles = articles(catId);
        if (articles == null) return null;
        JsonObject result = new JsonObject();
        result.addProperty("latest_news_id", articles.isEmpty() ? "" : str(articles.get(0), "id"));
        if (latestOnly) return result;
        result.addProperty("gallery", false);
        JsonArray data = new JsonArray();
        for (JsonObject a : articles) {
            String id = str(a, "id");
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("title", str(a, "title"));
            item.addProperty("thumbnail", a.getAsJsonArray("images").size() > 0 ? img(320, 180, "news-" + id + "-1") : "");
            item.addProperty("live_time", liveTime(a));
            item.add("audio", urls(a.has("audio") ? MEDIA + "/audio/news-" + id + ".mp3" : ""));
            JsonObject video = urls(a.has("video") ? MEDIA + "/video/news-" + id + ".mp4" : "");
            video.addProperty("thumbnail", a.has("video") ? img(640, 360, "video-" + id) : "");
            item.add("video", video);
            data.add(item);
        }
        result.add("data", data);
        return result;
    }

    private static JsonElement articleDetail(String id) throws IOException {
        JsonObject a = article(id);
        if (a == null) return null;
        JsonObject detail = new JsonObject();
        detail.addProperty("id", id);
        detail.addProperty("title", str(a, "title"));
        detail.addProperty("story", str(a, "story"));
        detail.addProperty("live_time", liveTime(a));
        detail.addProperty("share_url", PORTAL + "/share/news/" + id);
        JsonArray images = new JsonArray();
        int n = 0;
        for (JsonElement caption : a.getAsJsonArray("images")) {
            JsonObject image = new JsonObject();
            n++;
            image.addProperty("origin", img(960, 540, "news-" + id + "-" + n));
            image.addProperty("medium", img(480, 270, "news-" + id + "-" + n));
            image.addProperty("caption", caption.getAsString());
            images.add(image);
        }
        detail.add("images", images);
        JsonObject audio = urls(a.has("audio") ? MEDIA + "/audio/news-" + id + ".mp3" : "");
        audio.addProperty("caption", str(a, "title"));
        detail.add("audio", audio);
        JsonObject video = urls(a.has("video") ? MEDIA + "/video/news-" + id + ".mp4" : "");
        video.addProperty("thumbnail", a.has("video") ? img(640, 360, "video-" + id) : "");
        JsonObject download = new JsonObject();
        download.addProperty("url", a.has("video") ? MEDIA + "/video/download/news-" + id + ".mp4" : "");
        video.add("download", download);
        detail.add("video", video);
        return detail;
    }

    private static String squareOf(JsonObject a) {
        if (a.getAsJsonArray("images").size() > 0) return img(240, 240, "news-" + str(a, "id") + "-1");
        return a.has("video") ? img(240, 240, "video-" + str(a, "id")) : "";
    }

    private static long liveTime(JsonObject a) {
        return START - a.get("minutes_ago").getAsLong() * 60;
    }

    private static JsonObject urls(String url) {
        JsonObject urls = new JsonObject();
        urls.addProperty("ios_url", url);
        urls.addProperty("android_url", url);
        return urls;
    }

    // ---- programmes ----

    private static JsonElement programme(String id) throws IOException {
        JsonObject programmes = load("programmes.json");
        if (!programmes.has(id) || id.startsWith("_")) return null;
        JsonObject p = programmes.getAsJsonObject(id);
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.addProperty("programme_type", str(p, "programme_type"));
        result.addProperty("title", str(p, "title"));
        result.addProperty("description", str(p, "description"));
        result.addProperty("image", img(640, 360, "prog-" + id));
        result.addProperty("share_url", PORTAL + "/share/programme/" + id);
        JsonArray episodes = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("episodes")) {
            JsonObject episode = new JsonObject();
            episode.addProperty("id", str(e.getAsJsonObject(), "id"));
            episode.addProperty("presenter", str(e.getAsJsonObject(), "presenter"));
            episode.addProperty("live_time", episodeTime(e.getAsJsonObject()));
            episode.addProperty("title", str(e.getAsJsonObject(), "title"));
            episodes.add(episode);
        }
        result.add("episodes", episodes);
        return result;
    }

    private static JsonElement episode(String id) throws IOException {
        for (Map.Entry<String, JsonElement> p : load("programmes.json").entrySet()) {
            if (p.getKey().startsWith("_")) continue;
            for (JsonElement element : p.getValue().getAsJsonObject().getAsJsonArray("episodes")) {
                JsonObject e = element.getAsJsonObject();
                if (!str(e, "id").equals(id)) continue;
                JsonObject result = new JsonObject();
                result.addProperty("id", id);
                result.addProperty("title", str(e, "title"));
                result.addProperty("description", str(e, "description"));
                result.addProperty("live_time", episodeTime(e));
                result.addProperty("presenter", str(e, "presenter"));
                result.addProperty("share_url", PORTAL + "/share/episode/" + id);
                JsonArray images = new JsonArray();
                int n = 0;
                for (JsonElement caption : e.getAsJsonArray("images")) {
                    JsonObject image = new JsonObject();
                    n++;
                    image.addProperty("small", img(320, 180, "ep-" + id + "-" + n));
                    image.addProperty("large", img(960, 540, "ep-" + id + "-" + n));
                    image.addProperty("caption", caption.getAsString());
                    images.add(image);
                }
                result.add("images", images);
                JsonArray sections = new JsonArray();
                n = 0;
                for (JsonElement s : e.getAsJsonArray("sections")) {
                    JsonObject section = new JsonObject();
                    n++;
                    section.addProperty("title", str(s.getAsJsonObject(), "title"));
                    section.addProperty("description", str(s.getAsJsonObject(), "description"));
                    JsonObject audio = urls(MEDIA + "/audio/ep-" + id + "-" + n + ".mp3");
                    JsonObject download = new JsonObject();
                    download.addProperty("url", MEDIA + "/audio/download/ep-" + id + "-" + n + ".mp3");
                    audio.add("download", download);
                    section.add("audio", audio);
                    sections.add(section);
                }
                result.add("sections", sections);
                return result;
            }
        }
        return null;
    }

    private static int episodeTime(JsonObject e) {
        return (int) (START - e.get("days_ago").getAsLong() * 86400);
    }

    // ---- live video ----

    private static JsonObject liveChannel(String lang, String id) throws IOException {
        JsonArray channels = load("home.json").getAsJsonObject(lang).getAsJsonArray("live");
        for (JsonElement c : channels) {
            if (id == null || str(c.getAsJsonObject(), "id").equals(id)) return c.getAsJsonObject();
        }
        return null;
    }

    /** The language's live channel (the first, or the one ?id= names) as VideoLiveDetail. */
    private static JsonElement live(String lang, String id) throws IOException {
        JsonObject channel = liveChannel(lang, id);
        if (channel == null) return null;
        JsonObject result = channel.deepCopy();
        String liveId = str(channel, "id");
        result.addProperty("thumbnail", img(640, 360, liveId));
        result.addProperty("stream_url", MEDIA + "/video/live/" + liveId + ".mp4");
        result.addProperty("share_url", PORTAL + "/share/live/" + liveId);
        return result;
    }

    private static String sharePage(String kind, String id) throws IOException {
        String title = null, text = "";
        if (kind.equals("news") && article(id) != null) {
            title = str(article(id), "title");
            text = str(article(id), "story");
        } else if (kind.equals("programme") && programme(id) != null) {
            title = str(programme(id).getAsJsonObject(), "title");
            text = str(programme(id).getAsJsonObject(), "description");
        } else if (kind.equals("episode") && episode(id) != null) {
            title = str(episode(id).getAsJsonObject(), "title");
            text = str(episode(id).getAsJsonObject(), "description");
        } else if (kind.equals("live")) {
            for (String lang : new String[]{"zh", "en"}) {
                JsonObject channel = liveChannel(lang, id);
                if (channel != null) {
                    title = str(channel, "title");
                    text = str(channel, "description");
                }
            }
        }
        if (title == null) return null;
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + xml(title) + "</title></head><body><h1>"
                + xml(title) + "</h1><p>" + xml(text).replace("\n", "<br>") + "</p></body></html>\n";
    }

    // ---- radio ----

    /** The channel's programme on air now (HKT): [showtime, id, title, description, presenter]. */
    private static String[] onAir(JsonObject channel) {
        String now = format("HH:mm", System.currentTimeMillis());
        JsonArray schedule = channel.getAsJsonArray("schedule");
        String[] current = null;
        for (JsonElement slot : schedule) {
            String[] s = new String[5];
            for (int i = 0; i < 5; i++) s[i] = slot.getAsJsonArray().get(i).getAsString();
            if (current == null || s[0].compareTo(now) <= 0) current = s;
        }
        return current;
    }

    private static String streams(String channel) throws IOException {
        JsonObject radio = load("radio.json");
        if (!radio.has(channel) || channel.startsWith("_")) return null;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
        for (JsonElement e : radio.getAsJsonObject(channel).getAsJsonArray("streams")) {
            x.append("<item><devices><device>").append(xml(str(e.getAsJsonObject(), "device"))).append("</device></devices><streams>");
            for (JsonElement url : e.getAsJsonObject().getAsJsonArray("urls")) {
                x.append("<stream>").append(MEDIA).append("/radio/").append(url.getAsString()).append("</stream>");
            }
            x.append("</streams><proxy>0</proxy></item>\n");
        }
        return x.append("</items>\n").toString();
    }

    /** The live programme of every channel of the language; the app picks its channel by id. */
    private static String liveRss(String lang) throws IOException {
        long now = System.currentTimeMillis();
        String rfc822 = "EEE, dd MMM yyyy HH:mm:ss +0800";
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>").append(lang.equals("zh") ? "電台節目" : "On Air").append("</title><link>").append(RADIO)
                .append("/</link><description>").append(lang.equals("zh") ? "現正播放" : "Now playing")
                .append("</description><language>").append(lang.equals("zh") ? "zh-hk" : "en").append("</language>")
                .append("<generator>content server stand-in</generator><lastBuildDate>").append(format(rfc822, now))
                .append("</lastBuildDate><ttl>5</ttl><random>").append(now / 1000).append("</random>\n");
        for (Map.Entry<String, JsonElement> c : load("radio.json").entrySet()) {
            if (c.getKey().startsWith("_") || !str(c.getValue().getAsJsonObject(), "lang").equals(lang)) continue;
            String[] s = onAir(c.getValue().getAsJsonObject());
            String day = format("yyyyMMdd", now);
            x.append("<item><channel>").append(c.getKey()).append("</channel><title>").append(xml(s[2]))
                    .append("</title><id>").append(c.getKey()).append('-').append(day).append('-').append(s[0].replace(":", ""))
                    .append("</id><pid>").append(s[1]).append("</pid><ptime>HKT ").append(s[0]).append("</ptime><link>")
                    .append(PORTAL).append("/share/programme/").append(s[1]).append("</link><description>").append(xml(s[3]))
                    .append("</description><presenter>").append(xml(s[4])).append("</presenter><pubDate>")
                    .append(format("EEE, dd MMM yyyy", now)).append(' ').append(s[0]).append(":00 +0800</pubDate></item>\n");
        }
        return x.append("</channel></rss>\n").toString();
    }

    private static String schedule(String channel) throws IOException {
        JsonObject radio = load("radio.json");
        if (!radio.has(channel) || channel.startsWith("_")) return null;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n");
        for (JsonElement slot : radio.getAsJsonObject(channel).getAsJsonArray("schedule")) {
            JsonArray s = slot.getAsJsonArray();
            String pid = s.get(1).getAsString();
            x.append("<program><description>").append(xml(s.get(3).getAsString())).append("</description><title>")
                    .append(xml(s.get(2).getAsString())).append("</title><presenter>").append(xml(s.get(4).getAsString()))
                    .append("</presenter><showtime>").append(s.get(0).getAsString()).append("</showtime><link>").append(PORTAL)
                    .append("/share/programme/").append(pid).append("</link><id>").append(pid).append("</id><imageS>")
                    .append(img(160, 90, "prog-" + pid)).append("</imageS><imageM>").append(img(320, 180, "prog-" + pid))
                    .append("</imageM><imageL>").append(img(640, 360, "prog-" + pid)).append("</imageL></program>\n");
        }
        return x.append("</rss>\n").toString();
    }

    // ---- helpers ----

    private static String[] match(String regex, String at) {
        Matcher m = Pattern.compile(regex).matcher(at);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) groups[i] = m.group(i);
        return groups;
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static Reply json(JsonElement value) {
        if (value == null) return null;
        return new Reply(200, typeOf(".json"), GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String path, String body) {
        if (body == null) return null;
        return new Reply(200, typeOf(path), body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply media(String path, byte[] body) {
        Reply reply = new Reply(200, typeOf(path), body);
        reply.media = true;
        return reply;
    }

    static JsonObject load(String name) throws IOException {
        try (Reader in = Files.newBufferedReader(ContentServer.dataDir().resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static byte[] file(String name) {
        return CACHE.computeIfAbsent(name, n -> {
            try {
                return Files.readAllBytes(ContentServer.dataDir().resolve(n));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A data file with {{version}} and times {{t+2d|pattern}} (from now, m/h/d, HKT) filled in. */
    private static String template(String name, String version) {
        String text = new String(file(name), StandardCharsets.UTF_8).replace("{{version}}", version);
        Matcher m = Pattern.compile("\\{\\{t([+-]\\d+)([mhd])\\|([^}]*)}}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Calendar time = Calendar.getInstance(HKT);
            int unit = m.group(2).equals("m") ? Calendar.MINUTE : m.group(2).equals("h") ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH;
            time.add(unit, Integer.parseInt(m.group(1)));
            m.appendReplacement(out, Matcher.quoteReplacement(format(m.group(3), time.getTimeInMillis())));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(HKT);
        return format.format(millis);
    }

    private static String img(int width, int height, String name) {
        return MEDIA + "/img/" + width + "x" + height + "/" + name + ".png";
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A plain placeholder picture: a colour taken from its name, with a lighter band across. */
    static byte[] png(int width, int height, String name) {
        int w = Math.max(1, Math.min(width, 2000)), h = Math.max(1, Math.min(height, 2000));
        return CACHE.computeIfAbsent(w + "x" + h + "/" + name, key -> {
            int[] palette = {0x2E5E8C, 0x8C2E4A, 0x2E8C5A, 0x8C6A2E, 0x5A2E8C, 0x2E7F8C, 0x7F8C2E, 0x8C3E2E};
            int colour = palette[Math.floorMod(name.hashCode(), palette.length)];
            try {
                ByteArrayOutputStream pixels = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                    for (int y = 0; y < h; y++) {
                        boolean band = y >= h * 2 / 5 && y < h * 3 / 5;
                        z.write(0);
                        for (int x = 0; x < w; x++) {
                            for (int shift = 16; shift >= 0; shift -= 8) {
                                int c = (colour >> shift) & 0xFF;
                                z.write(band ? c + (255 - c) / 2 : c);
                            }
                        }
                    }
                }
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                DataOutputStream ihdr = new DataOutputStream(header);
                ihdr.writeInt(w);
                ihdr.writeInt(h);
                ihdr.write(new byte[]{8, 2, 0, 0, 0});
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                chunk(out, "IHDR", header.toByteArray());
                chunk(out, "IDAT", pixels.toByteArray());
                chunk(out, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
