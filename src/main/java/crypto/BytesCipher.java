/*
 * Generic one-step transform whose apply may throw, so encryption and decryption share one type.
 */
package crypto;

/**
 * Encrypts or decrypts a packet body; the caller hands one in for each direction.
 */
public interface BytesCipher<I, O> {
    O apply(I input) throws Exception;
}
