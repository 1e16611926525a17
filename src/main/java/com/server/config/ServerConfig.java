package com.server.config;

import java.net.URI;

/**
 * Where the app's REST backend lives. Every request builds its URL from {@link #current}:
 * scheme, authority (host and port) and the base path of the API.
 * <p>
 * The base URL is read once, from the Java system property {@code server.url}, else the
 * environment variable {@code SERVER_URL}, else {@link #DEFAULT_URL}, a backend on this machine.
 */
public final class ServerConfig {

    public static final String PROPERTY = "server.url";
    public static final String ENV = "SERVER_URL";
    public static final String DEFAULT_URL = "http://127.0.0.1:8089";

    /** The configuration every request uses. */
    public static final ServerConfig current = fromUrl(configuredUrl());

    private final String scheme;
    private final String authority;
    /** Path segment under which the API answers (empty for the root). */
    public final String basePath;

    private ServerConfig(String scheme, String authority, String basePath) {
        this.scheme = scheme;
        this.authority = authority;
        this.basePath = basePath;
    }

    public String getScheme() {
        return scheme;
    }

    /** Host and, when given, port, e.g. {@code 127.0.0.1:8089}. */
    public String getAuthority() {
        return authority;
    }

    private static String configuredUrl() {
        String url = System.getProperty(PROPERTY);
        if (url == null || url.trim().isEmpty())
            url = System.getenv(ENV);
        if (url == null || url.trim().isEmpty())
            url = DEFAULT_URL;
        return url.trim();
    }

    static ServerConfig fromUrl(String url) {
        URI uri = URI.create(url);
        String scheme = uri.getScheme() != null ? uri.getScheme() : "http";
        String authority = uri.getRawAuthority() != null ? uri.getRawAuthority() : "127.0.0.1:8089";
        String path = uri.getPath() == null ? "" : uri.getPath();
        // Uri.Builder.appendPath escapes slashes, so only the path without its outer slashes is kept.
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return new ServerConfig(scheme, authority, path);
    }
}
