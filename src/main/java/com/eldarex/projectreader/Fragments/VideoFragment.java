/*
 * Plays one project video in a dialog with custom playback controls, optionally limited to a
 * section given by start and stop seconds in the fragment arguments. onCreateView reads the
 * arguments, builds the ExoPlayer and then wires the buttons and slider, which all act on the same
 * player and on the shared flags showFullVideo, loopVideo and isPlaying. A Handler-driven runnable
 * polls the position once a second to move the slider, push playback into the section, and pause
 * or loop at its end while sending analytics events. onResume restarts that poll and playback,
 * onPause halts both, and onDetach releases the player.
 */
package com.eldarex.projectreader.Fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import java.util.concurrent.TimeUnit;

/**
 * The dialog comes from onCreateDialog and its content from onCreateView. getArguments() must hold
 * the keys read in onCreateView before the fragment is shown.
 */
public class VideoFragment extends DialogFragment {

    private String TAG = "VideoFragment";

    /**
     * Holds the video surface and also the custom control buttons and slider, which are looked up
     * inside it by id.
     */
    private PlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;

    private ImageButton reverseButton;
    private ImageButton playButton;
    private ImageButton forwardButton;
    private ImageButton sectionButton;
    private ImageButton loopButton;
    private SeekBar videoSlider;

    private ProgressBar progressBar;

    /**
     * When true the start and stop bounds are ignored and the whole video is the range.
     * setupSectionButton sets it first, and the section button toggles it.
     */
    private boolean showFullVideo;
    /**
     * When true the observer restarts playback at the range start instead of pausing at the range
     * end.
     */
    private boolean loopVideo;

    private String presentableFile;
    private String projectId;
    /**
     * Section bounds in seconds, where -1 marks a bound that is not set.
     */
    private int startTimeInSeconds;
    private int stopTimeInSeconds;
    private String presentableId;

    private int stepNumber;
    /**
     * True from a start of playback until a user pause, an end-of-range stop or onPause. It guards
     * the videoEndsPlaying events so each play span is reported once.
     */
    private boolean isPlaying;
    private String fabric;

    /**
     * Created in setupPlayer on the calling thread's looper, so every poll and the delayed loop
     * restart run on that thread.
     */
    private Handler exoPlayerTimeObserver;
    private Runnable exoPlayerTimeObserverRunnable;
    /**
     * Set in onPause so a poll already in progress does not queue the next one; cleared again in
     * onResume.
     */
    private boolean shouldStopObserveTime;

    public VideoFragment() {
        isPlaying = false;
    }

    /**
     * Returns an instance with no arguments; the caller must set the arguments bundle before
     * showing it.
     */
    public static VideoFragment newInstance() {
        VideoFragment frag = new VideoFragment();
        return frag;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.video_dialogfragment, container, false);
        simpleExoPlayerView = view.findViewById(R.id.playerView);
        progressBar = view.findViewById(R.id.loading_video_spinner);

        // On phones the dialog lets the screen rotate with the sensor; onDetach locks it back to
        // portrait.
        if(!GlobalMethods.isTablet(getActivity()))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        projectId = getArguments().getString("projectId");
        presentableFile = getArguments().getString("presentableFile");
        presentableId = getArguments().getString("presentableId");
        // Bundle.getInt returns 0 for a missing key, so an absent start or stop reads as second 0
        // rather than the -1 marker.
        startTimeInSeconds = getArguments().getInt("startTime");
        stopTimeInSeconds = getArguments().getInt("stopTime");
        stepNumber = getArguments().getInt("stepNumber");
        fabric = getArguments().getString("fabric");

        // The player must exist first, since setupVideoSlider reads its duration and every control
        // listener calls it.
        initializePlayer();
        setupPlayerControls();

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A Dialog subclass is returned so back presses can be intercepted before the dialog
        // closes.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // This runs before super closes the dialog, so onPause's viewExited reports the
                // project viewer as the next screen; onResume clears the name again.
                setScreenNameOnBackPressed(); // Set proper screenname for analytics

