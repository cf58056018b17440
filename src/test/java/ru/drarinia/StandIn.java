package ru.drarinia;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.MonitorServer;

/**
 * Starts the stand-in server once, on the port the code's URLs name, and gives it the tests' data
 * afresh for each test.
 */
public final class StandIn {
    private static MonitorServer server;
    private static String data;

    public static synchronized MonitorServer server() throws Exception {
        if (server == null) {
            server = new MonitorServer();
            server.start(8044);
        }
        server.load(data());
        return server;
    }

    /** The tests' data as the stand-in reads it. */
    public static synchronized String data() throws Exception {
        if (data == null)
            try (InputStream in = StandIn.class.getResourceAsStream("/server-data.txt")) {
                data = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            }
        return data;
    }
}
