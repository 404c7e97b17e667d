/*
 * Plain holder that pairs a ringtone's button label with the raw-resource name used to load its
 * sound; both are fixed at construction, while prethpoz is set later through its setter.
 */
package mimelio.data_model;

/**
 * One ringtone of the grid: the name shown on its button and the name of its sound file.
 */
public class MyRingtone {
    private String customizedName;
    /**
     * The R.raw field name as MainActivity supplies it, e.g. "low_tone".
     */
    private String ringtoneFilename;
    /**
     * The grid position this ringtone had when another one was tapped after it.
     */
    private int prethpoz;

    public MyRingtone(String customizedName, String ringtoneFilename) {
        this.customizedName = customizedName;
        this.ringtoneFilename = ringtoneFilename;
    }

    public String getCustomizedName() {
        return customizedName;
    }

    public String getRingtoneFilename() {
        return ringtoneFilename;
    }

    public void setPrethpoz(int prethpoz) {
        this.prethpoz = prethpoz;
    }
}
