/*
 * Shows a horizontally paged list of videos and lets the user save or share the video on the
 * current page. The adapter reads its URLs from VideoListActivity's static video_list and
 * image_list. ViewPagerLayoutManager calls back through initListener to start playback on a page
 * and stop it on released pages, and currentpos tracks the selected page. The save and share
 * buttons set actionType and share_With and start a DownloadVideoFromURL task. That task writes a
 * new file under SAVE_FOLDER while a progress dialog shows the percentage, then after one second
 * either asks the media scanner to index the file or sends it in a share intent.
 */
package com.si.liteformitron_tokindia.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.si.liteformitron_tokindia.R;
import com.si.liteformitron_tokindia.utils.OnViewPagerListener;
import com.si.liteformitron_tokindia.utils.ViewPagerLayoutManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The button handlers write actionType, share_With and currentpos, and the download task reads the
 * first two back in onPostExecute, so the values it acts on are those left by the latest tap.
 */
public class VideoPlayListActivity extends AppCompatActivity {

    @BindView(R.id.ivsave)
    ImageView iv_save;

    @BindView(R.id.ivshare)
    ImageView iv_share;

    @BindView(R.id.ivfb)
    ImageView iv_fb;

    @BindView(R.id.ivinsta)
    ImageView iv_insta;

    @BindView(R.id.ivwhatsapp)
    ImageView iv_whatsapp;

