/*
 * Runs one typing game session: it builds a GameData store and a GameManager tied to a translucent
 * GL surface, two score text views and an edit box whose whole text is offered to the manager
 * after each change and cleared on a match. A start dialog gates play, and its dismissal starts
 * and resumes the manager; the back key, the pause button, onPause and surface changes route
 * through setPause, setResume and a pause dialog whose OK finishes the activity. mSpeed is written
 * by the renderer on the GL thread from gameManager.initialize, and once it is non-zero, onResume
 * and later surface size changes show the pause dialog, with the GL side posting through mHandler.
 * On game over the score becomes achievement flags and a pending score in an
 * AccomplishmentsOutbox, which is pushed to Google Play Games when connected and otherwise saved
 * locally.
 */
package com.jallanex.game.savingeggtyping.display;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLDebugHelper;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.jallanex.game.savingeggtyping.AccomplishmentsOutbox;
import com.jallanex.game.savingeggtyping.DialogInfo;
import com.jallanex.game.savingeggtyping.R;
import com.jallanex.game.savingeggtyping.Util;
import com.jallanex.game.savingeggtyping.gamedata.GameManager;
import com.jallanex.game.savingeggtyping.provider.GameData;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Receives the Google API client's connection callbacks itself, so a successful connect flushes
 * any outbox loaded from local storage.
 */
