/*
 * Models one binary socket message: a 12-byte little-endian header of service (2 bytes), command
 * (2), flag (4) and context (4), followed by a body. Building from a SocketBase serializes the
 * body as MessagePack when flag is 1 and as the UTF-8 text of its toString otherwise. toBytes
 * writes header and body into one array, and parse reads the same layout back and sets msgPack
 * from the flag.
 */
package com.netease.common.socketcore.socket;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.msgpack.jackson.dataformat.MessagePackFactory;

public class MsgFrame {
    private short service;  // 服务号
    private short command;  // 子命令
    private int flag;   // 0x01：body为pack格式
    private int context; // 上下文
    private byte[] body;
    /**
     * Jackson mapper backed by the MessagePack format; used only when flag is 1.
     */
    private ObjectMapper mapper = new ObjectMapper(new MessagePackFactory());
    private boolean msgPack;

    public MsgFrame() {
    }

    public MsgFrame(short service, short command, int context, SocketBase msgBody) {
        // Defaults flag to 1, so the body is MessagePack.
        this(service, command, 1, context, msgBody);
    }

    /**
     * @param flag：1:pack，其它：body为字符串
     */
    public MsgFrame(short service, short command, int flag, int context, SocketBase msgBody) {
        this.service = service;
        this.command = command;
        this.flag = flag;
        this.context = context;
        try {
            if (flag == 1) {
                this.body = mapper.writeValueAsBytes(msgBody);
            } else {
                this.body = msgBody.toString().getBytes("UTF-8");
            }
        } catch (JsonProcessingException e1) {
            // Serialization errors surface as unchecked exceptions, while an encoding error is
            // only printed and leaves body null.
            throw new IllegalArgumentException("msgBody serialization failed", e1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header length 12 plus body length: a 20-byte body gives 32, a null body gives 12.
     */
    public int getTotalLength() {
        int totalLength = 0;
        int headLength = 12;
        if (body != null) {
            totalLength = body.length;
        }

        totalLength += headLength;

        return totalLength;
    }

    public byte[] getBody() {
        return body;
    }

    public short getCommand() {

        return command;
    }

    public int getContext() {
        return context;
    }

    public int getFlag() {
        return flag;
    }

    public short getService() {
        return service;
    }

    public boolean isMsgPack() {
        return msgPack;
    }

    public byte[] toBytes() {
        int totalLength = getTotalLength();
        int headLength = 12;
        ByteBuffer bb = ByteBuffer.allocate(getTotalLength());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(this.service);
        bb.putShort(this.command);
        bb.putInt(this.flag);
        bb.putInt(this.context);
        // Only a frame longer than the header alone has body bytes to append, so a null body never
        // reaches put.
        if (totalLength > headLength) {
            bb.put(this.body);
        }

        return bb.array();
    }

    public void setContext(int context) {
        this.context = context;
    }

    public void parse(byte[] message) {
        ByteBuffer bb = ByteBuffer.wrap(message);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        this.service = bb.getShort();
        this.command = bb.getShort();
        this.flag = bb.getInt();
        this.context = bb.getInt();

        // msgpack
        msgPack = (this.flag == 1);

        if (message == null) return;
        // Everything after the 12 header bytes becomes the body; a message of exactly 12 bytes
        // leaves any previous body in place.
        int remaining = message.length - 12;
        if (remaining > 0) {
            byte[] temp = new byte[remaining];
            bb.get(temp);
            body = temp;
        }
    }

    @Override
    public String toString() {
        return String.format("MsgFrame(service=0x%x, command=0x%x, flag=0x%x, context=0x%x, bodylen=%d)", service, command, flag, context, null == body ? 0 : body.length);
    }
}
