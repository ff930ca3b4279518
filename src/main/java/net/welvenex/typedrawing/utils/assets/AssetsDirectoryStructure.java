/*
 * Groups asset file paths under a package key, keeping each key's files in insertion order; lombok
 * generates the accessors.
 */
package net.welvenex.typedrawing.utils.assets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Data;

@Data
public class AssetsDirectoryStructure {
    private HashMap<String, List<String>> packageMap = new HashMap<String, List<String>>();

    /**
     * The first file for a key creates its list; duplicate paths are kept.
     */
    public void addFile(String packageName, String file) {
        if (packageMap.containsKey(packageName)) {
            List<String> files = packageMap.get(packageName);
            files.add(file);
        } else {
            List<String> files = new ArrayList<String>();
            files.add(file);
            packageMap.put(packageName, files);
        }
    }
}
