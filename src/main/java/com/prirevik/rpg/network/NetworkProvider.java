/*
 * Two daemon threads start in the constructor. One connects, reads lines and dispatches them, then
 * tries again a second after any failure. The other writes queued messages in order whenever a
 * connection exists and sending is not paused. The outgoing queue is also the lock for the socket,
 * its writer and the paused and closed flags, and every change to them notifies the sender. Parsed
 * messages go to a listener or into the cache under the cache's own lock, and close makes both
 * threads return.
 */
package com.prirevik.rpg.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.prirevik.a.a.e_2;
import com.prirevik.a.a.g;
import com.prirevik.a.a.h;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.ServerType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The connection to the game server. Messages travel over TCP, one per line, as libGDX JSON that
 * names the message's class. The connection is made (and remade) in the background; messages sent
 * before it exists, or while paused, wait in order. A received message goes to the listener set for
 * its class, on libGDX's thread when there is one; a message nobody listens for yet is cached until
 * handleCachedMessages.
 */
public class NetworkProvider implements e_2 {
    private static Log LOG = LogFactory.getLog(NetworkProvider.class);
    /**
     * Serves both as the connect timeout and as the pause before each new connection attempt.
     */
    private static final int RECONNECT_MILLIS = 1000;

    private final String host;
    private final int port;
    /**
     * The reader thread parses with readJson and the sender thread writes with writeJson, so the
     * two threads never share a Json instance.
     */
    private final Json readJson = createJson();
    private final Json writeJson = createJson();
    /**
     * FIFO of unsent messages; its monitor also guards out, socket, paused and closed, and the
     * sender sleeps by waiting on it.
     */
    private final LinkedList<Object> outgoing = new LinkedList<Object>();
    /**
     * A concurrent map, because the reader thread looks listeners up while setListener may add
     * them from another thread; lookup is by exact class, so a second listener for a class
     * replaces the first.
     */
    private final Map<Class<?>, h<?>> listeners = new ConcurrentHashMap<Class<?>, h<?>>();
    private final List<Object> cachedMessages = new ArrayList<Object>();
    private Writer out;
    private Socket socket;
    private boolean paused;
    private boolean closed;

    public NetworkProvider(ServerType serverType) {
        String gameHost = serverType.getGameHost();
        this.host = gameHost.substring(gameHost.indexOf("://") + 3);
        // A positive BuildOptions.SERVER_PORT overrides the server type's port; zero or below
        // keeps the server type's port.
        this.port = BuildOptions.SERVER_PORT > 0 ? BuildOptions.SERVER_PORT : serverType.getGamePort();
        // Both threads start here, so connecting begins as soon as the object exists, and messages
        // sent right after construction just wait in the queue.
        startThread("NetworkProvider-connection", this::connectAndRead);
        startThread("NetworkProvider-sender", this::sendQueued);
    }

    /**
     * The wire format shared with the game server.
     */
    public static Json createJson() {
        Json json = new Json(JsonWriter.OutputType.json);
        // Without prototypes every field is written, even one equal to its default; unknown fields
        // are skipped when reading, so extra fields from the server do not fail a parse.
        json.setUsePrototypes(false);
        json.setIgnoreUnknownFields(true);
        // Dates travel as a plain number of milliseconds since the epoch, through getTime and new
        // Date(long).
        json.setSerializer(Date.class, new Json.Serializer<Date>() {
            public void write(Json json, Date date, Class knownType) {
                json.writeValue(date.getTime());
            }

            public Date read(Json json, JsonValue jsonData, Class type) {
                return new Date(jsonData.asLong());
            }
        });
        return json;
    }

    private static void startThread(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        // Daemon threads do not keep the JVM alive once the rest of the program has ended.
        thread.setDaemon(true);
        thread.start();
    }

    public void sendMessage(Object message) {
        synchronized (this.outgoing) {
            // Never blocks on the network: it only queues the message and wakes the sender.
            this.outgoing.add(message);
            this.outgoing.notifyAll();
        }
    }

    /**
     * While paused, messages are held and sent once unpaused.
     */
    public void setPaused(boolean paused) {
        synchronized (this.outgoing) {
            this.paused = paused;
            this.outgoing.notifyAll();
        }
    }

    /**
     * Refuses with g once close has run.
     */
    public <T> void setListener(Class<T> messageClass, h<T> listener) throws g {
        synchronized (this.outgoing) {
            if (this.closed) {
                throw new g("The connection to the game server is closed");
            }
        }
        this.listeners.put(messageClass, listener);
    }

