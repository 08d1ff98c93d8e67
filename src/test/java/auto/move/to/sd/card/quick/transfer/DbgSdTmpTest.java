package auto.move.to.sd.card.quick.transfer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = Host.Volumes.class)
public class DbgSdTmpTest {
    @Test public void t() {
        Host.grantAllFilesAccess();
        java.io.File sd = Host.mountSdCard();
        System.out.println("SD=" + sd + " exists " + sd.exists());
        System.out.println("DIRS=" + Arrays.toString(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)));
        System.out.println("DIR=" + RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        System.out.println("ROOT=" + android.os.Environment.getExternalStorageDirectory() + " " + Arrays.toString(android.os.Environment.getExternalStorageDirectory().list()));
    }
}
