package com.telbero.android.controller;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Workwith url parsing, etc.
 */
public final class SpecialUrl {

    private URI uri;
    private boolean valid = false;
    private String url;

    /**
     * Leaves url null, so isValid stays false and isSpecialUrl will not match.
     */
    public SpecialUrl() {
        super();
    }

    public SpecialUrl(String url) {
        this.url = url;
        parseUri();
    }

    public String getUrl() {
        return url;
    }

    public  boolean isValid() {
        return valid;
    }

    /**
     * Re-parses on every call and updates valid each time. A null url is treated as invalid.
     */
    private boolean parseUri() {
        if (url == null) {
            valid = false;
            return false;
        }
        try {
            uri = new URI(url);
            valid = true;
            return true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            valid = false;
            return false;
        }
    }

    /**
     * Check if the url points at the special short-link host.
     * @return true if it is a special url, false otherwise
     */
    public boolean isSpecialUrl() {
        // Matches the host exactly and case-sensitively. Subdomains and upper-case hosts do not
        // match.
        if (parseUri()) {
            String sUrlHost = uri.getHost();
            String hostFound = "Found host: " + sUrlHost;

            if (sUrlHost != null && sUrlHost.equals("shortlink.example")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if is a special url and if yes, which type of page it is.
     */
    public char getFirstPathChar() throws Exception {
        if (isSpecialUrl()) {
            // it is a special url
            String path = uri.getPath();
            // A path like "/p/123" splits to ["", "p", "123"]. Index 0 is the empty string before
            // the leading slash, so the first real segment is at index 1.
            String[] parts = path.split("/");

            for (String part : parts) {
                part = "part: " + part;
            }

            // Throws ArrayIndexOutOfBoundsException when the path is empty or "/". Throws
            // StringIndexOutOfBoundsException when the first segment is empty, as in "//x".
            char firstPathElementFirstChar = parts[1].charAt(0);
            String message = "parts[1].charAt(0): " + firstPathElementFirstChar;

            return firstPathElementFirstChar;
        } else {
            throw new Exception("URL is no special Vendorly URL");
        }
    }

    /**
     * Get a certain part of the url path.
     * @param idx The path index
     * @return The part String
     * @throws Exception Exception
     */
    public String getPathPart(int idx) throws Exception {
        if (isSpecialUrl()) {
            // it is a special url
            String path = uri.getPath();
            String[] parts = path.split("/");

            // Index 0 is always "" for a path with a leading slash. An index past the last segment
            // throws ArrayIndexOutOfBoundsException.
            return parts[idx];
        } else {
            throw new Exception("URL is no special Vendorly URL");
        }
    }
}
