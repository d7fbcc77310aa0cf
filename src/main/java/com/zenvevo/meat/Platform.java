/*
 * Carries out MIDP-style calls on Android. drawScaledImage stretches a source rectangle of an
 * image into a destination rectangle on the canvas behind a Graphics object, and
 * getResourceAsStream opens a named file from the application's assets. The two Rect objects are
 * static and reused on every draw call.
 */
package com.zenvevo.meat;

import android.content.res.AssetManager;
import android.graphics.Rect;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Platform {

    private static Rect src = new Rect();
    private static Rect dst = new Rect();

    public static void drawScaledImage(Graphics g, Image img, int src_x, int src_y, int src_w, int src_h, int dst_x, int dst_y, int dst_w, int dst_h) {
        src.set(src_x, src_y, src_x+src_w, src_y+src_h);
        dst.set(dst_x, dst_y, dst_x+dst_w, dst_y+dst_h);
        g.getPeer().drawBitmap(img.getPeer(), src, dst, null);
    } // drawScaledImage()

    /**
     * Returns null when the asset cannot be opened; the exception is only printed.
     */
    public static InputStream getResourceAsStream(String name) {
        AssetManager assets = MIDlet.getContext().getAssets();

        /* Strip a leading slash before looking up the asset */
        if (name.startsWith("/")) {
            name = name.substring(1);
        }

        InputStream is = null;

        try {
            is = assets.open(name);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return is;
    }

}
