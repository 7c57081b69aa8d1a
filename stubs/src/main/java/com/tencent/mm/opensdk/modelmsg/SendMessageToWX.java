/* Stand-in for the WeChat OpenSDK's SendMessageToWX: the share request and its answer. Command type
   2 means "send message to WeChat". */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendMessageToWX {
    public static final int COMMAND_TYPE = 2;

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return COMMAND_TYPE;
        }
    }

    public static class Resp extends BaseResp {
        private final int type;

        public Resp() {
            this(COMMAND_TYPE);
        }

        /** An answer carrying the given command type (as read from the intent). */
        public Resp(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }
}
