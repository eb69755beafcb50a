// Stand-in for android.support.v8.renderscript.FieldPacker (the RenderScript support library), with only
// what ScriptC_StackBlur and its ScriptField classes call. A renderer: nothing here runs a script.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FieldPacker {
    private final ByteBuffer mData;

    public FieldPacker(int length) {
        mData = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void addI32(int v) {
        mData.putInt(v);
    }
}
