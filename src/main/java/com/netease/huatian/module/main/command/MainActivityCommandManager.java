/*
 * Runs queued main-activity commands one at a time through a process-wide singleton. start begins
 * the chain, and each command's onFinished callback polls and runs the next one; busy stays true
 * until the queue is found empty. hasShown is set once any command reports that it displayed
 * something, is never reset here, and is read by commands such as the lucky bag popup so they can
 * skip themselves.
 */
package com.netease.huatian.module.main.command;

import android.app.Activity;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jetbrains.annotations.NotNull;

public class MainActivityCommandManager {

    private static volatile MainActivityCommandManager instance;

    private MainActivityCommandManager() {
    }

    private volatile boolean hasShown = false;

    private Queue<IMainActivityCommand> commandQueue = new LinkedBlockingQueue<>();

    public static MainActivityCommandManager getInstance() {
        if (instance == null) {
            synchronized (MainActivityCommandManager.class) {
                if (instance == null) {
                    instance = new MainActivityCommandManager();
                }
            }
        }
        return instance;
    }

    private volatile boolean  busy = false;

    /**
     * Null commands are ignored. Adding a command only queues it: a chain that is already running
     * will reach it, and otherwise a later start call will.
     */
    public synchronized void addCommand(IMainActivityCommand command) {
        if (command == null) return;
        commandQueue.add(command);
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public synchronized boolean isShown() {
        return hasShown;
    }

    public synchronized void  start(Activity activity) {
        if (activity == null) return;
        // A second start while a chain is running returns at once; commands added meanwhile are
        // still picked up by the running chain.
        if (busy) return;
        busy = true;
        showNextCommand(activity);
    }

    private synchronized void showNextCommand(@NotNull final Activity activity) {
        IMainActivityCommand command = commandQueue.poll();
        if (command != null) {
            // A command that finishes synchronously (for example an upgrade command with no
            // dialog) runs the next command from inside this execute call, so the chain recurses
            // rather than returning first.
            command.execute(activity, new IMainActivityCommand.Callback() {
                @Override
                public void onFinished(Activity activity, boolean hasShown) {
                    showNextCommand(activity);
                    if (hasShown && !MainActivityCommandManager.this.hasShown) {
                        MainActivityCommandManager.this.hasShown = true;
                    }
                }
            });
        }else {
            // An empty queue ends the chain, so the next start call can begin again.
            busy = false;
        }
    }

}
