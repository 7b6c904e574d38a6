// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// Resource: one data file found on the class path.
public class class_3298 {
    private final URL url;

    public class_3298(URL url) {
        this.url = url;
    }

    public InputStream method_14482() throws IOException { return url.openStream(); } // getInputStream
}