public class SavingEggTyping extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    protected static final String TAG = "eggtyping:maingame";

    private Context    mContext;
    private GameManager gameManager;
    private GameData   mData;
    private DialogInfo mInfoDialog;
    private DialogInfo mStartDialog;
    private SavingEggEditText mEditBox;

    /**
     * Set by the pause dialog's OK just before the activity finishes, so the dialog's dismissal on
     * teardown does not resume the game.
     */
    private boolean    mPauseDialogRunFinish = false;

    /**
     * Holds the value gameManager.initialize last returned; zero means the surface has not been
     * set up since the last onSurfaceCreated.
     */
    private float mSpeed = 0.0f;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Pending achievement flags and score; mScore of -1 means no score is waiting, since
     * pushAccomplishments only submits values of 0 or more.
     */
    AccomplishmentsOutbox mOutbox;

    private static final int EVENT_START_IME = 102;
    private static final int EVENT_SHOW_PAUSE_DIALOG = 103;
    /**
     * Created during construction on the main thread, so its messages run there; the GL thread
     * uses it to show the pause dialog, and setResume uses it to raise the keyboard after a delay.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case EVENT_START_IME:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, not just until
                // the next focus change.
                inputMethodManager.showSoftInput(mEditBox,
                        InputMethodManager.SHOW_FORCED);
                break;

            case EVENT_SHOW_PAUSE_DIALOG:
                showPauseDialog();
                break;
            }
        }
    };

    private TextView     mTextPoints;
    private TextView     mTextBats;
    private ImageButton  mBtnSound;
    private ImageButton  mBtnGame;
    private SavingEggSurfaceView glView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;

        mData = new GameData(this);
        mData.addGameCount(3);

        mOutbox = new AccomplishmentsOutbox(this, mData);

        // Asks for the keyboard to be shown whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Drop type defaults to 1 when the launching intent has no DROP_TYPE extra and is passed
        // unchanged to GameManager.
        int drop_type = getIntent().getIntExtra("DROP_TYPE", 1);
        getIntent().getIntExtra("INPUT_TYPE", 0);

        setContentView(R.layout.saving_egg_layout);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        int width = size.x;
        int height = size.y;

        int lang = mData.getLanguage();

        mTextPoints = findViewById(R.id.score_point);
        mTextBats = findViewById(R.id.score_bats);

        FrameLayout mainFrame = findViewById(R.id.main_frame);
        // The game frame's height comes from the stored game data rather than from the display
        // size measured above.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, mData.getHeight());

        mainFrame.setLayoutParams(params);

        glView = findViewById(R.id.surface_view);
        gameManager = new GameManager(mContext, drop_type,
                lang, glView, mTextPoints,
                mTextBats);
        // The final score goes into the outbox before the flags are set, so pushAccomplishments
        // submits it with the unlocks, or saves both locally when not signed in.
        gameManager.setListener(new GameManager.OnGameOverListener() {
            @Override
            public void onGameOver(int points) {
                mOutbox.mScore = points;

                checkForAchievements(mOutbox.mScore);
                pushAccomplishments();
            }
        });
        SavingEggRenderer renderer = new SavingEggRenderer(mContext);
        // View.setBackground exists only from API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            glView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.background));
        } else {
            glView.setBackground(getResources().getDrawable(
                    R.drawable.background));
        }
        // Eight bits per colour channel plus alpha and a 16-bit depth buffer with no stencil; a
        // config chooser must be set before setRenderer, or GLSurfaceView throws.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // The surface is placed above the window, and the translucent format lets pixels with zero
        // alpha show what lies beneath.
        glView.setZOrderOnTop(true);
        glView.setRenderer(renderer);
        glView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        Util.LOGE(TAG, "width = " + width + ", height = " + height);

        mEditBox = findViewById(R.id.edit_text);
        // Suggestions are turned off so the keyboard offers no word completions for the typed
        // text.
        mEditBox.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Next, Done and Previous just clear the box; returning true for every action
                // marks it handled, so TextView skips its default handling, such as hiding the
                // keyboard on Done.
                switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_PREVIOUS:
                    mEditBox.setText("");
                    break;
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_NONE:
                    break;

                }
                return true;
            }
        });

        // The back key always pauses, but the pause dialog appears only while
        // gameManager.mCrashRemain is true.
        mEditBox.setListener(new SavingEggEditText.OnBackKeyPressedListener() {
            @Override
            public void onBackKeyPressed() {
                setPause();
                if (gameManager.mCrashRemain)
                    showPauseDialog();
            }
        });
        mEditBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole box text is checked, not just the new character; clearing it with
                // setText runs this watcher again with an empty string.
                if (gameManager.matchString(s.toString())) {
                    mEditBox.setText("");
                }
            }
        });
        
        glView.setGLWrapper(new GLSurfaceView.GLWrapper() {
            @Override
            public GL wrap(GL gl) {
                // CONFIG_CHECK_GL_ERROR makes each wrapped GL call check glGetError and throw a
                // GLException on any error.
                return GLDebugHelper.wrap(gl, GLDebugHelper.CONFIG_CHECK_GL_ERROR, null);
            }
          });
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mBtnSound = findViewById(R.id.image_btn_sound);
        if (mData.getSoundOnOff()) {

            mBtnSound.setImageResource(R.drawable.sound_play);
        } else {

            mBtnSound.setImageResource(R.drawable.sound_stop);
        }
        mBtnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is flipped first and then read back, so the icon always matches
                // what GameData holds.
                mData.setSoundOnOff(!mData.getSoundOnOff());

                if (mData.getSoundOnOff()) {

                    mBtnSound.setImageResource(R.drawable.sound_play);
                } else {

                    mBtnSound.setImageResource(R.drawable.sound_stop);
                }
            }
        });

        mBtnGame = findViewById(R.id.image_btn_game);
        // The icon reflects the manager's state before the start dialog is dismissed.
        if (gameManager.isGameRunning) {

            mBtnGame.setImageResource(R.drawable.game_pause);
        } else {

            mBtnGame.setImageResource(R.drawable.game_play);
        }
        
        mBtnGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameManager.isGameRunning) {

                    setPause();
                    mBtnGame.setImageResource(R.drawable.game_play);
                } else {

                    setResume();
                    mBtnGame.setImageResource(R.drawable.game_pause);
                }
            }
        });
        // The game does not start here; it starts when this dialog is dismissed.
        showStartDialog();

        mSpeed = 0.0f;

        // Restores flags and a score that a previous session could not push, so onConnected can
        // send them.
        mOutbox.loadLocal(this);
        Util.LOGI(TAG, "mAchievement_0_points_earner = "
                + mOutbox.mAchievement_0_points_earner);
        Util.LOGI(TAG, "mAchievement_escape_starter = "
                + mOutbox.mAchievement_escape_starter);
        Util.LOGI(TAG, "mAchievement_1000_points_earner = "
                + mOutbox.mAchievement_1000_points_earner);
        Util.LOGI(TAG, "mAchievement_best_typer = "
                + mOutbox.mAchievement_best_typer);
        Util.LOGI(TAG, "mAchievement_master_typer = "
                + mOutbox.mAchievement_master_typer);
        Util.LOGI(TAG, "mScore = " + mOutbox.mScore);

        // Create the Google Api Client with access to Games
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        // Connection is asynchronous; the outcome arrives through onConnected,
        // onConnectionSuspended or onConnectionFailed.
        mGoogleApiClient.connect();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the manager's running flag under GAME_STATE before the framework saves the view
        // state.
        outState.putBoolean("GAME_STATE", gameManager.isGameRunning);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the start message with type 0 and only an OK handler; mStartDialog stays non-null
     * until dismissal so onDestroy can detach its listener.
     */
    private void showStartDialog() {

        View.OnClickListener okListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing runs the listener below, which starts the game.
                mStartDialog.dismiss();
            }
        };

        mStartDialog = new DialogInfo(mContext,
                R.string.game_start_message,
                0,
                okListener, null);
        // The game starts only when the start dialog goes away, by OK or any other dismissal but
        // onDestroy's.
        mStartDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                gameManager.start();
                setResume();
                mBtnGame.setImageResource(R.drawable.game_pause);
                // Cleared so onDestroy does not dismiss a dialog that is already gone.
                mStartDialog = null;
            }
        });
        mStartDialog.show();
    }

    private void showPauseDialog() {
        // Reset on every call, even when a pause dialog is already open and nothing new is shown.
        mPauseDialogRunFinish = false;
        // A non-null mInfoDialog means one is already showing, so repeated calls from the back
        // key, onResume and the GL thread open at most one dialog.
        if (mInfoDialog == null) {

            View.OnClickListener okListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Activity) mContext).finish();
                    // finish only schedules teardown, so this flag is set before onDestroy
                    // dismisses the dialog; the dismiss listener then sees true and skips
                    // setResume.
                    mPauseDialogRunFinish = true;
                }
            };

            View.OnClickListener cancelListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mInfoDialog.dismiss();
                }
            };

            mInfoDialog = new DialogInfo(mContext,
                    R.string.game_pause_message,
                    1,
                    okListener, cancelListener);

            // Cancel and any other dismissal resume play unless OK already finished the activity;
            // clearing mInfoDialog lets the next call build a fresh dialog.
            mInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mInfoDialog = null;
                    if (!mPauseDialogRunFinish)
                        setResume();
                }
            });
            mInfoDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses whenever the activity leaves the foreground, including while a dialog is open.
        setPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch mSpeed is still zero and the start dialog governs play; after the
        // surface has been set up, returning shows the pause dialog instead of resuming at once.
        if (mSpeed != 0.0f) {
            Util.LOGI(TAG, "onResume");
            showPauseDialog();
        }
    }

    public void setPause() {
        // Disabling the box stops typed text from reaching the manager while paused.
        mEditBox.setEnabled(false);
        mBtnGame.setImageResource(R.drawable.game_play);
        gameManager.pause();

    }

    public void setResume() {
        mEditBox.setEnabled(true);
        mBtnGame.setImageResource(R.drawable.game_pause);
        gameManager.resume();
        // Raises the keyboard 200 ms later on the main thread through mHandler.
        mHandler.sendEmptyMessageDelayed(EVENT_START_IME, 200);
    }

    @Override
    protected void onDestroy() {
        // The manager is stopped before the dialogs are dismissed.
        gameManager.stop();
        if (mStartDialog != null) {
            // Without its listener, this dismissal starts no game on the destroyed activity.
            mStartDialog.setOnDismissListener(null);
            mStartDialog.dismiss();
            mStartDialog = null;
        }
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
            mInfoDialog = null;
        }
        // Disconnects only a connected client.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Called when Google APIs are successfully connected. **
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        Util.LOGD(TAG, "onConnected(): connected to Google APIs");

        // A null player is only logged; the outbox is still pushed below.
        Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (p == null) {
            Util.LOGW(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
        } else {
            p.getDisplayName();
        }

        // Anything restored by loadLocal or saved while offline is sent now that the client is
        // connected.
        if (!mOutbox.isEmpty()) {
            pushAccomplishments();
            Toast.makeText(this, getString(R.string.your_progress_will_be_uploaded),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called when Google APIs are disconnected. **
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Util.LOGD(TAG, "onConnectionSuspended(): attempting to connect");
        // Reconnects at once; until then isSignedIn is false and pushes fall back to local saving.
        mGoogleApiClient.connect();
    }

    /**
     * Called when Google APIs are disconnected, possibly in error. **
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs; the client stays disconnected, so later pushes save the outbox locally.
        Util.LOGD(TAG, "onConnectionFailed(): attempting to resolve");
    }

    /**
     * Signed in here means only that the client exists and is connected.
     */
    private boolean isSignedIn() {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    /**
     * Returns true only when connected: each set flag is unlocked and cleared, and a score of 0 or
     * more is submitted and then set to -1 so it is not sent twice; the outbox is saved locally in
     * both branches. For example, a final score of 1200 unlocks escape starter and 1000 points
     * earner, submits 1200 and leaves mScore at -1.
     */
    boolean pushAccomplishments() {
    	boolean submit = false;
        if (!isSignedIn()) {
            // can't push to the cloud, so save locally
            mOutbox.saveLocal(this);
            submit = false;
        }else {
            if (mOutbox.mAchievement_0_points_earner) {
                Games.Achievements.unlock(mGoogleApiClient,
                        getString(R.string.achievement_0_points_earner));
                mOutbox.mAchievement_0_points_earner = false;
            }
            if (mOutbox.mAchievement_escape_starter) {
                Games.Achievements.unlock(mGoogleApiClient,
                        getString(R.string.achievement_escape_starter));
                mOutbox.mAchievement_escape_starter = false;
            }
            if (mOutbox.mAchievement_1000_points_earner) {
                Games.Achievements.unlock(mGoogleApiClient,
                        getString(R.string.achievement_1000_points_earner));
                mOutbox.mAchievement_1000_points_earner = false;
            }
            if (mOutbox.mAchievement_best_typer) {
                Games.Achievements.unlock(mGoogleApiClient,
                        getString(R.string.achievement_best_typer));
                mOutbox.mAchievement_best_typer = false;
            }
            if (mOutbox.mAchievement_master_typer) {
                Games.Achievements.unlock(mGoogleApiClient,
                        getString(R.string.achievement_master_typer));
                mOutbox.mAchievement_master_typer = false;
            }
            if (mOutbox.mAchievement_you_even_tried_a_short_practice) {
                Games.Achievements.unlock(mGoogleApiClient,
                        getString(R.string.achievement_you_even_tried_a_short_practice));
                mOutbox.mAchievement_you_even_tried_a_short_practice = false;
            }
            if (mOutbox.mScore >= 0) {
                Games.Leaderboards.submitScore(mGoogleApiClient,
                        Util.getLeaderBoardString(this), mOutbox.mScore);
                mOutbox.mScore = -1;
            }
            mOutbox.saveLocal(this);
            submit = true;
        }
        return submit;
    }

    /**
     * Show a toast with the given "achievement unlocked" text **
     */
    void achievementToast(String achievement) {
        // Only show toast if not signed in. If signed in, the standard Google
        // Play
        // toasts will appear, so we don't need to show our own.
        if (!isSignedIn()) {
            // Shown only while offline, since the flag is then just saved locally.
            Toast.makeText(
                    this,
                    getString(R.string.achievement) + ": " + achievement,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only sets flags, never clears them, so unpushed flags from earlier games stay set.
     * Thresholds mix strict and inclusive tests: 500 sets none, 501 sets escape starter, 1000 sets
     * escape starter and 1000 points earner, and 0 sets only 0 points earner.
     */
    void checkForAchievements(int finalScore) {
        if (finalScore == 0) {
            mOutbox.mAchievement_0_points_earner = true;
            achievementToast(getString(R.string.achievement_0_points_earner_toast));
        }
        if (finalScore > 500) {
            mOutbox.mAchievement_escape_starter = true;
            achievementToast(getString(R.string.achievement_escape_starter_toast));
        }
        if (finalScore >= 1000) {
            mOutbox.mAchievement_1000_points_earner = true;
            achievementToast(getString(R.string.achievement_1000_points_earner_toast));
        }
        if (finalScore > 4000) {
            mOutbox.mAchievement_best_typer = true;
            achievementToast(getString(R.string.achievement_best_typer_toast));
        }
        if (finalScore > 8000) {
            mOutbox.mAchievement_master_typer = true;
            achievementToast(getString(R.string.achievement_master_typer_toast));
        }
    }

    /**
     * Runs on GLSurfaceView's render thread; each frame draws first and then updates the game data
     * through the same manager the UI thread pauses and resumes.
     */
    public class SavingEggRenderer implements GLSurfaceView.Renderer {
        public SavingEggRenderer(Context context) {
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            gl.glClearDepthf(1.0f);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
            // A provisional viewport; onSurfaceChanged replaces it with the real surface size.
            gl.glViewport(0, 0, 480, 400);

            // A new surface resets this, so the following onSurfaceChanged passes zero to
            // initialize and posts no pause dialog; only a size change on the same surface posts
            // it.
            mSpeed = 0.0f;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gameManager.draw(gl);
            gameManager.updateData(gl);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // A top-left origin with y pointing down, in pixels, e.g. 0..1080 by 0..1920. The
            // projection is reset first, as this runs again on each size change.
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glOrthof(0.0f, width, height, 0.0f, 1.0f, -1.0f);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glViewport(0, 0, width, height);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_BLEND);
            // Blending with GL_ONE as the source factor treats colours as already multiplied by
            // their alpha.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            Util.LOGI(TAG, "onSurfaceChanged");
            // The dialog must be shown on the main thread, so the GL thread posts it 100 ms later
            // through mHandler.
            if (mSpeed != 0.0f) {
                mHandler.sendEmptyMessageDelayed(EVENT_SHOW_PAUSE_DIALOG, 100);
            }
            // The previous value goes in and the returned one is kept, so a non-zero result marks
            // the surface as set up for onResume and later size changes.
            mSpeed = gameManager.initialize(gl, width, height, mSpeed);
        }
    }
}
