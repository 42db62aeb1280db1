/*
 * Declares a destination that takes bytes from an okio Buffer; flush and close, unlike their
 * inherited forms, throw no checked IOException.
 */
package stream;

import java.io.Closeable;
import java.io.Flushable;

import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
    void write(Buffer buffer, long byteCount);

    @Override
    void flush();

    Timeout timeout();

    @Override
    void close();
}
