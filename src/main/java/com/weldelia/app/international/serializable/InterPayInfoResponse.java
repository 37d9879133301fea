/*
 * Holds a result code and message plus a body of account fields for a user, all as strings.
 */
package com.weldelia.app.international.serializable;

import java.io.Serializable;

/**
 * ClassName: InterPayInfoResponse <br/>
 * <p/>
 * 类说明： 国际支付信息返回值Bean <br/>
 */

public class InterPayInfoResponse implements Serializable {
    public String ResultCode;
    public String ResultMessage;
    public ResponseBody ResponseBody;

    /**
     * Static nested, so it is created without an enclosing instance.
     */
    public static class ResponseBody implements Serializable {
        public String UserName;
        public String ZFBAccount;
        public String CFTAccount;
        public String KQAccount;
    }
}
