/*
 * Gives screens one access point to GallaryRepo, forwarding each call and returning that call's
 * LiveData unchanged. Each call starts a new query and returns a new LiveData, so observing twice
 * runs two queries. The four large-file getters fill their lists later, on a background thread.
 * The folder getters fill theirs before returning. For those, path is a bucket ID or "All", except
 * audio, where it is matched as part of the file path.
 */
package auto.move.to.sd.card.quick.transfer.ModelFile;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import auto.move.to.sd.card.quick.transfer.Repos.GallaryRepo;

import java.util.ArrayList;

public class ActivityMainViewModel extends AndroidViewModel {

    /**
     * Built once per view model from the Application, so every call on this view model goes
     * through the same repository.
     */
    public GallaryRepo gallaryRepo;

    public ActivityMainViewModel(Application application) {
        super(application);
        gallaryRepo = new GallaryRepo(application);
    }

    public MutableLiveData<ArrayList<String>> getLargeImage() {
        return gallaryRepo.getLargeImageFile();
    }

    public MutableLiveData<ArrayList<String>> getLargeVideo() {
        return gallaryRepo.getLargeVideoFile();
    }

    public MutableLiveData<ArrayList<String>> getLargeAudio() {
        return gallaryRepo.getLargeAudioFile();
    }

    public MutableLiveData<ArrayList<String>> getOtherFile() {
        return gallaryRepo.getOtherFile();
    }

    public MutableLiveData<ArrayList<String>> getFolderImages(String path) {
        return gallaryRepo.getImages(path);
    }

    public MutableLiveData<ArrayList<String>> getFolderVideo(String path) {
        return gallaryRepo.getVideos(path);
    }

    public MutableLiveData<ArrayList<String>> getFolderAudio(String path) {
        return gallaryRepo.getAudio(path);
    }

    public MutableLiveData<ArrayList<String>> getFolderDocuments(String path) {
        return gallaryRepo.getDocument(path);
    }

    public MutableLiveData<ArrayList<String>> getFolderApk(String path) {
        return gallaryRepo.getApk(path);
    }

}
