/*
 * Stand-in for the Kite login page (kite.zerodha.com) and the Kite Connect API (api.kite.trade),
 * which cannot be reached from here. One HTTPS server on 127.0.0.1:443, written from what the
 * program and the kiteconnect library send and parse: it signs a browser cookie in with a fresh
 * request token, trades that for an access token, quotes the prices set from outside, and keeps
 * the day's order book. MARKET orders fill at once at the last price, LIMIT orders once the last
 * price reaches their price and SL-M orders once it reaches their trigger, at that price.
 *
 * Start it from the project root:  java stubs/kite/KiteServer.java
 * Set a price while it runs:       POST /market with i=EXCHANGE:SYMBOL and last_price=N
 */
package kite;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class KiteServer {

    static final String SETTINGS = "src/main/resources/demo/automation/trade/validations/AccessKeys.properties";
    static final String KEYSTORE = "stubs/kite.p12";
    static final String PASSWORD = "changeit";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final Properties keys = new Properties();
    /** Per instrument: last, open, high and low price. */
    static final Map<String, double[]> prices = new LinkedHashMap<>();
    static final Set<String> requestTokens = new HashSet<>();
    public static final Set<String> accessTokens = new HashSet<>();
    /** The day's orders in their latest state, and each order's states oldest first. */
    static final List<Map<String, Object>> orders = new ArrayList<>();
    static final Map<String, List<Map<String, Object>>> histories = new HashMap<>();
    static final List<Map<String, Object>> trades = new ArrayList<>();
    static final SecureRandom random = new SecureRandom();

    record Reply(int code, String type, String body, String location) {}

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Kite stand-in on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** Reads the program's settings and the first prices, makes the keystore when missing, and serves. */
    public static void start() throws Exception {
        try (Reader in = new FileReader(SETTINGS, UTF_8)) {
            keys.load(in);
        }
        for (String line : Files.readAllLines(Path.of("stubs/prices.txt"))) {
            int eq = line.lastIndexOf('=');
            if (!line.startsWith("#") && eq > 0) {
                setPrice(line.substring(0, eq).trim(), Double.parseDouble(line.substring(eq + 1).trim()));
            }
        }
        if (!Files.exists(Path.of(KEYSTORE))) {
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "kite", "-keyalg", "RSA",
                    "-validity", "3650", "-dname", "CN=kite.zerodha.com", "-ext", "SAN=dns:kite.zerodha.com,dns:api.kite.trade",
                    "-storetype", "PKCS12", "-keystore", KEYSTORE, "-storepass", PASSWORD).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory()
                .createServerSocket(443, 50, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** One HTTP/1.1 request a connection. Header names may start with ':', as the login request's do. */
    static void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = readLine(in).split(" ");
            if (request.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':', 1);
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String[] target = request[1].split("\\?", 2);
            Map<String, List<String>> params = new HashMap<>();
            form(target.length > 1 ? target[1] : "", params);
            form(new String(body, UTF_8), params);
            Reply reply = route(request[0], target[0], headers, params);
            byte[] out = reply.body().getBytes(UTF_8);
            String head = "HTTP/1.1 " + reply.code() + " Stand-in\r\nContent-Type: " + reply.type()
                    + "; charset=utf-8\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n"
                    + (reply.location() == null ? "" : "Location: " + reply.location() + "\r\n") + "\r\n";
            socket.getOutputStream().write(head.getBytes(UTF_8));
            socket.getOutputStream().write(out);
            socket.getOutputStream().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static synchronized Reply route(String method, String path, Map<String, String> headers, Map<String, List<String>> p) {
        String request = method + " " + path;
        if (request.equals("GET /connect/login")) {
            if (headers.getOrDefault("cookie", "").isEmpty()) {
                return new Reply(200, "text/html", "<html><body>Log in to Kite first.</body></html>", null);
            }
            String token = randomToken();
            requestTokens.add(token);
            return new Reply(302, "text/html", "", "https://kite.zerodha.com/connect/finish?action=login&status=success&request_token=" + token);
        }
        if (request.equals("GET /connect/finish")) {
            return new Reply(200, "text/html", "<html><body>Logged in.</body></html>", null);
        }
        if (request.equals("POST /market")) {
            setPrice(one(p, "i"), number(p, "last_price"));
            return ok(quotes(p.get("i")));
        }
        if (request.equals("POST /session/token")) {
            return session(p);
        }
        String apiKey = keys.getProperty("API_KEY");
        if (!accessTokens.contains(headers.getOrDefault("authorization", "").replace("token " + apiKey + ":", ""))) {
            return error(403, "TokenException", "Incorrect `api_key` or `access_token`.");
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (request.equals("GET /quote/ohlc")) {
            return ok(quotes(p.get("i")));
        } else if (request.equals("GET /orders")) {
            return ok(orders);
        } else if (request.equals("GET /trades")) {
            return ok(trades);
        } else if (request.equals("POST /orders/regular")) {
            return ok(Map.of("order_id", place(p)));
        } else if (request.equals("GET /orders/" + id) && histories.containsKey(id)) {
            return ok(histories.get(id));
        } else if (request.equals("PUT /orders/regular/" + id) && histories.containsKey(id)) {
            return ok(Map.of("order_id", modify(id, p)));
        }
        // Unknown routes give 404 here, and these include cancelling, which Kite's API does with
        // DELETE /orders/regular/{order_id}.
        return error(404, "GeneralException", "No such route or order: " + request);
    }

    /** Accepts only a request token it issued, with checksum = SHA-256 hex of api_key + request_token + api_secret. */
    static Reply session(Map<String, List<String>> p) {
        String apiKey = keys.getProperty("API_KEY");
        String token = one(p, "request_token");
        if (!apiKey.equals(one(p, "api_key")) || !sha256(apiKey + token + keys.getProperty("API_SECRET")).equals(one(p, "checksum"))
                || !requestTokens.remove(token)) {
            return error(400, "InputException", "Invalid `api_key`, `request_token` or `checksum`.");
        }
        String accessToken = randomToken();
        accessTokens.add(accessToken);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("user_id", keys.getProperty("USER_ID"));
        user.put("user_name", "Stand-in User");
        user.put("user_type", "individual");
        user.put("broker", "ZERODHA");
        user.put("exchanges", List.of("NSE", "BSE"));
        user.put("products", List.of("CNC", "MIS"));
        user.put("order_types", List.of("MARKET", "LIMIT", "SL-M"));
        user.put("api_key", apiKey);
        user.put("access_token", accessToken);
        user.put("public_token", randomToken());
        user.put("login_time", now());
        return ok(user);
    }

    /** Last price and OHLC of each asked instrument that has a price. */
    static Map<String, Object> quotes(List<String> names) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String name : names == null ? List.<String>of() : names) {
            double[] price = prices.get(name);
            if (price != null) {
                // The instrument token is a hash of the name, and close repeats the open price. In
                // Kite, the token is the instrument's listed number, and close is the previous
                // session's close.
                data.put(name, Map.of("instrument_token", name.hashCode() & 0xffffff, "last_price", price[0],
                        "ohlc", Map.of("open", price[1], "high", price[2], "low", price[3], "close", price[1])));
            }
        }
        return data;
    }

    /** Sets an instrument's last price and re-checks the working orders. */
    public static synchronized void setPrice(String name, double last) {
        double[] price = prices.computeIfAbsent(name, n -> new double[] {last, last, last, last});
        price[0] = last;
        price[2] = Math.max(price[2], last);
        price[3] = Math.min(price[3], last);
        orders.forEach(KiteServer::match);
    }

    static String place(Map<String, List<String>> p) {
        Map<String, Object> order = new LinkedHashMap<>();
        String id = String.valueOf(251217000001L + orders.size());
        order.put("order_id", id);
        order.put("placed_by", keys.getProperty("USER_ID"));
        order.put("variety", "regular");
        for (String field : List.of("exchange", "tradingsymbol", "transaction_type", "order_type", "product", "validity")) {
            order.put(field, one(p, field));
        }
        order.put("quantity", (int) number(p, "quantity"));
        order.put("price", number(p, "price"));
        order.put("trigger_price", number(p, "trigger_price"));
        order.put("average_price", 0.0);
        order.put("filled_quantity", 0);
        order.put("order_timestamp", now());
        order.put("exchange_timestamp", now());
        orders.add(order);
        histories.put(id, new ArrayList<>());
        String type = one(p, "order_type");
        // Only MARKET, LIMIT and SL-M are taken. Kite also takes SL, a stop-loss with a limit
        // price, which this stub rejects.
        if (!prices.containsKey(instrument(order)) || (int) order.get("quantity") < 1 || !List.of("MARKET", "LIMIT", "SL-M").contains(type)) {
            order.put("status_message", "The stand-in takes MARKET, LIMIT and SL-M orders of a quantity of 1 or more for a priced instrument.");
            record(order, "REJECTED");
        } else {
            record(order, type.equals("SL-M") ? "TRIGGER PENDING" : "OPEN");
            match(order);
        }
        return id;
    }

    /** Applies the sent quantity, order type, trigger price and price. */
    static String modify(String id, Map<String, List<String>> p) {
        Map<String, Object> order = orders.stream().filter(o -> o.get("order_id").equals(id)).findFirst().orElseThrow();
        if (p.containsKey("quantity")) {
            order.put("quantity", (int) number(p, "quantity"));
        }
        for (String field : List.of("trigger_price", "price")) {
            if (p.containsKey(field)) {
                order.put(field, number(p, field));
            }
        }
        if (p.containsKey("order_type")) {
            order.put("order_type", one(p, "order_type"));
        }
        String status = (String) order.get("status");
        boolean working = status.equals("OPEN") || status.equals("TRIGGER PENDING");
        // Modifying an order that is no longer working leaves its status as it was and still
        // answers success. Kite answers a modify of a completed, rejected or cancelled order with
        // an error.
        record(order, !working ? status : order.get("order_type").equals("SL-M") ? "TRIGGER PENDING" : "OPEN");
        match(order);
        return id;
    }

    /** Fills a working order whose price the last price has reached, and books its trade. */
    static void match(Map<String, Object> order) {
        String status = (String) order.get("status");
        if (!status.equals("OPEN") && !status.equals("TRIGGER PENDING")) {
            return;
        }
        double last = prices.get(instrument(order))[0];
        boolean buy = "BUY".equals(order.get("transaction_type"));
        String type = (String) order.get("order_type");
        // An SL-M fills exactly at its trigger here. In Kite, a triggered SL-M goes to the market
        // and fills at the prices there.
        double at = type.equals("LIMIT") ? (double) order.get("price") : type.equals("SL-M") ? (double) order.get("trigger_price") : last;
        boolean fills = switch (type) {
            case "LIMIT" -> buy ? last <= at : last >= at;
            case "SL-M" -> buy ? last >= at : last <= at;
            default -> true;
        };
        if (!fills) {
            return;
        }
        order.put("average_price", at);
        order.put("filled_quantity", order.get("quantity"));
        order.put("exchange_timestamp", now());
        record(order, "COMPLETE");
        Map<String, Object> trade = new LinkedHashMap<>();
        trade.put("trade_id", String.valueOf(trades.size() + 1));
        for (String field : List.of("order_id", "exchange", "tradingsymbol", "product", "transaction_type", "quantity", "average_price")) {
            trade.put(field, order.get(field));
        }
        trade.put("fill_timestamp", now());
        trade.put("exchange_timestamp", now());
        trades.add(trade);
    }

    /** Sets the status and adds the order's new state to its history. */
    static void record(Map<String, Object> order, String status) {
        order.put("status", status);
        histories.get((String) order.get("order_id")).add(new LinkedHashMap<>(order));
    }

    static String instrument(Map<String, Object> order) {
        return order.get("exchange") + ":" + order.get("tradingsymbol");
    }

    static Reply ok(Object data) {
        return new Reply(200, "application/json", json(Map.of("status", "success", "data", data)), null);
    }

    static Reply error(int code, String type, String message) {
        return new Reply(code, "application/json", json(Map.of("status", "error", "error_type", type, "message", message)), null);
    }

    static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            return map.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(joining(",", "{", "}"));
        }
        if (value instanceof List<?> list) {
            return list.stream().map(KiteServer::json).collect(joining(",", "[", "]"));
        }
        if (value instanceof String text) {
            return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return String.valueOf(value);
    }

    static void form(String encoded, Map<String, List<String>> params) {
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) {
                params.computeIfAbsent(URLDecoder.decode(kv[0], UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
    }

    static String one(Map<String, List<String>> params, String name) {
        return params.getOrDefault(name, List.of("")).get(0);
    }

    static double number(Map<String, List<String>> params, String name) {
        try {
            return Double.parseDouble(one(params, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(UTF_8);
    }

    static String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
