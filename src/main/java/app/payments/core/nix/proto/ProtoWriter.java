/*
 * A reader must use the matching delimited parse, such as parseDelimitedFrom, to split the
 * messages again.
 */
package app.payments.core.nix.proto;

import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one message prefixed with its length, so several can follow each other in one body.
 */
public class ProtoWriter {
    public static void write(OutputStream out, MessageLite message) throws IOException {
        // The length goes out as a varint before the message bytes.
        message.writeDelimitedTo(out);
    }
}
