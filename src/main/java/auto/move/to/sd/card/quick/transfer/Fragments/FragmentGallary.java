/*
 * Shows the media files of one bucket as a four-column grid and lets the user copy, move, delete
 * or inspect a selection of them. The arguments from newInstance choose the bucket and the mode
 * (image, video, audio, apk or document), and refreshData loads the matching list from the
 * ViewModel each time the fragment resumes. The selection lives in the static seletedDataPath
 * list, and broadcasts with the actions SELECTED_DATA, DESELECTED_DATA, PATH_SELECT_DATA and
 * VISIBLITY show or hide the bottom menu. For copy or move, a bottom sheet picks a storage, a
 * folder picker returns with request 102, and onActivityResult runs FileOperation on a copy of the
 * selection. On Android 10, the SD card first needs a tree grant through request 700, which is
 * stored in shared preferences.
 */
package auto.move.to.sd.card.quick.transfer.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import auto.move.to.sd.card.quick.transfer.Adapter.AdapterFolderData;
import auto.move.to.sd.card.quick.transfer.ModelFile.ActivityMainViewModel;
import auto.move.to.sd.card.quick.transfer.R;
import auto.move.to.sd.card.quick.transfer.SelectionPathActivity;
import auto.move.to.sd.card.quick.transfer.Utils.App_Utils;
import auto.move.to.sd.card.quick.transfer.Utils.FileOperation;
import auto.move.to.sd.card.quick.transfer.Utils.SP_Help;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

public class FragmentGallary extends Fragment implements FileOperation.OperationDone {
    /**
     * Both come from the arguments that newInstance sets. mode decides which ViewModel query
     * refreshData runs.
     */
    String bucketid, mode;
    ConstraintLayout bottomLargeMenu;
    /**
     * The ViewModel is scoped to this fragment instance, so each bucket page gets its own.
     */
    ActivityMainViewModel activityMainViewModel;
    RecyclerView rvData;
    LinearLayout largeBottomHolder;
    ProgressBar progress;
    FileOperation fileOperation;
    /**
     * The adapter starts with this empty list. Loaded paths reach it later through
     * updateImageList.
     */
    ArrayList<String> pathList = new ArrayList<>();
    AdapterFolderData adapterFolderData;
    /**
     * Set by the copy or move button before the storage chooser opens. It is read back in
     * onActivityResult after the picker returns, which chooses between copying and moving.
     */
    Boolean isDataCopy = false;
    TextView btnAll, btnDeselectAll, txtinfo, txtcopy, txtmove;
    ImageView imgAll, imgDelete, imgCopy, imgDetails, imgMove;
    /**
     * The "saved url" preference file holds external_tree_uri. An empty or absent value means no
     * SD card tree has been granted yet.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static String TAG = "FragmentGallary";
    TextView longPress;
    SP_Help sp_help;
/**
 * Static, so it is shared by every instance and by any class in the process. It holds the paths of
 * the current selection and is emptied by refreshData and by the VISIBLITY broadcast.
 */
public static  ArrayList<String> seletedDataPath = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityMainViewModel = ViewModelProviders.of(this).get(ActivityMainViewModel.class);
        // getArguments() returns null unless the fragment was built with newInstance, so that
        // factory is required.
        bucketid = getArguments().getString("bID");
        mode = getArguments().getString("mode");
        sp_help=SP_Help.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SELECTED_DATA");
        intentFilter.addAction("DESELECTED_DATA");
        intentFilter.addAction("PATH_SELECT_DATA");
        intentFilter.addAction("VISIBLITY");

