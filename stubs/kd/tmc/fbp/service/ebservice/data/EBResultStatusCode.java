/*
 * Stand-in for the shared treasury library's gateway result codes.
 */
package kd.tmc.fbp.service.ebservice.data;

public enum EBResultStatusCode {
    SUCCESS, ERROR, ROLLBACK
}