                super.onBackPressed();
            }
        };
    }

    // SetupControllerButtons
    public void updateReverseButton(boolean enabled) {
        reverseButton.setEnabled(enabled);
        // Disabled buttons are dimmed to 70 percent opacity; every control button follows this
        // pattern.
        reverseButton.setAlpha(reverseButton.isEnabled() ? 1f : 0.7f);

    }

    /**
     * The icon follows the player's playWhenReady: the pause icon while playback is requested, the
     * play icon otherwise.
     */
    public void updatePlayButton(boolean enabled) {
        playButton.setEnabled(enabled);
        playButton.setAlpha(playButton.isEnabled() ? 1f : 0.7f);
        playButton.setImageResource(R.mipmap.media_player_play);

        if (player.getPlayWhenReady()) {
            playButton.setImageResource(R.mipmap.media_player_pause);
        }
    }

    public void updateForwardButton(boolean enabled) {
        forwardButton.setEnabled(enabled);
        forwardButton.setAlpha(forwardButton.isEnabled() ? 1f : 0.7f);
    }

    public void updateVideoSlider(long duration) {
        // ExoPlayer reports a negative duration while it is unknown, so the slider stays disabled
        // until a real length arrives.
        if (duration < 1) {
            videoSlider.setEnabled(false);
        } else {
            videoSlider.setEnabled(true);
            // Slider units are milliseconds, matching getCurrentPosition and seekTo; a 95 second
            // video gives a max of 95000.
            videoSlider.setMax((int) duration); // Setup to max int size, instead of Long
        }
    }

    /**
     * The alpha reflects the enabled state the button had before this call, because it is read
     * before setEnabled. The icon shows the whole-video image when showFullVideo is true, the
     * section image otherwise.
     */
    public void updateSectionButton(boolean enabled) {
        sectionButton.setAlpha(sectionButton.isEnabled() ? 1f : 0.7f);
        sectionButton.setEnabled(enabled);

        if (showFullVideo) {
            sectionButton.setImageResource(R.mipmap.media_player_play_whole);
        } else {
            sectionButton.setImageResource(R.mipmap.media_player_play_part);
        }
    }

    /**
     * The loop icon shows its selected variant while loopVideo is on.
     */
    public void updateLoopButton(boolean enabled) {
        loopButton.setEnabled(enabled);
        loopButton.setAlpha(loopButton.isEnabled() ? 1f : 0.7f);
        loopButton.setImageResource(R.mipmap.media_player_loop_movie);

        if (loopVideo) {
            loopButton.setImageResource(R.mipmap.media_player_loop_movie_sel);
        }
    }

    // Player setup
    public MediaSource getMediaSource(String videoSource) {
        // The extension is matched case-insensitively. Only "mp4" is treated as a bundled asset,
        // looked up by its file name in the project's asset folder. Every other extension is
        // treated as a remote URL.
        switch (GlobalMethods.getFileExt(videoSource).toLowerCase()) {
            case "mp4":
                return getLocalMediaSource(Uri.parse("file:///android_asset/" + ((MainActivity) getActivity()).getProjectManager().getProjectsMetaData().get(projectId).getDirectoryPath() + Uri.parse(videoSource).getLastPathSegment()));
            default:
                return getStreamingMediaSource(Uri.parse(videoSource));
        }
    }

    /**
     * The HTTP factory uses user agent mediaPlayer, no transfer listener, 8000 ms connect and read
     * timeouts, and allows redirects between http and https.
     */
    public MediaSource getStreamingMediaSource(Uri videoSource) {
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("mediaPlayer", null, 8000, 8000, true);
        // URLs containing this fixed prefix are played as a single progressive file; every other
        // URL is treated as an HLS playlist.
        if(videoSource.toString().contains("http://videos.example/"))
            return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(videoSource));
        else
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoSource));
    }

    public MediaSource getLocalMediaSource(Uri videoSource) {
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getActivity(), "mediaPlayer", null), new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(videoSource));
    }

    /**
     * The field is nulled after release, so a second call does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private boolean getAnimationStartSecondExists() {
        // -1 is the marker for no start bound.
        return startTimeInSeconds != -1;
    }
    /**
     * Returns the range start in milliseconds: 0 when the whole video is shown or no start is set,
     * else the seconds times 1000, so a start of 12 gives 12000.
     */
    public long getAnimationStartTimeInMilliseconds() {
        if (!showFullVideo) {
            if (getAnimationStartSecondExists()) {
                if (startTimeInSeconds != 0) {
                    return startTimeInSeconds * 1000;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    private boolean getAnimationStopSecondExists() {
        return stopTimeInSeconds != -1;
    }
    /**
     * Returns the range end in milliseconds: the stop seconds times 1000 for a section, so a stop
     * of 20 gives 20000; otherwise the player's duration, which is negative until known.
     */
    public long getAnimationStopTimeInMilliseconds() {
        if (!showFullVideo) {
            if (getAnimationStopSecondExists()) {
                return stopTimeInSeconds * 1000;
            }
        }
        return player.getDuration();
    }

    /**
     * Player before view, since setupPlayerView attaches the player instance that setupPlayer
     * creates.
     */
    public void initializePlayer () {
        setupPlayer();
        setupPlayerView();
    }

    public void setupPlayer() {
        // Built with the activity context and a DefaultTrackSelector; both listeners below are
        // attached before playback is started at the end of this method.
        player = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(new DefaultTrackSelector(getActivity())).build();
        player.addVideoListener(new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                // Enable the player controls once the first frame is rendered
                updateSectionButton(true);
                updateReverseButton(true);
                updatePlayButton(true);
                updateForwardButton(true);
                updateLoopButton(true);
                // The slider max comes from the duration at the first frame; if it is still
                // unknown the slider stays disabled.
                updateVideoSlider(player.getDuration());
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Do nothing here
            }
        });
        // The media source type depends on the file extension; see getMediaSource.
        player.prepare(getMediaSource(presentableFile)); // Prepare media source

        // Show progress bar only while loading or buffering
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Hidden first, then shown only while loading. This callback and
                // onPlayerStateChanged both set the spinner, so the last of the two to fire
                // decides its visibility.
                progressBar.setVisibility(View.INVISIBLE);
                if (isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                progressBar.setVisibility(View.INVISIBLE);
                // Only STATE_BUFFERING shows the spinner; idle, ready and ended states all hide
                // it.
                if (playbackState == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // Polls the playback position every second to handle section end and looping
        exoPlayerTimeObserver = new Handler();
        // Each run reads the position, then may seek, pause or restart, and finally re-posts
        // itself 1000 ms later unless shouldStopObserveTime is set.
        exoPlayerTimeObserverRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Current time:" + player.getCurrentPosition());

                long currentDuration = player.getCurrentPosition();
                // The slider and the position share milliseconds. setProgress here arrives with
                // fromUser false, so the slider listener does not seek in response.
                videoSlider.setProgress((int) currentDuration);

                // Push player forward if it is before the section start time
                if (currentDuration < getAnimationStartTimeInMilliseconds()) {
                    // Example: a section starting at 12 s with the position at 3000 ms seeks to
                    // 12000. With the whole video shown the start is 0, so this branch does not
                    // seek.
                    player.seekTo(getAnimationStartTimeInMilliseconds());
                    updateVideoSlider(player.getDuration());
                    updatePlayButton(true);
                }

                // Check if playtime is finished, for correct button control. Only while playing, so
                // an end that stays paused is reported once.
                if (isPlaying && currentDuration > getAnimationStopTimeInMilliseconds() - 100) { // Slightly before the stop time
                    // Example: a stop at 20 s gives a threshold of 19900 ms, so a poll at 19950 ms
                    // ends the span. Duration and position are sent as whole seconds, truncated.
                    APIAnalyticsMethods.videoEndsPlaying(getContext(),
                            presentableId,
                            (int) TimeUnit.MILLISECONDS.toSeconds(player.getDuration()),
                            (int) TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()),
                            projectId,
                            stepNumber,
                            ((MainActivity)getActivity()).getCurrentSyncedMachineName(),
                            fabric);

                    // Without looping: pause, clear isPlaying so later polls and onPause send no
                    // second end event, then redraw the slider and play button.
                    if (!loopVideo) {
                        player.setPlayWhenReady(false);
                        isPlaying = false;
                        updateVideoSlider(player.getDuration());
                        updatePlayButton(true);
                    } else {
                        // A full-video loop restarts at 0 at once; isPlaying stays true, so the
                        // next pass reports its own end as well.
                        if (showFullVideo) {
                            player.setPlayWhenReady(true); // Contrinue to play next loop
                            player.seekTo(0); // Go to full video start time
                        } else {
                            // A section loop pauses at the range start and resumes 500 ms later
                            // through a runnable posted on the same handler, so onPause's
                            // removeCallbacksAndMessages also drops a pending restart.
                            player.setPlayWhenReady(false);
                            player.seekTo(getAnimationStartTimeInMilliseconds());
                            Runnable r = new Runnable() {
                                public void run() {
                                    // The restart hops onto the UI thread before touching the
                                    // player and the play button, so the fragment must still be
                                    // attached to its activity when it fires.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            player.setPlayWhenReady(true); // Contrinue to play next loop
                                            updatePlayButton(true);
                                        }
                                    });
                                }
                            };
                            exoPlayerTimeObserver.postDelayed(r, 500); // Wait ~0.5 sec before the next loop
                        }
                    }
                }

                // Checked after the work, so the run in progress completes and only the re-post is
                // skipped.
                if (shouldStopObserveTime) {return;}
                exoPlayerTimeObserver.postDelayed( this, 1000 );
            }
        };
        // The first poll comes a second after setup; onResume replaces this pending run with an
        // immediate one.
        exoPlayerTimeObserver.postDelayed(exoPlayerTimeObserverRunnable, 1000);

        // Go to startTime
        player.seekTo(getAnimationStartTimeInMilliseconds());
        // Seeks to the range start before playing. showFullVideo still holds its default false
        // here, because setupSectionButton has not run yet, so a set start time is used.
        player.setPlayWhenReady(true); // Start auto playback, when player initialization and preparation is ready
    }

    public void setupPlayerView() {
        simpleExoPlayerView.setPlayer(player);
        // A timeout of zero or less means the built-in controller does not hide itself on a timer;
        // it starts hidden here.
        simpleExoPlayerView.setControllerShowTimeoutMs(-1);
        simpleExoPlayerView.hideController();
    }

    /**
     * Each setup method looks up its view inside simpleExoPlayerView, so setupPlayerView must have
     * run first. setupSectionButton also fixes the initial showFullVideo.
     */
    public void setupPlayerControls() {
        setupVideoSlider();
        setupReverseButton();
        setupPlayButton();
        setupForwardButton();
        setupSectionButton();
        setupLoopButton();
    }

    public void setupVideoSlider() {
        videoSlider = simpleExoPlayerView.findViewById(R.id.videoSlider);
        videoSlider.setOnSeekBarChangeListener(videoSliderChangeListener);
        // The duration may still be unknown here; updateVideoSlider sets the real max once the
        // first frame is rendered.
        videoSlider.setMax((int) player.getDuration()); // Setup to max int size, instead of Long

        // When this GlobalMethods check is false, the thumb is replaced by the slider button
        // bitmap scaled and filtered to 55 by 55 pixels.
        if (!GlobalMethods.inPfaff()) {
            // Set thumbsize for videoslider
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.media_player_slider_button), 55, 55, true);
            BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
            videoSlider.setThumb(drawable);
        }
    }
    SeekBar.OnSeekBarChangeListener videoSliderChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // Only react to user changes; the time observer updates the progress programmatically
                return;
            }

            // Progress is a position in milliseconds, so it goes to seekTo as is; dragging to
            // 40000 seeks to 40 s. A seek before the range start is pulled forward by the next
            // poll.
            player.seekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public void setupReverseButton() {
        reverseButton = simpleExoPlayerView.findViewById(R.id.reverseButton);
        reverseButton.setEnabled(false);
        reverseButton.setAlpha(0.7f);
        reverseButton.setImageResource(R.mipmap.media_player_rew);
        reverseButton.setOnLongClickListener(reverseButtonLongClickListener);
        reverseButton.setOnClickListener(reverseButtonClickListener);
        reverseButton.setOnTouchListener(reverseButtonFocusedListener);
    }
    /**
     * Shows the selected icon while pressed. Returning false leaves the event to the view, so
     * click and long-click still fire.
     */
    View.OnTouchListener reverseButtonFocusedListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    reverseButton.setImageResource(R.mipmap.media_player_rew_sel);
                    break;
                case MotionEvent.ACTION_UP:
                    reverseButton.setImageResource(R.mipmap.media_player_rew);
                    break;
            }

            return false;
        }
    };
    View.OnClickListener reverseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Go back 2 sec.
            long currentTime = player.getCurrentPosition();
            // Example: at 5000 ms this seeks to 3000. A target before the range start is moved up
            // to it by the next poll.
            player.seekTo(currentTime - 2000);
        }
    };

    View.OnLongClickListener reverseButtonLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // A long press jumps to the range start; returning true consumes it, so the short
            // click's 2 second seek does not also run.
            player.seekTo(getAnimationStartTimeInMilliseconds());
            return true;
        }
    };

    public void setupPlayButton() {
        playButton = simpleExoPlayerView.findViewById(R.id.playButton);
        playButton.setEnabled(false);
        playButton.setAlpha(0.7f);
        playButton.setImageResource(R.mipmap.media_player_play);
        playButton.setOnClickListener(playButtonClickListener);
        playButton.setOnTouchListener(playButtonFocusedListener);
    }

    View.OnTouchListener playButtonFocusedListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    playButton.setImageResource(R.mipmap.media_player_play_sel);
                    // The pressed icon matches the current state, using the pause variant while
                    // playback is requested.
                    if (player.getPlayWhenReady()) {
                        playButton.setImageResource(R.mipmap.media_player_pause_sel);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    playButton.setImageResource(R.mipmap.media_player_play);
                    if (player.getPlayWhenReady()) {
                        playButton.setImageResource(R.mipmap.media_player_pause);
                    }
                    break;
            }

            return false;
        }
    };

    View.OnClickListener playButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pause branch: stop, report the span's end with its duration and position in whole
            // seconds, then clear isPlaying.
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);

                APIAnalyticsMethods.videoEndsPlaying(getContext(),
                        presentableId,
                        (int)TimeUnit.MILLISECONDS.toSeconds(player.getDuration()),
                        (int)TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()),
                        projectId,
                        stepNumber,
                        ((MainActivity)getActivity()).getCurrentSyncedMachineName(),
                        fabric);
                // isPlaying decides whether onPause, or the end of playback, sends a videoEndsPlaying event.
                isPlaying = false;
            } else {
                // If the section has finished, go back to its start
                if (player.getCurrentPosition() >= getAnimationStopTimeInMilliseconds() - 500) {
                    // Example: a stop at 20 s with the position at 19600 ms is at or past 19500,
                    // so pressing play restarts the section. The 500 ms margin is wider than the
                    // observer's 100 ms, so a section that the observer paused at its end is
                    // rewound here.
                    player.seekTo(getAnimationStartTimeInMilliseconds());
                }

                player.setPlayWhenReady(true);

                // The start event carries the position after any rewind above.
                APIAnalyticsMethods.videoStartsPlaying(getContext(),
                        presentableId,
                        (int)TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()),
                        projectId,
                        stepNumber,
                        ((MainActivity)getActivity()).getCurrentSyncedMachineName(),
                        fabric);
                // Marks the span as started, so the observer or onPause reports its end.
                isPlaying = true;
            }

            updatePlayButton(true); // Force ui update immediatly so we not have to wait for timeupdater circle
        }
    };

    public void setupForwardButton() {
        forwardButton = simpleExoPlayerView.findViewById(R.id.forwardButton);
        forwardButton.setEnabled(false);
        forwardButton.setAlpha(0.7f);
        forwardButton.setImageResource(R.mipmap.media_player_fwd);
        forwardButton.setOnClickListener(forwardButtonClickListener);
        forwardButton.setOnTouchListener(forwardButtonFocusedListener);
    }

    /**
     * Gives the same press feedback as the other buttons and returns false so the click still
     * fires.
     */
    View.OnTouchListener forwardButtonFocusedListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    forwardButton.setImageResource(R.mipmap.media_player_fwd_sel);
                    break;
                case MotionEvent.ACTION_UP:
                    forwardButton.setImageResource(R.mipmap.media_player_fwd);
                    break;
            }

            return false;
        }
    };

    View.OnClickListener forwardButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Go forward 2 sec.
            long currentTime = player.getCurrentPosition();
            // Example: at 5000 ms this seeks to 7000. Going past the range end lets the next poll
            // pause or loop.
            player.seekTo(currentTime + 2000);
        }
    };

    public void setupSectionButton() {
        sectionButton = simpleExoPlayerView.findViewById(R.id.sectionButton);

        // With neither bound set there is no section, so the button is disabled with the
        // whole-video icon and gets no listeners; otherwise it starts in section mode.
        if (shouldShowFullVideoIcon()) {
            sectionButton.setEnabled(false);
            sectionButton.setAlpha(0.7f);
            sectionButton.setImageResource(R.mipmap.media_player_play_whole);
            showFullVideo = true;
        } else {
            sectionButton.setEnabled(true);
            sectionButton.setAlpha(1f);
            sectionButton.setImageResource(R.mipmap.media_player_play_part);
            showFullVideo = false;
            sectionButton.setOnClickListener(sectionButtonClickListener);
            sectionButton.setOnTouchListener(sectionButtonFocusedListener);
        }
    }

    View.OnTouchListener sectionButtonFocusedListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    // While pressed the whole-video icon shows in either mode; release restores
                    // the icon for the current mode.
                    sectionButton.setImageResource(R.mipmap.media_player_play_whole);
                    break;

                case MotionEvent.ACTION_UP:
                    sectionButton.setImageResource(R.mipmap.media_player_play_part);
                    if (showFullVideo) {
                        sectionButton.setImageResource(R.mipmap.media_player_play_whole);
                    }
                    break;
            }

            return false;
        }
    };

    View.OnClickListener sectionButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggling changes what the start and stop getters return, so the observer's next poll
            // may seek to the new start or act at the new end.
            showFullVideo = !showFullVideo;
            updateSectionButton(true);

            // The slider max stays the full duration in both modes; only the playback range
            // changes.
            updateVideoSlider(player.getDuration());
        }
    };

    public void setupLoopButton() {
        loopButton = simpleExoPlayerView.findViewById(R.id.loopButton);
        loopButton.setEnabled(false);
        loopButton.setAlpha(0.7f);
        loopButton.setImageResource(R.mipmap.media_player_loop_movie);
        // Looping starts off each time the controls are set up.
        loopVideo = false;
        loopButton.setOnClickListener(loopButtonClickListener);
        loopButton.setOnTouchListener(loopButtonFocusedListener);
    }

    View.OnTouchListener loopButtonFocusedListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    loopButton.setImageResource(R.mipmap.media_player_loop_movie_sel);
                    break;

                case MotionEvent.ACTION_UP:
                    loopButton.setImageResource(R.mipmap.media_player_loop_movie);
                    if (loopVideo) {
                        loopButton.setImageResource(R.mipmap.media_player_loop_movie_sel);
                    }
                    break;
            }

            return false;
        }
    };

    View.OnClickListener loopButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the flag changes here; the observer reads it when the range end is reached.
            loopVideo = !loopVideo;
            updateLoopButton(true);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared so that a later pause not caused by back sends an empty next-screen name to
        // viewExited.
        lastScreenNameForAnalytics = "";
        shouldStopObserveTime = false; // Let the observer run again
        // post rather than postDelayed, so the first poll happens right away on resume. The run
        // that setupPlayer queued is removed first, so that one chain polls.
        exoPlayerTimeObserver.removeCallbacks(exoPlayerTimeObserverRunnable);
        // Runs the first poll now; it re-posts itself every second after that.
        exoPlayerTimeObserver.post(exoPlayerTimeObserverRunnable);
        player.setPlayWhenReady(true);
        // Starts the timing that onPause passes to viewExited as the time spent in seconds.
        setStartTime();

        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_video_viewer));

        if (player.getPlayWhenReady()) {
            APIAnalyticsMethods.videoStartsPlaying(getContext(),
                    presentableId,
                    (int)TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()),
                    projectId,
                    stepNumber,
                    ((MainActivity)getActivity()).getCurrentSyncedMachineName(),
                    fabric);
        }
        // The span counts as playing from resume, so onPause or the observer reports its end.
        isPlaying = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        shouldStopObserveTime = true; // Stop the observer, so the exoPlayer doesnt run in background
        player.setPlayWhenReady(false);
        exoPlayerTimeObserver.removeCallbacksAndMessages(null); // The queued poll and a pending loop restart

        // Send the end event only if playback was last started, not paused by the user or stopped
        // at its end, so a pause is not reported twice.
        if (isPlaying) {
            APIAnalyticsMethods.videoEndsPlaying(getContext(),
                    presentableId,
                    (int)TimeUnit.MILLISECONDS.toSeconds(player.getDuration()),
                    (int)TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()),
                    projectId,
                    stepNumber,
                    ((MainActivity)getActivity()).getCurrentSyncedMachineName(),
                    fabric);
        }

        //API: viewExited
        APIAnalyticsMethods.viewExited(
                getContext(),
                getString(R.string.tracked_view_video_viewer),
                lastScreenNameForAnalytics,
               (int)getTimeSpend(startTime));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        //API: viewEntered
        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_project_viewer));

        // Undoes the full-sensor rotation set in onCreateView, on phones only.
        if(!GlobalMethods.isTablet(getActivity()))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // After release the player field is null.
        releasePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Both values are whole seconds since the epoch; a start of 1000 with the clock at 1045 gives
     * 45.
     */
    public long getTimeSpend(long sTime){
        return System.currentTimeMillis() / 1000 - sTime;
    }
    public void setStartTime(){
        startTime = 0l;
        startTime = System.currentTimeMillis() / 1000;
    }
    /**
     * Seconds since the epoch when the view was last resumed; onPause reads it.
     */
    long startTime;

    // Set the screen name for analytics when leaving via back
    private void setScreenNameOnBackPressed(){
        lastScreenNameForAnalytics=getString(R.string.tracked_view_project_viewer);
    }

    /**
     * True only when both bounds are -1; it also sets showFullVideo to true.
     */
    private boolean shouldShowFullVideoIcon() {
        if (!getAnimationStartSecondExists() && !getAnimationStopSecondExists()) {
            showFullVideo = true;
            return true;
        }

        return false;
    }

    /**
     * Next-screen name passed to viewExited. A back press sets it, and onResume clears it.
     */
    private String lastScreenNameForAnalytics="";
}
