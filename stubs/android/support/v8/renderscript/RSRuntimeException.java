// Stand-in for android.support.v8.renderscript.RSRuntimeException (the RenderScript support library), with only
// what ScriptC_StackBlur and its ScriptField classes call. A renderer: nothing here runs a script.
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
