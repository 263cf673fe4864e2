/*
 * Contract for a connection source that hands out a connection holder and can be shut down.
 */
package app.net;

import a.ObjectHolder;

public interface ConnectionManager
{
    void shutdown();
    ObjectHolder getConnection();
};
