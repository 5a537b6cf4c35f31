package de.mirorix.bundles;

/**
 * What an element loader loads: the web API path of a list of elements, e.g. "collectors/burgen".
 */
public class LoadBundle {

    private final String mUri;

    public LoadBundle(String uri) {
        mUri = uri;
    }

    public String getUri() {
        return mUri;
    }
}
