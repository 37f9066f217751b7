// Stand-in for Polymer's ResourcePackBuilder: collects the files of the pack being built.
package eu.pb4.polymer.resourcepack.api;

import java.util.Map;
import java.util.TreeMap;

public class ResourcePackBuilder {
    final Map<String, byte[]> files = new TreeMap<>();

    public boolean addData(String path, byte[] data) {
        files.put(path, data);
        return true;
    }
}
