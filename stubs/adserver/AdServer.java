/*
 * Stand-in for the ad exchange server the SDK asks for ads, run on this machine (127.0.0.1).
 */
package adserver;

import com.ixridor.sdk.network.NetworkSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad exchange server the SDK asks for ads (POST /adx/mobile/api/), on 127.0.0.1.
 * It answers from each request:
 * <ul>
 * <li>a contract: JSON with an HTML creative of the first requested size, the refresh interval, an
 * impression url back to this server and a bid price; VAST XML when the placement type is video or
 * the master tag is set up as a video placement; 204 for a master tag set as no-fill, an empty VAST
 * document for a video one;</li>
 * <li>GET /vast/inline: an inline VAST ad; /vast/wrapper/N: a wrapper whose chain reaches the
 * inline ad after N wrappers;</li>
 * <li>GET /media/NAME: a short file; /pictures/NAME: a 1x1 PNG;</li>
 * <li>any other GET (impressions, tracking, clicks): 200 "ok". Every request path is recorded.</li>
 * </ul>
 * serve(path, body) answers a path with a fixed body instead; paths are matched without the query;
 * serveTag(masterTag, body) answers the contracts of a master tag so.
 */
public class AdServer {
    private static final Pattern MASTER_TAG = Pattern.compile("\"master_tag_id\":(\\d+)");
    private static final Pattern SIZE = Pattern.compile("\"creative_dimensions\":\\[\"(\\d+)x(\\d+)\"");
    private static final Pattern TYPE = Pattern.compile("\"type\":\"(\\w+)\"");

