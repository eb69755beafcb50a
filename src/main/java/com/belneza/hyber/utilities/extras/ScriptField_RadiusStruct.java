package com.belneza.hyber.utilities.extras;

import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;

/**
 * Java side of the "stackblur" script's radius struct: three int32 values, radius, div and
 * divsum.
 */
public class ScriptField_RadiusStruct extends Script.FieldBase {
    public static class Item {
        public int radius;
        public int div;
        public int divsum;
    }

    public static Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        // Field order and types must match the script's struct one by one. Adding, removing or
        // reordering a field shifts what the script reads.
        eb.add(Element.I32(rs), "radius");
        eb.add(Element.I32(rs), "div");
        eb.add(Element.I32(rs), "divsum");
        return eb.create();
    }
}
