package stream;

/**
 * Bytes passed through Source.read and Sink.write.
 */
public final class Buffer {
}