    private final HttpServer server;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> contractBodies = Collections.synchronizedList(new ArrayList<String>());
    private final Set<Integer> noFillTags = Collections.synchronizedSet(new HashSet<Integer>());
    private final Set<Integer> videoTags = Collections.synchronizedSet(new HashSet<Integer>());
    private volatile String midRollSchedule = "";
    private final Map<String, String> served = new ConcurrentHashMap<>();
    private volatile int refreshInterval = 0;
    private volatile int videoWrapperDepth = 0;

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts on a free port.
     */
    public static AdServer start() throws IOException {
        return new AdServer();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Points the SDK's requests at this server, over plain http.
     */
    public AdServer useForSdk() {
        NetworkSettings.setAdxDomain("127.0.0.1:" + getPort());
        NetworkSettings.setHttpsEnabled(false);
        return this;
    }

    public void setNoFill(int masterTag) {
        noFillTags.add(masterTag);
    }

    /**
     * Sets a master tag up as a video placement: its contracts are VAST whatever type is asked.
     */
    public void setVideo(int masterTag) {
        videoTags.add(masterTag);
    }

    /**
     * Puts a mid-roll schedule (its type and offsets) into the inline VAST ad.
     */
    public void setMidRollSchedule(String type, int... offsets) {
        StringBuilder schedule = new StringBuilder("<Extension type=\"MidRollSchedule\"><Schedule><Type>" + type + "</Type><Offsets>");
        for (int offset : offsets) schedule.append("<Offset>").append(offset).append("</Offset>");
        midRollSchedule = schedule.append("</Offsets></Schedule></Extension>").toString();
    }

    /**
     * Seconds, written into each contract (0: no refresh).
     */
    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    /**
     * How many wrappers a video contract leads through before the inline ad (0: the ad itself).
     */
    public void setVideoWrapperDepth(int depth) {
        videoWrapperDepth = depth;
    }

    public void serve(String path, String body) {
        served.put(path, body);
    }

    /**
     * Answers the contract requests for this master tag with a fixed body.
     */
    public void serveTag(int masterTag, String body) {
        served.put("#" + masterTag, body);
    }

    /**
     * Path and query of every request received, in order.
     */
    public List<String> getHits() {
        return new ArrayList<>(hits);
    }

    /**
     * The JSON bodies of the contract requests received, in order.
     */
    public List<String> getContractBodies() {
        return new ArrayList<>(contractBodies);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        hits.add(path + (query == null ? "" : "?" + query));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (served.containsKey(path)) {
            send(exchange, 200, "text/xml", served.get(path).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/adx/mobile/api")) {
            contractBodies.add(body);
            contract(exchange, body);
        } else if (path.equals("/vast/inline")) {
            send(exchange, 200, "text/xml", inlineVast().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/vast/wrapper/")) {
            int depth = Integer.parseInt(path.substring("/vast/wrapper/".length()));
            send(exchange, 200, "text/xml", wrapperVast(depth).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/pictures/")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (path.startsWith("/media/")) {
            send(exchange, 200, "video/mp4", new byte[1024]);
        } else {
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void contract(HttpExchange exchange, String request) throws IOException {
        Matcher tag = MASTER_TAG.matcher(request);
        int masterTag = tag.find() ? Integer.parseInt(tag.group(1)) : 0;
        Matcher type = TYPE.matcher(request);
        boolean video = videoTags.contains(masterTag) || type.find() && type.group(1).equals("video");
        if (masterTag == 0 || noFillTags.contains(masterTag) && !video) {
            send(exchange, 204, "text/plain", new byte[0]);
        } else if (served.containsKey("#" + masterTag)) {
            send(exchange, 200, "text/xml", served.get("#" + masterTag).getBytes(StandardCharsets.UTF_8));
        } else if (noFillTags.contains(masterTag)) {
            send(exchange, 200, "text/xml", "<VAST version=\"3.0\"></VAST>".getBytes(StandardCharsets.UTF_8));
        } else if (video) {
            String vast = videoWrapperDepth > 0 ? wrapperVast(videoWrapperDepth) : inlineVast();
            send(exchange, 200, "text/xml", vast.getBytes(StandardCharsets.UTF_8));
        } else {
            Matcher size = SIZE.matcher(request);
            boolean sized = size.find(), interstitial = type.find(0) && type.group(1).equals("interstitial");
            String width = sized ? size.group(1) : "320";
            String height = sized ? size.group(2) : interstitial ? "480" : "50";
            String json = "{\"type\":\"banner\",\"ad\":{\"id\":\"" + masterTag + "\",\"refreshInterval\":" + refreshInterval
                    + ",\"tagData\":{\"impressionUrl\":\"" + getBaseUrl() + "/impression/" + masterTag
                    + "\",\"src\":\"<div style='width:" + width + "px;height:" + height + "px'>Ad " + masterTag + " " + width + "x" + height + "</div>\"}"
                    + ",\"bannerSize\":{\"width\":" + width + ",\"height\":" + height + "},\"bidPrice\":1.25,\"currency\":\"EUR\"}}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String inlineVast() {
        String base = getBaseUrl();
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume", "mute", "unmute"}) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(base).append("/track/").append(event).append("]]></Tracking>");
        }
        tracking.append("<Tracking event=\"progress\" offset=\"00:00:05\"><![CDATA[").append(base).append("/track/progress5s]]></Tracking>");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>AdServer</AdSystem><AdTitle>Video ad</AdTitle>"
                + "<Error><![CDATA[" + base + "/error?code=[ERRORCODE]]]></Error>"
                + "<Impression><![CDATA[" + base + "/impression/video]]></Impression><Creatives><Creative sequence=\"1\"><Linear skipoffset=\"00:00:05\">"
                + "<Duration>00:00:20</Duration><TrackingEvents>" + tracking + "</TrackingEvents><VideoClicks>"
                + "<ClickThrough><![CDATA[" + base + "/landing]]></ClickThrough><ClickTracking><![CDATA[" + base + "/track/click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA[" + base + "/media/small.mp4]]></MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1280\" height=\"720\"><![CDATA[" + base + "/media/large.mp4]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives>"
                + "<Extensions><Extension type=\"AdServer\"><CustomTracking><Tracking event=\"skip\"><![CDATA[" + base + "/track/skip]]></Tracking></CustomTracking></Extension>"
                + midRollSchedule + "</Extensions>"
                + "</InLine></Ad></VAST>";
    }

    private String wrapperVast(int depth) {
        String base = getBaseUrl();
        String next = depth > 1 ? base + "/vast/wrapper/" + (depth - 1) : base + "/vast/inline";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"w" + depth + "\"><Wrapper><AdSystem>AdServer</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + next + "]]></VASTAdTagURI>"
                + "<Impression><![CDATA[" + base + "/impression/wrapper" + depth + "]]></Impression><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\"><![CDATA[" + base + "/track/wrapper" + depth + "/start]]></Tracking></TrackingEvents>"
                + "<VideoClicks><ClickTracking><![CDATA[" + base + "/track/wrapper" + depth + "/click]]></ClickTracking></VideoClicks>"
                + "</Linear></Creative></Creatives></Wrapper></Ad></VAST>";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
