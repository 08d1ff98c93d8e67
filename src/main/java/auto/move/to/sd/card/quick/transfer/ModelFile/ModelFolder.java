/*
 * Holds one folder's bucket ID, path and display name. The constructor sets all three, and the
 * setters let any of them be replaced later.
 */
package auto.move.to.sd.card.quick.transfer.ModelFile;

public class ModelFolder {

    String bucketID;
    String bucketPath;
    String bucketName;

    public String getBucketID() {
        return bucketID;
    }

    public void setBucketID(String bucketID) {
        this.bucketID = bucketID;
    }

    public String getBucketPath() {
        return bucketPath;
    }

    public void setBucketPath(String bucketPath) {
        this.bucketPath = bucketPath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public ModelFolder(String bucketID,String bucketPath,String bucketName) {
        this.bucketID = bucketID;
        this.bucketPath = bucketPath;
        this.bucketName=bucketName;
    }

}
