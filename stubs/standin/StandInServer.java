// Stand-in for the app's outside HTTP services (the app's own API, Baidu AI, Jisu astro, the Volcano visual API and the DSP ad tracker), served on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * One loopback HTTP server for every outside service the app calls. It routes by path alone (the app's
 * host-rewriting setting keeps path and query), reads form, JSON and multipart bodies, and answers JSON.
 *
 * <p>The app's own API (host type 2), every answer is {code, message, data}, code 200 = success:
 * <ul>
 * <li>POST /ntyyap/agmbrv/protocol/config/getConfig.json: data = [{protocolType, protocolName, protocolUrl}]
 *     for types 1 privacy, 2 user, 7 SDK list, 8 detailed list; the URLs point at /pages/{privacy_agreement,
 *     user_agreement,sdk_list_agreement,detailed_list_agreement}.html on this server (GET, small HTML).</li>
 * <li>POST /ntyyap/agmbrv/user/sendAuthSms.json?phoneNumber=&amp;from=: phone must be 1 + 10 digits (else 400);
 *     makes a random 6-digit code, keeps it for that phone and prints it to stdout; data = "验证码已发送".</li>
 * <li>POST /ntyyap/agmbrv/user/phoneLoginAccount.json?phoneNumber=&amp;code=: only the code last sent to that phone
 *     (used once); data = {token, userId, phoneNumber, tourist:false}; a wrong code gives code 1001 "验证码错误".</li>
 * <li>POST /ntyyap/agmbrv/configInfo/list.json (JSON body): when standin.update.version is newer than the client's
 *     version (body versionName/appVersion/version, else header appver; compared as digits without dots) data =
 *     {versionName, versionCode, updateUrl, updateDesc, forceUpdate}; otherwise code 201 "已是最新版本".</li>
 * <li>POST /ntyyap/agmbrv/feedback/add.json (JSON body of LPFeedback): content must not be blank (else 400); kept in
 *     memory ({@link #feedbacks()}); data = "提交成功".</li>
 * </ul>
 * Baidu AI (host type 3):
 * <ul>
 * <li>POST|GET /oauth/2.0/token?grant_type=client_credentials&amp;client_id=&amp;client_secret= (query or form):
 *     {access_token, expires_in:2592000, refresh_token, scope}; wrong keys: HTTP 401 {error:"invalid_client",
 *     error_description}; other grants: HTTP 400 {error:"unsupported_grant_type", error_description}.</li>
 * <li>POST /rest/2.0/image-process/v1/{selfie_anime|dehaze|contrast_enhance|style_trans|colourize|
 *     image_quality_enhance|stretch_restore}, form image (base64) + access_token (query or form):
 *     {log_id, image (base64 JPEG)}; filters: posterize, contrast stretch, contrast x1.4, channel swap, sepia,
 *     sharpen, rescale to the nearest of 1:1/4:3/3:4/16:9/9:16. Errors: {log_id, error_code, error_msg}
 *     (110 bad token, 216101 no image, 216201 undecodable image).</li>
 * <li>POST /file/2.0/mt/pictrans/v1?access_token=, multipart image (file) + from, to (v, paste accepted):
 *     {error_code:0, error_msg:"success", code:0, message:"success", data:{from, to, content:[], sumSrc, sumDst,
 *     pasteImg (base64 JPEG of the image, greyed and lightened)}}; errors carry the same code in both pairs
 *     (110 bad token, 54000 missing from/to/image, 216201 undecodable image).</li>
 * </ul>
 * Ad track reports: POST /track/{expose,start,click,event} (JSON body): kept in memory ({@link #reports()});
 * {code:0, message:"success"}.
 * Jisu (host type 4): POST|GET /astro/fortune, appkey + astroid 1..12 (+ date yyyy-MM-dd, default today), form
 * or query: {status:0, msg:"ok", result:{astroid, astroname, today, tomorrow:{date, summary, love, money, career,
 * health (1..5), star, color, number, presummary}, week, month, year:{date, summary, job, love, money, career,
 * health (texts)}}}, picked by a hash of sign + date/week/month/year. Errors: status 101 bad appkey, 201 bad
 * astroid, 203 bad date, msg set, result null.
 *
 * <p>Volcano visual API (host visual.volcengineapi.com): POST /?Action=&amp;Version= for the Actions of {@link #VOLCANO},
 * signed by the service's HMAC-SHA256 scheme (headers X-Date and Authorization "HMAC-SHA256 Credential=AK/yyyyMMdd/
 * cn-north-1/cv/request, SignedHeaders=..., Signature=..."), checked with the zijie keys. Bodies: a form with
 * image_base64 (+ cartoon_type for JPCartoon, hair_type for HairStyle, type for ImageStyleConversion and
 * PotraitEffect, template_base64 for FaceSwap); AllAgeGeneration and ImageScoreV2 take JSON {req_key,
 * binary_data_base64:[image], target_age}. Answers, HTTP 200 {code:10000, message:"Success", request_id, data}:
 * <ul>
 * <li>data.image (base64 JPEG): JPCartoon, ImageStyleConversion and PotraitEffect a cartoon filter per style,
 *     ConvertPhoto restore, FacePretty smooth+brighten, FaceSwap blend of image and template, HairStyle hue shift by
 *     hair_type, EnhancePhoto sharpen; HumanSegment data.foreground_image (background to white); AllAgeGeneration
 *     data.binary_data_base64:[image] (age tint by target_age).</li>
 * <li>ImageScoreV2: data = {score_total, score_detail, score_aesthetics_v2, score_luma, score_face} (0..10, measured
 *     on the image).</li>
 * <li>ImageAnimation, DollyZoom: data.video = URL of a Motion-JPEG AVI (24 frames, 12 fps) zooming into the image,
 *     GET from /files/ID.avi ({@link #lastVideo()} gives its bytes).</li>
 * <li>errors: {ResponseMetadata:{RequestId, Action, Version, Service:"cv", Region, Error:{CodeN, Code, Message}}}:
 *     HTTP 404 100008 InvalidActionOrVersion, 400 100004 MissingRequestInfo, 401 100009 InvalidAccessKey, 401 100010
 *     SignatureDoesNotMatch; an undecodable image HTTP 400 {code:50207, message}.</li>
 * </ul>
 * Settings (system properties): standin.keys.zijie.ak/sk, standin.keys.baidu.ak/sk, standin.keys.jisu,
 * standin.update.version (default none), standin.update.url, standin.update.desc, standin.update.force.
 */
public final class StandInServer {

    private static final String API = "/ntyyap/agmbrv/";
    private static final String[][] AGREEMENTS = {
        {"1", "privacy_agreement", "隐私政策"}, {"2", "user_agreement", "用户协议"},
        {"7", "sdk_list_agreement", "第三方SDK清单"}, {"8", "detailed_list_agreement", "个人信息收集清单"}};
    private static final Map<String, String> VOLCANO = Map.ofEntries(Map.entry("JPCartoon", "2020-08-26"),
        Map.entry("ConvertPhoto", "2020-08-26"), Map.entry("FacePretty", "2020-08-26"),
        Map.entry("AllAgeGeneration", "2022-08-31"), Map.entry("ImageAnimation", "2020-08-26"),
        Map.entry("HumanSegment", "2020-08-26"), Map.entry("FaceSwap", "2020-08-26"), Map.entry("HairStyle", "2020-08-26"),
        Map.entry("DollyZoom", "2020-08-26"), Map.entry("ImageStyleConversion", "2020-08-26"),
        Map.entry("EnhancePhoto", "2020-08-26"), Map.entry("PotraitEffect", "2020-08-26"),
        Map.entry("ImageScoreV2", "2022-08-31"));
    private static final List<String> IMAGE_OPS = List.of("selfie_anime", "dehaze", "contrast_enhance",
        "style_trans", "colourize", "image_quality_enhance", "stretch_restore");

    private final int port;
    /**
     * Each key falls back to a fixed built-in string unless its system property is set, so a
     * client sending an account's real keys is refused here until the matching properties are
     * given; the real services check keys issued to that account.
     */
    private final String zijieAk = System.getProperty("standin.keys.zijie.ak", "stand-in-zijie-ak");
    private final String zijieSk = System.getProperty("standin.keys.zijie.sk", "stand-in-zijie-sk");
    private final String baiduAk = System.getProperty("standin.keys.baidu.ak", "stand-in-baidu-ak");
    private final String baiduSk = System.getProperty("standin.keys.baidu.sk", "stand-in-baidu-sk");
    private final String jisuKey = System.getProperty("standin.keys.jisu", "stand-in-jisu-appkey");
    private final String updateVersion = System.getProperty("standin.update.version", "");
    private final String updateUrl = System.getProperty("standin.update.url", "");
    private final String updateDesc = System.getProperty("standin.update.desc", "");
    private final boolean updateForce = Boolean.getBoolean("standin.update.force");

    private final SecureRandom random = new SecureRandom();
    /**
     * Codes live only in this map, one per phone, and a new send replaces the code still waiting;
     * the real API delivers the code to the phone by text message instead.
     */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /**
     * Ids are handed out from 100000 upward in order of first login and are forgotten when the
     * server stops, so the same phone can get another id after a restart, unlike accounts kept by
     * the real API.
     */
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    /**
     * Tokens are known only to this instance, so a token from an earlier run gets error 110 here,
     * while Baidu honours a token for its whole 30-day life.
     */
    private final Map<String, Long> baiduTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile byte[] lastVideo;
    private final List<Map<String, Object>> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> reports = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer(int port) {
        this.port = port;
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The feedback bodies received so far, oldest first. */
    public List<Map<String, Object>> feedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<>(feedbacks);
        }
    }

    /** The bytes of the last video the Volcano stand-in made, or null. */
    public byte[] lastVideo() {
        return lastVideo;
    }

    /** The ad track reports received so far, oldest first: {path, body}. */
    public List<Map<String, Object>> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** The SMS code waiting for that phone, or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            String p = r.path;
            if (p.startsWith(API)) {
                app(r, p.substring(API.length()));
            } else if (p.equals("/oauth/2.0/token")) {
                baiduToken(r);
            } else if (p.startsWith("/rest/2.0/image-process/v1/")) {
                baiduImage(r, p.substring(p.lastIndexOf('/') + 1));
            } else if (p.equals("/file/2.0/mt/pictrans/v1")) {
                pictrans(r);
            } else if (p.matches("/track/(expose|start|click|event)")) {
                reports.add(map("path", p, "body", r.body));
                json(ex, 200, map("code", 0, "message", "success"));
            } else if (p.equals("/astro/fortune")) {
                fortune(r);
            } else if (p.equals("/") && !r.get("Action").isEmpty()) {
                volcano(r);
            } else if (p.startsWith("/pages/") && page(p) != null) {
                send(ex, 200, "text/html; charset=utf-8", page(p).getBytes(StandardCharsets.UTF_8));
            } else if (p.startsWith("/files/") && files.containsKey(p.substring(7))) {
                send(ex, 200, "video/x-msvideo", files.get(p.substring(7)));
            } else {
                json(ex, 404, map("code", 404, "message", "no such path: " + p));
            }
        } catch (Exception e) {
            json(ex, 500, map("code", 500, "message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void app(Req r, String p) throws IOException {
        switch (p) {
            case "protocol/config/getConfig.json": {
                List<Object> list = new ArrayList<>();
                for (String[] a : AGREEMENTS) {
                    list.add(map("protocolType", Integer.parseInt(a[0]), "protocolName", a[2],
                        "protocolUrl", r.origin(this) + "/pages/" + a[1] + ".html"));
                }
                envelope(r, 200, "success", list);
                break;
            }
            case "user/sendAuthSms.json": {
                String phone = r.get("phoneNumber");
                if (!phone.matches("1\\d{10}")) {
                    envelope(r, 400, "手机号格式不正确", null);
                    break;
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, code);
                System.out.println("[stand-in] SMS code for " + phone + " (from " + r.get("from") + "): " + code);
                envelope(r, 200, "success", "验证码已发送");
                break;
            }
            case "user/phoneLoginAccount.json": {
                String phone = r.get("phoneNumber");
                String code = r.get("code");
                if (phone.isEmpty() || code.isEmpty()) {
                    envelope(r, 400, "手机号和验证码不能为空", null);
                } else if (!smsCodes.remove(phone, code)) {
                    envelope(r, 1001, "验证码错误", null);
                } else {
                    envelope(r, 200, "success", map("token", newToken(), "userId", userId("phone:" + phone),
                        "phoneNumber", phone, "tourist", false));
                }
                break;
            }
            case "configInfo/list.json": {
                String client = r.get("versionName");
                for (String k : new String[] {"appVersion", "version"}) {
                    client = client.isEmpty() ? r.get(k) : client;
                }
                client = client.isEmpty() ? r.header("appver") : client;
                if (!updateVersion.isEmpty() && (client.isEmpty() || digits(updateVersion) > digits(client))) {
                    envelope(r, 200, "success", map("versionName", updateVersion, "versionCode",
                        digits(updateVersion), "updateUrl", updateUrl, "updateDesc", updateDesc, "forceUpdate", updateForce));
                } else {
                    envelope(r, 201, "已是最新版本", null);
                }
                break;
            }
            case "feedback/add.json": {
                if (r.get("content").trim().isEmpty()) {
                    envelope(r, 400, "反馈内容不能为空", null);
                    break;
                }
                feedbacks.add(new LinkedHashMap<>(r.body));
                envelope(r, 200, "success", "提交成功");
                break;
            }
            default:
                envelope(r, 404, "no such path: " + API + p, null);
        }
    }

    private String page(String p) {
        for (String[] a : AGREEMENTS) {
            if (p.equals("/pages/" + a[1] + ".html")) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a[2] + "</title></head><body><h1>"
                    + a[2] + "</h1><p>本页由本机替身服务器提供（" + a[1] + "）。</p></body></html>";
            }
        }
        return null;
    }

    private String userId(String key) {
        return userIds.computeIfAbsent(key, k -> String.valueOf(100000 + userIds.size()));
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static long digits(String v) {
        String d = v.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Long.parseLong(d.length() > 18 ? d.substring(0, 18) : d);
    }

    // ---- Baidu ----

    private void baiduToken(Req r) throws IOException {
        if (!"client_credentials".equals(r.get("grant_type"))) {
            json(r.ex, 400, map("error", "unsupported_grant_type",
                "error_description", "The authorization grant type is not supported"));
        } else if (!baiduAk.equals(r.get("client_id"))) {
            json(r.ex, 401, map("error", "invalid_client", "error_description", "unknown client id"));
        } else if (!baiduSk.equals(r.get("client_secret"))) {
            json(r.ex, 401, map("error", "invalid_client", "error_description", "Client authentication failed"));
        } else {
            String token = "24." + newToken() + "." + 2592000 + ".stand-in";
            baiduTokens.put(token, System.currentTimeMillis() + 2592000_000L);
            json(r.ex, 200, map("access_token", token, "expires_in", 2592000, "refresh_token", "25." + newToken(),
                "scope", "public brain_all_scope", "session_key", "", "session_secret", ""));
        }
    }

    private boolean baiduTokenOk(Req r) {
        Long until = baiduTokens.get(r.get("access_token"));
        return until != null && until > System.currentTimeMillis();
    }

    private void baiduImage(Req r, String op) throws IOException {
        long logId = Math.abs(random.nextLong() % 10_000_000_000L) + 100;
        if (!IMAGE_OPS.contains(op)) {
            json(r.ex, 404, map("log_id", logId, "error_code", 3, "error_msg", "Unsupported openapi method"));
            return;
        }
        if (!baiduTokenOk(r)) {
            json(r.ex, 200, map("log_id", logId, "error_code", 110, "error_msg", "Access token invalid or no longer valid"));
            return;
        }
        if (r.get("image").isEmpty()) {
            json(r.ex, 200, map("log_id", logId, "error_code", 216101, "error_msg", "not enough param"));
            return;
        }
        BufferedImage im = decodeImage(r.get("image").getBytes(StandardCharsets.ISO_8859_1), true);
        if (im == null) {
            json(r.ex, 200, map("log_id", logId, "error_code", 216201, "error_msg", "image format error"));
            return;
        }
        BufferedImage out;
        // Each operation is a plain pixel filter chosen by name, unlike Baidu's trained models, so
        // nothing in the picture is recognised; every result keeps the input's size except
        // stretch_restore.
        switch (op) {
            case "selfie_anime": out = posterize(im, 4); break;
            case "dehaze": out = stretch(im); break;
            case "contrast_enhance": out = contrast(im, 1.4); break;
            // Baidu's style_trans takes an option parameter naming the style; this stub ignores
            // any option and always rotates the colour channels.
            case "style_trans": out = map(im, (R, G, B) -> rgb(B, R, G)); break;
            case "colourize": out = sepia(im); break;
            case "image_quality_enhance": out = sharpen(im); break;
            // Only the width is rescaled toward the nearest listed ratio, without looking at the
            // content as Baidu's service does: a 1000x600 image (ratio 1.667) is nearest 16:9, so
            // it comes back 1067x600.
            default: out = restoreRatio(im);
        }
        json(r.ex, 200, map("log_id", logId, "image", jpegBase64(out)));
    }

    /**
     * No text is ever found or translated: content stays empty, sumSrc and sumDst blank, and
     * pasteImg is only the input in grey, whereas Baidu's picture translation recognises the text
     * in the image and pastes the translation onto it.
     */
    private void pictrans(Req r) throws IOException {
        if (!baiduTokenOk(r)) {
            transResult(r, 110, "Access token invalid or no longer valid", null);
        } else if (r.get("from").isEmpty() || r.get("to").isEmpty() || !r.parts.containsKey("image")) {
            transResult(r, 54000, "param error: from, to and image are required", null);
        } else {
            BufferedImage im = decodeImage(r.parts.get("image"), false);
            if (im == null) {
                transResult(r, 216201, "image format error", null);
            } else {
                BufferedImage out = map(im, (R, G, B) -> {
                    // Grey level l runs 0..255, so l*0.6+100 maps black to 100 and white to 253,
                    // giving a light grey picture.
                    double l = .299 * R + .587 * G + .114 * B;
                    return rgb(l * .6 + 100, l * .6 + 100, l * .6 + 100);
                });
                transResult(r, 0, "success", map("from", r.get("from"), "to", r.get("to"), "content", List.of(),
                    "sumSrc", "", "sumDst", "", "pasteImg", jpegBase64(out)));
            }
        }
    }

    private void transResult(Req r, int code, String msg, Object data) throws IOException {
        json(r.ex, 200, map("error_code", code, "error_msg", msg, "code", code, "message", msg, "data", data));
    }

    // ---- Jisu ----

    private static final String[] SIGNS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
        "射手座", "摩羯座", "水瓶座", "双鱼座"};
    private static final String[] COLORS = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "白色", "黑色", "金色", "银色", "粉色"};
    private static final String[] MOODS = {"运势低迷，宜静不宜动。", "运势平平，按部就班即可。", "运势尚可，小有收获。",
        "运势良好，做事顺心。", "运势极佳，诸事顺遂。"};
    private static final String[] TIPS = {"多与朋友沟通会带来灵感。", "留意细节，避免粗心出错。", "适合整理计划、清理杂务。",
        "不妨尝试新事物。", "早睡早起，保持好状态。", "理性消费，量入为出。"};
    private static final String[][] ASPECTS = {
        {"job", "学习求职进展缓慢，需耐心。", "学习求职稳中有进。", "学习求职状态不错。", "学习求职效率很高。", "学习求职机会多多，把握良机。"},
        {"career", "工作压力较大，避免冲突。", "工作按部就班。", "工作顺利，可争取表现。", "工作得心应手，受到认可。", "事业运旺，适合推进重要计划。"},
        {"love", "感情上易生误会，多沟通。", "感情平淡，需要用心经营。", "感情稳定，相处融洽。", "感情甜蜜，桃花运佳。", "感情运极佳，适合表白。"},
        {"money", "财运欠佳，谨慎消费。", "财运平稳，收支平衡。", "财运小旺，有意外之财。", "财运不错，投资有回报。", "财运亨通，收入可观。"},
        {"health", "注意休息，预防疲劳。", "健康平稳，适度运动。", "精力尚可，饮食规律。", "身体状态良好。", "精力充沛，活力满满。"}};

    /**
     * Texts come from the small fixed lists below, seeded only by sign and each block's own date
     * string, so the same request gives the same answer across restarts, tomorrow for one date
     * equals today for the next, and every day of a week, month or year shares that block; the
     * real service's texts do not come from these lists.
     */
    private void fortune(Req r) throws IOException {
        if (!jisuKey.equals(r.get("appkey"))) {
            json(r.ex, 200, map("status", 101, "msg", "APPKEY为空或不存在", "result", null));
            return;
        }
        int id = (int) num(r.get("astroid"), 0);
        if (id < 1 || id > 12) {
            json(r.ex, 200, map("status", 201, "msg", "星座ID错误", "result", null));
            return;
        }
        LocalDate d;
        try {
            d = r.get("date").isEmpty() ? LocalDate.now() : LocalDate.parse(r.get("date"));
        } catch (DateTimeParseException e) {
            json(r.ex, 200, map("status", 203, "msg", "日期有误", "result", null));
            return;
        }
        LocalDate monday = d.with(DayOfWeek.MONDAY);
        Map<String, Object> result = map("astroid", id, "astroname", SIGNS[id - 1],
            "today", day(id, d), "tomorrow", day(id, d.plusDays(1)),
            "week", period(id, monday + "~" + monday.plusDays(6)),
            "month", period(id, d.toString().substring(0, 7)), "year", period(id, String.valueOf(d.getYear())));
        json(r.ex, 200, map("status", 0, "msg", "ok", "result", result));
    }

    private static Map<String, Object> day(int id, LocalDate d) {
        Hash h = new Hash(id + "|" + d);
        int summary = h.rating();
        Map<String, Object> m = map("date", d.toString(), "summary", summary, "love", h.rating(),
            "money", h.rating(), "career", h.rating(), "health", h.rating());
        m.put("star", SIGNS[h.pick(12)]);
        m.put("color", COLORS[h.pick(COLORS.length)]);
        m.put("number", 1 + h.pick(9));
        m.put("presummary", SIGNS[id - 1] + MOODS[summary - 1] + TIPS[h.pick(TIPS.length)]);
        return m;
    }

    private static Map<String, Object> period(int id, String date) {
        Hash h = new Hash(id + "|" + date);
        int summary = h.rating();
        Map<String, Object> m = map("date", date, "summary", SIGNS[id - 1] + MOODS[summary - 1] + TIPS[h.pick(TIPS.length)]);
        for (String[] a : ASPECTS) {
            m.put(a[0], a[h.rating()] + TIPS[h.pick(TIPS.length)]);
        }
        return m;
    }

    /** Deterministic picks from a string seed (String.hashCode is fixed by the language, SplitMix64 steps). */
    private static final class Hash {
        private long state;

        Hash(String seed) {
            state = mix(seed.hashCode());
        }

        int pick(int n) {
            return (int) Math.floorMod(mix(state += 0x9E3779B97F4A7C15L), (long) n);
        }

        private static long mix(long z) {
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }

        int rating() {
            return 1 + pick(5);
        }
    }

    // ---- Volcano ----

    private void volcano(Req r) throws IOException {
        String action = r.get("Action");
        if (!r.get("Version").equals(VOLCANO.get(action))) {
            volcanoError(r, 404, 100008, "InvalidActionOrVersion", "No operation " + action + " in version "
                + r.get("Version") + ".");
            return;
        }
        Matcher auth = Pattern.compile("HMAC-SHA256 Credential=([^/,]*)/([^,]*), SignedHeaders=([^,]*), Signature=(\\w+)")
            .matcher(r.header("Authorization"));
        String date = r.header("X-Date"), scope = date.substring(0, Math.min(8, date.length())) + "/cn-north-1/cv/request";
        if (!auth.matches() || date.isEmpty()) {
            volcanoError(r, 400, 100004, "MissingRequestInfo", "The request is missing Authorization or X-Date information.");
            return;
        }
        if (!auth.group(1).equals(zijieAk)) {
            volcanoError(r, 401, 100009, "InvalidAccessKey", "The accesskey [" + auth.group(1) + "] is invalid.");
            return;
        }
        if (!auth.group(2).equals(scope) || !auth.group(4).equals(signature(r, scope, auth.group(3), zijieSk))) {
            volcanoError(r, 401, 100010, "SignatureDoesNotMatch", "The signature does not match the one computed with "
                + "the secret key of that access key.");
            return;
        }
        Object list = r.body.get("binary_data_base64");
        String image = list instanceof List && !((List<?>) list).isEmpty() ? String.valueOf(((List<?>) list).get(0))
            : r.get("image_base64");
        BufferedImage im = decodeImage(image.getBytes(StandardCharsets.ISO_8859_1), true);
        BufferedImage template = action.equals("FaceSwap")
            ? decodeImage(r.get("template_base64").getBytes(StandardCharsets.ISO_8859_1), true) : im;
        if (im == null || template == null) {
            json(r.ex, 400, map("code", 50207, "message", "image decode error", "request_id", newToken(), "data", null));
            return;
        }
        Map<String, Object> data;
        // Results are fixed pixel filters of the whole input, unlike Volcano's models: no face is
        // located, so FaceSwap just averages the image with the template stretched to its size,
        // and FacePretty averages the image with a blur before brightening.
        switch (action) {
            case "ImageScoreV2": data = scores(im); break;
            // The video is built here and served from this server's /files/ path, so its URL only
            // answers while this instance runs, unlike the service's generated video.
            case "ImageAnimation": case "DollyZoom": data = map("video", video(im, action.equals("DollyZoom"))); break;
            case "AllAgeGeneration": {
                // Age only tints the whole picture, where the service renders the face at that
                // age: t is target_age clamped to 0..100 over 100 (50 when missing or not a
                // number), and the result mixes a brightened, saturated copy with a sepia one by
                // t, e.g. age 20 gives t 0.2, brightening by 16 and 20% sepia.
                double t = Math.max(0, Math.min(num(r.get("target_age"), 50), 100)) / 100.0;
                data = map("binary_data_base64", List.of(jpegBase64(blend(saturate(brighten(im, 20 * (1 - t)), 1.2),
                    sepia(im), t))));
                break;
            }
            case "HumanSegment": data = map("foreground_image", jpegBase64(matte(im))); break;
            case "ConvertPhoto": data = map("image", jpegBase64(saturate(stretch(im), 1.2))); break;
            case "FacePretty": data = map("image", jpegBase64(brighten(blend(im, blur(im), .5), 12))); break;
            case "FaceSwap": data = map("image", jpegBase64(blend(im, scale(template, im.getWidth(), im.getHeight()), .5))); break;
            // Only the hue turns, by 30 to 329 degrees set by the hash of hair_type, so one type
            // always gives the same shift; the service changes the hair itself.
            case "HairStyle": data = map("image", jpegBase64(hue(im, 30 + Math.floorMod(r.get("hair_type").hashCode(), 300)))); break;
            case "EnhancePhoto": data = map("image", jpegBase64(sharpen(im))); break;
            case "JPCartoon": data = map("image", jpegBase64(styled(im, r.get("cartoon_type")))); break;
            default: data = map("image", jpegBase64(styled(im, r.get("type")))); // ImageStyleConversion, PotraitEffect
        }
        json(r.ex, 200, map("code", 10000, "message", "Success", "request_id", newToken(), "data", data));
    }

    /** The service's error answer (ResponseMetadata.Error with Code and CodeN). */
    private void volcanoError(Req r, int status, int codeN, String code, String message) throws IOException {
        json(r.ex, status, map("ResponseMetadata", map("RequestId", newToken(), "Action", r.get("Action"), "Version",
            r.get("Version"), "Service", "cv", "Region", "cn-north-1", "Error", map("CodeN", codeN, "Code", code,
            "Message", message))));
    }

    /** The request's HMAC-SHA256 signature (hex) over the named signed headers, the query and the body, with [sk]. */
    private static String signature(Req r, String scope, String signed, String sk) {
        StringBuilder canonical = new StringBuilder(r.ex.getRequestMethod()).append('\n').append(r.path).append('\n');
        String query = r.ex.getRequestURI().getRawQuery();
        canonical.append(String.join("&", new TreeSet<>(Arrays.asList(query.split("&"))))).append('\n');
        for (String h : signed.split(";")) {
            canonical.append(h).append(':').append(r.header(h).trim()).append('\n');
        }
        canonical.append('\n').append(signed).append('\n').append(hex(sha256(r.raw)));
        byte[] key = sk.getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        return hex(hmac(key, "HMAC-SHA256\n" + r.header("X-Date") + "\n" + scope + "\n"
            + hex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)))));
    }

    private static byte[] hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte x : data) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /**
     * Known style names map to fixed filter chains, and any other name posterizes to 3 to 6 levels
     * chosen by its hash, unlike the service's learned cartoon styles.
     */
    private static BufferedImage styled(BufferedImage im, String style) {
        switch (style) {
            case "angel": return brighten(blend(im, blur(im), .5), 30);
            case "demon": return contrast(map(im, (r, g, b) -> rgb(r * 1.2, g * .6, b * .6)), 1.3);
            case "ukiyoe_cartoon": return posterize(sepia(im), 5);
            case "bopu_cartoon": return posterize(saturate(im, 1.5), 4);
            case "3d_cartoon": return saturate(posterize(im, 6), 1.3);
            case "hkcartoon": return contrast(posterize(im, 3), 1.2);
            case "jpcartoon_head": return contrast(posterize(im, 4), .8);
            case "jpcartoon": return saturate(posterize(im, 4), 1.4);
            case "classic_cartoon": return posterize(contrast(im, 1.5), 5);
            case "tccartoon": return posterize(brighten(im, 30), 4);
            case "pixar": return saturate(blend(im, blur(im), .6), 1.5);
            case "amcartoon": return posterize(hue(im, 40), 5);
            case "jzcartoon": return posterize(contrast(im, 1.6), 2);
            default: return posterize(im, 3 + Math.floorMod(style.hashCode(), 4));
        }
    }

    /** Scores 0..10: brightness balance, sharpness, contrast + colourfulness, skin share of the centre. */
    private static Map<String, Object> scores(BufferedImage src) {
        // Scores are measured on a copy at most 256 pixels on its long side, not by the service's
        // learned rating: luma is 10 at mean grey level 128 and 5 at 64 or 192, detail reaches 10
        // at a mean Laplacian of 25, face reaches 10 once a third of the centre is skin-coloured,
        // and score_total is the plain average of these with aesthetics.
        BufferedImage im = fit(src, 256);
        int w = im.getWidth(), h = im.getHeight();
        double[][] l = new double[h][w];
        double sum = 0, sum2 = 0, rg = 0, rg2 = 0, yb = 0, yb2 = 0, skin = 0, centre = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = im.getRGB(x, y), r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
                l[y][x] = .299 * r + .587 * g + .114 * b;
                sum += l[y][x];
                sum2 += l[y][x] * l[y][x];
                double a = r - g, e = .5 * (r + g) - b;
                rg += a;
                rg2 += a * a;
                yb += e;
                yb2 += e * e;
                if (x > w / 4 && x < 3 * w / 4 && y > h / 4 && y < 3 * h / 4) {
                    centre++;
                    if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15) {
                        skin++;
                    }
                }
            }
        }
        double n = w * (double) h, mean = sum / n, sd = Math.sqrt(Math.max(0, sum2 / n - mean * mean));
        double lap = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                lap += Math.abs(4 * l[y][x] - l[y][x - 1] - l[y][x + 1] - l[y - 1][x] - l[y + 1][x]);
            }
        }
        lap /= Math.max(1, (w - 2) * (h - 2));
        double mrg = rg / n, myb = yb / n;
        double colourful = Math.sqrt(Math.max(0, rg2 / n - mrg * mrg) + Math.max(0, yb2 / n - myb * myb))
            + .3 * Math.sqrt(mrg * mrg + myb * myb);
        double luma = 10 * (1 - Math.abs(mean - 128) / 128);
        double detail = 10 * Math.min(1, lap / 25);
        double aesthetics = 10 * (.5 * Math.min(1, sd / 64) + .5 * Math.min(1, colourful / 100));
        double face = 10 * Math.min(1, centre == 0 ? 0 : 3 * skin / centre);
        return map("score_total", round((luma + detail + aesthetics + face) / 4), "score_detail", round(detail),
            "score_aesthetics_v2", round(aesthetics), "score_luma", round(luma), "score_face", round(face));
    }

    private static double round(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    /** Writes a Motion-JPEG AVI (24 frames, 12 fps) zooming into the image (stronger for DollyZoom) and gives its URL. */
    private String video(BufferedImage src, boolean hitchcock) throws IOException {
        BufferedImage im = fit(src, 320);
        int w = im.getWidth() & ~1, h = im.getHeight() & ~1, fps = 12, n = 24;
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each of the 24 frames crops a window 1/z of the image: for DollyZoom z rises from 1
            // to 1.6 with the window centred, otherwise z only reaches 1.12 and the window's left
            // edge sways on a sine, e.g. at t=0.25 it sits at 1.5 times the centred offset; the
            // service animates the picture's content instead.
            double t = i / (double) (n - 1), z = hitchcock ? 1 + .6 * t : 1 + .12 * t;
            double cw = im.getWidth() / z, ch = im.getHeight() / z;
            double cx = (im.getWidth() - cw) / 2 * (hitchcock ? 1 : 1 + .5 * Math.sin(2 * Math.PI * t));
            double cy = (im.getHeight() - ch) / 2;
            BufferedImage f = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = f.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(im, 0, 0, w, h, (int) cx, (int) cy, (int) (cx + cw), (int) (cy + ch), null);
            g.dispose();
            frames.add(jpeg(f));
        }
        String name = newToken() + ".avi";
        lastVideo = avi(frames, w, h, fps);
        files.put(name, lastVideo);
        return baseUrl() + "/files/" + name;
    }

    private static byte[] avi(List<byte[]> frames, int w, int h, int fps) {
        int n = frames.size(), max = 0;
        RiffWriter movi = new RiffWriter().fcc("movi"), idx = new RiffWriter();
        for (byte[] f : frames) {
            idx.fcc("00dc").i32(0x10).i32(movi.size()).i32(f.length);
            movi.fcc("00dc").i32(f.length).raw(f);
            if (f.length % 2 == 1) {
                movi.write(0);
            }
            max = Math.max(max, f.length);
        }
        RiffWriter strl = new RiffWriter().fcc("strl")
            .fcc("strh").i32(56).fcc("vids").fcc("MJPG").i32(0).i16(0).i16(0).i32(0).i32(1).i32(fps).i32(0).i32(n)
            .i32(max).i32(-1).i32(0).i16(0).i16(0).i16(w).i16(h)
            .fcc("strf").i32(40).i32(40).i32(w).i32(h).i16(1).i16(24).fcc("MJPG").i32(w * h * 3).i32(0).i32(0).i32(0).i32(0);
        RiffWriter hdrl = new RiffWriter().fcc("hdrl")
            .fcc("avih").i32(56).i32(1_000_000 / fps).i32(max * fps).i32(0).i32(0x10).i32(n).i32(0).i32(1).i32(max)
            .i32(w).i32(h).i32(0).i32(0).i32(0).i32(0)
            .list(strl);
        RiffWriter body = new RiffWriter().fcc("AVI ").list(hdrl).list(movi).fcc("idx1").i32(idx.size()).raw(idx.toByteArray());
        return new RiffWriter().fcc("RIFF").i32(body.size()).raw(body.toByteArray()).toByteArray();
    }

    /** Little-endian RIFF writer. */
    private static final class RiffWriter extends ByteArrayOutputStream {
        RiffWriter fcc(String s) {
            return raw(s.getBytes(StandardCharsets.US_ASCII));
        }

        RiffWriter i32(int v) {
            return i16(v).i16(v >> 16);
        }

        RiffWriter i16(int v) {
            write(v);
            write(v >> 8);
            return this;
        }

        RiffWriter raw(byte[] b) {
            write(b, 0, b.length);
            return this;
        }

        RiffWriter list(RiffWriter content) {
            return fcc("LIST").i32(content.size()).raw(content.toByteArray());
        }
    }

    // ---- images ----

    private interface Px {
        int f(int r, int g, int b);
    }

    private static BufferedImage decodeImage(byte[] data, boolean base64) {
        try {
            if (base64) {
                String s = new String(data, StandardCharsets.ISO_8859_1).trim();
                s = s.startsWith("data:") && s.contains(",") ? s.substring(s.indexOf(',') + 1) : s;
                data = Base64.getMimeDecoder().decode(s.replace(' ', '+').replace('-', '+').replace('_', '/'));
            }
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(data));
            if (in == null) {
                return null;
            }
            BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(in, 0, 0, Color.WHITE, null);
            g.dispose();
            return out;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static byte[] jpeg(BufferedImage im) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "jpg", out);
        return out.toByteArray();
    }

    private static String jpegBase64(BufferedImage im) throws IOException {
        return Base64.getEncoder().encodeToString(jpeg(im));
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) Math.round(v);
    }

    private static int rgb(double r, double g, double b) {
        return clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static BufferedImage map(BufferedImage s, Px p) {
        BufferedImage d = new BufferedImage(s.getWidth(), s.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < s.getHeight(); y++) {
            for (int x = 0; x < s.getWidth(); x++) {
                int c = s.getRGB(x, y);
                d.setRGB(x, y, p.f(c >> 16 & 255, c >> 8 & 255, c & 255));
            }
        }
        return d;
    }

    private static BufferedImage posterize(BufferedImage im, int n) {
        double k = (n - 1) / 255.0;
        return map(im, (r, g, b) -> rgb(Math.round(r * k) / k, Math.round(g * k) / k, Math.round(b * k) / k));
    }

    private static BufferedImage sepia(BufferedImage im) {
        return map(im, (r, g, b) -> rgb(.393 * r + .769 * g + .189 * b, .349 * r + .686 * g + .168 * b,
            .272 * r + .534 * g + .131 * b));
    }

    private static BufferedImage contrast(BufferedImage im, double f) {
        return map(im, (r, g, b) -> rgb((r - 128) * f + 128, (g - 128) * f + 128, (b - 128) * f + 128));
    }

    private static BufferedImage brighten(BufferedImage im, double d) {
        return map(im, (r, g, b) -> rgb(r + d, g + d, b + d));
    }

    private static BufferedImage saturate(BufferedImage im, double f) {
        return map(im, (r, g, b) -> {
            double l = .299 * r + .587 * g + .114 * b;
            return rgb(l + (r - l) * f, l + (g - l) * f, l + (b - l) * f);
        });
    }

    /** Per-channel contrast stretch between the 0.5% and 99.5% points of each histogram. */
    private static BufferedImage stretch(BufferedImage im) {
        int[][] hist = new int[3][256];
        for (int y = 0; y < im.getHeight(); y++) {
            for (int x = 0; x < im.getWidth(); x++) {
                int c = im.getRGB(x, y);
                hist[0][c >> 16 & 255]++;
                hist[1][c >> 8 & 255]++;
                hist[2][c & 255]++;
            }
        }
        int[] lo = new int[3], hi = new int[3];
        long cut = (long) im.getWidth() * im.getHeight() / 200;
        for (int ch = 0; ch < 3; ch++) {
            long acc = 0;
            for (lo[ch] = 0; lo[ch] < 255 && (acc += hist[ch][lo[ch]]) <= cut; lo[ch]++) { }
            acc = 0;
            for (hi[ch] = 255; hi[ch] > 0 && (acc += hist[ch][hi[ch]]) <= cut; hi[ch]--) { }
            hi[ch] = Math.max(hi[ch], lo[ch] + 1);
        }
        return map(im, (r, g, b) -> rgb(255.0 * (r - lo[0]) / (hi[0] - lo[0]), 255.0 * (g - lo[1]) / (hi[1] - lo[1]),
            255.0 * (b - lo[2]) / (hi[2] - lo[2])));
    }

    private static BufferedImage convolve(BufferedImage im, float[] k) {
        return new ConvolveOp(new Kernel(3, 3, k), ConvolveOp.EDGE_NO_OP, null).filter(im, null);
    }

    private static BufferedImage sharpen(BufferedImage im) {
        return convolve(im, new float[] {0, -1, 0, -1, 5, -1, 0, -1, 0});
    }

    private static BufferedImage blur(BufferedImage im) {
        float[] k = new float[9];
        Arrays.fill(k, 1f / 9);
        return convolve(convolve(im, k), k);
    }

    private static BufferedImage blend(BufferedImage a, BufferedImage b, double t) {
        BufferedImage d = new BufferedImage(a.getWidth(), a.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getRGB(x, y), q = b.getRGB(x, y);
                d.setRGB(x, y, rgb((p >> 16 & 255) * (1 - t) + (q >> 16 & 255) * t,
                    (p >> 8 & 255) * (1 - t) + (q >> 8 & 255) * t, (p & 255) * (1 - t) + (q & 255) * t));
            }
        }
        return d;
    }

    private static BufferedImage hue(BufferedImage im, int degrees) {
        return map(im, (r, g, b) -> {
            float[] hsb = Color.RGBtoHSB(r, g, b, null);
            return Color.HSBtoRGB(hsb[0] + degrees / 360f, hsb[1], hsb[2]) & 0xFFFFFF;
        });
    }

    /** Pixels close to the mean border colour become white (a plain background cut-out). */
    private static BufferedImage matte(BufferedImage im) {
        int w = im.getWidth(), h = im.getHeight();
        double[] m = new double[3];
        int n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[] {0, h - 1}) {
                int c = im.getRGB(x, y);
                m[0] += c >> 16 & 255;
                m[1] += c >> 8 & 255;
                m[2] += c & 255;
                n++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[] {0, w - 1}) {
                int c = im.getRGB(x, y);
                m[0] += c >> 16 & 255;
                m[1] += c >> 8 & 255;
                m[2] += c & 255;
                n++;
            }
        }
        double r0 = m[0] / n, g0 = m[1] / n, b0 = m[2] / n;
        // No person is detected as the service would: a pixel within RGB distance 60 of the mean
        // border colour turns white, e.g. on a white border (220,220,220) is about 60.6 away and
        // stays, while (225,225,225) is about 52 away and is whitened.
        return map(im, (r, g, b) -> Math.sqrt((r - r0) * (r - r0) + (g - g0) * (g - g0) + (b - b0) * (b - b0)) < 60
            ? 0xFFFFFF : rgb(r, g, b));
    }

    private static BufferedImage scale(BufferedImage im, int w, int h) {
        BufferedImage d = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = d.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(im, 0, 0, d.getWidth(), d.getHeight(), null);
        g.dispose();
        return d;
    }

    private static BufferedImage fit(BufferedImage im, int max) {
        double k = Math.min(1, max / (double) Math.max(im.getWidth(), im.getHeight()));
        return k == 1 ? im : scale(im, (int) Math.max(2, im.getWidth() * k), (int) Math.max(2, im.getHeight() * k));
    }

    /** Rescales the width so the aspect ratio becomes the nearest of 1:1, 4:3, 3:4, 16:9 and 9:16. */
    private static BufferedImage restoreRatio(BufferedImage im) {
        double ratio = im.getWidth() / (double) im.getHeight(), best = 1;
        for (double c : new double[] {1, 4 / 3.0, 3 / 4.0, 16 / 9.0, 9 / 16.0}) {
            best = Math.abs(Math.log(c / ratio)) < Math.abs(Math.log(best / ratio)) ? c : best;
        }
        return scale(im, (int) Math.round(im.getHeight() * best), im.getHeight());
    }

    // ---- requests and JSON ----

    private static double num(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return (Map<String, V>) m;
    }

    private static void envelope(Req r, int code, String message, Object data) throws IOException {
        json(r.ex, 200, map("code", code, "message", message, "data", data));
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, body);
        send(ex, status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                write(sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ","), String.valueOf(e.getKey()));
                write(sb.append(':'), e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            for (Object e : (Collection<?>) o) {
                write(sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ","), e);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** A request: path, merged query and body fields (form, JSON object or multipart text parts), raw parts. */
    private static final class Req {
        final HttpExchange ex;
        final String path;
        final byte[] raw;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Object> body = new LinkedHashMap<>();
        final Map<String, byte[]> parts = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (type.contains("multipart/") && type.contains("boundary=")) {
                String b = ex.getRequestHeaders().getFirst("Content-Type").replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
                multipart(raw, ("--" + b).getBytes(StandardCharsets.ISO_8859_1));
            } else if (type.contains("json") || text.startsWith("{")) {
                Object o = text.isEmpty() ? null : new JsonIn(text).value();
                if (o instanceof Map) {
                    ((Map<?, ?>) o).forEach((k, v) -> {
                        body.put(String.valueOf(k), v);
                        params.put(String.valueOf(k), String.valueOf(v));
                    });
                }
            } else {
                form(text);
            }
        }

        String get(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        String header(String k) {
            String v = ex.getRequestHeaders().getFirst(k);
            return v == null ? "" : v;
        }

        String origin(StandInServer s) {
            String host = header("Host");
            return host.isEmpty() ? s.baseUrl() : "http://" + host;
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                params.put(k, v);
                body.put(k, v);
            }
        }

        private void multipart(byte[] raw, byte[] delim) {
            int pos = indexOf(raw, delim, 0);
            while (pos >= 0 && pos + delim.length + 2 <= raw.length && raw[pos + delim.length] != '-') {
                int start = pos + delim.length + 2, next = indexOf(raw, delim, start);
                int split = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || split < 0 || split > next) {
                    break;
                }
                String headers = new String(raw, start, split - start, StandardCharsets.UTF_8);
                String name = headers.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
                byte[] data = Arrays.copyOfRange(raw, split + 4, Math.max(split + 4, next - 2));
                parts.put(name, data);
                if (!headers.toLowerCase().contains("filename=")) {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                    body.put(name, params.get(name));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** Minimal JSON reader: objects (LinkedHashMap), arrays (ArrayList), strings, numbers (Long or Double), booleans, null. */
    private static final class JsonIn {
        private final String s;
        private int i;

        JsonIn(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                            i += 4;
                            continue;
                        }
                        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("null") || word.equals("true") || word.equals("false")) {
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
            return word.matches("-?\\d{1,18}") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }
    }
}
