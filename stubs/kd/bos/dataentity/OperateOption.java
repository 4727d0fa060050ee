/*
 * Stand-in for the host platform's operation options; this module passes them on unchanged.
 */
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
