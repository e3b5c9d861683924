// Stand-in for the DeepBrain NLU cloud (cannot be had): a small local HTTP server that answers
// POST /deep-brain-api/ask as the speech-AI client expects. The reply is worked out from
// nlpData.inputText by simple keyword rules (alarm, phone call, open app, volume, collect, play
// control, audio links, else a chat text). Start it: java -cp <classes and gson> this class
// [port, default 8383] [accepted appId ...]; with app ids given, any other appId gets NO_PRIVILEGE.
package com.jieli.ai.deepbrain.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jieli.ai.deepbrain.internal.CommandCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepBrainStandInServer {
    public static final String PATH = "/deep-brain-api/ask";
    private static final String[] PLAY_CONTROLS = {"单曲循环", "列表循环", "顺序播放", "循环播放", "上一首",
            "下一首", "换一首", "快进", "快退", "暂停", "继续", "停止", "关闭"};
    private static final Pattern[] CONTACT = {Pattern.compile("给(.+?)打个?电话"),
            Pattern.compile("(?:打电话给|打给|拨给|呼叫)(.+)"), Pattern.compile("(?:拨打|打)(.+?)的?电话")};
    private static final Pattern AFTER = Pattern.compile("(\\d+)\\s*(秒|分钟|分|小时)钟?以?后");
    private static final Pattern AT = Pattern.compile("(\\d{1,2})[点:：](\\d{1,2}|半)?");
    private static final Pattern AUDIO = Pattern.compile("(?:播放|我想听|想听|来一首|放一首|听)(.*)");
    private static final int TRACKS = 3;

    private final HttpServer server;
    private final Set<String> appIds;

    /** Starts at once on 127.0.0.1; port 0 takes a free one. No app ids: every appId is accepted. */
    public DeepBrainStandInServer(int port, String... appIds) throws IOException {
        this.appIds = new HashSet<>(Arrays.asList(appIds));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8383;
        DeepBrainStandInServer s = new DeepBrainStandInServer(port, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        System.out.println("DeepBrain stand-in on http://127.0.0.1:" + s.getPort() + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        JsonObject reply;
        try {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            reply = answer(request, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } catch (RuntimeException e) {
            reply = status("PARAM_ERROR");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(JsonObject request, String base) {
        JsonObject account = request.getAsJsonObject("requestHead").getAsJsonObject("apiAccount");
        if (!appIds.isEmpty() && !appIds.contains(string(account, "appId"))) {
            return status("NO_PRIVILEGE");
        }
        JsonObject reply = status("OK");
        String text = request.has("nlpData") ? string(request.getAsJsonObject("nlpData"), "inputText") : null;
        if (text == null || text.trim().isEmpty()) {
            return reply; // nothing said: no command data
        }
        text = text.trim();
        JsonObject data = new JsonObject();
        data.addProperty("inputText", text);
        JsonArray attrs = new JsonArray();
        String code = command(text, attrs, data, base);
        if (code != null) {
            data.addProperty("commandCode", code);
            data.add("commandAttrs", attrs);
        }
        reply.add("commandData", data);
        return reply;
    }

    /** Fills the command's attributes (or data's resources) and returns its code, null for none. */
    private static String command(String text, JsonArray attrs, JsonObject data, String base) {
        if (text.contains("提醒") || text.contains("闹钟")) {
            Calendar time = alarmTime(text);
            if (time != null) {
                attrs.add(attr("executeTime", time.get(Calendar.YEAR) + "," + (time.get(Calendar.MONTH) + 1) + ","
                        + time.get(Calendar.DAY_OF_MONTH) + "," + time.get(Calendar.HOUR_OF_DAY) + ","
                        + time.get(Calendar.MINUTE) + "," + time.get(Calendar.SECOND)));
            }
            int i = text.indexOf("提醒我");
            attrs.add(attr("备忘事件", i < 0 ? "" : strip(text.substring(i + 3))));
            attrs.add(attr("eventType", text.contains("闹钟") ? "闹钟" : "提醒"));
            return CommandCode.ALARM.getCode();
        }
        if (text.contains("电话") || text.contains("打给") || text.contains("拨给") || text.contains("呼叫")) {
            String name = "";
            for (Pattern p : CONTACT) {
                Matcher m = p.matcher(text);
                if (m.find()) {
                    name = strip(m.group(1)).replace("号码", "");
                    break;
                }
            }
            attrs.add(attr("联系人", name));
            data.addProperty("ttsText", name.isEmpty() ? "你要打给谁" : "正在呼叫" + name);
            return CommandCode.PHONE_CALL.getCode();
        }
        if (text.contains("打开")) {
            attrs.add(attr("控制动作", "打开"));
            attrs.add(attr("应用名称", strip(text.substring(text.indexOf("打开") + 2))));
            return CommandCode.APP_OPEN.getCode();
        }
        if (text.contains("音量") || text.contains("声音")) {
            String value = text.contains("最大") ? "最大" : text.contains("最小") ? "最小" : text.contains("适中") ? "适中"
                    : text.matches(".*[大高加].*") ? "调高" : text.matches(".*[小低减].*") ? "调低" : "";
            attrs.add(attr("音量控制", value));
            return CommandCode.VOLUME.getCode();
        }
        if (text.contains("收藏")) {
            attrs.add(attr("收藏控制", text.contains("取消收藏") ? "取消收藏" : "收藏"));
            return CommandCode.STAR_MUSIC.getCode();
        }
        for (String control : PLAY_CONTROLS) {
            if (text.contains(control)) {
                attrs.add(attr("播放控制", control));
                return CommandCode.MUSIC_CONTROL.getCode();
            }
        }
        Matcher audio = AUDIO.matcher(text);
        if (audio.find()) {
            String name = strip(audio.group(1).replaceFirst("^一?首", "").replaceFirst("的?歌$", ""));
            name = name.isEmpty() ? "音乐" : name;
            JsonArray links = new JsonArray();
            for (int i = 1; i <= TRACKS; i++) {
                JsonObject link = new JsonObject();
                link.addProperty("resName", name + " " + i);
                link.addProperty("accessURL", base + "/audio/" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "/" + i + ".mp3");
                JsonArray resAttrs = new JsonArray();
                resAttrs.add(attr("album", name));
                resAttrs.add(attr("duration", String.valueOf(120 + 30 * i)));
                link.add("resAttrs", resAttrs);
                links.add(link);
            }
            data.addProperty("dataType", "hylink");
            data.addProperty("linkType", "audio");
            data.addProperty("ttsText", "为你播放" + name);
            data.add("linkResources", links);
            return null;
        }
        JsonArray texts = new JsonArray();
        JsonObject chat = new JsonObject();
        chat.addProperty("ttsText", "你说的是：" + text);
        texts.add(chat);
        data.addProperty("dataType", "text");
        data.add("textResources", texts);
        return null;
    }

    /** "N秒/分钟/小时后", or "[明天][下午]H点[M分|半]"; null when the text names no time. */
    private static Calendar alarmTime(String text) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.MILLISECOND, 0);
        Matcher m = AFTER.matcher(text);
        if (m.find()) {
            int unit = m.group(2).equals("秒") ? Calendar.SECOND : m.group(2).equals("小时") ? Calendar.HOUR_OF_DAY : Calendar.MINUTE;
            time.add(unit, Integer.parseInt(m.group(1)));
            return time;
        }
        m = AT.matcher(text);
        if (!m.find()) {
            return null;
        }
        int hour = Integer.parseInt(m.group(1));
        if (hour < 12 && (text.contains("下午") || text.contains("晚上"))) {
            hour += 12;
        }
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, m.group(2) == null ? 0 : "半".equals(m.group(2)) ? 30 : Integer.parseInt(m.group(2)));
        time.set(Calendar.SECOND, 0);
        if (text.contains("明天") || time.before(Calendar.getInstance())) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time;
    }

    private static String strip(String s) {
        return s.replaceAll("[。，！？,.!?\\s]", "").replaceAll("(吧|的)$", "");
    }

    private static JsonObject attr(String name, String value) {
        JsonObject attr = new JsonObject();
        attr.addProperty("attrName", name);
        attr.addProperty("attrValue", value);
        return attr;
    }

    private static JsonObject status(String code) {
        JsonObject head = new JsonObject();
        head.addProperty("statusCode", code);
        JsonObject reply = new JsonObject();
        reply.add("responseHead", head);
        return reply;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
