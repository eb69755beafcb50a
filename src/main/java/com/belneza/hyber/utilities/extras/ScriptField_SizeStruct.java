package com.belneza.hyber.utilities.extras;

import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;

/**
 * Java side of the "stackblur" script's size struct: two int32 values, width and height.
 */
public class ScriptField_SizeStruct extends Script.FieldBase {
    public static class Item {
        public int width;
        public int height;
    }

    public static Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        // These must stay in the script's order, width then height, both int32. A change here
        // breaks what the script reads.
        eb.add(Element.I32(rs), "width");
        eb.add(Element.I32(rs), "height");
        return eb.create();
    }
}
