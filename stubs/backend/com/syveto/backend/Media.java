// Backend stand-in for tests (not part of the app): QR and picture PNGs, receipt PDFs. Start: Backend.start(); Backend.reset();
package com.syveto.backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

class Media {
    static byte[] qr(String data, int w, int h) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, w, h, Collections.singletonMap(EncodeHintType.MARGIN, 1));
        BufferedImage i = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) i.setRGB(x, y, m.get(x * m.getWidth() / w, y * m.getHeight() / h) ? 0xFF000000 : 0xFFFFFFFF);
        return png(i);
    }

    /** A 64x64 picture of one colour. */
    static byte[] tile(int rgb) {
        BufferedImage i = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) i.setRGB(x, y, rgb);
        return png(i);
    }

    private static byte[] png(BufferedImage i) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(i, "png", o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o.toByteArray();
    }

    /** A one-page PDF with the lines in Helvetica (characters outside ASCII print as '?'). */
    static byte[] pdf(String... lines) {
        StringBuilder t = new StringBuilder("BT /F1 14 Tf 18 TL 50 800 Td");
        for (String l : lines) t.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("[()\\\\]", "\\\\$0")).append(")'");
        t.append(" ET");
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + t.length() + ">>\nstream\n" + t + "\nendstream"};
        StringBuilder p = new StringBuilder("%PDF-1.4\n"), x = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            x.append(String.format("%010d 00000 n \n", p.length()));
            p.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = p.length();
        return p.append(x).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n").toString().getBytes(ISO_8859_1);
    }
}
