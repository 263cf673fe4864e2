/*
 * Makes a blank span current on the calling thread and later puts back what was there before. The
 * constructor copies the current ContextEntry with the span added under the current-span key,
 * installs the copy in the ScopeHolder thread-local, and saves the previous entry; close restores
 * that saved entry. An empty thread-local slot stands for ContextEntry.ROOT, so ROOT is written as
 * null. close logs at SEVERE when the slot does not hold the entry TraceHolder reports as current,
 * but it restores the saved entry anyway.
 */
package app.trace;

import app.config.ContextKey;
import app.holder.ObjectHolder;
import app.scope.ContextEntry;
import app.scope.RootScopeNode;
import app.scope.ScopeFactory;
import app.scope.ScopeHolder;
import app.scope.ScopeNode;
import app.task.TaskExecutor;

import java.io.Closeable;
import java.util.logging.Level;

public final class ContextScope implements Closeable {

    public final TaskExecutor attachedContext;

    public ContextScope(BlankSpan blankSpan) {
        TaskExecutor current = TraceHolder.get();
        TraceHolder.instance.getClass();
        ContextEntry currentEntry = (ContextEntry) current.value;
        ObjectHolder.requireNonNull(currentEntry, "context");
        ContextKey key = ContextKeys.CURRENT_SPAN_KEY;
        ScopeNode node = currentEntry.node;
        // An entry with no node gets a fresh RootScopeNode holding only the span; otherwise the
        // span is put into the existing node, passing the key's hash and 0.
        ScopeNode newNode = node == null ? new RootScopeNode(1, key, blankSpan) : node.put(key, blankSpan, key.hashCode(), 0);
        ContextEntry newEntry = new ContextEntry(currentEntry, newNode);
        ((ScopeHolder) ScopeFactory.storage).getClass();
        ThreadLocal threadLocal = ScopeHolder.current;
        ContextEntry previous = (ContextEntry) threadLocal.get();
        // An empty slot means the root context, so ROOT is saved instead of null.
        if (previous == null) {
            previous = ContextEntry.ROOT;
        }
        threadLocal.set(newEntry);
        ContextEntry toRestore = previous == null ? ContextEntry.ROOT : previous;
        attachedContext = new TaskExecutor(toRestore);
    }

    // Restores the context that was current before this scope was entered.
    @Override
    public final void close() {
        TaskExecutor current = TraceHolder.get();
        ContextEntry toAttach = (ContextEntry) this.attachedContext.value;
        ContextEntry expected = (ContextEntry) current.value;
        expected.getClass();
        // Fails with a named exception before the thread-local is read or written.
        if (toAttach == null) {
            throw new NullPointerException("toAttach");
        }
        ((ScopeHolder) ScopeFactory.storage).getClass();
        ThreadLocal threadLocal = ScopeHolder.current;
        ContextEntry attached = (ContextEntry) threadLocal.get();
        // A null slot counts as ROOT here; a mismatch is only logged with a stack trace, and the
        // restore below still happens.
        if ((attached == null ? ContextEntry.ROOT : attached) != expected) {
            Level level = Level.SEVERE;
            Throwable trace = new Throwable().fillInStackTrace();
            ScopeHolder.logger.log(level, "Context was not attached when detaching", trace);
        }
        // ROOT goes back in as null, matching how the constructor reads an empty slot.
        if (toAttach != ContextEntry.ROOT) {
            threadLocal.set(toAttach);
        } else {
            threadLocal.set(null);
        }
    }
}
