// Stand-in for android.support.v8.renderscript.ScriptC (the RenderScript support library), with only
// what ScriptC_StackBlur and its ScriptField classes call. A renderer: nothing here runs a script.
package android.support.v8.renderscript;

import android.content.res.Resources;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
    }
}
