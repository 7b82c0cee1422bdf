// Stands in for the app's REST backend: the pictures it serves (line-art SVG materials, PNG covers, avatars, works).
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class Art {

    // Closed shapes drawn as black outlines on white, so a flood fill finds separate regions.
    private static final String[] SHAPES = {
            "<circle cx='300' cy='300' r='220'/><circle cx='300' cy='300' r='110'/>",
            "<rect x='80' y='80' width='440' height='440'/><rect x='190' y='190' width='220' height='220'/>",
            "<rect x='130' y='280' width='340' height='240'/><polygon points='100,290 300,90 500,290'/>"
                    + "<rect x='260' y='380' width='80' height='140'/><rect x='160' y='320' width='70' height='70'/>"
                    + "<rect x='370' y='320' width='70' height='70'/>",
            "<rect x='260' y='330' width='80' height='200'/><circle cx='300' cy='220' r='150'/>",
            "<polygon points='440,300 560,200 560,400'/><ellipse cx='290' cy='300' rx='200' ry='130'/>"
                    + "<circle cx='190' cy='270' r='25'/>",
            "<polygon points='300,60 365,225 540,225 400,330 455,510 300,405 145,510 200,330 60,225 235,225'/>"
    };

    static final int SHAPE_COUNT = SHAPES.length;

    private Art() {
    }

    static byte[] svg(int shape) {
        String s = "<?xml version='1.0' encoding='UTF-8'?>"
                + "<svg xmlns='http://www.w3.org/2000/svg' width='600' height='600' viewBox='0 0 600 600'>"
                + "<rect x='0' y='0' width='600' height='600' fill='#FFFFFF'/>"
                + "<g fill='#FFFFFF' stroke='#000000' stroke-width='8' stroke-linejoin='round'>"
                + SHAPES[shape % SHAPES.length] + "</g></svg>";
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A PNG of w x h: background bg with one filled shape (circle, square, triangle, house) in fg. */
    static byte[] png(int w, int h, int bg, int shape, int fg) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(bg));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(fg));
        int s = Math.min(w, h) / 2;
        int x = w / 2 - s / 2;
        int y = h / 2 - s / 2;
        switch (shape % 4) {
            case 0:
                g.fillOval(x, y, s, s);
                break;
            case 1:
                g.fillRect(x, y, s, s);
                break;
            case 2:
                g.fillPolygon(new int[]{x, x + s / 2, x + s}, new int[]{y + s, y, y + s}, 3);
                break;
            default:
                g.fillRect(x, y + s / 2, s, s / 2);
                g.fillPolygon(new int[]{x - s / 8, x + s / 2, x + s + s / 8}, new int[]{y + s / 2, y, y + s / 2}, 3);
                break;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
