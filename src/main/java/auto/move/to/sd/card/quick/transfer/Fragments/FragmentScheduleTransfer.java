/*
 * Lets the user set up a scheduled folder transfer and arms the alarm that runs it. The settings
 * are a source folder, a destination folder, a time of day and the repeat days, all saved through
 * SP_Help. Folder picks go out from openDailog to the system tree picker or SelectionPathActivity
 * and come back through onActivityResult, where the isFrom flag set by the tapped text view picks
 * source or destination. The time picker and the switch lead through the same checks into
 * schuduleCall, which sets a one-shot exact alarm broadcast to MyAlarmReceiver. cancalSchudule
 * cancels that alarm by rebuilding the same broadcast PendingIntent.
 */
package auto.move.to.sd.card.quick.transfer.Fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import auto.move.to.sd.card.quick.transfer.R;
import auto.move.to.sd.card.quick.transfer.Receivers.MyAlarmReceiver;
import auto.move.to.sd.card.quick.transfer.SelectionPathActivity;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/**
 * Listens to its own switch, so every setChecked call made in this class can re-enter
 * onCheckedChanged. The saved on-flag is what keeps those re-entries from scheduling twice.
 */
public class FragmentScheduleTransfer extends Fragment implements CompoundButton.OnCheckedChangeListener {
    String TAG = "ActivityScheduleTransfer";
    /**
     * Static, so the day list is shared by every instance of this fragment and outlives it. The
     * daily button and the weekly dialog both rebuild it from scratch before use.
     */
    public static ArrayList<String> seletedDays = new ArrayList<>();
    SwitchCompat switchCompat;
    TextView txtFrom, txtTo, inTime, daySelected, btnWeekly, btnDaily;
    /**
     * Assigned only inside cancalSchudule. schuduleCall therefore relies on calling cancalSchudule
     * before it uses the manager.
     */
    AlarmManager manager;
    SP_Help sp_help;
    /**
     * Starting hour and minute for the time picker, refreshed to the current clock on each open.
     */
    public int mHour, mMinute;
    /**
     * Set by the source or destination click just before openDailog. onActivityResult reads it to
     * decide which text view and SP_Help key receive the picked folder.
     */
    Boolean isFrom = true;
    /**
     * A separate preferences file, "saved url", that holds only the raw tree URIs picked on API
     * 29. The SP_Help keys are kept apart from it.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SP_Help instance is fetched once here. Every later read and write of the schedule
        // settings in this fragment goes through it.
        sp_help = SP_Help.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_transfer,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sharedPreferences = getActivity().getSharedPreferences("saved url", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // All views must be bound before clicks() runs, because it attaches listeners to each of
        // them.
        switchCompat = view.findViewById(R.id.switchCompat);
        txtFrom = view.findViewById(R.id.txtFrom);
        txtTo = view.findViewById(R.id.txtTo);
        daySelected = view.findViewById(R.id.daySelected);
        inTime = view.findViewById(R.id.in_time);
        btnWeekly = view.findViewById(R.id.btnWeekly);
        btnDaily = view.findViewById(R.id.btnDaily);

        clicks();
        // The listener is attached before the saved state is restored. When the saved flag is on,
        // setChecked(true) fires onCheckedChanged, but that method sees the flag already set and
        // skips schuduleCall. Restoring the view therefore never re-arms the alarm.
        switchCompat.setOnCheckedChangeListener(this);

        switchCompat.setChecked(sp_help.getBooleanFromSp(sp_help.isSchduleTrasferServiceOn, false));

        // A null or empty saved path counts as not chosen, and a prompt is shown in its place.
        if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferSourceDir, null))) {
            txtFrom.setText(sp_help.getStringFromSp(sp_help.schduleTrasferSourceDir, null));
        } else {
            txtFrom.setText("Select Source Path");
        }

        if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferDestDir, null))) {
            txtTo.setText(sp_help.getStringFromSp(sp_help.schduleTrasferDestDir, null));
        } else {
            txtTo.setText("Select Destination Path");
        }

        daySelected.setText(sp_help.getStringFromSp(sp_help.schudleTransferRepatingDay, "Select Time"));

        // A stored time of 0 means no time has been chosen. Any other value is shown as formatted
        // by App_Utils.getTime.
        Long savedTime = sp_help.getLongFromSp(sp_help.schudleTransferTime, Long.valueOf(0));
        String time;
        if (savedTime != 0) {
            time = App_Utils.getTime(savedTime);
        } else {
            time = "Select Time";
        }
        inTime.setText(time);

        // isDaily decides which of the two mode buttons is shown highlighted in blue. When it is
        // unset, weekly is highlighted.
        if(sp_help.getBooleanFromSp(sp_help.isDaily,false)){
            btnWeekly.setBackgroundColor(getActivity().getResources().getColor(R.color.light_dark_grey));
            btnDaily.setBackgroundColor(getActivity().getResources().getColor(R.color.blue));
        }else {
            btnWeekly.setBackgroundColor(getActivity().getResources().getColor(R.color.blue));
            btnDaily.setBackgroundColor(getActivity().getResources().getColor(R.color.light_dark_grey));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 102 comes from two launches in openDailog: the system tree picker on API 25 and
        // below, and SelectionPathActivity on versions other than 29. The SDK test inside repeats
        // the same split, so each result is read in the form its launcher returns.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (isFrom) {
                File folder = null;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    // The tree URI is saved, and read/write access is granted and made
                    // persistable, so that access to the folder survives after this result is
                    // handled.
                    Uri treeUri = data.getData();
                    sp_help.saveStringInSp(sp_help.schudleTransferDocumentUri, String.valueOf(treeUri));
                    // Grant read and write permission on the Uri
                    getContext().grantUriPermission(getContext().getPackageName(),
                            treeUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // noinspection ResourceType
                        getContext().getContentResolver().takePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // The tree path is mapped back to a file path. For example,
                    // "/tree/primary:DCIM" splits on ":" into ["/tree/primary", "DCIM"], so the
                    // folder becomes the internal storage root plus "/DCIM". A path without
                    // "/primary:" is resolved against the SD card root instead. With no text after
                    // the colon, the volume root itself results.
                    String[] split = Objects.requireNonNull(data.getData().getPath()).split(":");
                    if (data.getData().getPath().contains("/primary:")) {
                        folder = new File(App_Utils.getInternalStorage() + (split.length > 1 ? File.separator + split[1] : ""));
                    } else {
                        folder = new File(App_Utils.getSdCardPathStorage(getContext()) + (split.length > 1 ? File.separator + split[1] : ""));
                    }
                } else {
                    // SelectionPathActivity returns the chosen absolute path in the "despath"
                    // extra.
                    folder = new File(data.getExtras().getString("despath"));
                }
                // A storage root cannot be a source. The method returns before saving, so the
                // previously saved source and its label stay as they were.
                if (folder.getAbsolutePath().equals(App_Utils.getInternalStorage()) || folder.getAbsolutePath().equals(App_Utils.getSdCardPathStorage(getContext()))) {
                    Toast.makeText(getContext(), "Not Select Root Path", Toast.LENGTH_SHORT).show();
                    return;
                }
                txtFrom.setText(folder.getAbsolutePath());
                sp_help.saveStringInSp(sp_help.schduleTrasferSourceDir, folder.getAbsolutePath());

                // Checks, in a fixed order, that the source is set, the destination is set and a
                // time is stored. The first missing one shows a warning and turns the switch off.
                // Unlike checkAndSetAlarm, this chain never arms the alarm; at most it reminds the
                // user to turn the switch on.
                if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferSourceDir, null))) {
                } else {
                    Toasty.warning(getContext(), "Select Source Path", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferDestDir, null))) {
                } else {
                    Toasty.warning(getContext(), "Select Destination Path", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (sp_help.getLongFromSp(sp_help.schudleTransferTime, Long.valueOf(0)) != 0) {
                } else {
                    Toasty.warning(getContext(), "Select Time", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (!sp_help.getBooleanFromSp(sp_help.isSchduleTrasferServiceOn, false)) {
                    Toasty.warning(getContext(), "Please On Switch", Toast.LENGTH_SHORT, true).show();
                    return;
                }
            } else {
                // Mirrors the source branch, but it fills txtTo and the destination key. The
                // single document-URI key is shared with the source branch, so it holds whichever
                // tree was picked last.
                File folder = null;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Uri treeUri = data.getData();

                    String[] split = Objects.requireNonNull(treeUri.getPath()).split(":");
                    sp_help.saveStringInSp(sp_help.schudleTransferDocumentUri, String.valueOf(treeUri));
                    // Grant read and write permission on the Uri
                    getContext().grantUriPermission(getContext().getPackageName(),
                            treeUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // noinspection ResourceType
                        getContext().getContentResolver().takePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    if (data.getData().getPath().contains("/primary:")) {
                        folder = new File(App_Utils.getInternalStorage() + (split.length > 1 ? File.separator + split[1] : ""));
                    } else {
                        folder = new File(App_Utils.getSdCardPathStorage(getContext()) + (split.length > 1 ? File.separator + split[1] : ""));
                    }

                } else {
                    folder = new File(data.getExtras().getString("despath"));
                }


                if (folder.getAbsolutePath().equals(App_Utils.getInternalStorage()) || folder.getAbsolutePath().equals(App_Utils.getSdCardPathStorage(getContext()))) {
                    Toast.makeText(getContext(), "Not Select Root Path", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only after the root check passes, so a rejected pick leaves the saved
                // destination unchanged.
                txtTo.setText(folder.getAbsolutePath());
                sp_help.saveStringInSp(sp_help.schduleTrasferDestDir, folder.getAbsolutePath());
                if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferSourceDir, null))) {
                } else {
                    Toasty.warning(getContext(), "Select Source Path", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferDestDir, null))) {
                } else {
                    Toasty.warning(getContext(), "Select Destination Path", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (sp_help.getLongFromSp(sp_help.schudleTransferTime, Long.valueOf(0)) != 0) {
                } else {
                    Toasty.warning(getContext(), "Select Time", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (!sp_help.getBooleanFromSp(sp_help.isSchduleTrasferServiceOn, false)) {
                    Toasty.warning(getContext(), "Please On Switch", Toast.LENGTH_SHORT, true).show();
                    return;
                }
            }
        }
        // Code 700 comes from permissionOpenDocumentTree, which openDailog uses on API 29. This
        // block runs whenever data is present. Its SDK test matches that launch, so the result is
        // read as a tree URI.
        if (requestCode == 700 && data != null) {
            if (isFrom) {
                File folder = null;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    Uri treeUri = data.getData();

                    // On API 29 the raw source tree URI is also kept in the "saved url" file under
                    // its own key, in addition to the shared SP_Help document-URI key.
                    editor.putString("schedule_source_tree_uri", treeUri.toString());
                    editor.apply();

                    sp_help.saveStringInSp(sp_help.schudleTransferDocumentUri, String.valueOf(treeUri));
                    // Grant read and write permission on the Uri
                    getContext().grantUriPermission(getContext().getPackageName(),
                            treeUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // noinspection ResourceType
                        getContext().getContentResolver().takePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // The same tree-path mapping as in the 102 branch. For example,
                    // "/tree/primary:Download" becomes the internal storage root plus "/Download".
                    String[] split = Objects.requireNonNull(data.getData().getPath()).split(":");
                    if (data.getData().getPath().contains("/primary:")) {
                        folder = new File(App_Utils.getInternalStorage() + (split.length > 1 ? File.separator + split[1] : ""));
                    } else {
                        folder = new File(App_Utils.getSdCardPathStorage(getContext()) + (split.length > 1 ? File.separator + split[1] : ""));
                    }
                } else {
                    folder = new File(data.getExtras().getString("despath"));
                }

                if (folder.getAbsolutePath().equals(App_Utils.getInternalStorage()) || folder.getAbsolutePath().equals(App_Utils.getSdCardPathStorage(getContext()))) {
                    Toast.makeText(getContext(), "Not Select Root Path", Toast.LENGTH_SHORT).show();
                    return;
                }
                txtFrom.setText(folder.getAbsolutePath());

                sp_help.saveStringInSp(sp_help.schduleTrasferSourceDir, folder.getAbsolutePath());

                if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferSourceDir, null))) {
                } else {
                    Toasty.warning(getContext(), "Select Source Path", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferDestDir, null))) {
                } else {
                    Toasty.warning(getContext(), "Select Destination Path", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (sp_help.getLongFromSp(sp_help.schudleTransferTime, Long.valueOf(0)) != 0) {
                } else {
                    Toasty.warning(getContext(), "Select Time", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                // This is the last check in the chain, so a warning here is followed by the
                // natural end of the method rather than a return.
                if (!sp_help.getBooleanFromSp(sp_help.isSchduleTrasferServiceOn, false)) {
                    Toasty.warning(getContext(), "Please On Switch", Toast.LENGTH_SHORT, true).show();
                }
            } else {
                File folder = null;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    Uri treeUri = data.getData();
                    // The destination tree URI gets its own key in the "saved url" file, so both
                    // trees picked on API 29 stay available separately there.
                    editor.putString("schedule_destination_tree_uri", treeUri.toString());
                    editor.apply();

                    // The path is split before the permission calls, but it is used only
                    // afterwards, in the "/primary:" test that picks internal or SD storage as the
                    // root.
                    String[] split = Objects.requireNonNull(treeUri.getPath()).split(":");

                    sp_help.saveStringInSp(sp_help.schudleTransferDocumentUri, String.valueOf(treeUri));
                    // Grant read and write permission on the Uri
                    getContext().grantUriPermission(getContext().getPackageName(),
                            treeUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // noinspection ResourceType
                        getContext().getContentResolver().takePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    if (data.getData().getPath().contains("/primary:")) {
                        folder = new File(App_Utils.getInternalStorage() + (split.length > 1 ? File.separator + split[1] : ""));
                    } else {
                        folder = new File(App_Utils.getSdCardPathStorage(getContext()) + (split.length > 1 ? File.separator + split[1] : ""));
                    }
                } else {
                    folder = new File(data.getExtras().getString("despath"));
                }

                // Same root rejection as for the source: the method returns before anything is
                // saved.
                if (folder.getAbsolutePath().equals(App_Utils.getInternalStorage()) || folder.getAbsolutePath().equals(App_Utils.getSdCardPathStorage(getContext()))) {
                    Toast.makeText(getContext(), "Not Select Root Path", Toast.LENGTH_SHORT).show();
                    return;
                }
                txtTo.setText(folder.getAbsolutePath());

                sp_help.saveStringInSp(sp_help.schduleTrasferDestDir, folder.getAbsolutePath());

                if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferSourceDir, null))) {
                } else {
                    Toasty.warning(getContext(), "Select Source Path", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferDestDir, null))) {
                } else {
                    Toasty.warning(getContext(), "Select Destination Path", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (sp_help.getLongFromSp(sp_help.schudleTransferTime, Long.valueOf(0)) != 0) {
                } else {
                    Toasty.warning(getContext(), "Select Time", Toast.LENGTH_SHORT, true).show();
                    switchCompat.setChecked(false);
                    return;
                }

                if (!sp_help.getBooleanFromSp(sp_help.isSchduleTrasferServiceOn, false)) {
                    Toasty.warning(getContext(), "Please On Switch", Toast.LENGTH_SHORT, true).show();
                }
            }
        }
    }

    /**
     * Enables the inputs and wires every click handler on the screen. onViewCreated calls it once,
     * after binding the views.
     */
    public void clicks() {
        switchCompat.setClickable(true);
        txtFrom.setEnabled(true);
        txtTo.setEnabled(true);
        inTime.setEnabled(true);

        txtFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before the dialog opens, because the result arrives later
                // in onActivityResult and is routed by this value.
                isFrom = true;
                openDailog();
            }
        });

        txtTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFrom = false;
                openDailog();
            }
        });

        inTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current hour and minute. The final false argument asks
                // for a 12-hour display.
                final Calendar c = Calendar.getInstance();
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Builds today's date at the picked hour and minute, with seconds and
                        // milliseconds zeroed. The stored value is therefore a full timestamp, not
                        // just a time of day.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        long timeInMillis = c.getTimeInMillis();
                        Log.e(TAG, "onTimeSet: "+timeInMillis );
                        // The time is saved before validation. Both rejection paths overwrite it
                        // with 0, so a rejected pick also clears any earlier valid time.
                        sp_help.saveLongInSp(sp_help.schudleTransferTime, timeInMillis);

                        final Calendar current_date = Calendar.getInstance();
                        Log.e(TAG, "onTimeSet: " + "0 " + hourOfDay);
                        Log.e(TAG, "onTimeSet: " + "1 " + current_date.get(Calendar.HOUR_OF_DAY));
                        Log.e(TAG, "onTimeSet: " + "2 " + minute);
                        Log.e(TAG, "onTimeSet: " + "3 " + current_date.get(Calendar.MINUTE));

                        // A time earlier today is rejected, and the switch is turned off.
                        if (hourOfDay < current_date.get(Calendar.HOUR_OF_DAY)) {
                            inTime.setText("Select Time");
                            sp_help.saveLongInSp(sp_help.schudleTransferTime, Long.valueOf(0));
                            switchCompat.setChecked(false);
                            Toasty.error(getContext(), "Invalid Time", Toast.LENGTH_LONG).show();
                        } else if (hourOfDay == current_date.get(Calendar.HOUR_OF_DAY) && minute <= current_date.get(Calendar.MINUTE)) {
                            inTime.setText("Select Time");
                            sp_help.saveLongInSp(sp_help.schudleTransferTime, Long.valueOf(0));
                            switchCompat.setChecked(false);
                            Toasty.error(getContext(), "Invalid Time", Toast.LENGTH_LONG).show();
                        } else {
                            inTime.setText(App_Utils.getTime(timeInMillis));
                            // Runs the full settings check, so the alarm is re-armed at the new
                            // time only when the switch is already on.
                            checkAndSetAlarm();
                        }
                    }
                }, mHour, mMinute, false);
                timePickerDialog.show();
            }
        });

        btnWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weeklyClick();
            }
        });

        btnDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Daily mode fills the list with all seven days. It saves both the joined label
                // and the list, the same pair the weekly dialog's OK button saves.
                btnWeekly.setBackgroundColor(getActivity().getResources().getColor(R.color.light_dark_grey));
                btnDaily.setBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                sp_help.saveBooleanInSp(sp_help.isDaily,true);

                seletedDays.clear();
                seletedDays.add("Monday");
                seletedDays.add("Tuesday");
                seletedDays.add("Wednesday");
                seletedDays.add("Thursday");
                seletedDays.add("Friday");
                seletedDays.add("Saturday");
                seletedDays.add("Sunday");

                // Joins the days with ", " and no trailing separator. Here the result is "Monday,
                // Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < seletedDays.size(); i++) {
                    builder.append(seletedDays.get(i));
                    if (i != seletedDays.size() - 1) {
                        builder.append(", ");
                    }
                }
                daySelected.setText(builder.toString());
                sp_help.saveStringInSp(sp_help.schudleTransferRepatingDay, builder.toString());
                sp_help.saveDaySelect(seletedDays);
            }
        });
    }

    /**
     * Checks source, destination and time in that order; each missing one warns and turns the
     * switch off. It schedules only when the saved on-flag is set, and otherwise just asks the
     * user to turn the switch on.
     */
    public void checkAndSetAlarm() {
        if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferSourceDir, null))) {
        } else {
            Toasty.warning(getContext(), "Select Source Path", Toast.LENGTH_SHORT, true).show();
            switchCompat.setChecked(false);
            return;
        }

        if (!TextUtils.isEmpty(sp_help.getStringFromSp(sp_help.schduleTrasferDestDir, null))) {
        } else {
            Toasty.warning(getContext(), "Select Destination Path", Toast.LENGTH_SHORT, true).show();
            switchCompat.setChecked(false);
            return;
        }

        if (sp_help.getLongFromSp(sp_help.schudleTransferTime, Long.valueOf(0)) != 0) {
        } else {
            Toasty.warning(getContext(), "Select Time", Toast.LENGTH_SHORT, true).show();
            switchCompat.setChecked(false);
            return;
        }

        if (!sp_help.getBooleanFromSp(sp_help.isSchduleTrasferServiceOn, false)) {
            Toasty.warning(getContext(), "Please On Switch", Toast.LENGTH_SHORT, true).show();
        } else {
            schuduleCall();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on schedules only if the saved flag is still off. schuduleCall saves
        // the flag as true before it calls setChecked(true), so the callback that call triggers
        // does not schedule a second time.
        if (isChecked) {
            if (!sp_help.getBooleanFromSp(sp_help.isSchduleTrasferServiceOn, false)) {
                schuduleCall();
            }
        } else {
            // Any uncheck cancels the alarm. This covers unchecks made by the user and those made
            // by the validation paths.
            cancalSchudule();
        }
    }

    public void schuduleCall() {
        // A stored time of 0 means none was chosen. The switch is left alone here, unlike in the
        // other checks.
        if (!(sp_help.getLongFromSp(sp_help.schudleTransferTime, Long.valueOf(0)) != 0)) {
            Toasty.warning(getContext(), "Select Time", Toast.LENGTH_SHORT, true).show();
            return;
        }

        Long timeInMillis = sp_help.getLongFromSp(sp_help.schudleTransferTime, System.currentTimeMillis());
        // A time picked on an earlier day is moved on by whole days to its next occurrence, so the
        // alarm is not armed in the past.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(timeInMillis);
        // Worked example: a pick of 09:00 saved yesterday, with the clock now at 10:00. Adding one
        // day gives today 09:00, which is still past, so a second day is added and the alarm lands
        // on tomorrow at 09:00.
        while (next.getTimeInMillis() < System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        timeInMillis = next.getTimeInMillis();

        // Cancelling first clears any earlier alarm and assigns manager, which the set calls below
        // need. Because it also clears the on-flag and unchecks the switch, both are set back
        // right after.
        cancalSchudule();

        Intent intent = new Intent(getContext(), MyAlarmReceiver.class);
        // The intent target and request code must equal those in cancalSchudule. Otherwise cancel
        // would not find this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 302, intent, PendingIntent.FLAG_MUTABLE);

        // The flag must be saved before setChecked(true). Otherwise the listener would see it off
        // and call schuduleCall again.
        sp_help.saveBooleanInSp(sp_help.isSchduleTrasferServiceOn, true);
        String time = App_Utils.getTime(timeInMillis);
        Toasty.success(getContext(), "Transfer Call " + time, Toast.LENGTH_SHORT, true).show();
        switchCompat.setChecked(true);
        // BootCompeleteReciver re-arms the alarm from this key after a reboot.
        sp_help.saveLongInSp(sp_help.schudleTransferRepetingTime, timeInMillis);

        // This is a single one-shot alarm at the stored timestamp. AutoMove arms the next day's
        // when it fires. The API 23+ call also lets it fire while the device is idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }

    public void cancalSchudule() {
        // Fetches the alarm service into the shared field, so any later schuduleCall in the same
        // flow can use it.
        manager = ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE));
        Intent alarmIntent = new Intent(getContext(), MyAlarmReceiver.class);

        // Must match the broadcast PendingIntent used when scheduling
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 302, alarmIntent, PendingIntent.FLAG_MUTABLE);

        manager.cancel(pendingIntent);
        // Clears the stored next-fire time along with the on-flag, so both keys read as off after
        // a cancel.
        sp_help.saveLongInSp(sp_help.schudleTransferRepetingTime, 0L);
        sp_help.saveBooleanInSp(sp_help.isSchduleTrasferServiceOn, false);
        // When the switch was on, this fires onCheckedChanged(false), which calls cancalSchudule
        // once more. That inner call finds the switch already off, so its setChecked causes no
        // further callback and the recursion stops after one level.
        switchCompat.setChecked(false);
    }

    public void openDailog() {
        // Shows a bottom sheet offering internal storage, plus the SD card when App_Utils reports
        // an SD path.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(R.layout.dialog_user_select);

        LinearLayout inStorage = bottomSheetDialog.findViewById(R.id.lin_in_storage);
        LinearLayout sdStorage = bottomSheetDialog.findViewById(R.id.lin_sd_storage);
        ConstraintLayout root = bottomSheetDialog.findViewById(R.id.rootDialog);

        root.setBackgroundColor(getResources().getColor(R.color.black_transparent));

        // An empty SD path hides the SD option, so only internal storage can be picked.
        if (TextUtils.isEmpty(App_Utils.getSdCardPathStorage(getContext()))) {
            sdStorage.setVisibility(View.GONE);
        } else {
            sdStorage.setVisibility(View.VISIBLE);
        }

        inStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the launcher by API level. On 25 and below it opens the system tree picker
                // with request 102. On exactly 29 it opens the tree picker at the storage root
                // with request 700. On any other version it opens SelectionPathActivity at the
                // root with request 102, and the chosen path comes back in "despath".
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    bottomSheetDialog.dismiss();
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra("android.content.extra.SHOW_ADVANCED", true), 102);
                } else {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        bottomSheetDialog.dismiss();
                        permissionOpenDocumentTree(getActivity(), App_Utils.getInternalStorage(), 700);
                    } else {
                        startActivityForResult(new Intent(getContext(), SelectionPathActivity.class).putExtra("pathforselection", App_Utils.getInternalStorage()), 102);
                        bottomSheetDialog.dismiss();
                    }
                }
            }
        });

        sdStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same routing as the internal option, but it starts from the SD card root where a
                // starting location is passed.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    bottomSheetDialog.dismiss();
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra("android.content.extra.SHOW_ADVANCED", true), 102);
                } else {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        bottomSheetDialog.dismiss();
                        permissionOpenDocumentTree(getActivity(), App_Utils.getSdCardPathStorage(getActivity()), 700);
                    } else {
                        startActivityForResult(new Intent(getContext(), SelectionPathActivity.class).putExtra("pathforselection", App_Utils.getSdCardPathStorage(getContext())), 102);
                        bottomSheetDialog.dismiss();
                    }
                }
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Switches to weekly mode and opens a dialog of seven day toggles. The result is saved only
     * when OK is pressed.
     */
    public void weeklyClick() {
        btnWeekly.setBackgroundColor(getActivity().getResources().getColor(R.color.blue));
        btnDaily.setBackgroundColor(getActivity().getResources().getColor(R.color.light_dark_grey));
        sp_help.saveBooleanInSp(sp_help.isDaily,false);

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_day_select);

        ImageView imgMon = dialog.findViewById(R.id.img_mon);
        ImageView imgTue = dialog.findViewById(R.id.img_tue);
        ImageView imgWed = dialog.findViewById(R.id.img_wed);
        ImageView imgThu = dialog.findViewById(R.id.img_thu);
        ImageView imgFri = dialog.findViewById(R.id.img_fri);
        ImageView imgSat = dialog.findViewById(R.id.img_sat);
        ImageView imgSun = dialog.findViewById(R.id.img_sun);
        TextView okButton = dialog.findViewById(R.id.txt_ok);


        // The shared list is cleared and then reloaded from the saved selection. Toggles from an
        // earlier dialog closed without OK are therefore dropped.
        seletedDays.clear();
        // With no saved selection, every day starts unselected. A saved list marks exactly the
        // days it contains.
        if (sp_help.getDaySelect() != null && sp_help.getDaySelect().size() > 0) {
            seletedDays.addAll(sp_help.getDaySelect());

            if (seletedDays.contains("Monday")) {
                imgMon.setImageResource(R.drawable.select);
            } else {
                imgMon.setImageResource(R.drawable.unselect);
            }
            if (seletedDays.contains("Tuesday")) {
                imgTue.setImageResource(R.drawable.select);
            } else {
                imgTue.setImageResource(R.drawable.unselect);
            }
            if (seletedDays.contains("Wednesday")) {
                imgWed.setImageResource(R.drawable.select);
            } else {
                imgWed.setImageResource(R.drawable.unselect);
            }
            if (seletedDays.contains("Thursday")) {
                imgThu.setImageResource(R.drawable.select);
            } else {
                imgThu.setImageResource(R.drawable.unselect);
            }
            if (seletedDays.contains("Friday")) {
                imgFri.setImageResource(R.drawable.select);
            } else {
                imgFri.setImageResource(R.drawable.unselect);
            }
            if (seletedDays.contains("Saturday")) {
                imgSat.setImageResource(R.drawable.select);
            } else {
                imgSat.setImageResource(R.drawable.unselect);
            }
            if (seletedDays.contains("Sunday")) {
                imgSun.setImageResource(R.drawable.select);
            } else {
                imgSun.setImageResource(R.drawable.unselect);
            }
        } else {
            imgMon.setImageResource(R.drawable.unselect);
            imgTue.setImageResource(R.drawable.unselect);
            imgWed.setImageResource(R.drawable.unselect);
            imgThu.setImageResource(R.drawable.unselect);
            imgFri.setImageResource(R.drawable.unselect);
            imgSat.setImageResource(R.drawable.unselect);
            imgSun.setImageResource(R.drawable.unselect);
        }

        // Each icon flips its day in the shared list and swaps its image to match. New days go to
        // the end, so the list keeps tap order.
        imgMon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seletedDays.contains("Monday")) {
                    seletedDays.remove("Monday");
                    imgMon.setImageResource(R.drawable.unselect);
                } else {
                    seletedDays.add("Monday");
                    imgMon.setImageResource(R.drawable.select);
                }
            }
        });

        imgTue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seletedDays.contains("Tuesday")) {
                    seletedDays.remove("Tuesday");
                    imgTue.setImageResource(R.drawable.unselect);
                } else {
                    seletedDays.add("Tuesday");
                    imgTue.setImageResource(R.drawable.select);
                }
            }
        });

        imgWed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seletedDays.contains("Wednesday")) {
                    seletedDays.remove("Wednesday");
                    imgWed.setImageResource(R.drawable.unselect);
                } else {
                    seletedDays.add("Wednesday");
                    imgWed.setImageResource(R.drawable.select);
                }
            }
        });

        imgThu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seletedDays.contains("Thursday")) {
                    seletedDays.remove("Thursday");
                    imgThu.setImageResource(R.drawable.unselect);
                } else {
                    seletedDays.add("Thursday");
                    imgThu.setImageResource(R.drawable.select);
                }
            }
        });

        imgFri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seletedDays.contains("Friday")) {
                    seletedDays.remove("Friday");
                    imgFri.setImageResource(R.drawable.unselect);
                } else {
                    seletedDays.add("Friday");
                    imgFri.setImageResource(R.drawable.select);
                }
            }
        });

        imgSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seletedDays.contains("Saturday")) {
                    seletedDays.remove("Saturday");
                    imgSat.setImageResource(R.drawable.unselect);
                } else {
                    seletedDays.add("Saturday");
                    imgSat.setImageResource(R.drawable.select);
                }
            }
        });

        imgSun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seletedDays.contains("Sunday")) {
                    seletedDays.remove("Sunday");
                    imgSun.setImageResource(R.drawable.unselect);
                } else {
                    seletedDays.add("Sunday");
                    imgSun.setImageResource(R.drawable.select);
                }
            }
        });

        // Joins the days in list order. Tapping Friday and then Monday on an empty list saves
        // "Friday, Monday". With no days selected, an empty string is saved and shown.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < seletedDays.size(); i++) {
                    builder.append(seletedDays.get(i));
                    if (i != seletedDays.size() - 1) {
                        builder.append(", ");
                    }
                }
                daySelected.setText(builder.toString());
                sp_help.saveStringInSp(sp_help.schudleTransferRepatingDay, builder.toString());
                sp_help.saveDaySelect(seletedDays);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The initial location is set only for a non-empty path.
     */
    public final void permissionOpenDocumentTree(Context context, String path, int requestCode) {
        // Asks for write, read and persistable grants on the tree the user picks. The result comes
        // back to onActivityResult under the given request code.
        try {
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            if (path != null && path.length() != 0) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getInitialUri(context, path));
            }
            // A failure to launch the picker is caught and printed here, so it does not reach the
            // outer fallback.
            try {
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.setType("*/*");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getInitialUri(context, path));
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * From API 24, a path that is not already a content URI is turned into a FileProvider URI.
     * Below 24, a plain path becomes a file URI. A string that already has the matching scheme is
     * parsed as is.
     */
    public static Uri getInitialUri(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!path.contains("content://")) {
                return getProviderUri(context, path);
            }
            return Uri.parse(path);
        } else if (!path.contains("file://")) {
            return Uri.fromFile(new File(path));
        } else {
            return Uri.parse(path);
        }
    }

    /**
     * Maps a file path to a content URI under this app's provider authority. If FileProvider
     * rejects the path, for example because it lies outside the provider's configured roots, it
     * falls back to a file URI. A null path returns null.
     */
    public static Uri getProviderUri(Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, "auto.move.to.sd.card.quick.transfer.provider", new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return Uri.fromFile(new File(path));
        }
    }

    /**
     * True only for a tree URI from the external storage provider whose document ID is a volume
     * root and not the primary volume.
     */
    private static boolean checkIfSDCardRoot(Uri uri) {
        return isExternalStorageDocument(uri) && isRootUri(uri) && !isInternalStorage(uri);
    }

    /**
     * A tree document ID has the form volume:relative-path, so a root ends in a colon. For
     * example, "primary:" is a root and "primary:DCIM" is not. getTreeDocumentId throws for URIs
     * that are not trees.
     */
    private static boolean isRootUri(Uri uri) {
        return DocumentsContract.getTreeDocumentId(uri).endsWith(":");
    }

    public static boolean isInternalStorage(Uri uri) {
        // The primary volume is detected by "primary" appearing anywhere in the tree document ID,
        // and only for URIs from the external storage provider.
        return isExternalStorageDocument(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // Compares the URI authority to the system external storage documents provider. A null
        // authority gives false instead of throwing.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Copies each primitive into a new boxed array of the same length. An empty input gives an
     * empty array, and a null input throws.
     */
    public static Double[] toBoxed(double[] values) {
        int length = values.length;
        final Double[] boxed = new Double[length];
        for (int i = 0; i < length; ++i) {
            boxed[i] = values[i];
        }
        return boxed;
    }
}
