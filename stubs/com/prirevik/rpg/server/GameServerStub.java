// Stands in for the game server (not part of this project): accepts the game's connections on a
// TCP port, prints each message it receives and answers the ones its handler table knows.
package com.prirevik.rpg.server;

import com.badlogic.gdx.utils.Json;
import com.prirevik.rpg.network.NetworkProvider;
import com.prirevik.rpg.network.messages.AmazonVerificationRequest;
import com.prirevik.rpg.network.messages.AmazonVerificationResponse;
import com.prirevik.rpg.network.messages.IAPVerificationRequest;
import com.prirevik.rpg.network.messages.IAPVerificationResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

/**
 * Speaks the game's wire format (NetworkProvider: one libGDX JSON message per line, class named).
 * Usage: GameServerStub [port], default 8080.
 */
public class GameServerStub {
    /**
     * Message class -> the answer computed from a received message (null: no answer).
     */
    private static final Map<Class<?>, Function<Object, Object>> HANDLERS = new ConcurrentHashMap<Class<?>, Function<Object, Object>>();

    static {
        // A Google Play purchase is valid only when it succeeded and carries signed data and a signature
        HANDLERS.put(IAPVerificationRequest.class, message -> {
            IAPVerificationRequest request = (IAPVerificationRequest) message;
            IAPVerificationResponse response = new IAPVerificationResponse();
            response.valid = request.success && hasText(request.signedData) && hasText(request.signature);
            response.purchaseData = request.signedData;
            return response;
        });
        // An Amazon receipt succeeds only with a purchase id, a user id and a product id
        HANDLERS.put(AmazonVerificationRequest.class, message -> {
            AmazonVerificationRequest request = (AmazonVerificationRequest) message;
            AmazonVerificationResponse response = new AmazonVerificationResponse();
            response.success = hasText(request.purchaseID) && hasText(request.userID) && hasText(request.productID);
            response.purchaseID = request.purchaseID;
            response.productID = request.productID;
            return response;
        });
    }

    private static boolean hasText(String text) {
        return text != null && !text.isEmpty();
    }

    /** Every message received, in order. */
    public final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
    private final ServerSocket serverSocket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    /** Listens on localhost at port (0: a free port). */
    public GameServerStub(int port) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "GameServerStub");
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        GameServerStub server = new GameServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("GameServerStub listening on port " + server.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return this.serverSocket.getLocalPort();
    }

    /** Stops listening and ends the accepted connections. */
    public void close() throws IOException {
        this.serverSocket.close();
        for (Socket client : this.clients) {
            client.close();
        }
    }

    private void accept() {
        while (!this.serverSocket.isClosed()) {
            try {
                Socket client = this.serverSocket.accept();
                this.clients.add(client);
                Thread thread = new Thread(() -> serve(client), "GameServerStub-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        Json json = NetworkProvider.createJson();
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("GameServerStub received: " + line);
                Object message = json.fromJson(Object.class, line);
                this.received.add(message);
                Function<Object, Object> handler = HANDLERS.get(message.getClass());
                Object answer = handler == null ? null : handler.apply(message);
                if (answer != null) {
                    String text = json.toJson(answer, Object.class);
                    System.out.println("GameServerStub answered: " + text);
                    out.write(text + "\n");
                    out.flush();
                }
            }
        } catch (IOException e) {
            System.out.println("GameServerStub: connection ended: " + e.getMessage());
        }
        this.clients.remove(client);
    }
}
