/*
 * Models one long-connection frame as public header fields, each a small typed wrapper, plus the
 * body and meta as bytes and as decoded text. The defaults describe an empty, successful packet of
 * the expected format, so a caller sets only what differs. totalLength sizes the frame for
 * encoding, and verify checks decoded length fields against the bytes actually held, throwing
 * ProtocolException on a mismatch. The meta part exists only when the flags carry the extra bit,
 * and both methods follow that same rule.
 */
package model;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import java.net.ProtocolException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import proto.PacketType;
import protocol.ProtocolFlags;
import protocol.ResCode;
import types.CommandId;
import types.VarLength;

/**
 * One frame of the long connection. Header (20 bytes): flags 1, version 2, format 1, command 2,
 * sequence 2, userId 4, sessionId 4, status 2, bodyLength 2; then the body and, when the flags
 * say so, a 4-byte meta length and the meta. The text fields hold the decoded body and meta.
 */
public class Packet {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final int HEADER_LENGTH = 20;

    public CommandId flags = CommandId.valueOf(0);
    public UInt16 version = UInt16.valueOf(0);
    public CommandId format = PacketType.EXPECTED;
    public UInt16 command = UInt16.valueOf(0);
    public UInt16 sequence = UInt16.valueOf(0);
    public VarLength userId = VarLength.valueOf(0);
    public VarLength sessionId = VarLength.valueOf(0);
    public UInt16 status = ResCode.SUCCESS;
    /**
     * Null until set, and verify rejects a packet whose bodyLength is still null.
     */
    public UInt16 bodyLength;
    public byte[] body = new byte[0];
    public String bodyText;
    /**
     * Null by default; verify needs it only when the extra flag is set.
     */
    public VarLength metaLength;
    public byte[] meta = new byte[0];
    public String metaText;

    /**
     * Bytes this packet takes on the wire; a body or meta given only as text is counted by its
     * encoded size.
     */
    public int totalLength() {
        // Example: 5 body bytes and no extra flag give 20 + 5 = 25; with the extra flag and
        // metaText "ab" it becomes 25 + 4 + 2 = 31.
        int length = HEADER_LENGTH + size(body, bodyText);
        if (ProtocolFlags.hasExtra(flags.value())) {
            length += 4 + size(meta, metaText);
        }
        return length;
    }

    private static int size(byte[] bytes, String text) {
        // Bytes win over text when both are set, and an empty array falls back to the text, so a
        // text-only packet is still measured; the text "é" counts as 2 bytes in UTF-8.
        if (bytes != null && bytes.length > 0) {
            return bytes.length;
        }
        return text == null ? 0 : text.getBytes(CHARSET).length;
    }

    /**
     * Checks that the length fields agree with the bytes they describe.
     */
    public void verify() throws ProtocolException {
        // A null body counts as zero bytes, so a null body with bodyLength 0 passes.
        int bodySize = body == null ? 0 : body.length;
        if (bodyLength == null || bodyLength.intValue() != bodySize) {
            throw new ProtocolException("bodyLength " + bodyLength + " but body has " + bodySize + " bytes");
        }
        if (ProtocolFlags.hasExtra(flags.value())) {
            int metaSize = meta == null ? 0 : meta.length;
            // Meta is checked only when the extra flag is set; otherwise any metaLength, null
            // included, is ignored.
            if (metaLength == null || metaLength.value != metaSize) {
                throw new ProtocolException("metaLength " + metaLength + " but meta has " + metaSize + " bytes");
            }
        }
    }

    @Override
    public String toString() {
        // Body and meta bytes are left out; only their decoded text is shown.
        return "Packet{flags=" + flags + ", version=" + version + ", format=" + format
                + ", command=" + command + ", sequence=" + sequence + ", userId=" + userId
                + ", sessionId=" + sessionId + ", status=" + status + ", bodyLength=" + bodyLength
                + ", bodyText=" + bodyText + ", metaText=" + metaText + "}";
    }
}
