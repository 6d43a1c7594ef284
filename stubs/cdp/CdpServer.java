/*
 * Stand-in for the identity data service behind library.cdpdata.com.cdplibrary.CDPDataApi (a remote
 * service, not available): an HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) with
 * in-memory state, serving the paths of cdplibrary.net.ApiUrlInterface and FileApiUrlService. The app
 * finds it through the setting cdp.base.url (a system property, read once when util.Constant loads).
 * Its membership check is a licence check: the app's member key is a placeholder and no key is issued
 * here, so the check always refuses (no credentials, no product keys). The other calls do not check
 * the key again and answer only from the images they are given: an upload keeps the image; the ID card
 * OCR has no text recognition, so it reads nothing and says so (it keeps the photo as the member's ID
 * card photo); the face compare scores the uploaded face against that ID card photo from the two
 * images' own pixels. Replies are {code, msg, message, data}, code "10000" for success.
 */
package cdp;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import backend.LocalServer;

/**
 * The identity data service: start it on the port of the app's cdp.base.url, stop it when done.
 */
public class CdpServer extends LocalServer {
    /** The grid the compare reduces each image to, per side. */
    private static final int GRID = 8;

    private final Gson gson = new Gson();
    /** Uploaded images by id. */
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** The ID card photo last given to the OCR, by membership. */
    private final Map<String, byte[]> idCardPhotos = new HashMap<String, byte[]>();

    /** Starts it on 127.0.0.1 and the port (default 8091, the app's default base URL). */
    public static void main(String[] args) throws IOException {
        CdpServer cdp = new CdpServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("identity data service at " + cdp.baseUrl());
    }

    /** Starts it on 127.0.0.1 and the port (0: any free port). */
    public CdpServer start(int port) throws IOException {
        listen(port);
        return this;
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        Request request = read(exchange);
        byte[] file = request.files.isEmpty() ? null : request.files.values().iterator().next().bytes;
        Map<String, Object> reply;
        synchronized (this) {
            reply = answer(request.path, request.fields, file);
        }
        byte[] out = (reply == null ? "{}" : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        send(exchange, reply == null ? 404 : 200, "application/json; charset=utf-8", out);
    }

    private Map<String, Object> answer(String path, Map<String, String> fields, byte[] file) {
        switch (path) {
            case "/member/check":
                return reply("10010", "会员密钥无效，服务未开通", null);
            case "/img/upload":
                if (file == null || file.length == 0) {
                    return reply("10001", "未收到图片", null);
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                images.put(id, file);
                return reply("10000", "成功", id);
            case "/trade/user/1985":
                byte[] photo = images.get(fields.get("imageId"));
                if (photo == null) {
                    return reply("10001", "图片不存在，请重新上传", null);
                }
                idCardPhotos.put(String.valueOf(fields.get("memberShip")), photo);
                return reply("10002", "未能识别身份证信息，请手动填写", null);
            case "/communication/personal/1882":
                return reply("10003", "没有可供核验的身份登记信息", null);
            case "/communication/personal/2061":
                return compare(images.get(fields.get("imageId")),
                        idCardPhotos.get(String.valueOf(fields.get("memberShip"))));
            default:
                return null;
        }
    }

    /** Scores 1 minus the mean difference of the two images' colour grids (0..1). */
    private Map<String, Object> compare(byte[] face, byte[] idCardPhoto) {
        if (face == null) {
            return reply("10001", "图片不存在，请重新上传", null);
        }
        if (idCardPhoto == null) {
            return reply("10004", "没有可比对的身份证照片", null);
        }
        double[] a = grid(face);
        double[] b = grid(idCardPhoto);
        if (a == null || b == null) {
            return reply("10005", "图片无法识别", null);
        }
        double difference = 0;
        for (int i = 0; i < a.length; i++) {
            difference += Math.abs(a[i] - b[i]);
        }
        double score = 1 - difference / a.length / 255;
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("score", Math.round(score * 10000) / 10000.0);
        return reply("10000", "成功", data);
    }

    /** The image's mean red, green and blue per cell of a GRID x GRID grid; null for no image. */
    private static double[] grid(byte[] bytes) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        double[] sums = new double[GRID * GRID * 3];
        int[] counts = new int[GRID * GRID];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int cell = (y * GRID / image.getHeight()) * GRID + x * GRID / image.getWidth();
                int rgb = image.getRGB(x, y);
                sums[cell * 3] += (rgb >> 16) & 0xFF;
                sums[cell * 3 + 1] += (rgb >> 8) & 0xFF;
                sums[cell * 3 + 2] += rgb & 0xFF;
                counts[cell]++;
            }
        }
        for (int i = 0; i < sums.length; i++) {
            sums[i] = counts[i / 3] == 0 ? 0 : sums[i] / counts[i / 3];
        }
        return sums;
    }

    private static Map<String, Object> reply(String code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("msg", message);
        reply.put("message", message);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }
}
