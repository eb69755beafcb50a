// Stand-in for android.support.v8.renderscript.Script (the RenderScript support library), with only
// what ScriptC_StackBlur and its ScriptField classes call. A renderer: nothing here runs a script.
package android.support.v8.renderscript;

public class Script {

    public static class FieldBase {
    }

    public static final class FieldID {
    }

    public static final class KernelID {
    }

    public static final class LaunchOptions {
    }

    protected void setVar(int index, FieldPacker v, Element e, int[] dims) {
    }

    protected void setVar(int index, Allocation v) {
    }

    protected void setVar(int index, int v) {
    }

    protected void bindAllocation(Allocation va, int slot) {
    }

    protected FieldID createFieldID(int slot, Element e) {
        return new FieldID();
    }

    protected KernelID createKernelID(int slot, int signature, Element ein, Element eout) {
        return new KernelID();
    }

    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
    }
}
