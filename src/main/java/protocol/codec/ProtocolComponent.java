package protocol.codec;

/**
 * Marks the pipeline handlers of this protocol, so they can be stripped from a channel at once
 * (see NetUtil.removeCustomHandlers).
 */
public interface ProtocolComponent {
}