        // The receiver is registered on the activity, before any view exists, and is unregistered
        // in onDestroy. The three-argument overload with an export flag is used from Android O
        // upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);

        } else {
            getActivity().registerReceiver(receiver, intentFilter);
        }
        // The fragment passes itself as the OperationDone listener, so FileOperation can call back
        // into refreshAfterData.
        fileOperation = new FileOperation(getActivity(), this);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_gallary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvData = view.findViewById(R.id.rvData);
        progress = view.findViewById(R.id.progress);
        btnAll = view.findViewById(R.id.btnAll);
        imgAll = view.findViewById(R.id.imgAll);
        btnDeselectAll = view.findViewById(R.id.btnDeselectAll);
        longPress = view.findViewById(R.id.long_press);
        bottomLargeMenu = view.findViewById(R.id.bottom_menu);
        largeBottomHolder = view.findViewById(R.id.bottom_menu_holder);


        // The action icons and labels are looked up inside the bottom menu layout, not the
        // fragment root.
        imgCopy = bottomLargeMenu.findViewById(R.id.img_copy);
        imgDetails = bottomLargeMenu.findViewById(R.id.img_details);
        txtinfo = bottomLargeMenu.findViewById(R.id.txtinfo);
        imgMove = bottomLargeMenu.findViewById(R.id.img_move);
        imgDelete = bottomLargeMenu.findViewById(R.id.img_delete);

        txtcopy = bottomLargeMenu.findViewById(R.id.txtcopy);
        txtmove = bottomLargeMenu.findViewById(R.id.txtmove);


        sharedPreferences = getActivity().getSharedPreferences("saved url", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // This runs only when at least one item is already selected. sendBroadcast delivers
        // asynchronously, so the receiver runs after this handler returns and sees the list as
        // allSelcted left it.
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seletedDataPath.size() != 0) {
                    getContext().sendBroadcast(new Intent("PATH_SELECT_DATA"));
                    adapterFolderData.allSelcted();
                }
            }
        });

        // Acts the same as the text button, and also switches the icon to its selected drawable.
        imgAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seletedDataPath.size() != 0) {
                    imgAll.setImageResource(R.drawable.select);
                    getContext().sendBroadcast(new Intent("PATH_SELECT_DATA"));
                    adapterFolderData.allSelcted();
                }
            }
        });

        // There is no size check here: the icon is reset and the adapter is asked to clear its
        // selection.
        btnDeselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgAll.setImageResource(R.drawable.unselect);
                adapterFolderData.allClearSelect();


            }
        });


        // Copy and move differ only in the isDataCopy flag. The same storage chooser follows for
        // both.
        imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seletedDataPath.size() != 0) {
                    isDataCopy = true;
                    openDailog();
                }
            }
        });

        imgMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seletedDataPath.size() != 0) {
                    isDataCopy = false;
                    openDailog();
                }
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seletedDataPath.size() != 0) {
                    deleteDailog();
                }
            }
        });

        imgDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details dialog reads index 0, so it is offered only when exactly one item is
                // selected.
                if (seletedDataPath.size() != 0 && seletedDataPath.size() == 1) {
                    openDetailsDailog();

                }
            }
        });




        // The adapter gets the mode, so it can tell which kind of media the paths hold.
        adapterFolderData = new AdapterFolderData(pathList, getContext(), mode);
        rvData.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rvData.setAdapter(adapterFolderData);


    }

    /**
     * Maps selection broadcasts to the menu's visibility. DESELECTED_DATA hides the menu and shows
     * the long-press hint. VISIBLITY hides the menu and empties the selection. PATH_SELECT_DATA
     * and SELECTED_DATA fall through to the block that shows the menu. With exactly one item,
     * PATH_SELECT_DATA only reveals the details action and returns early. For example, with three
     * items, PATH_SELECT_DATA hides details, breaks, and then shows the menu with details still
     * hidden.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DESELECTED_DATA":
                    largeBottomHolder.setVisibility(View.GONE);
                    btnAll.setVisibility(View.GONE);
                    btnAll.setVisibility(View.GONE);
                    imgAll.setVisibility(View.GONE);
                    longPress.setVisibility(View.VISIBLE);
                    btnDeselectAll.setVisibility(View.GONE);
                    return;
                case "PATH_SELECT_DATA":
                    // The early return leaves the rest of the menu in whatever state it already
                    // had.
                    if (seletedDataPath.size() == 1) {
                        imgDetails.setVisibility(View.VISIBLE);
                        txtinfo.setVisibility(View.VISIBLE);
                        return;
                    }
                    imgDetails.setVisibility(View.GONE);
                    txtinfo.setVisibility(View.GONE);
                    break;
                case "SELECTED_DATA":
                    break;
                case "VISIBLITY":
                    largeBottomHolder.setVisibility(View.GONE);
                    seletedDataPath.clear();
                    // The receiver is live from onCreate, before onViewCreated has built the
                    // adapter, so the adapter can still be null here.
                    if (adapterFolderData != null) {
                        adapterFolderData.allClearSelect();
                    }
                    return;
                default:
                    return;
            }
            // Show the selection menu
            largeBottomHolder.setVisibility(View.VISIBLE);
            btnAll.setVisibility(View.VISIBLE);
            imgAll.setVisibility(View.VISIBLE);
            btnDeselectAll.setVisibility(View.VISIBLE);
            longPress.setVisibility(View.GONE);
            // The details action and its label follow the selection size: visible for exactly one
            // item and hidden otherwise.
            if (seletedDataPath.size() == 1) {
                imgDetails.setVisibility(View.VISIBLE);
                txtinfo.setVisibility(View.VISIBLE);
            } else {
                imgDetails.setVisibility(View.GONE);
                txtinfo.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the activity used in onCreate. Without this, the activity would keep calling
        // a receiver whose views are gone.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: call");

        // The spinner stays up until an observer in refreshData delivers a list. The Handler runs
        // the reload on the main thread 200 ms later.
        progress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();

            }
        }, 200);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A granted prompt (request 700) is not a picked folder; it is handled below.
        if (resultCode == Activity.RESULT_OK && requestCode != 700) {
            File destinationFolder;
            // Up to Android 7.1 the folder comes from the system tree picker. Its path is split on
            // ":". For example, "/tree/primary:DCIM" gives ["/tree/primary", "DCIM"] and becomes
            // internal storage plus "/DCIM". A root pick such as "/tree/primary:" yields one
            // element, because split drops trailing empty strings, so the storage root itself is
            // used. A tree on any other volume is resolved against the SD card path.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                Uri treeUri = data.getData();
                String[] divs = treeUri.getPath().split(":");
                for (int i = 0; i < divs.length; i++) {
                    Log.e("TAG", "onActivityResult: " + divs[i] + " <==>  path:=  " + treeUri.getPath());
                }
                String destinationPath = "";
                if (treeUri.getPath().contains("/primary:")) {
                    destinationPath = App_Utils.getInternalStorage() + ((divs.length > 1) ?
                            File.separator + divs[1] : "");
                } else {
                    destinationPath = App_Utils.getSdCardPathStorage(getContext()) +
                            ((divs.length > 1) ? File.separator + divs[1] : "");
                }

                destinationFolder = new File(destinationPath);

            } else {
                // On newer versions, SelectionPathActivity returns the chosen folder as the
                // "despath" extra.
                destinationFolder = new File(data.getExtras().getString("despath"));

            }
            Log.e("TAG", "onActivityResult: " + destinationFolder);

            // The task gets its own copy of the selection, so later clears of the static list do
            // not change what is copied or moved.
            fileOperation.new copyMoveSelectedData(destinationFolder, isDataCopy, new ArrayList<>(seletedDataPath)).execute();


        } else {
            // A cancelled picker or prompt clears the selection. A granted prompt keeps it for
            // the folder selection that follows.
            if (resultCode != Activity.RESULT_OK) {
                adapterFolderData.allClearSelect();
            }
            // Only Android 10 acts on a granted tree. On other versions, a request 700 result does
            // nothing further.
            if (requestCode == 700 && resultCode == Activity.RESULT_OK && data != null) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    Uri treeUri = data.getData();
                    // The grant is accepted only for the root of a non-primary storage volume, as
                    // checked by checkIfSDCardRoot.
                    if (checkIfSDCardRoot(treeUri)) {
                        getActivity().grantUriPermission(getActivity().
                                        getPackageName(), treeUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // A persistable grant survives restarts. Saving its string makes
                        // external_tree_uri non-empty, so later SD card choices skip the prompt
                        // and go straight to SelectionPathActivity.
                        getActivity().getContentResolver().takePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        editor.putString("external_tree_uri", treeUri.toString());
                        editor.apply();
                        // The folder picker then opens at the SD card root with request 102, and
                        // its result lands in the copy/move branch above.
                        startActivityForResult(new Intent(getContext(),
                                        SelectionPathActivity.class)
                                        .putExtra("pathforselection", App_Utils
                                                .getSdCardPathStorage(getActivity())),
                                102);
                    } else {
                        // The selection is kept, so the user can tap the SD card option and pick
                        // again.
                        Toasty.error(getActivity(), "Please select Root of SD Card", Toast.LENGTH_SHORT, true).show();

                    }

                }

            }

        }
    }


    /**
     * Clears the shared selection and hides the menu, then observes the list for the current mode.
     * If mode matches none of the five constants, nothing is observed and the spinner stays
     * visible.
     */
    public void refreshData() {
        seletedDataPath.clear();
       if(seletedDataPath.isEmpty()){
           largeBottomHolder.setVisibility(View.GONE);
       }

        // This is reached from a delayed Handler post and from the FileOperation callback, both of
        // which can run when the view no longer exists.
        if (getView() != null) {
            if (mode.equals(App_Utils.IMAGE)) {
                // Observing with the view's lifecycle owner ties delivery to the view's lifecycle.
                // Each delivery hides the spinner and replaces the adapter's list.
                activityMainViewModel.getFolderImages(bucketid).observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
                    @Override
                    public void onChanged(ArrayList<String> images) {
                        Log.e(TAG, "onChanged: " + bucketid + "==> size" + images.size());
                        progress.setVisibility(View.GONE);
                        adapterFolderData.updateImageList(images);
                    }
                });
            } else if (mode.equals(App_Utils.VIDEO)) {
                activityMainViewModel.getFolderVideo(bucketid).observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
                    @Override
                    public void onChanged(ArrayList<String> images) {
                        progress.setVisibility(View.GONE);
                        adapterFolderData.updateImageList(images);
                    }
                });
            } else if (mode.equals(App_Utils.AUDIO)) {
                activityMainViewModel.getFolderAudio(bucketid).observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
                    @Override
                    public void onChanged(ArrayList<String> images) {
                        progress.setVisibility(View.GONE);
                        adapterFolderData.updateImageList(images);
                    }
                });
            } else if (mode.equals(App_Utils.APK)) {
                activityMainViewModel.getFolderApk(bucketid).observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
                    @Override
                    public void onChanged(ArrayList<String> images) {
                        progress.setVisibility(View.GONE);
                        adapterFolderData.updateImageList(images);
                    }
                });
            } else if (mode.equals(App_Utils.DOCUMENT)) {
                activityMainViewModel.getFolderDocuments(bucketid).observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
                    @Override
                    public void onChanged(ArrayList<String> images) {
                        progress.setVisibility(View.GONE);
                        adapterFolderData.updateImageList(images);
                    }
                });
            }
        }
    }


    /**
     * Confirms deletion of the current selection. The delete task gets a copy of the list, and
     * then refreshAfterData clears the selection and reloads the folder.
     */
    public void deleteDailog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);
        TextView btnCancel, btnDelete;
        btnCancel = dialog.findViewById(R.id.txt_cancel);
        btnDelete = dialog.findViewById(R.id.txt_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (seletedDataPath.size() != 0) {
                    fileOperation.new deleteData(new ArrayList<>(seletedDataPath)).execute();
                }
                refreshAfterData();


            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Shows the name, absolute path, formatted size and last-modified time of the first selected
     * path. For a path that no longer exists, File.length and lastModified return 0.
     */
    public void openDetailsDailog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_file_information);
        File file = new File(seletedDataPath.get(0));

        TextView btnOk, txtPath, txtName, txtSize, txtLastModifiedTime;
        txtPath = dialog.findViewById(R.id.txt_path1);
        txtName = dialog.findViewById(R.id.txtname1);
        txtSize = dialog.findViewById(R.id.txt_size1);
        txtLastModifiedTime = dialog.findViewById(R.id.txt_last_modified1);
        btnOk = dialog.findViewById(R.id.txt_ok);
        txtPath.setSelected(true);
        txtName.setText(":  " + file.getName());
        txtPath.setText(":  " + file.getAbsolutePath());
        txtSize.setText(":  " + App_Utils.formatSize(file.length()));
        txtLastModifiedTime.setText(":  " + App_Utils.getDateTime(file.lastModified()));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A bottom sheet asks for internal storage or SD card storage. The SD card row is hidden when
     * App_Utils returns an empty SD path. Each choice ends in a folder picker whose result comes
     * back with request 102, except the Android 10 permission prompt.
     */
    public void openDailog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.CustomBottomSheetDialogTheme);
        bottomSheetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(R.layout.dialog_user_select);
        LinearLayout linInernalStorage, lin_sd_storage;
        linInernalStorage = bottomSheetDialog.findViewById(R.id.lin_in_storage);
        lin_sd_storage = bottomSheetDialog.findViewById(R.id.lin_sd_storage);
        if (TextUtils.isEmpty(App_Utils.getSdCardPathStorage(getActivity()))) {
            lin_sd_storage.setVisibility(View.GONE);
        } else {
            lin_sd_storage.setVisibility(View.VISIBLE);
        }
        linInernalStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Up to Android 7.1 the system tree picker is used, with the extra that asks it to
                // show advanced storage. Later versions use SelectionPathActivity rooted at
                // internal storage.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    bottomSheetDialog.dismiss();
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).
                            putExtra("android.content.extra.SHOW_ADVANCED", true), 102);
                } else {
                    startActivityForResult(new Intent(getContext(),
                            SelectionPathActivity.class)
                                    .putExtra("pathforselection", App_Utils
                                            .getInternalStorage()),
                            102);
                    bottomSheetDialog.dismiss();
                }


            }
        });
        lin_sd_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three routes. Up to Android 7.1, the system tree picker opens. On
                // Android 10 with no saved tree, a tree grant is requested first with request 700.
                // Otherwise SelectionPathActivity opens at the SD card root.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    bottomSheetDialog.dismiss();
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).
                            putExtra("android.content.extra.SHOW_ADVANCED", true), 102);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                        && sharedPreferences.getString("external_tree_uri", "").equals("")) {
                    bottomSheetDialog.dismiss();
                    permissionOpenDocumentTree(getActivity(),
                            App_Utils.getInternalStorage(), 700);
                } else {
                    startActivityForResult(new Intent(getContext(),
                                    SelectionPathActivity.class)
                                    .putExtra("pathforselection", App_Utils
                                            .getSdCardPathStorage(getContext())),
                            102);
                    bottomSheetDialog.dismiss();

                }

            }
        });


        bottomSheetDialog.show();
    }

    /**
     * The OperationDone callback: it clears the adapter's selection and reloads the folder from
     * the ViewModel.
     */
    @Override
    public void refreshAfterData() {
        adapterFolderData.allClearSelect();
        refreshData();
    }


    /**
     * The keys "mode" and "bID" must match the ones read back in onCreate.
     */
    public static FragmentGallary newInstance(String mode, String bid) {
        FragmentGallary fragmentGallary = new FragmentGallary();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        args.putString("bID", bid);
        fragmentGallary.setArguments(args);
        return fragmentGallary;
    }

    public final void permissionOpenDocumentTree(Context ctx, String path, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            if (path != null && !path.isEmpty()) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getInitialUri(ctx, path));
            }

            // A failure to start the picker is only logged, and no result arrives.
            try {
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.setType("*/*");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getInitialUri(ctx, path));
            startActivityForResult(intent, requestCode);
        }
    }


    /**
     * From Android N up, a plain path becomes a FileProvider content URI, and below N a file URI.
     * A string that already has the matching scheme is parsed as is. reqPath must not be null,
     * because contains is called on it.
     */
    public static Uri getInitialUri(Context context, String reqPath) {
        Uri mUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!reqPath.contains("content://"))
                mUri = getProviderUri(context, reqPath);
            else
                mUri = Uri.parse(reqPath);
        } else {
            if (!reqPath.contains("file://"))
                mUri = Uri.fromFile(new File(reqPath));
            else
                mUri = Uri.parse(reqPath);
        }
        return mUri;
    }

    /**
     * A null path gives null. If FileProvider throws, for example for a file outside its
     * configured roots, or yields null, a file URI is built instead.
     */
    public static Uri getProviderUri(Context ctx, String path) {
        if (path == null)
            return null;
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(ctx, "auto.move.to.sd.card.quick.transfer.provider", new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null)
            uri = Uri.fromFile(new File(path));
        return uri;
    }

    /**
     * ExternalStorageProvider tree document ids have the form "volume:path". An id ending in ":"
     * is a volume root, and ids containing "primary" are treated as internal storage. So
     * "primary:" fails, "primary:DCIM" fails, and any other volume's bare root passes.
     */
    private static boolean checkIfSDCardRoot(Uri treeUri) {
        // Root of an external storage volume other than the primary one
        if (isExternalStorageDocument(treeUri)
                && isRootUri(treeUri)
                && !isInternalStorage(treeUri)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isRootUri(Uri treeUri) {
        // getTreeDocumentId throws for a URI that is not a tree URI. In checkIfSDCardRoot the
        // authority test runs first and short-circuits before this.
        return DocumentsContract.getTreeDocumentId(treeUri).endsWith(":");
    }

    /**
     * Any occurrence of "primary" in the tree document id counts, not just the volume prefix.
     */
    public static boolean isInternalStorage(Uri uri) {
        return isExternalStorageDocument(uri) &&
                DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Boxes each value in order. An empty array gives an empty array, and a null array throws
     * NullPointerException.
     */
    public static Long[] toBoxed(long[] primitiveVals) {
        Long[] tempLongArr = new Long[primitiveVals.length];
        int i = 0;
        for (long p : primitiveVals) {
            tempLongArr[i++] = p;
        }
        return tempLongArr;
    }

    /**
     * Unboxes each element in order. A null element throws NullPointerException at its index.
     */
    public static double[] toPrimitive(Double[] source) {
        double[] d = new double[source.length];
        for (int i = 0; i < source.length; i++) {
            d[i] = source[i];
        }
        return d;
    }

}
