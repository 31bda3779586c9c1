package com.fensavan.chemistsolution.utils;

/**
 * An event posted on the EventBus. type says what happened (0 a favourite update failed, 2 an SMS
 * brought an OTP, 3 the user asked to retry) and data carries its value, if any.
 */
public class MessageEvent {
    public int type;
    public Object data;

    public MessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
