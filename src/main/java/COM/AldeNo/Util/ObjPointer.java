package COM.AldeNo.Util;

/**
 * ObjPointer class for holding Object pointer
 */
public class ObjPointer {
    /**
     * Public and mutable, so any holder of this wrapper can swap the referenced object.
     */
    public Object tObj;
    public ObjPointer(Object tInit) { tObj = tInit; }
}
