/*
 * Lets the user paste or type a video URL, start a download, and watch a percentage progress bar
 * with a cancel control. The download button shows an interstitial ad when one is loaded and calls
 * showDialog only after it closes. showDialog opens a spinner and hands the URL to
 * FbVideoDownloader with this fragment as its DownloadProgress listener. ShowDownloadProgress
 * dismisses that spinner, records the download id and file path, and updates the bar on the UI
 * thread. CancelDialog uses the recorded id and path to remove the DownloadManager entry and
 * delete the partial file, while the static isDownloading flag blocks new downloads and is shared
 * by every instance.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.tabFragments;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.evdavia.videodownloaderforfb.hdvideodownloader.Interfaces.DownloadProgress;
import com.evdavia.videodownloaderforfb.hdvideodownloader.Interfaces.VideoDownloader;
import com.evdavia.videodownloaderforfb.hdvideodownloader.MainActivity;
import com.evdavia.videodownloaderforfb.hdvideodownloader.R;
import com.evdavia.videodownloaderforfb.hdvideodownloader.activities.Downloads.FbVideoDownloader;

import java.io.File;

/**
 * A simple {@link Fragment} subclass.
 */

public class BlankFragment extends Fragment implements VideoDownloader, DownloadProgress {
    private Button Canceldownlaod;
    ImageView img_Close;
    TextView txt_1, txt_2, txt_heading_1;
    Button btn_paste, btn_howTo;
    Button btn_download;
    /**
     * relativeLayout is the how-to panel that btn_howTo shows and img_Close hides; downloadlayout
     * holds the progress bar and cancel button and is shown only while a download reports
     * progress.
     */
    RelativeLayout relativeLayout, downloadlayout;
    LinearLayout lin_progress;
    String url;
    ProgressBar mprograss;
    EditText editTxtURl;
    private TextView progress_text;

    /**
     * Set from each ShowDownloadProgress call; CancelDialog deletes this file and removes
     * DownloadId from DownloadManager when the user cancels a running download.
     */
    private String DestinationFilePath;
    /**
     * Static, so it is shared across all BlankFragment instances; it is true after a progress
     * callback that is not final and stays true until completion, failure or cancel, and while it
     * is true the download button does nothing.
     */
    public static boolean isDownloading = false;
    private long DownloadId;
    /**
     * Lets the system re-create the fragment; mMainactivity stays null on this path.
     */
    public BlankFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the given activity in mMainactivity.
     */
    public BlankFragment(MainActivity mMainactivity) {
        this.mMainactivity = mMainactivity;
    }

    /**
     * Loaded in onCreateView and loaded again after each show; the listener set at click time
     * decides what runs once the ad is closed.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_blank, container, false);
        // The initialization result is ignored, and ads are requested right after without waiting
        // for it.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Requests a native ad and, when it arrives, draws it into the my_template view with a
        // white background; no other code here depends on it.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getResources().getString(R.string.AdmobNative));
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        NativeTemplateStyle styles = new
                                NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(BlankFragment.this.getResources().getColor(R.color.colorWhite))).build();

                        TemplateView template = rootView.findViewById(R.id.my_template);
                        template.setStyles(styles);
                        template.setNativeAd(ad);

                    }
                });

        builder.build().loadAd(new AdRequest.Builder().build());
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.AdmobIntersterial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        editTxtURl = rootView.findViewById(R.id.editTxt_url);
        txt_heading_1 = rootView.findViewById(R.id.heading_1);
        txt_1 = rootView.findViewById(R.id.txt_11);
        txt_2 = rootView.findViewById(R.id.txt_22);
        btn_paste = rootView.findViewById(R.id.btn_paste);
        btn_howTo = rootView.findViewById(R.id.btn_howTo);
        relativeLayout = rootView.findViewById(R.id.relative_parent);
        img_Close = rootView.findViewById(R.id.img_close);
        lin_progress = rootView.findViewById(R.id.lin_progress);
        downloadlayout = rootView.findViewById(R.id.download_lay);
        mprograss = rootView.findViewById(R.id.DownloadprogressBar);
        // Progress values from the downloader are shown as percentages 0 to 100, matching the
        // "n/100" text.
        mprograss.setMax(100);

        progress_text = rootView.findViewById(R.id.progress_text);
        // Night mode turns the URL field and help texts white; this must stay after their
        // findViewById calls above, or setTheme would touch null views.
        if (MainActivity.sharedpref.loadNightModeState()) {
            setTheme();
        }

        btn_download = rootView.findViewById(R.id.btn_download);
        img_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.GONE);
            }
        });

        btn_howTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an ad ready, the help panel appears only after the ad is dismissed;
                // otherwise it appears at once.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            relativeLayout.setVisibility(View.VISIBLE);
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    });
                } else {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        btn_paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier "enter URL" error before the field is filled.
                editTxtURl.setError(null);
                ClipboardManager clipBoard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the first clip item is used, and only if it has text: a copied link
                // replaces whatever the field held, while an empty clipboard or a clip without
                // text shows a toast instead.
                if (clipBoard.hasPrimaryClip() && clipBoard.getPrimaryClip().getItemAt(0).getText() != null) {
                    editTxtURl.setText(clipBoard.getPrimaryClip().getItemAt(0).getText().toString());
                } else {
                    Toast.makeText(getContext(), "Please Copy URl", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks during a running download are ignored, which leaves cancel as the only
                // action until it ends.
                if (!isDownloading) {
                    // If an interstitial is ready, the URL is read and the download starts only
                    // after the ad closes; otherwise this happens at once.
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                showDialog();
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                        });
                    } else
                    {
                        showDialog();
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }

            }
        });
        Canceldownlaod = rootView.findViewById(R.id.btn_cancle);
        Canceldownlaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelDialog();
            }
        });
        return rootView;
    }

    /**
     * Asks before cancelling; the dialog can't be dismissed with back or an outside tap, so the
     * user must pick Yes or No.
     */
    private void CancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Download");
        builder.setMessage("Do you want to Cancel Download ?");

