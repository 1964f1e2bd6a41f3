// Stand-in for the httpkit library: an okhttp3 CookieJar that keeps cookies in a folder, one file
// per host, read on first use.
package httpkit.core.cookie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okio.BufferedSource;
import okio.Okio;

public class FileCookieStore implements CookieJar {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final File dir;
    private final Map<String, List<Cookie>> byHost = new HashMap<>();

    public FileCookieStore(File dir) {
        this.dir = dir;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> stored = load(url);
        for (Cookie cookie : cookies) {
            for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            stored.add(cookie);
        }
        removeExpired(stored);
        write(url.host(), stored);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : load(url)) {
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) result.add(cookie);
        }
        return result;
    }

    private List<Cookie> load(HttpUrl url) {
        String host = url.host();
        List<Cookie> cookies = byHost.get(host);
        if (cookies != null) return cookies;
        cookies = new ArrayList<>();
        File file = new File(dir, host);
        if (file.exists()) {
            HttpUrl base = new HttpUrl.Builder().scheme("https").host(host).build();
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                for (String line : source.readString(UTF8).split("\n")) {
                    Cookie cookie = line.isEmpty() ? null : Cookie.parse(base, line);
                    if (cookie != null) cookies.add(cookie);
                }
            } catch (IOException ignored) {
                // unreadable store: start empty
            }
        }
        removeExpired(cookies);
        byHost.put(host, cookies);
        return cookies;
    }

    private void write(String host, List<Cookie> cookies) {
        if (!dir.exists() && !dir.mkdirs()) return;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, host)), UTF8)) {
            for (Cookie cookie : cookies) {
                if (cookie.persistent()) writer.write(cookie.toString() + "\n");
            }
        } catch (IOException ignored) {
            // cookies stay in memory
        }
    }

    private static void removeExpired(List<Cookie> cookies) {
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            if (it.next().expiresAt() <= now) it.remove();
        }
    }
}
