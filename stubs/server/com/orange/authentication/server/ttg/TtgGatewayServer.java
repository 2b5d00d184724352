// Stand-in for the operator's TTG micro-tunnel gateway (a server that cannot be had): see the class comment.
package com.orange.authentication.server.ttg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the operator's TTG gateway, on 127.0.0.1:18085 over TLS with a self-signed key
 * that the JDK's keytool makes at start (clients turn the chain check off).
 * <p>
 * Frames: flags (4, or 6 with ACK), command, length (4), socket id (4), body. NAM offers
 * authentication process 1; AUTH reads the NAI ('1...' EAP-SIM, '0...' EAP-AKA) and runs the EAP
 * exchange on the new socket against the subscriber key it holds, computing the SIM's answers with
 * the same test algorithm as the SIM card service stand-in (HMAC-SHA-256 of the key over a label
 * and the challenge). Success ends in EAP-Success, after a success notification for EAP-SIM,
 * whose challenge asks for a result indication; a wrong answer ends in EAP-Failure and the
 * connection is dropped. OPEN/SEND/RECV/CLOSE relay TCP and UDP to loopback targets only.
 */
public class TtgGatewayServer {

    public static final int PORT = 18085;

    private static final byte CMD_OPEN = 1, CMD_CLOSE = 2, CMD_SEND = 3, CMD_RESPONSE = 4, CMD_AUTH = 5,
            CMD_RECV = 6, CMD_NAM = 7;
    private static final byte EAP_SIM = 18, EAP_AKA = 23;
    private static final byte AT_RAND = 1, AT_AUTN = 2, AT_RES = 3, AT_NONCE_MT = 7, AT_MAC = 11,
            AT_NOTIFICATION = 12, AT_IDENTITY = 14, AT_VERSION_LIST = 15, AT_RESULT_IND = (byte) 0x87;
    private static final Pattern NAI_PATTERN = Pattern.compile("NAI : '([^']*)'");
    private static final AtomicLong SQN = new AtomicLong();
    private static SSLContext sSslContext;

    private final byte[] mKey;
    private ServerSocket mServer;

    /**
     * @param key subscriber key, the one the SIM card holds.
     */
    public TtgGatewayServer(byte[] key) {
        mKey = key.clone();
    }

