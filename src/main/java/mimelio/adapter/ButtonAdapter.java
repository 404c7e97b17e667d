/*
 * Backs a grid of ringtone cells with one shared RingtonePlayer: getView inflates or reuses a cell
 * and binds one click listener to the image and the text button. Each click raises counters stored
 * through MainActivity.read and write. On the tenth click, with the stored flag at 0, an
 * interstitial ad is shown in place of playback; other clicks start, stop or switch playback.
 * Which image a cell shows comes from the mutable bgSlikeNormal array, which is refreshed by
 * notifyDataSetChanged. Delayed runnables and a completion listener restore the row in the shared
 * fields pomocna and pomocnaPozicija.
 */
package mimelio.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.melledex.ads.InterstitialAdsListener;
import com.melledex.ads.manager.AdsManager;
import com.melledex.mimelio.R;

import mimelio.activity.MainActivity;
import mimelio.data_model.MyRingtone;
import mimelio.media.RingtonePlayer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ButtonAdapter extends BaseAdapter {
    private MainActivity mainRef;
    private int milanTPoz;
    public int rememberedClickPosition;
    private int anm_pomocna;
    private int pomocna;
    private int pomocnaPozicija;
    private int pomocnaZaTimer;
    /**
     * Flips between 0 and 1 each time a click switches playback from one row to another, choosing
     * which of the two restart branches runs; it is set back to 0 when playback starts from idle
     * or the playing row is clicked again.
     */
    private int promena = 0;

    /**
     * All four arrays are indexed by list position and must hold at least getCount entries. The
     * constructor keeps the caller's arrays by reference, so writes to bgSlikeNormal also change
     * the caller's array.
     */
    private int[] bgSlikeActive;
    private int[] bgSlikeNormal;
    private int[] bgSlike;
    private int[] bgSlikeNormal_2;

    int[] bgSlikeActive_pom;
    int trajanjesonga_u_ms;
    int pozintas;

    int nCounter = 0;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the adapter has
     * to be built on a thread with a Looper, such as the main thread.
     */
    Handler handler = new Handler();
    Handler handler7 = new Handler();
    TimerTask mTimerTask;
    boolean mStart;
    int trenutna;

    private ArrayList<MyRingtone> ringtoneList;
    private RingtonePlayer player;
    /**
     * -1 means no row has been clicked yet, and it guards the setPrethpoz call against get(-1).
     */
    private int preClickPosition = -1;
    Timer t = null;

    private int nmb_ringtonova;
    private int nmb_notifikacija;
    private int nmb_alarma;
    private int nmb_melodija;
    private int nmb_svi;

    private int gPos = 0;

    /**
     * Instantiates a new button adapter.
     *
     * @param mainActivity    the main activity
     * @param ringtoneList    the ringtone list
     * @param aktivneSlike    images shown while a ringtone is playing
     * @param neaktivneSlike  images currently shown for each item
     * @param bgSlike         images shown when playback is stopped
     * @param neaktivneslike2 default images for each item
     * @param nmbRingtonova   the number of ringtones
     */
    public ButtonAdapter(MainActivity mainActivity, ArrayList<MyRingtone> ringtoneList, int[] aktivneSlike, int[] neaktivneSlike, int[] bgSlike, int[] neaktivneslike2, int nmbRingtonova) {
        // The player is created once here and reused by every cell, so only one ringtone plays at
        // a time.
        this.mainRef = mainActivity;
        this.ringtoneList = ringtoneList;
        player = new RingtonePlayer(mainActivity);
        bgSlikeActive = aktivneSlike;
        bgSlikeNormal = neaktivneSlike;
        this.bgSlike = bgSlike;
        this.bgSlikeNormal_2 = neaktivneslike2;
        this.nmb_ringtonova = nmbRingtonova;
        // Only nmb_ringtonova is assigned in the shown code, so the other two terms stay at their
        // default 0 and nmb_svi equals nmbRingtonova.
        this.nmb_svi = (nmb_ringtonova + nmb_notifikacija + nmb_alarma);
    }

    @Override
    public int getCount() {
        // With nmb_notifikacija and nmb_alarma still at their default 0, the count is the full
        // list size; for example, a list of 12 gives 12 cells.
        return ringtoneList.size() - nmb_notifikacija
                - nmb_alarma;
    }

    @Override
    public Object getItem(int position) {
        return ringtoneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final int currentPosition = position;

        // A null convertView means no cell can be recycled, so a new one is inflated and its
        // holder stored as the view tag; recycled cells fetch the holder from that tag.
        if (convertView == null) {
            final LayoutInflater layoutInflater = ((LayoutInflater) mainRef
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = layoutInflater.inflate(R.layout.grid_view_item, parent, false);
            holder = new ViewHolder();

            holder.btn = convertView.findViewById(R.id.ringtone_btn);
            holder.textBtn = convertView.findViewById(R.id.ringtone_text_btn);
            holder.moreOptions = convertView.findViewById(R.id.rstrelica_btn);
            convertView.setTag(holder);
        }
        else {

            holder = (ViewHolder) convertView.getTag();

        }

        // The image comes from bgSlikeNormal, so any entry changed by the click logic shows up on
        // the next notifyDataSetChanged redraw.
        holder.btn.setImageResource(bgSlikeNormal[currentPosition]);
        holder.btn.setTag(Integer.valueOf(currentPosition));
        holder.textBtn.setText(ringtoneList.get(currentPosition).getCustomizedName());
        holder.textBtn.setTag(Integer.valueOf(currentPosition));
        holder.moreOptions.setTag(ringtoneList.get(currentPosition)
                .getCustomizedName());
        // Each setTag replaces the last one, so after these three calls the more-options view is
        // tagged with the Integer position.
        holder.moreOptions.setTag(" ");
        holder.moreOptions.setTag(Integer.valueOf(currentPosition));

        OnClickListener oc = new OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("Current position: " + currentPosition);
                System.out.println("NMB_SVI: " + nmb_svi);

                // Every stored value must parse as an integer, or Integer.valueOf throws
                // NumberFormatException. For example, a stored "9" becomes 10 and is written back
                // before any branch is taken.
                int clickCount = Integer.valueOf(mainRef.read("aclnFile").toString());
                clickCount += 1;
                mainRef.write(Integer.toString(clickCount), "aclnFile");
                System.out.println("MILANCE BRE: " + clickCount);

                int adcolCount = Integer.valueOf(mainRef.read("adcol_vred").toString());
                adcolCount += 1;
                mainRef.write(Integer.toString(adcolCount), "adcol_vred");

                int isaso = Integer.valueOf(mainRef.read("jednptda").toString());

                // the tenth click shows an interstitial ad instead of playing
                if (clickCount == 10 && isaso == 0) {
                    AdsManager.showAdsAfter10Clicks(new InterstitialAdsListener() {
                        @Override
                        public void onAdsEnd() {
                        }

                        @Override
                        public void onAdsError(String tag, String message) {
                        }

                        @Override
                        public void onAdsStart() {
                        }
                    }, mainRef);
                }
                else {

                    // rememberedClickPosition holds the previously clicked position before
                    // preClickPosition is overwritten. It is used later to restore that row's
                    // default image.
                    rememberedClickPosition = preClickPosition;
                    // These fields hold the default image and position of the latest click. Every
                    // pending runnable and completion listener reads them when it fires, so each
                    // restores the most recently clicked row, not the row that scheduled it.
                    milanTPoz = currentPosition;
                    pomocna = bgSlikeNormal_2[milanTPoz];
                    pomocnaPozicija = currentPosition;

                    // Idle case: load the clicked file, start it, and schedule a stop after the
                    // delay returned by pripremaresur.
                    if (!player.isPlaying()) {
                        player.setFiletoPlay(ringtoneList.get(currentPosition)
                                .getRingtoneFilename());


                        trajanjesonga_u_ms = player.get_trajanje_ms2();
                        int stopDelay = player.pripremaresur();
                        player.play();
                        // Dropping the old Handler's callbacks cancels any restore still pending
                        // from an earlier click, so it cannot stop the playback that has just
                        // started.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        handler = new Handler();
                        handler.post(null);
                        Runnable r = new Runnable() {
                            public void run() {
                                if (player.isPlaying()) {
                                    player.stop();
                                }

                                System.out.println("Milan_kontrola5555: " + pomocnaPozicija);

                                bgSlikeNormal[pomocnaPozicija] = pomocna;
                                notifyDataSetChanged();
                            }
                        };
                        // The delay is in milliseconds. When it fires, the runnable stops the
                        // player if it is still playing and puts the row's default image back in
                        // bgSlikeNormal.
                        handler.postDelayed(r, stopDelay);

                        player.setOnCompletionListener(new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The MediaPlayer passed here is reset and released before the
                                // row's default image is written back and the grid redrawn.
                                mp.reset();
                                mp.release();

                                System.out.println("Milan_kontrola: " + pomocnaPozicija);

                                bgSlikeNormal[pomocnaPozicija] = pomocna;
                                notifyDataSetChanged();
                            }
                        });
                        preClickPosition = currentPosition;
                        // The active image is set directly on this cell's view, not in
                        // bgSlikeNormal, so the next redraw of this cell shows whatever
                        // bgSlikeNormal holds.
                        holder.btn.setImageResource(bgSlikeActive[currentPosition]);


                        promena = 0;
                    }
                    else {

                        // Something is playing: stop it first, then decide whether this click only
                        // toggles the current row off or switches to another row.
                        player.stop();
                        holder.btn.setImageResource(bgSlike[currentPosition]);

                        // Clicking the row that is already playing acts as a stop toggle: its
                        // bgSlikeNormal entry is reset to the default from bgSlikeNormal_2 and
                        // nothing restarts.
                        if (preClickPosition == currentPosition) {
                            promena = 0;

                            holder.btn.setImageResource(bgSlikeNormal[currentPosition] = bgSlikeNormal_2[currentPosition]);
                            notifyDataSetChanged();
                        }

                        if (preClickPosition != currentPosition) {
                            // The row that was playing before gets its own position passed to
                            // setPrethpoz; this is skipped while no row has been clicked.
                            if (preClickPosition != -1)
                                ringtoneList.get(preClickPosition).setPrethpoz(preClickPosition);
                            player.setFiletoPlay(ringtoneList
                                    .get(currentPosition).getRingtoneFilename());


                            trajanjesonga_u_ms = player.get_trajanje_ms2();
                            player.play();
                            preClickPosition = currentPosition;
                            holder.btn
                                    .setImageResource(bgSlikeActive[currentPosition]);


                            holder.btn.setFocusable(true);
                            holder.btn.setClickable(true);
                            holder.btn.bringToFront();
                            holder.btn.requestFocus();

                            holder.btn.setPressed(true);


                            // From 0 the value becomes 1 and the else branch runs; from 1 it
                            // becomes 0 and this branch runs. Both branches stop the file started
                            // above, reload it, read pripremaresur for the stop delay and restart
                            // it.
                            promena = (promena + 1) % 2;
                            if (promena == 0) {
                                player.stop();

                                player.setFiletoPlay(ringtoneList.get(currentPosition).getRingtoneFilename());

                                trajanjesonga_u_ms = player.get_trajanje_ms2();
                                int stopDelay = player.pripremaresur();

                                System.out.println(
                                        "Trajanje songa3 u ms: " + trajanjesonga_u_ms
                                );
                                System.out.println(
                                        "Trajanje pesme3 u ms: " + stopDelay
                                );

                                player.play();
                                preClickPosition = currentPosition;
                                bgSlikeNormal[currentPosition] = bgSlikeActive[currentPosition];
                                // rememberedClickPosition holds the earlier clicked row, so that
                                // row's entry goes back to its default image while the clicked
                                // row's entry is set to active.
                                bgSlikeNormal[rememberedClickPosition] = bgSlikeNormal_2[rememberedClickPosition];
                                holder.btn.clearFocus();

                                notifyDataSetChanged();

                                // As in the idle case, pending restores are cancelled before a new
                                // one is posted, so only the latest click's timer is live.
                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                    handler = null;
                                }
                                handler = new Handler();
                                handler.post(null);


                                Runnable r = new Runnable() {
                                    public void run() {

                                        if (player.isPlaying())
                                            player.stop();

                                        bgSlikeNormal[pomocnaPozicija] = pomocna;

                                        notifyDataSetChanged();
                                    }
                                };

                                handler.postDelayed(r, stopDelay);

                            }
                            else {
                                player.stop();
                                player.setFiletoPlay(ringtoneList.get(currentPosition).getRingtoneFilename());

                                trajanjesonga_u_ms = player.get_trajanje_ms2();
                                int stopDelay = player.pripremaresur();

                                player.play();
                                preClickPosition = currentPosition;
                                // Writing the active image into bgSlikeNormal makes it last across
                                // redraws until a delayed runnable or the completion listener
                                // writes pomocna back.
                                bgSlikeNormal[currentPosition] = bgSlikeActive[currentPosition];

                                bgSlikeNormal[rememberedClickPosition] = bgSlikeNormal_2[rememberedClickPosition];
                                holder.btn.clearFocus();

                                notifyDataSetChanged();

                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                    handler = null;
                                }
                                handler = new Handler();
                                handler.post(null);


                                Runnable r = new Runnable() {
                                    public void run() {

                                        if (player.isPlaying())
                                            player.stop();


                                        bgSlikeNormal[pomocnaPozicija] = pomocna;

                                        notifyDataSetChanged();
                                    }
                                };

                                handler.postDelayed(r, stopDelay);
                            }
                        }
                    }

                }
            }
        };

        holder.btn.setOnClickListener(oc);
        holder.textBtn.setOnClickListener(oc);

        // The more-options view is registered with the activity's context menu, and the click
        // below opens that menu with showContextMenu.
        mainRef.registerForContextMenu(holder.moreOptions);
        holder.moreOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("Current position: " + currentPosition);


                holder.moreOptions.showContextMenu();
                // If something is playing, this row's entry is reset to its default image and the
                // grid is redrawn. Playback itself is stopped in the else branch below.
                if (player.isPlaying()) {
                    bgSlikeNormal[currentPosition] = bgSlikeNormal_2[currentPosition];

                    notifyDataSetChanged();
                }
                // While idle, the row's file is loaded but not played, and the row becomes the
                // remembered click position.
                if (!player.isPlaying()) {
                    player.setFiletoPlay(ringtoneList.get(currentPosition)
                            .getRingtoneFilename());
                    preClickPosition = currentPosition;

                }
                else {
                    player.stop();
                    // After stopping, a different row's file is loaded and remembered; for the
                    // same row, the player is only stopped.
                    if (preClickPosition != currentPosition) {
                        player.setFiletoPlay(ringtoneList
                                .get(currentPosition).getRingtoneFilename());
                        preClickPosition = currentPosition;
                    }

                }

            }
        });


        return convertView;
    }

    /**
     * Caches the three child views of a cell so that recycled cells skip findViewById.
     */
    public class ViewHolder { // view holder
        ImageView btn;
        Button textBtn;
        ImageView moreOptions;
    }

    /**
     * Returns the single player shared by every cell.
     */
    public RingtonePlayer getRingtonePlayer() {
        return player;
    }

    /**
     * Passes the focus change on to MainActivity.onWindowFocusChanged unchanged.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        mainRef.onWindowFocusChanged(hasFocus);
    }


}
