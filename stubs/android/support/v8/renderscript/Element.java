// Stand-in for android.support.v8.renderscript.Element (the RenderScript support library), with only
// what ScriptC_StackBlur and its ScriptField classes call. A renderer: nothing here runs a script.
package android.support.v8.renderscript;

/** An element is known by its name; a struct's name lists its fields. */
public class Element {
    private final String mName;

    private Element(String name) {
        mName = name;
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element("ALLOCATION");
    }

    public static Element I32(RenderScript rs) {
        return new Element("I32");
    }

    public static Element U8(RenderScript rs) {
        return new Element("U8");
    }

    public static Element U8_4(RenderScript rs) {
        return new Element("U8_4");
    }

    /**
     * Compares names only, so structs with equal fields match, unlike RenderScript.
     */
    public boolean isCompatible(Element e) {
        return mName.equals(e.mName);
    }

    public static class Builder {
        private final StringBuilder mFields = new StringBuilder();

        public Builder(RenderScript rs) {
        }

        public Builder add(Element element, String name) {
            mFields.append(element.mName).append(' ').append(name).append(';');
            return this;
        }

        public Element create() {
            return new Element("{" + mFields + "}");
        }
    }
}