    @BindView(R.id.iv_back)
    ImageView iv_back;


    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.progress)
    MaterialProgressBar m_progressBar;


    /**
     * Reports init, page release and page selection through the listener set in initListener.
     */
    ViewPagerLayoutManager mLayoutManager;
    VideoViewAdapter videoViewadapter;

    /**
     * The id passed to showDialog and dismissDialog; onCreateDialog does not branch on it.
     */
    public static final int progressbartype = 0;
    /**
     * Fixed absolute path on external storage; each download file is created here with a
     * millisecond timestamp name.
     */
    public static final String SAVE_FOLDER = "/storage/emulated/0/Lite Mitro/Media/Mitro/";

    /**
     * Created in onCreateDialog and updated by onProgressUpdate as bytes arrive.
     */
    private ProgressDialog progressDialog;
    /**
     * Path of the file the latest download writes; onPreExecute sets it and onPostExecute reads it
     * again for sharing.
     */
    String FileLocation;
    /**
     * File for FileLocation; doInBackground writes it and deletes it on failure.
     */
    File file_path;
    // 1 = save to gallery, 2 = share
    int actionType;
    boolean is_AppInstalled;
    /**
     * Target chosen by the last share button; onPostExecute matches it with contains().
     */
    String share_With = "";
    /**
     * Adapter index of the page that save and share act on; set from the Position extra and on
     * each page selection.
     */
    int currentpos = 0;
    VideoView vd_View;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_list);
        ButterKnife.bind(this);

        // Each download names its own file in onPreExecute. This first name serves only to create
        // the folder.
        FileLocation = SAVE_FOLDER + System.currentTimeMillis() + ".mp4";
        final File direct = new File(FileLocation);

        // Creates SAVE_FOLDER and any missing parents so FileOutputStream later has a directory to
        // write into.
        if (!direct.getParentFile().exists()) {
            direct.getParentFile().mkdirs();
        }


        iv_back.setOnClickListener(view -> {
            super.onBackPressed();
        });

        mLayoutManager = new ViewPagerLayoutManager(VideoPlayListActivity.this, RecyclerView.HORIZONTAL);
        videoViewadapter = new VideoViewAdapter();
        recycler.setLayoutManager(mLayoutManager);
        recycler.setAdapter(videoViewadapter);

        // Registered after the adapter is attached, so onInitComplete can find a laid-out child to
        // play.
        initListener();

        try {
            // The "Position" extra chooses the first page shown, and so the one that save and share
            // act on until a swipe. It is 0 when the extra is absent.
            recycler.scrollToPosition(currentpos = getIntent().getIntExtra("Position", 0));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initListener() {
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            // Plays whatever item view is child 0 once the layout manager reports its first
            // layout.
            @Override
            public void onInitComplete() {
                //play_Video
                play_Video(0);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {

                //Stop_Video
                int index=0;
                // Maps the swipe direction to a child index: a forward swipe releases child 0 and
                // a backward swipe child 1, and releaseVideo stops that child's video.
                if (isNext) {
                    index = 0;
                } else {
                    index = 1;
                }
                releaseVideo(index);

            }

            @Override
            public void onPageSelected(int currentposition, boolean bottom) {
                // The bar stays visible until the prepared or info listener set in play_Video
                // hides it.
                m_progressBar.setVisibility(View.VISIBLE);
                play_Video(0);

                // Save and share read this to pick the URL from video_list.
                currentpos = currentposition;
            }
        });

    }

    /**
     * Looks up the views of recycler child 0, starts its VideoView, and installs the play toggle
     * and every save and share click listener, so those handlers are set again on each page
     * selection.
     */
    private void play_Video(int position) {

        View itemview = recycler.getChildAt(0);

        VideoView video_View = itemview.findViewById(R.id.video_view);
        ImageView ivPlay = itemview.findViewById(R.id.iv_play);
        ImageView iv_Thumb = itemview.findViewById(R.id.iv_thumb);
        RelativeLayout rootview = itemview.findViewById(R.id.root_view);


        final MediaPlayer[] mediaPlayer = new MediaPlayer[1];

        // Called before the listeners are set; VideoView defers the actual start until the URI set
        // in onBindViewHolder is prepared.
        video_View.start();

        // Hides the spinner once the media is prepared.
        video_View.setOnPreparedListener(mediaPlayer1 -> {
            try {
                m_progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // On any info event keeps the player, turns on looping, fades the thumbnail out over 200
        // ms and hides the spinner; returning false leaves the event unhandled.
        video_View.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                mediaPlayer[0] = mp;
                mp.setLooping(true);
                iv_Thumb.animate().alpha(0).setDuration(200).start();
                try {
                    m_progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Toggles from the VideoView's own state; the play icon is shown (alpha 1) only while
        // paused.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            boolean isPlaying = true;

            @Override
            public void onClick(View v) {

                if (video_View.isPlaying()) {
                    ivPlay.animate().alpha(1f).start();
                    video_View.pause();
                    isPlaying = false;
                } else {
                    ivPlay.animate().alpha(0f).start();
                    video_View.start();
                    isPlaying = true;
                }
            }
        });

        // actionType 1 marks a save; the URL is read at tap time from currentpos.
        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = 1;
                new DownloadVideoFromURL().execute(VideoListActivity.video_list.get(currentpos));
            }
        });

        // actionType 2 marks a share, and share_With names the target that onPostExecute routes
        // on.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = 2;
                share_With = "share";
                new DownloadVideoFromURL().execute(VideoListActivity.video_list.get(currentpos));
            }
        });

        iv_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = 2;
                share_With = "insta";
                new DownloadVideoFromURL().execute(VideoListActivity.video_list.get(currentpos));
            }
        });

        iv_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = 2;
                share_With = "facebook";
                new DownloadVideoFromURL().execute(VideoListActivity.video_list.get(currentpos));
            }
        });


        iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = 2;
                share_With = "whatsapp";
                new DownloadVideoFromURL().execute(VideoListActivity.video_list.get(currentpos));
            }
        });


    }

    /**
     * Stops the given child's playback, brings its thumbnail back over it and hides the play icon.
     */
    private void releaseVideo(int current) {
        View view = recycler.getChildAt(current);
        VideoView video_View = view.findViewById(R.id.video_view);
        ImageView iv_Thumb = view.findViewById(R.id.iv_thumb);
        ImageView ivPlay = view.findViewById(R.id.iv_play);

        video_View.stopPlayback();
        iv_Thumb.animate().alpha(1).start();
        ivPlay.animate().alpha(0).start();
    }



    /**
     * Binds one page per entry of video_list; image_list is indexed with the same position, so it
     * needs at least as many entries.
     */
    public class VideoViewAdapter extends RecyclerView.Adapter<VideoViewAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcy_video, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {


            // The thumbnail covers the video until play_Video's info listener fades it.
            Glide.with(VideoPlayListActivity.this).load(VideoListActivity.image_list.get(i)).into(holder.iv_thumb);
            // Use the bound holder's own video view, not the one of the last created holder
            VideoView holderVideoView = holder.itemView.findViewById(R.id.video_view);
            holderVideoView.setVideoURI(Uri.parse(VideoListActivity.video_list.get(i)));
        }

        @Override
        public int getItemCount() {
            // The page count comes only from video_list, not image_list.
            return VideoListActivity.video_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout rootView;
            ImageView iv_thumb;
            ImageView iv_play;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                iv_thumb = itemView.findViewById(R.id.iv_thumb);
                vd_View = itemView.findViewById(R.id.video_view);
                iv_play = itemView.findViewById(R.id.iv_play);
                rootView = itemView.findViewById(R.id.root_view);
            }
        }
    }


    /**
     * Copies the given URL into file_path and reports percent progress. It returns the file's path,
     * or null when the download failed.
     */
    class DownloadVideoFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new file for each download, so a later save or share keeps the earlier files.
            FileLocation = SAVE_FOLDER + System.currentTimeMillis() + ".mp4";
            file_path = new File(FileLocation);
            // showDialog runs onCreateDialog, which builds and shows the progress dialog.
            showDialog(progressbartype);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only the first URL argument is used.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lengthOfFile = connection.getContentLength();
                // download the file; both streams are closed however the copy ends
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     // Output stream
                     OutputStream output = new FileOutputStream(file_path)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        // total is a long so total * 100 does not overflow for large files; for
                        // example 512000 of 1024000 bytes publishes (512000 * 100) / 1024000 = 50.
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        // writing data to file
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                }
            } catch (Exception e) {
                // A failure is logged and its partial file removed. null tells onPostExecute to
                // report it and not act on the file.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                file_path.delete();
                return null;
            }
            // A non-null path is what onPostExecute treats as success.
            return file_path.getPath();
        }

        /**
         * Runs on the UI thread with the integer string that publishProgress sent.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String downloadedPath) {
            // Waits 1000 ms on a Handler for the current thread's looper before dismissing the
            // dialog and acting on the result.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissDialog(progressbartype);

                        if (downloadedPath == null) {
                            Toast.makeText(getApplicationContext(), "Download Failed", Toast.LENGTH_SHORT).show();
                        } else if (actionType == 1) {
                            Toast.makeText(getApplicationContext(), "Download Complete", Toast.LENGTH_SHORT).show();
                            // The scanner takes the file path, so the saved video shows in the gallery.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file_path)));

                        } else if (actionType == 2) {
                            // Built from FileLocation, so it names the file of the most recently
                            // started download.
                            File myFile = new File(FileLocation);
                            // FileProvider turns the file into a content URI under the authority
                            // package name plus ".provider"; it throws if that provider does not
                            // cover SAVE_FOLDER, and the catch below logs it.
                            Uri uri = FileProvider.getUriForFile(VideoPlayListActivity.this, getPackageName() + ".provider", myFile);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.setType("video/*");
                            // Each named app target checks the app is installed, sets its package
                            // so the chooser offers only that app, and adds a store link built
                            // from this package name; a missing app gets a toast and nothing is
                            // sent. The plain "share" case sets no package.
                            if (!TextUtils.isEmpty(share_With)) {
                                if (share_With.contains("facebook")) {
                                    is_AppInstalled = appInstalledOrNot("com.facebook.katana");
                                    if (is_AppInstalled) {
                                        shareIntent.setPackage("com.facebook.katana");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                                        startActivity(Intent.createChooser(shareIntent, "Share Video"));
                                    } else {
                                        Toast.makeText(VideoPlayListActivity.this, "Facebook App Not installed...", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (share_With.contains("insta")) {
                                    is_AppInstalled = appInstalledOrNot("com.instagram.android");
                                    if (is_AppInstalled) {
                                        shareIntent.setPackage("com.instagram.android");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                                        startActivity(Intent.createChooser(shareIntent, "Share Video"));
                                    } else {
                                        Toast.makeText(VideoPlayListActivity.this, "Instagram App Not installed...", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (share_With.contains("whatsapp")) {
                                    is_AppInstalled = appInstalledOrNot("com.whatsapp");
                                    if (is_AppInstalled) {
                                        shareIntent.setPackage("com.whatsapp");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                                        startActivity(Intent.createChooser(shareIntent, "Share Video"));
                                    } else {
                                        Toast.makeText(VideoPlayListActivity.this, "Whatsapp App Not installed...", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (share_With.contains("share")) {
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                                    startActivity(Intent.createChooser(shareIntent, "Share Video"));
                                }
                            }
                            // The scanner takes the file path; it cannot read the content URI.
                            Intent mediaScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myFile));
                            sendBroadcast(mediaScanner);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 1000);

        }
    }

    /**
     * Ignores id. It shows the dialog itself and binds file_path to FileLocation, as onPreExecute
     * has already done.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Stored in progressDialog so onProgressUpdate can reach it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        // The horizontal style shows the percentage that onProgressUpdate sets.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user waits until dismissDialog in onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.show();

        file_path = new File(FileLocation);

        return progressDialog;
    }

    /**
     * NameNotFoundException means the package is not installed, which gives false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

}
