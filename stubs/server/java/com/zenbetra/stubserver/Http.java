package com.zenbetra.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zenbetra.stubserver.Model.Event;
import com.zenbetra.stubserver.Model.User;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/** Every HTTP address of the app on one port: REST under /rest/, uploads, pictures, pages, emoji. */
final class Http implements HttpHandler {
    private static final Pattern EVENT_PIC =
            Pattern.compile("/meetin(_80x80)?/(thumb|pic|contents)/(\\d+)/(\\d+)/(\\d+)\\.jpg");
    private static final Pattern EVENT_PAGE = Pattern.compile("/meetin/(\\d+)");
    private static final Pattern LOCATION_PAGE = Pattern.compile("/m/flyin/locations/(\\d+)");
    private static final Pattern EMOJI = Pattern.compile("/emoji/static/([\\w-]+)\\.gif");
    private static final Pattern UPLOADED = Pattern.compile("/upload/.*img(\\d+)[^/]*");
    private static final Pattern UID = Pattern.compile("user/profile/(\\d+)");
    private static final Pattern FLYINS = Pattern.compile("user/flyins/(\\d+)/(-?\\d+)");

    private final StubServer s;
    private final Map<String, byte[]> generated = new ConcurrentHashMap<String, byte[]>();

    Http(StubServer s) {
        this.s = s;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m;
        if (path.startsWith("/rest/")) {
            rest(ex, path.substring(6));
        } else if ((m = EVENT_PIC.matcher(path)).matches()) {
            Event e = s.events.get(Integer.parseInt(m.group(3)));
            boolean small = m.group(1) != null;
            int w = small ? 80 : "thumb".equals(m.group(2)) ? 300 : 720;
            int h = small ? 80 : "thumb".equals(m.group(2)) ? 300 : "pic".equals(m.group(2)) ? 480 : 1080;
            String key = "e" + m.group(3) + "/" + m.group(5);
            image(ex, e == null ? null : cached(path, w, h, key, "jpg"), "image/jpeg");
        } else if ((m = EVENT_PAGE.matcher(path)).matches() || (m = LOCATION_PAGE.matcher(path)).matches()) {
            Event e = s.events.get(Integer.parseInt(m.group(1)));
            if (e == null) {
                reply(ex, 404, "text/plain", new byte[0]);
            } else {
                String body = path.startsWith("/m/")
                        ? "<h1>" + esc(e.title) + " · 活动地点</h1><p>" + esc(e.tips) + "</p>"
                        : "<h1>" + esc(e.title) + "</h1><p>" + esc(e.describes) + "</p><p>" + esc(e.tips) + "</p>";
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(e.title)
                        + "</title></head><body>" + body + "</body></html>";
                reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } else if ((m = EMOJI.matcher(path)).matches()) {
            image(ex, cached(path, 60, 60, m.group(1), "gif"), "image/gif");
        } else if ((m = UPLOADED.matcher(path)).matches()) {
            image(ex, s.images.get(Integer.parseInt(m.group(1))), "image/jpeg");
        } else {
            reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void rest(HttpExchange ex, String p) throws IOException {
        Map<String, String> f = form(ex.getRequestURI().getRawQuery());
        Object data;
        int code = 0;
        String desc = "";
        try {
            if ((data = s.update(ex.getRequestHeaders().getFirst("version"))) != null) {
                code = 8888;
            } else if (p.startsWith("upload/picture/")) {
                byte[] pic = part(read(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"), "picFile");
                if (pic == null) {
                    throw new StubServer.Fail(1, "没有收到图片");
                }
                data = StubServer.map("imgURL", s.storeImage(p.substring(15), pic));
            } else {
                if ("POST".equals(ex.getRequestMethod())) {
                    f.putAll(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
                }
                data = call(p, f, ex.getRequestHeaders());
            }
        } catch (StubServer.Fail e) {
            data = null;
            code = e.code;
            desc = e.getMessage();
        }
        String json = s.gson.toJson(StubServer.map("code", code, "desc", desc, "data", data));
        reply(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Object call(String p, Map<String, String> f, Headers h) {
        Matcher m;
        switch (p) {
            case "user/route": return s.route(f.get("configVersion"));
            case "user/sendRegSms": return s.sendRegSms(f);
            case "user/checkRegSms": return s.checkRegSms(f);
            case "user/regWeixin": return s.regWeixin(f);
            case "user/school": return s.schools(f);
            default:
        }
        if ((m = FLYINS.matcher(p)).matches()) {
            return s.flyins(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        }
        User me = s.caller(h.getFirst("uid"), h.getFirst("token"));
        int uid = StubServer.num(f.get("uid"), -1);
        String fly = f.containsKey("fly") ? f.get("fly") : f.get("flyID");
        switch (p) {
            case "user/editProfile": return s.editProfile(me, f);
            case "user/profile": return s.profile(me, -1);
            case "user/addPictrue": return s.addPicture(me, f.get("images"));
            case "user/delPictrue": return s.delPicture(me, f.get("images"));
            case "flyin/fly": return s.fly(me, f);
            case "flyin/like": return s.like(me, uid, fly);
            case "flyin/unlike": return s.unlike(me, uid, fly);
            case "flyin/like2": return s.like2(me, uid, fly);
            case "flyin/unlike2": return s.unlike2(me, uid, fly);
            case "flyin/report": return s.block(me, uid, "REPORT");
            case "flyin/block": return s.block(me, uid, "BLOCK");
            default:
        }
        if ((m = UID.matcher(p)).matches()) {
            return s.profile(me, Integer.parseInt(m.group(1)));
        }
        throw new StubServer.Fail(404, "没有这个接口");
    }

    // ---------------------------------------------------------------- images

    static int colour(String key) {
        return Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f) & 0xffffff;
    }

    static byte[] solid(int w, int h, int rgb, String format) {
        BufferedImage img = new BufferedImage(w, h, "gif".equals(format) ? BufferedImage.TYPE_BYTE_INDEXED
                : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private byte[] cached(String path, int w, int h, String key, String format) {
        byte[] b = generated.get(path);
        if (b == null) {
            b = solid(w, h, colour(key), format);
            generated.put(path, b);
        }
        return b;
    }

    private static void image(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            reply(ex, 404, "text/plain", new byte[0]);
        } else {
            reply(ex, 200, type, data);
        }
    }

    // ---------------------------------------------------------------- plumbing

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Decodes "a=1&b=2" (UTF-8). */
    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        try {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    /** The bytes of the multipart/form-data part with this name, or null. */
    static byte[] part(byte[] body, String contentType, String name) {
        int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (bi < 0) {
            return null;
        }
        String delim = "--" + contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        String t = new String(body, StandardCharsets.ISO_8859_1);
        for (int pos = t.indexOf(delim); pos >= 0; ) {
            int head = t.indexOf("\r\n\r\n", pos);
            int end = head < 0 ? -1 : t.indexOf("\r\n" + delim, head + 4);
            if (end < 0) {
                return null;
            }
            if (t.substring(pos, head).contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, head + 4, end);
            }
            pos = end + 2;
        }
        return null;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