    /**
     * Hands each cached message whose class now has a listener to that listener.
     */
    public void handleCachedMessages() {
        // Matching and removal happen under the cache lock, and delivery happens only after it is
        // released; the delivered messages keep their arrival order.
        List<Object> ready = new ArrayList<Object>();
        synchronized (this.cachedMessages) {
            for (Object message : this.cachedMessages) {
                if (this.listeners.containsKey(message.getClass())) {
                    ready.add(message);
                }
            }
            this.cachedMessages.removeAll(ready);
        }
        for (Object message : ready) {
            deliver(message);
        }
    }

    public void close() {
        synchronized (this.outgoing) {
            // Setting closed and notifying wakes a waiting sender so that it returns, and closing
            // the socket makes a blocked readLine fail so the reader leaves its read loop.
            this.closed = true;
            this.outgoing.notifyAll();
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException e) {
                    LOG.warn("Closing the connection failed", e);
                }
            }
        }
    }

    private boolean isClosed() {
        synchronized (this.outgoing) {
            return this.closed;
        }
    }

    private void connectAndRead() {
        while (!isClosed()) {
            // try-with-resources closes each failed or finished connection before the retry sleep.
            try (Socket connection = new Socket()) {
                connection.connect(new InetSocketAddress(this.host, this.port), RECONNECT_MILLIS);
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                synchronized (this.outgoing) {
                    // close may have run during connect, when there was no socket for it to close;
                    // returning here closes this new socket instead of publishing it.
                    if (this.closed) {
                        return;
                    }
                    this.socket = connection;
                    this.out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
                    // Wakes the sender, which waits while out is null.
                    this.outgoing.notifyAll();
                }
                LOG.info("Connected to the game server at " + this.host + ":" + this.port);
                String line;
                // readLine returns null when the server closes the stream, which ends this
                // connection the same way an IOException does.
                while ((line = in.readLine()) != null) {
                    received(line);
                }
            } catch (IOException e) {
                // Logged at debug level because, while the server is down, this repeats every
                // second.
                LOG.debug("No connection to the game server at " + this.host + ":" + this.port + ": " + e.getMessage());
            }
            // Clearing out makes the sender wait again instead of writing to the dead stream.
            synchronized (this.outgoing) {
                this.out = null;
                this.socket = null;
            }
            try {
                Thread.sleep(RECONNECT_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends the reader thread for good.
                return;
            }
        }
    }

    private void received(String line) {
        Object message;
        try {
            // With Object.class as the known type, libGDX takes the concrete class from the class
            // name in the JSON, which is how the sender writes it.
            message = this.readJson.fromJson(Object.class, line);
        } catch (RuntimeException e) {
            // A line that fails to parse is logged and dropped, and the connection stays open.
            LOG.warn("Unreadable message from the game server: " + line, e);
            return;
        }
        boolean listened;
        // The check and the caching share the cache lock with handleCachedMessages, so a message
        // is either delivered here or cached, never both.
        synchronized (this.cachedMessages) {
            listened = this.listeners.containsKey(message.getClass());
            if (!listened) {
                this.cachedMessages.add(message);
            }
        }
        if (listened) {
            deliver(message);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(final Object message) {
        final h<Object> listener = (h<Object>) this.listeners.get(message.getClass());
        // With a running libGDX application the listener runs on the render thread through
        // postRunnable; without one it runs at once on the calling thread.
        if (Gdx.app != null) {
            Gdx.app.postRunnable(() -> listener.onReceive(this, message));
        } else {
            listener.onReceive(this, message);
        }
    }

    private void sendQueued() {
        while (true) {
            Object message;
            Writer writer;
            synchronized (this.outgoing) {
                // Sleeps until closed, or until there is a writer, sending is not paused and at
                // least one message is queued.
                while (!this.closed && (this.paused || this.out == null || this.outgoing.isEmpty())) {
                    try {
                        this.outgoing.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (this.closed) {
                    return;
                }
                // peek, not poll: the message stays queued until its write and flush succeed, so a
                // failed write is tried again on the next connection.
                message = this.outgoing.peek();
                // The writer is captured under the lock and used outside it, so sendMessage and
                // setPaused never wait on network I/O.
                writer = this.out;
            }
            try {
                // One message per line: the JSON names its class because the known type is Object,
                // and a newline follows.
                writer.write(this.writeJson.toJson(message, Object.class) + "\n");
                writer.flush();
                synchronized (this.outgoing) {
                    // Only this thread removes messages, so the head is still the message just
                    // written.
                    this.outgoing.removeFirst();
                }
            } catch (IOException e) {
                synchronized (this.outgoing) {
                    // Clears out only if the reader has not already installed a newer connection's
                    // writer.
                    if (this.out == writer) {
                        this.out = null;
                    }
                }
            }
        }
    }
}
