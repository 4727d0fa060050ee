/*
 * The lock operations of the auto-match TCC phases: the try, confirm and cancel of a match, and of
 * an unmatch (REVERSE_*).
 */
package kd.tmc.bei.service.tcc;

public enum TccLockEnum {
    TRY, REVERSE_TRY, CONFIRM, REVERSE_CONFIRM, CANCEL, REVERSE_CANCEL
}
