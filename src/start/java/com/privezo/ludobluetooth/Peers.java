package com.privezo.ludobluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The remote phones' part: paired devices, a peer that connects to each server socket the app
 * opens for a hosted game, and the host that answers the app's connection in a joined game.
 * Named in @Config(shadows = ..), it keeps the app's server sockets by UUID.
 */
@Implements(BluetoothAdapter.class)
public class Peers extends ShadowBluetoothAdapter {
    /**
     * Concurrent, as the app may open servers while connect polls from the test thread.
     */
    static final Map<UUID, BluetoothServerSocket> servers = new ConcurrentHashMap<>();
    // a connected socket's text received so far, less the messages already taken from it
    static final Map<BluetoothSocket, StringBuilder> received = new ConcurrentHashMap<>();
    static final Set<BluetoothDevice> paired = new LinkedHashSet<>();

    @Implementation
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
        servers.put(uuid, server);
        return server;
    }

    static BluetoothDevice device(String name) {
        // The address's last byte counts paired devices: with two paired, the next ends in 03.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:" + String.format("%02X", paired.size() + 1));
        shadowOf(device).setName(name);
        return device;
    }

    public static void pair(String name) {
        paired.add(device(name));
        // LinkedHashSet keeps the pairing order.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
    }

    // A device of the given name connects to the app's server for colour 1, 2 or 3.
    public static BluetoothSocket connect(int colour, String name) throws InterruptedException {
        UUID uuid = colour == 1 ? Host.activity.uuidg : colour == 2 ? Host.activity.uuidb : Host.activity.uuidy;
        // Up to 100 waits of 50 ms, 5 s in all, for the app to open that server.
        for (int i = 0; i < 100 && !servers.containsKey(uuid); i++) Thread.sleep(50);
        BluetoothSocket socket = shadowOf(servers.get(uuid)).deviceConnected(device(name));
        received.put(socket, new StringBuilder());
        return socket;
    }

    // The socket of the joined game, once the app has connected it.
    public static BluetoothSocket joined() throws InterruptedException {
        for (int i = 0; i < 100 && !MainActivity.clientSockActive; i++) Thread.sleep(50);
        // putIfAbsent keeps text held over from earlier steps.
        received.putIfAbsent(MainActivity.socket, new StringBuilder());
        return MainActivity.socket;
    }

    public static void send(BluetoothSocket socket, String message) throws IOException, InterruptedException {
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write(message.getBytes());
        feeder.flush();
        // Time for the app to take the message.
        Thread.sleep(300);
    }

    /**
     * The last whole message that the app sent on the socket, as words: a board message has 45,
     * a tap 3. Null while none has come.
     */
    public static String[] last(BluetoothSocket socket, int words) throws IOException {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        StringBuilder text = received.get(socket);
        // read may return fewer bytes than asked, so only that many are kept.
        while (sink.available() > 0) {
            byte[] bytes = new byte[sink.available()];
            text.append(new String(bytes, 0, sink.read(bytes)));
        }
        // whole words end with a space; messages follow each other with no other mark
        int end = text.lastIndexOf(" ") + 1;
        String[] all = text.substring(0, end).trim().split("\\s+");
        // Empty text splits to one empty word, counted as none. Example with 3 words: "7 100.0
        // 200.0 8 1" gives one message and keeps "8 1" for later.
        int whole = all[0].isEmpty() ? 0 : all.length / words;
        if (whole == 0) return null;
        String[] message = new String[words];
        // Only the newest whole message is returned; older ones are dropped.
        System.arraycopy(all, (whole - 1) * words, message, 0, words);
        StringBuilder rest = new StringBuilder();
        for (int i = whole * words; i < all.length; i++) rest.append(all[i]).append(' ');
        rest.append(text.substring(end));
        received.put(socket, rest);
        return message;
    }

    // A remote player's tap, "ticket x y", with the ticket of the newest board message it got.
    public static void tap(BluetoothSocket socket, float x, float y) throws IOException, InterruptedException {
        // Time for the newest board message to arrive; board[41] is its ticket.
        Thread.sleep(250);
        String[] board = last(socket, 45);
        send(socket, board[41] + " " + x + " " + y + " ");
    }
}
