/*
 * Part of the stand-in of the app's server (see StubServer): stands in for Giphy's API (the app's
 * GiphyApiService, at the address Metadata "giphy" names), which cannot be reached here. Trending
 * and search run over a small set of GIF entries held here and those tests add (State.addGif), in
 * Giphy's reply shape (no Result envelope); the GIF files themselves are served too.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class GiphyApi {

    static final String API_KEY = "stub-giphy-key";

    /** id, title and tags of each GIF, most trending first. */
    private static final String[][] GIFS = {
            {"cat-wave", "Cat waving hello", "cat hello wave hi"},
            {"dog-dance", "Dog dancing", "dog dance happy party"},
            {"thumbs-up", "Thumbs up", "ok yes like good"},
            {"birthday-cake", "Birthday cake", "birthday cake party happy"},
            {"heart-beat", "Beating heart", "love heart kiss"},
            {"laughing-man", "Man laughing", "laugh lol funny happy"},
            {"sad-rain", "Rain on the window", "sad rain cry"},
            {"cat-sleep", "Cat sleeping", "cat sleep tired night"},
    };

    /** A 1x1 GIF89a, the file of every entry. */
    private static final byte[] GIF_FILE = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");

    GiphyApi(Router router) {
        router.add("GET", "/v1/gifs/trending", this::trending);
        router.add("GET", "/v1/gifs/search", this::search);
        router.add("GET", "/giphy/media/{file}", call -> new Call.Raw(200, "image/gif", GIF_FILE));
    }

    /** The entry of the id as the app's GiphyPayload reads it, or null when there is none. */
    static Map<String, Object> gif(State state, String id) {
        for (String[] gif : gifs(state)) {
            if (gif[0].equals(id)) {
                String url = state.baseUrl + "/giphy/media/" + id + ".gif";
                Map<String, Object> image = Json.map("url", url, "width", 200, "height", 200,
                        "size", GIF_FILE.length, "mp4", null, "mp4_size", 0, "preview_url", url);
                return Json.map("id", id, "url", url, "title", gif[1],
                        "images", Json.map("downsized", image, "fixed_width", image, "original", image));
            }
        }
        return null;
    }

    /** The entries held here, then those the tests added (State.addGif). */
    private static List<String[]> gifs(State state) {
        List<String[]> gifs = new ArrayList<>(Arrays.asList(GIFS));
        gifs.addAll(state.gifs);
        return gifs;
    }

    private Object trending(Call call) {
        checkKey(call);
        List<String[]> gifs = gifs(call.state);
        return page(call, gifs, 0, gifs.size());
    }

    /** GIFs whose title or tags hold every word of q. */
    private Object search(Call call) {
        checkKey(call);
        String[] words = call.query("q") == null ? new String[0] : call.query("q").toLowerCase(Locale.US).trim().split("\\s+");
        List<String[]> found = new ArrayList<>();
        for (String[] gif : gifs(call.state)) {
            String text = (gif[1] + " " + gif[2]).toLowerCase(Locale.US);
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(gif);
            }
        }
        return page(call, found, call.queryInt("offset", 0), call.queryInt("limit", 25));
    }

    private Object page(Call call, List<String[]> gifs, int offset, int limit) {
        List<Object> data = new ArrayList<>();
        for (int i = Math.max(0, offset); i < gifs.size() && data.size() < limit; i++) {
            data.add(gif(call.state, gifs.get(i)[0]));
        }
        return Call.Raw.json(Json.map("data", data,
                "pagination", Json.map("total_count", gifs.size(), "count", data.size(), "offset", offset)));
    }

    private static void checkKey(Call call) {
        if (!API_KEY.equals(call.query("api_key"))) {
            throw new ApiError(403, 403, "invalidApiKey", null);
        }
    }
}
