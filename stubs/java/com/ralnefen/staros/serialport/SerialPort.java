// Stand-in for the device's serial port (the native serial port library is not here): it opens no
// device. What the app writes stays in memory, where a test can read it (getOutputStream() is a
// ByteArrayOutputStream); reading gives end of input at once (not the real device).
package com.ralnefen.staros.serialport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final InputStream in = new ByteArrayInputStream(new byte[0]);

    // Like the real port, a missing device (null) cannot be opened.
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (device == null) {
            throw new IOException("no serial port device");
        }
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public InputStream getInputStream() {
        return in;
    }
}
