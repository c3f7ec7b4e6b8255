/*
 * Stand-in for the scrapbook servlet that the app talks to (ScrapScreens.getServerUrl), which
 * cannot be had: a small HTTP server on 127.0.0.1 that keeps users, sessions, friendships, scraps
 * and their attachments in memory and answers every request the way the client parses it.
 * See README.md. Run: java stubs/servlet/ScrapServlet.java PORT
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScrapServlet
{
    static final class User
    {
        int id;
        String nick;
        String password;
        TreeSet<Integer> friends = new TreeSet<>();
    }

    static final class Scrap
    {
        int id;
        User from;
        User to;
        String date;
        String text;
        int type;
        byte[] attachment;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final List<Scrap> scraps = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Scrap servlet on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException
    {
        ScrapServlet servlet = new ScrapServlet();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", servlet::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        User me = sessions.get(exchange.getRequestHeaders().getFirst("Cookie"));
        String function = query.getOrDefault("F", "");

        String reply;
        if (function.equals("L"))
        {
            reply = login(exchange, query.getOrDefault("N", ""), query.getOrDefault("P", ""));
        }
        else if (function.equals("R"))
        {
            reply = register(query.getOrDefault("N", ""), query.getOrDefault("P", ""));
        }
        else if (me == null)
        {
            reply = function.equals("C") ? "M@Please log in first" : "%M%Please log in first";
        }
        else
        {
            switch (function)
            {
                case "S": reply = search(me, query.getOrDefault("N", "")); break;
                case "A": reply = addFriend(me, query.get("U")); break;
                case "C": reply = me.friends.isEmpty() ? "M@No friends yet" : "D@" + friendList(me); break;
                case "Z": reply = sendScrap(me, query, body); break;
                case "V": reply = listScraps(me); break;
                case "D": reply = attachment(me, query.get("I")); break;
                default: reply = "%M%Unknown function " + clean(function);
            }
        }

        byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody())
        {
            os.write(out);
        }
    }

    private String register(String nick, String password)
    {
        if (nick.isEmpty() || password.isEmpty() || !clean(nick).equals(nick))
        {
            return "%M%A nick and a password are needed, without % @ $ #";
        }
        if (findNick(nick) != null)
        {
            return "%M%The nick " + nick + " is taken";
        }
        User user = new User();
        user.id = users.size() + 1;
        user.nick = nick;
        user.password = password;
        users.put(user.id, user);
        return "%M%Registered " + nick + ", now log in";
    }

    private String login(HttpExchange exchange, String nick, String password)
    {
        User user = findNick(nick);
        if (user == null || !user.password.equals(password))
        {
            return "%M%Wrong nick or password";
        }
        String session = "SID=" + Long.toHexString(random.nextLong());
        sessions.put(session, user);
        exchange.getResponseHeaders().set("Set-Cookie", session + "; Path=/");
        // the client reads three '@' fields even when there is no friend
        return "%M%1%Welcome " + nick + "%D@" + (user.friends.isEmpty() ? "0@none" : friendList(user));
    }

    private String search(User me, String nick)
    {
        StringBuilder rows = new StringBuilder();
        int count = 0;
        for (User user : users.values())
        {
            if (user != me && user.nick.toLowerCase().contains(nick.toLowerCase()))
            {
                rows.append(count++ == 0 ? "" : "$").append(user.id).append('#').append(user.nick);
            }
        }
        return count == 0 ? "%M%No user matches " + clean(nick) : "%D%" + count + "%" + rows;
    }

    private String addFriend(User me, String id)
    {
        User user = findId(id);
        if (user == null || user == me)
        {
            return "%M%0";
        }
        if (!me.friends.add(user.id))
        {
            return "%M%1";
        }
        user.friends.add(me.id);
        return "%M%2";
    }

    private String friendList(User user)
    {
        StringBuilder rows = new StringBuilder();
        for (int id : user.friends)
        {
            rows.append(rows.length() == 0 ? "" : "$").append(id).append('#').append(users.get(id).nick);
        }
        return user.friends.size() + "@" + rows;
    }

    private String sendScrap(User me, Map<String, String> query, byte[] body)
    {
        User friend = findId(query.get("U"));
        if (friend == null || !me.friends.contains(friend.id))
        {
            return "%M%Scraps go to friends only";
        }
        Scrap scrap = new Scrap();
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            scrap.text = in.readUTF();
            scrap.attachment = in.readNBytes(Integer.parseInt(query.getOrDefault("I", "0")));
            scrap.type = Integer.parseInt(query.getOrDefault("T", "0"));
        }
        catch (IOException | NumberFormatException e)
        {
            return "%M%The scrap could not be read";
        }
        scrap.id = scraps.size() + 1;
        scrap.from = me;
        scrap.to = friend;
        scrap.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        scraps.add(scrap);
        return "%M%Scrap sent to " + friend.nick;
    }

    private String listScraps(User me)
    {
        StringBuilder rows = new StringBuilder();
        int count = 0;
        for (Scrap s : scraps)
        {
            if (s.to == me)
            {
                rows.append(count++ == 0 ? "" : "$").append(s.id).append('#').append(s.date).append('#').append(s.from.nick)
                        .append('#').append(clean(s.text)).append('#').append(s.from.id).append('#').append(s.to.id).append('#').append(s.type);
            }
        }
        return count == 0 ? "%M%No scraps yet" : "%D%" + count + "%" + rows;
    }

    private String attachment(User me, String id)
    {
        for (Scrap s : scraps)
        {
            if (String.valueOf(s.id).equals(id) && (s.to == me || s.from == me))
            {
                if (s.attachment.length == 0)
                {
                    return "%M%Scrap " + id + " has no attachment";
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : s.attachment)
                {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            }
        }
        return "%M%No scrap " + clean(String.valueOf(id));
    }

    private User findNick(String nick)
    {
        for (User user : users.values())
        {
            if (user.nick.equals(nick))
            {
                return user;
            }
        }
        return null;
    }

    private User findId(String id)
    {
        try
        {
            return users.get(Integer.valueOf(id));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /** The client cuts its replies at % @ $ # and drops empty fields. */
    private static String clean(String value)
    {
        String cleaned = value.replaceAll("[%@$#]", " ").trim();
        return cleaned.isEmpty() ? "-" : cleaned;
    }
}
