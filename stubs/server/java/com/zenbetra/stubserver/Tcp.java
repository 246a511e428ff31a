package com.zenbetra.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbetra.stubserver.Model.Msg;
import com.zenbetra.stubserver.Model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** One IM connection: JSON packets ended by "\r\n", each with its int type. */
final class Tcp implements Runnable {
    private final StubServer s;
    private final Socket socket;
    private User user;

    Tcp(StubServer s, Socket socket) {
        this.s = s;
        this.socket = socket;
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    @Override
    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    handle(line);
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            close();
        }
    }

    private void handle(String line) {
        JsonObject o;
        try {
            o = JsonParser.parseString(line).getAsJsonObject();
        } catch (RuntimeException e) {
            System.err.println("stub tcp: bad packet " + line);
            return;
        }
        int type = o.has("type") ? num(o, "type") : -1;
        synchronized (s) {
            Object reply = null;
            if (type == 0) {
                user = s.auth(num(o, "uid"), str(o, "token"), this);
                reply = StubServer.map("type", 0, "auth", user != null, "time", System.currentTimeMillis());
            } else if (user != null) {
                reply = dispatch(type, o);
            }
            if (reply != null) {
                send(reply);
            }
        }
    }

    private Object dispatch(int type, JsonObject o) {
        try {
            switch (type) {
                case 999: return s.sync(user, o);
                case 888: return s.deck(user);
                case 142: return s.friends(user, num(o, "version"));
                case 162: return s.friendProfiles(user, num(o, "version"));
                case 182: return s.likes(user, num(o, "version"));
                case 2: return s.send(user, o.get("id").getAsLong(), s.gson.fromJson(o.get("msg"), Msg.class));
                case 102: return s.query(user, str(o, "sessionid"), num(o, "version"));
                case 103: return s.range(user, str(o, "sessionid"), num(o, "from"), num(o, "to"));
                default: return null; // keep-alive (-1) and unknown types
            }
        } catch (RuntimeException e) {
            System.err.println("stub tcp: cannot answer " + o + ": " + e);
            return null;
        }
    }

    void send(Object packet) {
        byte[] b = (s.gson.toJson(packet) + "\r\n").getBytes(StandardCharsets.UTF_8);
        try {
            synchronized (this) {
                OutputStream out = socket.getOutputStream();
                out.write(b);
                out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        s.closed(this, user);
    }
}
