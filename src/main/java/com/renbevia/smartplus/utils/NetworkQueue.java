/*
 * Runs commands one at a time from a FIFO queue. addCommandToQueue starts a command at once when
 * none is in flight, and sendCallbackToQueue ends the running command and starts the next. The
 * queue, the current command and isProcessing change only under the instance lock. The runnables
 * and callbacks run outside that lock, on whichever thread made the call.
 */
package com.renbevia.smartplus.utils;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/**
 * Serial queue of the cloud sync's network commands: 0 runs method1 (get the user), 1 runs method2
 * (put the network file). A command runs until sendCallbackToQueue reports its result, which goes to
 * that command's callback; then the next command runs. Callers use both NetworkQueue.instance and
 * NetworkQueue.getInstance().
 */
public class NetworkQueue {

    public interface Callback {
        void onResult(boolean isSuccess, Object data);
    }

    private static final class Command {
        final int type;
        final Callback callback;

        Command(int type, Callback callback) {
            this.type = type;
            this.callback = callback;
        }
    }

    public static NetworkQueue instance = new NetworkQueue();

    public static NetworkQueue getInstance() {
        return instance;
    }

    /**
     * True from the moment runNext takes a command until sendCallbackToQueue is called. Within
     * this class only sendCallbackToQueue clears it, so a runnable that never reports leaves the
     * queue stopped.
     */
    public boolean isProcessing = false;

    public final MutableLiveData<Boolean> mRefreshStates = new MutableLiveData<>();

    public final MutableLiveData<List<String>> mRefreshGroup = new MutableLiveData<>();

    public final MutableLiveData<Boolean> isFailToUploadNetwork = new MutableLiveData<>();

    private final Queue<Command> commands = new ArrayDeque<>();
    private Command current;
    private Runnable method1;
    private Runnable method2;

    public MutableLiveData<Boolean> isFailToUploadNetwork() {
        return isFailToUploadNetwork;
    }

    public void setMethod1(Runnable method) {
        method1 = method;
    }

    public void setMethod2(Runnable method) {
        method2 = method;
    }

    public void addCommandToQueue(int type) {
        addCommandToQueue(type, null);
    }

    public void addCommandToQueue(int type, Callback callback) {
        synchronized (this) {
            commands.add(new Command(type, callback));
        }
        // This call is made outside the lock, so on an idle queue the new command's runnable runs
        // on this thread before addCommandToQueue returns.
        runNext();
    }

    public void sendCallbackToQueue(boolean isSuccess) {
        sendCallbackToQueue(isSuccess, null);
    }

    public void sendCallbackToQueue(boolean isSuccess, Object data) {
        Command finished;
        synchronized (this) {
            finished = current;
            current = null;
            isProcessing = false;
        }
        if (finished != null && finished.callback != null) {
            finished.callback.onResult(isSuccess, data);
        }
        runNext();
    }

    private void runNext() {
        Runnable method;
        synchronized (this) {
            if (isProcessing || commands.isEmpty()) {
                return;
            }
            current = commands.poll();
            isProcessing = true;
            // Any type other than 0 selects method2; type 5, for example, runs method2.
            method = current.type == 0 ? method1 : method2;
        }
        if (method != null) {
            method.run();
        } else {
            // When no runnable is set, the command fails with (false, null), and the next waiting
            // command starts through this nested call.
            sendCallbackToQueue(false);
        }
    }
}
