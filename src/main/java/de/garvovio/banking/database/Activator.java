package de.garvovio.banking.database;

import org.eclipse.core.runtime.Plugin;

/**
 * The activator class controls the plug-in life cycle
 */
public final class Activator extends Plugin
{

    // The plug-in ID
    public static final String PLUGIN_ID = "de.garvovio.banking.database"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault()
    {
        return plugin;
    }

    /**
     * The constructor
     */
    public Activator()
    {
        // The framework creates a single instance, and this constructor publishes it. Until then,
        // getDefault returns null.
        plugin = this;
    }

}
