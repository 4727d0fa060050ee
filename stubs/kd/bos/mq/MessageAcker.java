/*
 * Stand-in for the host platform's MQ acknowledgement: ack ends a delivery, deny asks for it
 * again, discard drops it.
 */
package kd.bos.mq;

public interface MessageAcker {

    void ack(String msgId);

    void deny(String msgId);

    void discard(String msgId);
}
