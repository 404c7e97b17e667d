/*
 * Builds the launcher grid at startup: it reads every sound resource by reflection, turns each
 * file name into a label, and hands the list with per-item drawable arrays to a ButtonAdapter.
 * onPause asks that adapter for its player and stops any sound still playing when the screen
 * leaves the foreground. read and write keep small text values in the app's private files.
 */
package mimelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.melledex.mimelio.R;

import mimelio.adapter.ButtonAdapter;
import mimelio.data_model.MyRingtone;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The launcher screen: a grid with one item per sound shipped in res/raw.
 */
public class MainActivity extends Activity {
    private ButtonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getFields returns fields in no set order, so they are sorted by name to keep the grid
        // order fixed and alphabetical.
        Field[] sounds = R.raw.class.getFields();
        Arrays.sort(sounds, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getName().compareTo(b.getName());
            }
        });
        ArrayList<MyRingtone> ringtones = new ArrayList<>();
        for (Field sound : sounds) {
            String file = sound.getName();
            // Capitalises the first letter and turns underscores into spaces, so "low_tone"
            // becomes "Low tone".
            String name = file.substring(0, 1).toUpperCase() + file.substring(1).replace('_', ' ');
            ringtones.add(new MyRingtone(name, file));
        }

        int n = ringtones.size();
        int[] active = new int[n];
        int[] defaults = new int[n];
        Arrays.fill(active, R.drawable.ringtone_active);
        Arrays.fill(defaults, R.drawable.ringtone_default);
        // The clones give the adapter three separate arrays with equal content, so changing one in
        // place leaves the others unchanged.
        adapter = new ButtonAdapter(this, ringtones, active, defaults.clone(), defaults.clone(), defaults, n);
        ((GridView) findViewById(R.id.grid)).setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter.getRingtonePlayer().isPlaying()) {
            adapter.getRingtonePlayer().stop();
        }
    }

    /**
     * The text kept in the app's private file of that name, or "0" if it was never written.
     */
    public String read(String name) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(name)))) {
            String line = reader.readLine();
            // An empty file also gives "0", and only the first line is ever returned.
            return line == null ? "0" : line;
        } catch (FileNotFoundException e) {
            return "0";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void write(String text, String name) {
        // MODE_PRIVATE replaces the file's content, so write("10", "aclnFile") followed by
        // read("aclnFile") gives "10".
        try (OutputStream out = openFileOutput(name, MODE_PRIVATE)) {
            out.write(text.getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
