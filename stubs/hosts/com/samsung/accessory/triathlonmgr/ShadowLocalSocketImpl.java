// Host stand-in: Android's local (Unix domain) sockets, which Robolectric does not have. Each
// socket name becomes a socket file of this machine's Unix domain sockets, so LocalSocket and
// LocalServerSocket connect, accept, read and write for real between the app and the health app.
package com.samsung.accessory.triathlonmgr;

import android.net.LocalSocketAddress;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

@Implements(className = "android.net.LocalSocketImpl")
public class ShadowLocalSocketImpl {
    private static Path sDir;

    private ServerSocketChannel mServer;
    private Path mPath;
    private volatile SocketChannel mChannel;

    /** The socket file of a name, in a folder of this run. */
    public static synchronized Path path(String name) throws IOException {
        if (sDir == null) {
            sDir = Files.createTempDirectory("localsockets");
            sDir.toFile().deleteOnExit();
        }
        return sDir.resolve(name);
    }

    /** Whether a server socket listens under this name. */
    public static boolean isListening(String name) throws IOException {
        return Files.exists(path(name));
    }

    /**
     * The socket type is ignored: every socket here is a stream channel, where Android can also
     * make datagram and sequenced-packet sockets.
     */
    @Implementation
    protected void create(int sockType) {
    }

    @Implementation
    protected void connect(LocalSocketAddress address, int timeout) throws IOException {
        // The timeout argument is ignored.
        mChannel = SocketChannel.open(UnixDomainSocketAddress.of(path(address.getName())));
    }

    @Implementation
    protected void bind(LocalSocketAddress address) throws IOException {
        mPath = path(address.getName());
        Files.deleteIfExists(mPath);
        mServer = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(mPath));
    }

    @Implementation
    protected void listen(int backlog) {
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object socket) throws IOException {
        SocketChannel channel = mServer.accept();
        ((ShadowLocalSocketImpl) Shadow.extract(socket)).mChannel = channel;
    }

    @Implementation
    protected InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return mChannel.read(ByteBuffer.wrap(b, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) {
                    mChannel.write(buffer);
                }
            }
        };
    }

    /**
     * Every option reads as 0 and setOption drops each value, where Android reads and sets the
     * real socket option, such as the receive timeout or buffer sizes.
     */
    @Implementation
    protected Object getOption(int optID) {
        return 0;
    }

    @Implementation
    protected void setOption(int optID, Object value) {
    }

    @Implementation
    protected void close() throws IOException {
        if (mChannel != null) {
            mChannel.close();
        }
        if (mServer != null) {
            mServer.close();
            Files.deleteIfExists(mPath);
        }
    }
}
