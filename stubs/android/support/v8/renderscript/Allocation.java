// Stand-in for android.support.v8.renderscript.Allocation (the RenderScript support library), with only
// what ScriptC_StackBlur and its ScriptField classes call. A renderer: nothing here runs a script.
package android.support.v8.renderscript;

public abstract class Allocation {
    public abstract Type getType();
}
