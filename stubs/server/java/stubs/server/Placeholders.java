/*
 * Stand-in shop server (test stand-in for the shop's back end, which is not served): the plain
 * placeholder pictures served at the image URLs the catalogue names (product, frame, mask and
 * slideshow images). Each is one solid shape in its own colour, drawn at runtime as a PNG (headless
 * AWT) and kept in memory; the kind of picture follows its file name.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Placeholders {

    private final List<String> names; // sorted; the index gives each picture its colour
    private final Map<String, byte[]> cache = new HashMap<String, byte[]>();

    Placeholders(List<String> names) {
        this.names = names;
    }

    /** PNG bytes of a name the catalogue uses (e.g. "product_1_thumb.png"), or null. */
    synchronized byte[] png(String name) throws IOException {
        int index = names.indexOf(name);
        if (index < 0) return null;
        byte[] png = cache.get(name);
        if (png == null) {
            png = draw(name, Color.getHSBColor((index * 0.618034f) % 1f, 0.75f, 0.85f));
            cache.put(name, png);
        }
        return png;
    }

    private static byte[] draw(String name, Color color) throws IOException {
        int w = 300, h = 300;
        boolean transparent = name.startsWith("frame_") || name.startsWith("mask_");
        if (name.startsWith("slide_")) { w = 720; h = 1280; }
        else if (name.contains("_detail_")) { w = 800; h = 600; }
        else if (name.startsWith("mask_")) { w = 600; h = 400; }
        else if (name.startsWith("frame_") && !name.endsWith("_edit.png")) { w = 300; h = 450; }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (!transparent) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
        }
        g.setColor(color);
        if (name.startsWith("slide_")) { // triangle
            g.fillPolygon(new int[]{w / 2, w / 8, w * 7 / 8}, new int[]{h / 4, h * 3 / 4, h * 3 / 4}, 3);
        } else if (name.startsWith("frame_")) { // border: a frame around a clear window
            int t = Math.min(w, h) / 10;
            g.fillRect(0, 0, w, h);
            g.setComposite(java.awt.AlphaComposite.Clear);
            g.fillRect(t, t, w - 2 * t, h - 2 * t);
        } else if (name.startsWith("mask_")) { // cover with a clear window, round or square
            g.fillRect(0, 0, w, h);
            g.setComposite(java.awt.AlphaComposite.Clear);
            int d = Math.min(w, h) * 8 / 10;
            if (name.contains("round") || name.contains("head")) g.fillOval((w - d) / 2, (h - d) / 2, d, d);
            else g.fillRect(w / 10, h / 10, w * 8 / 10, h * 8 / 10);
        } else if (name.contains("_detail_")) { // rounded rectangle
            g.fillRoundRect(w / 8, h / 8, w * 3 / 4, h * 3 / 4, w / 10, w / 10);
        } else { // thumbnails: a disc
            g.fillOval(w / 10, h / 10, w * 8 / 10, h * 8 / 10);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
