package com.selrarex.rpcserver;

import com.selrarex.gamepie.Protocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Small replacement for the app's RPC server, for the start, runs and tests, on loopback.
 * activate/ hands out a token and remembers it; recognize/ refuses (403) an unknown token and
 * otherwise answers the indices of the sent names that its game list, games.txt beside this
 * class, holds.
 */
public class RpcServer {
    private final HttpServer server;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> games = new HashSet<String>();

    /** port 0 takes a free port */
    public RpcServer(int port) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RpcServer.class.getResourceAsStream("games.txt"), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() > 0) {
                games.add(line.trim());
            }
        }
        reader.close();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/activate/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Protocol.ActivateRequest.parseFrom(exchange.getRequestBody());
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                answer(exchange, 200, Protocol.ActivateResponse.newBuilder().setToken(token).build().toByteArray());
            }
        });
        server.createContext("/recognize/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Protocol.RecognizeRequest request = Protocol.RecognizeRequest.parseFrom(exchange.getRequestBody());
                if (!tokens.contains(request.getToken())) {
                    answer(exchange, 403, new byte[0]);
                    return;
                }
                Protocol.RecognizeResponse.Builder response = Protocol.RecognizeResponse.newBuilder();
                for (int i = 0; i < request.getPkgNamesCount(); i++) {
                    if (games.contains(request.getPkgNames(i))) {
                        response.addGameIndices(i);
                    }
                }
                answer(exchange, 200, response.build().toByteArray());
            }
        });
        server.start();
    }

    /** the host URL for the app's setting rpc.host */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
