// Stand-in for android.support.v8.renderscript.RenderScript (the RenderScript support library), with only
// what ScriptC_StackBlur and its ScriptField classes call. A renderer: nothing here runs a script.
package android.support.v8.renderscript;

import android.content.Context;

public abstract class RenderScript {
    public abstract Context getApplicationContext();
}
