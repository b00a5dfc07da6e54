/*
 * Shows the files saved in the app's external FbVIdeo folder as a three-column grid and lets the
 * user delete the selected ones. Each loaddata call rebuilds the list and a new
 * VideoDownloadAdapter from disk. loaddata runs from onCreateView, onResume, setUserVisibleHint
 * and, when a storage permission is present, fn_checkpermission. The adapter receives the delete
 * button, this fragment and the interstitial ad. The delete button removes the selected files,
 * then clears the list and reloads it through fn_checkpermission.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.tabFragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdavia.videodownloaderforfb.hdvideodownloader.R;
import com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.adapters.VideoDownloadAdapter;
import com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.models.Received_item_model;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class TrendingTabFragment extends Fragment {


    RecyclerView rvImageList;
    VideoDownloadAdapter adapter;
    private AdView mAdView;
    File file;
    TextView txtDownload;
    /**
     * Makes sure at most one "select files" prompt appears per delete click, and none when an item
     * is selected. It is reset after the loop.
     */
    boolean ImageSelect = true;
    /**
     * Request code sent with the storage permission request.
     */
    int REQUEST_PERMISSIONS = 1;
    FloatingActionButton floatingActionButton;

    /**
     * Result of the last folder listing; null when the listing fails.
     */
    private File[] AllFiles;

    /**
     * Rebuilt by each loaddata call and handed to the adapter, so the delete loop and the adapter
     * work on the same list.
     */
    ArrayList<Received_item_model> images;
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragmenttab_trending, container, false);
        rvImageList = root.findViewById(R.id.recycler_received);
        txtDownload = root.findViewById(R.id.txt_download);
        floatingActionButton = root.findViewById(R.id.floatingdelete);
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.AdmobIntersterial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Runs before the listeners and ad setup, but after every view that loaddata uses has been
        // looked up.
        fn_checkpermission();
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt is only for a click with nothing selected.
                ImageSelect = !adapter.checkfloating();
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).isSelected) {
                        // A selected item stays in the list if its file is missing or can't be
                        // deleted.
                        File file = new File(images.get(i).getImagePath());
                        if (file.exists()) {
                            if (file.delete()) {
                                images.remove(i);
                                // the next item has moved into index i
                                i--;
                            }
                        }
                    } else {
                        // An unselected item triggers the prompt when no item was selected.
                        if (ImageSelect) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            ImageSelect = false;
                            builder.setTitle("Please select files to delete.");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }


                            });

                            builder.create();
                            builder.show();
                        }
                    }
                }
                // Reset for the next click; the list is then rebuilt from disk by
                // fn_checkpermission, which reloads only while a storage permission is granted.
                ImageSelect = true;
                images.clear();
                fn_checkpermission();
                adapter.notifyDataSetChanged();

            }
        });
        mAdView = root.findViewById(R.id.main_adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        // The banner is made visible once an ad has loaded.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        // Loads the list even if fn_checkpermission already did; onResume loads it once more.
        loaddata();
        return root;
    }

    /**
     * Requests both storage permissions only when both are denied and the system does not advise a
     * rationale for both; if a rationale is due for both, nothing is requested or loaded. When
     * either permission is granted, the list is loaded.
     */
    private void fn_checkpermission() {
        int permissionCheck1 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck1 != PackageManager.PERMISSION_GRANTED && permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            if ((ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))) {
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
            }
        } else {
            Log.e("Else", "Else");
            loaddata();
        }

    }

    public void loaddata() {

        // App-specific external folder named FbVIdeo, where the downloads are read from.
        file = getContext().getExternalFilesDir("FbVIdeo");

        // The two branches differ only in creating the folder first and logging file names; a
        // folder just created usually lists empty, which shows the no-downloads text.
        if (!file.exists()) {
            file.mkdir();
            AllFiles = file.listFiles();
            images = new ArrayList<>();
            if (AllFiles != null) {
                for (File file : AllFiles) {
                    Log.d("Files", "FileName:" + file.getName());
                    // Each file becomes a model with its name, absolute path and extension (for
                    // example "clip.mp4" gives "mp4"), with both flags false so nothing starts
                    // selected.
                    Received_item_model myFiles = new Received_item_model(file.getName(),file.getAbsolutePath(),FilenameUtils.getExtension(file.getAbsolutePath()),false,false);
                    images.add(myFiles);
                }
            }
            if (images.size() == 0) {
                txtDownload.setVisibility(View.VISIBLE);
            } else {
                txtDownload.setVisibility(View.GONE);
            }
            rvImageList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            adapter = new VideoDownloadAdapter(images, getActivity(), floatingActionButton,TrendingTabFragment.this,interstitialAd);
            rvImageList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Hidden after every reload, because the new list has no selection.
            floatingActionButton.setVisibility(View.GONE);
        } else {
            // Same rebuild for an existing folder; a null listing leaves an empty list and shows
            // the no-downloads text.
            AllFiles = file.listFiles();
            images = new ArrayList<>();
            if (AllFiles != null) {
                for (File file : AllFiles) {

                    Received_item_model myFiles = new Received_item_model(file.getName(),file.getAbsolutePath(),FilenameUtils.getExtension(file.getAbsolutePath()),false,false);
                    images.add(myFiles);
                }
            }
            if (images.size() == 0) {
                txtDownload.setVisibility(View.VISIBLE);
            } else {
                txtDownload.setVisibility(View.GONE);
            }
            rvImageList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            adapter = new VideoDownloadAdapter(images, getActivity(), floatingActionButton,TrendingTabFragment.this,interstitialAd);
            rvImageList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            floatingActionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A pager may mark the tab visible before its view exists; onCreateView then loads it.
        if (isVisibleToUser && getView() != null) {
            loaddata();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reloads on every resume so that files written while the tab was away show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        loaddata();
    }
}
