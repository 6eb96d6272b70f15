/*
 * Accepts a file when its lowercased name ends with "mp4", so "clip.MP4" passes. No dot is
 * required, so "xmp4" passes too.
 */
package brilador;

import java.io.File;
import java.io.FileFilter;

public class Mp4Filter implements FileFilter {
 
    private final String[] okFileExtensions =  new String[] { "mp4" };
 
    public boolean accept(File file) {
        for (String extension : okFileExtensions)
        {
            if (file.getName().toLowerCase().endsWith(extension))
            {
                return true;
            }
        }
        return false;
    }
 
}
