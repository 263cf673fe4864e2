/*
 * Runnable that hands a stored pending request to its owner's handler when it runs, so the
 * handling can be posted and carried out later.
 */
package app.tasks;

import K.PendingRequest;

public final class DeferredCall implements Runnable
{
    public final int kind;
    public final TaskHost owner;
    public final PendingRequest argument;

    public DeferredCall(TaskHost _owner, PendingRequest _argument, int _kind)
    {
        kind = _kind;
        owner = _owner;
        argument = _argument;
    }

    @Override
    public final void run()
    {
        // Kind 0 and every other kind make the same call.
        switch(kind)
        {
            case 0:
                // getHandler is called when the task runs, not when it is built.
                owner.getHandler().handle(argument);
            break;
            default:
                owner.getHandler().handle(argument);
        }
    }
}
