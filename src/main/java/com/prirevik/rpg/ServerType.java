/*
 * Lists the server targets a build can point at, each with a game host made from a protocol and a
 * host name, a port and a content-index location.
 */
package com.prirevik.rpg;

public enum ServerType {
    NONE("", "", 0, ""),
    LOCAL("http://", "localhost", 8080, "http://s3.amazonaws.com/qa-content.game-host.example/dev/index.txt"),
    TRUNK("https://", "trunk.game-host.example", 8080, "http://s3.amazonaws.com/qa-content.game-host.example/trunk/index.txt"),
    DEV("https://", "dev.game-host.example", 8080, "http://s3.amazonaws.com/qa-content.game-host.example/dev/index.txt"),
    QA1("https://", "qa1.game-host.example", 443, "http://s3.amazonaws.com/qa-content.game-host.example/qa1/index.txt"),
    QA2("https://", "qa2.game-host.example", 443, "http://s3.amazonaws.com/qa-content.game-host.example/qa2/index.txt"),
    LIVE("http://", "127.0.0.1", 8080, "http://127.0.0.1:8080/live/index.txt");
    
    private String contentLocation;
    private String gameHost;
    private int gamePort;

    private ServerType(String protocol, String host, int port, String contentLoc) {
        // Protocol and host are joined into one string, so the stored host includes its scheme;
        // NONE gives an empty host and port 0.
        this.gameHost = protocol + host;
        this.gamePort = port;
        this.contentLocation = contentLoc;
    }

    public final String getContentLocation() {
        return this.contentLocation;
    }

    public final String getGameHost() {
        return this.gameHost;
    }

    public final int getGamePort() {
        return this.gamePort;
    }
}
