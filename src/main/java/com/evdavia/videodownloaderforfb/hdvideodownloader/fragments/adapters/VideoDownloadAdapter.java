/*
 * Shows downloaded videos as rows of thumbnails loaded by Glide, and lets the user play, share or
 * delete them. onBindViewHolder loads each thumbnail and wires the play and share taps. When the
 * given interstitial ad is loaded, it is shown first and the action runs from its onAdClosed
 * callback; otherwise the action runs at once. ImageHolder wires the selection checkbox, the
 * long-press that enters multi-select and the delete buttons, and all of them write flags into the
 * shared dataset items. The floating button is visible while any item is selected, and each delete
 * goes through a confirmation dialog and then asks the fragment to reload.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdavia.videodownloaderforfb.hdvideodownloader.MainActivity;
import com.evdavia.videodownloaderforfb.hdvideodownloader.R;
import com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.models.Received_item_model;
import com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.tabFragments.TrendingTabFragment;

import java.io.File;
import java.util.ArrayList;

public class VideoDownloadAdapter extends RecyclerView.Adapter<VideoDownloadAdapter.ImageHolder> {
    /**
     * Last file picked by a play or share tap. PlayVideo reads it, so a tap must have set it
     * before PlayVideo is called.
     */
    File file;
    /**
     * May be null. Every tap handler checks for null and isLoaded before showing it, and otherwise
     * acts at once.
     */
    InterstitialAd interstitialAd;
    /**
     * Held by reference, so the ischeck and isSelected flags written here land in the caller's own
     * list items.
     */
    ArrayList<Received_item_model> dataset;
    Context context;
    /**
     * Shared batch-delete button, shown while checkfloating finds at least one selected item.
     */
    FloatingActionButton floatingActionButton;
    /**
     * Content URI built by the last play tap.
     */
    Uri uri;
    /**
     * Its loaddata is called after each confirmed delete so the list can be rebuilt.
     */
    TrendingTabFragment videoListFragment;

    public VideoDownloadAdapter(ArrayList<Received_item_model> dataset, Context context, FloatingActionButton floatingActionButton, TrendingTabFragment videoListFragment, InterstitialAd interstitialAd) {
        this.dataset = dataset;
        this.context = context;
        this.floatingActionButton = floatingActionButton;
        this.videoListFragment = videoListFragment;
        this.interstitialAd = interstitialAd;

    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.model, viewGroup, false);
        return new ImageHolder(view);
    }


    @Override
    public void onBindViewHolder(final ImageHolder imageHolder, final int i) {
        Glide.with(context).load(dataset.get(i).getImagePath()).into(imageHolder.thumbnail);
        imageHolder.rel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set right after show(), and the share runs only from onAdClosed,
                // so the user sees the ad before the share target opens.
                if ((interstitialAd != null) && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Intent share = new Intent(Intent.ACTION_SEND);
                            Uri videoUri;
                            // From API 23 up, the file is exposed as a content URI through the
                            // FileProvider authority with a read grant; below that, a plain file
                            // URI is sent.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Uses i, the position captured when this row was bound, not the
                                // holder's current position.
                                videoUri = FileProvider.getUriForFile(context, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", new File(dataset.get(i).getImagePath()));
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                videoUri = Uri.fromFile(new File(dataset.get(i).getImagePath()));
                            }
                            share.setType("video/*");
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            share.putExtra(Intent.EXTRA_STREAM, videoUri);
                            // resolveActivity returns null when no app accepts the intent; the
                            // share is then dropped without a message instead of throwing
                            // ActivityNotFoundException.
                            if (share.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(share);
                            }
                        }
                    });
                } else {
                    // No loaded ad: the same share intent is built and sent immediately.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    Uri videoUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        videoUri = FileProvider.getUriForFile(context, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", new File(dataset.get(i).getImagePath()));
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        videoUri = Uri.fromFile(new File(dataset.get(i).getImagePath()));
                    }
                    share.setType("video/*");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, videoUri);
                    if (share.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(share);
                    }
                }

            }
        });

        // Play tap opens the video in an external viewer, after the ad if one is loaded.
        imageHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((interstitialAd != null) && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // The position is read when the ad closes, so it follows any moves
                            // since binding; the result is stored in the shared file and uri
                            // fields.
                            file = new File(dataset.get(imageHolder.getAdapterPosition()).getImagePath());
                            // Both branches build the same content URI; only API 24 and up also
                            // grants read access to this app's own package.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(context, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", file);
                                context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = FileProvider.getUriForFile(context, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", file);

                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setDataAndType(uri, "video/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // With no installed app able to view the video, a toast is shown
                            // instead of starting the intent.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, "can not play video", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    file = new File(dataset.get(imageHolder.getAdapterPosition()).getImagePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", file);
                        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = FileProvider.getUriForFile(context, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", file);

                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(uri, "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "can not play video", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The long-press sets this on every item, which makes the row's checkbox area appear.
        if (dataset.get(i).ischeck) {
            imageHolder.rlimagecheck.setVisibility(View.VISIBLE);
        }
        // setChecked fires the listener attached in the ImageHolder constructor. That listener
        // writes the same value back into the item and refreshes the floating button.
        if (dataset.get(i).isSelected) {
            imageHolder.ivimagecheck.setChecked(true);
        } else {
            imageHolder.ivimagecheck.setChecked(false);
        }
    }

    /**
     * Caches the row's views and installs listeners that depend only on the holder; they read the
     * row's current position through getAdapterPosition when each event fires.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        ImageView share;
        ImageView thumbnail;
        RelativeLayout rel_share;
        RelativeLayout rlimagecheck;
        RelativeLayout rlVediodelete;
        TextView imageName;
        CheckBox ivimagecheck;

        public ImageHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            rel_share = itemView.findViewById(R.id.rlVedioShare);
            rlVediodelete = itemView.findViewById(R.id.rlVediodelete);
            rlimagecheck = itemView.findViewById(R.id.rlImageCheck);
            ivimagecheck = itemView.findViewById(R.id.ivImageCheck);
            // This share handler looks up the file from the holder's position at tap time and
            // keeps it in the shared file field.
            rel_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((interstitialAd != null) && (interstitialAd.isLoaded())) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Intent share = new Intent(Intent.ACTION_SEND);
                                file = new File(dataset.get(getAdapterPosition()).getImagePath());
                                Uri videoUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    videoUri = FileProvider.getUriForFile(context, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", file);
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    videoUri = Uri.fromFile(file);
                                }
                                share.setType("video/*");
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                share.putExtra(Intent.EXTRA_STREAM, videoUri);
                                if (share.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(share);
                                }
                            }
                        });
                    } else {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        file = new File(dataset.get(getAdapterPosition()).getImagePath());
                        Uri videoUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            videoUri = FileProvider.getUriForFile(context, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", file);
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            videoUri = Uri.fromFile(file);
                        }
                        share.setType("video/*");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, videoUri);
                        if (share.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(share);
                        }
                    }
                }
            });
            // Each toggle stores the state on the item, then scans the whole list. The floating
            // button shows while at least one item is selected and hides once none are.
            ivimagecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dataset.get(getAdapterPosition()).isSelected = isChecked;
                    if (checkfloating()) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    } else {
                        floatingActionButton.setVisibility(View.GONE);

                    }

                }
            });
            // Long-press turns on selection mode. Every item gets ischeck, the MainActivity flag
            // is set, and a full rebind makes each row show its check area. Returning true
            // consumes the press so no click follows.
            thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    for (int i = 0; i <= dataset.size() - 1; i++) {
                        dataset.get(i).ischeck = true;

                    }
                    MainActivity.isMultiSelectionEnable = true;
                    notifyDataSetChanged();
                    return true;
                }
            });
            // Each new holder registers this on the one shared button. All of them call
            // Deletefile(false, 0), so whichever registration is current behaves the same.
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Deletefile(false, 0);
                }
            });
            // Per-row delete passes the holder's current position for a single-file delete.
            rlVediodelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Deletefile(true, getAdapterPosition());
                }
            });
        }
    }


    /**
     * Asks for confirmation, then deletes either the one file at position or every file whose item
     * is selected; batch mode ignores position. Nothing changes until Yes is tapped, and the
     * dialog can be dismissed with back.
     */
    private void Deletefile(final boolean isSingleDelete, final int position) {
        AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);
        dialogAlert.setTitle("Do you want to delete?");
        dialogAlert.setCancelable(true);
        dialogAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isSingleDelete) {
                    File file1 = new File(dataset.get(position).getImagePath());
                    // The reload happens only when the file existed and delete returned true; a
                    // missing or undeletable file leaves the list unchanged.
                    if (file1.exists()) {
                        if (file1.delete())
                            videoListFragment.loaddata();
                    }
                } else {
                    // Delete results are ignored here, and the fragment reloads once after the
                    // loop. With A and C selected and B not, A and C are deleted and loaddata runs
                    // once. The button hides at the first selected item met.
                    for (int i = 0; i <= dataset.size() - 1; i++) {
                        if (dataset.get(i).isSelected) {
                            File deletefile = new File(dataset.get(i).getImagePath());
                            deletefile.delete();
                            floatingActionButton.setVisibility(View.GONE);

                        }

                    }
                    videoListFragment.loaddata();
                }

            }
        });
        dialogAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No only closes the dialog; nothing is deleted.
                dialog.dismiss();
            }
        });
        dialogAlert.create();
        dialogAlert.show();
    }

    /**
     * Linear scan that stops at the first selected item; an empty list gives false. For flags
     * false, true, false it returns true after two checks.
     */
    public boolean checkfloating() {
        boolean isCheck = false;
        for (int i = 0; i <= dataset.size() - 1; i++) {
            if (dataset.get(i).isSelected) {
                isCheck = true;
                break;
            }
        }
        return isCheck;
    }


    /**
     * Opens the file held in the file field with an external video player, so an earlier tap must
     * have set that field. Both version branches build the same content URI; only API 23 and up
     * adds the grant to this app's package.
     */
    public void PlayVideo() {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(context, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", file);
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = FileProvider.getUriForFile(context, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "can not play video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row count follows the shared list, so changes to that list need a notify call before
     * RecyclerView reflects them.
     */
    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Derives a display name from a URI: from the media data column for content URIs, from the
     * path for file URIs, and otherwise with an unknown prefix.
     */
    public static String getFileNameByUri(Context context, Uri uri) {
        String fileName = "unknown";//default fileName
        Uri filePathUri = uri;
        if (uri.getScheme().compareTo("content") == 0) {
            // Queries the provider for the data column that holds a file path, then uses that
            // path's last segment as the name. If the cursor has no rows, the default unknown is
            // kept.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);//Instead of "MediaStore.Images.Media.DATA" can be used "_data"
                filePathUri = Uri.parse(cursor.getString(column_index));
                fileName = filePathUri.getLastPathSegment().toString();
            }
            cursor.close();
        } else if (uri.getScheme().compareTo("file") == 0) {
            // For file URIs the name is taken directly from the URI's own last path segment.
            fileName = filePathUri.getLastPathSegment().toString();
        } else {
            // Other schemes keep the default as a prefix: a path ending in clip.mp4 gives
            // unknown_clip.mp4.
            fileName = fileName + "_" + filePathUri.getLastPathSegment();
        }
        return fileName;
    }
}