        builder.setCancelable(false);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes always resets the progress UI to "0/100", but it touches DownloadManager and
                // the file only when a download is marked as running.
                downloadlayout.setVisibility(View.GONE);
                mprograss.setProgress(0);
                progress_text.setText(String.format("%s/100", String.valueOf(0)));
                if (isDownloading) {
                    isDownloading = false;
                    // Removes the download by the id recorded from the last progress callback,
                    // then deletes whatever was written to the destination path so no partial
                    // video remains.
                    DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    if (downloadManager != null)
                        downloadManager.remove(DownloadId);
                    if (DestinationFilePath != null) {
                        File file = new File(DestinationFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );

        builder.create();
        builder.show();
    }

    /**
     * Empty here; the download itself is started in showDialog through FbVideoDownloader.
     */
    @Override
    public void DownloadVideo() {
    }

    /**
     * Returns null; this fragment creates no directory itself.
     */
    @Override
    public String createDirectory() {
        return null;
    }

    /**
     * Returns null for any URL.
     */
    @Override
    public String getVideoId(String videoURL) {
        return null;
    }

    /**
     * Callback from the downloader started in showDialog, and each call dismisses the fetching
     * spinner. The state fields are written on the calling thread, while view changes are posted
     * to the UI thread through runOnUiThread. Example: progress 42 with isCompleted false sets
     * isDownloading to true and shows the layout with the bar at 42 and the text "42/100".
     * isCompleted true clears isDownloading, hides the layout, resets the text to "0/100" and
     * shows a toast.
     */
    @Override
    public void ShowDownloadProgress(final int progress, final boolean isCompleted, long downloadId, String destinationFilePath) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        isDownloading = !isCompleted;
        DownloadId = downloadId;
        DestinationFilePath = destinationFilePath;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCompleted) {
                    downloadlayout.setVisibility(View.GONE);
                    mprograss.setProgress(0);
                    progress_text.setText(String.format("%s/100", String.valueOf(0)));
                    Toast.makeText(getContext(), "Download Completed", Toast.LENGTH_SHORT).show();
                } else {
                    // Checks the shared flag again inside the posted runnable, so an update that
                    // runs after a cancel has cleared isDownloading does not show the layout
                    // again.
                    if (isDownloading) {
                        downloadlayout.setVisibility(View.VISIBLE);
                        mprograss.setProgress(progress);
                        progress_text.setText(String.format("%s/100", String.valueOf(progress)));
                    }
                }

            }
        });
    }

    /**
     * Clears the running flag so the download button works again.
     */
    @Override
    public void DownloadFailed() {
        if (mprograss != null) {
            mProgressDialog.dismiss();
        }
        isDownloading = false;
    }

    /**
     * Called only in night mode; these colours are never set back in this class.
     */
    private void setTheme() {
        editTxtURl.setHintTextColor(Color.parseColor("#ffffff"));
        editTxtURl.setTextColor(Color.parseColor("#ffffff"));
        txt_heading_1.setTextColor(Color.parseColor("#ffffff"));
        txt_1.setTextColor(Color.parseColor("#ffffff"));
        txt_2.setTextColor(Color.parseColor("#ffffff"));

    }

    /**
     * With an empty URL it shows an error on the field and hides the bar without starting
     * anything. Otherwise it opens the spinner dialog first, so the later download callbacks have
     * a dialog to dismiss, and then starts FbVideoDownloader with this fragment as listener.
     */
    public void showDialog() {
        // The button is re-enabled on every call, whatever the outcome.
        btn_download.setEnabled(true);
        btn_download.setClickable(true);
        url = editTxtURl.getText().toString();
        if (url.isEmpty()) {
            btn_download.setClickable(true);
            btn_download.setEnabled(true);
            mprograss.setVisibility(View.GONE);

            editTxtURl.setError("Please enter video URL first");
        } else {
            ShowProgressDialog();
            mprograss.setVisibility(View.VISIBLE);
            editTxtURl.setError(null);
            new FbVideoDownloader(getContext(), url, BlankFragment.this).DownloadVideo();
        }
    }
    /**
     * Static, so the latest spinner can be reached from any instance; each ShowProgressDialog call
     * replaces it.
     */
    static ProgressDialog mProgressDialog;
    MainActivity mMainactivity;
    /**
     * The dialog can't be cancelled, so the spinner stays until a download callback dismisses it.
     */
    private void ShowProgressDialog() {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Please wait fetching video...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setProgress(0);
            mProgressDialog.show();
    }
}
