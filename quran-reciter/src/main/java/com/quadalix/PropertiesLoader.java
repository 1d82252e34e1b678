/*
 * Stores QuranReciter.quranProps in the file quran.props, resolved against the working directory,
 * and reads that file back into a new Properties object.
 */
package com.quadalix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertiesLoader
{
    private static String PROPS_FILE_PATH = "quran.props";

    public static void saveProperties()
    {
        try {
            File propsFile = new File(PROPS_FILE_PATH);
            propsFile.createNewFile();
            FileOutputStream out = new FileOutputStream(propsFile);
            QuranReciter.quranProps.store(out,"QuranReciter");
            out.close();
        }
        catch(Exception error) {}
    }

    public static Properties loadProperties()
    {
        Properties props = new Properties();
        try {
            File propsFile = new File(PROPS_FILE_PATH);
            FileInputStream in = new FileInputStream(propsFile);
            props.load(in);
            in.close();
        }
        catch(Exception e) {}
        catch(Throwable e) {}
        // Any failure, such as a missing file, is swallowed, so callers get an empty Properties
        // instead of an exception.
        return props;
    }
}
