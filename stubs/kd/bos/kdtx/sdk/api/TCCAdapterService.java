/*
 * Stand-in for the distributed-transaction framework's TCC service type: the framework calls Try,
 * then confirm when every participant tried well, or cancel when one failed.
 */
package kd.bos.kdtx.sdk.api;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class TCCAdapterService {

    public abstract void Try(Object param) throws Exception;

    public abstract DtxResponse confirm(Object param, Object lastReturn) throws Exception;

    public abstract void cancel(Object param) throws Exception;
}
