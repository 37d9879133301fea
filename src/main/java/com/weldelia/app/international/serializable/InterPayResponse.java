/*
 * Wraps a result code and message with a body that carries its own Code and Message pair.
 */
package com.weldelia.app.international.serializable;

import java.io.Serializable;

/**
 * ClassName: InterPayResponse <br/>
 * <p/>
 * 类说明：国际支付返回值 <br/>
 */

public class InterPayResponse implements Serializable {

    public String ResultCode;
    public String ResultMessage;

    public ResponseBody ResponseBody;

    /**
     * Inner class, so it is created only through an InterPayResponse instance.
     */
    public class ResponseBody implements Serializable{
        public String Code;
        public String Message;

    }
}
