package com.belrebex.billing;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.work.impl.WorkDatabase_Impl;

import com.belrebex.framework.HostActivity;
import com.belrebex.nativeframework.FeralGameActivityInterface;

import dispatch.CallbackDispatcher;
import dispatch.PendingTask;
import execution.ServiceExecutor;
import executors.ExecutorWrapper;
import tasks.TaskExecutor;
import viewsupport.OnApplyWindowInsetsListener;
import viewsupport.ViewCompat;
import viewsupport.ViewDelegate;
import viewsupport.ViewDelegates;
import viewsupport.WindowInsetsCompat;

import java.util.concurrent.ExecutorService;

/**
 * Holds four fields whose contents depend on the constructor; the insets listener path needs the
 * HostActivity constructor.
 */
public final class WindowInsetsHandler implements TaskExecutor, OnApplyWindowInsetsListener {
    public final Object activity;
    public final Object executor;
    public final Object handler;
    public Object lastInsets;

    public WindowInsetsHandler(WorkDatabase_Impl workDatabase) {
        this.handler = workDatabase;
        this.executor = new InsertionAdapter(workDatabase, 4);
        this.activity = new SharedStatement(workDatabase, 2);
        this.lastInsets = new SharedStatement(workDatabase, 3);
    }

    public WindowInsetsHandler(ExecutorService executorService) {
        this.activity = new Handler(Looper.getMainLooper());
        this.lastInsets = new CallbackDispatcher(this, 1);
        ServiceExecutor serviceExecutor = new ServiceExecutor(executorService);
        this.handler = serviceExecutor;
        this.executor = new ExecutorWrapper(serviceExecutor);
    }

    public WindowInsetsHandler(HostActivity hostActivity) {
        this.activity = hostActivity;
        this.executor = new Handler(hostActivity.getMainLooper());
        this.handler = new PendingTask(this, 7);
        View decorView = hostActivity.getWindow().getDecorView();
        ViewDelegate delegate = ViewDelegates.DEFAULT;
        ViewCompat.setOnApplyWindowInsetsListener(decorView, this);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Tell native code whether the inset types in mask 519 are visible, then schedule the follow-up task.
        int visible = insets.impl.isVisible(519) ? 1 : 0;
        FeralGameActivityInterface.nativeSystemUiVisibilityChange(visible);
        // The latest insets are kept for the delayed task to read.
        this.lastInsets = insets;
        ((Handler) this.executor).postDelayed(((PendingTask) this.handler), 2000L);
        return insets;
    }
}
