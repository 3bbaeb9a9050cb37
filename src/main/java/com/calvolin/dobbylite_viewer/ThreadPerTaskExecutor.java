/*
 * Runs each submitted task on its own newly started thread, so tasks never wait for one another.
 */
package com.calvolin.dobbylite_viewer;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor
{
    public void execute(Runnable r) 
    {
        new Thread(r).start();
    }
}
