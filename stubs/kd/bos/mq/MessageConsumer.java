/*
 * Stand-in for the host platform's MQ consumer type: the MQ calls onMessage for each delivery.
 */
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object message, String msgId, boolean isReSend, MessageAcker acker);
}
