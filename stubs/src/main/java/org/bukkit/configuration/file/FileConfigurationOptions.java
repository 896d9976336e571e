// Stand-in for the Bukkit API: the options of a configuration.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

    private boolean copyDefaults;

    /** With true, saving writes each default value that the configuration lacks. */
    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }
}
