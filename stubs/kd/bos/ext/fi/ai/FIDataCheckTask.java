/*
 * Stand-in for the data-check framework's task type: the framework runs execute, true meaning passed.
 */
package kd.bos.ext.fi.ai;

public interface FIDataCheckTask {

    boolean execute();
}
