/*
 * Stand-in for the distributed-transaction framework's phase response.
 */
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}