    public synchronized void start() throws Exception {
        mServer = getSslContext().getServerSocketFactory().createServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress("127.0.0.1", PORT));
        final ServerSocket server = mServer;
        Thread thread = new Thread("ttg-gateway") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        new Thread("ttg-session") {
                            @Override
                            public void run() {
                                new Session(socket).run();
                            }
                        }.start();
                    }
                } catch (IOException e) {
                    // server closed
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() throws IOException {
        if (mServer != null) {
            mServer.close();
            mServer = null;
        }
    }

    /**
     * Runs the gateway with the subscriber key given (default "subscriber-key-1"), the one the SIM
     * card service stand-in must hold.
     */
    public static void main(String[] args) throws Exception {
        new TtgGatewayServer((args.length > 0 ? args[0] : "subscriber-key-1").getBytes("US-ASCII")).start();
        System.out.println("TTG gateway stand-in on 127.0.0.1:" + PORT + " (tunnel parameters UTUNNELING_HOST=127.0.0.1, "
                + "UTUNNELING_PORT=" + PORT + ", UTUNNELING_VERIFY_CERTIFICATE_CHAIN and UTUNNELING_VERIFY_HOST_NAME false)");
        Thread.sleep(Long.MAX_VALUE);
    }

    private static synchronized SSLContext getSslContext() throws Exception {
        if (sSslContext == null) {
            File store = File.createTempFile("ttg", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "ttg", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "ttgpass", "-keypass", "ttgpass")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().skip(Long.MAX_VALUE);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, "ttgpass".toCharArray());
            }
            store.delete();
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, "ttgpass".toCharArray());
            sSslContext = SSLContext.getInstance("TLS");
            sSslContext.init(factory.getKeyManagers(), null, null);
        }
        return sSslContext;
    }

    /**
     * f(label, data) = HMAC-SHA-256(key, label | data), as the SIM card service stand-in computes it.
     */
    private byte[] f(int label, byte[]... data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mKey, "HmacSHA256"));
        mac.update((byte) label);
        for (byte[] part : data) {
            mac.update(part);
        }
        return mac.doFinal();
    }

    /** One tunnel connection. */
    private class Session {
        private final Socket mSocket;
        private final DataOutputStream mOut;
        private final SecureRandom mRandom = new SecureRandom();
        private final Map<Integer, Object> mTargets = new HashMap<Integer, Object>();
        private int mNextSockId = 100;
        private int mAuthId;
        private int mAuthSockId = -1;
        private String mIdentity;
        private byte mEapType;
        private byte mEapId;
        private byte[] mKaut;
        private byte[] mMacData;
        private byte[] mExpected;

        Session(Socket socket) {
            mSocket = socket;
            DataOutputStream out = null;
            try {
                out = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                // run() ends at once on the closed socket
            }
            mOut = out;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(mSocket.getInputStream());
                while (true) {
                    boolean ack = (in.readByte() & 0x02) != 0;
                    byte cmd = in.readByte();
                    byte[] body = new byte[in.readInt()];
                    int sockId = in.readInt();
                    in.readFully(body);
                    process(cmd, ack, sockId, ByteBuffer.wrap(body));
                }
            } catch (Exception e) {
                // tunnel closed
            } finally {
                close();
            }
        }

        private void process(byte cmd, boolean ack, int sockId, ByteBuffer body) throws Exception {
            switch (cmd) {
            case CMD_NAM:
                byte[] list = new byte[body.get()];
                body.get(list);
                mAuthId = mRandom.nextInt();
                boolean offered = false;
                for (byte process : list) {
                    offered |= process == 1;
                }
                respond(0, CMD_NAM, offered ? 0 : 1,
                        ByteBuffer.allocate(5).putInt(mAuthId).put((byte) 1).array());
                break;
            case CMD_AUTH:
                int authId = body.getInt();
                byte[] data = new byte[body.getShort() & 0xFFFF];
                body.get(data);
                Matcher nai = NAI_PATTERN.matcher(new String(data, "US-ASCII"));
                if (authId != mAuthId || !nai.find() || nai.group(1).isEmpty()) {
                    respond(0, CMD_AUTH, 1, new byte[0]);
                } else {
                    mIdentity = nai.group(1);
                    mAuthSockId = mNextSockId++;
                    respond(mAuthSockId, CMD_AUTH, 0, new byte[0]);
                    startEap(mIdentity.charAt(0) == '0' ? EAP_AKA : EAP_SIM);
                }
                break;
            case CMD_SEND:
                int optionalLength = body.getShort() & 0xFFFF;
                InetSocketAddress address = optionalLength == 0 ? null : readAddress(body);
                byte[] payload = Arrays.copyOfRange(body.array(), body.position(), body.limit());
                if (sockId == mAuthSockId) {
                    processEap(ByteBuffer.wrap(payload));
                } else {
                    Object target = getTarget(sockId);
                    if (target instanceof Socket) {
                        ((Socket) target).getOutputStream().write(payload);
                    } else if (target instanceof DatagramSocket && address != null && isLoopback(address)) {
                        ((DatagramSocket) target).send(new DatagramPacket(payload, payload.length, address));
                    }
                }
                break;
            case CMD_OPEN:
                open(body.getInt(), body.get(), body.get(), readAddress(body));
                break;
            case CMD_RECV:
                final Object target = getTarget(sockId);
                if (target instanceof DatagramSocket) {
                    relay(sockId, target);
                }
                break;
            case CMD_CLOSE:
                closeTarget(removeTarget(sockId));
                if (ack) {
                    respond(sockId, CMD_CLOSE, 0, new byte[0]);
                }
                break;
            default:
                break;
            }
        }

        /** Type 1 UDP (mode 1 client, 2 server on the given port), type 2 TCP client. */
        private void open(int tmpId, byte type, byte mode, InetSocketAddress address) throws IOException {
            Object target = null;
            try {
                if (type == 2 && mode == 1 && isLoopback(address)) {
                    Socket socket = new Socket();
                    socket.connect(address, 5000);
                    target = socket;
                } else if (type == 1 && mode == 1) {
                    target = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
                } else if (type == 1 && mode == 2) {
                    target = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), address.getPort()));
                }
            } catch (IOException e) {
                target = null;
            }
            if (target == null) {
                respond(0, CMD_OPEN, 1, ByteBuffer.allocate(4).putInt(tmpId).array());
            } else {
                int sockId;
                synchronized (this) {
                    sockId = mNextSockId++;
                    mTargets.put(sockId, target);
                }
                respond(sockId, CMD_OPEN, 0, ByteBuffer.allocate(4).putInt(tmpId).array());
                if (target instanceof Socket) {
                    relay(sockId, target);
                }
            }
        }

        /** Relays what a target sends to the tunnel, then tells the device when a TCP target ends. */
        private void relay(final int sockId, final Object target) {
            new Thread("ttg-relay") {
                @Override
                public void run() {
                    byte[] buffer = new byte[16 * 1024];
                    try {
                        if (target instanceof Socket) {
                            InputStream in = ((Socket) target).getInputStream();
                            for (int read; (read = in.read(buffer)) >= 0; ) {
                                send(sockId, null, buffer, read);
                            }
                        } else {
                            while (true) {
                                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                                ((DatagramSocket) target).receive(packet);
                                send(sockId, (InetSocketAddress) packet.getSocketAddress(), buffer, packet.getLength());
                            }
                        }
                    } catch (IOException e) {
                        // target or tunnel closed
                    }
                    if (removeTarget(sockId) != null) {
                        closeTarget(target);
                        try {
                            frame(4, CMD_CLOSE, sockId, new byte[0]);
                        } catch (IOException e) {
                            // tunnel closed
                        }
                    }
                }
            }.start();
        }

        private void startEap(byte type) throws Exception {
            mEapType = type;
            if (type == EAP_SIM) {
                // Start with AT_VERSION_LIST: list length 2, version 1
                sendEap(1, EAP_SIM, 10, attribute(AT_VERSION_LIST, 0, 2, new byte[] {0, 1}), null);
            } else {
                byte[] rand = new byte[16];
                mRandom.nextBytes(rand);
                long now = System.currentTimeMillis();
                long sqnValue = SQN.updateAndGet(last -> Math.max(last + 1, now));
                byte[] sqn = Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(sqnValue).array(), 2, 8);
                byte[] amf = new byte[2];
                byte[] ak = f(5, rand);
                byte[] autn = new byte[16];
                for (int i = 0; i < 6; i++) {
                    autn[i] = (byte) (sqn[i] ^ ak[i]);
                }
                System.arraycopy(f(2, rand, sqn, amf), 0, autn, 8, 8);
                byte[] keys = f(4, rand);
                mExpected = Arrays.copyOf(f(3, rand), 8);
                // MK = SHA-1(identity | IK | CK)
                deriveKaut(mIdentity.getBytes("US-ASCII"), Arrays.copyOfRange(keys, 16, 32), Arrays.copyOfRange(keys, 0, 16));
                mMacData = new byte[0];
                sendEap(1, EAP_AKA, 1, concat(attribute(AT_RAND, 0, 0, rand), attribute(AT_AUTN, 0, 0, autn)), new byte[0]);
            }
        }

        private void processEap(ByteBuffer packet) throws Exception {
            Map<Byte, byte[]> attributes = new HashMap<Byte, byte[]>();
            byte code = packet.get();
            byte id = packet.get();
            packet.limit(packet.getShort() & 0xFFFF);
            byte type = packet.get();
            byte subtype = packet.get();
            packet.getShort();
            while (packet.hasRemaining()) {
                byte atType = packet.get();
                byte[] value = new byte[((packet.get() & 0xFF) << 2) - 2];
                packet.get(value);
                attributes.put(atType, value);
            }
            boolean ok = code == 2 && id == mEapId && type == mEapType;
            if (ok && type == EAP_SIM && subtype == 10) {
                byte[] identity = limited(attributes.get(AT_IDENTITY));
                byte[] nonce = Arrays.copyOfRange(attributes.get(AT_NONCE_MT), 2, 18);
                byte[] rands = new byte[32];
                mRandom.nextBytes(rands);
                ByteBuffer kcs = ByteBuffer.allocate(16);
                ByteBuffer sres = ByteBuffer.allocate(8);
                for (int i = 0; i < 2; i++) {
                    ByteBuffer h = ByteBuffer.wrap(f(1, Arrays.copyOfRange(rands, i * 16, i * 16 + 16)));
                    sres.putInt(h.getInt());
                    kcs.putLong(h.getLong());
                }
                // MK = SHA-1(identity | n*Kc | NONCE_MT | version list | selected version)
                deriveKaut(identity, kcs.array(), nonce, new byte[] {0, 1}, new byte[] {0, 1});
                mExpected = sres.array();
                mMacData = mExpected;
                sendEap(mEapId + 1, EAP_SIM, 11,
                        concat(attribute(AT_RAND, 0, 0, rands), attribute(AT_RESULT_IND, 0, 0, new byte[0])), nonce);
            } else if (ok && ((type == EAP_SIM && subtype == 11) || (type == EAP_AKA && subtype == 1))
                    && macMatches(packet.array(), packet.limit(), attributes.get(AT_MAC))
                    && (type == EAP_SIM || Arrays.equals(mExpected,
                            Arrays.copyOfRange(attributes.get(AT_RES), 2, 2 + mExpected.length)))) {
                // For EAP-AKA, the first two bytes of AT_RES state the RES length in bits. That
                // length is not read here: only the first 8 value bytes are compared with the
                // expected RES.
                if (type == EAP_SIM) {
                    // Success notification (S bit set, P bit clear): its response must carry an AT_MAC
                    mMacData = new byte[0];
                    sendEap(mEapId + 1, EAP_SIM, 12, attribute(AT_NOTIFICATION, 0x80, 0, new byte[0]), mMacData);
                } else {
                    sendResult(3);
                }
            } else if (ok && type == EAP_SIM && subtype == 12 && macMatches(packet.array(), packet.limit(), attributes.get(AT_MAC))) {
                sendResult(3);
            } else {
                sendResult(4);
                close();
            }
        }

        /** HMAC-SHA1 with K_aut over the packet (AT_MAC zeroed) and the expected extra data. */
        private boolean macMatches(byte[] packet, int length, byte[] atMac) throws GeneralSecurityException {
            if (atMac == null || mKaut == null) {
                return false;
            }
            byte[] received = Arrays.copyOfRange(atMac, 2, 18);
            byte[] zeroed = Arrays.copyOf(packet, length);
            for (int i = 8; i < length; i += (zeroed[i + 1] & 0xFF) * 4) {
                if (zeroed[i] == AT_MAC) {
                    Arrays.fill(zeroed, i + 4, i + 20, (byte) 0);
                }
            }
            return Arrays.equals(received, mac(zeroed, mMacData));
        }

        private byte[] mac(byte[] packet, byte[] extra) throws GeneralSecurityException {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mKaut, "HmacSHA1"));
            mac.update(packet);
            mac.update(extra);
            return Arrays.copyOf(mac.doFinal(), 16);
        }

        /** MK = SHA-1(parts); K_aut is bytes 16 to 31 of the FIPS 186-2 PRF output on MK. */
        private void deriveKaut(byte[]... parts) throws GeneralSecurityException {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            for (byte[] part : parts) {
                sha1.update(part);
            }
            byte[] xkey = sha1.digest();
            byte[] w0 = g(xkey);
            // XKEY = (1 + XKEY + w0) mod 2^160
            int carry = 1;
            for (int i = 19; i >= 0; i--) {
                carry += (xkey[i] & 0xFF) + (w0[i] & 0xFF);
                xkey[i] = (byte) carry;
                carry >>= 8;
            }
            // Only two G rounds are run, giving 40 bytes, of which just K_aut is kept. The
            // EAP-SIM/AKA key derivation yields 160 bytes, including K_encr, MSK and EMSK, none of
            // which are produced here.
            byte[] w = concat(w0, g(xkey));
            mKaut = Arrays.copyOfRange(w, 16, 32);
        }

        /** EAP request with the given attributes and an AT_MAC over the packet and macData if not null. */
        private void sendEap(int id, byte type, int subtype, byte[] attributes, byte[] macData) throws Exception {
            mEapId = (byte) id;
            byte[] mac = macData == null ? new byte[0] : attribute(AT_MAC, 0, 0, new byte[16]);
            ByteBuffer packet = ByteBuffer.allocate(8 + attributes.length + mac.length);
            packet.put((byte) 1).put(mEapId).putShort((short) packet.capacity()).put(type).put((byte) subtype)
                    .putShort((short) 0).put(attributes).put(mac);
            if (macData != null) {
                System.arraycopy(mac(packet.array(), macData), 0, packet.array(), packet.capacity() - 16, 16);
            }
            send(mAuthSockId, null, packet.array(), packet.capacity());
        }

        /** EAP Success (3) or Failure (4). */
        private void sendResult(int code) throws IOException {
            send(mAuthSockId, null, new byte[] {(byte) code, mEapId, 0, 4}, 4);
        }

        private void send(int sockId, InetSocketAddress address, byte[] data, int length) throws IOException {
            byte[] host = address == null ? new byte[0] : address.getAddress().getHostAddress().getBytes("US-ASCII");
            int optional = address == null ? 0 : 5 + host.length;
            ByteBuffer body = ByteBuffer.allocate(2 + optional + length).putShort((short) optional);
            if (address != null) {
                body.putShort((short) address.getPort()).putShort((short) host.length).put((byte) 1).put(host);
            }
            body.put(data, 0, length);
            frame(4, CMD_SEND, sockId, body.array());
        }

        private void respond(int sockId, byte respCmd, int status, byte[] payload) throws IOException {
            frame(4, CMD_RESPONSE, sockId, ByteBuffer.allocate(4 + payload.length).put(respCmd).put((byte) status)
                    .putShort((short) payload.length).put(payload).array());
        }

        private synchronized void frame(int flags, byte cmd, int sockId, byte[] body) throws IOException {
            mOut.writeByte(flags);
            mOut.writeByte(cmd);
            mOut.writeInt(body.length);
            mOut.writeInt(sockId);
            mOut.write(body);
            mOut.flush();
        }

        private synchronized Object getTarget(int sockId) {
            return mTargets.get(sockId);
        }

        private synchronized Object removeTarget(int sockId) {
            return mTargets.remove(sockId);
        }

        private void close() {
            Object[] targets;
            synchronized (this) {
                targets = mTargets.values().toArray();
                mTargets.clear();
            }
            for (Object target : targets) {
                closeTarget(target);
            }
            try {
                mSocket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Address: port (2), host length (2), type (1), host as ASCII text. */
    private static InetSocketAddress readAddress(ByteBuffer body) throws IOException {
        int port = body.getShort() & 0xFFFF;
        byte[] host = new byte[body.getShort() & 0xFFFF];
        body.get();
        body.get(host);
        return new InetSocketAddress(host.length == 0 ? "127.0.0.1" : new String(host, "US-ASCII"), port);
    }

    private static boolean isLoopback(InetSocketAddress address) {
        return address.getAddress() != null && address.getAddress().isLoopbackAddress();
    }

    private static void closeTarget(Object target) {
        try {
            if (target instanceof Socket) {
                ((Socket) target).close();
            } else if (target instanceof DatagramSocket) {
                ((DatagramSocket) target).close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** Attribute: type, length in 4-byte words, two bytes (reserved or length), the value, zero padding. */
    private static byte[] attribute(byte type, int b0, int b1, byte[] value) {
        ByteBuffer attribute = ByteBuffer.allocate((value.length + 7) & ~3);
        attribute.put(type).put((byte) (attribute.capacity() >> 2)).put((byte) b0).put((byte) b1).put(value);
        return attribute.array();
    }

    /** Value of an attribute whose first two bytes give its real length. */
    private static byte[] limited(byte[] value) {
        return Arrays.copyOfRange(value, 2, 2 + (((value[0] & 0xFF) << 8) | (value[1] & 0xFF)));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** FIPS 186-2 G: the SHA-1 compression function on XVAL padded with zeros to 64 bytes. */
    private static byte[] g(byte[] xval) {
        int[] w = new int[80];
        ByteBuffer in = ByteBuffer.wrap(Arrays.copyOf(xval, 64));
        for (int t = 0; t < 80; t++) {
            w[t] = t < 16 ? in.getInt() : Integer.rotateLeft(w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16], 1);
        }
        int[] h = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
        int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
        for (int t = 0; t < 80; t++) {
            int f;
            int k;
            if (t < 20) {
                f = (b & c) | (~b & d);
                k = 0x5A827999;
            } else if (t < 40) {
                f = b ^ c ^ d;
                k = 0x6ED9EBA1;
            } else if (t < 60) {
                f = (b & c) | (b & d) | (c & d);
                k = 0x8F1BBCDC;
            } else {
                f = b ^ c ^ d;
                k = 0xCA62C1D6;
            }
            int temp = Integer.rotateLeft(a, 5) + f + e + k + w[t];
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
        }
        return ByteBuffer.allocate(20).putInt(h[0] + a).putInt(h[1] + b).putInt(h[2] + c).putInt(h[3] + d)
                .putInt(h[4] + e).array();
    }
}
