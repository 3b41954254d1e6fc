// Stand-in for the game's account and log servers: accounts live in memory, log requests are
// printed. Start it with `java ... gameserver.GameServer [port]` (README); the manifest's
// GLEE_ACCOUNT_SERVER and GLEE_LOG_SERVER point at port 18080 on this machine.
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GameServer {
    private final Map<String, String[]> accounts = new HashMap<>(); // name -> {password, openId}

    public static HttpServer start(int port) throws IOException {
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/user/loginAccount", exchange -> game.reply(exchange, game.loginAccount(read(exchange))));
        server.createContext("/user/realNameAuth", exchange -> game.reply(exchange, realNameAuth(form(read(exchange)))));
        server.createContext("/log/", exchange -> {
            System.out.println("log " + exchange.getRequestURI().getPath() + " " + read(exchange));
            game.reply(exchange, answer(null, null));
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("game server on http://localhost:" + port);
    }

    /** Type 2 registers the name, type 1 logs it in; both answer a new token. */
    synchronized JSONObject loginAccount(String body) {
        JSONObject data = JSON.parseObject(body).getJSONObject("data");
        String name = data.getString("account");
        String password = data.getString("password");
        String[] account = accounts.get(name);
        if (data.getIntValue("type") == 2) {
            if (account != null) {
                return answer("用户名已被注册", null);
            }
            account = new String[]{password, UUID.randomUUID().toString()};
            accounts.put(name, account);
        } else if (account == null) {
            return answer("用户名不存在", null);
        } else if (!account[0].equals(password)) {
            return answer("密码错误", null);
        }
        JSONObject r = new JSONObject();
        r.put("openId", account[1]);
        r.put("token", UUID.randomUUID().toString());
        return answer(null, r);
    }

    /** The birthday is digits 7 to 14 of the 18-digit ID card number, as yyyyMMdd. */
    static JSONObject realNameAuth(Map<String, String> params) {
        String id = params.getOrDefault("idCardNo", "");
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return answer("身份证号码无效", null);
        }
        if (id.length() != 18 || params.getOrDefault("name", "").isEmpty()) {
            return answer("身份证号码无效", null);
        }
        JSONObject r = new JSONObject();
        r.put("age", Period.between(birthday, LocalDate.now()).getYears());
        r.put("birthday", birthday.toString());
        return answer(null, r);
    }

    static JSONObject answer(String failure, JSONObject r) {
        JSONObject json = new JSONObject();
        json.put("ok", failure == null);
        json.put("m", failure == null ? "" : failure);
        json.put("r", r);
        return json;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The fields of a form-encoded request body. */
    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private void reply(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] bytes = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
