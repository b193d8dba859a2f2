package com.lorvera.free.puzzle.multiplayer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import stubs.server.StatServer;

/**
 * The app as Robolectric starts it for the tests, pointed first at the stand-in server from stubs/.
 */
public class TestLorveRaApp extends LorveRaApp {

    public static StatServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            try {
                server = StatServer.start(0, new File("stubs/data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String url = "http://127.0.0.1:" + server.port() + "/";
            System.setProperty("stat.base.url", url);
            System.setProperty("ip.base.url", url);
        }
        super.onCreate();
    }
}
