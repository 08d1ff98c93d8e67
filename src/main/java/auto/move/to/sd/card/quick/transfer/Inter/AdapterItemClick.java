/*
 * Callback pair that list rows use to report a file tapped or a file to send.
 */
package auto.move.to.sd.card.quick.transfer.Inter;

import java.io.File;

public interface AdapterItemClick {
    public void sendClick(File file);

    public void itemClick(File file);
}
