/*
 * Java binding for a RenderScript script loaded from a raw resource named stackblur. Each exported
 * script variable has a fixed index: its setter packs the value and pushes it into the script by
 * that index while caching it in a Java field, and its getter returns only that cached copy, never
 * a value read back from the script. Three kernels run through forEach methods that first check
 * the element type of the allocation passed in and throw RSRuntimeException on a mismatch. Element
 * descriptions built once in the constructor serve both the struct packing and those checks.
 */
package com.belneza.hyber.utilities.extras;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_StackBlur extends ScriptC {
    /**
     * Looked up as a raw resource in the application's own package by the convenience constructor.
     */
    private static final String __rs_resource_name = "stackblur";
    // Constructor
    public  ScriptC_StackBlur(RenderScript rs) {
        // getIdentifier returns 0 when no raw resource has this name, so the raw file must exist
        // in the app package.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_StackBlur(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // Built once here and reused: the two struct elements describe packed setter data, and the
        // basic elements back the forEach type checks.
        __elementSizeStruct = ScriptField_SizeStruct.createElement(rs);
        __elementRadiusStruct = ScriptField_RadiusStruct.createElement(rs);
        __ALLOCATION = Element.ALLOCATION(rs);
        __I32 = Element.I32(rs);
        __U8 = Element.U8(rs);
        __U8_4 = Element.U8_4(rs);
    }

    /**
     * Export indexes must match the order of the script's exported variables; a wrong index writes
     * into a different variable.
     */
    private final static int mExportVarIdx_sizeStruct = 0;
    private ScriptField_SizeStruct.Item mExportVar_sizeStruct;
    public synchronized void set_sizeStruct(ScriptField_SizeStruct.Item v) {
        mExportVar_sizeStruct = v;
        // Eight bytes hold two 32-bit ints, width then height; e.g. a 640 by 480 item packs as
        // 640, 480.
        FieldPacker fp = new FieldPacker(8);
        fp.addI32(v.width);
        fp.addI32(v.height);
        int[] __dimArr = new int[1];
        // A dimension of 1 sends a single struct rather than an array.
        __dimArr[0] = 1;
        setVar(mExportVarIdx_sizeStruct, fp, __elementSizeStruct, __dimArr);
    }

    public ScriptField_SizeStruct.Item get_sizeStruct() {
        return mExportVar_sizeStruct;
    }

    public FieldID getFieldID_sizeStruct() {
        return createFieldID(mExportVarIdx_sizeStruct, null);
    }

    private final static int mExportVarIdx_radiusStruct = 1;
    private ScriptField_RadiusStruct.Item mExportVar_radiusStruct;
    public synchronized void set_radiusStruct(ScriptField_RadiusStruct.Item v) {
        mExportVar_radiusStruct = v;
        // Twelve bytes hold three 32-bit ints in the order radius, div, divsum; the order must
        // match the script struct's layout.
        FieldPacker fp = new FieldPacker(12);
        fp.addI32(v.radius);
        fp.addI32(v.div);
        fp.addI32(v.divsum);
        int[] __dimArr = new int[1];
        __dimArr[0] = 1;
        setVar(mExportVarIdx_radiusStruct, fp, __elementRadiusStruct, __dimArr);
    }

    public ScriptField_RadiusStruct.Item get_radiusStruct() {
        return mExportVar_radiusStruct;
    }

    public FieldID getFieldID_radiusStruct() {
        return createFieldID(mExportVarIdx_radiusStruct, null);
    }

    private final static int mExportVarIdx_bitmap = 2;
    private Allocation mExportVar_bitmap;
    public synchronized void set_bitmap(Allocation v) {
        // The allocation is pushed to the script before being cached, so get_bitmap reflects the
        // last value sent.
        setVar(mExportVarIdx_bitmap, v);
        mExportVar_bitmap = v;
    }

    public Allocation get_bitmap() {
        return mExportVar_bitmap;
    }

    public FieldID getFieldID_bitmap() {
        return createFieldID(mExportVarIdx_bitmap, null);
    }

    private final static int mExportVarIdx_bitmapTmp = 3;
    private Allocation mExportVar_bitmapTmp;
    public synchronized void set_bitmapTmp(Allocation v) {
        setVar(mExportVarIdx_bitmapTmp, v);
        mExportVar_bitmapTmp = v;
    }

    public Allocation get_bitmapTmp() {
        return mExportVar_bitmapTmp;
    }

    public FieldID getFieldID_bitmapTmp() {
        return createFieldID(mExportVarIdx_bitmapTmp, null);
    }

    private final static int mExportVarIdx_dv = 4;
    private Allocation mExportVar_dv;
    /**
     * Binds the allocation's memory to the script's pointer variable rather than copying a value;
     * passing null unbinds it. No FieldID accessor is offered for this variable.
     */
    public void bind_dv(Allocation v) {
        mExportVar_dv = v;
        if (v == null) bindAllocation(null, mExportVarIdx_dv);
        else bindAllocation(v, mExportVarIdx_dv);
    }

    public Allocation get_dv() {
        return mExportVar_dv;
    }

    private final static int mExportVarIdx_initializeDv_divsum = 5;
    private int mExportVar_initializeDv_divsum;
    /**
     * A plain int is sent directly with no packing.
     */
    public synchronized void set_initializeDv_divsum(int v) {
        setVar(mExportVarIdx_initializeDv_divsum, v);
        mExportVar_initializeDv_divsum = v;
    }

    public int get_initializeDv_divsum() {
        return mExportVar_initializeDv_divsum;
    }

    public FieldID getFieldID_initializeDv_divsum() {
        return createFieldID(mExportVarIdx_initializeDv_divsum, null);
    }

    /**
     * Kernel slots are numbered 1 to 3 here; each forEach call passes its slot so the right kernel
     * runs.
     */
    private final static int mExportForEachIdx_initializeDv = 1;
    public Script.KernelID getKernelID_initializeDv() {
        return createKernelID(mExportForEachIdx_initializeDv, 14, null, null);
    }

    public void forEach_initializeDv(Allocation aout) {
        forEach_initializeDv(aout, null);
    }

    /**
     * The output allocation must have unsigned 8-bit elements; no input allocation is given, so
     * the kernel only writes into aout. A null sc launches over the whole allocation.
     */
    public void forEach_initializeDv(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(mExportForEachIdx_initializeDv, (Allocation) null, aout, null, sc);
    }

    private final static int mExportForEachIdx_blurHorizontal = 2;
    public Script.KernelID getKernelID_blurHorizontal() {
        return createKernelID(mExportForEachIdx_blurHorizontal, 29, null, null);
    }

    public void forEach_blurHorizontal(Allocation ain) {
        forEach_blurHorizontal(ain, null);
    }

    /**
     * The input must hold four-channel unsigned 8-bit elements; no output allocation is passed, so
     * nothing returns through forEach's output argument.
     */
    public void forEach_blurHorizontal(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_blurHorizontal, ain, null, null, sc);
    }

    private final static int mExportForEachIdx_blurVertical = 3;
    public Script.KernelID getKernelID_blurVertical() {
        return createKernelID(mExportForEachIdx_blurVertical, 29, null, null);
    }

    public void forEach_blurVertical(Allocation ain) {
        forEach_blurVertical(ain, null);
    }

    /**
     * Same contract as the horizontal pass: U8_4 input, no output allocation, and a null sc covers
     * the whole allocation.
     */
    public void forEach_blurVertical(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_blurVertical, ain, null, null, sc);
    }

    private FieldPacker allocationFieldPacker;
    private FieldPacker i32FieldPacker;
    private FieldPacker radiusStructFieldPacker;
    private FieldPacker sizeStructFieldPacker;
    private Element __elementSizeStruct;
    private Element __elementRadiusStruct;
    private Element __ALLOCATION;
    private Element __I32;
    private Element __U8;
    private Element __U8_4;
}
