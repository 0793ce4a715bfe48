/*
 * Unwraps each received KMessage and hands only its body string to the subclass's handler.
 */
package com.belvefen.kcloud.core.message;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MessageReceiver {

    /**
     * getClass() returns the runtime subclass, so log entries are named after the concrete
     * receiver.
     */
    Log logger = LogFactory.getLog(getClass());

    public void receive(KMessage message) {
        onReceive(message.getBody());
    }

    //抽象方法，子类处理消息
    protected abstract void onReceive(String message);

}
