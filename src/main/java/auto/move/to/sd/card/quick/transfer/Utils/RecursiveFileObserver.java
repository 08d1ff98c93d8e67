package auto.move.to.sd.card.quick.transfer.Utils;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches a folder and every folder under it, folders created while watching included. One plain
 * observer per folder does the watching; this object only holds them and is never started itself.
 * Each event reaches the listener masked to a single event constant, with the entry's absolute
 * File.
 */
public class RecursiveFileObserver extends FileObserver {
    String mPath;
    int mMask;
    EventListener mListener;
    List<SingleFileObserver> mObservers = new ArrayList<>();

    public interface EventListener {
        void onEvent(int event, File file);
    }

    public RecursiveFileObserver(String path, int mask, EventListener listener) {
        super(path, mask);
        mPath = path;
        mMask = mask;
        mListener = listener;
    }

    @Override
    public void startWatching() {
        watchTree(new File(mPath));
    }

    @Override
    public synchronized void stopWatching() {
        for (SingleFileObserver observer : mObservers) {
            observer.stopWatching();
        }
        mObservers.clear();
    }

    /**
     * Folders made together with a new folder (mkdirs) exist before anyone watches the new one, so
     * the whole new tree is walked.
     */
    private synchronized void watchTree(File dir) {
        // CREATE is always watched, so new folders are seen even when the listener did not ask.
        SingleFileObserver observer = new SingleFileObserver(dir.getAbsolutePath(), mMask | CREATE);
        mObservers.add(observer);
        observer.startWatching();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    watchTree(file);
                }
            }
        }
    }

    /**
     * The folder observers call this with the entry's absolute path.
     */
    @Override
    public void onEvent(int event, String path) {
        // Strips flag bits such as the directory flag, leaving one event constant.
        int eventType = event & ALL_EVENTS;
        File file = new File(path);
        if (eventType == CREATE && file.isDirectory()) {
            watchTree(file);
        }
        if ((eventType & mMask) != 0) {
            mListener.onEvent(eventType, file);
        }
    }

    class SingleFileObserver extends FileObserver {
        String mPath;

        SingleFileObserver(String path, int mask) {
            super(path, mask);
            mPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // A null path is an event on the watched folder itself.
            RecursiveFileObserver.this.onEvent(event, path == null ? mPath : mPath + File.separator + path);
        }
    }
}
