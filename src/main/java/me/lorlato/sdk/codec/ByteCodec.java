package me.lorlato.sdk.codec;

import android.util.Base64;

/**
 * Base64 encoder over the platform's android.util.Base64.
 */
public final class ByteCodec {

    /**
     * Characters per line; 0 means one line with no line breaks.
     */
    private final byte lineLength;

    public ByteCodec(byte lineLength) {
        this.lineLength = lineLength;
    }

    /**
     * Encodes the bytes as Base64. With a line length, every line, the last included, ends with
     * '\n'.
     */
    public final byte[] encode(byte[] data) {
        final byte[] line = Base64.encode(data, Base64.NO_WRAP);
        if (lineLength <= 0) {
            return line;
        }

        final int lines = (line.length + lineLength - 1) / lineLength;
        final byte[] out = new byte[line.length + lines];
        int o = 0;
        for (int i = 0; i < line.length; i += lineLength) {
            final int n = Math.min(lineLength, line.length - i);
            System.arraycopy(line, i, out, o, n);
            o += n;
            out[o++] = '\n';
        }
        return out;
    }
}
