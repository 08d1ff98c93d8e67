/*
 * On every alarm broadcast, fetches the AutoMove instance for the given context and runs its
 * doWork.
 */
package auto.move.to.sd.card.quick.transfer.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import auto.move.to.sd.card.quick.transfer.Services.AutoMove;

public class MyAlarmReceiver extends BroadcastReceiver {
    AutoMove autoMove;
    @Override
    public void onReceive(Context context, Intent intent) {
        autoMove = AutoMove.getInstance(context);
        autoMove.doWork();
    }
}
